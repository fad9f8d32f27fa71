package com.daldadex.comgestonline.Armazem;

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

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import java.util.ArrayList;
import java.util.List;

public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity {

    ListAdapter2Cor adapter;
    private ProgressDialog pDialog;
    Spinner listadoc;
    Spinner listaloj;
    Spinner listalojdest;
    Spinner listacli;
    int descarga=0;
    int size=0;
    String pident="";
    String sepdocori="";
    String sepdocdest="";
    String separmori="";
    String separmdest="";
    String erros="";
    int erro=0;
    List<String> ArrayID = new ArrayList<String>();
    List<String> ArrayLOJ = new ArrayList<String>();
    List<String> ArrayLOJDEST = new ArrayList<String>();
    List<String> ArrayCLI = new ArrayList<String>();
    List<String> ArrayFOR = new ArrayList<String>();
    List<String> ArrayOBR = new ArrayList<String>();

    /**
     * Shows each string as a single-line black TextView; drop-down rows also get a bottom border.
     */
    class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private final Context activity;
        private List<String> spinnerItems;

        public CustomSpinnerAdapter(Context context, List<String> spinnerItems) {
            this.spinnerItems = spinnerItems;
            this.activity = context;
        }


        @Override
        public int getCount() {
            // spinnerItems must not be null or this throws.
            return spinnerItems.size();
        }

        @Override
        public Object getItem(int i) {
            return spinnerItems.get(i);
        }


        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return (long) i;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup viewgroup) {
            // A new TextView is built on every call, and the passed-in view is not reused.
            TextView txt = new TextView(ArmazemDocCargaNovoClienteActivity.this);
            txt.setPadding(10, 15, 10, 15);
            txt.setTextSize(15);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(spinnerItems.get(position));
            txt.setSingleLine(true);
            txt.setTextColor(Color.parseColor("#000000"));
            txt.setBackgroundResource(R.drawable.border_bottom);
            return txt;
        }

       @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(ArmazemDocCargaNovoClienteActivity.this);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(10, 5, 10, 5);
            txt.setTextSize(15);
            txt.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_action_expand,0);
            txt.setText(spinnerItems.get(i));
            txt.setSingleLine(true);
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }
    }


    public class SyncDocumentosSQL extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String result) {
            // pDialog must already be non-null here, because this task dismisses it but never
            // creates it.
            super.onPostExecute(result);
            pDialog.dismiss();
            // erro 0 means success. Otherwise the collected erros text is shown and descarga is
            // reset to 0.
            if (erro==0){
                AppStatus.Mensagem(ArmazemDocCargaNovoClienteActivity.this,"Sincronização Concluida com Sucesso.");
            } else {
                AppStatus.Mensagem(ArmazemDocCargaNovoClienteActivity.this, erros);
                descarga=0;
            }
            // The wake lock is released and the sync flag cleared on both outcomes, so another
            // sync can start.
            releaseWakeLock();
            MainScreenActivity.runningsync = "0";
            // mudar estado da Barra de ação
            AppStatus.Ok(ArmazemDocCargaNovoClienteActivity.this);
            // Reloads after every sync, including failed ones, so the screen reflects the current
            // data.
            CarregaLinhas(); //--carrega dados
        } // onPostExecute
    }

    class LoadListaDocSQL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
            pDialog.setMessage("A actualizar Listas...");
            pDialog.setIndeterminate(false);
            // Not cancellable, so the user cannot reach the spinners while their lists are still
            // being replaced.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {
            // do background work here
            SqlHandler sqlHandler = new SqlHandler();
            // Runs off the UI thread. Each list field is replaced with the query result, and
            // onPostExecute then binds those same list objects to the spinners.
            ArrayID = new ArrayList<String>();
            ArrayID = sqlHandler.getListDocSeparacao(sepdocdest);
            ArrayLOJ = new ArrayList<String>();
            ArrayLOJ = sqlHandler.getArmazemOri(separmori);
            ArrayLOJDEST = new ArrayList<String>();
            ArrayLOJDEST = sqlHandler.getArmazemDest(separmdest);
            ArrayCLI = new ArrayList<String>();
            ArrayCLI = sqlHandler.getClientesSep(pident,sepdocori);
            ArrayFOR = new ArrayList<String>();
            ArrayFOR = sqlHandler.getFornecedoresEnc("1");
            ArrayOBR = new ArrayList<String>();
            ArrayOBR = sqlHandler.getClientesObrEnc(pident);

            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            // dismiss the dialog
            pDialog.dismiss();

            //preencher spinners
            ArmazemDocCargaNovoClienteActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    // The adapter keeps a reference to the list rather than a copy, so it shows
                    // whatever list the field held when it was built.
                    CustomSpinnerAdapter adapter1 = new CustomSpinnerAdapter(ArmazemDocCargaNovoClienteActivity.this, ArrayCLI);
                    listacli.setAdapter(adapter1);
                    CustomSpinnerAdapter adapter2 = new CustomSpinnerAdapter(ArmazemDocCargaNovoClienteActivity.this, ArrayID);
                    listadoc.setAdapter(adapter2);
                    CustomSpinnerAdapter adapter3 = new CustomSpinnerAdapter(ArmazemDocCargaNovoClienteActivity.this, ArrayLOJ);
                    listaloj.setAdapter(adapter3);
                    CustomSpinnerAdapter adapter4 = new CustomSpinnerAdapter(ArmazemDocCargaNovoClienteActivity.this, ArrayLOJDEST);
                    listalojdest.setAdapter(adapter4);
                }
            });
        }
    }
}
