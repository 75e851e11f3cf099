/*
 * Loads one packed binary asset into a static byte array and hands out fixed byte ranges of it as
 * separate images. loadAssets must return true before any getSegment or getResourceBytes call,
 * because those copy straight out of the shared array. The sixteen ranges sit back to back: each
 * offset is the previous offset plus the previous length, and the last range ends at byte 47745
 * (44572 + 3173). getResourceBytes maps an integer id to one range, and readStream does the raw
 * read.
 */
package com.daldenia.utiljft.media;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AssetBundle {
    /**
     * Shared by every segment getter. It stays null until a loadAssets call succeeds and is
     * replaced whole on each later success.
     */
    private static byte[] assetData = null;

    /**
     * Reads the whole asset bin/f.data into assetData. A missing asset or a read error makes open
     * or readStream throw, which is caught and reported as false, and any earlier assetData stays
     * in place. The stream is closed in finally whether or not the read worked.
     */
    public static boolean loadAssets(Context context) {
        InputStream stream = null;
        try {
            stream = context.getAssets().open("bin" + File.separator + "f.data");
            if (stream == null) {
                return false;
            }
            assetData = readStream(stream);
            return true;
        } catch (Exception localIOException4) {
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException localIOException1) {
                }
            }
        }

    }

    /**
     * Copies bytes 0 to 1905 into a new array, so callers get their own copy. If loadAssets has
     * not succeeded, assetData is null and arraycopy throws NullPointerException.
     */
    public static byte[] getSegment0() {
        byte[] bytesSegmens = new byte[1906];
        System.arraycopy(assetData, 0, bytesSegmens, 0, 1906);
        return bytesSegmens;
    }

    /**
     * Starts at 1906, where segment 0 ends, and runs 1889 bytes to 3794. Every getter below chains
     * the same way (1906 + 1889 = 3795).
     */
    public static byte[] getSegment1() {
        byte[] bytesSegmens = new byte[1889];
        System.arraycopy(assetData, 1906, bytesSegmens, 0, 1889);
        return bytesSegmens;
    }

    public static byte[] getSegment2() {
        byte[] bytesSegmens = new byte[1663];
        System.arraycopy(assetData, 3795, bytesSegmens, 0, 1663);
        return bytesSegmens;
    }

    public static byte[] getSegment3() {
        byte[] bytesSegmens = new byte[2078];
        System.arraycopy(assetData, 5458, bytesSegmens, 0, 2078);
        return bytesSegmens;
    }

    public static byte[] getSegment4() {
        byte[] bytesSegmens = new byte[12101];
        System.arraycopy(assetData, 7536, bytesSegmens, 0, 12101);
        return bytesSegmens;
    }

    public static byte[] getSegment5() {
        byte[] bytesSegmens = new byte[3012];
        System.arraycopy(assetData, 19637, bytesSegmens, 0, 3012);
        return bytesSegmens;
    }

    public static byte[] getSegment6() {
        byte[] bytesSegmens = new byte[3002];
        System.arraycopy(assetData, 22649, bytesSegmens, 0, 3002);
        return bytesSegmens;
    }

    public static byte[] getSegment7() {
        byte[] bytesSegmens = new byte[1715];
        System.arraycopy(assetData, 25651, bytesSegmens, 0, 1715);
        return bytesSegmens;
    }

    public static byte[] getSegment8() {
        byte[] bytesSegmens = new byte[2048];
        System.arraycopy(assetData, 27366, bytesSegmens, 0, 2048);
        return bytesSegmens;
    }

    public static byte[] getSegment9() {
        byte[] bytesSegmens = new byte[2071];
        System.arraycopy(assetData, 29414, bytesSegmens, 0, 2071);
        return bytesSegmens;
    }

    public static byte[] getSegment10() {
        byte[] bytesSegmens = new byte[3278];
        System.arraycopy(assetData, 31485, bytesSegmens, 0, 3278);
        return bytesSegmens;
    }

    public static byte[] getSegment11() {
        byte[] bytesSegmens = new byte[3222];
        System.arraycopy(assetData, 34763, bytesSegmens, 0, 3222);
        return bytesSegmens;
    }

    public static byte[] getSegment12() {
        byte[] bytesSegmens = new byte[1934];
        System.arraycopy(assetData, 37985, bytesSegmens, 0, 1934);
        return bytesSegmens;
    }

    public static byte[] getSegment13() {
        byte[] bytesSegmens = new byte[2509];
        System.arraycopy(assetData, 39919, bytesSegmens, 0, 2509);
        return bytesSegmens;
    }

    public static byte[] getSegment14() {
        byte[] bytesSegmens = new byte[2144];
        System.arraycopy(assetData, 42428, bytesSegmens, 0, 2144);
        return bytesSegmens;
    }

    /**
     * Last range, from 44572 for 3173 bytes, so the asset must hold at least 47745 bytes for this
     * copy not to throw.
     */
    public static byte[] getSegment15() {
        byte[] bytesSegmens = new byte[3173];
        System.arraycopy(assetData, 44572, bytesSegmens, 0, 3173);
        return bytesSegmens;
    }


    /**
     * Maps sixteen consecutive ids, 2131034112 through 2131034127, to segments 0 through 15 in the
     * same order. For example, 2131034116 yields getSegment4. Any other id matches no case and
     * returns null, which loadBitmapResource checks for.
     */
    public static byte[] getResourceBytes(int resourseId) {
        byte[] bytes = null;
        switch (resourseId) {
            case 2131034112:
                bytes = getSegment0();
                break;
            case 2131034113:
                bytes = getSegment1();
                break;
            case 2131034114:
                bytes = getSegment2();
                break;
            case 2131034115:
                bytes = getSegment3();
                break;
            case 2131034116:
                bytes = getSegment4();
                break;
            case 2131034117:
                bytes = getSegment5();
                break;
            case 2131034118:
                bytes = getSegment6();
                break;
            case 2131034119:
                bytes = getSegment7();
                break;
            case 2131034120:
                bytes = getSegment8();
                break;
            case 2131034121:
                bytes = getSegment9();
                break;
            case 2131034122:
                bytes = getSegment10();
                break;
            case 2131034123:
                bytes = getSegment11();
                break;
            case 2131034124:
                bytes = getSegment12();
                break;
            case 2131034125:
                bytes = getSegment13();
                break;
            case 2131034126:
                bytes = getSegment14();
                break;
            case 2131034127:
                bytes = getSegment15();
                break;
        }
        return bytes;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. Only readLength bytes of each
     * chunk are written, so a short final read adds no stale bytes. An empty stream gives an empty
     * array, and the stream is left open for the caller to close.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int readLength = 0;
        while ((readLength = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, readLength);
        }
        return outputStream.toByteArray();
    }
}
