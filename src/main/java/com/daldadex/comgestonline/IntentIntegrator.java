package com.daldadex.comgestonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * Scans a barcode with the Barcode Scanner app (intent com.google.zxing.client.android.SCAN):
 * initiateScan starts it for a result, and the calling activity hands its onActivityResult
 * arguments to parseActivityResult. When the app is not installed, a dialog offers to install it.
 */
public class IntentIntegrator {
	private static final int REQUEST_CODE = 0x0000c0de;
	private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
	private static final String BS_PACKAGE = "com.google.zxing.client.android";

	private final Activity activity;
	private final Map<String, Object> moreExtras = new HashMap<String, Object>();

	public IntentIntegrator(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Adds an extra for the scanner intent, e.g. addExtra("ASSUME_GS1", true).
	 */
	public final void addExtra(String key, Object value) {
		moreExtras.put(key, value);
	}

	/**
	 * Starts the scanner. Returns null when it started, or the install dialog shown when the
	 * Barcode Scanner app is missing.
	 */
	public AlertDialog initiateScan() {
		Intent intentScan = new Intent(SCAN_ACTION);
		intentScan.addCategory(Intent.CATEGORY_DEFAULT);
		for (Map.Entry<String, Object> entry : moreExtras.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Boolean) {
				intentScan.putExtra(entry.getKey(), (Boolean) value);
			} else if (value instanceof Integer) {
				intentScan.putExtra(entry.getKey(), (Integer) value);
			} else {
				intentScan.putExtra(entry.getKey(), String.valueOf(value));
			}
		}
		intentScan.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentScan.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		try {
			activity.startActivityForResult(intentScan, REQUEST_CODE);
			return null;
		} catch (ActivityNotFoundException e) {
			return showDownloadDialog();
		}
	}

	private AlertDialog showDownloadDialog() {
		AlertDialog.Builder downloadDialog = new AlertDialog.Builder(activity);
		downloadDialog.setTitle("Instalar Barcode Scanner?");
		downloadDialog.setMessage("Esta aplicação necessita do Barcode Scanner. Deseja instalar?");
		downloadDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BS_PACKAGE));
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(activity, "Não foi possível abrir a loja de aplicações.", Toast.LENGTH_LONG).show();
				}
			}
		});
		downloadDialog.setNegativeButton("Não", null);
		return downloadDialog.show();
	}

	/**
	 * Reads the scanner's answer from onActivityResult. Returns null when requestCode is not the
	 * scanner's (so other results, e.g. code 100, go to the caller's own handling); otherwise an
	 * IntentResult whose contents are null when the scan was cancelled.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK && intent != null) {
				return new IntentResult(intent.getStringExtra("SCAN_RESULT"));
			}
			return new IntentResult(null);
		}
		return null;
	}
}
