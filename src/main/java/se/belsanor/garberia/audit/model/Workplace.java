/*
 * Holds one workplace record as public mutable fields, and Lombok's @Data adds getters, setters
 * and toString around them. The hand-written equals and hashCode read the same fields through
 * their getters, in the same order, so two workplaces that are equal always hash alike. Because
 * both depend on every field, changing any field of an instance stored in a hash-based collection
 * changes its hash and can make it unfindable.
 */
package se.belsanor.garberia.audit.model;

import java.util.List;
import java.util.Objects;

import lombok.Data;
import se.belsanor.garberia.audit.enums.WorkplaceType;

/**
 * This is the model class for workplace
 */
@Data
public class Workplace {

    public String id;
    public String parentId;
    public String customerId;
    public String name;
    public String created;

    /**
     * Both lists take part in equality through List.equals, so element order matters, and a null
     * list is not equal to an empty one.
     */
    public List<OrganizationUnit> organizationUnits;
    public List<OrganizationObject> organizationObjects;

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
    public String customerNumber;
    public String salesmanCode;
    public String sBOLCompanyName;
    public String axCountryCode;
    public Integer customerType;

    public List<User> users;

    /**
     * Lets a subclass override this to return false, so a plain Workplace and that subclass never
     * compare equal in either direction.
     */
    public boolean canEqual(Object o) {
        return o instanceof Workplace;
    }

    @Override
    public boolean equals(Object o) {
        // Returning early on identity skips comparing every field when an instance is compared
        // with itself.
        if (o == this) {
            return true;
        }
        if (!(o instanceof Workplace)) {
            return false;
        }
        Workplace other = (Workplace) o;
        // The reverse check asks the other object whether it accepts this one, which keeps equals
        // symmetric when a subclass narrows canEqual.
        if (!other.canEqual(this)) {
            return false;
        }
        // Objects.equals treats two nulls as equal, so a field left null on both sides does not
        // break equality. Boxed numbers compare by value and type, so an Integer never equals a
        // Long of the same value.
        return Objects.equals(getId(), other.getId())
                && Objects.equals(getParentId(), other.getParentId())
                && Objects.equals(getCustomerId(), other.getCustomerId())
                && Objects.equals(getName(), other.getName())
                && Objects.equals(getCreated(), other.getCreated())
                && Objects.equals(getOrganizationUnits(), other.getOrganizationUnits())
                && Objects.equals(getOrganizationObjects(), other.getOrganizationObjects())
                && Objects.equals(getIndex(), other.getIndex())
                && Objects.equals(getLevel(), other.getLevel())
                && Objects.equals(getMchCode(), other.getMchCode())
                && Objects.equals(getOrgCode(), other.getOrgCode())
                && Objects.equals(getContract(), other.getContract())
                && Objects.equals(getAddress1(), other.getAddress1())
                && Objects.equals(getAddress2(), other.getAddress2())
                && Objects.equals(getAddress3(), other.getAddress3())
                && Objects.equals(getAddress4(), other.getAddress4())
                && Objects.equals(getAddress5(), other.getAddress5())
                && Objects.equals(getAddress6(), other.getAddress6())
                && Objects.equals(getAxObsolete(), other.getAxObsolete())
                && Objects.equals(getAxWorkLeaderSign(), other.getAxWorkLeaderSign())
                && Objects.equals(getAxWorkLeaderSignName(), other.getAxWorkLeaderSignName())
                && Objects.equals(getCustomerReference(), other.getCustomerReference())
                && Objects.equals(getWorkplaceType(), other.getWorkplaceType())
                && Objects.equals(getZipCode(), other.getZipCode())
                && Objects.equals(getCity(), other.getCity())
                && Objects.equals(getCountry(), other.getCountry())
                && Objects.equals(getAgreementValidUntil(), other.getAgreementValidUntil())
                && Objects.equals(getIsParentCustomer(), other.getIsParentCustomer())
                && Objects.equals(getCustomerNumber(), other.getCustomerNumber())
                && Objects.equals(getSalesmanCode(), other.getSalesmanCode())
                && Objects.equals(getSBOLCompanyName(), other.getSBOLCompanyName())
                && Objects.equals(getAxCountryCode(), other.getAxCountryCode())
                && Objects.equals(getCustomerType(), other.getCustomerType())
                && Objects.equals(getUsers(), other.getUsers());
    }

    /**
     * Null fields contribute 0 to the hash.
     */
    @Override
    public int hashCode() {
        // Lists the values in the same order as equals, so equal instances feed identical
        // sequences into the loop below.
        Object[] values = {
                getId(), getParentId(), getCustomerId(), getName(), getCreated(),
                getOrganizationUnits(), getOrganizationObjects(), getIndex(), getLevel(),
                getMchCode(), getOrgCode(), getContract(),
                getAddress1(), getAddress2(), getAddress3(), getAddress4(), getAddress5(), getAddress6(),
                getAxObsolete(), getAxWorkLeaderSign(), getAxWorkLeaderSignName(), getCustomerReference(),
                getWorkplaceType(), getZipCode(), getCity(), getCountry(), getAgreementValidUntil(),
                getIsParentCustomer(), getCustomerNumber(), getSalesmanCode(), getSBOLCompanyName(),
                getAxCountryCode(), getCustomerType(), getUsers()
        };
        // Starting at 1 rather than 0 means leading null values still shift the result through the
        // multiplications.
        int result = 1;
        for (Object value : values) {
            // Int multiplication wraps silently on overflow, which is accepted for a hash. For
            // example, if the first two values hash to 3 and null, the running result becomes (1 *
            // 59 + 3) * 59 + 0 = 3658.
            result = result * 59 + Objects.hashCode(value);
        }
        return result;
    }
}
