/*
 * Stores app settings in the single private SharedPreferences file "variaveis". savePref copies
 * the static session fields of LoginActivity, plus MainScreenActivity's server URL, into that
 * file. getPref writes the stored values back into those same static fields. Key/value helpers and
 * the printer and device-address helpers use the same file, so clearPref removes their values too.
 * Every write ends with commit, which blocks until the file is written.
 */
package com.daldadex.comgestonline;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
    /**
     * These keys share the "variaveis" file with the session values, so clearPref also erases the
     * printer choice and device address.
     */
    private static final String PREF_DEV_ADDR = "BT.PREF_DEVADDR";
    private static final String PREF_NAME = "variaveis";
    private static final String PREF_PRINTER = "BT.PREF_PRINTER";
    /**
     * Codes stored by saveActivePrinter; getActivePrinter falls back to 1 when nothing has been
     * saved.
     */
    public static final int PRN_WOOSIM_SELECTED = 1;
    public static final int PRN_BIXOLON_SELECTED = 2;
    public static final int PRN_OTHER_PRINTERS_SELECTED = 3;
    public static final int PRN_RONGTA_SELECTED = 4;


    /**
     * Returns false for every context; no stored setting is consulted.
     */
    static public boolean getBoldPrinting(Context context)
    {
        return false;
    }
    /**
     * Returns a fixed value and reads nothing from preferences.
     */
    public static int getWoosimCodeTbl(){return 42;}

    public static void saveValue(Context context, String key, String val){
        SharedPreferences.Editor ed = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        ed.putString(key,val);
        // commit writes synchronously, so the value is stored before the method returns.
        ed.commit();
    }

    public static String getValue(Context context, String key){
        // A key that was never saved yields an empty string rather than null.
        return context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).getString(key, "");
    }

    public static void savePref(Context context) {
     // The literal matches PREF_NAME, so these values land in the same file as the printer
     // settings.
     SharedPreferences.Editor ed = context.getSharedPreferences("variaveis", Context.MODE_PRIVATE).edit();
        ed.putString("empresa", LoginActivity.empresa);
        ed.putString("dbserver", LoginActivity.dbserver);
        ed.putString("dbuser", LoginActivity.dbuser);
        ed.putString("dbpass", LoginActivity.dbpass);
        ed.putString("dbdatabase", LoginActivity.dbdatabase);
        ed.putString("ftphost", LoginActivity.ftphost);
        ed.putString("ftpdir", LoginActivity.ftpdir);
        ed.putString("Modulos", LoginActivity.Modulos);
        ed.putString("utilizador", LoginActivity.utilizador);
        ed.putString("password", LoginActivity.password);
        ed.putString("pvendas", LoginActivity.pvendas);
        ed.putString("pcompras", LoginActivity.pcompras);
        ed.putString("pccorrentes", LoginActivity.pccorrentes);
        ed.putString("pfobra", LoginActivity.pfobra);
        ed.putString("pencomendas", LoginActivity.pencomendas);
        ed.putString("encdisponivel", LoginActivity.encdisponivel);
        ed.putString("pclientes", LoginActivity.pclientes);
        ed.putString("pfornecedores", LoginActivity.pfornecedores);
        ed.putString("pdashboard", LoginActivity.pdashboard);
        ed.putString("pguias", LoginActivity.pguias);
        ed.putString("pprofile", LoginActivity.pprofile);
        ed.putString("dbconnector", LoginActivity.dbconnector);
        ed.putString("dbstrPrinter", LoginActivity.dbstrPrinter);
        ed.putString("dbprofile", LoginActivity.dbprofile);
        ed.putString("dboffline", LoginActivity.dboffline);
        ed.putString("url_logins", LoginActivity.url_logins);
        // The server URL is the one value taken from MainScreenActivity, and getPref restores it
        // through setUrlServidor.
        ed.putString("url_servidor", MainScreenActivity.url_servidor);
        ed.putString("sqloffline", LoginActivity.sqloffline);
        ed.putString("dataact", LoginActivity.dataact);
        ed.putString("empnome", LoginActivity.empnome);
        ed.putString("empmorada", LoginActivity.empmorada);
        ed.putString("empcodpostal", LoginActivity.empcodpostal);
        ed.putString("empcontrib", LoginActivity.empcontrib);
        ed.putString("emptelefone", LoginActivity.emptelefone);
        ed.putString("empfax", LoginActivity.empfax);
        ed.putString("empemail", LoginActivity.empemail);
        ed.putString("empprofile", LoginActivity.empprofile);
        ed.putString("loja", LoginActivity.loja);
        ed.putString("emailuser", LoginActivity.emailuser);
        ed.putString("emailpass", LoginActivity.emailpass);
        ed.putString("emailnot", LoginActivity.emailnot);
        // synctime is the only entry stored as an int, so getPref must read it with getInt.
        ed.putInt("synctime", LoginActivity.synctime);
        ed.putString("dbapi", LoginActivity.dbapi);
        ed.putString("lojatrab", LoginActivity.lojatrab);
        ed.commit();
    }

    public static void getPref(Context context){
        SharedPreferences sp = context.getSharedPreferences("variaveis", Context.MODE_PRIVATE);
        // Keys that are missing, as after clearPref or on first run, set the fields to null. In
        // CONN a null dbconnector or dbserver then raises an exception that its generic catch
        // logs.
        LoginActivity.empresa = sp.getString("empresa", null);
        LoginActivity.dbserver = sp.getString("dbserver", null);
        LoginActivity.dbuser = sp.getString("dbuser", null);
        LoginActivity.dbpass = sp.getString("dbpass", null);
        LoginActivity.dbdatabase = sp.getString("dbdatabase", null);
        LoginActivity.ftphost = sp.getString("ftphost", null);
        LoginActivity.ftpdir = sp.getString("ftpdir", null);
        LoginActivity.Modulos = sp.getString("Modulos", null);
        LoginActivity.utilizador = sp.getString("utilizador", null);
        LoginActivity.password = sp.getString("password", null);
        LoginActivity.pvendas = sp.getString("pvendas", null);
        LoginActivity.pcompras = sp.getString("pcompras", null);
        LoginActivity.pccorrentes = sp.getString("pccorrentes", null);
        LoginActivity.pfobra = sp.getString("pfobra", null);
        LoginActivity.pencomendas = sp.getString("pencomendas", null);
        LoginActivity.encdisponivel = sp.getString("encdisponivel", null);
        LoginActivity.pclientes = sp.getString("pclientes", null);
        LoginActivity.pfornecedores = sp.getString("pfornecedores", null);
        LoginActivity.pdashboard = sp.getString("pdashboard", null);
        LoginActivity.pguias = sp.getString("pguias", null);
        LoginActivity.pprofile = sp.getString("pprofile", null);
        LoginActivity.dbconnector = sp.getString("dbconnector", null);
        LoginActivity.dbstrPrinter = sp.getString("dbstrPrinter", null);
        LoginActivity.dbprofile = sp.getString("dbprofile", null);
        LoginActivity.dboffline = sp.getString("dboffline", null);
        LoginActivity.url_logins = sp.getString("url_logins", null);
        // The default is the current url_servidor, so a missing key leaves the URL unchanged
        // instead of nulling it.
        MainScreenActivity.setUrlServidor(sp.getString("url_servidor", MainScreenActivity.url_servidor));
        LoginActivity.sqloffline = sp.getString("sqloffline", null);
        LoginActivity.dataact = sp.getString("dataact", null);
        LoginActivity.empnome = sp.getString("empnome", null);
        LoginActivity.empmorada = sp.getString("empmorada", null);
        LoginActivity.empcodpostal = sp.getString("empcodpostal", null);
        LoginActivity.empcontrib = sp.getString("empcontrib", null);
        LoginActivity.emptelefone = sp.getString("emptelefone", null);
        LoginActivity.empfax = sp.getString("empfax", null);
        LoginActivity.empemail = sp.getString("empemail", null);
        LoginActivity.empprofile = sp.getString("empprofile", null);
        LoginActivity.loja = sp.getString("loja", null);
        LoginActivity.emailuser = sp.getString("emailuser", null);
        LoginActivity.emailpass = sp.getString("emailpass", null);
        LoginActivity.emailnot = sp.getString("emailnot", null);
        // When synctime was never saved, the field becomes 30.
        LoginActivity.synctime = sp.getInt("synctime",30);
        // Unlike the fields above, dbapi and lojatrab default to an empty string rather than null.
        LoginActivity.dbapi = sp.getString("dbapi", "");
        LoginActivity.lojatrab = sp.getString("lojatrab", "");
    }
    /**
     * clear empties the whole "variaveis" file, including the printer and Bluetooth address keys.
     */
    public static void clearPref(Context context){
        SharedPreferences.Editor ed = context.getSharedPreferences("variaveis", Context.MODE_PRIVATE).edit();
        ed.clear();
        ed.commit();
    }
    public static int getActivePrinter(Context context)
    {
        // Falls back to PRN_WOOSIM_SELECTED (1) when no printer has been chosen.
        return context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).getInt(PREF_PRINTER, PRN_WOOSIM_SELECTED);
    }
    public static void saveActivePrinter(Context context, int v)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).edit();
        ed.putInt(PREF_PRINTER,v);
        ed.commit();
    }
    public static void saveDeviceAddr(Context context, String s)
    {
        SharedPreferences.Editor ed = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).edit();
        ed.putString(PREF_DEV_ADDR,s);
        ed.commit();
    }
    public static String getDeviceAddr(Context context)
    {
        // Returns an empty string when no device address has been stored.
        return context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE).getString(PREF_DEV_ADDR, "");
    }
}
