/*
 * Reads a device location to record the coordinates of an address. The constructor registers this
 * object with each enabled provider, network first and then GPS, and seeds the fields from each
 * provider's last known location. guarda stores any non-null location and sets canGetLocation, so
 * a GPS value read second overwrites the network one. The first update that reaches
 * onLocationChanged is stored and then all updates are removed. Latitude and longitude stay 0.0
 * until a location is stored.
 */
package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

/**
 * Localização atual do equipamento (GPS ou rede), para gravar as coordenadas de uma morada.
 * Ao ser criado pede atualizações aos fornecedores ligados e guarda a última localização.
 */
public class GPSTracker implements LocationListener {

	/**
	 * Updates are requested at most every 10 seconds (10,000 ms) and after a move of at least 5
	 * metres.
	 */
	private static final long MIN_TEMPO = 1000 * 10;
	private static final float MIN_DISTANCIA = 5;

	private final Context mContext;
	protected LocationManager locationManager;
	Location location;
	boolean canGetLocation = false;
	double latitude;
	double longitude;

	public GPSTracker(Context context) {
		this.mContext = context;
		getLocation();
	}

	private void getLocation() {
		try {
			locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// Network is registered first, so when both providers have a last known location, the
			// GPS one, stored second, is kept.
			if (isNetworkEnabled) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TEMPO, MIN_DISTANCIA, this);
				guarda(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
			}
			if (isGPSEnabled) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TEMPO, MIN_DISTANCIA, this);
				guarda(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
			}
		} catch (SecurityException e) {
			// Sem permissão de localização
			Log.e("GPSTracker", "Sem permissão: " + e.getMessage());
		}
	}

	private void guarda(Location loc) {
		if (loc != null) {
			location = loc;
			latitude = loc.getLatitude();
			longitude = loc.getLongitude();
			// Set only when a non-null location arrives and never reset to false, so later reads
			// keep the last stored coordinates.
			canGetLocation = true;
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	// Sem localização: propõe abrir as definições de localização
	public void showSettingsAlert() {
		new AlertDialog.Builder(mContext)
				.setTitle("GPS")
				.setMessage("A localização não está disponivel. Deseja abrir as definições de localização?")
				.setPositiveButton("Definições", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.show();
	}

	@Override
	public void onLocationChanged(Location loc) {
		guarda(loc);
		// Basta uma leitura: deixa de pedir atualizações
		locationManager.removeUpdates(this);
	}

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
