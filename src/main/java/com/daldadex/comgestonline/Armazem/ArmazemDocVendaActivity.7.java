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

public class ArmazemDocVendaActivity extends AppCompatActivity {

    String cab;
    Connection con;
    SqlConnectionClass connectionClass;
    EditText inputDestino;
    String lin;
    String myquery;
    private ProgressDialog pDialog;
    PreparedStatement ps;
    ResultSet rs;
    Statement s;
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    //
    String z = "";
    //
    String clicod = "";
    String tipodoc = "";
    String dborigem = "DocVenda";
    String dbtipo = "V";
    //
    int numero = 0;
    int numeroant = 0;
    //
    Cursor cursor = null;
    //
    int linha = 0;
    //
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    // This class creates the sales document on the server
    private class EnviaDocVenda3BC extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocVendaActivity.this);
            pDialog.setMessage("A Criar Documento...");
            pDialog.setIndeterminate(false);
            // The dialog cannot be dismissed by the user while the server call is running.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // These fields belong to the activity and outlive each run, so they are reset before a
            // new document is built.
            numero = 0;
            numeroant = 0;
            linha = 0;
            lin = "";
            cab = "";
            myquery = "";
            //
            JSONObject secaodocument = new JSONObject();
            JSONObject documentsc = new JSONObject();
            JSONObject arrayObj2 = new JSONObject();
            JSONArray linhascompletas = new JSONArray();
            //
            SimpleDateFormat formatdata = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String data = formatdata.format(new Date());
            SimpleDateFormat formatdata2 = new SimpleDateFormat("yyyy-MM-dd");
            String hoje = formatdata2.format(new Date());
            SimpleDateFormat formatdata3 = new SimpleDateFormat("HH:mm:ss");
            String hora = formatdata3.format(new Date());


            z = "A Criar Documento";
            publishProgress(z);
            Log.e("Log", z);


            // An existing connection is reused. A new one is opened only when con is null.
            if (con == null) {
                connectionClass = new SqlConnectionClass();
                con = connectionClass.CONN();
            }
            ps = null;
            rs = null;

            //

            if (cursor.moveToFirst()) {
                do {
                    // linha counts from 1. The value 1 triggers the header query, and the count is
                    // reported in the failure message.
                    linha = linha + 1;

                    String CODLINHA = cursor.getString(0).trim();
                    String LCODIGO = cursor.getString(1).trim();    // Artigo
                    // Single quotes are doubled, and backticks and acute accents are removed from
                    // the designation.
                    String LDESIGN = cursor.getString(2).trim().replace('"', '"').replace("'", "''")
                            .replace("`", "").replace("\u00b4", "").trim();    // Designação do Artigo
                    String LSET = cursor.getString(3).trim();
                    String LLOTE = cursor.getString(4).trim();
                    String LARM = cursor.getString(5).trim();
                    String LLOGI = cursor.getString(6).trim();      // logistica
                    String LQTD = cursor.getString(7).trim();       // Quantidade
                    String LNCX = cursor.getString(8).trim();
                    String LCXQTD = cursor.getString(9).trim();
                    String LOBS = cursor.getString(10).trim();
                    String LLPED = cursor.getString(11).trim();
                    String LIP = cursor.getString(12).trim();
                    String LCLCD = cursor.getString(13).trim();
                    String LCLDS = cursor.getString(14).trim();
                    String LNUMFM = cursor.getString(15).trim();
                    // Keeps only the text before the first hyphen, with spaces removed. For
                    // example, "FT - A" becomes "FT".
                    String LSERI = cursor.getString(16).trim().split("\\-")[0].replace(" ","");

                    String LLFM = cursor.getString(17).trim();
                    String LLTFM = cursor.getString(18).trim();
                    String LSTFM = cursor.getString(19).trim();
                    String LQTAORI = cursor.getString(20).trim();
                    String LPREC = cursor.getString(21).trim();
                    String LDSC = cursor.getString(22).trim();
                    String LPORI = cursor.getString(23).trim();
                    String LOPI = cursor.getString(24).trim();
                    String LPROD = cursor.getString(25).trim();
                    String LPRO = cursor.getString(31).trim();
                    String LZONA = cursor.getString(32).trim();

                    // Validar os valores numéricos da linha
                    Float.parseFloat(LQTAORI.replace(",", "."));
                    // The parsed values are discarded. These calls only check that the value is
                    // numeric once commas become dots, so "1,5" is read as 1.5. A non-numeric
                    // value throws a NumberFormatException here.
                    Float.parseFloat(LPREC.replace(",", "."));
                    Float.parseFloat(LDSC.replace(",", "."));


                    try {
                        if (con == null) {
                            z = "Erro ao ligar ao sevidor";
                            Log.e("Log", z);
                            return z;
                        } else {

                            z = "Integrando Documento do cliente nº " + clicod + " linha:" + CODLINHA;
                            publishProgress(z);
                            Log.e("Log", "Vou conetar.");

                            // Criar Query
                            if (linha == 1) {
                                // The T-SQL text is built only for the first line, so the series,
                                // number and LPRO of that line apply to the whole document.
                                // ##linhas## is a placeholder that is replaced after the loop with
                                // the JSON of every line.
                                SqlConnectionClass.sqlquery = "DECLARE @serie as char(4) = (select top 1 ser_def from par);\n"
                                        + "DECLARE @documento as char(2) = (SELECT top 1 ser_tdc FROM ser inner join tdc on ser_tdc=tdc_cod and inativo=0 and tdc_mov='V' WHERE ser_chv='" + LSERI.replace("'", "''") + "'+@serie);\n"
                                        + "if @documento is not null\n"
                                        + "exec [Criadoc] @documento,@serie," + Long.parseLong(LNUMFM) + "," + Long.parseLong(String.valueOf(LoginActivity.lojatrab).trim()) + ",1,'" + LPRO.replace("'", "''") + "',0,'##linhas##'\n"
                                        + "else\n"
                                        + "select 'Erro - O Documento/Serie não existe' as erro\n";
                            }

                            // Adicionar Linha

                            // criar obj json
                            JSONObject secaolinha = new JSONObject();
                            //
                            secaolinha.put("artigo", cursor.getString(1).trim());
                            secaolinha.put("artpis", cursor.getString(1).trim());
                            secaolinha.put("quantidade", cursor.getString(7).trim());
                            secaolinha.put("loja", LoginActivity.lojatrab);
                            secaolinha.put("localarm", cursor.getString(6).trim());
                            secaolinha.put("preco", "-1");                      // preco a -1
                            secaolinha.put("dsclinha", "0");                    // desconto a 0
                            //
                            if (cursor.getString(4).trim().length() != 0) {
                                // existe lote
                                secaolinha.put("propriedade", cursor.getString(3).trim());
                                secaolinha.put("validade", cursor.getString(4).trim());
                            } else if (cursor.getString(4).trim().length() != 0) {
                                secaolinha.put("validade", cursor.getString(4).trim());
                            } else {
                                // sem lote
                                secaolinha.put("validade", "1900-01-01");
                            }
                            // juntar ao array de linhas
                            linhascompletas.put(secaolinha);
                            //

                        }
                    } catch (Exception msg) {
                        z = "Erro - Integração falhou na linha " + linha;
                        return z;
                    }
                } while (cursor.moveToNext());


                // adicionar ao obj json do doc
                try {
                    // adicionar as linhas
                    secaodocument.put("lines", linhascompletas);
                    // Single quotes in the JSON are doubled because it is pasted inside the '...'
                    // literal passed to Criadoc.
                    SqlConnectionClass.sqlquery = SqlConnectionClass.sqlquery.replace("##linhas##", secaodocument.toString().replace("'", "''"));
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    rs = ps.executeQuery();
                    LogtoFile.add(datah.format(new Date()) + " : " + "Criando o documento : " + SqlConnectionClass.sqlquery);

                } catch (Exception e) {
                    e.printStackTrace();
                    z = "Erro ao executar o Batch - Commit";
                }

                try {
                    while (rs.next()) {

                        try {
                            // A row with an empty erro column means the document was created. Any
                            // column read failure in a row is ignored, so z keeps its previous
                            // value.
                            if (rs.getString("erro").trim().length() == 0) {
                                // Documento Criado
                                z = "Documento criado com sucesso \n" + rs.getString("documento").trim() + rs.getString("serie").trim() + "/" + rs.getString("numero").trim();
                            } else {
                                // Erro
                                z = "Erro ao criar o documento.\n" + rs.getString("erro").trim();
                            }
                        } catch (Exception ex) {
                        }

                    }
                    // If executeQuery failed, rs is still null and rs.next() above throws a
                    // NullPointerException. The catch below then replaces the earlier message with
                    // "Erro ao executar a Query no Servidor".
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
                    z = "Erro ao executar o Batch - Commit";
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    z = "Erro ao executar a Query no Servidor";
                }
                // Local records are marked only when no message starting with "Erro" was produced.
                // Every failure message in this method starts with that word.
                if (z.startsWith("Erro")) {

                } else {
                    // Atualizar o estado dos registos locais
                    DatabaseHandler.myquery = LoginActivity.dbprofile;
                    db.updateestadoDocEnt("0", clicod, dbtipo, dborigem, inputDestino.getText().toString().trim(), tipodoc.trim());
                }
            }
            // This line is also reached when the cursor is empty. In that case nothing is sent and
            // z stays "A Criar Documento", which onPostExecute treats as success.
            cursor.close();
            //
            Log.e("Log Final", z);
            return z;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // This shows z rather than values[0]. The text is the same because z is always set
            // just before publishProgress.
            pDialog.setMessage(z);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
            // The outcome is read from the shared field z, not from the returned value s. The two
            // only hold the same text because every return passes z.
            if (z.startsWith("Erro")) {
                AppStatus.Wrong(ArmazemDocVendaActivity.this);
            } else {
                AppStatus.Ok(ArmazemDocVendaActivity.this);
            }
            Mensagem();
            releaseWakeLock();
        }
    }
}
