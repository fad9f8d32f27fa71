package com.daldadex.comgestonline.Armazem;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.LogtoFile;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.SqlConnectionClass;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArmazemDocCargaDocumentoActivity extends AppCompatActivity {
    String myquery;

    String cab, lin, fim, tipo = "SC", z = "";
    int numero = 0, numeroant = 0;
    private ProgressDialog pDialog;
    Cursor cursor = null;
    int linha = 0;
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    SqlConnectionClass connectionClass;
    Connection con;
    Statement s;
    PreparedStatement ps;
    ResultSet rs;

    DatabaseHandler db = DatabaseHandler.getInstance(this);

    /**
     * Sends every row of the cursor to the server database and adds each row's quantity to the
     * matching line, using the SQL for the connector named in LoginActivity.dbconnector ("3bc",
     * "sage" or "phc"). All rows share one transaction. The local document of type tipo is deleted
     * only when no step reported an error.
     */
    private class EnviaDocumento extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaDocumentoActivity.this);
            pDialog.setMessage("A Atualizar Documento...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the dialog stays up while the server transaction is open.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            ps = null;
            rs = null;
            int i = 0;
            // These are activity fields, so they are reset each time the task runs.
            numero = 0;
            numeroant = 0;
            linha = 0;
            lin = "";
            cab = "";
            myquery = "";
            String stamp = " '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "'";

            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            String abertura = " '" + sdf2.format(new Date()) + "'";

            String hora = " '" + sdf2.format(new Date()) + "'";

            sdf2 = new SimpleDateFormat("HH:mm:ss");
            hora = " '" + sdf2.format(new Date()) + "'";

            z = "Atualizando Documento";
            publishProgress(z);
            Log.e("Log", z);
            try {
                if (AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this).isServerAvailable()) {
                    connectionClass = new SqlConnectionClass();
                    con = connectionClass.CONN();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                z = "Erro ao conetar ao Servidor.";
                return z;
            }
            if (con != null) {
                try {
                    // Auto-commit is off so every row update joins one transaction. Nothing
                    // becomes permanent until the commit after the loop.
                    con.setAutoCommit(false);
                    s = null;
                    s = con.createStatement();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                    z = "Erro ao conetar ao Servidor..";
                    return z;
                }
                if (cursor.moveToFirst()) {
                    do {
                        linha++;
                        String cref = cursor.getString(1).trim(); // ref
                        String csmiq = cursor.getString(2).trim(); // design
                        String clotes = cursor.getString(3).trim(); // lote
                        String cperdesign = cursor.getString(13).trim();
                        String cfmobtq = cursor.getString(7).trim(); // quantidade
                        String cfmobno = cursor.getString(25).trim();
                        String ctm = cursor.getString(27).trim(); // chave da linha
                        String cserie = cursor.getString(30).trim(); // série do doc
                        String cnome = cursor.getString(28).trim(); // documento
                        String cuser = cursor.getString(26).trim();
                        String cmov = String.valueOf(linha);
                        List<Object> params = new ArrayList<>();

                        try {
                            if (con == null) {
                                z = "Erro ao ligar ao sevidor";
                                Log.e("Log", z);
                                return z;
                            }
                            z = "Integrando Documento";
                            publishProgress(z);
                            Log.e("Log", "Vou conetar.");
                            // A quantity that is not numeric makes new BigDecimal throw. The catch
                            // below then rolls back all rows sent so far.
                            if (LoginActivity.dbconnector.startsWith("3bc")) {
                                lin = " update lie set LIN_QN2=LIN_QN2+? where LIN_CHV=?;";
                                params.add(new BigDecimal(cfmobtq));
                                params.add(ctm);

                            } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                // Keeps cnome up to and including the "]" before " - ", to compare
                                // with the serial | document [number] key built in the SQL. For
                                // example, "A | FT [12] - Cliente" gives "A | FT [12]". If " - "
                                // is absent, indexOf gives -1 and v1 is empty.
                                String v1 = cnome.substring(0, cnome.indexOf("] - ") + 1);
                                Log.e("Log chave ", v1);
                                // The Comments column holds the running quantity. A numeric value
                                // gets the new quantity added to it. Anything else is replaced by
                                // the quantity.
                                lin = " update SaleTransactionDetails set comments= CASE WHEN TRY_CONVERT(decimal, Comments) is not null THEN COALESCE(TRY_CONVERT(decimal, Comments),0)+?" +
                                        " ELSE ? END where SaleTransactionDetails.LineItemID=? and SaleTransactionDetails.TransSerial+' | '+SaleTransactionDetails.TransDocument+' ['+CAST(SaleTransactionDetails.TransDocNumber as varchar(10))+']'=?;";
                                params.add(cfmobtq);
                                params.add(cfmobtq);
                                params.add(ctm);
                                params.add(v1);

                            } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                if (ctm.length() != 0) {
                                    // A value above 1000 targets the fi and ftma tables, otherwise
                                    // bi and boma. A non-numeric docsatenc throws and rolls back
                                    // the whole document.
                                    if (Float.parseFloat(MainScreenActivity.docsatenc) > 1000) {
                                        lin = " update fi set u_qttcrg=u_qttcrg+? where fistamp=?;\n";
                                    } else {
                                        lin = " update bi set u_qttcrg=u_qttcrg+? where bistamp=?;\n";
                                    }
                                    params.add(new BigDecimal(cfmobtq));
                                    params.add(ctm);
                                    // The second update runs only when the row has a series. Its
                                    // three parameters are appended after the first two, in
                                    // placeholder order.
                                    if (cserie.trim().length() != 0) {
                                        if (Float.parseFloat(MainScreenActivity.docsatenc) > 1000) {
                                            lin += " update ftma set u_carga=u_carga+? where fistamp=? and serie=?;\n";
                                        } else {
                                            lin += " update boma set u_carga=u_carga+? where bistamp=? and serie=?;\n";
                                        }
                                        params.add(new BigDecimal(cfmobtq));
                                        params.add(ctm);
                                        params.add(cserie);
                                    }
                                } else {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                    Date resultdate = new Date();
                                    // Takes characters 1 to 4 of meuimei, the current time and
                                    // linha padded to four places. The spaces become zeros on the
                                    // next line, so linha 7 ends as "0007". A meuimei shorter than
                                    // 5 characters throws.
                                    String nun = "CG" + LoginActivity.meuimei.substring(1, 5) + sdf.format(resultdate) + String.format("%4s", Integer.valueOf(linha));
                                    String bi_stamp = nun.replace(" ", "0");
                                    i++;
                                    if (cuser.length() != 0 || ctm.length() == 0) {
                                        // The COL_LENGTH check makes the insert a no-op when
                                        // u_ftcarga has no stamp column. The stamp is built on the
                                        // server as "CG" + 18 characters of newid() + i padded to
                                        // four.
                                        lin = "if (COL_LENGTH('u_ftcarga','stamp') IS NOT NULL)\n" +
                                                "insert into u_ftcarga ([stamp],[ftstamp],[fistamp],[ref],[serie],[lote],[design],[qtt],[user]) " +
                                                "values (CONCAT('CG',LEFT(newid(),18),'" + String.format("%4s", Integer.valueOf(i)) + "'),?,?,?,?,?,?,?,?)\n";
                                        params.add(cnome);
                                        params.add(ctm);
                                        params.add(cref);
                                        params.add(cserie);
                                        params.add(clotes);
                                        params.add(csmiq);
                                        params.add(cfmobtq);
                                        params.add(LoginActivity.dbvendedor);
                                    }
                                }
                            }

                            Log.e("Log", "Query Update " + lin);
                            LogtoFile.add(datah.format(new Date()) + " : Query Update ::: " + lin);
                            ps = con.prepareStatement(lin);
                            // JDBC parameters are 1-based, so params must be filled in the same
                            // order as the ? marks in lin.
                            for (int k = 0; k < params.size(); k++) {
                                ps.setObject(k + 1, params.get(k));
                            }
                            ps.execute();
                            ps.close();
                        } catch (Exception e) {
                            if (con != null) {
                                try {
                                    con.rollback();
                                    con.setAutoCommit(true);
                                } catch (SQLException e1) {
                                    e1.printStackTrace();
                                    Log.e("Log", z);
                                }
                            }
                            z = "Erro - Integração falhou na chave " + ctm + "\r\n" + e.getMessage();
                            LogtoFile.add(datah.format(new Date()) + " : Erro - Integração falhou na chave " + ctm + " " + e.getMessage());
                            LogtoFile.add(datah.format(new Date()) + " : Erro ao executar : " + lin);
                            return z;
                        }

                    } while (cursor.moveToNext());
                }

                try {
                    fim = "";
                    if (LoginActivity.dbconnector.startsWith("3bc")) {
                        fim = "";
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {

                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        fim = "";
                    }
                    if (fim.length() != 0) {
                        s.addBatch(fim);
                    }
                    // executeBatch and commit make all the row updates permanent together. A
                    // failure here rolls all of them back.
                    s.executeBatch();
                    con.commit();
                    con.setAutoCommit(true);
                    s.clearBatch();
                    if (rs != null) rs.close();
                    if (s != null) s.close();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                    z = "Erro ao executar o Batch - Commit";

                    try {
                        con.rollback();
                        con.setAutoCommit(true);
                        s.clearBatch();
                        if (rs != null) rs.close();
                        if (s != null) s.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        Log.e("Log", z);
                    }
                }
            }
            // Deletion depends only on the text of z, which every error path sets to start with
            // "Erro".
            if (z.startsWith("Erro")) {
                Log.e("Erro", z);
            } else {
                //Apaga Documento
                DatabaseHandler.myquery = LoginActivity.dbprofile;
                db.deletedocMovTipo(LoginActivity.dbprofile, tipo);
            }
            cursor.close();
            Log.e("Log Final", z);
            return z;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Shows the field z rather than the published values. The field holds the same text.
            pDialog.setMessage(z);
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            pDialog.dismiss();
            // Se tudo OK avisar que foi tudo enviado com sucesso.
            if (!z.startsWith("Erro")) {
                z = "Envio de Documento efectuada com Sucesso.";
                MainScreenActivity.tenhodados = 0;
            }
            Mensagem();
            releaseWakeLock();
        }
    }

}
