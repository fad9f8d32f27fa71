package com.daldadex.comgestonline.Armazem;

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
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.LogtoFile;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.SqlConnectionClass;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity {



    private SQLiteDatabase database;

    DatabaseHandler db = DatabaseHandler.getInstance(this);
    SqlConnectionClass connectionClass;

    int descarga = 0;
    PreparedStatement ps;
    ResultSet rs;

    String z = "";
    String clicod = "";
    String sepdocori = "";
    String erros="";

    int erro=0;

    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private ProgressDialog pDialog;


    public class SyncDocumentosSQL extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            //Fixar orientação dos ecrãs, de forma a não dar problemas de orientação
            int orientation = getResources().getConfiguration().orientation;


            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                if (wm.getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }


            connectionClass = new SqlConnectionClass();
            Connection con = connectionClass.CONN();

            MainScreenActivity.runningsync = "1";


            database = db.getWritableDatabase();


            database.delete("tabmov", "dbprofile LIKE ? and tipo='CR'", new String[]{String.valueOf(LoginActivity.dbprofile)});


            ps = null;
            rs = null;

            erro = 0;
            erros = "";

            try {

                if (con == null) {
                    z = "Erro ao ligar ao SQL server";
                    Log.e("Log", z);
                } else {

                    z = "Recebendo Dados...";
                    publishProgress(z);

                    Log.e("Log", z);

                    //CREATE SENTENCE
                    if (LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        SqlConnectionClass.sqlquery = "SELECT '' as nserie,LIN_TDC as SERIE, LIN_NUM,LIN_TDC,ART_REF,LIN_DCR, ROUND(LIN_QNT,2) AS LIN_QNT, ROUND(LIN_PRC*(LIN_IVA/100)+LIN_PRC,2) AS LIN_CIVA, ROUND(LIN_PRC,2) AS LIN_PRC, ROUND(LIN_DSC,2) AS LIN_DSC, ROUND((LIN_TOT),2) AS LIN_TOT, ROUND((LIN_TOT),2) AS LIN_VBASE, ROUND((LIN_TOT*(LIN_IVA/100)),2) AS LIN_VIVA, LIN_IVA, LIN_ENT, CLI_NOM AS LIN_NOMEENT, LIN_DAT, ROUND(LIN_CST,2) AS LIN_CST, LIN_LIN, lin.ESTADO FROM lin,cli WHERE substr(LIN_TDC,1,4)= '" + LoginActivity.dbserie.trim().substring(0, 4) + "' and substr(LIN_TDC,5,2)= '" + String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor)) + "' AND CLI_COD=LIN_ENT order by LIN_CHV ";
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        SqlConnectionClass.sqlquery = "SELECT '' as nserie,LIN_TDC as SERIE, LIN_NUM,LIN_TDC,ART_REF,LIN_DCR, ROUND(LIN_QNT,2) AS LIN_QNT, ROUND(LIN_PRC*(LIN_IVA/100)+LIN_PRC,2) AS LIN_CIVA, ROUND(LIN_PRC,2) AS LIN_PRC, ROUND(LIN_DSC,2) AS LIN_DSC, ROUND((LIN_TOT),2) AS LIN_TOT, ROUND((LIN_TOT),2) AS LIN_VBASE, ROUND((LIN_TOT*(LIN_IVA/100)),2) AS LIN_VIVA, LIN_IVA, LIN_ENT, CLI_NOM AS LIN_NOMEENT, LIN_DAT, ROUND(LIN_CST,2) AS LIN_CST, LIN_LIN, '0' as ESTADO FROM lin,cli WHERE Substring(LIN_TDC,1,4)= '" + LoginActivity.dbserie.trim().substring(0, 4) + "' and Substring(LIN_TDC,5,2)= RIGHT('00'+CAST(" + LoginActivity.dbvendedor.trim() + " AS VARCHAR(2)),2) AND CLI_COD=LIN_ENT order by LIN_CHV ";
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        if (LoginActivity.cortam.startsWith("S")) {
                            SqlConnectionClass.sqlquery = "SELECT  '' as nserie,TransSerial AS SERIE, TransDocNumber AS LIN_NUM, TransDocument AS LIN_TDC, SaleTransactionDetails.ItemID AS ART_REF, SaleTransactionDetails.Description AS LIN_DCR, CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT, CAST(ROUND(TaxIncludedPrice,2) AS DECIMAL(10,2)) AS LIN_CIVA, CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC, CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC, CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT, CAST(ROUND((TotalNetAmount),2) AS DECIMAL(10,2)) AS LIN_VBASE, CAST(ROUND((TotalTaxAmount),2) AS DECIMAL(10,2)) AS LIN_VIVA, TaxableGroupID AS LIN_IVA, SaleTransactionDetails.PARTYID AS LIN_ENT, Customer.OrganizationName AS LIN_NOMEENT, CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,120) AS LIN_DAT, ROUND(ItemAverageUnitPrice,2) AS LIN_CST, LineItemID AS LIN_LIN, '0' AS ESTADO, ColorID, SizeID  FROM SaleTransactionDetails,Customer WHERE SaleTransactionDetails.PartyID=Customer.PartyID and TransSerial='" + LoginActivity.dbserie.trim() + "' and TransDocument='" + LoginActivity.dbcodenc.trim() + "'  order by TransDocNumber ";
                        } else {
                            SqlConnectionClass.sqlquery = "SELECT  '' as nserie,TransSerial AS SERIE, TransDocNumber AS LIN_NUM, TransDocument AS LIN_TDC, SaleTransactionDetails.ItemID AS ART_REF, SaleTransactionDetails.Description AS LIN_DCR, CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT, CAST(ROUND(TaxIncludedPrice,2) AS DECIMAL(10,2)) AS LIN_CIVA, CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC, CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC, CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT, CAST(ROUND((TotalNetAmount),2) AS DECIMAL(10,2)) AS LIN_VBASE, CAST(ROUND((TotalTaxAmount),2) AS DECIMAL(10,2)) AS LIN_VIVA, TaxableGroupID AS LIN_IVA, SaleTransactionDetails.PARTYID AS LIN_ENT, Customer.OrganizationName AS LIN_NOMEENT, CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,120) AS LIN_DAT, ROUND(ItemAverageUnitPrice,2) AS LIN_CST, LineItemID AS LIN_LIN, '0' AS ESTADO FROM SaleTransactionDetails,Customer WHERE SaleTransactionDetails.PartyID=Customer.PartyID and TransSerial='" + LoginActivity.dbserie.trim() + "' and TransDocument='" + LoginActivity.dbcodenc.trim() + "'  order by TransDocNumber ";
                        }
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        SqlConnectionClass.sqlquery = "Update bi set codigo=left(st.codigo,40) from st where bi.ref=st.ref and (rtrim(bi.codigo)='' or rtrim(bi.codigo)='*') and bi.stns=0 and st.codigo<>'' and bi.qtt-bi.qtt2<>0 and bi.no='" + clicod + "' and bi.ndos='" + sepdocori + "'; SELECT '' as nserie,rtrim(bi.codigo) as artcba," +
                                "CASE WHEN composto=1 and (select count(lrecno) from bi as a where a.lrecno=bi.lrecno and a.bostamp=bi.bostamp)>1 THEN CAST(qtt/(select qtt from bi as a where a.composto=0 and a.lrecno=bi.lrecno and a.bostamp=bi.bostamp) as decimal(7,2)) else '0' END as qttparcial," +
                                "CASE WHEN (select count(lrecno) from bi as a where a.lrecno=bi.lrecno and a.bostamp=bi.bostamp and len(lrecno)>0)>1 THEN lrecno else 'X' END as chavecmp," +
                                "composto,lordem as linha,bo.bostamp as chavedoc,bi.bistamp as chavelin,CAST(bi.qtt-bi.qtt2 as decimal(7,2)) as artqnt,CAST(bi.qtt as decimal(7,2)) as artqntenc,bi.ref as artref,bi.design as artdcr FROM bo inner join bo2 on bo.bostamp=bo2.bo2stamp inner join bi on bo.bostamp=bi.bostamp where bi.qtt>0 and bi.ref<>'' and qtt<>qtt2 and bo.fechada=0 and bo2.anulado=0 and bo.no='" + clicod + "' and bo.ndos='" + sepdocori + "' order by bi.bostamp,lordem ASC";
                    } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        SqlConnectionClass.sqlquery = "XXX";

                    } else if (LoginActivity.dbconnector.startsWith("primavera")) {
                        SqlConnectionClass.sqlquery = "XXX";
                    } else if (LoginActivity.dbconnector.startsWith("wintouch")) {
                        SqlConnectionClass.sqlquery = "XXX";
                    }

                    Log.e("Query", SqlConnectionClass.sqlquery);
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    rs = ps.executeQuery();

                    z = "Integrando Dados...";
                    publishProgress(z);
                    Log.e("Log", z);

                    descarga = 0;

                    try {
                        database.beginTransaction();

                        while (rs.next()) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("movcor", rs.getString("chavelin").trim());
                                values.put("movtam", rs.getString("chavedoc").trim());
                                values.put("artigo", rs.getString("artref").trim());
                                values.put("descricao", rs.getString("artdcr").trim());
                                values.put("qntenc", rs.getString("artqnt").trim());
                                values.put("quantidade", 0);
                                values.put("estado", "9");
                                values.put("tipo", "CR");
                                values.put("lote", "");
                                values.put("validade", "");
                                values.put("origem", rs.getString("linha").trim());
                                values.put("destino", rs.getString("chavecmp").trim());
                                values.put("referencia", rs.getString("artcba").trim());
                                values.put("taxaiva", rs.getString("qttparcial").trim());
                                values.put("desconto", rs.getString("composto").trim());
                                values.put("custo", 0);
                                values.put("custociva", "");
                                values.put("valiva", "");
                                values.put("valbase", "");
                                values.put("valtotal", "");
                                values.put("datadoc", "");
                                values.put("nif", "");
                                values.put("picking", "");
                                values.put("codiva", "");
                                values.put("documento", "");
                                values.put("entidade", "");
                                values.put("operador", "");

                                if (LoginActivity.dbconnector.startsWith("phc")) {
                                    values.put("nserie", (rs.getString("nserie") != null ? rs.getString("nserie") : ""));
                                } else {
                                    values.put("nserie", "");
                                }

                                values.put("dbprofile", LoginActivity.dbprofile);
                                Log.e("Log Insert", rs.getString("artdcr").trim());
                                database.insert("tabmov", null, values);
                                descarga = 1;
                            } catch (Exception E1) {
                                LogtoFile.add(datah.format(new java.util.Date()) + " : Erro ao inserir documentos - " + rs.getString("chavedoc").trim() + " : " + rs.getString("chavelin").trim() + " - " + E1.getMessage());
                                if (erro == 0) {
                                    erros += "Erro ao atualizar documentos\n" + E1.getMessage();
                                    erro = 1;
                                }
                            }
                        }

                        database.setTransactionSuccessful();
                        database.endTransaction();


                    } catch (Exception e) {
                        LogtoFile.add(datah.format(new java.util.Date()) + " : Erro ao inserir/atualizar os dados - " + e.getMessage());
                        if (erro == 0) {
                            erros += "Erro ao atualizar dados\n" + e.getMessage();
                            erro = 1;
                        }
                    }

                }
            } catch (Exception e) {
                z = "Não foram devolvidos resultados DOC";
                Log.e("Log", z);
                descarga = 0;
                return z;
            }

            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            Log.e("Log Final", z);


            return z;

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            pDialog.setMessage(z);
        }

    }


}
