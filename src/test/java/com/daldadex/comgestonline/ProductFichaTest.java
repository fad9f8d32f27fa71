package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** P4: search → product card read from the ERP → its customer orders, purchases, stock card and stock per store. */
@RunWith(RobolectricTestRunner.class)
public class ProductFichaTest {

	static ListView lista(Activity a) throws Exception {
		final ListView lv = a.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null);
		return lv;
	}

	@Test
	public void fichaEEcrasDoArtigo() throws Exception {
		TestErp.mysql("p11_ficha");
		TestErp.loggedIn();
		TestErp.sql("INSERT INTO fam (FAM_COD,FAM_DCR) VALUES ('F1','Ferragens')",
				"INSERT INTO art (ART_REF,ART_DCR,ART_FAM,ART_VEN,ART_QNT) VALUES ('A1','Parafuso','F1',1.5,10),('A2','Porca','F1',0.2,7)",
				"INSERT INTO cli (CLI_COD,CLI_NOM) VALUES (7,'Cliente Sete')", "INSERT INTO tfo (FOR_COD,FOR_NOM) VALUES (3,'Fornecedor Tres')",
				"INSERT INTO tdc (TDC_COD,TDC_DAD) VALUES ('FT','DAD'),('EC','ENC'),('FC','DAD')",
				"INSERT INTO lin (LIN_CHV,LIN_DAD,LIN_TDC,LIN_NUM,LIN_MOV,LIN_ENT,LIN_DAT,ART_REF,LIN_QNT) VALUES "
						+ "('1','FT1','FT0001',1,'V',7,'2026-01-02','A1',4),('2','EC1','EC0001',1,'V',7,'2026-01-03','A1',6),"
						+ "('3','FC1','FC0001',1,'C',3,'2026-01-01','A1',50)",
				"INSERT INTO rfo (ART_REF,RFO_FOR,RFO_NOM,RFO_CST) VALUES ('A1',3,'Fornecedor Tres',0.8)",
				"INSERT INTO loj (LOJ_COD,LOJ_DCR) VALUES (1,'Sede'),(2,'Porto')", "INSERT INTO exs (ART_REF,ART_LOJ,ART_QNT) VALUES ('A1',1,8),('A1',2,2)");

		MainScreenActivity m = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		tile(m, "Artigos");
		AllProductsbynameActivity s = abre(m, AllProductsbynameActivity.class);
		final ListView lv = s.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		toca(lv, linha(lv, R.id.pid, "A1"));
		final EditProductActivity f = abre(s, EditProductActivity.class);
		espera(() -> ((EditText) f.findViewById(R.id.inputName)).getText().toString().equals("Parafuso"));
		assertEquals("F1 - Ferragens", ((EditText) f.findViewById(R.id.inputFam)).getText().toString());

		f.findViewById(R.id.btnEncCli).performClick();
		ListView enc = lista(abre(f, VendasProductActivity.class));
		assertEquals(1, enc.getAdapter().getCount());
		assertEquals("Cliente Sete", ((TextView) enc.getAdapter().getView(0, null, enc).findViewById(R.id.name)).getText().toString());

		f.findViewById(R.id.btnCompras).performClick();
		assertEquals(1, lista(abre(f, ComprasProductActivity.class)).getAdapter().getCount());

		f.findViewById(R.id.btnCardex).performClick();
		assertEquals(1, lista(abre(f, CardexProductActivity.class)).getAdapter().getCount());

		f.findViewById(R.id.btnStocks).performClick();
		ListView stk = lista(abre(f, StocksporLojaProductActivity.class));
		assertEquals(2, stk.getAdapter().getCount());
	}

	/** Without the server the card and its price lines come from the device database. */
	@Test
	public void precosDaBaseLocal() throws Exception {
		TestErp.loggedIn();
		LoginActivity.dboffline = "1";
		LoginActivity.dbserver = "127.0.0.1:1";
		LoginActivity.dbprofile = "P11";
		LoginActivity.dbprice = "1";
		android.database.sqlite.SQLiteDatabase w = DatabaseHandler.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getWritableDatabase();
		w.execSQL("DELETE FROM tabart");
		w.execSQL("INSERT INTO tabart (pidart,artdcr,artfam,artqnt,artven,artsiva,artprc1civa,artprc1siva,dbprofile) VALUES ('A1','Parafuso','F1',10,12.3,10,11.07,9,'P11')");

		MainScreenActivity m = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		tile(m, "Artigos");
		AllProductsbynameActivity s = abre(m, AllProductsbynameActivity.class);
		ListView lv = s.findViewById(R.id.list);
		toca(lv, linha(lv, R.id.pid, "A1"));
		EditProductActivity f = abre(s, EditProductActivity.class);
		assertEquals("12.3", ((EditText) f.findViewById(R.id.inputPrice)).getText().toString());
		f.findViewById(R.id.btnPrecos).performClick();
		ListView p = abre(f, PrecosActivity.class).findViewById(R.id.list);
		assertEquals(2, p.getAdapter().getCount());
		View l1 = p.getAdapter().getView(1, null, p);
		assertEquals("Linha 1", ((TextView) l1.findViewById(R.id.label)).getText().toString());
		assertEquals("11.07", ((TextView) l1.findViewById(R.id.prcciva)).getText().toString());
	}

	/**
	 * Stock by colour/size and by lot of one store: the MySQL branches are empty, so on 3bcsql (SQL Server
	 * stand-in), opened as the per-store list opens them.
	 */
	@Test
	public void stocksPorCorTamanhoELote() throws Exception {
		TestErp.loggedIn();
		stubs.sqlserver.SqlServerDriver.register();
		LoginActivity.dbconnector = "3bcsql";
		int porta;
		try (java.net.ServerSocket livre = new java.net.ServerSocket(0)) {
			porta = livre.getLocalPort();
		}
		LoginActivity.dbserver = "127.0.0.1:" + porta;
		LoginActivity.dbdatabase = "p11_lotes";
		LoginActivity.dbuser = LoginActivity.dbpass = "sa";
		stubs.sqlserver.SqlServerDriver.listen(porta);
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:jtds:sqlserver://127.0.0.1:" + porta + ";databaseName=p11_lotes;user=sa;password=sa;");
				java.sql.Statement st = c.createStatement()) {
			st.execute("INSERT INTO loj (LOJ_COD,LOJ_DCR) VALUES (1,'Sede')");
			st.execute("INSERT INTO exs (ART_REF,ART_LOJ,ART_QNT,LOT_NUM,LOT_VAL,LOT_ACT) VALUES ('A1',1,5,'L1','2027-01-01',1),('A1',1,3,'L0','2026-01-01',0)");
		}
		android.content.Intent in = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), StocksporLojaCorTamProductActivity.class);
		in.putExtra("pid", "A1").putExtra("pidloj", "1").putExtra("nomeloja", "1 - Sede").putExtra("tipoproduto", 1);
		ListView ct = lista(Robolectric.buildActivity(StocksporLojaCorTamProductActivity.class, in).setup().get());
		assertEquals(1, ct.getAdapter().getCount());
		assertEquals("L1", ((TextView) ct.getAdapter().getView(0, null, ct).findViewById(R.id.stkcor)).getText().toString());

		in.setClass(org.robolectric.RuntimeEnvironment.getApplication(), StocksporLojaCorTamLocaisProductActivity.class).putExtra("tipoproduto", 0).putExtra("cor", "").putExtra("tam", "");
		ListView lt = lista(Robolectric.buildActivity(StocksporLojaCorTamLocaisProductActivity.class, in).setup().get());
		assertEquals(1, lt.getAdapter().getCount());
	}
}
