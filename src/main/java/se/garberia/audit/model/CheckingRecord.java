/*
 * Holds one checking record as a Lombok @Data bean, so getters, setters, equals, hashCode and
 * toString are generated from its fields. The record carries its locations, language texts,
 * status, grade and signing data. Records sort by app status first and then by validToDate.
 */
package se.garberia.audit.model;

import java.util.Date;
import java.util.List;

import lombok.Data;
import se.garberia.audit.enums.CheckingRecordAppStatus;
import se.garberia.audit.enums.CheckingRecordStatus;
import se.garberia.audit.enums.RuleGrade;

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
     * A new record starts with checkedOut false and status NotCheckedOut, which sorts it after
     * modified and locally saved records.
     */
    public CheckingRecordAppStatus checkingRecordAppStatus = CheckingRecordAppStatus.NotCheckedOut;
    private Date signAndDoneDate;

    /**
     * Lombok's generated equals calls this, so only CheckingRecord instances can compare equal.
     */
    public boolean canEqual(Object o) {
        return o instanceof CheckingRecord;
    }

    // Modified first, then saved locally, then not checked out; equal status sorts by validToDate.
    @Override
    public int compareTo(CheckingRecord r) {
        // When statuses match, the dates are compared in milliseconds, so both validToDate values
        // must be non-null or getTime throws NullPointerException.
        if(getCheckingRecordAppStatus() == r.getCheckingRecordAppStatus()) {
            if(getValidToDate().getTime() > r.getValidToDate().getTime()) {
                return 1;
            }
            else if(getValidToDate().getTime() < r.getValidToDate().getTime()) {
                return -1;
            }
            else {
                return 0;
            }
        }

        // From here on the statuses differ, so the first match decides: Modified against
        // SavedLocally returns -1 here.
        if(getCheckingRecordAppStatus() == CheckingRecordAppStatus.Modified) {
            return -1;
        }

        if(r.getCheckingRecordAppStatus() == CheckingRecordAppStatus.Modified) {
            return 1;
        }

        if(getCheckingRecordAppStatus() == CheckingRecordAppStatus.SavedLocally) {
            return -1;
        }

        if(r.getCheckingRecordAppStatus() == CheckingRecordAppStatus.SavedLocally) {
            return 1;
        }

        if(getCheckingRecordAppStatus() == CheckingRecordAppStatus.NotCheckedOut) {
            return -1;
        }

        if(r.getCheckingRecordAppStatus() == CheckingRecordAppStatus.NotCheckedOut) {
            return 1;
        }

        // Reached only when the statuses differ and neither is one of the three ranked ones, so
        // such records compare as equal.
        return 0;
    }
}
