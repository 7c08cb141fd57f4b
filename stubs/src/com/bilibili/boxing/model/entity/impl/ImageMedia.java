// Stand-in for Boxing's picked image, which can make a smaller JPEG copy of itself.
package com.bilibili.boxing.model.entity.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.utils.ImageCompressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageMedia extends BaseMedia {
    private static final int MAX_SIDE = 2048;
    private static final String[] EXIF_TAGS = {ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF};

    private String compressPath;

    public ImageMedia(String path) {
        super(path);
    }

    /** The compressed copy, null until compress succeeds. */
    public String getCompressPath() {
        return compressPath;
    }

    /**
     * Writes a JPEG copy of at most maxSize kilobytes into the compressor's folder, lowering the
     * quality and then halving the size until it fits.
     */
    public boolean compress(ImageCompressor compressor, long maxSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        while (true) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= maxSize * 1024) {
                break;
            }
            if (quality > 60) {
                quality -= 15;
            } else if (bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            } else {
                return false;
            }
        }
        File file = new File(compressor.getOutDir(), "compress_" + Integer.toHexString(path.hashCode()) + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        } catch (IOException e) {
            return false;
        }
        compressPath = file.getAbsolutePath();
        return true;
    }

    /** Drops the camera and place metadata of the compressed copy. */
    public void removeExif() {
        if (compressPath == null) {
            return;
        }
        try {
            ExifInterface exif = new ExifInterface(compressPath);
            for (String tag : EXIF_TAGS) {
                exif.setAttribute(tag, null);
            }
            exif.saveAttributes();
        } catch (IOException e) {
            // not a JPEG the interface can rewrite: nothing to drop
        }
    }
}
