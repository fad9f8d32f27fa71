package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Quotes. On an empty device the list offers to bring the ERP's quotes ("Sim" → sync); list, open, create; a quote
 * re-submitted with the supervisor password is sent again by the sync and replaces its own ERP copy, which keeps its store.
 */
@RunWith(RobolectricTestRunner.class)
public class DocOrcamentosTest {

	static AllOrcamentosActivity lista(MainScreenActivity m) {
		Intent i = ArmazemDocPassos.tile(m, m.getString(R.string.listaorcamentos), false);
		return Robolectric.buildActivity(AllOrcamentosActivity.class, i).setup().get();
	}

	@Test
	public void orcamentosDoErpCriarESubmeterDeNovo() throws Exception {
		MainScreenActivity m = TestErp.entra("d1_orcamentos", DocPassos::series);
		DocPassos.erp();
		DocPassos.documento("OR5", "OR0007", 5, "V", 1, "A1", "Parafuso", "2", "9", "18");
		TestErp.sql("UPDATE dad SET DAD_LOJ=2 WHERE DAD_CHV='OR5'");

		// empty device: the list asks, "Sim" starts the sync and closes the list
		AllOrcamentosActivity a = lista(m);
		AlertDialog pergunta = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Não existem orcamentos no terminal, Deseja sincronizar os existentes no Software de Gestão?",
				shadowOf(pergunta).getMessage().toString());
		pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertTrue(TestErp.sincroniza(shadowOf(a).getNextStartedActivity()).startsWith("Sincronização Concluida"));

		a = lista(m);
		ListView lv = a.findViewById(R.id.list);
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(a).clickMenuItem(R.id.action_pesquisa);
		a.findViewById(R.id.btnEsconde).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.l1).getVisibility());
		assertEquals("5 Silva Lda 0 18", DocPassos.celula(lv, 0, "encnum") + " " + DocPassos.celula(lv, 0, "encclinom") + " "
				+ DocPassos.celula(lv, 0, "encestado") + " " + DocPassos.celula(lv, 0, "enctotal"));
		EditDetalhesOrcamentoActivity o = Robolectric.buildActivity(EditDetalhesOrcamentoActivity.class, DocPassos.toca(a, lv, 0)).setup().get();
		ListView linhas = o.findViewById(R.id.listlinhas);
		TestErp.espera(() -> linhas.getAdapter() != null);
		assertEquals("A1", DocPassos.celula(linhas, 0, "encref"));

		// a new quote: Criar → client → one line; it takes the next number of the quote series
		a.findViewById(R.id.btnCriaEncomenda).performClick();
		o = ProductPassos.abre(a, EditDetalhesOrcamentoActivity.class);
		o.findViewById(R.id.btnFiltrar).performClick();
		AllClientsActivity c = ProductPassos.abre(o, AllClientsActivity.class);
		DocPassos.toca(c, c.findViewById(R.id.list), 0);
		EditDetalhesOrcamentoActivity novo = o;
		TestErp.espera(() -> "1".equals(novo.codigocliente));
		DocPassos.linha(o, "A2", "4", "0");
		o.finish();

		// the ERP's quote submitted again: a wrong password changes nothing; the supervisor's queues it and syncs
		a = lista(m);
		lv = a.findViewById(R.id.list);
		assertEquals("6 9", DocPassos.celula(lv, 0, "encnum") + " " + DocPassos.celula(lv, 0, "encestado"));
		View erp = lv.getAdapter().getView(1, null, lv);
		for (String pass : new String[] {"errada", LoginActivity.SU}) {
			lv.getOnItemLongClickListener().onItemLongClick(lv, erp, 1, 1);
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			((EditText) d.findViewById(R.id.password)).setText(pass);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		String fim = TestErp.sincroniza(shadowOf(a).getNextStartedActivity());
		assertTrue(fim, fim.endsWith("2 documentos enviados."));
		assertEquals("OR5 2 A1 2.000 9.000;OR0007/6 0 A2 4.000 1.000;", DocEncomendaTest.erp(
				"SELECT LIN_DAD,DAD_LOJ,ART_REF,LIN_QNT,LIN_PRC FROM dad JOIN lin ON LIN_DAD=DAD_CHV WHERE DAD_TDC='OR0007' ORDER BY DAD_NUM"));
		a = lista(m);
		lv = a.findViewById(R.id.list);
		assertEquals("0 0", DocPassos.celula(lv, 0, "encestado") + " " + DocPassos.celula(lv, 1, "encestado"));
	}

	/** Menu "Novo" with the quote's document code not configured: a message instead of the editor (the 3bc series is cut from that code). */
	@Test
	public void novoOrcamentoSemCodigoDoDocumento() throws Exception {
		MainScreenActivity m = TestErp.entra("d1_orc_sem_codigo");
		AllOrcamentosActivity a = lista(m);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(a).clickMenuItem(R.id.action_novo);
		assertTrue(ShadowToast.showedToast("Codigo do documento não configurado."));
	}

	/** A new quote (Criar) for client 1, its editor once the client is chosen in the client list. */
	static EditDetalhesOrcamentoActivity novo(MainScreenActivity m) throws Exception {
		AllOrcamentosActivity a = lista(m);
		a.findViewById(R.id.btnCriaEncomenda).performClick();
		EditDetalhesOrcamentoActivity o = ProductPassos.abre(a, EditDetalhesOrcamentoActivity.class);
		o.findViewById(R.id.btnFiltrar).performClick();
		AllClientsActivity c = ProductPassos.abre(o, AllClientsActivity.class);
		DocPassos.toca(c, c.findViewById(R.id.list), 0);
		TestErp.espera(() -> "1".equals(o.codigocliente));
		Spinner art = o.findViewById(R.id.inputartigos);
		EditText ref = o.findViewById(R.id.inputpid);
		TestErp.espera(() -> art.getAdapter() != null && art.getAdapter().getCount() > 1 && ref.length() > 0);
		return o;
	}

	/** The keys typed on the number pad that field v opens, then OK. */
	static void teclado(View v, String teclas) {
		v.performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		for (char k : teclas.toCharArray())
			d.findViewById(k == '+' ? R.id.numpad_mais : new int[] {R.id.numpad_0, R.id.numpad_1, R.id.numpad_2, R.id.numpad_3,
					R.id.numpad_4, R.id.numpad_5, R.id.numpad_6, R.id.numpad_7, R.id.numpad_8, R.id.numpad_9}[k - '0']).performClick();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A new quote shows the chosen article's packing as the ERP holds it (ART_EMB 1: "1", not "10"). */
	@Test
	public void embalagemDoArtigo() throws Exception {
		MainScreenActivity m = TestErp.entra("d1_orc_embalagem", DocPassos::series);
		DocPassos.erp();
		assertTrue(TestErp.sincroniza(m, false).startsWith("Sincronização Concluida"));
		EditDetalhesOrcamentoActivity o = novo(m);
		assertEquals("A1", ((EditText) o.findViewById(R.id.inputpid)).getText().toString());
		assertEquals(" (1)", ((TextView) o.findViewById(R.id.demb)).getText().toString());
	}

	/** A discount typed as "10+" is 10; a line's discount changed to 150 is kept at 0. */
	@Test
	public void descontoComMaisNoFimEAcimaDeCem() throws Exception {
		MainScreenActivity m = TestErp.entra("d1_orc_desconto", DocPassos::series);
		DocPassos.erp();
		assertTrue(TestErp.sincroniza(m, false).startsWith("Sincronização Concluida"));
		EditDetalhesOrcamentoActivity o = novo(m);
		EditText dsc = o.findViewById(R.id.inputdsc);
		teclado(dsc, "10+");
		assertEquals("10", dsc.getText().toString());
		((EditText) o.findViewById(R.id.inputqnt)).setText("2");
		o.findViewById(R.id.btnInsereLinha).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView linhas = o.findViewById(R.id.listlinhas);
		TestErp.espera(() -> linhas.getAdapter() != null && linhas.getAdapter().getCount() == 1);
		DocPassos.toca(o, linhas, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Editar
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog linha = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		teclado(linha.findViewById(R.id.inputdsc), "150");
		linha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TestErp.espera(() -> linhas.getAdapter() != null && linhas.getAdapter().getCount() == 1);
		assertEquals(0f, Float.parseFloat(DocPassos.celula(linhas, 0, "encdesc")), 0.001);
	}
}
