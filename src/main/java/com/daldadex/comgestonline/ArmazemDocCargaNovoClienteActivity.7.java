package com.daldadex.comgestonline;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.EditText;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ArmazemDocCargaNovoClienteActivity extends AppCompatActivity{
	
    ResultSet rs = null;
    
	Connection con;
	SqlConnectionClass connectionClass;
	// Controles do layout
	public static EditText inputCod; //Codigo artigo
	String artigo,qntenc="",artref="",artdcr="",artcst="0",artiva="0",artcodiva="0",artfam="";
	EditText inputQnt; // Quantidade
    // pDialog
    private ProgressDialog pDialog;		    
    PreparedStatement ps = null;
	int size;
    String artigo8="",codcor="",codtam="";
    // Mensagem de erro da pesquisa de artigo
    String z = "";
	 /** 
	    * Procura artigo através do codigo inserido, e obtem ref artigo, dscr artigo, cor e tamanho
	    * 
	    **/
	   class LoadArtigoSQL extends AsyncTask<String, String, String> {
	       @Override
	       protected void onPreExecute() {
	           super.onPreExecute();

	           pDialog = new ProgressDialog(ArmazemDocCargaNovoClienteActivity.this);
	           pDialog.setMessage("A carregar Artigo...");
	           pDialog.setIndeterminate(false);
	           // The dialog cannot be cancelled. It blocks input until onPostExecute dismisses it.
	           pDialog.setCancelable(false);
	           pDialog.show();
	       }	       

	       protected String doInBackground(String... args) {
	        	// All fields are cleared before each lookup so values from the previous article
	        	// are not carried over.
	        	qntenc="0";artref="";artdcr="";artcst="0";artiva="0";artfam="";artcodiva="0";

	       	artigo=inputCod.getText().toString().trim();
	       	artigo8=artigo;
	      	// Codes starting with 29, 27, 22 or 20 and at least 7 characters long are treated as
	      	// barcodes that carry extra digits. artigo8 keeps only the base code: the first 8
	      	// characters when the code is 14 long, otherwise the first 7. For example,
	      	// "22123456001002" gives "22123456".
	      	if ( (artigo.startsWith("29") || artigo.startsWith("27") || artigo.startsWith("22") || artigo.startsWith("20") )  && artigo.trim().length()>=7){
		       	   if (artigo.length()==14){
		       		artigo8=artigo.substring(0, 8);
		       	   }
	       		else {
	       			if (artigo.length()>6) artigo8=artigo.substring(0, 7);
	       		}
	       		// Colour and size are only cut out of the code for prefix 22, or for prefix 20
	       		// when LoginActivity.cortam starts with "S". For "22123456001002", codcor comes
	       		// from characters 8-11 ("001") and codtam from 11-14 ("002").
	       		if (artigo.startsWith("22") || (artigo.startsWith("20") && LoginActivity.cortam.startsWith("S"))){
	       			if (artigo.length()==14){
	       				// The regex removes leading zeros but keeps the last character, so "001"
	       				// becomes "1" and "000" becomes "0", never an empty string.
	       				codcor=artigo.substring(8,11).replaceFirst("^0+(?!$)", ""); // Tirar zeros a esquerda
	       				codtam=artigo.substring(11,14).replaceFirst("^0+(?!$)", "");
	       			}
	       			else {
		       			// In a 13-character code the size takes only two digits (characters
		       			// 11-13).
		       			if (artigo.length()==13){
		       				codcor=artigo.substring(8,11).replaceFirst("^0+(?!$)", "");
		       				codtam=artigo.substring(11,13).replaceFirst("^0+(?!$)", "");
		       			}
	       			}
	       		} else {
	       			codcor="";codtam="";
	       		}
	       	}
	      	z="";
	      	Log.e("CORTAM",codcor + " : T " + codtam );
	           try{
	           	//******** 01. LIGAR A BD **********
	           	if (con==null && AppStatus.getInstance(ArmazemDocCargaNovoClienteActivity.this).isServerAvailable()) {
	      	       connectionClass = new SqlConnectionClass();        // Initialize the object connection
	      	       	con = connectionClass.CONN(); // Att the object connection with the connection class object
	      	    }
		        //******** 02. VERIFICAR LIGACAO SELECT E ERROS **********
	           	if (con == null) {
	                   z = "Erro ao ligar ao server"; // Erro de comunicação
	           	}
	           	else { // se nao houver erros
	           		//******** 03. LIGAÇÃO OK **********
	           		// Valores dos parametros da query, pela ordem dos '?'
	           		String[] parametros = new String[0];
	           		if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
	    				SqlConnectionClass.sqlquery="select art_fam,art_ref,art_ref as art_dcr,'' as art_cst,floor(iva_tax) as iva_tax,iva_cod from exs,iva,art "
	    						+ "WHERE EXS.ART_REF=ART.ART_REF AND ART_IVA=IVA_COD AND EXS.ART_REF=? OR ART_CBP=? "
	    								+ "or EXS.ART_REF=(select art_ref from cba where art_cba=? " 
	    		       					+ "or ART_CBA=?) and exs.art_cli=0 group by exs.art_ref"; 
	    				// The values follow the order of the '?' in the query: code, base code,
	    				// code, base code.
	    				parametros = new String[] {artigo, artigo8, artigo, artigo8};
	        			}
	           		else {
		        		if (LoginActivity.dbconnector.startsWith("3bcsql")) {
		        			SqlConnectionClass.sqlquery="SELECT TOP 1 art_fam,ART.art_ref,ART.art_dcr,art_cst,art_med,art_pcu,iva_tax,iva_cod FROM ART WITH (NOLOCK) LEFT JOIN IVA WITH (NOLOCK) ON ART_IVA=IVA_COD WHERE ART_REF=? "
		        					+ "OR ART_CBP=? "
		        					+ "OR ART_REF=(SELECT ART_REF FROM CBA WHERE ART_CBA=? or ART_CBA=?)";
		        			parametros = new String[] {artigo, artigo8, artigo, artigo8};
		        			}
		        		else {
		        			if (LoginActivity.dbconnector.startsWith("sage")) {
		        					if (artigo.startsWith("22") || artigo.startsWith("20") || !LoginActivity.cortam.startsWith("S")){ // Sem cores e tamanhos
		        					SqlConnectionClass.sqlquery="select Item.FamilyID as art_fam,Item.ItemID as art_ref,ItemNames.Description as art_dcr, "
		        							+ "CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, "
		        							+ "CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, "
		        							+ "CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, "
		        							+ "Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX "
		        							+ "FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID "
		        							+ "and ItemSellingPrices.PricelineID='0' "
		        							+ "inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' "
		        							+ "inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID "
		        							+ "inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' "
		        							+ "and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' "		        							
		        							+ "left join POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? "		        							
		        							+ "where  (Item.ItemID=? or Item.Barcode=? or Item.Barcode=? "
		        							+ "or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?"
		        							+ "))";
		        				}
		        					else { // Com cores e tamanhos
		        						SqlConnectionClass.sqlquery="select COALESCE(POSIdentity.ColorID,0) as codcor,COALESCE(POSIdentity.SizeID,0) as codtam,Item.FamilyID as art_fam,"
		        								+ "Item.ItemID as art_ref,ItemNames.Description as art_dcr, "
			        							+ "CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS art_cst, "
			        							+ "CAST(ROUND(ItemSellingPrices.UnitPrice,3) AS DECIMAL(15,3)) AS ART_MED, "
			        							+ "CAST(ROUND(Item.AverageCostPrice,3) AS DECIMAL(15,3)) AS ART_PCU, "
			        							+ "Item.TaxableGroupID as iva_cod,Taxrate AS IVA_TAX "
		        								+ "FROM Item inner join ItemSellingPrices on ItemSellingPrices.SizeID=0 and Item.ItemID=ItemSellingPrices.ItemID "
			        							+ "and ItemSellingPrices.PricelineID='0' "
			        							+ "inner join ItemNames on Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' "
			        							+ "inner join  taxablegrouprules on item.TaxableGroupID=TaxableGroupRules.TaxableGroupID "
			        							+ "inner join TaxTable on taxablegrouprules.taxgroupid=TaxTable.Taxgroupid and TaxTable.TaxRegionID='CON' "
			        							+ "and TaxTable.CountryID='PRT' and taxablegrouprules.TaxSequenceID=Taxtable.TaxSequenceID and TaxTable.taxgroupid='IVA' "		        							
			        							+ "left join POSIdentity on Item.ItemID=POSIdentity.ItemID and POSIdentity.PosItemID=? "		        							
			        							+ "where  (Item.ItemID=? or Item.Barcode=? or Item.Barcode=? "
			        							+ "or Item.ItemID in (select ItemID from POSIdentity where POSItemID=?"
			        							+ "))";
			        				}
		        					// The Sage order is POSItemID, ItemID, Barcode, Barcode (base
		        					// code), then the POSIdentity subquery.
		        					parametros = new String[] {artigo, artigo, artigo, artigo8, artigo};
		        			} else if (LoginActivity.dbconnector.startsWith("phc")) {
			        			SqlConnectionClass.sqlquery="select st.familia as art_fam,st.ref as art_ref,st.design as art_dcr, "
			        					+ "CAST(ROUND(st.epcusto,3) AS DECIMAL(15,3)) AS art_cst, "
			        					+ "CAST(ROUND(st.epcpond,3) AS DECIMAL(15,3)) AS art_med, "
			        					+ "CAST(ROUND(st.epcult,3) AS DECIMAL(15,3)) AS art_pcu, "
			        					+ "st.tabiva as iva_cod,taxasiva.taxa AS iva_tax "
			        					+ "FROM st inner join taxasiva on st.tabiva=taxasiva.codigo "
			        					+ "where (st.ref=? " 
			        					+ "or st.ref in (select ref from bc where codigo=?"
			        					+ "))"; 
			        			// PHC matches the full code against st.ref and the bc barcode
			        			// table.
			        			parametros = new String[] {artigo, artigo};
								}
		        		}
	           		}
	           		Log.e("Query",SqlConnectionClass.sqlquery);
	               ps = null;
	               ps= con.prepareStatement(SqlConnectionClass.sqlquery);
	               for (int i = 0; i < parametros.length; i++) {
	            	   ps.setString(i + 1, parametros[i]);
	               }
	               rs = null;
	               rs = ps.executeQuery();
	                //******** 04. DEFINIR CODIGO RESULTADO **********
	               	if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
	               		size=0;
	               		// This only tests whether there is a row. previous() moves back so that
	               		// the next() at 176 lands on that same first row again.
	               		while(rs.next()) {
	               			size=1;
	               			rs.previous();
	               		    break;
	               		}
	    			}// Resultado a apresentar
	    			else{
	    				// isBeforeFirst() is true only when the result has at least one row that
	    				// has not been read yet.
	    				if (rs.isBeforeFirst()) {size=1;}
	    			}
	               	if (size!=0){ // Se existe artigo
	                   // Only the first row is used. Later matches are ignored.
	                   rs.next();
			              try{
				              	// The fields are reset again so that, if a null column stops the
				              	// reads below, the fields not yet read keep their defaults.
				              	qntenc="0";artref="";artdcr="";artcst="0";artiva="0";artfam="";artcodiva="0";
				      		    artref = rs.getString("art_ref");
				      		    artdcr = rs.getString("art_dcr");
				      		    // The cost comes from the art_pcu column, not art_cst.
				      		    artcst = rs.getString("art_pcu").trim();
				      		    artiva = rs.getString("iva_tax").trim();
				      		    artcodiva = rs.getString("iva_cod").trim();
				      		    artfam = rs.getString("art_fam").trim();
				      		    // If the reference is empty, the code that was typed or scanned is
				      		    // kept.
				      		    if (artref.trim().length()==0) artref=artigo;
				      		    // This matches the condition at 105 that picks the Sage query with
				      		    // colours and sizes. In that case codcor and codtam come from the
				      		    // result instead of the code.
				      		    if (! artigo.startsWith("22") && ! artigo.startsWith("20") && LoginActivity.cortam.startsWith("S")){
					      		    codcor = rs.getString("codcor");
					      		    codtam = rs.getString("codtam");
					      		   Log.e("CORTAM SQL",codcor + " : T " + codtam  + " TX: " + artcodiva);
				      		    }
				      		 Log.e("TX SQL"," TX: " + artcodiva);
			              }
			          catch(NullPointerException e) {
						   e.printStackTrace();
					  }
	               }
	           	
	               // Error no resultado
	               else {z = "Artigo n\u00e3o encontrado.";
                   
	               }
	               rs.close();
	               ps.close();
	           	} //if CHK CONNECTION //******** 03. LIGAÇÃO OK **********
	           }
		       	catch (Exception e) {
		       		e.printStackTrace();
		       		// Any SQL or connection failure is shown as "article not found", replacing any
		       		// earlier message.
		       		z = "Erro - Artigo n\u00e3o encontrado..";
		       		
		       	}
	           return null;
	        }
	       @Override
	        protected void onPostExecute(String r) {          
	           pDialog.dismiss();
	           // A message in z means the lookup failed. Focus goes back to the code field with
	           // its text selected, so the next scan replaces it.
	           if(z!=""){
		    		// Mostrar mensagem de erro
		    		AppStatus.getInstance(ArmazemDocCargaNovoClienteActivity.this);
		    		AppStatus.Mensagem(ArmazemDocCargaNovoClienteActivity.this, z);
		    		inputQnt.clearFocus();
		    		inputCod.requestFocus();
		    		inputCod.selectAll();
		    	}		    	
		    	else{		    		
		    		// On success the code field shows the resolved article reference instead of
		    		// the scanned code.
		    		inputCod.setText(artref);
		    	}
	       }
	   }
	   
    /**
     *  ASYNCTASK PARA EXECUCAO NO PHC
     **/
    
    private class EnviaDocumentoPHC extends AsyncTask<String, String, String> {
    	// Iniciar pDialog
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
