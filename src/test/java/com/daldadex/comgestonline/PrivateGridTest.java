/*
 * Drives the private menu grid: after entering with a fresh ERP database, the Privado tile opens
 * the grid, whose tiles are then tapped in turn. The signature screen gets one drawn stroke and
 * must save one non-empty PNG and close. The Visitas and POS tiles are checked only by the next
 * started activity. The printer screen's text button must record output that names the company and
 * holds the test line.
 */
package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.daldadex.comgestonline.Pos.PosActivity;
import com.daldadex.comgestonline.sunmi.FunctionActivity;
import com.sunmi.peripheral.printer.InnerPrinterManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The private grid from the main menu: signature, visits, POS, Sunmi printer. */
@RunWith(RobolectricTestRunner.class)
public class PrivateGridTest {

	@Test
	public void tilesOpenSignatureVisitsPosAndSunmiPrinter() throws Exception {
		MainScreenActivity m = TestErp.entra("r5_privado");
		tile(m, "Privado");
		PrivateActivity p = abre(m, PrivateActivity.class);

		tile(p, "Assinatura");
		AssinaturaActivity a = abre(p, AssinaturaActivity.class);
		View area = a.findViewById(R.id.assinatura);
		// Gives the view a 300 by 200 box so that both touch points, (10,10) and (200,150), fall
		// inside it.
		area.layout(0, 0, 300, 200);
		long t = SystemClock.uptimeMillis();
		area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 150, 0));
		a.findViewById(R.id.btnGravar).performClick();
		// Only files named assinatura_*.png in the export folder are counted, and exactly one is
		// required after this save.
		File[] f = new File(LoginActivity.PATH_EXPORT).listFiles((d, n) -> n.startsWith("assinatura_") && n.endsWith(".png"));
		assertEquals(1, f.length);
		assertTrue(f[0].length() > 0);
		assertTrue(a.isFinishing());

		tile(p, "Visitas");
		assertEquals(AllVisitasActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		tile(p, "POS");
		assertEquals(PosActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

		// Cleared first so that the recorded lines read below come only from this tap.
		InnerPrinterManager.clearRecorded();
		tile(p, "Imp Sunmi");
		FunctionActivity s = abre(p, FunctionActivity.class);
		s.findViewById(R.id.btnTexto).performClick();
		String r = String.join("\n", InnerPrinterManager.getRecorded());
		assertTrue(r, r.contains("Empresa Teste") && r.contains("Teste de impressao"));
	}
}
