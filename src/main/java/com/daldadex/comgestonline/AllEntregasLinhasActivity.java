/*
 * Lists the delivery lines of one client document, grouped by article, and lets the user confirm
 * them by scanning an article reference or barcode. onCreate reads clicod, chavedoc and estado
 * from the launching Intent, and carregalinhas reloads the list from the local table tabent on
 * create, on resume and after every change. Scans from the text field, the Enter button or the
 * filter button all go through lanca, which marks one pending line with updatelinhaEntrega. A long
 * click in ALL mode sets the retira flag, so the next lanca takes one unit back instead. Each
 * query is written to the static DatabaseHandler.myquery just before the db call that pairs with
 * it, so that assignment must always come first.
 */
package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AllEntregasLinhasActivity extends AppCompatActivity {

    ListView lv;
    EditText txtFiltro, txtScan;
    Spinner spinner;
    /**
     * estado is tested two ways: only the exact value ALL lists every grouped line in
     * carregalinhas, while any value starting with ALL enables the long-click deduction. chavelin
     * holds the line key found by the latest lanca query and is read again when a dialog button is
     * pressed.
     */
    String clicod, chavedoc,chavelin,estado="";
    int pikcomposto=0;
    /**
     * chave receives the artref of the long-clicked row and is used only by the deduction query in
     * lanca.
     */
    String numeroenc,chave="";
    /**
     * retira is 1 only between a qualifying long click and the lanca call it triggers. lanca
     * resets it to 0 first, so each long click causes at most one deduction prompt.
     */
    int retira=0;
    int success;
    LinearLayout l1, laytxt,l2,l3;
    TextView txtcmp;
    protected PowerManager.WakeLock mWakeLock;
    ImageButton btnEsconde, btnFiltro, btnEnter;
    ArrayList<HashMap<String, String>> list = null;
    ListAdapter2Cor adapter = null;
    DatabaseHandler db = DatabaseHandler.getInstance(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_documentos);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.entregaslinhas));
        setSupportActionBar(toolbar);
        String title= getString(R.string.app_name);
        if (title.startsWith("3bc"))
        {
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        lv = (ListView) findViewById(R.id.list);
        txtFiltro = (EditText) findViewById(R.id.inputFiltro);
        btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);
        laytxt = (LinearLayout) findViewById(R.id.layCabC3);
        txtcmp =(TextView) findViewById(R.id.txtcmp);
        l3=(LinearLayout)findViewById(R.id.layscan);
        l3.setVisibility(View.VISIBLE);
        txtScan = (EditText)findViewById(R.id.inputScan);
        // Clearing and then requesting focus places the cursor in the scan field, so input from a
        // keyboard or scanner lands there.
        txtScan.clearFocus();
        txtScan.requestFocus();
        btnEnter =(ImageButton)findViewById(R.id.btnEnter);
        l1=(LinearLayout)findViewById(R.id.l1);
        l1.setVisibility(View.GONE);


        Intent i = getIntent();
        clicod = i.getStringExtra("clicod");
        chavedoc = i.getStringExtra("chavedoc");
        estado = i.getStringExtra("estado");
        l2 = (LinearLayout) findViewById(R.id.laytpdoc);
        l2.setVisibility(View.VISIBLE);
        spinner = (Spinner) findViewById(R.id.inputdocumento);
        spinner.setVisibility(View.GONE);
        TextView tvdoc= (TextView) findViewById(R.id.tvdoc);
        tvdoc.setText(i.getStringExtra("clinom"));
        tvdoc.setGravity(Gravity.CENTER_HORIZONTAL);

        // The live filter is attached only when LoginActivity.autosearch is 1; otherwise typing in
        // txtFiltro leaves the list as it is.
        if(LoginActivity.autosearch==1) {
            txtFiltro.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    //Filtra a lista com o texto do Filtro
                    String text = txtFiltro.getText().toString().toLowerCase(Locale.getDefault());
                    try {
                        // adapter stays null until carregalinhas finds lines, and the catch turns
                        // typing before then into a no-op.
                        adapter.getFilter().filter(text);
                    } catch (NullPointerException nEx) {
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
                }
            });
        }

        txtScan.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Editor actions without a KeyEvent do nothing, yet returning true consumes them
                // too. Only an Enter key-down triggers lanca, so the matching key-up does not
                // validate a second time.
                if (event != null) {
                    // Enter valida o artigo lido
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&  event.getAction() == KeyEvent.ACTION_DOWN) {
                        lanca();
                    }
                }
                return true;
            }
        });

        btnEnter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                lanca();
            }
        });

        // The filter button runs the scan validation too, not the text filter.
        btnFiltro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                lanca();
            }
        });

        btnEsconde = (ImageButton) findViewById(R.id.btnEsconde);
        btnEsconde.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                l1.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        });

        //Selecao do registo
        lv.setFastScrollEnabled(true);
        lv.setLongClickable(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TextView txresto = (TextView) view.findViewById(R.id.chavelin);
                txresto.getText().toString();
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TextView txart = (TextView) view.findViewById(R.id.artref);
                chave = txart.getText().toString();
                // The deduction is offered only when estado starts with ALL and the row has a
                // non-blank reference. The long click is consumed either way, so no normal item
                // click follows it.
                if (estado.startsWith("ALL") && chave.trim().length() > 0) {
                    //deduz uma unidade ao artigo
                    retira=1;
                    lanca();
                }
                return true;
            }
        });
        carregalinhas();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 100 rebuilds the screen by finishing and relaunching the same Intent, so
        // onCreate reads the same extras again.
        if (resultCode == 100) {// 1- para refrescar a página no fim da edicao do formulário
            Intent i = getIntent();
            finish();
            startActivity(i);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the list is loaded again each time the
        // screen returns to the foreground, including after a child screen closes.
        carregalinhas();
    }

    public void pullWakeLock(){
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }

    /**
     * mWakeLock is assigned only in pullWakeLock, so this must follow a pullWakeLock call.
     */
    public void releaseWakeLock(){
        mWakeLock.release();
    }

    private void carregalinhas(){
        // Only the exact value ALL lists every article group. Any other estado adds HAVING
        // artqt2<artqnt, so an article drops out once its summed artqt2 reaches its summed artqnt.
        // Example: two lines with artqnt 3 and 2 and artqt2 3 and 1 sum to 5 and 4, so the group
        // stays listed until one more unit is validated.
        if(estado.equals("ALL")) {
            // chvcmp and chavelin are neither grouped nor aggregated, so SQLite takes them from
            // one row of each clicod and artref group.
            DatabaseHandler.myquery = "SELECT clicod,artref,artdcr,sum(artqnt) as artqnt,sum(artqt2) as artqt2,chvcmp,chavelin FROM tabent WHERE dbprofile LIKE '" + sqlTexto(LoginActivity.dbprofile) + "' and (chvcmp='X' or artcmp ='1') and clicod like '" + sqlTexto(clicod) + "' and chavedoc like '" + sqlTexto(chavedoc) + "' group by clicod,artref";
        }else{
            DatabaseHandler.myquery = "SELECT clicod,artref,artdcr,sum(artqnt) as artqnt,sum(artqt2) as artqt2,chvcmp,chavelin FROM tabent WHERE dbprofile LIKE '" + sqlTexto(LoginActivity.dbprofile) + "' and (chvcmp='X' or artcmp ='1') and clicod like '" + sqlTexto(clicod) + "' and chavedoc like '" + sqlTexto(chavedoc) + "' group by clicod,artref having artqt2<artqnt";
        }
        Log.e("Query", DatabaseHandler.myquery);
        // The call takes no arguments and pairs with the myquery assignment just above.
        list = db.getDetEntregaCli();
        if (list.size()!=0) {
            // Preenche a ListView com as linhas
            adapter = new ListAdapter2Cor(this, list,
                    R.layout.list_detalhes_ent, new String[]{"clicod", "artdcr", "artref",
                    "artqnt","artqt2","chavelin"}, new int[]{
                    R.id.clicod, R.id.artdcr,R.id.artref,R.id.artqnt,R.id.artqt2,R.id.chavelin});

            // A new adapter is built on every load, so any text filter applied earlier is not
            // carried over.
            lv.setAdapter(adapter);
            //fecha teclado
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }else{
            // An empty result closes the screen once the user presses OK. Outside ALL mode, this
            // happens as soon as every group is fully validated.
            AlertDialog alerta = new AlertDialog.Builder(this).create();
            alerta.setTitle("Aviso!");
            alerta.setMessage("Este Documento está totalmente validado.\nClique em OK para sair.");
            alerta.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.dismiss();
                }
            });
            alerta.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu_armazem, menu);
        MenuItem item = menu.findItem(R.id.action_Sync);
        item.setVisible(false);
        MenuItem item1 = menu.findItem(R.id.action_Restore);
        item1.setVisible(false);
        MenuItem item2 = menu.findItem(R.id.action_Upload);
        item2.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_Upload:
                return true;
            case R.id.action_Restore:
                return false;
            case R.id.action_Sync:
                return true;
            case android.R.id.home:
                finish();
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Doubles single quotes so a value can sit inside a quoted SQL literal, for example O'Neil
     * becomes O''Neil. A null value is returned as null.
     */
    private static String sqlTexto(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    private void lanca(){
        if (retira==1){
            // retira is cleared before the query runs. If no line is found, the call just ends
            // without a prompt, and the next lanca returns to scan validation.
            retira=0;
            // Like the first scan query, this one filters by chavedoc, so it only picks a verified
            // line of the same article from the shown document.
            DatabaseHandler.myquery = "SELECT chavelin FROM tabent WHERE dbprofile LIKE '" + sqlTexto(LoginActivity.dbprofile) + "' and artref='" + sqlTexto(chave) + "' and clicod like '" + sqlTexto(clicod) + "' and chavedoc like '" + sqlTexto(chavedoc) + "'  and artqt2>0 ";
            Log.e("Query", DatabaseHandler.myquery);
            HashMap<String,String> itemt = db.getLinChvEntrega();
            // Only a line of this article with artqt2 above zero can be reduced.
            if (itemt.size()!=0){
                chavelin = itemt.get("chavelin");
                AlertDialog alerta = new AlertDialog.Builder(this).create();
                alerta.setTitle("Aviso!");
                alerta.setMessage("Ao continuar vai deduzir 1 unidade á quantidade verificada deste produto?");
                alerta.setButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            // chavelin is read from the field when Sim is pressed, so it is the
                            // key found by the most recent lanca query.
                            db.updatelinhaEntregaMenos(chavelin);
                            AppStatus.Ok(AllEntregasLinhasActivity.this);
                            carregalinhas();
                        dialog.dismiss();
                    }
                });
                alerta.setButton2("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alerta.show();
            }
        }else {
            // Blank input warns and leaves txtScan as it is, while every other outcome below
            // clears it at the end.
            if (txtScan.getText().toString().length() == 0) {
                Toast.makeText(getApplicationContext(), "Indique a referencia do artigo!", Toast.LENGTH_LONG).show();
                AppStatus.Wrong(AllEntregasLinhasActivity.this);
            } else {
                //1. procura artigo mais antigo para validar.
                DatabaseHandler.myquery = "SELECT chavelin FROM tabent WHERE dbprofile LIKE '" + sqlTexto(LoginActivity.dbprofile) + "' and (artref LIKE '" + txtScan.getText().toString().trim().replace("'", "''") + "' or artcba LIKE '" + txtScan.getText().toString().trim().replace("'", "''") + "') and clicod like '" + sqlTexto(clicod) + "' and chavedoc like '" + sqlTexto(chavedoc) + "' and artqt2<artqnt ORDER BY julianday(datadoc) ASC ";
                Log.e("Query", DatabaseHandler.myquery);
                HashMap<String, String> itemt = db.getLinChvEntrega();
                if (itemt.size() != 0) {
                    chavelin = itemt.get("chavelin");

                        //atualizar varialdo validação
                        db.updatelinhaEntrega(chavelin);
                        AppStatus.Ok(AllEntregasLinhasActivity.this);
                        carregalinhas();
                        AppStatus.Toast(AllEntregasLinhasActivity.this, "Artigo Validado.");

                } else {
                    //verifica se está em falta noutros documentos
                    DatabaseHandler.myquery = "SELECT chavelin FROM tabent WHERE dbprofile LIKE '" + sqlTexto(LoginActivity.dbprofile) + "' and (artref LIKE '" + txtScan.getText().toString().trim().replace("'", "''") + "' or artcba LIKE '" + txtScan.getText().toString().trim().replace("'", "''") + "') and clicod like '" + sqlTexto(clicod) + "'  and artqt2<artqnt ORDER BY julianday(datadoc) ASC ";
                    Log.e("Query", DatabaseHandler.myquery);
                    itemt = db.getLinChvEntrega();
                    if (itemt.size() != 0) {
                        chavelin = itemt.get("chavelin");

                        AlertDialog alerta = new AlertDialog.Builder(this).create();
                        alerta.setTitle("Aviso!");
                        alerta.setMessage("Este produto foi encontrado noutro documento deste cliente,\nDeseja validar a entrega?");
                        alerta.setButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                db.updatelinhaEntrega(chavelin);
                                AppStatus.Ok(AllEntregasLinhasActivity.this);
                                carregalinhas();
                                dialog.dismiss();
                            }
                        });
                        alerta.setButton2("Não", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alerta.show();
                    } else {
                        // The scanned code is not pending on any line of this client.
                        AppStatus.Wrong(AllEntregasLinhasActivity.this);
                        AppStatus.Mensagem(AllEntregasLinhasActivity.this, "O Artigo indicado não existe nos documentos deste Cliente.");
                    }
                }
                txtScan.setText("");
            }
        }

    }

}
