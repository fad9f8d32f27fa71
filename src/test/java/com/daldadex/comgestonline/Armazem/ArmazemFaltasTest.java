package com.daldadex.comgestonline.Armazem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.daldadex.comgestonline.EditProductActivity;
import com.daldadex.comgestonline.TestErp;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * W6: shortages. The warehouse menu keeps its Faltas/Necessidades tiles off on purpose (see the report), so
 * the screen is started as the tbFaltas handler starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ArmazemFaltasTest {

	@Test
	public void shortagesListArticlesBelowNeedAndOpenTheArticleToBuy() throws Exception {
		TestErp.loggedIn();
		TestErp.mysql("armazem_faltas");
		TestErp.sql("INSERT INTO sea(SEA_COD,SEA_VBF,SEA_VMF,SEA_REB,SEA_EBR) VALUES('S1',100,200,14,1)",
				"INSERT INTO art(ART_REF,ART_DCR,ART_SEC,ART_VSC,ART_QNT,ART_SIT) VALUES('F1','FITA','S1',70,2,1),('F2','FIO','S1',70,50,1)",
				"INSERT INTO rfo(ART_REF,RFO_FOR) VALUES('F1',5),('F2',5)");
		assertFalse(ArmazemTestes.tiles(ArmazemTestes.menu()).contains("Faltas"));
		ArmazemFaltasActivity f = Robolectric.buildActivity(ArmazemFaltasActivity.class).setup().get();
		ListView lv = f.getListView();
		ArmazemTestes.espera(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		Map<?, ?> row = (Map<?, ?>) lv.getAdapter().getItem(0);
		assertEquals("F1", row.get("pid"));
		assertEquals(138.0, Double.parseDouble((String) row.get("comprar")), 0.01);

		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent i = shadowOf(f).getNextStartedActivity();
		assertEquals(EditProductActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("F1", i.getStringExtra("pid"));
	}
}
