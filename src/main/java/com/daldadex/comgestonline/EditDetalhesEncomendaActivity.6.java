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

public class EditDetalhesEncomendaActivity extends AppCompatActivity {
    ListView lvenc;
    Button btnMorada,btnFinalizar;
    Button btnInserelinha;
    String[] stringclicod,stringclides,stringfamdes,stringfamcod;
    String[] stringartdes,stringartcod,stringartqnt;
    String codigocliente="",nomecliente="",codigoartigo="",nomeartigo="",codigofamilia="",nomefamilia="",plafond="";
    public static String pid;
    int bloqueado=0;
    public static String filial="0";
    Cursor cursor = null;
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    SimpleDateFormat data = new SimpleDateFormat("yyyy-MM-dd");


    private ArrayList<HashMap<String, String>> CarregaLinhasAnteriores(){
        // Rows come from earlier orders of the same client and profile, newest order first, capped
        // at 100. unidades is encqnt divided by factor, so encqnt 24 with factor 6 gives 4.
        DatabaseHandler.myquery="SELECT *,CAST(encqnt as REAL)/CAST(factor as REAL) as unidades FROM " +
                "tabenc WHERE dbprofile LIKE "+ sqlText(LoginActivity.dbprofile) +" and encnum < "+sqlText(pid)+" and encclicod == "+

                sqlText(codigocliente)+" order by cast(" + "tabenc.encnum as REAL) DESC,enclin ASC,date(encdata) DESC  LIMIT 100";
        Log.e("Query",DatabaseHandler.myquery);
        // The query reaches getEncomendasDetails through the static DatabaseHandler.myquery, so it
        // must be assigned immediately before this call. The same holds for the later client,
        // pending-item and address lookups.
        ArrayList<HashMap<String,String>> encomendasList = db.getEncomendasDetails(0);

        if (encomendasList.size()!=0) {
            // Both adapters bind the same layout. They differ only in the price and total columns
            // shown in R.id.punit and R.id.lintot.
            if (LoginActivity.ivaencomenda.startsWith("S")) {

                ListAdapter2Cor adapter = new ListAdapter2Cor(this, encomendasList,
                        R.layout.list_detalhe_documentos_mini, new String[]{"encnum","enclin","encref", "encnome", "encqnt","encpciva","encdesc","enctotal", "encestado",
                        "encdata","encuni", "enclot","serie","encobs","encds1","encds2","factor","unidades"}, new int[]{R.id.pid,R.id.pidlin,
                        R.id.ref, R.id.dcr, R.id.qnt, R.id.punit,R.id.lindsc, R.id.lintot, R.id.estado, R.id.iva,R.id.unidade,R.id.lote,
                        R.id.serie,R.id.encobs,R.id.linds1,R.id.linds2,R.id.factor,R.id.unidades});
                lvenc.setAdapter(adapter);
            } else {

                ListAdapter2Cor adapter = new ListAdapter2Cor(this, encomendasList,
                        R.layout.list_detalhe_documentos_mini, new String[]{"encnum","enclin","encref", "encnome", "encqnt","encpsiva","encdesc","encbase", "encestado",
                        "encdata","encuni", "enclot","serie","encobs","encds1","encds2","factor","unidades"}, new int[]{R.id.pid,R.id.pidlin,
                        R.id.ref, R.id.dcr, R.id.qnt, R.id.punit,R.id.lindsc, R.id.lintot, R.id.estado, R.id.iva,R.id.unidade,R.id.lote,
                        R.id.serie,R.id.encobs,R.id.linds1,R.id.linds2,R.id.factor,R.id.unidades});
                lvenc.setAdapter(adapter);
            }
        }else{
            // No results
            lvenc.setAdapter(null);
        }
        // Both buttons are re-enabled and plafond and bloqueado are reset before the client
        // checks, so a block from an earlier call does not persist. The checks below may disable
        // btnFinalizar again.
        btnInserelinha.setEnabled(true);
        btnFinalizar.setEnabled(true);
        /*
        * bloqueado = 0 - tudo bem
        * bloqueado = 1 - bloqueado
        * bloqueado = 2 - bloqueado mas pode prosseguir
        * */
        DatabaseHandler.myquery="SELECT  * FROM tabcli WHERE pidcli LIKE "+ sqlText(codigocliente) +" and dbprofile LIKE "+ sqlText(LoginActivity.dbprofile) +" and CAST(tabcli.inativo as REAL)=0 ";
        HashMap<String,String> dadoscliente = db.getClientDetails();


        if (dadoscliente.size()!=0) {
            try {
                String cliplafondatual = dadoscliente.get("clipla");
                String clirestante = dadoscliente.get("clires");

                // Blank limit values become "0" so parseFloat does not throw on them. A null value
                // instead raises the NullPointerException caught at the end.
                if (cliplafondatual.toString().trim().length() == 0) {
                    cliplafondatual = "0";
                }
                if (clirestante.toString().trim().length() == 0) {
                    clirestante = "0";
                }
                plafond = "";
                bloqueado=0;
                btnInserelinha.setBackgroundResource(R.anim.roundbutton);
                // A client is over limit when cliblk starts with "1" under a "3bcsql" connector,
                // or when the remaining amount is negative while a limit is set. For example,
                // clipla 500 with clires -20 blocks the client, but clipla 0 never blocks through
                // the second test.
                if ((dadoscliente.get("cliblk").startsWith("1") && LoginActivity.dbconnector.startsWith("3bcsql")) ||
                        (Float.parseFloat(clirestante.trim()) < 0 && Float.parseFloat(cliplafondatual.trim()) > 0)) {
                    // With pdashboard "1" the block is only a warning (state 2, orange button).
                    // Otherwise Finalizar stays disabled (state 1).
                    if (LoginActivity.pdashboard.equals("1")) {
                        plafond = "Cliente sem Plafond para fazer encomendas. No entanto pode prosseguir.";
                        bloqueado = 2;
                        btnInserelinha.setBackgroundResource(R.anim.roundbutton_laranja);
                    } else {
                        plafond = "Cliente sem Plafond para fazer encomendas. Valide com a Administração.";
                        bloqueado = 1;
                        btnFinalizar.setEnabled(false);
                    }

                } else {
                    // The overdue-payment check runs only when the limit check did not already
                    // flag the client.
                    String clidias = dadoscliente.get("clidia");
                    if (clidias.toString().trim().length() == 0) {
                        clidias = "0";
                    }
                    if (Integer.parseInt(clidias) > 0) {
                        // Takes the single oldest open pending item, where penpend minus penrec is
                        // above zero, ordered by pendata.
                        DatabaseHandler.myquery="SELECT  * FROM tabpen WHERE pentent='C' and penent LIKE "+ sqlText(codigocliente) +"  and cast(penpend-(penrec) as REAL)>0 and dbprofile LIKE "+ sqlText(LoginActivity.dbprofile) +" order by pendata limit 1 ";
                        HashMap<String,String> pendentelist = db.getPendentesDetails();


                        if (pendentelist.size() != 0) {
                            try {
                                Calendar c = Calendar.getInstance();
                                // The cutoff is now minus clidia days. With clidia 30, a penvnc
                                // more than 30 days before today flags the client.
                                c.add(Calendar.DATE, -Integer.parseInt(clidias));
                                Date datacomparar = c.getTime();
                                // penvnc must be in yyyy-MM-dd form. A null or unparseable value
                                // is caught below and leaves the client unflagged.
                                Date mydavtdate = data.parse(pendentelist.get("penvnc"));

                                if (mydavtdate.before(datacomparar)) {
                                    if (LoginActivity.pdashboard.equals("1")) {
                                        plafond += "Cliente ultrapassou os dias para Pagamento dos pendentes. No entanto pode prosseguir.";
                                        btnInserelinha.setBackgroundResource(R.anim.roundbutton_laranjaclaro);
                                        bloqueado = 2;
                                    } else {
                                        plafond += "Cliente ultrapassou os dias para Pagamento dos pendentes. Valide com a Administração.";
                                        btnFinalizar.setEnabled(false);
                                        bloqueado = 1;
                                    }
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

        // Besides returning the rows, this call leaves bloqueado, plafond and the two buttons set
        // for the current client.
        return encomendasList;
    }


    /**
     * Shows the client's addresses in a single-choice dialog and stores the chosen number in
     * filial.
     */
    public void alertSingleChoiceItems() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Indique uma Morada!");
        final List<String> flowers = new ArrayList<>();

        DatabaseHandler.myquery = "SELECT mornum,mormor,mornom FROM tabmor WHERE mormor is not null and morcli=" + sqlText(codigocliente.toString().trim()) + " and dbprofile LIKE " + sqlText(LoginActivity.dbprofile) + " ";

        // Entry 0 is always the head office, so the list is never empty.
        flowers.add("0 - Sede");
        cursor=null;
        cursor = db.getMoradasCli();

        if (!(cursor == null) && cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {

                    // Each row reads "mornum - mornom" then mormor on a second line.
                    String linha= cursor.getString(0).trim()+" - "+cursor.getString(2).trim()+"\n"+ cursor.getString(1).trim();
                    if(linha.length()>3){
                        flowers.add(linha);
                    }


                } while (cursor.moveToNext());
            }


        }
        final ArrayAdapter<String> adapterfiliais = new ArrayAdapter<String>(getApplicationContext(), R.layout.list_moradas, flowers);

        // The preselected row is the list position equal to filial's numeric value.
        builder.setSingleChoiceItems(adapterfiliais, Integer.parseInt(filial.trim()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String lin = flowers.get(which);
                new CustomToast();
                CustomToast.showToastMessage(EditDetalhesEncomendaActivity.this, "Foi escolhida a morada: " + lin + ".");
                // Only the text before the first '-' is kept. For "12 - Armazem" filial becomes
                // "12 " with a trailing space, which the trim above absorbs.
                String[] partes = lin.split("\\-");
                filial=partes[0];
                btnMorada.setText(partes[0]);
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();

        // The window exists only after create(), so the background is set between create and show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);


        dialog.show();
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false when the service or the
     * list is absent.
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


    /**
     * Rendering a row also assigns codigocliente and nomecliente, so those fields hold the values
     * of the last row drawn.
     */
    public class MyAdapterCli extends ArrayAdapter<String> {


        public MyAdapterCli(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int pos, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner2rows1image, parent, false);

            TextView mainpid = (TextView) mySpinner.findViewById(R.id.ref);
            mainpid.setText(stringclicod[pos]);
            codigocliente = stringclicod[pos];

            TextView main_text = (TextView) mySpinner.findViewById(R.id.descricao);
            main_text.setText(stringclides[pos]);
            nomecliente = stringclides[pos];

            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.image);
            left_icon.setImageResource(R.drawable.ic_action_about);

            return mySpinner;
        }



    }




    /**
     * Like MyAdapterCli, drawing a row overwrites codigofamilia and nomefamilia.
     */
    public class MyAdapterFam extends ArrayAdapter<String> {


        public MyAdapterFam(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int pos, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner2rows1image_short, parent, false);

            TextView mainpid = (TextView) mySpinner.findViewById(R.id.ref);
            mainpid.setText(stringfamcod[pos]);
            codigofamilia=stringfamcod[pos];

            TextView main_text = (TextView) mySpinner.findViewById(R.id.descricao);
            main_text.setText(stringfamdes[pos]);
            nomefamilia =stringfamdes[pos];

            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.image);
            left_icon.setImageResource(R.drawable.ic_action_about);

            return mySpinner;
        }



    }

    /**
     * Drawing a row overwrites codigoartigo and nomeartigo. stringartqnt must be at least as long
     * as stringartcod.
     */
    public class MyAdapterArt extends ArrayAdapter<String> {


        public MyAdapterArt(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int pos, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.spinner4rows1image, parent, false);

            TextView mainpid = (TextView) mySpinner.findViewById(R.id.ref);
            mainpid.setText(stringartcod[pos]);
            codigoartigo=stringartcod[pos];


            TextView main_text = (TextView) mySpinner.findViewById(R.id.descricao);
            main_text.setText(stringartdes[pos]);
            nomeartigo=stringartdes[pos];

            TextView main_text3 = (TextView) mySpinner.findViewById(R.id.qnt);
            main_text3.setText(stringartqnt[pos]);


            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.image);
            left_icon.setImageResource(R.drawable.ic_action_about);

            return mySpinner;
        }



    }

    /**
     * Quotes a value for SQL and doubles any single quote, so O'Neil becomes 'O''Neil'.
     * String.valueOf turns null into the text "null".
     */
    private static String sqlText(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Accepts anything Double.parseDouble accepts, including "1e3", "NaN" and values with
     * surrounding spaces. Returns false for null.
     */
    public static boolean isNumeric(String str) {
        if (str==null) {
            return false;
        } else {
            try {
                Double.parseDouble(str);
            } catch (NumberFormatException nfe) {
                return false;
            }
            return true;
        }
    }

}
