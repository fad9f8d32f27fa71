package com.daldadex.comgestonline.Armazem;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daldadex.comgestonline.R;

/**
 * Goods-in dock ("Cais Entrada"). Articles arriving at the entry dock (origin "CE" by default) are
 * scanned with their quantity and put away to the destination location, as entry movements. It is
 * the counterpart of ArmazemCSaidaActivity; an entry needs no stock at the origin.
 */
public class ArmazemCEntradaActivity extends ArmazemCSaidaActivity {

	{
		modulo = "Armazem-E";
		entrada = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inputOrigem.setText("CE");
		inputDestino.setText("");

		// sem consulta de stock ao sair da origem
		inputOrigem.setOnFocusChangeListener(null);

		// Tocar numa localizacao do artigo escolhe-a como destino da arrumacao
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView,View view, int i, long l) {
				TextView ori = (TextView) view.findViewById(R.id.ori);
				inputDestino.setText(ori.getText().toString());

				TextView lot = (TextView) view.findViewById(R.id.lot);
				if (inputLote.getText().toString().trim().length() == 0) {
					inputLote.setText(lot.getText().toString());
				}
				inputQnt.requestFocus();
				inputQnt.selectAll();
			}
		});
	}
}
