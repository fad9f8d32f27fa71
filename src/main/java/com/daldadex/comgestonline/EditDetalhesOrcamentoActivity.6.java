package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EditDetalhesOrcamentoActivity extends AppCompatActivity {

    String codigocliente = "";
    String nomecliente = "";
    String[] stringclicod;
    String[] stringclides;
    String codigoartigo = "";
    String nomeartigo = "";
    String[] stringartcod;
    String[] stringartdes;
    String[] stringartqnt;
    String codigofamilia = "";
    String nomefamilia = "";
    String[] stringfamcod;
    String[] stringfamdes;

    public static String filial = "0";
    Button   btnInserelinha,btnMorada;
    Button   btnFinalizar;
    public  static String pid;
    ListView lvenc;

    Cursor cursor = null;
    DatabaseHandler db = DatabaseHandler.getInstance(this);

    SimpleDateFormat data =  new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Wraps a value as a quoted SQL literal with single quotes doubled, so names with apostrophes
     * cannot break the query text. A null value becomes the literal text 'null'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Lists up to 100 earlier quote lines for the current client, newest first, then checks the
     * client's credit state. Needs lvenc, the two buttons, pid and codigocliente set beforehand.
     */
    private ArrayList<HashMap<String, String>> CarregaLinhasAnteriores() {

        // The query goes through the static DatabaseHandler.myquery, so it must be assigned right
        // before the db call that reads it. unidades is quantity over factor, e.g. encqnt 12 and
        // factor 6 give 2.
        DatabaseHandler.myquery  = "SELECT *,CAST(encqnt as REAL)/CAST(factor as REAL) as unidades " +
                "FROM taborc WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and encnum < " + sqlLiteral(pid) + " and encclicod" + " == " + sqlLiteral(codigocliente) + " order by cast(taborc.encnum as REAL) DESC,enclin DESC,date(encdata) DESC LIMIT 100";

        Log.e("Query Anteriores : ", DatabaseHandler.myquery);

        ArrayList<HashMap<String, String>> linhas = db.getOrcamentosDetails(0);

        if (linhas.size() != 0){
            // Both branches bind to the same views. The "S" branch fills unit price and line total
            // from encpciva and enctotal, the other from encpsiva and encbase.
            if (LoginActivity.ivaencomenda.startsWith("S")) {
                ListAdapter2Cor adapter2 = new ListAdapter2Cor(this,
                        linhas, R.layout.list_detalhe_documentos,
                        new String[]{"encnum", "enclin", "encref","encnome", "encqnt", "encpciva", "encdesc", "enctotal", "encestado", "enctaxiva", "encuni", "enclot", "serie", "encobs", "encds1", "encds2","factor","unidades"},
                        new int[]{R.id.pid,R.id.pidlin, R.id.ref,R.id.dcr, R.id.qnt, R.id.punit, R.id.lindsc, R.id.lintot, R.id.estado, R.id.iva, R.id.unidade, R.id.lote, R.id.serie, R.id.encobs, R.id.linds1, R.id.linds2,R.id.factor,R.id.unidades});
                lvenc.setAdapter(adapter2);
            }
            else {
                ListAdapter2Cor adapter2 = new ListAdapter2Cor(this,
                        linhas, R.layout.list_detalhe_documentos,
                        new String[]{"encnum", "enclin", "encref","encnome", "encqnt", "encpsiva", "encdesc", "encbase", "encestado", "enctaxiva", "encuni", "enclot", "serie", "encobs", "encds1", "encds2","factor","unidades"},
                        new int[]{R.id.pid,R.id.pidlin, R.id.ref,R.id.dcr, R.id.qnt, R.id.punit, R.id.lindsc, R.id.lintot, R.id.estado, R.id.iva, R.id.unidade, R.id.lote, R.id.serie, R.id.encobs, R.id.linds1, R.id.linds2,R.id.factor,R.id.unidades});
                lvenc.setAdapter(adapter2);
            }
        }
        else{
            // With no earlier lines, the adapter is cleared so rows from a previous client are not
            // left on screen.
            lvenc.setAdapter(null);
        }

        // The buttons are enabled whatever the client checks below find.
        btnInserelinha.setEnabled(true);
        btnFinalizar.setEnabled(true);



        // This overwrites myquery, so the lines query above has already run. Only clients whose
        // inativo casts to 0 are returned.
        DatabaseHandler.myquery = "SELECT "
                + " * FROM tabcli" + " WHERE pidcli LIKE " + sqlLiteral(codigocliente) + " and dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and CAST(tabcli.inativo as REAL)=0 ";

        HashMap<String, String> cliente = db.getClientDetails();
        if (cliente.size() != 0) {

            try {

                String PlafondCliente = (cliente.get("clipla"));
                String PendenteCliente = (cliente.get("clires"));

                // A blank credit limit or balance counts as 0, so parseFloat does not fail on an
                // empty string. A null value throws here and ends up in the outer catch.
                if (PlafondCliente.toString().trim().length() == 0) {
                    PlafondCliente = "0";
                }
                if (PendenteCliente.toString().trim().length() == 0) {
                    PendenteCliente = "0";
                }
                // A blocked client, checked only for connectors starting with "3bcsql", or a
                // negative balance with a positive limit, skips the overdue-payment check.
                if (cliente.get("cliblk").startsWith("1") && LoginActivity.dbconnector.startsWith("3bcsql")) {
                    //bloqueado
                } else if (Float.parseFloat(PendenteCliente.trim()) < 0 && Float.parseFloat(PlafondCliente.trim()) > 0) {
                    //cliente a negativo
                } else {

                    String DiasTospCliente = (cliente.get("clidia"));
                    if (DiasTospCliente.toString().trim().length() == 0) {
                        DiasTospCliente = "0";
                    }
                    // The overdue check runs only when the client has a positive number of payment
                    // days.
                    if (Integer.parseInt(DiasTospCliente) > 0) {

                        // Takes the client's single oldest pending item, ordered by pendata.
                        DatabaseHandler.myquery = "SELECT "
                                + " * FROM tabpen" + " WHERE pentent='C' and penent LIKE " + sqlLiteral(codigocliente) + " and dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " order by pendata limit 1 ";

                        HashMap<String, String> pendente = db.getPendentesDetails();
                        if (pendente.size() != 0) {
                            try {
                                Calendar calendar = Calendar.getInstance();
                                // With clidia 30 the cut-off is today minus 30 days. A due date
                                // (penvnc, yyyy-MM-dd) before that triggers the warning.
                                calendar.add(Calendar.DATE, -Integer.parseInt(DiasTospCliente));
                                Date dateAgo = calendar.getTime();
                                Date VencOutsDate = data.parse(pendente.get("penvnc"));
                                if (VencOutsDate.before(dateAgo)) {
                                    // This only warns. Adding lines and finishing stay enabled.
                                    AppStatus.Mensagem(this, "Cliente ultrapassou os dias para Pagamento dos pendentes. Valide com a Administração e prossiga.");
                                }
                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }


                    }


                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();

            }
        }

        return linhas;

    }

    /**
     * Address picker. Position 0 is the fixed "0 - Sede" entry, followed by the client's rows from
     * tabmor.
     */
    public void alertSingleChoiceItems(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Indique uma Morada!");

        final List<String> flowers = new ArrayList<String>();

        DatabaseHandler.myquery   = "SELECT mornum,mormor,mornom"
                + " FROM tabmor"
                + " WHERE morcli=" + sqlLiteral(codigocliente.toString().trim()) + " and dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " ";
        String strmornum,strmor,strnom;

        flowers.add("0 - Sede");


        cursor = null;
        cursor = db.getMoradasCli();

        if ((cursor != null) && (cursor.getCount() != 0)) {
            if (cursor.moveToFirst()) {
                do {
                    strmornum = cursor.getString(0);
                    strmor = cursor.getString(1);
                    strnom = cursor.getString(2);
                    strmornum = strmornum.trim();
                    strnom = strnom.trim();
                    strmor = strmor.trim();

                    String pool = strmornum + " - " + strnom + "\n" + strmor;

                    if (pool.length() > 3) {
                        flowers.add(pool);
                    }

                } while (cursor.moveToNext());
            }
        }


        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.list_moradas, flowers);

        // filial, parsed as an int, is used as the list position to pre-check.
        builder.setSingleChoiceItems(arrayAdapter, Integer.parseInt(filial.trim()), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                String selectedText = flowers.get(item);
                new CustomToast().showToastMessage(EditDetalhesOrcamentoActivity.this, "Foi escolhida a morada: "+ selectedText + ".");
                String[] separated =  selectedText.split("\\-");
                filial = separated[0];
                btnMorada.setText(separated[0]);
            }
        });

        // OK only closes the dialog. The choice was already stored when the item was tapped.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);

        alertDialog.show();

    }



    /**
     * True as soon as any network reports CONNECTED. False when the connectivity service is
     * missing or reports no networks.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public class MyAdapterFam extends ArrayAdapter<String> {
        public MyAdapterFam(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        /**
         * Inflates a new row on every call. stringfamcod and stringfamdes must be at least as long
         * as the adapter's items.
         */
        public View getCustomView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // ITENS DA FAMILIA
            View row = inflater.inflate(R.layout.spinner2rows1image_short, parent, false);

            //Familia

            TextView itemctg   = (TextView) row.findViewById(R.id.ref);
            itemctg.setText(stringfamcod[position]);
            // Every render overwrites the selected family fields, so they hold whichever row was
            // drawn last.
            codigofamilia = stringfamcod[position];
            TextView itemstr   = (TextView) row.findViewById(R.id.descricao);
            itemstr.setText(stringfamdes[position]);
            nomefamilia = stringfamdes[position];



            // Icone
            ImageView icon = (ImageView) row.findViewById(R.id.image);
            icon.setImageResource(R.drawable.ic_action_about);
            return row;
        }
    }

    public class MyAdapterArt extends ArrayAdapter<String> {
        public MyAdapterArt(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();

            View row = inflater.inflate(R.layout.spinner4rows1image, parent, false);

            //Artigo

            TextView itemctg   = (TextView) row.findViewById(R.id.ref);
            itemctg.setText(stringartcod[position]);
            // Each render overwrites codigoartigo and nomeartigo with the row just drawn.
            // stringartqnt must be parallel to the code and description arrays.
            codigoartigo = stringartcod[position];
            TextView itemstr   = (TextView) row.findViewById(R.id.descricao);
            itemstr.setText(stringartdes[position]);
            nomeartigo = stringartdes[position];

            //Quantidade
            TextView itemiva   =   (TextView) row.findViewById(R.id.qnt);
            itemiva.setText(stringartqnt[position]);

            // Icone
            ImageView icon = (ImageView) row.findViewById(R.id.image);
            icon.setImageResource(R.drawable.ic_action_about);
            return row;
        }
    }

    public class MyAdapterCli extends ArrayAdapter<String> {
        public MyAdapterCli(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.spinner2rows1image, parent, false);

            //Cliente

            TextView itemctg   = (TextView) row.findViewById(R.id.ref);
            itemctg.setText(stringclicod[position]);
            // Each render overwrites codigocliente, which the queries above read. The client they
            // use is the last row drawn.
            codigocliente = stringclicod[position];
            TextView itemstr   = (TextView) row.findViewById(R.id.descricao);
            itemstr.setText(stringclides[position]);
            nomecliente = stringclides[position];
            // Cliente Icone
            ImageView icon = (ImageView) row.findViewById(R.id.image);
            icon.setImageResource(R.drawable.ic_action_about);

            return row;
        }
    }


}
