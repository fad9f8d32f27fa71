package net.posprinter.posprinterface;

/**
 * Stand-in for the Xprinter SDK (net.posprinter) interface of the same name, which no package
 * registry serves. Result callback of a binder operation (connect, disconnect, write).
 */
public interface UiExecute {

    void onsucess();

    void onfailed();
}
