package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Synchronisation of the device's master data with the ERP: families, articles, barcodes, clients,
 * suppliers and pending documents are read from the ERP and written into the local tables
 * (tabfam, tabart, tabcba, tabcli, tabfor, tabpen). The extra "auto" chooses the kind:
 * "syncparcial" replaces only the articles, barcodes, clients and suppliers changed since the last
 * sync (LoginActivity.dataact); anything else ("") replaces all of the profile's rows. The screen
 * answers with result code 100, so the caller reloads.
 */
public class SyncActivity extends AppCompatActivity {

	private ProgressDialog pDialog;
	protected PowerManager.WakeLock mWakeLock;
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	SqlConnectionClass connectionClass;
	TextView txtStatus;
	Button btnSync;
	String auto = "";
	String statusMessage = "";
	int registos = 0;

	SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync);

		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		auto = getIntent().getStringExtra("auto");
		if (auto == null) {
			auto = "";
		}

		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		myToolbar.setTitle(auto.equals("syncparcial") ? getString(R.string.sincronizacaoparcial) : getString(R.string.sincronizacaototal));
		setSupportActionBar(myToolbar);

		txtStatus = (TextView) findViewById(R.id.txtStatus);
		btnSync = (Button) findViewById(R.id.btnSync);
		txtStatus.setText("Ultima sincronização: " + LoginActivity.dataact);

		btnSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Sincronizar();
			}
		});

		Sincronizar();
	}

	private void Sincronizar() {
		// Only one sync (this screen, document downloads or the automatic one) runs at a time.
		if (!MainScreenActivity.runningsync.startsWith("0")) {
			statusMessage = "Já existe uma sincronização em curso.";
			Mensagem();
			return;
		}
		if (!(LoginActivity.dbconnector.startsWith("3bc.pt") || LoginActivity.dbconnector.startsWith("3bcmysql") || LoginActivity.dbconnector.startsWith("3bcsql"))) {
			statusMessage = "Sincronização não disponivel para este ERP.";
			Mensagem();
			return;
		}
		if (!AppStatus.getInstance(SyncActivity.this).isServerAvailable()) {
			statusMessage = "Erro ao Conetar ao Servidor, Verifique a Conexão.";
			Mensagem();
			return;
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		pullWakeLock();
		new SyncErpDados().execute();
	}

	public void Mensagem() {
		txtStatus.setText(statusMessage + "\n\nUltima sincronização: " + LoginActivity.dataact);
		AlertDialog alertDialog = new AlertDialog.Builder(SyncActivity.this).create();
		alertDialog.setTitle("Sincronização");
		alertDialog.setMessage(statusMessage);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (!statusMessage.startsWith("Erro")) {
					finish();
				}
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
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	/**
	 * Reads the ERP rows and writes them into the local tables. The ERP columns are aliased to the
	 * local column names, so every column of a row is copied as it comes.
	 */
	class SyncErpDados extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SyncActivity.this);
			pDialog.setMessage("A Sincronizar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			MainScreenActivity.runningsync = "1";
			boolean parcial = auto.equals("syncparcial");
			String inicio = datah.format(new Date());
			registos = 0;
			statusMessage = "";

			connectionClass = new SqlConnectionClass();
			Connection con = connectionClass.CONN();
			if (con == null) {
				statusMessage = "Erro ao ligar ao SQL server";
				MainScreenActivity.runningsync = "0";
				return statusMessage;
			}

			SQLiteDatabase database = db.getWritableDatabase();
			try {
				database.beginTransaction();

				statusMessage = "Recebendo Familias";
				publishProgress(statusMessage);
				registos += SyncErpData.Copia(con, database, "tabfam", "",
						"SELECT FAM_COD AS pidfam, FAM_DCR AS namefam, '1' AS active FROM fam", "", false);

				statusMessage = "Recebendo Artigos";
				publishProgress(statusMessage);
				registos += SyncErpData.Copia(con, database, "tabart", "pidart", SyncErpData.SQL_ART, "art.DTALT", parcial);

				statusMessage = "Recebendo Códigos de Barras";
				publishProgress(statusMessage);
				registos += SyncErpData.Copia(con, database, "tabcba", "pidcba", SyncErpData.SQL_CBA, "cba.DTALT", parcial);

				statusMessage = "Recebendo Clientes";
				publishProgress(statusMessage);
				registos += SyncErpData.Copia(con, database, "tabcli", "pidcli", SyncErpData.SQL_CLI, "cli.DTALT", parcial);

				statusMessage = "Recebendo Fornecedores";
				publishProgress(statusMessage);
				registos += SyncErpData.Copia(con, database, "tabfor", "pidfor", SyncErpData.SQL_FOR, "tfo.DTALT", parcial);

				// Open documents are always replaced whole: a payment changes them without a DTALT.
				statusMessage = "Recebendo Pendentes";
				publishProgress(statusMessage);
				registos += SyncErpData.Copia(con, database, "tabpen", "",
						"SELECT DAD_ENT AS penent, CASE WHEN DAD_MOV='V' THEN 'C' ELSE 'F' END AS pentent, DAD_DAT AS pendata, " +
								"SUBSTRING(DAD_TDC,1,2) AS pentdoc, DAD_NUM AS pendoc, DAD_TOT AS pentot, DAD_PGO AS penpago, DAD_TOT-DAD_PGO AS penpend, " +
								"'0' AS penrec, DAD_DAT AS penvnc FROM dad,tdc WHERE DAD_PDO='0' AND TDC_ACM='1' AND SUBSTRING(DAD_TDC,1,2)=TDC_COD " +
								"AND TDC_DAD='DAD' AND (DAD_MOV='V' OR DAD_MOV='C') AND dad_ven>=0", "", false);

				database.setTransactionSuccessful();
				statusMessage = "Sincronização Concluida com Sucesso.\n" + registos + " registos recebidos.";
			} catch (Exception e) {
				e.printStackTrace();
				statusMessage = "Erro na Sincronização: " + statusMessage + "\n" + e.getMessage();
			} finally {
				database.endTransaction();
				database.close();
				try {
					con.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (!statusMessage.startsWith("Erro")) {
				// The device count and the sync time are what AppAutosync compares with the ERP.
				HashMap<String, String> contagem = db.databasestatus();
				if (contagem.size() != 0 && contagem.get("conta") != null) {
					LoginActivity.contaregbd = contagem.get("conta");
				}
				LoginActivity.dataact = inicio;
				SharedPref.savePref(SyncActivity.this);
			}
			LogtoFile.add(datah.format(new Date()) + " : " + (parcial ? "Sincronização Parcial" : "Sincronização Total") + " : " + statusMessage.replace("\n", " "));
			MainScreenActivity.runningsync = "0";
			return statusMessage;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			pDialog.setMessage(statusMessage);
		}

		protected void onPostExecute(String result) {
			pDialog.dismiss();
			releaseWakeLock();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			setResult(100);
			Mensagem();
		}
	}

}
