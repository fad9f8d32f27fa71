package com.daldadex.comgestonline.gpslogger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldadex.comgestonline.LogtoFile;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Arranca o registo GPS (GPSApplication). Extra "service": "1" no arranque da aplicação (liga o
 * GPS e fecha-se), "0" da Manutenção (mostra o estado, com Iniciar/Parar), sem extra depois do
 * login (liga o GPS e segue para o menu principal). O AppAutosync também o cria com new só para
 * chamar CriaTrack, que usa apenas estado estático.
 */
public class GPSActivity extends AppCompatActivity {

	// true depois de o registo GPS ter sido ligado neste processo
	public static boolean running = false;
	// true enquanto este ecrã está à frente
	public static boolean runningact = false;
	// false depois de o GPS ter sido ligado de novo; CriaTrack põe-no a true
	public static boolean criatrack = false;

	SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	TextView txtEstado;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		running = true;
		GPSApplication app = GPSApplication.getInstance();
		if (app != null) {
			app.PoweronGPS();
		}
		LogtoFile.add(datah.format(new Date()) + " : Iniciei o GPS");

		String service = getIntent().getStringExtra("service");
		if (service == null) {
			// Depois do login: continua para o menu principal
			Intent i = new Intent(getApplicationContext(), MainScreenActivity.class);
			startActivity(i);
			finish();
			return;
		}
		if (service.equals("1")) {
			finish();
			return;
		}

		setContentView(R.layout.gps_logger);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.mainscreen_gps_titulo));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		txtEstado = (TextView) findViewById(R.id.txtGpsEstado);
		Button btnIniciar = (Button) findViewById(R.id.btnGpsIniciar);
		Button btnParar = (Button) findViewById(R.id.btnGpsParar);
		btnIniciar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GPSApplication app = GPSApplication.getInstance();
				if (app != null) {
					app.PoweronGPS();
				}
				running = true;
				criatrack = false;
				MostraEstado();
			}
		});
		btnParar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GPSApplication app = GPSApplication.getInstance();
				if (app != null) {
					app.PoweroffGPS();
				}
				running = false;
				LogtoFile.add(datah.format(new Date()) + " : Parei o GPS");
				MostraEstado();
			}
		});
	}

	private void MostraEstado() {
		GPSApplication app = GPSApplication.getInstance();
		boolean ligado = GPSApplication.runningapp;
		boolean grava = app != null && app.getRecording();
		txtEstado.setText("GPS: " + (ligado ? "Ligado" : "Desligado") + "\nPercurso: "
				+ (grava ? app.getTrack().getName() : "Nenhum"));
	}

	@Override
	public void onResume() {
		super.onResume();
		runningact = true;
		if (txtEstado != null) {
			MostraEstado();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		runningact = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// Fecha o percurso atual (fora do horário); o próximo PoweronGPS começa outro
	public void CriaTrack() {
		GPSApplication app = GPSApplication.getInstance();
		if (app != null) {
			app.FechaTrack();
		}
		criatrack = true;
	}
}
