package net.posprinter.posprinterface;

import java.util.List;

/**
 * Stand-in for the Xprinter SDK (net.posprinter) interface of the same name, which no package
 * registry serves. Builds the commands of one send: the binder asks for them just before writing.
 */
public interface ProcessData {

    List<byte[]> processDataBeforeSend();
}
