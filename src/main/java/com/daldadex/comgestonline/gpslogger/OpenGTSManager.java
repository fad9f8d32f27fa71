package com.daldadex.comgestonline.gpslogger;

import android.util.Log;

import com.daldadex.comgestonline.LogtoFile;
import com.daldadex.comgestonline.LoginActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Envia ao servidor OpenGTS (interface HTTP "gprmc") os percursos gravados pelo GPSApplication:
 * cada linha $GPRMC dos ficheiros "*.nmea" da pasta vai num pedido com id = LoginActivity.dbkey.
 * Um ficheiro enviado por inteiro é apagado; o percurso em gravação fica para a próxima vez.
 * Corre numa thread própria (o AppAutosync chama-o na thread principal).
 */
public class OpenGTSManager {

	// Endereço do servidor OpenGTS
	public static String url_opengts = "http://gps.example:8080/gprmc/Data";

	SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public OpenGTSManager() {
	}

	public void uploadFile(final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				envia(path);
			}
		}).start();
	}

	private void envia(String path) {
		try {
			File[] ficheiros = new File(path).listFiles();
			if (ficheiros == null) {
				return;
			}
			GPSApplication app = GPSApplication.getInstance();
			File atual = app == null ? null : app.getTrack();
			for (File f : ficheiros) {
				if (!f.isFile() || !f.getName().endsWith(".nmea") || f.equals(atual)) {
					continue;
				}
				boolean tudo = true;
				int linhas = 0;
				BufferedReader br = new BufferedReader(new FileReader(f));
				String linha;
				while ((linha = br.readLine()) != null) {
					if (!linha.startsWith("$GPRMC")) {
						continue;
					}
					if (!pedido(linha.trim())) {
						tudo = false;
						break;
					}
					linhas++;
				}
				br.close();
				if (tudo) {
					f.delete();
					LogtoFile.add(datah.format(new Date()) + " : Enviado ao OpenGTS " + f.getName() + " (" + linhas + " pontos)");
				}
			}
		} catch (Exception e) {
			Log.e("OpenGTS", "" + e.getMessage());
		}
	}

	private boolean pedido(String gprmc) {
		HttpURLConnection con = null;
		try {
			URL url = new URL(url_opengts + "?id=" + URLEncoder.encode(LoginActivity.dbkey, "UTF-8")
					+ "&gprmc=" + URLEncoder.encode(gprmc, "UTF-8"));
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			return con.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			Log.e("OpenGTS", "" + e.getMessage());
			return false;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
