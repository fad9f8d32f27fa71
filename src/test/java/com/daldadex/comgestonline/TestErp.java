package com.daldadex.comgestonline;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.function.BooleanSupplier;

/**
 * Test helper: a fresh ERP database on the MariaDB stand-in (stubs/mariadb/start.sh), and the state that a
 * successful login leaves in LoginActivity (tests begin behind the licence check).
 */
public class TestErp {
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

	/** The permission and module flags a login of a user with every right leaves. */
	public static void loggedIn() {
		LoginActivity.utilizador = "ANA";
		LoginActivity.loja = "1";
		LoginActivity.dboffline = "0";
		LoginActivity.pclientes = LoginActivity.pfornecedores = LoginActivity.pvendas = LoginActivity.pcompras = "1";
		LoginActivity.pencomendas = LoginActivity.pccorrentes = LoginActivity.pdashboard = LoginActivity.pguias = "1";
		LoginActivity.armdisponivel = LoginActivity.encdisponivel = LoginActivity.dashdisponivel = "1";
		LoginActivity.anadisponivel = LoginActivity.stkdisponivel = LoginActivity.cbadisponivel = "1";
		LoginActivity.Modulos = "111111111111111";
		MainScreenActivity.filtroartigo = "";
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
