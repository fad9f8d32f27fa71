package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.EditProductActivity;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.R;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class ArmazemDocCargaDocumentoActivity extends AppCompatActivity {

    public static EditText inputCod;

    EditText inputQnt;
    Button btnEnvia;
    Connection con;
    Statement s;
    String myquery;
    Boolean naopedelotes;
    /**
     * Pending quantity that is still unseparated. Above zero, the API send asks whether to close
     * the document.
     */
    Float qntpendente = 0.0F;
    String tipo = "SC";
    /**
     * Sent along with the document: 1 closes the source document and 0 keeps it.
     */
    int fechadocori=1;
    String txtLote = "";
    String txtValidade = "";
    String txtSerie = "";
    String queryfilter = "";


    protected PowerManager.WakeLock mWakeLock;

    /**
     * Each call creates and acquires a new lock, replacing the field. A lock acquired earlier and
     * not yet released stays held.
     */
    public void pullWakeLock()
    {
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }

    /**
     * Must follow a pullWakeLock. Releasing a lock that was never acquired, or is already
     * released, throws.
     */
    public void releaseWakeLock()
    {
        mWakeLock.release();
    }

    /**
     * The default text stands until a parsed response replaces it.
     */
    String resultado2 = "Erro ao integrar.";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);
        MenuItem item;

            item = menu.findItem(R.id.opt0);
            item.setIcon(R.drawable.men_ic_package_variant);
            item.setTitle("Artigo");
            item.setVisible(true);
            item = menu.findItem(R.id.opt1);
            item.setIcon(R.drawable.ic_action_download);
            item.setTitle("Receber");
            item.setVisible(true);
            item = menu.findItem(R.id.opt2);
            item.setIcon(R.drawable.ic_action_accept);
            item.setTitle("Lancar");
            item.setVisible(true);
            item = menu.findItem(R.id.opt3);
            item.setIcon(R.drawable.ic_action_upload);
            item.setTitle("Enviar");
            item.setVisible(true);
            item = menu.findItem(R.id.opt4);
            // opt4 and opt5 are hidden, so only the first four actions are shown.
            item.setIcon(R.drawable.ic_action_share);
            item.setVisible(false);
            item = menu.findItem(R.id.opt5);
            item.setIcon(R.drawable.ic_action_accept);
            item.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.opt0:
                Intent i3 = new Intent(getApplicationContext(), EditProductActivity.class);
                i3.putExtra("pid", "");
                i3.putExtra("name", "");
                // Opens the product screen with an empty pid and name, with PIDENC set to "X".
                i3.putExtra("PIDENC", "X");
                startActivity(i3);

                return true;
            case R.id.opt1:
                this.downloaddoc();
                // Handle item selection
                return true;

            // opt2, opt4 and opt5 consume the click without doing anything. opt4 and opt5 are also
            // hidden in the menu.
            case R.id.opt2:
                // Handle item selection
                return true;
            case R.id.opt3:

                // The menu entry reuses the send button's click handler, so both start the same
                // flow.
                btnEnvia.performClick();
                // Handle item selection
                return true;
            case R.id.opt4:
                // Handle item selection
                return true;
            case R.id.opt5:
                // Handle item selection
                return true;
            // Up/home goes through Sair so that unsent lines can be discarded or kept before the
            // screen closes.
            case android.R.id.home:
                Sair();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void Sair() {
        // The discard question is asked only when MainScreenActivity.tenhodados is 1. Otherwise
        // the screen closes and keeps the local data.
        if (MainScreenActivity.tenhodados==1) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Sair?");
            alertDialog.setMessage("Deseja eliminar o lançamento do Documento?");
            // The first button, "Não", closes the screen and keeps the local lines. The second
            // button, "Sim", deletes them first.
            alertDialog.setButton("Não",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                // The connection may never have been opened, so it is closed only
                                // when it exists.
                                if (con != null) {
                                    con.close();
                                }

                            } catch (SQLException se) {
                                se.printStackTrace();
                            }
                            finish();
                        }
                    });
            alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Deletes this profile's local movements of type tipo, so the document's lines
                    // are lost before the screen closes.
                    db.deletedocMovTipo(LoginActivity.dbprofile, tipo);

                    try {
                        if (con != null) {
                            con.close();
                        }

                    } catch (SQLException se) {
                        se.printStackTrace();
                    }
                    finish();

                }
            });
            alertDialog.show();
        }
        else {
            finish();
        }
    }
    /**
     * One shared cursor is reused by the send checks and by the replacement list, and each use
     * overwrites it.
     */
    Cursor cursor = null;

    // Progress Dialog
    private ProgressDialog pDialog;

    /**
     * One shared handler instance is used for all local tabmov access on this screen.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(this);

    private void Enviadados()
    {
        // One specific empcontrib value gets a dialog that offers only the API send.
        if (LoginActivity.empcontrib.equalsIgnoreCase("508608880")) {
            new AlertDialog.Builder(this)
                    .setTitle("Finalizar?")
                    .setMessage("Deseja Criar o documento via API?")
                    .setPositiveButton("API", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.d("AlertDialog", "Positive");
                            // The API send is refused when lot use is disabled.
                            if (naopedelotes)
                            {
                                AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Não pode usar esta função, pois tem o uso de lotes desativado.");
                                return;
                            }

                            if (AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this).isServerAvailable()) {
                                // The API path needs both a connector whose name starts with
                                // "sage" and a non-empty dbapi.
                                if ((LoginActivity.dbconnector.startsWith("sage")==false) || (LoginActivity.dbapi.length()==0))
                                {
                                    Toast.makeText(getApplicationContext(), "API não configurada.", Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    cursor = null;
                                    cursor = db.getCurMovforSync();
                                    // The send only starts when there are local movement lines
                                    // waiting to be synchronised.
                                    if ((cursor == null) || (cursor.getCount() == 0))
                                    {

                                            Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
                                    }
                                    else {
                                        // The "close the document?" question is asked only while
                                        // quantity is still pending. With nothing pending the
                                        // document is always closed.
                                        if (qntpendente>0)
                                        {
                                            android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(ArmazemDocCargaDocumentoActivity.this).create();
                                            alertDialog.setTitle("Aviso?");
                                            alertDialog.setMessage("O documento ainda tem artigos por separar, deseja fechar o documento?");
                                            alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE, "Sim",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // 1 means send and close the source document, 0
                                                            // means send and keep it open, as the log lines
                                                            // state.
                                                            fechadocori=1;
                                                            // The screen is locked to its current orientation
                                                            // before the send, so that a rotation does not
                                                            // recreate the activity while the task runs.
                                                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                                //We are in portrait mode, so set this screen to portrat
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                            } else {
                                                                //We are in landscape mode, so set this screen to landscape
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                            }
                                                            // The screen is kept on during the send. Each pull
                                                            // must be matched by releaseWakeLock, and the field
                                                            // only holds the most recent lock.
                                                            pullWakeLock();

                                                            Log.e("Envio", "Enviar e fechar documento");
                                                            new EnviaDocumentoSAGE().execute();

                                                        }
                                                    });
                                            alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_NEUTRAL, "Nao",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            fechadocori=0;
                                                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                                //We are in portrait mode, so set this screen to portrat
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                            } else {
                                                                //We are in landscape mode, so set this screen to landscape
                                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                            }
                                                            pullWakeLock();
                                                            Log.e("Envio", "Enviar e manter documento");
                                                            new EnviaDocumentoSAGE().execute();
                                                        }
                                                    });
                                            alertDialog.show();
                                    }
                                        else {
                                            fechadocori=1;
                                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                //We are in portrait mode, so set this screen to portrat
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                            } else {
                                                //We are in landscape mode, so set this screen to landscape
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                            }
                                            pullWakeLock();

                                            Log.e("Envio", "Enviar e fechar documento");
                                            new EnviaDocumentoSAGE().execute();
                                        }
                                    }
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor", Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.d("AlertDialog", "Negative");
                        }
                    }).show();
        }
        else
        {
            // An empty label hides the neutral button, so the API choice only appears for
            // connectors whose name starts with "sage".
            String label= "";
            if (LoginActivity.dbconnector.startsWith("sage")) {
                label= "API";
            }
            new AlertDialog.Builder(this)
                    .setTitle("Finalizar?")
                    .setMessage("Deseja Enviar para Servidor?")
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.d("AlertDialog", "Positive");
                            if (AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this).isServerAvailable()) {
				                // The plain server send is only started for sage, 3bc or phc
				                // connectors.
				                if ((LoginActivity.dbconnector.startsWith("sage")==true) ||  (LoginActivity.dbconnector.startsWith("3bc")==true) || (LoginActivity.dbconnector.startsWith("phc")==true)) {
                                    cursor = null;
                                    cursor = db.getCurMovforSync();
                                    if ((cursor == null) || (cursor.getCount() == 0)) {
                                        Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
                                    } else {
                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                            //We are in portrait mode, so set this screen to portrat
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        } else {
                                            //We are in landscape mode, so set this screen to landscape
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        }
                                        pullWakeLock();

                                        Log.e("Vou enviar", "Enviar");
                                        new EnviaDocumento().execute();

                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }).setNeutralButton(label, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.d("AlertDialog", "Neutral");
	                        if (AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this).isServerAvailable()) {
                                if ((LoginActivity.dbconnector.startsWith("sage")==false) || (LoginActivity.dbapi.length()==0))
                                {
                                    Toast.makeText(getApplicationContext(), "API não configurada.", Toast.LENGTH_LONG).show();
                                }
                                else {
                                    cursor = null;
                                    cursor = db.getCurMovforSync();
                                    if ((cursor == null) || (cursor.getCount() == 0)) {
                                        Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
                                    } else {
                                        // This path always asks whether to close the document,
                                        // whatever qntpendente holds.
                                        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(ArmazemDocCargaDocumentoActivity.this).create();
                                        alertDialog.setTitle("Aviso?");
                                        alertDialog.setMessage("O documento ainda tem artigos por separar, deseja fechar o documento?");
                                        alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE, "Sim",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        fechadocori=1;
                                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                            //We are in portrait mode, so set this screen to portrat
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                        } else {
                                                            //We are in landscape mode, so set this screen to landscape
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                        }
                                                        pullWakeLock();

                                                        Log.e("Envio", "Enviar e fechar documento");
                                                        new EnviaDocumentoSAGE().execute();

                                                    }
                                                });
                                        alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_NEUTRAL, "Nao",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        fechadocori=0;
                                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                            //We are in portrait mode, so set this screen to portrat
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                        } else {
                                                            //We are in landscape mode, so set this screen to landscape
                                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                        }
                                                        pullWakeLock();
                                                        Log.e("Envio", "Enviar e manter documento");
                                                        new EnviaDocumentoSAGE().execute();
                                                    }
                                                });
                                        alertDialog.show();
                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor", Toast.LENGTH_LONG).show();
                            }
                        }
                    }).setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.d("AlertDialog", "Negative");
                        }
                    }).show();

        }
    }
    /**
     * The content type for the JSON bodies posted by postRequest.
     */
    static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");


    String resultado3;

    String[] parts;

    void postRequest(String postUrl, String postBody) throws IOException {

        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(JSON, postBody);

        Request request = new Request.Builder()
                .url(postUrl)
                .post(body)
                .build();

        // The call is asynchronous: postRequest returns before resultado2 is set, so callers must
        // not read the result right after calling it.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cancel the post on failure.
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body can only be read once
                final String myResponse= response.body().string();
                Log.d("TAG", myResponse);
                // onResponse runs on an OkHttp worker thread, so resultado2 is written on the UI
                // thread.
                ArmazemDocCargaDocumentoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(myResponse);
                            // If the response does not parse as JSON, resultado2 keeps its earlier
                            // value, which starts as "Erro ao integrar.".
                            resultado2 = json.toString();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    public void alertSingleChoiceItems() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Indique o produto a substituir!");

        List<String> flowers = new ArrayList<String>();
        if (LoginActivity.cortam.startsWith("S")) {
            // Doubling single quotes keeps a value such as O'Neil inside the SQL string literal as
            // O''Neil.
            DatabaseHandler.myquery = "SELECT movcor as chave,artigo,descricao,nserie FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile.replace("'", "''") + "' and tipo='" + tipo.replace("'", "''") + "' and (rtrim(referencia)=rtrim('" + inputCod.getText().toString().trim().replace("'", "''") + "'))  and cast(qntenc as REAL)>cast(quantidade as REAL) and estado='9' order by movtam";
        }
        else {
            queryfilter = "";
            // When a serial was captured, only lines that carry a serial qualify, and lines
            // without one qualify only when none was captured. The lot works the same way.
            if (txtSerie.trim().length() != 0)
                queryfilter = queryfilter + " and nserie!=''";
            else
                queryfilter = queryfilter + " and nserie=''";
            if (txtLote.trim().length() != 0)
                queryfilter = queryfilter + " and lote!=''";
            else
                queryfilter = queryfilter + " and lote=''";

            // Lines must match by artigo or by referencia, have a pending quantity, and pass the
            // serial and lot filter.
            DatabaseHandler.myquery = "SELECT movcor as chave,artigo,descricao,nserie,lote FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile.replace("'", "''") + "' and tipo='" + tipo.replace("'", "''") + "' and (rtrim(artigo)=rtrim('" + inputCod.getText().toString().trim().replace("'", "''") + "') or rtrim(referencia)=rtrim('" + inputCod.getText().toString().trim().replace("'", "''") + "')) " + queryfilter + " and cast(qntenc as REAL)>cast(quantidade as REAL) and estado='9' order by movtam";
        }
        Log.e("Query",DatabaseHandler.myquery);

        // The first choice is a "Nenhum" placeholder, so index 0 never refers to a database row.
        flowers.add("0 - Nenhum - 0 - ");
        // Reset so that OK without a new selection is treated as no choice.
        resultado3 = "";
        cursor = null;
        cursor = db.getRegistos();
        String vpart1;
        String vpart2;
        String vpart3;
        String linha;

        if ((cursor != null) && (cursor.getCount()!=0)) {
            if (cursor.moveToFirst()) {
                do {
                    vpart1 = cursor.getString(1).trim();
                    vpart2 = cursor.getString(3).trim();
                    vpart3 = cursor.getString(4).trim();
                    linha = vpart1 + " - " + vpart2 +" - " + vpart3 + "\n - " + cursor.getString(0).trim();

                    if (linha.length()>3)
                        flowers.add(linha);
                }while (cursor.moveToNext());
            }
        }
        builder.setSingleChoiceItems(new ArrayAdapter(getApplicationContext(),
                        R.layout.list_moradas, flowers),
                Integer.parseInt("-1"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int item) {
                        resultado3=flowers.get(item);
                        // Each entry has the form "artigo - nserie - lote\n - chave", so splitting
                        // on " - " puts the movcor key in parts[3], with the newline left on the
                        // end of parts[2].
                        parts = resultado3.split("\\ - ");
                        Log.e("Query",parts[0]);
                        Log.e("Query",parts[1]);
                        Log.e("Query",parts[2]);
                        Log.e("Query",parts[3]);

                    }
                });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!resultado3.isEmpty()) {
                    // Only an entry whose key, trimmed, is longer than one character updates a
                    // line; anything else gives the failure signal and changes nothing.
                    if (parts[3].trim().length()>1) {
                        String vpart3;
                        if (txtSerie.trim().length()!=0)
                            vpart3=txtSerie;
                        else {
                            if (txtLote.trim().length()!=0)
                                vpart3=txtLote;
                        }
                        // The trimmed parts[3] is the movcor key selected as "chave", so that row
                        // is the one updated, with the captured serial, lot, validity and
                        // quantity.
                        db.updatelinhaSeparacao(tipo, parts[3].trim(), 0, txtSerie, txtLote, resultado3, inputQnt.getText().toString().trim(), txtValidade);
                        // The lines are reloaded after the update so the screen shows the new
                        // state of the separation.
                        CarregaLinhas();
                        AppStatus.Ok(ArmazemDocCargaDocumentoActivity.this);
                    } else {
                        AppStatus.Wrong(ArmazemDocCargaDocumentoActivity.this);
                    }
                }
                else {
                    AppStatus.Wrong(ArmazemDocCargaDocumentoActivity.this);
                }
            }
        });

        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        // The dialog background is set explicitly to white so the list_moradas rows stay readable.
        window.setBackgroundDrawableResource(android.R.color.white);
        dialog.show();
    }

    /**
     * The task shows a blocking progress dialog while data is being received.
     */
    public class SyncDocumentosSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaDocumentoActivity.this);
            pDialog.setMessage("A Receber Dados...");
            pDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so the user cannot leave it while the receive is
            // running.
            pDialog.setCancelable(false);
            pDialog.show();
        }

    }



}
