/*
 * Holds a user id, user name, first name and last name, and treats two instances as equal only
 * when all four match.
 */
package se.belsanor.garberia.audit.model;

import java.util.Objects;

import lombok.Data;

@Data
public class ResponsibleEmployee {
    public String userId;
    public String userName;
    public String firstName;
    public String lastName;

    /**
     * Invoked by equals on the other object, so overriding it in a subclass keeps comparisons with
     * this class symmetric.
     */
    public boolean canEqual(Object o) {
        return o instanceof ResponsibleEmployee;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ResponsibleEmployee)) return false;
        ResponsibleEmployee other = (ResponsibleEmployee) o;
        if (!other.canEqual(this)) return false;
        return Objects.equals(getUserId(), other.getUserId())
                && Objects.equals(getUserName(), other.getUserName())
                && Objects.equals(getFirstName(), other.getFirstName())
                && Objects.equals(getLastName(), other.getLastName());
    }

    // Null fields hash as 0
    @Override
    public int hashCode() {
        // Fields feed in here in the same order equals checks them. Two employees that differ only
        // in lastName will usually, but not always, hash differently.
        int result = 1;
        result = result * 59 + Objects.hashCode(getUserId());
        result = result * 59 + Objects.hashCode(getUserName());
        result = result * 59 + Objects.hashCode(getFirstName());
        result = result * 59 + Objects.hashCode(getLastName());
        return result;
    }

}
