package com.daldadex.comgestonline;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity {

    DatabaseHandler db = DatabaseHandler.getInstance(ArmazemDocCargaNovoClienteActivity.this);
    SqlConnectionClass connectionClass;

    private ProgressDialog pDialog;

    String z = "";
    String lojcod = "";
    String tipodoc = "";
    Connection con;
    String lin;
    String cab;
    String myquery;
    String seldbf;
    int idbf = 0;

    int numero = 0;
    int numeroant = 0;

    Cursor cursor = null;

    int linha = 0;
    PreparedStatement ps;
    ResultSet rs;

    PreparedStatement getdbf;
    Statement s;
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    private String sqlText(String value) {
        return value.replace("'", "''");
    }

    private class EnviaDocumentoSQL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
            pDialog.setMessage("A Enviar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            ps = null;
            rs = null;

            float soma_iva = 0;
            float soma_total = 0;
            float soma_tot = 0;

            numero = 0;
            numeroant = 0;

            linha = 0;

            lin = "";
            cab = "";
            myquery = "";

            SimpleDateFormat dtsql = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dtj = new Date();
            String datajava = dtsql.format(dtj);

            SimpleDateFormat dtsql2 = new SimpleDateFormat("yyyy-MM-dd");
            Date dtj2 = new Date();
            String datajava2 = dtsql2.format(dtj2);

            SimpleDateFormat dtsql3 = new SimpleDateFormat("HH:mm:ss");
            Date dtj3 = new Date();
            String horajava = dtsql3.format(dtj3);

            z = "Enviando Encomendas";
            publishProgress(z);
            Log.e("Log", z);

            try {
                if (con == null) {
                    if (!AppStatus.getInstance(ArmazemDocCargaNovoClienteActivity.this).isServerAvailable()) { //Caso não detete o ip a ligar ao servidor.
                    } else { //Se já chegou aqui é porque tem ligação a isto
                        connectionClass = new SqlConnectionClass();
                        con = connectionClass.CONN();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                z = "Erro..";
            }

            if (con != null && (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc"))) {

                try {

                    con.setAutoCommit(false);
                    s = null;
                    //Inicializar o Statement
                    s = con.createStatement();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (cursor.moveToFirst()) {

                do {

                    linha++;

                    String loja = cursor.getString(0).trim();
                    String artigo = sqlText(cursor.getString(1).trim());
                    String lade = cursor.getString(2).trim()
                            .replace('"', '"')
                            .replace("'", "''")
                            .replace("`", "")
                            .replace("´", "")
                            .trim();
                    String codigo = sqlText(cursor.getString(3).trim());
                    String lexterior = sqlText(cursor.getString(4).trim());
                    String senhavenda = cursor.getString(5).trim();
                    String un2 = cursor.getString(6).trim();
                    String qt2 = sqlText(cursor.getString(7).trim());

                    String dataent = cursor.getString(8).trim();

                    String tipo = cursor.getString(9).trim();
                    String caixa = cursor.getString(10).trim();
                    String ln = cursor.getString(11).trim();
                    String motivo_Desc = cursor.getString(12).trim();

                    String iva_desc = sqlText(cursor.getString(13).trim());
                    String iva_list = sqlText(cursor.getString(14).trim());
                    String armazem_col = cursor.getString(15).trim();
                    String cod_mot_isento = cursor.getString(16).trim();

                    String preco = sqlText(cursor.getString(17).trim());
                    String desconto = sqlText(cursor.getString(18).trim());
                    String lote = cursor.getString(19).trim();
                    String tot = cursor.getString(20).trim();

                    String ivav = cursor.getString(21).trim();
                    String totiva = cursor.getString(22).trim();
                    String data = sqlText(cursor.getString(23).trim());
                    String campanha = cursor.getString(24).trim();

                    String campanha2 = sqlText(cursor.getString(25).trim());


                    soma_tot = soma_tot + Float.parseFloat(tot.replace(",","."));
                    soma_iva = soma_iva + Float.parseFloat(ivav.replace(",","."));
                    soma_total = soma_total + Float.parseFloat(totiva.replace(",","."));



                    try {

                        if (con == null) {
                            z = "Erro ao ligar ao sevidor";
                            Log.e("Log",z);
                            return z;
                        } else {

                            z = "Integrando Encomenda á loja nº " + lojcod + " linha:" + linha;
                            publishProgress(z);
                            Log.e("Log", "Vou conetar.");


                            try {

                                seldbf = "SELECT COUNT(LIN_NUM) as conta FROM lie" ;

                                getdbf=con.prepareStatement(seldbf);
                                rs=null;
                                rs=getdbf.executeQuery();
                                while(rs.next()) {
                                    idbf=0;
                                    idbf =  Integer.parseInt(rs.getString("conta"));

                                }
                            }
                            catch (SQLException se) {
                                // Handle any driver errors

                                Log.e("Log", "Erro ao verificar se está em Sede DBF");
                                String errolog=datah.format(new Date())+" : Erro ao verificar se está em Sede DBF - "+se.getMessage();
                                LogtoFile.add(errolog);
                                se.printStackTrace();

                            }


                            if (linha == 1) {

                                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                    cab = "XXX";
                                } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                    cab = "DECLARE @id INT ; " +
                                            "UPDATE ser with (xlock)" +
                                            " SET ser_num=ser_num+1, @id = ser_num+1 WHERE  ser_chv = '" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4);" +
                                            " INSERT INTO enc(DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_DTC,DAD_VNC,DAD_TP1,DAD_VL1,DAD_TOT,DAD_DEB,DAD_CRE,DAD_TDD,DAD_IVA,DAD_TTI,DAD_PDO,DAD_MOV,DAD_UTL,DAD_TER,DAD_CHV,DAD_VEN,ESTADO,DAD_MXL,DAD_NOM,DAD_MOR,DAD_CDP,DAD_VGT,DAD_TOT2,DAD_CNV,DAD_LOC,DAD_TDCACM,DAD_DMO,DAD_ETG,DAD_PRO,DAD_DTE,DAD_DEM,DAD_LEV,DAD_FIL,DAD_RSA,DAD_ACM,DAD_CON,DAD_DOC,DAD_ULT)"+
                                            " VALUES('" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4),@id,'" + lojcod + "','" + data + "','" + data + "','" + data + "','1','" +  soma_total+ "','" +  soma_total+ "','" +  soma_total+ "','" +  soma_total+ "',(select tdc_dcr from tdc where tdc_cod='" + tipodoc + "'),'" +  soma_iva+ "','" +  soma_tot+ "',1,'A','" + LoginActivity.dbvendedor + "','99','" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0),'" + LoginActivity.dbvendedor + "','9','1','','','','','" + soma_total + "','0','','0','" + datajava2 + "','" + datajava2 + "','" + datajava2 + "','" + datajava + "','" + datajava + "','" + datajava + "','0','COPIA DE DOCUMENTO ORIGINAL','N','',@id,'" + datajava + "')";
                                }

                            } else {

                                cab = "UPDATE ENC SET DAD_VL1=DAD_VL1+" + totiva + ",DAD_TOT=DAD_TOT+" + totiva + ",DAD_DEB=DAD_DEB+" + totiva + ",DAD_CRE=DAD_CRE+" + totiva + ",DAD_TOT2=DAD_TOT2+" + totiva + ",DAD_IVA=DAD_IVA+" + ivav + ",DAD_TTI=DAD_TTI+" + tot + ",DAD_MXL=DAD_MXL+1 where DAD_CHV='" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0) ;";
                            }

                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                lin = "XXX";
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {

                                if (idbf > 0)
                                {
                                    lin = "INSERT INTO lie(LIN_CNV,LIN_OUT,LIN_TDS,LIN_LOJ,LIN_QN2,LIN_UNI,LIN_FUN,LIN_IMP,LIN_STK,LIN_REQ,LIN_INT,LIN_ENC,STK_TDC,DTALT,LIN_ACM,LIN_TAL, LIN_DSC, LIN_QNT, ART_REF, LIN_DCR, LIN_PRC, LIN_TDC, LIN_LIN, LIN_NUM, LIN_ENT, LIN_DAT, LIN_TOT, LIN_IVA, LIN_CHV,LIN_DAD,LIN_MOV,LIN_DMO,LIN_CST,ESTADO,LIN_MOT,LIN_MEM,LIN_ORI,LIN_DSC2,LIN_LOT,LIN_SAT,LIN_NSAT,LIN_AGR,LIN_QPE,LIN_CXA,LIN_PAL,LIN_VIVA)  VALUES(0,0,0,'" + LoginActivity.loja + "','"+ campanha2 +"',0,0,0,'','" + artigo + "',0,'','',GETDATE(),(select CASE WHEN tdc_acm=0 THEN 'N' ELSE 'S' END from tdc where tdc_cod=substring('" + tipodoc + "',1,2)),'0','" + desconto + "', '" + qt2 + "', '" + iva_desc + "', '" + lade + "', '" + iva_list + "', '" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4), '" + linha + "', @id, '" + lojcod + "', '" + datajava2 + "', '" + tot + "', '" + preco + "', '" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0)+str(" + linha + ",6,0),'" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0),'A', '" + datajava2 + "', '" + iva_list + "','9','','','','0','S/LOTE','0','0','0','0','0','0','0')";
                                    Log.e("lin", lin);
                                }
                                else
                                {
                                    lin = "INSERT INTO LIN(LIN_QNT,ART_REF,LIN_DCR,LIN_PRC,LIN_DSC,LIN_DSC2,LIN_TOT,LIN_TDC,LIN_NUM,LIN_DAT,LIN_IVA,LIN_UNI,LIN_ENT,LIN_QN2,LIN_ACM,LIN_MOV,LIN_LOJ,LIN_FUN,LIN_TAL,LIN_IMP,ESTADO,LIN_LIN,LIN_TDS,LIN_CST,LIN_STK,LIN_REQ,LIN_INT,LIN_VAL,LIN_DMO,LIN_CHV,LIN_DAD,LIN_CNV,LIN_OUT,LIN_ENC,LIN_ORI,LIN_LOT,lin_siva,lin_civa,lin_mem,lin_mot,lin_viva,stk_tdc,lin_agr,dtalt)  VALUES('" + qt2 + "','" + iva_desc + "','" + lade + "','" + iva_list + "',0,0,'" + tot + "','" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4),@id,'" + datajava2 + "','" + preco + "',1,'" + lojcod + "','" + campanha2 + "',(select tdc_acm from tdc where tdc_cod='" + tipodoc + "'),'A','" + LoginActivity.loja + "',0,'',0,9,'" + linha + "',0,'"+iva_list+"','','" + artigo + "',0,'"+lexterior+"','" + datajava2 + "','" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0)+str(" + linha + ",6,0),'" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0),0,'',1,'','" + codigo + "','" + tot + "','" + totiva + "','','','" + ivav + "','',0,'" + datajava + "');  ";
                                }
                            }

                            Log.e("Log", "Query CAB " + cab);
                            s.addBatch(cab);

                            Log.e("Log", "Query LININS " + lin);
                            s.addBatch(lin);


                        }

                    } catch (Exception e) {
                        try {

                            if (con == null) {

                            } else if (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc")) {

                                con.rollback();
                                con.setAutoCommit(true);
                            }

                        } catch (SQLException e1) {
                            e1.printStackTrace();
                            Log.e("Log", z);

                        }

                        z = "Erro - Integração falhou na linha " + linha;
                        return z;

                    }

                } while (cursor.moveToNext());
            }

            try {

                s.executeBatch();
                con.commit();
                con.setAutoCommit(true);

                s.clearBatch();
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();

                }

            } catch (SQLException se) {

                se.printStackTrace();
                z = "Erro ao executar o Batch - Commit";
            }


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

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            pDialog.setMessage(z);
        }

        @Override
        protected void onPostExecute(String values) {

            super.onPostExecute(values);
            pDialog.dismiss();

            if (!z.startsWith("Erro")) {
                z = "Envio de Documento efectuada com Sucesso.";
            }

            Mensagem();
            releaseWakeLock();
        }
    }

}
