/*
 * An Android maintenance screen that keeps the device's apps and data current. Behind a password
 * it can check database credentials against the remote server, browse the local database, and view
 * logs. It also opens printer test screens and the GPS screen. It pulls table corrections from a
 * remote text file, checks for new versions and downloads APKs for the system installer. Updating
 * takes two taps on btndownload: the first reads the remote version file and sets procura to 1
 * when it differs, and the next tap downloads through UpdateApp. Click handlers fill SERVER,
 * nomeapp and lenghtOfFile before starting a download task, and the task reads those shared fields
 * in the background.
 */
package com.daldadex.comgestonline;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.comgestonline.gpslogger.GPSActivity;
import com.daldadex.comgestonline.xprinterutils.activity.XprintActivity;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Sql_login extends AppCompatActivity {
	// Servidor das atualizações (versões, APKs e correções da base de dados)
	public static String url_updates = "https://updates.example/mobileapp/";
	/**
	 * Folder on external storage that holds the downloaded APKs. The download tasks assign it just
	 * before writing the file and reuse it to build the installer URI.
	 */
	String PATH;
	/**
	 * URL of the APK to fetch. Click handlers set it right before starting a task, and
	 * DownloadFile reads this field rather than its own argument.
	 */
	String SERVER;
	Button btnlogin,btndownload,btnajuda,btnversoes,btnscanner;
	Button btnsqlite,btngps,btndownload1,btndownload2,btndownload3;
	Button btnprinter,btnprinter2,btnprinter3;
	TextView txtdata;
	EditText edtuserid, edtpass;
	ProgressBar pbbar;
	SqlConnectionClass connectionClass;
	private DatabaseHandler db;
	String query;
	GPSTracker tracker;
	HashMap<String, String> licList;
	/**
	 * Device identifier used for the licence lookup. It stays null until one of the download
	 * buttons resolves it.
	 */
	String meuimei=null;
	/**
	 * Zero means the remote version has not been compared yet, so btndownload runs
	 * GetVersionFromServer. One is set there when the remote version differs, so the next tap
	 * downloads the APK instead.
	 */
	int procura=0;
	/**
	 * yyyy-MM-dd pattern. It parses the licence date, truncates today's date to midnight and
	 * prefixes LogtoFile lines.
	 */
	SimpleDateFormat data = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Expected download size in bytes, used as the divisor for the progress percentage. Handlers
	 * set a fixed estimate because UpdateApp and UpdateApps do not read the response length. For
	 * example, 19,000,000 bytes read against 38,000,000 reports 50.
	 */
	int lenghtOfFile ;

	/**
	 * File name under PATH that UpdateApps writes to and hands to the installer, so it must be set
	 * together with SERVER.
	 */
	String nomeapp="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sql_login);
		// Allowing everything on the main thread lets the click handlers below make blocking
		// network calls without StrictMode stopping them. These include GetVersionFromServer and
		// the remote corrections file.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.app_name));
		setSupportActionBar(toolbar);

		getString(R.string.app_name).startsWith("3bc");
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setDisplayShowHomeEnabled(true);

		// Shared local database handler, used for the licence lookup and the table corrections.
		db = DatabaseHandler.getInstance(this);

		connectionClass = new SqlConnectionClass();
		

		txtdata = findViewById(R.id.txtdata);
		edtuserid = findViewById(R.id.edtuserid);
		edtpass = findViewById(R.id.edtpass);
		btnlogin = findViewById(R.id.btnlogin);
		btndownload = findViewById(R.id.btnDownload);
		btnversoes = findViewById(R.id.btnVersoes);
		btnajuda = findViewById(R.id.btnAjuda);
		btnscanner = findViewById(R.id.btnScanner);
		btnsqlite = findViewById(R.id.btnsqlite);
		btngps = findViewById(R.id.btngps);
		btndownload1 = findViewById(R.id.btnDownload1);
		btndownload2 = findViewById(R.id.btnDownload2);
		btndownload3 = findViewById(R.id.btnDownload3);
		btnprinter = findViewById(R.id.btnprinter);
		btnprinter2 = findViewById(R.id.btnprinter2);
		btnprinter3 = findViewById(R.id.btnprinter3);
		pbbar = (ProgressBar) findViewById(R.id.pbbar);
		pbbar.setVisibility(View.GONE);


		// Prefills the fields from the static values LoginActivity holds.
		edtuserid.setText(LoginActivity.dbuser);
		edtpass.setText(LoginActivity.dbpass);
		((TextView) findViewById(R.id.imei)).setText(LoginActivity.meuimei);
		// For the two connector prefixes checked here, the login button and user field are hidden
		// and the password field is cleared and focused, so only the password is entered.
		if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql") ){
			btnlogin.setVisibility(View.GONE);
			edtuserid.setVisibility(View.GONE);
			edtpass.setText("");
			edtpass.requestFocus();
		}
		// Asks for the supervisor password and compares its trimmed text with LoginActivity.SU.
		// Only a match starts DoLogin, and a mismatch closes the dialog without a message.
		btnlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater li = LayoutInflater.from(Sql_login.this);
				final View yourCustomView = li.inflate(R.layout.dialog_pass, null);
				new AlertDialog.Builder(Sql_login.this).setTitle("Escreva a Password para continuar.").setView(yourCustomView)
						.setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								EditText yourEditText = (EditText) yourCustomView.findViewById(R.id.password);
								if (yourEditText.getText().toString().trim().equals(LoginActivity.SU)) {
									new DoLogin().execute("");
								}
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).show();
			}
		});
		// Same supervisor check, entered through the numeric pad. A match opens
		// AndroidDatabaseManager, and both callbacks return null because no value is handed back
		// to the pad.
		btnsqlite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				NumPadActivity numPad = new NumPadActivity();
				numPad.setAdditionalText("Password");
				numPad.show(Sql_login.this, "Teclado Virtual", NumPadActivity.TEXT,
								new NumPadActivity.numbPadInterface() {

									@Override
									public String numPadCanceled() {
										Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
										return null;
									}

									@Override
									public String numPadInputValue(String value) {
										if (value.trim().equals(LoginActivity.SU)) {
											Intent i = new Intent(Sql_login.this, AndroidDatabaseManager.class);
											startActivity(i);
										}
										return null;
									}
								});
			}
		});

		// A long press downloads the corrections file and splits it on any line break, since \R
		// matches \r\n, \n and \r. Each line goes to corrigetabelas in order, and an empty
		// response still yields one empty line. The confirmation shows after the loop ends.
		btnversoes.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {

				String[] linhas=AppStatus.GetNotasFromServer(url_updates + "cg_query.txt").split("\\R");
				for(String linha:linhas){
					System.out.println(linha);
					db.corrigetabelas(linha);
				}
				AppStatus.Mensagem(Sql_login.this,"Operação Concluida");
				return true;
			}
		});


		// A short press on this button has no action; only the long press does work.
		btnversoes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// The help button is relabelled and reused to open the log viewer.
		btnajuda.setText("Log");
		btnajuda.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(getApplicationContext(), LogActivity.class);
				startActivity(i);

			}
		});

		// Opens the printing screen with no model or address preset and a quantity of one, in
		// manual mode.
		btnprinter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), PrintingActivity.class);
				i.putExtra("modelo", "");
				i.putExtra("ip", "");
				i.putExtra("quantidade", "1");
				i.putExtra("auto", "0");
				startActivity(i);
			}
		});

		// The next two buttons open the same screen with the same extras. The only difference is
		// the auto flag, which is 0 here and 1 for btnprinter3.
		btnprinter2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), XprintActivity.class);
				i.putExtra("modelo", "");
				i.putExtra("quantidade", "1");
				i.putExtra("auto", "0");
				startActivity(i);
			}
		});

		btnprinter3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), XprintActivity.class);
				i.putExtra("modelo", "");
				i.putExtra("quantidade", "1");
				i.putExtra("auto", "1");
				startActivity(i);
			}
		});

		// Opens the GPS screen only when the trimmed code typed into the dialog equals the fixed
		// value below, and shows a toast otherwise. REORDER_TO_FRONT brings an existing GPS
		// activity forward instead of stacking a new one.
		btngps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				LayoutInflater li = LayoutInflater.from(Sql_login.this);
				final View yourCustomView = li.inflate(R.layout.dialog_pass, null);
				new AlertDialog.Builder(Sql_login.this).setTitle("Carregar info do servidor?").setView(yourCustomView)
						.setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								EditText yourEditText = (EditText) yourCustomView.findViewById(R.id.password);
								if (yourEditText.getText().toString().trim().equals("1980")) {
									Intent i = new Intent(getApplicationContext(), GPSActivity.class);
									i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									i.putExtra("service","0");
									startActivity(i);

								}else{
									Toast.makeText(getApplicationContext(),"Password errada",Toast.LENGTH_LONG).show();
								}
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).show();
			}
		});

		// On API 26 and later, if the app may not install packages, this tap only opens the
		// permission settings with request code 11234. The user has to tap again after granting
		// it.
		btndownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= 26 && !getPackageManager().canRequestPackageInstalls()) {
					startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
							.setData(Uri.parse(String.format("package:%s", getPackageName()))), 11234);
				} else {

				// Uses the IMEI on API 26 and later and getDeviceId below that. It falls back to
				// the Settings ANDROID_ID when neither yields a value.
				final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					if (Build.VERSION.SDK_INT >= 26)
						meuimei = tm.getImei();
					else
						meuimei = tm.getDeviceId();
				}
				if (meuimei == null || meuimei.length() == 0) {
					meuimei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				}



				// The lookup text is stored in the shared static field right before getLicDetails
				// is called, so keep this order when changing the lookup.
				DatabaseHandler.myquery = "SELECT  * FROM tablic WHERE imei LIKE '" + meuimei + "' ";
				System.out.println(DatabaseHandler.myquery);
				HashMap<String, String> licList = db.getLicDetails();
				// If no licence row is found, the tap does nothing and shows no message.
				if (licList.size()!=0) {
					try {
						Date updates = data.parse(licList.get("updates"));

						// Formatting and re-parsing now drops the time of day. An updates date
						// equal to today is therefore not before today and still allows updating;
						// only an earlier day blocks it.
						Date hoje = data.parse(data.format(new Date()));
						System.out.println(updates);
						System.out.println(hoje);
						if (updates.before(hoje)) {
							AppStatus.Mensagem(Sql_login.this,"A licença deste Terminal não permite continuar a atualizar o "+getString(R.string.app_name)+". \r\nRenove o contrato para poder usufruir das novas versões.");
							System.out.println("Já expirou");
						} else {

							// Even with a valid licence date, the server check must pass before
							// any version check or download starts.
							if (AppStatus.getInstance(Sql_login.this).isLicenceAvailable()) {

								// procura selects the stage: 0 fetches the version file matching
								// the app name prefix, and 1 downloads the matching APK.
								if (procura==0){

									if (getString(R.string.app_name).startsWith("3bc")) {
										GetVersionFromServer(url_updates + "apk/ver3bc2.txt");
									}else{
										GetVersionFromServer(url_updates + "apk/version2.txt");
									}
								}else if (procura==1){

									// Estimated APK size in bytes, used only for the progress
									// percentage.
									lenghtOfFile=38000000;
									if (getString(R.string.app_name).startsWith("3bc")) {
										SERVER = url_updates + "apk/3bcMobile2.apk";
									}else{
										SERVER =url_updates + "apk/DaldaDex2.apk";
									}
									if (Build.VERSION.SDK_INT >= 26){
										UpdateApp atualizaApp = new UpdateApp();
										atualizaApp.setContext(getApplicationContext());
										atualizaApp.execute(SERVER);
									}else{
										UpdateApp atualizaApp = new UpdateApp();
										atualizaApp.setContext(getApplicationContext());
										atualizaApp.execute(SERVER);
									}
								}

							} else {
								AppStatus.Mensagem(Sql_login.this,"Servidor não Disponivél.");
							}

						}

					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				}

			}
		});
		
		// Downloads the scanner APK under its own file name through UpdateApps. Unlike the other
		// download buttons, this one does not check the install permission first.
		btnscanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppStatus.getInstance(Sql_login.this).isLicenceAvailable()){
					
					SERVER = url_updates + "apk/barcode.apk";
					nomeapp = "Scanner.apk";
					lenghtOfFile=300000;
					UpdateApps atualizaApp = new UpdateApps();
					atualizaApp.setContext(getApplicationContext());
					atualizaApp.execute(SERVER);
				} else {
					Toast.makeText(Sql_login.this,"Servidor não Disponivél.",Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		// Same flow for another auxiliary APK. On API 26 and later, the install permission must be
		// granted before the server check and download run.
		btndownload1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= 26){
					if (!getPackageManager().canRequestPackageInstalls()) {
						startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
								.setData(Uri.parse(String.format("package:%s", getPackageName()))), 11234);
					} else {
						if (AppStatus.getInstance(Sql_login.this).isLicenceAvailable()){
							
							SERVER = url_updates + "apk/aptoide.apk";
							nomeapp = "Aptoide.apk";
							lenghtOfFile=22000000;
							UpdateApps atualizaApp = new UpdateApps();
							atualizaApp.setContext(getApplicationContext());
							atualizaApp.execute(SERVER);
						} else {
							Toast.makeText(Sql_login.this,"Servidor não Disponivél.",Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					if (AppStatus.getInstance(Sql_login.this).isLicenceAvailable()){
						
						SERVER = url_updates + "apk/aptoide.apk";
						nomeapp = "Aptoide.apk";
						lenghtOfFile=22000000;
						UpdateApps atualizaApp = new UpdateApps();
						atualizaApp.setContext(getApplicationContext());
						atualizaApp.execute(SERVER);
					} else {
						Toast.makeText(Sql_login.this,"Servidor não Disponivél.",Toast.LENGTH_SHORT).show();
					}
					
				}

				
			}
		});
		// Same pattern as btndownload1, with its own URL, file name and size estimate.
		btndownload2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= 26){
					if (!getPackageManager().canRequestPackageInstalls()) {
						startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
								.setData(Uri.parse(String.format("package:%s", getPackageName()))), 11234);
					} else {
						if (AppStatus.getInstance(Sql_login.this).isLicenceAvailable()){
							
							SERVER = url_updates + "apk/anydesk.apk";
							nomeapp = "anydesk.apk";
							lenghtOfFile=18000000;
							UpdateApps atualizaApp = new UpdateApps();
							atualizaApp.setContext(getApplicationContext());
							atualizaApp.execute(SERVER);
						} else {
							Toast.makeText(Sql_login.this,"Servidor não Disponivél.",Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					if (AppStatus.getInstance(Sql_login.this).isLicenceAvailable()){
						
						SERVER = url_updates + "apk/anydesk.apk";
						nomeapp = "anydesk.apk";
						lenghtOfFile=18000000;
						UpdateApps atualizaApp = new UpdateApps();
						atualizaApp.setContext(getApplicationContext());
						atualizaApp.execute(SERVER);
					} else {
						Toast.makeText(Sql_login.this,"Servidor não Disponivél.",Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		});
		// Applies the same device ID, licence date and server checks as btndownload, but skips the
		// version comparison. After a confirmation it always downloads the main APK.
		btndownload3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= 26 && !getPackageManager().canRequestPackageInstalls()) {
					startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
							.setData(Uri.parse(String.format("package:%s", getPackageName()))), 11234);
				} else {

				final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					if (Build.VERSION.SDK_INT >= 26)
						meuimei = tm.getImei();
					else
						meuimei = tm.getDeviceId();
				}
				if (meuimei == null || meuimei.length() == 0) {
					meuimei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				}

				DatabaseHandler.myquery = "SELECT  * FROM tablic WHERE imei LIKE '" + meuimei + "' ";
				System.out.println(DatabaseHandler.myquery);
				HashMap<String, String> licList = db.getLicDetails();
				if (licList.size()!=0) {
					try {
						Date updates = data.parse(licList.get("updates"));

						Date hoje = data.parse(data.format(new Date()));
						System.out.println(updates);
						System.out.println(hoje);
						if (updates.before(hoje)) {
							AppStatus.Mensagem(Sql_login.this,"A licença deste Terminal não permite continuar a atualizar o "+getString(R.string.app_name)+". \r\nRenove o contrato para poder usufruir das novas versões.");
							System.out.println("Já expirou");
						} else {

							if (AppStatus.getInstance(Sql_login.this).isLicenceAvailable()) {
								AlertDialog.Builder alert = new AlertDialog.Builder(Sql_login.this)
										.setTitle("Atenção?")
										.setMessage("Esta versão pode ser instável, execute apenas esta atualização quando solicitado?")
										.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface arg0, int arg1) {
												// The server is checked again when the user
												// confirms, because time may have passed since the
												// dialog opened.
												if (AppStatus.getInstance(Sql_login.this).isLicenceAvailable()) {

													lenghtOfFile=38000000;
													if (getString(R.string.app_name).startsWith("3bc")) {
														SERVER = url_updates + "apk/3bcMobile2.apk";
													}else{
														SERVER =url_updates + "apk/DaldaDex2.apk";
													}
													if (Build.VERSION.SDK_INT >= 26){
														UpdateApp atualizaApp = new UpdateApp();
														atualizaApp.setContext(getApplicationContext());
														atualizaApp.execute(SERVER);
													}else{
														UpdateApp atualizaApp = new UpdateApp();
														atualizaApp.setContext(getApplicationContext());
														atualizaApp.execute(SERVER);
													}
												} else {
													Toast.makeText(Sql_login.this,"Servidor não Disponivél.",Toast.LENGTH_SHORT).show();
												}

											}
										})
										.setNegativeButton("Nao", new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog, int which) {
												Log.d("AlertDialog", "Negative");
											}
										});
								alert.show();

							} else {
								AppStatus.Mensagem(Sql_login.this,"Servidor não Disponivél.");
							}

						}

					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				}

			}
		});



	}

	/**
	 * Runs a blocking GET on the calling thread and reads the whole body into memory. It pulls the
	 * digit-and-dot runs that follow each '=' and compares the second one with the installed
	 * version string. Only a mismatch updates the button text and sets procura to 1.
	 */
	public void GetVersionFromServer(String url) {
		try {
			URL versionUrl = new URL(url.toString());
			HttpURLConnection conex = (HttpURLConnection) versionUrl.openConnection();
			conex.setRequestMethod("GET");
			conex.setDoOutput(true);
			conex.connect();

			InputStream input = conex.getInputStream();

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len1 = 0;
			while ((len1 = input.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, len1);
			}
			String content = byteArrayOutputStream.toString();
			String Version = "";
			// collects the numeric values following each '=' into a space separated list
			for (int i = 0; i < content.length(); i++) {
				// Each pass searches for the first '=' in what is left of content, skips spaces
				// after it, and then the while loop copies the digits and dots up to a ';' or any
				// other character. Tracing "a=1.2;b=3.4;": the first pass collects 1.2 and cuts
				// content to ";b=3.4;". The second pass collects 3.4 and cuts content to ";",
				// after which the loop ends. Version becomes "1.2 3.4 ".
				for (i = content.indexOf("=")+1; content.charAt(i)==' '; i++) {}
				while (content.charAt(i) != ';' && (content.charAt(i) >= '0' && content.charAt(i) <= '9' || content.charAt(i) == '.')) {
					Version = Version.concat(Character.toString(content.charAt(i)));
					i++;
				}
				content = content.substring(i);
				Version += " ";
			}

			// split drops the trailing empty piece, so in the trace above awnsers holds 1.2 and
			// 3.4. Index 1, the second value, is the one compared.
			String[] awnsers = Version.split(" ");
			Log.e("VER",getString(R.string.versao).substring(7,14).trim()+" - "+awnsers[1].trim());
			// Takes characters 7 to 13 of the local version string, trimmed. The prefix test
			// treats the app as current when that slice begins with the remote value, so a local
			// 3.4.1 against a remote 3.4 counts as updated.
			if (getString(R.string.versao).substring(7,14).trim().startsWith(awnsers[1].trim())) {
				btndownload.setText("Versão Atualizada.");
			} else {
				btndownload.setText(awnsers[1] + " Disponivél");
				// Arms the next tap of btndownload to download instead of checking again.
				procura = 1;

			}


			byteArrayOutputStream.close();
		} catch (MalformedURLException e) {
			Toast.makeText(getApplicationContext(),"Error." + e.getMessage(),Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),"Error." + e.getMessage(),Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Downloads the main APK into PATH under a name picked by the app name prefix, reports
	 * progress against lenghtOfFile, then launches the system installer. setContext must be called
	 * before execute, because the background step uses that context for FileProvider and
	 * startActivity. An application context also needs FLAG_ACTIVITY_NEW_TASK.
	 */
	public class UpdateApp extends AsyncTask<String,Integer, Void> {
		private Context context;
		public void setContext(Context contextf){
			context = contextf;
		}
		/**
		 * The dialog is built when the task object is created, tied to this activity's window.
		 */
		ProgressDialog mProgressDialog = new ProgressDialog(Sql_login.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("Download...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.show();
		}
		@Override
		protected Void doInBackground(String... arg0) {
			try {
				URL url = new URL(arg0[0]);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(true);
				c.connect();

				PATH = Environment.getExternalStorageDirectory() + "/combackup/";
				File file = new File(PATH);
				file.mkdirs();
				if (getString(R.string.app_name).startsWith("3bc")) {
					File outputFile = new File(file, getString(R.string.app_name)+".apk");
					// Removes any earlier copy so the installer gets only this download.
					if(outputFile.exists()){
						outputFile.delete();
					}
					FileOutputStream fos = new FileOutputStream(outputFile);
					InputStream is = c.getInputStream();
					long total = 0;
					byte[] buffer = new byte[1024];
					int len1 = 0;
					while ((len1 = is.read(buffer)) != -1) {
						total += len1;
						// Percentage of bytes received against the estimate. The progress bar
						// clamps values above its maximum of 100.
						publishProgress((int)((total*100) / lenghtOfFile));

						fos.write(buffer, 0, len1);
					}
					fos.close();
					is.close();


					mProgressDialog.dismiss();
					// Above KITKAT the file is shared as a FileProvider content URI with a read
					// grant and sent with ACTION_INSTALL_PACKAGE. The authority string must match
					// the provider the app declares. Older versions get a plain file URI with
					// ACTION_VIEW and the package-archive MIME type.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						Log.e("UpdateAPP", " : A Atualizar a app kitkat+");
						LogtoFile.add(data.format(new Date()) + " : A Atualizar a app kitkat+");

						Uri apk = FileProvider.getUriForFile(context, "com.daldadex.comgestonline.fileprovider", new File(PATH + getString(R.string.app_name)+".apk"));
						Intent promptInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE).setData(apk);
						promptInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(promptInstall);  //Installing updated

					} else {
						Log.e("UpdateAPP", " : A Atualizar a app kitkat-");
						LogtoFile.add(data.format(new Date()) + " : A Atualizar a app kitkat-");
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(PATH + getString(R.string.app_name)+".apk")), "application/vnd.android.package-archive");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}

				}else{
					// The branch for other app names follows the same steps, with a fixed file
					// name.
					File outputFile = new File(file, "DaldaDex.apk");
					if(outputFile.exists()){
						outputFile.delete();
					}
					FileOutputStream fos = new FileOutputStream(outputFile);
					InputStream is = c.getInputStream();
					long total = 0;
					byte[] buffer = new byte[1024];
					int len1 = 0;
					while ((len1 = is.read(buffer)) != -1) {
						total += len1;
						publishProgress((int)((total*100) / lenghtOfFile));

						fos.write(buffer, 0, len1);
					}
					fos.close();
					is.close();


					mProgressDialog.dismiss();
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						Log.e("UpdateAPP", " : A Atualizar a app kitkat+");
						LogtoFile.add(data.format(new Date()) + " : A Atualizar a app kitkat+");

						Uri apk = FileProvider.getUriForFile(context, "com.daldadex.comgestonline.fileprovider", new File(PATH + "DaldaDex.apk"));
						Intent promptInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE).setData(apk);
						promptInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(promptInstall);  //Installing updated

					} else {
						Log.e("UpdateAPP", " : A Atualizar a app kitkat-");
						LogtoFile.add(data.format(new Date()) + " : A Atualizar a app kitkat-");
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(PATH + "DaldaDex.apk")), "application/vnd.android.package-archive");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}

			} catch (Exception e) {
				Log.e("UpdateAPP", "Update error! " + e.getMessage());
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					LogtoFile.add(data.format(new Date()) + " : Erro ao chamar a apk kitkat+");
				} else {
					LogtoFile.add(data.format(new Date()) + " : Erro ao chamar a apk kitkat-");
				}
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer...progress){
			mProgressDialog.setProgress(progress[0]);
		}

		protected void onPostExecute(String unused) {
		}
	}

	/**
	 * Same download-and-install flow as UpdateApp, but the file name comes from nomeapp and it
	 * writes nothing to LogtoFile. nomeapp, SERVER, lenghtOfFile and setContext must all be set
	 * before execute.
	 */
	public class UpdateApps extends AsyncTask<String,Integer, Void> {
		private Context context;
		public void setContext(Context contextf){
			context = contextf;
		}

		ProgressDialog mProgressDialog = new ProgressDialog(Sql_login.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("Download...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.show();
		}
		@Override
		protected Void doInBackground(String... arg0) {
			try {
				URL url = new URL(arg0[0]);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(true);
				c.connect();

				PATH = Environment.getExternalStorageDirectory() + "/combackup/";
				File file = new File(PATH);
				file.mkdirs();
					// The target file is PATH plus nomeapp, and the install URI below is built
					// from the same pair, so both must name the same file.
					File outputFile = new File(file, nomeapp);
					if(outputFile.exists()){
						outputFile.delete();
					}
					FileOutputStream fos = new FileOutputStream(outputFile);
					InputStream is = c.getInputStream();
					long total = 0;
					byte[] buffer = new byte[1024];
					int len1 = 0;
					while ((len1 = is.read(buffer)) != -1) {
						total += len1;
						publishProgress((int)((total*100) / lenghtOfFile));
						fos.write(buffer, 0, len1);
					}
					fos.close();
					is.close();


				mProgressDialog.dismiss();
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

						Uri apk = FileProvider.getUriForFile(context, "com.daldadex.comgestonline.fileprovider", new File(PATH + nomeapp));
						Intent promptInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE).setData(apk);
						promptInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(promptInstall);  //Installing updated

					} else {

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(PATH + nomeapp)), "application/vnd.android.package-archive");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}

				

			} catch (Exception e) {
				Log.e("UpdateAPP", "Update error! " + e.getMessage());
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer...progress){
			mProgressDialog.setProgress(progress[0]);
		}

		protected void onPostExecute(String unused) {
		}
	}

	/**
	 * Saves the main APK without installing it. It reads the URL from SERVER rather than its
	 * arguments, and takes the size from the response's Content-Length.
	 */
	class DownloadFile extends AsyncTask<String, Integer, Long> {
		ProgressDialog mProgressDialog = new ProgressDialog(Sql_login.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("Downloading");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.show();
		}

		@Override
		protected Long doInBackground(String... aurl) {
			try {
				URL url = new URL(SERVER);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				String fileName = getString(R.string.app_name).startsWith("3bc")
						? getString(R.string.app_name) + ".apk" : "DaldaDex.apk";
				// getContentLength returns -1 when the length is unknown. The test below then
				// skips writing, and lenghtOfFile stays non-positive.
				lenghtOfFile = conexion.getContentLength();
				if (lenghtOfFile > 0) {
					String folder = Environment.getExternalStorageDirectory() + "/combackup/";
					File file = new File(folder);
					if (!file.exists()) {
						// mkdir creates only the last folder level, which assumes the external
						// storage root already exists.
						file.mkdir();
					}
					// The body is read through a fresh stream opened from the URL, buffered, and
					// written under the same name UpdateApp would use.
					InputStream input = new BufferedInputStream(url.openStream());
					OutputStream output = new FileOutputStream(folder + fileName);
					byte[] buffer = new byte[1024];
					long total = 0;
					int len1;
					while ((len1 = input.read(buffer)) != -1) {
						total += len1;
						publishProgress((int)((total*100) / lenghtOfFile));
						output.write(buffer, 0, len1);
					}
					output.flush();
					output.close();
					input.close();
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Erro", "Nao descarreguei nada");
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer...progress){
			mProgressDialog.setProgress(progress[0]);
		}

		protected void onPostExecute(String unused) {
			mProgressDialog.dismiss();
			// Success is judged by the stored length alone, so a failure after the length was read
			// still reports a transfer.
			if (lenghtOfFile > 0) {
				Toast.makeText(getApplicationContext(), " Upgrade transferido, clique no painel de notificações para Instalar.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), " Erro ao tranferir", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The toolbar's home arrow closes this screen and returns to the previous one.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Checks the typed user against the remote server's user table, picked by connector prefix. On
	 * success it opens Sql_tarefas. The user and password are read from the fields when the task
	 * is constructed on the UI thread, because the background step must not touch the views.
	 */
	public class DoLogin extends AsyncTask<String, String, String> {
		String message = "";
		Boolean isSuccess = false;
		String userid = edtuserid.getText().toString();
		String password = edtpass.getText().toString();

		@Override
		protected void onPreExecute() {
			pbbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String r) {
			pbbar.setVisibility(View.GONE);
			Toast.makeText(Sql_login.this, r, Toast.LENGTH_SHORT).show();
			// The result message is always shown as a toast, and the next screen opens only when a
			// matching row was found.
			if (isSuccess) {
				Intent intent = new Intent(Sql_login.this,Sql_tarefas.class);
				startActivity(intent);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Blank or space-only input skips the server call and returns a prompt.
			if (userid.trim().equals("") || password.trim().equals(""))
				message = "Please enter User Id and Password";
			else {
				try {
					Connection con = connectionClass.CONN();
					if (con == null) {
						message = "Error in connection with SQL server";
					} else {
						// Four connector prefix groups pick the table and column. If none matches,
						// query keeps whatever value it held before.
						if (LoginActivity.dbconnector.startsWith("3bc.pt")||LoginActivity.dbconnector.startsWith("3bcmysql") ){
							query = "select * from ven where ven_nom=?";
						}else if (LoginActivity.dbconnector.startsWith("3bcsql")) {

							query = "select * from ven where ven_nom=?";
						}else if (LoginActivity.dbconnector.startsWith("sage")) {
							query = "select * from salesman where salesmanname=?";
						}else if (LoginActivity.dbconnector.startsWith("phc")) {
							query = "select * from us where usercode=?";
						}
						// The user id is bound as a parameter. Any row returned counts as success.
						PreparedStatement stmt = con.prepareStatement(query);
						stmt.setString(1, userid);
						ResultSet rs = stmt.executeQuery();
						if (rs.next()) {
							message = "Login successfull";
							isSuccess = true;
						} else {
							message = "Invalid Credentials";
							isSuccess = false;
						}
					}
				} catch (Exception ex) {
					isSuccess = false;
					message = "Exceptions";
				}
			}

			return message;
		}
	}
}
