/*
 * Lets a user look up, create or update an article record in a remote SQL database from a phone
 * form, with the reference typed in or read by a barcode scanner. onCreate opens the shared JDBC
 * connection, wires the fields, spinners and buttons, then starts LoadComboSQL to fill the IVA,
 * family, sub-family and section lists. Leaving the reference field, or a scan, runs
 * ConsultaProdutoSQL. When it finds a row it fills the form and relabels the save button
 * "Atualizar", and that label later sends a save to AlteraProdutoSQL instead of CriaProdutoSQLv2.
 * The tasks hand results back through the activity fields con, ps, rs, z, size, iart and isel
 * rather than through return values. Spinner choices are mirrored into the fam, iva, sfa and sec
 * code strings that the save tasks bind.
 */
package com.daldadex.comgestonline;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All background tasks are inner classes that share this activity's connection, statement and
 * status fields, so starting a second task while one is still running makes them overwrite each
 * other's ps, rs and z.
 */
public class NewProductActivity extends AppCompatActivity{



	// JSON Node names
	private static final String TAG_SUCCESS = "success";

	// flag para ver se foi Guardado
	int guardado;
	/**
	 * Count of existing rows matching the reference, assigned only by CriaProdutoSQL. The create
	 * result checks read it, and it is 0 unless CriaProdutoSQL has run.
	 */
	int iart;

	// Progress Dialog
	private ProgressDialog pDialog;

	// JSON parser class
	JSONParser jsonParser = new JSONParser();
	/**
	 * Code strings taken from the spinner text before the first '-'. The default "0" makes the
	 * save button's IVA and family checks refuse to save until a real entry is picked.
	 */
	String fam="0";
	String iva="0";
	/**
	 * Description and price remembered after a successful create when their keep checkboxes are
	 * ticked. They are written back after a not-found lookup or a successful update.
	 */
	String descant="";
	String prcant="";
	/**
	 * Section and sub-family codes. Like fam, they keep any trailing space from the spinner text,
	 * so they are trimmed before being bound.
	 */
	String sec="0";
	String sfa="0";
	/**
	 * Spinner positions saved together with descant after a successful create, so the same groups
	 * can be selected again later.
	 */
	int posfam=0;
	int posiva=0;
	int possfa=0;
	int possec=0;
	/**
	 * Set to 1 by ConsultaProdutoSQL when its query returned a row. Its onPostExecute treats any
	 * other value as "not found" or error.
	 */
	int size=0;

	// SQL desktop connection class
	SqlConnectionClass connectionClass;
	/**
	 * Single connection for every query on this screen. It is null when the server was not
	 * reachable, and several handlers try to open it again on demand. onBackPressed closes it.
	 */
	Connection con = null;
    /**
     * Result set shared by the tasks. ConsultaProdutoSQL leaves it open, before its first row, so
     * that its onPostExecute can read the row on the UI thread.
     */
    ResultSet rs = null;
    /**
     * Status text passed from background work to the UI. Any value starting with "Erro" is shown
     * as a toast instead of the normal result.
     */
    String z = "";
    /**
     * Static lists rebuilt by LoadComboSQL. They are replaced with new list objects, not cleared,
     * so adapters built earlier keep showing the previous lists until new adapters are made.
     */
    public static List<String> ArrayIvas = new ArrayList<String>();
    public static List<String> ArrayFamilias = new ArrayList<String>();
    public static List<String> ArraySubFam = new ArrayList<String>();
    public static List<String> ArraySeccoes = new ArrayList<String>();
    /**
     * SQL text of the insert that the create tasks run.
     */
    String cab="";
    String sel;
    /**
     * Row count from the last executeUpdate of a save task. A value above 0 is reported as
     * success.
     */
    int isel=0;

	/**
	 * When ticked, description, groups (chkdcr) and price (chkprc) survive clearing and saving, so
	 * several similar articles can be entered in a row.
	 */
	CheckBox chkdcr,chkprc;
	Spinner spinneriva, spinnersfa, spinnerfam,spinnersec;
	ArrayAdapter<String> arrspinneriva;
	ArrayAdapter<String> arrspinnersfa;
	ArrayAdapter<String> arrspinnerfam;
	ArrayAdapter<String> arrspinnersec;
	EditText inputName;
	EditText inputDesc;
	EditText inputPrice;
	TextView txtNovo;
	/**
	 * The text on btnCreateProduct also acts as the mode flag: "Guardar" means create and
	 * "Atualizar" means update.
	 */
	Button btnCreateProduct,btnCleanProduct;

	/**
	 * Statement fields shared by the tasks. getsel holds the existence count query of
	 * CriaProdutoSQL.
	 */
	PreparedStatement ps, getsel,getart;
	ImageButton btnBarcode ;
	/**
	 * Timestamp format, 24-hour, whose output is concatenated straight into the insert and update
	 * SQL text.
	 */
	SimpleDateFormat datah;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_product);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.criaartigo));
		setSupportActionBar(toolbar);
        getString(R.string.app_name).startsWith("3bc");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A connection is opened only when AppStatus reports the server reachable. Otherwise con
        // stays null and a message is shown. Lookup and save each try to connect again later.
        connectionClass = new SqlConnectionClass();
 		if (AppStatus.getInstance(NewProductActivity.this).isServerAvailable()){
			connectionClass = new SqlConnectionClass();
			con = connectionClass.CONN();
		}else{
				con = null;
				AppStatus.getInstance(NewProductActivity.this);
			AppStatus.Mensagem(NewProductActivity.this,"Erro ao Conetar ao Servidor, Verifique a Rede.");
		}
		

        // Edit Text
        inputName = (EditText) findViewById(R.id.inputName);
        inputDesc = (EditText) findViewById(R.id.inputDesc);
        inputPrice = (EditText) findViewById(R.id.inputPrice);
        spinneriva = (Spinner) findViewById(R.id.inputIva);
		spinnerfam = (Spinner) findViewById(R.id.inputFam);
		spinnersfa = (Spinner) findViewById(R.id.inputSfa);
		spinnersec = (Spinner) findViewById(R.id.inputSec);
        chkdcr=(CheckBox) findViewById(R.id.chkdcr);
        chkprc=(CheckBox) findViewById(R.id.chkprc);
        txtNovo=(TextView) findViewById(R.id.txtNovo);
        // Create button
        btnCreateProduct = (Button) findViewById(R.id.btnCreateProduct);
        btnCleanProduct = (Button) findViewById(R.id.btnCleanProduct);
		// Built once and used only from the background tasks that format the current time for the
		// SQL text.
		datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // button click event
        chkdcr.setChecked(true);
        chkprc.setChecked(true);
        
        btnBarcode = (ImageButton) findViewById(R.id.btnBarcode);
		btnBarcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The camera permission is only checked here, not requested; without it the user
				// is told to grant it in the system settings. With it, the scanner is launched and
				// its answer comes back in onActivityResult.
				if (ContextCompat.checkSelfPermission(NewProductActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					AppStatus.Mensagem(NewProductActivity.this,"Deve permitir \u00e1 aplica\u00e7\u00e3o a utiliza\u00e7\u00e3o da Camera!\r\nPoder\u00e1 fazer isso nas defini\u00e7\u00f5es do Android.");
				}else{
					IntentIntegrator integrator = new IntentIntegrator(NewProductActivity.this);
					integrator.addExtra("ASSUME_GS1", true);
					integrator.initiateScan();
				}


			}
		});

		spinnerfam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Entries look like "12 - Name". Splitting on '-' and taking element 0 gives "12 "
				// with a trailing space, which callers trim. Hyphens inside the name do not matter
				// because only the first piece is used.
				String[] items = spinnerfam.getSelectedItem().toString().split("\\-");
				fam=items[0];
				// The sub-family list is rebuilt for the chosen family, keyed by the family code
				// plus a dot, e.g. "12.". The current sub-family stays selected when the new list
				// holds it (an article looked up in its own family); otherwise it starts over.
				arrspinnersfa = new ArrayAdapter<String>(NewProductActivity.this, R.layout.spinner, AppStatus.getFilter(fam.trim()+".", ArraySubFam,null));
				spinnersfa.setAdapter(arrspinnersfa);
				spinnersfa.setSelection(getIndex(spinnersfa, sfa.trim()+" "));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		spinnersfa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only the code part of the sub-family entry is kept. A later family change
				// rebuilds this list and tries to select the code again.
				String[] items = spinnersfa.getSelectedItem().toString().split("\\-");
				sfa=items[0];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		spinneriva.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The IVA code is later checked by the save button, which refuses any code whose
				// text starts with "0".
				String[] items = spinneriva.getSelectedItem().toString().split("\\-");
				iva=items[0];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		spinnersec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The section code is bound into the create and update statements. Unlike the
				// family and IVA codes, it is never validated.
				String[] items = spinnersec.getSelectedItem().toString().split("\\-");
				sec=items[0];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
        
        
		// The lookup runs each time the reference field loses focus while it holds text, including
		// a move to the save button. The save therefore usually follows a fresh lookup.
		inputName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus){
					if (inputName.getText().toString().length()!=0){
						new ConsultaProdutoSQL().execute();
					}
				}
			}
		});
		
		// A price entry of 8 or more characters, e.g. "56012345", is moved into the reference
		// field, replacing it, and looked up at once. This only happens when a reference was
		// already entered. The same 8-character limit makes the save button reject such a price.
		inputPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus){
					if (inputName.getText().toString().length()!=0){
						if (inputPrice.getText().toString().length()>=8){
							inputName.setText(inputPrice.getText().toString());
							new ConsultaProdutoSQL().execute();
						}
					}
				}
			}
		});
		
		
        // Clearing always returns the form to create mode and empties the reference. Description,
        // groups and price are reset only when their keep checkbox is unticked.
        btnCleanProduct.setOnClickListener(new View.OnClickListener() {
 
            @Override
            public void onClick(View view) {

            	inputName.setText("");
            	btnCreateProduct.setText("Guardar");
            	txtNovo.setVisibility(View.VISIBLE);
				// Position 0 is the "0 - Indicar" placeholder in the family and sub-family lists,
				// but the first real entry in the IVA and section lists.
				if (!chkdcr.isChecked()){
					inputDesc.setText("");
					spinnerfam.setSelection(0);
					spinneriva.setSelection(0);
					spinnersfa.setSelection(0);
					spinnersec.setSelection(0);
				}
				if (!chkprc.isChecked()){
		       	 	inputPrice.setText("");
				}
           		inputName.requestFocus();

            }
        });

		// Only the text colour changes with focus. This lets the user see when the button is
		// focused, as it is when reached from the keyboard.
		btnCreateProduct.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					btnCreateProduct.setTextColor(getResources().getColor(R.color.laranja));
				}else{
					btnCreateProduct.setTextColor(getResources().getColor(R.color.preto));
				}
			}

		});
               // Create button Click event
        btnCreateProduct.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
            	// The checks run in a fixed order (reference, description, IVA, family, price),
            	// and the first one that fails shows its toast and stops the click.
            	try{
           		 	if (inputName.length()==0){
       			        Toast toast = Toast.makeText(getApplicationContext(), "Introduza a Referencia",Toast.LENGTH_LONG);
       			        toast.show();
       					return;
       			        }
				}catch (NullPointerException e) {
					e.printStackTrace();
				}

                try{
               	 	if (inputDesc.length()==0){
               	 		Toast toast = Toast.makeText(getApplicationContext(), "Introduza a Descri\u00e7\u00e3o",Toast.LENGTH_LONG);
               	 		toast.show();
               	 		return;
                    }
                } catch (NullPointerException e) {
					e.printStackTrace();
				}
                
                try{
               	 	// Any IVA code whose text starts with "0" stops the save, including the
               	 	// default "0" kept when nothing has been selected.
               	 	if (iva.startsWith("0")){
      			        Toast toast = Toast.makeText(getApplicationContext(), "Introduza o Codigo de Iva",Toast.LENGTH_LONG);
      			        toast.show();
      			        return;
                    }
                } catch (NullPointerException e) {
					e.printStackTrace();
				}

                try{
               	 	// The family placeholder "0 - Indicar" yields the code "0", so a placeholder
               	 	// selection is rejected here.
               	 	if (fam.startsWith("0")){
      			        Toast toast = Toast.makeText(getApplicationContext(), "Introduza o Codigo da Familia",Toast.LENGTH_LONG);
      			        toast.show();
      			        return;
                    }
                } catch (NullPointerException e) {
					e.printStackTrace();
				}
                
               	try{
             	 	// Only the length of the price is checked. "12.50" (5 characters) passes,
             	 	// while "" or "12345678" (8) is rejected and the field cleared. The text is
             	 	// sent to the database as typed.
             	 	if (inputPrice.length()==0 || inputPrice.length()>=8){
    			        Toast toast = Toast.makeText(getApplicationContext(), "Introduza o Pre\u00e7o correto",Toast.LENGTH_LONG);
    			        toast.show();
    			        inputPrice.setText("");
    			        return;
                  }
				  } catch (NullPointerException e) {
					e.printStackTrace();
				  }

				// One more connection attempt is made before giving up. The create and update
				// tasks assume con is non-null when they start.
				if(con==null) {
					if (AppStatus.getInstance(NewProductActivity.this).isServerAvailable()){
						connectionClass = new SqlConnectionClass();
						con = connectionClass.CONN();
					}
					if (con == null) {
						z="Sem liga\u00e7\u00e3o ao servidor.";
						Toast.makeText(getApplicationContext(), z, Toast.LENGTH_LONG).show();
						return;
					}
				}

				// ConsultaProdutoSQL sets the label to "Atualizar" only when the reference exists.
				// So an existing reference is updated and anything else goes to the create task.
				if (btnCreateProduct.getText().toString().startsWith("Guardar")) {
					new CriaProdutoSQLv2().execute();
				}else{
					new AlteraProdutoSQL().execute();
				}
            }
        });
		
 		// The lists are loaded after every listener is attached, so the adapters set in
 		// LoadComboSQL.onPostExecute reach the selection handlers.
 		new LoadComboSQL().execute();

   }
	

	@Override
	public void onBackPressed()   {

		// The shared connection is closed before leaving, because each new instance of this
		// activity opens its own in onCreate.
		try {
			if (con!=null){
				con.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		finish(); // close this activity and return to preview activity

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		 // A non-null result means the scanner returned. Scanned content becomes the reference and
		 // is looked up at once; a cancelled scan changes nothing.
		 IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		      if (scanResult != null) {
		       String scan=scanResult.getContents();
		       if (scan != null) {
		       inputName.setText(scan);
		       new ConsultaProdutoSQL().execute();
		       }
		      }else{
		       // Results that the scanner helper does not claim go to the superclass. A result
		       // code of 100 restarts this activity with its own intent, which runs onCreate again
		       // and reloads the lists.
		       super.onActivityResult(requestCode, resultCode, intent);
				  if (resultCode == 100) {
					  Intent refresh = getIntent();
					  finish();
					  startActivity(refresh);
				  }
		      }

	}


    
   /**
    * Binds each value as a string to placeholders 1, 2, 3… in order. With values (a, b, c), a goes
    * to ?1 and c to ?3. The caller must pass exactly as many values as the SQL has placeholders;
    * no values binds nothing.
    */
   private void bindAll(PreparedStatement st, String... values) throws SQLException
   {
       for (int i = 0; i < values.length; i++){
           st.setString(i + 1, values[i]);
       }
   }

   /**
    * Returns the first item whose text starts with myString, or 0 when none does. Callers append a
    * space to the code, so "1 " matches "1 - Name" but not "12 - Other".
    */
   private int getIndex(Spinner spinner, String myString)
   {
       int index = 0;
       for (int i=0;i<spinner.getCount();i++){
           if (spinner.getItemAtPosition(i).toString().startsWith(myString)){
               index = i;
               break;
           }
       }
       return index;
   }
   
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
       // Adds the save and cancel actions to the toolbar. They are handled in
       // onOptionsItemSelected.
       getMenuInflater().inflate(R.menu.menu_save, menu);
   	return true;
   }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// The menu items replay the button clicks, so the same checks and mode logic apply.
			// Home goes through onBackPressed so the connection is closed.
			case R.id.action_guardar:
				btnCreateProduct.performClick();
				return true;
			case R.id.action_cancel:
				btnCleanProduct.performClick();
				return true;
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
       
    
    /**
     * Background Async Task to Create new product
     * */
    class CreateNewProduct extends AsyncTask<String, String, String> {
 
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(NewProductActivity.this);
            pDialog.setMessage("Criando Artigo..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
 
        /**
         * Criando produto
         * */
		@Override
		protected String doInBackground(String... args){

			// Reads the form but sends nothing to the database. guardado is always set to 1 here,
			// and onPostExecute shows the failure toast only when guardado is 0.
			String ean = inputName.getText().toString();
			String code= inputDesc.getText().toString();
			String price = inputPrice.getText().toString();
			guardado=1;
            return null;
		}

		/**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();

            if (guardado==0){
        		try{
            		Toast toast = Toast.makeText(getApplicationContext(), "O Produto nao Consegue ser criado",Toast.LENGTH_LONG);
           		 	toast.show();
            	}catch (NullPointerException e) {
            		e.printStackTrace();
            	}
            }

        }
 
    }



  	/**
     * Background Async consulta referencia
     * */
   class ConsultaProdutoSQL extends AsyncTask<String, String, String> {
 
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(NewProductActivity.this);
            pDialog.setMessage("A Carregar...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
 
        
 
        /**
         * Novo thread
         * */
		@Override
		protected String doInBackground(String... params) {
			  // size stays 0 unless a row is found, and onPostExecute treats 0 as a reference that
			  // does not exist unless z reports an error.
			  z = "";
			  // A stale value of 1 from an earlier lookup must not survive a query that fails or
			  // finds nothing.
			  size=0;

	          try {

				   // A new connection is attempted only when there is none and the server reports
				   // as reachable.
				   if (con==null && AppStatus.getInstance(NewProductActivity.this).isServerAvailable()) {
					   connectionClass = new SqlConnectionClass();
					   con = connectionClass.CONN();
				   }
				   if (con == null) {
		               z = "Erro ao ligar ao servidor";
		               final String message = z;
		               // Toast so pode ser mostrado na thread da interface
		               runOnUiThread(new Runnable() {
		                   public void run() {
		                       Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		                   }
		               });
		           } else {

					    // The same trimmed reference is bound three times: as art_ref, as art_cbp,
					    // and as a barcode looked up in cba to find its article.
					    String ref = inputName.getText().toString().trim();
					    String[] args = new String[0];
					    // The SQL dialect is chosen by connector prefix. The MySQL form joins
					    // strings with CONCAT and the SQL Server form with '+'. prcfinal is
					    // art_ppp when art_pmt is 1, otherwise the sale price less art_ppp
					    // percent, rounded to 2 places. For example, art_ven 10 and art_ppp 20
					    // give 10-(10-8) = 8.00.
					    if (LoginActivity.dbconnector.startsWith("3bc.pt") ||
								LoginActivity.dbconnector.startsWith("3bcmysql")){
						   SqlConnectionClass.sqlquery = "select art_ref,art_dcr,art_qnt,art_sec,art_ven,art_sfa,art_fam,art_iva,case when art_pmt=2 then CAST(CAST(art_ppp as decimal(10,1)) AS CHAR(8)) else 'XX' END as art_ppp,art_pmt,art_dip,art_dfp,CASE WHEN art_pmt=1 THEN art_ppp ELSE CAST(ROUND(art_ven-(art_ven-(art_ven*(1-(art_ppp/100)))),2) as DECIMAL(10,3)) END as prcfinal,CONCAT(CAST(IVA_COD as CHAR(3)),' - ',CAST(IVA_TAX AS CHAR(5))) as IVA from art,iva where art_iva=iva_cod and (art_ref=? OR art_cbp=? OR ART_REF=(SELECT ART_REF FROM cba WHERE ART_CBA=?)) ";
						   args = new String[]{ref, ref, ref};

					   }else if(LoginActivity.dbconnector.startsWith("3bcsql")){
						   SqlConnectionClass.sqlquery = "select art_ref,art_dcr,art_qnt,art_sec,art_ven,art_sfa,art_fam,art_iva,case when art_pmt=2 then CAST(CAST(art_ppp as decimal(10,1)) AS CHAR(8)) else 'XX' END as art_ppp,art_pmt,art_dip,art_dfp,CASE WHEN art_pmt=1 THEN art_ppp ELSE CAST(ROUND(art_ven-(art_ven-(art_ven*(1-(art_ppp/100)))),2) as DECIMAL(10,3)) END as prcfinal,CAST(IVA_COD as CHAR(3))+' - '+CAST(IVA_TAX AS CHAR(5)) as IVA from art,iva where art_iva=iva_cod and (art_ref=? OR art_cbp=? OR ART_REF=(SELECT ART_REF FROM cba WHERE ART_CBA=?)) ";
						   args = new String[]{ref, ref, ref};
					   }else if(LoginActivity.dbconnector.startsWith("sage")){
						   // This schema has no family or section subgroup fields, so art_sfa and
						   // art_sec come back as '' and the matching spinners then fall back to
						   // position 0 through getIndex.
						   SqlConnectionClass.sqlquery = "select 'XX' as art_ppp,'' as prcfinal,Item.AvailableQty as art_qnt,Item.ItemID as art_ref,ItemNames.Description as art_dcr,Item.FamilyID as art_fam,Item.TaxableGroupID as art_iva,'' as art_sfa,'' as art_sec, CAST(ROUND(ItemSellingPrices.TAXINCLUDEDPRICE,3) AS DECIMAL(15,3)) AS art_ven FROM ItemSellingPrices,ItemNames,Item left join POSIdentity on Item.ItemID=POSIdentity.PosItemID and POSIdentity.ItemID=?  where Item.ItemID=ItemSellingPrices.ItemID and Item.ItemID=ItemNames.ItemID and ItemNames.LanguageID='PTG' and ItemSellingPrices.PricelineID=1 and (Item.ItemID=? or Item.Barcode=?)";
						   args = new String[]{ref, ref, ref};
					   }else if (LoginActivity.dbconnector.startsWith("phc")){
						   SqlConnectionClass.sqlquery = "XXX";
					   }
					Log.e("Query", SqlConnectionClass.sqlquery);

		            ps = null;
		            // Values are bound through placeholders. args stays empty when no connector
		            // branch matched.
		            ps = con.prepareStatement(SqlConnectionClass.sqlquery);
		            bindAll(ps, args);
		            rs = null;
		            rs = ps.executeQuery();

					// On the MySQL prefixes, a row is detected by stepping onto it and then back,
					// so that onPostExecute's next() lands on the same first row. The other
					// drivers use isBeforeFirst(), which is true only when rows exist.
					if (LoginActivity.dbconnector.startsWith("3bc.pt") ||
							LoginActivity.dbconnector.startsWith("3bcmysql")) {
						if (rs.next()){
							size = 1;
							rs.previous();
						}
					}else{
			            if (rs.isBeforeFirst()){
				              size =1;
				            }
					}

		           }
           		}catch (Exception e){
		           e.printStackTrace();
		           z = "Erro..";
           		  }
			return null;
		}
 
       /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {

            // dismiss the dialog once done
            pDialog.dismiss();
            
       	 // The row is read here on the UI thread from the shared rs left open by doInBackground.
       	 // The code strings are set from the row before the spinners move, so that later saves
       	 // bind the article's own codes.
       	 if (size !=0){
       		 try {
	       		 	rs.next();
        			inputDesc.setText(rs.getString("art_dcr").trim());
        			inputPrice.setText(rs.getString("art_ven").trim());
					inputPrice.selectAll();
        			fam = rs.getString("art_fam").trim();
        			iva = rs.getString("art_iva").trim();
					// sfa is assigned before the family selection. When the family listener then
					// rebuilds the sub-family list, it re-selects this article's sub-family rather
					// than the one picked before.
					sfa = rs.getString("art_sfa").trim();
        			sec = rs.getString("art_sec").trim();
        			spinnerfam.setSelection(getIndex(spinnerfam, rs.getString("art_fam").trim()+" "));
        			spinneriva.setSelection(getIndex(spinneriva, rs.getString("art_iva").trim()+" "));
        			spinnersec.setSelection(getIndex(spinnersec, rs.getString("art_sec").trim()+" "));
        			spinnersfa.setSelection(getIndex(spinnersfa, rs.getString("art_sfa").trim()+" "));
        			// Switches the save button to update mode. Clearing the form or a successful
        			// update switches it back to "Guardar".
        			btnCreateProduct.setText("Atualizar");
        			txtNovo.setVisibility(View.INVISIBLE);
					inputPrice.requestFocus();
       		 }catch (SQLException e) {
   					e.printStackTrace();
   		     }catch (NullPointerException e) {
   					e.printStackTrace();
   					btnCreateProduct.setText("Guardar");
   					txtNovo.setVisibility(View.VISIBLE);
   		     }
       		 
       	 }else if (z.startsWith("Erro")){
       		 Toast.makeText(getApplicationContext(), z, Toast.LENGTH_LONG).show();
       	 }else{
       		 z="Produto n\u00e3o existe";
       		 btnCreateProduct.setText("Guardar");

			if (chkdcr.isChecked()==false){
				inputDesc.setText("");
				spinnerfam.setSelection(0);
				spinneriva.setSelection(0);
				spinnersfa.setSelection(0);
				spinnersec.setSelection(0);
			}else{
				inputDesc.setText(descant);
				spinnerfam.setSelection(posfam);
				spinneriva.setSelection(posiva);
				spinnersfa.setSelection(possfa);
				spinnersec.setSelection(possec);
			}
			if (chkprc.isChecked()==false){
				inputPrice.setText("");
			}else{
				inputPrice.setText(prcant);
			}

       		 txtNovo.setVisibility(View.VISIBLE);
			 inputPrice.requestFocus();
       	 }
       	 
         // The result set and statement are closed here, not in doInBackground, because the row is
         // only read in this method.
         try {
  			if (rs!=null){
  					rs.close();
  				}
  			 if (ps!=null){
  				 ps.close();
  				}
  		} catch (SQLException e) {
  			e.printStackTrace();
  		}
      
        }
    }

	/**
	 * Background Async carrega as listas de iva, familias, subfamilias e seccoes
	 * */
	class LoadComboSQL extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(NewProductActivity.this);
			pDialog.setMessage("A Carregar...");
			pDialog.setIndeterminate(false);
			// Unlike the other tasks, this dialog can be cancelled by the user while the lists
			// load.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Novo thread
		 * */
		@Override
		protected String doInBackground(String... params) {

			try {

				// A connection is attempted again here. On failure, z is set and all four lists
				// keep their previous contents.
				if (con==null && AppStatus.getInstance(NewProductActivity.this).isServerAvailable()){
					connectionClass = new SqlConnectionClass();
					con = connectionClass.CONN();
				}

				if (con == null) {
					z = "Erro ao ligar ao SQL server";
				} else {
					if (LoginActivity.dbconnector.startsWith("3bc.pt") ||
							LoginActivity.dbconnector.startsWith("3bcmysql")){
						// IVA entries read "code - rate" and are ordered by iva_pre, then by rate,
						// both descending. There is no placeholder, so the spinner starts on the
						// first real code.
						SqlConnectionClass.sqlquery = "SELECT CONCAT(SUBSTRING(IVA_COD,1,2),' - ',IVA_TAX) as IVA FROM iva order by iva_pre desc,IVA_TAX DESC";
					}else if (LoginActivity.dbconnector.startsWith("3bcsql")){
						SqlConnectionClass.sqlquery = "SELECT CAST(IVA_COD as CHAR(2))+' - '+CAST(IVA_TAX AS CHAR(5)) as IVA FROM iva order by iva_pre desc,IVA_TAX DESC";
					}
					ps = null;
		            ps = con.prepareStatement(SqlConnectionClass.sqlquery);
		            rs = null;
		            rs = ps.executeQuery();
		            // A new list is created instead of clearing the old one, so adapters already
		            // showing the old list are not changed under them.
		            ArrayIvas = new ArrayList<>();

		            while (rs.next()) {
		         		ArrayIvas.add(rs.getString("IVA"));
		            }
					rs.close();
					ps.close();
					ps = null;
					rs = null;


					if (LoginActivity.dbconnector.startsWith("3bc.pt") ||
							LoginActivity.dbconnector.startsWith("3bcmysql")){
						SqlConnectionClass.sqlquery = "SELECT CONCAT(SUBSTRING(FAM_COD,1,3),' - ',FAM_DCR) as FAM FROM fam order by FAM_DCR ";
					}else if (LoginActivity.dbconnector.startsWith("3bcsql")){
						SqlConnectionClass.sqlquery = "SELECT CAST(FAM_COD as CHAR(4))+' - '+FAM_DCR as FAM FROM fam order by FAM_DCR ";
					}
					ps = null;
					ps = con.prepareStatement(SqlConnectionClass.sqlquery);
					rs = null;
					rs = ps.executeQuery();
					ArrayFamilias = new ArrayList<>();
					// Placeholder at position 0. Its code "0" is what the family check of the save
					// button rejects.
					ArrayFamilias.add("0 - Indicar");

					while (rs.next()) {
						ArrayFamilias.add(rs.getString("FAM"));
					}
					rs.close();
					ps.close();
					ps = null;
					rs = null;

					if (LoginActivity.dbconnector.startsWith("3bc.pt") ||
							LoginActivity.dbconnector.startsWith("3bcmysql")){
						// Sub-family codes are listed in code order. The family listener filters
						// them by the family code plus '.', so each family shows only its own
						// sub-families.
						SqlConnectionClass.sqlquery = "SELECT CONCAT(SUBSTRING(SFA_COD,1,5),' - ',SFA_DCR) as SFA FROM sfa order by SFA_COD ";
					}else if (LoginActivity.dbconnector.startsWith("3bcsql")){
						SqlConnectionClass.sqlquery = "SELECT CAST(SFA_COD as CHAR(6))+' - '+SFA_DCR as SFA FROM sfa order by SFA_COD ";
					}
					ps = null;
					ps = con.prepareStatement(SqlConnectionClass.sqlquery);
					rs = null;
					rs = ps.executeQuery();
					ArraySubFam = new ArrayList<>();
					// The sub-family list also starts with the placeholder, so a filtered list
					// built by the family listener can start with it as well.
					ArraySubFam.add("0 - Indicar");

					while (rs.next()) {
						ArraySubFam.add(rs.getString("SFA"));
					}
					rs.close();
					ps.close();
					ps = null;
					rs = null;


					if (LoginActivity.dbconnector.startsWith("3bc.pt") ||
							LoginActivity.dbconnector.startsWith("3bcmysql")){
						SqlConnectionClass.sqlquery = "SELECT CONCAT(SUBSTRING(SEA_COD,1,4),' - ',SEA_NOM) as SEA FROM sea order by SEA_NOM ";
					}else if (LoginActivity.dbconnector.startsWith("3bcsql")){
						SqlConnectionClass.sqlquery = "SELECT CAST(SEA_COD as CHAR(4))+' - '+SEA_NOM as SEA FROM sea order by SEA_NOM ";
					}
					ps = null;
					ps = con.prepareStatement(SqlConnectionClass.sqlquery);
					rs = null;
					rs = ps.executeQuery();
					// Sections have no placeholder, so a new article defaults to the first section
					// returned.
					ArraySeccoes = new ArrayList<>();

					while (rs.next()) {
						ArraySeccoes.add(rs.getString("SEA"));
					}

					rs.close();
					ps.close();
					// This exact text marks success. onPostExecute shows every other value of z as
					// a toast.
					z = "Dados Atualizados";
		        }
           
			} catch (Exception e) {
				e.printStackTrace();
				z = "N\u00e3o foram devolvidos resultados";

			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String xml) {
			pDialog.dismiss();
			if (!z.equals("Dados Atualizados")) {
				Toast.makeText(getApplicationContext(), z, Toast.LENGTH_LONG).show();
			}
			// onPostExecute already runs on the UI thread, so the runnable runs at once. The
			// adapters are rebuilt even after an error, from whatever the lists hold.
			runOnUiThread(new Runnable() {
				public void run() {

					arrspinnerfam = new ArrayAdapter<String>(NewProductActivity.this, R.layout.spinner, ArrayFamilias);
					spinnerfam.setAdapter(arrspinnerfam);
					arrspinneriva = new ArrayAdapter<String>(NewProductActivity.this, R.layout.spinner, ArrayIvas);
					spinneriva.setAdapter(arrspinneriva);
					arrspinnersec = new ArrayAdapter<String>(NewProductActivity.this, R.layout.spinner, ArraySeccoes);
					spinnersec.setAdapter(arrspinnersec);
					arrspinnersfa = new ArrayAdapter<String>(NewProductActivity.this, R.layout.spinner, ArraySubFam);
					spinnersfa.setAdapter(arrspinnersfa);
				}
			});
		}
	}
   
    /**
     * Background Async Cria Referencia
     * */
   private class CriaProdutoSQL extends AsyncTask<String, String, String> {
 
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(NewProductActivity.this);
            pDialog.setMessage("A Criar Artigo...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        
        /**
         * Novo thread
         * */
		@Override
		protected String doInBackground(String... params) {
          ps = null;
          rs = null;
          z = "Criando Artigo";
          // publishProgress leads to onProgressUpdate, which shows z in the progress dialog.
          publishProgress(z);
		  Log.e("Log",z);

			// For these connectors, auto-commit is switched off so that the statements of the
			// create batch can be rolled back together.
			if (con!=null){
				if (LoginActivity.dbconnector.startsWith("3bcsql") ||
						LoginActivity.dbconnector.startsWith("sage") ||
						LoginActivity.dbconnector.startsWith("phc") ||
						LoginActivity.dbconnector.startsWith("eticadata")){
					try {
						con.setAutoCommit(false);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}

	      try {
	    	   if (con == null) {
	               z = "Erro ao ligar ao sevidor";
	               return z;
	           }else{
				   if (LoginActivity.dbconnector.startsWith("3bc.pt") ||
						   LoginActivity.dbconnector.startsWith("3bcmysql")){
					   // Sums the matches on art_ref or art_cbp and the barcode matches in cba. A
					   // reference stored as art_ref and also as a cba barcode counts 2. Any value
					   // above 0 blocks the insert.
					   sel = "select sum(conta) as conta from (select count(art_ref) as conta from art where art_ref=? or art_cbp=? union select count(art_ref) from cba where art_cba=?) as a";
				   }else if (LoginActivity.dbconnector.startsWith("3bcsql")){
					   sel = "select sum(conta) as conta from (select count(art_ref) as conta from art where art_ref=? or art_cbp=? union select count(art_ref) from cba where art_cba=?) as a";
				   }

		       		Log.e("Select",sel);
			   		try {
			   			getsel = con.prepareStatement(sel);
			   			String ref = inputName.getText().toString().trim();
			   			bindAll(getsel, ref, ref, ref);
			   			iart=0;
			       		rs=null;
			           	rs = getsel.executeQuery();
			           	// The sum query returns a single row, so the loop reads one value. A
			           	// failed count leaves iart at 0.
			           	while (rs.next()) {
			           		iart=Integer.parseInt(rs.getString("conta"));
			                   }
			   			rs.close();
			   		} catch (SQLException e) {
			   		e.printStackTrace();
			   		}

	        	cab="";
	    	    ps = null;
                isel=0;

                if (iart==0){
                String s=datah.format(new Date());
                String[] args = new String[0];
                // The reference is padded on the right to 15 characters and " 0 0" is appended, so
                // "ABC" becomes "ABC" plus 12 spaces plus " 0 0", 19 characters in all.
                String codart=String.format("%-15s",inputName.getText().toString()) + String.format("%4s", " 0 0");
				   if (LoginActivity.dbconnector.startsWith("3bc.pt") ||
						   LoginActivity.dbconnector.startsWith("3bcmysql")){
					   cab="Update art set art_dc2=art_ref where art_ref='01010001'";
				   }else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
					   // Same two-branch batch as in CriaProdutoSQLv2, but the code lookup alone
					   // picks the branch, with no numeric test on the reference.
					   cab = " DECLARE @codifica VARCHAR(15) ;DECLARE @codartigo VARCHAR(15) ; Select @codifica=(SELECT SARTIGOS FROM conf.dbo.emp  with (nolock) where codigo=substring('" + LoginActivity.dbdatabase.trim() + "',4,2)); " +
							   "if len(rtrim(@codifica))>0 begin Select @codartigo=(SELECT top 1 dbo.Busca_codigo(?,?,@codifica," + LoginActivity.loja + ")); end else begin Select @codartigo=''; end " +
							   "if len(rtrim(@codartigo))>0 begin " + "INSERT INTO PRC (PRC_LIN,PRC_PRC,PRC_LOJ,ART_REF,ESTADO,ART_UAP,PRC_UTL,PRC_OND,PRC_ANT,PRC_IVA,PRC_DIP,PRC_DFP,PRC_PPP,PRC_PEP,PRC_CHV,LOJA) VALUES (0,?,0,@codartigo,9,'" + s + "','" + LoginActivity.dbvendedor + "',4,0.000,0,'1900-01-01','1900-01-01',0.00,0,?,0); " +
							   "INSERT INTO art (ART_REF,ART_DCR,ART_DC1,ART_DC2,ART_FAM,ART_SFA,ART_IVA,ART_UNI,ART_FOT," +
							   "ART_CST,ART_VEN,ART_IMP,ART_CSF,ART_MED,ART_PCU,ART_ETI,ART_COLN,ART_PGN,ART_PRMINI,ART_PRMFIN," +
							   "ART_DSCPRM,ART_IVAC,ART_DIP,ART_DFP,ART_MAX,ART_MIN,ART_CRI,ART_IDE,ART_TIP,ART_OBS,ART_MEM," +
							   "ART_DS1,ART_DS2,ART_DS3,ART_DS4,ART_MRV,ESTADO,ART_ABT,ART_KMT,ART_BLK,ART_PES,ART_PPP,ART_COO," +
							   "ART_COV,ART_UPP,ART_PCI,ART_STK,ART_WEB,ART_TAR,ART_COD,ART_PA1,ART_PA2,ART_CBP,ART_UET,ART_DCT," +
							   "ART_SEL,ART_NSE,ART_TCH,ART_MRI,ART_LIS,ART_PMT,PROMO,LEVE,PAGUE,ART_LOC,ART_PNT,ART_STC,ART_BLP," +
							   "ART_EBI,ART_EMB,ART_CON,ART_BME,ART_SIT,ART_FOR,ART_ET2,ART_CNT,ART_CN2,ART_QUE,ART_ENC,ART_PDA," +
							   "ART_RCP,ART_TAX,ART_VID,ART_SEC,ART_ARM,ART_PRC,ART_LOT,ART_FIV,ART_COM,ART_PDR,ART_ETP,ART_DED," +
							   "ART_PEP,ART_CN3,ART_CN4,ART_CN5,ART_CN6,ART_CN7,ART_EPD,ART_GRP,ART_PET,ART_ETE,ART_REP,ART_UNM," +
							   "ART_TEB,ART_ORI,ART_VSC,ART_ALT,ART_LAR,ART_PSO,ART_CUB,ART_CN8,ART_INT,ART_ROT,ART_COMQ,ART_COMV,ART_QIN," +
								"ART_MAC,ART_SHO,ART_QNT,ART_LOJ,ART_VAL,ART_LOM,ART_QNTV,ART_DES,ART_REC,ART_DTI,ART_MAR,ART_LOTA,ART_IVAF," +
								"ART_JUN,ART_MOT,ART_COR2,ART_DPDA,ART_RAP,ALTERADO,DTALT,ART_UFOR,ART_RFO,ART_DOC,ART_MSG,CUSTONET,ACORDADO," +
								 "CONTRATO,CUSNETNET,MARGEMAPL,CONTRATONC,ART_DC3,ART_MEM1,ART_MEM2,ART_MEM3,ART_OBS1,ART_OBS2,ART_OBS3,ART_ENT," +
								 "ART_OUT,LOJA,MOVIMENTADO,FOTO1,FOTO2,AUCHAN,CONTIN) VALUES (" +
								"@codartigo,?,'','',?,?,?,0," +
								"?,0.0000,?,0.0,0.0000,0.0000,0.0000,1,0,0," +
								"'1900-01-01','1900-01-01',0.00,?,'1900-01-01','1900-01-01',0,0,getdate(),0,1,'','',0.00,0.00," +
								"0.00,0.0,0.0000,9,'',0.000,0,0,0.000,0.00,0.00,0.000,0.0000,0,0,'',0,0,0,?," +
								"'1900-01-01','',0,0,0,0.00,0,0,'',0.000,0.000,'',0.00,0,0.00,0.0,0,0.000,0,1,0,0,'','',0.00,0,0.00,0,0.000," +
								"0.00,0,0,0,0,0,0,0.0000,'1900-01-01',0.00,0,'','','','','',0,0,0.00,0,0,0.000,0,0,0.00,0,0,0.000,0.000,'',0,'',0.00,0.00," +
								"0.000,0,0.00,0.000,'','1900-01-01',0,0.00,'1900-01-01',0.00,'1900-01-01',0,'',0,'','',0,1,0,1,getdate(),0,'','','',0,0,'',0,1,'','','','','','','','',0,0,9,0,0,0,0.00,0.00); " +
								"INSERT INTO cba (ART_CBA,ART_REF,ART_QPE,ESTADO,CBA_VEN,CBA_FAC,CBA_DCR,CBA_DPDA,DTALT,LOJA) VALUES (,?,@codartigo,1,9,0,0,'',0,'" + s + "',0); end else begin" +
								"INSERT INTO PRC (PRC_LIN,PRC_PRC,PRC_LOJ,ART_REF,ESTADO,ART_UAP,PRC_UTL,PRC_OND,PRC_ANT,PRC_IVA,PRC_DIP,PRC_DFP,PRC_PPP,PRC_PEP,PRC_CHV,LOJA) VALUES (0,?,0,?,9,'" + s + "','" + LoginActivity.dbvendedor + "',4,0.000,0,'1900-01-01','1900-01-01',0.00,0,?,0); " +
							   "INSERT INTO art (ART_REF,ART_DCR,ART_DC1,ART_DC2,ART_FAM,ART_SFA,ART_IVA,ART_UNI,ART_FOT," +
							   "ART_CST,ART_VEN,ART_IMP,ART_CSF,ART_MED,ART_PCU,ART_ETI,ART_COLN,ART_PGN,ART_PRMINI,ART_PRMFIN," +
							   "ART_DSCPRM,ART_IVAC,ART_DIP,ART_DFP,ART_MAX,ART_MIN,ART_CRI,ART_IDE,ART_TIP,ART_OBS,ART_MEM," +
							   "ART_DS1,ART_DS2,ART_DS3,ART_DS4,ART_MRV,ESTADO,ART_ABT,ART_KMT,ART_BLK,ART_PES,ART_PPP,ART_COO," +
							   "ART_COV,ART_UPP,ART_PCI,ART_STK,ART_WEB,ART_TAR,ART_COD,ART_PA1,ART_PA2,ART_CBP,ART_UET,ART_DCT," +
							   "ART_SEL,ART_NSE,ART_TCH,ART_MRI,ART_LIS,ART_PMT,PROMO,LEVE,PAGUE,ART_LOC,ART_PNT,ART_STC,ART_BLP," +
							   "ART_EBI,ART_EMB,ART_CON,ART_BME,ART_SIT,ART_FOR,ART_ET2,ART_CNT,ART_CN2,ART_QUE,ART_ENC,ART_PDA," +
							   "ART_RCP,ART_TAX,ART_VID,ART_SEC,ART_ARM,ART_PRC,ART_LOT,ART_FIV,ART_COM,ART_PDR,ART_ETP,ART_DED," +
							   "ART_PEP,ART_CN3,ART_CN4,ART_CN5,ART_CN6,ART_CN7,ART_EPD,ART_GRP,ART_PET,ART_ETE,ART_REP,ART_UNM," +
							   "ART_TEB,ART_ORI,ART_VSC,ART_ALT,ART_LAR,ART_PSO,ART_CUB,ART_CN8,ART_INT,ART_ROT,ART_COMQ,ART_COMV,ART_QIN," +
								"ART_MAC,ART_SHO,ART_QNT,ART_LOJ,ART_VAL,ART_LOM,ART_QNTV,ART_DES,ART_REC,ART_DTI,ART_MAR,ART_LOTA,ART_IVAF," +
								"ART_JUN,ART_MOT,ART_COR2,ART_DPDA,ART_RAP,ALTERADO,DTALT,ART_UFOR,ART_RFO,ART_DOC,ART_MSG,CUSTONET,ACORDADO," +
								 "CONTRATO,CUSNETNET,MARGEMAPL,CONTRATONC,ART_DC3,ART_MEM1,ART_MEM2,ART_MEM3,ART_OBS1,ART_OBS2,ART_OBS3,ART_ENT," +
								 "ART_OUT,LOJA,MOVIMENTADO,FOTO1,FOTO2,AUCHAN,CONTIN) VALUES (" +
								"?,?,'','',?,?,?,0," +
								"?,0.0000,?,0.0,0.0000,0.0000,0.0000,1,0,0," +
								"'1900-01-01','1900-01-01',0.00,?,'1900-01-01','1900-01-01',0,0,getdate(),0,1,'','',0.00,0.00," +
								"0.00,0.0,0.0000,9,'',0.000,0,0,0.000,0.00,0.00,0.000,0.0000,0,0,'',0,0,0,?," +
								"'1900-01-01','',0,0,0,0.00,0,0,'',0.000,0.000,'',0.00,0,0.00,0.0,0,0.000,0,1,0,0,'','',0.00,0,0.00,0,0.000," +
								"0.00,0,0,0,0,0,0,0.0000,'1900-01-01',0.00,0,'','','','','',0,0,0.00,0,0,0.000,0,0,0.00,0,0,0.000,0.000,'',0,'',0.00,0.00," +
								"0.000,0,0.00,0.000,'','1900-01-01',0,0.00,'1900-01-01',0.00,'1900-01-01',0,'',0,'','',0,1,0,1,getdate(),0,'','','',0,0,'',0,1,'','','','','','','','',0,0,9,0,0,0,0.00,0.00); end " ;

					   String name = inputName.getText().toString();
					   String nameT = name.trim();
					   String desc = inputDesc.getText().toString();
					   String price = inputPrice.getText().toString();
					   // The order of the values must follow the placeholders across the whole
					   // batch text, because both branches' placeholders are bound even though
					   // only one branch runs.
					   args = new String[]{fam.trim(), sfa.trim(), price, codart,
							   desc, fam.trim(), sfa.trim(), iva.trim(), sec.trim(), price, iva.trim(), nameT,
							   name,
							   price, nameT, codart,
							   nameT, desc, fam.trim(), sfa.trim(), iva.trim(), sec.trim(), price, iva.trim(), nameT};

					   Log.e("cab",cab);
				   }


				   ps = con.prepareStatement(cab);
				   bindAll(ps, args);
				   isel = ps.executeUpdate();
		
	                }
	           }
            // For the transactional connectors, the batch is rolled back when it changed no rows
            // and committed otherwise.
            if (isel<=0 && (LoginActivity.dbconnector.startsWith("3bcsql") ||
		            LoginActivity.dbconnector.startsWith("sage") || LoginActivity.dbconnector.startsWith("phc"))){
	            	  con.rollback();
	            }else{
					if (LoginActivity.dbconnector.startsWith("3bcsql") ||
							LoginActivity.dbconnector.startsWith("sage") ||
							LoginActivity.dbconnector.startsWith("phc")){
						con.commit();
					}
	            }
			} catch (Exception e) {
				e.printStackTrace();
				// After any failure, the batch is rolled back and auto-commit restored, so the
				// shared connection goes back to its normal mode for the other tasks.
				if (con!=null){
					if (LoginActivity.dbconnector.startsWith("3bcsql") ||
							LoginActivity.dbconnector.startsWith("sage") ||
							LoginActivity.dbconnector.startsWith("phc") ||
							LoginActivity.dbconnector.startsWith("eticadata")){
						try {
							con.rollback();
						} catch (SQLException et) {
							et.printStackTrace();
						}
						try {
							con.setAutoCommit(true);
						} catch (SQLException e1) {
							e1.printStackTrace();
						}
					}
				}
				z = "Erro ao Criar Produto...";
				Log.e("Log",z);
				return z;
			}

			// Auto-commit is restored after a normal finish as well, since the same connection
			// serves the later lookups and updates.
			if (con!=null){
				if (LoginActivity.dbconnector.startsWith("3bcsql") ||
						LoginActivity.dbconnector.startsWith("sage") ||
						LoginActivity.dbconnector.startsWith("phc") ||
						LoginActivity.dbconnector.startsWith("eticadata")){
					try {
						con.setAutoCommit(true);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
				}
			}
        	  try {
        		       if (rs!=null){
        		       			rs.close();
        		       		}
        		    	if (ps!=null){
        		   			  ps.close();
        		   			}
	        		} catch (SQLException e) {
	        			e.printStackTrace();
        		}
           Log.e("Log Final",z);
	       return z;
		}
 
		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);

			pDialog.setMessage(z);
		}

       /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // dismiss the dialog once done
            pDialog.dismiss();

           	 // Results are checked in priority order: error text first, then a new row created,
           	 // then a reference that already exists, then nothing inserted.
           	 if(z.startsWith("Erro")){
        		 Toast.makeText(getApplicationContext(), z, Toast.LENGTH_LONG).show();
        	  }
           	 
           	 else if  (iart==0 && isel>0){
           		Toast.makeText(getApplicationContext(), "Referencia criada com Sucesso", Toast.LENGTH_LONG).show();
				 // New adapters over the static lists put every spinner back at its first entry
				 // after a successful create.
				 arrspinnerfam = new ArrayAdapter<String>(NewProductActivity.this, R.layout.spinner, ArrayFamilias);
				 spinnerfam.setAdapter(arrspinnerfam);
				 arrspinneriva = new ArrayAdapter<String>(NewProductActivity.this, R.layout.spinner, ArrayIvas);
				 spinneriva.setAdapter(arrspinneriva);
				 arrspinnersec = new ArrayAdapter<String>(NewProductActivity.this, R.layout.spinner, ArraySeccoes);
				 spinnersec.setAdapter(arrspinnersec);
				 arrspinnersfa = new ArrayAdapter<String>(NewProductActivity.this, R.layout.spinner, ArraySubFam);
				 spinnersfa.setAdapter(arrspinnersfa);
     	   		inputName.setText("");
           		if (chkdcr.isChecked()==false){
               		 inputDesc.setText("");
	                }
           		if (chkprc.isChecked()==false){
				   inputPrice.setText("");
	                }

				   inputDesc.clearFocus();
				   inputPrice.clearFocus();

           		inputName.requestFocus();
     	   		        
           	 }else if (iart>0){
           		Toast.makeText(getApplicationContext(), "Esta referencia j\u00e1 existe no sistema", Toast.LENGTH_LONG).show();
          	 }else if (isel==0){
          		Toast.makeText(getApplicationContext(), "Erro ao criar esta referencia", Toast.LENGTH_LONG).show();
          	 }
          
        }
 
    }

  	/**
     * Background Async Cria Referencia v2
     * */
   private class CriaProdutoSQLv2 extends AsyncTask<String, String, String> {
 
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(NewProductActivity.this);
            pDialog.setMessage("A Criar Artigo...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        
        /**
         * Novo thread
         * */
		@Override
		protected String doInBackground(String... params){
          // The shared statement fields are reset so the cleanup below does not close objects left
          // by another task.
          ps = null;
          rs = null;
          z = "Criando Artigo";
          publishProgress(z);

	      try {
	    	   // There is no reconnect here. The save button has already made sure con is open
	    	   // before starting this task.
	    	   if (con == null) {
	               z = "Erro ao ligar ao sevidor";
					return z;
	          }
			  cab="";
			  ps = null;
			  isel=0;
			  String s=datah.format(new Date());
			  // Same padded key as in CriaProdutoSQL; e.g. "ABC" plus 12 spaces plus " 0 0". It is
			  // bound as the PRC_CHV value of the price line.
			  String codart=String.format("%-15s",inputName.getText().toString()) + String.format("%4s", " 0 0");
			  // One T-SQL batch with two branches. The first branch runs when three things hold: the
			  // company row whose codigo is characters 4 and 5 of the database name has a
			  // non-empty SARTIGOS, dbo.Busca_codigo returns a code, and the reference is numeric.
			  // The article is then inserted under that returned code, with the reference kept as
			  // its cba barcode. Otherwise the reference itself becomes ART_REF and no cba row is
			  // written. Example: a database name "ABC12XY" looks up codigo "12".
			  cab=" DECLARE @codifica VARCHAR(15) ;DECLARE @codartigo VARCHAR(15) ; Select @codifica=(SELECT SARTIGOS FROM conf.dbo.emp  with (nolock) where codigo=substring('"+LoginActivity.dbdatabase.trim()+"',4,2)); "+
					  "if len(rtrim(@codifica))>0 begin Select @codartigo=(SELECT top 1 dbo.Busca_codigo(?,?,@codifica,"+LoginActivity.loja+")); end else begin Select @codartigo=''; end "+
					  "if len(rtrim(@codartigo))>0 and ISNUMERIC(?)=1 begin "+
					  	"INSERT INTO PRC (PRC_LIN,PRC_PRC,PRC_LOJ,ART_REF,ESTADO,ART_UAP,PRC_UTL,PRC_OND,PRC_ANT,PRC_IVA,PRC_DIP,PRC_DFP,PRC_PPP,PRC_PEP,PRC_CHV,LOJA) "+
						"VALUES (0,?,'0',@codartigo,9,'"+s+"','"+LoginActivity.dbvendedor+"',4,0.000,0,'1900-01-01','1900-01-01',0.00,0,?,0); "+
					    "INSERT INTO art (ART_REF,ART_DCR,ART_DC1,ART_DC2,ART_FAM,ART_SFA,ART_IVA,ART_UNI,ART_FOT,ART_CST,"+
						"ART_VEN,ART_IMP,ART_CSF,ART_MED,ART_PCU,ART_ETI,ART_COLN,ART_PGN,ART_PRMINI,ART_PRMFIN,ART_DSCPRM,"+
							"ART_IVAC,ART_DIP,ART_DFP,ART_MAX,ART_MIN,ART_CRI,ART_IDE,ART_TIP,ART_OBS,ART_MEM,ART_DS1,ART_DS2,"+
							"ART_DS3,ART_DS4,ART_MRV,ESTADO,ART_ABT,ART_KMT,ART_BLK,ART_PES,ART_PPP,ART_COO,ART_COV,ART_UPP,"+
							"ART_PCI,ART_STK,ART_WEB,ART_TAR,ART_COD,ART_PA1,ART_PA2,ART_CBP,ART_UET,ART_DCT,ART_SEL,ART_NSE,"+
							"ART_TCH,ART_MRI,ART_LIS,ART_PMT,PROMO,LEVE,PAGUE,ART_LOC,ART_PNT,ART_STC,ART_BLP,ART_EBI,ART_EMB,"+
							"ART_CON,ART_BME,ART_SIT,ART_FOR,ART_ET2,ART_CNT,ART_CN2,ART_QUE,ART_ENC,ART_PDA,ART_RCP,ART_TAX,"+
							"ART_VID,ART_SEC,ART_ARM,ART_PRC,ART_LOT,ART_FIV,ART_COM,ART_PDR,ART_ETP,ART_DED,ART_PEP,ART_CN3,"+
							"ART_CN4,ART_CN5,ART_CN6,ART_CN7,ART_EPD,ART_GRP,ART_PET,ART_ETE,ART_REP,ART_UNM,ART_TEB,ART_ORI,"+
							"ART_VSC,ART_ALT,ART_LAR,ART_PSO,ART_CUB,ART_CN8,ART_INT,ART_ROT,ART_COMQ,ART_COMV,ART_QIN,ART_MAC,"+
							"ART_SHO,ART_QNT,ART_LOJ,ART_VAL,ART_LOM,ART_QNTV,ART_DES,ART_REC,ART_DTI,ART_MAR,ART_LOTA,ART_IVAF,"+
							"ART_JUN,ART_MOT,ART_COR2,ART_DPDA,ART_RAP,ALTERADO,DTALT,ART_UFOR,ART_RFO,ART_DOC,ART_MSG,CUSTONET,ACORDADO,"+
							"CONTRATO,CUSNETNET,MARGEMAPL,CONTRATONC,ART_DC3,ART_MEM1,ART_MEM2,ART_MEM3,ART_OBS1,ART_OBS2,ART_OBS3,ART_ENT,"+
							"ART_OUT,LOJA,MOVIMENTADO,FOTO1,FOTO2,AUCHAN,CONTIN) "+
			             "VALUES (" +
						 "@codartigo,?,'','',?,?,?,0,"+
						 "?,0.0000,?,0.0,0.0000,0.0000,0.0000,1,0,0,"+
						 "'1900-01-01','1900-01-01',0.00,?,'1900-01-01','1900-01-01',0,0,getdate(),0,1,'','',0.00,0.00,"+
						 "0.00,0.0,0.0000,9,'',0.000,0,0,0.000,0.00,0.00,0.000,0.0000,0,0,'',0,0,0,?,"+
						 "'1900-01-01','',0,0,0,0.00,0,0,'',0.000,0.000,'',0.00,0,0.00,0.0,0,0.000,0,1,0,0,'','',0.00,0,0.00,0,0.000,"+
						 "0.00,0,0,0,0,0,0,0.0000,'1900-01-01',0.00,0,'','','','','',0,0,0.00,0,0,0.000,0,0,0.00,0,0,0.000,0.000,'',0,'',0.00,0.00,"+
						 "0.000,0,0.00,0.000,'','1900-01-01',0,0.00,'1900-01-01',0.00,'1900-01-01',0,'',0,'','',0,1,0,1,getdate(),0,'','','',0,0,'',0,1,'','','','','','','','',0,0,9,0,0,0,0.00,0.00); "+
						"INSERT INTO cba (ART_CBA,ART_REF,ART_QPE,ESTADO,CBA_VEN,CBA_FAC,CBA_DCR,CBA_DPDA,DTALT,LOJA) VALUES (?,@codartigo,1,9,0,0,'',0,'"+s+"',0); "+
			  		"end else begin "+
					  	"INSERT INTO PRC (PRC_LIN,PRC_PRC,PRC_LOJ,ART_REF,ESTADO,ART_UAP,PRC_UTL,PRC_OND,PRC_ANT,PRC_IVA,PRC_DIP,PRC_DFP,PRC_PPP,PRC_PEP,PRC_CHV,LOJA) "+
						"VALUES (0,?,'0',?,9,'"+s+"','"+LoginActivity.dbvendedor+"',4,0.000,0,'1900-01-01','1900-01-01',0.00,0,?,0); "+
					    "INSERT INTO art (ART_REF,ART_DCR,ART_DC1,ART_DC2,ART_FAM,ART_SFA,ART_IVA,ART_UNI,ART_FOT,ART_CST,"+
						"ART_VEN,ART_IMP,ART_CSF,ART_MED,ART_PCU,ART_ETI,ART_COLN,ART_PGN,ART_PRMINI,ART_PRMFIN,ART_DSCPRM,"+
							"ART_IVAC,ART_DIP,ART_DFP,ART_MAX,ART_MIN,ART_CRI,ART_IDE,ART_TIP,ART_OBS,ART_MEM,ART_DS1,ART_DS2,"+
							"ART_DS3,ART_DS4,ART_MRV,ESTADO,ART_ABT,ART_KMT,ART_BLK,ART_PES,ART_PPP,ART_COO,ART_COV,ART_UPP,"+
							"ART_PCI,ART_STK,ART_WEB,ART_TAR,ART_COD,ART_PA1,ART_PA2,ART_CBP,ART_UET,ART_DCT,ART_SEL,ART_NSE,"+
							"ART_TCH,ART_MRI,ART_LIS,ART_PMT,PROMO,LEVE,PAGUE,ART_LOC,ART_PNT,ART_STC,ART_BLP,ART_EBI,ART_EMB,"+
							"ART_CON,ART_BME,ART_SIT,ART_FOR,ART_ET2,ART_CNT,ART_CN2,ART_QUE,ART_ENC,ART_PDA,ART_RCP,ART_TAX,"+
							"ART_VID,ART_SEC,ART_ARM,ART_PRC,ART_LOT,ART_FIV,ART_COM,ART_PDR,ART_ETP,ART_DED,ART_PEP,ART_CN3,"+
							"ART_CN4,ART_CN5,ART_CN6,ART_CN7,ART_EPD,ART_GRP,ART_PET,ART_ETE,ART_REP,ART_UNM,ART_TEB,ART_ORI,"+
							"ART_VSC,ART_ALT,ART_LAR,ART_PSO,ART_CUB,ART_CN8,ART_INT,ART_ROT,ART_COMQ,ART_COMV,ART_QIN,ART_MAC,"+
							"ART_SHO,ART_QNT,ART_LOJ,ART_VAL,ART_LOM,ART_QNTV,ART_DES,ART_REC,ART_DTI,ART_MAR,ART_LOTA,ART_IVAF,"+
							"ART_JUN,ART_MOT,ART_COR2,ART_DPDA,ART_RAP,ALTERADO,DTALT,ART_UFOR,ART_RFO,ART_DOC,ART_MSG,CUSTONET,ACORDADO,"+
							"CONTRATO,CUSNETNET,MARGEMAPL,CONTRATONC,ART_DC3,ART_MEM1,ART_MEM2,ART_MEM3,ART_OBS1,ART_OBS2,ART_OBS3,ART_ENT,"+
							"ART_OUT,LOJA,MOVIMENTADO,FOTO1,FOTO2,AUCHAN,CONTIN) "+
			             "VALUES (" +
						 "?,?,'','',?,?,?,0,"+
						 "?,0.0000,?,0.0,0.0000,0.0000,0.0000,1,0,0,"+
						 "'1900-01-01','1900-01-01',0.00,?,'1900-01-01','1900-01-01',0,0,getdate(),0,1,'','',0.00,0.00,"+
						 "0.00,0.0,0.0000,9,'',0.000,0,0,0.000,0.00,0.00,0.000,0.0000,0,0,'',0,0,0,'',"+
						 "'1900-01-01','',0,0,0,0.00,0,0,'',0.000,0.000,'',0.00,0,0.00,0.0,0,0.000,0,1,0,0,'','',0.00,0,0.00,0,0.000,"+
						 "0.00,0,0,0,0,0,0,0.0000,'1900-01-01',0.00,0,'','','','','',0,0,0.00,0,0,0.000,0,0,0.00,0,0,0.000,0.000,'',0,'',0.00,0.00,"+
						 "0.000,0,0.00,0.000,'','1900-01-01',0,0.00,'1900-01-01',0.00,'1900-01-01',0,'',0,'','',0,1,0,1,getdate(),0,'','','',0,0,'',0,1,'','','','','','','','',0,0,9,0,0,0,0.00,0.00); "+
			  		"end ";
			  String ref=inputName.getText().toString();
			  String refT=ref.trim();
			  String desc=inputDesc.getText().toString();
			  String price=inputPrice.getText().toString();
			  if (LoginActivity.dbconnector.startsWith("3bc.pt") ||
					  LoginActivity.dbconnector.startsWith("3bcmysql")){
				  // MySQL has neither conf.dbo.emp nor Busca_codigo, so the batch's second branch
				  // is what applies there: the trimmed reference becomes ART_REF, with its base
				  // price line, and no cba row is written. The section goes to ART_SEC, where the
				  // lookup and the update read and write it.
				  cab="INSERT INTO prc (PRC_LIN,PRC_PRC,PRC_LOJ,ART_REF,ESTADO,ART_UAP,PRC_IVA) VALUES (0,?,0,?,9,?,0); "+
						  "INSERT INTO art (ART_REF,ART_DCR,ART_FAM,ART_SFA,ART_IVA,ART_SEC,ART_VEN,ART_DIP,ART_DFP,ART_TIP,ESTADO,ART_SIT,DTALT) "+
						  "VALUES (?,?,?,?,?,?,?,'1900-01-01','1900-01-01',1,9,1,NOW())";
				  ps = con.prepareStatement(cab);
				  bindAll(ps, price, refT, s,
						  refT, desc, fam.trim(), sfa.trim(), iva.trim(), sec.trim(), price);
			  }else{
				  // The 25 values fill 25 placeholders in order: 14 in the first branch (lookup
				  // arguments, the numeric test, the price line, the article and the cba barcode)
				  // and 11 in the second. Both sets are bound even though only one branch runs.
				  ps = con.prepareStatement(cab);
				  bindAll(ps, fam.trim(), sfa.trim(), ref, price, codart,
						  desc, fam.trim(), sfa.trim(), iva.trim(), sec.trim(), price, iva.trim(), refT,
						  ref,
						  price, refT, codart,
						  refT, desc, fam.trim(), sfa.trim(), iva.trim(), sec.trim(), price, iva.trim());
			  }
			  // A count above 0 is treated as success by onPostExecute. No existence check runs
			  // before the insert.
			  isel = ps.executeUpdate();

			} catch (Exception e) {
				e.printStackTrace();
				z = "Erro ao Criar Produto...";
				// The statement is passed to SqlConnectionClass.fecha before the error text is
				// returned.
				SqlConnectionClass.fecha(null, ps, null);
				return z;
			}
        	  try {
        		       if (rs!=null){
        		       			rs.close();
        		       		}
        		    	if (ps!=null){
        		   			  ps.close();
        		   			}
	        		} catch (SQLException e) {
	        			e.printStackTrace();
        		}

	       return z;
		}
 
		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);

			pDialog.setMessage(z);
		}

       /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // dismiss the dialog once done
            pDialog.dismiss();

           // iart is checked but never set by this task, so it is 0 unless CriaProdutoSQL ran
           // earlier.
           if(z.startsWith("Erro")){
			Toast.makeText(getApplicationContext(), z, Toast.LENGTH_LONG).show();
		  }else if  (iart==0 && isel>0){
              Toast.makeText(getApplicationContext(), "Referencia criada com Sucesso", Toast.LENGTH_LONG).show();
			  inputName.setText("");
			  if (chkdcr.isChecked()==false){
				  inputDesc.setText("");
			  }else{
				  // With the keep options ticked, the description, spinner positions and price are
				  // saved. A later not-found lookup or successful update puts them back.
				  descant=inputDesc.getText().toString();
				  posfam=spinnerfam.getSelectedItemPosition();
				  posiva=spinneriva.getSelectedItemPosition();
				  possfa=spinnersfa.getSelectedItemPosition();
				  possec=spinnersec.getSelectedItemPosition();
			  }
			  if (chkprc.isChecked()==false){
				  inputPrice.setText("");
			  }else{
				  prcant=inputPrice.getText().toString();
			  }

			  inputDesc.clearFocus();
			  inputPrice.clearFocus();

			  // The focus goes back to the empty reference field, ready for the next article.
			  // Leaving it again with text will run a new lookup.
			  inputName.requestFocus();


           	 }else if (iart>0){
           		Toast.makeText(getApplicationContext(), "Esta referencia j\u00e1 existe no sistema", Toast.LENGTH_LONG).show();
          	 }else if (isel==0){
          		Toast.makeText(getApplicationContext(), "Erro ao criar esta referencia", Toast.LENGTH_LONG).show();
          	 }
          
        }
 
    }
	
   
    /**
     * Background Async Thread to Edit Product Data
     * */
   private class AlteraProdutoSQL extends AsyncTask<String, String, String> {
 
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(NewProductActivity.this);
            pDialog.setMessage("A Alterar Artigo...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
 
        /**
         * Novo Thread
         * */
		@Override
		protected String doInBackground(String... args){

          // The shared fields are cleared so that the cleanup closes only this task's statement.
          ps = null;
          rs = null;
          z = "Alterando Artigo";
          publishProgress(z);

	      try {

	    	   // There is no reconnect here; the save button already made sure a connection
	    	   // exists.
	    	   if (con == null) {
	               z = "Erro ao ligar ao sevidor";
				   return z;
	           }

	        	cab="";
	    	    ps = null;
                isel=0;
               	String s=datah.format(new Date());
                String codart=String.format("%-15s",inputName.getText().toString()) + String.format("%4s", " 0 0");
				   // Only the base price line is changed, the row with PRC_LIN 0 for store '0'.
				   // The update time is concatenated into the SQL text.
				   cab = " UPDATE prc SET PRC_PRC=?,ESTADO=9,ART_UAP='" + s + "',PRC_IVA=? WHERE PRC_LIN=0 AND PRC_LOJ='0'  AND ART_REF=?;";

		        ps = con.prepareStatement(cab);
		        // price, IVA and reference for prc; then description, price, IVA, family,
		        // sub-family, section and reference for art, in a second statement.
		        bindAll(ps, inputPrice.getText().toString(), iva, inputName.getText().toString());
		        // The prc row count is not checked. Success depends only on the art update below,
		        // so a reference with a price line but no art row still reports an error.
		        ps.executeUpdate();
		        ps.close();
		        ps = con.prepareStatement("  UPDATE art SET ART_DCR=?,ART_VEN=?,ESTADO=9,DTALT='" + s + "',ART_IVA=?,ART_FAM=?,ART_SFA=?, ART_SEC=? WHERE ART_REF=?; ");
		        // The reference is bound untrimmed, so it must match ART_REF exactly as typed.
		        bindAll(ps, inputDesc.getText().toString(), inputPrice.getText().toString(), iva, fam.trim(), sfa.trim(), sec.trim(), inputName.getText().toString());
		        isel = ps.executeUpdate();

			} catch (Exception e) {
				e.printStackTrace();
				z = "Erro ao Alterar Produto...";
				return z;
			}
        	  try {
        		       if (rs!=null){
        		       			rs.close();
        		       		}
        		    	if (ps!=null){
        		   			  ps.close();
        		   			}
	        		} catch (SQLException e) {
	        			e.printStackTrace();
        		}
           
	       return z;
		}
 
		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);

			pDialog.setMessage(z);
		}

       /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // dismiss the dialog once done
            pDialog.dismiss();
            

           	 // After a successful update, the form goes back to create mode. It keeps, or restores
           	 // from descant, prcant and the saved positions, the values allowed by the keep
           	 // options.
           	 if(z.startsWith("Erro")){
        		 Toast.makeText(getApplicationContext(), z, Toast.LENGTH_LONG).show();
        	  }else if  (isel>0){
           		Toast.makeText(getApplicationContext(), "Referencia alterada com Sucesso", Toast.LENGTH_LONG).show();
	     	   	btnCreateProduct.setText("Guardar");    
	     	   	txtNovo.setVisibility(View.VISIBLE);
           		inputName.setText("");
           		if (chkdcr.isChecked()==false){
               		 inputDesc.setText("");
	                }else{
	                	inputDesc.setText(descant);
	                	spinnerfam.setSelection(posfam);
	                	spinneriva.setSelection(posiva);
						spinnersfa.setSelection(possfa);
	                	spinnersec.setSelection(possec);
	                }
           		if (chkprc.isChecked()==false){
           		 	inputPrice.setText("");
	                }else{
	                	inputPrice.setText(prcant);
	                }

				   inputDesc.clearFocus();
				   inputPrice.clearFocus();
           		inputName.requestFocus();
     	   		        
           	 }else if (isel==0){
          		Toast.makeText(getApplicationContext(), "Erro ao alterar esta referencia", Toast.LENGTH_LONG).show();
          	 }
          
        }
 
    }
    
}
