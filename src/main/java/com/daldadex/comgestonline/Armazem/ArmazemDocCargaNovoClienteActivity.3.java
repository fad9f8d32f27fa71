package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.NumPadActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.io.IOException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Warehouse load screen for a new client. It lists the pending CR movement lines of the current
 * profile, handles picking of composite items and sends the document through the connector set at
 * login.
 */
public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity {

    ListView lv;
    Button btnEnvia, btnLanca;
    /**
     * Which field the numeric pad fills: 1 identifier, 2 reference, 3 quantity.
     */
    int posicao = 0;
    protected PowerManager.WakeLock mWakeLock;
    public static EditText inputCod;
    EditText inputQnt;
    Spinner listacli, listaloj, listalojdest, listadoc;
    Statement s = null;
    TextView txtcmp;
    LinearLayout laytxt;
    /**
     * 1 makes an empty line list start the send on its own.
     */
    int descarga = 0;
    /**
     * Key of the composite being picked, matched against the destino column.
     */
    String chavecmp = "";
    String z = "";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * 0 for normal lines, 1 while a composite is being picked.
     */
    int pikcomposto = 0;
    Cursor cursor = null;
    /**
     * Stays at this text until a server reply overwrites it.
     */
    String resultado2 = "Erro ao integrar.";
    /**
     * Set up while the activity is constructed, so it is ready before any lifecycle method runs.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(this);


    @Override
    public void onResume() {
        super.onResume();
        // inputCod is static and must already point at a view here, or this call throws.
        Log.e("Pid:", inputCod.getText().toString());
        // Focus moves to the quantity only when a code is already entered.
        if (inputCod.getText().toString().length() > 0) {
            // The posted task runs after onResume returns, so the focus request comes after the
            // resume work is done.
            Handler handler = new Handler();
            handler.post(new Runnable() {

                @Override
                public void run() {
                    inputQnt.requestFocus();
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        Sair();
    }

    /**
     * Returns null when the server is not reachable. The adapter is replaced only when the server
     * returns at least one line.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhasArtigoSQL() {
        ArrayList<HashMap<String, String>> mylistdoclinha = null;

        if (AppStatus.getInstance(this).isServerAvailable()) {

            mylistdoclinha = new SqlHandler().getAllMovimentosStk("");
            Log.e("LIST", mylistdoclinha.toString());

            if (mylistdoclinha.size() != 0) {
                ListAdapter2Cor adapter = new ListAdapter2Cor(
                        this, mylistdoclinha,
                        R.layout.list_linhas_artigo, new String[]{"", "artigo", "local",
                        "qnt", "lote", ""}, new int[]{
                        R.id.id, R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado});

                lv.setAdapter(adapter);
            }
        }
        return mylistdoclinha;
    }
    /**
     * Reloads the movement list and returns it. vertodos 0 shows only pending lines, and any other
     * value shows all lines with pending ones first. pikcomposto 1 limits the list to the lines of
     * the composite keyed by chavecmp.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhas() {

        if (MainScreenActivity.vertodos == 0) {
            if (pikcomposto == 0) {
                // The casts to REAL compare the values as numbers, so stored text like '2' and
                // '2.0' counts as equal and the line is not shown as pending.
                db.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and " +
                        "tipo='CR' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL)" +
                        " and desconto='0' order by descricao DESC ";

            } else {
                // Composite lines are picked by desconto='1' and destino equal to the current
                // composite key. For them the picked and target amounts are kept in taxaiva and
                // custo.
                db.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and " +
                        "tipo='CR' and cast(tabmov.taxaiva as REAL)<>cast(tabmov.custo as REAL) and desconto='1' and destino=" + sqlLiteral(chavecmp) + " order by descricao DESC ";

            }
        } else {
            if (pikcomposto == 0) {
                // dif is 1 while a line still has quantity pending, e.g. quantidade 5 and qntenc 3
                // gives 5-3=2, which is not 0, so dif is 1. Ordering by dif desc lists pending
                // lines before finished ones.
                db.myquery = "SELECT *,CASE WHEN cast(quantidade as REAL)-cast(qntenc as REAL)!=0 THEN 1 ELSE 0 END as dif FROM tabmov " +
                        "WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and tipo='CR' " +
                        "and desconto='0' order by dif desc,descricao DESC ";

            } else {
                db.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and " +
                        "tipo='CR' and cast(tabmov.taxaiva as REAL)<>cast(tabmov.custo as REAL) and desconto='1' and destino=" + sqlLiteral(chavecmp) + " order by descricao DESC ";

            }
        }
        Log.e("Query", db.myquery);
        ArrayList<HashMap<String, String>> list = db.getLinhasMovArm(0);

        if (list.size() != 0) {

            if (pikcomposto == 0) {
                //Colunas Normais
                if (LoginActivity.cortam.startsWith("S")) {
                    ListAdapter2Cor adapter = new ListAdapter2Cor(
                            this, list,
                            R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                            "movref", "movqnt", "movcor", "movtam", "nserie", "estado", "movdes",
                            "qntenc"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                            , R.id.lot, R.id.val, R.id.ser, R.id.estado, R.id.id2,
                            R.id.qntenc});
                    lv.setAdapter(adapter);
                } else {
                    ListAdapter2Cor adapter = new ListAdapter2Cor(
                            this, list,
                            R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                            "movref", "movqnt", "movlot", "movval", "nserie", "estado", "movdes",
                            "qntenc"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                            , R.id.lot, R.id.val, R.id.ser, R.id.estado, R.id.id2, R.id.qntenc});
                    lv.setAdapter(adapter);
                }
            } else {
                //Colunas Compostos
                if (LoginActivity.cortam.startsWith("S")) {
                    ListAdapter2Cor adapter = new ListAdapter2Cor(
                            this, list,
                            R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                            "movref", "movqnt", "movcor", "movtam", "nserie", "estado", "movdes"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                            , R.id.lot, R.id.val, R.id.ser, R.id.estado, R.id.id2});
                    lv.setAdapter(adapter);
                } else {
                    // Keys and view ids pair up by position. Here custo fills the quantity slot
                    // and taxaiva the original-quantity slot, because composite lines carry their
                    // amounts in those columns.
                    ListAdapter2Cor adapter = new ListAdapter2Cor(
                            this, list,
                            R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                            "movref", "custo", "movlot", "movval", "nserie", "taxaiva", "estado", "movdes"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                            , R.id.lot, R.id.val, R.id.ser, R.id.qntori, R.id.estado, R.id.id2});
                    lv.setAdapter(adapter);
                }
            }

            // Once lines exist, the header spinners can no longer take focus, so the selections
            // the lines were entered against stay as they are.
            listacli.setFocusable(false);
            listadoc.setFocusable(false);
            listaloj.setFocusable(false);
            listalojdest.setFocusable(false);

        } else {
            // In composite mode an empty result means every composite line is done. The composite
            // is finalised, the state is reset to normal mode, and the normal line list is loaded
            // again.
            if (pikcomposto == 1) {
                //Finaliza Composto

                txtcmp.setText("");
                laytxt.setVisibility(View.GONE);

                db.armazemfinalizacmp(chavecmp);

                pikcomposto = 0;
                // After this reset, the composite queries match destino='0' until a new key is
                // set.
                chavecmp = "0";
                if (MainScreenActivity.vertodos == 0) {
                    db.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and " +
                            "tipo='CR' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) " +
                            "and desconto='0' order by descricao DESC ";
                } else {
                    db.myquery = "SELECT *,CASE WHEN cast(quantidade as REAL)-cast(qntenc as REAL)!=0 THEN 1 ELSE 0 END as dif " +
                            "FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and " +
                            "tipo='CR' and desconto='0' order by dif desc,descricao DESC ";
                }

                list = db.getLinhasMovArm(0);
                if (list.size() != 0) {

                    if (LoginActivity.cortam.startsWith("S")) {
                        ListAdapter2Cor adapter = new ListAdapter2Cor(
                                this, list,
                                R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                                "movref", "movqnt", "movcor", "movtam", "nserie", "qntenc", "estado", "movdes"}, new int[]{R.id.id,
                                R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.ser, R.id.qntori, R.id.estado, R.id.id2});
                        lv.setAdapter(adapter);
                    } else {
                        ListAdapter2Cor adapter = new ListAdapter2Cor(
                                this, list,
                                R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                                "movref", "movqnt", "movlot", "movval", "nserie", "qntenc", "estado", "movdes"}, new int[]{R.id.id,
                                R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.ser, R.id.qntori, R.id.estado, R.id.id2});
                        lv.setAdapter(adapter);
                    }

                    listacli.setFocusable(false);
                    listadoc.setFocusable(false);
                    listaloj.setFocusable(false);
                    listalojdest.setFocusable(false);

                } else {
                    // A placeholder row with id "*" and "Sem Linhas" is added so the empty list
                    // shows a message instead of nothing.
                    HashMap<String, String> map1 = new HashMap<String, String>();
                    map1.put("id", "*");
                    map1.put("movref", "Sem Linhas");
                    list.add(map1);

                    if (pikcomposto == 0) {
                        //Colunas Normais
                        if (LoginActivity.cortam.startsWith("S")) {
                            ListAdapter2Cor adapter = new ListAdapter2Cor(
                                    this, list,
                                    R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                                    "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                                    , R.id.lot, R.id.val, R.id.estado, R.id.id2});
                            lv.setAdapter(adapter);
                        } else {
                            ListAdapter2Cor adapter = new ListAdapter2Cor(
                                    this, list,
                                    R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                                    "movref", "movqnt", "movlot", "movval", "qntenc", "estado", "movdes"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                                    , R.id.lot, R.id.val, R.id.qntori, R.id.estado, R.id.id2});
                            lv.setAdapter(adapter);
                        }
                    } else {
                        //Colunas Compostos
                        if (LoginActivity.cortam.startsWith("S")) {
                            //Colunas tamanho cor
                            ListAdapter2Cor adapter = new ListAdapter2Cor(
                                    this, list,
                                    R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                                    "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                                    , R.id.lot, R.id.val, R.id.estado, R.id.id2});
                            lv.setAdapter(adapter);
                        } else {
                            ListAdapter2Cor adapter = new ListAdapter2Cor(
                                    this, list,
                                    R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                                    "movref", "custo", "movlot", "movval", "taxaiva", "estado", "movdes"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                                    , R.id.lot, R.id.val, R.id.qntori, R.id.estado, R.id.id2});
                            lv.setAdapter(adapter);
                        }
                    }

                    // With descarga set to 1, an empty list sends the document at once.
                    if (descarga == 1) {
                        btnEnvia.performClick();
                    }

                }

            } else {
                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("id", "*");
                map1.put("movref", "Sem Linhas");
                list.add(map1);

                if (pikcomposto == 0) {
                    //Colunas Normais
                    if (LoginActivity.cortam.startsWith("S")) {
                        ListAdapter2Cor adapter = new ListAdapter2Cor(
                                this, list,
                                R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                                "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                                , R.id.lot, R.id.val, R.id.estado, R.id.id2});
                        lv.setAdapter(adapter);
                    } else {
                        ListAdapter2Cor adapter = new ListAdapter2Cor(
                                this, list,
                                R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                                "movref", "movqnt", "movlot", "movval", "nserie", "qntenc", "estado", "movdes"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                                , R.id.lot, R.id.val, R.id.nserie, R.id.qntori, R.id.estado, R.id.id2});
                        lv.setAdapter(adapter);

                    }
                } else {
                    //Colunas Compostos
                    if (LoginActivity.cortam.startsWith("S")) {
                        ListAdapter2Cor adapter = new ListAdapter2Cor(
                                this, list,
                                R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                                "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                                , R.id.lot, R.id.val, R.id.estado, R.id.id2});
                        lv.setAdapter(adapter);
                    } else {
                        ListAdapter2Cor adapter = new ListAdapter2Cor(
                                this, list,
                                R.layout.list_linhas_docstk, new String[]{"id", "movdcr",
                                "movref", "custo", "movlot", "movlot", "nserie", "taxaiva", "estado", "movdes"}, new int[]{R.id.id, R.id.dcr, R.id.ref, R.id.qnt
                                , R.id.lot, R.id.val, R.id.nserie, R.id.qntori, R.id.estado, R.id.id2});
                        lv.setAdapter(adapter);
                    }
                }
                if (descarga == 1) {
                    btnEnvia.performClick();
                }

            }
        }

        return list;

    }
    /**
     * String.valueOf turns a null into the text "null", so a null profile or key is matched as the
     * quoted word 'null' rather than SQL NULL. sqlEscapeString wraps the value in single quotes
     * and doubles any inner quote, e.g. O'Neil becomes 'O''Neil'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * The input service can be missing, so the keyboard is hidden only when it is present.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * posicao 1 to 3 picks the label. Any other value opens the pad with no extra text.
     */
    private void tecladonumerico() {
        NumPadActivity numPad = new NumPadActivity();
        if (posicao == 1) {
            numPad.setAdditionalText("Identificador");
        } else if (posicao == 2) {
            numPad.setAdditionalText("Referencia");
        } else if (posicao == 3) {
            numPad.setAdditionalText("Quantidade");
        }

        numPad.show(this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
            @Override
            public String numPadInputValue(String input) {
                // Only the quantity field takes the value and launches the line
                if (posicao == 3) {
                    // Setting the text and clicking the launch button makes one pad entry add the
                    // line.
                    inputQnt.setText(input + "");
                    btnLanca.performClick();
                }
                return null;
            }

            @Override
            public String numPadCanceled() {
                Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
                return null;
            }
        });
    }

    /**
     * Shows the sync result held in z. The screen closes unless z starts with "Erro", so after a
     * failure the user stays here and can retry.
     */
    public void Mensagem() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Sincronização");
        alertDialog.setMessage(z);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (!z.startsWith("Erro")) {
                    finish();
                }

            }
        });
        alertDialog.show();
    }

    /**
     * Each call creates a new lock and overwrites mWakeLock. Calls must therefore be paired one to
     * one with releaseWakeLock.
     */
    public void pullWakeLock() {
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }

    /**
     * Needs a held lock from pullWakeLock. With none, mWakeLock is null, or the release of an
     * unheld lock throws.
     */
    public void releaseWakeLock() {
        mWakeLock.release();
    }

    /**
     * The call is queued and this method returns at once. resultado2 is set later on an OkHttp
     * worker thread, so it does not hold the reply when this returns. On failure it keeps its
     * earlier value.
     */
    void postRequest(String postUrl, String jsonBody) throws IOException {
        final OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, jsonBody);
        Request request = new Request.Builder()
                .url(postUrl)
                .post(body)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body can be read only once, so the string is kept here and reused
                // for the log and resultado2.
                String responseBody = response.body().string();
                Log.d("TAG", responseBody);
                resultado2 = responseBody;
            }
        });
    }

    private void Enviadados() {

        new AlertDialog.Builder(this)
                .setTitle("Finalizar?")
                .setMessage("Deseja Enviar para Servidor?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d("AlertDialog", "Positive");

                        if (AppStatus.getInstance(ArmazemDocCargaNovoClienteActivity.this).isServerAvailable()) {
                            // Only the sage, 3bc and phc connectors have a send task. Any other
                            // connector shows the no-connection message.
                            if (LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bc") || LoginActivity.dbconnector.startsWith("phc")) {
                                cursor = null;
                                cursor = db.getCurMovforSync();
                                // A null cursor and an empty cursor both mean there is nothing to
                                // send.
                                if (cursor != null) {
                                    if (cursor.getCount() != 0) {
                                        // Fixing the orientation to the current one stops a
                                        // rotation from recreating the activity while the send
                                        // task runs.
                                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        } else {
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        }
                                        // The screen stays on, dimmed, until releaseWakeLock is
                                        // called after the send.
                                        pullWakeLock();
                                        Log.e("Vou enviar", "Enviar");
                                        if (LoginActivity.dbconnector.startsWith("3bc")) {
                                            new EnviaDocumentoSQL().execute();
                                        } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                            new EnviaDocumentoSAGE().execute();
                                        } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                            new EnviaDocumentoPHC().execute();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                })

                .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d("AlertDialog", "Negative");
                    }
                })
                .show();
    }

    /**
     * Enviar and Gravar and the third option are shown. The fourth and fifth options are hidden on
     * this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);

        MenuItem opt1Item = (MenuItem) menu.findItem(R.id.opt1);
        opt1Item.setIcon(R.drawable.ic_action_download);
        opt1Item.setTitle("Enviar");
        opt1Item.setVisible(true);

        MenuItem opt2Item = (MenuItem) menu.findItem(R.id.opt2);
        opt2Item.setIcon(R.drawable.ic_action_accept);
        opt2Item.setTitle("Gravar");
        opt2Item.setVisible(true);

        MenuItem opt3Item = (MenuItem) menu.findItem(R.id.opt3);
        opt3Item.setIcon(R.drawable.ic_action_upload);
        opt3Item.setVisible(true);

        MenuItem opt4Item = (MenuItem) menu.findItem(R.id.opt4);
        opt4Item.setIcon(R.drawable.ic_action_share);
        opt4Item.setVisible(false);

        MenuItem opt5Item = (MenuItem) menu.findItem(R.id.opt5);
        opt5Item.setIcon(R.drawable.ic_action_accept);
        opt5Item.setVisible(false);


        return true;
    }

}
