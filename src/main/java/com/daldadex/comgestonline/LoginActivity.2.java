package com.daldadex.comgestonline;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.daldadex.comgestonline.gpslogger.GPSActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LoginActivity extends ListActivity {

	private DatabaseHandler db;

	// User name (public so other screens can read it)
	public static String utilizador = "";
	// User profile (public so other screens can read it)
	public static String dbprofile = "";
	// User Serie (public so other screens can read it)
	public static String dbserie = "";
	
	// OffLine flag (public so other screens can read it)
	public static String dboffline = "";
	
	// User Key (public so other screens can read it)
	public static String dbkey = "";
	
	// Connector type (public so other screens can read it)
	public static String dbconnector = "";
		
	  
	public static String ver="";
	
	public static  boolean running = false;


	String[] languages;

    String mensagem;
    EditText inputdbuser, inputdbdatabase, inputdbserie, inputdbcodorc, inputdbcodenc; 
    LinearLayout l6, l7, l9;
    TextView txtserie, txtvendedor, txtcodenc;
  
    AutoCompleteTextView inputdbconnector;
   
 	LinearLayout e;
 	  
   	
   	EditText inputUtilizador;
 
    public static String PATH_BACKUP = Environment.getExternalStorageDirectory().getPath()+ "/combackup/";
 
    CheckBox inputdboffline;
 
    TextView loginname;
    
    int init=0;
 	 
 	
	
 	public static String lastver = "";
		   
	
 		
     
 	SimpleDateFormat datah ;
    
 	@Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        
         

         Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler("/mnt/sdcard/"));

         setContentView(R.layout.login_themev2);
 
     
     if (Build.VERSION.SDK_INT > 9) {
    	 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	 StrictMode.setThreadPolicy(policy);
    	 }
     if (Build.VERSION.SDK_INT >= 23)
     {VerificaPermissoes();}

     loginname = (TextView) findViewById(R.id.loginname);
     loginname.setClickable(true);
     
     loginname.setOnClickListener(new View.OnClickListener() {
 				
 				 @Override
 			      public void onClick(View v) {
 					
 					Toast.makeText(getBaseContext(), "Modulos", Toast.LENGTH_LONG)
 					.show();
 					
 					 if (AppStatus.getInstance(LoginActivity.this).isLicenceAvailable()) {
 							
 						 if (init==0){
							 init =1;
							
							 inputdboffline.setChecked(true);
							 dboffline="1";
							 
								 new LoadLicenca().execute();	
						 }
					
			 		}
			 		
 				 }
 		       });
     
     
           if (getString(R.string.app_name).startsWith("3bc")) {
          	   languages = new String[] { "3bcmysql","3bcsql"};
           } else {

        	    languages = new String[] { "3bcmysql","3bcsql", "sage", "phc", "eticadata", "primavera","wintouch", "zonesoft"};  
               
           	 }
     
     running = true;
     
     LogtoFile.add(datah.format(new Date()) +" : Vou carregar a aplicação");
     
        
        // Start only when this is the only activity in the app's task
        if (needStartApp()) {
        	carrega();
		}else {
	       	finish();
		
		}
       
        SetAlarm(LoginActivity.this);
        
        inputdbconnector = (AutoCompleteTextView) findViewById(R.id.dbconnector);   
        inputdbconnector.setFocusableInTouchMode(false);
        inputdbconnector.setFocusable(false);
        
        inputdbconnector.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
          	  if (hasFocus) {
          	
          		inputdbconnector.setMaxLines(5);
                inputdbconnector.showDropDown();
                
                InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputdbconnector.getWindowToken(), 0);
                 
          	  }
          	  else // Lost focus
          	  {
          		  
          		txtserie = (TextView) findViewById(R.id.txtserie);
          		txtvendedor = (TextView) findViewById(R.id.txtvendedor);
          		   
          		    dbconnector = inputdbconnector.getText().toString();
             		  
             		  
             		  if (dbconnector.startsWith("phc")){

             			  txtserie.setText("Ano");
             			 txtvendedor.setText("Utilizador");
             			 inputUtilizador.setHint("Utilizador");
             			 inputdbserie.setHint("");
             			   
                       		
                       }else if (dbconnector.startsWith("eticadata")){
                       	    txtserie.setText("Exercicio");
                       	    txtvendedor.setText("Vendedor");
                             
                       }else if (dbconnector.startsWith("3bc")){
                      	    txtserie.setText("Cod. Enc.");
                      	    txtvendedor.setText("Utilizador");
                      	  inputUtilizador.setHint("Utilizador");
                			 inputdbserie.setHint("EN0000");
                			 inputdbcodorc.setHint("OR0000");
                            
                      }else{
                            	txtserie.setText("Serie");
                            	txtvendedor.setText("Vendedor");
                            	
                       }
             		  
             		  
             			txtcodenc = (TextView) findViewById(R.id.txtcodenc);
             		    LinearLayout linearLayoutcodenc = (LinearLayout) findViewById(R.id.linearLayoutcodenc); 
             		    
             		    
                  if (dbconnector.startsWith("3bc")) {
                  	  linearLayoutcodenc.setVisibility(View.GONE);
                  	
                  	  txtcodenc.setText("");
                  	  inputdbcodenc.setHint("");
                  	  
               }else{
               	 linearLayoutcodenc.setVisibility(View.VISIBLE);
                 txtcodenc.setText("Cod Enc");
                 inputdbcodenc.setHint("Cod. Enc.");
                 	 
               }
                  
                  
               if (dbconnector.startsWith("3bc")) {
                    l6.setVisibility(View.GONE);
                    l7.setVisibility(View.GONE);
                    l9.setVisibility(View.GONE);
                    
                    TextView linearLayoutInputSerie = (TextView) findViewById(R.id.txtserie);
                    linearLayoutInputSerie.setVisibility(View.GONE);
                   
                    EditText dbserie = (EditText) findViewById(R.id.dbserie);
                    dbserie.setVisibility(View.GONE);
                
                    if (inputdbdatabase.getText().toString().trim().length()==0)
                      inputdbdatabase.setText("emp01_dados");
                    if (inputdbuser.getText().toString().trim().length()==0)
                      inputdbuser.setText("sa");

                } else{
                        l6.setVisibility(View.VISIBLE);
                        l7.setVisibility(View.VISIBLE);
                        l9.setVisibility(View.VISIBLE);
                        
                        TextView linearLayoutInputSerie = (TextView) findViewById(R.id.txtserie);
                        linearLayoutInputSerie.setVisibility(View.VISIBLE);
                       
                        EditText  dbserie = (EditText) findViewById(R.id.dbserie);
                        dbserie.setVisibility(View.VISIBLE);
                    	
                        if (inputdbdatabase.getText().toString().trim().length()==0)
                        	inputdbdatabase.setText("");
                          if (inputdbuser.getText().toString().trim().length()==0)
                        	inputdbuser.setText("");
                       

                }
                  
         }}});
       
       
        inputdbconnector.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				
				
				inputdbconnector.setMaxLines(5);
	            inputdbconnector.showDropDown();
	            
	            InputMethodManager imm = (InputMethodManager) AppStatus.context.getSystemService(INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(inputdbconnector.getWindowToken(), 0);
			
			}
		});
		
		
        
         
        	LogtoFile.add(datah.format(new Date())+" : Entrei na aplicação");

      
        // SQLite database handler
        db = DatabaseHandler.getInstance(this);
 	    
        // Quotes are doubled so the values cannot break out of the SQL literals
        DatabaseHandler.myquery = "SELECT * FROM tabace WHERE " +
    	 		
    	 		"utilizador LIKE '" + (utilizador == null ? null : utilizador.replace("'", "''"))
    	 		+ "' and pprofile = '" + (dbprofile == null ? null : dbprofile.replace("'", "''")) + "'  ";
        
       HashMap<String,String> user = db.getAcessosDetails();
        
      
       ver=getString(R.string.versao);
       
       
       if  (user.size()!=0 ){   
           lastver = user.get("lastver");
           
           
           Log.e("Versão", ver);
           
           Log.e("Versão SQL", user.get("lastver"));
           
           if ( ! ( ver.trim().startsWith(user.get("lastver").trim()) )){ 
        	   
        	   Intent versoes = new Intent(
     					getApplicationContext(),
     					VersoesActivity.class);

     			startActivity(versoes);

           }
      }
       
       
       if  ( ver.trim().startsWith(lastver.trim()) ){ 
    	   
    	   Log.e("Vers", ver.trim() + " - " +  lastver.trim() );
    	   
    	 if ((! GPSActivity.running ) && (dbkey.length()>1) ) {
         	
           	 Intent intent = new Intent(
          				getApplicationContext(),
          				GPSActivity.class);
           	 intent.putExtra("service", "1");

      		startActivity(intent);
          	
        }
       }

	       if (AppStatus.getInstance(LoginActivity.this).isLicenceAvailable()) {
			      // Check the server for a newer version
			       Boolean updateAvailable = false;
			       String notas = "";
			       
			       if (getString(R.string.app_name).startsWith("3bc")) {
			    	   
			    	   updateAvailable = AppStatus.GetVersionFromServer("https://www.appvendor.example/mobileapp/apk/ver3bc2.txt");
			    	   
			       }else {
		    	    	updateAvailable = AppStatus.GetVersionFromServer("https://www.appvendor.example/mobileapp/apk/version2.txt");
		    	    	notas = AppStatus.GetNotasFromServer("https://www.appvendor.example/mobileapp/apk/notas.txt");
			       }
			    	   
			    	   if (updateAvailable) {
			    		   String m  = "Versão da aplicação desatualizada";
			    		   
			    		   AppStatus.Notificacao (LoginActivity.this, getString(R.string.app_name) +  " App", "App", m, notas);
						
			    	   }
			    	   
			}  
     
      
    }
     
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(null);
    }
   
   private  boolean needStartApp() {
       ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
       List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1024);
       if (!(tasks.isEmpty())) {
           String packageName = this.getPackageName();
           int size = tasks.size();
           for (int i = 0; i < size; i++) {
               ActivityManager.RunningTaskInfo task = tasks.get(i);
               
               LogtoFile.add(datah.format(new Date()) +" : " + task.baseActivity.getPackageName().toString());
            	   
               
               if (packageName.equals(task.baseActivity.getPackageName())) {
                   return (task.numActivities == 1 );
               }
           }
       }

       return true;
   }  
     
     private void importDB() {
         
         try {
             
            File sd = Environment.getExternalStorageDirectory();
             File data = Environment.getDataDirectory();

             if (sd.canWrite()) {
                 
                 File dir=new File(PATH_BACKUP);//create folder
                 if (!dir.exists()) {
                 dir.mkdir();
                 }

                  String currentDBPath = "//data//"+getPackageName()+"//databases//daldadex";
                     String backupDBPath = "daldadex";
                     File currentDB = new File(data, currentDBPath);
                     File backupDB = new File(dir, backupDBPath);

                     FileChannel src = new FileInputStream(backupDB).getChannel();
                     FileChannel dst = new FileOutputStream(currentDB).getChannel();

                     dst.transferFrom(src, 0, src.size());

                     src.close();
                     dst.close();
                 
                
                 
                     AlertDialog alert1 = new AlertDialog.Builder(this).create();
                     alert1.setTitle("Reposição");
                     
                     
                     mensagem ="A base de dados foi reposta, clique em OK para terminar a aplicação.\n"
                             +"De seguida volte a entrar na mesma.";
                     
                     alert1.setMessage(mensagem);
                     
                     alert1.setButton("Ok",  new DialogInterface.OnClickListener() {
 
                         public void onClick(DialogInterface dialog,
                                 int which) {
                            
                                    finish();
                             
                         }
                     });

                     alert1.show();

             }
         } catch (Exception e) {
                 Toast.makeText(getApplicationContext(), "Erro ao importar Backup do SD", Toast.LENGTH_LONG).show(); 
         }
     }
     
     private void exportDB() {
         
         try {
                 File sd = Environment.getExternalStorageDirectory();
                 File data = Environment.getDataDirectory();

                 if (sd.canWrite()) {
                 
                        File dir=new File(PATH_BACKUP);//create folder
                    

                        if (!dir.exists()) {
                        dir.mkdir();
                        }

                                 String currentDBPath = "//data//"+getPackageName()+"//databases//daldadex";
                                   String backupDBPath = "daldadex";
                                   File currentDB = new File(data, currentDBPath);
                                   File backupDB = new File(dir, backupDBPath);
                                    
         
                                     FileChannel src = new FileInputStream(currentDB).getChannel();
                                     FileChannel dst = new FileOutputStream(backupDB).getChannel();
                                     dst.transferFrom(src, 0, src.size());
                                     src.close();
                                     dst.close();
                  
                                     Toast.makeText(getApplicationContext(), "Backup para SD Efectuado", Toast.LENGTH_LONG).show();
                                
                 }
         } catch (Exception e) {
                 Toast.makeText(getApplicationContext(), "Erro ao efectuar Backup para SD", Toast.LENGTH_LONG).show();

                 
         }
     }
     
}
