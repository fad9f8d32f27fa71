package com.sunmi.peripheral.printer;

import android.os.RemoteException;

/**
 * Stand-in for the Sunmi built-in printer service interface (com.sunmi.peripheral.printer), which
 * no package registry serves. Only the members the project calls are here. The instance handed out
 * by InnerPrinterManager records every call (see InnerPrinterManager.getRecorded()).
 */
public interface SunmiPrinterService {

    /** 0 normal, 1 black mark, 2 label mode. */
    int getPrinterMode() throws RemoteException;

    /** Label mode: moves the paper to the start of the next label. */
    void labelLocate() throws RemoteException;

    /** Label mode: prints the label built since labelLocate and moves it out. */
    void labelOutput() throws RemoteException;

    /** 0 left, 1 centre, 2 right. */
    void setAlignment(int alignment, InnerResultCallback callback) throws RemoteException;

    void printText(String text, InnerResultCallback callback) throws RemoteException;

    void printTextWithFont(String text, String typeface, float fontsize, InnerResultCallback callback) throws RemoteException;

    /** symbology: 2 EAN13, 3 EAN8, 8 CODE128; textposition 2 = text below the bars. */
    void printBarCode(String data, int symbology, int height, int width, int textposition, InnerResultCallback callback) throws RemoteException;

    void lineWrap(int n, InnerResultCallback callback) throws RemoteException;
}
