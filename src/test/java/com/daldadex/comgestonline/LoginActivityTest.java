package com.daldadex.comgestonline;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S1: the program starts at the login screen (LoginActivity is the launcher). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherOpensLoginScreen() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.daldadex.comgestonline");
		android.content.pm.ResolveInfo ri = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launch, 0);
		assertEquals(LoginActivity.class.getName(), ri.activityInfo.name);

		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertTrue(a.findViewById(R.id.loginUtilizador).isShown());
		assertTrue(a.findViewById(R.id.loginPassword).isShown());
		assertTrue(a.findViewById(R.id.btnLogin).isShown());
		StringBuilder sb = new StringBuilder();
		dump(a.getWindow().getDecorView(), sb);
		System.out.println("SCREEN LoginActivity:" + sb);
	}

	static void dump(View v, StringBuilder sb) {
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			sb.append("\n  [").append(v.getClass().getSimpleName()).append("] ").append(t.getText());
			if (t.length() == 0 && t.getHint() != null) sb.append("(").append(t.getHint()).append(")");
		}
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb);
	}
}
