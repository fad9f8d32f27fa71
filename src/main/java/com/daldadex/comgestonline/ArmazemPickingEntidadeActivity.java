/*
 * Builds a picking document on the device. The operator enters or chooses a picking identifier,
 * then scans or types article codes and quantities, optionally with lot and validity. Each entry
 * becomes a local tabmov row of type 'P' whose destino is that identifier. A scan goes from the
 * scanner result or the Enter key into lancaref, which may split GS1 data into lot, validity and
 * quantity, and then into the btnInserelinha handler, which resolves the article through tabcba
 * and tabart, prices it and inserts it; CarregaLinhas then reloads the list and the running total.
 * Finalizing writes the lines to a fixed-width text file and, on the CSV path, uploads it by FTP,
 * with the orientation pinned and a wake lock held until the export task ends. All SQL goes
 * through the static DatabaseHandler.myquery, set immediately before the matching db call.
 */
package com.daldadex.comgestonline;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

public class ArmazemPickingEntidadeActivity extends ListActivity {

	/**
	 * Keys read from the remote picking service's JSON responses: the success flag, the identifier
	 * parameter, the details array and the per-line fields copied into DetalhesPicking.
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PID = "pid";
	private static final String TAG_DETALHES = "detalhes";
	private static final String TAG_PIDLIN = "pidlin";
	private static final String TAG_REF = "ref";
	private static final String TAG_DCR = "dcr";
	private static final String TAG_QNT = "qnt";
	ListAdapter2Cor adapter;
	Spinner lista;
	TextView pikval, txconta;
	EditText txtIdentifier, txtQnt, txtRef;
	LinearLayout lnum1, lnum2, lot1, lot2;
	ListView lv;
	RadioGroup radioGroup;
	RadioButton auto, soma, reset, scan;
	ImageButton btnApagar, btnScan, btnFinalizar, btnInserelinha;
	/**
	 * Shared static flags. When clipik starts with "1", new lines are priced at the article's sale
	 * price instead of its cost. piksede is "1" only for the neutral Sede export, which then sends
	 * the file to ftphost2.
	 */
	public static String lojpik = "0", clipik = "0", piksede = "0";
	/**
	 * State of the list row last tapped: its id, quantity, lot and unit cost, read back from the
	 * row's TextViews and used by the Somar, Alterar and Eliminar actions.
	 */
	String pidlin, linqnt = "0", linlot = "", cstlin = "0";
	private ProgressDialog pDialog;
	HashMap<String, String> queryValues;
	String[] listapik;
	/**
	 * adicao holds the entry mode as a one-character string and starts at "3" (Auto). ficheiro is
	 * the name of the last export file, which the upload reuses to find and send it. pid is the
	 * picking identifier, refreshed from txtIdentifier by most handlers before use.
	 */
	String adicao = "3", ficheiro, linval = "", pid, estado;
	/**
	 * init stays 0 until the spinner's first automatic selection. senddata is 1 only while
	 * ExportaSQL reloads lines. dt is set to 1 when the validity field gains focus and selects the
	 * ondate branch that may insert a line. posicao records which field the numeric pad writes to:
	 * 1 identifier, 2 reference, 3 quantity.
	 */
	int init = 0, linhas = 0, senddata = 0, dt = 0, posicao = 1;
	/**
	 * Result flag for ExportaSQL: reset to true before savefile runs, and savefile clears it only
	 * on an IOException.
	 */
	boolean exportOk = true;
	List<String> ArrayID = new ArrayList<String>();
	File exportDir, file, backupDir;
	ArrayList<HashMap<String, String>> list;
	ArrayList<HashMap<String, String>> DetalhesPicking;
	SqlHandler sqldb;
	/**
	 * Database singleton used for every local query. Each query string is placed in the static
	 * DatabaseHandler.myquery just before the matching db call, so that assignment and the call
	 * must stay together.
	 */
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	EditText inputLote, inputValidade;
	int keys = 0;
	CheckBox c1, chk;
	/**
	 * Formats totals with up to three decimals and no grouping. The locale may produce a comma
	 * separator, which callers replace with a dot before storing.
	 */
	DecimalFormat df = new DecimalFormat("#######.###");
	int checked = 0;
	JSONParser jParser = new JSONParser();
	JSONArray detalhes = null;
	String strSede = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armazem_picking_entidade);
		// Permits all operations on the main thread, which putftp needs because it is called from
		// an onPostExecute.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Loads saved connection settings when none are in memory; otherwise persists the current
		// ones.
		if (LoginActivity.dbserver.length() == 0) {
			SharedPref.getPref(this);
		} else {
			SharedPref.savePref(this);
		}
		Log.e("IN", "Entrei");
		System.out.println("Entrei System");
		pid = "";
		lista = (Spinner) findViewById(R.id.lista);
		lnum1 = (LinearLayout) findViewById(R.id.lnum1);
		lnum2 = (LinearLayout) findViewById(R.id.lnum2);
		txtQnt = (EditText) findViewById(R.id.pikinputqnt);
		txtIdentifier = (EditText) findViewById(R.id.pikinputident);
		txtRef = (EditText) findViewById(R.id.pikinputcode);
		btnFinalizar = (ImageButton) findViewById(R.id.btnFinalizar);
		btnApagar = (ImageButton) findViewById(R.id.btnApagar);
		btnScan = ((ImageButton) findViewById(R.id.btnBarcode));
		btnInserelinha = ((ImageButton) findViewById(R.id.btnInsere));
		txconta = (TextView) findViewById(R.id.txconta);
		pikval = (TextView) findViewById(R.id.pikval);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		chk = (CheckBox) this.findViewById(R.id.chkart);
		lot1 = (LinearLayout) this.findViewById(R.id.layLot1);
		lot2 = (LinearLayout) this.findViewById(R.id.layLot2);

		// Connectors other than 3bc get a text keyboard with capitalised words for the identifier.
		// 3bc keeps the layout's input type, which matches the six-character identifier limit
		// enforced below.
		if (!LoginActivity.dbconnector.startsWith("3bc")) {
			txtIdentifier.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		}

		// strSede labels the neutral Sede button of the finalize dialog. It stays empty unless the
		// connector is 3bc, or sage with a second FTP host longer than three characters.
		if (LoginActivity.dbconnector.startsWith("3bc") || (LoginActivity.dbconnector.startsWith("sage") && LoginActivity.ftphost2.trim().length() > 3)) {
			strSede = "Sede";
		}

		lnum1.setVisibility(View.GONE);
		lnum2.setVisibility(View.GONE);
		inputLote = (EditText) findViewById(R.id.inputLote);
		inputValidade = (EditText) findViewById(R.id.inputValidade);
		chk.setText("Todos");
		chk.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}

		});
		txconta.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});

		// Leaving the identifier field with text in it loads that picking, but for 3bc,
		// identifiers longer than six characters are rejected. Example: '123456' loads, while
		// '1234567' is cleared with a toast and the AppStatus.Wrong signal. An empty field pulls
		// focus back after 200 ms. Any focus change also resets posicao to 1, so the numeric pad
		// targets the identifier.
		txtIdentifier.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				Log.e("Op", "1");
				Log.e("Lista1", txtIdentifier.getText().toString().trim());
				if (!hasFocus && txtIdentifier.getText().toString().length() > 0 && (!LoginActivity.dbconnector.startsWith("3bc") || (LoginActivity.dbconnector.startsWith("3bc") && txtIdentifier.getText().toString().length() <= 6))) {
					CarregaPickingList();
					Log.e("Op", "2");
				} else {
					Log.e("Op", "3");
					if (txtIdentifier.getText().toString().trim().length() > 6 && LoginActivity.dbconnector.startsWith("3bc")) {
						txtIdentifier.setText("");
						Toast.makeText(getApplicationContext(), "Picking ID Inválido.", Toast.LENGTH_LONG).show();
						// Focus is requested from a posted Runnable so it runs after the current
						// focus change has finished.
						new android.os.Handler().postDelayed(new Runnable() {
							public void run() {
								txtIdentifier.requestFocus();
							}
						}, 200);
						AppStatus.Wrong(ArmazemPickingEntidadeActivity.this);
					} else {
						if (txtIdentifier.getText().toString().trim().length() == 0) {
							new android.os.Handler().postDelayed(new Runnable() {
								public void run() {
									txtIdentifier.requestFocus();
								}
							}, 200);
							Toast.makeText(getApplicationContext(), "Falta preencher o Picking ID.", Toast.LENGTH_LONG).show();
						}
					}
				}
				posicao = 1;
			}
		});

		// Enter (key down only) loads the picking. With an empty identifier, focus returns to the
		// field and the event is left unconsumed. Soft-keyboard actions that arrive without a
		// KeyEvent fall through to false.
		txtIdentifier.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							Log.e("Op", "4");

							if (txtIdentifier.getText().toString().trim().length() == 0) {
								Log.e("Op", "5");
								new android.os.Handler().postDelayed(new Runnable() {
									public void run() {
										txtIdentifier.requestFocus();
									}
								}, 200);
								return false;
							}
							Log.e("Op", "6");
							CarregaPickingList();
							return true;
						}
					}
				}
				Log.e("Op", "7");
				return false;
			}
		});

		lista.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// The first selection comes from filling the spinner and is ignored
				if (init == 1) {
					Log.e("Init", "1");
					// A blank spinner entry still reloads lines, using whatever identifier is
					// already in the field.
					if (lista.getSelectedItem().toString().trim().length() > 0) {
						Log.e("Init", "2");
						txtIdentifier.setText(lista.getSelectedItem().toString().trim());
					}
					CarregaLinhas();
				} else {
					txtIdentifier.requestFocus();
					init = 1;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		final Context context = this;

		// The quantity can only be edited once a reference exists. With an empty reference, focus
		// is bounced back to txtRef. Otherwise the soft keyboard is hidden and the numeric pad
		// opens in quantity mode (posicao 3).
		txtQnt.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (txtRef.getText().toString().trim().length() == 0) {
						new Handler().post(new Runnable() {
							public void run() {
								txtRef.setText("");
								txtRef.requestFocus();
							}
						});

					} else {
						posicao = 3;
						InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(txtQnt.getWindowToken(), 0);
						tecladonumerico();
					}
				}
			}
		});

		// Enter on the quantity checks that identifier, reference and quantity are all filled. It
		// rejects quantities longer than five characters ('123456' fails, '99999' passes), inserts
		// the line through btnInserelinha and then clears the reference for the next scan.
		txtQnt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (txtIdentifier.getText().toString().length() == 0 || txtRef.getText().toString().length() == 0 || txtQnt.getText().toString().length() == 0) {
								Toast.makeText(getApplicationContext(), "Falta preencher informação.", Toast.LENGTH_LONG).show();
								return true;
							} else {
								if (txtQnt.getText().toString().length() > 5) {
									txtQnt.selectAll();
									Toast.makeText(getApplicationContext(), "Quantidade invalida", Toast.LENGTH_LONG).show();
									return true;
								}
								btnInserelinha.performClick();
								// Posted so the reference is cleared only after the insert handler
								// has read it and returned.
								new Handler().post(new Runnable() {
									public void run() {
										txtRef.setText("");
										txtRef.requestFocus();
									}
								});
								return true;
							}
						}
					}
				}

				return false;
			}
		});

		// Selecting the whole reference lets the next scan overwrite it; posicao 2 points the
		// numeric pad at this field.
		txtRef.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					txtRef.selectAll();
					posicao = 2;
				}
			}
		});

		// Enter on the reference hands the scanned or typed value to lancaref, which decides
		// whether to insert at once or wait for more input.
		txtRef.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							lancaref();
							return true;
						}
					}
				}

				return false;
			}
		});

		// Enter on the lot field is consumed without any further action.
		inputLote.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							new Handler().post(new Runnable() {
								public void run() {
								}
							});
							return true;
						}
					}
				}

				return false;
			}
		});

		// Focusing the validity field opens the date picker with dt set to 1, so the chosen date
		// may complete and insert the line (see ondate).
		inputValidade.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					dt = 1;
					showDatePicker();
				}
			}
		});

		btnScan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scanning needs the camera permission. The scanner is launched through
				// IntentIntegrator with ASSUME_GS1 set, and its result arrives in
				// onActivityResult.
				int permissionCheck = ContextCompat.checkSelfPermission(ArmazemPickingEntidadeActivity.this, Manifest.permission.CAMERA);

				if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
					IntentIntegrator integrator = new IntentIntegrator(ArmazemPickingEntidadeActivity.this);
					integrator.addExtra("ASSUME_GS1", true);
					integrator.initiateScan();
				} else {
					AppStatus.Mensagem(ArmazemPickingEntidadeActivity.this, "Deve permitir á aplicação a utilização da Camera!\r\nPoderá fazer isso nas definições do Android.");
				}

			}
		});

		btnFinalizar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("pid enviado:", pid);
				pid = txtIdentifier.getText().toString();
				// Counts the local 'P' lines whose destino matches the identifier; the finalize
				// dialog opens only when at least one exists.
				DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and tipo='P' and destino LIKE " + sqlLiteral(pid) + " order by cast(tabmov.id as REAL) DESC ";
				if (db.getrowCount() > 0) {
					new AlertDialog.Builder(ArmazemPickingEntidadeActivity.this).setTitle("Finalizar / Exportar ?").setMessage("Deseja Enviar para Servidor?\r\nPara exportar para FTP, o mesmo deverá estar configurado.")
							.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {

									Log.d("AlertDialog", "Positive");
									// && binds tighter than ||, so this reads (3bc and server
									// available) or (not 3bc and ftphost reachable).
									if (AppStatus.getInstance(ArmazemPickingEntidadeActivity.this).isServerAvailable() && LoginActivity.dbconnector.startsWith("3bc") || AppStatus.getInstance(ArmazemPickingEntidadeActivity.this).isFtpAvailable(LoginActivity.ftphost) && !LoginActivity.dbconnector.startsWith("3bc")) {

										// Pins the current orientation so a rotation does not
										// recreate the activity while the export task and its
										// progress dialog run. LoginActivity.portrait lets
										// onPostExecute request the same orientation again.
										if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
											setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
											LoginActivity.portrait = 1;
										} else {
											setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
											LoginActivity.portrait = 0;
										}

										// Released in the export task's onPostExecute. mWakeLock
										// counts each acquire, and releaseWakeLock undoes one.
										pullWakeLock();
										// piksede 0 makes the CSV export upload to the primary FTP
										// host. 3bc connectors write the file through ExportaSQL
										// instead.
										piksede = "0";
										if (LoginActivity.dbconnector.startsWith("3bc")) {
											new ExportaSQL().execute();
										} else {
											new ExportDatabaseCSVTask().execute();
										}

									} else {
										Toast.makeText(getApplicationContext(), "Sem ligação ao servidor.", Toast.LENGTH_SHORT).show();
									}

								}
							}).setNegativeButton("Nao", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Log.d("AlertDialog", "Negative");
						}
					}).setNeutralButton(strSede, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The neutral option works only for 3bcsql and sage connectors. It
							// sets piksede to 1, which sends the sage export to ftphost2.
							if ((LoginActivity.dbconnector.startsWith("3bcsql")) || (LoginActivity.dbconnector.startsWith("sage"))) {

								if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
									LoginActivity.portrait = 1;
								} else {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
									LoginActivity.portrait = 0;
								}

								pullWakeLock();

								if (LoginActivity.dbconnector.startsWith("3bc")) {
									piksede = "1";
									new ExportaSQL().execute();
								} else if (LoginActivity.dbconnector.startsWith("sage")) {
									piksede = "1";
									new ExportDatabaseCSVTask().execute();
								}

							}

							Log.d("AlertDialog", "Neutral");
						}
					}).show();

				} else {
					Toast.makeText(getApplicationContext(), "Este Picking não tem linhas a enviar.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnApagar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting the whole picking requires an identifier and a ticked confirmation box
				// in the dialog.
				pid = txtIdentifier.getText().toString();
				Log.d("pid enviado:", pid);
				if (pid.length() > 0) {
					LayoutInflater li = LayoutInflater.from(ArmazemPickingEntidadeActivity.this);
					View dg = li.inflate(R.layout.dialog_checkbox, null);

					c1 = (CheckBox) dg.findViewById(R.id.c1);
					c1.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							checked = isChecked ? 1 : 0;
						}
					});

					AlertDialog.Builder dialog = new AlertDialog.Builder(ArmazemPickingEntidadeActivity.this);
					dialog.setTitle("Comfirmar execução?");

					dialog.setView(dg);

					dialog.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

					dialog.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					final AlertDialog dialog2 = dialog.create();
					dialog2.show();

					// Buttons are rebound after show() so the dialog only closes when handled here
					Button okBtn = dialog2.getButton(DialogInterface.BUTTON_POSITIVE);
					okBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (c1.isChecked()) {

								// savefile(1) writes the lines to an export file first and deletes
								// them from tabmov only afterwards, so a copy remains in the
								// export folder. An IO or SQL error skips the deletion. The
								// spinner and list are then rebuilt.
								savefile(1);
								txtIdentifier.setText("");
								CarregaPickingList();
							}

							else {
								Toast.makeText(getApplicationContext(), "Operação Cancelada.", Toast.LENGTH_LONG).show();
							}
							dialog2.dismiss();
						}
					});

					Button cancelBtn = dialog2.getButton(DialogInterface.BUTTON_NEGATIVE);
					cancelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog2.dismiss();
						}
					});

				} else {
					Toast.makeText(getApplicationContext(), "Erro. Codigo de Documento Vazio", Toast.LENGTH_LONG).show();
				}
			}
		});

		btnInserelinha.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds one tabmov line from the fields. Identifier, quantity and reference are
				// required, and commas in the quantity become dots ('1,5' becomes '1.5').
				pid = txtIdentifier.getText().toString().trim();
				String ref = txtRef.getText().toString().trim(), descricao = txtRef.getText().toString().trim(), referencia = txtRef.getText().toString().trim();
				String qnt = txtQnt.getText().toString().trim().replaceAll(",", "."), tmp = "0", custo = "0", venda = "0";
				// Checks for empty fields.
				try {
					if (pid.length() == 0) {
						Toast.makeText(getApplicationContext(), "Introduza o Identificador", Toast.LENGTH_LONG).show();
						AppStatus.Wrong(ArmazemPickingEntidadeActivity.this);
						return;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				try {
					if (qnt.length() == 0) {
						Toast.makeText(getApplicationContext(), "Introduza a quantidade", Toast.LENGTH_LONG).show();
						AppStatus.Wrong(ArmazemPickingEntidadeActivity.this);
						return;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				try {
					if (ref.length() == 0) {
						Toast.makeText(getApplicationContext(), "Introduza a Referencia", Toast.LENGTH_LONG).show();
						AppStatus.Wrong(ArmazemPickingEntidadeActivity.this);
						return;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				// References longer than 15 characters are parsed as GS1 data. Key 01 replaces the
				// reference. Keys 10 or 230 fill the lot, and 230 wins when both are present. Keys
				// 17 or 15 fill the validity with '20' prepended, and 15 wins.
				String dados = txtRef.getText().toString().trim();
				if (dados.trim().length() > 15) {
					char fnc1 = 12;
					new GS1Code128Data(dados, fnc1);

					if (GS1Code128Data.data.containsKey("01")) {
						txtRef.setText(GS1Code128Data.data.get("01"));
						ref = txtRef.getText().toString().trim();
					}

					if (GS1Code128Data.data.containsKey("10")) {
						inputLote.setText(GS1Code128Data.data.get("10"));
					}
					if (GS1Code128Data.data.containsKey("230")) {
						inputLote.setText(GS1Code128Data.data.get("230"));
					}
					if (GS1Code128Data.data.containsKey("17")) {
						inputValidade.setText("20" + GS1Code128Data.data.get("17"));
					}
					if (GS1Code128Data.data.containsKey("15")) {
						inputValidade.setText("20" + GS1Code128Data.data.get("15"));
					}
					if (GS1Code128Data.data.containsKey("3102")) {
					}
					if (GS1Code128Data.data.containsKey("3103")) {
					}
					if (GS1Code128Data.data.containsKey("21")) {
					}
					if (GS1Code128Data.data.containsKey("30")) {
					}
				}

				descricao = ref.trim();
				referencia = ref.trim();
				// cbas and cbac start as the full reference. With cutting on, 'ABCDEFGHIJ' gives
				// cbas 'ABCDEFG' and cbac 'ABCDEFGH'; references too short to cut keep their full
				// value, so all three patterns can be equal.
				String cbas = ref.trim(), cbac = ref.trim();
				descricao = ref.trim();
				// Truncated barcode variants used when cutting is enabled
				if (cbas.length() > 6 && LoginActivity.cortam.startsWith("S")) {
					cbas = cbas.substring(0, 7);
				}

				if (cbac.length() > 7 && LoginActivity.cortam.startsWith("S")) {
					cbac = cbac.substring(0, 8);
				}

				// Searches the barcode table for the full value or either cut variant; a hit
				// supplies the article code in cbaref. LIKE is used, so '%' or '_' inside a
				// scanned value act as wildcards.
				DatabaseHandler.myquery = "SELECT * FROM tabcba WHERE tabcba.dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and (pidcba LIKE " + sqlLiteral(ref.trim()) + " or pidcba LIKE " + sqlLiteral(cbas) + " or pidcba LIKE " + sqlLiteral(cbac)
						+ " )  ";
				Log.e("Query", DatabaseHandler.myquery);
				HashMap<String, String> cba = db.getCbaDetails();
				if (cba.size() != 0) {
					referencia = cba.get("cbaref");
				}

				// The first query matches only the article code taken from tabcba. The second
				// tries the scanned reference both as pidart and as artcbp, including the cut
				// variants.
				if (referencia != ref) {
					DatabaseHandler.myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and (pidart LIKE " + sqlLiteral(referencia.trim()) + " )  ";
				} else {
					DatabaseHandler.myquery = "SELECT * FROM tabart WHERE tabart.dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and (pidart LIKE " + sqlLiteral(ref.trim()) + " or artcbp LIKE " + sqlLiteral(ref.trim()) + " or artcbp LIKE " + sqlLiteral(cbas) + " or artcbp LIKE "
							+ sqlLiteral(cbac) + " )  ";
				}

				Log.e("Query", DatabaseHandler.myquery);
				HashMap<String, String> product = db.getProductDetails();
				// A found article supplies the description, code and both prices. Otherwise the
				// line keeps the scanned reference as description with prices of '0', and a beep
				// signals the unknown article.
				if (product.size() != 0) {
					descricao = product.get("artdcr");
					referencia = product.get("pidart");
					venda = product.get("artven");
					custo = product.get("artcst");
					AppStatus.Ok(ArmazemPickingEntidadeActivity.this);
				} else {
					AppStatus.Beep(ArmazemPickingEntidadeActivity.this);
				}
				queryValues = new HashMap<String, String>();
				String lote = inputLote.getText().toString().trim();
				String validade = inputValidade.getText().toString().trim();

				// Line value is unit price times quantity: the sale price when clipik starts with
				// '1', the cost otherwise. A negative price or quantity stores '0'. Example: price
				// 2.5 and quantity 4 give '10'. Whichever unit price was used is stored under
				// 'custo'.
				if (clipik.startsWith("1")) {
					if (Float.parseFloat(venda) >= 0 && Float.parseFloat(qnt) >= 0) {
						tmp = String.valueOf(df.format(Float.parseFloat(venda) * Float.parseFloat(qnt)));
					} else {
						tmp = "0";
					}
					queryValues.put("valtotal", tmp.trim().replaceAll(",", "."));
					queryValues.put("custo", venda.trim().replaceAll(",", "."));
				} else {
					if (Float.parseFloat(custo) >= 0 && Float.parseFloat(qnt) >= 0) {
						tmp = String.valueOf(df.format(Float.parseFloat(custo) * Float.parseFloat(qnt)));
					} else {
						tmp = "0";
					}
					queryValues.put("valtotal", tmp.trim().replaceAll(",", "."));
					queryValues.put("custo", custo.trim().replaceAll(",", "."));
				}

				queryValues.put("artigo", ref.trim());
				queryValues.put("descricao", descricao.trim());
				queryValues.put("lote", lote.trim());
				queryValues.put("validade", validade.trim());
				queryValues.put("origem", "Picking");
				queryValues.put("destino", pid.trim());
				queryValues.put("quantidade", qnt.trim().replaceAll(",", "."));
				queryValues.put("tipo", "P");
				queryValues.put("estado", "9");
				queryValues.put("operador", LoginActivity.dbvendedor);
				queryValues.put("dbprofile", LoginActivity.dbprofile);
				queryValues.put("referencia", referencia.trim());
				// The current mode in adicao is passed along with the values, and insertlinhaPik
				// decides how it affects the insert. CarregaLinhas then refreshes the list and
				// total.
				db.insertlinhaPik(queryValues, adicao);

				CarregaLinhas();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});

		// adicao: 0 = Soma, 1 = Reset, 2 = Scanner, 3 = Auto
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Leaving Scanner mode releases its wake lock, and entering it acquires one; both
				// are checked against the old adicao, so the mode holds a single acquire while it
				// is '2'. Every mode resets the quantity to 1 and refocuses an empty reference.
				if (checkedId == R.id.soma) {
					if (adicao.startsWith("2"))
						releaseWakeLock();
					adicao = "0";

					txtQnt.setText("1");
					txtRef.setText("");
					txtRef.requestFocus();
					Toast.makeText(getApplicationContext(), "Soma", Toast.LENGTH_SHORT).show();
				} else if (checkedId == R.id.reset) {
					if (adicao.startsWith("2"))
						releaseWakeLock();
					adicao = "1";

					txtQnt.setText("1");
					txtRef.setText("");
					txtRef.requestFocus();
					Toast.makeText(getApplicationContext(), "Reset", Toast.LENGTH_SHORT).show();
				} else if (checkedId == R.id.scan) {
					if (!adicao.startsWith("2"))
						pullWakeLock();
					adicao = "2";
					txtQnt.setText("1");
					txtRef.setText("");
					txtRef.requestFocus();

					Toast.makeText(getApplicationContext(), "Scanner", Toast.LENGTH_SHORT).show();
				} else {
					if (adicao.startsWith("2"))
						releaseWakeLock();
					adicao = "3";

					txtQnt.setText("1");
					txtRef.setText("");
					txtRef.requestFocus();
					Toast.makeText(getApplicationContext(), "Auto", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The intent's pid is replaced once CarregaPickingList reaches CarregaLinhas, which reads
		// the identifier field instead.
		pid = getIntent().getStringExtra(TAG_PID);
		System.out.println(pid);
		System.out.println("Picking");
		DetalhesPicking = new ArrayList<HashMap<String, String>>();
		CarregaPickingList();
		txtQnt.setText("1");
		txtRef.setText("");
		txtIdentifier.requestFocus();

		lv = getListView();

		lv.setFastScrollEnabled(true);

		// Tapping a row copies its id, quantity, lot, validity and unit cost from the row views
		// into the lin* fields, then offers Somar, Alterar and Eliminar on that row.
		lv.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getting values from selected ListItem
				pidlin = ((TextView) view.findViewById(R.id.codbar)).getText().toString();
				linqnt = ((TextView) view.findViewById(R.id.qnt)).getText().toString();
				linlot = ((TextView) view.findViewById(R.id.lote)).getText().toString();
				linval = ((TextView) view.findViewById(R.id.validade)).getText().toString();
				cstlin = ((TextView) view.findViewById(R.id.cst)).getText().toString();

				// Rows whose id is empty or exactly '*' cannot be changed. Examples: '' and '*'
				// are refused, while '7' and '12' open the dialog.
				if (pidlin.length() <= 1 && (pidlin.length() != 1 || pidlin.startsWith("*"))) {
					Toast.makeText(getApplicationContext(), "Não pode Eliminar. Documento já integrado.", Toast.LENGTH_LONG).show();
				} else {

					LayoutInflater li = LayoutInflater.from(ArmazemPickingEntidadeActivity.this);
					View dg = li.inflate(R.layout.dialog_pikqntlotval, null);

					final EditText etName = (EditText) dg.findViewById(R.id.dquantidade);
					final EditText etLote = (EditText) dg.findViewById(R.id.dlote);
					final EditText etVal = (EditText) dg.findViewById(R.id.dvalidade);

					if (!chk.isChecked()) {
						etLote.setVisibility(View.GONE);
						etVal.setVisibility(View.GONE);
					}

					etName.setHint("Quantidade");
					etLote.setHint("Lote");
					etVal.setHint("Validade");
					etLote.setText(linlot);
					etVal.setText(linval);
					new AlertDialog.Builder(ArmazemPickingEntidadeActivity.this).setTitle("Eliminar / Alterar / Somar ?").setView(dg).setPositiveButton("Somar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							DecimalFormat df = new DecimalFormat("#####.###");
							String strQnt = etName.getText().toString().trim();

							// Somar adds the typed amount to the row's quantity and recomputes the
							// total from its unit cost. Example: row quantity '2', typed '3' and
							// cost '1.5' give quantity '5' and total '7.5'. Entries of six or more
							// characters are refused.
							if (strQnt.length() > 0 && strQnt.length() < 6) {
								String novaqnt = String.valueOf(df.format(Float.parseFloat(linqnt.trim().replaceAll(",", ".")) + Float.parseFloat(strQnt.trim().replaceAll(",", ".")))).replaceAll(",", ".");
								String novototal = String.valueOf(df.format(Float.parseFloat(novaqnt.trim()) * Float.parseFloat(cstlin.trim())));
								queryValues = new HashMap<String, String>();

								queryValues.put("origem", "Picking");
								queryValues.put("destino", pid.trim());
								queryValues.put("quantidade", novaqnt.trim().replaceAll(",", "."));
								queryValues.put("lote", etLote.getText().toString().trim());
								queryValues.put("validade", etVal.getText().toString().trim());
								queryValues.put("tipo", "P");
								queryValues.put("estado", "9");
								queryValues.put("operador", LoginActivity.dbvendedor);
								queryValues.put("dbprofile", LoginActivity.dbprofile);
								queryValues.put("valtotal", novototal.trim().replaceAll(",", "."));

								db.alteralinhaPik(queryValues, pidlin);
								CarregaLinhas();
							} else {
								Toast.makeText(getApplicationContext(), "Quantidade inválida.", Toast.LENGTH_LONG).show();
							}
						}
					}).setNeutralButton("Alterar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Alterar replaces the quantity, or keeps the old one when the entry
							// is empty or six characters or longer. It always rewrites lot,
							// validity and total.
							String strQnt = etName.getText().toString().trim();
							String novaqnt = "0";
							if (strQnt.length() > 0 && strQnt.length() < 6) {
								novaqnt = etName.getText().toString().trim().replaceAll(",", ".");
							} else {
								novaqnt = linqnt.trim();
							}

							String novototal = String.valueOf(df.format(Float.parseFloat(novaqnt.trim()) * Float.parseFloat(cstlin.trim())));
							queryValues = new HashMap<String, String>();

							queryValues.put("origem", "Picking");
							queryValues.put("destino", pid.trim());
							queryValues.put("quantidade", novaqnt.trim().replaceAll(",", "."));
							queryValues.put("lote", etLote.getText().toString().trim());
							queryValues.put("validade", etVal.getText().toString().trim());
							queryValues.put("tipo", "P");
							queryValues.put("estado", "9");
							queryValues.put("operador", LoginActivity.dbvendedor);
							queryValues.put("dbprofile", LoginActivity.dbprofile);
							queryValues.put("valtotal", novototal.trim().replaceAll(",", "."));

							db.alteralinhaPik(queryValues, pidlin);
							CarregaLinhas();
						}
					}).setNegativeButton("Eliminar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							// Deletes only this row, identified by profile, picking and row id.
							db.deletelinhaMov(LoginActivity.dbprofile, pid, pidlin);
							CarregaLinhas();
						}
					}).show();
				}

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Opens the on-screen pad labelled after posicao and writes the typed value back into that
	 * field. An identifier also loads its lines, a reference only refocuses, and a quantity
	 * inserts the line at once.
	 */
	private void tecladonumerico() {
		NumPadActivity np = new NumPadActivity();
		if (posicao == 1) {
			np.setAdditionalText("Identificador");
		} else if (posicao == 2) {
			np.setAdditionalText("Referencia");
		} else if (posicao == 3) {
			np.setAdditionalText("Quantidade");
		}

		np.show(ArmazemPickingEntidadeActivity.this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {

			@Override
			public String numPadInputValue(String payload) {
				if (posicao == 1) {
					txtIdentifier.setText(payload);
					CarregaLinhas();
					txtRef.requestFocus();
				} else if (posicao == 2) {
					txtRef.setText(payload);
					txtRef.requestFocus();
				} else if (posicao == 3) {
					txtQnt.setText(payload);
					btnInserelinha.performClick();
				}
				return null;
			}

			@Override
			public String numPadCanceled() {
				Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
				return null;
			}
		});
	}

	private void lancaref() {
		Log.e("Add", adicao);

		// Checks all fields.
		if (txtIdentifier.getText().toString().length() == 0) {
			// A missing identifier only warns and refocuses; it does not stop the reference
			// handling below.
			Toast.makeText(getApplicationContext(), "Falta preencher o Codigo do Picking.", Toast.LENGTH_LONG).show();

			AppStatus.Wrong(ArmazemPickingEntidadeActivity.this);

			new Handler().postDelayed(new Runnable() {
				public void run() {
					txtIdentifier.requestFocus();
				}
			}, 200);
		}
		if (txtRef.getText().toString().length() == 0) {
			Toast.makeText(getApplicationContext(), "Falta preencher a Referência.", Toast.LENGTH_LONG).show();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					txtRef.selectAll();
				}
			}, 200);
		} else {
			String dados = txtRef.getText().toString().trim();
			// Values longer than 13 characters are treated as GS1 data. Keys 3102 and 3103 carry
			// quantities with two and three implied decimals: '001250' under 3102 gives 12.5, and
			// under 3103 gives 1.25.
			if (dados.trim().length() > 13) {

				char fnc1 = 12;
				new GS1Code128Data(dados, fnc1);

				if (GS1Code128Data.data.containsKey("01")) {
					txtRef.setText(GS1Code128Data.data.get("01"));
				}
				if (GS1Code128Data.data.containsKey("10")) {
					inputLote.setText(GS1Code128Data.data.get("10"));
				}
				if (GS1Code128Data.data.containsKey("230")) {
					inputLote.setText(GS1Code128Data.data.get("230"));
				}
				if (GS1Code128Data.data.containsKey("17")) {
					inputValidade.setText("20" + GS1Code128Data.data.get("17"));
				}
				if (GS1Code128Data.data.containsKey("15")) {
					inputValidade.setText("20" + GS1Code128Data.data.get("15"));
				}
				if (GS1Code128Data.data.containsKey("3102")) {
					txtQnt.setText(String.valueOf(Float.parseFloat(GS1Code128Data.data.get("3102")) / 100));
				}
				if (GS1Code128Data.data.containsKey("3103")) {
					txtQnt.setText(String.valueOf(Float.parseFloat(GS1Code128Data.data.get("3103")) / 1000));
				}
				if (GS1Code128Data.data.containsKey("21")) {

				}
				if (GS1Code128Data.data.containsKey("30")) {
				}
			} else {
				// Short codes carry no lot or validity, so values left from an earlier GS1 scan
				// are cleared.
				inputLote.setText("");
				inputValidade.setText("");
			}
			// Sums the quantity already on this picking for lines matching the reference as artigo
			// or referencia with the same lot. The lot test is exact, so an empty lot only matches
			// empty lots.
			DatabaseHandler.myquery = "select sum(quantidade) as qnt from tabmov where (artigo=" + sqlLiteral(txtRef.getText().toString().trim()) + " or referencia=" + sqlLiteral(txtRef.getText().toString().trim()) + ") and lote="
					+ sqlLiteral(inputLote.getText().toString().trim()) + " and tipo='P' and destino=" + sqlLiteral(txtIdentifier.getText().toString().trim()) + " and dbprofile=" + sqlLiteral(LoginActivity.dbprofile) + " ";
			Log.e("Query", DatabaseHandler.myquery);
			HashMap<String, String> count = db.getSumQntPik();
			String conta = "0";
			if (count.size() != 0) {
				conta = count.get("qnt");
			}

			txconta.setText(conta);

			if (chk.isChecked() == true) {
				if (inputLote.getText().toString().length() == 0) {
					new android.os.Handler().postDelayed(new Runnable() {
						public void run() {
							inputLote.requestFocus();
						}
					}, 200);
				} else {
					if (inputValidade.getText().toString().length() == 0) {
						new android.os.Handler().postDelayed(new Runnable() {
							public void run() {
								inputValidade.requestFocus();
							}
						}, 200);
					} else {
						if (adicao.startsWith("0") || adicao.startsWith("1")) {
							new android.os.Handler().postDelayed(new Runnable() {
								public void run() {
									txtQnt.requestFocus();
								}
							}, 200);

						} else {
							new android.os.Handler().postDelayed(new Runnable() {
								public void run() {
									btnInserelinha.requestFocus();
								}
							}, 200);

						}
					}
				}

			} else {
				if ((adicao.startsWith("0") || adicao.startsWith("1"))) {
					new android.os.Handler().postDelayed(new Runnable() {
						public void run() {
							txtQnt.requestFocus();
						}
					}, 200);
				} else {
					btnInserelinha.performClick();
					new Handler().post(new Runnable() {
						public void run() {
							txtRef.setText("");
							txtRef.requestFocus();
						}
					});

				}
			}
		}

	}

	// Response from Scan Bar Code Activity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A scanner result puts the code into the reference and runs the normal reference
		// handling. Other results go to the superclass, and result code 100 restarts this activity
		// with its original intent.
		final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (result != null) {
			String eanCode = result.getContents();
			txtRef.setText(eanCode);
			lancaref();

		} else {
			super.onActivityResult(requestCode, resultCode, intent);
			if (resultCode == 100) {
				Intent intent1 = getIntent();
				finish();
				startActivity(intent1);
			}
		}
	}

	/**
	 * Reloads the lines of the current identifier, shows their summed value in pikval, rebuilds
	 * the list adapter and returns the loaded list.
	 */
	private ArrayList<HashMap<String, String>> CarregaLinhas() {

		pid = txtIdentifier.getText().toString();
		DatabaseHandler.myquery = "SELECT * FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and tipo='P' and destino LIKE " + sqlLiteral(pid) + " order by cast(tabmov.id as REAL) DESC ";
		Log.e("AAA", DatabaseHandler.myquery);
		list = null;
		// senddata is passed to getLinhasMov and also decides below whether the adapter is
		// replaced.
		list = db.getLinhasMov(senddata);

		if (list.size() != 0) {

			HashMap<String, String> pikt = new HashMap<String, String>();
			DatabaseHandler.myquery = "SELECT sum(valtotal) as valtotal FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and tipo='P' and destino LIKE " + sqlLiteral(pid) + " ";
			pikt = db.getTotalPicking();
			if (pikt.size() != 0) {
				try {
					pikval.setText(pikt.get("valtotal"));
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}

			// senddata is 1 only while ExportaSQL runs this from onPostExecute, which sets the
			// adapter itself.
			if (senddata != 1) {
				// Maps the row fields to views, including the total and the unit cost that a row
				// tap reads back as cstlin.
				adapter = new ListAdapter2Cor(ArmazemPickingEntidadeActivity.this, list, R.layout.list_picking_lote, new String[] { "id", "movref", "movdcr", "movqnt", "movlot", "movval", "valtotal", "custo" },
						new int[] { R.id.codbar, R.id.ref, R.id.dcr, R.id.qnt, R.id.lote, R.id.validade, R.id.tot, R.id.cst });

				setListAdapter(adapter);
				senddata = 0;

				// After 200 ms, every mode resets the quantity to 1, clears reference, lot and
				// validity, and focuses the reference ready for the next scan.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (adicao.startsWith("2") || adicao.startsWith("3")) {
							txtQnt.setText("1");
							txtRef.setText("");
							inputLote.setText("");
							inputValidade.setText("");
							txtRef.requestFocus();
						}
						if (adicao.startsWith("0") || adicao.startsWith("1")) {
							txtQnt.setText("1");
							txtRef.setText("");
							inputLote.setText("");
							inputValidade.setText("");
							txtRef.requestFocus();

						}

					}
				}, 200);

			}
		} else {
			// An empty picking gets an adapter without total and cost columns, and the delayed
			// reset focuses the identifier instead of the reference.
			adapter = new ListAdapter2Cor(ArmazemPickingEntidadeActivity.this, list, R.layout.list_picking_lote, new String[] { "id", "movref", "movdcr", "movqnt", "movlot", "movval" }, new int[] { R.id.codbar, R.id.ref, R.id.dcr, R.id.qnt,
					R.id.lote, R.id.validade });
			setListAdapter(adapter);

			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (adicao.startsWith("2") || adicao.startsWith("3")) {
						txtQnt.setText("1");
						txtRef.setText("");
						inputLote.setText("");
						inputValidade.setText("");
						txtIdentifier.requestFocus();
					}
					if (adicao.startsWith("0") || adicao.startsWith("1")) {
						txtQnt.setText("1");
						txtRef.setText("");
						inputLote.setText("");
						inputValidade.setText("");
						txtIdentifier.requestFocus();
					}

				}
			}, 200);
		}
		return list;
	}

	/**
	 * Fills the spinner with the identifiers of local 'P' documents, then reloads the lines of
	 * whatever identifier is in the field. When no document exists, the spinner keeps its old
	 * adapter.
	 */
	private List<String> CarregaPickingList() {
		Log.e("Lista2", txtIdentifier.getText().toString().trim());
		Log.e("PL", "Vou carregar Picking List");
		// Only a filter condition is set here, not a full statement.
		DatabaseHandler.myquery = "tipo='P' and dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile);
		List<String> piklist = db.getTagPiking();

		if (piklist.size() != 0) {
			CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(this, piklist);
			lista.setAdapter(customSpinnerAdapter);
			Log.e("PL", "Carreguei o Picking List");
		}
		Log.e("Lista3", txtIdentifier.getText().toString().trim());
		CarregaLinhas();
		return piklist;
	}

	/**
	 * Loads the remote list of picking ids over HTTP (the 'id' of each entry in the 'lista' array)
	 * into ArrayID and shows them in the spinner. Only a success value of 1 refills ArrayID.
	 */
	class LoadPickingList extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemPickingEntidadeActivity.this);
			pDialog.setMessage("A actualizar Lista...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(TAG_PID, ""));
			params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
			params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
			params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
			params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
			params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));
			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(MainScreenActivity.url_all_detalhespik, "GET", params);

			Log.d("Estou aqui", pid);
			Log.d("Lista Piking a chegar: ", json.toString());

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					ArrayID = new ArrayList<String>();
					detalhes = null;
					detalhes = json.getJSONArray("lista");

					for (int i = 0; i < detalhes.length(); i++) {
						JSONObject c = detalhes.getJSONObject(i);

						String id = c.getString("id");

						ArrayID.add(id);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 **/
		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
					ArrayAdapter<String> dangerousTypeList = new ArrayAdapter<String>(ArmazemPickingEntidadeActivity.this, R.layout.spinner, ArrayID);

					lista.setAdapter(dangerousTypeList);
					// The adapter keeps the old list object, so assigning a fresh list here does
					// not empty the spinner.
					ArrayID = new ArrayList<String>();
				}
			});

		}

	}

	class Enviadados extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemPickingEntidadeActivity.this);
			pDialog.setMessage("A Enviar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});

		}

	}

	/**
	 * Fetches one picking's lines from the remote service for the current identifier and shows
	 * pidlin, ref, dcr and qnt in the list_picking layout. DetalhesPicking is replaced before
	 * parsing, so a response whose success is not 1 leaves the list empty.
	 */
	class LoadDetalhesPicking extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemPickingEntidadeActivity.this);
			pDialog.setMessage("A actualizar Lista...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			pid = txtIdentifier.getText().toString();
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(TAG_PID, pid));
			params.add(new BasicNameValuePair("empresa", LoginActivity.empresa));
			params.add(new BasicNameValuePair("dbserver", LoginActivity.dbserver));
			params.add(new BasicNameValuePair("dbuser", LoginActivity.dbuser));
			params.add(new BasicNameValuePair("dbpass", LoginActivity.dbpass));
			params.add(new BasicNameValuePair("dbdatabase", LoginActivity.dbdatabase));
			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(MainScreenActivity.url_all_detalhespik, "GET", params);

			Log.d("Estou aqui", pid);
			Log.d("Pik a chegar:", json.toString());

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				DetalhesPicking = new ArrayList<HashMap<String, String>>();

				if (success == 1) {
					detalhes = null;
					detalhes = json.getJSONArray(TAG_DETALHES);

					int i = 0;
					for (i = 0; i < detalhes.length(); i++) {
						JSONObject c = detalhes.getJSONObject(i);

						// Storing each json item in variable
						String pidlin = c.getString(TAG_PIDLIN);
						String ref = c.getString(TAG_REF);
						String dcr = c.getString(TAG_DCR);
						String qnt = c.getString(TAG_QNT);

						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TAG_PIDLIN, pidlin);
						map.put(TAG_REF, ref);
						map.put(TAG_DCR, dcr);
						map.put(TAG_QNT, qnt);

						DetalhesPicking.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 **/
		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
					// Updating parsed JSON data into ListView
					adapter = new ListAdapter2Cor(ArmazemPickingEntidadeActivity.this, DetalhesPicking, R.layout.list_picking, new String[] { TAG_PIDLIN, TAG_REF, TAG_DCR, TAG_QNT }, new int[] { R.id.codbar, R.id.ref, R.id.dcr,
							R.id.qnt });

					setListAdapter(adapter);
				}
			});

		}

	}

	/**
	 * Reads one picking's lines through SqlHandler. When there are none, it adds a single row
	 * described as 'SEM LINHAS', so the list shows a message instead of nothing.
	 */
	class LoadDetalhesPickingSQL extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemPickingEntidadeActivity.this);
			pDialog.setMessage("A actualizar Lista...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// pid é a seriel do picking
			pid = txtIdentifier.getText().toString();
			sqldb = new SqlHandler();

			DetalhesPicking = null;
			DetalhesPicking = sqldb.getPickingDetalhes(pid);

			if (DetalhesPicking.isEmpty()) {
				HashMap<String, String> map = new HashMap<String, String>();

				map.put("LIN_REQ", "");
				map.put("LIN_QNT", "");
				map.put("LIN_DCR", "SEM LINHAS");
				map.put("ART_REF", "");
				map.put("LIN_NUM", "");

				DetalhesPicking.add(map);

			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 **/
		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
					adapter = new ListAdapter2Cor(ArmazemPickingEntidadeActivity.this, DetalhesPicking, R.layout.list_picking, new String[] { "LIN_REQ", "LIN_REF", "LIN_DCR", "LIN_QNT" }, new int[] { R.id.codbar, R.id.ref, R.id.dcr,
							R.id.qnt });

					setListAdapter(adapter);
				}
			});
		}

	}

	/**
	 * Fetches picking ids through SqlHandler and shows them in the spinner. The fresh ArrayID
	 * assigned afterwards does not affect the adapter, which holds the fetched list.
	 */
	class LoadPickingListSQL extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemPickingEntidadeActivity.this);
			pDialog.setMessage("A actualizar Lista...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			sqldb = new SqlHandler();
			ArrayID = new ArrayList<String>();
			ArrayID = sqldb.getListPicking();
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 **/
		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
					CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(ArmazemPickingEntidadeActivity.this, ArrayID);

					lista.setAdapter(customSpinnerAdapter);
					ArrayID = new ArrayList<String>();
				}
			});

		}

	}

	/**
	 * Releases the Scanner-mode wake lock before closing, since that mode holds one acquire while
	 * adicao is '2'.
	 */
	@Override
	public void onBackPressed() {
		if (adicao.startsWith("2"))
			releaseWakeLock();
		finish();
	}

	/**
	 * Opens the date fragment at the date already in the field when it has at least ten characters
	 * in yyyy-MM-dd layout, otherwise at today. The month is reduced by one because the picker
	 * counts months from 0, so month digits '03' become 2.
	 */
	private void showDatePicker() {
		DatePickerFragment date = new DatePickerFragment();
		Bundle args = new Bundle();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		// Start from the date already entered, otherwise from today
		if (inputValidade.getText().toString().trim().length() >= 10) {
			if (dt == 1) {
				args.putInt("year", (Integer.parseInt(inputValidade.getText().toString().substring(0, 4))));
				args.putInt("month", (Integer.parseInt(inputValidade.getText().toString().substring(5, 7)) - 1));
				args.putInt("day", (Integer.parseInt(inputValidade.getText().toString().substring(8, 10))));
			} else {
				args.putInt("year", (Integer.parseInt(inputValidade.getText().toString().substring(0, 4))));
				args.putInt("month", (Integer.parseInt(inputValidade.getText().toString().substring(5, 7)) - 1));
				args.putInt("day", (Integer.parseInt(inputValidade.getText().toString().substring(8, 10))));
			}

		} else {
			String tmpdata = sdf.format(new Date());

			args.putInt("year", (Integer.parseInt(tmpdata.substring(0, 4))));
			args.putInt("month", (Integer.parseInt(tmpdata.substring(5, 7)) - 1));
			args.putInt("day", (Integer.parseInt(tmpdata.substring(8, 10))));
		}
		date.setArguments(args);
		/**
		 * Set Call back to capture selected date
		 */
		date.setCallBack(ondate);
		date.show(getFragmentManager(), "Date Picker");
	}

	/**
	 * Receives the chosen date with a zero-based month and writes it as yyyy-MM-dd with a
	 * two-digit month and day. Example: mes 8 and dia 5 give '09' and '05', and mes 9 gives '10'.
	 */
	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int ano, int mes, int dia) {
			String mes2 = "";
			String dia2 = "";
			if (mes < 9) {
				mes2 = "0" + String.valueOf(mes + 1);
			} else {
				mes2 = String.valueOf(mes + 1);
			}
			if (dia < 10) {
				dia2 = "0" + String.valueOf(dia);
			} else {
				dia2 = String.valueOf(dia);
			}
			String Data = ano + "-" + mes2 + "-" + dia2;

			// When opened from the validity field (dt 1), a line with reference, lot and quantity
			// filled is inserted straight away. Otherwise focus moves to the first missing of lot
			// or quantity.
			if (dt == 1) {

				inputValidade.setText(Data);
				if (txtRef.getText().toString().trim().length() > 0 && inputLote.getText().toString().length() > 0 && txtQnt.getText().toString().length() > 0) {
					btnInserelinha.performClick();
					new android.os.Handler().postDelayed(new Runnable() {
						public void run() {
							txtRef.requestFocus();
						}
					}, 200);
				} else {
					if (inputLote.getText().toString().length() == 0) {
						new android.os.Handler().postDelayed(new Runnable() {
							public void run() {
								inputLote.selectAll();
							}
						}, 200);
					} else {
						if (txtQnt.getText().toString().length() == 0) {
							new android.os.Handler().postDelayed(new Runnable() {
								public void run() {
									txtQnt.selectAll();
								}
							}, 200);
						} else {
							btnInserelinha.requestFocus();
						}
					}
				}
			} else {
				// Otherwise the date is only written and the current focus is cleared.
				inputValidade.setText(Data);
				View currentFocus = getCurrentFocus();

				if (currentFocus != null) {
					currentFocus.clearFocus();
				}
			}

		}
	};

	/**
	 * Spinner adapter over a list of picking ids, where each item id is its position. Each call
	 * builds a fresh black TextView without reusing convertView. The closed view is centred with
	 * an expand icon; the drop-down rows are larger and vertically centred.
	 */
	class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
		private final Context activity;
		private List<String> items;

		public CustomSpinnerAdapter(Context context, List<String> items2) {
			this.items = items2;
			activity = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView v = new TextView(ArmazemPickingEntidadeActivity.this);
			v.setPadding(10, 5, 10, 5);
			v.setTextSize(18);
			v.setGravity(Gravity.CENTER_VERTICAL);
			v.setText(items.get(position));
			v.setTextColor(Color.parseColor("#000000"));

			return v;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v = new TextView(ArmazemPickingEntidadeActivity.this);
			v.setGravity(Gravity.CENTER);
			v.setPadding(10, 5, 10, 5);
			v.setTextSize(16);
			v.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
			v.setText(items.get(position));
			v.setTextColor(Color.parseColor("#000000"));

			return v;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_picking, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Menu entries reuse the button handlers through performClick, so they go through the same
	 * checks.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.action_Apaga:
			btnApagar.performClick();
			return true;

		case R.id.action_Scan:
			btnScan.performClick();
			return true;

		case R.id.action_Keys:
			if (keys == 0) {
				tecladonumerico();
			} else {
				keys = 0;
			}
			return true;

		// Inserting from the menu also clears and refocuses the reference afterwards, as the Enter
		// path on the quantity does.
		case R.id.action_Lanca:
			btnInserelinha.performClick();
			new Handler().post(new Runnable() {
				public void run() {
					txtRef.setText("");
					txtRef.requestFocus();
				}
			});
			return true;

		case R.id.action_Envia:
			btnFinalizar.performClick();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Creates the dim-screen wake lock on first use, then acquires it. The same lock serves
	 * Scanner mode and the export tasks.
	 */
	public void pullWakeLock() {
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		if (mWakeLock == null) mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
	}

	// should remember to call release wake lock eventually, or your battery/CPU will never sleep.

	public void releaseWakeLock() {
		// mWakeLock exists only after a first pullWakeLock, so this must never run before one.
		mWakeLock.release();
	}

	protected PowerManager.WakeLock mWakeLock;

	/**
	 * Quotes a value as an SQLite string literal, with single quotes around it and embedded quotes
	 * doubled: a'b becomes 'a''b'. A null becomes the text 'null' through String.valueOf.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Turns null or empty input into a single space; other values are returned unchanged.
	 */
	public static String replaceNull(String dado) {
		String saux = dado;

		if (saux == null || saux.isEmpty()) {
			saux = " ";
		}

		return saux;
	}

	/**
	 * Writes the picking's lines to a fixed-width text file in the background, then uploads it by
	 * FTP from onPostExecute. After a successful upload it asks whether to delete the lines. It
	 * also releases the wake lock taken by the finalize dialog.
	 */
	class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
		private final ProgressDialog dialog = new ProgressDialog(ArmazemPickingEntidadeActivity.this);

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("A Exportar...");
			this.dialog.show();
		}

		@Override
		protected Boolean doInBackground(final String... args) {
			backupDir = new File(LoginActivity.PATH_BACKUP);
			if (!backupDir.exists()) {
				backupDir.mkdirs();
			}

			exportDir = new File(LoginActivity.PATH_EXPORT);
			if (!exportDir.exists()) {
				exportDir.mkdirs();
			}
			SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
			Date currentTime = Calendar.getInstance().getTime();
			String data = spf.format(currentTime);
			// The file name is the identifier with backslash, slash, colon, asterisk, question
			// mark, double quote, angle brackets, bar and exclamation mark replaced by '-',
			// followed by '_', a yyyy-MM-dd HH-mm-ss timestamp and '.txt'. Identifier 'A/B' gives
			// 'A-B_' plus the timestamp.
			Log.e("Ficheiro", txtIdentifier.getText().toString().replaceAll("[\\\\/:*?\"<>|!]", "-") + "_" + data + "." + "txt");
			ficheiro = txtIdentifier.getText().toString().replaceAll("[\\\\/:*?\"<>|!]", "-") + "_" + data + "." + "txt";
			file = new File(exportDir, ficheiro);
			Cursor curCSV = null;
			FileWriter fwriter = null;
			try {
				// Selects lines by the pid field, which the finalize handler set from the
				// identifier, newest id first.
				DatabaseHandler.myquery = "SELECT artigo,quantidade,lote,validade FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and tipo='P' and destino LIKE " + sqlLiteral(pid) + " order by cast(tabmov.id as REAL) DESC ";
				Log.e("SQL", DatabaseHandler.myquery);

				curCSV = db.getCurPiking();

				file.createNewFile();
				if ("txt" == "txt") {
					fwriter = new FileWriter(file);

					while (curCSV.moveToNext()) {
						// Each record is the article padded to 20 characters, the quantity
						// right-aligned in 10 with two decimals, the lot padded to 20 and the
						// validity padded to 10, ended by CRLF. Quantity '3' becomes six spaces
						// then '3.00'; the decimal mark follows the default locale.
						fwriter.append(String.format("%-20s", curCSV.getString(0))).append("");
						fwriter.append(String.format("%10.2f", Float.parseFloat(curCSV.getString(1)))).append(String.format("%-20s", curCSV.getString(2))).append("");
						fwriter.append(String.format("%-10s", curCSV.getString(3))).append("\r\n");
					}
					fwriter.flush();
					fwriter.close();
				} else {
					CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
					csvWrite.writeNext(curCSV.getColumnNames());
					while (curCSV.moveToNext()) {
						String arrStr[] = { curCSV.getString(0), curCSV.getString(1), curCSV.getString(2), curCSV.getString(3) };
						csvWrite.writeNext(arrStr);
					}
					csvWrite.close();
				}
				curCSV.close();
				return true;
			} catch (SQLException sqlEx) {
				Log.e("ArmazemPickingActivity", sqlEx.getMessage(), sqlEx);
				return false;
			} catch (IOException e2) {
				Log.e("ArmazemPickingActivity", e2.getMessage(), e2);
				return false;
			} finally {
				if (fwriter != null) {
					try {
						fwriter.close();
					} catch (IOException e3) {
						Log.e("ArmazemPickingActivity", e3.getMessage(), e3);
					}
				}
				if (curCSV != null) {
					curCSV.close();
				}
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			if (success) {
				boolean enviado = true;

				// The Sede export goes only to ftphost2. The normal export tries ftphost first,
				// then falls back to the host part of dbserver.
				if (piksede.startsWith("1")) {
					if (AppStatus.getInstance(ArmazemPickingEntidadeActivity.this).isFtpAvailable(LoginActivity.ftphost2)) {
						try {
							putftp(LoginActivity.ftphost2, "picking", LoginActivity.ftpuser, LoginActivity.ftppass, ficheiro);
						} catch (IOException e) {
							e.printStackTrace();
							enviado = false;
							AppStatus.Mensagem(ArmazemPickingEntidadeActivity.this, "Erro ao enviar para o servidor.");
						}

					} else {
						Toast.makeText(ArmazemPickingEntidadeActivity.this, "Não foi possivél ligar ao Servidor", Toast.LENGTH_LONG).show();
					}

				} else {

					if (AppStatus.getInstance(ArmazemPickingEntidadeActivity.this).isFtpAvailable(LoginActivity.ftphost)) {
						try {
							putftp(LoginActivity.ftphost, "picking", LoginActivity.ftpuser, LoginActivity.ftppass, ficheiro);
						} catch (IOException e) {
							e.printStackTrace();
							enviado = false;
							AppStatus.Mensagem(ArmazemPickingEntidadeActivity.this, "Erro ao enviar para o servidor.");
						}

					} else if (AppStatus.getInstance(ArmazemPickingEntidadeActivity.this).isFtpAvailable(LoginActivity.dbserver)) {

						try {
							// Host part of "host:port"
							String delim = "[:]";

							String[] temp = LoginActivity.dbserver.split(delim);
							putftp(temp[0], "picking", LoginActivity.ftpuser, LoginActivity.ftppass, ficheiro);
						} catch (IOException e) {
							e.printStackTrace();
							enviado = false;
							AppStatus.Mensagem(ArmazemPickingEntidadeActivity.this, "Erro ao enviar para o servidor.");
						}

					} else {
						Toast.makeText(ArmazemPickingEntidadeActivity.this, "Não foi possivél ligar ao Servidor", Toast.LENGTH_LONG).show();
					}

				}

				if (enviado) AppStatus.Ok(ArmazemPickingEntidadeActivity.this); else AppStatus.Wrong(ArmazemPickingEntidadeActivity.this);
			} else {
				Toast.makeText(ArmazemPickingEntidadeActivity.this, "Falhou a exportação para o SDCARD.\r\nNão foi possivel exportar, verifique se a aplicação tem permissões de escrita.", Toast.LENGTH_LONG).show();
				AppStatus.Wrong(ArmazemPickingEntidadeActivity.this);
			}

			// Releases the acquire made by the finalize dialog whether the export or upload
			// succeeded or failed.
			releaseWakeLock();
			if (LoginActivity.portrait == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

		}
	}

	/**
	 * Export used for 3bc connectors. It writes the text file through savefile without deleting
	 * lines, then reloads the list with senddata set, so the adapter is replaced here rather than
	 * in CarregaLinhas.
	 */
	class ExportaSQL extends AsyncTask<String, Void, Boolean> {
		private final ProgressDialog dialog = new ProgressDialog(ArmazemPickingEntidadeActivity.this);

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("A Enviar para o servidor...");
			this.dialog.show();
		}

		@Override
		protected Boolean doInBackground(final String... args) {
			// limpar 0 keeps the lines. The lines are reloaded in onPostExecute.
			exportOk = true;
			savefile(0);
			return exportOk;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			senddata = 1;
			CarregaLinhas();

			if (success == true) {
				adapter = new ListAdapter2Cor(ArmazemPickingEntidadeActivity.this, list, R.layout.list_picking_lote, new String[] { "id", "movref", "movdcr", "movqnt", "movlot", "movval" }, new int[] { R.id.codbar, R.id.ref, R.id.dcr,
						R.id.qnt, R.id.lote, R.id.validade });
				setListAdapter(adapter);
				// A successful export clears the identifier field; the lines themselves stay in
				// tabmov.
				txtIdentifier.setText("");

			} else {
				adapter = new ListAdapter2Cor(ArmazemPickingEntidadeActivity.this, list, R.layout.list_picking_lote, new String[] { "id", "movref", "movdcr", "movqnt", "movlot", "movval" }, new int[] { R.id.codbar, R.id.ref, R.id.dcr,
						R.id.qnt, R.id.lote, R.id.validade });
				setListAdapter(adapter);
				Toast.makeText(ArmazemPickingEntidadeActivity.this, "Erro ao enviar para o servidor.", Toast.LENGTH_LONG).show();

			}
			if (success) AppStatus.Ok(ArmazemPickingEntidadeActivity.this); else AppStatus.Wrong(ArmazemPickingEntidadeActivity.this);
			senddata = 0;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (adicao.startsWith("2") || adicao.startsWith("3")) {
						txtQnt.setText("1");
						txtRef.setText("");
						txtRef.requestFocus();
					}
					if (adicao.startsWith("0") || adicao.startsWith("1")) {
						txtQnt.setText("1");
						txtRef.setText("");
						txtRef.requestFocus();
					}

				}
			}, 200);
			// Releases the acquire taken by the finalize dialog.
			releaseWakeLock();
			if (LoginActivity.portrait == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

		}
	}

	/**
	 * Writes the current picking (the pid field) to a new timestamped file in the export folder,
	 * using the same name and record layout as ExportDatabaseCSVTask. limpar 1 then deletes the
	 * picking's lines from tabmov. Settings are reloaded first when dbserver is empty.
	 */
	public void savefile(int limpar) {
		if (LoginActivity.dbserver.length() == 0) {
			SharedPref.getPref(this);
		}
		backupDir = new File(LoginActivity.PATH_BACKUP);
		if (!backupDir.exists()) {
			backupDir.mkdirs();
		}

		exportDir = new File(LoginActivity.PATH_EXPORT);
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}
		SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		Date currentTime = Calendar.getInstance().getTime();
		String data = spf.format(currentTime);

		ficheiro = txtIdentifier.getText().toString().replaceAll("[\\\\/:*?\"<>|!]", "-") + "_" + data + "." + "txt";
		file = new File(exportDir, ficheiro);
		try {
			DatabaseHandler.myquery = "SELECT artigo,quantidade,lote,validade FROM tabmov WHERE dbprofile LIKE " + sqlLiteral(LoginActivity.dbprofile) + " and tipo='P' and destino LIKE " + sqlLiteral(pid)
					+ " order by cast(tabmov.id as REAL) DESC ";
			Log.e("SQL", DatabaseHandler.myquery);

			Cursor curCSV = db.getCurPiking();

			file.createNewFile();
			if ("txt" == "txt") {
				FileWriter fwriter = new FileWriter(file);

				while (curCSV.moveToNext()) {
					fwriter.append(String.format("%-20s", curCSV.getString(0))).append("");
					fwriter.append(String.format("%10.2f", Float.parseFloat(curCSV.getString(1)))).append(String.format("%-20s", curCSV.getString(2))).append("");
					fwriter.append(String.format("%-10s", curCSV.getString(3))).append("\r\n");
				}
				fwriter.flush();
				fwriter.close();
			} else {
				CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
				csvWrite.writeNext(curCSV.getColumnNames());
				while (curCSV.moveToNext()) {
					String arrStr[] = { curCSV.getString(0), curCSV.getString(1), curCSV.getString(2), curCSV.getString(3) };
					csvWrite.writeNext(arrStr);
				}
				csvWrite.close();
			}

			curCSV.close();
			// Deletion runs only after the file is written and closed; an exception before this
			// point skips it.
			if (limpar == 1) {
				db.deletedocMovPik(LoginActivity.dbprofile, pid);
			}
		} catch (SQLException sqlEx) {
			Log.e("ArmazemPickingActivity", sqlEx.getMessage(), sqlEx);
		} catch (IOException e2) {
			Log.e("ArmazemPickingActivity", e2.getMessage(), e2);
			// Only IO failures clear exportOk; an SQLException is logged and the export still
			// counts as successful.
			exportOk = false;
		}
	}
	// Método para enviar ficheiros por FTP
	public void putftp(String hostname, String dir, String username, String password, String filename) throws IOException {
		// Connects with a 5000 ms timeout, switches to passive mode, logs in and sets binary type,
		// then uploads the local export file under the same name. Any IO error during that setup
		// disconnects and rethrows.
		FTPClient mFTPClient = new FTPClient();
		FTPClientConfig ftpco = new FTPClientConfig();
		mFTPClient.setConnectTimeout(5000);
		mFTPClient.configure(ftpco);
		mFTPClient.connect(hostname);
		try {
			mFTPClient.enterLocalPassiveMode();
			mFTPClient.login(username, password);

			mFTPClient.setControlEncoding("UTF-8");
			mFTPClient.setAutodetectUTF8(true);
			mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
		} catch (IOException e) {
			mFTPClient.disconnect();
			throw e;
		}
		// getReplyCode returns the reply to the last command sent, here the file type change.
		int reply = mFTPClient.getReplyCode();
		if (!FTPReply.isPositiveCompletion(reply)) {
			mFTPClient.disconnect();

			Log.e("FTP server refused.", "Estado");
			throw new IOException("FTP server refused connection.");

		} else {
			// The local path is joined by plain concatenation, so it matches the file written into
			// exportDir only when PATH_EXPORT ends with a separator.
			InputStream in2 = new FileInputStream(LoginActivity.PATH_EXPORT + filename);
			Log.e("Path", LoginActivity.PATH_EXPORT + filename);
			boolean ok;
			try {
				ok = mFTPClient.storeFile(filename, in2);
			} finally {
				in2.close();
				mFTPClient.disconnect();
			}

			// After a successful upload, the user may delete the picking's lines from the device;
			// the spinner and list are then rebuilt.
			if (ok) {

				new AlertDialog.Builder(ArmazemPickingEntidadeActivity.this).setTitle("Confirmar?").setMessage("Picking enviado para o servidor.\r\nDeseja apagar o picking do terminal?")
						.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Log.d("AlertDialog", "Positive");
								db.deletedocMovPik(LoginActivity.dbprofile, pid);
								txtIdentifier.setText("");
								CarregaPickingList();
							}
						}).setNegativeButton("Nao", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d("AlertDialog", "Negative");
					}
				}).show();

			} else {
				AppStatus.Mensagem(ArmazemPickingEntidadeActivity.this, "Erro ao enviar para o servidor.");
			}
		}
	}
}
