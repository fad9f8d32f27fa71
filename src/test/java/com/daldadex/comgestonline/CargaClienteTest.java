package com.daldadex.comgestonline;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.daldadex.comgestonline.Armazem.ArmazemDocCargaClienteActivity;

/** X4: vehicle loading by customer, from the long press of the warehouse menu's separation tile (3bcmysql). */
@RunWith(RobolectricTestRunner.class)
public class CargaClienteTest {

	@Test
	public void longoEmSeparaEncAbreCargaPorCliente() throws Exception {
		TestErp.mysql("x4_carga");
		TestErp.loggedIn();
		TestErp.sql("INSERT INTO cli (CLI_COD, CLI_NOM, CLI_CON) VALUES (77, 'Mercearia Sol', '501234567')");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefSepdocori", "EN").putString("prefSepdocdest", "GT").putString("prefSeparmdest", "1").commit();

		Activity menu = ArmazemDocPassos.armazem();
		Intent i = ArmazemDocPassos.tile(menu, "Separa Enc.", true);
		assertEquals(ArmazemDocCargaClienteActivity.class.getName(), i.getComponent().getClassName());

		ArmazemDocCargaClienteActivity c = Robolectric.buildActivity(ArmazemDocCargaClienteActivity.class, i).setup().get();
		Spinner clientes = c.findViewById(R.id.listacli);
		ArmazemDocPassos.espera(() -> clientes.getAdapter() != null && clientes.getAdapter().getCount() > 0);
		assertTrue(clientes.getAdapter().getItem(clientes.getAdapter().getCount() - 1).toString().contains("Mercearia Sol [77]"));
	}
}
