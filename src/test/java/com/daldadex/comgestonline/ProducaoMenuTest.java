package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The production menu. Its tile is shown to phc and primavera users (the Login button sets proddisponivel "1"
 * for them only). Their logins are T-SQL batches, so the test starts from the SQL Server login state with the module
 * flags that the Login button sets for primavera, whose list of production documents is a fixed row. The lists of
 * the screens the buttons open stop at SQL the stand-in does not hold (CONVERT(…,112), GPR_ tables).
 */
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
		TestErp.entraSqlServer("primavera", "r4_producao");
		LoginActivity.encdisponivel = LoginActivity.recdisponivel = LoginActivity.armdisponivel = LoginActivity.proddisponivel = "1";
		LoginActivity.pagdisponivel = LoginActivity.cbadisponivel = LoginActivity.dashdisponivel = LoginActivity.anadisponivel = "0";
		LoginActivity.stkdisponivel = LoginActivity.transdisponivel = LoginActivity.invdisponivel = "0";
		MainScreenActivity m = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		tile(m, "Produção");
		MainProducaoActivity p = abre(m, MainProducaoActivity.class);
		LinearLayout lay1 = p.findViewById(R.id.lay1);
		espera(() -> lay1.getChildCount() == 8);
		assertEquals("[1] - Ordem de Produção", MainProducaoActivity.SpinnerAdapterDocProd.getItem(0));

		Intent i = carrega(p, "TAREFAS");
		assertEquals(EditProducaoActivity.class.getName() + " B1", i.getComponent().getClassName() + " " + i.getStringExtra("init"));
		i = carrega(p, "Ferramentas");
		assertEquals(ProducaoFerramentasActivity.class.getName() + " B8", i.getComponent().getClassName() + " " + i.getStringExtra("init"));
		i = carrega(p, "EM EXECUÇÃO");
		assertEquals(AllProducaoActivity.class.getName() + " B2", i.getComponent().getClassName() + " " + i.getStringExtra("init"));
		carrega(p, "SAIR");
		assertTrue(p.isFinishing());
	}
}
