/*
 * Holds one checking record instance with its dates, assignees, status, grade, language texts and
 * locations. Lombok's @Data generates the accessors that compareTo reads, and the natural order
 * puts records with pending local changes first, then earlier validity dates.
 */
package se.belsanor.garberia.audit.model;

import java.util.Date;
import java.util.List;

import lombok.Data;
import se.belsanor.garberia.audit.enums.CheckingRecordAppStatus;
import se.belsanor.garberia.audit.enums.CheckingRecordStatus;
import se.belsanor.garberia.audit.enums.RuleGrade;

@Data
public class CheckingRecord implements Comparable<CheckingRecord> {

    public Integer checkingRecordInstanceId;
    public Integer checkingRecordId;
    public String startDate;
    public Date validToDate;
    public Integer isOutdated;
    public String notificationDate;
    public String customerId;
    public String organizationObjectId;
    public String checkingRecordDone;
    public List<ControlLocationInstance> locations = null;
    public List<CheckingRecordLanguage> checkingRecordLanguages = null;
    public String reason;
    public String delegatedUserId;
    public Integer delegatedRoleId;
    public CheckingRecordStatus checkingRecordStatus;
    public String signature;
    public Integer checkingRecordTemplateId;
    public RuleGrade ruleGrade;
    public String comment;
    public String closedByUserName;
    public Boolean checkedOut = false;
    /**
     * New records start as NotCheckedOut, which compareTo ranks after Modified and SavedLocally
     * but ahead of any other status.
     */
    public CheckingRecordAppStatus checkingRecordAppStatus = CheckingRecordAppStatus.NotCheckedOut;
    private Date signAndDoneDate;

    @Override
    public int compareTo(CheckingRecord checkingRecord) {
        // Records with the same status sort by validToDate ascending, so both need a non-null
        // validToDate; two null statuses also land here.
        if (getCheckingRecordAppStatus() == checkingRecord.getCheckingRecordAppStatus()) {
            if (this.getValidToDate().getTime() > checkingRecord.getValidToDate().getTime())
                return 1;
            else if (this.getValidToDate().getTime() < checkingRecord.getValidToDate().getTime())
                return -1;
            return 0;
        } else if (this.getCheckingRecordAppStatus() == CheckingRecordAppStatus.Modified) {
            return -1;
        } else if (checkingRecord.getCheckingRecordAppStatus() == CheckingRecordAppStatus.Modified) {
            return 1;
        } else if (this.getCheckingRecordAppStatus() == CheckingRecordAppStatus.SavedLocally) {
            return -1;
        } else if (checkingRecord.getCheckingRecordAppStatus() == CheckingRecordAppStatus.SavedLocally) {
            return 1;
        } else if (this.getCheckingRecordAppStatus() == CheckingRecordAppStatus.NotCheckedOut) {
            return -1;
        } else if (checkingRecord.getCheckingRecordAppStatus() == CheckingRecordAppStatus.NotCheckedOut) {
            return 1;
        }

        // Reached only when the statuses differ and neither is one of the three ranked values, so
        // such records count as equal.
        return 0;
    }

}
