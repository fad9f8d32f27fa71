package com.daldadex.comgestonline.Armazem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.TestErp;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** W2: article tools from the warehouse menu (price check and change; family and subfamily). */
@RunWith(RobolectricTestRunner.class)
public class ArmazemArtigoTest {

	@Test
	public void priceCheckShowsArticleAndChangeSavesPrice() throws Exception {
		TestErp.loggedIn();
		TestErp.mysql("armazem_artigo");
		TestErp.sql("INSERT INTO art(ART_REF,ART_DCR,ART_VEN,ART_QNT,ART_CBP) VALUES('P1','PARAFUSO',10,7,'5601')",
				"INSERT INTO prc(ART_REF,PRC_LOJ,PRC_LIN,PRC_PRC) VALUES('P1',0,0,10)");
		Intent i = ArmazemTestes.carrega(ArmazemTestes.menu(), "Price Check");
		ArmazemPrecoActivity p = Robolectric.buildActivity(ArmazemPrecoActivity.class, i).setup().get();
		EditText cod = p.findViewById(R.id.inputCod), dcr = p.findViewById(R.id.inputDcr);
		cod.setText("5601");
		p.findViewById(R.id.btnVer).performClick();
		TestErp.espera(() -> dcr.length() > 0);
		assertEquals("PARAFUSO", dcr.getText().toString());
		assertEquals("P1", cod.getText().toString());

		((EditText) p.findViewById(R.id.inputPVP)).setText("12.5");
		p.findViewById(R.id.btnLanca).performClick();
		try (Connection c = TestErp.connect(LoginActivity.dbdatabase);
			 ResultSet rs = c.createStatement().executeQuery("SELECT (SELECT ART_VEN FROM art WHERE ART_REF='P1'), (SELECT PRC_PRC FROM prc WHERE ART_REF='P1')")) {
			rs.next();
			assertEquals(12.5, rs.getDouble(1), 0.001);
			assertEquals(12.5, rs.getDouble(2), 0.001);
		}
	}

	@Test
	public void familyWhoseCodeStartsWithZeroIsAssignedAndThePlaceholderIsRefused() throws Exception {
		TestErp.loggedIn();
		ArmazemTestes.sqlServer("armazem_fam");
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
}
