/*
 * Mutable tree node that holds child units and attached organization objects, with parentId
 * referring upward by id.
 */
package se.garberia.audit.model;

import java.util.List;

import lombok.Data;

@Data
public class OrganizationUnit {
	public String id;
	public String parentId;
	public String customerId;
	public String name;
	public String created;
	public List<OrganizationUnit> organizationUnits ;
	public List<OrganizationObject> organizationObjects ;
	/**
	 * These are boxed Integers, so they are null when unset.
	 */
	public Integer index;
	public Integer level;

}
