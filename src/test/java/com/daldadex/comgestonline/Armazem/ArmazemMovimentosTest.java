package com.daldadex.comgestonline.Armazem;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.TestErp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Stock moves (3bcsql, a store with several warehouses): Multi Arm. → Transferir lists the article's stock by location from
 * the ERP, and the chosen row is the move's origin, its quantity the most it may move. The move itself runs online
 * only (the login leaves dboffline "1", so the screen never offers offline work) and is the ERP procedure
 * loja_pda_movimenta, which the SQL Server stand-in does not run. ArmazemSaidasActivity (offline exits) is started by
 * nothing, and its stock table tabstk is filled by nothing on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ArmazemMovimentosTest {

	@Test
	public void transferirMostraOStockDoArtigoPorLocalEEscolheAOrigem() throws Exception {
		ArmazemTestes.entra3bcsql("armazem_mov", "110");
		ArmazemTestes.sqlsrv("INSERT INTO art(ART_REF,ART_DCR) VALUES('A1','ANILHA')",
				"INSERT INTO armazemstk(Artigo,Descricao,Local,Quantidade,Lote) VALUES('A1','ANILHA','B1',10,'L1'),('A1','ANILHA','B2',4,'L2')");
		ArmazemMovActivity m = Robolectric.buildActivity(ArmazemMovActivity.class, ArmazemTestes.opcao("Multi Arm.", "Transferir")).setup().get();

		EditText cod = m.findViewById(R.id.inputCod);
		cod.setText("A1");
		cod.getOnFocusChangeListener().onFocusChange(cod, false);
		ListView lv = m.findViewById(R.id.list);
		TestErp.espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		// the row's click moves the focus off the code field, whose lookup runs again: wait until the screen has settled
		TestErp.espera(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("B2 L2 4", ((EditText) m.findViewById(R.id.inputOrigem)).getText() + " " + ((EditText) m.findViewById(R.id.inputLote)).getText()
				+ " " + ((EditText) m.findViewById(R.id.inputQnt)).getText().toString().replace(".000", "").replace(".0", ""));
	}

	/** Exit dock: a picking ID that the ERP cannot check (its query fails) is told as an error, not taken as unused. */
	@Test
	public void pickingQueNaoSeVerificaEErro() throws Exception {
		ArmazemTestes.entra3bcsql("armazem_saida", "110");
		ArmazemTestes.sqlsrv("DROP TABLE ficpdt");
		ArmazemCSaidaActivity s = Robolectric.buildActivity(ArmazemCSaidaActivity.class).setup().get();
		EditText pik = s.findViewById(R.id.inputPik);
		pik.setText("12");
		pik.getOnFocusChangeListener().onFocusChange(pik, false);
		assertTrue(String.valueOf(org.robolectric.Shadows.shadowOf(ArmazemTestes.pergunta()).getMessage()).startsWith("Erro"));
	}

	/** Exit dock worked offline: a movement launched with stock at its origin is listed and offered to send. */
	@Test
	public void saidaOfflineLancadaEListadaParaEnviar() throws Exception {
		ArmazemTestes.entra3bcsql("armazem_saida_offline", "110");
		ArmazemTestes.sqlsrv("INSERT INTO armazemstk(Artigo,Descricao,Local,Quantidade,Lote) VALUES('A1','ANILHA','B1',10,'L1')");
		ArmazemCSaidaActivity s = Robolectric.buildActivity(ArmazemCSaidaActivity.class).setup().get();
		ArmazemTestes.pergunta().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Deseja Trabalhar Online?" no
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		lanca(s, "A1", "B1", "2");
		s.findViewById(R.id.btnEnvia).performClick();
		assertEquals("Deseja Enviar para Servidor?", String.valueOf(org.robolectric.Shadows.shadowOf(ArmazemTestes.pergunta()).getMessage()));
		assertEquals(2, s.getListView().getAdapter().getCount());
	}

	/** Store order preparation online: a line launched before any store is picked asks for the store. */
	@Test
	public void pedidoSemLojaPedeALoja() throws Exception {
		ArmazemTestes.entra3bcsql("armazem_pedidos", "110");
		ArmazemTestes.sqlsrv("INSERT INTO armazemstk(Artigo,Descricao,Local,Quantidade,Lote) VALUES('A1','ANILHA','B1',10,'L1')");
		ArmazemPedidosActivity p = Robolectric.buildActivity(ArmazemPedidosActivity.class).setup().get();
		lanca(p, "A1", "B1", "2");
		assertEquals("Escolha a loja", ShadowToast.getTextOfLatestToast());
	}

	/** Stock move worked offline (dboffline "2", offline chosen): the movement launched is offered to send. */
	@Test
	public void transferirOfflineOferecidoAEnviar() throws Exception {
		ArmazemTestes.entra3bcsql("armazem_mov_offline", "110");
		ArmazemTestes.sqlsrv("INSERT INTO art(ART_REF,ART_DCR) VALUES('A1','ANILHA')",
				"INSERT INTO armazemstk(Artigo,Descricao,Local,Quantidade,Lote) VALUES('A1','ANILHA','B1',10,'L1')");
		com.daldadex.comgestonline.LoginActivity.dboffline = "2";
		ArmazemMovActivity m = Robolectric.buildActivity(ArmazemMovActivity.class, ArmazemTestes.opcao("Multi Arm.", "Transferir")).setup().get();
		ArmazemTestes.pergunta().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Deseja Trabalhar Online?" no
		EditText cod = m.findViewById(R.id.inputCod);
		cod.setText("A1");
		cod.getOnFocusChangeListener().onFocusChange(cod, false);
		ListView lv = m.findViewById(R.id.list);
		TestErp.espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		TestErp.espera(() -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) m.findViewById(R.id.inputDestino)).setText("B2");
		((EditText) m.findViewById(R.id.inputQnt)).setText("2");
		m.findViewById(R.id.btnLanca).performClick();
		m.findViewById(R.id.btnEnvia).performClick();
		assertEquals("Deseja Enviar para Servidor?", String.valueOf(org.robolectric.Shadows.shadowOf(ArmazemTestes.pergunta()).getMessage()));
	}

	/**
	 * Store order preparation: picking the blank first row of the store list (getLojasPed puts it at index 0) after a
	 * store leaves no store chosen, without a crash. The list is given here as the ERP's procedure, which the SQL Server
	 * stand-in does not run, would fill it.
	 */
	@Test
	public void pedidoLojaEmBrancoDeixaSemLoja() throws Exception {
		ArmazemTestes.entra3bcsql("armazem_pedidos_branco", "110");
		ArmazemTestes.sqlsrv("INSERT INTO armazemstk(Artigo,Descricao,Local,Quantidade,Lote) VALUES('A1','ANILHA','B1',10,'L1')");
		ArmazemPedidosActivity p = Robolectric.buildActivity(ArmazemPedidosActivity.class).setup().get();
		TestErp.espera(() -> !ShadowDialog.getLatestDialog().isShowing());
		android.widget.Spinner lojas = p.findViewById(R.id.lista);
		lojas.setAdapter(p.new CustomSpinnerAdapter(p, java.util.Arrays.asList("", "L 1 - CENTRAL")));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		lojas.setSelection(1);
		TestErp.espera(() -> !ShadowDialog.getLatestDialog().isShowing());
		lojas.setSelection(0);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		lanca(p, "A1", "B1", "2");
		assertEquals("Escolha a loja", ShadowToast.getTextOfLatestToast());
	}

	/** Fills picking 12, article, origin (its stock looked up as on leaving the field) and quantity, and presses Lançar. */
	private static void lanca(android.app.Activity a, String cod, String origem, String qnt) {
		((EditText) a.findViewById(R.id.inputPik)).setText("12");
		((EditText) a.findViewById(R.id.inputCod)).setText(cod);
		EditText ori = a.findViewById(R.id.inputOrigem);
		ori.setText(origem);
		ori.getOnFocusChangeListener().onFocusChange(ori, false);
		((EditText) a.findViewById(R.id.inputQnt)).setText(qnt);
		a.findViewById(R.id.btnLanca).performClick();
	}
}
