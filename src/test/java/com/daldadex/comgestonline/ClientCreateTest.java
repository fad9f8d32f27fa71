/*
 * Creates a client from NewClientActivity through a web API server started for the test and checks
 * the row the ERP receives. It then checks that a sync brings the new client into the device's
 * client list. The server is stopped in the finally block, so a failing assertion does not leave
 * it running.
 */
package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.webapi.WebApiServer;

/** Main menu → Clientes → "Novo" → NewClientActivity → the web API creates the client in the ERP; the next sync brings it. */
@RunWith(RobolectricTestRunner.class)
public class ClientCreateTest {

	@Test
	public void createsTheClientThroughTheWebApi() throws Exception {
		MainScreenActivity m = TestErp.entra("c3_novo");
		// An existing client with code 40, so the next code given out is 41.
		TestErp.sql("INSERT INTO cli (CLI_COD,CLI_NOM) VALUES (40,'Antigo')");
		WebApiServer web = TestErp.webApi("c3_novo");
		try {
			tile(m, "Clientes");
			AllClientsActivity l = abre(m, AllClientsActivity.class);
			shadowOf(l).clickMenuItem(R.id.opt1);
			NewClientActivity n = abre(l, NewClientActivity.class);
			int[] ids = {R.id.inputName, R.id.inputMorada, R.id.inputLocalidade, R.id.inputCodpostal, R.id.inputNif, R.id.inputEmail};
			String[] v = {"Nova Lda", "Rua C", "Braga", "4700-001", "509000111", "nova@x.pt"};
			for (int k = 0; k < ids.length; k++) ((EditText) n.findViewById(ids[k])).setText(v[k]);

			// the NIF is required: nothing is sent without it
			((EditText) n.findViewById(R.id.inputNif)).setText("");
			// With the NIF emptied, pressing save only shows a toast asking for the missing data.
			n.findViewById(R.id.btnSavecli).performClick();
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Insira os dados em falta"));
			((EditText) n.findViewById(R.id.inputNif)).setText("509000111");

			n.findViewById(R.id.btnSavecli).performClick();
			// The form finishes once the web API has answered.
			espera(() -> n.isFinishing());
			// The typed NIF lands in CLI_CON, and exactly one row has that name, with code 41, one
			// above the existing 40.
			try (ResultSet rs = TestErp.connect("c3_novo").createStatement().executeQuery("SELECT CLI_COD,CLI_NOM,CLI_CON,CLI_EML FROM cli WHERE CLI_NOM='Nova Lda'")) {
				assertTrue(rs.next());
				assertEquals("41 Nova Lda 509000111 nova@x.pt", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4));
				assertFalse(rs.next());
			}
			// back on the client list; the device has the new client after "Sincronizar"
			abre(n, AllClientsActivity.class).finish();
			TestErp.sincroniza(m, true);
			tile(m, "Clientes");
			ListView lv = abre(m, AllClientsActivity.class).findViewById(R.id.list);
			espera(() -> lv.getAdapter() != null);
			assertTrue(linha(lv, R.id.name, "Nova Lda") >= 0);
		} finally {
			web.stop();
		}
	}
}
