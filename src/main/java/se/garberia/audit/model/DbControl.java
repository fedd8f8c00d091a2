/*
 * ORMLite row in the egenkontroller table, keyed by checking record instance id, holding JSON, an
 * organization object id and an app status.
 */
package se.garberia.audit.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.Data;
import se.garberia.audit.enums.CheckingRecordAppStatus;

@Data
@DatabaseTable(tableName = "egenkontroller")
public class DbControl {

	@DatabaseField(id=true) private Integer checkingRecordInstanceId;
	@DatabaseField private String json;
	@DatabaseField private String organizationObjectId;
	/**
	 * A row starts as NotCheckedOut unless a status is set.
	 */
	@DatabaseField private CheckingRecordAppStatus status = CheckingRecordAppStatus.NotCheckedOut;

}
