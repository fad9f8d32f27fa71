/*
 * Drives the warehouse separation screens end to end under Robolectric against a per-test SQL
 * Server database. Each test logs in with TestErp.entraSqlServer, seeds rows with
 * ArmazemTestes.sqlsrv, writes the separation preferences straight into the default
 * SharedPreferences, opens a warehouse menu tile through ArmazemDocPassos, and taps the screen as
 * a user would. Results are checked by reading the database back (qn2 reads LIN_QN2) or by
 * capturing what a local socket on port 9100 receives. TestErp.espera keeps the main looper
 * running while background queries post their results.
 */
package com.daldadex.comgestonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.daldadex.comgestonline.Armazem.ArmazemDocCargaDocumentoActivity;
import com.daldadex.comgestonline.Armazem.ArmazemSatisfazEncActivity;
import com.daldadex.comgestonline.Armazem.ArmazemTestes;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;

/**
 * On 3bcsql (SQL Server stand-in): separate a sales document and write the separated quantity back to the order line,
 * receive a supplier order, fulfil a customer's orders from a lot; on phc, a customer's orders to separate (up to where
 * its SQL stops being plain, see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class ArmazemDocSeparacaoTest {

	/** The order (DAD_MOV mov) of article SEP1, synced to the device; the separation documents set as the preferences screen sets them. */
	static MainScreenActivity encomenda(String db, String mov) throws Exception {
		// Login comes first: it points LoginActivity at database db, which is where
		// ArmazemTestes.liga sends the inserts below.
		MainScreenActivity main = TestErp.entraSqlServer("3bcsql", db);
		// The line's LIN_DAD repeats the header's space-padded DAD_CHV, which ties the line to
		// order EN01 7. LIN_QNT 5 is the "(5.000)" later shown in the document list.
		ArmazemTestes.sqlsrv("INSERT INTO art (ART_REF, ART_DCR, ART_CBP, ART_EMB, ART_LOC) VALUES ('SEP1', 'Arroz', '5601', 1, 'A1')",
				"INSERT INTO enc (DAD_CHV, DAD_TDC, DAD_NUM, DAD_DAT, DAD_NOM, DAD_MOV, DAD_EST, DAD_ENT) VALUES ('EN01         7', 'EN01', 7, CURRENT_DATE, 'Mercearia Sol', '" + mov + "', 1, 77)",
				"INSERT INTO lie (LIN_CHV, LIN_DAD, LIN_TDC, LIN_NUM, LIN_DAT, ART_REF, LIN_DCR, LIN_QNT) VALUES ('EN01         7     1', 'EN01         7', 'EN01', 7, CURRENT_DATE, 'SEP1', 'Arroz', 5)");
		// Synchronisation copies the seeded order to the device. Its message is only printed,
		// never asserted.
		System.out.println("SYNCMSG " + TestErp.sincroniza(main, false));
		// commit() writes synchronously, so the screens opened afterwards already read "EN" as the
		// origin document type.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefSepdocori", "EN").putString("prefSatdocori", "EN").putString("prefSatserori", "").commit();
		return main;
	}

	/** Opens the tile's screen on the order, takes its lines, scans SEP1 twice and sends: the order line's LIN_QN2. */
	static String separa(String tile, String tipomov) throws Exception {
		// A fresh main screen and warehouse menu are built on every call, so each test starts from
		// the menu.
		Activity menu = ArmazemDocPassos.armazem();
		Intent i = ArmazemDocPassos.tile(menu, tile, false);
		// The tile's intent carries the movement type: "Venda" for separating a sales order,
		// "Compra" for receiving a supplier order.
		assertEquals(tipomov, i.getStringExtra("tipomov"));
		ArmazemDocCargaDocumentoActivity a = Robolectric.buildActivity(ArmazemDocCargaDocumentoActivity.class, i).setup().get();
		Spinner docs = a.findViewById(R.id.listadocs);
		// The document spinner is filled by a background query, so the test waits for its first
		// entry.
		TestErp.espera(() -> docs.getAdapter() != null && docs.getAdapter().getCount() > 0);
		assertEquals("EN01 [7] - Mercearia Sol (5.000)", docs.getAdapter().getItem(0).toString().trim());
		docs.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The opt1 menu item loads the lines of the selected document into the list.
		shadowOf(a).clickMenuItem(R.id.opt1);
		ListView lv = a.findViewById(R.id.list);
		TestErp.espera(() -> lv.getCount() > 0);

		// The code field gets focus before typing, as a scanner would fill it.
		a.findViewById(R.id.inputCod).requestFocus();
		((EditText) a.findViewById(R.id.inputCod)).setText("SEP1");
		((EditText) a.findViewById(R.id.inputQnt)).setText("1");
		// Two launches of quantity 1 each give a separated total of 2, which is the "2.000"
		// expected in LIN_QN2.
		a.findViewById(R.id.btnLanca).performClick();
		a.findViewById(R.id.btnLanca).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Sending asks for confirmation first. The positive button confirms it and starts the
		// write-back.
		a.findViewById(R.id.btnEnvia).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The write-back runs in the background, so the test polls the database until the order
		// line shows 2.000.
		TestErp.espera(() -> qn2().equals("2.000"));
		return qn2();
	}

	/**
	 * Returns the exception text instead of throwing, so it can be called inside the espera
	 * lambda, which cannot throw checked exceptions. Any error text simply fails the equality
	 * check and the wait goes on.
	 */
	static String qn2() {
		try {
			// Reads the first row of lie; each test seeds a single line.
			return ArmazemTestes.valor("SELECT LIN_QN2 FROM lie");
		} catch (Exception e) {
			return e.toString();
		}
	}

	@Test
	public void separaDocumentoEEscreveQuantidade() throws Exception {
		// Movement "V" makes the order a sale, which the offline separation tile lists.
		encomenda("x3_separa", "V");
		assertEquals("2.000", separa("Separa Enc. Off", "Venda"));
	}

	@Test
	public void recebeEncomendaDeFornecedor() throws Exception {
		// Movement "C" makes the same order a supplier order, which the receiving tile lists.
		encomenda("x3_recebe", "C");
		assertEquals("2.000", separa("Rec Enc For", "Compra"));
	}

	/** By customer: the customers with pending orders, a line fulfilled from a lot; its separation slip and box label. */
	@Test
	public void satisfazEncomendaDoClienteComGuiaEEtiqueta() throws Exception {
		TestErp.entraSqlServer("3bcsql", "x3_satisfaz");
		// The stock row uses LoginActivity.lojatrab so that lot L7 (10 units) is in the store the
		// login works in. The order line asks for 3 units and starts with LIN_LOT 'S/LOTE'.
		ArmazemTestes.sqlsrv("INSERT INTO exs (ART_REF, ART_LOJ, ART_QNT, LOT_NUM, LOT_VAL) VALUES ('SAT1', " + LoginActivity.lojatrab + ", 10, 'L7', '2027-03-31')",
				"INSERT INTO art (ART_REF, ART_DCR, ART_CBP, ART_EMB, ART_LOC) VALUES ('SAT1', 'Feijao', '5602', 1, 'A2')",
				"INSERT INTO enc (DAD_CHV, DAD_TDC, DAD_NUM, DAD_DAT, DAD_NOM, DAD_MOV, DAD_EST, DAD_ENT, DAD_LOJ, DAD_VEN) VALUES ('EN01         8', 'EN01', 8, CURRENT_DATE, 'Mercearia Sol', 'V', 1, 77, " + LoginActivity.lojatrab + ", 2)",
				"INSERT INTO lie (LIN_CHV, LIN_DAD, LIN_TDC, LIN_NUM, LIN_DAT, ART_REF, LIN_DCR, LIN_QNT, LIN_ENT, LIN_LOT) VALUES ('EN01         8     1', 'EN01         8', 'EN01', 8, CURRENT_DATE, 'SAT1', 'Feijao', 3, 77, 'S/LOTE')");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefSepdocori", "EN").putString("prefSatdocori", "EN").putString("prefSatserori", "")
				.putString("prefIPIDocumentos", "127.0.0.1").putString("prefImpressoraDocumentos", "0 - Zebra").putString("prefImpressoraDocumentosEtqDef", "caixa.zpl").commit();
		Activity menu = ArmazemDocPassos.armazem();
		ArmazemDocPassos.tile(menu, "Separa Enc.", false);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Clientes
		shadowOf(Looper.getMainLooper()).idle();
		// The customer separation screen is the activity the dialog's positive button started from
		// the menu.
		ArmazemSatisfazEncActivity a = Robolectric.buildActivity(ArmazemSatisfazEncActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// the field being typed in, as on a device (Robolectric's activity reports as current focus what its shadow is told)
		a.findViewById(R.id.inputCod).requestFocus();
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.inputCod));
		ListView cab = a.findViewById(R.id.listCab);
		TestErp.espera(() -> cab.getAdapter() != null && cab.getAdapter().getCount() > 0);
		assertEquals("(2) Mercearia Sol 77", DocPassos.celula(cab, 0, "nome") + " " + DocPassos.celula(cab, 0, "cod"));
		// The first click opens the customer's order lines. The next wait recognises them by their
		// "local" key and by the loading dialog being gone.
		cab.performItemClick(cab.getAdapter().getView(0, null, cab), 0, 0);
		TestErp.espera(() -> cab.getAdapter().getCount() > 0 && ((Map<?, ?>) cab.getAdapter().getItem(0)).containsKey("local") && !ShadowDialog.getLatestDialog().isShowing());
		cab.performItemClick(cab.getAdapter().getView(0, null, cab), 0, 0); // the order line of SAT1: its lots in stock
		ListView lotes = a.findViewById(R.id.listLin);
		TestErp.espera(() -> lotes.getAdapter() != null && lotes.getAdapter().getCount() > 0);
		// Picking lot L7 fills the lot field and the quantity field. The quantity is the line's 3,
		// which fits within the 10 in stock.
		lotes.performItemClick(lotes.getAdapter().getView(0, null, lotes), 0, 0);
		assertEquals("L7 3.000", ((EditText) a.findViewById(R.id.inputLote)).getText() + " " + ((EditText) a.findViewById(R.id.inputQnt)).getText());
		a.findViewById(R.id.btnLanca).performClick();
		// The line's lot and ESTADO are concatenated so one query checks both: LIN_LOT is now L7
		// and ESTADO is 9.
		assertEquals("L7 9", ArmazemTestes.valor("SELECT LIN_LOT+' '+CAST(ESTADO AS VARCHAR(2)) FROM lie"));
		TestErp.espera(() -> !ShadowDialog.getLatestDialog().isShowing());

		// The separation slip goes to the documents printer's port 9100 (fixed by the app's printing code), then the
		// box label to the Zebra screen
		ByteArrayOutputStream guia = new ByteArrayOutputStream();
		// The listener (backlog 1) must be open before opt2 so the app's connection succeeds. The
		// thread copies bytes until the app closes the socket, and swallows errors so the captured
		// text alone decides the test.
		try (ServerSocket impressora = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread t = new Thread(() -> {
				try (Socket so = impressora.accept(); InputStream in = so.getInputStream()) {
					in.transferTo(guia);
				} catch (Exception ex) {
				}
			});
			t.start();
			shadowOf(a).clickMenuItem(R.id.opt2);
			// join(5000) bounds the wait for the slip. Closing the try block then closes the
			// server socket.
			t.join(5000);
		}
		// ISO-8859-1 maps each byte to one character, so any byte the slip carries survives the
		// conversion.
		String texto = guia.toString("ISO-8859-1");
		assertTrue(texto, texto.contains("SEPARACAO") && texto.contains("Cod. Cliente: 77") && texto.contains("Documento: 77"));
		// opt3 opens a dialog. Its OK button starts PrintingActivity with the template and address
		// taken from the preferences.
		shadowOf(a).clickMenuItem(R.id.opt3);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Intent etq = shadowOf(a).getNextStartedActivity();
		assertEquals(PrintingActivity.class.getName() + " caixa.zpl 127.0.0.1", etq.getComponent().getClassName() + " " + etq.getStringExtra("modelo") + " " + etq.getStringExtra("ip"));
	}

	/**
	 * Joins the trimmed spinner entries, each followed by ';', so a single entry "X" reads "X;".
	 */
	static String itens(Spinner s) {
		StringBuilder t = new StringBuilder();
		for (int i = 0; i < s.getAdapter().getCount(); i++) t.append(s.getAdapter().getItem(i).toString().trim()).append(';');
		return t.toString();
	}

	/** phc: "Separa Enc." opens the customer order separation: the customers with open orders of the origin type, the destination type, the warehouses (its lines come through a T-SQL batch). */
	@Test
	public void encomendasDoClienteNoPhc() throws Exception {
		TestErp.entraSqlServer("phc", "x3_phc");
		// Customer 77 has 5 ordered and 2 served (3 pending). Customer 78 has 3 of 3 served.
		// Customer 79's order is type 2, not the origin type 1. Only "Mercearia Sol [77]" is
		// therefore expected.
		ArmazemTestes.sqlsrv("INSERT INTO ts (ndos, nmdos, preco2, bdempresas) VALUES (1, 'Encomenda de Cliente', 'Venda', 'CL'), (2, 'Guia de Remessa', 'Venda', 'CL')",
				"INSERT INTO sz (no, nome) VALUES (1, 'Armazem Central')",
				"INSERT INTO bo (bostamp, ndos, no, nome) VALUES ('B1', 1, 77, 'Mercearia Sol'), ('B2', 1, 78, 'Casa Lima'), ('B3', 2, 79, 'Guia Aberta')",
				"INSERT INTO bo2 (bo2stamp, anulado) VALUES ('B1', 0), ('B2', 0), ('B3', 0)",
				"INSERT INTO bi (bistamp, bostamp, ndos, no, ref, qtt, qtt2) VALUES ('L1', 'B1', 1, 77, 'A7', 5, 2), ('L2', 'B2', 1, 78, 'A7', 3, 3), ('L3', 'B3', 2, 79, 'A7', 1, 0)");
		// Origin type 1, destination type 2 and warehouse 1 match the ts and sz rows seeded above.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefSepdocori", "1").putString("prefSepdocdest", "2").putString("prefSeparmori", "1").commit();
		Intent i = ArmazemDocPassos.tile(ArmazemDocPassos.armazem(), "Separa Enc.", false);
		ArmazemDocSeparacaoClienteActivity a = Robolectric.buildActivity(ArmazemDocSeparacaoClienteActivity.class, i).setup().get();
		Spinner clientes = a.findViewById(R.id.listacli);
		TestErp.espera(() -> clientes.getAdapter() != null);
		assertEquals("Mercearia Sol [77];", itens(clientes));
		assertEquals("2 - Guia de Remessa;", itens(a.findViewById(R.id.listadoc)));
		assertEquals("1 - Armazem Central;", itens(a.findViewById(R.id.listaloj)));
	}

	/** A weighed article read by its GS1 label (GTIN, net weight 1.5 kg under AI 3103, no count AI 37): the weight is the quantity separated. */
	@Test
	public void separaArtigoPesadoPeloRotuloGs1() throws Exception {
		MainScreenActivity main = TestErp.entraSqlServer("3bcsql", "x3_pesado");
		// The barcode is stored as the 14-digit GTIN, the same digits that follow AI 01 in the
		// label scanned below.
		ArmazemTestes.sqlsrv("INSERT INTO art (ART_REF, ART_DCR, ART_CBP, ART_EMB, ART_LOC) VALUES ('SEP1', 'Queijo', '05601234567898', 1, 'A1')",
				"INSERT INTO enc (DAD_CHV, DAD_TDC, DAD_NUM, DAD_DAT, DAD_NOM, DAD_MOV, DAD_EST, DAD_ENT) VALUES ('EN01         7', 'EN01', 7, CURRENT_DATE, 'Mercearia Sol', 'V', 1, 77)",
				"INSERT INTO lie (LIN_CHV, LIN_DAD, LIN_TDC, LIN_NUM, LIN_DAT, ART_REF, LIN_DCR, LIN_QNT) VALUES ('EN01         7     1', 'EN01         7', 'EN01', 7, CURRENT_DATE, 'SEP1', 'Queijo', 5)");
		TestErp.sincroniza(main, false);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefSepdocori", "EN").putString("prefSatdocori", "EN").putString("prefSatserori", "").commit();
		ArmazemDocCargaDocumentoActivity a = Robolectric.buildActivity(ArmazemDocCargaDocumentoActivity.class,
				ArmazemDocPassos.tile(ArmazemDocPassos.armazem(), "Separa Enc. Off", false)).setup().get();
		Spinner docs = a.findViewById(R.id.listadocs);
		TestErp.espera(() -> docs.getAdapter() != null && docs.getAdapter().getCount() > 0);
		docs.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(a).clickMenuItem(R.id.opt1);
		ListView lv = a.findViewById(R.id.list);
		TestErp.espera(() -> lv.getCount() > 0);

		a.findViewById(R.id.inputCod).requestFocus();
		((EditText) a.findViewById(R.id.inputCod)).setText("0105601234567898" + "3103001500");
		a.findViewById(R.id.inputQnt).requestFocus(); // the reader's enter leaves the field: the label is read and launched
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.btnEnvia).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The line starts at 0.000, so any change means the write-back arrived. The exact value is
		// asserted next.
		TestErp.espera(() -> !qn2().equals("0.000"));
		assertEquals("1.500", qn2());
	}
}
