package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** C5: visits list → "Nova" → pick the client in the client list → record the visit on the device → listed. */
@RunWith(RobolectricTestRunner.class)
public class ClientVisitTest {

	@Test
	public void recordsAVisitForAPickedClient() throws Exception {
		TestErp.mysql("c12_visita");
		TestErp.loggedIn();
		LoginActivity.dbprofile = "P1";
		TestErp.sql("INSERT INTO cli (CLI_COD,CLI_NOM) VALUES (3,'Carla Lda')");
		ActivityController<AllVisitasActivity> lista = Robolectric.buildActivity(AllVisitasActivity.class).setup();
		shadowOf(lista.get()).clickMenuItem(R.id.opt1);
		EditVisitaActivity v = abre(lista.get(), EditVisitaActivity.class);

		v.findViewById(R.id.btnEntidade).performClick();
		AllClientsActivity c = abre(v, AllClientsActivity.class);
		ListView lv = c.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		toca(lv, 0);
		assertTrue(c.isFinishing());
		assertEquals("3 Carla Lda", EditVisitaActivity.codigoentidade + " " + EditVisitaActivity.inputEntidade.getText());

		((EditText) v.findViewById(R.id.inputAssunto)).setText("Apresentação");
		((EditText) v.findViewById(R.id.inputData)).setText("2026-12-16 10:00");
		((EditText) v.findViewById(R.id.inputMensagem)).setText("Catálogo novo");
		shadowOf(v).clickMenuItem(R.id.opt2);
		assertEquals("", EditVisitaActivity.codigoentidade);

		lista.pause().resume();
		ListView vis = lista.get().findViewById(R.id.list);
		assertEquals(1, vis.getAdapter().getCount());
		TextView nome = vis.getAdapter().getView(0, null, vis).findViewById(R.id.name);
		assertEquals("Carla Lda", nome.getText().toString());
	}
}
