package com.daldadex.comgestonline;
import android.database.DatabaseUtils;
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

@SuppressWarnings("deprecation")
public class EditDetalhesOrcamentoActivity extends AppCompatActivity  {

    ListView lvlinhas;

    public static EditText txtFiltro;
    /**
     * These static fields are shared by every instance and read across loads. encnova is 1 for a
     * new document and 0 when pid names an existing one.
     */
    public static int encnova = 1;
    public static String serie = "", encser = "", pidcli = "", filial="0",voltei="0";
    public static String pid;

    DatabaseHandler db = DatabaseHandler.getInstance(this);
    String[] stringfamdes;
    String[] stringfamcod;
    String[] stringartdes,stringartcod,stringartqnt;
    String[] stringclides;
    String[] stringclicod;

    public static String dataenc="";

    String pidart = "";
    Button btnMorada;
    Button btnIvav;
    Button btnBasev;
    Button btnTotalv;
    Spinner spinnercli;
    Spinner spinnerart;
    Spinner spinner;
    String nomeenc="";
    String clicodenc="";
    String numeroenc="";
    String totalenc="";
    String ivaenc="";
    String baseenc="";
    ImageButton btnFiltro;
    String codigoartigo="";
    String nomeartigo="";
    String codigofamilia="";
    int limpalinha=0;
    int cliente=0;

    private List<String> CarregaArtigos() {
        final String aux;
        List<String> artigos = null;
        List<String> codigos;
        List<String> quantidades;

        // Search by code when the filter starts with a digit (or always for the 3bc connector)
        if((pidart.length()>0)&&((TextUtils.isDigitsOnly(pidart.substring(0,1)))||(LoginActivity.dbconnector.equalsIgnoreCase("3bc")))) {
            aux="pidart";
        } else {
            aux = "artdcr";
        }
        if(pidart.length()>0){
            // A "##" prefix asks for an exact code match. The prefix is stripped and the value is
            // passed to LIKE without added wildcards.
            if (pidart.startsWith("##")){
                pidart=pidart.substring(2);
                DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and (pidart LIKE " + DatabaseUtils.sqlEscapeString(pidart) + ")" + MainScreenActivity.filtroartigo + " and inativo=0";
            }
            else{
                pidart.trim();
                // The filter is first looked up in tabcba by pidcba. If a row matches, its cbaref
                // becomes the article code searched for.
                DatabaseHandler.myquery = "SELECT id,pidcba,cbaref,cbaqpe,cbaven,cbaccor,cbadcor,cbactam,cbadtam,cbauni FROM tabcba WHERE tabcba.dbprofile LIKE '" + LoginActivity.dbprofile + "' and pidcba LIKE " + DatabaseUtils.sqlEscapeString(pidart.trim()) + "  ";
                Log.e("Query",DatabaseHandler.myquery);
                HashMap<String,String> wl = db.getCbaDetails();
                if(wl.size()!=0){
                    String aux2=wl.get("cbaref");
                    DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and pidart LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(aux2)) + MainScreenActivity.filtroartigo + " and inativo=0";
                }
                else{
                    // With no tabcba match, this matches by code prefix or by description
                    // substring. A filter of "12" gives pidart LIKE '12%' or artdcr LIKE '%12%'.
                    DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and "+ "(" + "pidart LIKE " + DatabaseUtils.sqlEscapeString(pidart + "%") + " or artdcr LIKE " + DatabaseUtils.sqlEscapeString("%" + pidart + "%") + ")" + MainScreenActivity.filtroartigo + " and inativo=0";
                }
            }
        }
        else {
            // With no filter, the articles of the selected family are listed.
            DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and artfam LIKE " + DatabaseUtils.sqlEscapeString(codigofamilia) + MainScreenActivity.filtroartigo + " and inativo=0";
        }
        Log.e("Query", DatabaseHandler.myquery);
        // The flag passed to the three getters follows whether a filter was given, so all three
        // lists are built the same way.
        if(pidart.length()==0) {
            artigos = db.getTagArtigos(aux,0);
            codigos = db.getTagCodArtigos(aux,0);
            quantidades = db.getTagQntArtigos(aux,0);
        } else {
            artigos = db.getTagArtigos(aux,1);
            codigos = db.getTagCodArtigos(aux,1);
            quantidades = db.getTagQntArtigos(aux,1);
        }
        if (artigos.size() != 0) {
            stringartcod = codigos.toArray(new String[0]);
            stringartdes = artigos.toArray(new String[0]);
            stringartqnt = quantidades.toArray(new String[0]);
            spinnerart.setAdapter(new MyAdapterArt(this, R.layout.spinner4rows1image, stringartcod));
        } else {
            codigoartigo="";
            nomeartigo="";
            spinnerart.setAdapter(null);
        }
        // The filter is consumed here, so the next load without new input lists by family again.
        pidart="";
        return artigos;
    }

    private List<String> CarregaClientes() {
        List<String> clientes = null;
        List<String> codigos;

        Log.e("pid cliente",pidcli);

        // pid must be set before this runs. A non-empty pid opens an existing document: it is
        // marked not new and the client is matched exactly by pidcli.
        if (pid.length()>0) {
            encnova=0;
            txtFiltro.setText("");
            DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and (pidcli LIKE " + DatabaseUtils.sqlEscapeString(pidcli) + ") ";
            cliente=0;
        } else {
            encnova=1;
            if (cliente==0) {
                // The length check guards substring(0,2) below.
                if (pidcli.trim().length()>1) {
                    if ((pidcli.substring(0,2)).equalsIgnoreCase("##")) {
                        pidcli=pidcli.substring(2);
                        DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and (pidcli LIKE " + DatabaseUtils.sqlEscapeString(pidcli) + ") ";
                    } else {
                        // When pdashboard is "0" and pvercli starts with "0", only the seller's
                        // own clients and 'CONSUMIDOR FINAL' are offered.
                        if ((LoginActivity.pdashboard.equals("0")) && (LoginActivity.pvercli.trim().startsWith("0"))) {
                            DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and (name LIKE " + DatabaseUtils.sqlEscapeString("%" + pidcli + "%") + " or ncom LIKE " + DatabaseUtils.sqlEscapeString("%" + pidcli + "%") + " or pidcli LIKE " + DatabaseUtils.sqlEscapeString(pidcli) + ") and (cliven like '" + LoginActivity.dbvendedor + "' or ncom like 'CONSUMIDOR FINAL' ) ";
                        } else {
                            DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and (name LIKE " + DatabaseUtils.sqlEscapeString("%" + pidcli + "%") + " or ncom LIKE " + DatabaseUtils.sqlEscapeString("%" + pidcli + "%") + " or pidcli LIKE " + DatabaseUtils.sqlEscapeString(pidcli) + ") ";
                        }
                    }
                } else {
                    if ((LoginActivity.pdashboard.equals("0")) && (LoginActivity.pvercli.trim().startsWith("0"))) {
                        DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and (cliven like '" + LoginActivity.dbvendedor + "' or ncom like 'CONSUMIDOR FINAL' ) ";
                    } else {
                        DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' ";
                    }
                    DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and (pidcli LIKE " + DatabaseUtils.sqlEscapeString(pidcli) + ") ";
                }
            } else {
                DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' and (pidcli LIKE " + DatabaseUtils.sqlEscapeString(pidcli) + ") ";
                btnFiltro.setEnabled(false);
                txtFiltro.setEnabled(false);
                btnFiltro.setVisibility(View.GONE);
                txtFiltro.setVisibility(View.GONE);
            }
        }

        Log.e("Query", DatabaseHandler.myquery);

        if(pidcli.length()==0) {
            clientes = db.getTagClientes(0);
            codigos = db.getTagCodClientes(0);
        } else {
            clientes = db.getTagClientes(1);
            codigos = db.getTagCodClientes(1);
        }

        Log.d("CS Cli", clientes.toString());
        Log.d("CScod Cli", codigos.toString());

        // On an empty result the spinner keeps its previous adapter.
        if (clientes.size() != 0) {
            stringclides = clientes.toArray(new String[0]);
            stringclicod = codigos.toArray(new String[0]);
            spinnercli.setAdapter(new MyAdapterCli(this, R.layout.spinner2rows1image, stringclicod));
        }
        // When voltei is "0", families are reloaded. Any other value skips one reload and then
        // resets voltei to "0".
        if (voltei.startsWith("0")) {
            CarregaFamilias();
        } else {
            voltei="0";
        }
        return clientes;
    }

    private List<String> CarregaFamilias() {
        DatabaseHandler.myquery = "dbprofile LIKE '" + LoginActivity.dbprofile + "' ";
        List<String> familias = db.getTagFamilias(0);
        List<String> codigos = db.getTagCodFamilias(0);
        if (familias.size() != 0) {
            stringfamdes = familias.toArray(new String[0]);
            stringfamcod = codigos.toArray(new String[0]);
            spinner.setAdapter(new MyAdapterFam(this, R.layout.spinner2rows1image_short, stringfamcod));
        }
        return familias;
    }

    private ArrayList<HashMap<String, String>> CarregaLinhas() {
        ArrayList<HashMap<String, String>> detorc = null;

        // unidades is encqnt divided by factor, both cast to REAL so SQLite does not truncate by
        // integer division. For example, encqnt 12 with factor 5 gives 2.4, not 2. A factor of 0
        // yields NULL in SQLite.
        DatabaseHandler.myquery="SELECT *,CAST(encqnt as REAL)/CAST(factor as REAL) as unidades FROM taborc WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and (encnum LIKE " + DatabaseUtils.sqlEscapeString(pid) + " ) and serie LIKE " + DatabaseUtils.sqlEscapeString(serie) + " and encser LIKE " + DatabaseUtils.sqlEscapeString(encser);

        Log.e("Query", DatabaseHandler.myquery);

        Log.e("Query", DatabaseHandler.myquery);

        detorc= db.getOrcamentosDetails(1);

        if (detorc.size() != 0) {
            // When ivaencomenda starts with "S", price and line total show encpciva and enctotal.
            // Otherwise they show encpsiva and encbase in the same views.
            if (LoginActivity.ivaencomenda.startsWith("S")) {
                ListAdapter2Cor adapter= new ListAdapter2Cor(
                        this, detorc,
                        R.layout.list_detalhe_documentos,
                        new String[]{"encnum","enclin","encref","encnome","encqnt","encpciva","encdesc","enctotal","encestado","enctaxiva","encuni","enclot","serie","encobs","encds1","encds2","factor","unidades"},// Linha preço,qnt,iva etc
                        new int[]{R.id.pid,R.id.pidlin,R.id.ref,R.id.dcr,R.id.qnt,R.id.punit,R.id.lindsc,R.id.lintot,R.id.estado,R.id.iva,R.id.unidade,R.id.lote,R.id.serie,R.id.encobs,R.id.linds1,R.id.linds2,R.id.factor,R.id.unidades}
                );
                lvlinhas.setAdapter(adapter);
            } else {
                ListAdapter2Cor adapter= new ListAdapter2Cor(
                        this, detorc,
                        R.layout.list_detalhe_documentos,
                        new String[]{"encnum","enclin","encref","encnome","encqnt","encpsiva","encdesc","encbase","encestado","enctaxiva","encuni","enclot","serie","encobs","encds1","encds2","factor","unidades"},// Linha preço,qnt,iva etc
                        new int[]{R.id.pid,R.id.pidlin,R.id.ref,R.id.dcr,R.id.qnt,R.id.punit,R.id.lindsc,R.id.lintot,R.id.estado,R.id.iva,R.id.unidade,R.id.lote,R.id.serie,R.id.encobs,R.id.linds1,R.id.linds2,R.id.factor,R.id.unidades}
                );
                lvlinhas.setAdapter(adapter);
            }

            // Header totals come from summing every line of this document in one group. enctotal
            // is sum(encbase)+sum(enciva), so base 100 and iva 23 give 123.
            DatabaseHandler.myquery="SELECT  encnum,encser,encdata,encclinom,encestado,sum(encbase) as encbase,sum(enciva) as enciva,sum(encbase)+sum(enciva) as enctotal,encclicod,encfil FROM taborc WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and (encnum LIKE " + DatabaseUtils.sqlEscapeString(pid) + ") and serie like " + DatabaseUtils.sqlEscapeString(serie) + " and encser like " + DatabaseUtils.sqlEscapeString(encser) + " group by taborc.encnum ORDER BY cast(taborc.encnum as REAL) DESC ";
            Log.e("Query", DatabaseHandler.myquery);
            HashMap<String,String> wl = db.getTotalOrcamentos();
            if(wl.size()!=0){
                // A missing key gives null, and dataenc.trim() then throws. The catch leaves base,
                // iva, total and filial unchanged from their previous values.
                try {
                    // Set valores
                    clicodenc = (wl.get("encclicod"));
                    nomeenc = (wl.get("encclinom"));
                    numeroenc = (wl.get("encnum"));
                    dataenc = (wl.get("encdata"));
                    // A blank stored date falls back to today, formatted yyyy-MM-dd.
                    if (dataenc.trim().length()==0) {
                        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
                        Date d1 = new Date();
                        dataenc=sdformat.format(d1);
                    }
                    baseenc = (wl.get("encbase"));
                    ivaenc = (wl.get("enciva"));
                    totalenc = (wl.get("enctotal"));
                    btnBasev.setText(baseenc);
                    btnIvav.setText(ivaenc);
                    btnTotalv.setText(totalenc);
                    btnMorada.setText(wl.get("encfil"));
                    filial=(wl.get("encfil"));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // Clients are reloaded only when the document has lines.
            CarregaClientes();

        } else {
            // When limpalinha is 1 and no lines are left, the flag is reset and the screen closes.
            if (limpalinha==1) {
                limpalinha = 0;
                finish();
            }
        }
        return detorc;
    }

}
