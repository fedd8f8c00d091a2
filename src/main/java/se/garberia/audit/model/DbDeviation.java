/*
 * ORMLite row for a deviation, keyed by deviation id, holding JSON, an organization object id, a
 * status and a sign-and-done date.
 */
package se.garberia.audit.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import lombok.Data;
import se.garberia.audit.enums.DeviationStatus;

@Data
@DatabaseTable
public class DbDeviation {

	@DatabaseField(id=true) private Integer deviationId;
	@DatabaseField private String json;
	@DatabaseField private String organizationObjectId;
	/**
	 * A row starts as NotCheckedOut unless a status is set.
	 */
	@DatabaseField private DeviationStatus status = DeviationStatus.NotCheckedOut;
	@DatabaseField private Date signAndDoneDate;
}
