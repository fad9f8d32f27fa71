/*
 * Shows one supplier's record on a form and offers shortcuts to call, email or open related lists
 * for that supplier. The supplier id arrives as the "pid" intent extra. When
 * LoginActivity.dboffline starts with "1", onCreate fills the fields from the local tabfor table
 * through the shared DatabaseHandler singleton. The buttons and the options menu then dial
 * numbers, compose an email, or start other activities with the same pid. Most of those actions
 * are gated by isNetworkAvailable, which shows an "Equipamento sem Internet" toast when no network
 * is connected.
 */
package com.daldadex.comgestonline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Activity whose text fields mirror one tabfor row; its state is set up entirely in onCreate
 * before any listener can run.
 */
public class EditTerceiroActivity extends Activity {

	EditText txtName, txtMorada, txtLocalidade, txtCodpostal, txtNif, txtTelemovel;
	EditText txtPostaldcr, txtPais, txtEmail, txtContacto, txtTelefone, txtFax, txtNcom, txtCod;
	Button btnSave, btnEncomendas,btnVendas, btnPendentes, btnTel, btnTlm, btnEmail, btnFax;
	
	
	/**
	 * Supplier id read once from the intent in onCreate; it is the filter for the local query and
	 * the "pid" extra forwarded to every activity this screen starts.
	 */
	String pid;

	JSONParser jsonParser = new JSONParser();
	/**
	 * Singleton handle obtained at field initialisation with this activity as context; onCreate
	 * uses it to read the supplier details.
	 */
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	private ProgressDialog pDialog;

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PID = "pid";
	private static final String TAG_NAME = "name";
	private static final String TAG_NCOM = "ncom";
	private static final String TAG_NIF = "nif";
	private static final String TAG_POSTALDCR = "postaldcr";

	private static final String TAG_PAIS = "pais";
	private static final String TAG_LOCALIDADE = "localidade";
	private static final String TAG_CODPOSTAL = "codpostal";
	private static final String TAG_MORADA = "morada";
	private static final String TAG_CONTACTO = "contacto";
	private static final String TAG_TELEFONE = "telefone";
	private static final String TAG_EMAIL = "email";
	private static final String TAG_FAX = "fax";
	private static final String TAG_TELEMOVEL = "telemovel";
	
	private static final String TAG_CLIENT = "client";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The edit_fornecedor layout must define every view id looked up below, or the matching
		// field or button stays null.
		setContentView(R.layout.edit_fornecedor);

		// save button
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

		// getting supplier id (pid) from intent
		pid = i.getStringExtra("pid");

		Log.d("pid is:", pid);
		
		// The form is filled from the local table when dboffline starts with "1" (device data). In
		// any other mode the fields keep whatever the layout gives them.
		if(LoginActivity.dboffline.startsWith("1")){
		
		// escape quotes so the pid cannot break out of the SQL literal
		String safePid = pid == null ? null : pid.replace("'", "''");
		
		// The query is placed in the static DatabaseHandler.myquery just before
		// getFornecedorDetails is called, because that method takes no query argument, so this
		// assignment must come first. Besides the pid, rows must match the current dbprofile and
		// have inativo equal to 0 after a cast to REAL. An inactive supplier, or one stored under
		// another profile, therefore yields no row.
		DatabaseHandler.myquery = "SELECT  * FROM tabfor WHERE pidfor LIKE '"+safePid+"'"
				+ " and dbprofile LIKE '"+LoginActivity.dbprofile+"'"
				+ " and CAST(tabfor.inativo as REAL)=0 "
				;
		
		// The map is keyed by column names such as "pidfor", "name" and "morada", and each key is
		// copied into its matching field below.
		HashMap<String, String> fornecedor = db.getFornecedorDetails();

		// An empty map means no matching row, and then every field keeps its layout content.
		if ((fornecedor.size() != 0)) {

			System.out.println("entrei");
			
			  System.out.println(fornecedor.get("pidfor"));
			  

				// Each assignment has its own try block, so a NullPointerException in one field is
				// printed and the following fields are still filled.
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
		

		// save button click event
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (isNetworkAvailable()) {

				} else {
					// With no connected network, pressing save only shows this long toast.
					Toast toast = Toast.makeText(getApplicationContext(),
							"Equipamento sem Internet", Toast.LENGTH_LONG);
					toast.show();
				}

			}
		});

		btnTel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number is trimmed before being put in a tel: URI, so " 912345678 " dials
				// "tel:912345678". ACTION_CALL places the call directly rather than opening the
				// dialer, which Android allows only with the CALL_PHONE permission.
				String uri = "tel:" + txtTelefone.getText().toString().trim();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
				startActivity(intent);
			}
		});

		btnFax.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fax field is dialed as an ordinary voice call, in the same way as the phone
				// field.
				String uri = "tel:" + txtFax.getText().toString().trim();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
				startActivity(intent);
			}
		});

		btnTlm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uri = "tel:" + txtTelemovel.getText().toString().trim();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
				startActivity(intent);
			}
		});

		btnEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The subject is fixed, and the address is taken untrimmed as the single entry of
				// the EXTRA_EMAIL array. The message/rfc822 type narrows the chooser to apps that
				// handle mail.
				String subject = "Empresa Exemplo";
				String email = txtEmail.getText().toString();

				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { email });
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				intent.setType("message/rfc822");
				startActivity(Intent.createChooser(intent, "Contas Correio :"));
			}
		});
		
		btnVendas.setOnClickListener(new View.OnClickListener() {
			
			

			@Override
			public void onClick(View v) {
				// Opens the supplier's purchases list only when a network is connected, passing
				// pid and request code 100. The same request code is used for every activity this
				// screen starts.
				if (isNetworkAvailable()) {

					Log.d("pid vai das vendas ao fornecedor:", pid);
					Intent in = new Intent(getApplicationContext(),
							ComprasProductporFornecedorActivity.class);

					// sending pid to next activity
					in.putExtra("pid", pid);

					// starting new activity and expecting some response back
					startActivityForResult(in, 100);
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Equipamento sem Internet", Toast.LENGTH_LONG);
					toast.show();
				}
				
			}
		});
		
		btnEncomendas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same pattern as the sales button, but it opens the orders list for this
				// supplier.
				if (isNetworkAvailable()) {
				
				Log.d("pid vai das encomendas ao cliente:", pid);
				Intent in = new Intent(getApplicationContext(),
						EncomendasProductporFornecedorActivity.class);

				// sending pid to next activity
				in.putExtra("pid", pid);

				// starting new activity and expecting some response back
				startActivityForResult(in, 100);
				}
				else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Equipamento sem Internet", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
		
		btnPendentes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The network check applies only when dboffline starts with "2". For any other
				// value, including offline mode "1", the pending list opens straight away without
				// checking connectivity.
				if(LoginActivity.dboffline.startsWith("2")){
				
					if (isNetworkAvailable()) {
					
					Log.d("pid vai dos pendentes ao cliente:", pid);
					Intent in = new Intent(getApplicationContext(),
							PendentesporFornecedorActivity.class);
	
					// sending pid to next activity
					in.putExtra("pid", pid);
	
					// starting new activity and expecting some response back
					startActivityForResult(in, 100);
					}
					else {
						Toast toast = Toast.makeText(getApplicationContext(),
								"Equipamento sem Internet", Toast.LENGTH_LONG);
						toast.show();
					}
				
				}else{
					
					
					Intent in = new Intent(getApplicationContext(),
							PendentesporFornecedorActivity.class);
	
					// sending pid to next activity
					in.putExtra("pid", pid);
	
					// starting new activity and expecting some response back
					startActivityForResult(in, 100);
					
					
				}
				
			}
		});

	}

	/**
	 * Returns true as soon as any entry from getAllNetworkInfo is in the CONNECTED state. For
	 * example, Wi-Fi DISCONNECTED and mobile CONNECTED gives true. It returns false when the
	 * connectivity service or the array is null, or when no entry is connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}

		}
		return false;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		   // Inflate the menu; this adds items to the action bar if it is present.
		   getMenuInflater().inflate(R.menu.menu_edit_cliente, menu);
		   // Returning the superclass result keeps any items added by the base Activity.
		   return super.onCreateOptionsMenu(menu);
		  }
		  
		  /**
		   * Each handled item returns true when its action goes ahead and false when a check
		   * blocks it. Unknown ids fall through to the default branch.
		   */
		  @Override
		     public boolean onOptionsItemSelected(MenuItem item) {
		    	Intent intent = null;
		    	
		     // Handle item selection
		     switch (item.getItemId()) {
		     // With a network the save item returns true without further action; without one it
		     // shows the offline toast and returns false.
		     case R.id.action_guardar:
		    	 if (isNetworkAvailable()) {
		    		 
		    		 return true;
		    		 
		    	 } else {
		    		 
		    		 // The toast call is wrapped so that a NullPointerException is printed instead
		    		 // of propagating out of the menu handler.
		    		 try {
		    			 
		    			 Toast toast = Toast.makeText(getApplicationContext(),
		    			 "Equipamento sem Internet", Toast.LENGTH_LONG);
		    			 toast.show();
		    		 
		    		 } catch (NullPointerException e) {
		    			 e.printStackTrace();
		    		 }
		    	 
		    	 }

		    	 return false;
		    	 
		    	 case R.id.action_recibos:
		    		 
		    	 // Receipts are gated by LoginActivity.pagdisponivel starting with "1" rather than
		    	 // by connectivity. Otherwise AppStatus.Mensagem is called with an empty message
		    	 // and the item returns false.
		    	 if (LoginActivity.pagdisponivel.startsWith("1")) {
		    		 
		    		 return true;
		    		 
				} else {
					
					AppStatus.Mensagem(getApplicationContext(), "");
					
					return false;

				}
		    	 
		     // Mirrors the orders button: it starts the same activity with pid when a network is
		     // connected, and otherwise shows the toast.
		     case R.id.action_encomendas:
		    	 if (isNetworkAvailable()) {
		    	 
		    		 Log.d("pid vai das encomendas ao cliente:", pid);
		    			intent = new Intent(getApplicationContext(),
		    					EncomendasProductporFornecedorActivity.class);

		    			// sending pid to next activity
		    			intent.putExtra("pid", pid);

		    			// starting new activity and expecting some response back
		    			startActivityForResult(intent, 100);
		    			 
		    		 return true;
		    		 
		    	 } else 
		    		 
		    	 {
		    		 
		    		 try {
		    			 Toast toast = Toast.makeText(getApplicationContext(),
		    			 "Equipamento sem Internet", Toast.LENGTH_LONG);
		    			 toast.show();
		    		 } catch (NullPointerException e) {
		    			 e.printStackTrace();
		    		 }
		    	 
		    	 }

		    	 return false;
		    	 
		     // Mirrors the sales button, starting the supplier purchases activity with pid.
		     case R.id.action_movprodutos:
		    	 
		    	 if (isNetworkAvailable()) {
			    	 
		    		 
		    			
		    			 Intent in = new Intent(getApplicationContext(), ComprasProductporFornecedorActivity.class);
		    			 
		    			 in.putExtra("pid", pid);

						// starting new activity and expecting some response back
						startActivityForResult(in, 100);
						
						return true;
		    		 
		    	 } else 
		    		 
		    	 {
		    		 
		    		 try {
		    			 Toast toast = Toast.makeText(getApplicationContext(),
		    			 "Equipamento sem Internet", Toast.LENGTH_LONG);
		    			 toast.show();
		    		 } catch (NullPointerException e) {
		    			 e.printStackTrace();
		    		 }
		    	 
		    	 }

		    	 return false;
		    	 
		     // Unlike the pending button, this item never checks connectivity or dboffline and
		     // always starts the pending list.
		     case R.id.action_pendentes:
		    	 
		    			 Log.d("pid vai dos pendentes ao cliente:", pid);
		    				intent = new Intent(getApplicationContext(), PendentesporFornecedorActivity.class);

		    				// sending pid to next activity
		    				intent.putExtra("pid", pid);

		    				// starting new activity and expecting some response back
		    				startActivityForResult(intent, 100);
		    				
		    			return true;	 
		    	 
		     case R.id.action_documentos :
		    	 
		    	 if (isNetworkAvailable()) {
		    	 
		    		 // The "PIDENT" extra set to "1" goes along with pid to AllComprasActivity;
		    		 // its meaning is defined by that activity.
		    		 intent = new Intent(getApplicationContext(), AllComprasActivity.class);
				 	 intent.putExtra("pid", pid);
					 intent.putExtra("PIDENT", "1");
					 
					 startActivityForResult(intent, 100); 
		    		 
		    		 return true;
		    		 
		    	 } else 
		    		 
		    	 {
		    		 
		    		 try {
		    			 Toast toast = Toast.makeText(getApplicationContext(),
		    			 "Equipamento sem Internet", Toast.LENGTH_LONG);
		    			 toast.show();
		    		 } catch (NullPointerException e) {
		    			 e.printStackTrace();
		    		 }
		    	 
		    	 }

		    	 return false;
		    	 
		    // Items not handled here, such as home or up navigation, are passed to the base
		    // Activity.
		    default:
	               return super.onOptionsItemSelected(item);
		     }
		}

	}
