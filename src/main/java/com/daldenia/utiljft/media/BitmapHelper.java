/*
 * Produces Bitmaps and density-scaled Drawables, either from AssetBundle segments picked by id or
 * from image files, and splits the configured theme color into RGB. The Drawable methods call
 * PrefsStore.init before reading AppConfig's screen density. They then set a target density
 * derived from it against a base of 240.
 */
package com.daldenia.utiljft.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.daldenia.utiljft.g.AppConfig;
import com.daldenia.utiljft.g.PrefsStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapHelper {

    /**
     * Reloads the whole asset on every call before cutting out the segment. Returns null when the
     * asset cannot be loaded, the id is unknown or decoding fails. On OutOfMemoryError it first
     * requests a garbage collection, then returns null.
     */
    public static Bitmap loadBitmapResource(Context context, int resId) {
        try {
            Bitmap bitmap = null;
            if (AssetBundle.loadAssets(context)) {
                byte[] bytes = AssetBundle.getResourceBytes(resId);
                if (bytes != null) {
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Returns null for an empty path, a missing file or any decode error. With options, decodeFile
     * reads the path itself and the opened stream goes unused until finally closes it. Without
     * options, the stream is decoded directly.
     */
    public static Bitmap decodeBitmapFile(String filePath, BitmapFactory.Options options) {
        if (!StringUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                InputStream in = null;
                try {
                    in = new FileInputStream(file);
                    Bitmap bitmap = null;
                    if (options != null) {
                        bitmap = BitmapFactory.decodeFile(filePath, options);
                    } else {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    return bitmap;
                } catch (Exception e) {
                    return null;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Marks the bitmap as 240 dpi, then sets the target to density²/240. For example, at 480 the
     * fraction is 2.0 and the target is 960, while at 240 the target stays 240. A null bitmap
     * throws inside the try and yields null.
     */
    public static Drawable createDrawable(Context context, Bitmap bitmap) {
        PrefsStore.init(context);
        Drawable drawable = null;
        try {
            bitmap.setDensity(240);
            drawable = new BitmapDrawable(bitmap);
            int density = AppConfig.getDensityDpi();
            float fraction = (float) ((density * 1.0f) / 240.0f);
            ((BitmapDrawable) drawable).setTargetDensity((int) (fraction * density));
        } catch (Exception e) {
            drawable = null;
        }
        return drawable;

    }

    /**
     * Takes bits 16–23, 8–15 and 0–7 as red, green and blue, and drops any alpha byte. For
     * example, 0x3366CC gives {51, 102, 204}.
     */
    public static int[] getThemeColorComponents() {
        int themeColor = AppConfig.getThemeColor();
        int red = (themeColor & 0xff0000) >> 16;
        int greed = (themeColor & 0x00ff00) >> 8;
        int blue = themeColor & 0x0000ff;
        return new int[]{red, greed, blue};
    }

    /**
     * Color.rgb rebuilds the color with full alpha, whatever alpha the stored value had.
     */
    public static int getThemeColor() {
        return Color.rgb(getThemeColorComponents()[0], getThemeColorComponents()[1], getThemeColorComponents()[2]);
    }

    /**
     * Applies the same density²/240 target as createDrawable, but does not call setDensity on the
     * bitmap. Returns null when loadBitmapResource yields null or any step throws.
     */
    public static Drawable loadDrawableResource(Context context, int resourceId) {

        try {
            PrefsStore.init(context);
            Bitmap bitmap = loadBitmapResource(context, resourceId);
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(bitmap);
                //计算图片比较屏幕dpi的倍数
                int density = AppConfig.getDensityDpi();
                float fraction = (float) ((density * 1.0f) / 240.0f);
                //这里缩放实际上就是一次屏幕适配,按图片大小规格除以系统默认倍数240
                ((BitmapDrawable) drawable).setTargetDensity((int) (fraction * density));
                return drawable;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

}
