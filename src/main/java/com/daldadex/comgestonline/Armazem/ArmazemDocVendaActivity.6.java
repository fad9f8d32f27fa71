package com.daldadex.comgestonline.Armazem;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.EditText;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.SqlConnectionClass;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ArmazemDocVendaActivity extends AppCompatActivity {

    EditText inputDestino;

    DatabaseHandler db = DatabaseHandler.getInstance(this);

    /**
     * z carries both progress and result text between the background and UI threads.
     */
    String z = "", clicod = "", tipodoc = "";
    /**
     * These values select which local records updateestadoDocEnt changes after a successful send.
     */
    String dborigem = "DocVenda", dbtipo = "V";

    //Sql
    SqlConnectionClass connectionClass;
    Connection con;
    PreparedStatement ps;
    ResultSet rs;
    Statement s;
    String myquery, cab, lin;
    int numero = 0, numeroant = 0;
    Cursor cursor = null;
    int linha = 0;

    private ProgressDialog pDialog;

    /**
     * Doubles single quotes so a value can sit inside a quoted SQL literal; for example O'Neil
     * becomes O''Neil. A null argument becomes the text "null".
     */
    private static String sqlStr(String v) {
        return String.valueOf(v).replace("'", "''");
    }

    private class EnviaDocVendaSQL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connectionClass = new SqlConnectionClass();
            con = connectionClass.CONN();
            pDialog = new ProgressDialog(ArmazemDocVendaActivity.this);
            pDialog.setMessage("A Enviar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // These fields live on the activity and survive between runs, so each send starts from
            // empty state.
            ps = null;
            rs = null;
            numero = 0;
            numeroant = 0;
            linha = 0;
            lin = "";
            cab = "";
            myquery = "";


            Date tmpDte = new Date();
            SimpleDateFormat tmpFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dtalt = tmpFmt.format(tmpDte);
            tmpFmt = new SimpleDateFormat("yyyy-MM-dd");
            String dia = tmpFmt.format(tmpDte);
            tmpFmt = new SimpleDateFormat("HH:mm:ss");
            String horas = tmpFmt.format(tmpDte);

            String cliente = sqlStr(clicod);
            String serie = sqlStr(String.valueOf(LoginActivity.dbserie));
            String vendedor = sqlStr(String.valueOf(LoginActivity.dbvendedor));
            String loja = sqlStr(String.valueOf(LoginActivity.loja));

            z = "A Criar Documento";
            publishProgress(z);
            Log.e("Log", z);

            // Autocommit is turned off only for these connectors, so all of the document's
            // statements commit together in the final batch.
            if (con != null && (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc"))) {
                try {
                    con.setAutoCommit(false);
                    s = null;
                    s = con.createStatement();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            // The cursor must be loaded before execute, with columns 0 to 25 in this order. Every
            // column is trimmed, so each one must be non-null.
            if (cursor.moveToFirst()) {
                // The running totals go into the header insert on the first line, where they equal
                // that line's own values. Later lines add to the header through the UPDATE
                // instead.
                float TotalTTI = 0;
                float TotalIva = 0;
                float TotalVal1 = 0;

                do {
                    linha = linha + 1;

                    String LinhaNo = cursor.getString(0).trim();
                    String dummy = sqlStr(cursor.getString(1).trim());
                    String Descricao = cursor.getString(2).trim().replace('"', '"').replace("'", "''").replace("`", "").replace("´", "").trim();
                    String Lote = sqlStr(cursor.getString(3).trim());
                    String Validade = sqlStr(cursor.getString(4).trim());
                    String Origem = sqlStr(cursor.getString(5).trim());
                    String Destino = sqlStr(cursor.getString(6).trim());
                    String Quantidade = sqlStr(cursor.getString(7).trim());
                    String Tipo = sqlStr(cursor.getString(8).trim());
                    String Estado = cursor.getString(9).trim();
                    String operador = sqlStr(cursor.getString(10).trim());
                    String Chave = cursor.getString(11).trim();
                    String Chave1 = cursor.getString(12).trim();
                    String Artigo = sqlStr(cursor.getString(13).trim());
                    String unidade = sqlStr(cursor.getString(14).trim());
                    String dtalt2 = cursor.getString(15).trim();
                    String tdc = cursor.getString(16).trim();
                    // Keeps only the code before the first dash and removes spaces; for example
                    // "FT - Fatura" gives "FT".
                    String tdc1 = sqlStr(tdc.split("\\-")[0].replace(" ", ""));
                    String lin_Siva = sqlStr(cursor.getString(17).trim());
                    String lin_Civa = cursor.getString(18).trim();
                    String lin_Mem = cursor.getString(19).trim();
                    String Tot = cursor.getString(20).trim();
                    String Iva = cursor.getString(21).trim();
                    String Val1 = cursor.getString(22).trim();
                    String data = sqlStr(cursor.getString(23).trim());
                    String DadCar = sqlStr(cursor.getString(24).trim());
                    String QntEnc = sqlStr(cursor.getString(25).trim());

                    // Converts comma decimals to dot decimals before parsing. Each value is then
                    // written back from the float, so the SQL always gets a dot; for example
                    // "3,20" becomes "3.2".
                    TotalTTI = TotalTTI + Float.parseFloat(Tot.replace(",", "."));
                    TotalIva = TotalIva + Float.parseFloat(Iva.replace(",", "."));
                    TotalVal1 = TotalVal1 + Float.parseFloat(Val1.replace(",", "."));
                    Tot = String.valueOf(Float.parseFloat(Tot.replace(",", ".")));
                    Iva = String.valueOf(Float.parseFloat(Iva.replace(",", ".")));
                    Val1 = String.valueOf(Float.parseFloat(Val1.replace(",", ".")));


                    try {
                        // The connection is checked on every line. On failure the method returns
                        // before any batch statement runs.
                        if (con == null) {
                            z = "Erro ao ligar ao sevidor";
                            Log.e("Log", z);
                            return z;
                        } else {

                            z = "Integrando Documento" + " do cliente nº " + clicod + " linha:" + LinhaNo;
                            publishProgress(z);
                            Log.e("Log", "Vou conetar.");

                            //SQLServer
                            if (linha != 1) {
                                // Lines after the first add their own values onto the header row
                                // that the first line inserted. Val1 goes into five totals at
                                // once, so a line with Val1 1.5 adds 1.5 to each of them. This
                                // statement reads @id, which only the first line's header text
                                // declares.
                                cab = "UPDATE DAD SET DAD_VL1=DAD_VL1+" + Val1 + ",DAD_TOT=DAD_TOT+" + Val1 + ",DAD_DEB=DAD_DEB+" + Val1 + ",DAD_CRE=DAD_CRE+" + Val1 + ",DAD_TOT2=DAD_TOT2+" + Val1 + ",DAD_IVA=DAD_IVA+" + Iva + ",DAD_TTI=DAD_TTI+" + Tot + ",DAD_MXL=DAD_MXL+1 where DAD_CHV='" + tdc1 + "'+SUBSTRING('" + serie + "',3,4)+str(@id,10,0) ;";
                            } else {
                                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                    cab = "XXX";
                                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                    // The xlock update raises the series counter and captures the
                                    // new value into @id in a single statement. Two concurrent
                                    // senders therefore get different document numbers.
                                    cab = "DECLARE @id INT ; " +
                                            "UPDATE ser with (xlock) SET ser_num=ser_num+1, @id = ser_num+1 WHERE  ser_chv = '" + tdc1 + "'+SUBSTRING('" + serie + "',3,4); " +
                                            "INSERT INTO DAD(DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_TP1,DAD_TP2,DAD_VL1,DAD_VL2,DAD_DSC,DAD_TOT,DAD_DEB,DAD_CRE,DAD_TDD,DAD_IVA,DAD_TTI,DAD_CRG,DAD_DES,DAD_EXP,DAD_HRC,DAD_DTC,DAD_PDO,DAD_PGO,DAD_VNC,DAD_MOV,DAD_ACM,DAD_UTL,DAD_TER,DAD_LOJ,DAD_RET,DAD_VEN,DAD_COM,DAD_MCA,DAD_REQ,DAD_ENC,ESTADO,DAD_ORI,DAD_BAL,DAD_MEM,DAD_OBS,DAD_CUA,DAD_FTC,DAD_TEM,DAD_ULT,DAD_DOC,DAD_FIL,DAD_SES,DAD_UT2,DAD_MXL,DAD_TP3,DAD_TP4,DAD_VL3,DAD_VL4,DAD_CON,DAD_DMO,DAD_PNT,DAD_CAR,DAD_CHV,DAD_CNV,DAD_DCA,DAD_VER,DAD_RSA,DAD_DER,DAD_MOT,DAD_VGT,DAD_TOT2,DAD_NOM,DAD_MOR,DAD_CDP,dad_tdcacm,DAD_loc,dad_pai,dad_APL)" +
                                            "" + " VALUES('" + tdc1 + "'+SUBSTRING('" + serie + "',3,4),@id,'" + cliente + "','" + data + "',1,0,'" + TotalVal1 + "',0,0,'" + TotalVal1 + "','" + TotalVal1 + "','" + TotalVal1 + "',(select tdc_dcr from tdc where tdc_cod='" + tdc1 + "'),'" + TotalIva + "','" + TotalTTI + "','','','ARMAZEM',SUBSTRING('" + horas + "',1,5),'" + dia + "',1,0,'" + dia + "','C',(select tdc_acm from tdc where tdc_cod='" + tdc1 + "'),'" + vendedor + "',99,'" + loja + "',0,'" + vendedor + "',0,0,'','',9,'',0,'','',0,1,'" + horas + "','" + dtalt + "',@id,0,0,0,1,0,0,0,0,'" + DadCar + "','" + dtalt + "',0,0,'" + tdc1 + "'+SUBSTRING('" + serie + "',3,4)+str(@id,10,0),0,0,0,'COPIA DE DOCUMENTO ORIGINAL','" + dtalt + "','','','" + TotalVal1 + "','','','',0,'','',''); ";
                                }
                            }

                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                lin = "XXX";
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                // LIN_CHV is the document key plus the line number padded to 6
                                // characters. It matches the EncaMais Chave below.
                                lin = "INSERT INTO LIN(LIN_QNT,ART_REF,LIN_DCR,LIN_PRC,LIN_DSC,LIN_DSC2,LIN_TOT,LIN_TDC,LIN_NUM,LIN_DAT,LIN_IVA,LIN_UNI,LIN_ENT,LIN_QN2,LIN_ACM,LIN_MOV,LIN_LOJ,LIN_FUN,LIN_TAL,LIN_IMP,ESTADO,LIN_LIN,LIN_TDS,LIN_CST,LIN_STK,LIN_REQ,LIN_INT,LIN_VAL,LIN_DMO,LIN_CHV,LIN_DAD,LIN_CNV,LIN_OUT,LIN_ENC,LIN_ORI,LIN_LOT,lin_siva,lin_civa,lin_mem,lin_mot,lin_viva,stk_tdc,lin_agr,dtalt)" +
                                        "" + "  VALUES('" + Quantidade + "','" + Artigo + "','" + Descricao + "','" + unidade + "',0,0,'" + Tot + "','" + tdc1 + "'+SUBSTRING('" + serie + "',3,4),@id,'" + dia + "','" + lin_Siva + "',1,'" + cliente + "','" + QntEnc + "',(select tdc_acm from tdc where tdc_cod='" + tdc1 + "'),'C','" + loja + "',0,'',0,9,'" + linha + "',0,'" + unidade + "','','" + dummy + "',0,'" + Validade + "','" + dia + "','" + tdc1 + "'+SUBSTRING('" + serie + "',3,4)+str(@id,10,0)+str(" + linha + ",6,0),'" + tdc1 + "'+SUBSTRING('" + serie + "',3,4)+str(@id,10,0),0,'',1,'','" + Lote + "','" + Tot + "','" + Val1 + "','','','" + Iva + "','E',0,'" + dtalt + "');  ";

                                lin += "INSERT INTO ArmazemMov(Artigo,Descricao,Lote,Validade,Origem,Destino,Quantidade,Tipo,Estado,operador,dtalt,Chave)" +
                                        "" + "  VALUES('" + Artigo + "','" + Descricao + "','" + Lote + "','" + Validade + "','" + Origem + "','" + Destino + "','" + Quantidade + "','" + Tipo + "',9,'" + operador + "','" + dtalt + "',newid());  ";

                                Log.e("quantidade", Quantidade);
                                Log.e("quant enc.", QntEnc);
                                // enviar quantidade e quantidade encomendada para verificar quantidade em excesso
                                if (Float.parseFloat(Quantidade) > Float.parseFloat(QntEnc)) {
                                    // A line is recorded here only when the picked quantity
                                    // exceeds the ordered quantity. The loja column takes two
                                    // characters of serie starting at position 3.
                                    lin += "  INSERT into EncaMais (Chave,Artigo,QntEnc,QntPik,data,cliente,estado,dtalt,loja) " +
                                            "values ('" + tdc1 + "'+SUBSTRING('" + serie + "',3,4)+str(@id,10,0)+str(" + linha + ",6,0),'" + Artigo + "','" + QntEnc + "','" + Quantidade + "','" + dia + "','" + cliente + "',9,GETDATE(),SUBSTRING('" + serie + "',3,2)); ";
                                }
                            }

                            Log.e("Log", "Query CAB " + cab);
                            s.addBatch(cab);

                            Log.e("Log", "Query LININS " + lin);
                            s.addBatch(lin);

                        }
                    } catch (Exception ex) {

                        // Restores autocommit so the connection is usable again after the failed
                        // line.
                        if (con != null && (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc"))) {
                            try {
                                con.rollback();
                                con.setAutoCommit(true);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                Log.e("Log", z);
                            }
                        }

                        z = "Erro - Integração falhou na linha " + linha;
                        return z;
                    }

                } while (cursor.moveToNext());
            }

            //Comeca a fazer o batch todo
            try {
                // Header and line statements run in one executeBatch and are committed together.
                // An SQLException here sets an "Erro" message, so the local document keeps its
                // state.
                s.executeBatch();
                con.commit();
                con.setAutoCommit(true);
                s.clearBatch();
                if (rs != null) rs.close();
                if (s != null) s.close();
                if (con != null) con.close();
            } catch (SQLException e) {
                e.printStackTrace();
                z = "Erro ao executar o Batch - Commit";
            }

            // The local document is marked with estado "0" only when no step produced an "Erro"
            // message.
            if (!z.startsWith("Erro")) {
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                db.updateestadoDocEnt("0", clicod, dbtipo, dborigem, inputDestino.getText().toString().trim(), tipodoc.trim());
            }

            cursor.close();
            Log.e("Log Final", z);
            return z;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Shows the field z rather than the published argument, since both carry the last
            // message.
            pDialog.setMessage(z);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // Success is detected by the absence of an "Erro" prefix, so every failure message
            // must start with "Erro".
            if (!z.startsWith("Erro")) {
                z = "Envio de Documento efectuada com Sucesso.";
            }
            Mensagem();
            releaseWakeLock();
        }

    }

}
