package com.daldadex.comgestonline.Armazem;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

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

public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity {

    String z = "";
    Cursor cursor = null;
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SqlConnectionClass connectionClass; ResultSet rs;
    PreparedStatement ps, getdbf; Connection con; Statement s;
    String seldbf, myquery;
    int idbf = 0;
    int linha = 0, numero = 0, numeroant = 0;
    String cab, lin;
    String lojcod = "", tipodoc = "";

    DatabaseHandler db = DatabaseHandler.getInstance(this);

    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private class EnviaDocumentoSQL extends AsyncTask<String,String,String>
    {
        @Override
        protected String doInBackground(String... strings) {

            ps = null;
            rs = null;
            numero = 0;
            numeroant = 0;
            linha = 0;
            lin="";
            cab = ""; myquery = "";

            float tot = 0, totc = 0, totiva = 0, totenc = 0;

            SimpleDateFormat datahw = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dataencw = datahw.format(new Date());

            SimpleDateFormat dataencl = new SimpleDateFormat("yyyy-MM-dd");
            String dataenc = dataencl.format(new Date());

            new SimpleDateFormat("HH:mm:ss").format(new Date());

            z ="Enviando Encomendas";
            publishProgress(z);
            Log.e("Log",z);

            try {
                if(AppStatus.getInstance(ArmazemDocCargaNovoClienteActivity.this).isServerAvailable()) {
                    connectionClass = new SqlConnectionClass();
                    con = connectionClass.CONN(); //Connection Object
                }
            } catch (Exception e) {
                e.printStackTrace();
                z ="Erro..";
            }
            if (con != null && (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc"))) {
                try {
                    con.setAutoCommit(false); // set auto commit to false
                    s = null;
                    s = con.createStatement();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (cursor.moveToFirst()) { // data?
                do {
                    linha = linha + 1;
                    cursor.getString(0).trim();
                    String enclinreq = sqlText(cursor.getString(1).trim());
                    String enclidescref= cursor.getString(2).trim().replace('"', '"');
                    enclidescref = enclidescref.replace("'", "''");
                    enclidescref = enclidescref.replace("`", "");
                    enclidescref = enclidescref.replace("´", "");
                    enclidescref = enclidescref.trim();
                    String enclinlot = sqlText(cursor.getString(3).trim());
                    String enclinval = sqlText(cursor.getString(4).trim());
                    cursor.getString(5).trim();
                    cursor.getString(6).trim();
                    String enclinqtd = sqlText(cursor.getString(7).trim());
                    cursor.getString(8).trim();
                    cursor.getString(9).trim();
                    cursor.getString(10).trim();
                    cursor.getString(11).trim();
                    cursor.getString(12).trim();
                    String encllinref = sqlText(cursor.getString(13).trim());
                    String encppc1 = sqlText(cursor.getString(14).trim());
                    cursor.getString(15).trim();
                    cursor.getString(16).trim();
                    String lin_iva = sqlText(cursor.getString(17).trim());
                    String lin_dsc = sqlText(cursor.getString(18).trim());
                    cursor.getString(19).trim();
                    String lin_tot = cursor.getString(20).trim();
                    String lin_ivaa = cursor.getString(21).trim();
                    String lin_civa = cursor.getString(22).trim();
                    String dad_dat = sqlText(cursor.getString(23).trim());
                    cursor.getString(24).trim();
                    String lin_qn2 = sqlText(cursor.getString(25).trim());

                    //INICIA CABEÇALHO PARA DOCUMENTO
                    tot = tot + Float.parseFloat(lin_tot.replace(",","."));
                    totiva= totiva+Float.parseFloat(lin_ivaa.replace(",","."));
                    totc = Float.parseFloat(lin_civa.replace(",","."));

                    //CRIA LINHAS PARA DOCUMENTOS
                    try {
                        totenc = totenc + totc;
                        if (con == null) {
                            z ="Erro ao ligar ao sevidor";
                            Log.e("Log",z);
                            return z;
                        }
                        else {
                            z = "Integrando Encomenda á loja nº " + lojcod + " linha:" + linha;
                            publishProgress(z);
                            Log.e("Log", "Vou conetar." );
                            // Lines go to the lie table when it already holds rows, else to LIN
                            try {
                                seldbf = "SELECT COUNT(LIN_NUM) as conta FROM lie";
                                getdbf = con.prepareStatement(seldbf);
                                rs = null;
                                rs = getdbf.executeQuery();
                                while (rs.next()) {
                                    idbf = 0;
                                    idbf = Integer.parseInt(rs.getString("conta"));
                                }
                            } catch (SQLException e) {
                                Log.e("Log","Erro ao verificar se está em Sede DBF");
                                LogtoFile.add(datah.format(new Date()) + " : " + "Erro ao verificar se está em Sede DBF" + " - " + e.getMessage());
                                e.printStackTrace();
                            }

                            if (linha == 1) {
                                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                    cab = "XXX";
                                }else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                    // Reserves the next document number and creates the header with it
                                    cab = "DECLARE @id INT ; UPDATE ser with (xlock) SET ser_num=ser_num+1, @id = ser_num+1 WHERE  ser_chv = '"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4); INSERT INTO enc(DAD_TDC,DAD_NUM,DAD_ENT,DAD_DAT,DAD_DTC,DAD_VNC,DAD_TP1,DAD_VL1,DAD_TOT,DAD_DEB,DAD_CRE,DAD_TDD,DAD_IVA,DAD_TTI,DAD_PDO,DAD_MOV,DAD_UTL,DAD_TER,DAD_CHV,DAD_VEN,ESTADO,DAD_MXL,DAD_NOM,DAD_MOR,DAD_CDP,DAD_VGT,DAD_TOT2,DAD_CNV,DAD_LOC,DAD_TDCACM,DAD_DMO,DAD_ETG,DAD_PRO,DAD_DTE,DAD_DEM,DAD_LEV,DAD_FIL,DAD_RSA,DAD_ACM,DAD_CON,DAD_DOC,DAD_ULT) VALUES('"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4),@id,'"+lojcod+"','"+dad_dat+"','"+dad_dat+"','"+dad_dat+"','1','"+totenc+"','"+totenc+"','"+totenc+"','"+totenc+"',(select tdc_dcr from tdc where tdc_cod='"+tipodoc+"'),'"+totiva+"','"+tot+"',1,'A','"+LoginActivity.dbvendedor+"','99','"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)+str(@id,10,0),'"+LoginActivity.dbvendedor+"','9','1','','','','','"+totenc+"','0','','0','"+dataenc+"','"+dataenc+"','"+dataenc+"','"+dataencw+"','"+dataencw+"','"+dataencw+"','0','COPIA DE DOCUMENTO ORIGINAL','N','',@id,'"+dataencw+"')";
                                }
                            } else {
                                // Adds this line's values to the header's totals
                                cab = "UPDATE ENC SET DAD_VL1=DAD_VL1+" + lin_civa + ",DAD_TOT=DAD_TOT+" + lin_civa +",DAD_DEB=DAD_DEB+" + lin_civa +",DAD_CRE=DAD_CRE+" + lin_civa +",DAD_TOT2=DAD_TOT2+" + lin_civa +",DAD_IVA=DAD_IVA+" + lin_ivaa +",DAD_TTI=DAD_TTI+" + lin_tot +",DAD_MXL=DAD_MXL+1 where DAD_CHV='"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)+str(@id,10,0) ;";
                            }

                            if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                                lin = "XXX";
                            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                                if (idbf > 0) {
                                    lin ="INSERT INTO lie(LIN_CNV,LIN_OUT,LIN_TDS,LIN_LOJ,LIN_QN2,LIN_UNI,LIN_FUN,LIN_IMP,LIN_STK,LIN_REQ,LIN_INT,LIN_ENC,STK_TDC,DTALT,LIN_ACM,LIN_TAL, LIN_DSC, LIN_QNT, ART_REF, LIN_DCR, LIN_PRC, LIN_TDC, LIN_LIN, LIN_NUM, LIN_ENT, LIN_DAT, LIN_TOT, LIN_IVA, LIN_CHV,LIN_DAD,LIN_MOV,LIN_DMO,LIN_CST,ESTADO,LIN_MOT,LIN_MEM,LIN_ORI,LIN_DSC2,LIN_LOT,LIN_SAT,LIN_NSAT,LIN_AGR,LIN_QPE,LIN_CXA,LIN_PAL,LIN_VIVA)  VALUES(0,0,0,'"+LoginActivity.loja+"','"+lin_qn2+"',0,0,0,'','"+enclinreq+"',0,'','',GETDATE(),(select CASE WHEN tdc_acm=0 THEN 'N' ELSE 'S' END from tdc where tdc_cod=substring('"+tipodoc+"',1,2)),'0','"+lin_dsc+"', '"+enclinqtd+"', '"+encllinref+"', '"+enclidescref+"', '"+encppc1+"', '"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4), '"+linha+"', @id, '"+lojcod+"', '"+dataenc+"', '"+lin_tot+"', '"+lin_iva+"', '"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)+str(@id,10,0)+str("+linha+",6,0),'"+tipodoc+"'+SUBSTRING('"+LoginActivity.dbserie+"',3,4)+str(@id,10,0),'A', '"+dataenc+"', '"+encppc1+"','9','','','','0','S/LOTE','0','0','0','0','0','0','0')";
                                    Log.e("lin", lin);
                                } else {
                                    lin = "INSERT INTO LIN(LIN_QNT,ART_REF,LIN_DCR,LIN_PRC,LIN_DSC,LIN_DSC2,LIN_TOT,LIN_TDC,LIN_NUM,LIN_DAT,LIN_IVA,LIN_UNI,LIN_ENT,LIN_QN2,LIN_ACM,LIN_MOV,LIN_LOJ,LIN_FUN,LIN_TAL,LIN_IMP,ESTADO,LIN_LIN,LIN_TDS,LIN_CST,LIN_STK,LIN_REQ,LIN_INT,LIN_VAL,LIN_DMO,LIN_CHV,LIN_DAD,LIN_CNV,LIN_OUT,LIN_ENC,LIN_ORI,LIN_LOT,lin_siva,lin_civa,lin_mem,lin_mot,lin_viva,stk_tdc,lin_agr,dtalt)  VALUES('" + enclinqtd + "','" + encllinref + "','" + enclidescref + "','" + encppc1 + "',0,0,'" + lin_tot + "','" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4),@id,'" + dataenc + "','" + lin_iva + "',1,'" + lojcod + "','" + lin_qn2 + "',(select tdc_acm from tdc where tdc_cod='" + tipodoc + "'),'A','" + LoginActivity.loja + "',0,'',0,9,'" + linha + "',0,'" + encppc1 + "','','" + enclinreq + "',0,'" + enclinval + "','" + dataenc + "','" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0)+str(" + linha + ",6,0),'" + tipodoc + "'+SUBSTRING('" + LoginActivity.dbserie + "',3,4)+str(@id,10,0),0,'',1,'','" + enclinlot + "','" + lin_tot + "','" + lin_civa + "','','','" + lin_ivaa + "','',0,'" + dataencw + "');  ";
                                }
                            }
                        }
                        Log.e("Log", "Query CAB " + cab);
                        s.addBatch(cab);
                        Log.e("Log", "Query LININS " + lin);
                        s.addBatch(lin);
                    } catch (Exception ex) {
                        if (con != null && (LoginActivity.dbconnector.startsWith("3bcsql") || LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc"))) {
                            try {
                                con.rollback();
                                con.setAutoCommit(true);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                Log.e("Log",z);
                            }
                        }
                        z ="Erro - Integração falhou na linha "+linha;

                        return z;
                    }

                }
                while (cursor.moveToNext()); // cursor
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

            } catch (SQLException e) {
                e.printStackTrace();
                z="Erro ao executar o Batch - Commit";
            }
            if(z.startsWith("Erro")) {
                Log.e("Erro", z);
            }
            else {
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                db.updateestadoDocSep("0", "CR");
            }
            cursor.close();
            Log.e("Log Final",z);
            return z;
        }
    }
}
