package com.daldadex.comgestonline;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.EditText;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ArmazemDocSeparacaoClienteActivity extends AppCompatActivity {

     public static EditText inputCod;
     EditText inputQnt;
    String artigo;
    String artigo8="",codcor="",codtam="";
    private ProgressDialog pDialog;
    String z="";
    String qntenc="",artref="",artdcr="",artcst="0",artiva="0",artcodiva="0",artfam="";
    int size=0;

    SqlConnectionClass connectionClass;
    Connection con;
    PreparedStatement ps;
    ResultSet rs;


    /**
     * This looks up the scanned article in the database chosen by the connector type. It runs on a
     * background thread and fills the article fields.
     */
    class LoadArtigoSQL extends AsyncTask <String ,String , String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress dialog
            pDialog = new ProgressDialog(ArmazemDocSeparacaoClienteActivity.this);
            pDialog.setMessage("A carregar Artigo...");
            pDialog.setIndeterminate(false);
            // The dialog cannot be dismissed by the user. Only onPostExecute closes it, which
            // blocks input while the query runs.
            pDialog.setCancelable(false);
            pDialog.show();

        }



        @Override
        protected String doInBackground(String... strings) {

            // Fields are reset before each lookup so a failed lookup never shows the previous
            // article's data.
            qntenc = "0";
            artref = "";
            artdcr = "";
            artcst = "0";
            artiva = "0";
            artfam = "";
            artcodiva = "0";

            artigo = inputCod.getText().toString().trim();
            artigo8 = artigo;

            // Weighed/variable barcodes: extract the base code and, when applicable, colour and size
            if ((artigo.startsWith("29") || artigo.startsWith("27") || artigo.startsWith("22") || artigo.startsWith("20"))&& artigo.trim().length()>=7) {
                if (artigo.length() == 14) {

                    artigo8 = artigo.substring(0, 8);


                } else if (artigo.length() > 6) {
                    artigo8 = artigo.substring(0, 7);
                }
                if (artigo.startsWith("22") || (artigo.startsWith("20") && LoginActivity.cortam.startsWith("S"))){
                    if (artigo.length() == 14) {

                        // The regex strips leading zeros but keeps the last digit, so "000"
                        // becomes "0" and "007" becomes "7".
                        codcor= artigo.substring(8, 11).replaceFirst("^0+(?!$)","");
                        codtam= artigo.substring(11, 14).replaceFirst("^0+(?!$)","");
                    }else if (artigo.length() == 13) {

                        codcor= artigo.substring(8, 11).replaceFirst("^0+(?!$)","");
                        codtam= artigo.substring(11, 13).replaceFirst("^0+(?!$)","");
                    }
                }else{
                    // Prefixes 29 and 27, and 20 when colour and size are off, carry no colour or
                    // size, so both are cleared.
                    codcor="";
                    codtam="";
                }

            }
            z = "";
            Log.e ("CORTAM", codcor+" : T "+codtam);
            try {


                // The connection is kept across lookups and opened only when the server answers.
                if (con == null) {
                    if (AppStatus.getInstance(ArmazemDocSeparacaoClienteActivity.this).isServerAvailable()) {
                        connectionClass = new SqlConnectionClass();
                        con = connectionClass.CONN();
                    }
                }

                if (con == null) {


                    // A non-empty z tells onPostExecute to show the message instead of the
                    // article.
                    z = "Erro ao ligar ao server";

                } else {

                    // Values are bound in list order to the ? placeholders, so each branch must
                    // add exactly as many values as its query has, in the same order.
                    List<String> params = new ArrayList<>();
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        SqlConnectionClass.sqlquery = "select art_fam,art_ref,art_ref as art_dcr,'' as art_cst,floor(iva_tax) as iva_tax,iva_cod from exs,iva,art WHERE EXS.ART_REF=ART.ART_REF AND ART_IVA=IVA_COD AND EXS.ART_REF=? OR ART_CBP=? or EXS.ART_REF=(select art_ref from cba where art_cba=? or ART_CBA=?) and exs.art_cli=0 group by exs.art_ref";
                        params.add(artigo);
                        params.add(artigo8);
                        params.add(artigo);
                        params.add(artigo8);
                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        SqlConnectionClass.sqlquery = "SELECT TOP 1 art_fam,ART.art_ref,ART.art_dcr,art_cst,art_med,art_pcu,iva_tax,iva_cod FROM ART WITH (NOLOCK) LEFT JOIN IVA WITH (NOLOCK) ON ART_IVA=IVA_COD WHERE ART_REF=? OR ART_CBP=? OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA=? or ART_CBA=?)";
                        params.add(artigo);
                        params.add(artigo8);
                        params.add(artigo);
                        params.add(artigo8);
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        if (!artigo.startsWith("22") && !artigo.startsWith("20") && LoginActivity.cortam.startsWith("S")){
                            // This query also returns codcor and codtam, which are read further
                            // down under the same condition. The two conditions must stay
                            // identical or getString("codcor") fails.
                            SqlConnectionClass.sqlquery = "select COALESCE(POSIdentity.ColorID,0) as codcor,COALESCE(POSIdentity.SizeID,0) as codtam,Item.FamilyID as art_fam,Item.ItemID as art_ref,ItemNames.Description as art_dcr, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PricelineID='0' inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' left join POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? where  (Item.ItemID=? or Item.Barcode=? or Item.Barcode=? or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
                        }else {
                            SqlConnectionClass.sqlquery = "select Item.FamilyID as art_fam,Item.ItemID as art_ref,ItemNames.Description as art_dcr, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PricelineID='0' inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' left join POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? where  (Item.ItemID=? or Item.Barcode=? or Item.Barcode=? or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
                        }
                        // Sage binds five values: PosItemID, ItemID, Barcode, Barcode against the
                        // base code, and the POSItemID subquery.
                        params.add(artigo);
                        params.add(artigo);
                        params.add(artigo);
                        params.add(artigo8);
                        params.add(artigo);
                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        SqlConnectionClass.sqlquery = "select st.familia as art_fam,st.ref as art_ref,st.design as art_dcr, CAST(ROUND(st.epcusto,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(st.epcpond,3) AS DECIMAL(15,3)) AS art_med, CAST(ROUND(st.epcult,3) AS DECIMAL(15,3)) AS art_pcu, st.tabiva as iva_cod,taxasiva.taxa AS iva_tax FROM st inner join taxasiva on st.tabiva=taxasiva.codigo where (st.ref=? or st.ref in (select ref from bc where codigo=?))";
                        params.add(artigo);
                        params.add(artigo);
                    }

                    Log.e("Query",SqlConnectionClass.sqlquery);

                    ps =null;
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    for (int i = 0; i < params.size(); i++) {
                        ps.setString(i + 1, params.get(i));
                    }
                    rs =null;
                    rs = ps.executeQuery();

                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        size = 0;
                        if (rs.next()) {
                            size = 1;
                            // This steps the cursor back to before the first row so that the
                            // rs.next() below reads that same row.
                            rs.previous();
                        }
                    } else {
                        // isBeforeFirst() is true only when the result set holds at least one row.
                        if (rs.isBeforeFirst())
                            size = 1;
                    }

                    if (size != 0) {
                        rs.next();
                        try {
                            qntenc ="0";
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

                            // If the reference comes back blank, the scanned code is used as the
                            // reference.
                            if (artref.trim().length()==0){
                                artref=artigo;
                            }

                            if (!artigo.startsWith("22") && !artigo.startsWith("20") && LoginActivity.cortam.startsWith("S")){
                                codcor = rs.getString("codcor");
                                codtam = rs.getString("codtam");
                                Log.e("CORTAM SQL", codcor+" : T "+codtam+" TX: "+artcodiva);
                            }
                            Log.e("TX SQL", " TX: "+artcodiva);

                        } catch (NullPointerException np) {
                            np.printStackTrace();
                        }

                    } else {

                        z = "Artigo não encontrado.";

                    }
                    rs.close();
                    ps.close();
                }

            } catch (Exception ex) {

                ex.printStackTrace();
                z = "Erro - Artigo não encontrado..";

            }

            // Results reach onPostExecute through the activity fields, not through the return
            // value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {


            pDialog.dismiss();

            // z is only ever assigned string literals here, so the reference test against "" holds
            // for the empty case.
            if (z != "") {

                AppStatus.getInstance(ArmazemDocSeparacaoClienteActivity.this).Mensagem(ArmazemDocSeparacaoClienteActivity.this, z);
                inputQnt.clearFocus();
                inputCod.requestFocus();
                inputCod.selectAll();


            } else {
                // On success, the scanned code in the field is replaced by the article reference.
                inputCod.setText(artref);
            }
        }
    }


    /**
     * This only shows the progress dialog while the document is created.
     */
    private class EnviaDocumentoPHC extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(ArmazemDocSeparacaoClienteActivity.this);
            pDialog.setMessage("A Criar Documento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }


    }
}
