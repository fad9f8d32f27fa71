package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** R4: the production menu (its tile follows proddisponivel) and the screens its buttons open. */
@RunWith(RobolectricTestRunner.class)
public class ProducaoMenuTest {

	static Intent carrega(MainProducaoActivity a, String texto) {
		LinearLayout lay1 = a.findViewById(R.id.lay1);
		for (int i = 0; i < lay1.getChildCount(); i++)
			if (((Button) lay1.getChildAt(i)).getText().toString().equals(texto)) lay1.getChildAt(i).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void menuButtonsOpenTasksRunningProductionAndTools() throws Exception {
		TestErp.loggedIn();
		TestErp.mysql("r17_producao");
		TestErp.sql("INSERT INTO tdc (TDC_COD,TDC_DCR,TDC_MOV,TDC_STK,TDC_DAD) VALUES ('PR','Produção','A','E','DAD'),('FT','Fatura','V','S','DAD')");
		LoginActivity.proddisponivel = "0";
		assertFalse(MainScreenActivityTest.tiles(Robolectric.buildActivity(MainScreenActivity.class).setup().get()).contains("Produção"));

		LoginActivity.proddisponivel = "1";
		MainScreenActivity m = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		tile(m, "Produção");
		MainProducaoActivity p = abre(m, MainProducaoActivity.class);
		LinearLayout lay1 = p.findViewById(R.id.lay1);
		espera(() -> lay1.getChildCount() == 8);

		Intent i = carrega(p, "TAREFAS");
		assertEquals(EditProducaoActivity.class.getName() + " B1", i.getComponent().getClassName() + " " + i.getStringExtra("init"));
		i = carrega(p, "Ferramentas");
		assertEquals(ProducaoFerramentasActivity.class.getName() + " B8", i.getComponent().getClassName() + " " + i.getStringExtra("init"));
		i = carrega(p, "EM EXECUÇÃO");
		assertEquals(AllProducaoActivity.class.getName() + " B2", i.getComponent().getClassName() + " " + i.getStringExtra("init"));

		AllProducaoActivity a = Robolectric.buildActivity(AllProducaoActivity.class, i).setup().get();
		Spinner tipos = a.findViewById(R.id.spinnerdoc);
		espera(() -> tipos.getAdapter() != null);
		assertEquals(1, tipos.getAdapter().getCount());
		assertEquals("PR - Produção", tipos.getAdapter().getItem(0));
		assertEquals("Em execução", ((TextView) a.findViewById(R.id.txtModo)).getText().toString());

		carrega(p, "SAIR");
		assertTrue(p.isFinishing());
	}
}
