/*
 * Records stock exits from the warehouse. The operator enters a PIK ID, an article reference and
 * an origin location. Leaving the reference field loads that article's non-zero stock lines into
 * the list, and tapping a line copies its location, lot and quantity back into the form. The
 * launch button validates the fields and, when ArmazemActivity.offline starts with "1", checks the
 * stock at location 'Saida' before inserting a negative-quantity movement line. Each query is
 * handed to DatabaseHandler by setting its static myquery just before the read call, so each
 * assignment has to stay directly before its call.
 */
package com.daldadex.comgestonline.Armazem;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ArmazemSaidasActivity extends ListActivity {

    DatabaseHandler db = DatabaseHandler.getInstance(this);

    HashMap<String, String> queryValues;
    EditText inputCod, inputValidade,  inputOrigem, inputDestino, inputQnt, inputLote, inputPik;
    String artigo, lin,data, qntant;
    Button btnLanca,btnEnvia;
    String pikid="";
    JSONParser jsonParser = new JSONParser();
    private ProgressDialog pDialog;
    private static final String TAG_SUCCESS = "success";

    String myquery,cab;
    Statement s;
    ResultSet rs;
    PreparedStatement ps;
    Connection con;
    SqlConnectionClass connectionClass;
    int ilin,icab, guardado;
    String z;
    ListAdapter2Cor adapter;
    ArrayList<HashMap<String, String>> Linhas;
    Cursor cursor=null;
    int linha = 0;
    /**
     * Fixed origin written into every movement, and the location the stock check reads. The
     * operator's typed origin is stored as the destination instead.
     */
    String origem="Saida";
    /**
     * Movement type code, sent both inside the row map and as the separate argument to
     * insertlinhaMov.
     */
    String tipo="S";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.armazem_saida);
        inputCod = (EditText) findViewById(R.id.inputCod);
        inputLote = (EditText) findViewById(R.id.inputLote);
        inputValidade = (EditText) findViewById(R.id.inputValidade);
        inputOrigem = (EditText) findViewById(R.id.inputOrigem);
        inputDestino = (EditText) findViewById(R.id.inputDestino);
        inputQnt = (EditText) findViewById(R.id.inputQnt);
        inputPik= (EditText) findViewById(R.id.inputPik);
        btnLanca = (Button) findViewById(R.id.btnLanca);
        btnEnvia = (Button) findViewById(R.id.btnEnvia);
        data = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Destination defaults to "CS" only here. The launch handler clears it, so later entries
        // start with it empty.
        inputDestino.setText("CS");


        btnLanca.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                try {
                    // Checks run in the order PIK, reference, origin. The first empty one shows a
                    // message and stops the launch before anything is read or written.
                    if (inputPik.length() == 0) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Introduza o PIK ID", Toast.LENGTH_LONG);
                        toast.show();
                        inputCod.requestFocus();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


                try {
                    if (inputCod.length() == 0) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Introduza a Referencia", Toast.LENGTH_LONG);
                        toast.show();
                        inputCod.requestFocus();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                try {
                    if (inputOrigem.length() == 0) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Introduza a Origem", Toast.LENGTH_LONG);
                        toast.show();
                        inputOrigem.requestFocus();
                        return;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // The PIK field is read but never cleared below, so the same PIK ID carries over
                // to the next entry.
                String pik = inputPik.getText().toString();
                String cod = inputCod.getText().toString();
                String lote = inputLote.getText().toString();
                String val = inputValidade.getText().toString();
                String ori= inputOrigem.getText().toString();
                // Quantity is kept as a negative string. Typing 2,5 gives "-2,5" here and "-2.5"
                // once commas are replaced below.
                String qnt = "-"+inputQnt.getText().toString();


                // Only this branch checks the quantity and writes a movement. Otherwise the
                // handler goes straight to clearing the form.
                if(ArmazemActivity.offline.startsWith("1")){

                    if (inputQnt.length() == 0) {
                        Toast.makeText(getApplicationContext(), "Introduza a Quantidade", Toast.LENGTH_LONG).show();
                        inputQnt.requestFocus();
                        return;
                    }

                    queryValues = new HashMap<String, String>();
                    // quotes are doubled so the typed values cannot break the SQL text
                    DatabaseHandler.myquery="select quantidade from tabstk where artigo='" + cod.replace("'", "''") + "' and lote='" +  lote.replace("'", "''") + "' and local='Saida' and dbprofile='"+ LoginActivity.dbprofile + "' ";
                    System.out.println(DatabaseHandler.myquery);
                    // Reads the result of the query just placed in DatabaseHandler.myquery. An
                    // empty result is treated below as the article not existing in the warehouse.
                    qntant=db.getstk();
                    if(qntant!=""){

                        // Negating the stored negative quantity gives the requested amount. With
                        // stock 10 and input 2,5 the test is 10 >= 2.5 and the exit is recorded;
                        // with input 12 it is refused.
                        if(Float.parseFloat(qntant.toString().trim()) >= -Float.parseFloat(qnt.toString().trim().replaceAll(",","."))) {

                            queryValues.put("artigo", cod.trim());
                            // No description is looked up here; the article code is stored as the
                            // description.
                            queryValues.put("descricao", cod.trim());
                            queryValues.put("lote", lote.trim());
                            queryValues.put("validade", val.trim());
                            queryValues.put("origem", origem);
                            queryValues.put("destino", ori.trim());
                            queryValues.put("quantidade", qnt.trim().replaceAll(",","."));
                            queryValues.put("tipo", tipo);
                            queryValues.put("estado", "9");
                            queryValues.put("operador", LoginActivity.dbvendedor);
                            queryValues.put("dbprofile", LoginActivity.dbprofile);
                            queryValues.put("pik", pik);
                            db.insertlinhaMov(queryValues, tipo, "");

                            Toast.makeText(getApplicationContext(), "Saida de produto lançada", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getApplicationContext(), "Quantidade superior ao stock existente", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "Produto não existe no armazem indicado", Toast.LENGTH_SHORT).show();
                    }
                }


                // The form is cleared after every press that passes the first three checks,
                // including a refused stock check, so rejected data must be typed again.
                inputCod.setText("");
                inputLote.setText("");
                inputValidade.setText("");
                inputOrigem.setText("");
                inputDestino.setText("");
                inputQnt.setText("");
                inputCod.requestFocus();
            }

        });



        inputQnt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a hardware Enter key-down moves focus to the launch button and consumes the
                // event. Editor actions that arrive with no KeyEvent return false and get default
                // handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    btnLanca.requestFocus();
                    return true;
                }
                return false;
            }
        });




        inputCod.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Stock lines load when the reference field loses focus with text in it, so the
                // query runs once per completed reference rather than on each keystroke.
                if (!b && inputCod.getText().toString().trim().length() > 0) {
                    artigo = inputCod.getText().toString().trim();
                    CarregaLinhasArtigo();
                }
            }
        });

        final ListView lv = getListView();
        lv.setFastScrollEnabled(true);

        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Copies location, lot and quantity from the tapped row's views. It then selects
                // the quantity so that typing replaces it instead of appending.
                inputOrigem.setText(((TextView) v.findViewById(R.id.ori)).getText().toString());
                inputLote.setText(((TextView) v.findViewById(R.id.lot)).getText().toString());
                inputQnt.setText(((TextView) v.findViewById(R.id.qnt)).getText().toString());
                inputQnt.requestFocus();
                inputQnt.selectAll();
            }
        });

    }



    /**
     * Lists every stock row for the current artigo in this profile with a non-zero quantity and
     * binds it to the activity's list. artigo goes into LIKE without wildcards, so it matches the
     * reference exactly unless it contains % or _. The map keys stkref, stkloc, stkqnt, stklot and
     * estado pair by position with the row view ids that the item click handler reads back.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhasArtigo() {
        DatabaseHandler.myquery = "SELECT * FROM tabstk WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and (artigo LIKE '" + artigo.replace("'", "''") + "'  and quantidade<>0)";


        // Must come after the myquery assignment above, since the list is built from the query
        // stored there.
        final ArrayList<HashMap<String, String>> arrPro = db.getLinhasStk(0);


        Log.e("LIST", arrPro.toString());

        String[] from = new String[]{"stkref", "stkloc", "stkqnt", "stklot", "estado"};
        int[] to = new int[]{R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado};

        // With no rows the list is cleared, so the previous article's lines are not shown.
        if (arrPro.size() != 0) {

            ListAdapter2Cor adapter = new ListAdapter2Cor(ArmazemSaidasActivity.this, arrPro, R.layout.list_linhas_artigo, from, to);
            setListAdapter(adapter);
        } else {
            setListAdapter(null);
        }
        return arrPro;
    }


    /**
     * Hides the soft keyboard for the window holding the given view. It does nothing when the
     * input method service is not available.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
