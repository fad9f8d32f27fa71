/*
 * Builds an internal stock document on the device one line at a time and sends it as a single JSON
 * document. Each line entered through btnLanca is stored in tabmov with estado 9, and LinhasQuery
 * selects exactly those rows, so the list on screen, the line count checks and the rows sent are
 * the same set. Sending copies those rows into the shared cursor field; EnviaDocumentoStock turns
 * them into JSON, writes a copy to the export folder, posts it and, on a reply naming the created
 * document, moves the lines to estado 0, which drops them from the list. Several database calls
 * take their query from the static DatabaseHandler.myquery, so each caller sets it immediately
 * before the call.
 */
package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.AllProductsbynameActivity;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.LogtoFile;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Internal stock document ("Doc. Stock"). The document type comes from the ERP list
 * (SqlHandler.getListDocEncLoja), the lines are entered one by one into the local tabmov (origem
 * "DocStock", tipo "A") and the document is sent to the document API and written to the export
 * folder. The article search (AllProductsbynameActivity, chama "docstk") writes the chosen code
 * into inputCod.
 */
public class ArmazemDocStocksActivity extends AppCompatActivity {

	/**
	 * Being static, this field is shared by every instance and points at the view of the most
	 * recently created activity.
	 */
	public static EditText inputCod;
	EditText inputQnt, inputLote, inputValidade, inputDestino;
	Spinner lista;
	ListView lv;
	Button btnLanca, btnEnvia;
	ImageButton btnArtigos;

	private ProgressDialog pDialog;
	protected PowerManager.WakeLock mWakeLock;
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	/**
	 * Document types from the server. LoadListaDocSQL replaces the whole list, and it backs the
	 * spinner.
	 */
	List<String> ArrayID = new ArrayList<String>();
	/**
	 * Opened in the send confirmation, then read and closed by EnviaDocumentoStock; each send
	 * opens a fresh cursor.
	 */
	Cursor cursor = null;

	/**
	 * Together with dbtipo, this keys this screen's rows in tabmov for listing, deleting and
	 * marking sent.
	 */
	String dborigem = "DocStock";
	String dbtipo = "A";
	/**
	 * Text of the spinner's selected entry, stored as "documento" on each line. While it is empty,
	 * btnLanca refuses to add lines.
	 */
	String tipodoc = "";
	String statusMessage = "";
	String postBody = "";
	/**
	 * Built when the activity instance is created, from the API base held in LoginActivity.dbapi
	 * at that moment.
	 */
	String postUrlVnd = LoginActivity.dbapi + "/api/DocumentoStock";
	/**
	 * resultado collects error text and resultado2 the server reply. success is the outcome flag.
	 * All three are written in doInBackground and read in onPostExecute.
	 */
	String resultado = "Erro ao integrar.";
	String resultado2 = "Erro ao integrar.";
	int success = 0;

	SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armazem_docstocks);

		// Lifts StrictMode's checks for the UI thread, so disk and network access made there are
		// not flagged.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		myToolbar.setTitle(getString(R.string.docstocks));
		setSupportActionBar(myToolbar);

		lista = (Spinner) findViewById(R.id.lista);
		inputCod = (EditText) findViewById(R.id.inputCod);
		inputQnt = (EditText) findViewById(R.id.inputQnt);
		inputLote = (EditText) findViewById(R.id.inputLote);
		inputValidade = (EditText) findViewById(R.id.inputValidade);
		inputDestino = (EditText) findViewById(R.id.inputDestino);
		btnArtigos = (ImageButton) findViewById(R.id.btnArtigos);
		btnLanca = (Button) findViewById(R.id.btnLanca);
		btnEnvia = (Button) findViewById(R.id.btnEnvia);
		lv = (ListView) findViewById(R.id.list);

		lista.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				tipodoc = lista.getSelectedItem().toString().trim();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The search screen writes the chosen code back into inputCod.
		btnArtigos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getApplicationContext(), AllProductsbynameActivity.class);
				i.putExtra("pidart", "");
				i.putExtra("chama", "docstk");
				startActivityForResult(i, 100);
			}
		});

		btnLanca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String cod = AppStatus.removeScanchr(inputCod.getText().toString().trim());
				// A decimal comma is turned into a point, so "2,5" becomes "2.5" and parses as
				// 2.5.
				String qnt = inputQnt.getText().toString().trim().replaceAll(",", ".");
				// The checks run in order: document type, then code, then quantity. Each failure
				// returns before anything is stored.
				if (tipodoc.length() == 0) {
					Toast.makeText(getApplicationContext(), "Escolha o documento", Toast.LENGTH_LONG).show();
					return;
				}
				if (cod.length() == 0) {
					Toast.makeText(getApplicationContext(), "Introduza a Referencia", Toast.LENGTH_LONG).show();
					inputCod.requestFocus();
					return;
				}
				try {
					// An empty or non-numeric quantity throws NumberFormatException and gets the
					// same message as zero. Negative values pass. The stored quantity is the
					// normalised text, not the parsed float.
					if (Float.parseFloat(qnt) == 0) {
						Toast.makeText(getApplicationContext(), "Introduza a Quantidade", Toast.LENGTH_LONG).show();
						inputQnt.requestFocus();
						return;
					}
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), "Introduza a Quantidade", Toast.LENGTH_LONG).show();
					inputQnt.requestFocus();
					return;
				}

				// The description comes from the device's article table (by code or barcode); an
				// unknown code keeps the code as description.
				String artdcr = cod;
				// The code is escaped with sqlEscapeString but compared with LIKE, so % or _ in it
				// act as wildcards. It matches either the article code (pidart) or the barcode
				// (artcbp).
				DatabaseHandler.myquery = "SELECT * FROM tabart WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile)
						+ " and (pidart LIKE " + DatabaseUtils.sqlEscapeString(cod) + " or artcbp LIKE " + DatabaseUtils.sqlEscapeString(cod) + ") ";
				HashMap<String, String> artigo = db.getProductDetails();
				if (artigo.size() != 0) {
					// A scanned barcode is replaced by the article's own code, so the line always
					// carries pidart when the article is known.
					cod = artigo.get("pidart").trim();
					artdcr = artigo.get("artdcr").trim();
				}

				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("artigo", cod);
				queryValues.put("descricao", artdcr);
				queryValues.put("lote", inputLote.getText().toString().trim());
				queryValues.put("validade", inputValidade.getText().toString().trim());
				queryValues.put("origem", dborigem);
				queryValues.put("destino", inputDestino.getText().toString().trim());
				queryValues.put("quantidade", qnt);
				queryValues.put("tipo", dbtipo);
				// Estado 9 marks a line as not yet sent. LinhasQuery selects only these rows, and
				// a successful send sets them to 0.
				queryValues.put("estado", "9");
				queryValues.put("operador", LoginActivity.dbvendedor);
				queryValues.put("referencia", cod);
				queryValues.put("custo", "0");
				queryValues.put("entidade", "");
				queryValues.put("documento", tipodoc);
				queryValues.put("taxaiva", "0");
				queryValues.put("custociva", "0");
				queryValues.put("valbase", "0");
				queryValues.put("valiva", "0");
				queryValues.put("valtotal", "0");
				// Only the date part of the current day is stored. Prices, taxes and costs are all
				// zero, because the line records a stock movement only.
				queryValues.put("datadoc", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				queryValues.put("nif", "");
				// The ordered quantity is set to the same value as the moved quantity.
				queryValues.put("qntenc", qnt);
				queryValues.put("desconto", "0");
				queryValues.put("dbprofile", LoginActivity.dbprofile);
				queryValues.put("picking", "");
				queryValues.put("movcor", "");
				queryValues.put("movtam", "");
				queryValues.put("codiva", "");
				queryValues.put("nserie", "");
				queryValues.put("qntcxa", "");
				queryValues.put("chavedoc", "");
				queryValues.put("chavelin", "");
				queryValues.put("caixa", "");
				db.insertlinhaMovEnt(queryValues, dbtipo, "");

				// inputDestino is not cleared, so consecutive lines keep the same destination, and
				// the chosen document type also stays.
				inputCod.setText("");
				inputQnt.setText("");
				inputLote.setText("");
				inputValidade.setText("");
				inputCod.requestFocus();
				CarregaLinhas();
			}
		});

		btnEnvia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Uses the same query as the list, so "no lines" means no estado 9 rows of this
				// profile, tipo and origem.
				DatabaseHandler.myquery = LinhasQuery();
				if (db.getrowCount() <= 0) {
					Toast.makeText(getApplicationContext(), "Este Documento não tem linhas a enviar.", Toast.LENGTH_SHORT).show();
					return;
				}
				new AlertDialog.Builder(ArmazemDocStocksActivity.this).setTitle("Finalizar?")
						.setMessage("Deseja Enviar para Servidor?")
						.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (AppStatus.getInstance(ArmazemDocStocksActivity.this).isServerAvailable()) {
									// Set again because the dialog answer comes later, and other
									// calls may have changed the shared static query in between.
									DatabaseHandler.myquery = LinhasQuery();
									cursor = db.getCurMovforSync();
									if (cursor == null || cursor.getCount() == 0) {
										Toast.makeText(getApplicationContext(), "Não existem linhas a sincronizar.", Toast.LENGTH_LONG).show();
									} else {
										// Locks the current orientation so that rotating the
										// device does not recreate the activity while the task
										// runs. onPostExecute unlocks it.
										if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
											setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
										} else {
											setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
										}
										// Keeps the screen on, dimmed, during the upload. The lock
										// is released in onPostExecute.
										pullWakeLock();
										new EnviaDocumentoStock().execute();
									}
								} else {
									Toast.makeText(getApplicationContext(), "Sem accesos ao Servidor", Toast.LENGTH_LONG).show();
								}
							}
						}).setNegativeButton("Nao", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		});

		// A long press deletes the line.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's id view is bound to the tabmov "id" column in CarregaLinhas.
				final String idlin = ((TextView) view.findViewById(R.id.id)).getText().toString().trim();
				new AlertDialog.Builder(ArmazemDocStocksActivity.this).setTitle("Apagar?")
						.setMessage("Deseja apagar a linha?")
						.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								db.deletedocMov(LoginActivity.dbprofile, "", idlin, dbtipo);
								// The list is rebuilt from tabmov after the delete rather than by
								// removing the row from the adapter.
								CarregaLinhas();
							}
						}).setNegativeButton("Nao", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
				// Returning true consumes the long press, so the normal item click is not
				// delivered as well.
				return true;
			}
		});

		// Unsent lines from an earlier visit, for example ones kept with "Manter", are listed
		// right away, before the document types arrive.
		CarregaLinhas();
		// Without the server the spinner stays empty and tipodoc stays "", so no new lines can be
		// added.
		if (AppStatus.getInstance(ArmazemDocStocksActivity.this).isServerAvailable()) {
			new LoadListaDocSQL().execute();
		} else {
			Toast.makeText(getApplicationContext(), "Sem ligação ao Servidor, tente novamente.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		DatabaseHandler.myquery = LinhasQuery();
		// With no unsent lines, Back just closes the screen. Otherwise the user can discard the
		// lines, keep them in tabmov for later, or stay on the screen.
		if (db.getrowCount() <= 0) {
			finish();
			return;
		}
		new AlertDialog.Builder(this).setTitle("Sair?")
				.setMessage("Deseja eliminar o lançamento do Documento?")
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Called with an empty line id, unlike the long-press delete, which passes
						// the row's id.
						db.deletedocMov(LoginActivity.dbprofile, "", "", dbtipo);
						finish();
					}
				}).setNeutralButton("Manter", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("Não", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/*
	    Linhas do documento por enviar
	 */
	private String LinhasQuery() {
		// Casting id to REAL sorts numerically, newest first: ids "9" and "10" come out as 10 then
		// 9, where a text sort would give 9 then 10. Only the profile is escaped, because dbtipo
		// and dborigem are fixed in this class.
		return "SELECT * FROM tabmov WHERE dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile)
				+ " and tipo='" + dbtipo + "' and origem='" + dborigem + "' and estado=9 order by cast(tabmov.id as REAL) DESC ";
	}

	private void CarregaLinhas() {
		DatabaseHandler.myquery = LinhasQuery();
		ArrayList<HashMap<String, String>> al = db.getLinhasMov(0);
		// movdes, the destination, is shown in the view with id ori.
		lv.setAdapter(new ListAdapter2Cor(this, al, R.layout.list_docstocks_linha,
				new String[]{"id", "movref", "movdcr", "movqnt", "movlot", "movdes"},
				new int[]{R.id.id, R.id.ref, R.id.dcr, R.id.qnt, R.id.lot, R.id.ori}));
	}

	public void Mensagem() {
		AlertDialog alertDialog = new AlertDialog.Builder(ArmazemDocStocksActivity.this).create();
		alertDialog.setTitle("Sincronização");
		// statusMessage is filled by EnviaDocumentoStock.onPostExecute just before this runs.
		alertDialog.setMessage(statusMessage);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	public void pullWakeLock() {
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
	}

	public void releaseWakeLock() {
		// Calling this when no lock was taken, or after it was already released, does nothing.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	/**
	 * Background Async Task to load the stock document types from the SQL server
	 * */
	class LoadListaDocSQL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemDocStocksActivity.this);
			pDialog.setMessage("A actualizar Lista...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			SqlHandler sql = new SqlHandler();
			ArrayID = sql.getListDocEncLoja();
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// An empty list opens a dialog that cannot be cancelled and closes the screen on OK,
			// because lines cannot be entered without a document type.
			if (ArrayID.size() == 0) {
				AlertDialog dialogo = new AlertDialog.Builder(ArmazemDocStocksActivity.this).create();
				dialogo.setTitle("Info!");
				dialogo.setMessage("Não existem documentos disponiveis para o seu utilizador!");
				dialogo.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				dialogo.setCancelable(false);
				dialogo.show();
				return;
			}
			ArrayAdapter<String> adp = new ArrayAdapter<String>(ArmazemDocStocksActivity.this, android.R.layout.simple_spinner_item, ArrayID);
			adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			lista.setAdapter(adp);
		}
	}

	/**
	 * Builds the document from the rows of cursor, writes it to the export folder and posts it to
	 * postUrlVnd. The lines are marked sent (estado 0) only when the reply names the created
	 * document.
	 */
	class EnviaDocumentoStock extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemDocStocksActivity.this);
			pDialog.setMessage("A Enviar Documento...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			// The task starts out as a success. Any caught failure sets success to 0 and puts its
			// message in resultado, and onPostExecute reports success only if both still hold.
			success = 1;
			resultado = "";
			resultado2 = "";
			try {
				JSONObject docjson = new JSONObject();
				JSONArray arraydocjson = new JSONArray();
				int linha = 0;
				if (cursor.moveToFirst()) {
					do {
						linha += 1;
						String documento = cursor.getString(cursor.getColumnIndex("documento")).trim();
						String destino = cursor.getString(cursor.getColumnIndex("destino")).trim();
						// The header comes from the first row only. Its destination fills every
						// warehouse field of the header, while each line uses its own destination.
						if (linha == 1) {
							// The document code is the text before " - " in the list entry.
							docjson.put("transDocument", documento.split("\\ - ")[0].trim());
							docjson.put("transSerial", LoginActivity.dbserie);
							docjson.put("wharehouseOutgoing", destino);
							docjson.put("wharehouseReceipt", destino);
							docjson.put("wharehouseID", destino);
							docjson.put("salesmanID", cursor.getString(cursor.getColumnIndex("operador")).trim());
							docjson.put("comments", "");
							docjson.put("suspended", false);
						}
						JSONObject produtoJson = new JSONObject();
						produtoJson.put("itemID", cursor.getString(cursor.getColumnIndex("artigo")).trim());
						produtoJson.put("description", cursor.getString(cursor.getColumnIndex("descricao")).trim());
						produtoJson.put("quantity", cursor.getString(cursor.getColumnIndex("quantidade")).trim());
						produtoJson.put("wharehouseOutgoing", destino);
						produtoJson.put("wharehouseId", destino);
						produtoJson.put("wharehouseReceipt", destino);
						String lote = cursor.getString(cursor.getColumnIndex("lote")).trim();
						// Lot and expiry are sent only when the line has a lot. The expiry goes as
						// the text stored on the line.
						if (lote.length() != 0) {
							produtoJson.put("propriedade1", lote);
							produtoJson.put("validade1", cursor.getString(cursor.getColumnIndex("validade")).trim());
						}
						arraydocjson.put(produtoJson);
					} while (cursor.moveToNext());
				}
				cursor.close();
				docjson.put("lines", arraydocjson);
				// The same text is both posted and written to the export file.
				postBody = docjson.toString();

				try {
					File exportDir = new File(LoginActivity.PATH_EXPORT);
					if (!exportDir.exists()) {
						exportDir.mkdirs();
					}
					// The time uses hyphens instead of colons, giving file names like "yyyy-MM-dd
					// HH-mm-ss.txt".
					String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(Calendar.getInstance().getTime());
					FileWriter exportWriter = new FileWriter(new File(exportDir + "/" + currentDateTime + ".txt"));
					exportWriter.write(postBody);
					exportWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
					LogtoFile.add(datah.format(new Date()) + " : Erro ao gravar ficheiro de exportação : " + e.getMessage());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultado = e.getMessage();
				success = 0;
			}

			try {
				resultado2 = AppStatus.post(postUrlVnd, postBody);
				// A reply that arrives as a quoted JSON string is unescaped first.
				if (resultado2.startsWith("\"{")) {
					resultado2 = resultado2.replaceAll("[\\\\]{1}[\"]{1}", "\"");
					resultado2 = resultado2.substring(resultado2.indexOf("{"), resultado2.lastIndexOf("}") + 1);
				}
				try {
					JSONObject jObj = new JSONObject(resultado2);
					// The user sees "serie/document/number". A number that comes back as "15.0" is
					// shown as "15".
					resultado2 = jObj.getString("TransSerial") + "/" + jObj.getString("TransDocument") + "/" + jObj.getString("TransDocNumber").replace(".0", "");
					// Here the shared field carries the profile for updateestadoMov rather than a
					// query. Moving this tipo and origem to estado 0 empties the list on the next
					// reload.
					DatabaseHandler.myquery = LoginActivity.dbprofile;
					db.updateestadoMov("0", dbtipo, dborigem);
					LogtoFile.add(datah.format(new Date()) + " : Criado o documento : " + resultado2);
				} catch (JSONException e) {
					e.printStackTrace();
					resultado = e.getMessage();
					success = 0;
				}
			} catch (IOException e) {
				e.printStackTrace();
				resultado = e.getMessage();
				success = 0;
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			releaseWakeLock();
			// Undoes the orientation lock taken before the task started.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			Log.d("Response JSON", resultado2);
			if (success == 1 && resultado.equals("")) {
				statusMessage = "Documento integrado com Sucesso.\r\n" + resultado2;
			} else {
				statusMessage = "Erro ao integrar.\r\n" + resultado;
			}
			// After a success the list is empty; after a failure the unsent lines are still
			// listed.
			CarregaLinhas();
			Mensagem();
		}
	}

}
