/*
 * Lists articles for one article code or family in a quantity-entry list, and writes each row with
 * a quantity above zero as a line of an order (tabenc) or a quote (taborc) in the local database.
 * onCreate reads the intent extras and fills the list through getModel, which builds
 * DatabaseHandler.myquery and reads it back with db.getArtigosCorTam. The filter and stock buttons
 * rebuild subquery and substock and reload the list. The launch button computes prices, IVA and
 * totals per row and inserts lines, reading and updating static fields of
 * EditDetalhesEncomendaActivity or EditDetalhesOrcamentoActivity, chosen throughout by the tabela
 * extra.
 */
package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.adapter.ListAdapterCorTamQnt;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AllProductsCorTamActivity extends AppCompatActivity {

    /**
     * Every query here is passed to the handler by setting the static DatabaseHandler.myquery just
     * before calling a db method, so the assignment must come right before the call it belongs to.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    /**
     * Rows currently shown, rebuilt by each getModel call; it is null when the query finds nothing
     * or the offline flag is off, which is why every loop over it checks for null.
     */
    public static ArrayList<ProductListClass> modelArrayList;

    private ListAdapterCorTamQnt adapter;
    private ListView lv;
    private Button btnnext, btnlanca;
    ImageButton btnStock;
    ImageButton btnFiltro;
    ImageButton btnBarcode;
    EditText filtro;
    /**
     * Formats with at most three decimals and no trailing zeros, using the default locale, so the
     * separator may come out as a comma; that is why results are passed through replaceAll(",",
     * ".") before going to SQL values, e.g. 22.14 may format as "22,14" and is stored as "22.14".
     */
    DecimalFormat df = new DecimalFormat("#####.###");
    String mensagem;
    /**
     * Filled from the intent extras in onCreate; artcod and famcod are later cleared by the filter
     * and stock buttons so the free-text filter can take over.
     */
    String artcod, famcod, artven, artiva, artivacod, artcst, artdsc, artdcr, pid, pidart, pidcli, clinom, clicod, tabela;
    String tencprcalt;
    /**
     * SQL fragments that getModel appends to its query; all empty at start, so the first load
     * matches only on the article code or family.
     */
    String subquery="", substock="", txtfiltro="";
    /**
     * fica is 1 only while a launch comes from btnlanca, so the screen stays open after writing;
     * lerstock is the stock-filter toggle, 0 for all articles and 1 for articles with non-zero
     * stock.
     */
    int fica=0,lerstock=0;
    List<String> items = new ArrayList<>();
    HashMap<String, String> queryValues;
    /**
     * queryValues holds the column values of one document line and is recreated for each row
     * written.
     */
    ArrayList<HashMap<String, String>> productsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.all_products);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.listaartigos));
        setSupportActionBar(toolbar);

        getString(R.string.app_name).startsWith("3bc");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // tabela is trimmed later without a null check, so callers must always pass it; the other
        // extras feed the query and the written lines.
        Intent t = getIntent();
        artcod = t.getStringExtra("artcod");
        famcod = t.getStringExtra("famcod");
        pidcli = t.getStringExtra("pidcli");
        clinom = t.getStringExtra("clinom");
        clicod = t.getStringExtra("clicod");
        tabela = t.getStringExtra("tabela");
        pid = t.getStringExtra("pid");
        pidart = t.getStringExtra("pidart");
        artdcr = t.getStringExtra("artdcr");
        artven = t.getStringExtra("artven");
        artiva = t.getStringExtra("artiva");
        artivacod = t.getStringExtra("artivacod");
        artcst = t.getStringExtra("artcst");
        artdsc = t.getStringExtra("artdsc");

        // Sets voltei on the detail screen that matches tabela; the launch handler sets the same
        // flag again after writing.
        if (tabela.trim().startsWith("tabenc"))
            EditDetalhesEncomendaActivity.voltei = "1";
        else
            EditDetalhesOrcamentoActivity.voltei = "1";

        lv = findViewById(R.id.list);
        btnnext = (Button) findViewById(R.id.next);
        btnlanca = (Button) findViewById(R.id.lanca);

        LinearLayout laycab=(LinearLayout)findViewById(R.id.laycab);
        LinearLayout laylanca=(LinearLayout)findViewById(R.id.laylanca);
        laylanca.setVisibility(View.VISIBLE);

        btnFiltro = findViewById(R.id.btnFiltrar);
        btnBarcode = findViewById(R.id.btnBarcode);
        btnStock = findViewById(R.id.btnStock);
        filtro = findViewById(R.id.inputFiltro);

        // Must run after the extras are read, since the query in getModel depends on tabela,
        // artcod, famcod and clicod.
        modelArrayList = getModel();
        adapter = new ListAdapterCorTamQnt(this);
        // A NullPointerException while attaching the adapter is treated as no data: a toast is
        // shown and the screen closes.
        try {
            lv.setAdapter(adapter);
        } catch (java.lang.NullPointerException e) {
            AppStatus.Toast(this, "Não existem dados a apresentar.");
            finish();
        }

        btnBarcode.setEnabled(false);
        btnBarcode.setVisibility(View.GONE);

        ImageButton btnEsconde=(ImageButton)findViewById(R.id.btnEsconde);
        btnEsconde.setVisibility(View.GONE);

        // Prefills the filter box with the same value getModel matches on: the article code when
        // cortam starts with "S", otherwise the family code.
        if (LoginActivity.cortam.startsWith("S"))
            filtro.setText(artcod);
        else
            filtro.setText(famcod);

        // Reapplies the filter text without changing the stock toggle.
        btnFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int qnt;

                // Reloading replaces every row object, so any typed quantity would be lost; the
                // reload is refused while some row still has a quantity above zero.
                for (int i = 0; modelArrayList != null && i < modelArrayList.size(); i++) {
                    qnt = modelArrayList.get(i).getinputQnt();
                    if (qnt > 0) {
                        AppStatus.getInstance(AllProductsCorTamActivity.this);
                        AppStatus.Mensagem(AllProductsCorTamActivity.this, "Tem quantidades por lancar, efetue o lancamento ou coloque as quantidades a zero.");
                        return;
                        }

                }

                // With both codes emptied, the LIKE on artcod or artfam only matches rows whose
                // code is itself empty, so results come from the description and pidart
                // alternatives in subquery.
                artcod = "";
                famcod = "";
                txtfiltro = ((EditText) findViewById(R.id.inputFiltro)).getText().toString();

                // Keeps the current stock state and only repaints the button to match it, unlike
                // the stock button which toggles it.
                if(lerstock==0) {
                    substock = "";
                    btnStock.setBackground(getResources().getDrawable(R.anim.roundbutton));;
                } else {
                    substock = " and artqnt<>0 ";
                    btnStock.setBackground(getResources().getDrawable(R.anim.roundbutton_verdeclaro));;
                }
                // escape quotes so the filter text cannot break the SQL
                subquery = " or artdcr LIKE '%" + txtfiltro.replace("'", "''") + "%' or pidart LIKE '%" + txtfiltro.replace("'", "''") + "' ";
                // The description matches the text anywhere, but pidart LIKE '%text' has no
                // trailing wildcard, so it matches only at the end: filter 12 picks pidart A012
                // but not A0123.
                modelArrayList = getModel();
                // A null model means no rows, so the adapter is removed and the old rows disappear
                // from the list.
                if (modelArrayList != null) {
                    adapter = new ListAdapterCorTamQnt(AllProductsCorTamActivity.this);
                    lv.setAdapter(adapter);
                } else {
                    lv.setAdapter(null);
                }
            }
        });

        // Toggles the stock filter and reloads, using the current filter text; the same
        // pending-quantity check as the filter button runs first.
        btnStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int qnt;

                for (int i = 0; modelArrayList != null && i < modelArrayList.size(); i++) {
                    qnt = modelArrayList.get(i).getinputQnt();
                    if (qnt > 0) {
                        AppStatus.getInstance(AllProductsCorTamActivity.this);
                        AppStatus.Mensagem(AllProductsCorTamActivity.this, "Tem quantidades por lancar, efetue o lancamento ou coloque as quantidades a zero.");
                        return;
                    }

                }

                artcod = "";
                famcod = "";
                txtfiltro = ((EditText) findViewById(R.id.inputFiltro)).getText().toString();
                // escape quotes so the filter text cannot break the SQL
                subquery = " or artdcr LIKE '%" + txtfiltro.replace("'", "''") + "%' or pidart LIKE '%" + txtfiltro.replace("'", "''") + "' ";

                // Switching from 0 to 1 adds artqnt<>0, keeping articles with any non-zero stock,
                // negative included, and shows the light green background; switching back removes
                // the condition.
                if(lerstock==0) {
                    substock = " and artqnt<>0 ";
                    btnStock.setBackground(getResources().getDrawable(R.anim.roundbutton_verdeclaro));;
                    lerstock=1;
                }
                else {
                    substock = "" ;
                    btnStock.setBackground(getResources().getDrawable(R.anim.roundbutton));;
                    lerstock=0;
                }

                modelArrayList = getModel();
                if (modelArrayList != null) {
                    adapter = new ListAdapterCorTamQnt(AllProductsCorTamActivity.this);
                    lv.setAdapter(adapter);
                } else {
                    lv.setAdapter(null);
                }
            }
        });

        // Launch handler: writes one document line for every row with a quantity above zero, then
        // closes the screen or reloads the list depending on fica.
        btnnext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int qnt;

                // The toast text gets one line per product with a quantity, listed even when the
                // offline flag is off and nothing is written.
                mensagem="Documento Lancado com os seguinte produtos:\n";
                int i;
                String encqnt;

                for (i = 0; modelArrayList != null && i < modelArrayList.size(); i++) {
                    qnt = modelArrayList.get(i).getinputQnt();
                    if (qnt > 0) {
                        mensagem=mensagem+"Produto "+modelArrayList.get(i).getpid()+" -> "+modelArrayList.get(i).getinputQnt()+"\n";
                        if (LoginActivity.dboffline.startsWith("1")) {
                            if (tabela.trim().startsWith("tabenc")) {
                                // An empty pid means no document exists yet: it is marked new, its
                                // number is the stored maximum encnum for this profile, serie and
                                // encser plus one (maximum 41 gives 42, no result gives 1), and
                                // the first line is 1. Because pid is set here, later rows of the
                                // same launch take the else branch.
                                if (EditDetalhesEncomendaActivity.pid.length() == 0) { // se entrar agora
                                    EditDetalhesEncomendaActivity.encnova = 1;
                                    DatabaseHandler.myquery = "select COALESCE(MAX(encnum), 0) as encnum from tabenc where dbprofile='" + sqlText(LoginActivity.dbprofile) + "' and serie = '" + sqlText(EditDetalhesEncomendaActivity.serie) + "' and encser = '" + sqlText(EditDetalhesEncomendaActivity.encser) + "'";
                                    // The value is read from the returned map under the key
                                    // "conta".
                                    HashMap<String, String> registo = db.max();
                                    if (registo.size() != 0) {
                                        try {
                                            EditDetalhesEncomendaActivity.maxnum = registo.get("conta");
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                        EditDetalhesEncomendaActivity.maxnum = String.valueOf(Integer.valueOf(EditDetalhesEncomendaActivity.maxnum) + 1);
                                        EditDetalhesEncomendaActivity.pid = EditDetalhesEncomendaActivity.maxnum;
                                    } else {
                                        EditDetalhesEncomendaActivity.maxnum = "1";
                                        EditDetalhesEncomendaActivity.pid = EditDetalhesEncomendaActivity.maxnum;
                                    }
                                    EditDetalhesEncomendaActivity.maxlin = "1";
                                } else {
                                    EditDetalhesEncomendaActivity.encnova = 0;
                                    EditDetalhesEncomendaActivity.maxnum = EditDetalhesEncomendaActivity.pid;
                                    DatabaseHandler.myquery = "select COALESCE(MAX(enclin), 0) as enclin from tabenc where dbprofile='" + sqlText(LoginActivity.dbprofile) + "' and encnum LIKE '" + sqlText(EditDetalhesEncomendaActivity.pid) + "' and serie = '" + sqlText(EditDetalhesEncomendaActivity.serie) + "' and encser = '" + sqlText(EditDetalhesEncomendaActivity.encser) + "'";
                                    HashMap<String, String> registo = db.max();
                                    if (registo.size() != 0) {
                                        try {
                                            EditDetalhesEncomendaActivity.maxlin = registo.get("conta");
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                        EditDetalhesEncomendaActivity.maxlin = String.valueOf(Integer.valueOf(EditDetalhesEncomendaActivity.maxlin) + 1);
                                    } else
                                        EditDetalhesEncomendaActivity.maxlin = "1";
                                }
                            } else {
                                // Same numbering as above, applied to the quote table taborc and
                                // the quote screen's static fields.
                                if (EditDetalhesOrcamentoActivity.pid.length() == 0) { // se entrar agora
                                    EditDetalhesOrcamentoActivity.encnova = 1;
                                    DatabaseHandler.myquery = "select COALESCE(MAX(encnum), 0) as encnum from taborc where dbprofile='" + sqlText(LoginActivity.dbprofile) + "' and serie = '" + sqlText(EditDetalhesOrcamentoActivity.serie) + "' and encser = '" + sqlText(EditDetalhesOrcamentoActivity.encser) + "'";
                                    HashMap<String, String> registo = db.max();
                                    if (registo.size() != 0) {
                                        try {
                                            EditDetalhesOrcamentoActivity.maxnum = registo.get("conta");
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                        EditDetalhesOrcamentoActivity.maxnum = String.valueOf(Integer.valueOf(EditDetalhesOrcamentoActivity.maxnum) + 1);
                                        EditDetalhesOrcamentoActivity.pid = EditDetalhesOrcamentoActivity.maxnum;
                                    } else {
                                        EditDetalhesOrcamentoActivity.maxnum = "1";
                                        EditDetalhesOrcamentoActivity.pid = EditDetalhesOrcamentoActivity.maxnum;
                                    }
                                    EditDetalhesOrcamentoActivity.maxlin = "1";
                                } else {
                                    EditDetalhesOrcamentoActivity.encnova = 0;
                                    EditDetalhesOrcamentoActivity.maxnum = EditDetalhesOrcamentoActivity.pid;
                                    DatabaseHandler.myquery = "select COALESCE(MAX(enclin), 0) as enclin from taborc where dbprofile='" + sqlText(LoginActivity.dbprofile) + "' and encnum LIKE '" + sqlText(EditDetalhesOrcamentoActivity.pid) + "' and serie = '" + sqlText(EditDetalhesOrcamentoActivity.serie) + "' and encser = '" + sqlText(EditDetalhesOrcamentoActivity.encser) + "'";
                                    HashMap<String, String> registo = db.max();
                                    if (registo.size() != 0) {
                                        try {
                                            EditDetalhesOrcamentoActivity.maxlin = registo.get("conta");
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                        EditDetalhesOrcamentoActivity.maxlin = String.valueOf(Integer.valueOf(EditDetalhesOrcamentoActivity.maxlin) + 1);
                                    } else
                                        EditDetalhesOrcamentoActivity.maxlin = "1";
                                }
                            }
                            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                            queryValues = new HashMap<>();
                            float ftotal = 0;

                            float fsemiva = 0;
                            float fiva = 0;
                            // With ivaencomenda "S" the list price includes IVA: the base is
                            // price/(1+iva/100), then subtotal = base*qty minus discount%, IVA =
                            // subtotal*iva/100. Example price 12.3, iva 23, qty 2, discount 10:
                            // base 10, subtotal 18, IVA 4.14, total 22.14.
                            if (LoginActivity.ivaencomenda.startsWith("S")) // valores com iva
                            {
                                tencprcalt = df.format((Float.parseFloat(modelArrayList.get(i).getPrice().trim()) / (1 + (Float.parseFloat(modelArrayList.get(i).getIva().trim()) / 100)))).replaceAll(",", ".");//VALOR BASE
                                fsemiva = (Float.valueOf(tencprcalt) * Float.valueOf(String.valueOf(modelArrayList.get(i).getinputQnt()))) - ((Float.valueOf(tencprcalt) * Float.valueOf(String.valueOf(modelArrayList.get(i).getinputQnt()))) * (Float.parseFloat(modelArrayList.get(i).getDsc().trim()) / 100)); // item subtotal
                                fiva = ((Float.valueOf(tencprcalt) * Float.valueOf(String.valueOf(modelArrayList.get(i).getinputQnt()))) - ((Float.valueOf(tencprcalt) * Float.valueOf(String.valueOf(modelArrayList.get(i).getinputQnt()))) * (Float.parseFloat(modelArrayList.get(i).getDsc().trim()) / 100))) * (Float.parseFloat(modelArrayList.get(i).getIva().trim()) / 100); // valor do iva sobre o item subtotal
                                ftotal = fsemiva + fiva;
                            } else {
                                tencprcalt = df.format(Float.parseFloat(modelArrayList.get(i).getPrice().trim()) * (1 + (Float.parseFloat(modelArrayList.get(i).getIva().trim()) / 100))); //VALOR INDICADO MAIS IVA
                                fsemiva = (Float.parseFloat(modelArrayList.get(i).getPrice().trim()) * Float.valueOf(String.valueOf(modelArrayList.get(i).getinputQnt()))) - ((Float.parseFloat(modelArrayList.get(i).getPrice().trim()) * Float.valueOf(String.valueOf(modelArrayList.get(i).getinputQnt()))) * (Float.parseFloat(modelArrayList.get(i).getDsc().trim()) / 100)); // item subtotal
                                fiva = ((Float.parseFloat(modelArrayList.get(i).getPrice().trim()) * Float.valueOf(String.valueOf(modelArrayList.get(i).getinputQnt()))) - ((Float.parseFloat(modelArrayList.get(i).getPrice().trim()) * Float.valueOf(String.valueOf(modelArrayList.get(i).getinputQnt()))) * (Float.parseFloat(modelArrayList.get(i).getDsc().trim()) / 100))) * (Float.parseFloat(modelArrayList.get(i).getIva().trim()) / 100); // valor do iva sobre o item subtotal
                                ftotal = fsemiva + fiva;
                            }

                            // Document key (encser, serie, encnum) comes from the detail screen
                            // that matches tabela, using the number settled above.
                            if (tabela.trim().startsWith("tabenc")) {
                                queryValues.put("encser", EditDetalhesEncomendaActivity.encser);
                                queryValues.put("serie", EditDetalhesEncomendaActivity.serie);
                                queryValues.put("encnum", EditDetalhesEncomendaActivity.maxnum.trim());
                            } else {
                                queryValues.put("encser", EditDetalhesOrcamentoActivity.encser);
                                queryValues.put("serie", EditDetalhesOrcamentoActivity.serie);
                                queryValues.put("encnum", EditDetalhesOrcamentoActivity.maxnum.trim());
                            }
                            queryValues.put("encref", modelArrayList.get(i).getpid().trim());
                            queryValues.put("encnome", modelArrayList.get(i).getname().trim());
                            // The stored quantity is the entered quantity times the article's
                            // package size artemb when that is above zero, e.g. 3 entered with
                            // artemb 6 stores 18; otherwise the line is stored with quantity 1.
                            float qnt1 = modelArrayList.get(i).getinputQnt();
                            // le a embalagem (artemb) do artigo na tabela artigos
                            DatabaseHandler.myquery = "SELECT COALESCE(MAX(artemb),0) FROM tabart WHERE dbprofile LIKE '" + sqlText(LoginActivity.dbprofile) + "' and CAST(tabart.inativo as REAL)=0 and pidart like '" + sqlText(modelArrayList.get(i).getpid().trim()) + "' ";
                            HashMap<String, String> registo = db.getField();
                            // registo.get("campo") is parsed directly, so the getField result must
                            // contain that key.
                            if (qnt1 > 0 && Float.parseFloat(registo.get("campo")) > 0) {
                                encqnt = df.format(qnt1 * Float.parseFloat(registo.get("campo")));
                            } else
                                encqnt = "1";
                            queryValues.put("encqnt", encqnt.replaceAll(",", "."));
                            // Both price columns are filled in either mode by swapping which one
                            // gets the list price and which gets tencprcalt, so encpciva always
                            // holds the price with IVA and encpsiva the price without.
                            if (LoginActivity.ivaencomenda.startsWith("S")) {
                                queryValues.put("encpciva", df.format(Float.parseFloat(modelArrayList.get(i).getPrice().trim())).replaceAll(",", "."));
                                queryValues.put("encpsiva", tencprcalt.replaceAll(",", "."));
                            } else {
                                queryValues.put("encpciva", tencprcalt.replaceAll(",", "."));
                                queryValues.put("encpsiva", df.format(Float.parseFloat(modelArrayList.get(i).getPrice().trim())).replaceAll(",", "."));
                            }

                            // The row discount goes to both encdesc and encds1, while encds2 and
                            // encds0 are fixed at zero.
                            queryValues.put("encdesc", modelArrayList.get(i).getDsc().trim().replaceAll(",", "."));
                            queryValues.put("encds1", modelArrayList.get(i).getDsc().trim().replaceAll(",", "."));
                            queryValues.put("encds2", "0");
                            queryValues.put("encds0", "0");
                            queryValues.put("enctotal", df.format(ftotal).replaceAll(",", "."));
                            queryValues.put("encbase", df.format(fsemiva).replaceAll(",", "."));
                            queryValues.put("enciva", df.format(fiva).replaceAll(",", "."));
                            queryValues.put("enctaxiva", modelArrayList.get(i).getIva().trim()); //Taxa de Iva
                            queryValues.put("enccodiva", modelArrayList.get(i).getIvacod().trim());
                            queryValues.put("encclicod", pidcli.trim());
                            queryValues.put("encclinom", clinom);
                            // A new document gets today's date as yyyy-MM-dd; an existing one
                            // keeps the date held in the detail screen's dataenc.
                            if (tabela.trim().startsWith("tabenc")) {
                                if (EditDetalhesEncomendaActivity.encnova == 1)
                                    queryValues.put("encdata", dateFormat1.format(new Date()));
                                else
                                    queryValues.put("encdata", EditDetalhesEncomendaActivity.dataenc);
                            } else {
                                if (EditDetalhesOrcamentoActivity.encnova == 1)
                                    queryValues.put("encdata", dateFormat1.format(new Date()));
                                else
                                    queryValues.put("encdata", EditDetalhesOrcamentoActivity.dataenc);
                            }
                            queryValues.put("enccst", modelArrayList.get(i).getCst().trim());

                            if (tabela.trim().startsWith("tabenc")) {
                                queryValues.put("enclin", EditDetalhesEncomendaActivity.maxlin.trim());
                            } else {
                                queryValues.put("enclin", EditDetalhesOrcamentoActivity.maxlin.trim());
                            }
                            // The remaining columns get fixed values, with empty enccor and
                            // enctam; encfil comes from the matching detail screen.
                            queryValues.put("encestado", "9");
                            queryValues.put("dbprofile", LoginActivity.dbprofile);
                            queryValues.put("enccor", "");
                            queryValues.put("enctam", "");
                            if (tabela.trim().startsWith("tabenc"))
                                queryValues.put("encfil", EditDetalhesEncomendaActivity.filial);
                            else
                                queryValues.put("encfil", EditDetalhesOrcamentoActivity.filial);
                            queryValues.put("encuni", "");
                            queryValues.put("factor", "1");
                            queryValues.put("enclot", "");
                            queryValues.put("encobs", "");

                            // Inserts the line into the order or the quote table, matching tabela.
                            if (tabela.trim().startsWith("tabenc"))
                                db.insertlinhaEnc(queryValues);
                            else
                                db.insertlinhaOrc(queryValues);
                        } // fim if (LoginActivity.dboffline.startsWith("1"))
                    }
                }
                // The toast is shown even when no row had a quantity, in which case it holds only
                // the heading line.
                Toast.makeText(getApplicationContext(), mensagem, Toast.LENGTH_LONG).show();
                mensagem="";

                if (tabela.trim().startsWith("tabenc"))
                    EditDetalhesEncomendaActivity.voltei = "1";
                else
                    EditDetalhesOrcamentoActivity.voltei = "1";

                // fica is 0 for the launch button, so the screen closes; btnlanca sets it to 1, so
                // it is reset here and the list is rebuilt with new row objects and the screen
                // stays open.
                if(fica==0) {
                    finish();
                } else {
                    fica=0;
                    modelArrayList = getModel();
                    if (modelArrayList != null) {
                        adapter = new ListAdapterCorTamQnt(AllProductsCorTamActivity.this);
                        lv.setAdapter(adapter);
                    } else {
                        lv.setAdapter(null);
                    }
                }
            }
        });

        // Sets fica before performClick so the launch handler runs the same write path but keeps
        // the screen open.
        btnlanca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fica=1;
                btnnext.performClick();
            }
        });
    }

    /**
     * Doubles single quotes so values can sit inside quoted SQL literals, e.g. O'Neil becomes
     * O''Neil; null is returned as null, and concatenating it puts the text null into the query.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds the article query from the current state, runs it through db.getArtigosCorTam and
     * turns each row into a ProductListClass; returns null when the offline flag is off, the
     * cursor is null or it has no rows.
     */
    private ArrayList<ProductListClass> getModel() {
        ArrayList<ProductListClass> list = new ArrayList<>();
        String pv;

        // Only the local database is queried, when dboffline starts with "1"; any other value
        // returns null at the end.
        if (LoginActivity.dboffline.startsWith("1")) {
            if (tabela.trim().startsWith("tabenc")) {
                // pv picks a numbered price column set: a priceline starting with "0" maps to 1,
                // otherwise the trimmed priceline is used, e.g. "3" selects artprc3civa and
                // artprc3siva, falling back to artven and artsiva when that column is not above
                // zero.
                if (EditDetalhesEncomendaActivity.priceline.trim().startsWith("0"))
                    pv = "1";
                else
                    pv = EditDetalhesEncomendaActivity.priceline.trim();
                // With cortam "S" rows match on artcod and are unordered; otherwise they match on
                // artfam and are ordered by artdcr. The left join adds this client's prices from
                // tabppc, and any client value not above zero becomes '' so an empty string means
                // no client price.
                if(LoginActivity.cortam.startsWith("S"))
                    DatabaseHandler.myquery = "SELECT  pidart,artdcr,artqnt,CASE WHEN artprc" + pv + "civa>0 THEN artprc" + pv + "civa ELSE artven END as artven,CASE WHEN artprc" + pv + "siva>0 THEN artprc" + pv + "siva ELSE artsiva END as artsiva,artiva,artivatax,artdsc,artpcu,CASE WHEN ppcven>0 THEN ppcven ELSE '' END as ppcven,CASE WHEN ppcsiva>0 THEN ppcsiva ELSE '' END as ppcsiva,CASE WHEN ppcdsc>0 THEN ppcdsc ELSE '' END as ppcdsc FROM tabart left join tabppc on tabart.dbprofile=tabppc.dbprofile and tabart.pidart=tabppc.ppcref and tabppc.ppccli='" + sqlText(clicod) + "'  WHERE tabart.dbprofile='" + sqlText(LoginActivity.dbprofile) + "' "+substock+" and CAST(tabart.inativo as REAL)=0  and (artcod LIKE '" + sqlText(artcod) + "' " + subquery + ")"+ MainScreenActivity.filtroartigo+" ";
                else
                     DatabaseHandler.myquery = "SELECT  pidart,artdcr,artqnt,CASE WHEN artprc" + pv + "civa>0 THEN artprc" + pv + "civa ELSE artven END as artven,CASE WHEN artprc" + pv + "siva>0 THEN artprc" + pv + "siva ELSE artsiva END as artsiva,artiva,artivatax,artdsc,artpcu,CASE WHEN ppcven>0 THEN ppcven ELSE '' END as ppcven,CASE WHEN ppcsiva>0 THEN ppcsiva ELSE '' END as ppcsiva,CASE WHEN ppcdsc>0 THEN ppcdsc ELSE '' END as ppcdsc FROM tabart left join tabppc on tabart.dbprofile=tabppc.dbprofile and tabart.pidart=tabppc.ppcref and tabppc.ppccli='" + sqlText(clicod) + "' WHERE tabart.dbprofile='" + sqlText(LoginActivity.dbprofile) + "' "+substock+" and CAST(tabart.inativo as REAL)=0  and (artfam LIKE '" + sqlText(famcod) + "' " + subquery + ")"+ MainScreenActivity.filtroartigo +" order by artdcr ";
            } else {
                // Same price-column choice and query for the quote path, using the quote screen's
                // priceline.
                if (EditDetalhesOrcamentoActivity.priceline.trim().startsWith("0"))
                    pv = "1";
                else
                    pv = EditDetalhesOrcamentoActivity.priceline.trim();
                if(LoginActivity.cortam.startsWith("S"))
                DatabaseHandler.myquery = "SELECT  pidart,artdcr,artqnt,CASE WHEN artprc" + pv + "civa>0 THEN artprc" + pv + "civa ELSE artven END as artven,CASE WHEN artprc" + pv + "siva>0 THEN artprc" + pv + "siva ELSE artsiva END as artsiva,artiva,artivatax,artdsc,artpcu,CASE WHEN ppcven>0 THEN ppcven ELSE '' END as ppcven,CASE WHEN ppcsiva>0 THEN ppcsiva ELSE '' END as ppcsiva,CASE WHEN ppcdsc>0 THEN ppcdsc ELSE '' END as ppcdsc FROM tabart left join tabppc on tabart.dbprofile=tabppc.dbprofile and tabart.pidart=tabppc.ppcref and tabppc.ppccli='" + sqlText(clicod) + "' WHERE tabart.dbprofile='" + sqlText(LoginActivity.dbprofile) + "' "+substock+" and CAST(tabart.inativo as REAL)=0 and (artcod LIKE '" + sqlText(artcod) + "' " + subquery + ")"+ MainScreenActivity.filtroartigo +" ";
                else
                    DatabaseHandler.myquery = "SELECT  pidart,artdcr,artqnt,CASE WHEN artprc" + pv + "civa>0 THEN artprc" + pv + "civa ELSE artven END as artven,CASE WHEN artprc" + pv + "siva>0 THEN artprc" + pv + "siva ELSE artsiva END as artsiva,artiva,artivatax,artdsc,artpcu,CASE WHEN ppcven>0 THEN ppcven ELSE '' END as ppcven,CASE WHEN ppcsiva>0 THEN ppcsiva ELSE '' END as ppcsiva,CASE WHEN ppcdsc>0 THEN ppcdsc ELSE '' END as ppcdsc FROM tabart left join tabppc on tabart.dbprofile=tabppc.dbprofile and tabart.pidart=tabppc.ppcref and tabppc.ppccli='" + sqlText(clicod) + "' WHERE tabart.dbprofile='" + sqlText(LoginActivity.dbprofile) + "' "+substock+" and CAST(tabart.inativo as REAL)=0 and (artfam LIKE '" + sqlText(famcod) + "' " + subquery + ")"+ MainScreenActivity.filtroartigo +" order by artdcr ";
            }

            // Columns come back by position: 0 pidart, 1 artdcr, 2 artqnt, 3 artven, 4 artsiva, 5
            // artiva, 6 artivatax, 7 artdsc, 8 artpcu, 9 ppcven, 10 ppcsiva, 11 ppcdsc.
            Cursor cursor;
            cursor = db.getArtigosCorTam();
            Log.e("Query cursor", DatabaseHandler.myquery);
            if ((cursor != null) && (cursor.getCount() != 0)) {
                Log.e("Tenho", "Sim");
                if (cursor.moveToFirst()) {
                    do {
                        String price = "";
                        String ivav = "";
                        // sem preco especifico do cliente (ppcven) usa o preco do artigo
                        if(cursor.getString(9).length()==0){
                            if (LoginActivity.ivaencomenda.startsWith("S") ) {
                            price = cursor.getString(3);
                            ivav= cursor.getString(7);
                            }
                            else {
                            price = cursor.getString(4);
                                ivav= cursor.getString(7);
                            }
                        }
                        else{
                            if (LoginActivity.ivaencomenda.startsWith("S") ) {
                                price = cursor.getString(9);
                                ivav= cursor.getString(11);
                            }
                            else {
                                price = cursor.getString(10);
                                ivav= cursor.getString(11);
                            }
                            if (ivav == null || ivav.trim().length() == 0)
                                ivav = "0";
                        }

                       // Passes pidart, artdcr, the chosen price, artqnt, the chosen discount,
                       // artivatax, artiva, artpcu and six "0" strings; new objects are made on
                       // every call, so nothing typed in earlier rows carries over.
                       list.add(new ProductListClass(cursor.getString(0).trim(),cursor.getString(1).trim(), price, cursor.getString(2), ivav, cursor.getString(6),cursor.getString(5),cursor.getString(8),"0","0","0","0","0","0" ));
                    }
                    while (cursor.moveToNext());
                }
                // The cursor is closed on both the data and the empty path before returning.
                cursor.close();
                return list;
            } else {
                Log.e("cursor", "NULOS");
                if (cursor != null)
                    cursor.close();
                return null;
            }
        } else {
            Log.e("cursor", "ONLINE");
            return null;
        }
    }

    /**
     * Back goes through the same exit confirmation as the toolbar home button.
     */
    @Override
    public void onBackPressed() {

        Sair();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);

        MenuItem item = menu.findItem(R.id.opt1);
        item.setIcon(R.drawable.ic_action_rotate_left);
        item.setTitle("Limpar");
        item.setVisible(false);

        item = menu.findItem(R.id.opt2);
        item.setIcon(R.drawable.ic_action_save);
        item.setTitle("Gravar");
        item.setVisible(false);

        item = menu.findItem(R.id.opt3);
        item.setIcon(R.drawable.ic_action_import_export);
        item.setTitle("Mudar Ordem");
        item.setVisible(false);

        item = menu.findItem(R.id.opt4);
        item.setIcon(R.drawable.ic_action_search);
        item.setTitle("Procurar");
        item.setVisible(false);

        item = menu.findItem(R.id.opt5);
        item.setIcon(R.drawable.ic_action_accept);
        item.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Home asks for confirmation instead of closing directly; opt1 is consumed without any
            // action.
            case android.R.id.home:
                Sair();
                return true;

            case R.id.opt1:
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a custom yes/no dialog: yes dismisses and finishes the screen, no and the hidden third
     * button only dismiss. setCancelable(false) on the dialog overrides the builder's true, so
     * only the buttons close it; any exception is printed and the screen stays open.
     */
    private void Sair() {
        try {
            final AlertDialog alertDialog;
            final EditText editText;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View alertLayout = inflater.inflate(R.layout.dialog_new_simnao, null);
            builder.setView(alertLayout);
            builder.setCancelable(true);
            alertDialog = builder.create();
            final LinearLayout laybutton = (LinearLayout) alertLayout.findViewById(R.id.laybutton);
            // Weight sum of 2 matches the two buttons left visible once btnOther is hidden.
            laybutton.setWeightSum(2);
            final TextView mensagem = (TextView) alertLayout.findViewById(R.id.tv_message);
            final TextView custom_title = (TextView) alertLayout.findViewById(R.id.tvTitle);
            TextView okButton = (TextView) alertLayout.findViewById(R.id.btn_ok);
            TextView cancelButton = (TextView) alertLayout.findViewById(R.id.btnNo);
            TextView btnOther = (TextView) alertLayout.findViewById(R.id.btnOther);
            btnOther.setVisibility(View.GONE);
            btnOther.setText("");
            mensagem.setText("Deseja mesmo sair do lancamento?");
            editText = (EditText) alertLayout.findViewById(R.id.ed_text1);
            editText.setVisibility(View.GONE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    finish();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            btnOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            // A transparent window background lets the inflated layout's own background show
            // instead of the default dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.setCancelable(false);
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
