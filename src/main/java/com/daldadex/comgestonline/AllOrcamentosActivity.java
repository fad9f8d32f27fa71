/*
 * Lists the quotes stored on the device and lets the user filter them, open one, start a new one
 * or queue one to be sent again. Rows are loaded only when LoginActivity.dboffline starts with
 * "1". In that case both onResume and the filter button build a SELECT over taborc, assign it to
 * the static DatabaseHandler.myquery and then call db.getAllOrcamentos(), so the query must be
 * assigned before that call. The returned rows are bound to the ListView through a
 * ListAdapter2Cor, which the optional text watcher also filters in memory. Rows open
 * EditDetalhesOrcamentoActivity, the sync actions open SyncActivity, and a child returning result
 * code 100 makes this screen restart itself.
 */
package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllOrcamentosActivity extends AppCompatActivity {

    JSONParser jParser = new JSONParser();
    ArrayList<HashMap<String, String>> orcamentosList = null;
    String pid;
    ListView lv;
    int success;
    Button btnNewEncomenda;
    ImageButton btnFiltro;
    ImageButton btnEsconde;
    EditText txtFiltro;
    LinearLayout l1;
    String estadoenc;
    /**
     * Stays null until a non-empty result has been loaded, and it is replaced on every reload, so
     * the text watcher always filters the most recent list.
     */
    ListAdapter2Cor adapter=null;
    /**
     * Set only by pullWakeLock, so releaseWakeLock must not run before pullWakeLock has been
     * called at least once.
     */
    protected PowerManager.WakeLock mWakeLock;
    private ProgressDialog pDialog;
    /**
     * Created while the activity's fields are initialised, with the activity itself passed as
     * context.
     */
    DatabaseHandler db=DatabaseHandler.getInstance(AllOrcamentosActivity.this);
    JSONArray jorcamentos = null;
    JSONObject json;
    private static final String TAG_PID = "pid";
    ArrayList<HashMap<String, String>> jOrcamentos;
    /**
     * Kept as a field, like estadoenc, because the dialog's button listener runs later and reads
     * the number saved by the last long press.
     */
    String numeroenc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.all_documentos);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle(getString(R.string.listaorcamentos));
        setSupportActionBar(myToolbar);


        String nome=getString(R.string.app_name);
        if (nome.startsWith("3bc")) {
        }
        // Back do action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        l1=(LinearLayout) findViewById(R.id.l1);
        // The filter panel starts hidden; it is shown by the search menu action, or by onResume
        // when the filter field still holds text.
        l1.setVisibility(View.GONE);
        lv = (ListView) findViewById(R.id.list);
        txtFiltro=(EditText) findViewById(R.id.inputFiltro);
        btnFiltro=(ImageButton) findViewById(R.id.btnFiltrar);
        // Live filtering is wired only when autosearch is 1. It narrows the rows already loaded,
        // using the text lowercased in the device locale, and never queries the database again.
        if (LoginActivity.autosearch==1) {
            txtFiltro.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable arg0) {
                    String text = txtFiltro.getText().toString().toLowerCase(Locale.getDefault());
                    try {
                        // The catch covers typing before any non-empty list has been loaded, while
                        // adapter is still null; nothing is filtered then.
                        adapter.getFilter().filter(text);
                    }catch (NullPointerException e) {
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,int count) {

                }
            });
        }

            // Enter in the filter field runs the database search through the filter button. The
            // listener returns true in every case, so the field never receives the key itself.
            txtFiltro.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {

                    // When the callback comes from an IME action rather than a key press, event is
                    // null and no search runs. Only key-down is acted on, so a single Enter
                    // triggers one search, not two.
                    if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (txtFiltro.getText().toString().length() == 0) {
                                Toast.makeText(getApplicationContext(), "Indique codigo de pesquisa", Toast.LENGTH_LONG).show();
                                return true;
                            }
                            // The button's listener rebuilds the query from the field, so the
                            // search here and a tap on the button behave the same.
                            btnFiltro.performClick();
                        }
                    }
                    return true;
                }
            });


        btnFiltro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Outside offline mode the button does nothing.
                if (LoginActivity.dboffline.startsWith("1")) {

                    EditText editText = (EditText) findViewById(R.id.inputFiltro);
                    pid = editText.getText().toString();

                    if (pid.length() == 0) {
                        // With no filter, it groups taborc lines of the current profile per encnum
                        // and encdata and sums base plus VAT into enctotal. For example, lines
                        // with encbase 10 and 5 and enciva 2.3 and 1.15 give 18.45. Rows are
                        // sorted newest date first, then by numeric quote number, and only the
                        // first 100 are kept.
                        DatabaseHandler.myquery = "SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase)+sum(enciva) as enctotal,encclicod,serie FROM taborc WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' group by taborc.encnum,taborc.encdata ORDER BY julianday(encdata) DESC,cast(taborc.encnum as REAL) DESC LIMIT 100";
                    } else {
                        // escape quotes so the filter text stays inside the SQL literal
                        String filtro = pid.replace("'", "''");
                        // A filtered search matches the text anywhere in either the customer name
                        // or the customer code, and it has no LIMIT. Doubling the quote turns
                        // O'Neil into O''Neil, so the SQL literal stays closed.
                        DatabaseHandler.myquery = "SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase)+sum(enciva) as enctotal,encclicod,serie FROM taborc WHERE dbprofile LIKE '" + LoginActivity.dbprofile  +"' and (encclinom LIKE '%" + filtro + "%' or encclicod LIKE '%" + filtro + "%') group by taborc.encnum,taborc.encdata ORDER BY julianday(encdata) DESC,cast(taborc.encnum as REAL) DESC ";
                    }
                    // The query assigned just above is the one used by this call.
                    orcamentosList = db.getAllOrcamentos();
                    // On an empty result the previous adapter stays in place and the keyboard
                    // stays open; onResume instead clears the list and offers a sync.
                    if (orcamentosList.size() != 0) {
                        if (LoginActivity.ivaencomenda.startsWith("S")==true)
                        {
                            // The keys and view ids pair by position; for example, the fifth key,
                            // encestado, fills R.id.estado. The click handlers later read those
                            // views back.
                            adapter = new ListAdapter2Cor(AllOrcamentosActivity.this, orcamentosList,
                                    R.layout.list_documentos_int, new String[] { "encclicod", "encnum",
                                    "encdata","encclinom","encestado","enctotal","serie","encser" }, new int[] {
                                    R.id.pid, R.id.num,R.id.date, R.id.name,R.id.estado,R.id.tot,R.id.serie,R.id.encser });
                            lv.setAdapter(adapter);
                        } else {
                            adapter = new ListAdapter2Cor(AllOrcamentosActivity.this, orcamentosList,
                                    R.layout.list_documentos_int, new String[] { "encclicod", "encnum",
                                    "encdata","encclinom","encestado","enctotal","serie","encser" }, new int[] {
                                    R.id.pid, R.id.num,R.id.date, R.id.name,R.id.estado,R.id.tot,R.id.serie,R.id.encser });
                            lv.setAdapter(adapter);
                        }
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }
            }
        });

        btnEsconde=(ImageButton) findViewById(R.id.btnEsconde);
        btnEsconde.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v){
                l1.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        });

        // Opens the editor with an empty pid, customer and state, which the editor receives as a
        // new quote.
        btnNewEncomenda = (Button) findViewById(R.id.btnCriaEncomenda);
        btnNewEncomenda.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), EditDetalhesOrcamentoActivity.class);
                in.putExtra(TAG_PID, "");
                in.putExtra("pidcli", "");
                in.putExtra("estadoenc", "");
                if (!LoginActivity.dbconnector.startsWith("3bc")) {
                    in.putExtra("serie", LoginActivity.dbserie);
                    in.putExtra("encser", LoginActivity.dbcodorc);
                } else {
                    // For connectors starting with "3bc", serie and encser are the first four
                    // characters of dbcodorc plus the vendor number padded to two digits. For
                    // example, "ABCDX" with vendor "7" gives "ABCD07". This needs dbcodorc to be
                    // at least four characters long and dbvendedor to be numeric, or the call
                    // throws.
                    in.putExtra("serie", LoginActivity.dbcodorc.substring(0,4)+ String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor)));
                    in.putExtra("encser", LoginActivity.dbcodorc.substring(0,4)+  String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor)));
                }

                startActivity(in);
            }
        });


        jOrcamentos = new ArrayList<HashMap<String, String>>();
        lv.setFastScrollEnabled(true);

        // on selecting single product
        // launching Edit Product Screen
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // getting values from selected ListItem

                final String numero = ((TextView) view.findViewById(R.id.num)).getText().toString();
                String pidcli = ((TextView) view.findViewById(R.id.pid)).getText().toString();
                // The values come from the row's displayed text, not from orcamentosList. State,
                // serie and encser are trimmed; number and customer code are passed as shown.
                final String estado= ((TextView) view.findViewById(R.id.estado)).getText().toString().trim();
                final String serie= ((TextView) view.findViewById(R.id.serie)).getText().toString().trim();
                final String encser= ((TextView) view.findViewById(R.id.encser)).getText().toString().trim();
                // Starting new intent
                Intent in = new Intent(getApplicationContext(),
                        EditDetalhesOrcamentoActivity.class);
                // sending pid to next activity
                in.putExtra(TAG_PID, numero);
                in.putExtra("pidcli", pidcli);
                in.putExtra("estadoenc", estado);
                in.putExtra("serie", serie);
                in.putExtra("encser", encser);
                // Only state and customer code are logged.
                Log.d("estadoenc all",estado);
                Log.d("pidcli all",pidcli);
                // starting new activity and expecting some response back
                startActivityForResult(in, 100);
            }
        });


        // long press on an unsent quote asks for the password to submit it again
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // The number is saved to the field for the dialog listener below, while serie and
                // encser are captured as final locals.
                numeroenc = ((TextView) view.findViewById(R.id.num)).getText().toString();
                final String serie= ((TextView) view.findViewById(R.id.serie)).getText().toString().trim();
                final String encser= ((TextView) view.findViewById(R.id.encser)).getText().toString().trim();
                estadoenc = ((TextView) view.findViewById(R.id.estado)).getText().toString();
                // Only quotes whose state text starts with "0" offer resubmission; for other
                // states the long press is still consumed but nothing happens.
                if (estadoenc.startsWith("0")) {
                    final View yourCustomView = LayoutInflater.from(AllOrcamentosActivity.this).inflate(R.layout.dialog_pass, null);
                    /* Put it in a dialog */
                    new AlertDialog.Builder(AllOrcamentosActivity.this)
                            .setTitle("Deseja Submeter este orcamento novamente?.")
                            .setView(yourCustomView)
                            .setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String passwordtest = ((EditText) yourCustomView.findViewById(R.id.password)).getText().toString().trim();
                                    // The trimmed entry must equal LoginActivity.SU exactly. A
                                    // wrong password closes the dialog without any message.
                                    if (passwordtest.equals(LoginActivity.SU)) {
                                        // At the moment updateOrcNum runs, myquery holds the
                                        // profile value rather than SQL.
                                        DatabaseHandler.myquery=LoginActivity.dbprofile;
                                        // Sets state "9" on the quote identified by number, encser
                                        // and serie, then opens the sync screen straight away.
                                        db.updateOrcNum("9",numeroenc,encser,serie);
                                        Toast.makeText(getApplicationContext(),"Orcamento será comunicada no proximo envio",Toast.LENGTH_LONG).show();
                                        Intent in = new Intent(getApplicationContext(), SyncActivity.class);
                                        in.putExtra("auto", "");
                                        startActivityForResult(in, 100);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is checked, not the request code, so any child that returns 100 causes
        // the restart. finish() followed by starting the same intent rebuilds the screen with its
        // original extras.
        if(resultCode==100) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The list is replaced with a new empty one on every resume.
        jOrcamentos = null;   //reset clients list
        jOrcamentos = new ArrayList<HashMap<String, String>>();
        // updating listview

        if (LoginActivity.dboffline.startsWith("1"))
        {
        EditText editText = (EditText)findViewById(R.id.inputFiltro);
        pid=editText.getText().toString();

        if (pid.length()==0)
        {
            DatabaseHandler.myquery="SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase)+sum(enciva) as enctotal,encclicod,serie FROM taborc WHERE dbprofile LIKE '"+LoginActivity.dbprofile +"' group by taborc.encnum,taborc.encdata ORDER BY julianday(encdata) DESC,cast(taborc.encnum as REAL) DESC LIMIT 100";
        } else {
            // A leftover filter keeps the panel visible, so the user can see why the list is
            // narrowed.
            l1.setVisibility(View.VISIBLE);
            // escape quotes so the filter text stays inside the SQL literal
            String filtro = pid.replace("'", "''");
            DatabaseHandler.myquery="SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase)+sum(enciva) as enctotal,encclicod,serie FROM taborc WHERE dbprofile LIKE '"+LoginActivity.dbprofile +"' and (encclinom LIKE '%"+ filtro + "%' or encclicod LIKE '%"+ filtro + "%') group by taborc.encnum,taborc.encdata ORDER BY julianday(encdata) DESC,cast(taborc.encnum as REAL) DESC ";
        }
        // Same query and load order as the filter button; onResume also runs on first start, so
        // this is the initial load.
        orcamentosList=db.getAllOrcamentos();
        if (orcamentosList.size()!=0) {
            if (LoginActivity.ivaencomenda.startsWith("S")==true)
            {
                adapter = new ListAdapter2Cor(AllOrcamentosActivity.this, orcamentosList,
                        R.layout.list_documentos_int, new String[] { "encclicod", "encnum",
                        "encdata","encclinom","encestado","enctotal","serie","encser" }, new int[] {
                        R.id.pid, R.id.num,R.id.date, R.id.name,R.id.estado,R.id.tot,R.id.serie,R.id.encser });
                lv.setAdapter(adapter);
            } else {
                adapter = new ListAdapter2Cor(AllOrcamentosActivity.this, orcamentosList,
                        R.layout.list_documentos_int, new String[] { "encclicod", "encnum",
                        "encdata","encclinom","encestado","enctotal","serie","encser" }, new int[] {
                        R.id.pid, R.id.num,R.id.date, R.id.name,R.id.estado,R.id.tot,R.id.serie,R.id.encser });
                lv.setAdapter(adapter);
            }
        } else {
            // Clearing the adapter removes any earlier rows, but the adapter field still points to
            // the old adapter, so live filtering keeps acting on it.
            lv.setAdapter(null);
            new AlertDialog.Builder(this)
                    .setTitle("Sincronizar Orcamentos?")
                    .setMessage("Não existem orcamentos no terminal, Deseja sincronizar os existentes no Software de Gestão?")
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Stuff to do when the "Yes" button is clicked
                            Log.d("AlertDialog", "Positive");
                            Intent in = new Intent(getApplicationContext(), SyncActivity.class);
                            in.putExtra("auto", "");
                            // The sync screen is started and this screen is finished at once, so
                            // returning from sync does not come back to this instance.
                            startActivityForResult(in, 100);
                            finish();
                        }
                    })
                    .setNegativeButton("Nao", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // do something when the "No" button is clicked
                            Log.d("AlertDialog", "Negative");
                        }
                    })
                    .show();
        }
    }
    }

    /**
     * Keeps the screen on, dimmed, until releaseWakeLock is called.
     */
    public void pullWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }
    /**
     * Throws if pullWakeLock was never called, because mWakeLock is still null.
     */
    public void releaseWakeLock() {
        mWakeLock.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lista_enc, menu);
        // New, search and sync are shown; back is hidden, although onOptionsItemSelected still
        // handles it.
        menu.findItem(R.id.action_pesquisa).setVisible(true);
        menu.findItem(R.id.action_novo).setVisible(true);
        menu.findItem(R.id.action_voltar).setVisible(false);
        menu.findItem(R.id.action_syncmen).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.action_novo:
                // A new quote needs a configured series. A document code is also required, but
                // only for connectors whose name starts with one of the prefixes checked next. Returning
                // false leaves the menu event unhandled.
                if (LoginActivity.dbserie.length()==0) {
                    Toast.makeText(getApplicationContext(),"Serie não configurada.",Toast.LENGTH_LONG).show();
                    return false;
                } else if (LoginActivity.dbcodorc.length() == 0 && (LoginActivity.dbconnector.startsWith("eticadata") || LoginActivity.dbconnector.startsWith("3bc"))) {
                    Toast.makeText(getApplicationContext(),"Codigo do documento não configurado.",Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    // Reuses the button's listener, so the menu and the button start the editor
                    // with the same extras.
                    btnNewEncomenda.performClick();
                }
                return true;
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_pesquisa:
                // The search action acts as a toggle. When the panel is already open it runs the
                // search and hides the keyboard; when it is closed it opens the panel and forces
                // the keyboard up for typing.
                if (l1.getVisibility()==View.VISIBLE) {
                    btnFiltro.performClick();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } else {
                    l1.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as the
                    // filter and hide buttons do.
                    imm.toggleSoftInputFromWindow(txtFiltro.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                    txtFiltro.requestFocus();
                }
                return true;
            // Manual sync uses request code 100, like the other child screens.
            case R.id.action_syncmen:
                Intent in = new Intent(getApplicationContext(), SyncActivity.class);
                in.putExtra("auto", "");
                startActivityForResult(in, 100);
                return true;
            // Handled although onCreateOptionsMenu hides this item, so it only runs if the item is
            // made visible.
            case R.id.action_voltar:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
