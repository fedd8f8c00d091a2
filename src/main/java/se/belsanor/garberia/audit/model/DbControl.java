/*
 * Persists one checking record as a raw JSON string in the ORMLite table egenkontroller, together
 * with its organization and app status.
 */
package se.belsanor.garberia.audit.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.Data;
import se.belsanor.garberia.audit.enums.CheckingRecordAppStatus;

@DatabaseTable(tableName = "egenkontroller")
@Data
public class DbControl {
    /**
     * The key is supplied by the caller, not generated by the database.
     */
    @DatabaseField(id = true)
    private Integer checkingRecordInstanceId;
    @DatabaseField
    private String json;

    @DatabaseField
    private String organizationObjectId;

    /**
     * New rows start as NotCheckedOut unless the status is set.
     */
    @DatabaseField
    private CheckingRecordAppStatus status = CheckingRecordAppStatus.NotCheckedOut;
}
