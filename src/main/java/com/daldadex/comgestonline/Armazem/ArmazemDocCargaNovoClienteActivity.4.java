package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.R;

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

public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity {

    Button btnLanca;
    Button btnEnvia;

    LinearLayout laytxt;
    TextView txtcmp;

    // Progress Dialog
    private ProgressDialog pDialog;

    // 1 sucesso
    int success = 0;
    /**
     * Non-zero makes Sair close the text panel and reload the lines instead of asking to leave the
     * screen.
     */
    int pikcomposto = 0;

    // JSON parser class
    JSONParser jParser = new JSONParser();

    // base de dados
    Cursor cursor = null;

    // contador de linhas
    int linha = 0;


    DatabaseHandler db = DatabaseHandler.getInstance(this);


    String resultado = "Erro ao integrar.";
    String resultado2 = "Erro ao integrar.";


    public String postUrl = LoginActivity.dbapi + "api/document";
    public String postBody = "{name:morpheus,job:leader}";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home: // Voltar atras
                Sair();
                return true;

            case R.id.opt1: // Sync
                // Sync starts only when the server answers and MainScreenActivity.runningsync
                // starts with "0". Otherwise the user gets the offline message and nothing runs.
                if (AppStatus.getInstance(this).isServerAvailable() && MainScreenActivity.runningsync.startsWith("0")) {
                    pullWakeLock();
                    new SyncDocumentosSQL().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.opt2: // Lancar
                // The menu reuses the button handlers, so Lancar and Gravar behave the same from
                // the menu and from the buttons.
                btnLanca.performClick();
                return true;

            case R.id.opt3: // Gravar
                btnEnvia.performClick();
                return true;

            // Rever and Sair consume the event without doing anything, so the default handling
            // does not run either.
            case R.id.opt4: // Rever
                return true;

            case R.id.opt5: // Sair
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Procedimento para sair do programa
    private void Sair() {
        // With pikcomposto at 0, back asks before leaving. Otherwise it only hides the text panel,
        // resets pikcomposto and reloads the lines, so leaving takes a second back.
        if (pikcomposto == 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(ArmazemDocCargaNovoClienteActivity.this).create();
            alertDialog.setTitle("Aten\u00e7\u00e3o?");
            alertDialog.setMessage("Deseja mesmo SAIR?\nPoder\u00e1 perder dados da conferencia.");
            alertDialog.setButton("N\u00e3o",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            return;
                        }
                    });
            // Setting OK Button
            alertDialog.setButton2("Sim",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // eliminar prq sai sem ser lido e existentes na base de dados.
                            db.deletedocMovTipo(LoginActivity.dbprofile, "CR");
                            // con may never have been opened, so it is only closed when set. It is
                            // closed before finish() so the connection does not outlive the
                            // screen.
                            try {
                                if (con != null)
                                    con.close();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            finish();
                        }
                    });
            alertDialog.show();
        }else {
            // pikcomposto is set back to 0 before CarregaLinhas runs, so the reload sees the
            // normal state.
            txtcmp.setText("");
            laytxt.setVisibility(View.GONE);

            pikcomposto = 0;
            CarregaLinhas();
        }
    }

    Connection con;



    /**
     * Sends the lines of the current cursor to LoginActivity.dbapi + "api/document" with fixed
     * doc, entidade and dataentrega values. It then posts postBody to postUrl.
     */
    class EnviaDocumentoSAGE extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog before making http request
            pDialog = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
            pDialog.setMessage("Enviando Documento...");
            pDialog.setIndeterminate(false);
            // The user can dismiss this dialog, but the send keeps running and onPostExecute still
            // reports the result.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * envia as linhas do documento
         */
        protected String doInBackground(String... args) {

            // 1 Sucesso
            success = 0;

            // Both results are reset on every run so a message from an earlier send is not shown
            // again. They stay at the generic text unless an exception replaces them.
            resultado = "Erro ao integrar.";
            resultado2 = "Erro ao integrar.";

            // enviamos para a API os dados recolhidos na var List
            // base de dados
            linha = 0;

            // formatos data
            String formarData = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat FormatoData = new SimpleDateFormat(formarData);
            FormatoData.format(new Date());

            // formato data so
            String formadata2 = "yyyy-MM-dd";
            SimpleDateFormat FormatoData2 = new SimpleDateFormat(formadata2);
            FormatoData2.format(new Date());

            String formatohora = "HH:mm:ss";
            SimpleDateFormat htormatohora = new SimpleDateFormat(formatohora);
            htormatohora.format(new Date());

            List<String> List =new ArrayList<String>();

            // The cursor must be open and have at least 26 columns. A SQL NULL in any column makes
            // trim() throw. With no rows, no lines are added and "linhas" is sent as "[]".
            if (cursor.moveToFirst()) {
                do {
                    linha++;
                    String campo = "";
                    String campo2 = "";
                    String campo3 = "";
                    String campo4 = "";
                    String campo5 = "";
                    String campo6 = "";
                    String campo7 = "";
                    String campo8 = "";
                    String campo9 = "";
                    String campo10 = "";
                    String campo11 = "";
                    String campo12 = "";
                    String campo13 = "";
                    String campo14 = "";
                    String campo15 = "";
                    String campo16 = "";
                    String campo17 = "";
                    String campo18 = "";
                    String campo19 = "";
                    String campo20 = "";
                    String campo21 = "";
                    String campo22 = "";
                    String campo23 = "";
                    String campo24 = "";
                    String campo25 = "";
                    String campo26 = "";

                    float imppreco = 0;


                    campo = cursor.getString(0).trim();
                    campo2 = cursor.getString(1).trim();
                    // duplicar plicas e remover ` e \u00b4
                    campo3 = cursor.getString(2).trim().replace('"', '"').replace("'", "''").replace("`", "").replace("\u00b4", "").trim();
                    campo4 = cursor.getString(3).trim();
                    campo5 = cursor.getString(4).trim();
                    campo6 = cursor.getString(5).trim();
                    campo7 = cursor.getString(6).trim();
                    campo8 = cursor.getString(7).trim();
                    campo9 = cursor.getString(8).trim();
                    campo10 = cursor.getString(9).trim();
                    campo11 = cursor.getString(10).trim();
                    campo12 = cursor.getString(11).trim();
                    campo13 = cursor.getString(12).trim();
                    campo14 = cursor.getString(13).trim();
                    campo15 = cursor.getString(14).trim();
                    campo16 = cursor.getString(15).trim();
                    campo17 = cursor.getString(16).trim();
                    campo18 = cursor.getString(17).trim();
                    campo19 = cursor.getString(18).trim();
                    campo20 = cursor.getString(19).trim();
                    campo21 = cursor.getString(20).trim();
                    campo22 = cursor.getString(21).trim();
                    campo23 = cursor.getString(22).trim();
                    campo24 = cursor.getString(23).trim();
                    campo25 = cursor.getString(24).trim();
                    campo26 = cursor.getString(25).trim();


                    // Totais do documento:
                    // linha
                    // totais da linha
                    imppreco = Float.parseFloat(campo21.replace(",", "."));

                    // total base
                    float txttotallinhabase = Float.parseFloat(campo23.replace(",", "."));
                    // desconto
                    float txtdesconto = Float.parseFloat(campo22.replace(",", "."));


                    // Each row becomes "{campo13,campo7}". List.toString then joins them as
                    // "[{A,3}, {B,5}]", and that text is what gets sent as "linhas".
                    List.add("{" + campo13 + "," + campo7 + "}");

                } while (cursor.moveToNext());
            }

            Log.e("List", List.toString());

            try {
                // Builing parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("linhas", List.toString()));
                params.add(new BasicNameValuePair("doc", "dcostr"));
                params.add(new BasicNameValuePair("entidade", "endidadestr"));
                params.add(new BasicNameValuePair("dataentrega", "datastr"));

                // sending data through http request (POST)
                Log.d("A Enviar params", params.toString());
                JSONObject json = jParser.makeHttpRequest(LoginActivity.dbapi + "api/document",
                        "POST", params);

                Log.d("A Enviar linhas", json.toString());
                success = json.getInt("Documento2");

            } catch (JSONException e) {

                e.printStackTrace();
                resultado = e.getMessage();
            }


            // This second request runs whatever the first one returned. Its IOException message
            // goes to resultado2, so a failure shows both messages side by side.
            try {
                postRequest(postUrl, postBody);
            } catch (IOException e) {
                e.printStackTrace();
                resultado2 = e.getMessage();
            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String dccordocID) {
            // dismiss the dialog once done
            pDialog.dismiss();

            // success is written by doInBackground and read here on the UI thread after it
            // returns. Only the value 1 counts as success. A missing key or a JSON error leaves it
            // at 0.
            if (success == 1) {
                // sucesso

                // aviso ao utilizador
                AppStatus.Mensagem(ArmazemDocCargaNovoClienteActivity.this, "Documento integrado com Sucesso.");

            } else {
                // algum erro
                AppStatus.Mensagem(ArmazemDocCargaNovoClienteActivity.this,
                        resultado + " <-> " + resultado2);
            }

        }

    }


    /**
     * Sincroniza documentos em segundo plano
     */
    public class SyncDocumentosSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
            pDialog.setMessage("A Receber Dados...");
            pDialog.setIndeterminate(false);
            // This dialog cannot be dismissed with back while the sync task is running.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        protected String doInBackground(String... args) {

        return null;
        }

    }

}
