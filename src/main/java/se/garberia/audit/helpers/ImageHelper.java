/*
 * Converts bitmaps to and from Base64 PNG text, scales them to a thumbnail of fixed density-based
 * height, rotates them, and stores, loads or deletes them as files in the app-private imageDir
 * directory. The injected root context is used only by saveToInternalStorage. Failures are logged
 * or printed rather than thrown, so callers receive null, the unchanged bitmap, or a path.
 */
package se.garberia.audit.helpers;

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

    public String convertToBase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    public Bitmap convertFromBase64(String encodedFile){

        // Everything up to the first comma is dropped, such as a data URI header; with no comma,
        // indexOf gives -1 and the whole string is decoded.
        String encodedImage = encodedFile.substring(encodedFile.indexOf(",") + 1);

        byte[] decodedBytes = Base64.decode(encodedImage, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    public Bitmap getThumbnail(Bitmap image, float density) {
        Float width = new Float(image.getWidth());
        Float height = new Float(image.getHeight());
        Float proportion = width / height;
        // The height is fixed at 110 dp and the width follows the aspect ratio: 1000x500 at
        // density 2.0 gives height 220 and width 2.0 * 220 = 440.
        int thumbnailHeight = calculateForDp(110, density);
        int newWidth = (int) (proportion * thumbnailHeight);
        return Bitmap.createScaledBitmap(image, newWidth, thumbnailHeight, false);
    }

    public Bitmap rotate(Bitmap bitmap) {

        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            // If createBitmap throws, the catch keeps the original bitmap, which is returned
            // unrotated.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        catch (Exception ex)
        {
            Log.e("Exception", ex.toString());
        }
        return bitmap;
    }

    public String saveToInternalStorage(Bitmap bitmapImage, String photoName){

        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // The file name is derived from photoName, so saving twice with the same value overwrites
        // the earlier image.
        File file = new File(directory,photoName +"_photo.jpg");

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(file);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 50, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Built from the same directory and name as file, so it points to where the image was
        // written.
        return directory.getAbsolutePath() + "/" + photoName +"_photo.jpg";
    }

    public Bitmap loadImageFromStorage(String path) {

        // A null path gives null without touching the file system.
        if(path == null)
            return null;

        try {
            File f=new File(path);
            FileInputStream stream = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();

            return bitmap;
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Bitmap loadAndRemoveImageFromStorage(String path) {

        if(path == null)
            return null;

        try {
            File f=new File(path);
            FileInputStream stream = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();

            // The file is deleted only after decoding; the result of delete is ignored, so the
            // bitmap is returned even if the file remains.
            f.delete();

            return bitmap;
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void removeImageFromStorage(String path) {

        try {
            File file = new File(path);
            // File.delete returns false for a missing file instead of throwing; a null path throws
            // NullPointerException, which the catch absorbs.
            file.delete();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private int calculateForDp(int size, float density) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 110 * 2.625 = 288.75, plus 0.5
        // is 289.25, which truncates to 289.
        return (int) ((size * density) + 0.5f);
    }
}
