package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.sql.Connection;
import java.util.Date;

/**
 * Synchronisation of the device with the ERP (SyncErpData): the orders and quotes waiting on the device are sent,
 * then families, articles, barcodes, clients, suppliers, pending documents, cardex, payment types and the ERP's
 * quotes are read from the ERP and written into the local tables (SyncErpData.TABELAS). The extra "auto" chooses
 * the kind: "syncparcial" replaces only the articles, barcodes, clients and suppliers changed since the last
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync);

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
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
	 * Sends the orders and quotes waiting on the device, then reads the ERP rows and writes them into the local tables,
	 * through the sync shared with the automatic one (SyncErpData).
	 */
	class SyncErpDados extends SyncErpData {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SyncActivity.this);
			pDialog.setMessage("A Sincronizar...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		void passo(String mensagem) {
			statusMessage = mensagem;
			publishProgress(mensagem);
		}

		protected String doInBackground(String... args) {
			MainScreenActivity.runningsync = "1";
			boolean parcial = auto.equals("syncparcial");
			String inicio = datah.format(new Date());
			statusMessage = "";

			connectionClass = new SqlConnectionClass();
			Connection con = connectionClass.CONN();
			if (con == null) {
				statusMessage = "Erro ao ligar ao SQL server";
				MainScreenActivity.runningsync = "0";
				return statusMessage;
			}

			try {
				corre(con, db.getWritableDatabase(), parcial);
				statusMessage = "Sincronização Concluida com Sucesso.\n" + registos + " registos recebidos."
						+ (enviados > 0 ? "\n" + enviados + " documentos enviados." : "");
			} catch (Exception e) {
				e.printStackTrace();
				statusMessage = "Erro na Sincronização: " + statusMessage + "\n" + e.getMessage();
			}

			if (!statusMessage.startsWith("Erro")) {
				SyncErpData.fim(SyncActivity.this, db, inicio);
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
