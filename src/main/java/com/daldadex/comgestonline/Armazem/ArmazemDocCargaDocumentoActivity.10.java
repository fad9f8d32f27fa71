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

public class ArmazemDocCargaDocumentoActivity extends AppCompatActivity {
    Connection con;
    SqlConnectionClass connectionClass;
    PreparedStatement ps;
    ResultSet rs;
    private ProgressDialog pDialog;
    public static EditText inputCod;
    EditText inputQnt;
    String z = "";
    String artref = "", artfam="", artdcr = "",artcst="0",artiva="0",artcodiva="0";
    String artigo,artigo8 = "";
    String codcor ="";
    String codtam ="";

    String qntenc = "";
    int size = 0;

    /*
     * Looks up the article typed in inputCod and fills in its reference,
     * description, cost, tax and family; sets z when the lookup fails.
     */
    class LoadArtigoSQL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ArmazemDocCargaDocumentoActivity.this);
            pDialog.setMessage("A carregar Artigo...");
            pDialog.setIndeterminate(false);
            // The dialog cannot be dismissed by the user, which blocks input until onPostExecute
            // closes it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            // Clears every result field before each lookup, so a failed or partial lookup never
            // leaves the previous article's values behind.
            qntenc = "0";artref = "";
            artdcr = "";
            artcst = "0";
            artiva = "0";
            artfam="";
            artcodiva = "0";
            artigo = inputCod.getText().toString().trim();
            artigo8 = artigo;
            // Barcodes with these prefixes carry the article code in their first digits, and may carry colour and size
            if ((artigo.startsWith("29") || artigo.startsWith("27") || artigo.startsWith("22") || artigo.startsWith("21") || artigo.startsWith("20") || artigo.startsWith("022") || artigo.startsWith("021") || artigo.startsWith("020")) && artigo.trim().length() >= 7) {

                // A 14-character code keeps its first 8 characters. With a 020/021/022 prefix it
                // keeps characters 1 to 7 instead, which drops the leading zero. For example,
                // "02212345001002" gives "2212345".
                if (artigo.length() == 14) {
                    artigo8 = artigo.substring(0, 8);
                    if(artigo.trim().substring(0, 3).startsWith("020") || artigo.trim().substring(0, 3).startsWith("021") || artigo.trim().substring(0, 3).startsWith("022")){
                        artigo8 = artigo.trim().substring(1, 8);
                    }
                } else if (artigo.length() > 6)
                    artigo8 = artigo.substring(0, 7);

                // Colour is characters 8 to 10. Size is characters 11 to 13, or 11 to 12 for a
                // 13-character code. Leading zeros are stripped, but the regex always keeps one
                // digit. For example, "22123456005012" gives colour "5" and size "12", and "000"
                // gives "0".
                if (artigo.startsWith("22") || (artigo.startsWith("20") && LoginActivity.cortam.startsWith("S"))) {
                    if (artigo.length() == 14) {
                        codcor = artigo.substring(8, 11).replaceFirst("^0+(?!$)", "");
                        codtam = artigo.substring(11, 14).replaceFirst("^0+(?!$)", "");
                    } else if (artigo.length() == 13) {
                        codcor = artigo.substring(8, 11).replaceFirst("^0+(?!$)", "");
                        codtam = artigo.substring(11, 13).replaceFirst("^0+(?!$)", "");
                    }
                } else {
                    codcor = "";
                    codtam = "";
                }
            }
            z ="";
            Log.e("CORTAM", codcor + " : T " + codtam);
            try {
                if (AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this).isServerAvailable()) {
                    connectionClass = new SqlConnectionClass();
                    con = connectionClass.CONN();
                }

                if (con == null) {
                    z = "Erro ao ligar ao server";

                } else {
                    // Values bound to the query's placeholders, in order
                    String[] params = new String[0];
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {

                        SqlConnectionClass.sqlquery = "select art_fam,art_ref,art_ref as art_dcr,'' as art_cst,floor(iva_tax) as iva_tax,iva_cod from exs,iva,art WHERE EXS.ART_REF=ART.ART_REF AND ART_IVA=IVA_COD AND EXS.ART_REF=? OR ART_CBP=? or EXS.ART_REF=(select art_ref from cba where art_cba=? or ART_CBA=?) and exs.art_cli=0 group by exs.art_ref";
                        params = new String[] {artigo, artigo8, artigo, artigo8};

                    } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        SqlConnectionClass.sqlquery = "SELECT TOP 1 art_fam,ART.art_ref,ART.art_dcr,art_cst,art_med,art_pcu,iva_tax,iva_cod FROM ART WITH (NOLOCK) LEFT JOIN IVA WITH (NOLOCK) ON ART_IVA=IVA_COD WHERE ART_REF=? OR ART_CBP=? OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA=? or ART_CBA=?)";
                        params = new String[] {artigo, artigo8, artigo, artigo8};
                    } else if (LoginActivity.dbconnector.startsWith("sage")) {
                        if (!artigo.startsWith("22") && !artigo.startsWith("20") && LoginActivity.cortam.startsWith("S"))
                            SqlConnectionClass.sqlquery = "select COALESCE(POSIdentity.ColorID,0) as codcor,COALESCE(POSIdentity.SizeID,0) as codtam,Item.FamilyID as art_fam,Item.ItemID as art_ref,ItemNames.Description as art_dcr, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, Item.TaxableGroupID as iva_cod," +
                                    "Taxrate AS IVA_TAX FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PricelineID='0' " +
                                    "inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID " +
                                    "inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT'" +
                                    " and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' left join " +
                                    "POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? " +
                                    "where  " +
                                    "(Item.ItemID=? or Item.Barcode=? " +
                                    "or Item.Barcode=? or " +
                                    "Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
                        else
                            SqlConnectionClass.sqlquery = "select Item.FamilyID as art_fam,Item.ItemID as art_ref,ItemNames.Description as art_dcr, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID and ItemSellingPrices.PricelineID='0' " +
                                    "inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID " +
                                    "inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' and TaxTable.CountryID='PRT' " +
                                    "and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' left join " +
                                    "POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? " +
                                    "where  " +
                                    "(Item.ItemID=? or Item.Barcode=? " +
                                    "or Item.Barcode=? or " +
                                    "Item.ItemID in (select ItemID from POSIdentity where POSItemID=?))";
                        // The first placeholder is the POSIdentity join, then ItemID, Barcode,
                        // Barcode again with artigo8, and finally the POSIdentity subquery.
                        params = new String[] {artigo, artigo, artigo, artigo8, artigo};

                    } else if (LoginActivity.dbconnector.startsWith("phc")) {
                        SqlConnectionClass.sqlquery = "select st.familia as art_fam,st.ref as art_ref,st.design as art_dcr, CAST(ROUND(st.epcusto,3) AS DECIMAL(15,3)) AS art_cst, CAST(ROUND(st.epcpond,3) AS DECIMAL(15,3)) AS art_med, CAST(ROUND(st.epcult,3) AS DECIMAL(15,3)) AS art_pcu, st.tabiva as iva_cod,taxasiva.taxa AS iva_tax FROM st inner join taxasiva on st.tabiva=taxasiva.codigo where (st.ref=? or st.ref in (select ref from bc where codigo=?))";
                        params = new String[] {artigo, artigo};
                    }
                    Log.e("Query", SqlConnectionClass.sqlquery);
                    ps = null;
                    ps = con.prepareStatement(SqlConnectionClass.sqlquery);
                    // JDBC placeholders are 1-based, so params[0] binds to placeholder 1.
                    for (int i = 0; i < params.length; i++) {
                        ps.setString(i + 1, params[i]);
                    }
                    rs = null;
                    rs = ps.executeQuery();

                    // This branch peeks with next() and then steps back with previous(), so the
                    // rs.next() below lands on the same first row.
                    if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
                        size = 0;
                        if (rs.next()) {
                            size = 1;
                            rs.previous();
                        }
                    } else {
                        size = 0;
                        // isBeforeFirst() is false when the result set has no rows, so size stays
                        // 0 and the article counts as not found.
                        if (rs.isBeforeFirst()) {
                            size = 1;
                        }
                    }
                    if (size != 0) {
                        // Only the first matching row is read, even when several codes match.
                        rs.next();
                        try {
                            qntenc = "0";
                            artref = "";
                            artdcr = "";
                            artcst = "0";
                            artiva = "0";
                            artfam="";
                            artcodiva = "0";
                            artref = rs.getString("art_ref");
                            artdcr = rs.getString("art_dcr");
                            // The cost comes from the art_pcu column, not from art_cst.
                            artcst = rs.getString("art_pcu").trim();
                            artiva = rs.getString("iva_tax").trim();
                            artcodiva = rs.getString("iva_cod").trim();
                            artfam = rs.getString("art_fam").trim();
                            // Falls back to the code as typed when the row has an empty reference.
                            if (artref.trim().length() == 0) {
                                artref = artigo;
                            }
                            // Only the query chosen under this same condition (prefix not 20/22,
                            // cortam starting with "S") selects codcor and codtam. For scanned
                            // 20/22 codes, colour and size were already cut from the code itself.
                            if (!artigo.startsWith("22") && !artigo.startsWith("20") && LoginActivity.cortam.startsWith("S")) {
                                codcor = rs.getString("codcor");
                                codtam = rs.getString("codtam");
                                Log.e("CORTAM SQL", codcor + " : T " + codtam + " TX: " + artcodiva);

                            }
                            Log.e("TX SQL", " TX: " + artcodiva);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else {
                        z = "Artigo não encontrado.";
                    }
                    rs.close();
                    ps.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
                z = "Erro - Artigo não encontrado..";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            // A non-empty z means the lookup failed. Focus goes back to the code field with its
            // text selected, so the next scan or typing replaces it.
            if (z != "") {
                AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this);
                AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, z);
                inputQnt.clearFocus();
                inputCod.requestFocus();
                inputCod.selectAll();

            } else {
                // On success the typed or scanned code is replaced by the article reference that
                // was found.
                inputCod.setText(artref);
            }
        }
    }

}
