package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** X5: transport check-points, from the main menu: choose the warehouse, register a scanned document. */
@RunWith(RobolectricTestRunner.class)
public class TransporteTest {

	@Test
	public void escolheArmazemERegistaDocumento() throws Exception {
		TestErp.mysql("x5_transporte");
		TestErp.loggedIn();
		LoginActivity.transdisponivel = "1";
		TestErp.sql("INSERT INTO loj (LOJ_COD, LOJ_DCR) VALUES (1, 'Central'), (2, 'Porto')");

		MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		Intent i = ArmazemDocPassos.tile(main, "Transporte", false);
		assertEquals(TransporteActivity.class.getName(), i.getComponent().getClassName());
		TransporteActivity t = Robolectric.buildActivity(TransporteActivity.class, i).setup().get();

		t.findViewById(R.id.btnArmazem).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, d.getListView().getAdapter().getCount());
		d.getListView().performItemClick(null, 1, 1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2 - Porto", ((TextView) t.findViewById(R.id.tabarmazem)).getText().toString());
		TestErp.espera(() -> t.jDocumentos != null);

		((EditText) t.findViewById(R.id.inputFiltro)).setText("FT 1/7");
		t.findViewById(R.id.btnFiltro).performClick();
		// no connector holds the SQL that registers the state (sage's targets no table): reported as an error
		assertEquals("FT 1/7", ((TextView) t.findViewById(R.id.tabestado)).getText().toString());
		assertEquals("Erro ao efetuar o bloqueio", t.sqldb.z);
		LoginActivity.transdisponivel = "0";
	}
}
