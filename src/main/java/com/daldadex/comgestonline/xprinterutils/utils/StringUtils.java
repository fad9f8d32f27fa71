package com.daldadex.comgestonline.xprinterutils.utils;

public class StringUtils {

    /**
     * Joins two command arrays: the result holds a followed by b.
     */
    public static byte[] byteMerger(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
