/*
 * Android screen for tracking transport documents per warehouse and state. The user picks a
 * warehouse in a dialog that fills codarm and nomearm, and picks a state with the radio buttons
 * that sets estado. Each pick starts LoadAllDocumentosSQL, which reads both fields through
 * SqlHandler.getAllDocTrans and shows the rows in the list. A code typed or scanned into the
 * filter field and confirmed with Enter or the filter button is sent to AtualizaDocStock with the
 * current estado. The label is coloured by the result. The menu's Bloquear option reopens the
 * warehouse dialog in a mode that only shows a message instead of loading.
 */
package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldadex.comgestonline.adapter.GridViewAdapter;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransporteActivity extends AppCompatActivity {
	
	private ProgressDialog pDialog;
	TextView tabEstado,tabArmazem;
	EditText txtFiltro;
	String z;
	/**
	 * codarm is the code cut from the chosen warehouse entry and nomearm the full entry; an empty
	 * codarm means no warehouse is chosen, and the state radio buttons then skip the reload.
	 */
	String pid = "", pidfam="", mensagem="", codarm="", nomearm ="";

	LinearLayout mainLayout;
	ListView lv;
	ImageButton btnFiltro,btnArmazem;

	int success, erro;
	ArrayList<HashMap<String, String>> jDocumentos;
	SqlHandler sqldb;
    GridViewAdapter gridAdapter;
	
	protected PowerManager.WakeLock mWakeLock;
	RadioGroup radioGroup;
	
	String op1 = "Descarga";
	String op2= "Levantar"; 
	String op3= "Entregar";
	String op4= "Bloquear";
	
	/**
	 * Current state sent both to the document query and to the stock update; it stays op1 until a
	 * radio button changes it.
	 */
	String estado = op1;
	GridView gridView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transporte);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.transporte));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		// With no server setting in memory the saved preferences are read; otherwise the current
		// settings are stored, so both directions go through SharedPref.
		if (LoginActivity.dbserver.length()==0){
			SharedPref.getPref(this);
		}else{
			SharedPref.savePref(this);
		}

		mainLayout = (LinearLayout) findViewById(R.id.l1);
		mainLayout.setVisibility(View.VISIBLE);

		lv = (ListView) findViewById(R.id.list);
		tabEstado = (TextView) findViewById(R.id.tabestado);
		tabArmazem = (TextView) findViewById(R.id.tabarmazem);
		txtFiltro = (EditText) findViewById(R.id.inputFiltro);
		btnFiltro = (ImageButton) findViewById(R.id.btnFiltro);
		btnArmazem = (ImageButton) findViewById(R.id.btnArmazem);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		
		radioGroup.setVisibility(View.VISIBLE);
	    final RadioButton radioButton = (RadioButton) findViewById(R.id.op1);
	    radioButton.setText(op1);
	    final RadioButton radioButton2 = (RadioButton) findViewById(R.id.op2);
	    radioButton2.setText(op2);
	    final RadioButton radioButton3 = (RadioButton) findViewById(R.id.op3);
	    radioButton3.setText(op3);
	    
	    // Each branch sets estado first, because LoadAllDocumentosSQL reads it when it runs. The
	    // final else catches any id other than op1 and op2, which is op3 here.
	    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	        	if (checkedId == R.id.op1) {
					estado = op1;
					if (AppStatus.getInstance(TransporteActivity.this).isServerAvailable()) {
						if (codarm.length() !=0)new LoadAllDocumentosSQL().execute();
					}else{
						AppStatus.Mensagem(TransporteActivity.this,"Equipamento sem acesso ao Servidor.");
					}
	            } else if (checkedId == R.id.op2) {
	                estado = op2;
					if (AppStatus.getInstance(TransporteActivity.this).isServerAvailable()) {
						if (codarm.length() !=0)new LoadAllDocumentosSQL().execute();
					}else{
						AppStatus.Mensagem(TransporteActivity.this,"Equipamento sem acesso ao Servidor.");
					}
	            } else {
	            	estado = op3;
					if (AppStatus.getInstance(TransporteActivity.this).isServerAvailable()) {
						if (codarm.length() !=0)new LoadAllDocumentosSQL().execute();
					}else{
						AppStatus.Mensagem(TransporteActivity.this,"Equipamento sem acesso ao Servidor.");
					}
	            }
	        }
        });	    
	    
		
		btnFiltro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (sqldb == null) sqldb = new SqlHandler();
				// sqldb is created on first use if the warehouse dialog has not set it yet. The
				// text in the field is sent with the current state, and only an "OK" reply, in any
				// letter case, counts as success.
				String mensagem = sqldb.AtualizaDocStock(txtFiltro.getText().toString(),estado);
				tabEstado.setText(txtFiltro.getText().toString());

				// The field is cleared 200 ms later, after its text has been copied to the label,
				// so the next code starts in an empty, focused field.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						txtFiltro.setText("");
						txtFiltro.requestFocus();
					}
				}, 200);						

				// A white label marks a recorded code; red plus a message marks any other reply.
				if (mensagem.equalsIgnoreCase("OK")){
					tabEstado.setBackgroundColor(Color.WHITE);
				}else{
					tabEstado.setBackgroundColor(Color.RED);
					AppStatus.Mensagem(TransporteActivity.this,"Erro ao efetuar o registo.");
				}
			}
		});	

		btnArmazem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pedearmazem(0);
			}
		});	
		
		txtFiltro.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)		    
		    {
		        // Only a hardware Enter key-down, such as a scanner sends, triggers the filter
		        // button. Editor actions with a null event return false and keep the default
		        // behaviour.
		        if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN)
		        {
		        	btnFiltro.performClick();
		            return true;
		        }
		        return false;
		    }
		});		
		
    }
	
    @Override
    public void onResume() {
        super.onResume();
		
    	if (LoginActivity.dbserver.length()==0){
    		SharedPref.getPref(this);
    	}else{
    		SharedPref.savePref(this);
    	}
    }


    /**
     * Pass 1 to only confirm a block with a message, or any other value to load the documents
     * after a warehouse is chosen.
     */
    public void pedearmazem(int bloqueia){
    	// The old selection is cleared first. If the dialog is dismissed without a choice, codarm
    	// stays empty and radio changes do not load anything.
    	codarm ="";
    	nomearm="";
		tabArmazem.setText("");

        // sqldb is assigned here, or by the filter button's handler if it is still unset.
        sqldb = new SqlHandler(); 
		final List armazens = sqldb.getArmazens("", 0);

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);        	
		alt_bld.setTitle("Indique o Armazem?");
		alt_bld.setSingleChoiceItems(new ArrayAdapter(getApplicationContext(), R.layout.list_moradas, armazens), -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				nomearm = (String) armazens.get(item);
				codarm = "";
				// An entry such as "12 - Central" gives codarm "12": the text before the first
				// dash, with spaces removed. An entry without a dash leaves codarm empty, so OK
				// reports that nothing was selected.
				if (nomearm.contains("-")){
					String[] temp =  nomearm.split("\\-");
					codarm = temp[0].replace(" ", "");
					// The full entry is also stored in PrintingActivity.armazem1 for the printing
					// screen.
					PrintingActivity.armazem1=nomearm;
				}
			}
		});

		alt_bld.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,final int id) {
				if (codarm.length() !=0){
					tabArmazem.setText(nomearm);
					// Block mode ends with the message; only the normal mode starts the document
					// load.
					if (bloqueia == 1){
						AppStatus.Mensagem(TransporteActivity.this,"O armazem "+nomearm+" foi bloqueado.");
					}else{
						new LoadAllDocumentosSQL().execute();		
					}
				}else{
					AppStatus.Mensagem(TransporteActivity.this,"Não selecionou nenhum armazem!");
				}
			}
		});

		AlertDialog alert = alt_bld.create();
		// The dialog window gets a white background so the list rows from R.layout.list_moradas
		// are drawn on white.
		alert.getWindow().setBackgroundDrawableResource(android.R.color.white);
		alert.show();
    }
    
    
	/**
	 * Builds three grid items with an icon, the labels op1 to op3 and the ids "1" to "3", in the
	 * same order as the radio buttons.
	 */
	ArrayList<Main_ImageItem> getData() {
		final ArrayList<Main_ImageItem> imageItems = new ArrayList<Main_ImageItem>();

		Bitmap picture;
		picture = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_package_down);
		imageItems.add(new Main_ImageItem(picture, op1,"1"));
		picture = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_package_up);
		imageItems.add(new Main_ImageItem(picture, op2,"2"));
		
        picture = BitmapFactory.decodeResource(getResources(), R.drawable.men_ic_action_overflow);
		imageItems.add(new Main_ImageItem(picture, op3,"3"));
		
		return imageItems;
	}
    
	/**
	 * Background Async Task to load the transport documents of the selected warehouse and state
	 * */
	class LoadAllDocumentosSQL extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			pDialog = new ProgressDialog(TransporteActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			// The dialog can be cancelled by the user, but the task keeps running because nothing
			// links the two.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * getting all documents from the database
		 * */
		protected String doInBackground(String... args) {
			SqlHandler sqlHandler = new SqlHandler();
			jDocumentos = null;
			jDocumentos = new ArrayList<HashMap<String, String>>();
			// codarm and estado are read at run time from the background thread. The returned list
			// replaces jDocumentos, which onPostExecute then binds.
			jDocumentos = sqlHandler.getAllDocTrans(codarm,estado);

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
		// dismiss the dialog after getting all documents
		pDialog.dismiss();
		// updating the list on the UI thread
		    runOnUiThread(new Runnable() {
				public void run() {
					// The key array and the view id array pair up by position: "pid" goes to
					// R.id.pid, "dadchv" to R.id.num, and so on through "mrg" to R.id.mrg.
					ListAdapter2Cor adapter = new ListAdapter2Cor(TransporteActivity.this,jDocumentos,R.layout.list_documentos_encpen,
									new String[] { "pid","dadchv","data","clinom","total","mrg" },
									new int[] { R.id.pid,R.id.num,R.id.date,R.id.name,R.id.tot,R.id.mrg});
					lv.setAdapter(adapter);
								
					}
				});
					
				// After every reload the filter field is cleared and refocused, ready for the next
				// scan.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						txtFiltro.setText("");
						txtFiltro.requestFocus();
					}
				}, 200);						
			}
		}
		

	/**
	 * Returns true as soon as any network reports CONNECTED. Returns false with no connectivity
	 * service, with no network list, or when none is connected.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm ==null){
	    	return false;
	    }
	    // test for connection
	    NetworkInfo[] info =cm.getAllNetworkInfo();
	    if (info!=null){
	        for (int i=0; i<info.length; i++){
	            if (info[i].getState() == NetworkInfo.State.CONNECTED){
	                return true;
	            }
	        }
	    }
		return false;
	}	
    
    /**
     * Pull in the WakeLock
     */
    public void pullWakeLock() {
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The screen-dim wake lock keeps the screen on until released. releaseWakeLock must only
        // run after this call, because mWakeLock is otherwise unset.
        this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        this.mWakeLock.acquire();
    }

    /**
     * Release the WakeLock
     */
    public void releaseWakeLock() {
        this.mWakeLock.release();
    }
	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	// Of the five reused menu slots only opt3, relabelled Bloquear, is shown; the rest are
    	// hidden.
    	getMenuInflater().inflate(R.menu.menu_multiopt, menu);
        
        MenuItem item = menu.findItem(R.id.opt1);
		item.setIcon(R.drawable.men_ic_package_down);
		item.setTitle("Descarregar");
		item.setVisible(false);		
		
		item = menu.findItem(R.id.opt2);
		item.setIcon(R.drawable.men_ic_package_up);
		item.setTitle("Levantar");
		item.setVisible(false);		
		
		item = menu.findItem(R.id.opt3);
		item.setIcon(R.drawable.ic_action_secure);
		item.setTitle("Bloquear");
		item.setVisible(true);
		
		item = menu.findItem(R.id.opt4);
		item.setIcon(R.drawable.ic_action_share);
		item.setVisible(false);		
		
		item = menu.findItem(R.id.opt5);
		item.setIcon(R.drawable.ic_action_accept);
		item.setVisible(false);			
		
    	return true;   
    }    
	
	/**
	* Controlo o Menu de Opcoes conforme a opcao escolhida
	* @param item the selected menu item
	* @return true when the option was handled
	*/	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen. opt1 and opt2 are consumed without any action. opt3 works only
		// when the server is reachable: it clears the filter field and opens the warehouse dialog
		// in block mode.
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				return true;
			case R.id.opt1:
				return true;
			case R.id.opt2:
				return true;
			case R.id.opt3:
				if (AppStatus.getInstance(this).isServerAvailable()) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							txtFiltro.setText("");
							txtFiltro.requestFocus();
						}
					}, 200);						

					pedearmazem(1);
				}else{
					AppStatus.Mensagem(this,"Equipamento sem acesso ao Servidor.");
				}

				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}    

}
