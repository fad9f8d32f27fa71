/*
 * Verifies that the app's launcher intent resolves to LoginActivity and that the login screen
 * shows its user, password and login controls. It then prints every visible text, or the hint of
 * an empty field, by walking the view tree recursively.
 */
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
import org.robolectric.RuntimeEnvironment;

/** S1: the program starts at the login screen (LoginActivity is the launcher). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherOpensLoginScreen() throws Exception {
		TestErp.inicio();
		// Resolving this intent through the package manager checks the manifest: the activity it
		// chooses must be LoginActivity.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.daldadex.comgestonline");
		android.content.pm.ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		assertEquals(LoginActivity.class.getName(), ri.activityInfo.name);

		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertTrue(a.findViewById(R.id.loginUtilizador).isShown());
		assertTrue(a.findViewById(R.id.loginPassword).isShown());
		assertTrue(a.findViewById(R.id.btnLogin).isShown());
		// The joined screen text goes to standard output only and is not asserted.
		java.util.StringJoiner ecra = new java.util.StringJoiner(" | ", "SCREEN LoginActivity: ", "");
		textos(a.getWindow().getDecorView(), ecra);
		System.out.println(ecra);
	}

	/** Appends the text of each shown text view under v, or its hint in brackets when the text is empty. */
	static void textos(View v, java.util.StringJoiner sb) {
		// Returning on a hidden view also skips all of its children, because the recursion below
		// is never reached.
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty field with no hint adds nothing.
			if (t.length() > 0) sb.add(t.getText());
			else if (t.getHint() != null) sb.add("(" + t.getHint() + ")");
		}
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i), sb);
	}
}
