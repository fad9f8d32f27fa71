package com.daldadex.comgestonline;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that sends the rows in its cursor as one document and reports whether it was
 * integrated.
 */
public class ArmazemDocSeparacaoClienteActivity extends AppCompatActivity {

    /**
     * Set to 1 only when the reply's "Documento2" value is 1; onPostExecute shows the success
     * message only in that case.
     */
    int success = 0;
    String resultado="Erro ao integrar.";
    String resultado2="Erro ao integrar.";

    // Creating JSON Parser object
    JSONParser jParser = new JSONParser();

    public String postUrl = MainScreenActivity.webapi+"api/document";
    public String postBody = "{name:morpheus,job:leader}";

    private ProgressDialog pDialog;

    Cursor cursor=null;

    int linha=0;


    /**
     * Background Async Task that sends the document lines
     * */
    class EnviaDocumentoSAGE extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocSeparacaoClienteActivity.this);
            pDialog.setMessage("Enviando Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Reads the cursor rows and posts the document
         * */
        @Override
        protected String doInBackground(String... args) {

            // Reset on every run so a previous send's outcome or error text is never shown for
            // this one.
            success = 0;

            resultado="Erro ao integrar.";
            resultado2="Erro ao integrar.";

            try {
                linha=0;



            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
              Date date = new Date();
                dateFormat.format(date);
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                dateFormat2.format(new Date());
                SimpleDateFormat dateFormat3 = new SimpleDateFormat("HH:mm:ss");
                Date date2 = new Date();
                dateFormat3.format(date2);

             List<String> list = new ArrayList<>();

             // The cursor must be set before the task runs and must have 26 columns (0 to 25) per
             // row. An empty cursor sends "linhas" as "[]".
             if (cursor.moveToFirst()) {
                do {
                    linha += 1;

                    String serie = cursor.getString(0).trim(); //Serie
                    String idlinha = cursor.getString(1).trim();
                    // Single quotes are doubled and backticks and acute accents are removed, so
                    // "O'Neil" becomes "O''Neil".
                    String logdocguid = cursor.getString(2).trim().replace('"', '"').replace("'", "''").replace("`", "").replace("´", "").trim(); //GUID
                    String na01 = cursor.getString(3).trim();//na01
                    String na02 = cursor.getString(4).trim();//na02
                    String na03 = cursor.getString(5).trim();//na03
                    String operador = cursor.getString(6).trim();//operador
                    String codigo = cursor.getString(7).trim();//Codigo
                    String tipoconta = cursor.getString(8).trim();//tipoconta
                    String armazem = cursor.getString(9).trim();//armazem
                    String lote = cursor.getString(10).trim();//Lote
                    String descricao = cursor.getString(11).trim();//Descrição
                    String config = cursor.getString(12).trim();//Config
                    String quantidade = cursor.getString(13).trim();//Quantidade a movimenta
                    String un1 = cursor.getString(14).trim();//un1
                    String un2 = cursor.getString(15).trim();//un2
                    String conversao = cursor.getString(16).trim();//conversão
                    String totalqtd = cursor.getString(17).trim();//totalqtd
                    String totalqtd2 = cursor.getString(18).trim();//totalqtd2
                    String idpros = cursor.getString(19).trim();//idpros
                    String preco = cursor.getString(20).trim();;//preço
                    String desconto = cursor.getString(21).trim();//Desconto
                    String taxaiva = cursor.getString(22).trim();//Taxa iva
                    String clilocal = cursor.getString(23).trim();//clilocal
                    String nif = cursor.getString(24).trim();;//nif
                    String nome = cursor.getString(25).trim();//nome

                    // Commas become decimal points, so "12,50" parses as 12.5.
                    Float valorpreco = Float.parseFloat(preco.replace(",", "."));
                    Float valordesconto = Float.parseFloat(desconto.replace(",", "."));
                    Float valoriva = Float.parseFloat(taxaiva.replace(",", "."));

                    // quantidade "3" and codigo "A1" give "{3,A1}". The values are not quoted.
                    String jsonlinhas = "{"+quantidade+","+codigo+"}";

                    list.add(jsonlinhas);

                } while (cursor.moveToNext());
            }

                Log.e("List", list.toString());

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // With rows "{3,A1}" and "{5,B2}", list.toString() gives "[{3,A1}, {5,B2}]".
            params.add(new BasicNameValuePair("linhas", list.toString()));
            params.add(new BasicNameValuePair("doc", "dcostr"));
            params.add(new BasicNameValuePair("entidade", "endidadestr"));
            params.add(new BasicNameValuePair("dataentrega", "datastr"));

            Log.d("A Enviar params", params.toString());

            // getting JSON Object
            JSONObject json = jParser.makeHttpRequest(MainScreenActivity.webapi+"api/document",
                    "POST", params);

            Log.d("A Enviar linhas", json.toString());

            // check for success tag

                success = json.getInt("Documento2");;


            } catch (JSONException e) {
                e.printStackTrace();
                // Reached if the reply has no "Documento2" key or cannot be read. success stays 0
                // and the error text is shown.
                resultado=e.getMessage();
            }

            // Runs even if the first request failed. Its error goes to resultado2, so both
            // outcomes are kept.
            try {
                postRequest(postUrl, postBody);
            } catch (IOException e) {
                e.printStackTrace();
                resultado2=e.getMessage();
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();

            if (success==1) {
                AppStatus.Mensagem(ArmazemDocSeparacaoClienteActivity.this, "Documento integrado com Sucesso.");

            }else {
                // Both error texts are joined with " <-> ". Each one keeps "Erro ao integrar."
                // unless its own step failed.
                AppStatus.Mensagem(ArmazemDocSeparacaoClienteActivity.this, resultado+" <-> "+resultado2);

            }

        }


    }
}
