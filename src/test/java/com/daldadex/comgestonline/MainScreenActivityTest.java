package com.daldadex.comgestonline;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S2: the main menu opens after login and shows one tile per screen that the login's flags allow. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenActivityTest {

	static List<String> tiles(MainScreenActivity a) {
		GridView g = a.findViewById(R.id.gridView1);
		List<String> t = new ArrayList<>();
		for (int i = 0; i < g.getAdapter().getCount(); i++) t.add(((Main_ImageItem) g.getAdapter().getItem(i)).getTitle());
		return t;
	}

	@Test
	public void tilesFollowTheErpUsersRights() throws Exception {
		// ANA has every right in the ERP (utl.MENUS |15|16|3|); a 3bcmysql login offers no production or transport
		List<String> t = tiles(TestErp.entra("s2_menu"));
		for (String s : new String[]{"Clientes", "Fornecedores", "Artigos", "Famílias", "Armazém", "Análises", "Dashboard",
				"Pendentes", "Orçamentos", "Encomendas pendentes", "Documentos de venda", "Documentos de compra", "Guias", "Privado"})
			assertTrue(s, t.contains(s));
		assertFalse(t.contains("Produção"));
		assertFalse(t.contains("Transporte"));

		// her rights narrowed to sales in the ERP: the next login (the first of the day reads the ERP) drops
		// suppliers, purchases, dashboard and delivery notes
		TestErp.sql("UPDATE utl SET MENUS='|15|' WHERE NOME='ANA'");
		TestErp.reinicia();
		LoginActivity a = LoginOnlineTest.abre();
		((TextView) a.findViewById(R.id.loginUtilizador)).setText("ANA");
		a.findViewById(R.id.btnLogin).performClick();
		Intent i = LoginOnlineTest.espera(a, 300);
		List<String> v = tiles(Robolectric.buildActivity(MainScreenActivity.class, i).setup().get());
		t.removeAll(v);
		assertEquals("[Fornecedores, Dashboard, Documentos de compra, Guias, Devoluções, Folhas de Obra]", t.toString());
	}
}
