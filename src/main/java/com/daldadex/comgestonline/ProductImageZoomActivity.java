/*
 * Shows one article photo full screen and lets the user pinch it between 1x and 5x and drag it
 * while zoomed. The scale detector and the touch listener share escala, ultimoX/ultimoY and
 * reinicia. The detector changes the zoom. The listener moves the picture by finger deltas, but
 * only while the zoom is above 1 and a single finger is down. Zoom and drag set only the
 * ImageView's scale and translation, so the layout itself is not resized.
 */
package com.daldadex.comgestonline;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Mostra a foto do artigo "pid" em ecra inteiro, com zoom por pinça e arrasto. A foto e
 * PATH_FOTOSP/pid.jpg quando existe no equipamento, senao urlImg + pid + urlExt.
 */
public class ProductImageZoomActivity extends AppCompatActivity {

	ImageView imgZoom;
	TextView txtRef;
	ScaleGestureDetector scaleDetector;
	/**
	 * Current zoom applied to both axes; onScale keeps it between 1 and 5.
	 */
	float escala = 1f;
	/**
	 * Last pointer position in raw screen coordinates. View-relative coordinates would shift as
	 * the view itself moves and scales.
	 */
	float ultimoX, ultimoY;
	/**
	 * When true, the next move only records the finger position and does not drag; it starts true.
	 */
	boolean reinicia = true;
	String pid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_image_zoom);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.fotoartigo));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		pid = getIntent().getStringExtra("pid");
		// A missing extra becomes empty, which both load branches reject, so the placeholder image
		// is shown.
		if (pid == null) pid = "";
		pid = pid.trim();
		Log.d("pid e:", pid);

		txtRef = (TextView) findViewById(R.id.txtRef);
		txtRef.setText(pid);
		imgZoom = (ImageView) findViewById(R.id.imgZoom);

		File foto = new File(MainScreenActivity.PATH_FOTOSP, pid + ".jpg");
		if (pid.length() > 0 && foto.exists()) {
			Glide.with(getApplicationContext()).load(Uri.fromFile(foto)).error(R.drawable.noimage).into(imgZoom);
		} else if (pid.length() > 0 && MainScreenActivity.urlImg.trim().length() != 0) {
			String filename = MainScreenActivity.urlImg + pid + MainScreenActivity.urlExt;
			Glide.with(getApplicationContext()).load(filename).error(R.drawable.noimage).into(imgZoom);
		} else {
			imgZoom.setImageResource(R.drawable.noimage);
		}

		scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Example: at 4x a factor of 1.5 gives 6, clamped to 5; at 1x a factor of 0.8
				// gives 0.8, clamped to 1.
				escala = escala * detector.getScaleFactor();
				// entre o tamanho do ecra e 5x
				escala = Math.max(1f, Math.min(escala, 5f));
				imgZoom.setScaleX(escala);
				imgZoom.setScaleY(escala);
				// Back at 1x the offset left by an earlier drag is cleared so the picture returns
				// to centre.
				if (escala == 1f) {
					imgZoom.setTranslationX(0);
					imgZoom.setTranslationY(0);
				}
				return true;
			}
		});

		imgZoom.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector sees every event first, so isInProgress below reflects the current
				// gesture.
				scaleDetector.onTouchEvent(event);
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						ultimoX = event.getRawX();
						ultimoY = event.getRawY();
						reinicia = false;
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
					case MotionEvent.ACTION_POINTER_UP:
						// o dedo que fica pode nao ser o primeiro: o arrasto recomeca no proximo movimento
						reinicia = true;
						break;
					case MotionEvent.ACTION_MOVE:
						// com zoom e um so dedo, arrasta a imagem
						if (!reinicia && escala > 1f && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
							// Example: the finger moves 30 px right, so the translation grows by
							// 30.
							imgZoom.setTranslationX(imgZoom.getTranslationX() + event.getRawX() - ultimoX);
							imgZoom.setTranslationY(imgZoom.getTranslationY() + event.getRawY() - ultimoY);
						}
						// The position is recorded even when no drag happens, so a later drag
						// starts from the current finger position and not an old one.
						ultimoX = event.getRawX();
						ultimoY = event.getRawY();
						reinicia = false;
						break;
					default:
						break;
				}
				// Consuming every event keeps the move and up events coming to this listener.
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
