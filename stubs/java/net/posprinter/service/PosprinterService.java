package net.posprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Xprinter SDK (net.posprinter) printer service, which no package registry
 * serves. The real service opens a socket to the label printer; a printer is a device, so this one
 * keeps in memory what would reach it: the address it is connected to and every command (byte
 * array) written, in order. A run or a test reads them with getConnection() and getSent().
 * Callbacks run on the caller's thread, right after the operation.
 */
public class PosprinterService extends Service {

    private static String connection = null;
    private static final List<byte[]> sent = new ArrayList<byte[]>();

    /** "ip:port" of the current connection, or null when not connected. */
    public static synchronized String getConnection() {
        return connection;
    }

    /** Every command written since the last clear, in order. */
    public static synchronized List<byte[]> getSent() {
        return new ArrayList<byte[]>(sent);
    }

    public static synchronized void clear() {
        sent.clear();
        connection = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public class MyBinder extends Binder implements IMyBinder {

        @Override
        public void connectNetPort(String ip, int port, UiExecute execute) {
            boolean ok;
            synchronized (PosprinterService.class) {
                ok = ip != null && ip.trim().length() != 0 && port > 0;
                connection = ok ? ip.trim() + ":" + port : null;
            }
            if (ok) {
                execute.onsucess();
            } else {
                execute.onfailed();
            }
        }

        @Override
        public void disconnectCurrentPort(UiExecute execute) {
            boolean ok;
            synchronized (PosprinterService.class) {
                ok = connection != null;
                connection = null;
            }
            if (ok) {
                execute.onsucess();
            } else {
                execute.onfailed();
            }
        }

        @Override
        public void writeDataByYouself(UiExecute execute, ProcessData processData) {
            // Like the device, nothing is written without a connection.
            if (getConnection() == null) {
                execute.onfailed();
                return;
            }
            List<byte[]> list = processData.processDataBeforeSend();
            if (list == null) {
                execute.onfailed();
                return;
            }
            synchronized (PosprinterService.class) {
                for (byte[] b : list) {
                    if (b != null) {
                        sent.add(b);
                    }
                }
            }
            execute.onsucess();
        }
    }
}
