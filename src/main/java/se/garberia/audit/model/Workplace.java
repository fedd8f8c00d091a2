/*
 * Holds one workplace record as plain public fields, with nested lists of organization units,
 * organization objects and users, while Lombok's @Data adds accessors, equals, hashCode and
 * toString over all of them.
 */
package se.garberia.audit.model;

import java.util.List;

import lombok.Data;
import se.garberia.audit.enums.WorkplaceType;

/**
 * The generated equals and hashCode cover every field, including the nested lists.
 */
@Data
public class Workplace {
    public String id;
    public String parentId;
    public String customerId;
    public String name;
    public String created;
    public List<OrganizationUnit> organizationUnits;
    public List<OrganizationObject> organizationObjects;
    /**
     * Boxed Integer and Boolean fields can be null, so a missing value stays distinct from zero or
     * false.
     */
    public Integer index;
    public Integer level;
    public String mchCode;
    public String orgCode;
    public String contract;
    public String address1;
    public String address2;
    public String address3;
    public String address4;
    public String address5;
    public String address6;
    public String axObsolete;
    public String axWorkLeaderSign;
    public String axWorkLeaderSignName;
    public String customerReference;
    public WorkplaceType workplaceType;
    public String zipCode;
    public String city;
    public String country;
    public String agreementValidUntil;
    public Boolean isParentCustomer;
    public  String customerNumber;
    public  String salesmanCode;
    public String sBOLCompanyName;
    public String axCountryCode;
    public Integer customerType;

    public List<User> users;

    /**
     * Lombok's generated equals calls this on the other object, and because this method already
     * exists, Lombok keeps it instead of generating its own.
     */
    public boolean canEqual(Object o) {
        return o instanceof Workplace;
    }
}
