package com.daldadex.comgestonline;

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

import java.io.IOException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Screen for the lines of a CR load document. It works in two modes: the normal pending-line list,
 * and composite picking, selected by pikcomposto and keyed by chavecmp.
 */
public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity {

    Spinner listacli;
    Spinner listadoc;
    Spinner listaloj;
    Spinner listalojdest;
    ListView lv;
    public static EditText inputCod;
    EditText inputQnt;
    Button btnLanca;
    Button btnEnvia;
    LinearLayout laytxt;
    Statement s;
    TextView txtcmp;
    int posicao = 0;
    /**
     * When 1, an empty line list automatically clicks btnEnvia.
     */
    int descarga = 0;
    protected PowerManager.WakeLock mWakeLock;
    String chavecmp = "";
    String z = "";
    /**
     * 0 means normal line list and 1 means composite picking. Both the query and the column
     * mapping in CarregaLinhas depend on it.
     */
    int pikcomposto=0;
    Cursor cursor=null;
    DatabaseHandler db = DatabaseHandler.getInstance(this);

    /**
     * A prefilled code sends focus to the quantity field. Posting the request lets it run after
     * onResume finishes and the views are ready for focus.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("Pid:",inputCod.getText().toString());
        if(inputCod.getText().toString().length() > 0) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    inputQnt.requestFocus();
                }
            });
        }
    }

    /**
     * Back goes through Sair, the same exit path as the home button.
     */
    @Override
    public void onBackPressed() {
        Sair();
    }

    /**
     * Returns null when the server is unavailable, so callers must check for null. The adapter is
     * only replaced when rows come back, so an empty result leaves the previous list on screen.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhasArtigoSQL() {
        ArrayList<HashMap<String, String>> movarm = null;
        if (AppStatus.getInstance(this).isServerAvailable()) {
            SqlHandler db2sql = new SqlHandler();
            String myquery = "";
            movarm = db2sql.getAllMovimentosStk(myquery);
            Log.e("LIST", movarm.toString());
            if (movarm.size() != 0) {
                lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_artigo,
                        new String[] { "", "artigo", "local", "qnt",
                                "lote", "" }, new int[] {
                        R.id.id, R.id.ref, R.id.ori, R.id.qnt,
                        R.id.lot, R.id.estado }));
            }
        } else
            movarm = null;
        return movarm;
    }

    /**
     * Loads the lines for the current mode and binds them to lv. When a composite has no lines
     * left, it closes that composite and falls back to the normal list. The return value is never
     * empty, because a placeholder row is added when no lines are found.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhas() {
            ArrayList<HashMap<String, String>> movarm;
            if(pikcomposto==0) {
                // Normal mode lists the CR lines still pending, where quantidade differs from
                // qntenc and desconto is '0'. Both sides are cast to REAL, so "5" and "5.0" count
                // as equal and that line drops out, while 5 against 3 stays listed. The same query
                // is repeated where composite picking ends and must be kept in step with this one.
                DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(LoginActivity.dbprofile)) + " and tipo='CR' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) and desconto='0' order by descricao DESC ";
            }else{
                // Composite mode compares taxaiva against custo instead of the quantity columns.
                // It keeps only desconto '1' lines whose destino matches chavecmp. Values from
                // outside are passed through sqlEscapeString before being joined into the SQL.
                DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(LoginActivity.dbprofile)) + " and tipo='CR' and cast(tabmov.taxaiva as REAL)<>cast(tabmov.custo as REAL) and desconto='1' and destino=" + DatabaseUtils.sqlEscapeString(String.valueOf(chavecmp)) + " order by descricao DESC ";
            }
            Log.e("Query",DatabaseHandler.myquery);
            // The query for this call is held in the static DatabaseHandler.myquery, which is
            // assigned just above for the current mode. Keep that assignment before every
            // getLinhasMovArm call.
            movarm = db.getLinhasMovArm(0);
            if (movarm.size() != 0) {
                if(pikcomposto==0) {
                    // A cortam value starting with "S" shows colour and size columns. Otherwise
                    // the lot and qntenc columns are shown.
                    if (LoginActivity.cortam.startsWith("S")) {
                        lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                new String[]{"id", "movdcr", "movref", "movqnt", "movcor",
                                        "movtam", "estado", "movdes"}, new int[]{
                                R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                    } else {
                        lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                new String[]{"id", "movdcr", "movref", "movqnt", "movlot",
                                        "qntenc", "estado", "movdes"}, new int[]{
                                R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                    }
                }else{
                    if (LoginActivity.cortam.startsWith("S")) {
                        lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                new String[]{"id", "movdcr", "movref", "movqnt", "movcor",
                                        "movtam", "estado", "movdes"}, new int[]{
                                R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                    } else {
                        // In composite mode the qnt and val views show custo and taxaiva, the same
                        // pair the composite query compares.
                        lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                new String[]{"id", "movdcr", "movref", "custo", "movlot",
                                        "taxaiva", "estado", "movdes"}, new int[]{
                                R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                    }
                }
                // Once lines are listed, the header spinners stop taking focus.
                listacli.setFocusable(false);
                listadoc.setFocusable(false);
                listaloj.setFocusable(false);
                listalojdest.setFocusable(false);

            } else {
                if(pikcomposto==1) {
                    // Composite picking finished: close it and return to the normal line list
                    txtcmp.setText("");
                    laytxt.setVisibility(View.GONE);
                    // The composite is finalized while chavecmp still holds its key. Resetting
                    // chavecmp first would finalize the wrong key.
                    db.armazemfinalizacmp(chavecmp);
                    pikcomposto=0;
                    // After a composite ends, chavecmp is "0" rather than empty.
                    chavecmp="0";
                    DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(LoginActivity.dbprofile)) + " and tipo='CR' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) and desconto='0' order by descricao DESC ";
                    movarm = db.getLinhasMovArm(0);
                    if (movarm.size() != 0) {
                        if (LoginActivity.cortam.startsWith("S")) {
                            lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                    new String[]{"id", "movdcr", "movref", "movqnt", "movcor",
                                            "movtam", "estado", "movdes"}, new int[]{
                                    R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                    R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                        } else {
                            lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                    new String[]{"id", "movdcr", "movref", "movqnt", "movlot",
                                            "qntenc", "estado", "movdes"}, new int[]{
                                    R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                    R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                        }
                        listacli.setFocusable(false);
                        listadoc.setFocusable(false);
                        listaloj.setFocusable(false);
                        listalojdest.setFocusable(false);
                    }else{
                        // When no real lines are left, a single "*" / "Sem Linhas" row is added so
                        // the list is not blank. The returned list then has size 1, so callers
                        // cannot use size 0 to detect "no lines".
                        HashMap<String, String> itemMap = new HashMap<String, String>();
                        itemMap.put("id", "*");
                        itemMap.put("movref", "Sem Linhas");
                        movarm.add(itemMap);
                        if(pikcomposto==0) {
                            if (LoginActivity.cortam.startsWith("S")) {
                                lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                        new String[]{"id", "movdcr", "movref", "movqnt", "movcor",
                                                "movtam", "estado", "movdes"}, new int[]{
                                        R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                        R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                            } else {
                                lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                        new String[]{"id", "movdcr", "movref", "movqnt", "movlot",
                                                "qntenc", "estado", "movdes"}, new int[]{
                                        R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                        R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                            }
                        }else{
                            if (LoginActivity.cortam.startsWith("S")) {
                                lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                        new String[]{"id", "movdcr", "movref", "movqnt", "movcor",
                                                "movtam", "estado", "movdes"}, new int[]{
                                        R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                        R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                            } else {
                                lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                        new String[]{"id", "movdcr", "movref", "custo", "movlot",
                                                "taxaiva", "estado", "movdes"}, new int[]{
                                        R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                        R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                            }
                        }
                        // With descarga set to 1, an empty list triggers the send flow on its own,
                        // which still opens the confirmation dialog in Enviadados.
                        if(descarga==1) {
                            btnEnvia.performClick();
                        }
                    }
                }else {
                    // In normal mode the same placeholder row is shown and the same automatic send
                    // applies.
                    HashMap<String, String> itemMap = new HashMap<String, String>();
                    itemMap.put("id", "*");
                    itemMap.put("movref", "Sem Linhas");
                    movarm.add(itemMap);
                    if(pikcomposto==0) {
                        if (LoginActivity.cortam.startsWith("S")) {
                            lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                    new String[]{"id", "movdcr", "movref", "movqnt", "movcor",
                                            "movtam", "estado", "movdes"}, new int[]{
                                    R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                    R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                        } else {
                            lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                    new String[]{"id", "movdcr", "movref", "movqnt", "movlot",
                                            "qntenc", "estado", "movdes"}, new int[]{
                                    R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                    R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                        }
                    }else{
                        if (LoginActivity.cortam.startsWith("S")) {
                            lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                    new String[]{"id", "movdcr", "movref", "movqnt", "movcor",
                                            "movtam", "estado", "movdes"}, new int[]{
                                    R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                    R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                        } else {
                            lv.setAdapter(new ListAdapter2Cor(ArmazemDocCargaNovoClienteActivity.this, movarm, R.layout.list_linhas_docstk,
                                    new String[]{"id", "movdcr", "movref", "custo", "movlot",
                                            "taxaiva", "estado", "movdes"}, new int[]{
                                    R.id.id, R.id.dcr, R.id.ref, R.id.qnt,
                                    R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                        }
                    }
                    if(descarga==1) {
                        btnEnvia.performClick();
                    }
                }
            }
            return movarm;
    }


    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * posicao 1 to 3 only picks the keypad label. Only posicao 3 acts on the entered value: it
     * fills the quantity and triggers btnLanca, as if the operator had pressed it.
     */
    private void tecladonumerico() {
        NumPadActivity p = new NumPadActivity();
        if (posicao == 1)
            p.setAdditionalText("Identificador");
        else if (posicao == 2)
            p.setAdditionalText("Referencia");
        else if (posicao == 3)
            p.setAdditionalText("Quantidade");

        p.show(ArmazemDocCargaNovoClienteActivity.this, "Teclado Virtual",
                NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
                    public String numPadInputValue(String value) {
                        if (posicao == 1){
                        }else if (posicao == 2){
                        }
                        else if (posicao == 3) {
                            inputQnt.setText(value.toString());
                            btnLanca.performClick();
                        }
                        return null;
                    }

                    @Override
                    public String numPadCanceled() {
                        Toast.makeText(getApplicationContext(), "Cancelado",
                                Toast.LENGTH_SHORT).show();
                        return null;
                    }
                });
    }

    /**
     * Shows z as the sync result. The activity closes on OK unless z starts with "Erro", so on an
     * error the operator stays on the screen.
     */
    public void Mensagem() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Sincroniza\u00e7\u00e3o");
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

    public void pullWakeLock() {
        // Keeps the device awake while a task runs
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "My Tag");
        mWakeLock.acquire();
    }

    public void releaseWakeLock() {
        mWakeLock.release();
    }

    String resultado2 = "Erro ao integrar.";

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * The call is asynchronous and this method returns before any reply. resultado2 is written
     * later on an OkHttp background thread. Until then, or after a failure, it keeps its previous
     * value, initially "Erro ao integrar.".
     */
    void postRequest(String postUrl, String wsPostData) throws IOException {

        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, wsPostData);
        Request request = new Request.Builder()
                .url(postUrl)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can only be read once
                String responseBody = response.body().string();
                Log.d("TAG",responseBody);
                resultado2 = responseBody;
            }
        });
    }



    /**
     * Asks for confirmation, then picks the send task from the connector prefix. Only sage, 3bc
     * and phc connectors are handled.
     */
    private void Enviadados() {

        AlertDialog b = new AlertDialog.Builder(this)
                .setTitle("Finalizar?")
                .setMessage("Deseja Enviar para Servidor?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        Log.d("AlertDialog", "Positive");

                        if (AppStatus.getInstance(
                                ArmazemDocCargaNovoClienteActivity.this)
                                .isServerAvailable()) {
                            // The connector is matched by prefix. This toast appears when the
                            // prefix is none of sage, 3bc or phc. When the server is unavailable,
                            // the dialog simply closes with no message.
                            if(LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bc") || LoginActivity.dbconnector.startsWith("phc")    ) {

                                cursor = null;
                                cursor = db.getCurMovforSync();
                                // Sending only starts when the sync cursor has at least one row. A
                                // null cursor or an empty one both lead to the "no lines" toast.
                                if (cursor!= null && cursor.getCount() !=0) {
                                    // Lock the current orientation while sending
                                    int currentOrientation = getResources()
                                            .getConfiguration().orientation;
                                    // The current orientation is locked so a rotation does not
                                    // recreate the activity while the send task runs. Any portrait
                                    // reading maps to SCREEN_ORIENTATION_PORTRAIT, and anything
                                    // else maps to landscape.
                                    if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                                        setRequestedOrientation(
                                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    } else {
                                        setRequestedOrientation(
                                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    }
                                    // The wake lock is taken before the send task starts, so the
                                    // device stays awake for the whole transfer.
                                    pullWakeLock();
                                    Log.e("Vou enviar", "Enviar");
                                    if (LoginActivity.dbconnector.startsWith("3bc")) {
                                        new EnviaDocumentoSQL().execute();
                                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                                        new EnviaDocumentoSAGE().execute();
                                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                                        new EnviaDocumentoPHC().execute();
                                    }
                                }else{
                                    Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.",
                                            Toast.LENGTH_LONG).show();
                                }
                            }else{
                                Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                })
                .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        Log.d("AlertDialog", "Negative");
                    }
                }).show();
    }

    /**
     * opt1 and opt2 get explicit titles. opt3 keeps the title from the menu resource. opt4 and
     * opt5 stay hidden, and selecting them does nothing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_multiopt, menu);
        MenuItem action1 = menu.findItem(R.id.opt1);
        action1.setIcon(R.drawable.ic_action_download);
        action1.setTitle("Enviar");
        action1.setVisible(true);

        MenuItem action2 = menu.findItem(R.id.opt2);
        action2.setIcon(R.drawable.ic_action_accept);
        action2.setTitle("Gravar");
        action2.setVisible(true);

        MenuItem action3 = menu.findItem(R.id.opt3);
        action3.setIcon(R.drawable.ic_action_upload);
        action3.setVisible(true);
        MenuItem action4 = menu.findItem(R.id.opt4);
        action4.setIcon(R.drawable.ic_action_share);
        action4.setVisible(false);
        MenuItem action5 = menu.findItem(R.id.opt5);
        action5.setIcon(R.drawable.ic_action_accept);
        action5.setVisible(false);
        return true;
    }

@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Sair();
                return true;
            case R.id.opt1:
                // Sync starts only when the server answers and runningsync starts with "0". The
                // wake lock is taken before the task starts.
                if (AppStatus.getInstance(
                        ArmazemDocCargaNovoClienteActivity.this)
                        .isServerAvailable() && MainScreenActivity.runningsync.startsWith("0")) {
                    pullWakeLock();
                    new SyncDocumentosSQL().execute();
                } else
                    Toast.makeText(
                            getApplicationContext(),
                            "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.",
                            Toast.LENGTH_LONG).show();
                return true;
            // Menu entries reuse the button handlers, so saving and sending behave the same from
            // the menu and from the screen.
            case R.id.opt2: // GRAVAR
                btnLanca.performClick();
                return true;
            case R.id.opt3:
                btnEnvia.performClick();
                return true;
            case R.id.opt4:
                return true;
            case R.id.opt5:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
