/*
 * Shows a searchable list of articles and, depending on the "chama" extra, either opens the picked
 * article for editing or writes its reference into a calling screen's input field and closes. With
 * offline mode (dboffline starting with "1") the search is a SQL string built here, stored in the
 * static DatabaseHandler.myquery and run by the local database handler on the UI thread. Otherwise
 * LoadAllProductsSQL fetches rows through SqlHandler on a background thread. Both paths fill the
 * shared artList field, wrap it in a ListAdapter2CorObj whose rows also load a photo, and attach
 * it to lv. The hidden filter and stock buttons are driven through performClick from the Enter
 * key, the menu, a barcode scan and, in "main" mode, the end of onCreate.
 */
package com.daldadex.comgestonline;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daldadex.comgestonline.Armazem.ArmazemArtigoUnidadesActivity;
import com.daldadex.comgestonline.Armazem.ArmazemDocCompraActivity;
import com.daldadex.comgestonline.Armazem.ArmazemDocStocksActivity;
import com.daldadex.comgestonline.Armazem.ArmazemDocVendaActivity;
import com.daldadex.comgestonline.adapter.ListAdapter2CorObj;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search screen whose list, adapter and search text live in fields shared by the click handlers,
 * the background task and the row views.
 */
public class AllProductsbynameActivity extends AppCompatActivity {
    DecimalFormat df = new DecimalFormat("#####.##");
    private ProgressDialog pDialog;
    JSONParser jParser = new JSONParser();
    ArrayList<HashMap<String, String>> productsList;
    /**
     * Rows of the latest search, each a column-name-to-value map. It is null until the first
     * search and is replaced by each search, either on the UI thread or in doInBackground.
     */
    ArrayList<HashMap<String, Object>> artList =null;
    List<String> items = new ArrayList<String>();

    /**
     * Obtained during field initialization with this activity as context, so it exists before
     * onCreate runs.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    /**
     * Stays null until a search returns at least one row, which is why the live-filter watcher
     * catches NullPointerException.
     */
    ListAdapter2CorObj adapter=null;
    private static final String TAG_PRODUCTS = "products";
    private static final String TAG_FAMILIAS = "familias";
    private static final String TAG_PIDART = "pidart";
    private static final String TAG_NAME = "name";
    /**
     * TAG_PID and TAG_NAME are the extra keys handed to EditProductActivity,
     * ProductImageZoomActivity and CodigosBarrasActivity.
     */
    private static final String TAG_PID = "pid";
    private static final String TAG_PRICE = "price";
    private static final String TAG_STOCK= "stk";
    private static final String TAG_FAM= "namefam";
    private static final String TAG_SUCCESS = "success";
    JSONArray products = null;
    JSONArray familias = null;

    EditText txtFiltro;
    ListView lv;
    ImageButton btnStock, btnEsconde,btnFiltro,btnNewProduct,btnBarcode;
    /**
     * pidart holds the current search text and is what LoadAllProductsSQL searches for; chama is
     * the caller mode read from the intent and decides what a row click does.
     */
    String pid,pidart,chama;
    Spinner spinner;
    ImageView foto;
    JSONObject json,jsonfam;
    String strfoto;
    int success,successfam;
    LinearLayout l1;
    /**
     * Wires the toolbar, views and listeners, applies the caller mode, and in "main" mode runs the
     * first search with the text passed in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_products);

        // Lifts the StrictMode thread checks, so disk and network work started from click handlers
        // on the UI thread is not flagged or rejected.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle(getString(R.string.listaartigos));
        setSupportActionBar(myToolbar);
        getString(R.string.app_name).startsWith("3bc");
        ActionBar actionBar = getSupportActionBar();
        // The up arrow reaches onOptionsItemSelected as android.R.id.home, which finishes this
        // screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // Get listview
        lv = (ListView) findViewById(R.id.list);
        lv.setFastScrollEnabled(true);
        lv.setLongClickable(true);
        spinner = (Spinner) findViewById(R.id.spinpro);
        txtFiltro = (EditText) findViewById(R.id.inputFiltro);
        foto = (ImageView) findViewById(R.id.fotop);
        btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);
        btnStock = (ImageButton) findViewById(R.id.btnStock);
        btnBarcode = (ImageButton) findViewById(R.id.btnBarcode);
        btnNewProduct = (ImageButton) findViewById(R.id.btnCreateProduct);
        l1 = (LinearLayout) findViewById(R.id.laycab);
        // The barcode, stock and filter buttons are hidden, but performClick still runs their
        // listeners, and that is how the rest of this class triggers searches.
        btnBarcode.setEnabled(false);
        btnBarcode.setVisibility(View.GONE);
        btnStock.setVisibility(View.GONE);
        btnFiltro.setVisibility(View.GONE);
        final Intent i = getIntent();
        // The "pidart" extra prefills the filter box; in "main" mode it becomes the text of the
        // first search.
        pidart = i.getStringExtra("pidart");
        txtFiltro.setText(pidart);
        chama = i.getStringExtra("chama");
        Log.d("pid is:", pidart);
        // Callers must pass "chama", because it is dereferenced here. In "main" mode the prefilled
        // text is selected so that typing replaces it; every other mode clears the box.
        if(chama.equals("main")){txtFiltro.selectAll();}
        else {txtFiltro.setText("");}
        // Only the "cba" and "unidades" callers open with the search header l1 visible; other
        // callers reveal it through the search menu item.
        if(chama.equals("cba")){l1.setVisibility(View.VISIBLE);}
        else if(chama.equals("unidades")){l1.setVisibility(View.VISIBLE);}

        // With autosearch equal to 1, each edit filters the rows already loaded in the adapter
        // instead of running a new query.
        if(LoginActivity.autosearch==1) {

            txtFiltro.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                ;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Lower-cased with the device locale before it is passed to the adapter
                    // filter.
                    String text = txtFiltro.getText().toString().toLowerCase(Locale.getDefault());

                    // If no search has produced an adapter yet, the NullPointerException is
                    // swallowed and typing has no effect on the list.
                    try {
                        // Call back the Adapter with current character to Filter
                        adapter.getFilter().filter(text);
                    } catch (NullPointerException e) {

                    }


                }
            });
        }

        // A hardware or soft Enter key-down runs the filter button, and an empty box shows a toast
        // instead. The listener returns true for every action, including IME actions where
        // keyEvent is null, so those are consumed without searching.
        txtFiltro.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction()== KeyEvent.ACTION_DOWN) {
                    if ( txtFiltro.getText().toString().length() ==0 ){
                        Toast.makeText(getApplicationContext(),
                                "Indique codigo de pesquisa",
                                Toast.LENGTH_LONG).show();
                        return true;
                    }
                    btnFiltro.performClick();
                }
                return true;
            }
        });

        // button click event
        btnStock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reads the live box text into the shared pidart, which the online task also uses.
                pidart = ((EditText) findViewById(R.id.inputFiltro)).getText().toString();
                if (LoginActivity.dboffline.startsWith("1")) {
                    // The first word must appear in the description and each later word adds its
                    // own AND clause. For example, "parafuso inox" gives artdcr LIKE '%parafuso%'
                    // AND artdcr LIKE '%inox%'. Two spaces in a row yield an empty word, which
                    // becomes LIKE '%%'.
                    String[] separated = pidart.split("\\s");
                    String outrasPalavras = "";
                    for (int i = 1; i < separated.length; i++) {
                        outrasPalavras = outrasPalavras + " AND artdcr LIKE '%" + escapeSql(separated[i]) + "%'";
                    }
                    // The inner select left-joins tabppc prices for the current price line
                    // (dbprice) with ppccli=0 whose date range includes today, and orders them by
                    // ppcven. The outer GROUP BY then keeps one row per pidart. Rows are limited
                    // to the current dbprofile and inativo 0, and the text of
                    // MainScreenActivity.filtroartigo is appended as an extra condition.
                    DatabaseHandler.myquery = "SELECT * from (SELECT pidart,artdcr,artven,artsiva,artqnt,artpencli,artpenfor,artfoto,ppcdti,ppcdtf,ppcven,ppcsiva FROM tabart " +
                            "left join tabppc on tabart.pidart=tabppc.ppcref and tabart.dbprofile=tabppc.dbprofile " +
                            "and ppccli=0 and ppclin='" + LoginActivity.dbprice + "' and DATE('now')>=ppcdti and DATE('now')<=ppcdtf " +
                            " WHERE tabart.dbprofile='" + LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0 and artqnt<>'0' and (pidart LIKE '%" + escapeSql(pidart) + "%' or (artdcr LIKE '%" + escapeSql(separated[0]) + "%' " + outrasPalavras + ") or artcbp LIKE '" + escapeSql(pidart) + "')" + MainScreenActivity.filtroartigo + " order by ppcven asc) group by pidart order by artdcr ";
                    // Called right after DatabaseHandler.myquery is assigned, and that is the
                    // query this call depends on, so the assignment has to come first.
                    artList = db.getAllArtigosCatalog();

                    // An empty result leaves the previous list, adapter and keyboard as they were,
                    // with no message.
                    if (artList.size() != 0) {
                        // When ivaempresa starts with "S" the price column shows artven, otherwise
                        // artsiva.
                        if (LoginActivity.ivaempresa.startsWith("S")) {
                            // The key array and the id array pair up by position, so pidart goes
                            // to R.id.pid, the price key to R.id.price, and so on. Both arrays
                            // must keep the same order and length.
                            adapter = new ListAdapter2CorObj(
                                    AllProductsbynameActivity.this, artList,
                                    R.layout.list_item, new String[]{"pidart", "artven", "artdcr", "artqnt", "artpenfor", "artfoto"}, new int[]{
                                    R.id.pid, R.id.price, R.id.name, R.id.stk, R.id.qntpenfor, R.id.artfoto}) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    // The base adapter fills the text views first; the override
                                    // then reads the photo name from the row's artfoto text view.
                                    View row = super.getView(position, convertView, parent);
                                    TextView idp = (TextView) row.findViewById(R.id.artfoto);
                                    final ImageView imgViewp = (ImageView) row.findViewById(R.id.fotop);

                                    // Photo lookup runs only in "main" mode, and other modes hide
                                    // the image. With artfoto "A100", the code first checks for
                                    // A100.jpg in PATH_FOTOSP. If that file is missing it loads
                                    // urlImg + "A100" + urlExt, and if urlImg is blank it shows
                                    // the noimage drawable.
                                    if (chama.equals("main")) {
                                        if (!idp.toString().trim().isEmpty()) {
                                            if ((new File(MainScreenActivity.PATH_FOTOSP, idp.getText().toString().trim()+".jpg")).exists()) {

                                                // Glide decodes the local file at a 200x300 override
                                                // and falls back to noimage if loading fails.
                                                Glide.with(getApplicationContext()).load(Uri.fromFile(new File(MainScreenActivity.PATH_FOTOSP + idp.getText().toString().trim() + ".jpg"))).apply(new RequestOptions().override(200, 300)).error(R.drawable.noimage).into(imgViewp);
                                            } else {
                                                if (MainScreenActivity.urlImg.trim().length() != 0) {
                                                    String filename = MainScreenActivity.urlImg + idp.getText().toString().trim() + MainScreenActivity.urlExt;
                                                    Glide.with(getApplicationContext()).load(filename).override(200, 300).error(R.drawable.noimage).into(imgViewp);
                                                } else {
                                                    imgViewp.setImageResource(R.drawable.noimage);
                                                }
                                            }
                                        }
                                    } else {
                                        // Views are recycled, so hiding the image here keeps a
                                        // reused row from showing an old photo in non-"main"
                                        // modes.
                                        imgViewp.setVisibility(View.GONE);
                                    }
                                    return row;
                                }

                            };
                            lv.setAdapter(adapter);
                        } else {

                            // Same row logic as the branch above, but the price column is bound to
                            // artsiva.
                            adapter = new ListAdapter2CorObj(
                                    AllProductsbynameActivity.this, artList,
                                    R.layout.list_item, new String[]{"pidart", "artsiva", "artdcr", "artqnt", "artpenfor", "artfoto"}, new int[]{
                                    R.id.pid, R.id.price, R.id.name, R.id.stk, R.id.qntpenfor, R.id.artfoto}) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View row = super.getView(position, convertView, parent);
                                    TextView idp = (TextView) row.findViewById(R.id.artfoto);
                                    final ImageView imgViewp = (ImageView) row.findViewById(R.id.fotop);

                                    if (chama.equals("main")) {
                                        if (!idp.toString().trim().isEmpty()) {
                                            if ((new File(MainScreenActivity.PATH_FOTOSP, idp.getText().toString().trim()+".jpg")).exists()) {
                                                Glide.with(getApplicationContext()).load(Uri.fromFile(new File(MainScreenActivity.PATH_FOTOSP + idp.getText().toString().trim() + ".jpg"))).apply(new RequestOptions().override(200, 300)).error(R.drawable.noimage).into(imgViewp);
                                            } else {
                                                if (MainScreenActivity.urlImg.trim().length() != 0) {
                                                    String filename =  MainScreenActivity.urlImg + idp.getText().toString().trim() + MainScreenActivity.urlExt;
                                                    Glide.with(getApplicationContext()).load(filename).override(200, 300).error(R.drawable.noimage).into(imgViewp);
                                                } else {
                                                    imgViewp.setImageResource(R.drawable.noimage);
                                                }
                                            }
                                        }
                                    } else {
                                        imgViewp.setVisibility(View.GONE);
                                    }
                                    return row;
                                }

                            };
                            lv.setAdapter(adapter);
                        }
                        //Fechar Teclado

                        InputMethodManager inputManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Closes the soft keyboard once results are on screen so the list is
                        // visible.
                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                } else {
                    // isServerAvailable is checked first, and without a server only a toast is
                    // shown. Both connector branches start the same LoadAllProductsSQL, which
                    // searches by pidart through SqlHandler, so the artqnt restriction of the
                    // local query is not part of this path.
                    if (AppStatus.getInstance(AllProductsbynameActivity.this).isServerAvailable()) {
                        if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                            new LoadAllProductsSQL().execute();
                        } else {
                            new LoadAllProductsSQL().execute();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Equipamento sem Internet, Ligue a internet.",
                                Toast.LENGTH_LONG).show();
                    }
                }

                        // Selects the search text so the next typing replaces it.
                        txtFiltro.selectAll();

            }

        });

        // button click event


        btnBarcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Scanning needs the camera permission; without it the user is told to grant it in
                // Android settings and no scan starts.
                if (ContextCompat.checkSelfPermission(
                        AllProductsbynameActivity.this , Manifest.permission.CAMERA )
                        == PackageManager.PERMISSION_GRANTED) {
                    IntentIntegrator integrator = new IntentIntegrator(AllProductsbynameActivity.this); // `this` is the current Activity
                    // Sets the ASSUME_GS1 extra on the scan request; the scanned text comes back
                    // in onActivityResult.
                    integrator.addExtra("ASSUME_GS1",true);
                    integrator.initiateScan();
                    //Tratado o resultado em onactivyresult
                } else {
                    AppStatus.Mensagem(AllProductsbynameActivity.this,"Deve permitir á aplicação a utilização da Camera!\r\n" +
                            "Poderá fazer isso nas definições do Android.");
                }
            }
        });

        // button click event to create Product
        btnNewProduct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Creating a product is offered only when dbconnector starts with the prefix
                // checked here; for any other connector a message is shown.
                if (LoginActivity.dbconnector.startsWith("3bc")) {
                    {
                        // Launch New Product Screen
                        Intent i = new Intent(getApplicationContext(), NewProductActivity.class);
                        startActivity(i);
                    }
                }
                else {
                    AppStatus.Mensagem(AllProductsbynameActivity.this, "Criação de Produto não disponivel neste ERP.");
                }
            }
        });
        //FILTRO Membro da Lista para visualizar
        btnFiltro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Main search. The raw box text is kept in pidart for the wider match, and the
                // trimmed copy in pid may be replaced by a barcode's article reference.
                pidart = ((EditText) findViewById(R.id.inputFiltro)).getText().toString();
                String pid = pidart.trim();
                if (LoginActivity.dboffline.startsWith("1")) {

                    //Se Existir Cód. de Barras vai para aqui
                    DatabaseHandler.myquery = "SELECT id,pidcba,cbaref,cbaqpe,cbaven,cbaccor,cbadcor,cbactam,cbadtam,cbauni FROM tabcba WHERE tabcba.dbprofile LIKE '" + LoginActivity.dbprofile + "' and pidcba LIKE '" + escapeSql(pidart.trim())  + "'  ";
                    Log.e("Query", DatabaseHandler.myquery);
                    HashMap<String, String> cba = db.getCbaDetails();
                    // When a barcode row is found, pid becomes the article reference it points to
                    // (cbaref).
                    if(cba.size()!=0){pid=cba.get("cbaref");}
                    //Quando vem do Scanner
                    String frmrlscan=((EditText) findViewById(R.id.inputFiltro)).getText().toString();
                    // Keeps the first 7 characters of any text longer than 6 characters as an
                    // extra artcbp candidate. For example, a 13-character code "5601234567890"
                    // gives "5601234".
                    if(frmrlscan.length()>6){
                        frmrlscan=frmrlscan.substring(0,7);
                    }
                    String frmrlscan13=((EditText) findViewById(R.id.inputFiltro)).getText().toString();
                    // Only a 14-character text is cut to its first 8 characters. For example,
                    // "12345678901234" gives "12345678"; any other length is kept whole.
                    if(frmrlscan13.length()==14){
                        frmrlscan13=frmrlscan13.substring(0,8);
                    }
                    // When the barcode resolved to a reference different from the typed text, only
                    // that exact reference is listed. Otherwise the wide search below runs.
                    if (!pid.equals(pidart.trim()) && pid.trim().length()>0){
                        //Diferente da ref e Tem Cod.barras
                        DatabaseHandler.myquery="select * from (SELECT pidart,artdcr,artven,artsiva,artqnt,artpencli,artpenfor,artfoto,ppcdti,ppcdtf,ppcven,ppcsiva FROM tabart " +
                                "left join tabppc on tabart.pidart=tabppc.ppcref and tabart.dbprofile=tabppc.dbprofile " +
                                "and ppccli=0 and ppclin='"+LoginActivity.dbprice+"' and DATE('now')>=ppcdti and DATE('now')<=ppcdtf " +
                                "WHERE tabart.dbprofile='" + LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0  and (pidart LIKE '" +escapeSql(pid)+ "')"+MainScreenActivity.filtroartigo+" order by ppcven asc) group by pidart order by artdcr";
                        // Replaces pidart with the resolved reference so the shared search text
                        // matches what was listed.
                        pidart=pid;
                    }else {
                        // Same word split as the stock search: the first word goes into the
                        // description test and each later word adds an AND clause.
                        String[] separated = pidart.split("\\s");
                        String outrasPalavras = "";
                        for (int i = 1; i < separated.length; i++) {
                            outrasPalavras = outrasPalavras + " AND artdcr LIKE '%" + escapeSql(separated[i]) + "%'";
                        }
                        // The wide query matches the two cut barcode prefixes, the full text as
                        // artcbp, the text inside pidart, or all the words in artdcr. An empty box
                        // turns into LIKE '%%' tests, which list every active article of the
                        // profile.
                        DatabaseHandler.myquery="select * from (SELECT pidart,artdcr,artven,artsiva,artqnt,artpencli,artpenfor,artfoto,ppcdti,ppcdtf,ppcven,ppcsiva FROM tabart " +
                                "left join tabppc on tabart.pidart=tabppc.ppcref and tabart.dbprofile=tabppc.dbprofile " +
                                "and ppccli=0 and ppclin='"+LoginActivity.dbprice+"' and DATE('now')>=ppcdti and DATE('now')<=ppcdtf " +
                                "WHERE tabart.dbprofile='" + LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0  and (artcbp LIKE '" + escapeSql(frmrlscan) + "' or artcbp LIKE '" + escapeSql(frmrlscan13) + "' or artcbp LIKE '" + escapeSql(pidart) + "' or pidart LIKE '%" + escapeSql(pidart) + "%' or (artdcr LIKE '%" + escapeSql(separated[0]) + "%' " + outrasPalavras + ") )"+MainScreenActivity.filtroartigo+" order by ppcven asc) group by pidart order by artdcr";

                    }
                    // Runs the query just placed in DatabaseHandler.myquery; the result check
                    // below belongs to this offline branch only.
                    artList = db.getAllArtigosCatalog();


                System.out.println("antes");
                if (artList.size()!=0){
                    System.out.println("Existe Artigo");
                    if (LoginActivity.ivaempresa.startsWith("S")) {

                        // The price column is artven here, and the photo name comes from the
                        // artfoto column.
                        adapter = new ListAdapter2CorObj(
                                AllProductsbynameActivity.this, artList,
                                R.layout.list_item, new String[]{"pidart", "artven", "artdcr", "artqnt", "artpenfor", "artfoto"}, new int[]{
                                R.id.pid, R.id.price, R.id.name, R.id.stk, R.id.qntpenfor, R.id.artfoto}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View row = super.getView(position, convertView, parent);
                                TextView idp = (TextView) row.findViewById(R.id.artfoto);
                                final ImageView imgViewp = (ImageView) row.findViewById(R.id.fotop);

                                if (chama.equals("main")) {
                                    if (!idp.toString().trim().isEmpty()) {
                                        if ((new File(MainScreenActivity.PATH_FOTOSP, idp.getText().toString().trim()+".jpg")).exists()) {

                                            Glide.with(getApplicationContext()).load(Uri.fromFile(new File(MainScreenActivity.PATH_FOTOSP + idp.getText().toString().trim() + ".jpg"))).apply(new RequestOptions().override(200, 300)).error(R.drawable.noimage).into(imgViewp);
                                        } else {
                                            if (MainScreenActivity.urlImg.trim().length() != 0) {
                                                String filename = MainScreenActivity.urlImg + idp.getText().toString().trim() + MainScreenActivity.urlExt;
                                                Glide.with(getApplicationContext()).load(filename).override(200, 300).error(R.drawable.noimage).into(imgViewp);
                                            } else {
                                                imgViewp.setImageResource(R.drawable.noimage);
                                            }
                                        }
                                    }
                                } else {
                                    imgViewp.setVisibility(View.GONE);
                                }
                                return row;
                            }

                        };
                        lv.setAdapter(adapter);
                    } else {

                        // This branch binds no artfoto column, so the photo is looked up by the
                        // article reference shown in R.id.pid.
                        adapter = new ListAdapter2CorObj(
                                AllProductsbynameActivity.this, artList,
                                R.layout.list_item, new String[]{"pidart", "artsiva", "artdcr", "artqnt", "artpenfor"}, new int[]{
                                R.id.pid, R.id.price, R.id.name, R.id.stk, R.id.qntpenfor}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View row = super.getView(position, convertView, parent);
                                TextView idp = (TextView) row.findViewById(R.id.pid);
                                final ImageView imgViewp = (ImageView) row.findViewById(R.id.fotop);

                                if (chama.equals("main")) {
                                    if (!idp.toString().trim().isEmpty()) {
                                        if ((new File(MainScreenActivity.PATH_FOTOSP, idp.getText().toString().trim()+".jpg")).exists()) {

                                            Glide.with(getApplicationContext()).load(Uri.fromFile(new File(MainScreenActivity.PATH_FOTOSP + idp.getText().toString().trim() + ".jpg"))).apply(new RequestOptions().override(200, 300)).error(R.drawable.noimage).into(imgViewp);
                                        } else {
                                            if (MainScreenActivity.urlImg.trim().length() != 0) {
                                                String filename = MainScreenActivity.urlImg + idp.getText().toString().trim() + MainScreenActivity.urlExt;
                                                Glide.with(getApplicationContext()).load(filename).override(200, 300).error(R.drawable.noimage).into(imgViewp);
                                            } else {
                                                imgViewp.setImageResource(R.drawable.noimage);
                                            }
                                        }
                                    }
                                } else {
                                    imgViewp.setVisibility(View.GONE);
                                }
                                return row;
                            }

                        };
                        lv.setAdapter(adapter);
                    }
                    //Fechar teclado
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Closes the keyboard only when some view has focus, which avoids calling
                    // getWindowToken on null.
                    if (getCurrentFocus() != null) inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                } else {
                    // The online path starts from a fresh productsList and hands the search to
                    // LoadAllProductsSQL when a server is reachable.
                    productsList = null;
                    productsList = new ArrayList<HashMap<String, String>>();

                    if (AppStatus.getInstance(AllProductsbynameActivity.this).isServerAvailable()) {
                        if(LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql")){
                            new LoadAllProductsSQL().execute();
                        }else {
                            new LoadAllProductsSQL().execute();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Equipamento sem Internet, Ligue a internet.",
                                Toast.LENGTH_LONG).show();
                    }
                }
                        // Selects the search text so the next typing replaces it.
                        txtFiltro.selectAll();
            }
        });

        // The hide button collapses the search header and closes the keyboard; the search menu
        // item shows the header again.
        btnEsconde = (ImageButton) findViewById(R.id.btnEsconde);
        // button click event
        btnEsconde.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                l1.setVisibility(View.GONE);
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

            }

        });

        // Click event for single list row
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // getting values from selected ListItem
                if (chama.equals("main")) {
                    String pid = ((TextView) view.findViewById(R.id.pid)).getText().toString();
                    String name = ((TextView) view.findViewById(R.id.name)).getText().toString();

                    // Starting new intent
                    Intent i = new Intent(getApplicationContext(), EditProductActivity.class);
                    i.putExtra(TAG_PID, pid);
                    i.putExtra(TAG_NAME, name);
                    // Passes "PIDENC" as "X" along with pid and name to the edit screen.
                    i.putExtra("PIDENC", "X");

                    startActivityForResult(i, 100);
                } else if(chama.equals("docstk")){
                    String pid = ((TextView) view.findViewById(R.id.pid)).getText().toString();
                    ArmazemDocStocksActivity.inputCod.setText(pid);
                    finish();
                }else if(chama.equals("doccmp")){
                    String pid = ((TextView) view.findViewById(R.id.pid)).getText().toString();
                    ArmazemDocCompraActivity.inputCod.setText(pid);
                    finish();
                }else if(chama.equals("docvnd")){
                    String pid = ((TextView) view.findViewById(R.id.pid)).getText().toString();
                    ArmazemDocVendaActivity.inputCod.setText(pid);
                    finish();
                }else if(chama.equals("cba")){
                    String pid = ((TextView) view.findViewById(R.id.pid)).getText().toString();
                    CodigosBarrasActivity.txtRef.setText(pid);
                    finish();
                }else if(chama.equals("unidades")){
                    String pid = ((TextView) view.findViewById(R.id.pid)).getText().toString();
                    ArmazemArtigoUnidadesActivity.inputCod.setText(pid);
                    finish();
                }

            }
        });

        // A long press opens the image zoom in "main" mode and the barcode screen for that
        // reference in any other mode. Returning true consumes the press, so the normal click does
        // not fire as well.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int i, long l) {
                if (chama.equals("main")) {
                    String pid = ((TextView) view.findViewById(R.id.pid)).getText().toString();
                    Intent j = new Intent(getApplicationContext(), ProductImageZoomActivity.class);
                    j.putExtra(TAG_PID, pid);
                    startActivityForResult(j, 100);
                } else {
                    String pid = ((TextView) view.findViewById(R.id.pid)).getText().toString();
                    Intent j = new Intent(getApplicationContext(), CodigosBarrasActivity.class);
                    j.putExtra(TAG_PID, pid);
                    startActivityForResult(j, 100);
                }

                return true;
            }
        });

        // Starts an empty productsList before the first search runs.
        productsList = new ArrayList<HashMap<String, String>>();

        // Copies the prefilled text into pidart, which the online task reads.
        pidart = ((EditText) findViewById(R.id.inputFiltro)).getText().toString();

        // Only "main" searches at once. With an empty prefill offline, the LIKE '%%' tests list
        // every active article.
        if(chama.equals("main")){btnFiltro.performClick();}

    }

    /**
     * Handles both the scanner result and results from screens started with request code 100.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Barcode scan result
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // A non-null result is treated as a scan. The scanned text opens a new instance of this
        // screen as "main", so it is searched at once; a cancelled scan changes nothing.
        if (result != null) {
            if (result.getContents() == null) return;
            String contents = result.getContents();
            txtFiltro.setText(contents);
            String pidFiltro = ((EditText) findViewById(R.id.inputFiltro)).getText().toString();
            // Starts a fresh "main" instance with the scanned text instead of searching here, so
            // the current list stays beneath it.
            Intent postcba = new Intent(getApplicationContext(), AllProductsbynameActivity.class);
            postcba.putExtra("pidart", pidFiltro);
            postcba.putExtra("chama", "main");
            startActivityForResult(postcba, 100);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
            // A child that returns result code 100 makes this screen restart from its own intent.
            // That keeps pidart and chama, and in "main" mode the search runs again with the
            // updated data.
            if (resultCode == 100) {
                Intent refresh = getIntent();
                finish();
                startActivity(refresh);
            }
        }
    }

    /**
     * Online search. onPreExecute shows a blocking dialog on the UI thread, doInBackground fills
     * artList from SqlHandler, and onPostExecute dismisses the dialog and builds the adapter.
     */
    class LoadAllProductsSQL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so input is blocked until onPostExecute dismisses
            // it.
            pDialog = new ProgressDialog(AllProductsbynameActivity.this);
            pDialog.setMessage("A actualizar...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * The args are ignored; the search text is the shared pidart field as the click handler
         * last set it. It returns null, which onPostExecute receives and does not use.
         */
        protected String doInBackground(String... args) {
            SqlHandler sqHand = new SqlHandler();
            artList=null;
            artList = sqHand.getAllArtigosFamListbyname(pidart);

            return null;
        }

        /**
         * Runs on the UI thread, so the runOnUiThread call below runs its Runnable straight away.
         */
        protected void onPostExecute(String file_url) {

            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    // An empty result leaves the current list and adapter untouched, with no
                    // message.
                    if (artList.size() != 0) {
                        if (LoginActivity.ivaempresa.startsWith("S")) {

                            // Online rows bind five columns without artfoto, so the photo is
                            // looked up by the article reference in R.id.pid.
                            adapter = new ListAdapter2CorObj(
                                    AllProductsbynameActivity.this, artList,
                                    R.layout.list_item, new String[]{"pidart", "artven", "artdcr", "artqnt", "artpenfor"}, new int[]{
                                    R.id.pid, R.id.price, R.id.name, R.id.stk, R.id.qntpenfor}) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View row = super.getView(position, convertView, parent);
                                    TextView idp = (TextView) row.findViewById(R.id.pid);
                                    final ImageView imgViewp = (ImageView) row.findViewById(R.id.fotop);

                                    if (chama.equals("main")) {
                                        if (!idp.toString().trim().isEmpty()) {
                                            if ((new File(MainScreenActivity.PATH_FOTOSP, idp.getText().toString().trim()+".jpg")).exists()) {
                                                Glide.with(getApplicationContext()).load(Uri.fromFile(new File(MainScreenActivity.PATH_FOTOSP + idp.getText().toString().trim() + ".jpg"))).apply(new RequestOptions().override(200, 300)).error(R.drawable.noimage).into(imgViewp);
                                            } else {
                                                if (MainScreenActivity.urlImg.trim().length() != 0) {
                                                    String filename = MainScreenActivity.urlImg + idp.getText().toString().trim() + MainScreenActivity.urlExt;
                                                    Glide.with(getApplicationContext()).load(filename).override(200, 300).error(R.drawable.noimage).into(imgViewp);
                                                } else {
                                                    imgViewp.setImageResource(R.drawable.noimage);
                                                }
                                            }
                                        }
                                    } else {
                                        imgViewp.setVisibility(View.GONE);
                                    }
                                    return row;
                                }

                            };
                            lv.setAdapter(adapter);
                        } else {

                            // Same as the branch above except that the price column shows artsiva.
                            adapter = new ListAdapter2CorObj(
                                    AllProductsbynameActivity.this, artList,
                                    R.layout.list_item, new String[]{"pidart", "artsiva", "artdcr", "artqnt", "artpenfor"}, new int[]{
                                    R.id.pid, R.id.price, R.id.name, R.id.stk, R.id.qntpenfor}) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View row = super.getView(position, convertView, parent);
                                    TextView idp = (TextView) row.findViewById(R.id.pid);
                                    final ImageView imgViewp = (ImageView) row.findViewById(R.id.fotop);

                                    if (chama.equals("main")) {
                                        if (!idp.toString().trim().isEmpty()) {
                                            if ((new File( MainScreenActivity.PATH_FOTOSP, idp.getText().toString().trim()+".jpg")).exists()) {
                                                Glide.with(getApplicationContext()).load(Uri.fromFile(new File(MainScreenActivity.PATH_FOTOSP + idp.getText().toString().trim() + ".jpg"))).apply(new RequestOptions().override(200, 300)).error(R.drawable.noimage).into(imgViewp);
                                            } else {
                                                if (MainScreenActivity.urlImg.trim().length() != 0) {
                                                    String filename = MainScreenActivity.urlImg + idp.getText().toString().trim() + MainScreenActivity.urlExt;
                                                    Glide.with(getApplicationContext()).load(filename).override(200, 300).error(R.drawable.noimage).into(imgViewp);
                                                } else {
                                                    imgViewp.setImageResource(R.drawable.noimage);
                                                }
                                            }
                                        }
                                    } else {
                                        imgViewp.setVisibility(View.GONE);
                                    }
                                    return row;
                                }

                            };
                            lv.setAdapter(adapter);
                        }

                    }
                }

            });

        }


    }

    // Doubles single quotes so typed text can be placed inside SQL string literals
    private static String escapeSql(String value) {
        // For example, O'Neil becomes O''Neil. Percent and underscore are left as they are, so
        // inside LIKE patterns they still act as wildcards.
        return value.replace("'", "''");
    }

/**
 * Returns true as soon as any network reported by ConnectivityManager is CONNECTED. It returns
 * false when there is no manager, no network list or no connected entry.
 */
public boolean isNetworkAvailable() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) return false;
    NetworkInfo[] info = cm.getAllNetworkInfo();
    if (info != null) {
        for (int i = 0; i < info.length; i++) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
    }
    return false;
}

    /**
     * Reuses the shared menu_multiopt layout: sets icons and titles for items opt1 to opt4 and
     * hides opt5. Returning true makes the menu show.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);

        MenuItem item1 = menu.findItem(R.id.opt1);
        item1.setIcon(R.drawable.ic_action_new);
        item1.setTitle("Novo");
        item1.setVisible(true);
        MenuItem item2 = menu.findItem(R.id.opt2);
        item2.setIcon(R.drawable.ic_action_rotate_left);
        item2.setTitle("Limpar");
        item2.setVisible(true);
        MenuItem item3 = menu.findItem(R.id.opt3);
        item3.setIcon(R.drawable.ic_action_import_export);
        item3.setTitle("Mudar Ordem");
        item3.setVisible(true);
        MenuItem item4 = menu.findItem(R.id.opt4);
        item4.setIcon(R.drawable.ic_action_search);
        item4.setTitle("Procurar");
        item4.setVisible(true);
        MenuItem item5 = menu.findItem(R.id.opt5);
        item5.setIcon(R.drawable.ic_action_accept);
        item5.setVisible(false);

        return true;
    }

    /**
     * Each menu item reuses a hidden button's listener, so its behaviour follows the online or
     * offline mode of that listener.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                finish();
                return true;
            case R.id.opt1:
                btnNewProduct.performClick();
                return true;
            // "Limpar" empties the box and searches. Offline that lists every active article;
            // online it searches with an empty pidart.
            case R.id.opt2:
                txtFiltro.setText("");
                btnFiltro.performClick();
                return true;
            case R.id.opt3:
                btnStock.performClick();
                return true;
            // The search item toggles the header. If the header is visible, it searches when the
            // box is not blank and closes the keyboard. If the header is hidden, it shows it,
            // forces the keyboard open and focuses the filter box.
            case R.id.opt4:
                if (l1.getVisibility() == View.VISIBLE) {
                    if((txtFiltro.getText().toString().trim().length()>0) ) {
                        btnFiltro.performClick();
                    }
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                else {
                    l1.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(txtFiltro.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                    txtFiltro.requestFocus();
                }
                return true;
            // The opt5 item is hidden in onCreateOptionsMenu and is consumed here with no action.
            case R.id.opt5:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
