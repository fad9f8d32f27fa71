package com.daldadex.comgestonline.Armazem;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity {
    private ProgressDialog pDialog;
    String z = "";

    /*
     * Background task that sends a document; it updates the progress dialog
     * and then reports the outcome.
     */
    private class EnviaDocumentoSQL extends AsyncTask<String, String, String> {

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Shows the shared field z and ignores the published values.
            pDialog.setMessage(z);
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            pDialog.dismiss();
            // Any z not starting with "Erro" is replaced by the success text, so failures must use
            // that prefix to reach the user.
            if (z.startsWith("Erro") == false)
                z = "Envio de Documento efectuada com Sucesso.";
            Mensagem();
            releaseWakeLock();
        }
    }
}
