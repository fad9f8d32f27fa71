/*
 * Keeps one application-wide GPS listener and writes each fix it receives, as a checksummed NMEA
 * $GPRMC line, onto the end of the current track file. PoweronGPS first asks for GPS updates and
 * only opens a new timestamped track once those updates are live and no track is open. FechaTrack
 * ends the track but keeps the updates, and PoweroffGPS does both. The static runningapp flag and
 * the recording flag together stop a repeated PoweronGPS from registering twice or starting a
 * second track.
 */
package com.daldadex.comgestonline.gpslogger;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.daldadex.comgestonline.LogtoFile;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.MainScreenActivity;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Aplicação (android:name no manifesto) e dona do registo GPS: PoweronGPS liga a localização e
 * começa um percurso, gravado em LoginActivity.PATH_BACKUP como linhas NMEA $GPRMC num ficheiro
 * "track_*.nmea" (o OpenGTSManager envia-os); PoweroffGPS desliga tudo.
 */
public class GPSApplication extends Application implements LocationListener {

	/**
	 * Set in onCreate; getInstance returns null until the platform has created the application.
	 */
	private static GPSApplication singleton;
	// true enquanto a localização está ligada
	public static boolean runningapp = false;

	private LocationManager locationManager;
	/**
	 * recording and track change together: track is non-null only while recording is true.
	 */
	private boolean recording = false;
	private File track = null;
	SimpleDateFormat datah = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static GPSApplication getInstance() {
		return singleton;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		singleton = this;
		// Endereço do servidor guardado pelo SharedPref, reposto antes de o login ler as licenças
		MainScreenActivity.setUrlServidor(getSharedPreferences("variaveis", Context.MODE_PRIVATE)
				.getString("url_servidor", MainScreenActivity.url_servidor));
	}

	public boolean getRecording() {
		return recording;
	}

	// Percurso que está a ser gravado (null se nenhum)
	public File getTrack() {
		return recording ? track : null;
	}

	public void PoweronGPS() {
		if (!runningapp) {
			try {
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// Updates come at most every 30 000 ms or 20 m, and the main looper makes
				// onLocationChanged run on the main thread. A missing permission or GPS provider
				// leaves runningapp false, so no track is started below.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000 * 30, 20, this, Looper.getMainLooper());
				runningapp = true;
			} catch (SecurityException e) {
				Log.e("GPS", "Sem permissão de localização: " + e.getMessage());
			} catch (IllegalArgumentException e) {
				Log.e("GPS", "Sem GPS: " + e.getMessage());
			}
		}
		if (runningapp && !recording) {
			// Named from the local time to the second, so two tracks started within the same
			// second would share one file.
			track = new File(LoginActivity.PATH_BACKUP, "track_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".nmea");
			recording = true;
			LogtoFile.add(datah.format(new Date()) + " : Iniciei o percurso " + track.getName());
		}
	}

	// Fecha o percurso atual; o GPS continua ligado
	public void FechaTrack() {
		if (recording) {
			LogtoFile.add(datah.format(new Date()) + " : Fechei o percurso " + track.getName());
		}
		recording = false;
		track = null;
	}

	public void PoweroffGPS() {
		FechaTrack();
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		runningapp = false;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Fixes that arrive between tracks are dropped.
		if (!recording || track == null) {
			return;
		}
		try {
			File pasta = track.getParentFile();
			if (pasta != null && !pasta.exists()) {
				pasta.mkdirs();
			}
			// Opened in append mode and closed after each line, so no writer stays open between
			// fixes.
			FileWriter fw = new FileWriter(track, true);
			try {
				fw.write(gprmc(location) + "\n");
			} finally {
				fw.close();
			}
		} catch (Exception e) {
			Log.e("GPS", "Erro ao gravar o percurso: " + e.getMessage());
		}
	}

	// Frase NMEA $GPRMC da localização
	static String gprmc(Location l) {
		SimpleDateFormat hora = new SimpleDateFormat("HHmmss", Locale.US);
		SimpleDateFormat data = new SimpleDateFormat("ddMMyy", Locale.US);
		hora.setTimeZone(TimeZone.getTimeZone("UTC"));
		data.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date d = new Date(l.getTime());
		// Latitude 38.7223 gives degrees 38 and minutes 0.7223 * 60 = 43.338, written "3843.3380"
		// and N. Longitude -9.1393 gives "00908.3580" and W. The hemisphere comes from the signed
		// value.
		double lat = Math.abs(l.getLatitude());
		double lon = Math.abs(l.getLongitude());
		// getSpeed is in metres per second; multiplying by 1.943844 gives knots, so 10 m/s is
		// written "19.4".
		String corpo = "GPRMC," + hora.format(d) + ",A,"
				+ String.format(Locale.US, "%02d%07.4f", (int) lat, (lat - (int) lat) * 60) + "," + (l.getLatitude() >= 0 ? "N" : "S") + ","
				+ String.format(Locale.US, "%03d%07.4f", (int) lon, (lon - (int) lon) * 60) + "," + (l.getLongitude() >= 0 ? "E" : "W") + ","
				+ String.format(Locale.US, "%.1f", l.getSpeed() * 1.943844) + ","
				+ String.format(Locale.US, "%.1f", l.getBearing()) + ","
				+ data.format(d) + ",,,A";
		// The NMEA checksum is the XOR of every character between "$" and "*", written as two
		// upper-case hex digits.
		int soma = 0;
		for (int i = 0; i < corpo.length(); i++) {
			soma ^= corpo.charAt(i);
		}
		return "$" + corpo + "*" + String.format("%02X", soma);
	}

	/**
	 * Required by LocationListener; provider status and enable changes do nothing here.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
