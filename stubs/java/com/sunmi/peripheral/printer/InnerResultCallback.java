package com.sunmi.peripheral.printer;

/**
 * Stand-in for the Sunmi printer library (com.sunmi.peripheral.printer) result callback, which no
 * package registry serves. The project passes none (null), so it has no members here.
 */
public abstract class InnerResultCallback {
}
