package com.sunmi.peripheral.printer;

/**
 * Stand-in for the Sunmi printer library (com.sunmi.peripheral.printer) bind callback, which no
 * package registry serves. InnerPrinterManager calls it when the built-in printer service is
 * connected or lost.
 */
public abstract class InnerPrinterCallback {

    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();
}
