package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.webapi.WebApiServer;

/**
 * A new delivery note and a new return note from the main menu (device mode, as the login leaves it) through the web
 * API: client and article from the device, two lines, delete one, finalize: one ERP document with one line.
 */
@RunWith(RobolectricTestRunner.class)
public class DocGuiasTest {

	static Object campo(Object o, String nome) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(nome);
		f.setAccessible(true);
		return f.get(o);
	}

	// client 1 and article A1 (family F1) in the ERP, synchronised to the device; then more ERP rows (sql)
	static MainScreenActivity prepara(String db, String... sql) throws Exception {
		MainScreenActivity main = TestErp.entra(db);
		TestErp.sql("INSERT INTO cli (CLI_COD, CLI_NOM) VALUES (1, 'Silva Lda')", "INSERT INTO fam (FAM_COD, FAM_DCR) VALUES ('F1', 'Ferragens')",
				"INSERT INTO iva (IVA_COD, IVA_TAX) VALUES ('23', 23)",
				"INSERT INTO art (ART_REF, ART_DCR, ART_FAM, ART_IVA, ART_VEN, ART_CST) VALUES ('A1', 'Parafuso', 'F1', '23', 2.5, 1)");
		TestErp.sql(sql);
		assertTrue(TestErp.sincroniza(main, false).startsWith("Sincronização Concluida com Sucesso."));
		return main;
	}

	interface Passos {
		void corre() throws Exception;
	}

	// runs the steps with the web API stand-in serving the screens
	static void comWebApi(String db, Passos passos) throws Exception {
		String servidor = MainScreenActivity.url_servidor;
		WebApiServer web = TestErp.webApi(db);
		try {
			passos.corre();
		} finally {
			web.stop();
			MainScreenActivity.setUrlServidor(servidor);
		}
	}

	// opens the screen from its main-menu tile and waits for its first load
	static ListActivity abre(MainScreenActivity main, int titulo, Class<? extends ListActivity> ecra) throws Exception {
		ListActivity g = Robolectric.buildActivity(ecra, ArmazemDocPassos.tile(main, main.getString(titulo), false)).setup().get();
		TestErp.espera(() -> g.getListAdapter() != null);
		return g;
	}

	// searches client 1 and waits for the price of its first article; returns the price field
	static EditText cliente1(ListActivity g) throws Exception {
		((EditText) g.findViewById(R.id.inputFiltro)).setText("1");
		g.findViewById(R.id.btnFiltrar).performClick();
		EditText prc = g.findViewById(R.id.inputprc);
		TestErp.espera(() -> prc.getText().length() > 0);
		return prc;
	}

	static void guia(String db, int titulo, Class<? extends ListActivity> ecra) throws Exception {
		MainScreenActivity main = prepara(db);
		comWebApi(db, () -> {
			ListActivity g = abre(main, titulo, ecra);
			EditText prc = cliente1(g);
			assertEquals("1 A1 2.50", campo(g, "codigocliente") + " " + campo(g, "codigoartigo") + " " + prc.getText());

			String[] qnt = {"4", "1"};
			for (int n = 1; n <= 2; n++) {
				final int linhas = n;
				((EditText) g.findViewById(R.id.inputqnt)).setText(qnt[n - 1]);
				prc.setText("2.50"); // the screen empties the price after each line
				g.findViewById(R.id.btnInsereLinha).performClick();
				TestErp.espera(() -> g.getListView().getAdapter() != null && g.getListView().getAdapter().getCount() == linhas);
			}
			ListView lv = g.getListView();
			assertEquals(2, lv.getAdapter().getCount());

			DocPassos.toca(g, lv, 1);
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestErp.espera(() -> lv.getAdapter().getCount() == 1);
			assertEquals("4.00", DocPassos.celula(lv, 0, "qnt"));

			g.findViewById(R.id.btnFinalizar).performClick();
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestErp.espera(() -> g.isFinishing());
			// the price typed includes VAT (the login's series EN has VAT-inclusive orders): 4 x 2.50
			try (ResultSet rs = TestErp.connect(db).createStatement().executeQuery(
					"SELECT DAD_ENT, DAD_TOT, COUNT(*), MIN(lin.ESTADO), SUM(LIN_QNT) FROM dad JOIN lin ON LIN_DAD=DAD_CHV GROUP BY DAD_CHV")) {
				assertTrue(rs.next());
				assertEquals("1 10.00 1 9 4.000", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5));
				assertFalse(rs.next());
			}
		});
	}

	// the server does not answer while the screen opens, then does: the line is added; the open note is not e-mailed;
	// a finalize that the server refuses (the ERP took the lines meanwhile) leaves the screen open
	static void guiaRecusas(String db, int titulo, Class<? extends ListActivity> ecra) throws Exception {
		MainScreenActivity main = prepara(db);
		String servidor = MainScreenActivity.url_servidor;
		MainScreenActivity.setUrlServidor("http://127.0.0.1:1/");
		WebApiServer web = null;
		try {
			ListActivity g = Robolectric.buildActivity(ecra, ArmazemDocPassos.tile(main, main.getString(titulo), false)).setup().get();
			TestErp.espera(() -> "Não Consegui Conectar ao Servidor".equals(ShadowToast.getTextOfLatestToast()));
			web = TestErp.webApi(db);
			cliente1(g);
			((EditText) g.findViewById(R.id.inputqnt)).setText("4");
			g.findViewById(R.id.btnInsereLinha).performClick();
			TestErp.espera(() -> g.getListAdapter() != null && g.getListAdapter().getCount() == 1);
			assertEquals(1, g.getListView().getCount());

			assertFalse(shadowOf(g).clickMenuItem(R.id.action_email));

			TestErp.sql("UPDATE lin SET ESTADO=9");
			g.findViewById(R.id.btnFinalizar).performClick();
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestErp.espera(() -> ShadowToast.getTextOfLatestToast().startsWith("Operação Cancelada") || g.isFinishing());
			assertFalse(g.isFinishing());
		} finally {
			if (web != null) web.stop();
			MainScreenActivity.setUrlServidor(servidor);
		}
	}

	// the family shown first (by name) has no article: Inserir asks for an article
	static void guiaSemArtigo(String db, int titulo, Class<? extends ListActivity> ecra) throws Exception {
		MainScreenActivity main = prepara(db, "INSERT INTO fam (FAM_COD, FAM_DCR) VALUES ('F0', 'Acessorios')");
		comWebApi(db, () -> {
			ListActivity g = abre(main, titulo, ecra);
			((EditText) g.findViewById(R.id.inputqnt)).setText("4");
			g.findViewById(R.id.btnInsereLinha).performClick();
			assertEquals("Tem que escolher um Artigo.", ShadowToast.getTextOfLatestToast());
		});
	}

	// online the screen opens with no client until one is searched: Inserir asks for the client
	static void guiaSemCliente(String db, int titulo, Class<? extends ListActivity> ecra) throws Exception {
		MainScreenActivity main = prepara(db);
		LoginActivity.dboffline = "0";
		comWebApi(db, () -> {
			ListActivity g = Robolectric.buildActivity(ecra, ArmazemDocPassos.tile(main, main.getString(titulo), false)).setup().get();
			EditText prc = g.findViewById(R.id.inputprc);
			TestErp.espera(() -> prc.getText().length() > 0);
			((EditText) g.findViewById(R.id.inputqnt)).setText("4");
			g.findViewById(R.id.btnInsereLinha).performClick();
			assertEquals("Escolha o Cliente", ShadowToast.getTextOfLatestToast());
		});
	}

	// deleting the only line deletes the note on the server and closes the screen, without reloading it
	static void guiaApagaUnica(String db, int titulo, Class<? extends ListActivity> ecra) throws Exception {
		MainScreenActivity main = prepara(db);
		comWebApi(db, () -> {
			ListActivity g = abre(main, titulo, ecra);
			cliente1(g);
			((EditText) g.findViewById(R.id.inputqnt)).setText("4");
			g.findViewById(R.id.btnInsereLinha).performClick();
			TestErp.espera(() -> g.getListAdapter().getCount() == 1);

			DocPassos.toca(g, g.getListView(), 0);
			int dialogos = ShadowDialog.getShownDialogs().size();
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestErp.espera(() -> g.isFinishing());
			assertTrue(g.isFinishing());
			assertEquals(dialogos + 1, ShadowDialog.getShownDialogs().size()); // "Apagando linha..." only, no reload
		});
	}

	// an article with its own discount on the device: both screens offer that discount for the line, not zero
	@Test
	public void guiaEDevolucaoOferecemODescontoDoArtigo() throws Exception {
		MainScreenActivity main = prepara("d6_guias_desconto");
		DatabaseHandler.getInstance(main).getWritableDatabase().execSQL("UPDATE tabart SET artdsc='5'");
		comWebApi("d6_guias_desconto", () -> {
			for (int titulo : new int[] {R.string.docs_guias, R.string.docs_guiasdev}) {
				ListActivity g = abre(main, titulo, titulo == R.string.docs_guias ? DetalhesGuiaActivity.class : DetalhesGuiaDevActivity.class);
				cliente1(g);
				assertEquals("A1 5", campo(g, "codigoartigo") + " " + ((EditText) g.findViewById(R.id.inputdsc)).getText());
			}
		});
	}

	@Test
	public void guiaNovaLinhasApagaEFinaliza() throws Exception {
		guia("d6_guias", R.string.docs_guias, DetalhesGuiaActivity.class);
	}

	@Test
	public void devolucaoNovaLinhasApagaEFinaliza() throws Exception {
		guia("d6_devolucoes", R.string.docs_guiasdev, DetalhesGuiaDevActivity.class);
	}

	@Test
	public void guiaERecusasDoServidor() throws Exception {
		guiaRecusas("d6_guias_recusas", R.string.docs_guias, DetalhesGuiaActivity.class);
	}

	@Test
	public void devolucaoERecusasDoServidor() throws Exception {
		guiaRecusas("d6_devolucoes_recusas", R.string.docs_guiasdev, DetalhesGuiaDevActivity.class);
	}

	@Test
	public void guiaInserirSemArtigo() throws Exception {
		guiaSemArtigo("d6_guias_semartigo", R.string.docs_guias, DetalhesGuiaActivity.class);
	}

	@Test
	public void devolucaoInserirSemArtigo() throws Exception {
		guiaSemArtigo("d6_devolucoes_semartigo", R.string.docs_guiasdev, DetalhesGuiaDevActivity.class);
	}

	@Test
	public void guiaApagaUnicaLinha() throws Exception {
		guiaApagaUnica("d6_guias_unica", R.string.docs_guias, DetalhesGuiaActivity.class);
	}

	@Test
	public void devolucaoApagaUnicaLinha() throws Exception {
		guiaApagaUnica("d6_devolucoes_unica", R.string.docs_guiasdev, DetalhesGuiaDevActivity.class);
	}

	@Test
	public void guiaOnlineInserirSemCliente() throws Exception {
		guiaSemCliente("d6_guias_semcliente", R.string.docs_guias, DetalhesGuiaActivity.class);
	}

	@Test
	public void devolucaoOnlineInserirSemCliente() throws Exception {
		guiaSemCliente("d6_devolucoes_semcliente", R.string.docs_guiasdev, DetalhesGuiaDevActivity.class);
	}
}
