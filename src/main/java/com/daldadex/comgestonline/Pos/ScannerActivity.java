package com.daldadex.comgestonline.Pos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldadex.comgestonline.IntentIntegrator;
import com.daldadex.comgestonline.IntentResult;
import com.daldadex.comgestonline.R;

/**
 * Leitura do código de barras do POS: pela câmara (aplicação Barcode Scanner) ou pelo leitor do
 * equipamento, que escreve no campo. O código lido vai para a pesquisa do PosActivity
 * (PosActivity.etxtSearch), que procura os artigos, e o ecrã fecha.
 */
public class ScannerActivity extends AppCompatActivity {

	EditText inputCod;
	Button btnCamara, btnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pos_scanner);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.scanner_titulo));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		inputCod = (EditText) findViewById(R.id.inputCod);
		btnCamara = (Button) findViewById(R.id.btnCamara);
		btnOk = (Button) findViewById(R.id.btnOk);

		btnCamara.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentIntegrator integrator = new IntentIntegrator(ScannerActivity.this);
				integrator.initiateScan();
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				devolve(inputCod.getText().toString().trim());
			}
		});

		// o leitor do equipamento termina a leitura com Enter
		inputCod.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event == null || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					btnOk.performClick();
				}
				return true;
			}
		});
	}

	/**
	 * Passa o código à pesquisa do POS (o TextWatcher dela carrega os artigos) e fecha.
	 */
	void devolve(String codigo) {
		if (codigo.length() == 0) {
			return;
		}
		if (PosActivity.etxtSearch != null) {
			PosActivity.etxtSearch.setText(codigo);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanningResult != null) {
			if (scanningResult.getContents() != null) {
				devolve(scanningResult.getContents().trim());
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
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
}
