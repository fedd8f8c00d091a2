/*
 * Describes a product by id, name and description, with value equality over all three. Unlike the
 * other model classes its fields are private, so callers reach them only through the getters and
 * setters that Lombok generates.
 */
package se.belsanor.garberia.audit.model;

import java.util.Objects;

import lombok.Data;

@Data
public class Product {
    private Integer productId;
    private String productName;
    private String description;

    public boolean canEqual(Object o) {
        return o instanceof Product;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Product)) return false;
        Product other = (Product) o;
        if (!other.canEqual(this)) return false;
        return Objects.equals(getProductId(), other.getProductId())
                && Objects.equals(getProductName(), other.getProductName())
                && Objects.equals(getDescription(), other.getDescription());
    }

    // Null fields hash as 0
    @Override
    public int hashCode() {
        // Product id 3 with null name and description gives ((1*59+3)*59+0)*59+0 = 215822.
        int result = 1;
        result = result * 59 + Objects.hashCode(getProductId());
        result = result * 59 + Objects.hashCode(getProductName());
        result = result * 59 + Objects.hashCode(getDescription());
        return result;
    }

}
