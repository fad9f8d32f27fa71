package com.daldadex.comgestonline;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity that loads open document lines from the configured back-office database into the local
 * tabmov table as type CR rows for the current profile.
 */
public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity{

    SqlConnectionClass connectionClass;
    private SQLiteDatabase database;
    private ProgressDialog pDialog;
    PreparedStatement ps;
    ResultSet rs;
    Statement s;
    int descarga = 0;
    String z = "";
    String clicod = "";
    String sepdocori = "";
    String erros = "";
    int erro = 0;
    /**
     * Formats the timestamp that starts each line written to LogtoFile.
     */
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    DatabaseHandler db = DatabaseHandler.getInstance(this);

    /**
     * Runs the sync off the UI thread. onPreExecute and onPostExecute run on the UI thread, so the
     * dialog is shown and dismissed there.
     */
    public class SyncDocumentosSQL extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
            pDialog.setMessage("A Receber Dados...");
            pDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so the user cannot dismiss it while the sync is
            // still running.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Lock the current orientation while the sync runs
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                // Any landscape rotation other than 90 degrees is locked as reverse landscape.
                if (rotation == Surface.ROTATION_90) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }

            connectionClass = new SqlConnectionClass();
            Connection con = connectionClass.CONN();
            // Marks a sync as running. onPostExecute resets it to "0", and that also runs after
            // the early return in the outer catch.
            MainScreenActivity.runningsync="1";
            database = db.getWritableDatabase();

            // Clears this profile's earlier CR rows before the server is contacted. If the
            // connection then fails, the local CR rows are already gone.
            database.delete("tabmov","dbprofile LIKE ? and tipo='CR'",new String[] {LoginActivity.dbprofile});
            ps = null;
            rs = null;
            erro = 0;

            try
            {
                if (con== null) {
                    z = "Erro ao ligar ao SQL server";
                    Log.e("Log",z);
                }
                else {
                    z = "Recebendo Dados";
                    publishProgress(z);
                    Log.e("Log",z);

                    // If no connector branch matches, no parameters are bound and the static
                    // sqlquery keeps whatever value it last held.
                    String[] sqlparams = new String[0];
                    if (LoginActivity.dbconnector.startsWith("3bcmysql")) {

                        SqlConnectionClass.sqlquery = "SELECT LIN_TDC as SERIE, LIN_NUM,LIN_TDC,ART_REF,LIN_DCR, ROUND(LIN_QNT,2) AS LIN_QNT, ROUND(LIN_PRC*(LIN_IVA/100)+LIN_PRC,2) AS LIN_CIVA, ROUND(LIN_PRC,2) AS LIN_PRC, ROUND(LIN_DSC,2) AS LIN_DSC, ROUND((LIN_TOT),2) AS LIN_TOT, ROUND((LIN_TOT),2) AS LIN_VBASE, ROUND((LIN_TOT*(LIN_IVA/100)),2) AS LIN_VIVA, LIN_IVA, LIN_ENT, CLI_NOM AS LIN_NOMEENT, LIN_DAT, ROUND(LIN_CST,2) AS LIN_CST, LIN_LIN, lin.ESTADO FROM lin,cli WHERE substr(LIN_TDC,1,4)= ? and substr(LIN_TDC,5,2)= ? AND CLI_COD=LIN_ENT order by LIN_CHV ";
                        // dbserie must be at least 4 characters after trimming, and dbvendedor
                        // must parse as an int. Otherwise an exception is thrown and handled by
                        // the outer catch. The vendor is zero-padded to two digits, so "7" becomes
                        // "07".
                        sqlparams = new String[] {LoginActivity.dbserie.trim().substring(0,4), String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor))};

                    }
                    else if (LoginActivity.dbconnector.startsWith("3bcsql")) {

                        // Pads the vendor on the server side instead, so RIGHT('00'+'7',2) gives
                        // "07".
                        SqlConnectionClass.sqlquery = "SELECT LIN_TDC as SERIE, LIN_NUM,LIN_TDC,ART_REF,LIN_DCR, ROUND(LIN_QNT,2) AS LIN_QNT, ROUND(LIN_PRC*(LIN_IVA/100)+LIN_PRC,2) AS LIN_CIVA, ROUND(LIN_PRC,2) AS LIN_PRC, ROUND(LIN_DSC,2) AS LIN_DSC, ROUND((LIN_TOT),2) AS LIN_TOT, ROUND((LIN_TOT),2) AS LIN_VBASE, ROUND((LIN_TOT*(LIN_IVA/100)),2) AS LIN_VIVA, LIN_IVA, LIN_ENT, CLI_NOM AS LIN_NOMEENT, LIN_DAT, ROUND(LIN_CST,2) AS LIN_CST, LIN_LIN, '0' as ESTADO FROM lin,cli WHERE Substring(LIN_TDC,1,4)= ? and Substring(LIN_TDC,5,2)= RIGHT('00'+CAST(? AS VARCHAR(2)),2) AND CLI_COD=LIN_ENT order by LIN_CHV ";
                        sqlparams = new String[] {LoginActivity.dbserie.trim().substring(0, 4), LoginActivity.dbvendedor.trim()};

                    }
                    else if (LoginActivity.dbconnector.startsWith("sage")) {

                        sqlparams = new String[] {LoginActivity.dbserie.trim(), LoginActivity.dbcodenc.trim()};
                        // When cortam starts with "S", the query also returns ColorID and SizeID.
                        if (LoginActivity.cortam.startsWith("S"))
                        SqlConnectionClass.sqlquery = "SELECT  TransSerial AS SERIE, TransDocNumber AS LIN_NUM, TransDocument AS LIN_TDC, SaleTransactionDetails.ItemID AS ART_REF, SaleTransactionDetails.Description AS LIN_DCR, CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT, CAST(ROUND(TaxIncludedPrice,2) AS DECIMAL(10,2)) AS LIN_CIVA, CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC, CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC, CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT, CAST(ROUND((TotalNetAmount),2) AS DECIMAL(10,2)) AS LIN_VBASE, CAST(ROUND((TotalTaxAmount),2) AS DECIMAL(10,2)) AS LIN_VIVA, TaxableGroupID AS LIN_IVA, SaleTransactionDetails.PARTYID AS LIN_ENT, Customer.OrganizationName AS LIN_NOMEENT, CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,120) AS LIN_DAT, ROUND(ItemAverageUnitPrice,2) AS LIN_CST, LineItemID AS LIN_LIN, '0' AS ESTADO, ColorID, SizeID  FROM SaleTransactionDetails,Customer WHERE SaleTransactionDetails.PartyID=Customer.PartyID and TransSerial=? and TransDocument=?  order by TransDocNumber ";
                        else
                        SqlConnectionClass.sqlquery = "SELECT  TransSerial AS SERIE, TransDocNumber AS LIN_NUM, TransDocument AS LIN_TDC, SaleTransactionDetails.ItemID AS ART_REF, SaleTransactionDetails.Description AS LIN_DCR, CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT, CAST(ROUND(TaxIncludedPrice,2) AS DECIMAL(10,2)) AS LIN_CIVA, CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC, CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC, CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT, CAST(ROUND((TotalNetAmount),2) AS DECIMAL(10,2)) AS LIN_VBASE, CAST(ROUND((TotalTaxAmount),2) AS DECIMAL(10,2)) AS LIN_VIVA, TaxableGroupID AS LIN_IVA, SaleTransactionDetails.PARTYID AS LIN_ENT, Customer.OrganizationName AS LIN_NOMEENT, CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,120) AS LIN_DAT, ROUND(ItemAverageUnitPrice,2) AS LIN_CST, LineItemID AS LIN_LIN, '0' AS ESTADO FROM SaleTransactionDetails,Customer WHERE SaleTransactionDetails.PartyID=Customer.PartyID and TransSerial=? and TransDocument=?  order by TransDocNumber ";

                    }
                    else if (LoginActivity.dbconnector.startsWith("phc")) {
                        // This is a batch. It first copies st.codigo into lines whose codigo is
                        // empty, then selects the open lines. Only lines with qtt > 0, a non-empty
                        // ref and qtt <> qtt2, on documents that are not closed or cancelled, are
                        // returned. artqnt is the remaining quantity, qtt - qtt2. For a composto
                        // line in a group of more than one row sharing lrecno, qttparcial is qtt
                        // divided by the qtt of the group's non-composto line, so 6 / 2 gives
                        // 3.00. Otherwise qttparcial is '0'. chavecmp is lrecno for such groups
                        // and 'X' otherwise.
                        SqlConnectionClass.sqlquery = "Update bi set codigo=st.codigo from st where bi.ref=st.ref and bi.codigo='' and bi.no=? and bi.ndos=?; SELECT bi.codigo as artcba,CASE WHEN composto=1 and (select count(lrecno) from bi as a where a.lrecno=bi.lrecno and a.bostamp=bi.bostamp)>1 THEN CAST(qtt/(select qtt from bi as a where a.composto=0 and a.lrecno=bi.lrecno and a.bostamp=bi.bostamp) as decimal(7,2)) else '0' END as qttparcial,CASE WHEN (select count(lrecno) from bi as a where a.lrecno=bi.lrecno and a.bostamp=bi.bostamp and len(lrecno)>0)>1 THEN lrecno else 'X' END as chavecmp,composto,lordem as linha,bo.bostamp as chavedoc,bi.bistamp as chavelin,CAST(bi.qtt-bi.qtt2 as decimal(7,2)) as artqnt,CAST(bi.qtt as decimal(7,2)) as artqntenc,bi.ref as artref,bi.design as artdcr FROM bo inner join bo2 on bo.bostamp=bo2.bo2stamp inner join bi on bo.bostamp=bi.bostamp where bi.qtt>0 and bi.ref<>'' and qtt<>qtt2 and bo.fechada=0 and bo2.anulado=0 and bo.no=? and bo.ndos=? order by bi.bostamp,lordem ASC";
                        // Order matches the placeholders: the UPDATE's no and ndos first, then the
                        // SELECT's no and ndos.
                        sqlparams = new String[] {clicod, sepdocori, clicod, sepdocori};

                    }
                    else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        SqlConnectionClass.sqlquery= "XXX";
                    }
                    else if (LoginActivity.dbconnector.startsWith("primavera")) {
                        SqlConnectionClass.sqlquery = "XXX";
                    }
                    else if (LoginActivity.dbconnector.startsWith("wintouch")) {
                        SqlConnectionClass.sqlquery= "XXX";
                    }
                    Log.e("Query",SqlConnectionClass.sqlquery);
                    ps= con.prepareStatement(SqlConnectionClass.sqlquery);
                    // JDBC parameter indexes start at 1.
                    for (int i = 0; i < sqlparams.length; i++) {
                        ps.setString(i + 1, sqlparams[i]);
                    }
                    rs = ps.executeQuery();

                    z = "Integrando Dados";
                    publishProgress(z);
                    Log.e("Log",z);
                    descarga = 0;
                    try {
                        // All inserts share one transaction. The per-row catch skips a failing row
                        // and lets the loop continue.
                        database.beginTransaction();
                        while (rs.next()) {
                            try {
                                ContentValues values = new ContentValues();
                                // The loop reads these column aliases: chavelin, chavedoc, artref,
                                // artdcr, artqnt, linha, chavecmp, artcba, qttparcial, composto.
                                // Any query feeding it must return them.
                                values.put("movcor", rs.getString("chavelin").trim());
                                values.put("movtam", rs.getString("chavedoc").trim());
                                values.put("artigo", rs.getString("artref").trim());
                                values.put("descricao", rs.getString("artdcr").trim());
                                values.put("qntenc", rs.getString("artqnt").trim());
                                // Quantity starts at 0 against qntenc, the quantity still to pick.
                                // estado "9" and tipo "CR" mark rows from this load, and the
                                // delete above targets those rows.
                                values.put("quantidade", 0);
                                values.put("estado","9");
                                values.put("tipo", "CR");
                                values.put("lote","");
                                values.put("validade","");
                                // Existing tabmov columns are reused. origem holds the line order,
                                // destino the component key, taxaiva the partial quantity and
                                // desconto the composto flag.
                                values.put("origem",rs.getString("linha").trim());
                                values.put("destino",rs.getString("chavecmp").trim());
                                values.put("referencia",rs.getString("artcba").trim());
                                values.put("taxaiva",rs.getString("qttparcial").trim());
                                values.put("desconto",rs.getString("composto").trim());
                                values.put("custo",0);
                                values.put("custociva","");
                                values.put("valiva","");
                                values.put("valbase","");
                                values.put("valtotal","");
                                values.put("datadoc", "");
                                values.put("nif", "");
                                values.put("picking","");
                                values.put("codiva","");
                                values.put("documento","");
                                values.put("entidade","");
                                values.put("operador","");
                                values.put("dbprofile", LoginActivity.dbprofile);
                                database.insert("tabmov", null, values);

                                // Becomes 1 once at least one row has been inserted.
                                descarga = 1;
                            }
                            catch (Exception e2) {
                                LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir documentos - " + rs.getString("chavedoc").trim() + " : " + rs.getString("numlin").trim() + " - " + e2.getMessage());
                                // Only the first failure adds a message to erros, so the user sees
                                // it once however many rows fail.
                                if (erro == 0) {
                                    erros = erros + "Erro ao atualizar documentos\n";
                                    erro = 1;
                                }
                            }

                        }
                        // Marked successful even if some rows were skipped, so the rows that were
                        // inserted are kept.
                        database.setTransactionSuccessful();
                        database.endTransaction();
                    }
                    catch (Exception e2) {
                        LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir/atualizar os dados - " + e2.getMessage());
                        if (erro == 0) {
                            erros = erros + "Erro ao atualizar dados\n";
                            erro =1;
                        }
                    }

                }
            }
            catch (Exception ex)
            {
                // Any exception from building, preparing or running the query ends up here. z
                // becomes the task result.
                z = "Não foram devolvidos resultados DOC";
                Log.e("Log",z);
                descarga = 0;
                return z;
            }
            database.close();

            try {
                if (rs != null) rs.close();
                if (ps != null) ps.close();
                if (con != null) con.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            Log.e("Log Final",z);
            return z;
        }
        @Override
        protected void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);
            // Shows the field z, which holds the same text that was just published.
            pDialog.setMessage(z);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();

            // erro decides which message the user sees. descarga is reset when any error was
            // recorded.
            if (erro == 0) {
                AppStatus.Mensagem(ArmazemDocCargaNovoClienteActivity.this,"Sincronização Concluida com Sucesso.");
            } else {
                AppStatus.Mensagem(ArmazemDocCargaNovoClienteActivity.this,erros);
                descarga = 0;
            }
            releaseWakeLock();

            MainScreenActivity.runningsync="0";
            AppStatus.Ok(ArmazemDocCargaNovoClienteActivity.this);
            CarregaLinhas();
        }
    }
}
