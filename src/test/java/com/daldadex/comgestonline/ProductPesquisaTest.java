package com.daldadex.comgestonline;

import static com.daldadex.comgestonline.ProductPassos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Main menu → Artigos → search by barcode → price, stock and photo shown → long press zooms the photo. */
@RunWith(RobolectricTestRunner.class)
public class ProductPesquisaTest {

	@Test
	public void pesquisaPorCodigoBarrasEAbreFoto() throws Exception {
		MainScreenActivity m = TestErp.entra("p11_pesquisa");
		TestErp.sql("INSERT INTO fam (FAM_COD,FAM_DCR) VALUES ('F1','Ferragens')",
				"INSERT INTO art (ART_REF,ART_DCR,ART_FAM,ART_VEN,ART_QNT,ART_CBP) VALUES ('A1','Parafuso','F1',1.5,10,'5601234567890'),('A2','Porca','F1',0.2,7,'')");

		TestErp.sincroniza(m, false);
		// the user's photo folder holds A1.jpg
		new File(MainScreenActivity.PATH_FOTOSP).mkdirs();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", new File(MainScreenActivity.PATH_FOTOSP, "A1.jpg"));
		tile(m, "Artigos");
		AllProductsbynameActivity s = abre(m, AllProductsbynameActivity.class);
		final ListView lv = s.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);

		EditText filtro = s.findViewById(R.id.inputFiltro);
		filtro.setText("5601234567890");
		filtro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		espera(() -> lv.getAdapter().getCount() == 1);
		android.view.View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("A1", ((TextView) row.findViewById(R.id.pid)).getText().toString());
		assertEquals("1.50", ((TextView) row.findViewById(R.id.price)).getText().toString());
		assertEquals(10f, Float.parseFloat(((TextView) row.findViewById(R.id.stk)).getText().toString()), 0.001);
		// the row shows A1's photo, not the placeholder
		ImageView foto = row.findViewById(R.id.fotop);
		espera(() -> foto.getDrawable() != null);
		assertNotEquals(R.drawable.noimage, shadowOf(foto.getDrawable()).getCreatedFromResId());

		tocaLongo(lv, 0);
		ProductImageZoomActivity z = abre(s, ProductImageZoomActivity.class);
		assertEquals("A1", ((TextView) z.findViewById(R.id.txtRef)).getText().toString());
	}

	/** "Mudar Ordem" (the stock search) leaves out the articles with no stock on the device. */
	@Test
	public void pesquisaSoComStock() throws Exception {
		MainScreenActivity m = TestErp.entra("p11_stock");
		TestErp.sql("INSERT INTO fam (FAM_COD,FAM_DCR) VALUES ('F1','Ferragens')",
				"INSERT INTO art (ART_REF,ART_DCR,ART_FAM,ART_VEN,ART_QNT) VALUES ('A1','Parafuso','F1',1.5,10),('A2','Porca','F1',0.2,0)");
		TestErp.sincroniza(m, false);
		tile(m, "Artigos");
		AllProductsbynameActivity s = abre(m, AllProductsbynameActivity.class);
		final ListView lv = s.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		DocPassos.foca(s, s.findViewById(R.id.inputFiltro)); // the screen's first field holds the focus (it hides the keyboard through it)
		shadowOf(s).clickMenuItem(R.id.opt3); // searches the device table at once
		assertEquals(1, lv.getAdapter().getCount());
	}

	/** A name typed with a space at the end (the keyboard's word completion) still finds the article by its description. */
	@Test
	public void pesquisaPorNomeComEspacoNoFim() throws Exception {
		MainScreenActivity m = TestErp.entra("p11_nome");
		TestErp.sql("INSERT INTO fam (FAM_COD,FAM_DCR) VALUES ('F1','Ferragens')",
				"INSERT INTO art (ART_REF,ART_DCR,ART_FAM,ART_VEN,ART_QNT) VALUES ('A1','Parafuso','F1',1.5,10),('A2','Porca','F1',0.2,7)");
		TestErp.sincroniza(m, false);
		tile(m, "Artigos");
		AllProductsbynameActivity s = abre(m, AllProductsbynameActivity.class);
		final ListView lv = s.findViewById(R.id.list);
		espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		EditText filtro = s.findViewById(R.id.inputFiltro);
		filtro.setText("Porca ");
		filtro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		espera(() -> lv.getAdapter().getCount() == 1);
		assertEquals("A2", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.pid)).getText().toString());
	}
}
