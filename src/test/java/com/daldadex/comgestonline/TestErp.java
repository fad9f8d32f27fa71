package com.daldadex.comgestonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helper: a fresh ERP database on the MariaDB stand-in (stubs/mariadb/start.sh), and the state that a
 * successful login leaves in LoginActivity (tests begin behind the licence check).
 */
public class TestErp {
	/** Classes whose statics a test changes; inicio() gives them back the values of a fresh start. */
	static final Class<?>[] ESTATICAS = {LoginActivity.class, MainScreenActivity.class, ArmazemPickingActivity.class,
			com.daldadex.comgestonline.Armazem.ArmazemPickingEntidadeActivity.class, EditDetalhesEncomendaActivity.class,
			AllProductsCorTamActivity.class};
	static final Map<Field, Object> ARRANQUE = new HashMap<>();

	static {
		try {
			for (Class<?> c : ESTATICAS)
				for (Field f : c.getDeclaredFields())
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						ARRANQUE.put(f, f.get(null));
					}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public static final String SERVER = "127.0.0.1:" + System.getenv().getOrDefault("ERPDB_PORT", "3307");

	/** Creates database db from stubs/mariadb/schema.sql and points the app's 3bcmysql connection at it. */
	public static void mysql(String db) throws Exception {
		try (Connection c = connect(""); Statement s = c.createStatement()) {
			s.execute("DROP DATABASE IF EXISTS " + db);
			s.execute("CREATE DATABASE " + db);
			s.execute("USE " + db);
			for (String st : new String(Files.readAllBytes(Paths.get("stubs/mariadb/schema.sql")), "UTF-8").split(";"))
				if (st.trim().length() > 0) s.execute(st);
		}
		LoginActivity.dbconnector = "3bcmysql";
		LoginActivity.dbserver = SERVER;
		LoginActivity.dbdatabase = db;
		LoginActivity.dbuser = "sa";
		LoginActivity.dbpass = "sa";
	}

	/** The statics of a fresh start of the app and a device database as after installing it (tests share the JVM). */
	public static void inicio() throws Exception {
		for (Map.Entry<Field, Object> e : ARRANQUE.entrySet()) e.getKey().set(null, e.getValue());
		LoginOnlineTest.baseNova();
	}

	/** The statics of a fresh start of the app, the device database kept: the user reopens the app (the web server
	 * again pointed at this machine, where nothing answers, as entra() does). */
	public static void reinicia() throws Exception {
		for (Map.Entry<Field, Object> e : ARRANQUE.entrySet()) e.getKey().set(null, e.getValue());
		MainScreenActivity.setUrlServidor("http://127.0.0.1:1/");
	}

	/**
	 * What a user meets after pressing Login: a fresh start, ERP database db (3bcmysql) with the company, user ANA
	 * (every right of utl/ven) and salesman 7, the login screen filled in (profile LOJA1, series EN) behind a valid
	 * licence row as LoginOnlineTest.licencaValida leaves it, then the Login button; returns the main menu it opens.
	 * The Login button leaves dboffline "1".
	 */
	public static MainScreenActivity entra(String db) throws Exception {
		return entra(db, a -> {});
	}

	/** entra(db), with more of the configuration screen filled in by configura (e.g. the series, the sync options). */
	public static MainScreenActivity entra(String db, java.util.function.Consumer<LoginActivity> configura) throws Exception {
		inicio();
		mysql(db);
		sql("INSERT INTO emp (NOME,CONTRIB,EMP_IVA) VALUES ('Empresa Teste','500000000',1)",
				"INSERT INTO utl (CODIGO,NOME,MENUS,ARTANU,ARTCST,CLIR) VALUES (1,'ANA','|15|16|3|',1,1,1)",
				"INSERT INTO ven (VEN_COD,VEN_NOM,VEN_DAD,VEN_PDA) VALUES (7,'Vendedor Sete',3,3)",
				"INSERT INTO tdc (TDC_COD,TDC_DCR,TDC_IVA) VALUES ('EN','Encomenda',1)");
		MainScreenActivity.setUrlServidor("http://127.0.0.1:1/");
		// a new user first configures the connection (menu "Configurar"); its Login button saves it and restarts the screen
		LoginActivity a = LoginOnlineTest.abre();
		shadowOf(a).clickMenuItem(R.id.action_config);
		LoginOnlineTest.preenche(a, "ANA", "7", db);
		configura.accept(a);
		a.findViewById(R.id.btnLogin).performClick();
		Intent next = LoginOnlineTest.espera(a, 20);
		if (next == null || !LoginActivity.class.getName().equals(next.getComponent().getClassName()))
			throw new AssertionError("the configuration did not restart the login screen: " + next);
		// then logs in on the restarted screen
		a = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		LoginOnlineTest.licencaValida(a, null);
		((TextView) a.findViewById(R.id.loginUtilizador)).setText("ANA");
		a.findViewById(R.id.btnLogin).performClick();
		next = LoginOnlineTest.espera(a, 300);
		if (next == null || !MainScreenActivity.class.getName().equals(next.getComponent().getClassName()))
			throw new AssertionError("the login did not open the main menu: " + next);
		return Robolectric.buildActivity(MainScreenActivity.class, next).setup().get();
	}

	/**
	 * Starts the web API stand-in on a free port, on ERP database db and keeping its own data on this test's MariaDB,
	 * and points the app's server scripts (MainScreenActivity.url_*) at it.
	 */
	public static stubs.webapi.WebApiServer webApi(String db) throws Exception {
		String base = "jdbc:mysql://" + SERVER + "/";
		stubs.webapi.WebApiServer w = new stubs.webapi.WebApiServer(base + db + "?user=sa&password=sa", base + "?user=sa&password=sa");
		MainScreenActivity.setUrlServidor("http://127.0.0.1:" + w.start(0) + "/");
		return w;
	}

	/** Port of the SQL Server stand-in that sqlServer() started. */
	public static int PORTA_SQLSERVER;

	/**
	 * What a login on a SQL Server connector (3bcsql, sage, phc, …) leaves. Their user queries name databases or T-SQL
	 * that the SQL Server stand-in cannot hold (3bcsql reads conf.dbo.utl), so the login runs for real on 3bcmysql
	 * (ERP database db + "_erp": the same module flags and user columns) and its profile's connection is then pointed
	 * at database db of the SQL Server stand-in, as the configuration screen would save it; returns the main menu.
	 */
	public static MainScreenActivity entraSqlServer(String connector, String db) throws Exception {
		MainScreenActivity m = entra(db + "_erp");
		sqlServer(connector, db);
		SharedPref.savePref(m);
		return Robolectric.buildActivity(MainScreenActivity.class, m.getIntent()).setup().get();
	}

	/** The check boxes that the user ticks on the configuration screen after its "Parâmetros" button (for entra). */
	public static java.util.function.Consumer<LoginActivity> opcoes(int... ids) {
		return a -> {
			a.findViewById(R.id.btnprevenda).performClick();
			for (int id : ids) {
				android.widget.CheckBox c = a.findViewById(id);
				if (!c.isShown() || !c.isEnabled()) throw new AssertionError("the configuration screen does not offer " + c.getText());
				c.performClick();
			}
		};
	}

	/** Starts the SQL Server stand-in on a free port and points the app's connection (connector) at its database db. */
	public static void sqlServer(String connector, String db) throws Exception {
		stubs.sqlserver.SqlServerDriver.register();
		try (java.net.ServerSocket livre = new java.net.ServerSocket(0)) {
			PORTA_SQLSERVER = livre.getLocalPort();
		}
		stubs.sqlserver.SqlServerDriver.listen(PORTA_SQLSERVER);
		LoginActivity.dbconnector = connector;
		LoginActivity.dbserver = "127.0.0.1:" + PORTA_SQLSERVER;
		LoginActivity.dbdatabase = db;
		LoginActivity.dbuser = "sa";
		LoginActivity.dbpass = "sa";
	}

	/**
	 * The main menu's "Sincronização Total" (syncparcial false) or "Sincronizar" (true), as a user presses it; waits
	 * for the sync screen's closing message and returns it.
	 */
	public static String sincroniza(MainScreenActivity main, boolean parcial) throws Exception {
		shadowOf(main).clickMenuItem(parcial ? R.id.action_main_syncparcial : R.id.action_main_sync);
		return sincroniza(shadowOf(main).getNextStartedActivity());
	}

	/** Runs the sync screen that intent i (from a menu, a button or a dialog) starts; returns its closing message. */
	public static String sincroniza(Intent i) throws Exception {
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, i).setup().get();
		AlertDialog[] fim = {null};
		espera(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			fim[0] = d instanceof ProgressDialog ? null : d;
			return fim[0] != null;
		});
		if (fim[0] == null) throw new AssertionError("the sync screen did not end");
		String msg = shadowOf(fim[0]).getMessage().toString();
		sync.finish();
		return msg;
	}

	/** Runs statements on the database the app points at (test rows). */
	public static void sql(String... statements) throws Exception {
		try (Connection c = connect(LoginActivity.dbdatabase); Statement s = c.createStatement()) {
			for (String st : statements) s.execute(st);
		}
	}

	public static Connection connect(String db) throws Exception {
		Class.forName("com.mysql.jdbc.Driver");
		return DriverManager.getConnection("jdbc:mysql://" + SERVER + "/" + db + "?user=sa&password=sa");
	}

	/** Lets the main looper and the background tasks run until ok holds (15 s at most). */
	public static void espera(BooleanSupplier ok) throws InterruptedException {
		for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
