package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.DatePickerFragment;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArmazemDocCompraActivity extends AppCompatActivity {

    public static EditText inputData;
    public static EditText inputNif;
    int dt=0;
    Spinner lista;
    ListView lv;
    Button btnEnvia;
    EditText inputVossaref;
    private ProgressDialog pDialog;
    Statement s;
    protected PowerManager.WakeLock mWakeLock;
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    int pedientidade=0, pedepreco=0;
    /**
     * dbtipo "E" is the same movement type the tabmov queries filter on.
     */
    String z="", artigo, codarm="", forcod="", dataval, datadoc, tipodoc="", dbtipo="E";
    ListAdapter2Cor adapter;
    int size=0, init=1;

    SqlHandler sqldb;
    List<String> ArrayID = new ArrayList<String>();

    @Override
    public void onResume()
    {
        super.onResume();

        // The flag is cleared on every resume, so the focus clearing runs only for the resume
        // right after it was set.
        if (pedientidade==1) {
            pedientidade = 0;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skipped once the reference and date are locked, when init is 0.
                    if (init==1)
                    inputNif.clearFocus();
                }
            }, 200);
        }
        else
            pedientidade=0;
    }

    @Override
    public void onBackPressed() {

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Sair?");
        alertDialog.setMessage("Deseja eliminar o lançamento do Documento?");

        alertDialog.setButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setButton2("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LoginActivity.dboffline.startsWith("1");
                // Removes this entity's lines of movement type dbtipo before closing.
                db.deletedocMov(LoginActivity.dbprofile, forcod.trim(),"",dbtipo);
                finish();
            }
        });

            // Closes but keeps the lines already entered.
            alertDialog.setButton3("Manter", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    LoginActivity.dboffline.startsWith("1");
                    finish();
                }
            });
        alertDialog.show();

    }

    private ArrayList<HashMap<String, String>> CarregaLinhasArtigoSQL()
    {
        ArrayList<HashMap<String, String>> al=null;
        // Without a reachable server the list is left alone and null is returned.
        if (AppStatus.getInstance(this).isServerAvailable()) {

            SqlHandler sqldb = new SqlHandler();
            al = sqldb.getAllMovimentosStk("");
            Log.e("LIST", al.toString());
            if (al.size() != 0) {
                lv.setAdapter(new ListAdapter2Cor(this, al, R.layout.list_linhas_artigo,
                        new String[]{"", "artigo", "local", "qnt", "lote", ""},
                        new int[]{R.id.id, R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado}));
            }
        }
        return al;
    }

    private ArrayList<HashMap<String, String>> CarregaLinhasArtigo()
    {

        // The query reaches the handler through the shared static DatabaseHandler.myquery. It must
        // be assigned right before the call that reads it, or a previous query runs.
        DatabaseHandler.myquery="SELECT * FROM tabstk WHERE dbprofile LIKE "+quote(LoginActivity.dbprofile)+" and (artigo LIKE "
                +quote(artigo) +" ) and origem='Move'";
        ArrayList<HashMap<String, String>> al = db.getLinhasStk(0);
        Log.e("LIST", al.toString());
        // The adapter is replaced only for a non-empty result, so an empty result leaves the
        // previous list shown.
        if (al.size()!=0) {
            lv.setAdapter(new ListAdapter2Cor(this, al, R.layout.list_linhas_artigo,
                    new String[]{"id", "stkref", "stkloc", "stkqnt","stklot","estado"},
                    new int[] {R.id.id, R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado}));
        }
        return al;
    }

    private ArrayList<HashMap<String, String>> CarregaUltimasLinhas()
    {

        // Newest lines come first.
        DatabaseHandler.myquery="SELECT * FROM tabmov WHERE dbprofile LIKE "+quote(LoginActivity.dbprofile)+" and tipo='E' and documento="+quote(tipodoc.trim())+" order by id DESC ";
        ArrayList<HashMap<String, String>> al = db.getLinhasMov(0);
        Log.e("LIST", al.toString());
        if (al.size()!=0) {
            lv.setAdapter(new ListAdapter2Cor(this, al, R.layout.list_linhas_artigo,
                    new String[]{"id", "movref", "movdes", "movqnt","movlot","estado"},
                    new int[] {R.id.id, R.id.ref, R.id.ori, R.id.qnt, R.id.lot, R.id.estado}));
        }
        return al;
    }

    private ArrayList<HashMap<String, String>> CarregaUltimasLinhasNif()
    {
        // Only on the first load. This fills the reference and date from an existing line of the
        // same document type and entity with estado 9.
        if (init==1) {
            DatabaseHandler.myquery="select chavedoc as campo from tabmov WHERE dbprofile == "+quote(LoginActivity.dbprofile)+" and tipo='E' and documento == " + quote(tipodoc.trim()) + " and entidade == " + quote(forcod.trim()) + " and estado=9 LIMIT 1";
            String ref = db.getFieldData();
            if (ref.length()>0)
            inputVossaref.setText(ref);
            DatabaseHandler.myquery="select datadoc as campo from tabmov WHERE dbprofile == "+quote(LoginActivity.dbprofile)+" and tipo='E' and documento == " + quote(tipodoc.trim()) + " and entidade == " + quote(forcod.trim()) + " and estado=9 LIMIT 1";
            String data = db.getFieldData();
            if (data.length()>0)
            inputData.setText(data);
            // A non-blank reference locks both fields and sets init to 0. Later reloads then skip
            // this block, and onResume stops clearing the NIF focus.
            if (ref.trim().length()!=0) {
                inputVossaref.setFocusable(false);
                inputData.setFocusable(false);
                init=0;
            }


        }
        DatabaseHandler.myquery="SELECT * FROM tabmov WHERE dbprofile == "+quote(LoginActivity.dbprofile)+" and tipo='E' and documento == "+quote(tipodoc.trim())+" and entidade == "+quote(forcod.trim())+" and estado=9 order by id DESC ";
        Log.e("Query",DatabaseHandler.myquery);
        ArrayList<HashMap<String, String>> al = db.getLinhasMov(0);
        Log.e("LIST", al.toString());
        if (al.size()!=0) {
            // The total and cost columns are bound only when pedepreco is 1. Otherwise those views
            // get empty keys.
            if (pedepreco==1) {
                lv.setAdapter(new ListAdapter2Cor(this, al, R.layout.list_picking_lote,
                        new String[]{"id", "movref", "movdcr", "movqnt", "movlot", "movval","valtotal","custo","nserie","movdes"},
                        new int[]{R.id.codbar, R.id.ref, R.id.dcr, R.id.qnt, R.id.lote, R.id.validade, R.id.tot, R.id.cst, R.id.nserie, R.id.caixa}));
            }
            else {
                lv.setAdapter(new ListAdapter2Cor(this, al, R.layout.list_picking_lote,
                        new String[]{"id", "movref", "movdcr", "movqnt", "movlot", "movval","","","nserie","movdes"},
                        new int[]{R.id.codbar, R.id.ref, R.id.dcr, R.id.qnt, R.id.lote, R.id.validade, R.id.tot, R.id.cst, R.id.nserie, R.id.caixa}));

            }
        }
        return al;
    }

    private static String quote(String value)
    {
        // String.valueOf turns null into the text "null" before escaping. The result is wrapped in
        // single quotes with inner quotes doubled, so O'Neil becomes 'O''Neil'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private void hideKeyboard(View v)
    {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void showDatePicker() {
        final DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Bundle args = new Bundle();
        // The date strings must follow yyyy-MM-dd: year at 0-3, month at 5-6, day at 8-9. A
        // shorter string or non-digits throw. The month is lowered by one because the picker
        // counts months from 0.
        if (dt == 1) {
            args.putInt("year", Integer.parseInt(dataval.substring(0, 4)));
            args.putInt("month", Integer.parseInt(dataval.substring(5, 7)) - 1);
            args.putInt("day", Integer.parseInt(dataval.substring(8, 10)));
        }
        else {
            args.putInt("year", Integer.parseInt(datadoc.substring(0, 4)));
            args.putInt("month", Integer.parseInt(datadoc.substring(5, 7)) - 1);
            args.putInt("day", Integer.parseInt(datadoc.substring(8, 10)));
        }
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getFragmentManager(), "Date Picker");
    }




    public void pedearmazemorigem()
    {
        // Cleared on every opening, so OK without a valid pick always shows the message.
        codarm="";

        sqldb=new SqlHandler();
        final List<String> finalArmazens = sqldb.getArmazens("",1);

        AlertDialog.Builder ordem = new AlertDialog.Builder(this);
        ordem.setTitle("Indique o Armazem?");
        ArrayAdapter<String> selectAssinante = new ArrayAdapter<String>(getApplicationContext(), R.layout.list_moradas, finalArmazens);
        // -1 opens the list with no item preselected.
        int selectUser = Integer.parseInt("-1");

        ordem.setSingleChoiceItems(selectAssinante, selectUser, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String s=finalArmazens.get(which);
                if (s.contains("-"))
                {
                    String c[]=s.split("\\-");
                    // The code is the text before the first hyphen with spaces removed, wrapped in
                    // '#'. "01 - Central" gives "#01#". Picking an entry without a hyphen leaves
                    // the previous choice.
                    codarm = "#"+c[0].replace(" ","")+"#";
                    PrintingActivity.armazem1=s;
                }
            }
        });

        ordem.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (codarm.length()!=0) {
                    // Clicks the send button again now that a warehouse code is set.
                    btnEnvia.performClick();
                }
                else {
                    AppStatus.Mensagem(ArmazemDocCompraActivity.this,
                            "Volte a exportar, não selecionou nenhum armazem!");
                }
            }
        });

        AlertDialog alertFiltro = ordem.create();
        alertFiltro.getWindow().setBackgroundDrawableResource(android.R.color.white);
        alertFiltro.show();
    }


    public void Mensagem() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Sincronização");
        alertDialog.setMessage(z);

        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // After an error the activity stays open so the user can retry. Any other message
                // closes it.
                if (!z.startsWith("Erro")) {
                    finish();
                }
            }
        });
        alertDialog.show();
    }


    public void pullWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on, dimmed, until releaseWakeLock is called.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }

    /**
     * Requires pullWakeLock to have run first, since mWakeLock is set only there.
     */
    public void releaseWakeLock() {

        mWakeLock.release();
    }


    /**
     * Spinner adapter over a list of strings that builds a new black TextView for every row and
     * ignores recycled views.
     */
    class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private final Context activity;
        private List<String> asr;

        public CustomSpinnerAdapter(Context activity, List<String> asr) {
            this.asr = asr;
            this.activity = activity;
        }

        public int getCount() {
            return asr.size(); // Returns total item in the list
        }

        public Object getItem(int i) {
            return asr.get(i);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            TextView txt = new TextView(ArmazemDocCompraActivity.this);
            txt.setPadding(10, 15, 10, 15);
            txt.setTextSize(18);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(asr.get(position));
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

        // Centered text with an expand icon for the closed spinner
        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(ArmazemDocCompraActivity.this);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(10, 0, 10, 0);
            txt.setTextSize(16);
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);

            txt.setText(asr.get(i));
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

        public long getItemId(int i) {
            return (long) i;
        }
    }

    /**
     * Loads the purchase documents into ArrayID in the background, then fills the spinner or
     * closes the activity when there are none.
     */
    class LoadListaDocSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCompraActivity.this);
            pDialog.setMessage("A actualizar Lista...");
            pDialog.setIndeterminate(false);
            // Not cancellable, so the user cannot act on the screen before the list arrives.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Loads the list of purchase documents from the server
         */
        protected String doInBackground(String... args)
        {
            SqlHandler sql = new SqlHandler();
            ArrayID = new ArrayList<String>();
            ArrayID = sql.getListDocCompras();

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url)
        {
            pDialog.dismiss();
            // A list with exactly one entry counts as having no documents. The dialog cannot be
            // cancelled, so OK, which closes the activity, is the only way out.
            if (ArrayID.size()==1) {
                AlertDialog alertDialog = new AlertDialog.Builder(ArmazemDocCompraActivity.this).create();
                alertDialog.setTitle("Info!");
                alertDialog.setMessage("Não existem documentos disponiveis para o seu utilizador!");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
            else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(ArmazemDocCompraActivity.this, ArrayID);
                        lista.setAdapter(adapter);
                        // The spinner adapter keeps the list it was given, so replacing ArrayID
                        // here leaves the spinner's items intact and only detaches the field for
                        // the next load.
                        ArrayID = new ArrayList<String>();
                    }
                });
            }
        }

        }
}
