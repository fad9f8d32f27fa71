package com.daldadex.comgestonline.Armazem;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.TestErp;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** W2: article tools from the warehouse menu (price check and change). */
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
		ArmazemTestes.espera(() -> dcr.length() > 0);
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
}
