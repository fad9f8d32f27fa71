package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.sql.Connection;
import java.sql.SQLException;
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

public class ArmazemDocSeparacaoClienteActivity extends AppCompatActivity{
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    //Geral
    public static EditText inputCod;
    EditText inputQnt;
    Button btnEnvia;
    Button btnLanca;
    ListView lv;
    Spinner listacli;
    Spinner listadoc;
    Spinner listaloj;
    Spinner listalojdest;
    TextView txtcmp;
    LinearLayout laytxt;
    int posicao = 0;
    int descarga = 0;
    protected PowerManager.WakeLock mWakeLock;
    Connection con;
    Statement s;
    String chavecmp = "";
    /**
     * Message shown by Mensagem; a leading "Erro" keeps the screen open.
     */
    String z = "";
    /**
     * 0 for picking the document lines, 1 for picking the components of the line keyed by
     * chavecmp.
     */
    int pikcomposto=0;
    /**
     * Holds the server reply from postRequest, or this text when none has arrived.
     */
    String resultado2 = "Erro ao integrar.";
        /** Variavel Base de dados Interna */
    DatabaseHandler db = DatabaseHandler.getInstance(this);


    @Override
    public void onResume() {
        super.onResume();
        // inputCod is static, so its text can still be there from an earlier instance of this
        // screen.
        Log.e("Pid:",inputCod.getText().toString());
        if (inputCod.getText().toString().length()>0){
            // Posted to run after resume finishes, so the focus request is not overridden while
            // the window regains focus.
            new Handler().post(new Runnable() {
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

    private ArrayList<HashMap<String, String>> CarregaLinhasArtigoSQL() {
        // Stays null when the server cannot be reached, so callers must check for null as well as
        // for an empty list.
        ArrayList<HashMap<String, String>> linhasSTKSQL = null;
        //somente se houver internet
        if (AppStatus.getInstance(ArmazemDocSeparacaoClienteActivity.this).isServerAvailable()) {
            linhasSTKSQL = new SqlHandler().getAllMovimentosStk("");
            Log.e("LIST", linhasSTKSQL.toString());

            // An empty result leaves the list's previous adapter in place.
            if (linhasSTKSQL.size() != 0) {
                lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasSTKSQL,
                        R.layout.list_linhas_artigo,
                        new String[]{"", "artigo", "local", "qnt", "lote", ""}, new int[]{
                        R.id.id, R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado}));
            }
        }

        return linhasSTKSQL;
    }

    private ArrayList<HashMap<String, String>> CarregaLinhas() {
        if (pikcomposto == 0) {
            // The query is passed through the static DatabaseHandler.myquery field, so it must be
            // assigned before getLinhasMovArm runs. With pikcomposto 0 it lists SC lines whose
            // quantidade still differs from qntenc; with 1 it lists the component lines of
            // chavecmp whose taxaiva still differs from custo.
            DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and tipo='SC' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) and desconto='0' order by descricao DESC ";
        } else {
            DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and tipo='SC' and cast(tabmov.taxaiva as REAL)<>cast(tabmov.custo as REAL) and desconto='1' and destino=" + DatabaseUtils.sqlEscapeString(chavecmp) + " order by descricao DESC ";
        }
        Log.e("Query", DatabaseHandler.myquery);
        ArrayList<HashMap<String, String>> linhasMovArm = db.getLinhasMovArm(0);

        if (linhasMovArm.size() != 0) {
            if (pikcomposto == 0) {
                // A cortam value starting with "S" shows colour and size in the lot and val
                // columns instead of lot and qntenc.
                if (LoginActivity.cortam.startsWith("S")) {
                    lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                            R.layout.list_linhas_docstk,
                            new String[]{"id", "movdcr", "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{
                            R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                } else {
                    lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                            R.layout.list_linhas_docstk,
                            new String[]{"id", "movdcr", "movref", "movqnt", "movlot", "qntenc", "estado", "movdes"}, new int[]{
                            R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                }
            } else {
                if (LoginActivity.cortam.startsWith("S")) {
                    lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                            R.layout.list_linhas_docstk,
                            new String[]{"id", "movdcr", "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{
                            R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                } else {
                    lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                            R.layout.list_linhas_docstk,
                            new String[]{"id", "movdcr", "movref", "custo", "movlot", "taxaiva", "estado", "movdes"}, new int[]{
                            R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                }
            }
            // Once lines are loaded the header spinners stop taking focus, so scanning and keypad
            // input go to the line fields.
            listacli.setFocusable(false);
            listadoc.setFocusable(false);
            listaloj.setFocusable(false);
            listalojdest.setFocusable(false);
        } else {
            // No pending lines while picking a component means that component is done: it is
            // closed, the mode goes back to 0 and the pending lines are queried again.
            if (pikcomposto == 1) {
                txtcmp.setText("");
                laytxt.setVisibility(View.GONE);

                db.armazemfinalizacmp(chavecmp);
                pikcomposto = 0;
                // Set to "0" rather than left as the finished key, so a later component query
                // cannot match the closed one.
                chavecmp = "0";
                //Carrega originais
                DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and tipo='SC' and cast(tabmov.quantidade as REAL)<>cast(tabmov.qntenc as REAL) and desconto='0' order by descricao DESC ";
                linhasMovArm = db.getLinhasMovArm(0);
                if (linhasMovArm.size() != 0) {
                    if (LoginActivity.cortam.startsWith("S")) {
                        lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                                R.layout.list_linhas_docstk,
                                new String[]{"id", "movdcr", "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{
                                R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                    } else {
                        lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                                R.layout.list_linhas_docstk,
                                new String[]{"id", "movdcr", "movref", "movqnt", "movlot", "qntenc", "estado", "movdes"}, new int[]{
                                R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                    }
                    listacli.setFocusable(false);
                    listadoc.setFocusable(false);
                    listaloj.setFocusable(false);
                    listalojdest.setFocusable(false);
                }else{
                    // The placeholder row keeps the list from showing empty. It is also added to
                    // the returned list, so a caller sees one row with id "*" instead of an empty
                    // list.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id", "*");
                    map.put("movref", "Sem Linhas");
                    linhasMovArm.add(map);
                    if (pikcomposto == 0) {
                        if (LoginActivity.cortam.startsWith("S")) {
                            lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                                    R.layout.list_linhas_docstk,
                                    new String[]{"id", "movdcr", "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{
                                    R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                        } else {
                            lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                                    R.layout.list_linhas_docstk,
                                    new String[]{"id", "movdcr", "movref", "movqnt", "movlot", "qntenc", "estado", "movdes"}, new int[]{
                                    R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                        }
                    } else {
                        if (LoginActivity.cortam.startsWith("S")) {
                            lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                                    R.layout.list_linhas_docstk,
                                    new String[]{"id", "movdcr", "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{
                                    R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                        } else {
                            lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                                    R.layout.list_linhas_docstk,
                                    new String[]{"id", "movdcr", "movref", "custo", "movlot", "taxaiva", "estado", "movdes"}, new int[]{
                                    R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                        }
                    }
                    // When descarga is 1, running out of pending lines sends the document straight
                    // away, as if the send button had been pressed.
                    if (descarga==1){
                        btnEnvia.performClick();
                    }
                }
            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", "*");
                map.put("movref", "Sem Linhas");
                linhasMovArm.add(map);
                if (pikcomposto == 0) {
                    if (LoginActivity.cortam.startsWith("S")) {
                        lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                                R.layout.list_linhas_docstk,
                                new String[]{"id", "movdcr", "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{
                                R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                    } else {
                        lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                                R.layout.list_linhas_docstk,
                                new String[]{"id", "movdcr", "movref", "movqnt", "movlot", "qntenc", "estado", "movdes"}, new int[]{
                                R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                    }
                } else {
                    if (LoginActivity.cortam.startsWith("S")) {
                        lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                                R.layout.list_linhas_docstk,
                                new String[]{"id", "movdcr", "movref", "movqnt", "movcor", "movtam", "estado", "movdes"}, new int[]{
                                R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                    } else {
                        lv.setAdapter(new ListAdapter2Cor(ArmazemDocSeparacaoClienteActivity.this, linhasMovArm,
                                R.layout.list_linhas_docstk,
                                new String[]{"id", "movdcr", "movref", "custo", "movlot", "taxaiva", "estado", "movdes"}, new int[]{
                                R.id.id, R.id.dcr, R.id.ref, R.id.qnt, R.id.lot, R.id.val, R.id.estado, R.id.id2}));
                    }
                }
                if (descarga==1){
                    btnEnvia.performClick();
                }
            }

        }


        return linhasMovArm;
    }


    //Esconder Keyboard
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void tecladonumerico(){
        NumPadActivity num = new NumPadActivity();
        if(posicao==1){
            num.setAdditionalText("Identificador");
        } else if (posicao==2){
            num.setAdditionalText("Referencia");
        } else if (posicao==3) {
            num.setAdditionalText("Quantidade");
        }
        num.show(this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
            @Override
            public String numPadInputValue(String value) {
                // Only posicao 3 uses the keypad value. It writes the quantity and submits the
                // line at once, and 1 and 2 only change the keypad label.
                if (posicao==1) {
                } else if (posicao==2){

                }else if (posicao==3){
                    inputQnt.setText(value.toString());
                    btnLanca.performClick();
                }
                return null;
            }

            @Override
            public String numPadCanceled() {
                Toast toast = Toast.makeText(getApplicationContext(),"Cancelado",Toast.LENGTH_SHORT);
                toast.show();
                return null;
            }

        });
    }

    //mensagens
    public void Mensagem () {
        AlertDialog alertDialog = new AlertDialog.Builder(ArmazemDocSeparacaoClienteActivity.this).create();
        alertDialog.setTitle("Sincronização");
        alertDialog.setMessage(z);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog closes the screen unless the message in z starts with "Erro", so that
                // prefix decides whether the user stays.
                if (!z.startsWith("Erro")) {
                    finish();
                }
            }
        });
// Showing Alert Message
        alertDialog.show();
    }

    public void pullWakeLock(){
        PowerManager mgr = (PowerManager) this
                .getSystemService(Context.POWER_SERVICE);
        // Acquired with no timeout; it holds until releaseWakeLock is called.
        mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }

    public void releaseWakeLock(){
        // Must only follow pullWakeLock; mWakeLock is null until then.
        mWakeLock.release();
    }


    void postRequest(String url, String json) throws IOException {
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // The call is asynchronous, so postRequest returns before resultado2 is set. On failure
        // resultado2 keeps its previous value, which is "Erro ao integrar." until a response
        // arrives.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                // the body can only be read once
                String responseBody = response.body().string();
                Log.d("TAG",responseBody);
                // Written from the OkHttp callback thread, not the UI thread.
                resultado2 = responseBody;
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);
        MenuItem menupesquisa = menu.findItem(R.id.opt1);
        menupesquisa.setIcon(R.drawable.ic_action_download);
        menupesquisa.setTitle("Enviar");
        menupesquisa.setVisible(true);
        MenuItem menuprocura = menu.findItem(R.id.opt2);
        menuprocura.setIcon(R.drawable.ic_action_accept);
        menuprocura.setTitle("Gravar");
        menuprocura.setVisible(true);
        MenuItem menuenviar = menu.findItem(R.id.opt3);
        menuenviar.setIcon(R.drawable.ic_action_upload);
        menuenviar.setVisible(true);
        MenuItem menuimagem = menu.findItem(R.id.opt4);
        menuimagem.setIcon(R.drawable.ic_action_share);
        menuimagem.setVisible(false);

        MenuItem menusync = menu.findItem(R.id.opt5);
        menusync.setIcon(R.drawable.ic_action_accept);
        menusync.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
                Sair();
                return true;
            case R.id.opt1:
                // The sync starts only when the server is reachable and no other sync is marked
                // running. The wake lock is taken first so the screen stays on during the
                // download.
                if (AppStatus.getInstance(ArmazemDocSeparacaoClienteActivity.this).isServerAvailable() && MainScreenActivity.runningsync.startsWith("0")) {
                    pullWakeLock();
                    new SyncDocumentosSQL().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.opt2:
                btnLanca.performClick();
                return true;
            case R.id.opt3:
                btnEnvia.performClick();
                return true;
            // The hidden items are still consumed here so they never reach the default handling.
            case R.id.opt4:
                return true;
            case R.id.opt5:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void Sair(){
        // The exit prompt appears only outside component mode. Inside it, back leaves the
        // component and shows the original lines again.
        if (pikcomposto==0) {
            AlertDialog alertDialog = new AlertDialog.Builder(ArmazemDocSeparacaoClienteActivity.this).create();
            alertDialog.setTitle("Atenção?");
            alertDialog.setMessage("Deseja mesmo SAIR?\nPoderá perder dados da conferencia.");
            alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Confirming the exit deletes every SC movement for the current profile, so
                    // the unsent separation is lost.
                    db.deletedocMovTipo(LoginActivity.dbprofile, "SC");
                    try {
                        if (con != null) {
                            con.close();
                        }

                    } catch (SQLException el) {
                        el.printStackTrace();
                    }
                    finish();
                }
            });
// Showing Alert Message
            alertDialog.show();
        }else{
            // Unlike an emptied component list, this path does not call armazemfinalizacmp and
            // keeps chavecmp. The component's lines stay open.
            txtcmp.setText("");
            laytxt.setVisibility(View.GONE);

            pikcomposto = 0;
            CarregaLinhas();

        }
    }
}
