package com.daldadex.comgestonline;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login Activity Class
 * */
public class LoginActivity extends ListActivity {
		
	public static Date verificacao;
	public static Date ontem;
	
    private static String TAG_SUCCESSLIC = "successlic";
    private static String TAG_LIC = "val";
    
    public static String Modulos = "000000000000000";
    public static String meuimei = "";
    public static String empresa = "";
    public static String dbvendedor = "";
    private static String login_tag = "login";
    
    String licok;
    int successlic;
    Date updates;
    JSONParser jParser;  
    SimpleDateFormat data;
    JSONArray licarray = null;
    JSONObject json;
    
    // Progress Dialog
    private ProgressDialog pDialog;

    ImageButton btnLogin;
    
    LinearLayout x;
    TextView loginErrorMsg;
    
    HashMap<String, String> queryValues;
    
    private DatabaseHandler db; 

    String backup = "S";
    int status = 0;
    int statususer =0; 
    
    LinearLayout d, e;	
    EditText inputEmpresa;
    
    class LoadLicenca extends AsyncTask<String, String, String> {
    	
    	   @Override
           protected void onPreExecute() {
           	super.onPreExecute();
           	pDialog = new ProgressDialog(LoginActivity.this);
       		pDialog.setMessage("A Validar Licença...");
   			pDialog.setIndeterminate(false);
   			pDialog.setCancelable(false);
   			pDialog.show();
    }
    	   
		@Override 
		protected String doInBackground(String... args) { 
            successlic=0; 
            
            inputEmpresa = (EditText) findViewById(R.id.loginEmpresa); 
            empresa = inputEmpresa.getText().toString();
            
			  // Building Parameters
			 List<NameValuePair> params = new ArrayList<NameValuePair>();
             params.add(new BasicNameValuePair("tag", login_tag));
             params.add(new BasicNameValuePair("empresa", empresa));
    		 params.add(new BasicNameValuePair("imei",meuimei));

    		 if (Modulos.equalsIgnoreCase("000000000000000")) { 
    			if( dbvendedor.equalsIgnoreCase("0") || dbvendedor.trim().isEmpty() )   {
    				params.add(new BasicNameValuePair("modulos","000100001110011"));
    			}else{
    				params.add(new BasicNameValuePair("modulos","111111111111111"));
    			}
    		 } 
    		   
    		Log.d("Imei: ", meuimei);
   			Log.d("PID_EMPRESA: ", empresa);
   			Log.d("PID do TAG: ",login_tag);
           
            json = null;
            json = jParser.makeHttpRequest(MainScreenActivity.url_licenca, "GET", params);
            if (json != null) {
				Log.d("Licença: ", json.toString());
						  if (json.has(TAG_SUCCESSLIC)) {
							  try {
								  successlic = 0;
								  successlic = json.getInt(TAG_SUCCESSLIC); 
							  } catch (JSONException e) {
								  e.printStackTrace();
							  }
					  
								if (json.has(TAG_LIC)) {
								  try {
									
									licarray = json.getJSONArray(TAG_LIC);
									
									if(licarray.length()!=0) {
							  			System.out.println("existe");
							  			 try{
							  				 db.resetLic();
							  			 } catch(NullPointerException e) {
							  				 e.printStackTrace();
							  			}  
							  			
							  			 for(int i=0; i < licarray.length(); i++){
							  				 JSONObject c = licarray.getJSONObject(i);
							  				 
							  				 queryValues = new HashMap<String, String>();
											 queryValues.put("empnif", c.getString("empnif"));
											 queryValues.put("validade", c.getString("validade"));
											 queryValues.put("imei", c.getString("imei"));
											 queryValues.put("modulos", c.getString("modulos"));
											 queryValues.put("verificacao", data.format(new Date()));
											 queryValues.put("updates", c.getString("updates"));
											 
											 db.insertLic(queryValues);
											 
											 updates = data.parse(c.getString("updates"));
											 Date validade = data.parse(c.getString("validade"));
											 Date datalic = data.parse(data.format(new Date())); 
											   
											 Modulos = c.getString("modulos");
											   
											 licok = "";
											   
											 if (validade.before(datalic)) {
												licok = "ko";
											 }
							 			}
							  		}
								  } catch (JSONException e) {
										e.printStackTrace();
					                } catch (ParseException e) {
										e.printStackTrace();
					                }
								}
			             }
			}
            return null;
		}
		
		@Override
		protected void onPostExecute(final String file_url) {
            pDialog.dismiss();
            
            if (json!=null) {
            	runOnUiThread(new Runnable() {
            		@Override
            		public void run() {
            			
            		if (successlic==1&&licok=="") { 
            			Toast toast = Toast.makeText(getApplicationContext(), "Licença Carregada com sucesso.", Toast.LENGTH_LONG);
            			toast.show();					
						if (AppStatus.getInstance(LoginActivity.this).isServerAvailable()) { 
							   statususer = 1;
						       btnLogin.performClick();	
						}
					}
            	   
					if (successlic==2) {
						x.setVisibility(View.GONE);
					    loginErrorMsg.setText("Terminal sem licença.\nVai ser criada licença com 30 Dias para este Imei: ");
				        loginErrorMsg.append(meuimei);
				        AppStatus.Mensagem(LoginActivity.this, loginErrorMsg.getText().toString()+ "\n");
					}
					
					if (successlic==3) {
						x.setVisibility(View.GONE);
				        loginErrorMsg.setText("Está em modo de Registo");
	            	}

					if (successlic==4) { 
						x.setVisibility(View.GONE);
				        loginErrorMsg.setText("Login DB errado");
					}
					
					if (licok=="ko") {
						x.setVisibility(View.GONE);
				        loginErrorMsg.setText("A licença deste Terminal expirou, contace o Distribuidor. \nImei: ");
				        loginErrorMsg.append(meuimei);
					} 
				}});
            } else {
    			   Toast toast = Toast.makeText(getApplicationContext(),  "Conexão ao servidor de validação falhou",Toast.LENGTH_LONG);
                   toast.show();
                   if (licok=="") {
				   if(AppStatus.getInstance(LoginActivity.this).isLicenceAvailable() && backup.startsWith("S")){ 
					   	new SaveProfile().execute(); 
				   } else { 
				   if (AppStatus.getInstance(LoginActivity.this).isServerAvailable() && status==1 && ontem.after(verificacao) ){ 
					   PowerupApp("1"); 
				   } else {
					   PowerupApp("2");
				   }} }
	        }}
	    }
    
	class LoadPerfil extends AsyncTask<String, String, String> {
		
		   @Override
	       protected void onPreExecute() {
	       	super.onPreExecute();
	       	pDialog = new ProgressDialog(LoginActivity.this);
	 		pDialog.setMessage("A atualizar perfil...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			return null;
		}
	}
    
}
