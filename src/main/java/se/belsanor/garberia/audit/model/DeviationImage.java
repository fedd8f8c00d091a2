/*
 * Mutable holder pairing an optional Bitmap thumbnail with a name, path, photo id and image flag;
 * no methods are generated.
 */
package se.belsanor.garberia.audit.model;

import android.graphics.Bitmap;

public class DeviationImage {
    public String name;
    public boolean isImage;
    public Integer photoId;
    public Bitmap thumbnail;
    public String path;
}
