/*
 * Mutable holder for one image entry, read and written through public fields.
 */
package se.garberia.audit.model;

import android.graphics.Bitmap;

public class DeviationImage {
    public Integer photoId;
    public String path;
    public boolean isImage;
    public String name;
    public Bitmap thumbnail;
}
