package com.galdera.drivingcoach.entity;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageTools {

    /** Scales the bitmap to width x height (each at least 1 pixel). */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /** Writes the bitmap to path/photoName, as PNG if the name ends in .png, otherwise as JPEG. */
    public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
        if (photoBitmap == null || path == null || photoName == null || photoName.length() == 0) {
            return;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Bitmap.CompressFormat format = photoName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        File photoFile = new File(dir, photoName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(photoFile);
            if (photoBitmap.compress(format, 100, out)) {
                out.flush();
            }
        } catch (IOException e) {
            photoFile.delete();
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Deletes the file path/fileName if it is a file. */
    public static void deletePhotoAtPathAndName(String path, String fileName) {
        if (path == null || fileName == null || fileName.length() == 0) {
            return;
        }
        File file = new File(path, fileName);
        if (file.isFile()) {
            file.delete();
        }
    }
}
