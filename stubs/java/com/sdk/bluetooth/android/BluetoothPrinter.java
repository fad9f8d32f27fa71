package com.sdk.bluetooth.android;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SPRT Bluetooth printer SDK class com.sdk.bluetooth.android.BluetoothPrinter,
 * which no package registry serves. The real class opens the paired receipt printer by name and
 * writes to it; a printer is a device, so this one keeps what would reach it in memory: the bytes
 * given to send (getBytes, getText) and every call in order (getCommands). Each printer created
 * is listed in getPrinters() until clear(). Only the members the project calls are here.
 */
public class BluetoothPrinter {

    public enum PrinterType {
        T9, TIII
    }

    private static final List<BluetoothPrinter> printers = new ArrayList<BluetoothPrinter>();

    private final String name;
    private PrinterType printType = PrinterType.T9;
    private boolean open = false;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final List<String> commands = new ArrayList<String>();

    public BluetoothPrinter(String printerName) {
        this.name = printerName;
        synchronized (BluetoothPrinter.class) {
            printers.add(this);
        }
    }

    public void setCurrentPrintType(PrinterType type) {
        printType = type;
        commands.add("setCurrentPrintType " + type);
    }

    /** 0 when the printer is open; 2 when there is no printer to connect to (no name). */
    public int open() {
        commands.add("open");
        if (name == null || name.trim().length() == 0) {
            return 2;
        }
        open = true;
        return 0;
    }

    public void send(byte[] data) {
        if (!open || data == null) {
            return;
        }
        commands.add("send " + data.length);
        bytes.write(data, 0, data.length);
    }

    public void setPrinter(int command) {
        if (open) {
            commands.add("setPrinter " + command);
        }
    }

    public void setPrinter(int command, int value) {
        if (open) {
            commands.add("setPrinter " + command + " " + value);
        }
    }

    public void close() {
        commands.add("close");
        open = false;
    }

    public String getName() {
        return name;
    }

    public PrinterType getPrintType() {
        return printType;
    }

    public boolean isOpen() {
        return open;
    }

    public byte[] getBytes() {
        return bytes.toByteArray();
    }

    /** The bytes sent, read as ISO-8859-1 text. */
    public String getText() {
        return new String(bytes.toByteArray(), Charset.forName("ISO-8859-1"));
    }

    public List<String> getCommands() {
        return new ArrayList<String>(commands);
    }

    public static synchronized List<BluetoothPrinter> getPrinters() {
        return new ArrayList<BluetoothPrinter>(printers);
    }

    public static synchronized void clear() {
        printers.clear();
    }
}
