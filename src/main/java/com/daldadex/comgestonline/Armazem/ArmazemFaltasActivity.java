/*
 * Shows the warehouse's list of out-of-stock products and lets the user filter it by supplier and
 * product family. LoadFaltasSQL does the loading in the background: it queries SqlHandler with the
 * shared fields pid, pident and pidfam. On the first run, while arranque is "0", it also fetches
 * the supplier and family code and description lists, which become the arrays behind MyAdapterCli
 * and MyAdapterFam. The radio group, the filter button and the two spinners rewrite pident and
 * pidfam and start a new load. Tapping a row opens EditProductActivity, and the menu offers
 * confirmation dialogs and a way to launch a calculator app.
 */
package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.EditProductActivity;
import com.daldadex.comgestonline.JSONParser;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.adapter.ListAdapter2Cor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class ArmazemFaltasActivity extends ListActivity {

	// JSON parser class
	JSONParser jParser = new JSONParser();

	/**
	 * Rebuilt from Lista at the end of every load.
	 */
	ListAdapter2Cor adapter;
	/**
	 * Each row maps the TAG_PID, TAG_STK, TAG_NAME, TAG_PRICE and TAG_COMPRAR keys to their text.
	 * Each background load replaces the whole list with the result of getFaltas.
	 */
	ArrayList<HashMap<String, String>> Lista = new ArrayList<HashMap<String, String>>();

	// Progress Dialog
	private ProgressDialog pDialog;

	// tabelas JSON
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_SUCCESSFAM = "successfam";
	private static final String TAG_FAMILIAS = "familias";
	private static final String TAG_ENTIDADES = "entidades";
	private static final String TAG_FALTAS = "faltas";

	// JSON Node names
	private static final String TAG_PID = "pid";
	private static final String TAG_COMPRAR = "comprar";
	private static final String TAG_PIDENT = "pident";
	private static final String TAG_PIDFAM = "pidfam";
	private static final String TAG_STK = "stk";
	private static final String TAG_PRICE = "price";
	private static final String TAG_NAME = "name";

	// produtos JSONArray
	JSONArray faltas = null;
	JSONArray entidades = null;
	JSONArray familias = null;

	// variaveis
	String pid, name, price, stk, comprar,  codigofornecedor, codigofamilia, nomefornecedor, nomefamilia;
	/**
	 * "0" means no family filter, and a family selection starting with "Todas" is turned back into
	 * "0".
	 */
	String pidfam = "0";
	/**
	 * Order ID sent to the editor: "X" when every supplier is shown, otherwise the ID typed into
	 * txtFicid.
	 */
	String pidenc = "0";
	/**
	 * Stays "0" until the first family-spinner callback. While it is "0", loads also fetch the
	 * spinner lists and spinner callbacks do not start a filter.
	 */
	String arranque = "0";
	int success = 0;
	String pident;
	/**
	 * The code and description arrays are index-aligned, because the spinner adapters read both
	 * with the same position.
	 */
	String[] stringclicod, stringclides, stringfamcod, stringfamdes, stringcli;
	String[] stringfam;
	/**
	 * Filled in the background on the first load, copied into the arrays above, then replaced with
	 * empty lists.
	 */
	List<String> ArrayCod = new ArrayList<String>();
	List<String> ArrayDes = new ArrayList<String>();
	List<String> ArrayCodfam = new ArrayList<String>();
	List<String> ArrayDesfam = new ArrayList<String>();
	List<String> ListaEntidades = new ArrayList<String>();
	List<String> ListaFamilias = new ArrayList<String>();

	Spinner spinner, spinnerfam;
	ImageButton btnFiltro;
	EditText txtFicid;
	RadioGroup radioGroup;
	RadioButton todos, unico;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// caregar xml
		setContentView(R.layout.faltas);
		spinner = (Spinner) findViewById(R.id.inputentidades);
		spinnerfam = (Spinner) findViewById(R.id.inputfam);
		btnFiltro = (ImageButton) findViewById(R.id.btnFiltrar);
		txtFicid = (EditText) findViewById(R.id.ficid);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);

		Log.d("Entrei nas Faltas:", "aaa");

		// carregar dados
		pid = "";
		// "0" means the list is not restricted to one supplier.
		pident = "0";

		// desativar opções
		btnFiltro.setEnabled(false);
		spinner.setEnabled(false);

		// carregar BD
		Lista = new ArrayList<HashMap<String, String>>();

		// If the server check fails, no load runs, so the list stays empty and neither spinner
		// ever gets an adapter.
		if (AppStatus.getInstance(this).isServerAvailable()) {
			new LoadFaltasSQL().execute();
		} else {
			Toast.makeText(getApplicationContext(), "Equipamento sem Internet", Toast.LENGTH_LONG).show();
		}

		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.todos) {
					spinner.setSelection(0);
					pident = "0";
					btnFiltro.setEnabled(false);
					spinner.setEnabled(false);
				} else if (checkedId == R.id.unico) {
					btnFiltro.setEnabled(true);
					spinner.setEnabled(true);
				}
			}
		});

		btnFiltro.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// altera o fornecedor
				pident = spinner.getSelectedItem() != null ? spinner.getSelectedItem().toString() : "0";

				// altera a familia
				pidfam = spinnerfam.getSelectedItem() != null ? spinnerfam.getSelectedItem().toString() : "0";

				// coloca tudo a zero
				if (pident.startsWith("Todos")) {
					pident = "0";
					radioGroup.check(R.id.todos);
					btnFiltro.setEnabled(false);
					spinner.setEnabled(false);
				}
				if (pidfam.startsWith("Todas")) {
					pidfam = "0";
				}

				// Re-filtering uses the device connectivity check rather than the server check
				// that onCreate uses.
				if (isNetworkAvailable()) {
					new LoadFaltasSQL().execute();
				} else {
					Toast.makeText(getApplicationContext(), "Equipamento sem Internet.", Toast.LENGTH_LONG).show();
				}
			}
		});

		// Get listview
		ListView lv = getListView();

		// ativar Fastscroll
		lv.setFastScrollEnabled(true);

		// Listeners...
		// on seleting single product edita Artigo
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				pident = spinner.getSelectedItem().toString();

				if (((txtFicid.getText().toString().trim().length() > 0) && (txtFicid.getText().toString().trim().length() < 4)) || (pident.startsWith("Todos"))) {

					// Colunas Invisiveis... Artigo e comprar
					pid = ((TextView) view.findViewById(R.id.pid)).getText().toString();
					comprar = ((TextView) view.findViewById(R.id.comprar)).getText().toString();
					pident = spinner.getSelectedItem().toString();
					txtFicid = (EditText) findViewById(R.id.ficid);

					if (pident.startsWith("Todos")) {
						pidenc = "X";
					} else {
						pidenc = txtFicid.getText().toString().trim();
					}

					// Chamada para Actividade do update
					Intent in = new Intent(getApplicationContext(), EditProductActivity.class);
					// The editor gets the product code, an empty name, the supplier, the order ID
					// and the hidden comprar column text.
					in.putExtra("pid", pid);
					in.putExtra("name", "");
					in.putExtra("pident", pident);
					in.putExtra("PIDENC", pidenc);
					in.putExtra("comprar", comprar);
					Log.d("pid do artigo:", pid);
					Log.d("pid do fornecedor:", pident);
					Log.d("pid da Encomenda:", pidenc);
					startActivityForResult(in, 100);

				} else
					Toast.makeText(getApplicationContext(), "ID mal preenchido 1-3 digitos.", Toast.LENGTH_LONG).show();

			}
		});

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				if (arranque == "1") {
					btnFiltro.performClick();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spinnerfam.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				if (arranque == "1") {
					btnFiltro.performClick();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Logs the fields last written by MyAdapterCli.getCustomView. It starts a filter only once
		// startup has finished.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				Log.d("Spinner: ", spinner.getSelectedItem().toString());
				Log.d("For COD: ", codigofornecedor);
				Log.d("For NOME: ", nomefornecedor);

				if (arranque == "1") {
					btnFiltro.performClick();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Setting the adapter makes the spinner report an initial selection. Because arranque is
		// still "0" then, that first callback only ends startup, and later callbacks start a
		// filter.
		spinnerfam.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				Log.d("Spinner: ", spinnerfam.getSelectedItem().toString());
				Log.d("Fam COD: ", codigofamilia);
				Log.d("Fam NOME: ", nomefamilia);

				// a primeira selecao (arranque) apenas ativa os filtros
				if (arranque == "1") {
					btnFiltro.performClick();
				} else {
					arranque = "1";
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	// menu para o activity de faltas
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_faltas, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// Asks for confirmation. When the server is reachable, both branches only show the same
		// toast.
		if (id == R.id.action_enviafic) {
			new AlertDialog.Builder(this).setTitle("Finalizar?").setMessage("Deseja Enviar para Servidor?")
					.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.d("AlertDialog", "Positive");

							if (AppStatus.getInstance(ArmazemFaltasActivity.this).isServerAvailable()) {
								if (LoginActivity.dboffline.startsWith("1")) {
									Toast.makeText(getApplicationContext(), "Não enviou, Disponivel brevemente", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(), "Não enviou, Disponivel brevemente", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}).setNegativeButton("Nao", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.d("AlertDialog", "Negative");
						}
					}).show();
			return true;
		}
		// Asks for a number of days in a custom view. Any non-blank entry shows the success toast,
		// and a blank one shows the cancel toast.
		if (id == R.id.action_criacmp) {

			// Dialogo de Input text com get e validação
			LayoutInflater li = LayoutInflater.from(ArmazemFaltasActivity.this);
			final View yourCustomView = li.inflate(R.layout.dialog_numero, null);
			new AlertDialog.Builder(this).setTitle("Introduza o numero de dias para gerar.")
					.setView(yourCustomView).setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							EditText ps = (EditText) yourCustomView.findViewById(R.id.numero);

							if (ps.getText().toString().trim().length() > 0) {
								Toast.makeText(getApplicationContext(), "Operação efetuada", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getApplicationContext(), "Operação Cancelada, Password errada", Toast.LENGTH_LONG).show();
							}
						}
					}).setNegativeButton("Voltar", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			return true;

		}

		if (id == R.id.action_calc) {

			ArrayList<HashMap<String, Object>> browserList = new ArrayList<HashMap<String, Object>>();
			final PackageManager packageManager = getPackageManager();
			List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);

			// Collects every installed package whose lowercased name contains "calcul". Only the
			// first match is launched, and only if it has a launch intent.
			for (PackageInfo packageInfo : packageInfoList) {

				if (packageInfo.packageName.toString().toLowerCase().contains("calcul")) {
					HashMap<String, Object> browserMap = new HashMap<String, Object>();
					browserMap.put("appName", packageInfo.applicationInfo.loadLabel(packageManager));
					browserMap.put("packageName", packageInfo.packageName);
					browserList.add(browserMap);
				}
			}
			if (browserList.size() >= 1) {
				Intent launchIntent = packageManager.getLaunchIntentForPackage((String) browserList.get(0).get("packageName"));
				if (launchIntent != null) {
					startActivity(launchIntent);
				}
				return true;
			} else {
				Toast.makeText(getApplicationContext(), "Não existe calculadora no sistema", Toast.LENGTH_SHORT).show();
				// Returning false tells the framework the item was not handled.
				return false;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	// Verifica se existe internet
	public boolean isNetworkAvailable() {
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null)
			return false;
		NetworkInfo[] netInfo = conn.getAllNetworkInfo();
		if (netInfo != null) {
			for (int i = 0; i < netInfo.length; i++) {
				if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	// Classe Assincrona para Background
	class LoadFaltasSQL extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ArmazemFaltasActivity.this);
			pDialog.setMessage("A actualizar...");
			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so it blocks the screen until onPostExecute
			// dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting the missing products and, on first load, the spinner lists
		 * */
		@Override
		protected String doInBackground(String... args) {

			SqlHandler sqlHandler = new SqlHandler();
			Lista = null;
			// Uses the field values as they are when the task runs, including a pid left by an
			// earlier row tap.
			Lista = sqlHandler.getFaltas(pid, pident, pidfam);

			// Spinner lists are loaded only on startup. Codes and descriptions come from separate
			// queries, so they must return in the same order to stay aligned.
			if (arranque.startsWith("0")) {
				ArrayDes = sqlHandler.getAllFornecedoresList(pid, "FOR_NOM");
				ArrayCod = sqlHandler.getAllFornecedoresList(pid, "FOR_COD");
				ArrayDesfam = sqlHandler.getAllFamiliasSpinnerList("FAM_DCR");
				ArrayCodfam = sqlHandler.getAllFamiliasSpinnerList("FAM_COD");
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String result) {
			// dismiss the dialog after getting all products
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Adapters are built only on startup and only if suppliers came back. An empty
					// supplier list leaves the family spinner without an adapter too.
					if (arranque.startsWith("0") && ArrayCod.size() != 0) {
						stringclides = ArrayDes.toArray(new String[0]);
						stringclicod = ArrayCod.toArray(new String[0]);
						spinner.setAdapter(new MyAdapterCli(ArmazemFaltasActivity.this, R.layout.spinner2rows1image, stringclicod));
						ArrayCod = new ArrayList<String>();
						ArrayDes = new ArrayList<String>();
						ListaEntidades = new ArrayList<String>();

						// spinner de familias
						stringfamcod = ArrayCodfam.toArray(new String[0]);
						stringfamdes = ArrayDesfam.toArray(new String[0]);
						spinnerfam.setAdapter(new MyAdapterFam(ArmazemFaltasActivity.this, R.layout.spinner2rows1image_short, stringfamcod));
						ArrayCodfam = new ArrayList<String>();
						ArrayDesfam = new ArrayList<String>();
						ListaFamilias = new ArrayList<String>();
					}

					// updating listview
					adapter = new ListAdapter2Cor(ArmazemFaltasActivity.this, Lista, R.layout.list_faltas, new String[] {
							TAG_PID, TAG_STK, TAG_NAME, TAG_PRICE, TAG_COMPRAR }, new int[] { R.id.pid, R.id.stk,
							R.id.name, R.id.price, R.id.comprar });

					// updating listview
					setListAdapter(adapter);

				}
			});

		}

	}

	// Adapters personalisados

	// SPINNER de Fornecedor
	public class MyAdapterCli extends ArrayAdapter<String> {

		/**
		 * Items are supplier codes. Both the closed view and the drop-down rows are drawn by
		 * getCustomView.
		 */
		public MyAdapterCli(Context ctx, int txtViewResourceId, String[] objects) {
			super(ctx, txtViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		/**
		 * Inflates a new row on every call and ignores convertView. It fills the row with the code
		 * and description at the same index. It also stores that pair in codigofornecedor and
		 * nomefornecedor, so those fields hold the last row drawn, which is not necessarily the
		 * selection.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View mySpinner = inflater.inflate(R.layout.spinner2rows1image_short, parent, false);

			TextView main_text = (TextView) mySpinner.findViewById(R.id.ref);
			main_text.setText(stringclicod[position]);
			codigofornecedor = stringclicod[position];

			TextView sub_text = (TextView) mySpinner.findViewById(R.id.descricao);
			sub_text.setText(stringclides[position]);
			nomefornecedor = stringclides[position];

			ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.image);
			left_icon.setImageResource(R.drawable.ic_action_about);

			return mySpinner;
		}

	}

	// SPINNER de Familias

	public class MyAdapterFam extends ArrayAdapter<String> {

		/**
		 * Items are family codes, drawn the same way as the supplier spinner.
		 */
		public MyAdapterFam(Context ctx, int txtViewResourceId, String[] objects) {
			super(ctx, txtViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		/**
		 * Shows the family code and description at one index and stores them in codigofamilia and
		 * nomefamilia, so those fields hold the last row drawn.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View mySpinner = inflater.inflate(R.layout.spinner2rows1image_short, parent, false);

			TextView main_text = (TextView) mySpinner.findViewById(R.id.ref);
			main_text.setText(stringfamcod[position]);
			codigofamilia = stringfamcod[position];

			TextView sub_text = (TextView) mySpinner.findViewById(R.id.descricao);
			sub_text.setText(stringfamdes[position]);
			nomefamilia = stringfamdes[position];

			ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.image);
			left_icon.setImageResource(R.drawable.ic_action_about);

			return mySpinner;
		}

	}

}
