package com.daldadex.comgestonline.Armazem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatePickerFragment;
import com.daldadex.comgestonline.NumPadActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlHandler;
import com.daldadex.comgestonline.zebrautils.PrintingActivity;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ArmazemDocVendaActivity extends AppCompatActivity {
	public static EditText inputCod;
	public static EditText inputNif;
	EditText inputQnt, inputLote, inputSerie, inputValidade;
	Button btnEnvia, btnLanca;
	String datadoc, codarm, z = "";
	SqlHandler sqldb;
	Statement s;
	String artcst = "0";
	String artdsc = "0";
	String maxlote = "0", txtLote = "", txtSerie = "", txtValidade = "", embalagem = "";
	String dataval, docori = "", linori = "";
	int dt = 0;
	int size = 0;
	protected PowerManager.WakeLock mWakeLock;
	String dbtipo = "V", referencia = "";
	String unidade = "UNI";

	private void buscalotes(final String tipodoc, String series) {
		List<String> armazens = new ArrayList<String>();
		sqldb = new SqlHandler();
		// For type E, lots are fetched for the customer NIF typed in inputNif. Every other type
		// lists lots by reference only.
		if (tipodoc.equalsIgnoreCase("E")) {
			armazens = sqldb.getLotesDev(inputNif.getText().toString().trim(), referencia, ArmazemDocVendaActivity.this, dbtipo, true, series, unidade);
		} else {
			armazens = sqldb.getLotesResult(referencia, ArmazemDocVendaActivity.this, true);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Lotes Ref.: " + inputCod.getText().toString().trim());

		final List<String> finalservices = armazens;
		final ArrayAdapter<String> services = new ArrayAdapter<String>(getApplicationContext(), R.layout.list_moradas, armazens);

		// Passing -1 means no item starts selected, so OK does nothing until a lot is picked and
		// inputLote is filled.
		builder.setSingleChoiceItems(services, Integer.parseInt("-1"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg) {
				String servico1 = finalservices.get(arg);
				String[] parts1;
				if (servico1.contains(" -- ")) {
					// Each entry must have the form "lote -- maxlote -- validade", optionally
					// followed by "docori -- linori -- artcst -- artdsc". The first three fields
					// are always read, so an entry containing " -- " needs at least three parts.
					parts1 = servico1.split("\\ -- ");
					txtLote = parts1[0];
					maxlote = parts1[1];
					txtValidade = parts1[2];
					inputLote.setText(txtLote);
					inputValidade.setText(txtValidade);
					// The four origin fields are read only when the entry has more than three
					// separators. Otherwise docori, linori, artcst and artdsc keep their earlier
					// values.
					if (StringUtils.countMatches(servico1, " -- ") > 3) {
						// The origin document field may carry a trailing CRLF from the lot list,
						// so it is stripped before use.
						docori = parts1[3].replace("\r\n", "");
						linori = parts1[4];
						artcst = parts1[5];
						artdsc = parts1[6];
					}
				}
			}
		});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (inputLote.getText().toString().length() != 0) {

					// The lot's max value is shown in the keypad prompt. For example, maxlote "12"
					// gives "Quantidade (12)".
					embalagem = " (" + maxlote + ")";
					NumPadActivity ss = new NumPadActivity();
					ss.setAdditionalText("Quantidade" + embalagem);
					ss.show(ArmazemDocVendaActivity.this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
						@Override
						public String numPadInputValue(String qnt) {
							if (qnt.trim().length() != 0) {
								// Both values must be valid numbers
								Float.parseFloat(maxlote);
								Float.parseFloat(qnt.trim());
							}
							inputLote.setText(txtLote);
							inputValidade.setText(txtValidade);
							inputQnt.setText(qnt.toString());
							// Launching goes through btnLanca, so it must run only after lote,
							// validade and quantity are set.
							btnLanca.performClick();
							return null;
						}

						@Override
						public String numPadCanceled() {
							// The reset is posted to run after the current dialog callback
							// returns, not inside it.
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									inputQnt.setText("1");
									inputCod.setText("");
									inputLote.setText("");
									inputValidade.setText("");
									inputSerie.setText("");
									txtSerie = "";
									txtLote = "";
									txtValidade = "";
									inputCod.requestFocus();
								}
							});
							Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
							return null;
						}
					});
				}
			}
		});

		// The "Outro" button, which lets the user type a lot and validity by hand, exists only for
		// type X.
		if (tipodoc.equalsIgnoreCase("X")) {

			builder.setNeutralButton("Outro", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int it) {
					final View yourCustomView = LayoutInflater.from(ArmazemDocVendaActivity.this).inflate(R.layout.dialog_pikqntlotval, null);
					EditText qtd = (EditText) yourCustomView.findViewById(R.id.dquantidade);
					EditText lote = (EditText) yourCustomView.findViewById(R.id.dlote);
					EditText validade = (EditText) yourCustomView.findViewById(R.id.dvalidade);
					EditText serie = (EditText) yourCustomView.findViewById(R.id.dnserie);
					EditText cxa = (EditText) yourCustomView.findViewById(R.id.dcxa);
					EditText unid = (EditText) yourCustomView.findViewById(R.id.dpunit);

					lote.setHint("Lote");
					validade.setHint("Validade");

					qtd.setVisibility(View.GONE);
					lote.setVisibility(View.VISIBLE);
					validade.setVisibility(View.VISIBLE);
					serie.setVisibility(View.GONE);
					cxa.setVisibility(View.GONE);
					unid.setVisibility(View.GONE);

					new AlertDialog.Builder(ArmazemDocVendaActivity.this).setTitle("Indique o lote a usar").setView(yourCustomView).setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							EditText lote = (EditText) yourCustomView.findViewById(R.id.dlote);
							EditText validade = (EditText) yourCustomView.findViewById(R.id.dvalidade);
							txtLote = lote.getText().toString().trim();
							txtValidade = validade.getText().toString().trim();
							// The substring calls need at least 8 characters, so they are guarded
							// by the length check.
							if (txtValidade.length() >= 8) {
								Log.d("txtValidade1", txtValidade.substring(4, 5));
								Log.d("txtValidade2", txtValidade.substring(7, 8));
							}
							// Expected validity format: yyyy-mm-dd
							if (txtValidade.length() < 8 || !txtValidade.substring(4, 5).equalsIgnoreCase("-") || !txtValidade.substring(7, 8).equalsIgnoreCase("-")) {
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										inputQnt.setText("1");
										inputCod.setText("");
										inputLote.setText("");
										inputValidade.setText("");
										inputSerie.setText("");
										txtSerie = "";
										txtLote = "";
										txtValidade = "";
										inputCod.requestFocus();
									}
								});
								AppStatus.Mensagem(ArmazemDocVendaActivity.this, "Deverá inserir a validade corretamente. \n" +
										"Indique o produto novamente!!!");
							} else {
								if (txtLote.length() >= 0) {
									embalagem = " (" + maxlote + ")";
									NumPadActivity ss = new NumPadActivity();
									ss.setAdditionalText("Quantidade" + embalagem);
									ss.show(ArmazemDocVendaActivity.this, "Teclado Virtual", NumPadActivity.TEXT, new NumPadActivity.numbPadInterface() {
										@Override
										public String numPadInputValue(String qnt) {
											if (qnt.trim().length() != 0) {
												// Both values must be valid numbers
												Float.parseFloat(maxlote);
												Float.parseFloat(qnt.trim());
											}
											inputLote.setText(txtLote);
											inputValidade.setText(txtValidade);
											inputQnt.setText(qnt.toString());
											btnLanca.performClick();
											return null;
										}

										@Override
										public String numPadCanceled() {
											new Handler().post(new Runnable() {
												@Override
												public void run() {
													inputQnt.setText("1");
													inputCod.setText("");
													inputLote.setText("");
													inputValidade.setText("");
													inputSerie.setText("");
													txtSerie = "";
													txtLote = "";
													txtValidade = "";
													inputCod.requestFocus();
												}
											});
											Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
											return null;
										}
									});
								} else {
									new Handler().post(new Runnable() {
										@Override
										public void run() {
											inputQnt.setText("1");
											inputCod.setText("");
											inputLote.setText("");
											inputValidade.setText("");
											inputSerie.setText("");
											txtSerie = "";
											txtLote = "";
											txtValidade = "";
											inputCod.requestFocus();
										}
									});
									AppStatus.Mensagem(ArmazemDocVendaActivity.this, "Deverá colocar um lote valido. \n" +
											"Indique o produto novamente!!!");
								}
							}
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).show();
				}
			});
		}

		AlertDialog alertDialog = builder.create();
		alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
		alertDialog.show();
	}

	private void showDatePicker() {
		DatePickerFragment date = new DatePickerFragment();
		Bundle args = new Bundle();
		// Both dates must be in yyyy-mm-dd form with at least 10 characters. The month is passed
		// 0-based, so "07" becomes 6.
		if (dt == 1) {
			args.putInt("year", Integer.parseInt(dataval.substring(0, 4)));
			args.putInt("month", Integer.parseInt(dataval.substring(5, 7)) - 1);
			args.putInt("day", Integer.parseInt(dataval.substring(8, 10)));
		} else {
			args.putInt("year", Integer.parseInt(datadoc.substring(0, 4)));
			args.putInt("month", Integer.parseInt(datadoc.substring(5, 7)) - 1);
			args.putInt("day", Integer.parseInt(datadoc.substring(8, 10)));
		}
		date.setArguments(args);
		date.setCallBack(ondate);
		date.show(getFragmentManager(), "Date Picker");
	}

	public void pedearmazemorigem() {
		// codarm is cleared first, so pressing OK without choosing a warehouse reaches the error
		// message.
		codarm = "";
		List<String> armazens = new ArrayList<String>();
		sqldb = new SqlHandler();
		armazens = sqldb.getArmazens("", 1);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Indique o Armazem?");

		final List<String> finalservices = armazens;
		final ArrayAdapter<String> services = new ArrayAdapter<String>(getApplicationContext(), R.layout.list_moradas, armazens);

		builder.setSingleChoiceItems(services, Integer.parseInt("-1"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg) {
				String services1 = finalservices.get(arg);
				String[] parts1;
				if (services1.contains("-")) {
					parts1 = services1.split("\\-");
					// The warehouse code is the part before the first "-", with spaces removed and
					// wrapped in '#'. For example, "01 - Loja" gives "#01#".
					codarm = "#" + parts1[0].replace(" ", "") + "#";
					// The full chosen entry is stored in a static field of PrintingActivity, so it
					// outlives this activity.
					PrintingActivity.armazem1 = services1;
				}
			}
		});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (codarm.length() != 0) {
					// Export continues through btnEnvia only once a warehouse is chosen.
					btnEnvia.performClick();
				} else {
					AppStatus.Mensagem(ArmazemDocVendaActivity.this, "Volte a exportar, não selecionou nenhum armazem!");
				}
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
		alertDialog.show();
	}

	public void Mensagem() {
		AlertDialog alertDialog = new AlertDialog.Builder(ArmazemDocVendaActivity.this).create();
		alertDialog.setTitle("Sincronização");
		alertDialog.setMessage(z);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The activity closes only when the message in z does not start with "Erro", so
				// the user can retry after an error.
				if (!z.startsWith("Erro")) {
					finish();
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * This adapter styles spinner rows with black text and builds a new TextView on every call,
	 * without reusing convertView.
	 */
	class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

		private final Context activity;
		private List<String> asr;

		public CustomSpinnerAdapter(Context context, List<String> asr) {
			this.asr = asr;
			activity = context;
		}

		@Override
		public int getCount() {
			return asr.size();
		}

		@Override
		public Object getItem(int i) {
			return asr.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The item id is the list position.
			return (long) i;
		}

		// Style of the items in the drop-down list
		@Override
		public View getDropDownView(int position, View convertView,
									ViewGroup parent) {
			TextView txt = new TextView(ArmazemDocVendaActivity.this);
			txt.setPadding(10, 15, 10, 15);
			txt.setTextSize(18);
			txt.setGravity(Gravity.CENTER_VERTICAL);
			txt.setText(asr.get(position));
			txt.setTextColor(Color.parseColor("#000000"));
			return txt;
		}

		// Changes the selected item style
		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			TextView txt = new TextView(ArmazemDocVendaActivity.this);
			txt.setGravity(Gravity.CENTER);
			txt.setPadding(10, 0, 10, 0);
			txt.setTextSize(16);
			txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
			txt.setText(asr.get(i));
			txt.setTextColor(Color.parseColor("#000000"));
			return txt;
		}

	}

	public void pullWakeLock() {
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The screen is kept on, dimmed, while the lock is held.
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
	}

	/**
	 * Call this only after pullWakeLock, since mWakeLock is null until then. Each acquire needs
	 * one release.
	 */
	public void releaseWakeLock() {
		mWakeLock.release();
	}

}
