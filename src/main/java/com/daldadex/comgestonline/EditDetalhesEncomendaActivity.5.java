package com.daldadex.comgestonline;

import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EditDetalhesEncomendaActivity extends AppCompatActivity {
    public static EditText txtFiltro;
    ImageButton btnFiltro;
    Button btnMorada,btnBasev,btnTotalv,btnIvav;
    public static String pid;
    String pidart="",nomeenc="",clicodenc="",numeroenc="",totalenc="",ivaenc="",baseenc="";
    public static String serie="",encser="",dataenc="";
    String codigoartigo = "";
    String nomeartigo = "";
    String codigofamilia = "";
    int limpalinha=0;
    int cliente=0;
    DatabaseHandler db = DatabaseHandler.getInstance(this);
    HashMap<String, String> enctot = new HashMap<String, String>();
    public static String filial="0";
    Spinner spinnerart,spinner,spinnercli;

    /**
     * Builds the article query from pidart, or from the selected family when pidart is empty,
     * fills the article spinner and returns the descriptions.
     */
    private List<String> CarregaArtigos(){
        String tag_usado="artdcr";

        // The tag is chosen from the raw text before any "##" prefix is removed: text starting
        // with a digit, or the "3bc" connector, selects "pidart"; otherwise "artdcr".
        if (pidart.length()>0) {
            if (TextUtils.isDigitsOnly(pidart.substring(0,1)) || LoginActivity.dbconnector.equalsIgnoreCase("3bc")) tag_usado = "pidart";
        }


        if (pidart.length()>0)
        {

            // A "##" prefix requests an exact code match; the prefix is stripped before the query
            // is built.
            if (pidart.startsWith("##")) {
                pidart = pidart.substring(2);
                DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (pidart LIKE '" + sqlText(pidart) + "') "+MainScreenActivity.filtroartigo+" and inativo=0";
            } else{
                pidart.trim();

                // Barcodes are tried first; on a hit the article is looked up by that barcode's
                // reference instead of the typed text.
                DatabaseHandler.myquery = "SELECT id,pidcba,cbaref,cbaqpe,cbaven,cbaccor,cbadcor,cbactam,cbadtam,cbauni FROM tabcba WHERE tabcba.dbprofile LIKE '"+ LoginActivity.dbprofile+"' and pidcba LIKE '"+sqlText(pidart.trim())+"'  ";

                Log.e("Query",DatabaseHandler.myquery);

                HashMap<String, String> artdetails = db.getCbaDetails();
                if (artdetails.size()!=0) {
                    String ref = artdetails.get("cbaref");

                    DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and pidart LIKE '" + sqlText(ref) + "'"+MainScreenActivity.filtroartigo+" and inativo=0";

                }else
                    DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (pidart LIKE '" + sqlText(pidart) + "%' or artdcr LIKE '%" + sqlText(pidart) + "%') "+MainScreenActivity.filtroartigo+" and inativo=0";
            }
        }
        else
            DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and artfam LIKE '" + sqlText(codigofamilia)+ "'"+MainScreenActivity.filtroartigo+" and inativo=0";

        LogtoFile.add( DatabaseHandler.myquery);
        Log.e("Query",DatabaseHandler.myquery);

        List<String> artigos;
        List<String> codartigos;
        List<String> qntartigos;
        if (pidart.length()==0) {
            artigos = db.getTagArtigos(tag_usado,0);
            codartigos = db.getTagCodArtigos(tag_usado,0);
            qntartigos = db.getTagQntArtigos(tag_usado,0);
        } else {
            artigos = db.getTagArtigos(tag_usado,1);
            codartigos = db.getTagCodArtigos(tag_usado,1);
            qntartigos = db.getTagQntArtigos(tag_usado,1);
        }

        if(artigos.size()!=0){

            // The code, description and quantity arrays are indexed together, so the three lists
            // must stay the same length and order.
            stringartcod = codartigos.toArray(new String[codartigos.size()]);
            stringartdes = artigos.toArray(new String[artigos.size()]);
            stringartqnt = qntartigos.toArray(new String[qntartigos.size()]);
            spinnerart.setAdapter(new MyAdapterArt(this, R.layout.spinner4rows1image, stringartcod));
        }else{

            // No matching articles clears the current article selection and empties the spinner.
            codigoartigo = "";
            nomeartigo = "";

            spinnerart.setAdapter(null);
        }
        // Clearing the search text makes the next call without new input list articles by family
        // again; the 0/1 choice above must be read before this reset.
        pidart="";

        return artigos;
    }
    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal; null is passed
     * through unchanged.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    String[] stringartdes = null;
    String[] stringartcod = null;
    String[] stringartqnt = null;

    String[] stringclides= null;
    String[] stringclicod= null;
    String[] stringfamdes= null;
    String[] stringfamcod= null;
    public static String pidcli="";
    private List<String> CarregaClientes(){
        Log.e("pid cliente",pidcli);

        //carrega lista com nomes dos clientes e tambem pid e prepara a query
        if (pid.length()>0) {

            encnova=0;
            txtFiltro.setText("");
            DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (pidcli LIKE '" + sqlText(pidcli) + "') ";
            cliente=0;
        }else
        {
            encnova=1;
            if (cliente==0) {
                //pediu para carregar outro cliente
                if (pidcli.trim().length() > 1) {

                    if (pidcli.substring(0, 2).equalsIgnoreCase("##")) {
                        pidcli = pidcli.substring(2);
                        DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (pidcli LIKE '" + sqlText(pidcli) + "') ";
                    }else if (LoginActivity.pdashboard.equals("0") && LoginActivity.pvercli.trim().startsWith("0"))
                        DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (name LIKE '%" + sqlText(pidcli) + "%' or ncom LIKE '%" + sqlText(pidcli) + "%' or pidcli LIKE '" + sqlText(pidcli) + "') and (cliven like '" + LoginActivity.dbvendedor + "' or ncom like 'CONSUMIDOR FINAL' ) ";
                    else
                        DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (name LIKE '%" + sqlText(pidcli) + "%' or ncom LIKE '%" + sqlText(pidcli) + "%' or pidcli LIKE '" + sqlText(pidcli) + "') ";
                } else {
                    if (LoginActivity.pdashboard.equals("0") && LoginActivity.pvercli.trim().startsWith("0"))
                        DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (cliven like '" + LoginActivity.dbvendedor + "' or ncom like 'CONSUMIDOR FINAL' ) ";
                    else
                        DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' ";
                    DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (pidcli LIKE '" + sqlText(pidcli) + "') ";
                }
            }else{
                //carregou o cliente default do dashboard
                DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (pidcli LIKE '" + sqlText(pidcli) + "') ";
                btnFiltro.setEnabled(false);
                txtFiltro.setEnabled(false);
                btnFiltro.setVisibility(View.GONE);
                txtFiltro.setVisibility(View.GONE);
            }
        }

        Log.e("Query",DatabaseHandler.myquery);

        List<String> clientes;
        List<String> codclientes;

        if (pidcli.length()==0) {
            clientes = db.getTagClientes(0);
            codclientes = db.getTagCodClientes(0);
        } else {
            clientes = db.getTagClientes(1);
            codclientes = db.getTagCodClientes(1);
        }
        Log.d("CS Cli", clientes.toString());
        Log.d("CScod Cli", codclientes.toString());
        if(clientes.size()!=0)
        {

            stringclides = clientes.toArray(new String[clientes.size()]);
            stringclicod = codclientes.toArray(new String[codclientes.size()]);
            spinnercli.setAdapter(new MyAdapterCli(this, R.layout.spinner2rows1image, stringclicod));
        }



        // A value not starting with "0" skips the family reload once and is then reset to "0".
        if (voltei.startsWith("0"))
            CarregaFamilias();
        else voltei="0";

        return clientes;
    }

    /**
     * Loads every family of the current profile into the family spinner; the spinner keeps its
     * adapter when none are found.
     */
    private List<String> CarregaFamilias(){

        DatabaseHandler.myquery = "dbprofile LIKE '"+ LoginActivity.dbprofile+"' ";

        List<String> familias;
        List<String> codfam;
        familias = db.getTagFamilias(0);
        codfam = db.getTagCodFamilias(0);

        if(familias.size()!=0)
        {

            stringfamdes = familias.toArray(new String[familias.size()]);
            stringfamcod = codfam.toArray(new String[codfam.size()]);
            spinner.setAdapter(new MyAdapterFam(this, R.layout.spinner2rows1image_short, stringfamcod));
        }

        return familias;
    }
    ListView lvlinhas;

    public static int encnova=1;
    public static String voltei="0";
    private ArrayList<HashMap<String, String>> CarregaLinhas(){

        // unidades is the quantity divided by the unit factor, e.g. encqnt 12 with factor 6 gives
        // 2.
        DatabaseHandler.myquery = "SELECT *,CAST(encqnt as REAL)/CAST(factor as REAL) as unidades FROM tabenc WHERE dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (encnum LIKE '" + sqlText(pid) + "') and serie LIKE '"+sqlText(serie)+"' and encser like '"+ sqlText(EditDetalhesEncomendaActivity.encser) +"' ";

        Log.e("Query",DatabaseHandler.myquery);

        ArrayList<HashMap<String, String>> dadosenc;
        dadosenc = db.getEncomendasDetails(1);

        if(dadosenc.size()!=0){
            ListAdapter2Cor adapter;
            // With ivaencomenda starting with "S" the price and total columns show VAT-inclusive
            // values; otherwise the price without VAT and the base.
            if (LoginActivity.ivaencomenda.startsWith("S"))
                adapter = new ListAdapter2Cor(this, dadosenc, R.layout.list_detalhe_documentos,
                        new String[]{"encnum", "enclin", "encref", "encnome", "encqnt", "encpciva", "encdesc", "enctotal","encestado","enctaxiva","encuni","enclot","serie","encobs","encds1","encds2","factor","unidades"}, new int[]{R.id.pid, R.id.pidlin, R.id.ref, R.id.dcr, R.id.qnt, R.id.punit, R.id.lindsc, R.id.lintot,R.id.estado,R.id.iva,R.id.unidade,R.id.lote,R.id.serie,R.id.encobs,R.id.linds1,R.id.linds2,R.id.factor,R.id.unidades});
            else
                adapter = new ListAdapter2Cor(this, dadosenc, R.layout.list_detalhe_documentos,
                        new String[]{"encnum", "enclin", "encref", "encnome", "encqnt", "encpsiva", "encdesc", "encbase","encestado","enctaxiva","encuni","enclot","serie","encobs","encds1","encds2","factor","unidades"}, new int[]{R.id.pid, R.id.pidlin, R.id.ref, R.id.dcr, R.id.qnt, R.id.punit, R.id.lindsc, R.id.lintot,R.id.estado,R.id.iva,R.id.unidade,R.id.lote,R.id.serie,R.id.encobs,R.id.linds1,R.id.linds2,R.id.factor,R.id.unidades});

            // Assign adapter to ListView
            lvlinhas.setAdapter(adapter);

            //coloca os totais nos botoes
            //quando quiser carregar total procura na base de dados e substitui nos botoes de totais
            //encomendas
            DatabaseHandler.myquery = "SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase) as encbase,sum(enciva) as enciva,sum(encbase)+sum(enciva) as enctotal,encclicod,encfil FROM tabenc WHERE dbprofile LIKE '"+ LoginActivity.dbprofile+"' and (encnum LIKE '" + sqlText(pid) + "') and serie like '"+sqlText(serie)+"' and encser like '"+ sqlText(EditDetalhesEncomendaActivity.encser) +"' group by tabenc.encnum ORDER BY cast(tabenc.encnum as REAL) DESC ";

            Log.e("Query",DatabaseHandler.myquery);

            enctot = db.getTotalEncomendas();

            if(enctot.size()!=0){



                try {

                    clicodenc = enctot.get("encclicod");
                    nomeenc = enctot.get("encclinom");
                    numeroenc = enctot.get("encnum");
                    dataenc = enctot.get("encdata");
                    // An order with no date gets today's date, e.g. "2024-03-05" for the
                    // yyyy-MM-dd pattern.
                    if(dataenc.trim().length()==0){
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        Date data = new Date();
                        dataenc=df.format(data);
                    }
                    baseenc = enctot.get("encbase");
                    ivaenc = enctot.get("enciva");
                    totalenc = enctot.get("enctotal");
                    btnBasev.setText(baseenc);
                    btnIvav.setText(ivaenc);
                    btnTotalv.setText(totalenc);
                    btnMorada.setText(enctot.get("encfil"));
                    filial = enctot.get("encfil");
                    

                }catch (final NullPointerException e)
                {
                    e.printStackTrace();
                }
            }

            Log.e("Carrega Clientes","5");
            // pid is the current order number, so this call takes the existing-order branch and
            // loads only that order's client.
            CarregaClientes();


        }else if (limpalinha==1){
            limpalinha=0;
            finish();
        }

        return dadosenc;
    }
}
