/*
 * Lets a user look up an article by typed or scanned code, see its description, current bin
 * location and quantity, and then write a new location for it to the server. A lookup runs
 * ConsultaProdutoSQL, which picks a parameterized query by the connector and the grouping mode in
 * localgrp. It keeps the open result set in a field and reads the first row in onPostExecute, then
 * chains LoadLocalStocksSQL to fill the list with stock per location. gravalocal sends the colour
 * and size captured by the last lookup along with the two location fields. The JDBC connection is
 * opened in onCreate or lazily by the lookup, and closed on back or home.
 */
package com.daldadex.comgestonline;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import com.daldadex.comgestonline.Armazem.ArmazemActivity;

public class ArmazemLocalActivity extends AppCompatActivity{

	DatabaseHandler db = DatabaseHandler.getInstance(this);
	
	String myquery;
	 /**
	  * artigo holds the trimmed code being looked up and artigo8 a shortened form of it that is
	  * tried as an alternative ItemID; both are rewritten by each background task and later read
	  * by gravalocal.
	  */
	 String artigo="",artigo8="";

	 /**
	  * Colour and size of the last row found, taken from art_cor and art_tam; they are empty
	  * strings when the grouping mode does not return them or the lookup failed, and they are
	  * passed to AlteraLocalArmSQL on save.
	  */
	 String codcor="",codtam="";
	 
	ListView lv;
	ListAdapter2Cor adapter;
	ArrayList<HashMap<String, String>> Linhas;

	 String lin,cab;
	 String data;
	 int icab,ilin;
	 
	 /**
	  * z is the status text of the last lookup; a value starting with "Erro" makes onPostExecute
	  * clear the form and makes Mensagem skip finishing.
	  */
	 String pikok="0",z;
	
	/**
	 * size is set to 1 by the lookup only when the query returned a row, and onPostExecute reads
	 * the row only in that case.
	 */
	int size=0,etq=0,guardado;
	
	RadioGroup radioGroup;
	 /**
	  * Grouping mode as a string: "1" by reference, "2" by reference and colour, "3" by reference,
	  * colour and size; it selects the query variant and is sent with the save.
	  */
	 String localgrp="";
	RadioButton btref,btrefcor,btrefcortam;
	
	EditText inputCod,inputDcr,inputQnt,inputLocal,inputNlocal;
	ImageButton btnBarcode;
	Button btnLanca,btnVer;
	
	
	/**
	 * Single connection shared by the lookup task and closed in onBackPressed and on the home
	 * action.
	 */
	Connection con;
	protected PowerManager.WakeLock mWakeLock;
	SqlConnectionClass connectionClass;
	/**
	 * ps and rs are filled on the background thread and read and closed in onPostExecute, so the
	 * statement must stay open between the two steps.
	 */
	PreparedStatement ps;
    ResultSet rs;
    Statement s;
    
    private static final String TAG_SUCCESS = "success";
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armazem_local);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.armazemlocal));
		setSupportActionBar(toolbar);

		if (getString(R.string.app_name).startsWith("3bc")) {
		}

         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Without the server, con stays null here and ConsultaProdutoSQL tries to connect again on
        // the next lookup.
        if (AppStatus.getInstance(this).isServerAvailable()) {
        	connectionClass = new SqlConnectionClass();
        	con = connectionClass.CONN();
		}else{
             con=null;
            AppStatus.getInstance(this);
            AppStatus.Mensagem(this, "Erro ao Conetar ao Servidor, Verifique a Rede.");
        }
        	
		if (LoginActivity.dbconnector.startsWith("sage")) {
		}
		
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		inputCod = (EditText) findViewById(R.id.inputCod);
        inputDcr = (EditText) findViewById(R.id.inputDcr);
        inputLocal = (EditText) findViewById(R.id.inputLocal);
        inputNlocal = (EditText) findViewById(R.id.inputNlocal);
        inputQnt = (EditText) findViewById(R.id.inputQnt);
         
		lv = (ListView) findViewById(R.id.list);

        btnLanca = (Button) findViewById(R.id.btnLanca);
		btnVer = (Button) findViewById(R.id.btnVer);

        data=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        
        localgrp=SharedPref.getValue(this, "localgrp");
        // An empty stored preference falls back to mode "1", so the reference-only button gets
        // checked below.
        if(localgrp.equals("")){localgrp="1";}
        
        btref = (RadioButton) findViewById(R.id.btref);
        btrefcor = (RadioButton) findViewById(R.id.btrefcor);
        btrefcortam = (RadioButton) findViewById(R.id.btrefcortam);
        
        if(localgrp.equals("")){localgrp="1";}else{
        	if(localgrp.equals("1")){btref.setChecked(true);}
        	else if(localgrp.equals("2")){btrefcor.setChecked(true);}
        	else if(localgrp.equals("3")){btrefcortam.setChecked(true);}
        	}
        
        final Context context = this;
        // Each change is saved to SharedPref at once, so the next start of the screen restores it;
        // it takes effect on the next lookup or save.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
		    	// find which radio button is selected
		        if(checkedId == R.id.btref) {
		        	//Locais por ref
		        	localgrp="1";SharedPref.saveValue(context, "localgrp", "1");
		        } else if(checkedId == R.id.btrefcor) {
		        	//Locais por ref/cor
		        	localgrp="2";SharedPref.saveValue(context, "localgrp", "2");
		        } else if(checkedId == R.id.btrefcortam) {
		        	//Locais por ref/cor/tam
		        	localgrp="3";SharedPref.saveValue(context, "localgrp", "3");
		        }
		    }
		});
        
        btnBarcode = (ImageButton) findViewById(R.id.btnBarcode);

		btnBarcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Scanning starts only if camera permission is already granted; no permission
                // request is made here, so the message sends the user to the Android settings.
                if (ContextCompat.checkSelfPermission(ArmazemLocalActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    IntentIntegrator integrator = new IntentIntegrator(ArmazemLocalActivity.this);
                    integrator.addExtra("ASSUME_GS1", true);
                    integrator.initiateScan();
				} else {
                    AppStatus.Mensagem(ArmazemLocalActivity.this, "Deve permitir á aplicação a utilização da Camera!\r\nPoderá fazer isso nas definições do Android.");
                }
            }
        });

		// Losing focus on the code field triggers a lookup through btnVer, so typing a code and
		// moving on loads it.
		inputCod.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (b==false) {
					btnVer.performClick();
				}

			}
		});

		inputNlocal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Enter in the new-location field with more than 6 characters is taken as
                        // an article code instead: it is moved to inputCod, the field is cleared
                        // and a lookup starts; for example a 13-digit barcode read into the wrong
                        // field. Both the down and up Enter events return true so the key is
                        // consumed; other actions return false.
                        if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            if(event.getAction()==KeyEvent.ACTION_DOWN) {

                                if (inputNlocal.getText().toString().length()>6) {
                                    inputCod.setText(inputNlocal.getText().toString());
                                    inputNlocal.setText("");
                                    btnVer.performClick();
                                }
                            }
                            return true;
                        }

                        return false;
                    }
                });

        btnLanca.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The save button turns orange while it has focus and the new location is at most
                // 8 characters long, and black otherwise.
                if (b && inputNlocal.getText().toString().length()<=8) {
                     btnLanca.setTextColor(getResources().getColor(R.color.laranja));
                }else{
                     btnLanca.setTextColor(getResources().getColor(R.color.preto));
                }
            }
        });

		btnLanca.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Validation runs in order: code first, then new location, each returning early
				// with a toast; only then is the server checked before saving.
				try{if (inputCod.getText().toString().trim().length() == 0){
					Toast.makeText(getApplicationContext(), "Introduza o Cod. /Ref.", Toast.LENGTH_LONG).show();
					return;
	                 }
				}catch(NullPointerException e){e.printStackTrace();}

				try{if (inputNlocal.getText().toString().trim().length() == 0) {
		                 Toast.makeText(getApplicationContext(), "Introduza a nova localização", Toast.LENGTH_LONG).show();
		                 return;
		                 }
				}catch(NullPointerException e){e.printStackTrace();}

                 if (AppStatus.getInstance(ArmazemLocalActivity.this).isServerAvailable()) {

		             	gravalocal();
						 } else {
		                 //Sem conexão ao servidor
		 	            	Toast.makeText(getApplicationContext(), "Sem ligação ao servidor.", Toast.LENGTH_LONG).show();
		 	            	}
			}
		});
		
		btnVer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// A lookup starts only when the trimmed code is not empty.
				if(inputCod.getText().toString().trim().length()>0){
					 String s = inputCod.getText().toString().trim();
					if(inputCod.getText().toString().trim().length() != 0){
	                	new ConsultaProdutoSQL().execute();
	                }
				}
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				

			}
		});

	}


    /**
     * Progress dialog shared by both tasks; each onPreExecute replaces it and each onPostExecute
     * dismisses the current one.
     */
    private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	Cursor cursor = null;
	int linha = 0;
	/**
	 * Rows of stock per location, replaced on every LoadLocalStocksSQL run and bound to the list.
	 */
	ArrayList<HashMap<String, String>> Lista=new ArrayList<HashMap<String, String>>();
	HashMap<String, String> queryValues;

	@Override
	public void onBackPressed() {
            // The connection is closed before finishing; a close failure is only logged and does
            // not stop the finish.
            try { if (con!=null) { con.close();} } catch (SQLException e) { e.printStackTrace(); }
            finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // A non-null result means the scanner answered: its text goes into the code field and a
        // lookup starts if it is not blank.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            String contents = result.getContents();
            // handle scan result
            inputCod.setText(contents);

            if (inputCod.getText().toString().trim().length() > 0) {
                    new ConsultaProdutoSQL().execute();
            }
        } else {

            super.onActivityResult(requestCode, resultCode, intent);

            // For other results, code 100 restarts this screen by finishing it and relaunching its
            // own intent.
            if (resultCode == 100 ) {
                Intent intt = getIntent();
                finish();
                startActivity(intt);
            }
        }

    }

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

	/**
	 * Turns null into "" and trims, so columns that come back as NULL or '' both end up as empty
	 * text.
	 */
	private static String nz(String s) {
		return s == null ? "" : s.trim();
	}

	/**
	 * Shows z in a dialog; on OK, when z is not an error and ArmazemActivity.offline is "1", the
	 * activity finishes.
	 */
	public void Mensagem() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Sincronização");
		alertDialog.setMessage(z);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (!z.startsWith("Erro")) {
			        if (ArmazemActivity.offline == "1") {
						finish();
					}
				}
			}
		});alertDialog.show();
	}

	/**
	 * Acquires a screen-dim wake lock into mWakeLock; releaseWakeLock must only be called after
	 * this, as it uses that field.
	 */
	public void pullWakeLock() {
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
	}

	public void releaseWakeLock() {
		mWakeLock.release();
	}



	/**
	 * Shows only Cancel (opt1) and Save (opt2); opt3 to opt5 are hidden and do nothing when
	 * selected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multiopt, menu);
        MenuItem menu_opt1 = menu.findItem(R.id.opt1);
        menu_opt1.setIcon(R.drawable.ic_action_cancel);
        menu_opt1.setTitle("Cancelar");
        menu_opt1.setVisible(true);

        MenuItem menu_opt2 = menu.findItem(R.id.opt2);
        menu_opt2.setIcon(R.drawable.ic_action_save);
        menu_opt2.setTitle("Gravar");
        menu_opt2.setVisible(true);

        MenuItem menu_opt3 = menu.findItem(R.id.opt3);
        menu_opt3.setIcon(R.drawable.ic_action_search);
        menu_opt3.setVisible(false);

        MenuItem menu_opt4 = menu.findItem(R.id.opt4);
        menu_opt4.setIcon(R.drawable.ic_action_share);
        menu_opt4.setVisible(false);

        MenuItem menu_opt5 = menu.findItem(R.id.opt5);
        menu_opt5.setIcon(R.drawable.ic_action_accept);
        menu_opt5.setVisible(false);

        return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (item.getItemId()) {
            case android.R.id.home:
                try { if (con!=null) { con.close();} } catch (SQLException e) { e.printStackTrace(); }
                finish();
                return true;

            case R.id.opt1:
                // Cancel empties every input and detaches the list adapter.
                inputCod.setText("");
                inputDcr.setText("");
                inputLocal.setText("");
                inputNlocal.setText("");
                inputQnt.setText("");
                lv.setAdapter(null);
                return true;

            case R.id.opt2:
                // Save reuses the button's click path, so it gets the same validation and server
                // check.
                btnLanca.performClick();
				return true;

            case R.id.opt3:
				return true;
            case R.id.opt4:
                return true;
            case R.id.opt5:
                return true;

            default:
                return super.onOptionsItemSelected(item);
            }
        }

	
	/**
	 * Saves the new location: the reference comes from the code field, or from artigo when cortam
	 * starts with "S". artigo was last set by LoadLocalStocksSQL, so a code such as
	 * "2912345678901" is sent as "2912345".
	 */
	private void gravalocal() {

		String refrec = inputCod.getText().toString().trim();
        if (LoginActivity.cortam.startsWith("S")){
			refrec = artigo;
		}

        String localant = inputLocal.getText().toString().trim();
		String localnew = inputNlocal.getText().toString().trim();

		// Checked again here so this method never sends an empty new location, whatever path calls
		// it.
		if (localnew.length() == 0){
			AppStatus.Mensagem(this,"Localização não preenchida.");
			return;
		}


		SqlHandler sh = new SqlHandler();

		// Sends reference, colour, size, new and old location and the grouping mode; the outcome
		// is read from sh.statusMessage, where "OK" means success.
		sh.AlteraLocalArmSQL(refrec,codcor,codtam,localnew,localant,localgrp);

			if (sh.statusMessage == "OK") {
				Toast.makeText(getApplicationContext(), "Atualizado com Sucesso no Servidor",Toast.LENGTH_LONG).show();
				inputCod.setText("");
				inputDcr.setText("");
				inputLocal.setText("");
				inputNlocal.setText("");
				inputQnt.setText("");


				// After 200 ms the focus goes back to the code field, ready for the next article.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// This method will be executed once the timer is over
						inputNlocal.clearFocus();
						inputCod.requestFocus();
					}
				}, 200);

			} else {
				Toast.makeText(getApplicationContext(), "Ligação ao Servidor falhou.", Toast.LENGTH_LONG).show();
			}



	}

	/**
	 * Looks up one article on the server and fills the form from the first row; the result set is
	 * opened in doInBackground and consumed in onPostExecute.
	 */
	class ConsultaProdutoSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemLocalActivity.this);
			pDialog.setMessage("A Carregar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {
			// Reset so a status or row flag from the previous lookup does not carry over.
			z = "";
			size = 0;
			

			artigo = inputCod.getText().toString().trim();

            artigo8 = artigo;
            // Codes starting with 29, 27, 22 or 20 and at least 7 long keep 8 characters when 14
            // long and 7 otherwise; for example "29123456789012" gives "29123456" and "2012345"
            // stays "2012345". Other codes longer than 6 keep their first 7 characters, so
            // "ABC12345" gives "ABC1234".
            if ((artigo.startsWith("29") || artigo.startsWith("27") || artigo.startsWith("22") || artigo.startsWith("20")) && artigo.trim().length() >= 7) {
                if (artigo.length() == 14) {
					artigo8 = artigo.substring(0, 8);
				}else{
					artigo8 = artigo.substring(0, 7);
				}
            } else {
                if (artigo.length()>6) {
					artigo8 = artigo.substring(0, 7);
				}
            }
                 
			try {
				// Lazy reconnect for when onCreate found no server, or when no connection was made
				// before.
				if  ( con == null){
					if (AppStatus.getInstance(ArmazemLocalActivity.this).isServerAvailable()){
						connectionClass = new SqlConnectionClass();
						con = connectionClass.CONN();
					}

				}
				if (con == null) {
					z = "Erro ao ligar ao server";
				} else {

					// values bound to the query placeholders, in order
					ArrayList<String> params = new ArrayList<String>();

					// The connector prefix picks the query; for "sage", cortam and then localgrp
					// pick one of the variants below.
					if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
						SqlConnectionClass.sqlquery = "XXX";
					} else	if (LoginActivity.dbconnector.startsWith("3bcsql")) {
                        SqlConnectionClass.sqlquery = "XXX";
					} else if (LoginActivity.dbconnector.startsWith("sage")) {
						if (LoginActivity.cortam.startsWith("S")) {
                            if (localgrp.equals("1")) {
                                // Item-level lookup in warehouse LoginActivity.loja: matches
                                // artigo8 or artigo as ItemID, or artigo as POS identity; top 1
                                // gives at most one row, and colour and size come back as ''.
                                SqlConnectionClass.sqlquery = "select top 1 Item.ItemID as art_ref," +
                                        "ItemNames.Description as art_dcr," +
                                        "'' as art_cor" +
                                        ",'' as art_tam" +
                                        ",binlocation as art_loc" +
                                        ",AvailableQty as art_qnt" +
                                        " from Item" +
                                        " inner join ItemNames on Item.ItemID=ItemNames.ItemID and LanguageID='PTG'" +
                                        " left join POSIdentity on Item.ItemID=POSIdentity.ItemID" +
                                        " where" +
                                        " WarehouseID=?" +
                                        " and (Item.ItemID=?" +
                                        " or Item.ItemID=?" +
                                        " or  POSItemID=? )" +
                                        " Group By Item.ItemID,ItemNames.Description,binlocation";
                                // Parameters are added in placeholder order: warehouse, artigo8,
                                // artigo, artigo.
                                params.add(String.valueOf(LoginActivity.loja));
                                params.add(artigo8);
                                params.add(artigo);
                                params.add(artigo);
                            } else if (localgrp.equals("2")) {
                                // Colour-level lookup: POSIdentity is joined on item and colour,
                                // and only artigo is matched, as ItemID or POS identity; size
                                // comes back as ''.
                                SqlConnectionClass.sqlquery = "select top 1 Stock.ItemID as art_ref," +
                                        "ItemNames.Description as art_dcr," +
                                        "Stock.colorID as art_cor" +
                                        ",'' as art_tam" +
                                        ",binlocation as art_loc" +
                                        ",AvailableQty as art_qnt" +
                                        " from stock" +
										" inner join Color on Stock.colorid=color.colorid" +
                                        " inner join ItemNames on Stock.ItemID=ItemNames.ItemID and LanguageID='PTG'" +
                                        " left join POSIdentity on Stock.ItemID=POSIdentity.ItemID and Stock.ColorID=POSIdentity.ColorID" +
                                        " where" +
                                        " WarehouseID=?" +
                                        " and (Stock.ItemID=?" +
                                        " or  POSItemID=? )" +
                                        " Group By Stock.ItemID,ItemNames.Description,Color.ColorID,binlocation";
                                params.add(String.valueOf(LoginActivity.loja));
                                params.add(artigo);
                                params.add(artigo);
                            } else {
                                // Colour and size lookup: POSIdentity is joined on item, colour
                                // and size, so a POS code identifies one variant row.
                                SqlConnectionClass.sqlquery = "select top 1 Stock.ItemID as art_ref," +
                                        "ItemNames.Description as art_dcr," +
                                        "Stock.colorID as art_cor" +
                                        ",Stock.SizeID as art_tam" +
                                        ",binlocation as art_loc" +
                                        ",AvailableQty as art_qnt" +
                                        " from stock" +
										" inner join Color on Stock.colorid=color.colorid" +
										" inner join Size on Stock.Sizeid=Size.Sizeid" +
                                        " inner join ItemNames on Stock.ItemID=ItemNames.ItemID and LanguageID='PTG'" +
                                        " left join POSIdentity on Stock.ItemID=POSIdentity.ItemID and Stock.ColorID=POSIdentity.ColorID and Stock.SizeID=POSIdentity.SizeID" +
                                        " where" +
                                        " WarehouseID=?" +
                                        " and (Stock.ItemID=?" +
                                        " or  POSItemID=? )" +
                                        " Group By Stock.ItemID,ItemNames.Description,Color.ColorID,Size.SizeID,binlocation";
                                params.add(String.valueOf(LoginActivity.loja));
                                params.add(artigo);
                                params.add(artigo);
                            }



                        } else {
                            // Without colour and size handling, this is the same item-level query
                            // as mode "1", whatever localgrp holds.
                            SqlConnectionClass.sqlquery = "select top 1 Item.ItemID as art_ref," +
                                    "ItemNames.Description as art_dcr" +
                                    ",'' as art_cor" +
                                    ",'' as art_tam" +
                                    ",binlocation as art_loc" +
                                    ",AvailableQty as art_qnt" +
                                    " from Item" +
                                    " inner join ItemNames on Item.ItemID=ItemNames.ItemID and LanguageID='PTG'" +
                                    " left join POSIdentity on Item.ItemID=POSIdentity.ItemID" +
                                    " where WarehouseID=?" +
                                    " and (Item.ItemID=?" +
                                    " or Item.ItemID=?" +
                                    " or  POSItemID=? )" +
                                    " Group By Item.ItemID,ItemNames.Description,binlocation";
                            params.add(String.valueOf(LoginActivity.loja));
                            params.add(artigo8);
                            params.add(artigo);
                            params.add(artigo);
                            }

					} else if (LoginActivity.dbconnector.startsWith("phc")) {
					    SqlConnectionClass.sqlquery = "XXX";
                    }  else if (LoginActivity.dbconnector.startsWith("eticadata")) {
                        SqlConnectionClass.sqlquery = "XXX";
					}
				    
					Log.e("Query",SqlConnectionClass.sqlquery);
					// Parameters are bound by position starting at 1, so the list must match the
					// count and order of the ? marks in the chosen query.
					ps = null; ps = con.prepareStatement(SqlConnectionClass.sqlquery);
					for (int i = 0; i < params.size(); i++) {
						ps.setString(i + 1, params.get(i));
					}
				    rs = null; rs = ps.executeQuery();

	                // For the MySQL connectors, a row is detected by moving to it and back, so
	                // onPostExecute can still call next(); for the others, isBeforeFirst is true
	                // only when the result has rows.
	                if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
	                    if (rs.next() == true) {
	                         size= 1; rs.previous();
			            }
	                }else{
	                if (rs.isBeforeFirst()) {
	            		  size= 1;
	            		  }
	                }
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				z = "Erro..";
				
			}
			// The outcome is passed through the fields z, size and rs rather than the return
			// value.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();

            // With a row, the cursor moves onto it, the fields are filled, and the new-location
            // field gets focus with its text selected, so typing replaces it.
            if (size != 0){
                try {

                    try {
                        rs.next();

                        inputCod.setText(nz(rs.getString("art_ref")));
                        inputDcr.setText(nz(rs.getString("art_dcr")));
                        inputLocal.setText(nz(rs.getString("art_loc")));
                        inputQnt.setText(nz(rs.getString("art_qnt")));
                        codcor = nz(rs.getString("art_cor"));
						codtam = nz(rs.getString("art_tam"));
                        inputNlocal.requestFocus();
						inputNlocal.selectAll();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        z = "Erro SQL";
                        Log.e("Erro", "Erro SQL");
                }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.e("Erro", "Erro Null");
                }//try

            } else {
                // z is logged and then overwritten with an error, so the block below also runs and
                // clears the form when nothing was found.
                Log.e("z", z);
            	z = "Erro CONN";
            	inputCod.setText("");
            	inputDcr.setText("");
                inputLocal.setText("");
				inputNlocal.setText("");
                inputQnt.setText("");
                codcor = "";
				codtam = "";
                inputCod.requestFocus();
            	}//if
                        
            Log.e("zzz", z);  		 
            // Also clears the form when reading the row set z to "Erro SQL".
            if(z.startsWith("Erro")){
				inputCod.setText("");
				inputDcr.setText("");
				inputLocal.setText("");
				inputNlocal.setText("");
				inputQnt.setText("");
				codcor = "";
				codtam = "";
				inputCod.requestFocus();
            }
            
    		// Result set and statement are closed only after the row has been read, as the row is
    		// read from them.
    		try {if (rs != null) rs.close();} catch (SQLException e){ e.printStackTrace(); }
    		try {if (ps != null) ps.close();} catch (SQLException e){ e.printStackTrace(); }

			// The location list always loads next, even after a failed lookup, using whatever code
			// is now in the field.
			new LoadLocalStocksSQL().execute();
			}//on post
		}

	/**
	 * Loads stock per location for the current code and binds it to the list.
	 */
	class LoadLocalStocksSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemLocalActivity.this);
			pDialog.setMessage("A Carregar Locais...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {

            artigo = inputCod.getText().toString().trim();

            artigo8= artigo;
            // Unlike the lookup, artigo itself is cut to 7 characters for codes starting with 20,
            // 22, 27 or 29; other codes are passed whole.
            if ( (artigo.startsWith("29") || artigo.startsWith("27") || artigo.startsWith("22") || artigo.startsWith("20")) && artigo.trim().length()>=7){
                if (artigo.length()==14){
                    artigo8 = artigo.substring(0, 8);
                }else{
                    artigo8 = artigo.substring(0, 7);
                }

                artigo = artigo.substring(0, 7);
            }else{
				artigo8 = artigo;
            }

			SqlHandler sh = new SqlHandler();
			// Cleared before the fetch, so a failed fetch does not leave the previous article's
			// rows in place.
			Lista = null;

					Lista = sh.getProdutosEmLocais(artigo, artigo8 ,localgrp);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();

			// onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
			// once.
			runOnUiThread(new Runnable() {
				public void run() {

					// Keys of each row map to these views in order, for example stkloc to R.id.ori
					// and stkqnt to R.id.qnt.
					adapter = new ListAdapter2Cor(ArmazemLocalActivity.this,
							Lista,
							R.layout.list_linhas_artigo_lotval,
							new String[] { "stkref", "stkloc", "stkqnt","stklot", "stkval" ,"estado"}, new int[] {
							R.id.ref, R.id.ori, R.id.qnt, R.id.lot,  R.id.validade , R.id.estado});
					lv.setAdapter(null);
					lv.setAdapter(adapter);

				}
			});
		}
	}
}
