package se.garberia.audit.model;

import java.util.List;

import lombok.Data;

/**
 * A customer at the top of the workplace tree; its JSON names match Workplace's, so it converts
 * to one by a Gson round trip.
 */
@Data
public class Organization {
	/**
	 * Gson maps these by field name, so renaming one changes what JSON is read and breaks the
	 * match with Workplace.
	 */
	public String id;
	public String name;
	public String address1;
	public String zipCode;
	public String city;
	public String country;
	public List<OrganizationUnit> organizationUnits;
	public List<OrganizationObject> organizationObjects;
	public OrganizationalData organizationalData;
}
