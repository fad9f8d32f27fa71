/*
 * Lets the user draw a signature with a finger in the Assinatura view and, on Gravar, saves that
 * view as a PNG under LoginActivity.PATH_EXPORT, then closes the screen. The view keeps one
 * growing Path and a vazia flag. grava checks that flag first, so an untouched pad is refused with
 * a Toast instead of producing a blank image. Limpar resets both the path and the flag.
 */
package com.daldadex.comgestonline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Recolha de uma assinatura (do cliente) com o dedo. "Gravar" guarda-a como imagem PNG em
 * LoginActivity.PATH_EXPORT (assinatura_<pid>_<data>.png); "Limpar" recomeça.
 */
public class AssinaturaActivity extends AppCompatActivity {

	/**
	 * Defaults to empty so the file name can test its length without a null check; the "pid" extra
	 * replaces it only when present.
	 */
	String pid = "";
	Assinatura assinatura;
	Button btnLimpar, btnGravar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assinatura);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.assinatura_titulo));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (getIntent().getStringExtra("pid") != null) pid = getIntent().getStringExtra("pid");

		assinatura = (Assinatura) findViewById(R.id.assinatura);
		btnLimpar = (Button) findViewById(R.id.btnLimpar);
		btnGravar = (Button) findViewById(R.id.btnGravar);

		btnLimpar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				assinatura.limpa();
			}
		});

		btnGravar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				grava();
			}
		});
	}

	void grava() {
		if (assinatura.vazia()) {
			Toast.makeText(this, "Assine antes de gravar.", Toast.LENGTH_LONG).show();
			return;
		}
		// The bitmap takes the view's current on-screen size, so the image matches what is shown;
		// draw paints the white background set in the constructor and then the path.
		Bitmap bmp = Bitmap.createBitmap(assinatura.getWidth(), assinatura.getHeight(), Bitmap.Config.ARGB_8888);
		assinatura.draw(new Canvas(bmp));
		File dir = new File(LoginActivity.PATH_EXPORT);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// With pid "123" the name is assinatura_123_ plus the 14-digit timestamp and ".png"; with
		// an empty pid the underscore is left out as well.
		String nome = "assinatura_" + (pid.length() == 0 ? "" : pid + "_") + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, nome));
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			Toast.makeText(this, "Assinatura gravada.", Toast.LENGTH_SHORT).show();
			// The screen closes only after a successful write; on an exception it stays open, so
			// the same signature can be saved again.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			AppStatus.Mensagem(this, "Erro ao gravar a assinatura!!!");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Área de desenho: cada toque acrescenta traços ao caminho.
	 */
	public static class Assinatura extends View {
		Path path = new Path();
		Paint paint = new Paint();
		/**
		 * Stays true until a MOVE or UP event draws a line, so a bare tap (only ACTION_DOWN) still
		 * counts as an empty pad for grava.
		 */
		boolean vazia = true;

		public Assinatura(Context context, AttributeSet attrs) {
			super(context, attrs);
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(5f);
			setBackgroundColor(Color.WHITE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// DOWN only moves the pen to start a new stroke without drawing; returning
					// true is what makes the view receive the following MOVE and UP events.
					path.moveTo(event.getX(), event.getY());
					return true;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					path.lineTo(event.getX(), event.getY());
					vazia = false;
					invalidate();
					return true;
			}
			return false;
		}

		void limpa() {
			// reset drops every stroke, and invalidate then redraws only the white background.
			path.reset();
			vazia = true;
			invalidate();
		}

		boolean vazia() {
			return vazia;
		}
	}
}
