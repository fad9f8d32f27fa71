package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.webapi.WebApiServer;

/** C3: client list → "Novo" → NewClientActivity → the web API creates the client in the ERP. */
@RunWith(RobolectricTestRunner.class)
public class ClientCreateTest {

	@Test
	public void createsTheClientThroughTheWebApi() throws Exception {
		TestErp.mysql("c12_novo");
		TestErp.loggedIn();
		TestErp.sql("INSERT INTO cli (CLI_COD,CLI_NOM) VALUES (40,'Antigo')");
		WebApiServer web = new WebApiServer();
		String servidor = MainScreenActivity.url_servidor;
		MainScreenActivity.setUrlServidor("http://127.0.0.1:" + web.start(0) + "/droid_connect/");
		try {
			AllClientsActivity l = Robolectric.buildActivity(AllClientsActivity.class).setup().get();
			shadowOf(l).clickMenuItem(R.id.opt1);
			NewClientActivity n = abre(l, NewClientActivity.class);
			int[] ids = {R.id.inputName, R.id.inputMorada, R.id.inputLocalidade, R.id.inputCodpostal, R.id.inputNif, R.id.inputEmail};
			String[] v = {"Nova Lda", "Rua C", "Braga", "4700-001", "509000111", "nova@x.pt"};
			for (int k = 0; k < ids.length; k++) ((EditText) n.findViewById(ids[k])).setText(v[k]);
			n.findViewById(R.id.btnSavecli).performClick();
			espera(() -> n.isFinishing());
			try (ResultSet rs = TestErp.connect("c12_novo").createStatement().executeQuery("SELECT CLI_NOM,CLI_CON,CLI_EML FROM cli WHERE CLI_COD=41")) {
				assertTrue(rs.next());
				assertEquals("Nova Lda 509000111 nova@x.pt", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
			}
			assertEquals(AllClientsActivity.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
		} finally {
			web.stop();
			MainScreenActivity.setUrlServidor(servidor);
		}
	}
}
