package com.daldadex.comgestonline.Armazem;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.EditText;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.LogtoFile;
import com.daldadex.comgestonline.SqlConnectionClass;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen that sends a loaded document to the SQL server. It copies the selected source lines and
 * their header into a new document of the chosen type. Fields are shared between the UI thread and
 * the background task.
 */
public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity {
    Statement s;
    ResultSet rs;
    Connection con;
    SqlConnectionClass connectionClass;
    PreparedStatement getdbf, ps;
    private ProgressDialog pDialog;
    int descarga = 0;
    String z = "";
    String clicod = "", lojcod = "", lojdestcod = "", tipodoc = "";
    int idbf = 0;
    EditText inputDoc;

    /**
     * Written as resfor and rescli on every inserted line.
     */
    String rescli = "0", resfor = "0";
    /**
     * Copied into tipodoc, lojcod and lojdestcod at the start of each send. matricula fills the
     * header's maquina column.
     */
    String sepdocdest = "", separmori = "", separmdest = "", matricula = "";
    int numero = 0, numeroant = 0;
    Cursor cursor = null;
    int linha = 0;

    /**
     * Used for the log-file timestamps. SimpleDateFormat is not thread-safe, so only one thread
     * should use it at a time.
     */
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String lin, cab, myquery, seldbf;
    String fim;

    DatabaseHandler db = DatabaseHandler.getInstance(this);

    /**
     * Builds the whole document in one transaction. The header is copied from the source header on
     * the first row, one line is copied per cursor row, then the totals procedure runs and the
     * transaction is committed. Returns z, which starts with "Erro" on any failure.
     */
    private class EnviaDocumentoPHC extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // These fields belong to the activity and keep values from an earlier run. They are
            // cleared so the line count and statements start fresh. idbf is not cleared here.
            ps = null;
            rs = null;
            numero = 0;
            numeroant = 0;
            linha = 0;
            lin = "";
            cab = "";
            myquery = "";
            String stampbo = "";
            PreparedStatement cabps = null, linps = null;
            // datadopc and datadoc hold the same date. datadopc feeds the stamps and header dates.
            // datadoc and horadoc are only the fallback for lines without a usable timestamp.
            SimpleDateFormat datetimeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateandTime = datetimeformat.format(new Date());
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
            String datadopc = dateformat.format(new Date());
            String datadoc = dateformat.format(new Date());
            dateformat = new SimpleDateFormat("HH:mm:ss");
            String horadoc = dateformat.format(new Date());
            z = "Criando Documento";
            publishProgress(z);
            Log.e("Log", z);
            try {
                // A connection is opened only when the server check passes. Otherwise con keeps
                // its previous value, which is null before the first successful connection.
                if (AppStatus.getInstance(ArmazemDocCargaNovoClienteActivity.this).isServerAvailable()) {
                    connectionClass = new SqlConnectionClass();
                    con = connectionClass.CONN();
                    LogtoFile.add(datah.format(new Date()) + " : Conetei ao servidor SQL na Sep. Encomendas.");
                }
            } catch (Exception ex1) {
                ex1.printStackTrace();
                LogtoFile.add(datah.format(new Date()) + " : Erro ao conetar ao servidor SQL na Sep. Encomendas. :1");
                z = "Erro..";
            }
            if (con != null) {

                try {

                    // Autocommit is off so that the number lookup, both batches and the totals
                    // procedure commit or roll back as one unit. Nothing reaches the database
                    // permanently before the commit below.
                    con.setAutoCommit(false);
                    s = null;
                    s = con.createStatement();
                } catch (SQLException ex1) {
                    ex1.printStackTrace();
                    LogtoFile.add(datah.format(new Date()) + " : Erro ao conetar ao servidor SQL na Sep. Encomendas. :2");
                }
            }

            // The document type and stores come from the selection fields at the moment the task
            // runs. Changes made to those fields afterwards do not affect this send.
            tipodoc = sepdocdest;
            lojcod = separmori;
            lojdestcod = separmdest;
            Log.e("1Doc", tipodoc);
            Log.e("1Loj", lojcod);
            Log.e("1LojDest", lojdestcod);
            Log.e("1Clicod", clicod);
            // cursor must be assigned with the rows to send before the task runs. With no rows the
            // loop is skipped and no batch entries are added.
            if (cursor.moveToFirst()) {
                stampbo = "";
                String reflojaant = "";
                String lrecno = "";
                String nrdbf = "0";
                do {

                    linha = linha + 1;
                    String qtt = cursor.getString(7).trim();
                    cursor.getString(25).trim();
                    String bistamp = cursor.getString(27).trim();
                    String bostamp = cursor.getString(28).trim();
                    String qtt2 = cursor.getString(17).trim();
                    String refloja = cursor.getString(6).trim();
                    String dataint = "", horaint = "";
                    // The column is used only when it is exactly 19 characters, as in "yyyy-MM-dd
                    // HH:mm:ss". Characters 0 to 9 are the date and 11 to 18 the time. Any other
                    // length, including an empty value, falls back to the current date and time.
                    // These two values become ousrdata and ousrhora of the inserted line.
                    if (cursor.getString(11).trim().length() == 19) {
                        dataint = cursor.getString(11).trim().substring(0, 10);
                        horaint = cursor.getString(11).trim().substring(11, 19);
                    } else {
                        dataint = datadoc;
                        horaint = horadoc;
                    }
                    String linhanr = String.valueOf(linha);
                    String doc = tipodoc;
                    String loc = lojcod;
                    String locd = lojdestcod;
                    try {
                        // Without a connection the task stops at the first row with a connection
                        // error.
                        if (con != null) {
                            z = "Integrando Documento " + inputDoc.getText().toString() + " na posicao:" + linha;
                            publishProgress(z);
                            Log.e("Log", "Vou conetar.");
                            if (linha == 1) {
                                try {
                                    // The next number is max(obrano)+1 for this document type and
                                    // series. COALESCE makes it 1 when no document exists yet. The
                                    // result is read once on the first line, and the same number
                                    // goes into the header and into every line.
                                    seldbf = "SELECT COALESCE(max(obrano),0)+1 as conta from bo " +
                                            " where ndos=? and boano=?";
                                    Log.e("Getnum ", seldbf);
                                    getdbf = con.prepareStatement(seldbf);
                                    getdbf.setString(1, tipodoc);
                                    // The series from LoginActivity is bound as boano, both here
                                    // and in the header insert.
                                    getdbf.setString(2, String.valueOf(LoginActivity.dbserie));
                                    rs = null;
                                    rs = getdbf.executeQuery();
                                    while (rs.next()) {
                                        idbf = 0;
                                        idbf = Integer.parseInt(rs.getString("conta"));
                                    }
                                } catch (SQLException e) {
                                    Log.e("Log", "Erro ao verificar a numeração");
                                    LogtoFile.add(datah.format(new Date()) + " : Erro ao verificar a numeração - " + e.getMessage());
                                    e.printStackTrace();
                                }
                                // nrdbf is the text form of the number. It goes into the header,
                                // every line and both stamp formats.
                                nrdbf = String.valueOf(idbf);
                                // The header is built only for a connector whose name has this
                                // prefix, and only with a positive number. Otherwise the task
                                // returns the numbering error, so a header-less document is never
                                // written.
                                if (LoginActivity.dbconnector.startsWith("phc") && idbf > 0) {
                                    long milliTime = System.currentTimeMillis();
                                    Log.e("Time", String.valueOf(milliTime) + " : " + String.valueOf(linha));
                                    // Header stamp: "CG", the date as yyyyMMdd, the document type
                                    // left-padded to 4, the number left-padded to 4, a comma, and
                                    // the number again. Every space then becomes a zero. With type
                                    // "5" and number 12 that is "CG" + 8 date digits + "0005" +
                                    // "0012" + ",0012". %4s pads but never truncates, so a number
                                    // of 10000 or more makes the stamp longer.
                                    stampbo = "CG" + datadopc.replace("-", "") + String.format("%4s", doc) + String.format("%4s", nrdbf) + "," + String.format("%4s", nrdbf);
                                    stampbo = stampbo.replace(" ", "0");
                                    Log.e("stampbo", stampbo);
                                    String stampbot1 = "CG-T" + datadopc.replace("-", "") + String.format("%4s", doc) + String.format("%5s", nrdbf) + ",001";
                                    String stampbot2 = "CG-T" + datadopc.replace("-", "") + String.format("%4s", doc) + String.format("%5s", nrdbf) + ",002";
                                    String stampbot3 = "CG-T" + datadopc.replace("-", "") + String.format("%4s", doc) + String.format("%5s", nrdbf) + ",003";
                                    String stampbot4 = "CG-T" + datadopc.replace("-", "") + String.format("%4s", doc) + String.format("%5s", nrdbf) + ",004";
                                    stampbot1 = stampbot1.replace(" ", "0");
                                    stampbot2 = stampbot2.replace(" ", "0");
                                    stampbot3 = stampbot3.replace(" ", "0");
                                    stampbot4 = stampbot4.replace(" ", "0");
                                    Log.e("stampbot1", stampbot1);
                                    Log.e("stampbot2", stampbot2);
                                    Log.e("stampbot3", stampbot3);
                                    Log.e("stampbot4", stampbot4);
                                    // cab is one batch entry with several statements for the new
                                    // header. A DECLARE recomputes the next number (placeholders 1
                                    // and 2). Copies of the source bo2 and bo3 rows follow (3 to
                                    // 6), then a copy of the source bo row (7 to 20). Order of the
                                    // 20 values: 1 document type, 2 series, 3 new bo2 stamp, 4
                                    // source bo2 stamp, 5 and 6 the same pair for bo3. Then 7 new
                                    // bostamp, 8 document type for the nmdos lookup, 9 number, 10
                                    // dataobra, 11 datafinal, 12 boano, 13 dataopen, 14 datafecho.
                                    // Then 15 maquina, 16 ndos, 17 user code for ousrinis, 18
                                    // ousrdata, 19 usrdata, 20 source bostamp. bo, bo2 and bo3
                                    // share one stamp: the source rows are looked up by the source
                                    // bostamp, and the copies are all written under stampbo.
                                    // ousrinis becomes 'CG' when the user code has no row in us,
                                    // because the subquery then yields NULL.
                                    cab = "DECLARE @id INT ; SELECT @id = COALESCE(max(obrano),0)+1 from bo  where ndos=? and boano=? ;" +
                                            " INSERT INTO bo2 (" +
                                            "bo2stamp," +
                                            "pscm," +
                                            "zncm," +
                                            "excm," +
                                            "ptcm," +
                                            "encm," +
                                            "ntcm," +
                                            "pscmdesc," +
                                            "znregiao," +
                                            "excmdesc," +
                                            "ptcmdesc," +
                                            "encmdesc," +
                                            "ncin," +
                                            "ncout," +
                                            "usaintra," +
                                            "ttieca," +
                                            "adjbostamp," +
                                            "orcamento," +
                                            "autotipo," +
                                            "pdtipo," +
                                            "ttecoval," +
                                            "autobostamp," +
                                            "bo71_bins," +
                                            "bo71_iva," +
                                            "ebo71_bins," +
                                            "ebo71_iva," +
                                            "bo81_bins," +
                                            "bo81_iva," +
                                            "ebo81_bins," +
                                            "ebo81_iva," +
                                            "bo91_bins," +
                                            "bo91_iva," +
                                            "ebo91_bins," +
                                            "ebo91_iva," +
                                            "bo72_bins," +
                                            "bo72_iva," +
                                            "ebo72_bins," +
                                            "ebo72_iva," +
                                            "bo82_bins," +
                                            "bo82_iva," +
                                            "ebo82_bins," +
                                            "ebo82_iva," +
                                            "bo92_bins," +
                                            "bo92_iva," +
                                            "ebo92_bins," +
                                            "ebo92_iva," +
                                            "szzstamp1," +
                                            "zona1," +
                                            "armazem ," +
                                            "ar2mazem ," +
                                            "ttecoval2," +
                                            "xpddata," +
                                            "xpdhora," +
                                            "morada," +
                                            "local," +
                                            "codpost," +
                                            "cladrszona," +
                                            "telefone," +
                                            "contacto," +
                                            "email," +
                                            "area," +
                                            "mtotalciva," +
                                            "etotalciva," +
                                            "totalciva," +
                                            "cambiofixo," +
                                            "cambio," +
                                            "tiposaft," +
                                            "idserie," +
                                            "carga," +
                                            "descar," +
                                            "consfinal) SELECT ?," +
                                            "pscm," +
                                            "zncm," +
                                            "excm," +
                                            "ptcm," +
                                            "encm," +
                                            "ntcm," +
                                            "pscmdesc," +
                                            "znregiao," +
                                            "excmdesc," +
                                            "ptcmdesc," +
                                            "encmdesc," +
                                            "ncin," +
                                            "ncout," +
                                            "usaintra," +
                                            "ttieca," +
                                            "adjbostamp," +
                                            "orcamento," +
                                            "autotipo," +
                                            "pdtipo," +
                                            "ttecoval," +
                                            "autobostamp," +
                                            "bo71_bins," +
                                            "bo71_iva," +
                                            "ebo71_bins," +
                                            "ebo71_iva," +
                                            "bo81_bins," +
                                            "bo81_iva," +
                                            "ebo81_bins," +
                                            "ebo81_iva," +
                                            "bo91_bins," +
                                            "bo91_iva," +
                                            "ebo91_bins," +
                                            "ebo91_iva," +
                                            "bo72_bins," +
                                            "bo72_iva," +
                                            "ebo72_bins," +
                                            "ebo72_iva," +
                                            "bo82_bins," +
                                            "bo82_iva," +
                                            "ebo82_bins," +
                                            "ebo82_iva," +
                                            "bo92_bins," +
                                            "bo92_iva," +
                                            "ebo92_bins," +
                                            "ebo92_iva," +
                                            "szzstamp1," +
                                            "zona1," +
                                            "armazem ," +
                                            "ar2mazem ," +
                                            "ttecoval2," +
                                            "xpddata," +
                                            "xpdhora," +
                                            "morada," +
                                            "local," +
                                            "codpost," +
                                            "cladrszona," +
                                            "telefone," +
                                            "contacto," +
                                            "email," +
                                            "area," +
                                            "mtotalciva," +
                                            "etotalciva," +
                                            "totalciva," +
                                            "cambiofixo," +
                                            "cambio," +
                                            "tiposaft," +
                                            "idserie," +
                                            "carga," +
                                            "descar," +
                                            "consfinal from bo2 where bo2stamp=? ;" +
                                            " INSERT INTO bo3 (" +
                                            "bo3stamp," +
                                            "codpais," +
                                            "descpais," +
                                            "distrito," +
                                            "taxpointdt," +
                                            "barcode," +
                                            "codmotiseimp," +
                                            "motiseimp) SELECT ?," +
                                            "codpais," +
                                            "descpais," +
                                            "distrito," +
                                            "taxpointdt," +
                                            "barcode," +
                                            "codmotiseimp," +
                                            "motiseimp from bo3 where bo3stamp=?; SET IDENTITY_INSERT bo ON;" +
                                            "INSERT INTO bo (" +
                                            "bostamp," +
                                            "nmdos," +
                                            "obrano," +
                                            "dataobra," +
                                            "nome," +
                                            "totaldeb," +
                                            "etotaldeb," +
                                            "tipo," +
                                            "datafinal," +
                                            "smoe4," +
                                            "smoe3," +
                                            "smoe2," +
                                            "smoe1," +
                                            "moetotal," +
                                            "sdeb2," +
                                            "sdeb1," +
                                            "sdeb4," +
                                            "sdeb3," +
                                            "sqtt14," +
                                            "sqtt13," +
                                            "sqtt12," +
                                            "sqtt11," +
                                            "sqtt24," +
                                            "sqtt23," +
                                            "sqtt22," +
                                            "sqtt21," +
                                            "vqtt24," +
                                            "vqtt23," +
                                            "vqtt22," +
                                            "vqtt21," +
                                            "vendedor," +
                                            "vendnm," +
                                            "stot1," +
                                            "stot2," +
                                            "stot3," +
                                            "stot4," +
                                            "no," +
                                            "obranome," +
                                            "boano," +
                                            "dataopen," +
                                            "datafecho," +
                                            "fechada," +
                                            "nopat," +
                                            "total," +
                                            "tecnico," +
                                            "tecnnm," +
                                            "nomquina," +
                                            "maquina," +
                                            "marca," +
                                            "serie," +
                                            "zona," +
                                            "obs," +
                                            "trab1," +
                                            "trab2," +
                                            "trab3," +
                                            "trab4," +
                                            "trab5," +
                                            "ndos," +
                                            "custo," +
                                            "moeda," +
                                            "estab," +
                                            "morada," +
                                            "local," +
                                            "codpost," +
                                            "ultfact," +
                                            "period," +
                                            "tabela1," +
                                            "ncont," +
                                            "logi1," +
                                            "logi2," +
                                            "logi3," +
                                            "logi4," +
                                            "logi5," +
                                            "logi6," +
                                            "logi7," +
                                            "logi8," +
                                            "segmento," +
                                            "impresso," +
                                            "userimpresso," +
                                            "fref," +
                                            "ccusto," +
                                            "ncusto," +
                                            "cobranca," +
                                            "infref," +
                                            "lifref," +
                                            "esdeb1," +
                                            "esdeb2," +
                                            "esdeb3," +
                                            "esdeb4," +
                                            "evqtt21," +
                                            "evqtt22," +
                                            "evqtt23," +
                                            "evqtt24," +
                                            "estot1," +
                                            "estot2," +
                                            "estot3," +
                                            "estot4," +
                                            "etotal," +
                                            "ecusto," +
                                            "bo_2tdesc1," +
                                            "bo_2tdesc2," +
                                            "ebo_2tdes1," +
                                            "ebo_2tdes2," +
                                            "descc," +
                                            "edescc," +
                                            "bo_1tvall," +
                                            "bo_2tvall," +
                                            "ebo_1tvall," +
                                            "ebo_2tvall," +
                                            "bo11_bins," +
                                            "bo11_iva," +
                                            "ebo11_bins," +
                                            "ebo11_iva," +
                                            "bo21_bins," +
                                            "bo21_iva," +
                                            "ebo21_bins," +
                                            "ebo21_iva," +
                                            "bo31_bins," +
                                            "bo31_iva," +
                                            "ebo31_bins," +
                                            "ebo31_iva," +
                                            "bo41_bins," +
                                            "bo41_iva," +
                                            "ebo41_bins," +
                                            "ebo41_iva," +
                                            "bo51_bins," +
                                            "bo51_iva," +
                                            "ebo51_bins," +
                                            "ebo51_iva," +
                                            "bo61_bins," +
                                            "bo61_iva," +
                                            "ebo61_bins," +
                                            "ebo61_iva," +
                                            "bo12_bins," +
                                            "bo12_iva," +
                                            "ebo12_bins," +
                                            "ebo12_iva," +
                                            "bo22_bins," +
                                            "bo22_iva," +
                                            "ebo22_bins," +
                                            "ebo22_iva," +
                                            "bo32_bins," +
                                            "bo32_iva," +
                                            "ebo32_bins," +
                                            "ebo32_iva," +
                                            "bo42_bins," +
                                            "bo42_iva," +
                                            "ebo42_bins," +
                                            "ebo42_iva," +
                                            "bo52_bins," +
                                            "bo52_iva," +
                                            "ebo52_bins," +
                                            "ebo52_iva," +
                                            "bo62_bins," +
                                            "bo62_iva," +
                                            "ebo62_bins," +
                                            "ebo62_iva," +
                                            "bo_totp1," +
                                            "bo_totp2," +
                                            "ebo_totp1," +
                                            "ebo_totp2," +
                                            "edi," +
                                            "memissao," +
                                            "nome2," +
                                            "pastamp," +
                                            "snstamp," +
                                            "mastamp," +
                                            "origem," +
                                            "orinopat," +
                                            "iiva," +
                                            "iunit," +
                                            "itotais," +
                                            "iunitiva," +
                                            "itotaisiva," +
                                            "site," +
                                            "pnome," +
                                            "pno," +
                                            "cxstamp," +
                                            "cxusername," +
                                            "ssstamp," +
                                            "ssusername," +
                                            "alldescli," +
                                            "alldesfor," +
                                            "series," +
                                            "series2," +
                                            "quarto," +
                                            "ocupacao," +
                                            "tabela2," +
                                            "obstab2," +
                                            "iemail," +
                                            "inome," +
                                            "situacao," +
                                            "lang," +
                                            "ean," +
                                            "iecacodisen," +
                                            "boclose," +
                                            "dtclose," +
                                            "tpstamp," +
                                            "tpdesc," +
                                            "emconf," +
                                            "statuspda," +
                                            "aprovado," +
                                            "boid," +
                                            "ousrinis," +
                                            "ousrdata," +
                                            "ousrhora," +
                                            "usrinis," +
                                            "usrdata," +
                                            "usrhora," +
                                            "marcada) " +
                                            " SELECT ?,(select nmdos from ts where ndos=?)," +
                                            "?," +
                                            "?," +
                                            "nome," +
                                            "totaldeb," +
                                            "etotaldeb," +
                                            "tipo," +
                                            "?," +
                                            "smoe4," +
                                            "smoe3," +
                                            "smoe2," +
                                            "smoe1," +
                                            "moetotal," +
                                            "sdeb2," +
                                            "sdeb1," +
                                            "sdeb4," +
                                            "sdeb3," +
                                            "sqtt14," +
                                            "sqtt13," +
                                            "sqtt12," +
                                            "sqtt11," +
                                            "sqtt24," +
                                            "sqtt23," +
                                            "sqtt22," +
                                            "sqtt21," +
                                            "vqtt24," +
                                            "vqtt23," +
                                            "vqtt22," +
                                            "vqtt21," +
                                            "vendedor," +
                                            "vendnm," +
                                            "stot1," +
                                            "stot2," +
                                            "stot3," +
                                            "stot4," +
                                            "no," +
                                            "obranome," +
                                            "?," +
                                            "?," +
                                            "?," +
                                            "fechada," +
                                            "nopat," +
                                            "total," +
                                            "tecnico," +
                                            "tecnnm," +
                                            "nomquina," +
                                            "?," +
                                            "marca," +
                                            "serie," +
                                            "zona," +
                                            "obs," +
                                            "trab1," +
                                            "trab2," +
                                            "trab3," +
                                            "trab4," +
                                            "trab5," +
                                            "?," +
                                            "custo," +
                                            "moeda," +
                                            "estab," +
                                            "morada," +
                                            "local," +
                                            "codpost," +
                                            "ultfact," +
                                            "period," +
                                            "tabela1," +
                                            "ncont," +
                                            "logi1," +
                                            "logi2," +
                                            "logi3," +
                                            "logi4," +
                                            "logi5," +
                                            "logi6," +
                                            "logi7," +
                                            "logi8," +
                                            "segmento," +
                                            "impresso," +
                                            "userimpresso," +
                                            "fref," +
                                            "ccusto," +
                                            "ncusto," +
                                            "cobranca," +
                                            "infref," +
                                            "lifref," +
                                            "esdeb1," +
                                            "esdeb2," +
                                            "esdeb3," +
                                            "esdeb4," +
                                            "evqtt21," +
                                            "evqtt22," +
                                            "evqtt23," +
                                            "evqtt24," +
                                            "estot1," +
                                            "estot2," +
                                            "estot3," +
                                            "estot4," +
                                            "etotal," +
                                            "ecusto," +
                                            "bo_2tdesc1," +
                                            "bo_2tdesc2," +
                                            "ebo_2tdes1," +
                                            "ebo_2tdes2," +
                                            "descc," +
                                            "edescc," +
                                            "bo_1tvall," +
                                            "bo_2tvall," +
                                            "ebo_1tvall," +
                                            "ebo_2tvall," +
                                            "bo11_bins," +
                                            "bo11_iva," +
                                            "ebo11_bins," +
                                            "ebo11_iva," +
                                            "bo21_bins," +
                                            "bo21_iva," +
                                            "ebo21_bins," +
                                            "ebo21_iva," +
                                            "bo31_bins," +
                                            "bo31_iva," +
                                            "ebo31_bins," +
                                            "ebo31_iva," +
                                            "bo41_bins," +
                                            "bo41_iva," +
                                            "ebo41_bins," +
                                            "ebo41_iva," +
                                            "bo51_bins," +
                                            "bo51_iva," +
                                            "ebo51_bins," +
                                            "ebo51_iva," +
                                            "bo61_bins," +
                                            "bo61_iva," +
                                            "ebo61_bins," +
                                            "ebo61_iva," +
                                            "bo12_bins," +
                                            "bo12_iva," +
                                            "ebo12_bins," +
                                            "ebo12_iva," +
                                            "bo22_bins," +
                                            "bo22_iva," +
                                            "ebo22_bins," +
                                            "ebo22_iva," +
                                            "bo32_bins," +
                                            "bo32_iva," +
                                            "ebo32_bins," +
                                            "ebo32_iva," +
                                            "bo42_bins," +
                                            "bo42_iva," +
                                            "ebo42_bins," +
                                            "ebo42_iva," +
                                            "bo52_bins," +
                                            "bo52_iva," +
                                            "ebo52_bins," +
                                            "ebo52_iva," +
                                            "bo62_bins," +
                                            "bo62_iva," +
                                            "ebo62_bins," +
                                            "ebo62_iva," +
                                            "bo_totp1," +
                                            "bo_totp2," +
                                            "ebo_totp1," +
                                            "ebo_totp2," +
                                            "edi," +
                                            "memissao," +
                                            "nome2," +
                                            "pastamp," +
                                            "snstamp," +
                                            "mastamp," +
                                            "origem," +
                                            "orinopat," +
                                            "iiva," +
                                            "iunit," +
                                            "itotais," +
                                            "iunitiva," +
                                            "itotaisiva," +
                                            "site," +
                                            "pnome," +
                                            "pno," +
                                            "cxstamp," +
                                            "cxusername," +
                                            "ssstamp," +
                                            "ssusername," +
                                            "alldescli," +
                                            "alldesfor," +
                                            "series," +
                                            "series2," +
                                            "quarto," +
                                            "ocupacao," +
                                            "tabela2," +
                                            "obstab2," +
                                            "iemail," +
                                            "inome," +
                                            "situacao," +
                                            "lang," +
                                            "ean," +
                                            "iecacodisen," +
                                            "boclose," +
                                            "dtclose," +
                                            "tpstamp," +
                                            "tpdesc," +
                                            "emconf," +
                                            "statuspda," +
                                            "aprovado," +
                                            "boid," +
                                            "ISNULL((select iniciais from us where usercode=?),'CG')," +
                                            "?," +
                                            "format(getdate(),'HH:mm:ss')," +
                                            "'CG'," +
                                            "?," +
                                            "format(getdate(),'HH:mm:ss')," +
                                            "marcada from bo where bostamp=?; SET IDENTITY_INSERT bo OFF";

                                } else {
                                    z = "Erro ao verificar numerador";
                                    Log.e("Log", z);
                                    return z;
                                }
                            } else {
                                cab = "";
                            }

                            String stampbi = "CG-" + datadopc.replace("-", "") + String.format("%4s", doc) + String.format("%4s", nrdbf) + "," + String.format("%3s", linhanr);
                            stampbi = stampbi.replace(" ", "0");
                            Log.e("stampbi", stampbi);
                            String sequenc = String.valueOf(Integer.parseInt(linhanr) * 10000);
                            if (!qtt2.contains(".")) {
                                String lqtt2 = qtt2 + ".0";
                            }
                            // a new lrecno is generated whenever the store reference changes
                            if (refloja.length() > 1) {
                                if (!reflojaant.equals(refloja)) {
                                    SimpleDateFormat dftime = new SimpleDateFormat("yyMMddHHmmssSSS");
                                    lrecno = "CG" + LoginActivity.dbvendedor + dftime.format(new Date());
                                }
                            }
                            // A one-character reference clears lrecno. An empty reference matches
                            // neither branch, so that line keeps the previous line's lrecno, or ""
                            // if it is the first line.
                            if (refloja.length() == 1) {
                                lrecno = "";
                            }
                            // lin holds two statements that go into the batch once per cursor row.
                            // The first copies the source bi2 row, the second copies the source bi
                            // row, and both copies get the new line stamp. The ? placeholders are
                            // numbered in text order across both statements, 24 in all, and the
                            // setString indexes below follow that order. 1 is the new bi2stamp, 2
                            // the new header stamp and 3 the source stamp for bi2. 4 is the new
                            // bistamp, 5 and 9 the document type, 6 the document number, 7 the
                            // quantity. 8 and 12 are the origin and destination store, 10 and 11
                            // resfor and rescli, 13 lrecno and 14 the line number. 20 is the new
                            // header stamp, 21 the user code, 22 and 23 the creation date and
                            // time, and 24 the source bistamp. Any ? added or removed here shifts
                            // every later index.
                            lin = " INSERT INTO bi2 (" +
                                    "bi2stamp,szzstamp1,zona1,semserprv,bostamp,cladrsdesc," +
                                    "morada,local,codpost,cladrszona," +
                                    "telefone,contacto,email,cladrsstamp) " +
                                    "SELECT ?,szzstamp1,zona1,semserprv,?,cladrsdesc,morada,local,codpost,cladrszona,telefone,contacto,email,cladrsstamp " +
                                    " from bi2 where bi2stamp=?;" +
                                    "INSERT INTO BI (" +
                                    " bistamp," +
                                    " nmdos," +
                                    " obrano," +
                                    " ref," +
                                    " design," +
                                    " qtt," +
                                    " qtt2," +
                                    " iva," +
                                    " tabiva," +
                                    " armazem," +
                                    " pu," +
                                    " debito," +
                                    " prorc," +
                                    " stipo," +
                                    " no," +
                                    " pcusto," +
                                    " serie," +
                                    " nomquina," +
                                    " nopat," +
                                    " fno," +
                                    " fdata," +
                                    " nmdoc," +
                                    " ndoc," +
                                    " ndos," +
                                    " forref," +
                                    " txiva," +
                                    " rdata," +
                                    " dedata," +
                                    " atedata," +
                                    " lobs," +
                                    " ldossier," +
                                    " obranome," +
                                    " fechada," +
                                    " datafinal," +
                                    " dataobra," +
                                    " dataopen," +
                                    " datafecho," +
                                    " tecnico," +
                                    " maquina," +
                                    " marca," +
                                    " zona," +
                                    " litem," +
                                    " vumoeda," +
                                    " resfor," +
                                    " rescli," +
                                    " resrec," +
                                    " iprint," +
                                    " lobs2," +
                                    " litem2," +
                                    " lobs3," +
                                    " estab," +
                                    " resusr," +
                                    " ar2mazem," +
                                    " composto," +
                                    " compostoori," +
                                    " lrecno," +
                                    " lordem," +
                                    " fmarcada," +
                                    " producao," +
                                    " local," +
                                    " morada," +
                                    " codpost," +
                                    " nome," +
                                    " vendedor," +
                                    " vendnm," +
                                    " tabfor," +
                                    " tabela1," +
                                    " descli," +
                                    " reff," +
                                    " lote," +
                                    " ivaincl," +
                                    " cor," +
                                    " tam," +
                                    " segmento," +
                                    " bofref," +
                                    " bifref," +
                                    " grau," +
                                    " partes," +
                                    " partes2," +
                                    " altura," +
                                    " largura," +
                                    " espessura," +
                                    " biserie," +
                                    " infref," +
                                    " lifref," +
                                    " uni2qtt," +
                                    " epu," +
                                    " edebito," +
                                    " eprorc," +
                                    " epcusto," +
                                    " ttdeb," +
                                    " ettdeb," +
                                    " ttmoeda," +
                                    " adoc," +
                                    " binum1," +
                                    " binum2," +
                                    " codigo," +
                                    " cpoc," +
                                    " stns," +
                                    " obistamp," +
                                    " oobistamp," +
                                    " usr1," +
                                    " usr2," +
                                    " usr3," +
                                    " usr4," +
                                    " usr5," +
                                    " usr6," +
                                    " usalote," +
                                    " texteis," +
                                    " unidade," +
                                    " unidad2," +
                                    " oftstamp," +
                                    " ofostamp," +
                                    " promo," +
                                    " epromo," +
                                    " familia," +
                                    " sattotal," +
                                    " noserie," +
                                    " slvu," +
                                    " eslvu," +
                                    " sltt," +
                                    " esltt," +
                                    " slvumoeda," +
                                    " slttmoeda," +
                                    " ncmassa," +
                                    " ncunsup," +
                                    " ncvest," +
                                    " encvest," +
                                    " nccod," +
                                    " ncinteg," +
                                    " classif," +
                                    " classifc," +
                                    " posic," +
                                    " desconto," +
                                    " desc2," +
                                    " desc3," +
                                    " desc4," +
                                    " desc5," +
                                    " desc6," +
                                    " series," +
                                    " series2," +
                                    " ccusto," +
                                    " ncusto," +
                                    " num1," +
                                    " fechabo," +
                                    " oobostamp," +
                                    " ltab1," +
                                    " ltab2," +
                                    " ltab3," +
                                    " ltab4," +
                                    " ltab5," +
                                    " fami," +
                                    " pctfami," +
                                    " adjudicada," +
                                    " tieca," +
                                    " etieca," +
                                    " mtieca," +
                                    " volume," +
                                    " iecasug," +
                                    " iecagrad," +
                                    " iecacodisen," +
                                    " peso," +
                                    " pbruto," +
                                    " codfiscal," +
                                    " dgeral," +
                                    " temoci," +
                                    " temomi," +
                                    " temsubemp," +
                                    " encargo," +
                                    " eencargo," +
                                    " custoind," +
                                    " ecustoind," +
                                    " tiposemp," +
                                    " pvok," +
                                    " boclose," +
                                    " dtclose," +
                                    " quarto," +
                                    " emconf," +
                                    " efornecedor," +
                                    " efornec," +
                                    " efornestab," +
                                    " cativo," +
                                    " optstamp," +
                                    " oristamp," +
                                    " temeco," +
                                    " ecoval," +
                                    " eecoval," +
                                    " tecoval," +
                                    " etecoval," +
                                    " ecoval2," +
                                    " eecoval2," +
                                    " tecoval2," +
                                    " etecoval2," +
                                    " econotcalc," +
                                    " bostamp," +
                                    " ousrinis," +
                                    " ousrdata," +
                                    " ousrhora," +
                                    " usrinis," +
                                    " usrdata," +
                                    " usrhora," +
                                    " marcada," +
                                    " mntencargos," +
                                    " debitoori," +
                                    " edebitoori," +
                                    " trocaequi," +
                                    " tpromo," +
                                    " valdesc," +
                                    " evaldesc) " +
                                    "SELECT ?," +
                                    " (select nmdos from ts where ndos=?)," +
                                    " ?," +
                                    " ref," +
                                    " design," +
                                    " ?," +
                                    " 0," +
                                    " iva," +
                                    " tabiva," +
                                    " ?," +
                                    " pu," +
                                    " debito," +
                                    " prorc," +
                                    " stipo," +
                                    " no," +
                                    " pcusto," +
                                    " serie," +
                                    " nomquina," +
                                    " nopat," +
                                    " fno," +
                                    " fdata," +
                                    " nmdoc," +
                                    " ndoc," +
                                    " ?," +
                                    " forref," +
                                    " txiva," +
                                    " rdata," +
                                    " dedata," +
                                    " atedata," +
                                    " lobs," +
                                    " ldossier," +
                                    " obranome," +
                                    " fechada," +
                                    " datafinal," +
                                    " dataobra," +
                                    " dataopen," +
                                    " datafecho," +
                                    " tecnico," +
                                    " maquina," +
                                    " marca," +
                                    " zona," +
                                    " litem," +
                                    " vumoeda," +
                                    " ?," +
                                    " ?," +
                                    " resrec," +
                                    " iprint," +
                                    " lobs2," +
                                    " litem2," +
                                    " lobs3," +
                                    " estab," +
                                    " resusr," +
                                    " ?," +
                                    " composto," +
                                    " compostoori," +
                                    " ?," +
                                    " ?*1000," +
                                    " fmarcada," +
                                    " producao," +
                                    " local," +
                                    " morada," +
                                    " codpost," +
                                    " nome," +
                                    " vendedor," +
                                    " vendnm," +
                                    " tabfor," +
                                    " tabela1," +
                                    " descli," +
                                    " reff," +
                                    " lote," +
                                    " ivaincl," +
                                    " cor," +
                                    " tam," +
                                    " segmento," +
                                    " bofref," +
                                    " bifref," +
                                    " grau," +
                                    " partes," +
                                    " partes2," +
                                    " altura," +
                                    " largura," +
                                    " espessura," +
                                    " biserie," +
                                    " infref," +
                                    " lifref," +
                                    " uni2qtt," +
                                    " epu," +
                                    " edebito," +
                                    " eprorc," +
                                    " epcusto," +
                                    " (ttdeb/qtt)*?," +
                                    " (ettdeb/qtt)*?," +
                                    " ttmoeda," +
                                    " adoc," +
                                    " binum1," +
                                    " binum2," +
                                    " codigo," +
                                    " cpoc," +
                                    " stns," +
                                    " ?," +
                                    " ?," +
                                    " usr1," +
                                    " usr2," +
                                    " usr3," +
                                    " usr4," +
                                    " usr5," +
                                    " usr6," +
                                    " usalote," +
                                    " texteis," +
                                    " unidade," +
                                    " unidad2," +
                                    " oftstamp," +
                                    " ofostamp," +
                                    " promo," +
                                    " epromo," +
                                    " familia," +
                                    " sattotal," +
                                    " noserie," +
                                    " slvu," +
                                    " eslvu," +
                                    " sltt," +
                                    " eslvu*?," +
                                    " slvumoeda," +
                                    " slttmoeda," +
                                    " ncmassa," +
                                    " ncunsup," +
                                    " ncvest," +
                                    " encvest," +
                                    " nccod," +
                                    " ncinteg," +
                                    " classif," +
                                    " classifc," +
                                    " posic," +
                                    " desconto," +
                                    " desc2," +
                                    " desc3," +
                                    " desc4," +
                                    " desc5," +
                                    " desc6," +
                                    " series," +
                                    " series2," +
                                    " ccusto," +
                                    " ncusto," +
                                    " num1," +
                                    " fechabo," +
                                    " oobostamp," +
                                    " ltab1," +
                                    " ltab2," +
                                    " ltab3," +
                                    " ltab4," +
                                    " ltab5," +
                                    " fami," +
                                    " pctfami," +
                                    " adjudicada," +
                                    " tieca," +
                                    " etieca," +
                                    " mtieca," +
                                    " volume," +
                                    " iecasug," +
                                    " iecagrad," +
                                    " iecacodisen," +
                                    " peso," +
                                    " pbruto," +
                                    " codfiscal," +
                                    " dgeral," +
                                    " temoci," +
                                    " temomi," +
                                    " temsubemp," +
                                    " encargo," +
                                    " eencargo," +
                                    " custoind," +
                                    " ecustoind," +
                                    " tiposemp," +
                                    " pvok," +
                                    " boclose," +
                                    " dtclose," +
                                    " quarto," +
                                    " emconf," +
                                    " efornecedor," +
                                    " efornec," +
                                    " efornestab," +
                                    " cativo," +
                                    " optstamp," +
                                    " oristamp," +
                                    " temeco," +
                                    " ecoval," +
                                    " eecoval," +
                                    " tecoval," +
                                    " etecoval," +
                                    " ecoval2," +
                                    " eecoval2," +
                                    " tecoval2," +
                                    " etecoval2," +
                                    " econotcalc," +
                                    " ?," +
                                    " ISNULL((select iniciais from us where usercode=?),'CG'),"
                                    + " ?," +
                                    " ?," +
                                    " 'CG'," +
                                    " format(getdate(),'yyyy-MM-dd'),"
                                    + " format(getdate(),'HH:mm:ss')," +
                                    " marcada," +
                                    " mntencargos," +
                                    " debitoori," +
                                    " edebitoori," +
                                    " trocaequi," +
                                    " tpromo," +
                                    " valdesc," +
                                    " evaldesc" +
                                    " FROM bi where bistamp=?;";


                            Log.e("Log", "Query CAB " + cab);
                            // The header batch is prepared and bound only for the first line. The
                            // values are bound in the placeholder order listed where cab is built.
                            // Index 15 is matricula, which goes into the header's maquina column.
                            if (linha == 1) {
                                cabps = con.prepareStatement(cab);
                                cabps.setString(1, tipodoc);
                                cabps.setString(2, String.valueOf(LoginActivity.dbserie));
                                cabps.setString(3, stampbo);
                                cabps.setString(4, bostamp);
                                cabps.setString(5, stampbo);
                                cabps.setString(6, bostamp);
                                cabps.setString(7, stampbo);
                                cabps.setString(8, tipodoc);
                                cabps.setString(9, nrdbf);
                                cabps.setString(10, datadopc);
                                cabps.setString(11, datadopc);
                                cabps.setString(12, String.valueOf(LoginActivity.dbserie));
                                cabps.setString(13, datadopc);
                                cabps.setString(14, datadopc);
                                cabps.setString(15, matricula);
                                cabps.setString(16, tipodoc);
                                cabps.setString(17, String.valueOf(LoginActivity.utilizador));
                                cabps.setString(18, datadopc);
                                cabps.setString(19, datadopc);
                                cabps.setString(20, bostamp);
                                cabps.addBatch();
                            }
                            Log.e("Log", "Query LININS " + lin);
                            // The line statement text is the same for every row, so it is prepared
                            // once and reused. Each addBatch captures the values bound at that
                            // moment, so all 24 must be set again for every row.
                            if (linps == null) {
                                linps = con.prepareStatement(lin);
                            }
                            linps.setString(1, stampbi);
                            linps.setString(2, stampbo);
                            linps.setString(3, bistamp);
                            linps.setString(4, stampbi);
                            linps.setString(5, tipodoc);
                            linps.setString(6, nrdbf);
                            linps.setString(7, qtt);
                            linps.setString(8, loc);
                            linps.setString(9, tipodoc);
                            linps.setString(10, resfor);
                            linps.setString(11, rescli);
                            linps.setString(12, locd);
                            linps.setString(13, lrecno);
                            linps.setString(14, String.valueOf(linha));
                            linps.setString(15, qtt);
                            linps.setString(16, qtt);
                            linps.setString(17, qtt);
                            linps.setString(18, bistamp);
                            linps.setString(19, bistamp);
                            linps.setString(20, stampbo);
                            linps.setString(21, String.valueOf(LoginActivity.utilizador));
                            linps.setString(22, dataint);
                            linps.setString(23, horaint);
                            linps.setString(24, bistamp);
                            linps.addBatch();
                        } else {
                            z = "Erro ao ligar ao sevidor";
                            Log.e("Log", z);
                            return z;
                        }


                    } catch (Exception ex1) {
                        // Any exception while building a row discards the whole document. The
                        // transaction is rolled back and autocommit restored. No batch has been
                        // executed at this point, so only the number lookup took place on the
                        // server. The returned message names the failing line.
                        if (con != null) {
                            try {
                                con.rollback();
                                con.setAutoCommit(true);
                            } catch (SQLException ex2) {
                                ex2.printStackTrace();
                                Log.e("Log", z);
                            }
                        }
                        z = "Erro - Integração falhou na linha " + linha;


                        return z;
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    // The previous reference is updated only after moving to the next row. The
                    // comparison above therefore always sees the reference of the row just
                    // written.
                    reflojaant = refloja;
                }
                while (true);
            }
            // Batches run only after all cursor rows have been bound. The header goes first, then
            // the lines. The procedure comes last because it is passed the new header stamp and
            // runs in the same transaction, so it sees the rows just inserted.
            try {
                // Stored procedure called with the new header stamp as its only argument.
                fim = "exec FAZBOTOTAIS ?";
                if (cabps != null) {
                    cabps.executeBatch();
                }
                if (linps != null) {
                    linps.executeBatch();
                }
                ps = con.prepareStatement(fim);
                ps.setString(1, stampbo);
                ps.execute();
                // This is the only point where the new document becomes permanent. Any
                // SQLException before it lands in the catch below, which rolls everything back.
                con.commit();
                con.setAutoCommit(true);
                s.clearBatch();
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
                if (ps != null) {
                    ps.close();
                }
                if (cabps != null) {
                    cabps.close();
                }
                if (linps != null) {
                    linps.close();
                }
            } catch (SQLException ex1) {
                {
                    ex1.printStackTrace();
                    z = "Erro ao executar o Batch - Commit";
                    try {
                        con.rollback();
                        con.setAutoCommit(true);
                        s.clearBatch();
                        if (rs != null) {
                            rs.close();
                        }
                        if (s != null) {
                            s.close();
                        }
                        if (ps != null) {
                            ps.close();
                        }
                        if (cabps != null) {
                            cabps.close();
                        }
                        if (linps != null) {
                            linps.close();
                        }
                    } catch (SQLException ex2) {
                        ex2.printStackTrace();
                        Log.e("Log", z);
                    }
                }
            }
            // Every failure message in this task starts with "Erro". That prefix alone decides
            // whether the local document state is updated here, and whether success is reported in
            // onPostExecute.
            if (z.startsWith("Erro")) {
                Log.e("Erro", z);
            } else {
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                db.updateestadoDocSep("0", "CR");
            }
            cursor.close();
            Log.e("Log Final", z);
            return z;
        }

        /**
         * This shows the shared field z rather than the published value. The dialog shows whatever
         * z holds when this runs on the UI thread.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            pDialog.setMessage(z);

        }

        /**
         * The outcome is read from z rather than from the parameter, although doInBackground
         * returns z itself. On success z is replaced by the success message and descarga is reset
         * before Mensagem runs.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
            if (!z.startsWith("Erro")) {
                z = "Envio de Documento efectuada com Sucesso.";
                descarga = 0;
            }
            Mensagem();
            releaseWakeLock();
        }
    }

    /**
     * Creates the pDialog used by EnviaDocumentoPHC. That task does not create its own dialog, so
     * pDialog must exist before it publishes progress or finishes.
     */
    private class EnviaDocumentoSQL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
            pDialog.setMessage("A Enviar Documento...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the dialog cannot be dismissed while the document is being sent.
            pDialog.setCancelable(false);
            pDialog.show();
        }

    }

}
