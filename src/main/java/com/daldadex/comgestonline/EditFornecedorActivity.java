/*
 * Shows one supplier's record, chosen by the "pid" intent extra, and lets the user change its
 * contact details. When LoginActivity.dboffline starts with "1", onCreate fills the fields from
 * the local DatabaseHandler through its static query string. Otherwise it creates connectionClass
 * and runs GetClientDetailsSQL, which shares the ps and rs fields with the activity so the result
 * can be read and closed on the UI thread. The save button asks for confirmation and sends the
 * code and contact fields through SqlHandler, also updating the local copy in offline mode. The
 * other buttons dial, open an email chooser, or start related activities with the same pid.
 */
package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class EditFornecedorActivity extends AppCompatActivity {

	EditText txtCod;
	EditText txtName;
	EditText txtNcom;
	EditText txtMorada;
	EditText txtLocalidade;
	EditText txtCodpostal;
	EditText txtPostaldcr;
	EditText txtPais;
	EditText txtNif;
	EditText txtTelefone;
	EditText txtFax;
	EditText txtTelemovel;
	EditText txtEmail;
	EditText txtContacto;

	/**
	 * Supplier key read from the intent in onCreate; it is the query parameter in both modes and
	 * is forwarded as the "pid" extra to every child activity started here.
	 */
	String pid;
	Button btnSave;
	Button btnPendentes;
	Button btnVendas;
	Button btnEncomendas;
	Button btnTel;
	Button btnFax;
	Button btnTlm;
	Button btnEmail;

	JSONParser jsonParser = new JSONParser();
	/**
	 * Only assigned on the online path in onCreate, and it must be set before GetClientDetailsSQL
	 * runs because doInBackground calls CONN() on it.
	 */
	SqlConnectionClass connectionClass;
	/**
	 * Kept as fields rather than locals so the statement and result set created in doInBackground
	 * are still reachable in onPostExecute, which reads the row and then closes them.
	 */
	PreparedStatement ps;
	ResultSet rs;

	// Progress Dialog
	private ProgressDialog pDialog;

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_CLIENT = "client";
	private static final String TAG_PID = "pid";
	private static final String TAG_NAME = "name";
	private static final String TAG_NCOM = "ncom";
	private static final String TAG_MORADA = "morada";
	private static final String TAG_LOCALIDADE = "localidade";
	private static final String TAG_CODPOSTAL = "codpostal";
	private static final String TAG_POSTALDCR = "postaldcr";
	private static final String TAG_PAIS = "pais";
	private static final String TAG_NIF = "nif";
	private static final String TAG_TELEFONE = "telefone";
	private static final String TAG_FAX = "fax";
	private static final String TAG_TELEMOVEL = "telemovel";
	private static final String TAG_EMAIL = "email";
	private static final String TAG_CONTACTO = "contacto";
	/**
	 * Created once per activity instance through the handler's getInstance, with this activity as
	 * the context.
	 */
	DatabaseHandler db = DatabaseHandler.getInstance(this);


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_fornecedor);

		// Relaxes the thread policy to permit every operation on the UI thread for API levels
		// above GINGERBREAD. The save dialog calls SqlHandler directly inside its click handler on
		// that thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.fichafornecedor));
		setSupportActionBar(toolbar);
		getString(R.string.app_name).startsWith("3bc");

		// The up arrow reaches onOptionsItemSelected as android.R.id.home, which finishes this
		// screen.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);


		btnSave = (Button) findViewById(R.id.btnSave);
		btnPendentes = (Button) findViewById(R.id.btnPendentes);
		btnVendas = (Button) findViewById(R.id.btnVendas);
		btnEncomendas = (Button) findViewById(R.id.btnEncomendas);
		btnTel = (Button) findViewById(R.id.btnTel);
		btnFax = (Button) findViewById(R.id.btnFax);
		btnTlm = (Button) findViewById(R.id.btnTlm);
		btnEmail = (Button) findViewById(R.id.btnEmail);
		txtCod = (EditText) findViewById(R.id.inputCod);
		txtName = (EditText) findViewById(R.id.inputName);
		txtNcom = (EditText) findViewById(R.id.inputNcom);
		txtMorada = (EditText) findViewById(R.id.inputMorada);
		txtLocalidade = (EditText) findViewById(R.id.inputLocalidade);
		txtCodpostal = (EditText) findViewById(R.id.inputCodpostal);
		txtPostaldcr = (EditText) findViewById(R.id.inputPostaldcr);
		txtPais = (EditText) findViewById(R.id.inputPais);
		txtNif = (EditText) findViewById(R.id.inputNif);
		txtTelefone = (EditText) findViewById(R.id.inputTelefone);
		txtFax = (EditText) findViewById(R.id.inputFax);
		txtTelemovel = (EditText) findViewById(R.id.inputTelemovel);
		txtEmail = (EditText) findViewById(R.id.inputEmail);
		txtContacto = (EditText) findViewById(R.id.inputContacto);

		Intent i = getIntent();
		// getting supplier id from intent
		pid = i.getStringExtra("pid");

		Log.d("pid is:",pid);

		// In offline mode getFornecedorDetails takes its SQL from the static
		// DatabaseHandler.myquery, so the query has to be assigned just before the call.
		// sqlEscapeString quotes pid. The dbprofile and inativo filters restrict the match to the
		// current profile's active suppliers.
		if(LoginActivity.dboffline.startsWith("1"))
		{
			// offline mode: read the supplier from the local database
			DatabaseHandler.myquery = "SELECT  * FROM tabfor WHERE pidfor LIKE "+DatabaseUtils.sqlEscapeString(pid)+" and dbprofile LIKE '"+LoginActivity.dbprofile+"' and CAST(tabfor.inativo as REAL)=0 ";
			HashMap<String, String> fornecedor = db.getFornecedorDetails();
			// An empty map means no active local match; every field then keeps its layout default.
			if (fornecedor.size() != 0) {
				System.out.println("entrei");
				System.out.println(fornecedor.get("pidfor"));

				// Each field is set in its own try block so that a failure on one view does not
				// stop the remaining fields from being filled.
				try {
					txtCod.setText(fornecedor.get("pidfor"));

				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				try {
					txtName.setText(fornecedor.get("name"));

				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				try {
					txtNcom.setText(fornecedor.get("ncom"));

				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				try {
					txtMorada.setText(fornecedor.get("morada"));

				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				try {
					txtCodpostal.setText(fornecedor.get("codpostal"));

				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				try {
					txtPais.setText(fornecedor.get("pais"));

				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				try {
					txtNif.setText(fornecedor.get("nif"));

				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				try {
					txtTelefone.setText(fornecedor.get("telefone"));

				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				try {
					txtFax.setText(fornecedor.get("fax"));

				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				try {
					txtTelemovel.setText(fornecedor.get("telemovel"));

				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				try {
					txtEmail.setText(fornecedor.get("email"));

				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				try {
					txtPostaldcr.setText(fornecedor.get("postaldcr"));

				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				try {
					txtLocalidade.setText(fornecedor.get("localidade"));

				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				try {
					txtContacto.setText(fornecedor.get("contacto"));

				} catch (NullPointerException e) {
					e.printStackTrace();
				}


			}



		}

		else {

			// Online mode: the query runs off the UI thread and the fields are filled later in
			// onPostExecute, so they are still empty when onCreate returns.
			connectionClass = new SqlConnectionClass();
			new EditFornecedorActivity.GetClientDetailsSQL().execute();



		}




		// save button click event
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving requires the server to be reachable in both modes; without it only a
				// toast is shown and no dialog opens.
				if (AppStatus.getInstance(EditFornecedorActivity.this).isServerAvailable()) {

					new AlertDialog.Builder(EditFornecedorActivity.this)
					.setTitle("Finalizar?")
					.setMessage("Deseja mesmo guargar os novos dados?")
					.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.d("AlertDialog", "Positive");

							// Values are captured when the user confirms, not when the button is
							// pressed, so edits made while the dialog is open are not included.
							final String cod = txtCod.getText().toString();
							final String name = txtName.getText().toString();
							final String ncom = txtNcom.getText().toString();
							final String morada = txtMorada.getText().toString();
							final String localidade = txtLocalidade.getText().toString();
							final String codpostal = txtCodpostal.getText().toString();
							final String pais = txtPais.getText().toString();
							final String nif = txtNif.getText().toString();
							final String telefone = txtTelefone.getText().toString();
							final String fax = txtFax.getText().toString();
							final String telemovel = txtTelemovel.getText().toString();
							final String email = txtEmail.getText().toString();
							final String postaldcr = txtPostaldcr.getText().toString();
							final String contacto = txtContacto.getText().toString();

							if(LoginActivity.dboffline.startsWith("1"))

							{
								SqlHandler sqlHandler = new SqlHandler();
								// The server update receives the code plus six contact fields
								// (phone, fax, mobile, email, address, contact).
								sqlHandler.AlteraFornecedorSQL(cod,telefone, fax, telemovel, email, morada, contacto);
								// The local row is only updated after the server reports "OK", so
								// the local copy follows the server rather than going ahead of it.
								if (sqlHandler.statusMessage == "OK") {

									db.updateFornecedor(cod,telefone, fax, telemovel, email, morada, contacto);
									Toast.makeText(getApplicationContext(), "Ficha Online/Offline Actualizada com sucesso. ",  Toast.LENGTH_SHORT).show();


								}
								else
								{
									Toast.makeText(getApplicationContext(), "Ligue a Internet para atualizar info no Servidor",  Toast.LENGTH_LONG).show();

								}



							}
							else
							{

								// Online mode has no local copy to keep in step, so only the
								// server update runs.
								SqlHandler sqlHandler = new SqlHandler();
								sqlHandler.AlteraFornecedorSQL(cod, telefone, fax, telemovel, email, morada, contacto);
								if (sqlHandler.statusMessage == "OK") {

									Toast.makeText(getApplicationContext(), "Ficha Online/Offline Actualizada com sucesso. ", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(), "Ligue a Internet para atualizar info no Servidor", Toast.LENGTH_LONG).show();

								}

							}
						}
					})
					.setNegativeButton("Nao", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.d("AlertDialog", "Negative");
						}
					})
					.show();


				}
				else
				{
					Toast.makeText(getApplicationContext(), "Equipamento sem Internet",  Toast.LENGTH_LONG).show();
				}

			}

		});
		// Handling Call click event,clicar para disciar

		btnTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ACTION_CALL places the call directly instead of opening the dialer, which needs
				// the CALL_PHONE permission. The number is trimmed, and an empty field yields just
				// "tel:".
				String tel = "tel:" + txtTelefone.getText().toString().trim();
				Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse(tel));
				startActivity(dialIntent);
			}
		});
		// Handling Fax click event,clicar para disciar

		btnFax.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String tel = "tel:" + txtFax.getText().toString().trim();
				Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse(tel));
				startActivity(dialIntent);
			}
		});
		// Handling Tlm click event,clicar para disciar

		btnTlm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String tel = "tel:" + txtTelemovel.getText().toString().trim();
				Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse(tel));
				startActivity(dialIntent);
			}
		});

		btnEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				final String contactoemail= txtEmail.getText().toString();

				String [] TO = {contactoemail}; // recipient email address
				// The message/rfc822 type limits the chooser to email apps, and EXTRA_EMAIL
				// expects a String array, hence the one-element TO.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);//ACTION_SEND

				emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Compunet");
				emailIntent.setType("message/rfc822");

				startActivity(Intent.createChooser(emailIntent, "Contas Correio :"));
			}
		});


		btnVendas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both this screen and the action_movprodutos navigation item open the same
				// purchases-by-supplier list, guarded by the same server check.
				if (AppStatus.getInstance(EditFornecedorActivity.this).isServerAvailable()) {
					// Launching activity
					Intent i = new Intent(getApplicationContext(), ComprasProductporFornecedorActivity.class);
					i.putExtra("pid", pid);
					startActivityForResult(i, 100);

				}
				else
				{
					Toast.makeText(getApplicationContext(), "Equipamento sem Internet",  Toast.LENGTH_LONG).show();
				}


			}
		});

		btnEncomendas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppStatus.getInstance(EditFornecedorActivity.this).isServerAvailable()) {
					// Launching new activity 
					Intent i = new Intent(getApplicationContext(), EncomendasProductporFornecedorActivity.class);
					i.putExtra("pid", pid);
					startActivityForResult(i, 100);

				}
				else
				{
					Toast.makeText(getApplicationContext(), "Equipamento sem Internet",  Toast.LENGTH_LONG).show();
				}


			}
		});



		// pending documents button click event
		btnPendentes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When dboffline starts with "0" the list needs the server. In any other mode it
				// opens without checking connectivity.
				if(LoginActivity.dboffline.startsWith("0"))
				{
					if (AppStatus.getInstance(EditFornecedorActivity.this).isServerAvailable()) {
						// Launching activity
						Intent i = new Intent(getApplicationContext(), PendentesporFornecedorActivity.class);
						i.putExtra("pid", pid);
						startActivityForResult(i, 100);

					}
					else
					{
						Toast.makeText(getApplicationContext(), "Equipamento sem Internet",  Toast.LENGTH_LONG).show();
					}


				}
				else
				{
					Intent i = new Intent(getApplicationContext(), PendentesporFornecedorActivity.class);
					i.putExtra("pid", pid);
					startActivityForResult(i, 100);


				}



			}
		});



		BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
		// Returning true marks the tapped item as selected. Returning false, when a screen could
		// not be opened, leaves the selection where it was.
		navigation.setOnNavigationItemSelectedListener(
				new BottomNavigationView.OnNavigationItemSelectedListener() {

					@Override
					public boolean onNavigationItemSelected(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.action_movprodutos:

								if (AppStatus.getInstance(EditFornecedorActivity.this).isServerAvailable()) {
									// Launching activity
									Intent i = new Intent(getApplicationContext(), ComprasProductporFornecedorActivity.class);
									i.putExtra("pid", pid);
									startActivityForResult(i, 100);

									return true;
								} else {
									try {
										Toast.makeText(getApplicationContext(), "Equipamento sem Internet",  Toast.LENGTH_LONG).show();

									} catch (NullPointerException e) {
										e.printStackTrace();
									}
								}
								return false;
							case R.id.action_documentos:
								if (AppStatus.getInstance(EditFornecedorActivity.this).isServerAvailable()) {


									Intent i = new Intent(getApplicationContext(), AllComprasActivity.class);
									i.putExtra("pid", pid);
									i.putExtra("PIDENT", "1");
									startActivityForResult(i, 100);


									return true;
								} else {
									try {
										Toast.makeText(getApplicationContext(), "Equipamento sem Internet",  Toast.LENGTH_LONG).show();

									} catch (NullPointerException e) {
										e.printStackTrace();
									}
								}
								return false;
							case R.id.action_encomendas:
								if (AppStatus.getInstance(EditFornecedorActivity.this).isServerAvailable()) {
									Intent i = new Intent(getApplicationContext(), EncomendasProductporFornecedorActivity.class);
									i.putExtra("pid", pid);
									startActivityForResult(i, 100);

									return true;
								} else {
									try {
										Toast.makeText(getApplicationContext(), "Equipamento sem Internet",  Toast.LENGTH_LONG).show();

									} catch (NullPointerException e) {
										e.printStackTrace();
									}
								}
								return false;
							case R.id.action_recibos:
								// Both branches show the same AppStatus message. The pagdisponivel
								// flag only decides whether the recibos item shows as selected.
								if (LoginActivity.pagdisponivel.startsWith("1")) {

									AppStatus.Mensagem(getApplicationContext(), "");

									return true;
								} else {
									AppStatus.Mensagem(getApplicationContext(), "");

									return false;
								}
							// Unlike the other navigation targets, the pending list opens here
							// with no connectivity or mode check.
							case R.id.action_pendentes:
								// Launching activity
								Intent i = new Intent(getApplicationContext(), PendentesporFornecedorActivity.class);
								i.putExtra("pid", pid);
								startActivityForResult(i, 100);

								return true;



						}
						// Item ids not matched above are accepted as selected without doing
						// anything.
						return true;
					}
				});








	}




	/**
	 * Reports true as soon as any network listed by the ConnectivityManager is in the CONNECTED
	 * state. A missing service, a null array, or no connected entry gives false.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		// if no network is available networkInfo will be null, otherwise check if we are connected
		if (connectivityManager == null)
		{
			return false;
		}

		NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
		if (networkInfo != null) {
			for (int i=0; i<networkInfo.length; i++) {
				if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// add the menu items here (inflate the menu)
		getMenuInflater().inflate(R.menu.menu_multiopt, menu);

		// Get the menu item referenced by opt1 in the menu
		final MenuItem itema = menu.findItem(R.id.opt1);

		// Set an icon on the menu item and a title that shows on
		// long hovering item
		itema.setIcon(R.drawable.ic_action_save);
		itema.setTitle("Guardar");
		itema.setVisible(true);

		// Get the menu item referenced by opt2 in the menu
		final MenuItem itemb=menu.findItem(R.id.opt2);

		// Set an icon on the menu item and a title that shows on
		// long hovering item
		itemb.setIcon(R.drawable.sales_icon);
		itemb.setTitle("Vendas");
		itemb.setVisible(false);

		// Get the menu item referenced by opt3 in the menu
		final MenuItem itemc=menu.findItem(R.id.opt3);

		// Set an icon on the menu item and a title that shows on
		// long hovering item
		itemc.setIcon(R.drawable.purchase_icon);
		itemc.setTitle("Compras");
		itemc.setVisible(false);

		// Get the menu item referenced by opt4 in the menu
		final MenuItem itemd=menu.findItem(R.id.opt4);

		// Set an icon on the menu item and a title that shows on
		// long hovering item
		itemd.setIcon(R.drawable.ic_action_sort_by_size_off);
		itemd.setTitle("Cardex Offline");
		itemd.setVisible(false);

		// Get the menu item referenced by opt5 in the menu
		final MenuItem iteme=menu.findItem(R.id.opt5);

		// Set an icon on the menu item and a title that shows on
		// long hovering item
		iteme.setIcon(R.drawable.ic_action_sort_by_size);
		iteme.setTitle("Cardex");
		iteme.setVisible(false);

		return true;

	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		int id = item.getItemId();
		switch(id) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.opt1:
				// Only users whose pdashboard flag equals "1" may save from the toolbar.
				// performClick runs the same server check and confirmation as the button. Either
				// branch then continues into the shared return true of the opt2 to opt5 cases.
				if (LoginActivity.pdashboard.equals("1"))
				{
					btnSave.performClick();
				}
				else
				{
					AppStatus.Mensagem(this, "Não tem permissões para esta função.");
				}
			case R.id.opt2:
			case R.id.opt3:
			case R.id.opt4:
			case R.id.opt5:
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}



	/**
	 * Loads one supplier from the remote database in three steps. onPreExecute shows pDialog,
	 * doInBackground prepares and runs the query into the activity's ps and rs, and onPostExecute
	 * fills the fields from the first row, closes everything and shows a toast.
	 */
	class GetClientDetailsSQL extends AsyncTask<String, String, String> {
		/**
		 * Stays empty unless connecting or querying fails. onPostExecute receives it as its
		 * message.
		 */
		String statusMessage="";
		Connection con;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(EditFornecedorActivity.this);
			pDialog.setMessage("A Carregar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			try{

				con = connectionClass.CONN();
				// With no connection nothing is prepared, so rs keeps its earlier value, which is
				// null on the first run.
				if (con == null) {
					statusMessage="Erro ao ligar ao servidor";
				}
				else {
					// The connector prefix selects the SQL dialect. Every branch aliases its
					// columns to the same FOR_* and CDP_* names, so onPostExecute can read a
					// single set of labels.
					if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql")) {
					    connectionClass.sqlquery = "SELECT FOR_COD,FOR_NCO,FOR_NOM,FOR_MOR,FOR_LOC,FOR_PAI,CDP_COD,FOR_CON,FOR_TEL,FOR_FAX,FOR_TLM,FOR_EML,FOR_RCO FROM tfo WHERE FOR_COD=? ";

					}
					else if (LoginActivity.dbconnector.startsWith("3bcsql")) {
						// Same columns as the branch above. The only difference is the spacing
						// around the parameter marker.
						connectionClass.sqlquery = "SELECT FOR_COD,FOR_NCO,FOR_NOM,FOR_MOR,FOR_LOC,FOR_PAI,CDP_COD,FOR_CON,FOR_TEL,FOR_FAX,FOR_TLM,FOR_EML,FOR_RCO FROM tfo WHERE FOR_COD = ? ";

					}
					else if (LoginActivity.dbconnector.startsWith("sage")) {
						// The postal code is split on spaces. For "1000-001 Porto", charindex
						// finds the first space at 9, so CDP_COD is left(...,9) = "1000-001 ". The
						// reversed string has its first space at 6, so SUBSTRING starts at 14-6+2
						// = 10 for 8 characters, giving CDP_DCR = "Porto".
						connectionClass.sqlquery = "SELECT SupplierID AS FOR_COD,OrganizationName As FOR_NCO,OrganizationName As FOR_NOM,AddressLine1 AS FOR_MOR,AddressLine2 AS FOR_LOC,CountryID AS FOR_PAI,left(PostalCode, charindex(' ', PostalCode)) AS CDP_COD,FederalTaxID AS FOR_CON,Telephone1 AS FOR_TEL,Fax AS FOR_FAX,MobileTelephone1 AS FOR_TLM,EmailAddress AS FOR_EML,SUBSTRING (PostalCode, len(PostalCode) - charindex(' ',reverse(PostalCode)) + 2 , charindex(' ',reverse(PostalCode))+2) AS CDP_DCR FROM Supplier,PartyAddress where Supplier.PartyID=PartyAddress.PartyID and SupplierID=? order by SupplierID";


					}
					else if (LoginActivity.dbconnector.startsWith("phc")) {
						// Uses the same split as the branch above, this time on fl.codpost: the
						// text up to the first space becomes CDP_COD and the text after the last
						// space becomes CDP_DCR.
						connectionClass.sqlquery = "SELECT fl.no AS FOR_COD,fl.nome2 As FOR_NCO,fl.nome As FOR_NOM,fl.morada AS FOR_MOR,fl.local AS FOR_LOC,fl.zona AS FOR_PAI,left(fl.codpost, charindex(' ', fl.codpost)) AS CDP_COD,fl.ncont AS FOR_CON,fl.telefone AS FOR_TEL,fl.fax AS FOR_FAX,fl.tlmvl AS FOR_TLM,fl.email AS FOR_EML,SUBSTRING (fl.codpost, len(fl.codpost) - charindex(' ',reverse(fl.codpost)) + 2 , charindex(' ',reverse(fl.codpost))+2) AS CDP_DCR FROM cl where fl.no=? order by fl.no";
					}
					Log.e("Query",connectionClass.sqlquery);
					// Every dialect has exactly one ? placeholder, which is filled with pid below.
					ps =con.prepareStatement(connectionClass.sqlquery);
					// the supplier id is bound as a parameter
					ps.setString(1, pid);
					rs = null;
					rs = ps.executeQuery();

				}
			}

			catch (Exception e) {
				// Any failure while connecting, preparing or executing ends here with a generic
				// message. rs may then still be null, which onPostExecute checks for.
				statusMessage="Não consegui connectar ao Servidor";

			}
			return statusMessage;
		}

		@Override
		protected void onPostExecute(String message) {
			// dismiss the dialog

			pDialog.dismiss();

			// Counter that, with the i<1 test, limits filling to the first row returned. rs.next()
			// is evaluated before the test, so the cursor moves once more before the loop stops.
			int i=0;
			try {
				// rs stays null when the query could not be run
				if (rs != null) {
				while((rs.next()) && (i<1) ) {
					i++;

					try {
						txtCod.setText(rs.getString("FOR_COD"));

					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					try {
						txtName.setText(rs.getString("FOR_NOM"));

					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					try {
						txtNcom.setText(rs.getString("FOR_NCO"));

					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					try {
						txtMorada.setText(rs.getString("FOR_MOR"));

					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					try {
						txtCodpostal.setText(rs.getString("CDP_COD"));

					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					try {
						txtPais.setText(rs.getString("FOR_PAI"));

					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					try {
						txtNif.setText(rs.getString("FOR_CON"));

					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					try {
						txtTelefone.setText(rs.getString("FOR_TEL"));

					} catch (NullPointerException e) {
						e.printStackTrace();
					}

					try {
						txtFax.setText(rs.getString("FOR_FAX"));

					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					try {
						txtTelemovel.setText(rs.getString("FOR_TLM"));


					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					try {
						txtEmail.setText(rs.getString("FOR_EML"));

					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					// The CDP_DCR column exists only in the sage and phc queries. Catching
					// SQLException here lets the 3bc dialects, which have no such column, still
					// fill the remaining fields.
					try {
						txtPostaldcr.setText(rs.getString("CDP_DCR"));

					} catch (NullPointerException | SQLException e) {
						e.printStackTrace();
					}
					try {
						txtLocalidade.setText(rs.getString("FOR_LOC"));

					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					// FOR_RCO is selected only by the 3bc queries. The SQLException catch keeps a
					// missing column in sage or phc from aborting the row.
					try {
						txtContacto.setText(rs.getString("FOR_RCO"));

					} catch (NullPointerException | SQLException e) {
						e.printStackTrace();
					}

					// A filled row replaces the status text. If the query ran but returned no
					// rows, message remains the empty statusMessage.
					message = "Dados Atualizados";


				}  // fim while

				}

			}

			catch (NumberFormatException e) {
				e.printStackTrace();
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
			finally {
				// Runs after success and failure alike, releasing the result set, statement and
				// connection opened in doInBackground.
				SqlConnectionClass.fecha(rs, ps, con);
			}

			// Shows the outcome: the error text from doInBackground, the success text set inside
			// the loop, or an empty string when no row matched.
			Toast.makeText(EditFornecedorActivity.this, message, Toast.LENGTH_SHORT).show();



		}


	}
}
