/*
 * Holds one organization object's identifiers, contract, name, six address lines, work-leader sign
 * fields, customer reference and list of users, with value equality over every field. Lombok's
 * @Data supplies the getters, setters and toString, and the hand-written equals and hashCode read
 * each field through those getters. Two instances are equal only when all seventeen fields match,
 * and canEqual lets a subclass refuse equality with this class so the test stays symmetric.
 */
package se.belsanor.garberia.audit.model;

import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
public class OrganizationObject {
    public String id;
    public String customerId;
    public String mchCode;
    public String orgCode;
    public String contract;
    public String mchName;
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
    /**
     * Compared with List.equals, so the same users in another order make two objects unequal, and
     * a null list equals only another null list.
     */
    public List<User> users;

    /**
     * Called on the other object from equals, so a subclass that overrides it to demand its own
     * type makes comparison with a plain OrganizationObject false from both sides.
     */
    public boolean canEqual(Object o) {
        return o instanceof OrganizationObject;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof OrganizationObject)) return false;
        OrganizationObject other = (OrganizationObject) o;
        if (!other.canEqual(this)) return false;
        // A field added to the class must be added here and in hashCode too, or two equal objects
        // could get different hashes.
        return Objects.equals(getId(), other.getId())
                && Objects.equals(getCustomerId(), other.getCustomerId())
                && Objects.equals(getMchCode(), other.getMchCode())
                && Objects.equals(getOrgCode(), other.getOrgCode())
                && Objects.equals(getContract(), other.getContract())
                && Objects.equals(getMchName(), other.getMchName())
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
                && Objects.equals(getUsers(), other.getUsers());
    }

    // Null fields hash as 0
    @Override
    public int hashCode() {
        // Each step multiplies by 59 and adds the next field's hash, wrapping silently on int
        // overflow. Every field is mutable, so changing one after the object is stored in a hash
        // set or used as a map key leaves it filed under the old hash.
        int result = 1;
        result = result * 59 + Objects.hashCode(getId());
        result = result * 59 + Objects.hashCode(getCustomerId());
        result = result * 59 + Objects.hashCode(getMchCode());
        result = result * 59 + Objects.hashCode(getOrgCode());
        result = result * 59 + Objects.hashCode(getContract());
        result = result * 59 + Objects.hashCode(getMchName());
        result = result * 59 + Objects.hashCode(getAddress1());
        result = result * 59 + Objects.hashCode(getAddress2());
        result = result * 59 + Objects.hashCode(getAddress3());
        result = result * 59 + Objects.hashCode(getAddress4());
        result = result * 59 + Objects.hashCode(getAddress5());
        result = result * 59 + Objects.hashCode(getAddress6());
        result = result * 59 + Objects.hashCode(getAxObsolete());
        result = result * 59 + Objects.hashCode(getAxWorkLeaderSign());
        result = result * 59 + Objects.hashCode(getAxWorkLeaderSignName());
        result = result * 59 + Objects.hashCode(getCustomerReference());
        result = result * 59 + Objects.hashCode(getUsers());
        return result;
    }

}
