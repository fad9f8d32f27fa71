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

public class ArmazemDocCompraActivity extends AppCompatActivity {


    EditText inputDestino;
    DatabaseHandler db = DatabaseHandler.getInstance(this);

    String z = "";
    String forcod ="";
    String tipodoc ="";
    String dborigem="DocEntrada";
    String dbtipo="E";

    ResultSet rs;
    Statement s;
    Connection con;
    PreparedStatement ps;
    SqlConnectionClass connectionClass;
    String myquery;
    private ProgressDialog pDialog;
    String cab,lin;

    int numero=0;
    int numeroant=0;
    Cursor cursor = null;
    int linha=0;

    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private class EnviaDocCompraSQL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connectionClass = new SqlConnectionClass();
            con = connectionClass.CONN();
            pDialog = new ProgressDialog(ArmazemDocCompraActivity.this);
            pDialog.setMessage("A Enviar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            ps = null;
            rs = null;
            float totenc = 0;
            float totbase = 0;
            float TotCliFor=0;
            numero =0;
            numeroant=0;
            linha=0;
            lin="";
            cab="";

            myquery ="";

            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = new Date();
            String data = dateFormat1.format(date1);

            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
            Date date2 = new Date();
            String data1 = dateFormat2.format(date2);

            SimpleDateFormat dateFormat3 = new SimpleDateFormat("HH:mm:ss");
            Date date3 = new Date();
            String hora = dateFormat3.format(date3);

            z = "A Criar Documento";
            publishProgress(z);
            Log.e("Log", z);

            if (con != null && (LoginActivity.dbconnector.startsWith("3bcsql")||LoginActivity.dbconnector.startsWith("sage")||LoginActivity.dbconnector.startsWith("phc")))
            {
                try {
                    con.setAutoCommit(false); // set auto commit to false
                    s = null;

                    s = con.createStatement();

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (cursor.moveToFirst()) {
                do {
                    linha = linha +1;

                    String chave = cursor.getString(0).trim();
                    String empresa = sqlText(cursor.getString(1).trim());
                    String referencia = cursor.getString(2).trim().replace('"','"').replace("'", "''").replace("`","").replace("´","").trim();
                    String lote = sqlText(cursor.getString(3).trim());
                    String validade = sqlText(cursor.getString(4).trim());
                    String locorigem = sqlText(cursor.getString(5).trim());
                    String locdestino = sqlText(cursor.getString(6).trim());
                    String quantidade = sqlText(cursor.getString(7).trim());
                    String embalagem = sqlText(cursor.getString(8).trim());
                    String conversao = cursor.getString(9).trim();
                    String CampoCli = sqlText(cursor.getString(10).trim());
                    String MotivoMov = cursor.getString(11).trim();
                    String TipoDoc = cursor.getString(12).trim();
                    String codigo1 = sqlText(cursor.getString(13).trim());
                    String designacao = sqlText(cursor.getString(14).trim());
                    String ficheiro = cursor.getString(15).trim();
                    String regiva = sqlText(cursor.getString(16).trim().split("\\-")[0].replace(" ",""));
                    String preco = sqlText(cursor.getString(17).trim());
                    String somaquantidade = cursor.getString(18).trim();
                    String somaprecario = cursor.getString(19).trim();
                    String sumtotqnt = cursor.getString(20).trim();
                    String sumtotligiva = cursor.getString(21).trim();
                    String sumtotiva = cursor.getString(22).trim();
                    String sumtotdoc = sqlText(cursor.getString(23).trim());
                    String sumiva = sqlText(cursor.getString(24).trim());
                    String encomenda = sqlText(cursor.getString(25).trim());



                    totbase = totbase +  Float.parseFloat(sumtotqnt.replace(",","."));
                    totenc = totenc +  Float.parseFloat(sumtotligiva.replace(",","."));
                    TotCliFor = TotCliFor +  Float.parseFloat(sumtotiva.replace(",","."));

                    try {



                        if (con == null) {
                            z = "Erro ao ligar ao sevidor";
                            Log.e("Log", z);
                            return z;
                        } else {
                            z = "Integrando Documento do fornecedor nº " + forcod+" linha:" + chave;
                            publishProgress(z);
                           Log.e("Log", "Vou conetar.");

                            if (linha != 1) {
                                // Following lines add their totals to the document header created by the first line
                                cab =   "UPDATE DAD SET DAD_VL1=DAD_VL1+" + sumtotiva +
                                        ",DAD_TOT=DAD_TOT+" + sumtotiva +
                                        ",DAD_DEB=DAD_DEB+" + sumtotiva +
                                        ",DAD_CRE=DAD_CRE+" + sumtotiva +
                                        ",DAD_TOT2=DAD_TOT2+" + sumtotiva +
                                        ",DAD_IVA=DAD_IVA+" + sumtotligiva +
                                        ",DAD_TTI=DAD_TTI+" + sumtotqnt +
                                        ",DAD_MXL=DAD_MXL+1 where DAD_CHV='"+regiva+"'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0) ;";
                            } else if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                cab = "XXX";
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                cab =   "DECLARE @id INT ;" +
                                        " UPDATE ser with (xlock) SET ser_num=ser_num+1, @id = ser_num+1 WHERE  ser_chv = '"+regiva+"'+SUBSTRING('" + LoginActivity.dbserie + "',3,4);" +
                                        " INSERT INTO DAD(DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_TP1,DAD_TP2,DAD_VL1,DAD_VL2," +
                                        "DAD_DSC,DAD_TOT,DAD_DEB,DAD_CRE,DAD_TDD,DAD_IVA,DAD_TTI,DAD_CRG,DAD_DES,DAD_EXP," +
                                        "DAD_HRC,DAD_DTC,DAD_PDO,DAD_PGO,DAD_VNC,DAD_MOV,DAD_ACM,DAD_UTL,DAD_TER,DAD_LOJ," +
                                        "DAD_RET,DAD_VEN,DAD_COM,DAD_MCA,DAD_REQ,DAD_ENC,ESTADO" +
                                        ",DAD_ORI,DAD_BAL,DAD_MEM,DAD_OBS,DAD_CUA,DAD_FTC,DAD_TEM,DAD_ULT,DAD_DOC,DAD_FIL," +
                                        "DAD_SES,DAD_UT2,DAD_MXL,DAD_TP3,DAD_TP4,DAD_VL3,DAD_VL4,DAD_CON,DAD_DMO,DAD_PNT," +
                                        "DAD_CAR,DAD_CHV,DAD_CNV,DAD_DCA,DAD_VER,DAD_RSA,DAD_DER,DAD_MOT,DAD_VGT,DAD_TOT2," +
                                        "DAD_NOM,DAD_MOR,DAD_CDP,dad_tdcacm,DAD_loc,dad_pai,dad_APL)" +
                                        " VALUES('"+regiva+"'+SUBSTRING('" + LoginActivity.dbserie + "',3,4),@id,'" + sqlText(forcod) +
                                        "','" + sumtotdoc + "',1,0,'" + TotCliFor + "',0,0,'" + TotCliFor + "','" + TotCliFor + "','" + TotCliFor +
                                        "',(select tdc_dcr from tdc where tdc_cod='"+regiva+"'),'" + totenc + "','" + totbase + "','','','ARMAZEM',SUBSTRING('" + hora + "',1,5)," +
                                        "'" + data1 + "',1,0,'" + data1 + "','C',(select tdc_acm from tdc where tdc_cod='"+regiva+"')," +
                                        "'" + LoginActivity.dbvendedor + "',99,'"+LoginActivity.loja+"',0,'"+LoginActivity.dbvendedor+"',0,0,'','',9,'',0,'','',0,1,'" + hora + "','" + data + "',@id,0,0,0" +
                                        ",1,0,0,0,0,'" + sumiva + "','" + data + "',0,0,'"+regiva+"'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0)," +
                                        "0,0,0,'COPIA DE DOCUMENTO ORIGINAL','" + data + "','','','" + TotCliFor + "','','','',0,'','',''); ";
                            }

                            if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                lin = "XXX";
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                lin =   "INSERT INTO LIN(LIN_QNT,ART_REF,LIN_DCR,LIN_PRC,LIN_DSC,LIN_DSC2,LIN_TOT,LIN_TDC,LIN_NUM," +
                                        "LIN_DAT,LIN_IVA,LIN_UNI,LIN_ENT,LIN_QN2,LIN_ACM,LIN_MOV,LIN_LOJ,LIN_FUN,LIN_TAL,LIN_IMP," +
                                        "ESTADO,LIN_LIN,LIN_TDS,LIN_CST,LIN_STK,LIN_REQ,LIN_INT,LIN_VAL,LIN_DMO,LIN_CHV,LIN_DAD," +
                                        "LIN_CNV,LIN_OUT,LIN_ENC,LIN_ORI,LIN_LOT,lin_siva,lin_civa," +
                                        "lin_mem,lin_mot,lin_viva,stk_tdc,lin_agr,dtalt) " +
                                        " VALUES('"+quantidade+"','"+codigo1+"','"+referencia+"','"+designacao+"',0,0,'"+sumtotqnt+"','"+regiva+"'+SUBSTRING('" + LoginActivity.dbserie + "',3,4),@id," +
                                        "'"+data1+"','"+preco+"',1,'"+sqlText(forcod)+"','"+encomenda+"',(select tdc_acm from tdc where tdc_cod='"+regiva+"')," +
                                        "'C','"+LoginActivity.loja+"',0,'',0,9,'"+linha+"',0,'"+designacao+"','','"+empresa+"',0,'"+validade+"'," +
                                        "'"+data1+"','"+regiva+"'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0)+str("+linha+",6,0),'"+regiva+"'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0),0,'',1,'','"+lote+"','"+sumtotqnt+"','"+sumtotiva+"','','','"+sumtotligiva+"','E',0,'" + data + "');" +

                                        "  INSERT INTO ArmazemMov(Artigo,Descricao,Lote,Validade,Origem,Destino,Quantidade,Tipo,Estado,operador,dtalt,Chave) " +
                                        " VALUES('"+codigo1+"','"+referencia+"','"+lote+"','"+validade+"','"+locorigem+"','"+locdestino+"','"+quantidade+"','"+embalagem+"',9,'"+CampoCli+"','"+data+"',newid());  ";

                                Log.e("quantidade", quantidade);
                                Log.e("quant enc.", encomenda);

                                // Quantity received above the ordered quantity
                                if (Float.parseFloat(quantidade)>Float.parseFloat(encomenda)){

                                    lin = lin + "  INSERT into EncaMais (Chave,Artigo,QntEnc,QntPik,data,fornecedor,estado,dtalt,loja) values " +
                                            "('"+regiva+"'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0)+str("+linha+",6,0),'"+codigo1+"','"+encomenda+"','"+quantidade+"','" + data1 + "','"+sqlText(forcod)+"',9,GETDATE(),SUBSTRING('" + LoginActivity.dbserie + "',3,2)); ";
                                }

                            }

                            Log.e("Log", "Query CAB " + cab);
                            s.addBatch(cab);
                            Log.e("Log", "Query LININS " + lin);
                            s.addBatch(lin);
                        }

                    } catch (Exception e) {
                        if (con != null && (LoginActivity.dbconnector.startsWith("3bcsql")||LoginActivity.dbconnector.startsWith("sage")||LoginActivity.dbconnector.startsWith("phc")))
                        {
                            try {
                                // do rollback
                                con.rollback();
                                con.setAutoCommit(true);
                            } catch (SQLException ex) {
                                ex.printStackTrace();
                                Log.e("Log", z);
                            }
                        }
                        z = "Erro - Integração falhou na linha "+linha;
                        return z;
                    }

                } while (cursor.moveToNext());
            }

            try {
                s.executeBatch();
                con.commit();
                con.setAutoCommit(true);
                s.clearBatch();
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
                if (con != null)
                    con.close();

            } catch (SQLException e2) // Caso ocorra uma Exception
            {
                e2.printStackTrace();
                z = "Erro ao executar o Batch - Commit";
            }

            if (!z.startsWith("Erro")) {
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                db.updateestadoDocEnt("0", forcod,dbtipo,dborigem,inputDestino.getText().toString().trim(),tipodoc.trim());
            }

            cursor.close();
            Log.e("Log Final",z);
            return z;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            pDialog.setMessage(z);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            if (!z.startsWith("Erro")) {
                z = "Envio de Documento efectuada com Sucesso.";
            }
            Mensagem();
            releaseWakeLock();
        }
    }
}
