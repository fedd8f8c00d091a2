/*
 * Pairs a numeric photo id with the photo's data, held as a String.
 */
package se.garberia.audit.model;

import lombok.Data;

@Data
public class Photo {
	public Integer photoId;
	public String photoData;

}
