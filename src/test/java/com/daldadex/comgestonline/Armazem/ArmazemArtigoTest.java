package com.daldadex.comgestonline.Armazem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.TestErp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Article tools from the warehouse menu: price check and change, units and minimum stock, family and subfamily, shelf location. */
@RunWith(RobolectricTestRunner.class)
public class ArmazemArtigoTest {

	/** The code typed into the focused code field and looked up with Ver: one lookup, its article shown; the new price saved. */
	@Test
	public void priceCheckShowsArticleAndChangeSavesPrice() throws Exception {
		ArmazemPrecoActivity p = procura("armazem_artigo", "P1", "5601");
		assertEquals("PARAFUSO", ((EditText) p.findViewById(R.id.inputDcr)).getText().toString());
		assertEquals("P1", ((EditText) p.findViewById(R.id.inputCod)).getText().toString());
		lancaPreco(p, "P1");
	}

	/** Logs in, writes the article ref (PARAFUSO, barcode cbp, price 10) and its price line, and looks cbp up in Price Check. */
	private static ArmazemPrecoActivity procura(String perfil, String ref, String cbp) throws Exception {
		TestErp.entra(perfil);
		String r = ref.replace("'", "''");
		TestErp.sql("INSERT INTO art(ART_REF,ART_DCR,ART_VEN,ART_QNT,ART_CBP) VALUES('" + r + "','PARAFUSO',10,7,'" + cbp + "')",
				"INSERT INTO prc(ART_REF,PRC_LOJ,PRC_LIN,PRC_PRC) VALUES('" + r + "',0,0,10)");
		Intent i = ArmazemTestes.carrega(ArmazemTestes.menu(), "Price Check");
		ArmazemPrecoActivity p = Robolectric.buildActivity(ArmazemPrecoActivity.class, i).setup().get();
		EditText cod = p.findViewById(R.id.inputCod), dcr = p.findViewById(R.id.inputDcr), pvp = p.findViewById(R.id.inputPVP);
		assertTrue(cod.requestFocus());
		cod.setText(cbp);
		p.findViewById(R.id.btnVer).performClick();
		TestErp.espera(() -> dcr.length() > 0 && pvp.hasFocus() && !ShadowDialog.getLatestDialog().isShowing()); // the lookup and the promotions read done
		return p;
	}

	/** Saves the price 12.5 and checks that it reached the article ref and its price line in the ERP. */
	private static void lancaPreco(ArmazemPrecoActivity p, String ref) throws Exception {
		((EditText) p.findViewById(R.id.inputPVP)).setText("12.5");
		p.findViewById(R.id.btnLanca).performClick();
		try (Connection c = TestErp.connect(LoginActivity.dbdatabase);
			 PreparedStatement ps = c.prepareStatement("SELECT (SELECT ART_VEN FROM art WHERE ART_REF=?), (SELECT PRC_PRC FROM prc WHERE ART_REF=?)")) {
			ps.setString(1, ref);
			ps.setString(2, ref);
			ResultSet rs = ps.executeQuery();
			rs.next();
			assertEquals(12.5, rs.getDouble(1), 0.001);
			assertEquals(12.5, rs.getDouble(2), 0.001);
		}
	}

	/** An article whose reference holds an apostrophe: the new price reaches that article and its price line. */
	@Test
	public void priceOfAReferenceWithAnApostropheIsSaved() throws Exception {
		ArmazemPrecoActivity p = procura("armazem_artigo_apostrofo", "O'NEIL", "5602");
		assertEquals("O'NEIL", ((EditText) p.findViewById(R.id.inputCod)).getText().toString());
		lancaPreco(p, "O'NEIL");
	}

	/** A save with no price answered "Nao", then the price typed and saved: the new price reaches the ERP. */
	@Test
	public void priceSavedAfterAnEmptySaveWasDeclined() throws Exception {
		ArmazemPrecoActivity p = procura("armazem_artigo_nao", "P1", "5601");
		EditText pvp = p.findViewById(R.id.inputPVP);

		pvp.setText("");
		p.findViewById(R.id.btnLanca).performClick();
		ArmazemTestes.pergunta().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		pvp.setText("12.5");
		p.findViewById(R.id.btnLanca).performClick();
		try (Connection c = TestErp.connect(LoginActivity.dbdatabase);
			 ResultSet rs = c.createStatement().executeQuery("SELECT ART_VEN FROM art WHERE ART_REF='P1'")) {
			rs.next();
			assertEquals(12.5, rs.getDouble(1), 0.001);
		}
	}

	/** 3bcsql: "Artigo" → "Uni. Medida / Stk Min" shows the units and the weekly sales and minimum stock of the working store (the save is a T-SQL batch). */
	@Test
	public void unitsAndMinimumStockOfAShortCode() throws Exception {
		TestErp.entraSqlServer("3bcsql", "armazem_unidades");
		ArmazemTestes.sqlsrv("INSERT INTO art(ART_REF,ART_DCR,ART_UNM,ART_EBI,ART_EMB,ART_REP,ART_ALT,ART_PSO) VALUES('P1','PREGO',1,12,480,4,5,6)",
				"INSERT INTO exs(ART_REF,ART_LOJ,EXS_CHV,EXS_VSC,ART_MIN) VALUES('P1'," + LoginActivity.lojatrab + ",'P1'+'S/LOTE         '+STR(" + LoginActivity.lojatrab + ",2),'35',20)");
		ArmazemOptionsActivity o = Robolectric.buildActivity(ArmazemOptionsActivity.class, ArmazemTestes.carrega(ArmazemTestes.menu(), "Artigo")).setup().get();
		o.findViewById(2).performClick();
		ArmazemArtigoUnidadesActivity u = Robolectric.buildActivity(ArmazemArtigoUnidadesActivity.class, shadowOf(o).getNextStartedActivity()).setup().get();
		EditText cod = u.findViewById(R.id.inputCod), dcr = u.findViewById(R.id.inputDcr);
		assertTrue(cod.requestFocus());
		cod.setText("P1");
		u.findViewById(R.id.btnVer).performClick();
		TestErp.espera(() -> dcr.length() > 0);
		StringBuilder campos = new StringBuilder(dcr.getText());
		for (int id : new int[]{R.id.inputUnidade, R.id.inputCxCmp, R.id.inputPalete, R.id.inputFila, R.id.inputAltura, R.id.inputCxVnd, R.id.inputVndSemanal, R.id.inputStkMin})
			campos.append(' ').append(((EditText) u.findViewById(id)).getText());
		assertEquals("PREGO 1.000 12.000 480.000 4.000 5.000 6.000 35 20.00", campos.toString());
	}

	@Test
	public void familyWhoseCodeStartsWithZeroIsAssignedAndThePlaceholderIsRefused() throws Exception {
		TestErp.entraSqlServer("3bcsql", "armazem_fam");
		ArmazemTestes.sqlsrv("INSERT INTO fam(FAM_COD,FAM_DCR) VALUES('05','FERRAGENS')", "INSERT INTO sfa(SFA_COD,SFA_DCR,SFA_FAM) VALUES('0501','PREGOS','05')",
				"INSERT INTO art(ART_REF,ART_DCR) VALUES('P1','PREGO')");
		ArmazemOptionsActivity o = Robolectric.buildActivity(ArmazemOptionsActivity.class, ArmazemTestes.carrega(ArmazemTestes.menu(), "Artigo")).setup().get();
		o.findViewById(4).performClick();
		ArmazemAssociaFamActivity f = Robolectric.buildActivity(ArmazemAssociaFamActivity.class, shadowOf(o).getNextStartedActivity()).setup().get();
		Spinner fam = f.findViewById(R.id.inputFam), sfa = f.findViewById(R.id.inputSfa);
		TestErp.espera(() -> fam.getAdapter() != null && fam.getAdapter().getCount() == 2);
		((EditText) f.findViewById(R.id.inputName)).setText("P1");
		f.findViewById(R.id.btnUpdateProduct).performClick();
		assertEquals("", ArmazemTestes.valor("SELECT ART_FAM FROM art WHERE ART_REF='P1'"));

		fam.setSelection(1);
		TestErp.espera(() -> sfa.getAdapter() != null && sfa.getAdapter().getCount() == 2);
		sfa.setSelection(1);
		TestErp.espera(() -> sfa.getSelectedItemPosition() == 1);
		f.findViewById(R.id.btnUpdateProduct).performClick();
		TestErp.espera(() -> {
			try { return ArmazemTestes.valor("SELECT ART_SFA FROM art WHERE ART_REF='P1'").length() > 0; } catch (Exception e) { return false; }
		});
		assertEquals("05/0501", ArmazemTestes.valor("SELECT ART_FAM+'/'+ART_SFA FROM art WHERE ART_REF='P1'"));
	}

	/**
	 * sage: "Prateleiras" finds the article by its POS code with the configuration's colour/size box unticked (cortam
	 * "N", the default: the article in the working warehouse) and ticked (cortam "S"), and lists its shelf location and
	 * stock (the save is T-SQL: CONVERT(…,108)).
	 */
	@Test
	public void shelfLocationOnSage() throws Exception {
		TestErp.entraSqlServer("sage", "armazem_prateleiras");
		ArmazemTestes.sqlsrv("INSERT INTO Item(ItemID,BinLocation,AvailableQty,WarehouseID) VALUES('A7','P-03',9,'" + LoginActivity.loja + "')",
				"INSERT INTO ItemNames(ItemID,LanguageID,Description) VALUES('A7','PTG','CADEIRA')", "INSERT INTO POSIdentity(ItemID,POSItemID) VALUES('A7','5607')");
		for (String cortam : new String[]{"N", "S"}) {
			LoginActivity.cortam = cortam;
			ArmazemLocalStkActivity l = Robolectric.buildActivity(ArmazemLocalStkActivity.class, ArmazemTestes.carrega(ArmazemTestes.menu(), "Prateleiras")).setup().get();
			EditText cod = l.findViewById(R.id.inputCod), dcr = l.findViewById(R.id.inputDcr);
			ListView lv = l.findViewById(R.id.list);
			assertTrue(cod.requestFocus());
			cod.setText("5607");
			l.findViewById(R.id.btnVer).performClick();
			TestErp.espera(() -> lv.getAdapter() != null);
			assertEquals(cortam + " CADEIRA P-03 9.000", cortam + " " + dcr.getText() + " " + ((EditText) l.findViewById(R.id.inputLocal)).getText() + " " + ((EditText) l.findViewById(R.id.inputQnt)).getText());
			if (cortam.equals("S")) assertEquals("A7 P-03", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("stkref") + " " + ((Map<?, ?>) lv.getAdapter().getItem(0)).get("stkloc"));
		}
	}
}
