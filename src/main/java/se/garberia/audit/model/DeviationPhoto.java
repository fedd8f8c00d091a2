/*
 * Photo record with public fields and no generated accessors or equals.
 */
package se.garberia.audit.model;

public class DeviationPhoto {
    public Integer photoId;
    public String filename;
    public String photoData;
    public String internalPath;
}
