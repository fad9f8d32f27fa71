/*
 * Lists inventory rows from the local tabinv table and posts the quantities the user enters as
 * picking lines. onCreate wires four buttons: filter and stock set the SQL fragments subquery and
 * substock, which getModel appends to its query, and the rows it returns go into the static
 * modelArrayList before a new ListAdapter_Inventario is set on the list. Posting walks
 * modelArrayList, builds one value map for each row with a positive quantity and passes it to
 * db.insertlinhaPik. It then closes the screen or reloads the list, depending on the fica flag
 * that the post-and-stay button sets. Rows are read and stored only when LoginActivity.dboffline
 * starts with "1".
 */
package com.daldadex.comgestonline;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArmazemInventarioActivity extends AppCompatActivity {

    private Button btnnext;
    private Button btnlanca;
    private ListView lv;
    private ListAdapter_Inventario ListAdapter_Inventario;
    /**
     * Rows on screen together with their entered quantities. It is static, so it is shared outside
     * this instance, and every refresh replaces it before building a new adapter.
     */
    public static ArrayList<ProductListClass> modelArrayList;
    /**
     * Formats line totals with at most three decimals and no grouping. The decimal separator
     * follows the default locale, so results pass through replaceAll(",", "."); for example, 7,5
     * becomes 7.5.
     */
    DecimalFormat df = new DecimalFormat("#####.###");
    ArrayList<HashMap<String, String>> productsList;
    HashMap<String, String> queryValues;
    String pid;
    String pidart;
    String artivacod;
    String artiva;
    String artven;
    String artcst;
    String pikprice;
    String artcod;
    String artdcr;
    String artdsc;
    String summary;
    /**
     * Extra WHERE conditions appended by getModel. An empty string adds no condition.
     */
    String subquery = "";
    String substock = "";
    ImageButton btnFiltro;
    ImageButton btnBarcode;
    ImageButton btnStock;
    EditText filtro;
    String txtfiltro = "";
    String famcod;
    /**
     * Selects what happens after posting: 0 closes the activity, and 1 reloads the list and resets
     * itself to 0.
     */
    int fica=0;
    List<String> items = new ArrayList<String>();
    /**
     * Initialised when the instance is constructed, which is before onCreate runs.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_products);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.inventario));
        setSupportActionBar(toolbar);

        String designacao = getString(R.string.app_name);
        if (designacao.startsWith("3bc")){

        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // A value starting with "0" makes posting price lines at the sale price. Any other value
        // uses the cost price.
        pikprice  = settings.getString("prefPickingPreco", "0");

        lv = (ListView) findViewById(R.id.list);

        btnnext = (Button) findViewById(R.id.next);
        btnlanca = (Button) findViewById(R.id.lanca);
        LinearLayout laycab = (LinearLayout) findViewById(R.id.laycab);
        LinearLayout laylanca = (LinearLayout) findViewById(R.id.laylanca);
        laylanca.setVisibility(View.GONE);
        btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);
        btnBarcode = (ImageButton) findViewById(R.id.btnBarcode);
        btnStock = (ImageButton) findViewById(R.id.btnStock);
        filtro = (EditText) findViewById(R.id.inputFiltro);

        btnBarcode.setEnabled(false);
        btnBarcode.setVisibility(View.GONE);
        ImageButton btnEsconde = (ImageButton) findViewById(R.id.btnEsconde);
        btnEsconde.setVisibility(View.GONE);

        // Filter Button click Event
        btnFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Faz a verificaçao se existe quantidades por lançar
                if (modelArrayList != null) {
                    // A reload replaces modelArrayList, which would discard any typed quantities,
                    // so the reload is refused while any row still has a positive quantity.
                    for (int i = 0; i < modelArrayList.size(); i++) {
                        if (modelArrayList.get(i).getinputQnt() > 0) {
                            AppStatus.getInstance(ArmazemInventarioActivity.this);
                            AppStatus.Mensagem(ArmazemInventarioActivity.this, "Tem quantidades por lancar, efetue o lancamento ou coloque as quantidades a zero.");
                            return;
                        }
                    }
                }
                artcod = "";
                famcod = "";
                txtfiltro = ((EditText) findViewById(R.id.inputFiltro)).getText().toString();
                // Clearing substock means the plain filter also lists rows whose quantity is zero.
                substock = "";
                // Escape quotes so the filter text stays a literal inside the query
                String filtroSql = txtfiltro.replace("'", "''");
                // For example, the text O'Neil yields " and (descricao LIKE '%O''Neil%' or
                // referencia LIKE '%O''Neil%') ". Empty text yields '%%', which matches every row.
                subquery = " and (descricao LIKE '%" + filtroSql + "%' or referencia LIKE '%" + filtroSql + "%') ";

                // getModel returns null in online mode or when nothing matches, and that case
                // detaches the adapter so the list shows empty.
                modelArrayList = getModel();
                if (modelArrayList!=null) {
                    ListAdapter_Inventario = new ListAdapter_Inventario(ArmazemInventarioActivity.this);
                    lv.setAdapter(ListAdapter_Inventario);
                } else {
                    lv.setAdapter(null);
                }
            }
        });
        // Runs the filter once at start-up with the current filter text, which fills the list
        // before the user acts.
        btnFiltro.performClick();

        // Stock Button click Event
        btnStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modelArrayList != null) {
                    for (int i = 0; i < modelArrayList.size(); i++) {
                        if (modelArrayList.get(i).getinputQnt() > 0) {
                            AppStatus.getInstance(ArmazemInventarioActivity.this);
                            AppStatus.Mensagem(ArmazemInventarioActivity.this, "Tem quantidades por lancar, efetue o lancamento ou coloque as quantidades a zero.");
                            return;
                        }
                    }
                }
                artcod = "";
                famcod = "";

                txtfiltro = ((EditText) findViewById(R.id.inputFiltro)).getText().toString();
                // Escape quotes so the filter text stays a literal inside the query
                String filtroSql = txtfiltro.replace("'", "''");
                subquery = " and (descricao LIKE '%" + filtroSql + "%' or referencia LIKE '%" + filtroSql + "%') ";
                // Same text filter as the filter button, plus hiding rows whose stored quantity is
                // zero.
                substock = " and quantidade<>0 ";

                modelArrayList = getModel();
                if (modelArrayList!=null) {
                    ListAdapter_Inventario = new ListAdapter_Inventario(ArmazemInventarioActivity.this);
                    lv.setAdapter(ListAdapter_Inventario);
                } else {
                    lv.setAdapter(null);
                }
            }
        });

        // Launch product
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                summary = "Picking lancado com os seguinte produtos:\n";
                for (int i = 0; modelArrayList != null && i < modelArrayList.size(); i++) {
                    // Only rows with a positive entered quantity are listed in the summary and
                    // posted. Rows at zero are skipped.
                    if (modelArrayList.get(i).getinputQnt() > 0) {

                        summary += "Produto " + modelArrayList.get(i).getpid() + " -> " + String.valueOf(modelArrayList.get(i).getinputQnt()) + "\n";

                        // Outside offline mode, the summary is still built and shown, but nothing
                        // is stored.
                        if (LoginActivity.dboffline.startsWith("1")) {
                            new SimpleDateFormat("yyyy-MM-dd");
                            String descricao = modelArrayList.get(i).getname().trim();
                            String artigo = modelArrayList.get(i).getpid().trim();
                            String referencia = modelArrayList.get(i).getpid().trim();
                            // Commas become dots so that Float.parseFloat can read the value. A
                            // price that is not numeric makes parseFloat throw
                            // NumberFormatException.
                            String quantidade = String.valueOf(modelArrayList.get(i).getinputQnt()).replaceAll(",", ".");
                            String preco_venda = modelArrayList.get(i).getPrice().trim();
                            String preco_custo = modelArrayList.get(i).getCst().trim();
                            String valtotal = "0";
                            String cor = modelArrayList.get(i).getIva().trim();
                            String tamanho = modelArrayList.get(i).getIvacod().trim();

                            queryValues = new HashMap<String, String>();

                            // Sale-price mode. With price 2.5 and quantity 3, valtotal is "7.5"
                            // and custo is "2.5". A negative price or quantity leaves valtotal at
                            // "0".
                            if (pikprice.startsWith("0")){
                                if (Float.parseFloat(preco_venda) >= 0 && Float.parseFloat(quantidade) >= 0 ) {
                                    valtotal =  String.valueOf(df.format(Float.parseFloat(preco_venda) * Float.parseFloat(quantidade)));
                                }

                                queryValues.put("valtotal", valtotal.trim().replaceAll(",","."));
                                queryValues.put("custo", preco_venda.trim().replaceAll(",","."));
                            }else{
                                // Cost-price mode: the same calculation, using the row's cost
                                // instead of its sale price.
                                if (Float.parseFloat(preco_custo) >= 0 && Float.parseFloat(quantidade) >= 0) {
                                    valtotal = String.valueOf(df.format(Float.parseFloat(preco_custo) * Float.parseFloat(quantidade)));
                                }
                                queryValues.put("valtotal",valtotal.trim().replaceAll(",","."));
                                queryValues.put("custo", preco_custo.trim().replaceAll(",","."));
                            }

                            queryValues.put("artigo", artigo.trim());
                            queryValues.put("descricao", descricao.trim());
                            queryValues.put("lote", cor.trim());
                            queryValues.put("validade", tamanho.trim());
                            queryValues.put("origem", "Picking");
                            // A null pid is stored as an empty destination.
                            queryValues.put("destino", pid == null ? "" : pid.trim());
                            queryValues.put("quantidade", quantidade.trim().replaceAll(",","."));
                            queryValues.put("tipo", "P");
                            queryValues.put("estado", "9");
                            queryValues.put("operador", LoginActivity.dbvendedor);
                            queryValues.put("dbprofile", LoginActivity.dbprofile);
                            queryValues.put("referencia", referencia.trim());

                            // Each qualifying row is inserted right away inside the loop, one call
                            // per row.
                            db.insertlinhaPik(queryValues,"3");
                        }
                    }
                }
                // The summary lists every row with a positive quantity, in list order.
                Toast.makeText(getApplicationContext(), summary, Toast.LENGTH_LONG).show();
                summary="";
                // In stay mode, the reload reuses the current subquery and substock, so the active
                // filter is kept. The rows come back with fresh quantities, so the
                // unposted-quantity check passes again.
                if (fica==0) {
                    finish();
                }else{
                    fica=0;
                    modelArrayList = getModel();
                    if (modelArrayList!=null) {
                        ListAdapter_Inventario = new ListAdapter_Inventario(ArmazemInventarioActivity.this);
                        lv.setAdapter(ListAdapter_Inventario);
                    }else{
                        lv.setAdapter(null);
                    }
                }
            }
        });

        // Launch and stay on the list
        btnlanca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before performClick, because btnnext's handler reads it
                // synchronously and resets it.
                fica=1;
                btnnext.performClick();
            }
        });
    }

    /**
     * Builds the query in the static DatabaseHandler.myquery, which db.getCursor then runs, so the
     * string must be set before that call. It returns a list only when rows match; it returns null
     * in online mode or when no row matches, and callers treat null as an empty screen.
     */
    private ArrayList<ProductListClass> getModel() {
        ArrayList<ProductListClass> list = new ArrayList<ProductListClass>();

        if (LoginActivity.dboffline.startsWith("1")) {
            // Restricts the query to the logged-in profile, then appends the text filter and the
            // optional stock condition.
            DatabaseHandler.myquery = "SELECT  id,referencia,descricao,custo,lote,validade,cor,tamanho,cordcr,tamanhodcr,quantidade,contagem FROM tabinv WHERE tabinv.dbprofile='" + LoginActivity.dbprofile + "' " + subquery + substock + " ";
            Cursor cursor = db.getCursor();
            Log.e("Query cursor", DatabaseHandler.myquery);
            // The cursor is closed on both the found and the not-found paths.
            if (cursor != null && cursor.getCount() != 0) {
                Log.e("Tenho", "Sim");
                if (cursor.moveToFirst()) {
                    do {
                        // Column indexes follow the SELECT list: id, descricao, custo (used both
                        // as price and as cost), quantidade, three fixed "0" values, referencia,
                        // lote, validade, cor, tamanho and contagem.
                        list.add(new ProductListClass(cursor.getString(0).trim(), cursor.getString(2).trim(), cursor.getString(3),cursor.getString(10),"0","0","0",cursor.getString(3),cursor.getString(1),cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getString(11)));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                return list;
            }
            if (cursor != null) {
                cursor.close();
            }
            list.add(new ProductListClass("", "SEM ARTIGO", "0","0","0","0","0","0","","","","","",""));
            Log.e("cursor", "NULOS");
        } else {
            Log.e("cursor", "ONLINE");
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The same menu resource is reused here. Only the first two entries stay visible,
        // relabelled Download and Upload, and the rest are hidden.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);

        MenuItem login = menu.findItem(R.id.opt1);
        MenuItem gravar = menu.findItem(R.id.opt2);
        MenuItem ordem = menu.findItem(R.id.opt3);
        MenuItem search = menu.findItem(R.id.opt4);
        MenuItem fnext = menu.findItem(R.id.opt5);

        login.setIcon(R.drawable.ic_action_download);
        login.setTitle("Download");
        login.setVisible(true);

        gravar.setIcon(R.drawable.ic_action_download);
        gravar.setTitle("Upload");
        gravar.setVisible(true);

        ordem.setIcon(R.drawable.ic_action_import_export);
        ordem.setTitle("Mudar Ordem");
        ordem.setVisible(false);

        search.setIcon(R.drawable.ic_action_search);
        search.setTitle("Procurar");
        search.setVisible(false);

        fnext.setIcon(R.drawable.ic_action_accept);
        fnext.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // Both entries are consumed by returning true, with no further action.
            case R.id.opt1:
            case R.id.opt2:
                break;
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;

    }


}
