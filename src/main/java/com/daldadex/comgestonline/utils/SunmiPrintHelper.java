/*
 * One process-wide helper tracks the printer state. The state moves from Check to Found on
 * connection, from Check to No when binding is refused or throws, and to Lost on disconnect or
 * deInit. Each print method first tests the bound service and catches RemoteException, so callers
 * get no error back. They must read sunmiPrinter or isLabelMode to know whether anything could
 * print. printEtiqueta takes its data from PrintingActivity's static fields, so those must be
 * filled before it is called.
 */
package com.daldadex.comgestonline.utils;

import android.content.Context;
import android.os.RemoteException;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.text.DecimalFormat;

/**
 * The Sunmi built-in printer. initSunmiPrinterService binds the printer service; sunmiPrinter
 * tells its state (Check while binding, Found, Lost, or No printer). The calls never throw: with no
 * service bound they print nothing.
 */
public class SunmiPrintHelper {

    /**
     * Values stored in sunmiPrinter; callers compare against these fields.
     */
    public static int NoSunmiPrinter = 0x00000000;
    public static int CheckSunmiPrinter = 0x00000001;
    public static int FoundSunmiPrinter = 0x00000002;
    public static int LostSunmiPrinter = 0x00000003;

    /**
     * Starts as Check before any bind, so a screen that reads it without calling
     * initSunmiPrinterService sees "checking".
     */
    public int sunmiPrinter = CheckSunmiPrinter;

    private SunmiPrinterService sunmiPrinterService;

    private static SunmiPrintHelper helper = new SunmiPrintHelper();

    private SunmiPrintHelper() {
    }

    public static SunmiPrintHelper getInstance() {
        return helper;
    }

    /**
     * The service reference and the state change together here. The print methods rely on that and
     * test only sunmiPrinterService.
     */
    private InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService service) {
            sunmiPrinterService = service;
            sunmiPrinter = FoundSunmiPrinter;
        }

        @Override
        protected void onDisconnected() {
            sunmiPrinterService = null;
            sunmiPrinter = LostSunmiPrinter;
        }
    };

    public void initSunmiPrinterService(Context context) {
        try {
            // Reset to Check before each bind so the helper does not keep Lost from a previous
            // screen. A false return or InnerPrinterException means there is no Sunmi service, and
            // the state becomes No.
            sunmiPrinter = CheckSunmiPrinter;
            boolean ret = InnerPrinterManager.getInstance().bindService(context, innerPrinterCallback);
            if (!ret) {
                sunmiPrinter = NoSunmiPrinter;
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
            sunmiPrinter = NoSunmiPrinter;
        }
    }

    public void deInitSunmiPrinterService(Context context) {
        try {
            // Unbinds only when a service was connected. If binding was still pending or had
            // failed, nothing is unbound and the state is left as it was.
            if (sunmiPrinterService != null) {
                InnerPrinterManager.getInstance().unBindService(context, innerPrinterCallback);
                sunmiPrinterService = null;
                sunmiPrinter = LostSunmiPrinter;
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the bound printer is in label mode (mode 2).
     */
    public boolean isLabelMode() {
        if (sunmiPrinterService == null) {
            return false;
        }
        try {
            return sunmiPrinterService.getPrinterMode() == 2;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Prints one label of the article in PrintingActivity (name, reference, price and barcode).
     * labelType is the label chosen on the Etiquetas screen: "palete" prints the biggest letters,
     * "estante" medium and the others (prateleira) the smallest.
     */
    public void printEtiqueta(String labelType) {
        if (sunmiPrinterService == null) {
            return;
        }
        PrintingActivity.limpaNulos();
        // The match is a case-insensitive substring test, so "etq-prateleira (portatil)" matches
        // neither word and keeps size 24.
        String tipo = labelType == null ? "" : labelType.toLowerCase();
        // Name and price sizes are 36/44 for palete, 30/38 for estante and 24/32 otherwise,
        // because the price is always 8 points larger.
        float tamanho = 24;
        if (tipo.contains("palete")) {
            tamanho = 36;
        } else if (tipo.contains("estante")) {
            tamanho = 30;
        }
        String preco = PrintingActivity.precoproduto;
        try {
            // Comma decimals are accepted, so "3,5" becomes "3.50 €". Text that does not parse is
            // printed unchanged, without the euro sign.
            preco = new DecimalFormat("#0.00").format(Double.parseDouble(preco.replace(",", "."))) + " \u20ac";
        } catch (NumberFormatException e) {
            // not a number: printed as it is
        }
        String codigo = PrintingActivity.codigobarras.trim();
        // 2 EAN13, 3 EAN8, 8 CODE128
        int simbologia = 8;
        // A valid EAN of 13 or 8 digits uses its own symbology; any other code stays CODE128.
        if (AppStatus.isValidBarCodeEAN(codigo)) {
            if (codigo.length() == 13) {
                simbologia = 2;
            } else if (codigo.length() == 8) {
                simbologia = 3;
            }
        }
        try {
            // labelLocate and labelOutput frame the content as one label. A RemoteException midway
            // skips labelOutput.
            sunmiPrinterService.labelLocate();
            sunmiPrinterService.setAlignment(0, null);
            sunmiPrinterService.printTextWithFont(PrintingActivity.nomeproduto + "\n", null, tamanho, null);
            sunmiPrinterService.printTextWithFont("Ref: " + PrintingActivity.refproduto + "\n", null, 20, null);
            sunmiPrinterService.setAlignment(2, null);
            sunmiPrinterService.printTextWithFont(preco + "\n", null, tamanho + 8, null);
            sunmiPrinterService.setAlignment(1, null);
            // An empty code prints no barcode; the name, reference and price still go out.
            if (codigo.length() != 0) {
                sunmiPrinterService.printBarCode(codigo, simbologia, 60, 2, 2, null);
            }
            sunmiPrinterService.labelOutput();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints text on the receipt roll, as given.
     */
    public void printText(String text) {
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            sunmiPrinterService.printText(text, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the paper n lines forward.
     */
    public void feedPaper(int n) {
        if (sunmiPrinterService == null) {
            return;
        }
        try {
            sunmiPrinterService.lineWrap(n, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
