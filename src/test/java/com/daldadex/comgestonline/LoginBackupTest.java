package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The login screen's menu copies the device database to the backup folder and restores it from there. */
@RunWith(RobolectricTestRunner.class)
public class LoginBackupTest {

	@Test
	public void backupThenRestoreBringsBackTheProfile() throws Exception {
		TestErp.entra("login_l7");
		TestErp.reinicia();
		LoginActivity a = LoginOnlineTest.abre();
		shadowOf(a).clickMenuItem(R.id.action_Backup);
		assertEquals("Backup para SD Efectuado", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(LoginActivity.PATH_BACKUP, "daldadex").length() > 0);

		// the profile is deleted; with no profile on screen the restore is offered
		LoginOnlineTest.configura(a);
		LoginPerfisTest.apaga(a);
		assertEquals(0, LoginPerfisTest.perfis());
		shadowOf(a).clickMenuItem(R.id.action_Restore);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestErp.espera(() -> true);
		DatabaseHandler.getInstance(a).close();
		assertEquals(1, LoginPerfisTest.perfis());
	}
}
