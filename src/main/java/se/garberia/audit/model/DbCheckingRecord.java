/*
 * ORMLite table row storing a checking record as a JSON string, keyed by its checking record id.
 */
package se.garberia.audit.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.Data;

@Data
@DatabaseTable
public class DbCheckingRecord {

	@DatabaseField(id=true) private Integer checkingRecordId;
	@DatabaseField private String json;

}
