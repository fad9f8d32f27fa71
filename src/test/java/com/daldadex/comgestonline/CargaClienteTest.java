package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.daldadex.comgestonline.Armazem.ArmazemDocCargaClienteActivity;

/**
 * X4: vehicle loading by customer, from the long press of the warehouse menu's separation tile (3bcmysql):
 * the customers come from the ERP; sending asks for the vehicle plate and refuses an empty one.
 */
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
		TestErp.espera(() -> clientes.getAdapter() != null && clientes.getAdapter().getCount() > 0);
		int ultimo = clientes.getAdapter().getCount() - 1;
		assertTrue(clientes.getAdapter().getItem(ultimo).toString().contains("Mercearia Sol [77]"));
		clientes.setSelection(ultimo);
		shadowOf(Looper.getMainLooper()).idle();

		// a loaded line (the lines come to the device only through the phc SQL; here it is put as received and checked)
		DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"INSERT INTO tabmov (tipo, artigo, quantidade, qntenc, estado, dbprofile) VALUES ('SC', 'CRG1', '2', '2', '9', ?)",
				new Object[] { LoginActivity.dbprofile });
		c.findViewById(R.id.btnEnvia).performClick();
		AlertDialog matricula = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		matricula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// no plate: nothing is sent
		assertEquals("Envio Cancelado, Matricula Inválida.", ShadowToast.getTextOfLatestToast());
	}
}
