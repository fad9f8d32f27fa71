package com.daldadex.comgestonline;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static fields below hold the session values shared by the save request: device id, company
 * and database profile.
 */
public class LoginActivity extends ListActivity {
	
	// json object
	JSONObject json;
	private ProgressDialog pDialog;
	int success;
	int status = 0;
	// JSON Parser
	JSONParser jParser;
	/**
	 * The key read from the server response. It must match the "success" checked with has() before
	 * it.
	 */
	private static String TAG_SUCCESS = "success";
	
	/**
	 * Compared with verificacao after saving. Both must be set before a run with status 1 reaches
	 * onPostExecute.
	 */
	public static Date ontem = null;
	public static Date verificacao = null;
	
	/**
	 * These start empty, and empty strings are what get sent if they have not been filled before
	 * the save request.
	 */
	public static String meuimei = "";
	public static String empresa = "";
	public static String dbprofile = "";
	
	LinearLayout rootLayout;
	
	// Local BD
    private DatabaseHandler db;


	
	 //Async Task SavePreferences class
    class SavePreferences extends AsyncTask<String, String, String> {

    /**
   	* Before starting background thread Show Progress Dialog
   	* */
   	@Override
   	protected void onPreExecute() {
   		super.onPreExecute();
   		// A new dialog is created for each run and kept in the field so that onPostExecute can
   		// dismiss it.
   		pDialog = new ProgressDialog(LoginActivity.this);
   		pDialog.setMessage("Estamos quase...");
   		pDialog.setIndeterminate(false);
   		// Not cancelable, so the dialog stays up until the request finishes and onPostExecute
   		// dismisses it.
   		pDialog.setCancelable(false);
   		pDialog.show();
   	}

   	/**
   	* Sending the preferences to the server
   	* */
   	@Override
   	protected String doInBackground(String... args) {
           List<NameValuePair> params2 = new ArrayList<NameValuePair>();
           
           // Update myquery
           DatabaseHandler.myquery = "SELECT  * FROM preferences where dbprofile = '"+dbprofile+"' ";
           System.out.println(DatabaseHandler.myquery);
           // An empty map, not null, is what selects the SharedPreferences branch below.
           HashMap<String, String> prefutilizador = db.getPrefDetails();
           SharedPreferences prefs;
        	   // A non-empty row from the local database takes priority. SharedPreferences are
        	   // read only when that map is empty.
        	   if(prefutilizador.size()!=0){
          try {
        		         System.out.println("Estou a ler dados de preferencias");
        		         System.out.println(prefutilizador.get("empnome"));
        				 
        				 // Both branches send the same parameter names in the same order. When a
        				 // preference is added, add it to both lists. A key absent from the map
        				 // still adds its pair, with a null value.
        				 params2.add(new BasicNameValuePair("prefUsername", prefutilizador.get("prefUsername")));
        				 params2.add(new BasicNameValuePair("prefFiltroArtigosPrc",prefutilizador.get("prefFiltroArtigosPrc")));
        				 params2.add(new BasicNameValuePair("preflinhapreco",prefutilizador.get("preflinhapreco")));
        				 params2.add(new BasicNameValuePair("prefSepdocori", prefutilizador.get("prefSepdocori")));
        				 params2.add(new BasicNameValuePair("prefSepdocdest", prefutilizador.get("prefSepdocdest")));
        				 params2.add(new BasicNameValuePair("prefSeparmori", prefutilizador.get("prefSeparmori")));
        				 params2.add(new BasicNameValuePair("prefSeparmdest", prefutilizador.get("prefSeparmdest")));
        				 params2.add(new BasicNameValuePair("prefCrgdocori", prefutilizador.get("prefCrgdocori")));
        				 params2.add(new BasicNameValuePair("prefCrgdocdest", prefutilizador.get("prefCrgdocdest")));
        				 params2.add(new BasicNameValuePair("prefCrgarmori", prefutilizador.get("prefCrgarmori")));
        				 params2.add(new BasicNameValuePair("prefCrgarmdest", prefutilizador.get("prefCrgarmdest")));
        				 params2.add(new BasicNameValuePair("prefEtiqprod", prefutilizador.get("prefEtiqprod")));
        				 params2.add(new BasicNameValuePair("prefProddocori",prefutilizador.get("prefProddocori")));
        				 params2.add(new BasicNameValuePair("prefTransdocori",prefutilizador.get("prefTransdocori")));
        				 params2.add(new BasicNameValuePair("prefProddocdest",prefutilizador.get("prefProddocdest")));
        				 params2.add(new BasicNameValuePair("prefTransdocdest",prefutilizador.get("prefTransdocdest")));
        				 params2.add(new BasicNameValuePair("prefProdfichatec", prefutilizador.get("prefProdfichatec")));
        				 
        				 params2.add(new BasicNameValuePair("prefSatdocori", prefutilizador.get("prefSatdocori")));
        				 params2.add(new BasicNameValuePair("prefSatseppede",prefutilizador.get("prefSatseppede")));
        				 params2.add(new BasicNameValuePair("prefSatsepqnt",prefutilizador.get("prefSatsepqnt")));

        				 params2.add(new BasicNameValuePair("prefPickingPreco", prefutilizador.get("prefPickingPreco")));
        				 params2.add(new BasicNameValuePair("prefPedeDoc", prefutilizador.get("prefPedeDoc")));
        				 
        				 
        				 params2.add(new BasicNameValuePair("prefDoctransferenciastk",prefutilizador.get("prefDoctransferenciastk")));
        				 params2.add(new BasicNameValuePair("prefSeriestransferenciastk", prefutilizador.get("prefSeriestransferenciastk")));
        				 params2.add(new BasicNameValuePair("prefSatserori",prefutilizador.get("prefSatserori")));
        				 
        				 params2.add(new BasicNameValuePair("prefImpressoraPrecos",prefutilizador.get("prefImpressoraPrecos")));
        				 params2.add(new BasicNameValuePair("prefImpressoraPrecosEtqDef",prefutilizador.get("prefImpressoraPrecosEtqDef")));
        				 params2.add(new BasicNameValuePair("prefIPIPrecos",prefutilizador.get("prefIPIPrecos")));
        				 
        				 params2.add(new BasicNameValuePair("prefImpressoraDocumentos",prefutilizador.get("prefImpressoraDocumentos")));
        				 params2.add(new BasicNameValuePair("prefImpressoraDocumentosEtqDef",prefutilizador.get("prefImpressoraDocumentosEtqDef")));
        				 params2.add(new BasicNameValuePair("prefIPIDocumentos",prefutilizador.get("prefIPIDocumentos")));
        				                                                             
        				 params2.add(new BasicNameValuePair("prefArmazemRes",prefutilizador.get("prefArmazemRes")));
        				 params2.add(new BasicNameValuePair("prefArmazemTmp", prefutilizador.get("prefArmazemTmp")));

        				 params2.add(new BasicNameValuePair("prefSerieArm",prefutilizador.get("prefSerieArm")));
        				 params2.add(new BasicNameValuePair("prefDocCompra", prefutilizador.get("prefDocCompra")));
        				 params2.add(new BasicNameValuePair("prefDocCompra2", prefutilizador.get("prefDocCompra2")));
        				 
        				 params2.add(new BasicNameValuePair("prefPedeUser", prefutilizador.get("prefPedeUser")));
        				 params2.add(new BasicNameValuePair("prefSatloteman", prefutilizador.get("prefSatloteman")));
        				 params2.add(new BasicNameValuePair("prefSatlotenao", prefutilizador.get("prefSatlotenao")));
        				 
        				 params2.add(new BasicNameValuePair("prefUrlImg", prefutilizador.get("prefUrlImg")));

        				 
        				 params2.add(new BasicNameValuePair("prefArmazens",prefutilizador.get("prefArmazens")));
        				 params2.add(new BasicNameValuePair("prefDocStocks",prefutilizador.get("prefDocStocks")));
        				 params2.add(new BasicNameValuePair("prefDocCompras",prefutilizador.get("prefDocCompras")));
        				 params2.add(new BasicNameValuePair("prefDocVendas",prefutilizador.get("prefDocVendas")));
        				 
        				 // The identity fields come from the static fields of this activity, not
        				 // from the stored preferences, so they are set the same way in both
        				 // branches.
        				 params2.add(new BasicNameValuePair("dbprofile",dbprofile));
        				 params2.add(new BasicNameValuePair("imei", meuimei));
        				 params2.add(new BasicNameValuePair("empresa", empresa));
          } catch (NullPointerException e) {
   			e.printStackTrace();
   	        } 
        	   }
        	      else { 
        				System.out.println("Estou a ler dados de preferencias v2");
        		 		// The default preferences of the application context are read here, and
        		 		// the listed default is sent for any key that has never been saved.
        		 		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        	  		 
        		 		 params2.add(new BasicNameValuePair("prefUsername",prefs.getString("prefUsername","")));
        		 		 // In this branch boolean preferences are sent as the strings "true" or
        		 		 // "false". The database branch sends whatever string it stored.
        		 		 params2.add(new BasicNameValuePair("prefFiltroArtigosPrc",String.valueOf(prefs.getBoolean("prefFiltroArtigosPrc",false))));
        		 		 params2.add(new BasicNameValuePair("preflinhapreco",prefs.getString("preflinhapreco","")));
        		 		 params2.add(new BasicNameValuePair("prefSepdocori",prefs.getString("prefSepdocori","")));
        				 params2.add(new BasicNameValuePair("prefSepdocdest", prefs.getString("prefSepdocdest","")));
        				 params2.add(new BasicNameValuePair("prefSeparmori",prefs.getString("prefSeparmori","")));
        				 params2.add(new BasicNameValuePair("prefSeparmdest", prefs.getString("prefSeparmdest","")));
        				 params2.add(new BasicNameValuePair("prefCrgdocori", prefs.getString("prefCrgdocori","")));
        				 params2.add(new BasicNameValuePair("prefCrgdocdest", prefs.getString("prefCrgdocdest","")));
        				 params2.add(new BasicNameValuePair("prefCrgarmori", prefs.getString("prefCrgarmori","")));
        				 params2.add(new BasicNameValuePair("prefCrgarmdest", prefs.getString("prefCrgarmdest","")));
        				 params2.add(new BasicNameValuePair("prefEtiqprod", String.valueOf(prefs.getBoolean("prefEtiqprod",false))));
        				 params2.add(new BasicNameValuePair("prefProddocori",prefs.getString("prefProddocori","")));
        				 params2.add(new BasicNameValuePair("prefTransdocori",prefs.getString("prefTransdocori","")));
        				 params2.add(new BasicNameValuePair("prefProddocdest",prefs.getString("prefProddocdest","")));
        				 params2.add(new BasicNameValuePair("prefTransdocdest",prefs.getString("prefTransdocdest","")));
        				 params2.add(new BasicNameValuePair("prefProdfichatec", prefs.getString("prefProdfichatec","")));
        				 
        				 params2.add(new BasicNameValuePair("prefSatdocori", prefs.getString("prefSatdocori","")));
        				 params2.add(new BasicNameValuePair("prefSatseppede",String.valueOf(prefs.getBoolean("prefSatseppede",false))));
        				 params2.add(new BasicNameValuePair("prefSatsepqnt",String.valueOf(prefs.getBoolean("prefSatsepqnt",false))));
        				 
        				 // Unlike the other string preferences, which default to "", this one
        				 // defaults to "0".
        				 params2.add(new BasicNameValuePair("prefPickingPreco", prefs.getString("prefPickingPreco","0")));
        				 params2.add(new BasicNameValuePair("prefPedeDoc", String.valueOf(prefs.getBoolean("prefPedeDoc",false))));
        				 
        				 
        				 params2.add(new BasicNameValuePair("prefDoctransferenciastk",prefs.getString("prefDoctransferenciastk","")));
        				 params2.add(new BasicNameValuePair("prefSeriestransferenciastk", prefs.getString("prefSeriestransferenciastk","")));
        				 params2.add(new BasicNameValuePair("prefSatserori",prefs.getString("prefSatserori","")));
        				 
        				 params2.add(new BasicNameValuePair("prefImpressoraPrecos",prefs.getString("prefImpressoraPrecos","")));
        				 params2.add(new BasicNameValuePair("prefImpressoraPrecosEtqDef",prefs.getString("prefImpressoraPrecosEtqDef","")));
        				 params2.add(new BasicNameValuePair("prefIPIPrecos",prefs.getString("prefIPIPrecos","")));
        	                                                                
        				 params2.add(new BasicNameValuePair("prefImpressoraDocumentos",prefs.getString("prefImpressoraDocumentos","")));
        				 params2.add(new BasicNameValuePair("prefImpressoraDocumentosEtqDef",prefs.getString("prefImpressoraDocumentosEtqDef","")));
        				 params2.add(new BasicNameValuePair("prefIPIDocumentos",prefs.getString("prefIPIDocumentos","")));
        				                                                             
        				 params2.add(new BasicNameValuePair("prefArmazemRes",prefs.getString("prefArmazemRes","")));
        				 params2.add(new BasicNameValuePair("prefArmazemTmp", prefs.getString("prefArmazemTmp","")));
        				                                                                                             
        				 params2.add(new BasicNameValuePair("prefSerieArm",prefs.getString("prefSerieArm","")));
        				 
        				 params2.add(new BasicNameValuePair("prefDocCompra", prefs.getString("prefDocCompra","")));
        				 params2.add(new BasicNameValuePair("prefDocCompra2", prefs.getString("prefDocCompra2","")));
        				 
        				 params2.add(new BasicNameValuePair("prefPedeUser", String.valueOf(prefs.getBoolean("prefPedeUser",false))));
        				 params2.add(new BasicNameValuePair("prefSatloteman", String.valueOf(prefs.getBoolean("prefSatloteman",false))));
        				 params2.add(new BasicNameValuePair("prefSatlotenao", String.valueOf(prefs.getBoolean("prefSatlotenao",false))));
        				 
        				 params2.add(new BasicNameValuePair("prefUrlImg", prefs.getString("prefUrlImg","")));

        				 
        				 params2.add(new BasicNameValuePair("prefArmazens",prefs.getString("prefArmazens","")));
        				 params2.add(new BasicNameValuePair("prefDocStocks",prefs.getString("prefDocStocks","")));
        				 params2.add(new BasicNameValuePair("prefDocCompras",prefs.getString("prefDocCompras","")));
        				 params2.add(new BasicNameValuePair("prefDocVendas",prefs.getString("prefDocVendas","")));
        			 
        				 params2.add(new BasicNameValuePair("dbprofile",dbprofile));
        				 params2.add(new BasicNameValuePair("imei", meuimei));
        				 params2.add(new BasicNameValuePair("empresa", empresa));
        			 
        	        }
   	
         // Cleared so that a null result from the request cannot leave an earlier run's response
         // in place.
         json=null;
   		// sending the preferences by making HTTP request
         json = jParser.makeHttpRequest(MainScreenActivity.url_save_preferences, "GET", params2);

         // Reset on every run. It stays 0 when the response is null, has no "success" key, or the
         // value cannot be read as an int.
         success=0;
           if(json != null){
               // Checking for the key first means a response without it simply leaves success at 0
               // instead of throwing.
               if(json.has("success")) {
     		        // successfully save data!
            	 try {
     					// getInt also accepts a numeric string such as "1". Any other value throws
     					// JSONException, and success stays 0.
     					success = json.getInt(TAG_SUCCESS);
     					System.out.println(success);   
     				} catch (NullPointerException e) {
     					e.printStackTrace();
     	            } catch (JSONException e) {
     					e.printStackTrace();
     	            }
               
               }
           }
         
		
   		// The result is unused; onPostExecute ignores its argument.
   		return null;
   	}

   	@Override
  	protected void onPostExecute(String file_url) {
   		// dismiss the dialog once the preferences are sent
   		pDialog.dismiss();
   		AppStatus ABC = AppStatus.getInstance(LoginActivity.this);
           // The outcome depends only on server availability, status and the two dates; the
           // success value parsed in doInBackground is not consulted here.
           if(ABC.isServerAvailable()){
       		// Because of the &&, ontem and verificacao are only read when status is 1, and then
       		// both must be non-null or this line throws. Only a run with status 1 and ontem
       		// strictly after verificacao takes the "3" path.
       		if(status==1 && ontem.after(verificacao)){
       			PowerupApp("3");
       		}
       		else {
       			PowerupApp("4");	
       		}
           } else {
          		PowerupApp("4");
           }

   	}
   }

}
