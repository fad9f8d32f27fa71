package com.sunmi.peripheral.printer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Sunmi printer library (com.sunmi.peripheral.printer) entry point, which no
 * package registry serves. On a Sunmi device it binds the built-in printer service; here the
 * printer is a device that is not rebuilt: bindService connects at once to a service that is in
 * label mode and keeps every call it receives, in order, as text ("printText <text>", ...).
 * A run or a test reads them with getRecorded().
 */
public class InnerPrinterManager {

    private static final InnerPrinterManager instance = new InnerPrinterManager();
    private static final List<String> recorded = new ArrayList<String>();

    public static InnerPrinterManager getInstance() {
        return instance;
    }

    public static synchronized List<String> getRecorded() {
        return new ArrayList<String>(recorded);
    }

    public static synchronized void clearRecorded() {
        recorded.clear();
    }

    private static synchronized void record(String s) {
        recorded.add(s);
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) {
            throw new InnerPrinterException("parameter must be not null!");
        }
        callback.onConnected(new RecordingService());
        return true;
    }

    public void unBindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) {
            throw new InnerPrinterException("parameter must be not null!");
        }
    }

    private static class RecordingService implements SunmiPrinterService {

        @Override
        public int getPrinterMode() {
            return 2;
        }

        @Override
        public void labelLocate() {
            record("labelLocate");
        }

        @Override
        public void labelOutput() {
            record("labelOutput");
        }

        @Override
        public void setAlignment(int alignment, InnerResultCallback callback) {
            record("setAlignment " + alignment);
        }

        @Override
        public void printText(String text, InnerResultCallback callback) {
            record("printText " + text);
        }

        @Override
        public void printTextWithFont(String text, String typeface, float fontsize, InnerResultCallback callback) {
            record("printTextWithFont " + fontsize + " " + text);
        }

        @Override
        public void printBarCode(String data, int symbology, int height, int width, int textposition, InnerResultCallback callback) {
            record("printBarCode " + symbology + " " + data);
        }

        @Override
        public void lineWrap(int n, InnerResultCallback callback) {
            record("lineWrap " + n);
        }
    }
}
