/*
 * Each builder except bitmap formats one TSPL command line through cmd, which appends CRLF and
 * encodes with the static charset that setCharsetName changes for later calls, falling back to the
 * platform default encoding when that charset is unsupported; bitmap writes its header, the raw
 * 1-bit rows and then CRLF.
 */
package net.posprinter.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

/**
 * Stand-in for the Xprinter SDK (net.posprinter) TSPL command builder, which no package registry
 * serves. Each method returns one TSPL command line as bytes, encoded with the charset set by
 * setCharsetName (shared by all calls). Only the members the project calls are here, including
 * the six-argument dmatrix it uses.
 */
public class DataForSendToPrinterTSC {

    private static String charsetName = "ISO-8859-1";

    public static void setCharsetName(String name) {
        charsetName = name;
    }

    private static byte[] cmd(String s) {
        try {
            return (s + "\r\n").getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            return (s + "\r\n").getBytes();
        }
    }

    /** 45.0 -> "45", 2.5 -> "2.5". */
    private static String num(double d) {
        return new BigDecimal(String.valueOf(d)).stripTrailingZeros().toPlainString();
    }

    public static byte[] sizeBymm(double width, double height) {
        return cmd("SIZE " + num(width) + " mm," + num(height) + " mm");
    }

    public static byte[] sizeBydot(int width, int height) {
        return cmd("SIZE " + width + " dot," + height + " dot");
    }

    public static byte[] gapBymm(double gap, double offset) {
        return cmd("GAP " + num(gap) + " mm," + num(offset) + " mm");
    }

    public static byte[] country(String code) {
        return cmd("COUNTRY " + code);
    }

    public static byte[] cls() {
        return cmd("CLS");
    }

    public static byte[] text(int x, int y, String font, int rotation, int xMultiplication, int yMultiplication, String content) {
        return cmd("TEXT " + x + "," + y + ",\"" + font + "\"," + rotation + "," + xMultiplication + "," + yMultiplication + ",\"" + content + "\"");
    }

    public static byte[] bar(int x, int y, int width, int height) {
        return cmd("BAR " + x + "," + y + "," + width + "," + height);
    }

    public static byte[] barCode(int x, int y, String codeType, int height, int human, int rotation, int narrow, int wide, String content) {
        return cmd("BARCODE " + x + "," + y + ",\"" + codeType + "\"," + height + "," + human + "," + rotation + "," + narrow + "," + wide + ",\"" + content + "\"");
    }

    public static byte[] qrCode(int x, int y, String ecc, int cellWidth, String mode, int rotation, String model, String mask, String content) {
        return cmd("QRCODE " + x + "," + y + "," + ecc + "," + cellWidth + "," + mode + "," + rotation + "," + model + "," + mask + ",\"" + content + "\"");
    }

    public static byte[] box(int x, int y, int xEnd, int yEnd, int thickness) {
        return cmd("BOX " + x + "," + y + "," + xEnd + "," + yEnd + "," + thickness);
    }

    /** expression holds the optional DMATRIX parameters (e.g. "x6,r24,c24"); empty leaves them out. */
    public static byte[] dmatrix(int x, int y, int width, int height, String expression, String content) {
        String opt = (expression == null || expression.length() == 0) ? "" : expression + ",";
        return cmd("DMATRIX " + x + "," + y + "," + width + "," + height + "," + opt + "\"" + content + "\"");
    }

    public static byte[] print(int copies) {
        return cmd("PRINT " + copies);
    }

    public static byte[] selfTest() {
        return cmd("SELFTEST");
    }

    /** BITMAP x,y,width in bytes,height,mode, followed by the 1-bit image rows. */
    public static byte[] bitmap(int x, int y, int mode, Bitmap bitmap, BitmapToByteData.BmpType type) {
        int widthBytes = (bitmap.getWidth() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head;
        try {
            head = ("BITMAP " + x + "," + y + "," + widthBytes + "," + bitmap.getHeight() + "," + mode + ",").getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            head = ("BITMAP " + x + "," + y + "," + widthBytes + "," + bitmap.getHeight() + "," + mode + ",").getBytes();
        }
        out.write(head, 0, head.length);
        byte[] data = BitmapToByteData.downLoadBmpToSendTSCData(bitmap, type);
        out.write(data, 0, data.length);
        out.write('\r');
        out.write('\n');
        return out.toByteArray();
    }
}
