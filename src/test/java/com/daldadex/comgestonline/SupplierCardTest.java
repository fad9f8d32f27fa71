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

import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** C4: main menu → Fornecedores → supplier card (load, shortcuts, save); the third-party card from the device. */
@RunWith(RobolectricTestRunner.class)
public class SupplierCardTest {

	static String texto(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void opensEditsAndSavesTheSupplierCard() throws Exception {
		TestErp.mysql("c12_forn");
		TestErp.loggedIn();
		TestErp.sql("INSERT INTO tfo (FOR_COD,FOR_NOM,FOR_LOC,FOR_TEL,FOR_TLM,FOR_RCO) VALUES (5,'Forn SA','Aveiro','234000000','910000000','Rui')");
		MainScreenActivity m = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		tile(m, "Fornecedores");
		AllFornecedoresActivity l = abre(m, AllFornecedoresActivity.class);
		ListView lv = l.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		toca(lv, 0);
		EditFornecedorActivity a = abre(l, EditFornecedorActivity.class);
		espera(() -> texto(a, R.id.inputName).equals("Forn SA"));
		assertEquals("910000000 Aveiro Rui", texto(a, R.id.inputTelemovel) + " " + texto(a, R.id.inputLocalidade) + " " + texto(a, R.id.inputContacto));

		a.findViewById(R.id.btnEncomendas).performClick();
		assertEquals(EncomendasProductporFornecedorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		((EditText) a.findViewById(R.id.inputEmail)).setText("f@x.pt");
		shadowOf(a).clickMenuItem(R.id.opt1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		try (ResultSet rs = TestErp.connect("c12_forn").createStatement().executeQuery("SELECT FOR_EML,FOR_TLM,FOR_RCO FROM tfo WHERE FOR_COD=5")) {
			rs.next();
			assertEquals("f@x.pt 910000000 Rui", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
		}
	}

	@Test
	public void thirdPartyCardShowsTheDeviceSupplier() {
		TestErp.loggedIn();
		LoginActivity.dboffline = "1";
		LoginActivity.dbprofile = "P1";
		DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"INSERT INTO tabfor (pidfor,name,telemovel,email,dbprofile) VALUES ('9','Terceiro Lda','930000000','t@x.pt','P1')");
		EditTerceiroActivity a = Robolectric.buildActivity(EditTerceiroActivity.class, new Intent().putExtra("pid", "9")).setup().get();
		assertEquals("Terceiro Lda 930000000", texto(a, R.id.inputName) + " " + texto(a, R.id.inputTelemovel));
		a.findViewById(R.id.btnTlm).performClick();
		assertEquals("tel:930000000", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.btnEncomendas).performClick();
		assertEquals(EncomendasProductporFornecedorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Main menu → Fornecedores → the row of the supplier with this name → its card. */
	static EditFornecedorActivity ficha(MainScreenActivity m, String nome) throws Exception {
		tile(m, "Fornecedores");
		AllFornecedoresActivity l = abre(m, AllFornecedoresActivity.class);
		ListView lv = l.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null && linha(lv, R.id.name, nome) >= 0);
		toca(lv, linha(lv, R.id.name, nome));
		return abre(l, EditFornecedorActivity.class);
	}
}
