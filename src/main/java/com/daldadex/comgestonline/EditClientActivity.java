/*
 * Shows one customer record for viewing, editing or creating, and branches out to that customer's
 * orders, sales, pending items, receipts and addresses. onCreate binds every view and listener,
 * then fills the form in one of two ways: from the local DatabaseHandler when
 * LoginActivity.dboffline starts with "1", or from the remote server through GetClientDetailsSQL.
 * The background step of GetClientDetailsSQL leaves its statement and result set in the shared ps
 * and rs fields for onPostExecute to read. An empty pid extra switches the screen to creation
 * mode, and saving sends the form through SqlHandler.AlteraClienteSQL before copying the result
 * into the local database. Address navigation starts from the options menu: opt4 lists the
 * client's addresses, alertSingleChoiceItems stores the picked key in chavemor, and that dialog's
 * buttons read or record coordinates for the key.
 */
package com.daldadex.comgestonline;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.Scroller;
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
import java.util.HashMap;
import java.util.List;

/**
 * All form views, flags and query state live in fields so the anonymous listeners, the async task
 * and the dialog handlers can share them. Every handler here runs on the UI thread except
 * GetClientDetailsSQL.doInBackground.
 */
public class EditClientActivity extends AppCompatActivity {

	/**
	 * Created in GetClientDetailsSQL.onPreExecute and dismissed in its onPostExecute; it stays
	 * null when the form is filled from local data.
	 */
	private ProgressDialog pDialog;

	Button btnSave;
	Button btnEncomendas;
	Button btnVendas;
	Button btnPendentes;

	Button btnTel;
	Button btnFax;
	Button btnTlm;
	Button btnEmail;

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
	CheckBox chkBlk;
	EditText txtEmail;
	EditText txtContacto;
	EditText txtVendedor;
	EditText txtPla;
	EditText txtRes;
	EditText txtPag;
	EditText txtDias;
	EditText txtPrice;
	EditText txtTipo;
	EditText txtObs;
	/**
	 * Hold the code and description of the last row the payment adapter built, which is not
	 * necessarily the selected row.
	 */
	String codpagamento;
	String dcrpagamento;
	/**
	 * Parallel arrays filled by CarregaPag, where index i of each describes the same payment type;
	 * both stay null when the local table returns no rows.
	 */
	String[] strdcrpagamento ;
	String[] strcodpagamento;
	Spinner listapag;

	/**
	 * Reset to null before each address lookup; afterwards they hold the trimmed values of the
	 * last row read.
	 */
	String  latitude,longitude;
	String nomecli;
	int guardado=0;
	/**
	 * Mirrors chkBlk as 1 or 0 and is sent as a string to AlteraClienteSQL on save.
	 */
	int locked=0;
	/**
	 * Becomes 1 after the spinner's first selection callback, so that first callback does not
	 * overwrite txtPag.
	 */
	int init=0;
	/**
	 * Seller of this client, filled only by the local load; the permission checks in the bottom
	 * menu compare it with LoginActivity.dbvendedor.
	 */
	String cliven="";
	/**
	 * Key of the address picked in alertSingleChoiceItems. Null means nothing is picked, and the
	 * Waze and Maps handlers set it back to null after using it.
	 */
	String chavemor="";

	/**
	 * Shared by the address query in opt4 and the lookups made by the address dialog buttons.
	 */
	Cursor cursor = null;
	DatabaseHandler db = new DatabaseHandler(this);

	ScrollView scrollView;

	JSONParser jsonParser = new JSONParser();

	private static final String TAG_SUCCESS = "success";

	/**
	 * Keys of the map given to db.insertCli when a new client is created; TAG_PID also names the
	 * intent extra that carries the client code.
	 */
	private static final String TAG_CODPOSTAL= "codpostal";
	   private static final String TAG_PAIS= "pais";
	   private static final String TAG_NAME = "name";
	   private static final String TAG_MORADA = "morada";
	   private static final String TAG_LOCALIDADE = "localidade";
	   private static final String TAG_NCOM = "ncom";
	   private static final String TAG_NIF= "nif";
	   private static final String TAG_FAX= "fax";
	   private static final String TAG_TELEFONE= "telefone";
	   private static final String TAG_TELEMOVEL= "telemovel";
	   private static final String TAG_EMAIL= "email";
	   private static final String TAG_POSTALDCR= "postaldcr";
	   private static final String TAG_CONTACTO= "contacto";
	   private static final String TAG_PID = "pid";
	   private static final String TAG_CLIENT = "client";

	/**
	 * Client code read from the launching intent; an empty string selects creation mode.
	 */
	String pid,z;

	/**
	 * Written by GetClientDetailsSQL.doInBackground and then read and closed by its onPostExecute,
	 * so the two steps depend on these fields holding the same objects.
	 */
	PreparedStatement ps;
	ResultSet rs;
	SqlConnectionClass connectionClass;
	/**
	 * A new tracker is created each time the Registar button runs.
	 */
	GPSTracker tracker;


	//Activity override

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_client);

		//Enable activity to make request to the webservice

				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				// permitAll lifts the main-thread restrictions, so work started from UI callbacks,
				// such as the SqlHandler calls in the save dialog, is not stopped by a thread
				// policy.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
				}

				 //TolBar menu creation

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.fichacliente));
		setSupportActionBar(toolbar);
		String datadb = getString(R.string.app_name);
		if (datadb.startsWith("3bc")) {
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		//Criação de referencias para a BD e criação de componentes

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
		txtVendedor = (EditText) findViewById(R.id.inputVendedor);
		txtPla = (EditText) findViewById(R.id.inputPla);
		txtRes = (EditText) findViewById(R.id.inputRes);
		txtPag = (EditText) findViewById(R.id.inputPag);
		txtDias = (EditText) findViewById(R.id.inputDias);
		txtPrice = (EditText) findViewById(R.id.inputPrice);
		chkBlk = (CheckBox) findViewById(R.id.checklocked);
		txtTipo = (EditText) findViewById(R.id.inputTipo);
		txtObs = (EditText) findViewById(R.id.inputObs);
		listapag = (Spinner) findViewById(R.id.listapag);

		// Lets the observations field grow without a line limit and scroll its own text; the touch
		// listener registered below stops the outer ScrollView from taking those drags.
		txtObs.setScroller(new Scroller(EditClientActivity.this));
		txtObs.setMaxLines(Integer.MAX_VALUE);
		txtObs.setVerticalScrollBarEnabled(true);
		txtObs.isVerticalScrollBarEnabled();
		txtObs.setMovementMethod(new ScrollingMovementMethod());

		scrollView = (ScrollView) findViewById(R.id.scrollview);

		// The button starts disabled; the Guardar menu item reaches its listener through
		// performClick.
		btnSave.setEnabled(false);

		// When pdashboard is "0", the commercial fields (txtPla, txtPrice, txtNif, txtTipo,
		// txtDias, country and seller) become read-only, and the payment spinner and block
		// checkbox are also disabled.
		if (LoginActivity.pdashboard.equals("0")) {
			txtPla.setFocusable(false);
			txtPrice.setFocusable(false);
			txtNif.setFocusable(false);
			txtTipo.setFocusable(false);
			txtDias.setFocusable(false);
			listapag.setFocusable(false);
			listapag.setEnabled(false);
			chkBlk.setFocusable(false);
			chkBlk.setEnabled(false);
			txtPais.setFocusable(false);
			txtVendedor.setFocusable(false);
		}


		//Obtenção dos dados do intent que chama este activity

		Intent i = getIntent();

		pid = i.getStringExtra(TAG_PID);
		Log.d("pid is:",  pid);

		// Creation mode: three layout sections are hidden, the seller is the logged-in one,
		// country and price start at "0", those two fields are locked, and the NIF field takes
		// digits only.
		if  (pid.length() == 0) {

			LinearLayout myLayout1_1 = (LinearLayout) findViewById(R.id.linearLayout11_1);
			myLayout1_1.setVisibility(View.GONE);

			LinearLayout myLayout1_3 = (LinearLayout) findViewById(R.id.linearLayout11_3);
			myLayout1_3.setVisibility(View.GONE);

			LinearLayout myLayout1_4 = (LinearLayout) findViewById(R.id.linearLayout13);
			myLayout1_4.setVisibility(View.GONE);

			txtVendedor.setText(LoginActivity.dbvendedor);
			txtPais.setText("0");
			txtPrice.setText("0");
			txtVendedor.setFocusable(false);  //not focusable that is not  edittable
			txtPais.setFocusable(false);  //not focusable that is not  edittable
			txtNif.setInputType(InputType.TYPE_CLASS_NUMBER);
		}

		listapag.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0,
											   View arg1, int position, long id) {

						// Android calls onItemSelected once when the spinner is first laid out
						// with its adapter. init swallows that first call so txtPag keeps the
						// value loaded from the record, and later picks copy the code at the same
						// index of strcodpagamento.
						if ( init==1 ) {
							// A blank item leaves txtPag unchanged.
							if (listapag.getSelectedItem().toString().trim().length()>0) {
								// The code is taken from the selected position.
								txtPag.setText(strcodpagamento[position]);
							}
						}
						else {
							init=1;
						}

					}
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				}
		);

		//Caregamento dos dados da BD ou da BDOnline consuante o Parametrõe dboffline
		  if (LoginActivity.dboffline.startsWith("1")) {

			//Database querying

			CarregaPag();

			//Construção da query que efetua a consulta dos dados do cliente recebido pelo intent e dbpfof.

			DatabaseHandler.myquery= "SELECT  * FROM tabcli WHERE pidcli LIKE " + DatabaseUtils.sqlEscapeString(pid) + " and dbprofile LIKE '"+LoginActivity.dbprofile+"' and CAST(tabcli.inativo as REAL)=0 " ;
			// The query travels through the static DatabaseHandler.myquery set just above, so the
			// assignment and this call must stay together. It matches pid, the current dbprofile
			// and rows whose inativo casts to 0. CarregaPag runs first because it also sets
			// myquery, and the spinner needs its adapter before the payment code is selected
			// below.
			HashMap<String, String> users = db.getClientDetails();
            // An empty map, meaning no active row matched, leaves the form blank.
            if (users.size()!=0){
            	System.out.println("entrei");

			   //Composição dos campos com os dados retornados

				   try     {cliven = users.get("cliven"); txtVendedor.setText(users.get("cliven"));}
					catch (NullPointerException e) { e.printStackTrace();}

					// Each assignment sits in its own try, so a failure on one field does not stop
					// the remaining ones.
					try     {txtCod.setText(users.get("pidcli")); }
					catch (NullPointerException e) { e.printStackTrace();}

			   		try     {txtName.setText(users.get("name")); }
			   		catch (NullPointerException e) { e.printStackTrace();}

					try     {txtNcom.setText(users.get("ncom")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtMorada.setText(users.get("morada")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtCodpostal.setText(users.get("codpostal")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtPais.setText(users.get("pais")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtNif.setText(users.get("nif")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtTelefone.setText(users.get("telefone")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtFax.setText(users.get("fax")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtTelemovel.setText(users.get("telemovel")); }
					catch (NullPointerException e) { e.printStackTrace();}

			   		try     {txtEmail.setText(users.get("email")); }
			   		catch (NullPointerException e) { e.printStackTrace();}

					try     {txtPostaldcr.setText(users.get("postaldcr")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtLocalidade.setText(users.get("localidade")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtContacto.setText(users.get("contacto")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try 	{txtPla.setText(users.get("clipla")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtRes.setText(users.get("clires")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {
						txtPag.setText(users.get("clipag"));
						// The spinner moves only for a positive code. getIndex picks the first
						// entry that starts with the code: clipag "3" selects the first code
						// beginning with 3, and position 0 is used when none matches.
						if (Integer.parseInt(users.get("clipag"))>0) {
							listapag.setSelection(((getIndex(listapag, ""+users.get("clipag").trim()))));
						}
					}
					catch (NullPointerException e) { e.printStackTrace();                   }

					try 	{txtDias.setText(users.get("clidia")); }
					catch (NullPointerException e) { e.printStackTrace();}

				// A cliblk value starting with "1" marks the record as blocked; locked copies the
				// checkbox so a save sends the same state back unless the user changes it.
				if (users.get("cliblk").startsWith("1")) {
					chkBlk.setChecked(true);
					locked=1;
				}
				else {
					chkBlk.setChecked(false);
					locked=0;
				}


					try 	{txtPrice.setText(users.get("cliprice")); }
					catch (NullPointerException e) { e.printStackTrace(); }

					try     {txtTipo.setText(users.get("clitip")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtObs.setText(users.get("cliobs")); }
					catch (NullPointerException e) { e.printStackTrace(); }

					// The line count and line height are only written to the log.
					int numlines = txtObs.getLineCount();
					int hight  = txtObs.getLineHeight();
					Log.e("Lines",String.valueOf(numlines) +" - " + String.valueOf(hight));

			}

		} else {

			// Server mode: the connection helper has to exist before the task's background step
			// calls CONN() on it.
			connectionClass = new SqlConnectionClass();

			//Chama a Asynctask que efetua a pesquisa dos dados do cliente

			  new GetClientDetailsSQL().execute();
		}

		  // Keeps locked in step with later user changes. It is registered after the load, so the
		  // setChecked calls made during the local load do not reach it.
		  chkBlk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	        {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	            {
	                if(isChecked)
	                {
	                    locked=1;
	                }
	                else {
	                	locked=0;
	                }
	            }
	        });


		  txtObs.setOnTouchListener(new View.OnTouchListener() {
				// Setting on Touch Listener for handling the touch inside ScrollView
				@Override
				public boolean onTouch(View v, MotionEvent event) {
				 // While a finger is on txtObs, the parent chain is told not to intercept, so the
				 // field scrolls its own text instead of the ScrollView moving. The request is
				 // released on ACTION_UP, and returning false lets the EditText still handle the
				 // touch.
				 if (v.getId() == R.id.inputObs) {
					 v.getParent().requestDisallowInterceptTouchEvent(true);
					 if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
						 v.getParent().requestDisallowInterceptTouchEvent(false);
					 }
				 }
				 return false;
				}
			});

		  //Criação do listener para tratar do evento de wizar no bottao guardar
		btnSave.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Server availability is checked before the confirmation dialog opens, not again
				// when Sim is pressed.
				if (AppStatus.getInstance(EditClientActivity.this).isServerAvailable()) {

				new AlertDialog.Builder(EditClientActivity.this).setTitle("Finalizar?")
					.setMessage("Deseja mesmo guargar os novos dados?").setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							Log.d("AlertDialog","Positive");

							// The form values are read at the moment Sim is pressed.
							String cod= txtCod.getText().toString();
							String name = txtName.getText().toString();
							String ncom = txtNcom.getText().toString();
							String morada = txtMorada.getText().toString();
							String localidade = txtLocalidade.getText().toString();
							String codpostal = txtCodpostal.getText().toString();
							String pais = txtPais.getText().toString();
							String nif = txtNif.getText().toString();
							String telefone = txtTelefone.getText().toString();
							String fax = txtFax.getText().toString();
							String telemovel = txtTelemovel.getText().toString();
							String email = txtEmail.getText().toString();
							String postaldcr = txtPostaldcr.getText().toString();
							String contacto = txtContacto.getText().toString();
							String clipla = txtPla.getText().toString();
							String price = txtPrice.getText().toString();
							String dias = txtDias.getText().toString();
							String pag = txtPag.getText().toString();
							String obs = txtObs.getText().toString();

							// A blank payment code is sent as "0".
							if (pag.length()==0) {
								pag="0";
							}


							// An empty code means a new client; any other code updates the client
							// with that code.
							if  (cod.length()==0) {

							// Creation requires NIF, name, address, postal code and locality;
							// without them only a toast is shown and nothing is sent.
							if (nif.length()==0 || name.length()==0 || morada.length()==0 || codpostal.length()==0 || localidade.length()==0) {

								Toast.makeText(getApplicationContext(), "Deve preencher o NIF, Nome, Morada, Cod-Postal e Localidade para poder criar o cliente.", Toast.LENGTH_LONG).show();

							}
							else {
								//Cria cliente
								SqlHandler sqlhandler = new SqlHandler();
								String sqlen = String.valueOf(locked);
								// The creation path passes 1 as the last argument and the update
								// paths pass 0. On success statusMessage carries the new client
								// code, which becomes pidcli of the local copy; a message starting
								// with "Erro" is shown to the user instead.
								sqlhandler.AlteraClienteSQL(name,ncom,pais,nif,cod,telefone,fax,telemovel,email,morada,contacto,localidade,codpostal,postaldcr,clipla,sqlen,price,pag,dias,obs,1);

								if (!sqlhandler.statusMessage.startsWith("Erro")){
								HashMap<String, String> map = new HashMap<String, String>();

								// adding each child node to HashMap key => value
								map.put("pidcli", sqlhandler.statusMessage);
								map.put(TAG_NAME, name);
								map.put(TAG_NCOM, ncom);
								map.put(TAG_MORADA, morada);

								map.put(TAG_LOCALIDADE, localidade);
								map.put(TAG_CODPOSTAL,  codpostal);
								map.put(TAG_PAIS,pais);

								map.put(TAG_NIF, nif);
								map.put(TAG_TELEFONE, telefone);

								map.put(TAG_FAX,  fax);
								map.put(TAG_TELEMOVEL,  telemovel);


								map.put(TAG_EMAIL,  email);

								map.put(TAG_POSTALDCR,postaldcr);
								map.put(TAG_CONTACTO, contacto);
								map.put("cliprice",price);

								// The local copy stores the logged-in seller and fixed defaults
								// for clidsc, clizon, clires, clidia, clipla, cliblk and clitip,
								// not the form's values for those keys.
								map.put("clidsc","0");
								map.put("cliven",LoginActivity.dbvendedor);
								map.put("clipag",pag);
								map.put("clizon","");
								map.put("clires","0");
								map.put("clidia","0");
								map.put("clipla","0");
								map.put("cliblk","0");
								map.put("clitip","");
								map.put("cliobs",obs);
						        map.put("dbprofile",LoginActivity.dbprofile);

								db.insertCli(map, "0");

								Toast.makeText(getApplicationContext(), "Ficha Online/Offline Criada com sucesso. ", Toast.LENGTH_SHORT).show();
								// After a successful creation the screen closes.
								finish();
								}
								else{
									AppStatus.Mensagem(EditClientActivity.this,sqlhandler.statusMessage);
								}

							}
							}
							else {
								// Update in local-data mode: the server is written first, and the
								// local row changes only when the server answers OK, so a failed
								// call leaves both copies as they were.
								if (LoginActivity.dboffline.startsWith("1")) {
									SqlHandler sqlhandler = new SqlHandler();
									sqlhandler.AlteraClienteSQL(name,ncom,pais,nif,cod,telefone,fax,telemovel,email,morada,contacto,localidade,codpostal,postaldcr,clipla,String.valueOf(locked),price,pag,dias,obs,0);
                                	if (sqlhandler.statusMessage=="OK") {
										db.updateCliente(name, ncom, codpostal, postaldcr, cod, telefone, fax, telemovel, email, morada, contacto, clipla, String.valueOf(locked), price, dias, pag, obs);
										Toast.makeText(getApplicationContext(), "Ficha Online/Offline Actualizada com sucesso. ", Toast.LENGTH_SHORT).show();

									} else {
										Toast.makeText(getApplicationContext(), "Erro ao atualizar info no Servidor, verifique a conexão.", Toast.LENGTH_LONG).show();
                                    }
								} else {
									// Server mode keeps no local row for this client, so only the
									// server is written.
									SqlHandler sqlhandler = new SqlHandler();
									sqlhandler.AlteraClienteSQL(name,ncom,pais,nif,cod,telefone,fax,telemovel,email,morada,contacto,localidade,codpostal,postaldcr,clipla,String.valueOf(locked),price,pag,dias,obs,0);
									if (sqlhandler.statusMessage=="OK") {
										Toast.makeText(getApplicationContext(), "Ficha Online/Offline Actualizada com sucesso. ", Toast.LENGTH_SHORT).show();

									} else {
										Toast.makeText(getApplicationContext(), "Ligue a Internet para atualizar info no Servidor", Toast.LENGTH_LONG).show();
									}
								}
                                }



							}


							 }).setNegativeButton("Nao", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									Log.d("AlertDialog","Negative");

					}
				}).show();

			}  else{     //Servidor Offline
		    Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();

			}
			}
		});

		btnTel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {


		  		// ACTION_DIAL only opens the dialer with the number filled in and needs no
		  		// CALL_PHONE permission, so the check just logs and the intent starts either way.
		  		String tel = "tel:" + txtTelefone.getText().toString().trim() ;

			    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse (tel));

		  	   if (ActivityCompat.checkSelfPermission(EditClientActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				   Log.e("PERM","Sem Permissão");
			   }

		     startActivity(intent);
		    	}
		});

		btnFax.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Fax and mobile use the same dial intent, built from their own fields.
				String tel = "tel:" +  txtFax.getText().toString().trim() ;

				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse (tel));

				startActivity(intent);

			}
		});

		btnTlm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				String tel = "tel:" +  txtTelemovel.getText().toString().trim() ;

				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse (tel));

				startActivity(intent);
			}
		});

		btnEmail.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

		    	String emailId = txtEmail.getText().toString();
				// Launch E-Mail App
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	        	// EXTRA_EMAIL must be an array of addresses; the message/rfc822 type and the
	        	// chooser steer the choice toward mail apps.
	        	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailId});
	        	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Acme");
				emailIntent.setType("message/rfc822");
				startActivity(Intent.createChooser(emailIntent, "Contas Correio :"));
			}

		});

		btnVendas.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Sales history requires the server; request code 100 is shared by all child
				// screens started from here.
				if (AppStatus.getInstance(EditClientActivity.this).isServerAvailable()) {

				Log.d("pid vai das vendas:", pid);

		    	// starting new activity and expecting some response back
				Intent i = new Intent(getApplicationContext(), VendasProductporClienteActivity.class);
				i.putExtra(TAG_PID, pid);
				startActivityForResult(i, 100);
			} else {
				Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
			}
			}
		});

		btnEncomendas.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (AppStatus.getInstance(EditClientActivity.this).isServerAvailable()) {
					Log.d("pid vai das encomendas:", pid);

					// starting new activity and expecting some response back
					Intent i = new Intent(getApplicationContext(), EncomendasProductporClienteActivity.class);
					i.putExtra(TAG_PID, pid);
					startActivityForResult(i, 100);
				}
				else {
					Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
				}
			}
		});


		btnPendentes.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Pending items need a server check only when dboffline starts with "0"; in
				// local-data mode the list opens directly. Both ways pass the client's e-mail
				// along.
				if (LoginActivity.dboffline.startsWith("0")) {
					if (AppStatus.getInstance(EditClientActivity.this).isServerAvailable()) {

						Log.d("pid vai dos pendentes:", pid);

						// starting new activity and expecting some response back
						Intent i = new Intent(getApplicationContext(), PendentesporClienteActivity.class);
						i.putExtra(TAG_PID, pid);
						i.putExtra("email", txtEmail.getText().toString());
						startActivityForResult(i, 100);
					} else {
						Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
					}
				} else {
					// starting new activity and expecting some response back
					Intent i = new Intent(getApplicationContext(), PendentesporClienteActivity.class);
					i.putExtra(TAG_PID, pid);
					i.putExtra("email", txtEmail.getText().toString());
					startActivityForResult(i, 100);
				}
			}
		});


		// Bottom menu Creation

		BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
		navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

			@Override
			public boolean onNavigationItemSelected(MenuItem item) {
				switch (item.getItemId()) {

					case R.id.action_encomendas:

						// The access rule used by most items allows dashboard users, the client's
						// own seller (cliven), or users whose pverccc starts with "1". cliven is
						// filled only by the local load, so in server mode the seller test passes
						// only when dbvendedor also trims to an empty string.
						if (LoginActivity.pdashboard.equals("1") || (LoginActivity.dbvendedor.trim().equals(cliven.trim())) || (LoginActivity.pverccc.trim().startsWith("1"))) {
							if (AppStatus.getInstance(EditClientActivity.this).isServerAvailable()) {

								Log.d("pid vai das encomendas:", pid);

								// starting new activity and expecting some response back
								Intent i = new Intent(getApplicationContext(), EncomendasProductporClienteActivity.class);
								i.putExtra(TAG_PID, pid);
								startActivityForResult(i, 100);
								// Returning true marks the item as selected; false keeps the
								// previous selection.
								return true;
							} else {
								try {
									Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
							}
						} else {
							try {
								AppStatus.Mensagem(EditClientActivity.this, "Não tem permissões para esta função.");
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}

						return false;

					case R.id.action_pendentes:

						// Same flow as btnPendentes, except that local-data mode adds the access
						// rule.
						if (LoginActivity.dboffline.startsWith("0")) {
							if (AppStatus.getInstance(EditClientActivity.this).isServerAvailable()) {

								Log.d("pid vai dos pendentes:", pid);

								// starting new activity and expecting some response back
								Intent i = new Intent(getApplicationContext(), PendentesporClienteActivity.class);
								i.putExtra(TAG_PID, pid);
								i.putExtra("email", txtEmail.getText().toString());
								startActivityForResult(i, 100);
							} else {
								Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
								return false;
							}
						} else {


							if (LoginActivity.pdashboard.equals("1") || (LoginActivity.dbvendedor.trim().equals(cliven.trim())) || (LoginActivity.pverccc.trim().startsWith("1"))) {
								// starting new activity and expecting some response back
								Intent i = new Intent(getApplicationContext(), PendentesporClienteActivity.class);
								i.putExtra(TAG_PID, pid);
								i.putExtra("email", txtEmail.getText().toString());
								startActivityForResult(i, 100);
							} else {
								AppStatus.Mensagem(getApplicationContext(), "");
							}
						}
						// This item returns true even when the access message was shown instead.
						return true;
					case R.id.action_recibos:
						SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
						String data = sdf1.format(new Date());
						// Receipts are refused when today's date, formatted as yyyy-MM-dd, starts
						// with characters 1 to 9 of LoginActivity.dataact (substring(1,10)); any
						// other date passes this first gate.
						if (!data.startsWith(LoginActivity.dataact.substring(1,10))) {
							if (LoginActivity.pdashboard.equals("1") || (LoginActivity.dbvendedor.trim().equals(cliven.trim())) || (LoginActivity.pverccc.trim().startsWith("1"))) {
								// After the access rule, recdisponivel must start with "1". Only
								// the "3bcmysql" connector also needs pfazrec and the server, and
								// it opens the per-client receipts list; other connectors open
								// RecebimentosActivity directly with the client's name, address,
								// e-mail and NIF, without a server check.
								if (LoginActivity.recdisponivel.startsWith("1")) {
									if (LoginActivity.dbconnector.equals("3bcmysql")) {
										if (LoginActivity.pfazrec.trim().startsWith("1")) {
											if (AppStatus.getInstance(EditClientActivity.this).isServerAvailable()) {

												Intent i = new Intent(getApplicationContext(), RecebimentosporClienteActivity.class);
												i.putExtra(TAG_PID, pid);
												startActivityForResult(i, 100);
												return true;
											} else {
												try {
													Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
												} catch (NullPointerException e) {
													e.printStackTrace();
												}
											}
										} else {
											AppStatus.Mensagem(EditClientActivity.this, "Não tem permissões para esta função.");
										}
									} else {
										Intent i = new Intent(getApplicationContext(), RecebimentosActivity.class);
										i.putExtra(TAG_PID, pid);
										i.putExtra("name", txtName.getText().toString().trim());
										i.putExtra("morada", txtMorada.getText().toString().trim());
										i.putExtra("email", txtEmail.getText().toString().trim());
										i.putExtra("nif", txtNif.getText().toString().trim());
										startActivityForResult(i, 100);
										return true;
									}
								} else {
									AppStatus.Mensagem(EditClientActivity.this, "");
								}
							} else {
								AppStatus.Mensagem(EditClientActivity.this, "Não tem permissões para esta função.");
							}
						} else {
							AppStatus.Mensagem(EditClientActivity.this, "Não pode emitir Recibos com os dados desatualizados.");
						}

						return false;


					case R.id.action_movprodutos:

						// Sales movements per product follow the same access rule and server check
						// as orders.
						if (LoginActivity.pdashboard.equals("1") || (LoginActivity.dbvendedor.trim().equals(cliven.trim())) || (LoginActivity.pverccc.trim().startsWith("1"))) {
							if (AppStatus.getInstance(EditClientActivity.this).isServerAvailable()) {

								Log.d("pid vai da vd cliente:", pid);
								// starting new activity and expecting some response back
								Intent i = new Intent(getApplicationContext(), VendasProductporClienteActivity.class);
								i.putExtra(TAG_PID, pid);
								startActivityForResult(i, 100);
								return true;
							} else {
								try {
									Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
							}
						} else {
							AppStatus.Mensagem(EditClientActivity.this, "Não tem permissões para esta função.");
						}

						return false;

					case R.id.action_documentos:
						// Documents open AllVendasActivity filtered by this client, with PIDENT
						// set to "1".
						if (LoginActivity.pdashboard.equals("1") || (LoginActivity.dbvendedor.trim().equals(cliven.trim())) || (LoginActivity.pverccc.trim().startsWith("1"))) {
							if (AppStatus.getInstance(EditClientActivity.this).isServerAvailable()) {
								Log.d("pid vai das vendas:", pid);

								// starting new activity and expecting some response back
								Intent i = new Intent(getApplicationContext(), AllVendasActivity.class);
								i.putExtra(TAG_PID, pid);
								i.putExtra("PIDENT", "1");
								startActivityForResult(i, 100);
								return true;
							} else {
								try {
									Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
							}
						} else {
							AppStatus.Mensagem(EditClientActivity.this, "Não tem permissões para esta função.");
						}
							 return false;

					// Items not handled here are still marked as selected.
					default:
						return true;
				}
			}
		});

	}

	//Carregamento com efeito Assincrono dos dados do cliente

	class GetClientDetailsSQL extends AsyncTask<String, String, String> {

		/**
		 * Text shown in the toast by onPostExecute; it hides the activity's own z field inside
		 * this task.
		 */
		String z = "";
		/**
		 * Kept as a field so onPostExecute can close the connection after reading the rows.
		 */
		Connection con;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog can be cancelled, which only hides it; the task keeps running and
			// onPostExecute still dismisses it.
			pDialog = new ProgressDialog(EditClientActivity.this);
			pDialog.setMessage("A Carregar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected String doInBackground(String... args) {


			try
			{
				// Runs on a worker thread and does only the JDBC work; the views are filled later
				// in onPostExecute on the UI thread.
				con = connectionClass.CONN();        //Connection Object
				// A null connection leaves rs as it was and sets an error text for the toast.
				if (con == null)
				{

					z = "Erro ao ligar ao servidor";
				}
				else {
				   	// The query depends on the connector prefix. "3bc.pt"/"3bcmysql" and "3bcsql"
				   	// differ only in taking CDP_DCR from cdp or from cli. Every branch aliases its
				   	// columns to the same CLI_ and CDP_ names, so onPostExecute reads a single set
				   	// of labels.
				   	if (LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") ) {
	                	connectionClass.sqlquery = "SELECT CLI_COD,CLI_NCO,CLI_NOM,CLI_MOR,CLI_LOC,CLI_PAI,cli.CDP_COD,CLI_CON,CLI_TEL,CLI_FAX,CLI_TLM,CLI_EML,CDP_DCR,CLI_RCO FROM cli,cdp WHERE cli.CDP_COD=cdp.CDP_COD AND CLI_COD = ? ";
                    }

                     else if (LoginActivity.dbconnector.startsWith("3bcsql") ) {
                    	connectionClass.sqlquery = "SELECT CLI_COD,CLI_NCO,CLI_NOM,CLI_MOR,CLI_LOC,CLI_PAI,cli.CDP_COD,CLI_CON,CLI_TEL,CLI_FAX,CLI_TLM,CLI_EML,cli.CDP_DCR,CLI_RCO FROM cli,cdp WHERE cli.CDP_COD=cdp.CDP_COD AND CLI_COD = ? " ;
                    } else if (LoginActivity.dbconnector.startsWith("sage") ) {
					   	// This query and the phc one split a single postal code column at spaces:
					   	// CDP_COD is the text up to and including the first space, and CDP_DCR is
					   	// the text after the last space. For "1234 TOWN", charindex gives 5, so
					   	// CDP_COD is "1234 "; the reversed string also has its space at 5, so
					   	// SUBSTRING starts at 9-5+2=6 and yields "TOWN".
					   	connectionClass.sqlquery = "SELECT CustomerID AS CLI_COD,OrganizationName As CLI_NCO,OrganizationName As CLI_NOM,AddressLine1 AS CLI_MOR,AddressLine2 AS CLI_LOC,CountryID AS CLI_PAI,left(PostalCode, charindex(' ', PostalCode)) AS CDP_COD,FederalTaxID AS CLI_CON,Telephone1 AS CLI_TEL,Fax AS CLI_FAX,MobileTelephone1 AS CLI_TLM,EmailAddress AS CLI_EML,SUBSTRING (PostalCode, len(PostalCode) - charindex(' ',reverse(PostalCode)) + 2 , charindex(' ',reverse(PostalCode))+2) AS CDP_DCR,'' AS CLI_RCO FROM Customer,PartyAddress where Customer.PartyID=PartyAddress.PartyID and CustomerID=? order by CustomerID" ;
				   } else if (LoginActivity.dbconnector.startsWith("phc") ) {
					   connectionClass.sqlquery = "SELECT cl.no AS CLI_COD,cl.nome2 As CLI_NCO,cl.nome As CLI_NOM,cl.morada AS CLI_MOR,cl.local AS CLI_LOC,cl.zona AS CLI_PAI,left(cl.codpost, charindex(' ', cl.codpost)) AS CDP_COD,cl.ncont AS CLI_CON,cl.telefone AS CLI_TEL,cl.fax AS CLI_FAX,cl.tlmvl AS CLI_TLM,cl.email AS CLI_EML,SUBSTRING (cl.codpost, len(cl.codpost) - charindex(' ',reverse(cl.codpost)) + 2 , charindex(' ',reverse(cl.codpost))+2) AS CDP_DCR,'' AS CLI_RCO FROM cl where cl.no=? order by cl.no" ;
				   }

					Log.e("Query",connectionClass.sqlquery);
					ps = con.prepareStatement(connectionClass.sqlquery);
					// pid is bound to the single placeholder.
					ps.setString(1, pid);
					rs = null;
					rs = ps.executeQuery();
				}

			}
			catch (Exception ex)
			{
				// Any failure sets the error text and closes the statement and connection through
				// SqlConnectionClass.fecha.
				z = "Não consegui connectar ao Servidor";
				Log.e("Query","ERRO "+connectionClass.sqlquery);
				SqlConnectionClass.fecha(null, ps, con);
			}
			// onPostExecute shows the z field, not this returned value.
			return z;


		}

		@Override
		protected void onPostExecute(String r) {
			// dismiss the dialog after getting all client details
			pDialog.dismiss();
			// aux limits the loop to the first row.
			int aux=0;
			try {
				// no result set when the connection or the query failed
				if (rs != null) {
				// rs.next() is evaluated before the aux test, so after the first row the cursor
				// advances once more and then the loop ends.
				while (rs.next()  && aux<1)
				{

					try     {txtCod.setText(rs.getString("CLI_COD")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtName.setText(rs.getString("CLI_NOM")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtNcom.setText(rs.getString("CLI_NCO")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtMorada.setText(rs.getString("CLI_MOR")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtCodpostal.setText(rs.getString("CDP_COD")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtPais.setText(rs.getString("CLI_PAI")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtNif.setText(rs.getString("CLI_CON")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtTelefone.setText(rs.getString("CLI_TEL")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtFax.setText(rs.getString("CLI_FAX")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtTelemovel.setText(rs.getString("CLI_TLM")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtEmail.setText(rs.getString("CLI_EML")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtPostaldcr.setText(rs.getString("CDP_DCR")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtLocalidade.setText(rs.getString("CLI_LOC")); }
					catch (NullPointerException e) { e.printStackTrace();}

					try     {txtContacto.setText(rs.getString("CLI_RCO")); }
					catch (NullPointerException e) { e.printStackTrace();}

					aux=1;
					// When no row matched, z stays "" and the toast below is empty.
					z = "Dados Atualizados";

				}
				// Result set, statement and connection are closed here, on the UI thread, after
				// the rows are read.
				rs.close();
				ps.close();
				if (con != null) con.close();
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SQLException se)
				{
					se.printStackTrace();
				}
			Toast.makeText(EditClientActivity.this, z, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills the payment spinner from the local payment types of the current profile that have
	 * pagtip=0, building the parallel code and description arrays. The adapter shows the codes,
	 * and MyAdapterPag adds the descriptions beside them. With no rows the spinner gets no adapter
	 * and the arrays stay null. The method leaves myquery as a plain dbprofile filter and returns
	 * the description list, which onCreate does not use.
	 */
	private List<String> CarregaPag() {

		// Here myquery is a WHERE fragment rather than a full statement; both lists below are read
		// with it and then used index by index together.
		DatabaseHandler.myquery= "pagtip=0 and dbprofile='"+LoginActivity.dbprofile+"' " ;
		List<String> dcrpagamento = db.getTagPag();
		List<String> codpagamento = db.getTagCodPag();

		if (dcrpagamento.size()!=0){
			strdcrpagamento = dcrpagamento.toArray(new String[dcrpagamento.size()]);
			strcodpagamento = codpagamento.toArray(new String[codpagamento.size()]);
			MyAdapterPag adapter = new MyAdapterPag(this, R.layout.spinner2rows1image_short, strcodpagamento);
			listapag.setAdapter(adapter);
		}
		DatabaseHandler.myquery= "dbprofile='"+LoginActivity.dbprofile+"' " ;

		return dcrpagamento;

	}

	/**
	 * Returns the first position whose item text starts with myString, or 0 when none does.
	 * Because it matches on prefixes, "1" also matches "10": with items "10","1" the result is 0.
	 */
	private int getIndex(Spinner spinner, String myString){
		String aux="";

		int index = 0;

		for (int i=0;i<spinner.getCount();i++){
			aux=spinner.getItemAtPosition(i).toString();
			if (aux.startsWith(myString)){

				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Draws every payment row, closed or dropped down, with the same layout: the code in ref, the
	 * description in descricao and a fixed icon. Rows are inflated from spinner2rows1image;
	 * getCustomView does not use the layout id passed to the constructor.
	 */
	public class MyAdapterPag extends ArrayAdapter<String> {

		public MyAdapterPag(Context context, int textViewResourceId,String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView,ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		/**
		 * position indexes both parallel arrays, so they must be at least as long as the adapter's
		 * data.
		 */
		public View getCustomView(int position, View convertView,ViewGroup parent) {

			LayoutInflater inflater=getLayoutInflater();
			View row=inflater.inflate(R.layout.spinner2rows1image, parent, false);
			TextView ref=(TextView)row.findViewById(R.id.ref);
			ref.setText(strcodpagamento[position]);
			// These fields are updated on every row build, for both the closed spinner and its
			// drop-down.
			codpagamento=strcodpagamento[position];
			TextView descricao=(TextView)row.findViewById(R.id.descricao);
			descricao.setText(strdcrpagamento[position]);
			dcrpagamento=strdcrpagamento[position];
			ImageView image=(ImageView)row.findViewById(R.id.image);
			image.setImageResource(R.drawable.ic_action_about);

			return row;
		}

	}

	/**
	 * True when any network reported by ConnectivityManager is in the CONNECTED state; false when
	 * the service is missing or no network is connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;}
		else {
			NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true; } } }
		} return false;
	}

	/**
	 * Shows the addresses built by opt4 as a single-choice list. A tap only stores the address key
	 * in chavemor; the Waze, Maps and Registar buttons then act on it, and each of them closes the
	 * dialog when pressed.
	 */
	public void alertSingleChoiceItems(final List<String> liststr)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(EditClientActivity.this);
		builder.setTitle("Indique uma Morada!");

		// add a list
		ListAdapter aa = new ArrayAdapter(getApplicationContext(), R.layout.list_moradas, liststr );

		// -1 starts with nothing checked, so pressing a button before picking an address hits the
		// chavemor null check.
		builder.setSingleChoiceItems(aa, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//the code is executed when a radio button is tapped
				String aux = liststr.get(which) ;

				// Items have the form mormor + "\n - " + label + "\n - " + mornum, so splitting on
				// " - " gives three parts, and the third, trimmed, is the key. For "Street A\n -
				// Sem Registo GPS\n - 12" the key is "12".
				String[] split = aux.split("\\ - ");

				chavemor = split[2].trim();

			}
		});

		builder.setPositiveButton("Waze", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				try {
					if (chavemor==null) {
						AppStatus.Mensagem(EditClientActivity.this,"Não existem morada selecionada.");
					}
					else {
					 	// Looks up the coordinates for the chosen key. chavemor is cleared right
					 	// after the query is built, so navigating again needs a new pick.
					 	DatabaseHandler.myquery = "SELECT mormor,latitude,longitude,mornum FROM tabmor WHERE mornum=" + DatabaseUtils.sqlEscapeString(chavemor.toString().trim()) + " and dbprofile LIKE '" + LoginActivity.dbprofile + "' ";
						cursor = null;
						latitude=null;
						longitude=null;
						chavemor=null;

						cursor = db.getMoradasCli();

						// When several rows match, the last row read supplies the coordinates.
						if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
							do {

								latitude = cursor.getString(1).trim();
								longitude = cursor.getString(2).trim();

							} while (cursor.moveToNext());
						}

						// A latitude starting with "0.000000" is the value the opt4 query labels
						// as having no GPS record, so navigation is refused for it.
						if (latitude != null && !latitude.startsWith("0.000000")) {
							Uri gmmIntentUri = Uri.parse("https://waze.com/ul?q=" + latitude + "," +longitude + "&navigate=yes&zoom=17");
							Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
							// Limiting the intent to the Waze package makes startActivity throw
							// ActivityNotFoundException when that app is absent, and the catch
							// then opens its store page.
							mapIntent.setPackage("com.waze");
							startActivity(mapIntent);
						} else {
							AppStatus.Mensagem(EditClientActivity.this,"Não existem dados para iniciar navegação.");
						}
					}
				}
				catch (ActivityNotFoundException e) {
					// if Waze isn't installed
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
					startActivity(intent);
				}
			}
		});

		builder.setNegativeButton("Maps", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (chavemor==null) {
						AppStatus.Mensagem(EditClientActivity.this,"Não existem morada selecionada.");
					}
					else {
					 	// Same lookup and clearing as the Waze button, with the same last-row rule
					 	// and zero-latitude refusal.
					 	DatabaseHandler.myquery = "SELECT mormor,latitude,longitude,mornum FROM tabmor WHERE mornum=" + DatabaseUtils.sqlEscapeString(chavemor.toString().trim()) + " and dbprofile LIKE '" + LoginActivity.dbprofile + "' ";
						cursor = null;
						latitude=null;
						longitude=null;
						chavemor=null;

						cursor = db.getMoradasCli();

						if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
							do {

								latitude = cursor.getString(1).trim();
								longitude = cursor.getString(2).trim();

							} while (cursor.moveToNext());
						}

						Intent mapIntent = null;
						if (latitude != null && !latitude.startsWith("0.000000")) {

	                        // The loc: form centres the map on the raw coordinates and shows the
	                        // text in parentheses as a label.
	                        String webAddress = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " (" + "destino" + ")";
	                        mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webAddress));
	                        mapIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
	                        mapIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
	                        mapIntent.setData(Uri.parse(webAddress));
               			    startActivity(mapIntent);

							} else {
								AppStatus.Mensagem(EditClientActivity.this, "Não existem dados para iniciar navegação.");
							}
					}

				}
				catch (ActivityNotFoundException e) {
					// if Maps isn't installed
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
					startActivity(intent);
				}
			}
		});

		builder.setNeutralButton("Registar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (chavemor==null) {
						AppStatus.Mensagem(EditClientActivity.this, "Não existem morada selecionada para efetuar registo.");
					} else {

								//obtem coordenadas

								//Criacao do servico de GPS para registo das coordenadas;
							 	 tracker = new GPSTracker(EditClientActivity.this);

								// The one-second delay on a UI-thread Handler gives the new
								// tracker time before its position is read. chavemor is read when
								// the Runnable runs, not when the button was pressed.
								final Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										// Without a location source only the settings prompt
										// appears and nothing is sent.
										if (!tracker.canGetLocation())
											tracker.showSettingsAlert();
										else
										{
											SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											// Each registration also writes a timestamped line
											// with the coordinates through LogtoFile.
											LogtoFile.add(sdf.format(new Date())+ " : Lat: "+tracker.getLatitude()+" - Lon: "+tracker.getLongitude());

											SqlHandler sqlhandler = new SqlHandler();
											// The server is written first, and the local address
											// row is updated only after an OK, as in the save
											// flow.
											sqlhandler.AtualizaGPSSQL(String.valueOf(tracker.getLatitude()),String.valueOf(tracker.getLongitude()),chavemor);

											if (sqlhandler.statusMessage=="OK") {
												db.updateMorada(chavemor,String.valueOf(tracker.getLatitude()),String.valueOf(tracker.getLongitude()));
												AppStatus.Mensagem(EditClientActivity.this, "Foi guardada a Latitude: "+tracker.getLatitude()+" - Longitude: "+tracker.getLongitude()+".\nVerifique se a mesma ficou corretamente registada.");
											}
											else  {
												AppStatus.Mensagem(EditClientActivity.this, "Ligação ao servidor falhou. Verifique a Internet");

										}
									}
									}
								}, 1000);
						}
				}
				catch (ActivityNotFoundException e) {
				}
			}
		});

		AlertDialog dialog = builder.create();

		// The window exists once create() has run, so the white background can be set before
		// show().
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
		dialog.show();
	}


	/**
	 * Reuses the generic menu_multiopt entries and gives opt1 to opt5 their icons and titles here.
	 * opt1 to opt3 appear only when encdisponivel starts with "1"; opt4 and opt5 are always
	 * visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_multiopt, menu);

		MenuItem orcamento = menu.findItem(R.id.opt1);
		orcamento.setIcon(R.drawable.ic_action_view_as_list);
		orcamento.setTitle("Orçamentar");
		if (LoginActivity.encdisponivel.startsWith("1")) {
			orcamento.setVisible(true);
		} else {
			orcamento.setVisible(false);
		}

		MenuItem encomendar = menu.findItem(R.id.opt2);
		encomendar.setIcon(R.drawable.ic_basket);
		encomendar.setTitle("Encomendar");
		if (LoginActivity.encdisponivel.startsWith("1")) {
			encomendar.setVisible(true);
		} else {
			encomendar.setVisible(false);
		}

		MenuItem visita = menu.findItem(R.id.opt3);
		visita.setIcon(R.drawable.ic_action_event);
		visita.setTitle("Visita");
		if (LoginActivity.encdisponivel.startsWith("1")) {
			visita.setVisible(true);
		} else {
			visita.setVisible(false);
		}

		MenuItem irpara = menu.findItem(R.id.opt4);
		irpara.setIcon(R.drawable.ic_action_location_found);
		irpara.setTitle("Ir para");
		irpara.setVisible(true);

		MenuItem guardar = menu.findItem(R.id.opt5);
		guardar.setIcon(R.drawable.ic_action_save);
		guardar.setTitle("Guardar");
		guardar.setVisible(true);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.

		int id = item.getItemId();

		// Quotes open only in local-data mode and need both dbcodorc and dbserie. pid is passed as
		// pidcli, with an empty document pid for a new document.
		if (id == R.id.opt1) {
			if  (LoginActivity.dboffline.startsWith("1")) {
				if  (LoginActivity.dbcodorc.trim().length()>0 && LoginActivity.dbserie.trim().length()>0) {
					Intent in = new Intent(getApplicationContext(),EditDetalhesOrcamentoActivity.class);
					in.putExtra("pid", "");
					in.putExtra("pidcli", pid);
					in.putExtra("estadoenc", "");
					if  (!LoginActivity.dbconnector.startsWith("3bc")) {
						in.putExtra("serie", LoginActivity.dbserie);
						in.putExtra("encser", LoginActivity.dbcodorc);
					} else {
						// For connectors starting with "3bc", the series is the first four
						// characters of dbcodorc followed by the seller number padded to two
						// digits: dbcodorc "ABCDE" with dbvendedor "7" gives "ABCD07", while "123"
						// stays "123" because %02d only sets a minimum width.
						in.putExtra("serie", LoginActivity.dbcodorc.substring(0, 4) + String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor)) );
						in.putExtra("encser",  LoginActivity.dbcodorc.substring(0, 4) + String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor)) );
					}
					in.putExtra("cliente",1);
					startActivity(in);
				} else {
					AppStatus.Mensagem(this, "Serie/Cod. Documento não configurados nas configurações do DaldaDex.");

				}

				return true;
			} else {
				// In server mode quotes are not opened; the configuration message is shown
				// instead.
				AppStatus.Mensagem(this, "Serie/Cod. Documento não configurados nas configurações do DaldaDex.");
			return true;
			}
		}

		switch (id) {
			case R.id.opt2:

				if  (LoginActivity.dboffline.startsWith("1")) {
					if  (LoginActivity.dbcodenc.trim().length()>0 && LoginActivity.dbserie.trim().length()>0) {
						Intent in = new Intent(getApplicationContext(),EditDetalhesEncomendaActivity.class);
						in.putExtra("pid", "");
						in.putExtra("pidcli", pid);
						in.putExtra("estadoenc", "");

						if  (!LoginActivity.dbconnector.startsWith("3bc")) {
							in.putExtra("serie", LoginActivity.dbserie);
							in.putExtra("encser", LoginActivity.dbcodenc);
						} else {
							// For orders both extras are built from dbserie, whereas quotes build
							// them from dbcodorc.
							in.putExtra("serie", LoginActivity.dbserie.substring(0, 4) + String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor)) );
							in.putExtra("encser", LoginActivity.dbserie.substring(0, 4) + String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor)) );
						}


						in.putExtra("cliente",1);
						startActivity(in);
					} else {
						AppStatus.Mensagem(this, "Serie/Cod. Documento não configurados nas configurações do DaldaDex.");

					}
				} else {
					AppStatus.Mensagem(this, "Serie/Cod. Documento não configurados nas configurações do DaldaDex.");
				}

				return true;

			// The Visita item consumes the click without doing anything.
			case R.id.opt3:

				return true;

			case R.id.opt4:
				final List<String> liststr = new ArrayList<String>();

				// The CASE labels addresses whose latitude is exactly '0.000000' and leaves the
				// label empty for the others. mornum comes last because alertSingleChoiceItems
				// takes the third part as the key.
				DatabaseHandler.myquery= "SELECT mormor,CASE WHEN latitude='0.000000' THEN 'Sem Registo GPS' ELSE '' END as existe,mornum FROM tabmor WHERE morcli="+DatabaseUtils.sqlEscapeString(pid.toString().trim())+" and dbprofile LIKE '"+LoginActivity.dbprofile+"' ";
				cursor = null;
				// Any previous pick and previous coordinates are dropped before a new list is
				// built.
				chavemor=null;
				latitude=null;
				longitude=null;

				cursor = db.getMoradasCli();

				if (cursor != null && cursor.getCount() != 0)
				{
					if (cursor.moveToFirst()) {
						do {
							String aux = cursor.getString(0).trim()+ "\n" + " - " +cursor.getString(1).trim() + "\n" + " - " + cursor.getString(2).trim();
							// The two separators add 8 characters, so an item is kept only when
							// its three values total at least 2 characters. An address with empty
							// mormor and label and mornum "5" has length 9 and is dropped.
							if (aux.length()>9) {
								liststr.add(aux);
								}
							}while (cursor.moveToNext());
					}
					cursor.close();

					// If every row was dropped, the dialog still opens with an empty list.
					alertSingleChoiceItems(liststr);
					return true;
				} else {
					if (cursor != null) cursor.close();
					AppStatus.Mensagem(this, "Não existem moradas adicionais.");
					return false;
				}

			case R.id.opt5:

				// Saving is allowed for dashboard users or connectors starting with "3bcsql";
				// performClick runs btnSave's listener even though the button was disabled in
				// onCreate.
				if (LoginActivity.pdashboard.equals("1") || LoginActivity.dbconnector.startsWith("3bcsql")) {
						btnSave.performClick();
				} else {
					AppStatus.Mensagem(this, "Não tem permissões para esta função.");
				}
				return true;

			case android.R.id.home:
				// The Up arrow simply closes this screen.
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
