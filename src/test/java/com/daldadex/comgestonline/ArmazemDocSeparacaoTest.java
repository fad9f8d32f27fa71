package com.daldadex.comgestonline;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.daldadex.comgestonline.Armazem.ArmazemDocCargaDocumentoActivity;

/** X3: separation from the warehouse menu: separate a sales document, receive a supplier order. */
@RunWith(RobolectricTestRunner.class)
public class ArmazemDocSeparacaoTest {

	@Test
	public void separaVendaERecebeCompra() throws Exception {
		TestErp.mysql("x3_separa");
		TestErp.loggedIn();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefSepdocori", "EN").commit();

		Activity menu = ArmazemDocPassos.armazem();
		Intent venda = ArmazemDocPassos.tile(menu, "Separa Enc. Off", false);
		assertEquals(ArmazemDocCargaDocumentoActivity.class.getName(), venda.getComponent().getClassName());
		assertEquals("Venda", venda.getStringExtra("tipomov"));
		Intent compra = ArmazemDocPassos.tile(menu, "Rec Enc For", false);
		assertEquals("Compra", compra.getStringExtra("tipomov"));

		Activity a = Robolectric.buildActivity(ArmazemDocCargaDocumentoActivity.class, compra).setup().get();
		assertFalse(a.isFinishing());
	}
}
