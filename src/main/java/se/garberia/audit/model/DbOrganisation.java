/*
 * ORMLite row storing organisation JSON; ORMLite generates the integer id on insert.
 */
package se.garberia.audit.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.Data;

@Data
@DatabaseTable
public class DbOrganisation {

	@DatabaseField(generatedId=true) private Integer id;
	@DatabaseField private String json;
}
