/*
 * Loads drawables and bitmaps from file paths and content URIs, estimates how light an image is,
 * and recycles bitmaps held by views. File loading either decodes the whole file or uses a
 * two-pass bounds-then-sample decode that shrinks large images by a power of two. The brightness
 * check samples a fixed band of the bitmap, scaled against a 360x640 reference size, and compares
 * a weighted gray average with mid-scale. The recycle helpers free a view's bitmap first and then
 * detach the drawable so the view no longer points at the freed bitmap.
 */
package com.samsung.android.matecommon.library.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class DrawableLoader {

    /**
     * Checks that the file exists before decoding, so a missing path raises FileNotFoundException,
     * while a file BitmapFactory cannot decode yields a null bitmap wrapped in the drawable.
     */
    public static Drawable createDrawableFromFile(Context context, String imgPath)
            throws Exception,
            OutOfMemoryError {

        File imgFile = new File(imgPath);

        if (imgFile.exists()) {
            Bitmap defaultImage = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            return new BitmapDrawable(context.getResources(), defaultImage);
        } else {
            throw new FileNotFoundException("file does not exist : " + imgPath);
        }

    }

    /**
     * Delegates directly to createDrawableFromFile with the same exceptions.
     */
    public static Drawable loadDrawable(Context context, String imgPath) throws Exception { return createDrawableFromFile(context, imgPath); }

    /**
     * Returns null when the resolver cannot open the URI; the failure is only logged at verbose
     * level.
     */
    public static Drawable createDrawableFromUri(Context context, Uri imgUri)
            throws OutOfMemoryError {
        Drawable backgroundDrawable = null;
        InputStream is = null;

        try {
            ContentResolver resolver = context.getContentResolver();
            is = resolver.openInputStream(imgUri);
            backgroundDrawable = Drawable.createFromStream(is, imgUri.toString());
        } catch (FileNotFoundException e) {
            Logger2.logVerbose(
                    "ImageUtil",
                    "getDrawableFromUri failed.\n "
                            + e.getLocalizedMessage());
        } finally {
            // The stream is closed in finally whether or not decoding succeeded, and errors from
            // close are swallowed so the drawable, or null, is still returned.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {

            }
        }

        return backgroundDrawable;
    }

    /**
     * Returns true when the weighted average color of a sampled region is above mid-gray, and
     * returns false for a null bitmap.
     */
    public static boolean isDarkBitmap(Bitmap backgroundBitmap) {

        long startTime = System.nanoTime();
        if (backgroundBitmap == null) {
            return false;
        }
        int backgroundHeight = backgroundBitmap.getHeight();
        int backgroundWidth = backgroundBitmap.getWidth();
        Logger2.logVerbose(
                "ImageUtil",
                "backgroundHeight : %d, backgroundWidth : %d",
                backgroundHeight,
                backgroundWidth);
        // Ratios of the real size to a 640 by 360 reference set the sampling step, so larger
        // bitmaps are read more sparsely. For a 1440x2560 bitmap both ratios are 4, the crop
        // starts at x 400, y 2200 and is 640 by 200, and sampling every fourth row and column
        // reads 50 by 160, or 8000 pixels.
        int radioH = backgroundHeight / 640;
        int radioW = backgroundWidth / 360;
        Logger2.logVerbose("ImageUtil", "radioH : %d, radioW : %d", radioH, radioW);
        Bitmap newBitmap = Bitmap.createBitmap(
                backgroundBitmap,
                backgroundWidth * 100 / 360,
                backgroundHeight * 550 / 640,
                backgroundWidth * 160 / 360,
                backgroundHeight * 50 / 640);

        // Bitmaps smaller than the reference give a ratio of 0, which would make the loop step
        // never advance, so the step is clamped to 1.
        if (radioH <= 0) {
            radioH = 1;
        }

        if (radioW <= 0) {
            radioW = 1;
        }

        long pixelCount = 0;
        long gradeR = 0;
        long gradeG = 0;
        long gradeB = 0;

        for (int i = 0; i < newBitmap.getHeight(); i += radioH) {
            for (int j = 0; j < newBitmap.getWidth(); j += radioW) {
                int pixel = newBitmap.getPixel(j, i);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                gradeR = gradeR + red;
                gradeG = gradeG + green;
                gradeB = gradeB + blue;
                pixelCount++;
            }
        }

        Logger2.logVerbose("ImageUtil", "pixelCount : %d", pixelCount);
        // Integer division truncates each channel average to a whole number from 0 to 255.
        gradeR = gradeR / pixelCount;
        gradeG = gradeG / pixelCount;
        gradeB = gradeB / pixelCount;
        double grayLevel = gradeR * 0.299 + gradeG * 0.587 + gradeB * 0.144;

        // The test is equivalent to grayLevel above 127.5. With averages of 200 in every channel,
        // grayLevel is 206, 1 minus 206/255 is about 0.19, and the method returns true.
        if (1 - (grayLevel / 255) < 0.5) {
            Logger2.logVerbose("ImageUtil", "time : " + String.valueOf(System.nanoTime() - startTime));
            return true;
        } else {
            Logger2.logVerbose("ImageUtil", "time : " + String.valueOf(System.nanoTime() - startTime));
            return false;
        }
    }

    /**
     * Delegates to decodeSampledBitmap.
     */
    public static Bitmap decodeBitmap(String file, int reqWidth, int reqHeight) { return decodeSampledBitmap(file, reqWidth, reqHeight); }

    /**
     * 使用指定的宽高，从图片文件中解析出一个sample过的bitmap。
     *
     * @param file      filePath
     * @param reqWidth  为想要的图片的宽度。
     * @param reqHeight 为想要的图片的高度。
     */
    public static Bitmap decodeSampledBitmap(String file, int reqWidth, int reqHeight) {
        // 指定bitmapOption的inJustDecodeBounds为true，避免bitmap真的被加载
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);

        // The first decode filled outWidth and outHeight from the file header, which is what
        // calculateInSampleSize reads.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be reset, or the second decode would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(file, options);
    }

    /**
     * 根据需要的宽高以及图片实际的宽高计算SampleSize。
     */
    private static int calculateInSampleSize(BitmapFactory.Options ops, int reqWidth, int reqHeight) {
        final int height = ops.outHeight;
        final int width = ops.outWidth;
        int inSampleSize = 1;
        // The size stays 1 unless the image exceeds the request in either dimension. It then
        // doubles while half the image, divided by the size, still meets both requested
        // dimensions. For a 4000x3000 image and a 1000x1000 request, the halves are 2000 and 1500;
        // size 2 gives 1000 and 750, which fails, so the result is 2.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                // 每次都减少一半的大小
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Recycles the background bitmap before clearing the background so the layout no longer
     * references it.
     */
    public static void recycleBackground(RelativeLayout backgroundLayout) {
        Drawable d = backgroundLayout.getBackground();
        DrawableLoader.recycleDrawable(d);
        backgroundLayout.setBackground(null);
    }

    /**
     * Only the image drawable's bitmap is recycled; the background is cleared without recycling.
     */
    public static void recycleImageView(ImageView imageView) {
        Drawable d = imageView.getDrawable();
        DrawableLoader.recycleDrawable(d);
        imageView.setImageDrawable(null);
        imageView.setBackground(null);
    }

    /**
     * Only BitmapDrawable bitmaps are recycled, and a bitmap already recycled is skipped so
     * recycle runs at most once per bitmap.
     */
    private static void recycleDrawable(Drawable d) {
        if (d == null) {
            return;
        }
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            if (b != null) {
                if (!b.isRecycled()) {
                    b.recycle();
                    Logger2.logVerbose("ImageUtil", "recycle");
                }

            }
        }
    }
}
