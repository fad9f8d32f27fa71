package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** L7: the device database is copied to the backup folder and restored from it. */
@RunWith(RobolectricTestRunner.class)
public class LoginBackupTest {

	static long licencas(LoginActivity a) {
		return DatabaseUtils.queryNumEntries(DatabaseHandler.getInstance(a).getReadableDatabase(), "tablic");
	}

	@Test
	public void backupThenRestoreBringsBackTheRows() throws Exception {
		LoginOnlineTest.baseNova();
		LoginActivity.PATH_BACKUP = android.os.Environment.getExternalStorageDirectory() + "/combackup/";
		LoginActivity a = LoginOnlineTest.abre();
		LoginOnlineTest.licencaValida(a, null);
		shadowOf(a).clickMenuItem(R.id.action_Backup);
		assertEquals("Backup para SD Efectuado", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(LoginActivity.PATH_BACKUP, "daldadex").length() > 0);

		DatabaseHandler.getInstance(a).resetLic();
		assertEquals(0, licencas(a));
		((android.widget.TextView) a.findViewById(R.id.dbprofile)).setText("");
		shadowOf(a).clickMenuItem(R.id.action_Restore);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatabaseHandler.getInstance(a).close();
		assertEquals(1, licencas(a));
	}
}
