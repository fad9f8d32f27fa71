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

// Spinner adapter used for the activity's lists, and the background task that loads those lists
// from the database and fills the spinners on the UI thread.
public class ArmazemDocSeparacaoClienteActivity extends AppCompatActivity {

    ListAdapter2Cor adapter;

    String pident="";


    Spinner listadoc;
    Spinner listaloj;
    Spinner listalojdest;
    Spinner listacli;


    private ProgressDialog pDialog;

    int size = 0;


    List<String> ArrayID = new ArrayList<>();

    List<String> ArrayLOJ = new ArrayList<>();


    List<String> ArrayLOJDEST = new ArrayList<>();

    List<String> ArrayCLI= new ArrayList<>();
    List<String> ArrayFOR= new ArrayList<>();
    List<String> ArrayOBR= new ArrayList<>();

    String sepdocori ="";
    String sepdocdest ="";
    String separmori ="";
    String separmdest ="";

    /**
     * Adapter over a caller-supplied list of labels; each row is a single-line black TextView
     * showing the string at that position.
     */
    class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
    {
        private List<String> asr;
        private final Context activity;

        public CustomSpinnerAdapter(Context context, List<String> asr)
        {
            // Keeps the list passed in, so the spinner shows whatever that list holds; an empty
            // list gives an empty spinner.
            this.asr = asr;
            activity = context;
        }

        public int getCount()
        {
            return asr.size();
        }

        public Object getItem(int i)
        {
            return asr.get(i);
        }

        /**
         * The id is the position, so ids are only stable while the list order is unchanged.
         */
        public long getItemId(int i)
        {
            return (long)i;
        }

        /**
         * Opened-list rows are left-aligned and taller than the closed view, with a bottom border
         * drawable separating entries.
         */
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
        {
            TextView textview = new TextView(ArmazemDocSeparacaoClienteActivity.this);
            textview.setPadding(10, 15, 10, 15);
            textview.setTextSize(15);
            textview.setGravity(Gravity.CENTER_VERTICAL);
            textview.setText(asr.get(position));
            textview.setSingleLine(true);

            textview.setTextColor(Color.parseColor("#000000"));
            textview.setBackgroundResource(R.drawable.border_bottom);
            return textview;
        }

        /**
         * Closed spinner view: centred text with an expand icon drawn on the right.
         */
        public View getView(int pos, View cnvtView, ViewGroup prnt)
        {
            TextView textview = new TextView(ArmazemDocSeparacaoClienteActivity.this);
            textview.setGravity(Gravity.CENTER);
            textview.setPadding(10, 5, 10, 5);
            textview.setTextSize(15);
            textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
            textview.setText(asr.get(pos));
            textview.setSingleLine(true);

            textview.setTextColor(Color.parseColor("#000000"));

            return textview;
        }
    }

    /**
     * Reads the filter fields (pident, sepdocori, sepdocdest, separmori, separmdest) when it runs,
     * so they must be set before execute().
     */
    class LoadListaDocSQL extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocSeparacaoClienteActivity.this);
            pDialog.setMessage("A actualizar Listas...");
            pDialog.setIndeterminate(false);
            // The dialog cannot be dismissed by the user; it closes only in onPostExecute.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * loads the document, warehouse and customer lists from the database
         * */
        protected String doInBackground(String... args) {
            // Each list field is replaced whole with the query result, so adapters built earlier
            // keep the old lists.
            SqlHandler ca = new SqlHandler();
            ArrayID = new ArrayList<>();
            ArrayID = ca.getListDocSeparacao(sepdocdest);

            ArrayLOJ = new ArrayList<>();
            ArrayLOJ = ca.getArmazemOri(separmori);

            ArrayLOJDEST = new ArrayList<>();
            ArrayLOJDEST = ca.getArmazemDest(separmdest);

            ArrayCLI= new ArrayList<>();
            ArrayCLI= ca.getClientesSep( pident, sepdocori);

            ArrayFOR= new ArrayList<>();
            ArrayFOR= ca.getFornecedoresEnc( "1");

            ArrayOBR = new ArrayList<>();
            ArrayOBR = ca.getClientesObrEnc(pident);

            return null;
        }
        /**
         * Binds new adapters to the client, document, origin and destination warehouse spinners.
         */
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once the lists are loaded
            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    // updating UI from Background Thread
                    CustomSpinnerAdapter dataAdapterp = new CustomSpinnerAdapter(ArmazemDocSeparacaoClienteActivity.this, ArrayCLI);
                    listacli.setAdapter(dataAdapterp);

                    CustomSpinnerAdapter dataAdapter = new CustomSpinnerAdapter(ArmazemDocSeparacaoClienteActivity.this, ArrayID);
                    listadoc.setAdapter(dataAdapter);


                    CustomSpinnerAdapter dataAdapterp1 = new CustomSpinnerAdapter(ArmazemDocSeparacaoClienteActivity.this, ArrayLOJ);
                    listaloj.setAdapter(dataAdapterp1);

                    CustomSpinnerAdapter dataAdapterpdesti = new CustomSpinnerAdapter(ArmazemDocSeparacaoClienteActivity.this, ArrayLOJDEST);
                    listalojdest.setAdapter(dataAdapterpdesti);

                }
            });

        }

    }


}
