/*
 * Bitmap helpers for photos: decode a file scaled down to fit a given size, write a bitmap as
 * JPEG, and rotate a file in place according to its EXIF orientation. ChkPictureDegree calls
 * saveFile to overwrite the source path with the rotated image.
 */
package com.melvolor.watershopclient.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩、保存、旋转
 */
public class ImageUtils {

    /**
     * 按尺寸压缩：以inSampleSize解码，使图片不超过w x h
     */
    public static Bitmap compressBySize(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        // Doubles the sample size until both sides fit. For example, a 4000x3000 file with w = h =
        // 1000 tries 1, then 2, then 4, and decodes at 1000x750.
        while (options.outWidth / inSampleSize > w || options.outHeight / inSampleSize > h) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        // The second pass decodes the real pixels; it returns null if the file cannot be decoded.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 以JPEG格式保存图片
     */
    public static void saveFile(Bitmap bitmap, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            // Quality 90; the finally block closes the stream even when compress or flush throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * 按EXIF方向把图片转正并保存回原文件
     */
    public static void ChkPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int degree;
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                // Normal, undefined and mirrored orientations return here and leave the file
                // untouched.
                default:
                    return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // For 90 and 270 degrees the rotated copy swaps width and height; filter true smooths
            // the resampling.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            saveFile(rotated, path);// 保存后不再带EXIF方向
        } catch (IOException | OutOfMemoryError e) {
            // OutOfMemoryError is caught along with IOException because the full-size decode of a
            // large photo may not fit in memory; both are only logged.
            Log.e("ImageUtils", "旋转图片失败：" + path, e);
        }
    }
}
