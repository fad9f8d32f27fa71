/*
 * Records a visit on the device through the visit screen and checks how it is listed and edited.
 * It also checks that a focused date field leaves exactly one date picker showing after
 * recreation, and that a new visit does not inherit the client of a visit left open. The client
 * chosen in the picker reaches the form through the static EditVisitaActivity.inputEntidade, which
 * the tests read directly.
 */
package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Main menu → Privado → Visitas → "Nova" → pick the client → date and time → record the visit on the device → listed; edit it. */
@RunWith(RobolectricTestRunner.class)
public class ClientVisitTest {

	/**
	 * Reads a text view of the first row only; the list holds a single visit when this is called.
	 */
	static String visita(ListView lv, int id) {
		return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void recordsAVisitForAPickedClientAndEditsIt() throws Exception {
		MainScreenActivity m = TestErp.entra("c5_visita");
		TestErp.sql("INSERT INTO cli (CLI_COD,CLI_NOM) VALUES (3,'Carla Lda')");
		TestErp.sincroniza(m, false);
		tile(m, m.getString(R.string.privado));
		PrivateActivity p = abre(m, PrivateActivity.class);
		tile(p, "Visitas");
		// The visits list is built from the intent the Visitas tile started, so its controller lc
		// can later pause and resume it to reload the list.
		ActivityController<AllVisitasActivity> lc = Robolectric.buildActivity(AllVisitasActivity.class, shadowOf(p).getNextStartedActivity()).setup();
		AllVisitasActivity lista = lc.get();
		shadowOf(lista).clickMenuItem(R.id.opt1);
		EditVisitaActivity v = abre(lista, EditVisitaActivity.class);

		// The entity button opens the client list; tapping the one synced client finishes that
		// list and writes the client's name into the form.
		v.findViewById(R.id.btnEntidade).performClick();
		AllClientsActivity c = abre(v, AllClientsActivity.class);
		ListView lv = c.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		toca(lv, 0);
		assertTrue(c.isFinishing());
		assertEquals("Carla Lda", EditVisitaActivity.inputEntidade.getText().toString());

		// without a subject "Gravar" records nothing
		((EditText) v.findViewById(R.id.inputMensagem)).setText("Catálogo novo");
		// Saving with a message but no subject leaves the form as it was, so the client is still
		// there.
		shadowOf(v).clickMenuItem(R.id.opt2);
		assertEquals("Carla Lda", EditVisitaActivity.inputEntidade.getText().toString());

		((EditText) v.findViewById(R.id.inputAssunto)).setText("Apresentação");
		// Focusing the date field opens a date picker; accepting it opens a time picker, and the
		// two together fill the field.
		v.findViewById(R.id.inputData).requestFocus();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 11 is written into the field as month 12.
		d.updateDate(2026, 11, 16);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		t.updateTime(10, 5);
		t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2026-12-16 10:05", ((EditText) v.findViewById(R.id.inputData)).getText().toString());
		shadowOf(v).clickMenuItem(R.id.opt2);
		// Recording the visit clears the static client field.
		assertEquals("", EditVisitaActivity.inputEntidade.getText().toString());
		v.finish();

		// Pause and resume reload the visits list, which now holds the one recorded visit.
		lc.pause().resume();
		ListView vis = lista.findViewById(R.id.list);
		assertEquals(1, vis.getAdapter().getCount());
		assertEquals("Carla Lda Apresentação 2026-12-16 10:05", visita(vis, R.id.name) + " " + visita(vis, R.id.assunto) + " " + visita(vis, R.id.date));

		// a row opens the visit; its change replaces it
		toca(vis, 0);
		v = abre(lista, EditVisitaActivity.class);
		assertEquals("Apresentação", ((EditText) v.findViewById(R.id.inputAssunto)).getText().toString());
		((EditText) v.findViewById(R.id.inputAssunto)).setText("Encomenda");
		shadowOf(v).clickMenuItem(R.id.opt2);
		lc.pause().resume();
		assertEquals(1, vis.getAdapter().getCount());
		assertEquals("Encomenda", visita(vis, R.id.assunto));
	}

	/** The date picker open when the visit screen is recreated (the device rotated) is not restored without a field to fill. */
	@Test
	public void dataAbertaAoRecriarNaoFicaSemCampo() throws Exception {
		TestErp.inicio();
		ActivityController<EditVisitaActivity> c = Robolectric.buildActivity(EditVisitaActivity.class,
				new android.content.Intent().putExtra("pid", "0")).setup();
		c.get().findViewById(R.id.inputData).requestFocus();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// Counts the date pickers still showing after recreation; a restored picker on top of the
		// one the new screen opens would make two.
		int abertos = 0;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof DatePickerDialog && d.isShowing()) abertos++;
		assertEquals(1, abertos); // only the one the recreated screen opens for its focused date field
	}

	/** A visit opened and left unsaved does not lend its client to the next new visit. */
	@Test
	public void aNewVisitDoesNotTakeTheClientOfAVisitLeftOpen() throws Exception {
		MainScreenActivity m = TestErp.entra("c5_visita2");
		// Seeds a visit for client 3 directly on the device; nothing is synced, so no client can
		// be picked for the new visit below.
		new DatabaseHandler(m).inserevisita("Carla Lda", "Apresentação", "2026-12-16 10:05", "", "Catálogo novo", "3", "");
		tile(m, m.getString(R.string.privado));
		PrivateActivity p = abre(m, PrivateActivity.class);
		tile(p, "Visitas");
		ActivityController<AllVisitasActivity> lc = Robolectric.buildActivity(AllVisitasActivity.class, shadowOf(p).getNextStartedActivity()).setup();
		AllVisitasActivity lista = lc.get();
		ListView vis = lista.findViewById(R.id.list);
		// Opening the seeded visit fills the static client field, and finishing the form leaves
		// the visit unsaved.
		toca(vis, 0);
		abre(lista, EditVisitaActivity.class).finish();

		// The new visit gets a subject, message and date but no client, and must not be recorded.
		// The list keeps only the seeded visit, whereas a client inherited from the visit left
		// open would have made two.
		shadowOf(lista).clickMenuItem(R.id.opt1);
		EditVisitaActivity v = abre(lista, EditVisitaActivity.class);
		((EditText) v.findViewById(R.id.inputAssunto)).setText("Encomenda");
		((EditText) v.findViewById(R.id.inputMensagem)).setText("Sem cliente");
		((EditText) v.findViewById(R.id.inputData)).setText("2026-12-17 09:00");
		shadowOf(v).clickMenuItem(R.id.opt2);
		lc.pause().resume();
		assertEquals(1, vis.getAdapter().getCount());
	}
}
