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

import org.json.JSONArray;
import org.json.JSONObject;

public class ArmazemDocCompraActivity extends AppCompatActivity {
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    EditText inputDestino;
    String z = "";
    String myquery, forcod = "", tipodoc = "";
    Connection con;
    SqlConnectionClass connectionClass;
    PreparedStatement ps;
    ResultSet rs;
    Statement s;
    String dborigem = "DocEntrada";
    String dbtipo = "E";
    String lin, cab;
    int numero = 0, numeroant = 0;
    Cursor cursor = null;
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    int linha = 0;
    private ProgressDialog pDialog;

    private class EnviaDocCompra3BC extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCompraActivity.this);
            pDialog.setMessage("A Criar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override

        protected String doInBackground(String... params) {
            // The task works on activity fields, so they are reset here to keep values from an
            // earlier run out of this one.
            numero = 0;
            numeroant = 0;
            linha = 0;
            lin = "";
            cab = "";
            myquery = "";

            JSONObject linhas = new JSONObject();
            JSONObject jsonreturn = new JSONObject();
            JSONObject lin1 = new JSONObject();
            JSONArray jsonArr = new JSONArray();

            SimpleDateFormat sdfh = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sdfh.format(new Date());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String data = sdf.format(new Date());

            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
            String hora = sdf2.format(new Date());

            String tipeqpdoc = "", lojadoc = "";


            z = "A Criar Documento";
            publishProgress(z);
            Log.e("Log", z);

            // The connection is opened once and kept in the field. A null result is reported per
            // line below, not here.
            if (con == null) {
                connectionClass = new SqlConnectionClass();
                con = connectionClass.CONN();
            }
            ps = null;
            rs = null;

            // With no rows, nothing is sent, and z still holds the progress text when it is
            // returned.
            if (cursor.moveToFirst()) {
                do {
                    linha++;
                    String parcodimp = cursor.getString(0).trim();
                    String codart = cursor.getString(1).trim();
                    String numlote = cursor.getString(2).trim().replace('"', '\"').replace("'", "''").replace("`", "").replace("´", "").trim();
                    String rastoprestab = cursor.getString(3).trim();
                    String rastvet = cursor.getString(4).trim();
                    String rastrel = cursor.getString(5).trim();
                    String locarm = cursor.getString(6).trim();
                    String rastquant = cursor.getString(7).trim();
                    String faltas = cursor.getString(8).trim();
                    String rastatdat = cursor.getString(9).trim();
                    String parvp7 = cursor.getString(10).trim();
                    String dsclinhapc = cursor.getString(11).trim();
                    String clilin = cursor.getString(12).trim();
                    String dttin = cursor.getString(13).trim();
                    String dttfi = cursor.getString(14).trim();
                    String tipeqp = cursor.getString(15).trim();
                    // Only the text before the first '-' is kept, with spaces removed: "AB -
                    // Compras" gives "AB".
                    String pesoggr = cursor.getString(16).trim().split("\\-")[0].replace(" ", "");
                    String resqua = cursor.getString(17).trim();
                    String fatman = cursor.getString(18).trim();
                    String aporad = cursor.getString(19).trim();
                    String oftdat = cursor.getString(20).trim();
                    String numeroca = cursor.getString(21).trim();
                    String numeroCx = cursor.getString(22).trim();
                    String pesolt = cursor.getString(23).trim();
                    String numeroPe = cursor.getString(24).trim();
                    String codint = cursor.getString(25).trim();
                    String observacao = cursor.getString(31).trim();
                    cursor.getString(32).trim();


                    // Comma decimals are accepted: "2,5" is read as 2.5.
                    Float Ca = Float.parseFloat(oftdat.replace(",", "."));
                    Float Cx = Float.parseFloat(numeroca.replace(",", "."));
                    Float Pe = Float.parseFloat(numeroCx.replace(",", "."));

                    try {
                        if (con == null) {

                            z = "Erro ao ligar ao sevidor";
                            Log.e("Log", z);
                            return z;
                        } else {

                            z = "Integrando Documento do fornecedor nº " + forcod + " linha:" + parcodimp;
                            publishProgress(z);
                            Log.e("Log", "Vou conetar.");

                            String art, artpis, qtd, loja, locarm1, preco, dsclinha;

                            // The header is built from the first row only. Its series key,
                            // observation, equipment type and shop apply to the whole document.
                            if (linha == 1) {
                                tipeqpdoc = tipeqp;
                                lojadoc = LoginActivity.lojatrab;
                                // The two ? are bound to tipeqpdoc and lojadoc just before
                                // execution. ##linhas## is replaced with the JSON lines once every
                                // row has been read.
                                SqlConnectionClass.sqlquery = "DECLARE @serie as char(4) = (select top 1 ser_def from par);\nDECLARE @documento as char(2) = (SELECT top 1 ser_tdc FROM ser inner join tdc on ser_tdc=tdc_cod and inativo=0 and tdc_mov='C' WHERE ser_chv='" + pesoggr.replace("'", "''") + "'+@serie);\nif @documento is not null\nexec [Criadoc] @documento,@serie,?,?,1,'" + observacao.replace("'", "''") + "',0,'##linhas##'\nelse\nselect 'Erro - O Documento/Serie não existe' as erro\n";
                            }
                            art = cursor.getString(1).trim();
                            artpis = cursor.getString(1).trim();
                            qtd = cursor.getString(7).trim(); //Quantidade
                            loja = LoginActivity.lojatrab;
                            locarm1 = cursor.getString(6).trim(); //Localização
                            preco = "-1";
                            dsclinha = "0";

                            JSONObject artig = new JSONObject();

                            artig.put("artigo", art);
                            artig.put("artpis", artpis);
                            artig.put("quantidade", qtd);
                            artig.put("loja", loja);
                            artig.put("localarm", locarm1);
                            artig.put("preco", preco);
                            artig.put("dsclinha", dsclinha);
                            // Property and validity are sent together only when a validity is
                            // present. Otherwise the line carries the fixed validity 1900-01-01.
                            if (cursor.getString(4).trim().length() != 0) {
                                artig.put("propriedade", cursor.getString(3).trim());
                                artig.put("validade", cursor.getString(4).trim());
                            } else {
                                if (cursor.getString(4).trim().length() != 0) {
                                    artig.put("validade", cursor.getString(4).trim());
                                } else {
                                    artig.put("validade", "1900-01-01");
                                }
                            }
                            jsonArr.put(artig);
                        }
                    } catch (Exception ex) {
                        // A failing row ends the task before anything is sent to the server.
                        z = "Erro - Integração falhou na linha " + linha;

                        return z;
                    }

                } while (cursor.moveToNext());

                try {
                    linhas.put("lines", jsonArr);
                    // the lines go into a quoted T-SQL literal, so single quotes are doubled
                    SqlConnectionClass.sqlquery = SqlConnectionClass.sqlquery.replace("##linhas##", linhas.toString().replace("'", "''"));
                    // This runs once for the whole document, after every row has been added to
                    // jsonArr.
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    ps.setString(1, tipeqpdoc);
                    ps.setString(2, lojadoc);
                    rs = ps.executeQuery();

                    LogtoFile.add(datah.format(new Date()) + " : Criando o documento : " + SqlConnectionClass.sqlquery);

                } catch (Exception e) {
                    e.printStackTrace();
                    z = "Erro ao executar o Batch - Commit";
                }

                try {
                    // If execution failed above, rs is still null. The resulting
                    // NullPointerException replaces the earlier message with the one in its
                    // handler.
                    while (rs.next()) {

                        try {
                            // An empty erro column means the document was created. Document "FC",
                            // series "A1" and number "15" are shown as "FCA1/15".
                            if (rs.getString("erro").trim().length() == 0) {
                                z = "Documento criado com sucesso \n" + rs.getString("documento").trim() + rs.getString("serie").trim() + "/" + rs.getString("numero").trim();
                            } else {
                                z = "Erro ao criar o documento.\n" + rs.getString("erro").trim();
                            }

                        } catch (Exception ex) {
                        }
                    }

                    if (rs != null) rs.close();
                    if (ps != null) ps.close();
                    if (con != null) con.close();

                } catch (SQLException e) {
                    e.printStackTrace();
                    z = "Erro ao executar o Batch - Commit";
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    z = "Erro ao executar a Query no Servidor";
                }

                //Atualiza o estado do Documento

                if (!z.startsWith("Erro")) {
                    // The profile is placed in DatabaseHandler.myquery before the update, which
                    // runs against that shared field.
                    DatabaseHandler.myquery = LoginActivity.dbprofile;
                    db.updateestadoDocEnt("0", forcod, dbtipo, dborigem, inputDestino.getText().toString().trim(), tipodoc.trim());
                }
            }
            cursor.close();
            Log.e("Log Final", z);
            return z;
        }

        @Override
        protected void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);
            // This shows z instead of the published text. Both carry the same value, because z is
            // only published right after it is set.
            pDialog.setMessage(z);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // This checks z, which is the same string doInBackground returned as result.
            if (!z.startsWith("Erro")) {
                AppStatus.Ok(ArmazemDocCompraActivity.this);
            } else {
                AppStatus.Wrong(ArmazemDocCompraActivity.this);
            }

            Mensagem();
            releaseWakeLock();
        }
    }
}
