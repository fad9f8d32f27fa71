package com.daldadex.comgestonline;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daldadex.comgestonline.MainHelpers.GMailSenderV2;
import com.daldadex.comgestonline.MainHelpers.GMailSenderV3;
import com.daldadex.comgestonline.gpslogger.GPSActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LoginActivity extends ListActivity {
	LinearLayout e;
	/**
	 * Both paths are built once at class load from the external storage root.
	 */
	public static String PATH_BACKUP = Environment.getExternalStorageDirectory() + "/"
			+ "combackup" + "/";
	public static String PATH_EXPORT = Environment.getExternalStorageDirectory() + "/"
			+ "combackup" + "/" + "export" + "/";

	public static String dbkey = "", emailuser = "", emailpass = "", emailnot = "",
			logging = "", notify = "", autosync = "";
	public static int synctime = 30;

	private ProgressDialog pDialog;
	public static String encrypt(String cleartext, String key, String algorithm)
			throws Exception {
		try {
			// The key bytes must have a length the algorithm accepts, or init throws; any failure
			// is printed and rethrown wrapped.
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), algorithm);
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] encrypted = cipher.doFinal(cleartext.getBytes());
			return new String(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);

		}
	}
	public String MD5(String md5) {
		java.security.MessageDigest md;
		try {
			md = java.security.MessageDigest.getInstance("MD5");
			byte[] array = md.digest(md5.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// Setting bit 0x100 always gives three hex digits and substring(1, 3) keeps the
				// low two, so the byte 0x0A becomes "10a" and then "0a", and each digest byte adds
				// exactly two characters.
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(
						1, 3));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
		}
		// Reached only when the MD5 algorithm is unavailable, so callers must handle null.
		return null;
	}
	Button btnPerfil;
	EditText inputdbprofile;
	private void PowerupApp(String tela) {
		Log.e("Power",tela);

		// datah has to be assigned before this runs, or format throws a NullPointerException.
		CharSequence agorah = datah.format(new Date());
		LogtoFile.add(agorah + " : Efetuado o PowerUp " + tela);

		// The GPS screen opens only when it is not already running and dbkey has more than one
		// character. finish() keeps this screen off the back stack in both branches.
		if (!GPSActivity.running && dbkey.length() > 1) {
			Intent i = new Intent(getApplicationContext(), GPSActivity.class);
			startActivity(i);
			finish();
		} else {
			Intent i = new Intent(getApplicationContext(), MainScreenActivity.class);
			startActivity(i);
			finish();
		}
	}

	Intent alarmIntent;
	PendingIntent pendingIntent;
	AlarmManager alarmManager;

	public void SetAlarm(Context context) {
		alarmIntent = new Intent(getApplicationContext(), AppAutosync.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so calling
		// SetAlarm again replaces the earlier repeating alarm instead of adding a second one.
		pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
				alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager = (AlarmManager) getApplicationContext().getSystemService(
				Context.ALARM_SERVICE);

		// Settings flags count as on when they start with "S"; notify alone also schedules the
		// same alarm.
		if (logging.startsWith("S") || autosync.startsWith("S")) {
			Calendar cal = Calendar.getInstance();

			// The first run is one minute from now, then it repeats every synctime minutes; 30
			// gives 1,800,000 ms. The int product stays positive only while synctime is below
			// 35792.
			alarmManager.setRepeating(AlarmManager.RTC,
					cal.getTimeInMillis() + (1000 * 60), synctime*(1000 * 60), pendingIntent);

					
		} else if (notify.startsWith("S")) {
			Calendar cal = Calendar.getInstance();

			alarmManager.setRepeating(AlarmManager.RTC,
					cal.getTimeInMillis() + (1000 * 60), synctime*(1000 * 60), pendingIntent);

		}



		CharSequence agorah = datah.format(new Date());
		LogtoFile.add(agorah + " : Iniciei o Serviço ao entrar na App");
	}
	private void VerificaPermissoes() {
		List<String> permissions = new ArrayList<>();
		List<String> permissionsNeeded = new ArrayList<>();

		if (!addPermission(permissionsNeeded, android.Manifest.permission.READ_PHONE_STATE))
			permissions.add("Estado Terminal");
		if (!addPermission(permissionsNeeded, android.Manifest.permission.ACCESS_NETWORK_STATE))
			permissions.add("Rede");
		if (!addPermission(permissionsNeeded, android.Manifest.permission.ACCESS_WIFI_STATE))
			permissions.add("Wifi");
		if (!addPermission(permissionsNeeded, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
			permissions.add("Escrita SDCARD");
		if (!addPermission(permissionsNeeded, android.Manifest.permission.READ_EXTERNAL_STORAGE))
			permissions.add("Leitura SDCARD");
		if (!addPermission(permissionsNeeded, android.Manifest.permission.INTERNET))
			permissions.add("Internet");
		if (!addPermission(permissionsNeeded, android.Manifest.permission.CAMERA))
			permissions.add("Camera");
		if (!addPermission(permissionsNeeded, android.Manifest.permission.WAKE_LOCK))
			permissions.add("Ecra");
		if (!addPermission(permissionsNeeded, android.Manifest.permission.ACCESS_FINE_LOCATION))
			permissions.add("Localização");

		// Permissions are requested only when at least one is missing; 124 identifies this request
		// in the permission result callback.
		if (permissionsNeeded.size() > 0) {
			ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
					124);
		}
	}
	// Adds a not yet granted permission to the list; false when no rationale is to be shown.
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (ActivityCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
				return false;
		}
		return true;
	}
	String resultado = "";

	public void alertSingleChoiceItems(ArrayList<String> arrayListidx,
									   final String n) {
		final ArrayList<String> items = arrayListidx;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Indique a opção!");

		builder.setSingleChoiceItems(
				new ArrayAdapter<String>(getApplicationContext(), R.layout.list_moradas, items),
				-1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// resultado is a field, so a choice made in an earlier dialog is still
						// there if OK is pressed without tapping an item.
						resultado = items.get(item);

					}
				});
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (n.startsWith("listaperfis")) {
							// Items are expected as "a|profile|..."; with fewer than two fields,
							// including no choice at all, OK does nothing.
							String sp[] = resultado.split("\\|");
							if (sp.length < 2) {
								return;
							}
							Toast.makeText(
									getApplicationContext(),
									"Foi escolhido o perfil: "
											+ sp[1].toString().trim() + " .",
									Toast.LENGTH_LONG).show();
							inputdbprofile.setText(sp[1].toString().trim());
							// Triggers the profile button's own handler as if the user had pressed
							// it.
							btnPerfil.performClick();

						}

					}
				});
		builder.setNegativeButton("Cancelar",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
		dialog.show();
	}
	String modoenvio = "";

	/**
	 * Sends a test email through GMailSenderV3 using only the user's account; if a setting is
	 * blank, it sets an error text instead of sending.
	 */
	class EnviaEmailV3 extends AsyncTask<String, String, String> {
		String user = "app@mailer.example", pass = "YOUR_EMAIL_PASSWORD";

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pDialog is shared by all tasks, so only one should run at a time, or dismiss hits
			// the wrong dialog.
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setTitle("A Enviar Teste de Email");
			pDialog.setMessage("Aguarde...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			// All spaces are stripped, so a value made only of spaces counts as empty.
			if (emailnot.replace(" ", "").trim().length() > 0) {
				if (emailuser.replace(" ", "").trim().length() > 0
						&& emailpass.replace(" ", "").trim().length() > 0) {
					user = emailuser.replace(" ", "").trim();
					pass = emailpass.replace(" ", "").trim();

					try {
						File direct = new File(PATH_BACKUP);
						if (!direct.exists()) {
							direct.mkdirs();
						}
						File directext = new File(PATH_EXPORT);
						if (!directext.exists()) {
							directext.mkdirs();
						}
						// The test file is recreated empty on each run so the attachment path
						// always exists.
						File file = new File(directext, "teste" + ".txt");
						if (file.exists()) {
							file.delete();
						}
						file.createNewFile();
						FileOutputStream out = new FileOutputStream(file);
						out.flush();
						out.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					// doInBackground already runs off the UI thread. The join below makes it
					// return only after the send has finished, so onPostExecute shows its outcome.
					sender = new Thread(new Runnable() {
						public void run() {
							try {
								GMailSenderV3 sender2 = new GMailSenderV3(user, pass);
								// Mode "2" attaches the test file; any other value sends with
								// empty attachment arguments.
								if (modoenvio.equals("2")) {

									sender2
											.sendMail(
													"Tentes de Envio com Anexado",
													"Teste de Envio de Email.",
													user,
													emailnot.trim(),
													"text/html",
													PATH_EXPORT + "teste" + ".txt",
													"teste" + ".txt");
								} else {
									sender2.sendMail("Tentes de Envio Simples",
											"Teste de Envio de Email.", user,
											emailnot.trim(), "text/html", "", "");
								}
							} catch (Exception e) {
								Log.e("mylog2", "Error: " + e.getMessage());
								SimpleDateFormat df = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								CharSequence agora = df.format(new Date());
								LogtoFile.add(agora
										+ " : Erro ao enviar teste de email.: "
										+ e.toString());
							}
						}
					});

					// lock thread while sending
					sender.start();
					try {
						// join email thread back to original thread
						sender.join();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				} else {
					// Error texts set here are shown by onPostExecute and then cleared.
					MainScreenActivity.senderror = "Conta de Email ou Password inválidos.";
				}
			} else {
				MainScreenActivity.senderror = "Email de Notificações não preenchido";
			}
			return null;
		}


		/**
		 * After completing background task Dismiss the progress dialog
		 **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
					if (MainScreenActivity.sendemail != 1) {
						if (MainScreenActivity.senderror
								.startsWith("Erro ao Enviar Email: javax.mail.AuthenticationFailedException")) {
							MainScreenActivity.senderror = "Erro na autenticação do email.\nVerifique se ativou o uso de aplicações menos seguras na sua conta caso seja Gmail.";
						}
					}
					AppStatus.Mensagem(LoginActivity.this,
							MainScreenActivity.senderror);
					// Both shared values are reset after display so a later send does not show a
					// stale message.
					MainScreenActivity.sendemail = 0;
					MainScreenActivity.senderror = "";
				}
			});
		}
	}

	Thread sender;
	/**
	 * Unlike EnviaEmailV3, this falls back to the built-in account when the user's account is
	 * blank, and it always attaches the test file.
	 */
	class EnviaEmailV2 extends AsyncTask<String, String, String> {
		String muser = "", mpass = "";

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setTitle("A Enviar Teste de Email");
			pDialog.setMessage("Aguarde...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			if (emailnot.replace(" ", "").trim().length() > 0) {
				if (emailuser.replace(" ", "").trim().length() > 0
						&& emailpass.replace(" ", "").trim().length() > 0) {
					muser = emailuser.replace(" ", "").trim();
					mpass = emailpass.replace(" ", "").trim();
					Log.e("muser ", muser);
				} else {
					muser = "app@mailer.example";
					mpass = "YOUR_EMAIL_PASSWORD";
					Log.e("muser ", "app@mailer.example");
				}

				try {
					File direct = new File(PATH_BACKUP);
					if (!direct.exists()) {
						direct.mkdirs();
					}
					File directext = new File(PATH_EXPORT);
					if (!directext.exists()) {
						directext.mkdirs();
					}
					File file = new File(directext, "teste" + ".txt");
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					FileOutputStream out = new FileOutputStream(file);
					out.flush();
					out.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				sender = new Thread(new Runnable() {
					public void run() {
						try {
							GMailSenderV2 sender = new GMailSenderV2(muser, mpass);

							sender.sendMail("Ficheiro Anexado",
									"Teste de Envio de Email.", muser,
									emailnot.trim(), "text/html", PATH_EXPORT
											+ "teste" + ".txt", "teste" + ".txt");

						} catch (Exception e) {
							Log.e("mylog2", "Error: " + e.getMessage());
							SimpleDateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							CharSequence agora = df.format(new Date());
							LogtoFile.add(agora
									+ " : Erro ao enviar teste de email.: "
									+ e.toString());
						}
					}
				});

				// lock thread while sending
				sender.start();
				try {
					// join email thread back to original thread
					sender.join();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} else {
				MainScreenActivity.senderror = "Email de Notificações não preenchido";
			}
			return null;
		}


		/**
		 * After completing background task Dismiss the progress dialog
		 **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
					if (MainScreenActivity.sendemail != 1) {
						if (MainScreenActivity.senderror
								.startsWith("Erro ao Enviar Email: javax.mail.AuthenticationFailedException")) {
							MainScreenActivity.senderror = "Erro na autenticação do email.\nVerifique se ativou o uso de aplicações menos seguras na sua conta caso seja Gmail.";
						}
					}
					if (muser.equals("app@webmail.example")) {
						MainScreenActivity.senderror = MainScreenActivity.senderror
								+ "\nConta Acme Utilizada no Envio.";
					}
					AppStatus.Mensagem(LoginActivity.this,
							MainScreenActivity.senderror);
					MainScreenActivity.sendemail = 0;
					MainScreenActivity.senderror = "";
				}
			});
		}
	}
	class LoadUserSQL extends AsyncTask<String, String, String> {
		String z = "";

		/**
		 * Before starting background thread Show Progress Dialog
		 * */

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("Carregando Empresa...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

	}

	SimpleDateFormat datah;

}
