package com.daldadex.comgestonline.Armazem;

import com.daldadex.comgestonline.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import android.content.Intent;
import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class ExploraTest {
	@Test
	public void explora() throws Exception {
		MainScreenActivity m = TestErp.entra("arm_explora");
		ArmazemActivity a = ArmazemTestes.menu();
		Intent i = ArmazemTestes.carrega(a, "Pick Offline");
		Activity p = Robolectric.buildActivity(ArmazemPickingActivity.class, i).setup().get();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("XX w=" + p.getWindow().getDecorView().getWidth() + " f=" + p.getCurrentFocus());
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		System.out.println("XX focus picking " + p.getCurrentFocus() + " touch " + p.getWindow().getDecorView().isInTouchMode() + " target " + p.getApplicationInfo().targetSdkVersion);
		i = ArmazemDocPassos.tile(a, "Pick Offline", true);
		p = Robolectric.buildActivity(ArmazemPickingEntidadeActivity.class, i).setup().get();
		System.out.println("XX parent " + p.getWindow().getDecorView().getParent() + " restore " + p.getWindow().getDecorView().restoreDefaultFocus() + " f=" + p.getCurrentFocus());
		System.out.println("XX focus pickingent " + p.getCurrentFocus());
	}
}
