package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArmazemDocVendaActivity extends AppCompatActivity {
    public static EditText inputCod;
    public static EditText inputNif;
    public static EditText inputData;
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    EditText inputQnt;
    EditText inputLote;
    EditText inputValidade;
    EditText inputSerie;
    EditText inputVossaref;
    String artigo;
    int pedientidade = 0;
    int pedepreco = 0;
    String clicod = "";
    String tipodoc = "";
    SqlHandler sqldb;
    /*Lista de lotes*/
    String txtLote = "";
    String txtSerie = "";
    String txtValidade = "";
    ListView lv;
    int init = 1;
    String dbtipo = "V";
    String referencia = "";
    String movimento = "";
    Statement s;

    @Override
    public void onResume() {
        super.onResume();
        // pedientidade is cleared on every resume, so the delayed unfocus fires only once per
        // request.
        if (pedientidade == 1) {
            pedientidade = 0;
            // Runs 200 ms later on the main thread, and only while the header is still editable
            // (init 1).
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            if (init == 1) {
                                inputNif.clearFocus();
                            }
                        }
                    }, 200);
        } else pedientidade = 0;
    }

    @Override
    public void onBackPressed() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Setting Dialog Title
        alertDialog.setTitle("Sair?");
        // Setting Dialog Message
        alertDialog.setMessage("Deseja eliminar o lançamento do Documento?");

        alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Deletes this document's pending movements for the current profile and entity before
        // closing.
        alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LoginActivity.dboffline.startsWith("1");
                db.deletedocMov(LoginActivity.dbprofile, clicod.trim(), "", dbtipo);
                finish();
            }
        });
        // Closes and keeps the pending movements.
        alertDialog.setButton3("Manter", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LoginActivity.dboffline.startsWith("1");
                finish();
            }
        });

        // Showing Alert Dialog
        alertDialog.show();
    }


    /**
     * Returns null when the server is unreachable, and an empty list when it has no rows.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhasArtigoSQL() {
        ArrayList<HashMap<String, String>> dadosCab = null;
        if (AppStatus.getInstance(this).isServerAvailable()) {
            SqlHandler sqlhandler = new SqlHandler();
            dadosCab = sqlhandler.getAllMovimentosStk("");
            Log.e("LIST", dadosCab.toString());
            // Empty keys leave the id and estado columns without a source value.
            if (dadosCab.size() != 0)
                lv.setAdapter(new ListAdapter2Cor(this, dadosCab, R.layout.list_linhas_artigo, new String[]{"", "artigo", "local", "qnt", "lote", ""}, new int[]{R.id.id, R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado}));
        }
        return dadosCab;
    }

    private ArrayList<HashMap<String, String>> CarregaLinhasArtigo() {
        // The query goes through the static DatabaseHandler.myquery, so it must be set right
        // before each read call.
        DatabaseHandler.myquery = "SELECT * FROM tabstk WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and " +
                "(artigo LIKE " + sqlLiteral(artigo) + " ) and origem='Move'";
        ArrayList<HashMap<String, String>> dadosCab = db.getLinhasStk(0);
        Log.e("LIST", dadosCab.toString());
        // An empty result leaves whatever adapter the list already had on screen.
        if (dadosCab.size() != 0)
            lv.setAdapter(new ListAdapter2Cor(this, dadosCab, R.layout.list_linhas_artigo, new String[]{"id", "stkref", "stkloc", "stkqnt", "stklot", "estado"}, new int[]{R.id.id, R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado}));

        return dadosCab;
    }

    private ArrayList<HashMap<String, String>> CarregaUltimasLinhas() {
        //-- Carregar Ultimos Lançamentos --/
        DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and " +
                "tipo=" + sqlLiteral(dbtipo) + " and documento=" + sqlLiteral(tipodoc.trim()) + " order by id DESC ";
        ArrayList<HashMap<String, String>> dadosCab = db.getLinhasMov(0);
        Log.e("LIST", dadosCab.toString());
        if (dadosCab.size() != 0)
            lv.setAdapter(new ListAdapter2Cor(this, dadosCab, R.layout.list_linhas_artigo, new String[]{"id", "movref", "movdes", "movqnt", "movlot", "caixa"}, new int[]{R.id.id, R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado}));

        return dadosCab;
    }

    /**
     * Fills the header fields only while init is 1. Once a chavedoc is found the fields are locked
     * and init drops to 0, so later reloads only refresh the list.
     */
    private ArrayList<HashMap<String, String>> CarregaUltimasLinhasNif() {
        //-- Carregar Ultimos Lançamentos --/
        String tipoSource = "E";

        if (init == 1) {
            // Header values come from the tipo E rows of the same document and entity with estado
            // 9, not from the dbtipo rows listed below.
            DatabaseHandler.myquery = "select chavedoc as campo from tabmov WHERE dbprofile == " + sqlLiteral(LoginActivity.dbprofile) + " and tipo=" + sqlLiteral(tipoSource) + " and documento == " + sqlLiteral(tipodoc.trim()) + " and entidade == " + sqlLiteral(clicod.trim()) + " and estado=9 LIMIT 1";
            String nif = db.getFieldData();
            if (nif.length() > 0) inputVossaref.setText(nif);

            DatabaseHandler.myquery = "select datadoc as campo from tabmov WHERE dbprofile == " + sqlLiteral(LoginActivity.dbprofile) + " and tipo=" + sqlLiteral(tipoSource) + " and documento == " + sqlLiteral(tipodoc.trim()) + " and entidade == " + sqlLiteral(clicod.trim()) + " and estado=9 LIMIT 1";
            String data = db.getFieldData();
            if (data.length() > 0) inputData.setText(data);

            if (nif.trim().length() != 0) {
                inputVossaref.setFocusable(false);
                inputData.setFocusable(false);
                init = 0;
            }

        }
        // LIKE still treats % and _ in documento or clicod as wildcards; quoting does not escape
        // them.
        DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile == " + sqlLiteral(LoginActivity.dbprofile) + " and " +
                "tipo=" + sqlLiteral(dbtipo) + " and documento LIKE " + sqlLiteral(tipodoc.trim()) + " and entidade LIKE " + sqlLiteral(clicod.trim()) + " and estado=9 order by id DESC ";
        Log.e("Query", DatabaseHandler.myquery);
        ArrayList<HashMap<String, String>> dadosCab = db.getLinhasMov(0);
        Log.e("LIST", dadosCab.toString());
        if (dadosCab.size() != 0) {
            if (pedepreco == 1) {
                lv.setAdapter(new ListAdapter2Cor(this, dadosCab, R.layout.list_picking_lote, new String[]{"id", "movref", "movdcr", "movqnt", "movlot", "movval", "valtotal", "custo", "nserie", "movdes", "caixa"}, new int[]{R.id.codbar, R.id.ref, R.id.dcr, R.id.qnt, R.id.lote, R.id.validade, R.id.tot, R.id.cst, R.id.nserie, R.id.caixa, R.id.uni}));
            } else {
                lv.setAdapter(new ListAdapter2Cor(this, dadosCab, R.layout.list_picking_lote, new String[]{"id", "movref", "movdcr", "movqnt", "movlot", "movval", "valtotal", "custo", "nserie", "movdes", "caixa"}, new int[]{R.id.codbar, R.id.ref, R.id.dcr, R.id.qnt, R.id.lote, R.id.validade, R.id.tot, R.id.cst, R.id.nserie, R.id.caixa, R.id.uni}));
            }


        }
        return dadosCab;
    }

    /**
     * Wraps the value in single quotes and doubles any embedded quote, so O'Neil becomes
     * 'O''Neil'. String.valueOf turns a null into the text null, which is then matched as that
     * literal word.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so the keyboard is hidden only when a manager is
        // available.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void buscalotesref() {
        // Cleared first so an earlier pick is not reused when the user presses OK without
        // choosing.
        txtLote = "";

        sqldb = new SqlHandler();
        final List<String> finalLotes = sqldb.getLotesMovimentadosEnt(inputNif.getText().toString().trim(), referencia, this, dbtipo);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Lotes Ref.: " + inputCod.getText().toString().trim());

        ListAdapter adapter = new ArrayAdapter(getApplicationContext(), R.layout.list_moradas, finalLotes);
        // -1 opens the list with no item preselected.
        builder.setSingleChoiceItems(adapter, Integer.parseInt("-1"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                String record = finalLotes.get(item);
                String[] lote = {};
                // Only records with the " -- " separator set the lot, and only the text before it
                // is kept. Other records leave txtLote as it was.
                if (record.contains(" -- ")) {
                    lote = record.split("\\ -- ");
                    txtLote = lote[0];
                }

            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // With no lot chosen, the entry fields are reset and the user is warned instead of
                // loading lots.
                if (txtLote.length() != 0) {

                    buscalotes(movimento, txtLote);

                } else {

                    (new Handler()).post(new Runnable() {
                        public void run() {
                            inputQnt.setText("1");
                            inputCod.setText("");
                            inputLote.setText("");
                            inputValidade.setText("");
                            inputSerie.setText("");
                            txtSerie = "";
                            txtLote = "";
                            txtValidade = "";

                            inputCod.requestFocus();
                        }
                    });
                    AppStatus.Mensagem(ArmazemDocVendaActivity.this, "Atenção!!!.\r\nOs dados indicados são inválidos, tente novamente.");
                }
            }
        });

        final AlertDialog alert = builder.create();

        Window v = alert.getWindow();
        v.setBackgroundDrawableResource(android.R.color.white);
        alert.show();
    }

}
