/*
 * Persists one deviation as a raw JSON string in an ORMLite table named after the class, with its
 * organization, status and sign-off date.
 */
package se.belsanor.garberia.audit.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import lombok.Data;
import se.belsanor.garberia.audit.enums.DeviationStatus;

@DatabaseTable
@Data
public class DbDeviation {
    /**
     * The caller supplies this key; the database does not generate it.
     */
    @DatabaseField(id = true)
    private Integer deviationId;
    @DatabaseField
    private String json;

    @DatabaseField
    private String organizationObjectId;

    /**
     * New rows start as NotCheckedOut unless the status is set.
     */
    @DatabaseField
    private DeviationStatus status = DeviationStatus.NotCheckedOut;

    @DatabaseField
    private Date signAndDoneDate;
}
