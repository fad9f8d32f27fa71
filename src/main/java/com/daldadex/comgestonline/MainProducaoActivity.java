/*
 * Builds the production menu screen. On creation it copies five document-type settings from the
 * default shared preferences into static fields of MainScreenActivity. If the server check passes,
 * it then opens a database connection and starts LoadListaDocSQL, which fetches the production
 * document list in the background. When that list is non-empty, the task creates a spinner adapter
 * over it and adds eight coloured buttons to the lay1 layout, each tagged "B" plus its index; a
 * click matches the tag against the stored indices to pick the activity to start. If the server
 * check fails, a dialog closes the screen instead, and the Up button and the SAIR button both
 * route through onBackPressed, which closes the connection before finishing.
 */
package com.daldadex.comgestonline;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainProducaoActivity extends AppCompatActivity {
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    Cursor cursor = null;
    /**
     * Opened in onCreate only when the server check passes and left null otherwise; onBackPressed
     * closes it when it is set.
     */
    Connection con;
    /**
     * Shown by onPreExecute and dismissed by onPostExecute of the same task, so it covers the
     * whole background fetch.
     */
    private ProgressDialog pDialog;
    PreparedStatement preparedStatement;
    Statement statement;
    ResultSet resultSet;
    SqlConnectionClass connectionClass;
    ListAdapter2Cor adapter;
    LinearLayout lay1;
    Button btnShow;
    /**
     * Loop counter of the button-building loop, kept as a field; after the loop finishes it holds
     * 9, which is the value the click handler's "Tag i" log prints.
     */
    int buttonIndex;
    /**
     * Each of the eight assigned fields records the index (1 to 8) given to its button, so a click
     * tag such as "B5" can be matched back to the button's role.
     */
    int tarefasButtonIndex, emExecucaoButtonIndex, fecharProducaoButtonIndex, fichasProducaoButtonIndex, sairButtonIndex, impEtiquetasButtonIndex, consumosButtonIndex, ferramentasButtonIndex, spareButtonIndex;
    ArrayList<HashMap<String, String>> Linhas;
    /**
     * Public and static, so the adapter built in onPostExecute stays reachable from other classes
     * after this screen sets it.
     */
    public static CustomSpinnerAdapter SpinnerAdapterDocProd;
    /**
     * Replaced by doInBackground; onPostExecute reads it only after the background thread has
     * finished, so the fetched list is the one it sees.
     */
    List<String> ArrayDocProd = new ArrayList<>();
    /**
     * Reused by every click branch that starts another activity.
     */
    Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.producao);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.menuproducao));
        setSupportActionBar(toolbar);
        String appname = getString(R.string.app_name);
        boolean d3c = appname.startsWith("3bc");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Each key falls back to an empty string when it is absent, and the values are copied
        // before the connection attempt so they are set even when the server is unreachable.
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        MainScreenActivity.docproducao = SP.getString("prefProddocori", "");
        MainScreenActivity.doctransformacao = SP.getString("prefTransdocori", "");
        MainScreenActivity.docdestproducao = SP.getString("prefProddocdest", "");
        MainScreenActivity.docdesttransformacao = SP.getString("prefTransdocdest", "");
        MainScreenActivity.docfichatec = SP.getString("prefProdfichatec", "");

        // When the check fails, con is set to null so onBackPressed skips closing it, and the
        // dialog's single button finishes the activity.
        if (AppStatus.getInstance(this).isServerAvailable()) {
            connectionClass = new SqlConnectionClass();
            con = connectionClass.CONN();
            // Buttons appear only after this task completes, since they are built in its
            // onPostExecute.
            new LoadListaDocSQL().execute();
        } else {
            con = null;
            new AlertDialog.Builder(this)
                    .setTitle("Erro?")
                    .setMessage("Erro ao Conetar ao Servidor, Verifique a Conexão.")
                    .setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.d("AlertDialog", "Positive");
                            finish();
                        }
                    }).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The connection is closed before finish so it is released when the screen ends; if
        // closing throws, the error is printed and the activity still finishes.
        try {
            if (con != null) {
                con.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Inflates the shared multi-option menu but hides items opt1 to opt5, so none of them appears
     * in this screen's toolbar.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);
        MenuItem sair = menu.findItem(R.id.opt1);
        sair.setIcon(R.drawable.ic_action_cancel);
        sair.setTitle("Sair");
        sair.setVisible(false);
        MenuItem gravar = menu.findItem(R.id.opt2);
        gravar.setIcon(R.drawable.ic_action_save);
        gravar.setTitle("Gravar");
        gravar.setVisible(false);
        MenuItem ferramenta = menu.findItem(R.id.opt3);
        ferramenta.setIcon(R.drawable.ic_action_search);
        ferramenta.setVisible(false);
        MenuItem headerpdf = menu.findItem(R.id.opt4);
        headerpdf.setIcon(R.drawable.ic_action_share);
        headerpdf.setVisible(false);
        MenuItem ok = menu.findItem(R.id.opt5);
        ok.setIcon(R.drawable.ic_action_accept);
        ok.setVisible(false);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home has an effect, routing through onBackPressed so the connection is closed; opt1
        // to opt5 are consumed with true and do nothing, and anything else goes to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button, including the logo in the action bar
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.opt5:
                return true;
            case R.id.opt2://botao salvar
                return true;
            case R.id.opt1:
                return true;
            case R.id.opt4:
                return true;
            case R.id.opt3:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs the document-list fetch off the UI thread behind a progress dialog, then builds the
     * menu buttons from the result.
     */
    class LoadListaDocSQL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MainProducaoActivity.this);
            pDialog.setMessage("A actualizar BD...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            SqlHandler localHandler = new SqlHandler();
            ArrayDocProd = new ArrayList<String>();
            // The list returned by SqlHandler replaces the field, and onPostExecute decides from
            // its emptiness whether any buttons are shown.
            ArrayDocProd = localHandler.getListDocProducao();
            return null;
        }

        @Override
        protected void onPostExecute(String r) {
            // onPostExecute already runs on the UI thread, so the Runnable passed to runOnUiThread
            // runs straight away.
            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    // Built before the emptiness check, so the static adapter is set even when no
                    // buttons are added.
                    SpinnerAdapterDocProd = new CustomSpinnerAdapter(MainProducaoActivity.this, ArrayDocProd);
                    LinearLayout lay1 = (LinearLayout) findViewById(R.id.lay1);
                    // An empty document list leaves the screen without any buttons.
                    if (!ArrayDocProd.isEmpty()) {
                        // Builds buttons 1 to 8 in order; each branch stores its index in the
                        // matching field and sets the label and colours, e.g. index 4 becomes
                        // "FICHAS PRODUÇÃO" in yellow with black text.
                        for (buttonIndex = 1; buttonIndex <= 8; buttonIndex++) {
                            btnShow = new Button(MainProducaoActivity.this);

                            if (buttonIndex == 1) {
                                tarefasButtonIndex = buttonIndex;
                                btnShow.setText("TAREFAS");
                                btnShow.setBackgroundColor(getResources().getColor(R.color.verde));
                                btnShow.setTextColor(getResources().getColor(R.color.branco));
                            } else if (buttonIndex == 2) {
                                emExecucaoButtonIndex = buttonIndex;
                                btnShow.setText("EM EXECUÇÃO");
                                btnShow.setBackgroundColor(getResources().getColor(R.color.laranja));
                                btnShow.setTextColor(getResources().getColor(R.color.branco));
                            } else if (buttonIndex == 3) {
                                fecharProducaoButtonIndex = buttonIndex;
                                btnShow.setText("FECHAR PROD.");
                                btnShow.setBackgroundColor(getResources().getColor(R.color.bg_login1));
                                btnShow.setTextColor(getResources().getColor(R.color.branco));
                            } else if (buttonIndex == 4) {
                                fichasProducaoButtonIndex = buttonIndex;
                                btnShow.setText("FICHAS PRODUÇÃO");
                                btnShow.setBackgroundColor(getResources().getColor(R.color.amarelo));
                                btnShow.setTextColor(getResources().getColor(R.color.preto));
                            } else if (buttonIndex == 5) {
                                sairButtonIndex = buttonIndex;
                                btnShow.setText("SAIR");
                                btnShow.setBackgroundColor(getResources().getColor(R.color.castanho));
                                btnShow.setTextColor(getResources().getColor(R.color.branco));
                            } else if (buttonIndex == 6) {
                                impEtiquetasButtonIndex = buttonIndex;
                                btnShow.setText("Imp. Etiquetas");
                                btnShow.setBackgroundColor(getResources().getColor(R.color.branco));
                                btnShow.setTextColor(getResources().getColor(R.color.preto));
                            } else if (buttonIndex == 7) {
                                consumosButtonIndex = buttonIndex;
                                btnShow.setText("Consumos");
                                btnShow.setBackgroundColor(getResources().getColor(R.color.preto));
                                btnShow.setTextColor(getResources().getColor(R.color.btn_logut_bg));
                            } else if (buttonIndex == 8) {
                                ferramentasButtonIndex = buttonIndex;
                                btnShow.setText("Ferramentas");
                                btnShow.setBackgroundColor(getResources().getColor(R.color.branco));
                                btnShow.setTextColor(getResources().getColor(R.color.violeta));
                            }


                            btnShow.setTextSize(22);
                            // Both the view id and the tag come from the index, so button 3 gets
                            // id 3 and tag "B3".
                            btnShow.setId(buttonIndex);
                            btnShow.setTag("B" + String.valueOf(buttonIndex));
                            btnShow.setPadding(15, 15, 15, 15);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(15, 15, 15, 15);
                            btnShow.setLayoutParams(lp);

                            // Compares the clicked view's tag with "B" plus each stored index,
                            // e.g. tag "B2" equals "B" + emExecucaoButtonIndex (2) and opens
                            // AllProducaoActivity. B1, B3 and B6 open EditProducaoActivity, B2 and
                            // B4 open AllProducaoActivity, and B7 and B8 open
                            // ProducaoFerramentasActivity. Each of these passes the tag as the
                            // "init" extra, so the started activity can tell which button launched
                            // it.
                            btnShow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String MyMessage = v.getTag().toString();
                                    Log.e("Tag", MyMessage);
                                    Log.e("Tag i", String.valueOf(buttonIndex));
                                    if (v.getTag().toString().equals("B" + String.valueOf(tarefasButtonIndex))) {
                                        intent = new Intent(MainProducaoActivity.this, EditProducaoActivity.class);
                                        intent.putExtra("init", v.getTag().toString());
                                        startActivity(intent);
                                    } else if (v.getTag().toString().equals("B" + String.valueOf(emExecucaoButtonIndex))) {
                                        intent = new Intent(MainProducaoActivity.this, AllProducaoActivity.class);
                                        intent.putExtra("init", v.getTag().toString());
                                        startActivity(intent);
                                    } else if (v.getTag().toString().equals("B" + String.valueOf(fecharProducaoButtonIndex))) {
                                        intent = new Intent(MainProducaoActivity.this, EditProducaoActivity.class);
                                        intent.putExtra("init", v.getTag().toString());
                                        startActivity(intent);
                                    } else if (v.getTag().toString().equals("B" + String.valueOf(fichasProducaoButtonIndex))) {
                                        intent = new Intent(MainProducaoActivity.this, AllProducaoActivity.class);
                                        intent.putExtra("init", v.getTag().toString());
                                        startActivity(intent);
                                    } else if (v.getTag().toString().equals("B" + String.valueOf(sairButtonIndex))) {
                                        // Takes the same path as the back key, so the connection
                                        // is closed before the screen finishes.
                                        onBackPressed();
                                    } else if (v.getTag().toString().equals("B" + String.valueOf(impEtiquetasButtonIndex))) {
                                        intent = new Intent(MainProducaoActivity.this, EditProducaoActivity.class);
                                        intent.putExtra("init", v.getTag().toString());
                                        startActivity(intent);
                                    } else if (v.getTag().toString().equals("B" + String.valueOf(consumosButtonIndex))) {
                                        intent = new Intent(MainProducaoActivity.this, ProducaoFerramentasActivity.class);
                                        intent.putExtra("init", v.getTag().toString());
                                        startActivity(intent);
                                    } else if (v.getTag().toString().equals("B" + String.valueOf(ferramentasButtonIndex))) {
                                        intent = new Intent(MainProducaoActivity.this, ProducaoFerramentasActivity.class);
                                        intent.putExtra("init", v.getTag().toString());
                                        startActivity(intent);
                                    }
                                }
                            });

                            // If the layout has no lay1 view, the buttons are created but never
                            // shown.
                            if (lay1 != null) {
                                lay1.addView(btnShow);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Spinner adapter over a list of strings; it ignores convertView and builds a new TextView on
     * every call. The closed view is centred with an expand icon on the right, and the dropdown
     * rows are left-aligned with a bottom-border background.
     */
    class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private final Context activity;
        /**
         * Keeps the caller's list object itself, so later changes to that list show up in getCount
         * and the views.
         */
        private List<String> items;

        public CustomSpinnerAdapter(Context context, List<String> items) {
            this.items = items;
            activity = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an item's id changes if the list order changes.
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(MainProducaoActivity.this);
            txt.setPadding(10, 15, 10, 15);
            txt.setTextSize(17);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(items.get(position));
            txt.setSingleLine(true);
            txt.setTextColor(Color.parseColor("#000000"));
            txt.setBackgroundResource(R.drawable.border_bottom);
            return txt;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(MainProducaoActivity.this);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(10, 5, 10, 5);
            txt.setTextSize(17);
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
            txt.setText(items.get(position));
            txt.setSingleLine(true);
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

    }

}
