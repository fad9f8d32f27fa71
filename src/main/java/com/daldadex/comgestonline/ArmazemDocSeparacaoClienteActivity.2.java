package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ArmazemDocSeparacaoClienteActivity extends AppCompatActivity {

	/**
	 * init is 0 until the first successful pick and 1 afterwards. pikcomposto 0 picks ordinary
	 * lines and 1 picks components of chavecmp.
	 */
	int descarga= 0,size=0, init=0, pikcomposto=0;
	String chavecmp="", myquery, z = "", pidlin, clicod="", lojcod = "",lojdestcod = "", tipodoc = "", tipomov="", rescli="0",resfor="0";
	Button btnEnvia, btnLanca;
	ImageButton btnArtigo;
	TextView tlot, tval,txtlojdest,txtcmp;
	EditText inputQnt, inputDoc, inputLoj, inputLojDest,inputCli;
	Spinner listadoc, listaloj, listalojdest, listacli;
	LinearLayout laytxt;
	ListView lv;
	public static EditText inputCod;
	Connection con;
	Statement s;
	SqlConnectionClass connectionClass;
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	String sepdocori = "", sepdocdest="",separmori="", separmdest="";
	Cursor cursor = null;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armazem_docsepcliente);
		// Permitting everything on the main thread lets the SqlConnectionClass connection below
		// run on the UI thread without Android throwing NetworkOnMainThreadException.
		if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);}
		
		// Every run of onCreate starts with no "SC" lines for this profile, so anything picked
		// earlier and not yet sent is discarded, including on a rotation that recreates the
		// activity.
		db.deletedocMovTipo(LoginActivity.dbprofile, "SC");
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The document series preferences default to "0" and the warehouse preferences default to
		// "1".
		sepdocori=settings.getString("prefSepdocori", "0");
		sepdocdest=settings.getString("prefSepdocdest", "0");
		separmori=settings.getString("prefSeparmori", "1");
		separmdest=settings.getString("prefSeparmdest", "1");
	    
	    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.docseparacao));
		setSupportActionBar(toolbar);
		getString(R.string.app_name).startsWith("3bc");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		LinearLayout layEsconde=(LinearLayout)findViewById(R.id.layEsconde);
		layEsconde.setVisibility(View.GONE);

		laytxt= (LinearLayout) findViewById(R.id.layCabC3);
		txtcmp= (TextView) findViewById(R.id.txtcmp);
		inputCod   = (EditText) findViewById(R.id.inputCod);
		inputQnt   = (EditText) findViewById(R.id.inputQnt);
		inputDoc   = (EditText) findViewById(R.id.inputDoc);
		inputLoj   = (EditText) findViewById(R.id.inputLoj);
		inputLojDest   = (EditText) findViewById(R.id.inputLojdest);
		inputCli   = (EditText) findViewById(R.id.inputCli);

		listadoc   = (Spinner) findViewById(R.id.listadoc);
		listaloj   = (Spinner) findViewById(R.id.listaloj);
		listalojdest   = (Spinner) findViewById(R.id.listalojdest);
		listacli   = (Spinner) findViewById(R.id.listacli);
		lv = (ListView) findViewById(R.id.list);
		
		tlot = (TextView)findViewById(R.id.txtlot);
		tval = (TextView)findViewById(R.id.txtval);
		txtlojdest= (TextView)findViewById(R.id.txtlojdest);
		btnLanca= (Button)findViewById(R.id.btnLanca);
		btnEnvia   = (Button) findViewById(R.id.btnEnvia);
		btnArtigo   = (ImageButton) findViewById(R.id.btnFichaArtigo);
		
		inputDoc.setEnabled(false);
		inputLoj.setEnabled(false);
		inputLojDest.setEnabled(false);
		inputCli.setEnabled(false);

		if(LoginActivity.cortam.startsWith("S")){
			tlot.setText("Cor");
			tval.setText("Tam.");
		}else if(LoginActivity.dbconnector.startsWith("phc")){
			tlot.setText("");
			tval.setText("Qnt.Enc");

		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		// create class object
		if (AppStatus.getInstance(this).isServerAvailable()) {
			connectionClass = new SqlConnectionClass();// connection class instance Db Connection Class properties
			con = connectionClass.CONN();// connection object
		} else {
			con = null;
			AppStatus.getInstance(this).Mensagem(this, "Erro ao Conetar ao Servidor, Verifique a Rede.");
		}
		

		   inputCod.setOnFocusChangeListener(     
    	      new View.OnFocusChangeListener(){
    			   public void onFocusChange(View v, boolean hasFocus)
    	               {
    				   	// Leaving the code field with text in it submits the scan, which lets a
    				   	// scanner's focus change act as Enter.
    				   	if(!hasFocus)
    						if(inputCod.getText().toString().trim().length()>0)
    							btnLanca.performClick();
    	                 
    	                	Log.e("Init:",String.valueOf(init));
    				   	// Lines are reloaded on focus only while listadoc is still focusable,
    				   	// meaning before the first pick freezes the header.
    				   	if(hasFocus)
    				   		if(listadoc.isFocusable())
        				   		CarregaLinhas();
    	               }
    	      	});


				btnEnvia.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String currentdate = sdf.format(new Date());
						Log.e("Dados","Cli "+clicod+" Doc "+sepdocori+" Ori "+separmori+" Dest "+separmdest);
						// Sending needs a client and non-empty destination series and warehouse
						// preferences. The check does not look at sepdocori.
						if(clicod.trim().length()>0 && sepdocdest.trim().length()>0 && separmori.trim().length()>0 && separmdest.trim().length()>0){
							// The query is placed in DatabaseHandler.myquery immediately before
							// the call that runs it. Only lines with quantidade above 0 count as
							// something to send.
							DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE tipo='SC' and quantidade>0 and dbprofile LIKE '" + LoginActivity.dbprofile + "' order by movtam,cast(tabmov.origem as REAL) ASC ";
							Log.e("Query", DatabaseHandler.myquery);
							if (db.getrowCount() > 0) {
								new AlertDialog.Builder(ArmazemDocSeparacaoClienteActivity.this)
										.setTitle("Finalizar?")
										.setMessage("Deseja Enviar para Servidor?")
										.setPositiveButton("Sim",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														Log.d("AlertDialog","Positive");
														if (AppStatus.getInstance(ArmazemDocSeparacaoClienteActivity.this).isServerAvailable()) {
															if(LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("3bc") || LoginActivity.dbconnector.startsWith("phc")){
																	cursor=null;
																	cursor = db.getCurMovforSync();
																	if (cursor != null) {
																		if (cursor.getCount() != 0) {
																		// bloquear orientacao e lancar wakelook
	
																	if(ArmazemDocSeparacaoClienteActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
																	ArmazemDocSeparacaoClienteActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
																	}else{
																	ArmazemDocSeparacaoClienteActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	
																	}
	
																	pullWakeLock();
	
																	Log.e("Vou enviar", "Enviar");
	
																	// The connector prefix picks the sender. A connector
																	// outside these three prefixes is already rejected
																	// by the check above.
																	if (LoginActivity.dbconnector.startsWith("3bc")) {
																	new EnviaDocumentoSQL().execute();
																	} else if (LoginActivity.dbconnector.startsWith("sage")) {
																	new EnviaDocumentoSAGE().execute();
																	} else if (LoginActivity.dbconnector.startsWith("phc")) {
																	new EnviaDocumentoPHC().execute();
																	}
	
	
																	} else {
																		Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
																	}
															} else {
																Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
															}
	
												}else{
													Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor", Toast.LENGTH_LONG).show();
												}
												}
												}
											})
										.setNegativeButton("Nao",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														Log.d("AlertDialog","Negative");
													}
												}).show();
							}else Toast.makeText(getApplicationContext(), "Este Documento não tem linhas a enviar.", Toast.LENGTH_SHORT).show();
						}else  Toast.makeText(getApplicationContext(), "Documento ou Serie Inexistente.", Toast.LENGTH_SHORT).show();

					}
				});


		 btnLanca.setOnClickListener(new View.OnClickListener() {			 
			  	    public void onClick(View view) {
					// The quantity is reset to 1 on every scan, so each read counts as one unit.
					// The check below rejects an empty value or one longer than 8 characters.
					inputQnt.setText("1");
			  	    	try {
			  		   		if(inputCod.length()==0){
									inputCod.requestFocus();
			  		   		Toast.makeText(getApplicationContext(), "Introduza a Referencia", Toast.LENGTH_LONG).show();
			  		   		return;
			  		   		}
			   		}catch(NullPointerException e){
			   			e.printStackTrace();
			   		}

			   		try {
			   			if(inputQnt.length()==0 || inputQnt.length()>8){
			   				inputQnt.requestFocus();
			   			Toast.makeText(getApplicationContext(), "Introduza a Quantidade", Toast.LENGTH_LONG).show();
			   			return;
			   			}
			   		}catch(NullPointerException e){
						e.printStackTrace();
			   		}
					// sqlEscapeString wraps the code in quotes and escapes embedded quotes, so it
					// is concatenated without extra quotes.
					String codart = DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim());
					// In normal mode a match is a non-composite line (desconto '0') still below
					// the ordered quantity. For example, qntenc 5 and quantidade 3 still matches,
					// and it stops matching once quantidade reaches 5. The movtam order makes the
					// earliest such line take the scan.
					if(pikcomposto==0)
			    	DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE "+ DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and tipo='SC' and desconto='0' and (artigo="+codart + " or referencia="+codart+") and cast(qntenc as REAL)>cast(quantidade as REAL) order by movtam";
					else
					DatabaseHandler.myquery = "SELECT movcor as chave FROM tabmov WHERE dbprofile LIKE "+ DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and tipo='SC' and desconto='1' and destino="+DatabaseUtils.sqlEscapeString(chavecmp)+" and (artigo="+codart + " or referencia="+codart+") and cast(taxaiva as REAL)>cast(custo as REAL) order by movtam,origem ASC";

			   		Log.e("Query",DatabaseHandler.myquery);
			        HashMap<String,String> colunas = db.getChave(); //VAI BUSCAR CHAVE ..
			        // An empty map means no outstanding line matched. An empty key is treated the
			        // same way, as a wrong read.
			        if(colunas.size()!=0){  
					if(colunas.get("chave").length()>0) {
						// After the first valid pick the header is frozen. The spinners are
						// swapped for disabled text fields and made non-focusable, and init
						// becomes 1, so later spinner events read the text fields instead.
						db.updatelinhaSeparacao(colunas.get("chave"), pikcomposto);
						CarregaLinhas();
						AppStatus.Ok(ArmazemDocSeparacaoClienteActivity.this);
						listacli.setVisibility(View.GONE);
						inputCli.setVisibility(View.VISIBLE);
						listacli.setFocusable(false);
						listadoc.setVisibility(View.GONE);
						inputDoc.setVisibility(View.VISIBLE);
						listadoc.setFocusable(false);
						listaloj.setVisibility(View.GONE);
						inputLoj.setVisibility(View.VISIBLE);
						listaloj.setFocusable(false);
						listalojdest.setVisibility(View.GONE);
						inputLojDest.setVisibility(View.VISIBLE);
						listalojdest.setFocusable(false);

						init=1;
						// The reset is posted so it runs after the current click or focus handling
						// has finished, leaving the code field empty and focused for the next
						// scan.
						Handler handler = new Handler();
						handler.post(new Runnable() {
							public void run() {
								inputQnt.setText("1");
								inputCod.setText("");
								inputCod.requestFocus();
							}
    			    	});
					}else{Handler handler = new Handler();
						handler.post(new Runnable() {
							public void run() {
								inputQnt.setText("1");
								inputCod.setText("");
								inputCod.requestFocus();
							}
						});
						AppStatus.Wrong(ArmazemDocSeparacaoClienteActivity.this); }
			        }else{Handler handler = new Handler();
						handler.post(new Runnable() {
							public void run() {
								inputQnt.setText("1");
								inputCod.setText("");
								inputCod.requestFocus();}
    			    	});
				AppStatus.Wrong(ArmazemDocSeparacaoClienteActivity.this); }

			  	     }
			   });

		  		  listadoc.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
		  			  public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		  				  Log.e("Init",String.valueOf(init));
		  			// Before the first pick the selections come from the spinners. Afterwards
		  			// tipodoc comes from listadoc and lojcod from the frozen text field.
		  			if(init==0){
			  		   try {
			  		   		if(listadoc.getSelectedItem().toString().trim().length()>0){

				  			if(LoginActivity.dbconnector.startsWith("sage"))
				  			tipodoc =listadoc.getSelectedItem().toString().trim().substring(0,3);
				  			else
				  			tipodoc =listadoc.getSelectedItem().toString().trim().substring(0,2);
			  		   		inputDoc.setText(listadoc.getSelectedItem().toString().trim());
						  		// For sage, ENL and TR documents need a destination warehouse, so
						  		// that spinner is shown.
						  		if((tipodoc.startsWith("ENL") || tipodoc.startsWith("TR")) && LoginActivity.dbconnector.startsWith("sage")) {
							  		txtlojdest.setText("Arm Destino");
							  		listalojdest.setVisibility(View.VISIBLE);
							  		listalojdest.setFocusable(false);
						  		}
			  		   	if(LoginActivity.dbconnector.startsWith("phc")){
							Log.e("conetor","PHC");
							// PHC movement types are Venda+CL 1, Venda+AG 2, Compra 3, Custo 4,
							// Tranf. 5, empty TIPO+AG 6, and anything else 7. The branch order
							// matters, because Venda with any other entity falls through to 7. If
							// several entries share the ID, the last one wins.
							for (Map item : MainScreenActivity.ArrayDocumentos) {
								if (((String) item.get("ID")).trim().equals(listadoc.getSelectedItem().toString().trim())) {
									if (((String) item.get("TIPO")).trim().equals("Venda") && ((String) item.get("ENTIDADES")).trim().equals("CL") ) {
										Log.e("TIPO", ((String) item.get("TIPO")).trim());
										tipomov = "1";
										rescli=(String) item.get("RESCLI");
										resfor=(String) item.get("RESFOR");
									}else if (((String) item.get("TIPO")).trim().equals("Venda") && ((String) item.get("ENTIDADES")).trim().equals("AG") ) {
										Log.e("TIPO", ((String) item.get("TIPO")).trim());
										tipomov = "2";
										rescli=(String) item.get("RESCLI");
										resfor=(String) item.get("RESFOR");
									}else if (((String) item.get("TIPO")).trim().equals("Compra")) {
										Log.e("TIPO", ((String) item.get("TIPO")).trim());
										tipomov = "3";
										rescli=(String) item.get("RESCLI");
										resfor=(String) item.get("RESFOR");
									}else if (((String) item.get("TIPO")).trim().equals("Custo")) {
										Log.e("TIPO", ((String) item.get("TIPO")).trim());
										tipomov = "4";
										rescli=(String) item.get("RESCLI");
										resfor=(String) item.get("RESFOR");
									}else if (((String) item.get("TIPO")).trim().equals("Tranf.")) {
										Log.e("TIPO", ((String) item.get("TIPO")).trim());
										tipomov = "5";
										rescli=(String) item.get("RESCLI");
										resfor=(String) item.get("RESFOR");
									}else if (((String) item.get("TIPO")).trim().length()==0 && ((String) item.get("ENTIDADES")).trim().equals("AG") ) {
										Log.e("TIPO", "VAZIO");
										tipomov = "6";
										rescli=(String) item.get("RESCLI");
										resfor=(String) item.get("RESFOR");
									}else {
										Log.e("TIPO", ((String) item.get("TIPO")).trim());
										tipomov = "7";
										rescli=(String) item.get("RESCLI");
										resfor=(String) item.get("RESFOR");
									}
								}
							}
						}
		  		   }else{	Toast.makeText(getApplicationContext(), "Escolha o Documento", Toast.LENGTH_LONG).show();
			  	    		return;
			  		   }
		  		   }catch(NullPointerException e){
							e.printStackTrace();
			  		   }
		  		   try {
		  			  	if(listaloj.getSelectedItem().toString().trim().length()>0){
			  		   // The store code is the first two characters of the selected entry.
			  		   lojcod =listaloj.getSelectedItem().toString().trim().substring(0,2);
			  		    inputLoj.setText(listaloj.getSelectedItem().toString().trim());
			  	    	}else{	Toast.makeText(getApplicationContext(), "Escolha a loja", Toast.LENGTH_LONG).show();
					  		return;
					  		   }
		  		   }catch(NullPointerException e) {
						e.printStackTrace();
		  		   }

				   }else {
					   if (LoginActivity.dbconnector.startsWith("sage")) {
						   tipodoc = listadoc.getSelectedItem().toString().trim().substring(0, 3);
					   } else
						   tipodoc = listadoc.getSelectedItem().toString().trim().substring(0, 2);

					   lojcod = inputLoj.getText().toString().trim().substring(0, 2);

				   }

		  		 	Log.e("1Doc",tipodoc);	
		  		 	Log.e("1Loj",lojcod);
		  		 	Log.e("1LojDest",lojdestcod);
					Log.e("1LojDest",lojdestcod);
		  		 	CarregaLinhas();
		  			  }
		  			public void onNothingSelected(AdapterView<?> adapterView) {
		  			} 
		  		  });
		  		  
		  		listacli.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
		  			  public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		  				  // The previous code is kept so that reselecting the same client only
		  				  // reloads. A different client reloads only when descarga is 1, after its
		  				  // "SC" lines are cleared.
		  				  String clicodtmp = clicod;
		  			   try {
		  			  		if(listacli.getSelectedItem().toString().trim().length()>0){
		  			  			String selecao = listacli.getSelectedItem().toString().trim();
								String codCli="";
								// The code is the text between the brackets, so "Name [C01]" gives
								// "C01". Without brackets, the first two characters are used.
								if (selecao.contains("[") && selecao.contains("]")) {
									codCli = selecao.substring(selecao.indexOf("[") + 1, selecao.indexOf("]"));
								}
								if(codCli.trim().length()>0){
									clicod = codCli;
									inputCli.setText(selecao.trim());
								}else {
									clicod = selecao.trim().substring(0, 2);
									inputCli.setText(selecao.trim());
								}

							}else{   Toast.makeText(getApplicationContext(), "Escolha um cliente", Toast.LENGTH_LONG).show();
		  			   		return;
		  			   		}
			  		   }catch(NullPointerException e){
							e.printStackTrace();
			  		   }	  		 	  			   
		  		 	if(clicod.equals(clicodtmp))
	        		   CarregaLinhas();
		  		 	else if(descarga==1){
		  			    db.deletedocMovTipo(LoginActivity.dbprofile, "SC");
	        		   CarregaLinhas();}
		  			  }
		  			public void onNothingSelected(AdapterView<?> adapterView) {
		  			} 
		  		  });
	  		   
	  		  listaloj.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
		  			  public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		  		   try {
		  			  	if(listaloj.getSelectedItem().toString().trim().length()>0){
			  		   lojcod =listaloj.getSelectedItem().toString().trim().substring(0,2);
			  		    inputLoj.setText(listaloj.getSelectedItem().toString().trim());
			  	    	}
		  		   }catch(NullPointerException e){
							e.printStackTrace();
		  		   }	  		 	  			   
		  		 	CarregaLinhas();
		  			  }
		  			public void onNothingSelected(AdapterView<?> adapterView) {
		  			} 
		  		  });

		  		listalojdest.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
		  			  public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		  			  	// The destination is read only while its spinner is visible. Otherwise
		  			  	// lojdestcod is set to "0".
		  			  	if(listalojdest.getVisibility()==View.VISIBLE){

							String selecao = listalojdest.getSelectedItem().toString().trim();
							if(selecao.length()>0){

								String codCli="";
								if (selecao.contains("[") && selecao.contains("]")) {
									codCli = selecao.substring(selecao.indexOf("[") + 1, selecao.indexOf("]"));
								}

								if(codCli.trim().length()>0){
								lojdestcod = codCli;
									inputLojDest.setText(selecao.trim());
								}else {
									lojdestcod = selecao.trim().substring(0, 2);
									inputLojDest.setText(selecao.trim());
								}

							}else{   Toast.makeText(getApplicationContext(), "Escolha a loja de Destino", Toast.LENGTH_LONG).show();
		  			  		return; }
		  		  			CarregaLinhas();
						}else {
		  		  			lojdestcod = "0";
							inputLojDest.setText(lojdestcod);
							Log.e("HUMM","RIEN");

						}
					}
		  			public void onNothingSelected(AdapterView<?> adapterView) {
		  			} 
		  		  });
		  		listalojdest.setOnLongClickListener(new View.OnLongClickListener()
            {
            	public boolean onLongClick(View v)
            	{
            	System.out.println(listalojdest.getSelectedItem().toString()+" is long clicked");
            	return true;
            	}
            	});
		  		
		  		// The document list loads only when the server answers. Otherwise the spinners
		  		// stay empty.
		  		if (AppStatus.getInstance(this).isServerAvailable()) {
		  			new LoadListaDocSQL().execute(); }
		  			else { 
		  			Toast.makeText(getApplicationContext(), "Equipamento sem ligação ao ERP.", Toast.LENGTH_LONG).show(); }

		  				
		  			 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    				 public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
	    					 pidlin =((TextView) view.findViewById(R.id.id)).getText().toString();
							chavecmp =((TextView) view.findViewById(R.id.id2)).getText().toString();

							AppStatus.Toast(ArmazemDocSeparacaoClienteActivity.this,chavecmp);
							// A row whose id2 is longer than one character is a composite.
							// Choosing it while not already in composite mode switches scanning to
							// its components through pikcomposto=1.
							if(chavecmp.trim().length()>1 && pikcomposto==0){
							db.armazemlimpacmp(chavecmp);
								laytxt.setVisibility(View.VISIBLE);
								txtcmp.setText(((TextView) view.findViewById(R.id.dcr)).getText().toString());
								pikcomposto=1;
								CarregaLinhas();
	    	    			
	    			  		     }
	    	    		}
	    	    	}); 


		  			  }
}
