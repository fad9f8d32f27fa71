package com.daldadex.comgestonline;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArmazemDocSeparacaoClienteActivity extends AppCompatActivity {
	
	SqlConnectionClass connectionClass;
	private SQLiteDatabase database;
	private ProgressDialog pDialog;
	PreparedStatement ps;
	ResultSet rs;
	Statement s;
	
	int descarga = 0;
	String z = "";
	String clicod = "";
	String sepdocori = "";
	String erros = "";
	int erro = 0;
	
    SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	
	DatabaseHandler db = DatabaseHandler.getInstance( this );
	
	/**
	 * Downloads the separation lines for clicod and sepdocori into the local tabmov table as tipo
	 * SC, and then reloads the lines.
	 */
	public class SyncDocumentosSQL extends AsyncTask<String, String, String> {
		
 		@Override
          protected void onPreExecute() {
              super.onPreExecute(); 
              pDialog = new ProgressDialog(ArmazemDocSeparacaoClienteActivity.this);
              pDialog.setMessage("A Receber Dados...");
              pDialog.setIndeterminate(false);
              pDialog.setCancelable(false);
              pDialog.show();
          }

 		 @Override
 		 protected String doInBackground(String... args) {
			 Integer integer = 0;
			 // Lock the screen orientation while the sync runs
			 if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
		  		  
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					
				} else {
	    		 	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
			    	int rotation = display.getRotation();

			    	if (rotation == Surface.ROTATION_90){
			    		
			    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			    	
			    	 } else {
			    		 
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			 	    }
			 	}
				
		         connectionClass = new SqlConnectionClass();
		         Connection conn = connectionClass.CONN();
	             // Set to "1" for the length of the sync and reset in onPostExecute, which runs
	             // even when doInBackground returns early from the catch below.
	             MainScreenActivity.runningsync = "1";
	             
	             database = db.getWritableDatabase();
	             // Runs before the connection is checked, so the profile's earlier SC rows are
	             // removed even when the download then fails. The rows inserted below use tipo SC,
	             // so a repeat sync replaces them rather than adding duplicates.
	             database.delete("tabmov", "dbprofile LIKE ? and tipo='SC'", new String[]{LoginActivity.dbprofile});
	             
		         ps = null;
		         rs = null;
		         erro = 0;
		         
		        try{  
		      if (conn == null)
		      {
		          z = "Erro ao ligar ao SQL server";
		          Log.e("Log", z);
		          
		        }
		      else
		      {
		  
		           z = "Recebendo Dados";
		           publishProgress(z);
		           Log.e("Log", z);
		           
		            List<Object> params = new ArrayList<Object>();
		            
		            if (LoginActivity.dbconnector.startsWith("3bcmysql")) {
		            	
		            	// LIN_CIVA is the price with tax, for example 10.00 at LIN_IVA 23 gives
		            	// 12.30.
		            	SqlConnectionClass.sqlquery = "SELECT LIN_TDC as SERIE, LIN_NUM,LIN_TDC,ART_REF,LIN_DCR, ROUND(LIN_QNT,2) AS LIN_QNT, " +
		            			"ROUND(LIN_PRC*(LIN_IVA/100)+LIN_PRC,2) AS LIN_CIVA, ROUND(LIN_PRC,2) AS LIN_PRC, " +
		            			"ROUND(LIN_DSC,2) AS LIN_DSC, ROUND((LIN_TOT),2) AS LIN_TOT, ROUND((LIN_TOT),2) AS LIN_VBASE, " +
		            			"ROUND((LIN_TOT*(LIN_IVA/100)),2) AS LIN_VIVA, LIN_IVA, LIN_ENT, CLI_NOM AS LIN_NOMEENT, LIN_DAT, " +
		            			"ROUND(LIN_CST,2) AS LIN_CST, LIN_LIN, lin.ESTADO FROM lin,cli WHERE " +
		            			"substr(LIN_TDC,1,4)= ? and substr(LIN_TDC,5,2)= ? AND CLI_COD=LIN_ENT order by LIN_CHV ";
		            	params.add(LoginActivity.dbserie.trim().substring(0, 4));
		            	// Pads the seller code to two digits to match characters 5 and 6 of
		            	// LIN_TDC, for example "7" becomes "07". A non-numeric code or a series
		            	// shorter than four characters throws here and ends in the outer catch.
		            	params.add(String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor)));
		            
		            } else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
		            	
		            	SqlConnectionClass.sqlquery = "SELECT LIN_TDC as SERIE, LIN_NUM,LIN_TDC,ART_REF,LIN_DCR, ROUND(LIN_QNT,2) AS LIN_QNT, " +
		            			"ROUND(LIN_PRC*(LIN_IVA/100)+LIN_PRC,2) AS LIN_CIVA, ROUND(LIN_PRC,2) AS LIN_PRC, " +
		            			"ROUND(LIN_DSC,2) AS LIN_DSC, ROUND((LIN_TOT),2) AS LIN_TOT, ROUND((LIN_TOT),2) AS LIN_VBASE, " +
		            			"ROUND((LIN_TOT*(LIN_IVA/100)),2) AS LIN_VIVA, LIN_IVA, LIN_ENT, CLI_NOM AS LIN_NOMEENT, LIN_DAT, " +
		            			"ROUND(LIN_CST,2) AS LIN_CST, LIN_LIN, '0' as ESTADO FROM lin,cli WHERE " +
		            			"Substring(LIN_TDC,1,4)= ? and Substring(LIN_TDC,5,2)= RIGHT('00'+CAST(? AS VARCHAR(2)),2) AND CLI_COD=LIN_ENT order by LIN_CHV ";
		            	params.add(LoginActivity.dbserie.trim().substring(0, 4));
		            	params.add(Integer.valueOf(Integer.parseInt(LoginActivity.dbvendedor.trim())));
		            	
		            } else if (LoginActivity.dbconnector.startsWith("sage")) {
		            	// A cortam value starting with "S" selects the variant that also returns
		            	// ColorID and SizeID.
		            	if (LoginActivity.cortam.startsWith("S")) {
			            SqlConnectionClass.sqlquery = "SELECT  TransSerial AS SERIE, TransDocNumber AS LIN_NUM, TransDocument AS LIN_TDC, SaleTransactionDetails.ItemID AS ART_REF, " +
			            			"SaleTransactionDetails.Description AS LIN_DCR, CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT, CAST(ROUND(TaxIncludedPrice,2) AS DECIMAL(10,2)) AS LIN_CIVA, " +
			            			"CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC, CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC, " +
			            			"CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT, CAST(ROUND((TotalNetAmount),2) AS DECIMAL(10,2)) AS LIN_VBASE, " +
			            			"CAST(ROUND((TotalTaxAmount),2) AS DECIMAL(10,2)) AS LIN_VIVA, TaxableGroupID AS LIN_IVA, SaleTransactionDetails.PARTYID AS LIN_ENT, Customer.OrganizationName AS LIN_NOMEENT, " +
			            			"CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,120) AS LIN_DAT, ROUND(ItemAverageUnitPrice,2) AS LIN_CST, LineItemID AS LIN_LIN, '0' AS ESTADO, ColorID, SizeID " + 
			            			" FROM SaleTransactionDetails,Customer WHERE SaleTransactionDetails.PartyID=Customer.PartyID and TransSerial=? and TransDocument=?  order by TransDocNumber ";
			            params.add(LoginActivity.dbserie.trim());
			            params.add(LoginActivity.dbcodenc.trim());
			            
		            	} else {
			                SqlConnectionClass.sqlquery = "SELECT  TransSerial AS SERIE, TransDocNumber AS LIN_NUM, TransDocument AS LIN_TDC, SaleTransactionDetails.ItemID AS ART_REF, " +
		            			"SaleTransactionDetails.Description AS LIN_DCR, CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT, CAST(ROUND(TaxIncludedPrice,2) AS DECIMAL(10,2)) AS LIN_CIVA, " +
		            			"CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC, CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC, " +
		            			"CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT, CAST(ROUND((TotalNetAmount),2) AS DECIMAL(10,2)) AS LIN_VBASE, " +
		            			"CAST(ROUND((TotalTaxAmount),2) AS DECIMAL(10,2)) AS LIN_VIVA, TaxableGroupID AS LIN_IVA, SaleTransactionDetails.PARTYID AS LIN_ENT, Customer.OrganizationName AS LIN_NOMEENT, " +
		            			"CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,120) AS LIN_DAT, ROUND(ItemAverageUnitPrice,2) AS LIN_CST, LineItemID AS LIN_LIN, '0' AS ESTADO " + 
		            			" FROM SaleTransactionDetails,Customer WHERE SaleTransactionDetails.PartyID=Customer.PartyID and TransSerial=? and TransDocument=?  order by TransDocNumber ";
			                params.add(LoginActivity.dbserie.trim());
			                params.add(LoginActivity.dbcodenc.trim());
		            		
		            	}
		            	
		            } else if (LoginActivity.dbconnector.startsWith("phc")) {
		            	 
			            	// The UPDATE and the SELECT run as one statement, so bind order is
			            	// UPDATE first (bi.no, bi.ndos), then SELECT (bo.no, bo.ndos). The
			            	// UPDATE fills an empty bi.codigo from st.codigo before the SELECT
			            	// reads it as artcba. Rows are limited to open, non-cancelled
			            	// documents whose lines still have quantity left to separate
			            	// (qtt<>qtt2). qttparcial is the composite quantity divided by the
			            	// parent row's quantity, for example 6 over 2 gives 3.00. chavecmp is
			            	// lrecno only when more than one row shares it, otherwise 'X'.
			            	SqlConnectionClass.sqlquery  = "Update bi set codigo=st.codigo from st where bi.ref=st.ref and bi.codigo='' and bi.no=? and bi.ndos=?; "+
			            			"SELECT bi.codigo as artcba,CASE WHEN composto=1 and (select count(lrecno) from bi as a where a.lrecno=bi.lrecno and a.bostamp=bi.bostamp)>1 THEN CAST(qtt/(select qtt from bi as a where a.composto=0 and a.lrecno=bi.lrecno and a.bostamp=bi.bostamp) as decimal(7,2)) else '0' END as qttparcial,CASE WHEN (select count(lrecno) from bi as a where a.lrecno=bi.lrecno and a.bostamp=bi.bostamp and len(lrecno)>0)>1 THEN lrecno else 'X' END as chavecmp,composto,lordem as linha,bo.bostamp as chavedoc,bi.bistamp as chavelin,CAST(bi.qtt-bi.qtt2 as decimal(7,2)) as artqnt,CAST(bi.qtt as decimal(7,2)) as artqntenc,bi.ref as artref,bi.design as artdcr FROM bo inner join bo2 on bo.bostamp=bo2.bo2stamp inner join bi on bo.bostamp=bi.bostamp where bi.qtt>0 and bi.ref<>'' and qtt<>qtt2 and bo.fechada=0 and bo2.anulado=0 and bo.no=? and bo.ndos=? order by bi.bostamp,lordem ASC" ;
			            	// Each value is added twice because it fills both the UPDATE and the
			            	// SELECT placeholders, in that order.
			            	params.add(clicod);
			            	params.add(sepdocori);
			            	params.add(clicod);
			            	params.add(sepdocori);
			            	
		            } else if (LoginActivity.dbconnector.startsWith("eticadata")) {
		            	
		            	SqlConnectionClass.sqlquery  = "XXX";

		            } else if (LoginActivity.dbconnector.startsWith("primavera")) {
		            	
		            	SqlConnectionClass.sqlquery  = "XXX";

		            } else if (LoginActivity.dbconnector.startsWith("wintouch")) {
		            	SqlConnectionClass.sqlquery  = "XXX";
		            } 	
		            
		              Log.e("Query", SqlConnectionClass.sqlquery);
		              ps = conn.prepareStatement(SqlConnectionClass.sqlquery);
		              for (int i = 0; i < params.size(); i++) {
		            	  ps.setObject(i + 1, params.get(i));
		              }
		              rs = ps.executeQuery();
		        		
		        	    z = "Integrando Dados";
		                publishProgress(z);
				        Log.e("Log", z);
				        
		              descarga = 0;
		        		
		              try {
		        		   	
		              // All inserts are committed together when the loop finishes.
		              database.beginTransaction();
		        	       
		  		   // The column names read below are the aliases produced by the phc query
		  		   // (chavelin, chavedoc, artref and so on).
		  		   while (rs.next()) {
		  		   // A failing row is caught here so it does not abort the rest of the loop or the
		  		   // transaction.
		  		   try {
			           ContentValues cv  = new ContentValues();
			              cv.put("movcor", rs.getString("chavelin").trim());
			              cv.put("movtam", rs.getString("chavedoc").trim());
			              cv.put("artigo", rs.getString("artref").trim()); 
			              cv.put("descricao",rs.getString("artdcr").trim());
			              // Holds bi.qtt minus bi.qtt2, the quantity still to separate. The picked
			              // quantity starts at 0.
			              cv.put("qntenc", rs.getString("artqnt").trim());
			              cv.put("quantidade",integer);
			              cv.put("estado","9");
			              cv.put("tipo","SC");
			              cv.put("lote","");
			              cv.put("validade","");
			              cv.put("origem",rs.getString("linha").trim());
			              // Several columns are reused: destino holds the composite key, taxaiva
			              // holds qttparcial and desconto holds composto.
			              cv.put("destino",rs.getString("chavecmp").trim());
			              cv.put("referencia",rs.getString("artcba").trim());
			              cv.put("taxaiva",rs.getString("qttparcial").trim());
			              cv.put("desconto",rs.getString("composto").trim());
			              cv.put("custo",integer);
			              cv.put("custociva","");
			              cv.put("valiva","");
			              cv.put("valbase","");
			              cv.put("valtotal","");
			              cv.put("datadoc","");
			              cv.put("nif","");
			              cv.put("picking","");
			              cv.put("codiva","");
			              cv.put("documento","");
			              cv.put("entidade","");
			              cv.put("operador","");
			              cv.put("dbprofile", LoginActivity.dbprofile);
			              
			               database.insert("tabmov", null, cv);
		 				   descarga = 1;
		  		           
		  		   } catch (Exception e) {
		  			
		  			LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir documentos - "+ rs.getString("chavedoc").trim() +" : "+  rs.getString("numlin").trim() +" - " + e.getMessage());
		  		    
		  			// Only the first error adds a message, so the summary shows each kind at most
		  			// once however many rows fail.
		  			if (erro == 0) {
	   	   	    		   	 erros += "Erro ao atualizar documentos\n";
	   	   	    		   	 erro = 1;
	   	   	    		 
		  			}
		  		   }
		  		   }
		        		   database.setTransactionSuccessful();
		        	       database.endTransaction();
		        	       
		        	       } catch (Exception e) {
			  					LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir/atualizar os dados - "+ e.getMessage());
			  					
				  				if (erro == 0) {
				   	    		   	 erros +=  "Erro ao atualizar dados\n";
				   	    		   	 erro = 1;
				   	    		 }
				  					
				  			} 

		          }

		          }catch (Exception e) {
		          	z = "Não foram devolvidos resultados DOC" ;
		              Log.e("Log", z);
		    		  descarga = 0;
		              return z;
		              }
		           database.close();
			         
		      try {
		  			
			    	    if (rs != null) rs.close();
			    	    if (ps != null) ps.close();
			        	if (conn != null) conn.close();
		      } catch (SQLException e) {
			    	    e.printStackTrace();
		      }
		           
		     Log.e("Log Final", z);
		     return z;
		    }

	  @Override
	  protected void onProgressUpdate(String... values) {
		  	
        super.onProgressUpdate(values);  
        // Shows the field z, which holds the same text that was passed to publishProgress.
        pDialog.setMessage(z);						
     }
	  
	@Override
	protected void onPostExecute(String msgErro) {
        super.onPostExecute(msgErro);
               
          pDialog.dismiss();
		 
		   // The message depends only on the erro flag, not on the returned string.
		   if (erro == 0) {
		  AppStatus.Mensagem(ArmazemDocSeparacaoClienteActivity.this,"Sincronização Concluida com Sucesso.");

		   } else {
		    	   AppStatus.Mensagem(ArmazemDocSeparacaoClienteActivity.this, erros);
		    	   descarga = 0;
		    	   
		       }
		   releaseWakeLock();
		   MainScreenActivity.runningsync = "0";
           
           AppStatus.Ok(ArmazemDocSeparacaoClienteActivity.this);
           
           CarregaLinhas();
           
       }
   
   }
   

}
