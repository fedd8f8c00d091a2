/*
 * Plain holder of a photo's id, data string, file name and internal path.
 */
package se.belsanor.garberia.audit.model;

public class DeviationPhoto {
    public Integer photoId;
    public String photoData;
    public String filename;
    public String internalPath;
}
