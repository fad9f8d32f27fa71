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
import android.widget.EditText;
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

public class ArmazemDocCargaDocumentoActivity extends AppCompatActivity {

    // Progress Dialog
    private ProgressDialog pDialog;

    ListAdapter2Cor adapter;

    EditText inputDoc;

    int size = 0;

    Spinner listadocs;

    List<String> ArrayID = new ArrayList<String>();

    /**
     * Spinner adapter over a list of strings; item ids are simply the positions.
     */
    class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private final Context activity;
        private List<String> items;

        public CustomSpinnerAdapter(Context context, List<String> itemList) {
            this.items = itemList;
            activity = context;
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        /**
         * Builds a new row on every call without reusing the given view; each dropdown row is one
         * black line with a bottom border.
         */
        @Override
        public View getDropDownView(final int i, View view, ViewGroup viewGroup) {
            TextView render = new TextView(ArmazemDocCargaDocumentoActivity.this);

            render.setPadding(10, 15, 10, 15);
            render.setTextSize(15);
            render.setGravity(Gravity.CENTER_VERTICAL);
            String item = this.items.get(i);
            render.setText(item);
            render.setSingleLine(true);
            render.setTextColor(Color.parseColor("#000000"));


            render.setBackgroundResource(R.drawable.border_bottom);
            return render;
        }


        /**
         * The closed spinner shows the selected item centred, with an expand icon on the right.
         */
        @Override

        public View getView(int i, View view, ViewGroup viewGroup) {

            TextView render = new TextView(ArmazemDocCargaDocumentoActivity.this);

            render.setGravity(Gravity.CENTER);

            render.setPadding(10, 5, 10, 5);

            render.setTextSize(15);
            render.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
            String item = this.items.get(i);

            render.setText(item);

            render.setSingleLine(true);

            render.setTextColor(Color.parseColor("#000000"));


            return render;

        }
    }

    String chavetmp = "";
    String coddoc = "";
    String tipomov = "";
    String z = "";
    String chavedoc = "";
    String docstamp = "";
    String chavefull = "";
    float pickedqnt = 0;
    public String erros = "";
    int erro = 0;

    /**
     * Loads the document list for the current document types, series and tipomov, then binds it to
     * the spinner.
     */
    class LoadListaDocSQL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            pDialog = new ProgressDialog(ArmazemDocCargaDocumentoActivity.this);

            pDialog.setMessage("A actualizar Listas...");

            pDialog.setIndeterminate(false);

            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);

            pDialog.show();

        }

        /**
         * Loads the document list from the local database
         */

        protected String doInBackground(String... args) {


            SqlHandler sqlHandler = new SqlHandler();

            // The whole field is replaced here; the spinner adapter is only built from it later,
            // in onPostExecute.
            ArrayID = new ArrayList<String>();

            ArrayID = sqlHandler.getListDocSepDocumento(MainScreenActivity.docsatenc, MainScreenActivity.sersatenc, tipomov);

            return null;

        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         **/

        @Override

        protected void onPostExecute(String file_url) {


            pDialog.dismiss();


            // onPostExecute already runs on the UI thread, so this runnable runs at once.
            runOnUiThread(new Runnable() {

                public void run() {


                    CustomSpinnerAdapter spinnerCountShoesArrayAdapter = new CustomSpinnerAdapter(ArmazemDocCargaDocumentoActivity.this, ArrayID);

                    listadocs.setAdapter(spinnerCountShoesArrayAdapter);

                }

            });

        }

    }


    public class SyncDocumentosSQL extends AsyncTask<String, String, String> {

        @Override
        protected void onProgressUpdate(String... values) {

            super.onProgressUpdate(values);

            // Shows the shared field z, not the values passed in.
            pDialog.setMessage(z);

        }

        protected String doInBackground(String... args) {

            return "";
        }


        @Override

        protected void onPostExecute(String file_url) {

            pDialog.dismiss();

            if (erro == 0) {

                // pickedqnt is a float, so 3 separated items print as "3.0".
                if (pickedqnt > 0) {
                    AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Sincroniza\u00e7\u00e3o Concluida com Sucesso.\n No entanto este documento tem " + String.valueOf(pickedqnt) + " artigos j\u00e1 separados.");
                }

                // Only a non-blank chavetmp overwrites the input field and the five document keys.
                if (chavetmp.toString().trim().length() != 0) {
                    inputDoc.setText(chavetmp);
                    coddoc = chavetmp;
                    chavedoc = chavetmp;
                    chavefull = chavetmp;
                    docstamp = chavetmp;

                }
            } else {
                AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, erros);
                // Cleared after showing so the next run does not repeat an old message.
                erros = "";
            }
            // These steps run after success and failure alike: runningsync goes back to "0" either
            // way, and the spinner is disabled before the lines load.
            releaseWakeLock();
            MainScreenActivity.runningsync = "0";
            AppStatus.Ok(ArmazemDocCargaDocumentoActivity.this);
            listadocs.setEnabled(false);
            CarregaLinhas();
        }

    }
}
