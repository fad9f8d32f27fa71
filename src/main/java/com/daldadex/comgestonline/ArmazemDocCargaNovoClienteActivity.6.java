package com.daldadex.comgestonline;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that fills the document, client and origin/destination warehouse spinners from database
 * lists loaded in the background.
 */
public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity {

    private ProgressDialog pDialog;

    int size = 0;
    Spinner listadoc;
    Spinner listacli;
    Spinner listaloj;
    Spinner listalojdest;
    String pident = "";
    String sepdocori = "";
    String sepdocdest = "";
    String separmori = "";
    String separmdest = "";

    List<String> ArrayID = new ArrayList<String>();
    List<String> ArrayLOJ = new ArrayList<String>();
    List<String> ArrayLOJDEST = new ArrayList<String>();
    List<String> ArrayCLI = new ArrayList<String>();
    List<String> ArrayFOR = new ArrayList<String>();
    List<String> ArrayOBR = new ArrayList<String>();

    ListAdapter2Cor adapter;

    class LoadListaDocSQL extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
            pDialog.setMessage("A actualizar Listas...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it after every
            // query has finished.
            pDialog.setCancelable(false);
            pDialog.show();
        }



        /**
         * Loads the document, warehouse, client, supplier and work lists from the database
         */
        protected String doInBackground(String... args) {
            // Reads pident and the sep* fields as they are when this runs, so set them before
            // calling execute().
            SqlHandler sqlH = new SqlHandler();

            ArrayID = new ArrayList<String>();
            // Each list field is replaced by the query's result; the new ArrayList assigned just
            // before is discarded.
            ArrayID = sqlH.getListDocSeparacao(sepdocdest);

            ArrayLOJ = new ArrayList<String>();
            ArrayLOJ = sqlH.getArmazemOri(separmori);

            ArrayLOJDEST = new ArrayList<String>();
            ArrayLOJDEST = sqlH.getArmazemDest(separmdest);

            ArrayCLI = new ArrayList<String>();
            ArrayCLI = sqlH.getClientesSep(pident,sepdocori);

            ArrayFOR = new ArrayList<String>();
            ArrayFOR = sqlH.getFornecedoresEnc("1");

            ArrayOBR = new ArrayList<String>();
            ArrayOBR = sqlH.getClientesObrEnc(pident);

            return null;
        }


        protected void onPostExecute(String file_url) {

            pDialog.dismiss();

            // onPostExecute already runs on the UI thread, so this Runnable runs straight away
            // rather than being queued.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Adapter de Clientes
                    ArmazemDocCargaNovoClienteActivity.CustomSpinnerAdapter customspinnerClientes = new ArmazemDocCargaNovoClienteActivity.CustomSpinnerAdapter(ArmazemDocCargaNovoClienteActivity.this, ArrayCLI);
                    listacli.setAdapter(customspinnerClientes);

                    // Adapter de Docs
                    ArmazemDocCargaNovoClienteActivity.CustomSpinnerAdapter customspinnerLista = new ArmazemDocCargaNovoClienteActivity.CustomSpinnerAdapter(ArmazemDocCargaNovoClienteActivity.this, ArrayID);
                    listadoc.setAdapter(customspinnerLista);

                    // Adapter de Armazem Origem
                    ArmazemDocCargaNovoClienteActivity.CustomSpinnerAdapter customspinnerLoj = new ArmazemDocCargaNovoClienteActivity.CustomSpinnerAdapter(ArmazemDocCargaNovoClienteActivity.this, ArrayLOJ);
                    listaloj.setAdapter(customspinnerLoj);

                    // Adapter de Armazem Destino
                    ArmazemDocCargaNovoClienteActivity.CustomSpinnerAdapter customspinnerLojD = new ArmazemDocCargaNovoClienteActivity.CustomSpinnerAdapter(ArmazemDocCargaNovoClienteActivity.this, ArrayLOJDEST);
                    listalojdest.setAdapter(customspinnerLojD);
                }
            });
        }

    }

    /**
     * Shows a list of strings in a spinner; the list is held by reference, not copied.
     */
    class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context activity;
        private List<String> asr;

        public CustomSpinnerAdapter(Context context, List<String> asr) {
            this.asr = asr;
            activity = context;
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(ArmazemDocCargaNovoClienteActivity.this);
            txt.setPadding(10, 15, 10, 15);
            txt.setTextSize(15);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            // asr.get(i) throws if i is not below getCount().
            txt.setText(asr.get(i));
            txt.setSingleLine(true);

            txt.setTextColor(Color.parseColor("#000000"));
            txt.setBackgroundResource(R.drawable.border_bottom);
            return txt;

        }

        @Override
        public long getItemId(int index) {
            // The id is just the position, so it changes whenever the list changes.
            return index;
        }



        @Override
        public int getCount() {
            return asr.size();
        }

        @Override
        public Object getItem(int i)
        {
            return asr.get(i);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewgroup) {
            TextView txt = new TextView(ArmazemDocCargaNovoClienteActivity.this);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(10, 5, 10, 5);
            txt.setTextSize(15);
            // The three zero arguments leave the left, top and bottom empty; only the right end
            // gets a drawable.
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
            txt.setText(asr.get(i));
            txt.setSingleLine(true);


            txt.setTextColor(Color.parseColor("#000000"));

            return txt;
        }
    }


}
