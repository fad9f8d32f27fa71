/*
 * Lists delivery documents kept in the local tabent table and exchanges them with a remote SQL
 * server. The list query is rebuilt from the filter text and the "all"/"pending" radio choice, and
 * selected rows open AllEntregasLinhasActivity or EditClientActivity. Receiving runs in order:
 * LoadMatriculasSQL fetches plate values, ReceberDados asks for one, then SyncDocumentosSQL
 * replaces this profile's local rows with the server result. EnviaDocumentosSQL sends back
 * quantities recorded in artqt2. Both sync tasks share the statusMessage, erro and erros fields,
 * the pDialog progress dialog, a wake lock and the MainScreenActivity.runningsync flag, which
 * keeps a second sync from starting.
 */
package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Screen for delivery documents; the SQL for each local read is placed in the static
 * DatabaseHandler.myquery just before the db call that follows it.
 */
public class AllEntregasActivity extends AppCompatActivity {

	/**
	 * Screen-dim wake lock; set by pullWakeLock before a sync task starts and released in that
	 * task's onPostExecute.
	 */
	protected PowerManager.WakeLock mWakeLock;

	/**
	 * Writable local database handle, opened and closed only inside
	 * SyncDocumentosSQL.doInBackground.
	 */
	private SQLiteDatabase database;

	/**
	 * pid holds the current filter text, with "%" standing in when it is empty; matricula is the
	 * plate chosen in ReceberDados and bound into the download query.
	 */
	String 	pid,numeroenc,latitude, longitude,matricula;
	int success,erro;
	private static final String TAG_PID = "pid";

	ProgressDialog pDialog;

	LinearLayout l1;

	RadioGroup radioGroup;
	RadioButton todas,pendentes;

	ListView lv;
	EditText txtFiltro;

	ImageButton btnFiltro;
	ImageButton btnEsconde;

	String update = "";
	/**
	 * List mode: "PEN" shows only lines still to deliver and "ALL" drops that condition; it is
	 * also passed on to the lines screen.
	 */
	String estado = "PEN";

	/**
	 * Upload cursor, filled in EnviaDocumentosSQL and closed on both its success and failure
	 * paths.
	 */
	Cursor cursor = null;

	SqlConnectionClass connectionClass;
	Connection con;
	PreparedStatement preparedStatement,getdbf;
	ResultSet resultSet;
	/**
	 * erros gathers the text shown after a sync; together with the erro flag it makes sure each
	 * kind of message is added only once per run.
	 */
	String statusMessage,seldbf="",erros ="";

	/**
	 * list backs the adapter, and listenv holds the rows found by the upload check.
	 */
	ArrayList<HashMap<String, String>> list = null;
	HashMap<String, String> listenv = null;
	ListAdapter2Cor adapter = null;

	/**
	 * Shared local database helper, used by the list, the search, the upload check and both sync
	 * tasks.
	 */
	DatabaseHandler db = DatabaseHandler.getInstance(this);

	/**
	 * Plate values from the server; LoadMatriculasSQL fills this list before ReceberDados builds
	 * its autocomplete from it.
	 */
	ArrayList<String> matriculas;

	/**
	 * Timestamp pattern used for the dtalt column and for log lines.
	 */
	SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Sets up the toolbar, filter box, radio group and list listeners. The first load of the list
	 * is left to onResume, which always runs after onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_documentos);

		// Lifts StrictMode thread checks so that disk and network work on the main thread are not
		// reported.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.entregas));
		setSupportActionBar(toolbar);

		String nomeapp = getString(R.string.app_name);

		if (nomeapp.startsWith("3bc"))
		{
		}else{
		}

		//Back button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		l1 = (LinearLayout) findViewById (R.id.l1);
		l1.setVisibility(View.VISIBLE);


		lv = (ListView) findViewById(R.id.list);
		txtFiltro = (EditText) findViewById(R.id.inputFiltro);
		btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);

		// The radio group switches estado and reloads right away. Any checked id other than
		// R.id.todas counts as pending.
		radioGroup = (RadioGroup)findViewById(R.id. radioGroup1);
		radioGroup.setVisibility(View.VISIBLE);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {

				Context context = getApplicationContext();

				if (checkedId == R.id.todas) {
					estado = "ALL";
					Toast.makeText(context, "Todos", Toast.LENGTH_SHORT).show();
					carregalinhas();
				} else {
					estado = "PEN";
					Toast.makeText(context, "Pendentes", Toast.LENGTH_SHORT).show();
					carregalinhas();
				}
			}
		});

		// Filtering as you type is switched on only when LoginActivity.autosearch is 1. Otherwise
		// the filter is applied through the button or the editor action.
		if (LoginActivity.autosearch == 1) {
			txtFiltro.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// Filters the rows already loaded, on the lower-cased text, without running a
					// new query.
					String text = txtFiltro.getText().toString().toLowerCase(Locale.getDefault());
					try {
						// adapter stays null until carregalinhas has built one from a non-null
						// list, so the NullPointerException is swallowed.
						adapter.getFilter().filter(text);
					} catch (NullPointerException e) {
					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}

			});
		}

		// On Enter or an IME action, looks up an exact client code first and opens that client's
		// lines directly. If no match is found, it falls back to the normal list filter.
		txtFiltro.setOnEditorActionListener( new TextView.OnEditorActionListener() {

			public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {

				// && binds tighter than ||, so this passes for a null event (an IME action) or for
				// an Enter key-down. Key-up events and other keys do nothing, and true is returned
				// in every case.
				if( event == null || ( event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) && ( event.getAction() == KeyEvent.ACTION_DOWN ) ) {

					// An empty search is refused here, because with no wildcard it would match
					// only empty client codes.
					if (txtFiltro.getText().toString().length() == 0) {
						Toast.makeText(getApplicationContext(), "Indique codigo de pesquisa", Toast.LENGTH_LONG).show();
						return true;
					}

					// Grouping by clicod gives one row per client, and the ordering puts the
					// newest document first. For example, typing 123 matches clicod 123 only,
					// unless the user types % wildcards.
					DatabaseHandler.myquery = "SELECT clicod,clinom,chavedoc FROM tabent WHERE dbprofile LIKE '"+escapeQuotes(LoginActivity.dbprofile)+"' and (clicod LIKE '"+escapeQuotes(txtFiltro.getText().toString())+"' ) group by clicod ORDER BY julianday(datadoc) DESC, cast(ordem as REAL) DESC, cast(numdoc as REAL) DESC ";
					Log.e("Query", DatabaseHandler.myquery);

					HashMap<String, String> test = db.getCabEntregaCli();

					// A non-empty map means the client code was found, so the list is skipped and
					// the lines screen opens for that client's newest document.
					if (test.size() != 0) {

						try {
							Intent in = new Intent(getApplicationContext(),AllEntregasLinhasActivity.class);
							// now setting values to activity

							in.putExtra("chavedoc", test.get("chavedoc"));
							in.putExtra("clicod", test.get("clicod"));
							in.putExtra("clinom", test.get("clinom"));
							in.putExtra("estado", estado);
							startActivityForResult(in, 100);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					} else {
						// No client matched, so the list is reloaded using the same text as a
						// code-or-name filter.
						carregalinhas();
					}
				}
				return true;
			}
		});


		btnFiltro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				carregalinhas();
			}
		});

		// Only hides the soft keyboard and leaves the list as it is.
		btnEsconde = (ImageButton) findViewById(R.id.btnEsconde);

		btnEsconde.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});


		lv.setFastScrollEnabled(true);
		//enable the list to be longclickable
		lv.setLongClickable(true);

		// A tap reads the key values from the row's hidden or shown text views instead of from the
		// list data, so the row layout must keep these ids.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						TextView chavedoc = (TextView) view.findViewById(R.id.chavedoc);
						TextView clicod = (TextView) view.findViewById(R.id.clicod);
						TextView clinom = (TextView) view.findViewById(R.id.clinom);



				// now setting values to activity

						Intent Editar = new Intent(getApplicationContext(), AllEntregasLinhasActivity.class);

						// chavedoc, client code and name, plus the current estado, tell the lines
						// screen which document to show and whether to show pending lines only.
						Editar.putExtra("chavedoc", chavedoc.getText().toString());
						Editar.putExtra("clicod",clicod.getText().toString());
						Editar.putExtra("clinom",clinom.getText().toString());
						Editar.putExtra("estado",estado);
						startActivityForResult(Editar, 100);
			}
		});

		// A long press opens the client edit screen for that row's client code and consumes the
		// event.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
				TextView clicod = (TextView) view.findViewById(R.id.clicod);
				// now setting values to activity
				Intent i = new Intent(getApplicationContext(), EditClientActivity.class);
				i.putExtra(TAG_PID, clicod.getText().toString());
				startActivityForResult(i, 100);

				return true;
			}
		});


	}//Oncreate

	/**
	 * Checks resultCode, not requestCode. A child that finishes with result 100 makes this screen
	 * restart itself with its original intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// if result code 100
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 100) {
			// reload this screen again
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Clearing the filter before reloading means that coming back from another screen always
		// shows the unfiltered list.
		txtFiltro.setText("");

		carregalinhas();
	}

	/**
	 * The lock is stored in mWakeLock, and releaseWakeLock needs this to have run first.
	 */
	public void pullWakeLock() {
		PowerManager mPowerManager;
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = mPowerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
	}

	/**
	 * Precondition: pullWakeLock must already have run, or mWakeLock is null.
	 */
	public void releaseWakeLock() {
		mWakeLock.release();
	}

	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal, for example O'Neil
	 * becomes O''Neil. Null is returned unchanged.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Builds the list query from the filter text and estado, loads the rows and replaces the
	 * adapter. When the query returns null, the old adapter stays in place.
	 */
	private void carregalinhas()
	{

		EditText txt = (EditText) findViewById(R.id.inputFiltro);
		pid = txt.getText().toString();

		// "%" makes clicod LIKE match any code, and clinom LIKE '%%%' matches any name, so an
		// empty filter lists everything.
		if (pid.length()==0) {pid="%";}

		// Both modes group by chavedoc, giving one row per document, and both keep only estado=0
		// rows of the current profile. For example, a filter of 12 matches clicod 12 or any name
		// that contains 12.
		if (estado.equals("ALL"))
		{
			DatabaseHandler.myquery = "SELECT  id,chavedoc,chavelin,clicod,clinom,serdoc,tipodoc,numdoc,datadoc,estado,dataent,nomedoc FROM tabent WHERE estado=0 and dbprofile LIKE '"+escapeQuotes(LoginActivity.dbprofile)+"' and (clicod LIKE '"+escapeQuotes(pid)+"' or clinom LIKE '%"+escapeQuotes(pid)+"%' ) group by chavedoc ORDER BY julianday(datadoc) DESC, cast(ordem as REAL) DESC, cast(numdoc as REAL) DESC ";
		}else
		{
				// Pending adds two conditions. Delivered quantity artqt2 must be below ordered
				// artqnt; for example, 5 ordered and 2 delivered leaves 3 > 0, so the line shows,
				// while 5 and 5 hides it. The line must also be standalone (chvcmp 'X') or a
				// component (artcmp 1).
				DatabaseHandler.myquery = "SELECT  id,chavedoc,chavelin,clicod,clinom,serdoc,tipodoc,numdoc,datadoc,estado,dataent,nomedoc FROM tabent WHERE estado=0 and dbprofile LIKE '"+escapeQuotes(LoginActivity.dbprofile)+"' and (clicod LIKE '"+escapeQuotes(pid)+"' or clinom LIKE '%"+escapeQuotes(pid)+"%' ) and CAST(artqnt as REAL)-CAST(artqt2 as REAL)>0 and (chvcmp='X' or artcmp ='1') group by chavedoc ORDER BY julianday(datadoc) DESC, cast(ordem as REAL) DESC, cast(numdoc as REAL) DESC ";
		}

		Log.e("Query", DatabaseHandler.myquery);
		// query the database
		list = db.getAllDocEntrega();

		if (list != null) {
			// The key array and the view-id array are matched by position, so both must change
			// together.
			adapter = new ListAdapter2Cor(
					AllEntregasActivity.this,
					list,
					R.layout.list_documentos_ent,
					new String[] { "chavedoc","chavelin","clicod","clinom","serdoc","tipodoc","numdoc","nomedoc","datadoc","estado","dataent" },
					new int[] { R.id.chavedoc,R.id.chavelin,R.id.clicod,R.id.clinom,R.id.serdoc,R.id.tipodoc,R.id.numdoc,R.id.nomedoc,R.id.datadoc,R.id.estado,R.id.dataent });
			lv.setAdapter(adapter);

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}


	/**
	 * Shows the plate dialog. When a plate is given, it checks for unsent lines before starting
	 * SyncDocumentosSQL, because the download deletes this profile's local rows.
	 */
	void ReceberDados() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View yourCustomView = factory.inflate(R.layout.dialog_matricula, null);

		// matriculas must already be loaded by LoadMatriculasSQL, which only calls this method
		// from its onPostExecute.
		ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1, matriculas);

		((EditText) yourCustomView.findViewById(R.id.matricula)).setVisibility(View.GONE);
		// The plain EditText is hidden and the autocomplete field is used in its place.
		final AutoCompleteTextView mat =((AutoCompleteTextView) yourCustomView.findViewById(R.id.tvmatricula));
		mat.setVisibility(View.VISIBLE);
		// Suggestions appear from the first typed character.
		mat.setThreshold(1);
		mat.setAdapter(adapter);
		mat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mat.setMaxLines(10);
				}
				// Runs on every focus change, gained or lost. It opens the suggestion list and
				// hides the keyboard, so picking from the list is the expected input.
				mat.showDropDown();
				InputMethodManager imm = (InputMethodManager)  yourCustomView.getContext().getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mat.getWindowToken(), 0);
			}
		});

				AlertDialog.Builder alert = new AlertDialog.Builder(this)
				.setTitle("Carregar Documentos a partir do servidor?")
				.setView(yourCustomView)
				.setPositiveButton(R.string.signin,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								EditText edt = (EditText) yourCustomView.findViewById(R.id.matricula);

								AutoCompleteTextView edt1 = (AutoCompleteTextView) yourCustomView.findViewById(R.id.tvmatricula);
								// Trimmed so that a value of only spaces counts as empty and
								// cancels the download.
								matricula = edt1.getText().toString().trim();
								if (matricula.length()>0) {
									// Counts lines of this profile with a delivered quantity
									// (artqt2>0) that have not yet been sent.
									DatabaseHandler.myquery = "SELECT count(*) as conta FROM tabent WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and artqt2>0";
									Log.e("Query", DatabaseHandler.myquery);
									HashMap<String, String> test = db.getLinhasEntQt2();
									if (test.size() != 0) {

										// The count comes back as text, so a leading "0" means
										// none. A count of 12, for example, brings up the warning,
										// while 0 starts the download at once. An empty map does
										// nothing.
										if (!test.get("conta").startsWith("0")) {
											String message = "";
											message = "Existem " + test.get("conta") + " linhas a enviar para o servidor.\nDeseja continuar apagando todos esses dados no Terminal?";
											new AlertDialog.Builder(AllEntregasActivity.this)
													.setTitle("Sincronizar?")
													.setMessage(message)
													.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															Log.d("AlertDialog", "Positive");
															pullWakeLock();
															// The wake lock is taken before the task and
															// released in its onPostExecute.
															new SyncDocumentosSQL().execute();
														}
													})
													.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															Log.d("AlertDialog", "Negative");
														}
													})
													.show();
										} else {
											pullWakeLock();
											new SyncDocumentosSQL().execute();
										}
									}
								}else
								{
									// An empty plate never reaches the server.
									AppStatus.Toast(AllEntregasActivity.this, "Receção Cancelada, Matricula Inválida.");
								}
							}
						}
				)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								/* User clicked cancel */
							}
						}

				);
		alert.show();
	}

	/**
	 * The shared armazem menu is reused, with its restore item hidden on this screen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_armazem, menu);
		MenuItem itemex = menu.findItem(R.id.action_Restore);
		itemex.setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sync and upload both need the server to be reachable and runningsync to start with "0",
	 * which means no other sync is running.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_Restore:
				return false;
			case android.R.id.home:
				// app icon in action bar clicked
			{
				this.finish();
				return true;
			}
			case R.id.action_Sync:
				// Receiving starts by loading the plates. The download itself starts only after a
				// plate is chosen in ReceberDados.
				if (AppStatus.getInstance(this).isServerAvailable() && MainScreenActivity.runningsync.startsWith("0")) {
					new LoadMatriculasSQL().execute();
				} else {
					Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente Novamente.", Toast.LENGTH_LONG).show();
				}
				return true;
			case R.id.action_Upload:
				if (AppStatus.getInstance(this).isServerAvailable() && MainScreenActivity.runningsync.startsWith("0")) {
					// verifica se existem dados a enviar

					DatabaseHandler.myquery = "SELECT chavelin,artqnt,artqt2 as conta,chavedoc,chvcmp FROM tabent WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and artqt2>0";
					// The same pending-lines condition as in ReceberDados, used here to decide
					// whether an upload has anything to send.
					Log.e("Query", DatabaseHandler.myquery);
					listenv = null;
					listenv = db.getLinhasEntEnviar();
					// The upload asks for confirmation only when rows exist. Otherwise it just
					// reports that there is nothing to send.
					if (listenv.size() != 0) {
						new AlertDialog.Builder(this)
								.setTitle("Enviar Dados?")
								.setMessage("Existem dados a enviar para o servidor!")
								.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Log.d("AlertDialog", "Positive");
										pullWakeLock();
										new EnviaDocumentosSQL().execute();
									}
								})
								.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Log.d("AlertDialog", "Negative");
									}
								})
								.show();
					} else {
						AppStatus.Mensagem(this, "Não existem dados a enviar para o Servidor neste momento.");
					}
				} else {
					Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
				}
				return true;


			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Fetches the plate list off the UI thread and then opens the plate dialog.
	 */
	class LoadMatriculasSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AllEntregasActivity.this);
			pDialog.setMessage("A receber matriculas...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			SqlHandler sqlHandler = new SqlHandler();
			matriculas = new ArrayList<String>();
			// Replaces the list created on the line above with the one the handler returns.
			matriculas = sqlHandler.getMatriculas();
			return null;
		}

		/**
		 * Runs on the UI thread. The dialog needs the plates loaded by doInBackground.
		 */
		protected void onPostExecute(String r) {
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
					ReceberDados();
				}
			});

		}
	}


	/**
	 * Uploads delivered quantities. It builds one SQL batch from the local rows with artqt2>0,
	 * runs it with a single executeUpdate and, when any row is affected, marks the local lines as
	 * sent.
	 */
	public class EnviaDocumentosSQL extends AsyncTask<String, String, String>
	{


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(AllEntregasActivity.this);
			pDialog.setMessage("A enviar dados...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {

			// Pins the current orientation while the task runs, and onPostExecute sets it back to
			// UNSPECIFIED. In landscape, ROTATION_90 maps to landscape and any other rotation maps
			// to reverse landscape.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				Display getOrient = getWindowManager().getDefaultDisplay();
				int orientation = getOrient.getRotation();
				if (orientation == Surface.ROTATION_90) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			}

			// Logs the query left by the previous local read, before it is replaced.
			Log.e("Cursor", DatabaseHandler.myquery);

			// Column order is 0 chavelin, 1 artqnt, 2 artqt2, 3 chavedoc, 4 chvcmp, 5 day, 6 time.
			// day and time split dtalt, or the current time when dtalt is null, into date and
			// clock parts.
			DatabaseHandler.myquery = "SELECT chavelin,artqnt,artqt2 as conta,chavedoc,chvcmp,CASE WHEN dtalt is null THEN substr(datetime(),1,10) ELSE substr(dtalt,1,10) END as day,CASE WHEN dtalt is null THEN substr(datetime(),12,8) ELSE substr(dtalt,12,8) END as time FROM tabent WHERE dbprofile LIKE '"+LoginActivity.dbprofile+"' and artqt2>0";

			// Reads the rows to send using the query set just above.
			cursor = db.getCurEntregasforSync();

			connectionClass = new SqlConnectionClass();
			Connection con = connectionClass.CONN();
			// Marks a sync as running so the menu refuses new ones until onPostExecute resets it.
			MainScreenActivity.runningsync = "1";
			preparedStatement = null;


			// Clears the error state at the start of each upload.
			erro = 0;
			erros = "";


			try {
				if (con == null) {
					statusMessage = "Erro ao ligar ao SQL server";
					Log.e("Log", statusMessage);
				} else {


					statusMessage = "Enviando Dados";
					publishProgress(statusMessage);
					Log.e("Log", statusMessage);

					// update holds the whole batch and is rebuilt from scratch on every run.
					update = "";
					String fistamp="", chavelin="",lrecno = "",conta = "",day = "",time ="";
					// For an empty cursor no per-line statements are added, but the approval and
					// final statements below are still sent.
					if (cursor.moveToFirst()) {
						do
					{
						// The values are taken by column position: chavelin is column 0, lrecno is
						// column 4 (chvcmp), conta is column 2 (the delivered quantity artqt2),
						// and day and time are columns 5 and 6.
						chavelin= cursor.getString(0).trim();
						fistamp= cursor.getString(3).trim();
						lrecno= cursor.getString(4).trim();
						String chvcmp= cursor.getString(1).trim();
						conta= cursor.getString(2).trim();
						day = cursor.getString(5).trim();
						time = cursor.getString(6).trim();

						// Only one prefix branch appends per-line SQL. Every other branch, and the
						// else, sets update back to empty.
						if (!LoginActivity.dbconnector.startsWith("3bc.pt") && !LoginActivity.dbconnector.startsWith("3bcmysql")) {
							if (LoginActivity.dbconnector.startsWith("3bcsql")) {
							update = "";
							} else if (LoginActivity.dbconnector.startsWith("sage")) {
					update = "";
				} else if (LoginActivity.dbconnector.startsWith("phc")) {

						// Two statements per line. The first adds conta to num1 on the fi row
						// whose fistamp is chavelin and stamps user, date and time; with conta 3,
						// num1 4 becomes 7. The second sets the composto=0 row of the same lrecno
						// to num1=qtt, but only when that lrecno has more than one composto=1 row
						// and nothing is left on them (sum(qtt)-sum(num1)=0).
						update = update +
								"update fi set " +
								"num1=num1+" +conta +",matricula=CAST(getdate() as varchar(10))" +
								",OUSRINIS=ISNULL((select iniciais " +
								"from us where usercode='"+escapeQuotes(LoginActivity.utilizador)+"'),'CG')" +
								",ousrdata='"+escapeQuotes(day)+"'" +
								",ousrhora='"+escapeQuotes(time)+"'" +
								" where fistamp='"+escapeQuotes(chavelin)+"'; \n " +
								"update fi set num1=qtt" +
								",OUSRINIS=ISNULL((select iniciais " +
								"from us where usercode='"+escapeQuotes(LoginActivity.utilizador)+"'),'CG')" +
								",ousrdata='"+escapeQuotes(day)+"'" +
								",ousrhora='"+escapeQuotes(time)+"'" +
								" where lrecno='"+escapeQuotes(lrecno)+"' and composto=0 and " +
								"(select sum(qtt)-sum(num1) from fi where lrecno='"+escapeQuotes(lrecno)+"' and composto=1)=0 and " +
								"(select count(*) from fi where lrecno='"+escapeQuotes(lrecno)+"' and composto=1)>1; \n   " ;

					} else if (LoginActivity.dbconnector.startsWith("eticadata")) {
						update = "";
					} else if (LoginActivity.dbconnector.startsWith("primavera")) {
						update = "";
					}
					} else {
                            update = "";
					}
					}while(cursor.moveToNext());
					}
					// Approves documents of type 1 or 4 from the last 15 days that are still
					// unapproved and have nothing left to deliver on any of their fi lines.
					update = update + "update ft set aprovado=1 where (select sum(qtt)-sum(num1) from fi as a where a.ftstamp=ft.ftstamp)=0 and aprovado=0 and tipodoc in (1,4) and fdata>getdate()-15;\n";
					// força update da matricula

					update = update + "update fi set matricula=matricula where fi.fistamp='"+escapeQuotes(chavelin)+"';\n";

					Log.e("Query", update);

					// The whole batch is sent as one statement text, so the server must accept
					// several statements in a single execute.
					preparedStatement = con.prepareStatement(update);

					int saved = preparedStatement.executeUpdate();

					// Any affected row counts as success, and the local lines are then marked as
					// sent. Zero rows leaves them pending and records the error.
					if (saved > 0) {
						db.updatelinhaEntregaEnviado();

					} else {

						if (erro==0) {
							erros=erros + "Erro ao atualizar documentos" + "\n";
							erro = 1;
						}
					}

					statusMessage = "Enviando Dados";
					publishProgress(statusMessage);
					Log.e("Log", statusMessage);

				}
			} catch (Exception e) {
				// Any failure during connect, build or execute ends the task early. The cursor and
				// the connection are closed here because the normal cleanup below is skipped.
				statusMessage = "Erro ao Enviar";
				if (erro==0) {erros=erros + "Erro ao atualizar documentos" + "\n";erro = 1;}
				Log.e("Log", statusMessage);
				if (cursor != null) {
					cursor.close();
				}
				SqlConnectionClass.fecha(null, preparedStatement, con);
				return statusMessage;
			}

			// Normal cleanup, reached only when no exception was thrown.
			if (cursor != null) {
				cursor.close();
			}
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			Log.e("Log Final" ,statusMessage);

			return statusMessage;
		}

		/**
		 * Shows the shared statusMessage field rather than the published argument; both hold the
		 * same text when publishProgress is called.
		 */
		protected void onProgressUpdate(String ... string){
			super.onProgressUpdate(string);
			pDialog.setMessage(statusMessage);
		}



		/**
		 * Runs on the UI thread. It reports the result, then undoes everything doInBackground and
		 * the menu set up: the wake lock, the runningsync flag and the orientation lock. Finally
		 * it reloads the list.
		 */
		@Override
		protected void onPostExecute(String statusMessage) {
			super.onPostExecute(statusMessage);

			pDialog.dismiss();

			// erro is 0 only if no step added to erros.
			if (erro==0) {
				AppStatus.Mensagem(AllEntregasActivity.this, "Envio de dados concluida com sucesso.");
			} else {
				AppStatus.Mensagem(AllEntregasActivity.this, erros);
			}

			releaseWakeLock();

			MainScreenActivity.runningsync="0";
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			AppStatus.Ok(AllEntregasActivity.this);
			carregalinhas();

		}
	}

	/**
	 * Downloads documents for the chosen plate. It picks a server query by the connector prefix,
	 * then replaces all local tabent rows of this profile with the result inside one local
	 * transaction.
	 */
	public class SyncDocumentosSQL extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(AllEntregasActivity.this);
			pDialog.setMessage("A Receber Dados...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {

			// Same orientation pinning as in the upload task.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				Display getOrient = getWindowManager().getDefaultDisplay();
				int orientation = getOrient.getRotation();
				if (orientation == Surface.ROTATION_90) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			}



			// con may be null, and that case is reported through statusMessage rather than thrown.
			connectionClass = new SqlConnectionClass();
			Connection con = connectionClass.CONN();
			MainScreenActivity.runningsync = "1";

			// Opened here and closed once after all server work, on both success and failure
			// paths.
			database = db.getWritableDatabase();

			preparedStatement = null;

			resultSet = null;

			// Only erro is reset here. erros keeps whatever text it already holds.
			erro = 0;
			try {
				if (con == null) {
					statusMessage = "Erro ao ligar ao SQL server";
					Log.e("Log", statusMessage);
				} else {

					statusMessage = "Recebendo Dados";
					publishProgress(statusMessage);
					Log.e("Log", statusMessage);

					// the phc query takes the matricula as statement parameters
					boolean filtraMatricula = false;

					// The query is chosen by the prefix of LoginActivity.dbconnector. Where two
					// prefixes overlap, the earlier branch wins.
					if (!"NAOT".equals(LoginActivity.dbserie.trim())) {
						if (LoginActivity.dbconnector.startsWith("3bcmysql")) {

							// Filters by the first four characters of dbserie and by the seller
							// code padded to two digits; dbvendedor 7 gives 07. A non-numeric
							// dbvendedor makes parseInt throw, and the outer catch reports it as a
							// server error.
							SqlConnectionClass.sqlquery = "SELECT 0 as ordem, LIN_TDC as SERIE, LIN_NUM,LIN_TDC,ART_REF," +
									"LIN_DCR, ROUND(LIN_QNT,2) AS LIN_QNT, ROUND(LIN_PRC*(LIN_IVA/100)+LIN_PRC,2) AS LIN_CIVA," +
									" ROUND(LIN_PRC,2) AS LIN_PRC, ROUND(LIN_DSC,2) AS LIN_DSC, ROUND((LIN_TOT),2) AS LIN_TOT, " +
									"ROUND((LIN_TOT),2) AS LIN_VBASE, ROUND((LIN_TOT*(LIN_IVA/100)),2) AS LIN_VIVA," +
									" LIN_IVA, LIN_ENT, CLI_NOM AS LIN_NOMEENT, LIN_DAT, ROUND(LIN_CST,2) AS LIN_CST, LIN_LIN, lin.ESTADO " +
									"FROM lin,cli " +
									"WHERE substr(LIN_TDC,1,4)= '"+LoginActivity.dbserie.trim().substring (0,4)+"' " +
									"and substr(LIN_TDC,5,2)= '"+String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor) )+"' AND CLI_COD=LIN_ENT " +
									"order by LIN_CHV ";

						} else if (LoginActivity.dbconnector.startsWith("3bcsql")) {

							// Does the same two-digit padding in SQL. For dbvendedor 7,
							// RIGHT('00'+'7',2) gives 07.
							SqlConnectionClass.sqlquery = "SELECT 0 as ordem, LIN_TDC as SERIE, LIN_NUM,LIN_TDC," +
									"ART_REF,LIN_DCR, ROUND(LIN_QNT,2) AS LIN_QNT, ROUND(LIN_PRC*(LIN_IVA/100)+LIN_PRC,2) AS LIN_CIVA, ROUND(LIN_PRC,2) AS LIN_PRC, " +
									"ROUND(LIN_DSC,2) AS LIN_DSC, ROUND((LIN_TOT),2) AS LIN_TOT, ROUND((LIN_TOT),2) AS LIN_VBASE, " +
									"ROUND((LIN_TOT*(LIN_IVA/100)),2) AS LIN_VIVA, LIN_IVA, LIN_ENT, CLI_NOM AS LIN_NOMEENT, " +
									"LIN_DAT, ROUND(LIN_CST,2) AS LIN_CST, LIN_LIN, '0' as ESTADO FROM lin,cli " +
									"WHERE Substring(LIN_TDC,1,4)= '"+LoginActivity.dbserie.trim().substring (0,4)+"' " +
									"and Substring(LIN_TDC,5,2)= RIGHT('00'+CAST("+LoginActivity.dbvendedor.trim()+" AS VARCHAR(2)),2) " +
									"AND CLI_COD=LIN_ENT " +
									"order by LIN_CHV ";

						} else if (LoginActivity.dbconnector.startsWith("sage")) {

							// The two queries differ only in that a cortam starting with S also
							// selects ColorID and SizeID.
							if (LoginActivity.cortam.startsWith("S")) {
								SqlConnectionClass.sqlquery = "SELECT  0 as ordem, TransSerial AS SERIE, TransDocNumber AS LIN_NUM,"
										+ " TransDocument AS LIN_TDC, SaleTransactionDetails.ItemID AS ART_REF, SaleTransactionDetails.Description AS LIN_DCR, CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT,"
										+ " CAST(ROUND(TaxIncludedPrice,2) AS DECIMAL(10,2)) AS LIN_CIVA, CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC,"
										+ " CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC, CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT, CAST(ROUND((TotalNetAmount),2) AS DECIMAL(10,2)) AS LIN_VBASE,"
										+ " CAST(ROUND((TotalTaxAmount),2) AS DECIMAL(10,2)) AS LIN_VIVA, TaxableGroupID AS LIN_IVA, SaleTransactionDetails.PARTYID AS LIN_ENT,"
										+ " Customer.OrganizationName AS LIN_NOMEENT, CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,120) AS LIN_DAT, ROUND(ItemAverageUnitPrice,2) AS LIN_CST, LineItemID AS LIN_LIN, '0' AS ESTADO, ColorID, SizeID "
										+ " FROM SaleTransactionDetails,Customer"
										+ " WHERE SaleTransactionDetails.PartyID=Customer.PartyID and TransSerial='"+ LoginActivity.dbserie.trim() + "' and TransDocument='" + LoginActivity.dbcodenc.trim() + "' "
										+ " order by TransDocNumber ";
							} else {
								SqlConnectionClass.sqlquery = "SELECT  0 as ordem, TransSerial AS SERIE, TransDocNumber AS LIN_NUM,"
										+ " TransDocument AS LIN_TDC, SaleTransactionDetails.ItemID AS ART_REF, SaleTransactionDetails.Description AS LIN_DCR, CAST(ROUND(Quantity,2) AS DECIMAL(10,2)) AS LIN_QNT,"
										+ " CAST(ROUND(TaxIncludedPrice,2) AS DECIMAL(10,2)) AS LIN_CIVA, CAST(ROUND(UnitPrice,2) AS DECIMAL(10,2)) AS LIN_PRC,"
										+ " CAST(ROUND(CumulativeDiscountPercent1,2) AS DECIMAL(10,2)) AS LIN_DSC, CAST(ROUND((TotalAmount),2) AS DECIMAL(10,2)) AS LIN_TOT, CAST(ROUND((TotalNetAmount),2) AS DECIMAL(10,2)) AS LIN_VBASE,"
										+ " CAST(ROUND((TotalTaxAmount),2) AS DECIMAL(10,2)) AS LIN_VIVA, TaxableGroupID AS LIN_IVA, SaleTransactionDetails.PARTYID AS LIN_ENT,"
										+ " Customer.OrganizationName AS LIN_NOMEENT, CONVERT(VARCHAR(10),SaleTransactionDetails.CREATEDATE,120) AS LIN_DAT, ROUND(ItemAverageUnitPrice,2) AS LIN_CST, LineItemID AS LIN_LIN, '0' AS ESTADO"
										+ " FROM SaleTransactionDetails,Customer"
										+ " WHERE SaleTransactionDetails.PartyID=Customer.PartyID and TransSerial='"+ LoginActivity.dbserie.trim() + "' and TransDocument='" + LoginActivity.dbcodenc.trim() + "' "
										+ " order by TransDocNumber ";
							}
						} else if (LoginActivity.dbconnector.startsWith("phc")) {


							// The first statement fills empty fi.codigo values from st for this
							// plate's documents. The query then returns open lines (qtt>0, qtt
							// different from num1) of type 1 or 4 documents that are unapproved,
							// with the plate compared without regard to case. qttparcial is a
							// component's qtt divided by its parent's qtt when the lrecno has more
							// than one row: parent 2 and component 6 give 3.00; otherwise it is 0.
							// chavecmp is the lrecno for such groups and X otherwise.
							SqlConnectionClass.sqlquery = "Update fi set codigo=st.codigo from st,ft where fi.ftstamp=ft.ftstamp and fi.ref=st.ref and fi.codigo='' and fi.ref<>'' and upper(ft.matricula)=upper(?); " +
									"SELECT arno as ordem, CASE WHEN composto=1 and (select count(lrecno) from fi as a where a.lrecno=fi.lrecno and a.ftstamp=fi.ftstamp)>1 THEN CAST(qtt/(select qtt from fi as a where a.composto=0 and a.lrecno=fi.lrecno and a.ftstamp=fi.ftstamp) as decimal(7,2)) else '0' END as qttparcial" +
									",CASE WHEN (select count(lrecno) from fi as a where a.lrecno=fi.lrecno and a.ftstamp=fi.ftstamp and len(lrecno)>0)>1 THEN lrecno else 'X' END as chavecmp" +
									",composto,fi.codigo as codigo,ft.ftstamp as chavedoc,fi.fistamp as chavelin,ft.ftano as serdoc,ft.tipodoc as tipodoc," +
									"ft.fno as numdoc,fi.lordem as numlin,ft.nmdoc as nomedoc,CAST(ft.fdata as DATE) as datadoc,CAST(ft.pdata AS DATE) as dataent,ft.no as clicod,ft.nome as clinom," +
									"ft.morada as climor,ft.local,ft.codpost as clicdp,fi.ref as artref,fi.design as artdcr," +
									"CAST(fi.qtt as decimal(5,1)) as artqnt, ft.ncont,ft.encomenda,ft.expedicao,ft.estab,ft.totqtt,ft.cobrado,ft.matricula,ft.cobrador,ft.rota,ft.jaexpedi,ft.etotal " +
									"FROM ft inner join fi on ft.ftstamp=fi.ftstamp where " +
									"fi.qtt>0 and fi.ref<>'' and fi.qtt<>fi.num1 and ft.tipodoc in (1,4) and upper(ft.matricula)=upper(?) and aprovado=0 and ft.fno>0 order by ft.nome,ft.ftstamp,lordem desc";
							// This query has two ? placeholders, and both take the plate.
							filtraMatricula = true;

						} else if (LoginActivity.dbconnector.startsWith("eticadata")) {

							SqlConnectionClass.sqlquery = "XXX";

						} else if (LoginActivity.dbconnector.startsWith("primavera")) {

							SqlConnectionClass.sqlquery = "XXX";

						} else if (LoginActivity.dbconnector.startsWith("wintouch")) {

							SqlConnectionClass.sqlquery = "XXX";

						}
					}

					Log.e("Query", SqlConnectionClass.sqlquery);

					preparedStatement = con.prepareStatement(SqlConnectionClass.sqlquery);
					// Only the plate-filtered query has parameters. The others are sent with
					// nothing bound.
					if (filtraMatricula) {
						preparedStatement.setString(1, matricula);
						preparedStatement.setString(2, matricula);
					}

					// The result columns are read by name below, so the query must return
					// chavedoc, chavelin, codigo, composto, chavecmp, qttparcial, ordem and the
					// other names used.
					resultSet = preparedStatement.executeQuery();

					statusMessage = "Integrando Dados";
					publishProgress(statusMessage);
					Log.e("Log", statusMessage);

					// Deleting and inserting inside one transaction means that readers of tabent
					// see either the old rows or the new set, not a mix.
					try {
						// BEGIN TRANSACTION
						database.beginTransaction();

						// Removes every local row of this profile, including lines with unsent
						// artqt2, which is why ReceberDados warns first.
						database.delete("tabent", "dbprofile =?", new String[] { LoginActivity.dbprofile });

						// Each server row becomes one local line with a delivered quantity of 0,
						// estado 0 and dtalt set to the current time.
						while (resultSet.next()) {
							try {
								// A null column makes trim throw. The row is then logged and
								// skipped while the loop goes on with the next one.
								ContentValues values = new ContentValues();
								values.put("chavedoc", resultSet.getString("chavedoc").trim());
								values.put("chavelin", resultSet.getString("chavelin").trim());
								values.put("serdoc", resultSet.getString("serdoc").trim());
								values.put("tipodoc", resultSet.getString("tipodoc").trim());
								values.put("numdoc", resultSet.getString("numdoc").trim());
								values.put("numlin", resultSet.getString("numlin").trim());
								values.put("nomedoc", resultSet.getString("nomedoc").trim());
								values.put("datadoc", resultSet.getString("datadoc").trim());
								values.put("dataent", resultSet.getString("dataent").trim());
								values.put("clicod", resultSet.getString("clicod").trim());
								values.put("clinom", resultSet.getString("clinom").trim());
								values.put("climor", resultSet.getString("climor").trim());
								values.put("clicdp", resultSet.getString("clicdp").trim());
								values.put("artref", resultSet.getString("artref").trim());
								values.put("artdcr", resultSet.getString("artdcr").trim());
								values.put("artqnt", resultSet.getString("artqnt").trim());
								// Local bookkeeping starts from zero: nothing delivered, no pick
								// date, open state.
								values.put("artqt2", "0");
								values.put("datapik", "");
								values.put("estado", "0");
								values.put("dtalt" , datah.format(new Date()));
								values.put("dbprofile", LoginActivity.dbprofile);
								values.put("artcba", resultSet.getString("codigo").trim());
								values.put("artcmp", resultSet.getString("composto").trim());
								values.put("chvcmp", resultSet.getString("chavecmp").trim());
								values.put("qttcmp", resultSet.getString("qttparcial").trim());
								values.put("qtttmp", "0");
								values.put("ordem", resultSet.getString("ordem").trim());


								// The insert result is not checked, so the row count is not
								// verified here.
								database.insert("tabent", null,values);								// Inserting Row
							} catch (Exception e) {
								// Logs the document key and line number of the row that failed.
								// The error text is added only once per run.
								LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir documentos - " + String.valueOf(resultSet.getString("chavedoc")).trim() + " : " + String.valueOf(resultSet.getString("numlin")).trim() + " - " + e.getMessage());
								if (erro==0) {erros=erros + "Erro ao atualizar documentos" + "\n";erro = 1; }
							}
						}
						// END TRANSACTION
						database.setTransactionSuccessful();
						// The transaction is marked successful even when some rows failed, so the
						// delete and every insert that worked are committed.
						database.endTransaction();
					} catch (Exception e) {
						// Reached when a failure outside a single row interrupts the integration.
						LogtoFile.add(datah.format(new Date()) + " : Erro ao inserir/atualizar os dados - " + e.getMessage());
						if (erro==0) {erros=erros + "Erro ao atualizar dados" + "\n";erro = 1; }
					}
				}
			} catch (Exception ex) {
				// Server-side failures, including a failed connection setup or query, replace
				// erros with a single message.
				statusMessage = "Erro ao pedir a informação ao Servidor";
				erros="Erro ao pedir a informação ao Servidor";
				erro = 1;
				Log.e("Log", statusMessage);
			}

			// Closed once, after both the success and the failure paths.
			database.close();
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (preparedStatement != null) {
					preparedStatement.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			Log.e("Log Final" ,statusMessage);

			return statusMessage;
		}

		/**
		 * Same as in the upload task: shows the shared statusMessage field.
		 */
		protected void onProgressUpdate(String ... string){
			super.onProgressUpdate(string);
			pDialog.setMessage(statusMessage);
		}



		/**
		 * Runs on the UI thread and mirrors the upload task's cleanup: result message, wake-lock
		 * release, runningsync reset, orientation unlock and list reload.
		 */
		@Override
		protected void onPostExecute(String statusMessage) {
			super.onPostExecute(statusMessage);

			pDialog.dismiss();

			if (erro==0) {
				AppStatus.Mensagem(AllEntregasActivity.this, "Sincronização Concluida com Sucesso.");
			} else {
				AppStatus.Mensagem(AllEntregasActivity.this, erros);
			}


			// Balances the pullWakeLock call made before this task started.
			releaseWakeLock();

			// Allows the menu to start another sync.
			MainScreenActivity.runningsync="0";
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			AppStatus.Ok(AllEntregasActivity.this);
			// Reloads from the newly written tabent rows using the current filter and mode.
			carregalinhas();

		}
	}

}
