package com.daldadex.comgestonline;

import static org.junit.Assert.*;

import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S2: the main menu opens after login and shows one tile per screen that the flags allow. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenActivityTest {

	static List<String> tiles(MainScreenActivity a) {
		GridView g = a.findViewById(R.id.gridView1);
		List<String> t = new ArrayList<>();
		for (int i = 0; i < g.getAdapter().getCount(); i++) t.add(((Main_ImageItem) g.getAdapter().getItem(i)).getTitle());
		return t;
	}

	@Test
	public void tilesFollowPermissionAndModuleFlags() {
		TestErp.loggedIn();
		LoginActivity.dbserver = "127.0.0.1:1";
		LoginActivity.pfornecedores = "0";
		List<String> t = tiles(Robolectric.buildActivity(MainScreenActivity.class).setup().get());
		System.out.println("SCREEN MainScreenActivity tiles: " + t);
		assertTrue(t.contains("Clientes"));
		assertTrue(t.contains("Artigos"));
		assertFalse(t.contains("Fornecedores"));
		int all = t.size();

		LoginActivity.pclientes = "0";
		LoginActivity.armdisponivel = "0";
		t = tiles(Robolectric.buildActivity(MainScreenActivity.class).setup().get());
		assertFalse(t.contains("Clientes"));
		assertEquals(all - 2, t.size());
	}
}
