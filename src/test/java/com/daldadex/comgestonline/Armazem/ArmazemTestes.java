package com.daldadex.comgestonline.Armazem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.Main_ImageItem;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.TestErp;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test helper for the warehouse (W) tests: the way in from the main menu, and the SQL Server stand-in. */
public class ArmazemTestes {
	/** A connection to the stand-in database the app points at (TestErp.sqlServer / entraSqlServer started it). */
	public static Connection liga() throws Exception {
		return DriverManager.getConnection("jdbc:jtds:sqlserver://127.0.0.1:" + TestErp.PORTA_SQLSERVER + ";databaseName=" + LoginActivity.dbdatabase + ";user=sa;password=sa;");
	}

	/** Runs statements on the stand-in database the app points at. */
	public static void sqlsrv(String... sql) throws Exception {
		try (Connection c = liga(); Statement s = c.createStatement()) {
			for (String st : sql) s.execute(st);
		}
	}

	/**
	 * What a 3bcsql login of store 1 leaves, beyond TestErp.entraSqlServer (whose login runs on 3bcmysql): the store
	 * code typed on the configuration screen, which 3bcsql requires (LoginActivity.java:1734), and the warehouse options
	 * its company query reads from that store's loj row, loj_arm, loj_pri and compraloj (LoginActivity.java:4059, :4441),
	 * given here as "110" etc.; the store row is in the stand-in.
	 */
	static MainScreenActivity entra3bcsql(String db, String lojArmPriCompra) throws Exception {
		MainScreenActivity m = com.daldadex.comgestonline.TestErp.entraSqlServer("3bcsql", db);
		sqlsrv("INSERT INTO loj(LOJ_COD,LOJ_DCR,LOJ_PRI) VALUES(1,'CENTRAL'," + lojArmPriCompra.charAt(1) + ")");
		LoginActivity.loja = "1";
		LoginActivity.opcoes = lojArmPriCompra + "111111111111";
		com.daldadex.comgestonline.SharedPref.savePref(m);
		return Robolectric.buildActivity(MainScreenActivity.class, m.getIntent()).setup().get();
	}

	/** First column of the first row of a query on the stand-in ("" when no row). */
	public static String valor(String sql) throws Exception {
		try (Connection c = liga(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? String.valueOf(rs.getString(1)).trim() : "";
		}
	}

	/** Main menu → "Armazém" tile → the warehouse menu it starts. */
	static ArmazemActivity menu() {
		MainScreenActivity m = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		Intent i = carrega(m, m.getString(R.string.armazem));
		return Robolectric.buildActivity(ArmazemActivity.class, i).setup().get();
	}

	static List<String> tiles(Activity a) {
		GridView g = a.findViewById(R.id.gridView1);
		List<String> t = new ArrayList<>();
		for (int i = 0; i < g.getAdapter().getCount(); i++) t.add(((Main_ImageItem) g.getAdapter().getItem(i)).getTitle());
		return t;
	}

	/** Taps the grid tile with this title; returns the Intent the tap started (null if none). */
	static Intent carrega(Activity a, String titulo) {
		GridView g = a.findViewById(R.id.gridView1);
		int p = tiles(a).indexOf(titulo);
		if (p < 0) throw new AssertionError("no tile " + titulo + " in " + tiles(a));
		g.performItemClick(g.getChildAt(p), p, p);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/** Warehouse menu tile that opens the options screen (e.g. "Artigo"), then its button with this text; returns what it started. */
	static Intent opcao(String tile, String botao) {
		ArmazemOptionsActivity o = Robolectric.buildActivity(ArmazemOptionsActivity.class, carrega(menu(), tile)).setup().get();
		for (int id = 1; o.findViewById(id) != null; id++)
			if (((android.widget.Button) o.findViewById(id)).getText().toString().equals(botao)) {
				o.findViewById(id).performClick();
				return shadowOf(o).getNextStartedActivity();
			}
		throw new AssertionError("no button " + botao);
	}

	/** The last question dialog shown (not a progress dialog). */
	static android.app.AlertDialog pergunta() {
		android.app.AlertDialog d = null;
		for (android.app.Dialog x : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			if (x instanceof android.app.AlertDialog && !(x instanceof android.app.ProgressDialog)) d = (android.app.AlertDialog) x;
		return d;
	}

	/** Runs the main looper until the condition holds (AsyncTasks done), at most 10 s. */
}
