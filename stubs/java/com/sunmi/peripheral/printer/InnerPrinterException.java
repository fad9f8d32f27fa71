package com.sunmi.peripheral.printer;

/**
 * Stand-in for the Sunmi printer library (com.sunmi.peripheral.printer) exception thrown when the
 * printer service cannot be bound or released. No package registry serves the library.
 */
public class InnerPrinterException extends Exception {

    public InnerPrinterException(String message) {
        super(message);
    }
}
