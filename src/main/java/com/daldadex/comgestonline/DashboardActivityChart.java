package com.daldadex.comgestonline;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

/**
 * Gráfico dos doze meses do ano do DashboardActivity (anodash). O extra "Tipo" escolhe o que se
 * desenha: "Vendas" (barras de ArrayVendasBar), "Compras" (barras de ArrayComprasBar) ou "Mixed"
 * (barras das vendas e linha das compras, ArrayComprasLin). As listas são as que a última carga
 * do DashboardActivity encheu.
 */
public class DashboardActivityChart extends Activity {

	String tipo;
	GraficoView grafico;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tipo = getIntent().getStringExtra("Tipo");
		if (tipo == null) tipo = "Mixed";

		grafico = new GraficoView(this);
		if (tipo.equals("Compras")) {
			setTitle("Compras " + DashboardActivity.anodash);
			grafico.barras = DashboardActivity.ArrayComprasBar;
			grafico.corbarras = getResources().getColor(R.color.vermelhodash);
		} else if (tipo.equals("Vendas")) {
			setTitle("Vendas " + DashboardActivity.anodash);
			grafico.barras = DashboardActivity.ArrayVendasBar;
			grafico.corbarras = getResources().getColor(R.color.verdedash);
		} else {
			setTitle("Vendas / Compras " + DashboardActivity.anodash);
			grafico.barras = DashboardActivity.ArrayVendasBar;
			grafico.corbarras = getResources().getColor(R.color.verdedash);
			grafico.linha = DashboardActivity.ArrayComprasLin;
		}
		setContentView(grafico);
	}

	/**
	 * Desenha uma barra por entrada (posição = índice x) e, se houver, uma linha por cima, na
	 * mesma escala. Por baixo de cada barra fica o número do mês.
	 */
	static class GraficoView extends View {
		ArrayList<BarEntry> barras = new ArrayList<BarEntry>();
		ArrayList<Entry> linha;
		int corbarras = Color.GREEN;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		GraficoView(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int n = barras.size();
			if (linha != null) n = Math.max(n, linha.size());
			if (n == 0) return;

			float max = 0;
			for (Entry e : barras) max = Math.max(max, e.getVal());
			if (linha != null) for (Entry e : linha) max = Math.max(max, e.getVal());
			if (max <= 0) max = 1;

			float texto = 12 * getResources().getDisplayMetrics().density;
			float base = getHeight() - texto * 2;
			float topo = texto * 2;
			float largura = (float) getWidth() / n;
			paint.setTextSize(texto);

			paint.setStyle(Paint.Style.FILL);
			for (BarEntry e : barras) {
				float x = e.getXIndex() * largura;
				float y = base - (base - topo) * Math.max(e.getVal(), 0) / max;
				paint.setColor(corbarras);
				canvas.drawRect(x + largura * 0.15f, y, x + largura * 0.85f, base, paint);
			}

			if (linha != null) {
				paint.setColor(Color.RED);
				paint.setStrokeWidth(texto / 4);
				float px = -1, py = 0;
				for (Entry e : linha) {
					float x = e.getXIndex() * largura + largura / 2;
					float y = base - (base - topo) * Math.max(e.getVal(), 0) / max;
					if (px >= 0) canvas.drawLine(px, py, x, y, paint);
					canvas.drawCircle(x, y, texto / 3, paint);
					px = x;
					py = y;
				}
			}

			paint.setColor(Color.BLACK);
			canvas.drawLine(0, base, getWidth(), base, paint);
			for (int i = 0; i < n; i++) {
				canvas.drawText(String.valueOf(i + 1), i * largura + largura / 3, base + texto * 1.5f, paint);
			}
			canvas.drawText(String.valueOf(Math.round(max)), 4, topo - texto / 2, paint);
		}
	}
}
