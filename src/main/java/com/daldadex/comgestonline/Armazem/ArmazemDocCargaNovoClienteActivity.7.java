package com.daldadex.comgestonline.Armazem;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.EditText;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.SqlConnectionClass;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Looks up an article by the typed or scanned code against the back end selected by
 * LoginActivity.dbconnector, filling the art* fields and the colour and size codes.
 */
public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity {

    public static EditText inputCod;
    Connection con;
    EditText inputQnt;
    String  artigo, artigo8="", qntenc="",artref="",artdcr="",artcst="0",artiva="0",artcodiva="0",codcor="",codtam="",artfam="";
    private ProgressDialog pDialog;
    PreparedStatement ps;
    ResultSet rs;

    SqlConnectionClass connectionClass;
    String z = "";
    int size = 0;


    /**
     * Runs the article lookup off the UI thread. An empty z after it finishes means the lookup
     * succeeded; any other value is the message shown to the user.
     */
    class LoadArtigoSQL extends AsyncTask <String,String,String> {

        @Override
        protected void onPreExecute (){
            super.onPreExecute();
            pDialog  = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
            pDialog.setMessage("A carregar Artigo...");
            pDialog.setIndeterminate(false);
            // Not cancellable, so the code field cannot be edited while the query is still
            // running.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Reset before every lookup so that a failed lookup does not keep the previous
            // article's values.
            qntenc = "0";
            artref = "";
            artdcr = "";
            artcst = "0";
            artiva = "0";
            artfam = "";
            artcodiva = "0";

            artigo=inputCod.getText().toString().trim();
            // artigo8 is the full code unless one of the barcode prefixes below shortens it.
            artigo8= artigo;

            // Barcodes with these prefixes carry the article code and, optionally, colour and size
            if (artigo.startsWith("29") || artigo.startsWith("27") || artigo.startsWith("22") || artigo.startsWith("21") || artigo.startsWith("20") || artigo.startsWith("022") || artigo.startsWith("021") || artigo.startsWith("020") ) {
                if (artigo.trim().length() >=7) {

                    if (artigo.length() == 14) {
                        // A 14-character code gives its first 8 characters. With a 020, 021 or 022
                        // prefix the leading zero is dropped instead, so "02112345678901" gives
                        // "2112345".
                        artigo8 = artigo.substring(0, 8);
                        if (artigo.trim().substring(0,3).startsWith("020") || artigo.trim().substring(0,3).startsWith("021")|| artigo.trim().substring(0,3).startsWith("022")) {
                            artigo8 = artigo.trim().substring(1, 8);
                        }
                    } else if (artigo.length() > 6) {
                        // Codes of 7 to 13 characters keep only their first 7 characters.
                        artigo8 = artigo.substring(0, 7);
                    }

                    if (artigo.startsWith("22") || (artigo.startsWith("20") && LoginActivity.cortam.startsWith("S")))
                            {
                        if (artigo.length()==14) {
                            // The regex strips leading zeros but keeps a single zero, so "007"
                            // becomes "7" and "000" becomes "0".
                            codcor = artigo.substring(8,11).replaceFirst ("^0+(?!$)", "");
                            codtam =  artigo.substring(11,14).replaceFirst("^0+(?!$)", "");
                        }  else if (artigo.length()==13) {
                            codcor = artigo.substring(8, 11).replaceFirst("^0+(?!$)", "");
                            codtam = artigo.substring(11, 13).replaceFirst("^0+(?!$)", "");
                        }
                    } else {
                        codcor = "";
                        codtam = "";
                    }
                }

            }

            z="";
            Log.e("CORTAM", codcor + " : T " + codtam);
            try {

                // The connection is only opened when the server answers.
                if (AppStatus.getInstance(ArmazemDocCargaNovoClienteActivity.this).isServerAvailable()) {
                    connectionClass = new SqlConnectionClass();  // Inicializa ligação com a SQL
                    con = connectionClass.CONN();   // e abre a ligacao
                }

                if (con == null) {
                    z = "Erro ao ligar ao server";
                } else {

                    // Values bound to the query placeholders, in order
                    String[] queryParams = new String[0];
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        SqlConnectionClass.sqlquery = "select art_fam,art_ref,art_ref as art_dcr,'' as art_cst,floor(iva_tax) as iva_tax,iva_cod from exs,iva,art WHERE EXS.ART_REF=ART.ART_REF AND ART_IVA=IVA_COD AND EXS.ART_REF=? OR ART_CBP=? or EXS.ART_REF=(select art_ref from cba where art_cba=? or ART_CBA=?) and exs.art_cli=0 group by exs.art_ref";
                        // The order matches the placeholders: ART_REF, ART_CBP, then ART_CBA
                        // twice.
                        queryParams = new String[]{artigo, artigo8, artigo, artigo8};
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        SqlConnectionClass.sqlquery = "SELECT TOP 1 art_fam,ART.art_ref,ART.art_dcr,art_cst,art_med,art_pcu,iva_tax,iva_cod FROM ART WITH (NOLOCK) LEFT JOIN IVA WITH (NOLOCK) ON ART_IVA=IVA_COD WHERE ART_REF=? OR ART_CBP=? OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA=? or ART_CBA=?)";
                        queryParams = new String[]{artigo, artigo8, artigo, artigo8};
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        if (artigo.startsWith("22") || artigo.startsWith("20") || !LoginActivity.cortam.startsWith("S")) {
                            // Colour and size come from the code itself here. The other query also
                            // selects codcor and codtam from POSIdentity.
                            SqlConnectionClass.sqlquery = "select Item.FamilyID as art_fam,Item.ItemID as art_ref,ItemNames.Description as art_dcr, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PricelineID='0' inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' left join POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? where  (Item.ItemID=? or Item.Barcode=? or Item.Barcode=? or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
                        } else {
                            SqlConnectionClass.sqlquery = "select COALESCE(POSIdentity.ColorID,0) as codcor,COALESCE(POSIdentity.SizeID,0) as codtam,Item.FamilyID as art_fam,Item.ItemID as art_ref,ItemNames.Description as art_dcr, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PricelineID='0' inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' left join POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? where  (Item.ItemID=? or Item.Barcode=? or Item.Barcode=? or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
                        }
                        // The order matches the placeholders: PosItemID, ItemID, Barcode, Barcode,
                        // POSItemID. Only the second Barcode uses the shortened code.
                        queryParams = new String[]{artigo, artigo, artigo, artigo8, artigo};
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        SqlConnectionClass.sqlquery = "select st.familia as art_fam,st.ref as art_ref,st.design as art_dcr, CAST(ROUND(st.epcusto,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(st.epcpond,3) AS DECIMAL(15,3)) AS art_med, CAST(ROUND(st.epcult,3) AS DECIMAL(15,3)) AS art_pcu, st.tabiva as iva_cod,taxasiva.taxa AS iva_tax FROM st inner join taxasiva on st.tabiva=taxasiva.codigo where (st.ref=? or st.ref in (select ref from bc where codigo=?))";
                        queryParams = new String[]{artigo, artigo};
                    }

                    Log.e("Query", SqlConnectionClass.sqlquery);

                    ps = null;
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    for (int i = 0; i < queryParams.length; i++) {
                        ps.setString(i + 1, queryParams[i]);
                    }
                    rs = null;
                    rs = ps.executeQuery();

                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        size=0;
                        // Reads one row to check for a match, then steps back so that the
                        // rs.next() below lands on that first row again.
                        if (rs.next()) {
                            size=1;
                            rs.previous();
                        }
                    } else {
                        // isBeforeFirst is true only when the result has at least one row.
                        if (rs.isBeforeFirst()) {
                            size=1;
                        }
                    }

                    if (size!=0) {
                        // Only the first matching row is used.
                        rs.next();
                        try {
                            qntenc = "0";
                            artref = "";
                            artdcr = "";
                            artcst = "0";
                            artiva = "0";
                            artfam = "";
                            artcodiva = "0";

                            artref = rs.getString("art_ref");
                            artdcr = rs.getString("art_dcr");
                            artcst = rs.getString("art_pcu").trim();
                            artiva = rs.getString("iva_tax").trim();
                            artcodiva = rs.getString("iva_cod").trim();
                            artfam = rs.getString("art_fam").trim();

                            // Falls back to the code as typed when the reference comes back blank.
                            if (artref.trim().length()==0) {
                                artref=artigo;
                            }
                            // Colour and size are read from the result only in the case where they
                            // could not be taken from the barcode.
                            if (!artigo.startsWith("22") && !artigo.startsWith("20") && LoginActivity.cortam.startsWith("S")) {
                                codcor = rs.getString("codcor");
                                codtam = rs.getString("codtam");
                                Log.e("CORTAM SQL", codcor + " : T " + codtam + " TX: " + artcodiva);
                            }
                            Log.e("TX SQL", " TX: " + artcodiva);
                        } catch (NullPointerException n) {
                            n.printStackTrace();
                        }
                    } else {
                        z = "Artigo não encontrado.";
                    }
                    rs.close();
                    ps.close();
                }

            } catch (Exception ex){
                ex.printStackTrace();
                z = "Erro - Artigo não encontrado..";
            }

            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();

            if (z!="") {
                AppStatus.getInstance(ArmazemDocCargaNovoClienteActivity.this);
                AppStatus.Mensagem(ArmazemDocCargaNovoClienteActivity.this,z);

                // On failure, focus returns to the code field with its text selected, so the next
                // scan replaces it.
                inputQnt.clearFocus();
                inputCod.requestFocus();
                inputCod.selectAll();
            } else {
                // On success, the typed code is replaced with the resolved article reference.
                inputCod.setText(artref);
            }
        }
    }

    private class EnviaDocumentoPHC extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
            pDialog.setMessage("A Criar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
    }

}
