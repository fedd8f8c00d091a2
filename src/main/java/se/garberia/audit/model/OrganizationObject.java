/*
 * Mutable record for one organization object: identifiers, a name, six address lines, other string
 * fields and its users, with accessors from Lombok's @Data.
 */
package se.garberia.audit.model;

import java.util.List;

import lombok.Data;

@Data
public class OrganizationObject {

	public String id ;
	public String customerId ;
	public String mchCode;
	public String orgCode;
	public String contract ;
	public String mchName ;
	public String address1 ;
	public String address2;
	public String address3 ;
	public String address4;
	public String address5 ;
	public String address6;
	public String axObsolete;
	public String axWorkLeaderSign;
	public String axWorkLeaderSignName;
	public String customerReference;
	
	/**
	 * Nothing here initializes this list, so it stays null until set.
	 */
	public List<User> users;
}
