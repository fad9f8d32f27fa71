/*
 * Syncs three clients, filters the client list by text and opens the card of a row. The filter
 * keeps the two names containing Ana, and the tapped row passes its client code to the card.
 */
package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Main menu → Clientes → search the synced clients → a row opens the client card. */
@RunWith(RobolectricTestRunner.class)
public class ClientListTest {

	@Test
	public void searchesClientsAndOpensTheCard() throws Exception {
		MainScreenActivity m = TestErp.entra("c12_lista");
		TestErp.sql("INSERT INTO cli (CLI_COD,CLI_NOM,CLI_CON) VALUES (1,'Ana Lda','501'),(2,'Bento SA','502'),(3,'Anabela','503')");
		TestErp.sincroniza(m, false);
		tile(m, "Clientes");
		AllClientsActivity a = abre(m, AllClientsActivity.class);
		ListView lv = a.findViewById(R.id.list);
		// The list loads asynchronously; all three synced clients must be in before the filter is
		// applied.
		espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);

		((EditText) a.findViewById(R.id.inputFiltro)).setText("Ana");
		a.findViewById(R.id.btnFiltrar).performClick();
		espera(() -> lv.getAdapter().getCount() == 2);
		assertEquals(1, linha(lv, R.id.name, "Anabela")); // by name: "Ana Lda", "Anabela"

		// Row 1 is Anabela, whose CLI_COD 3 reaches the card as the pid extra.
		toca(lv, 1);
		Intent card = shadowOf(a).getNextStartedActivity();
		assertEquals(EditClientActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("3", card.getStringExtra("pid"));
	}
}
