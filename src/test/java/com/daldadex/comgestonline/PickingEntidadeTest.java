package com.daldadex.comgestonline;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.daldadex.comgestonline.Armazem.ArmazemPickingEntidadeActivity;

/** X2: picking by identifier, from the warehouse menu: the tile opens the picking, its long press the picking by entity. */
@RunWith(RobolectricTestRunner.class)
public class PickingEntidadeTest {

	@Test
	public void tileAbrePickingELongoPorEntidade() throws Exception {
		TestErp.mysql("x2_picking");
		TestErp.loggedIn();

		Activity menu = ArmazemDocPassos.armazem();
		assertEquals(ArmazemPickingActivity.class.getName(), ArmazemDocPassos.tile(menu, "Pick Offline", false).getComponent().getClassName());
		Intent i = ArmazemDocPassos.tile(menu, "Pick Offline", true);
		assertEquals(ArmazemPickingEntidadeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("", i.getStringExtra("pid"));

		ArmazemPickingEntidadeActivity p = Robolectric.buildActivity(ArmazemPickingEntidadeActivity.class, i).setup().get();
		assertTrue(((EditText) p.findViewById(R.id.pikinputident)).isEnabled());
	}
}
