/*
 * Singleton bean that turns bitmaps into Base64 text and back, scales them to thumbnails, rotates
 * them, and keeps them as files in the app's private imageDir directory. The path returned by
 * saveToInternalStorage is the one the load, load-and-remove and remove methods take. I/O failures
 * are printed and end in a null bitmap or an ignored error rather than an exception.
 */
package se.belsanor.garberia.audit.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class ImageHelper {

    @RootContext
    Context context;

    public String convertToBase64(Bitmap b) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value is ignored, and Base64.DEFAULT wraps the output in
        // lines.
        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    public Bitmap convertFromBase64(String strBase64) {
        // Everything up to the first comma is dropped, which strips a data-URI prefix; with no
        // comma, indexOf gives -1 and the whole string is decoded. decodeByteArray gives null for
        // bytes that are not an image.
        String b64 = strBase64.substring(strBase64.indexOf(",") + 1);
        final byte[] decodedBytes = Base64.decode(b64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    public Bitmap getThumbnail(Bitmap bitmap, float density) {
        Float width = new Float(bitmap.getWidth());
        Float height = new Float(bitmap.getHeight());
        Float ratio = width / height;
        // The height is 110 dp in pixels and the width follows the aspect ratio: a 4000x3000
        // bitmap at density 2.0 gives height 220 and width (int)(220 * 1.333) = 293.
        int thumbnailHeight = calculateForDp(110, density);
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (thumbnailHeight * ratio), thumbnailHeight, false);
        return bitmap;
    }

    public Bitmap rotate(Bitmap bitmap) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            // The filter flag smooths the rotated pixels; if creation throws, the original bitmap
            // comes back unrotated.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        return bitmap;
    }

    public String saveToInternalStorage(Bitmap bitmapImage, String photoName) {
        ContextWrapper cw = new ContextWrapper(context);
        // Private app directory "imageDir", created if missing
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // There is one file per photo name, so each save overwrites the earlier photo of that name.
        // The data is written as PNG even though the name ends in .jpg.
        File file = new File(directory, photoName + "_photo.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 50, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The path is built the same way as the file above and is returned whether or not the
        // write succeeded.
        return directory.getAbsolutePath() + "/" + photoName + "_photo.jpg";
    }

    public Bitmap loadImageFromStorage(String path) {
        if (path == null)
            return null;
        // A missing or unreadable file ends in the catch and yields null; decodeStream also yields
        // null for data that is not an image.
        Bitmap b = null;
        try {
            File f = new File(path);
            FileInputStream stream = new FileInputStream(f);
            b = BitmapFactory.decodeStream(stream);
            stream.close();

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return b;
    }

    public Bitmap loadAndRemoveImageFromStorage(String path) {
        if (path == null)
            return null;
        Bitmap b = null;
        try {
            File f = new File(path);
            FileInputStream stream = new FileInputStream(f);
            b = BitmapFactory.decodeStream(stream);
            stream.close();
            // The delete runs only after the read finished without an IOException, so a failed
            // read leaves the file in place.
            f.delete();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return b;
    }

    public void removeImageFromStorage(String path) {
        try {
            // A null path makes the File constructor throw, and the catch absorbs it.
            File f = new File(path);
            f.delete();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int calculateForDp(int input, float density) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 110 dp at density 2.625 is
        // 288.75, which becomes 289.
        return (int) (input * density + 0.5f);
    }
}
