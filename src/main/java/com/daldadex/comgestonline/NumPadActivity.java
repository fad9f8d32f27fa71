package com.daldadex.comgestonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * On-screen keypad dialog ("Teclado Virtual"). Not an Activity: callers create it with new,
 * optionally set the text shown above the field (setAdditionalText) and the starting value
 * (value), and call show. OK hands the typed text to numPadInputValue, Cancelar (or Back) calls
 * numPadCanceled; the pad closes when the callback returns null, otherwise the returned text is
 * shown in the pad and it stays open.
 * Modes: TEXT free text (keypad digits and "." plus the soft keyboard), NUMBER digits with ".",
 * "+" and "*", SPECIAL whole numbers only, DISCOUNT digits with "." and "+" ("10+5").
 */
public class NumPadActivity {
	public static final int TEXT = 0;
	public static final int NUMBER = 1;
	public static final int SPECIAL = 2;
	public static final int DISCOUNT = 3;

	/** Starting value shown (selected) in the field. */
	public String value = "";
	private String additionalText = null;

	public interface numbPadInterface {
		String numPadInputValue(String value);

		String numPadCanceled();
	}

	public NumPadActivity() {
	}

	public void setAdditionalText(String text) {
		additionalText = text;
	}

	public void show(final Activity activity, String title, int inputType, final numbPadInterface callback) {
		View view = activity.getLayoutInflater().inflate(R.layout.numpad_dialog, null);
		TextView txtTexto = (TextView) view.findViewById(R.id.numpad_texto);
		final EditText inputValor = (EditText) view.findViewById(R.id.numpad_valor);
		final TextView txtErro = (TextView) view.findViewById(R.id.numpad_erro);

		if (additionalText != null && additionalText.length() > 0) {
			txtTexto.setText(additionalText);
		} else {
			txtTexto.setVisibility(View.GONE);
		}

		// keys offered by each mode; the field accepts the same characters from the keyboard
		Button btnPonto = (Button) view.findViewById(R.id.numpad_ponto);
		Button btnMais = (Button) view.findViewById(R.id.numpad_mais);
		Button btnVezes = (Button) view.findViewById(R.id.numpad_vezes);
		if (inputType == NUMBER) {
			inputValor.setKeyListener(DigitsKeyListener.getInstance("0123456789.+*"));
			inputValor.setShowSoftInputOnFocus(false);
		} else if (inputType == SPECIAL) {
			inputValor.setInputType(InputType.TYPE_CLASS_NUMBER);
			inputValor.setShowSoftInputOnFocus(false);
			btnPonto.setVisibility(View.GONE);
			btnMais.setVisibility(View.GONE);
			btnVezes.setVisibility(View.GONE);
		} else if (inputType == DISCOUNT) {
			inputValor.setKeyListener(DigitsKeyListener.getInstance("0123456789.+"));
			inputValor.setShowSoftInputOnFocus(false);
			btnVezes.setVisibility(View.GONE);
		} else {
			inputValor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			btnMais.setVisibility(View.GONE);
			btnVezes.setVisibility(View.GONE);
		}

		if (value != null) {
			inputValor.setText(value);
		}
		inputValor.selectAll();
		inputValor.requestFocus();

		// a key replaces the selection (the starting value is selected) or goes in at the cursor
		int[] teclas = { R.id.numpad_0, R.id.numpad_1, R.id.numpad_2, R.id.numpad_3, R.id.numpad_4,
				R.id.numpad_5, R.id.numpad_6, R.id.numpad_7, R.id.numpad_8, R.id.numpad_9, R.id.numpad_ponto,
				R.id.numpad_mais, R.id.numpad_vezes };
		for (int id : teclas) {
			final Button tecla = (Button) view.findViewById(id);
			tecla.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Editable texto = inputValor.getText();
					int ini = Math.max(0, Math.min(inputValor.getSelectionStart(), inputValor.getSelectionEnd()));
					int fim = Math.max(0, Math.max(inputValor.getSelectionStart(), inputValor.getSelectionEnd()));
					texto.replace(ini, fim, tecla.getText());
					inputValor.setSelection(ini + tecla.getText().length());
				}
			});
		}
		view.findViewById(R.id.numpad_apaga).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Editable texto = inputValor.getText();
				int ini = Math.max(0, Math.min(inputValor.getSelectionStart(), inputValor.getSelectionEnd()));
				int fim = Math.max(0, Math.max(inputValor.getSelectionStart(), inputValor.getSelectionEnd()));
				if (fim > ini) {
					texto.delete(ini, fim);
					inputValor.setSelection(ini);
				} else if (ini > 0) {
					texto.delete(ini - 1, ini);
					inputValor.setSelection(ini - 1);
				}
			}
		});
		view.findViewById(R.id.numpad_limpa).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputValor.setText("");
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setView(view);
		builder.setPositiveButton(R.string.numpad_ok, null);
		builder.setNegativeButton(R.string.numpad_cancelar, null);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// Back closes the pad as a cancel
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				callback.numPadCanceled();
			}
		});
		dialog.show();
		// set after show, so OK and Cancelar do not close the pad by themselves
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fecha(dialog, txtErro, callback.numPadInputValue(inputValor.getText().toString()));
			}
		});
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fecha(dialog, txtErro, callback.numPadCanceled());
			}
		});
	}

	/** Closes the pad when the callback returned null, otherwise shows what it returned. */
	private void fecha(AlertDialog dialog, TextView txtErro, String resposta) {
		if (resposta == null) {
			dialog.dismiss();
		} else {
			txtErro.setText(resposta);
			txtErro.setVisibility(View.VISIBLE);
		}
	}
}
