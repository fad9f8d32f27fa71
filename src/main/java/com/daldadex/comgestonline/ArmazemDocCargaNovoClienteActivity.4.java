package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that sends the lines of a warehouse load document, read from the cursor, through
 * EnviaDocumentoSAGE.
 */
public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity {

    Connection con;

    LinearLayout laytxt;

    private ProgressDialog pDialog;

    TextView txtcmp;

    int pikcomposto = 0;

    int success = 0;

    JSONParser jParser = new JSONParser();
    Cursor cursor = null;

    int linha = 0;

    String resultado = "Erro ao integrar.";
    String resultado2 = "Erro ao integrar.";

    DatabaseHandler db = DatabaseHandler.getInstance(this);

    public String postUrl = MainScreenActivity.webapi + "api/document";
    public String postBody = "{name:morpheus,job:leader}";

    /**
     * With no composite pick open, asks before leaving. Otherwise it only closes the composite
     * pick and reloads the lines, staying on the screen.
     */
    private void Sair() {
        if (pikcomposto == 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            // Setting Dialog Title
            alertDialog.setTitle("Atenção?");

            // Setting Dialog Message
            alertDialog.setMessage("Deseja mesmo SAIR?\nPoderá perder dados da conferencia.");

            // Setting "Não" Button
            alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                }
            });
            // Setting "Sim" Button: discards the temporary lines and closes the screen
            alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {


                    // Confirming the exit deletes the "CR" movement lines of the current profile,
                    // so unsent lines are lost.
                    db.deletedocMovTipo(LoginActivity.dbprofile, "CR");

                    try {
                        // The connection may never have been opened. A close error is only logged,
                        // so finish() still runs.
                        if (con != null) {
                            con.close();
                        }
                    } catch (SQLException se) {
                        se.printStackTrace();
                    }

                    finish();
                }
            });

            // Showing Alert Message
            alertDialog.show();
        } else {
            txtcmp.setText("");
            laytxt.setVisibility(LinearLayout.GONE);
            // Reset before CarregaLinhas so the reload sees the pick as closed.
            pikcomposto = 0;
            CarregaLinhas();

        }
    }


    //metodo assincrono de envio de documentos SAGE
    class EnviaDocumentoSAGE extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
            pDialog.setMessage("Enviando Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // These fields are shared with onPostExecute, so each run resets them and a previous
            // send's result cannot show up.
            success = 0;
            resultado = "Erro ao integrar.";
            resultado2 = "Erro ao integrar.";

            try {
                linha = 0;

                SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String data = dft.format(new Date());

                SimpleDateFormat dft2 = new SimpleDateFormat("yyyy-MM-dd");
                String datastr = dft2.format(new Date());

                SimpleDateFormat dft1 = new SimpleDateFormat("HH:mm:ss");
                String horastr = dft1.format(new Date());

                List<String> linhas = new ArrayList<String>();
                // An empty cursor leaves linhas empty, and the request is still sent with "[]".
                if (cursor.moveToFirst()) {
                    // looping through all rows and adding to list
                    do {
                        linha = linha + 1;
                        //Seleciona campos

                        String entidade = cursor.getString(0).trim();
                        String nomeentidade = cursor.getString(1).trim();
                        // Single quotes are doubled, and backticks and acute accents are removed.
                        String ref = cursor.getString(2).trim().replace('"', '"').
                                replace("'", "''").replace("`", "").replace("´", "").trim();

                        String descr = cursor.getString(3).trim();
                        String produto = cursor.getString(4).trim();
                        String numlote = cursor.getString(5).trim();
                        String datalote = cursor.getString(6).trim();
                        String localizacao = cursor.getString(7).trim();
                        String qtd = cursor.getString(8).trim();
                        String preco = cursor.getString(9).trim();
                        String desconto = cursor.getString(10).trim();
                        String vervalor = cursor.getString(11).trim();
                        String tabiva = cursor.getString(12).trim();
                        String tipodoc = cursor.getString(13).trim();
                        String numdoc = cursor.getString(14).trim();
                        // Overwrites the formatted timestamp, so after the loop data holds column
                        // 15 of the last row.
                        data = cursor.getString(15).trim();
                        String moeda = cursor.getString(16).trim();
                        String cambio = cursor.getString(17).trim();
                        String motivo = cursor.getString(18).trim();

                        String comp = cursor.getString(19).trim();
                        String obs = cursor.getString(20).trim();
                        String lpnpalete = cursor.getString(21).trim();
                        String lpnhand = cursor.getString(22).trim();

                        String NumerodeSerie = cursor.getString(23).trim();
                        String matricula = cursor.getString(24).trim();
                        String coluna25 = cursor.getString(25).trim();

                        // Columns 20 to 22 must hold numbers. A comma is accepted as the decimal
                        // separator, so "1,5" parses as 1.5.
                        float obs1 = Float.parseFloat(obs.replace(",", "."));
                        float lpnpalete1 = Float.parseFloat(lpnpalete.replace(",", "."));
                        float lpnhand1 = Float.parseFloat(lpnhand.replace(",", "."));

                        // Each line carries only tipodoc and localizacao, for example "{FT,A1}".
                        String linhaproduto =
                                "{" + tipodoc + "," + localizacao + "}";

                        linhas.add(linhaproduto);


                    } while (cursor.moveToNext());
                }
                Log.e("List", linhas.toString());

                List<NameValuePair> params = new ArrayList<NameValuePair>();//CABEÇALHO
                // The list is sent as its toString form, for example "[{FT,A1}, {FT,B2}]".
                params.add(new BasicNameValuePair("linhas", linhas.toString()));
                params.add(new BasicNameValuePair("doc", "dcostr"));
                params.add(new BasicNameValuePair("entidade", "endidadestr"));
                params.add(new BasicNameValuePair("dataentrega", "datastr"));

                Log.d("A Enviar params", params.toString());

                //Envia o jSon para servidor
                JSONObject json = jParser.makeHttpRequest(MainScreenActivity.webapi + "api/document",
                        "POST", params);

                Log.d("A Enviar linhas", json.toString());

                // Only a value of 1 in "Documento2" counts as success. Any other value, or a JSON
                // error, leaves the error message.
                success = json.getInt("Documento2");
            } catch (JSONException e) {
                e.printStackTrace();
                resultado = e.getMessage();
            }


            // The second request runs whatever the first one returned. Its error goes to
            // resultado2.
            try {
                postRequest(postUrl, postBody);
            } catch (IOException e) {
                e.printStackTrace();
                resultado2 = e.getMessage();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            if (success == 1) {
                AppStatus.Mensagem(ArmazemDocCargaNovoClienteActivity.this, "Documento integrado com Sucesso.");


            } else {
                // On failure, both error texts are shown, joined by " <-> ".
                AppStatus.Mensagem(ArmazemDocCargaNovoClienteActivity.this, resultado + " <-> " + resultado2);
            }

        }
    }

}
