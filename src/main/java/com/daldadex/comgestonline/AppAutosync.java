/*
 * Runs each time an alarm fires. It either reopens the login screen when the app is not running,
 * or, while the user is logged in, drives GPS tracking and compares local and server record
 * counts. Tracking is switched on inside the START_HOUR to END_HOUR window and the track is closed
 * or GPS powered off outside it. From Monday to Saturday in that window, when the sync flags
 * allow, it reads local counts from DatabaseHandler and then, on a background thread, a server
 * total through SqlConnectionClass. Every result reaches the user by starting AppService with text
 * in the "intntdata" extra. Nearly all state it reads lives in static fields of LoginActivity,
 * MainScreenActivity, GPSActivity and GPSApplication.
 */
package com.daldadex.comgestonline;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.text.format.Time;
import android.util.Log;

import com.daldadex.comgestonline.gpslogger.GPSActivity;
import com.daldadex.comgestonline.gpslogger.GPSApplication;
import com.daldadex.comgestonline.gpslogger.OpenGTSManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AppAutosync extends BroadcastReceiver {
    private DatabaseHandler db;
    private SQLiteDatabase database;
    static int fdaysync = 0;
    static int diaano = 0;
    SqlConnectionClass connectionClass;
    /**
     * Number of local orders with encestado 9, kept as text for the user messages. It is reset to
     * "0" before each read, so it shows "0" when the local query returns an empty map.
     */
    String conta9 = "0";
    /**
     * Map returned by the DatabaseHandler count calls; only its "conta" key is read.
     */
    HashMap<String, String> contagem;
    /**
     * Server-side total read from the "conta" column of the first result row. It stays at its
     * previous value, "0" at first, when the query returns no rows.
     */
    String conta = "0";
    /**
     * Set to 1 after the first result row so the read loop takes a single row per run; reset to 0
     * before each background check.
     */
    int sucesso = 0;
    int criatrack = 0;

    /**
     * Held as fields rather than locals so the finally block on the background thread can close
     * whatever was opened, whichever step failed.
     */
    PreparedStatement ps;
    ResultSet rs;
    Intent alarmIntent;
    AlarmManager alarmManager;
    /**
     * Both bounds are inclusive and compared against the hour only, so 19:59 is still inside the
     * window and 20:00 is the first minute outside it.
     */
    public static final int START_HOUR = 8;
    public static final int END_HOUR = 19;
    /**
     * Holds the error text after a failed server check; nothing else in this class reads it.
     */
    String z;
    /**
     * Used both to timestamp log lines and to parse LoginActivity.dataact. dataact must match this
     * pattern, or parse throws and the background check reports a connection error.
     */
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Static, so it counts every alarm received by any instance since the process started; it is
     * only incremented.
     */
    static int noOfTimes = 0 ;
    // onReceive() method is called when Alarm is fired..
    @Override
    public void onReceive(Context context, Intent intent) {
        noOfTimes++;
        Time dtHour;
        Intent loginIntent;
        // Time.setToNow uses the device's local time zone. hour runs from 0 to 23, and weekDay
        // from 0 for Sunday to 6 for Saturday.
        dtHour = new Time();
        dtHour.setToNow();

        int currentHour = dtHour.hour;
        int Minutes = dtHour.minute;
        int dw = dtHour.weekDay;
        // onReceive runs on the main thread, and the OpenGTS check below goes over the network.
        // Relaxing the thread policy stops Android from throwing NetworkOnMainThreadException for
        // it on newer releases.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // When the login screen has not flagged the app as running, none of the work below happens
        // and the else branch relaunches the app instead.
        if (LoginActivity.running) {

            // GPS handling runs only when logging starts with "S". The count check further down
            // does not depend on this flag.
            if (LoginActivity.logging.startsWith("S")){

                // Sends the files under the combackup folder on external storage when the OpenGTS
                // endpoint answers and a dbkey is set. The call runs on the main thread, which is
                // why the thread policy above is relaxed.
                if (AppStatus.getInstance(context).isOpenGPSAvailable() && LoginActivity.dbkey.length() > 1) {
                    new OpenGTSManager().uploadFile(Environment
                            .getExternalStorageDirectory() + "/combackup");
                }

                // GPS state is left alone while GPSActivity reports itself as running, so the
                // alarm never starts or stops tracking under the open activity.
                if (!GPSActivity.runningact) {
                    if (LoginActivity.dbkey.length() > 1) {
                        // Tracking runs only inside working hours
                        if (currentHour >= START_HOUR && currentHour <= END_HOUR && dw >= 0) {

                            // Both branches power GPS on. Only a fresh start clears
                            // GPSActivity.criatrack, which marks a track still to be closed once
                            // the window ends.
                            Boolean bl = GPSApplication.getInstance().getRecording();
                            if (bl){
                                GPSApplication.getInstance().PoweronGPS();
                                Log.w("ON","Tracking já iniciado");
                            }else{
                                GPSApplication.getInstance().PoweronGPS();
                                GPSActivity.criatrack=false;
                                Log.w("ON","Iniciei o tracking");
                            }

                        } else {
                            // Outside the window, CriaTrack runs when recording is still on or a
                            // track is still marked open. Otherwise GPS is powered off only if the
                            // application is running and its activity is not; for example, 20:05
                            // with recording off and criatrack true takes this path.
                            Boolean bl = GPSApplication.getInstance().getRecording();
                            if (bl || GPSActivity.criatrack==false){
                                new GPSActivity().CriaTrack();
                                Log.w("OFF","Acabei com o tracking");
                            }else{
                                if (GPSApplication.runningapp){
                                    if (!GPSActivity.runningact){
                                        GPSApplication.getInstance().PoweroffGPS();
                                        Log.w("OFF","Forcei servico a parar ... Fora de horas");
                                    }
                                    Log.w("OFF","Nao forcei servico a parar ... Fora de horas, estou na Activity");
                                }
                                Log.w("OFF","Tracking já finalizado");
                            }
                        }
                    }
                }
            }

            // Uses dw > 0 where the tracking test uses dw >= 0. weekDay is never negative, so
            // tracking follows the hours on every day, while this check skips Sunday, weekDay 0.
            if ((currentHour >= START_HOUR && currentHour <= END_HOUR && dw > 0)) {

                // notificacao acts as a guard: the block runs only when it goes from 0 to 1, and
                // the reset further down returns it to 0. If it was already above 0, the block is
                // skipped and the reset does not apply, so it keeps its value.
                LoginActivity.notificacao++;
                if (LoginActivity.notificacao == 1) {
                    // A blank dbprofile skips every message, because all local queries filter on
                    // it.
                    if (LoginActivity.dbprofile.trim().length() != 0) {
                        // Continues only in offline mode ("1"), with sync not stopped, no sync
                        // marked as running and the main screen initialised; any failing flag
                        // leads to the "tap to open" message instead.
                        if ("1".equals(LoginActivity.dboffline) && MainScreenActivity.stopsync == false && MainScreenActivity.runningsync.startsWith("0") && MainScreenActivity.init == 1) {
                            // Counts receipts in tabrec still at recestado 9 for this profile. Any
                            // such row sends the pending-receipts message instead of checking the
                            // server.
                            DatabaseHandler.myquery = "select * from tabrec where recestado=9 and dbprofile='" + LoginActivity.dbprofile + "'";
                            db = DatabaseHandler.getInstance(context);
                            if (db.getrowCount() == 0) {

                                db = DatabaseHandler.getInstance(context);

                                // contaregbd must hold a decimal integer or parseInt throws here,
                                // on the main thread. The local total is fetched only while the
                                // cached value is 0.
                                if (Integer.parseInt(LoginActivity.contaregbd) == 0) {
                                    contagem = null;
                                    contagem = db.databasestatus();
                                    if (contagem.size() != 0) {
                                        try {
                                            LoginActivity.contaregbd = contagem.get("conta");

                                            Log.e("Contei PDA", LoginActivity.contaregbd);
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Counts distinct order numbers at encestado 9 for the profile, by
                                // grouping tabenc rows per encnum and counting the groups into
                                // "conta". myquery is assigned right before the call that follows.
                                DatabaseHandler.myquery = "select count(encnum) as conta from ( SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase)+sum(enciva) as enctotal FROM tabenc WHERE dbprofile == '" + LoginActivity.dbprofile + "' and encestado=9 group by tabenc.encnum ORDER BY cast(tabenc.encnum as REAL) DESC ) as a";
                                contagem = null;
                                contagem = db.getAllEnc9();
                                if (contagem.size() != 0) {
                                    try {
                                        conta9 = "0";
                                        conta9 = contagem.get("conta");
                                    }catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Cleared before each run so the row loop below can read one row
                                // again.
                                sucesso = 0;
                                // The server check and the count query go over the network, so they
                                // run on a background thread; goAsync keeps the broadcast alive until
                                // that thread ends, and onReceive returns at once.
                                final PendingResult pendingResult = goAsync();
                                new Thread(new Runnable() { public void run() { try {
                                // Without a reachable server, only the count of unsent orders is
                                // reported and no remote query is made.
                                if (AppStatus.getInstance(context).isServerAvailable()) {

                                    Connection connection = null;
                                    try {

                                        connectionClass = new SqlConnectionClass();
                                        // A null connection skips the whole comparison; no message
                                        // is sent and only the finally block runs.
                                        connection = connectionClass.CONN();

                                        if (connection != null) {

                                            // Count query depends on the ERP connector in use
                                            if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {SqlConnectionClass.sqlquerypede = "select sum(conta) as conta from (select count(art.art_ref) as conta from art  left join fam on ART_FAM=FAM_COD left join iva on ART_IVA=IVA_COD where  art_sit<2  union select count(cli_cod) as conta from cli where CLI_PDA=0 union select count(for_cod) as conta from tfo union SELECT count(dad_ent) as conta FROM dad,tdc WHERE DAD_PDO='0' AND TDC_ACM='1' AND SUBSTR(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' AND (DAD_MOV='V' OR DAD_MOV='C') AND dad_ven>=0) as a";}
                                            else if (LoginActivity.dbconnector.startsWith("3bcsql")) {SqlConnectionClass.sqlquerypede = "select sum(conta) as conta from (select count(art.art_ref) as conta from art WITH (NOLOCK) left join fam WITH (NOLOCK) on ART_FAM=FAM_COD left join iva WITH (NOLOCK) on ART_IVA=IVA_COD left join exs WITH (NOLOCK) on art.ART_REF=exs.ART_REF and lot_num='S/LOTE' where exs.ART_LOJ=(select top 1 LOJ_COD from loj where LOJ_PRI=1) " + (LoginActivity.Modulos.substring(0,1).equals("1") ? " union select count(cli_cod) as conta from cli WITH (NOLOCK) where CLI_PDA=0 " : "") + " " + (LoginActivity.Modulos.substring(1,2).equals("1") ? " union select count(for_cod) as conta from tfo WITH (NOLOCK) " : "") + " " + ((LoginActivity.Modulos.substring(0,1).equals("1") || LoginActivity.Modulos.substring(1,2).equals("1")) ? "union SELECT count(dad_ent) as conta FROM dad WITH (NOLOCK),tdc WITH (NOLOCK) WHERE DAD_PDO='0' AND TDC_ACM='1' AND SUBSTRING(DAD_TDC,1,2)=TDC_COD AND TDC_DAD='DAD' AND (DAD_MOV='V' OR DAD_MOV='C') and dad_ven>=0" : "") + "  ) as a";}
                                            else if (LoginActivity.dbconnector.startsWith("sage")) {SqlConnectionClass.sqlquerypede = "select sum(conta) as conta from (select count(itemid) as conta from Item WITH (NOLOCK) where Discontinued=0 and Locked=0  " + (LoginActivity.Modulos.substring(0,1).equals("1") ? " union select count(CustomerID) as conta from Customer WITH (NOLOCK),PartyAddress WITH (NOLOCK) where Customer.PartyID=PartyAddress.PartyID and AddressID=0 " : "") + " " + (LoginActivity.Modulos.substring(1,2).equals("1") ? " union select count(SupplierID) as conta FROM Supplier WITH (NOLOCK),PartyAddress WITH (NOLOCK) where Supplier.PartyID=PartyAddress.PartyID and AddressID=0 " : "") + " " + ((LoginActivity.Modulos.substring(0,1).equals("1") || LoginActivity.Modulos.substring(1,2).equals("1")) ? " union SELECT count(PartyID) as conta FROM CustomerLedgerAccount WITH (NOLOCK) WHERE TotalPendingAmount<>0 union SELECT count(PartyID) as conta FROM SupplierLedgerAccount WITH (NOLOCK) WHERE TotalPendingAmount<>0 " : "") + " ) as a";}
                                            else if (LoginActivity.dbconnector.startsWith("phc")) {SqlConnectionClass.sqlquerypede = "select sum(conta) as conta from (select count(ref) as conta from st WITH (NOLOCK) " + (LoginActivity.Modulos.substring(0,1).equals("1") ? " union select count(no) as conta from cl WITH (NOLOCK) where estab=0 " : "") + " " + (LoginActivity.Modulos.substring(1,2).equals("1") ? " union select count(no) as conta from fl WITH (NOLOCK) where estab=0 " : "") + " " + ((LoginActivity.Modulos.substring(0,1).equals("1") || LoginActivity.Modulos.substring(1,2).equals("1")) ? " union SELECT count(cc.no) as conta FROM cc WITH (NOLOCK),ft WITH (NOLOCK),td WITH (NOLOCK) WHERE cc.ccstamp=ft.ftstamp and td.ndoc=ft.ndoc and ROUND((edeb-ecred)-(edebf-ecredf),2)<>0 and edeb>=0 and ecred>=0 and recibado=0 " : "") + " ) as a";}
                                            else if (LoginActivity.dbconnector.startsWith("eticadata")) {SqlConnectionClass.sqlquerypede = "select sum(conta) as conta from (select count(*) as conta from Tbl_Gce_Artigos WITH (NOLOCK) inner join Tbl_Taxas_Iva WITH (NOLOCK) on Tbl_Gce_Artigos.intCodTaxaIvaVenda=Tbl_Taxas_Iva.intCodigo inner join Tbl_Gce_ArtigosPrecos WITH (NOLOCK) on Tbl_Gce_Artigos.strCodigo=Tbl_Gce_ArtigosPrecos.strCodArtigo and intNumero=" + LoginActivity.dbprice + " inner join Tbl_Gce_Tipos_Artigos WITH (NOLOCK) on Tbl_Gce_Artigos.strTpArtigo=Tbl_Gce_Tipos_Artigos.strCodigo left join Tbl_Gce_ArtigosReferencias WITH (NOLOCK) on Tbl_Gce_Artigos.strCodigo=Tbl_Gce_ArtigosReferencias.strCodArtigo where Tbl_Gce_Artigos.bitinactivo=0 union select count(strNome) as conta from Tbl_Clientes WITH (NOLOCK) where bitinactivo=0 union select count(strNome) as conta from Tbl_Fornecedores WITH (NOLOCK) where bitinactivo=0 union SELECT COUNT(*) as conta FROM Mov_Venda_Cab WITH (NOLOCK) WHERE fltValorPendente<>0 and bitAnulado=0 union SELECT count(*) as conta FROM Mov_Compra_Cab WITH (NOLOCK) WHERE fltValorPendente<>0 and bitAnulado=0) as a";}
                                            else if (LoginActivity.dbconnector.startsWith("primavera")) {SqlConnectionClass.sqlquerypede = "select sum(conta) as conta from (select count(*) as conta from Artigo WITH (NOLOCK) left join Familias WITH (NOLOCK) on Artigo.Familia=Familias.Familia where Artigo.ArtigoAnulado=0 union select count(*) as conta from Clientes WITH (NOLOCK) where ClienteAnulado=0 union select count(*) as conta from Fornecedores WITH (NOLOCK) where FornecedorAnulado=0 union SELECT COUNT(*) as conta FROM Pendentes WITH (NOLOCK) WHERE ValorPendente>0 ) as a";}
                                            else if (LoginActivity.dbconnector.startsWith("wintouch")) {SqlConnectionClass.sqlquerypede = "select sum(conta) as conta from (select count(*) as conta from wgcartigos WITH (NOLOCK) left join wgcFamilias WITH (NOLOCK) on wgcArtigos.Familia=wgcFamilias.Codigo where wgcArtigos.activo=1 union select count(*) as conta from wgcTerceiros WITH (NOLOCK) where cliente=1 union select count(*) as conta from wgcTerceiros WITH (NOLOCK) where fornecedor=1 union SELECT COUNT(*) as conta FROM wgcPendentes WITH (NOLOCK) inner join wgcterceiros on wgcpendentes.entidade=wgcterceiros.codigo and wgcterceiros.cliente=1 inner join wGCTiposDocumentos on wgcpendentes.tipodoc=wGCTiposDocumentos.codigo and  tipo in ('F','PC','RC') and cco<>0 WHERE ValorPendente<>0 union SELECT COUNT(*) as conta FROM wgcPendentes WITH (NOLOCK) inner join wgcterceiros on wgcpendentes.entidade=wgcterceiros.codigo and wgcterceiros.fornecedor=1 inner join wGCTiposDocumentos on wgcpendentes.tipodoc=wGCTiposDocumentos.codigo and  tipo in ('C','PF','RF') and cco<>0 WHERE ValorPendente<>0 ) as a";}

                                            // The query is picked from the prefix of dbconnector,
                                            // and sqlquerypede keeps its previous value when no
                                            // prefix matches. In the variants that use Modulos,
                                            // its first character adds customers, its second adds
                                            // suppliers, and either one adds open balances;
                                            // Modulos needs at least two characters. UNION drops
                                            // duplicate rows, so equal sub-counts are added once:
                                            // sub-counts 120, 40, 40 and 5 give 165.
                                            Log.e("Query", SqlConnectionClass.sqlquerypede);
                                            ps = connection.prepareStatement(SqlConnectionClass.sqlquerypede);
                                            rs = null;
                                            rs = ps.executeQuery();
                                            // The outer SELECT returns one summed row, and sucesso
                                            // stops the loop after the first row in any case.
                                            while (rs.next() && sucesso < 1) {
                                                conta = rs.getString("conta");
                                                sucesso = 1;
                                            }
                                            // Closed here on success; the finally block closes
                                            // them again, and closing an already closed JDBC
                                            // object has no effect.
                                            rs.close();
                                            ps.close();
                                            connection.close();

                                            // "yyyyDDD" gives the year followed by the day of the year
                                            SimpleDateFormat df = new SimpleDateFormat("yyyyDDD");
                                            // These logs parse contaregbd, conta and dataact; a
                                            // bad value in any of them throws and is reported as a
                                            // connection error by the catch below.
                                            Log.e("Conta PDA", LoginActivity.contaregbd);
                                            Log.e("Conta BD", conta);
                                            Log.e("Data Act", LoginActivity.dataact);
                                            // The year comes first, so 2 Feb 2024 gives 2024033 and
                                            // 31 Dec 2023 gives 2023365, and a dataact from late
                                            // last year compares as earlier than today.
                                            Log.e("Dia Hoje",String.valueOf(Integer.parseInt(df.format(new Date()))));
                                            Log.e("Dia BD",String.valueOf(Integer.parseInt(df.format(datah.parse(LoginActivity.dataact)))));


                                            // A local count of 0 or less means no usable baseline,
                                            // so the user is told to run a full sync instead of
                                            // comparing counts.
                                            if (Integer.parseInt(LoginActivity.contaregbd) > 0) {
                                                // With autosync "S": a local 9000 and a server 11500
                                                // give 11500 > 11000 and > 10000, so a full sync is
                                                // advised. A server 9600 fails this test but passes
                                                // the next one (9600 > 9500), so a partial sync is
                                                // advised.
                                                if ((Integer.parseInt(conta)>(Integer.parseInt(LoginActivity.contaregbd)+2000)) && Integer.parseInt(conta)>10000 && LoginActivity.autosync.startsWith("S") ) {
                                                    Intent intntdt = new Intent(context, AppService.class);
                                                    intntdt.putExtra("intntdata", "Sincronização Automatica em pausa.\nDemasiados registos a sincronizar.\nEfetue Sincronização Total.");
                                                    // From Android 8 (API 26) a service started from the
                                                    // background must be started as a foreground
                                                    // service. The same version switch repeats for every
                                                    // message below.
                                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                        ContextCompat.startForegroundService(context, intntdt);
                                                    } else {
                                                        context.startService(intntdt);
                                                    }
                                                } else  if ((Integer.parseInt(conta)>(Integer.parseInt(LoginActivity.contaregbd)+500)) && LoginActivity.autosync.startsWith("S") ) {
                                                    Intent intntdt = new Intent(context, AppService.class);
                                                    intntdt.putExtra("intntdata", "Sincronização Automatica em pausa.\nDemasiados registos a sincronizar.\nEfetue Sincronização Parcial.");
                                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                        ContextCompat.startForegroundService(context, intntdt);
                                                    } else {
                                                        context.startService(intntdt);
                                                    }
                                                } else if (Integer.parseInt(LoginActivity.contaregbd) == Integer.parseInt(conta) && (Integer.parseInt(df.format(new Date()))<=Integer.parseInt(df.format(datah.parse(LoginActivity.dataact))))) {
                                                    Intent intntdt = new Intent(context, AppService.class);
                                                    intntdt.putExtra("intntdata", "Dados Atualizados");
                                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                        ContextCompat.startForegroundService(context, intntdt);
                                                    } else {
                                                        context.startService(intntdt);
                                                    }


                                                } else {
                                                    // Covers a server total below the local count, a gap
                                                    // of 1 to 500, equal counts with an older dataact,
                                                    // and large gaps when autosync is not "S".
                                                    Log.e("Registos", "Encontrei Registos Diferentes" + " Run: " + MainScreenActivity.runningsync + " Init: " + String.valueOf(MainScreenActivity.init) + " Sync: " + LoginActivity.autosync + " PDA : " + String.valueOf(Integer.parseInt(LoginActivity.contaregbd)) + " SQL : " + String.valueOf(Integer.parseInt(conta)));
                                                    LogtoFile.add(datah.format(new Date())+" : " +"Encontrei Registos Diferentes" + " Run: " + MainScreenActivity.runningsync + " Init: " + String.valueOf(MainScreenActivity.init) + " Sync: " + LoginActivity.autosync + " PDA : " + String.valueOf(Integer.parseInt(LoginActivity.contaregbd)) + " SQL : " + String.valueOf(Integer.parseInt(conta)));
                                                    // The difference is signed, and removing "-" shows
                                                    // its size: local 1200 and server 1150 give "-50",
                                                    // shown as 50.
                                                    String diferenca = String.valueOf((Integer.parseInt(conta) - Integer.parseInt(LoginActivity.contaregbd)));
                                                    Intent intntdt = new Intent(context, AppService.class);
                                                    // The message also reports conta9, the count of
                                                    // unsent orders read on the main thread before this
                                                    // thread started.
                                                    intntdt.putExtra("intntdata", "Tem " + diferenca.replace("-","") + " registos a sincronizar." + "\n" + "Existem " + conta9 + " Encomendas por enviar.");
                                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                        ContextCompat.startForegroundService(context, intntdt);
                                                    } else {
                                                        context.startService(intntdt);
                                                    }

                                                    // runningsync and init are read again here, on the
                                                    // background thread, after the network round trip.
                                                    if ("0".equals(MainScreenActivity.runningsync) && MainScreenActivity.init == 1 ) {
                                                        if (LoginActivity.autosync.startsWith("S")) {
                                                            if (LoginActivity.synctime < 121 && LoginActivity.synctime > 121 && MainScreenActivity.recactive == false){
                                                                // Reuses the same intent, replacing the earlier
                                                                // "intntdata" text before starting the service
                                                                // again.
                                                                intntdt.putExtra("intntdata", diferenca.replace("-","") + " registos sincronizados.");
                                                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                                    ContextCompat.startForegroundService(context, intntdt);
                                                                } else {
                                                                    context.startService(intntdt);
                                                                }
                                                                new SyncErpData().execute();
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Reached when the cached local count is 0 or less,
                                                // for example when databasestatus gave nothing
                                                // usable.
                                                Intent intntdt = new Intent(context, AppService.class);
                                                intntdt.putExtra("intntdata", "Dados desatualizados." + "\n" + "Deve efetuar uma sincronização Total.");
                                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                    ContextCompat.startForegroundService(context, intntdt);
                                                } else {
                                                    context.startService(intntdt);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Catches every failure in the block, including SQL
                                        // errors, dataact parse errors and non-numeric counts. All
                                        // of them reach the user as the same connection error.
                                        z = "Não consegui connectar ao Servidor";
                                        Log.e("Erro", "Não consegui connectar ao Servidor");
                                        Intent intntp = new Intent(context, AppService.class);
                                        intntp.putExtra("intntdata", "Erro na conexão ao Servidor");
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                            ContextCompat.startForegroundService(context, intntp);
                                        } else {
                                            context.startService(intntp);
                                        }
                                    } finally {
                                        // Each resource is closed in its own try, so a failure
                                        // closing one does not stop the others from being closed.
                                        try { if (rs != null) rs.close(); } catch (Exception e) { e.printStackTrace(); }
                                        try { if (ps != null) ps.close(); } catch (Exception e) { e.printStackTrace(); }
                                        try { if (connection != null) connection.close(); } catch (Exception e) { e.printStackTrace(); }
                                    }
                                } else {
                                    Intent intntp = new Intent(context, AppService.class);
                                    intntp.putExtra("intntdata", "Existem " + conta9 + " Encomendas por enviar.");
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                        ContextCompat.startForegroundService(context, intntp);
                                    } else {
                                        context.startService(intntp);
                                    }
                                }
                                } finally { pendingResult.finish(); } } }).start();
                            } else{
                                // Local receipts still at state 9 take priority; the server is not
                                // contacted while they exist.
                                Intent intntp = new Intent(context, AppService.class);
                                intntp.putExtra("intntdata", "Existem Recibos por sincronizar.");
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    ContextCompat.startForegroundService(context, intntp);
                                } else {
                                    context.startService(intntp);
                                }
                            }
                        } else {
                            // Sent when offline mode is off or the sync flags block the check,
                            // prompting the user to open the app.
                            Intent intntp = new Intent(context, AppService.class);
                            intntp.putExtra("intntdata", "Clique aqui para Abrir");
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(context, intntp);
                            } else {
                                context.startService(intntp);
                            }
                        }
                    }

                }
                // Runs right after the thread is started, not when it finishes, so the guard only
                // covers the main-thread part of this alarm.
                if (LoginActivity.notificacao == 1) {
                    LoginActivity.notificacao = 0;
                }
            }
        }else{
            // App is not running: restart it from the login screen
            loginIntent = new Intent(context.getApplicationContext(), LoginActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context.
            // Together with CLEAR_TASK, it clears any existing task so the login screen becomes
            // its root.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            context.startActivity(loginIntent);
            // Writes a timestamped line to the app's log file, so relaunches by the alarm can be
            // told apart from launches by the user.
            LogtoFile.add(datah.format(new Date())+" : " +"Arrancou a Apl pelo Alarm");
        }

    }

}
