package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** L11: full sync from the main menu; the auto-sync alarm then reports the ERP changes, syncs them and notifies. */
@RunWith(RobolectricTestRunner.class)
public class SyncAutoTest {

	static long artigos(String ref) {
		return DatabaseUtils.queryNumEntries(DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(),
				"tabart", "dbprofile='LOJA1' and pidart LIKE ?", new String[]{ref});
	}

	@Test
	public void fullSyncThenAlarmNotifiesAndSyncsChanges() throws Exception {
		// the alarm reports only in working hours (08-19h, not on Sunday): the device clock says Wednesday noon
		Calendar quarta = Calendar.getInstance();
		quarta.set(2030, Calendar.JANUARY, 2, 12, 0, 0);
		SystemClock.setCurrentTimeMillis(quarta.getTimeInMillis());
		LoginOnlineTest.baseNova();
		TestErp.mysql("sync_l11");
		TestErp.sql("INSERT INTO fam (FAM_COD,FAM_DCR) VALUES ('F1','Familia')",
				"INSERT INTO art (ART_REF,ART_DCR,ART_FAM) VALUES ('A1','Artigo 1','F1'),('A2','Artigo 2','F1')",
				"INSERT INTO cli (CLI_COD,CLI_NOM) VALUES (1,'Cliente')");
		TestErp.loggedIn();
		LoginActivity.dbprofile = "LOJA1";
		LoginActivity.dataact = "1900-01-01 00:00:00";
		LoginActivity.contaregbd = "0";
		MainScreenActivity.runningsync = "0";

		// full sync from the main menu
		MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_main_sync);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals("", i.getStringExtra("auto"));
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, i).setup().get();
		AlertDialog fim = null;
		for (int n = 0; n < 200 && fim == null; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			fim = d instanceof ProgressDialog ? null : d;
			Thread.sleep(50);
		}
		assertTrue(shadowOf(fim).getMessage().toString().startsWith("Sincronização Concluida com Sucesso."));
		assertEquals(100, shadowOf(sync).getResultCode());
		assertEquals(1, artigos("A1"));
		assertEquals("3", LoginActivity.contaregbd);

		// the login screen schedules the auto-sync alarm
		LoginActivity.autosync = "S";
		LoginActivity.logging = "N";
		LoginActivity.dboffline = "1";
		LoginOnlineTest.abre();
		ShadowAlarmManager alarmes = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
		Intent alarme = shadowOf(alarmes.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(AppAutosync.class.getName(), alarme.getComponent().getClassName());

		// a new article in the ERP; the alarm goes off (the session is the one of the sync above)
		LoginActivity.dbconnector = "3bcmysql";
		LoginActivity.dbserver = TestErp.SERVER;
		LoginActivity.dbdatabase = "sync_l11";
		LoginActivity.dbuser = LoginActivity.dbpass = "sa";
		TestErp.sql("INSERT INTO art (ART_REF,ART_DCR,ART_FAM,DTALT) VALUES ('A3','Artigo 3','F1','2099-01-01 00:00:00')");
		LoginActivity.dbprofile = "LOJA1";
		LoginActivity.autosync = "S";
		LoginActivity.logging = "N";
		LoginActivity.dboffline = "1";
		LoginActivity.notificacao = 0;
		MainScreenActivity.init = 1;
		new AppAutosync().onReceive(RuntimeEnvironment.getApplication(), alarme);
		for (int n = 0; n < 200 && (artigos("A3") == 0 || !MainScreenActivity.runningsync.equals("0")); n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(1, artigos("A3"));

		List<String> avisos = new ArrayList<>();
		for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (s.hasExtra("intntdata")) avisos.add(s.getStringExtra("intntdata"));
		}
		// "Tem 1 registos a sincronizar." then, on the same intent, the result of the automatic sync
		assertEquals(2, avisos.size());
		assertEquals("1 registos sincronizados.", avisos.get(1));

		// the service shows it as a notification
		Intent ultimo = new Intent(RuntimeEnvironment.getApplication(), AppService.class).putExtra("intntdata", avisos.get(avisos.size() - 1));
		Robolectric.buildService(AppService.class, ultimo).create().startCommand(0, 1);
		Notification n = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("1 registos sincronizados.", shadowOf(n).getContentText().toString());
	}
}
