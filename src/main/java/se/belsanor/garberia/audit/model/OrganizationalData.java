/*
 * Groups lists of deviation sources, competences, locations, roles and users into one object,
 * which is compared and hashed list by list in declaration order.
 */
package se.belsanor.garberia.audit.model;

import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
public class OrganizationalData {
    /**
     * The explicit null start matches Java's default. A list left null is not equal to an empty
     * list, so equals returns false between them, and hashCode gives 0 for null but 1 for an empty
     * list.
     */
    public List<DeviationSource> deviationSources = null;
    public List<Competence> competences = null;
    public List<Location> locations = null;
    public List<Role> roles = null;
    public List<User> users = null;

    public boolean canEqual(Object o) {
        return o instanceof OrganizationalData;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof OrganizationalData)) return false;
        OrganizationalData other = (OrganizationalData) o;
        if (!other.canEqual(this)) return false;
        return Objects.equals(getDeviationSources(), other.getDeviationSources())
                && Objects.equals(getCompetences(), other.getCompetences())
                && Objects.equals(getLocations(), other.getLocations())
                && Objects.equals(getRoles(), other.getRoles())
                && Objects.equals(getUsers(), other.getUsers());
    }

    // Null fields hash as 0
    @Override
    public int hashCode() {
        // A change to the set of lists must be mirrored in equals so that equal objects keep
        // hashing alike.
        int result = 1;
        result = result * 59 + Objects.hashCode(getDeviationSources());
        result = result * 59 + Objects.hashCode(getCompetences());
        result = result * 59 + Objects.hashCode(getLocations());
        result = result * 59 + Objects.hashCode(getRoles());
        result = result * 59 + Objects.hashCode(getUsers());
        return result;
    }

}
