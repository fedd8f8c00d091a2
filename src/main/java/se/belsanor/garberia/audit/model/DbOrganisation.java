/*
 * Persists organisation data as a raw JSON string in an ORMLite table.
 */
package se.belsanor.garberia.audit.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.Data;

@DatabaseTable
@Data
public class DbOrganisation {
    /**
     * The database assigns this id when the row is created.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String json;
}
