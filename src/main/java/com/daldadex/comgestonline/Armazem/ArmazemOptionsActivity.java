/*
 * Builds a warehouse options menu whose buttons are created in code, and sends each tap to another
 * screen according to the mode and the login settings. The launching Intent's "viewmode" extra
 * selects one of two button sets: "caixas" builds six stock-movement buttons and "artigo" builds
 * eight product-maintenance buttons. Each button gets the numeric id N and the tag "B"+N, and the
 * shared fields slot1..slot8 store those same numbers. A click handler matches the view's tag
 * against "B"+slotN to choose an Intent. The handlers also read static settings from LoginActivity
 * (dbconnector, loja, paltprc, cortam), so those must already be filled in before this screen
 * opens.
 */
package com.daldadex.comgestonline.Armazem;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.Toast;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.CodigosBarrasActivity;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.EditProducaoActivity;
import com.daldadex.comgestonline.EditProductActivity;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.NewProductActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlConnectionClass;
import com.daldadex.comgestonline.StocksporLojaCorTamLocaisProductActivity;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArmazemOptionsActivity extends AppCompatActivity  {
    SqlConnectionClass connectionClass;
    /**
     * Closed in onBackPressed when non-null. This class never assigns it, so it stays null unless
     * it is set from outside.
     */
    Connection con;
    ListAdapter2Cor adapter;
    ArrayList<HashMap<String, String>> Linhas;
    private ProgressDialog pDialog;
    /**
     * Runs during field initialisation, before onCreate, and passes the activity itself as the
     * Context.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    Cursor cursor = null;
    Statement s;
    ResultSet rs;
    PreparedStatement ps;


    Button btnShow;
    Intent in;
    /**
     * btnIndex is the loop counter for both button-building loops. After each pass, slotN holds N,
     * which the click handlers use to turn a tag back into a menu choice.
     */
    int btnIndex,slot1,slot2,slot3,slot4,slot5,slot6,slot7,slot8,slot9 ;
    LinearLayout lay1;

    /**
     * Either "caixas" or "artigo", compared ignoring case. Any other value builds no buttons and
     * leaves the layout empty.
     */
    String viewmode = "";
    List<String> ArrayDocProd = new ArrayList<String>();
    /**
     * Sets up the toolbar with an up arrow, then adds one full-width button per menu entry to the
     * R.id.lay1 container.
     */
    @Override
    public void onCreate(Bundle savedinstance){
        super.onCreate(savedinstance);
        setContentView(R.layout.producao);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(getString(R.string.menuoptions));

        setSupportActionBar(toolbar);

        getString(R.string.app_name).startsWith("3bc");
        // Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home by closing
        // this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Buttons are added only when this lookup succeeds. A null layout skips the addView calls
        // but still builds and wires every button.
        LinearLayout layout = (LinearLayout) findViewById(R.id.lay1);
        // The launching Intent must carry a "viewmode" string extra, because trim() is called on
        // it directly; if the extra is missing, onCreate throws a NullPointerException.
        viewmode = getIntent().getStringExtra("viewmode").trim();

        if (viewmode.equalsIgnoreCase("caixas")) {

            // The counter starts at 1 so that ids and tags run B1..B6. The loop stops at 6, so a
            // branch written for index 7 does not run in this mode.
            btnIndex = 1;
            while (btnIndex <= 6) {
                btnShow = new Button(this);
                if (btnIndex == 1) {
                    // slot1 becomes 1 here, so tag "B1" maps to this Inventario entry; later slots
                    // follow the same pattern.
                    slot1 = btnIndex;
                    btnShow.setText("Inventario");
                    btnShow.setBackgroundColor(getResources().getColor(R.color.laranja));
                    btnShow.setTextColor(getResources().getColor(R.color.branco));
                } else if (btnIndex == 2) {
                    slot2 = btnIndex;
                    btnShow.setText("Entrada");
                    btnShow.setBackgroundColor(getResources().getColor(R.color.verde));
                    btnShow.setTextColor(getResources().getColor(R.color.branco));
                } else if (btnIndex == 3) {
                    slot3 = btnIndex;
                    btnShow.setText("Saida");
                    btnShow.setBackgroundColor(getResources().getColor(R.color.cinza));
                    btnShow.setTextColor(getResources().getColor(R.color.branco));
                } else if (btnIndex == 4) {
                    slot4 = btnIndex;
                    btnShow.setText("Transferir");
                    btnShow.setBackgroundColor(getResources().getColor(R.color.amarelo));
                    btnShow.setTextColor(getResources().getColor(R.color.preto));
                } else if (btnIndex == 5) {
                    slot5 = btnIndex;
                    btnShow.setText("Consultar");
                    btnShow.setBackgroundColor(getResources().getColor(R.color.violeta ));
                    btnShow.setTextColor(getResources().getColor(R.color.branco));
                } else if (btnIndex == 6) {
                    slot6 = btnIndex;
                    btnShow.setText("SAIR");
                    btnShow.setBackgroundColor(getResources().getColor(R.color.castanho));
                    btnShow.setTextColor(getResources().getColor(R.color.branco));
                }
                else if (btnIndex == 7) {
                    slot7= btnIndex;
                    btnShow.setText("Imp. Etiquetas");
                    btnShow.setBackgroundColor(getResources().getColor(R.color.branco));
                    btnShow.setTextColor(getResources().getColor(R.color.preto));
                }
                // setTextSize(float) uses scaled pixels (sp), so 27 follows the user's font scale;
                // padding and margins are raw pixels.
                btnShow.setTextSize(27);
                btnShow.setId(btnIndex);
                // The tag, not the id, drives the click dispatch. For example, the third button
                // carries "B3" and matches "B" + slot3.
                btnShow.setTag("B" + btnIndex);
                btnShow.setPadding(15, 15, 15, 15);
                // Each button fills the width and wraps its text height.
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                buttonParams.setMargins(15, 15, 15, 25);
                btnShow.setLayoutParams(buttonParams);
                // A new listener is created for each button, but all of them read the shared slot
                // fields, so the same handler logic serves all six buttons.
                btnShow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        Log.e("Tag", view.getTag().toString());
                        // The counter is read at click time, not when the button was made. After
                        // the loop, it has already moved past the last index, so this always logs
                        // 7 in this mode.
                        Log.e("Tag i", String.valueOf(btnIndex));

                        // Prefixes are checked in order: "sage" first, then "3bcsql". A connector
                        // matching neither makes every tap do nothing.
                        if(LoginActivity.dbconnector.startsWith("sage")){

                            if (view.getTag().toString().equals("B" + slot1)) {
                                in = new Intent(ArmazemOptionsActivity.this, ArmazemInventarioZonaActivity.class);
                                // Inventario, Entrada, Saida and Transferir all open the same zone
                                // screen. The "init" extra ("B1".."B4") is the only way that
                                // screen can tell which action was chosen.
                                in.putExtra("init", view.getTag().toString());
                                startActivity(in);
                            } else if (view.getTag().toString().equals("B" + slot2)) {
                                 in = new Intent(ArmazemOptionsActivity.this, ArmazemInventarioZonaActivity.class);
                                in.putExtra("init", view.getTag().toString());
                                startActivity(in);
                            }
                            else if (view.getTag().toString().equals("B" + slot3)) {
                                    in = new Intent(ArmazemOptionsActivity.this, ArmazemInventarioZonaActivity.class);
                                in.putExtra("init", view.getTag().toString());
                                startActivity(in);
                            }
                            else if (view.getTag().toString().equals("B" + slot4)) {
                                    in = new Intent(ArmazemOptionsActivity.this, ArmazemInventarioZonaActivity.class);
                                in.putExtra("init", view.getTag().toString());
                                startActivity(in);
                            }
                            else if (view.getTag().toString().equals("B" + slot5)) {

                                    in = new Intent(ArmazemOptionsActivity.this, StocksporLojaCorTamLocaisProductActivity.class);
                                    // Stock lookup for the current store. "##" is passed as the
                                    // product id, tipoproduto is sent as the int 1, and colour and
                                    // size are empty strings.
                                    in.putExtra("pid", "##");
                                    in.putExtra("pidloj", LoginActivity.loja);
                                    in.putExtra("nomeloja", "Armazem : " + LoginActivity.loja);
                                    in.putExtra("tipoproduto", 1);
                                    in.putExtra("cor", "");
                                    in.putExtra("tam", "");
                                    startActivity(in);
                                }
                            else if (view.getTag().toString().equals("B" + slot6)) {
                                // SAIR only closes this activity, so the user returns to whatever
                                // screen launched it.
                                finish();
                                }
                            else if (view.getTag().toString().equals("B" + slot7)) {
                                in = new Intent(ArmazemOptionsActivity.this, EditProducaoActivity.class);
                                in.putExtra("init", view.getTag().toString());
                                startActivity(in);
                            }
                        }
                        else if(LoginActivity.dbconnector.startsWith("3bcsql")){
                            // In this branch, Inventario only shows a "coming soon" toast. The
                            // Intent is built but not started.
                            if (view.getTag().toString().equals("B" + slot1)) {
                                in = new Intent(ArmazemOptionsActivity.this, ArmazemInventarioZonaActivity.class);
                                in.putExtra("init", view.getTag().toString());
                                AppStatus.Toast(ArmazemOptionsActivity.this,"Disponivel Brevemente.");
                            } else if (view.getTag().toString().equals("B" + slot2)) {
                                in = new Intent(ArmazemOptionsActivity.this, ArmazemMovActivity.class);
                                // Entrada, Saida and Transferir share one movement screen, which
                                // receives the tag ("B2".."B4") as "init" to tell the operations
                                // apart.
                                in.putExtra("init", view.getTag().toString());
                                startActivity(in);
                            }
                            else if (view.getTag().toString().equals("B" + slot3)) {
                                in = new Intent(ArmazemOptionsActivity.this, ArmazemMovActivity.class);
                                in.putExtra("init", view.getTag().toString());
                                startActivity(in);
                            }
                            else if (view.getTag().toString().equals("B" + slot4)) {
                                in = new Intent(ArmazemOptionsActivity.this, ArmazemMovActivity.class);
                                in.putExtra("init", view.getTag().toString());
                                startActivity(in);
                            }
                            else if (view.getTag().toString().equals("B" + slot5)) {
                                // Consultar is not available for this connector; it shows a toast
                                // and nothing else.
                                AppStatus.Toast(ArmazemOptionsActivity.this,"Disponivel Brevemente.");
                            }
                            else if (view.getTag().toString().equals("B" + slot6)) {
                                finish();
                            }
                            else if (view.getTag().toString().equals("B" + slot7)) {
                                in = new Intent(ArmazemOptionsActivity.this, EditProducaoActivity.class);
                                in.putExtra("init", view.getTag().toString());
                                startActivity(in);
                            }
                        }
                    }
                });
                // Each button is added right after it is built, so the order on screen matches the
                // index order B1, B2, and so on.
                if (layout != null) {
                    layout.addView(btnShow);
                }
                // The counter is incremented last. Without this step, the while loop would never
                // end.
                btnIndex++;
            }
        }

        // This check is separate from the "caixas" one, but only one can match a single viewmode
        // value. Both modes reuse the same slot fields.
        if (viewmode.equalsIgnoreCase("artigo")) {

            btnIndex = 1;
            // Eight entries, B1..B8, with SAIR as B8. When clicked, the logged counter here shows
            // 9.
            while (btnIndex <= 8) {
                btnShow = new Button(this);
                if (btnIndex == 1) {
                    slot1 = btnIndex;
                    btnShow.setText("Consulta Ficha");
                    btnShow.setBackgroundColor(getResources().getColor(R.color.laranja));
                    btnShow.setTextColor(getResources().getColor(R.color.branco));
                } else if (btnIndex == 2) {
                    slot2 = btnIndex;
                    btnShow.setText("Uni. Medida / Stk Min");
                    btnShow.setBackgroundColor(getResources().getColor(R.color.verde));
                    btnShow.setTextColor(getResources().getColor(R.color.branco));
                } else if (btnIndex == 3) {
                    slot3 = btnIndex;
                    btnShow.setText("Consultar Preço");
                    btnShow.setBackgroundColor(getResources().getColor(R.color.cinza));
                    btnShow.setTextColor(getResources().getColor(R.color.branco));
                } else if (btnIndex == 4) {
                    slot4 = btnIndex;
                    btnShow.setText("Atribuir Familia");
                    btnShow.setBackgroundColor(getResources().getColor(R.color.amarelo));
                    btnShow.setTextColor(getResources().getColor(R.color.preto));
                } else if (btnIndex == 5) {
                    slot5 = btnIndex;
                    btnShow.setText("Etiquetas");
                    btnShow.setBackgroundColor(getResources().getColor(R.color.accent_color ));
                    btnShow.setTextColor(getResources().getColor(R.color.branco));
                } else if (btnIndex == 6) {
                    slot6 = btnIndex;
                    btnShow.setText("Codigos Barras");
                    btnShow.setBackgroundColor(getResources().getColor(R.color.colorCardTrackBackground));
                    btnShow.setTextColor(getResources().getColor(R.color.branco));
                }
                else if (btnIndex == 7) {
                    slot7= btnIndex;
                    btnShow.setText("Criar Artigo");
                    btnShow.setBackgroundColor(getResources().getColor(R.color.btn_logut_bg));
                    btnShow.setTextColor(getResources().getColor(R.color.branco));
                }
                else if (btnIndex == 8) {
                    slot8 = btnIndex;
                    btnShow.setText("SAIR");
                    btnShow.setBackgroundColor(getResources().getColor(R.color.castanho));
                    btnShow.setTextColor(getResources().getColor(R.color.branco));
                    }
                // Text is smaller (24sp) and vertical padding tighter (10px) than in "caixas"
                // mode, so the eight buttons take less height.
                btnShow.setTextSize(24);
                btnShow.setId(btnIndex);
                btnShow.setTag("B" + btnIndex);
                btnShow.setPadding(15, 10, 15, 10);
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                buttonParams.setMargins(15, 15, 15, 25);
                btnShow.setLayoutParams(buttonParams);

                // Unlike the "caixas" handler, this handler has no connector split at the top.
                // Per-button access rules are checked inside each branch.
                btnShow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Log.e("Tag", view.getTag().toString());
                        Log.e("Tag i", String.valueOf(btnIndex));

                        // Consulta Ficha opens the product editor with empty pid and name and
                        // PIDENC set to "X".
                        if (view.getTag().toString().equals("B" + slot1)) {

                            in = new Intent(ArmazemOptionsActivity.this, EditProductActivity.class);
                            in.putExtra("pid", "");
                            in.putExtra("name", "");
                            in.putExtra("PIDENC", "X");
                            startActivity(in);
                        } else if (view.getTag().toString().equals("B" + slot2)) {

                            in = new Intent(ArmazemOptionsActivity.this, ArmazemArtigoUnidadesActivity.class);

                            // Opens the units / minimum-stock screen with no extras.
                            startActivity(in);
                        }
                        else if (view.getTag().toString().equals("B" + slot3)) {
                            // Price lookup needs both conditions: paltprc must not start with "0",
                            // and the connector must start with "3bcsql". For example, paltprc "1"
                            // with connector "sage..." still gets "Sem Acesso.".
                            if(LoginActivity.paltprc.startsWith("0") || !LoginActivity.dbconnector.startsWith("3bcsql") )
                            {
                                AppStatus.Toast(ArmazemOptionsActivity.this,"Sem Acesso.");
                            }
                            else {
                                in = new Intent(ArmazemOptionsActivity.this, ArmazemPrecoActivity.class);
                                in.putExtra("pid", "");
                                startActivity(in);
                            }
                        }
                        else if (view.getTag().toString().equals("B" + slot4)) {
                                in = new Intent(ArmazemOptionsActivity.this, ArmazemAssociaFamActivity.class);
                                in.putExtra("pid", "");
                                startActivity(in);

                        }
                        else if (view.getTag().toString().equals("B" + slot5)) {
                            // Etiquetas is allowed only for connectors starting with "sage" or
                            // "3bc". The "3bc" prefix also covers "3bcsql".
                            if (!LoginActivity.dbconnector.startsWith("sage") && !LoginActivity.dbconnector.startsWith("3bc")) {
                                AppStatus.Toast(ArmazemOptionsActivity.this,"Sem Acesso.");
                            }
                            else if(AppStatus.getInstance(ArmazemOptionsActivity.this).isServerAvailable()){
                                // Reached only after the connector check passes and AppStatus
                                // reports the server as available; otherwise a long toast says the
                                // server cannot be reached.
                                Context context=getApplicationContext();
                                Intent intent=new Intent(context,ArmazemEtiqActivity.class);
                                startActivity(intent);
                            }
                            else
                                Toast.makeText(getApplicationContext(), "Sem acesso ao Servidor", Toast.LENGTH_LONG).show();
                        }
                        else if (view.getTag().toString().equals("B" + slot6)) {
                            // Barcodes open only when cortam is exactly "N". Any other value,
                            // including "n", shows the not-available toast.
                            if (LoginActivity.cortam.equals("N")) {
                                Context context=getApplicationContext();
                                in = new Intent(context, CodigosBarrasActivity.class);
                                in.putExtra("pid", "");
                                startActivity(in);
                            }
                            else{
                                AppStatus.Toast(ArmazemOptionsActivity.this,"Não Disponivel no Textil / Calçado.");
                            }
                        }
                        else if (view.getTag().toString().equals("B" + slot7)) {
                            // Criar Artigo uses the same paltprc / "3bcsql" rule as Consultar
                            // Preço before opening the new-product screen.
                            if(LoginActivity.paltprc.startsWith("0") || !LoginActivity.dbconnector.startsWith("3bcsql") )
                            {
                                AppStatus.Toast(ArmazemOptionsActivity.this,"Sem Acesso.");
                            }
                            else {
                                in = new Intent(ArmazemOptionsActivity.this, NewProductActivity.class);
                                in.putExtra("pid", "");
                                startActivity(in);
                            }
                        }
                        else if(view.getTag().toString().equals("B" + slot8) ) {
                            // SAIR in this mode is the B8 button.
                            finish();
                        }
                    }
                });
                if (layout != null) {
                    layout.addView(btnShow);
                }
                btnIndex++;
            }
        }
    }

    /**
     * Closes the JDBC connection if one was set, then finishes. A failed close is only printed, so
     * the screen still closes.
     */
    @Override
    public void onBackPressed() {
        try {
            if (con != null) con.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Calls finish() instead of super.onBackPressed(), which makes back always end this
        // activity.
        finish();
    }


    /**
     * Reuses a shared five-slot menu layout but hides every item, so this screen shows no
     * action-bar actions apart from the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);

        // Each slot gets an icon and, for some, a title before it is hidden. Showing one again
        // only needs a setVisible(true) change here.
        MenuItem item = menu.findItem(R.id.opt1);
        item.setIcon(R.drawable.ic_action_cancel);
        item.setTitle("Sair");
        item.setVisible(false);
        item = menu.findItem(R.id.opt2);
        item.setIcon(R.drawable.ic_action_save);
        item.setTitle("Gravar");
        item.setVisible(false);
        item = menu.findItem(R.id.opt3);
        item.setIcon(R.drawable.ic_action_search);
        item.setVisible(false);
        item = menu.findItem(R.id.opt4);
        item.setIcon(R.drawable.ic_action_share);
        item.setVisible(false);
        item = menu.findItem(R.id.opt5);
        item.setIcon(R.drawable.ic_action_accept);
        item.setVisible(false);
        // Returning true lets the menu be created, even though every item is invisible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow finishes this activity. opt1..opt5 are consumed with no action, and other
        // ids go to the superclass.
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            // These cases fall through together and report the event as handled, so nothing else
            // reacts to them.
            case R.id.opt1:
            case R.id.opt2:
            case R.id.opt3:
            case R.id.opt4:
            case R.id.opt5:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Spinner adapter over a list of strings; it keeps the caller's List reference instead of a
     * copy, so changes to that list show up here.
     */
    class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<String> items;
        /**
         * Stored but not used for inflating; both views are built with the enclosing activity as
         * their Context.
         */
        private final Context context;

        public CustomSpinnerAdapter(Context context, List<String> items) {
            this.items = items;
            this.context = context;
        }


        /**
         * Count and items come straight from the list, so a position outside 0..size-1 throws
         * IndexOutOfBoundsException from List.get.
         */
        @Override
        public int getCount() {
            return items.size();
        }


        @Override
        public Object getItem(int position) {
            return items.get(position);
        }


        /**
         * The position is used as the id, so ids are not stable if the list is reordered.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new TextView on every call and ignores convertView, so dropdown rows are never
         * recycled.
         */
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // Dropdown rows are single-line black 17sp text, vertically centred, with a bottom
            // border drawable separating entries.
            TextView txt = new TextView(ArmazemOptionsActivity.this);
            txt.setPadding(10, 15, 10, 15);
            txt.setTextSize(17);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setText(items.get(position));
            txt.setSingleLine(true);
            txt.setTextColor(Color.parseColor("#000000"));
            txt.setBackgroundResource(R.drawable.border_bottom);
            return txt;
        }

        /**
         * The closed spinner shows the selected text centred, with an expand icon on the right.
         */
        public View getView(int i, View view, ViewGroup viewgroup) {

            TextView txt = new TextView(ArmazemOptionsActivity.this);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(10, 5, 10, 5);
            txt.setTextSize(17);
            // The icon goes in the right (end) compound-drawable slot. A resource id of 0 leaves
            // the other sides empty.
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
            txt.setText(items.get(i));
            txt.setSingleLine(true);
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;


        }

    }

}
