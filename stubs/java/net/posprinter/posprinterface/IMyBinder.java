package net.posprinter.posprinterface;

/**
 * Stand-in for the Xprinter SDK (net.posprinter) binder interface, which no package registry
 * serves. It is what PosprinterService hands to the activity that binds it; only the members the
 * project calls are here.
 */
public interface IMyBinder {

    /** Connects to a network printer at ip:port. */
    void connectNetPort(String ip, int port, UiExecute execute);

    /** Drops the current connection. */
    void disconnectCurrentPort(UiExecute execute);

    /** Asks processData for the commands and writes them, in order, to the connected printer. */
    void writeDataByYouself(UiExecute execute, ProcessData processData);
}
