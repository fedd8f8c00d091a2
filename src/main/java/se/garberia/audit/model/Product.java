/*
 * Product record whose fields are private, so callers use Lombok-generated getters and setters.
 */
package se.garberia.audit.model;

import lombok.Data;

@Data
public class Product {

	private Integer productId;
	private String productName;
	private String description;
	
}
