/*
 * Drives the supplier screens through Robolectric against an ERP database that erp() seeds with
 * two suppliers and copies to the device by a full sync. Each test walks from a main-menu tile
 * through abre, which asserts the class of each started screen, and uses espera because the lists
 * fill from background tasks. The tests check the card's fields, the intents its shortcut buttons
 * start, and a save that reaches both the ERP row and the device. They also check the list's pick
 * mode for a purchase document and the third-party card; ficha is also used by SupplierPendingTest
 * to reach a supplier's card.
 */
package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.daldadex.comgestonline.Armazem.ArmazemActivity;
import com.daldadex.comgestonline.Armazem.ArmazemDocCompraActivity;

import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Main menu → Fornecedores → search → supplier card (device data, shortcuts, save); pick for a purchase document; the third-party card. */
@RunWith(RobolectricTestRunner.class)
public class SupplierCardTest {

	/**
	 * The id must name an EditText on a, or the cast throws.
	 */
	static String texto(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * Supplier 5 has every contact field filled and supplier 6 has them empty; the full sync runs
	 * before any screen opens, so the device list already holds both.
	 */
	static MainScreenActivity erp(String db) throws Exception {
		MainScreenActivity m = TestErp.entra(db);
		TestErp.sql("INSERT INTO tfo (FOR_COD,FOR_NOM,FOR_LOC,FOR_TEL,FOR_TLM,FOR_RCO) VALUES (5,'Forn SA','Aveiro','234000000','910000000','Rui'),"
				+ "(6,'Outra Casa','Braga','','','')");
		TestErp.sincroniza(m, false);
		return m;
	}

	@Test
	public void searchesOpensAndSavesTheSupplierCard() throws Exception {
		MainScreenActivity m = erp("c4_forn");
		tile(m, "Fornecedores");
		AllFornecedoresActivity l = abre(m, AllFornecedoresActivity.class);
		ListView lv = l.findViewById(R.id.list);
		// A count of 2 proves that the sync copied both suppliers.
		espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		((EditText) l.findViewById(R.id.inputFiltro)).setText("forn");
		// The filter is lower case, yet the test expects 'Forn SA' to remain, so the search must
		// ignore case; 'Outra Casa' drops out.
		l.findViewById(R.id.btnFiltrar).performClick();
		espera(() -> lv.getAdapter().getCount() == 1);
		toca(lv, 0);
		EditFornecedorActivity a = abre(l, EditFornecedorActivity.class);
		// The four fields are joined so that one failure shows them all; they come from FOR_NOM,
		// FOR_TLM, FOR_LOC and FOR_RCO of supplier 5.
		assertEquals("Forn SA 910000000 Aveiro Rui", texto(a, R.id.inputName) + " " + texto(a, R.id.inputTelemovel) + " "
				+ texto(a, R.id.inputLocalidade) + " " + texto(a, R.id.inputContacto));

		// The phone shortcut dials the mobile (FOR_TLM), not the landline 234000000.
		a.findViewById(R.id.btnTlm).performClick();
		assertEquals("tel:910000000", shadowOf(a).getNextStartedActivity().getDataString());
		// getNextStartedActivity consumes each intent, so each check sees only the last button's.
		a.findViewById(R.id.btnEncomendas).performClick();
		assertEquals(EncomendasProductporFornecedorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btnVendas).performClick();
		assertEquals(ComprasProductporFornecedorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// "Guardar": the ERP and the device keep the new e-mail
		((EditText) a.findViewById(R.id.inputEmail)).setText("f@x.pt");
		// The save asks for confirmation; idling the main looper lets the save posted by the
		// positive button run.
		shadowOf(a).clickMenuItem(R.id.opt1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The e-mail changes while the mobile and contact stay, so saving keeps the fields the
		// user did not edit.
		try (ResultSet rs = TestErp.connect("c4_forn").createStatement().executeQuery("SELECT FOR_EML,FOR_TLM,FOR_RCO FROM tfo WHERE FOR_COD=5")) {
			rs.next();
			assertEquals("f@x.pt 910000000 Rui", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
		}
		// Reopening the row shows the new e-mail, so the device copy was updated too.
		toca(lv, 0);
		assertEquals("f@x.pt", texto(abre(l, EditFornecedorActivity.class), R.id.inputEmail));
	}

	/** A 3bcsql user's purchase document (Armazém → "Doc. Compra") takes its supplier from the supplier list. */
	@Test
	public void picksTheSupplierForThePurchaseDocument() throws Exception {
		MainScreenActivity m = TestErp.entraSqlServer("3bcsql", "c4_escolhe");
		// This row goes to the SQL Server database that the profile now points at, not to the
		// login's "_erp" one.
		com.daldadex.comgestonline.Armazem.ArmazemTestes.sqlsrv("INSERT INTO tfo (FOR_COD,FOR_NOM,FOR_CON) VALUES (5,'Forn SA','501234567')");
		tile(m, m.getString(R.string.armazem));
		ArmazemActivity arm = abre(m, ArmazemActivity.class);
		tile(arm, "Doc. Compra");
		ArmazemDocCompraActivity d = abre(arm, ArmazemDocCompraActivity.class);
		// Opened from the purchase document, the supplier list works in pick mode: a row closes
		// the list instead of opening a card.
		d.findViewById(R.id.btnEntidades).performClick();
		AllFornecedoresActivity l = abre(d, AllFornecedoresActivity.class);
		ListView lv = l.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		toca(lv, 0);
		assertTrue(l.isFinishing());
		// FOR_CON is expected in the document's NIF field; both fields are static, so they are
		// read without a handle on the document screen.
		assertEquals("Forn SA 501234567", ArmazemDocCompraActivity.inputNome.getText() + " " + ArmazemDocCompraActivity.inputNif.getText());
	}

	/**
	 * Nothing in the app starts EditTerceiroActivity (the third-party card): it is started here as the supplier
	 * list's row starts the supplier card, with the supplier's code in "pid".
	 */
	@Test
	public void thirdPartyCardShowsTheSyncedSupplier() throws Exception {
		erp("c4_terceiro");
		// "pid" carries FOR_COD 5 as a string.
		EditTerceiroActivity a = Robolectric.buildActivity(EditTerceiroActivity.class, new Intent().putExtra("pid", "5")).setup().get();
		assertEquals("Forn SA 910000000", texto(a, R.id.inputName) + " " + texto(a, R.id.inputTelemovel));
		a.findViewById(R.id.btnTlm).performClick();
		assertEquals("tel:910000000", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.btnEncomendas).performClick();
		assertEquals(EncomendasProductporFornecedorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Main menu → Fornecedores → the row of the supplier with this name → its card. */
	static EditFornecedorActivity ficha(MainScreenActivity m, String nome) throws Exception {
		tile(m, "Fornecedores");
		AllFornecedoresActivity l = abre(m, AllFornecedoresActivity.class);
		ListView lv = l.findViewById(R.id.list);
		// The wait is on the named row rather than a count, so callers may seed other suppliers;
		// linha trims each row's name.
		espera(() -> lv.getAdapter() != null && linha(lv, R.id.name, nome) >= 0);
		toca(lv, linha(lv, R.id.name, nome));
		return abre(l, EditFornecedorActivity.class);
	}
}
