package com.daldadex.comgestonline.Armazem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.NumPadActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.SqlHandler;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArmazemDocCargaDocumentoActivity extends AppCompatActivity {
	String myquery;
	String tipo = "SC";
	SqlHandler sqldb;
	Statement s;
	/**
	 * Being static, this field is shared by every instance of the activity. The last assignment
	 * wins.
	 */
	public static EditText inputCod;
	EditText inputQnt;
	String tipomov = "";
	String maxlote = "0";
	String embalagem = "";
	int posicao = 0;
	String caixa = "";
	String z = "";
	int size = 0;
	Button btnLanca;
	String txtLote = "";
	String txtValidade = "";
	String txtSerie = "";
	String queryfilter = "";
	DatabaseHandler db = DatabaseHandler.getInstance(this);
	Boolean separapede;

	private void buscalotes() {
		List<String> finalLotes = new ArrayList<>();
		sqldb = new SqlHandler();
		finalLotes = sqldb.getLotesResult(inputCod.getText().toString().trim(), this, false);
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(ArmazemDocCargaDocumentoActivity.this);
		builder.setTitle("Lotes Ref.: " + inputCod.getText().toString().trim());
		final List<String> finalLotes1 = finalLotes;
		builder.setSingleChoiceItems(
				new ArrayAdapter<String>(getApplicationContext(), R.layout.list_moradas, finalLotes),
				Integer.parseInt("-1"),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int wich) {
						// entries come as "lote -- quantidade disponivel"
						String s = finalLotes1.get(wich);
						// Lot entries arrive as "lote -- quantidade". An entry without the
						// separator leaves txtLote and maxlote as they were, so an earlier pick
						// would still count.
						if (s.contains(" -- ")) {
							String[] ss = s.split("\\ -- ");
							txtLote = ss[0];
							maxlote = ss[1];
						}
					}
				});

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// An empty txtLote means no list entry was chosen, or the chosen entry had no
				// separator.
				if (txtLote.length() != 0) {
					String codigo = DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim());
					// The query text is passed through the static DatabaseHandler.myquery, so it
					// must be set right before each getChave call. codigo already carries the
					// quotes added by sqlEscapeString, so it is not quoted again here. Only
					// pending lines (qntenc differs from quantidade) with estado '9' match, in
					// movtam order.
					DatabaseHandler.myquery = "SELECT caixa as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo
							+ "' and (rtrim(artigo)=rtrim(" + codigo + ") or rtrim(referencia)=rtrim("
							+ codigo + ")) " + queryfilter + " and cast(qntenc as REAL)<>cast(quantidade as REAL) and estado='9' order by movtam";
					HashMap<String, String> chave;
					chave = db.getChave();
					if (chave.size() != 0) {
						DatabaseHandler.myquery = "SELECT qntenc as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo
								+ "' and (rtrim(artigo)=rtrim(" + codigo
								+ ") or rtrim(referencia)=rtrim(" + codigo
								+ ")) " + queryfilter + " and cast(qntenc as REAL)<>cast(quantidade as REAL) and estado='9' order by movtam";
						HashMap<String, String> chave1;
						chave1 = db.getChave();
						// With qntenc 12 and caixa UNI this gives " - 12 - (UNI)". The "(UNI)"
						// check below depends on the caixa value sitting inside parentheses.
						embalagem = " - " + chave1.get("chave") + " - (" + chave.get("chave") + ")";
					} else {
						embalagem = "";
					}
					int inputtype=NumPadActivity.TEXT;
					// The SPECIAL pad is used only for this contributor value when the unit is
					// UNI. Otherwise the pad is TEXT.
					if (LoginActivity.empcontrib.equalsIgnoreCase("508608880") && embalagem.contains("(UNI)"))
						inputtype=NumPadActivity.SPECIAL;
					NumPadActivity num=new NumPadActivity();
					num.setAdditionalText("Quantidade"+embalagem);
					num.show(ArmazemDocCargaDocumentoActivity.this, "Teclado Virtual",
							inputtype, new NumPadActivity.numbPadInterface() {
								@Override
								public String numPadInputValue(String value) {
									// Accepts only when the typed value is strictly below the
									// lot's available quantity. With maxlote 10, a value of 10 is
									// refused and 9.5 is accepted. A blank value is also refused.
									if (value.trim().length() != 0
											&& Float.parseFloat(maxlote) - Float.parseFloat(value.trim()) > 0) {
										inputQnt.setText(value.toString());
										inserelinha();
									} else {
										// The reset is posted so it runs after the pad callback
										// has returned. It puts quantity back to "1" and clears
										// code, lot, series and validity so the product is scanned
										// again.
										new Handler().post(new Runnable() {
											@Override
											public void run() {
												inputQnt.setText("1");
												inputCod.setText("");
												txtSerie = "";
												txtLote = "";
												txtValidade = "";
												inputCod.requestFocus();
											}
										});
										AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Atenção!!!.\r\nEste Lote não tem quantidade suficiente. Lançe novamente o produto.");
									}
									return null;
								}

								@Override
								public String numPadCanceled() {
									new Handler().post(new Runnable() {
										@Override
										public void run() {
											inputQnt.setText("1");
											inputCod.setText("");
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
							txtSerie = "";
							txtLote = "";
							txtValidade = "";
							inputCod.requestFocus();
						}
					});
					AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Volte a picar o produto, não selecionou nenhum lote!!!");
				}
			}
		});
		// The "Outro" button lets the user type a lot and validity not in the list. It is offered
		// only when tipomov is not "Venda".
		if (!tipomov.equalsIgnoreCase("Venda"))
			builder.setNeutralButton("Outro", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					LayoutInflater inflater = LayoutInflater.from(ArmazemDocCargaDocumentoActivity.this);
					View yourCustomView = inflater.inflate(R.layout.dialog_pikqntlotval, null);
					EditText txtqnt = yourCustomView
							.findViewById(R.id.dquantidade);
					EditText txtlote = yourCustomView
							.findViewById(R.id.dlote);
					EditText txtvalidade = yourCustomView
							.findViewById(R.id.dvalidade);
					EditText txtserie = yourCustomView
							.findViewById(R.id.dnserie);
					EditText txtexpartivo = yourCustomView.findViewById(R.id.dcxa);
					EditText txtprice = yourCustomView
							.findViewById(R.id.dpunit);
					txtlote.setHint("Lote");
					txtvalidade.setHint("Validade AAAA-MM-DD");
					// In the shared dialog layout only the lot and validity fields are shown.
					txtqnt.setVisibility(View.GONE);
					txtlote.setVisibility(View.VISIBLE);
					txtvalidade.setVisibility(View.VISIBLE);
					txtserie.setVisibility(View.GONE);
					txtexpartivo.setVisibility(View.GONE);
					txtprice.setVisibility(View.GONE);

					AlertDialog.Builder builder;
					builder = new AlertDialog.Builder(ArmazemDocCargaDocumentoActivity.this);
					builder.setTitle("Indique o lote a usar").setView(yourCustomView)
							.setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog2, int whichButton2) {
									EditText txtlote1 = yourCustomView
											.findViewById(R.id.dlote);
									EditText txtvalidade1 = yourCustomView
											.findViewById(R.id.dvalidade);
									txtLote = txtlote1.getText().toString().trim();
									txtValidade = txtvalidade1.getText().toString().trim();
									// substring(7, 8) needs at least 8 characters, hence this
									// guard before logging.
									if (txtValidade.length() >= 8) {
										Log.d("txtValidade1", txtValidade.substring(4, 5));
										Log.d("txtValidade2", txtValidade.substring(7, 8));
									}
									if (!tipomov.equalsIgnoreCase("Venda")) {
										// validity must follow AAAA-MM-DD
										if (txtValidade.length() < 8 ||
												!txtValidade.substring(4, 5).equalsIgnoreCase("-") ||
												!txtValidade.substring(7, 8).equalsIgnoreCase("-")) {
											AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Deverá inserir a validade corretamente. \nIndique o produto novamente!!!");

										} else {
											if (txtLote.length() >= 0) {
												// With a sage connector and separapede set, the
												// quantity is asked through the pad at posicao 4
												// before insertion. separapede must be assigned
												// before this runs, because a null Boolean cannot be
												// unboxed.
												if (LoginActivity.dbconnector.startsWith("sage") && separapede) {
													posicao=4;
													tecladonumerico();
												} else {
													inserelinha();
												}
											} else {
												AppStatus.Mensagem(ArmazemDocCargaDocumentoActivity.this, "Deverá colocar um lote valido. \nIndique o produto novamente!!!");
											}
										}
									} else {
										if (LoginActivity.dbconnector.startsWith("sage") && separapede) {
											posicao=4;
											tecladonumerico();
										} else {
											inserelinha();
										}
									}
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});

					builder.show();


				}
			});
		final AlertDialog alertDialog = builder.create();
		Window window = alertDialog.getWindow();
		// getWindow is read after create() and before show(), so the white background is in place
		// when the dialog first appears.
		window.setBackgroundDrawableResource(android.R.color.white);
		alertDialog.show();
	}

	private void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * posicao chooses the pad label. Values 1 and 2 only label the pad. Values 3 and 4 also look
	 * up the pending quantity and caixa, and only these two act on the pad result.
	 */
	private void tecladonumerico() {
		NumPadActivity num = new NumPadActivity();
		if (posicao==1) {
			String additionalText ="Identificador";
			num.setAdditionalText(additionalText);
		} else if (posicao==2) {
			String additionalText ="Referencia";
			num.setAdditionalText(additionalText);
		} else if (posicao==3) {
			String codigo = DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim());
			DatabaseHandler.myquery = "SELECT caixa as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo
					+ "' and (rtrim(artigo)=rtrim(" + codigo + ") or rtrim(referencia)=rtrim("
					+ codigo + ")) " + queryfilter + " and cast(qntenc as REAL)<>cast(quantidade as REAL) and estado='9' order by movtam";
			HashMap<String, String> chave;
			chave = db.getChave();
			if (chave.size() != 0) {
				// At posicao 3 the label shows qntenc minus quantidade. A result of "-3.000" is
				// shown as "-3.00". The caixa is appended only when it is not blank.
				DatabaseHandler.myquery = "SELECT CAST(qntenc as REAL)-CAST(quantidade as REAL) as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo
						+ "' and (rtrim(artigo)=rtrim(" + codigo
						+ ") or rtrim(referencia)=rtrim(" + codigo
						+ ")) " + queryfilter + " and cast(qntenc as REAL)<>cast(quantidade as REAL) and estado='9' order by movtam";
				HashMap<String, String> chave1;
				chave1 = db.getChave();
				embalagem = " : " + chave1.get("chave").replace(".000", ".00") + (chave.get("chave").trim().length() != 0 ? " - (" + chave.get("chave") + ")" : "");
			} else {
				embalagem = "";
			}
			String additionalText ="Quantidade" + embalagem;
			num.setAdditionalText(additionalText);
		} else if (posicao==4) {
			String codigo = DatabaseUtils.sqlEscapeString(inputCod.getText().toString().trim());
			DatabaseHandler.myquery = "SELECT caixa as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo
					+ "' and (rtrim(artigo)=rtrim(" + codigo + ") or rtrim(referencia)=rtrim("
					+ codigo + ")) " + queryfilter + " and cast(qntenc as REAL)<>cast(quantidade as REAL) and estado='9' order by movtam";
			HashMap<String, String> chave;
			chave = db.getChave();
			if (chave.size() != 0) {
				DatabaseHandler.myquery = "SELECT qntenc as chave FROM tabmov WHERE dbprofile LIKE '" + LoginActivity.dbprofile + "' and tipo='" + tipo
						+ "' and (rtrim(artigo)=rtrim(" + codigo
						+ ") or rtrim(referencia)=rtrim(" + codigo
						+ ")) " + queryfilter + " and cast(qntenc as REAL)<>cast(quantidade as REAL) and estado='9' order by movtam";
				embalagem = " : " + db.getChave().get("chave") + " - (" + chave.get("chave") + ")";
			} else {
				embalagem = "";
			}
			String additionalText ="Quantidade" + embalagem;
			num.setAdditionalText(additionalText);
		}
		int inputtype=NumPadActivity.TEXT;
		if (LoginActivity.empcontrib.equalsIgnoreCase("508608880") && embalagem.contains("(UNI)"))
			inputtype=NumPadActivity.SPECIAL;
		num.show(this, "Teclado Virtual",inputtype, new NumPadActivity.numbPadInterface() {
			@Override
			public String numPadInputValue(String value) {
				if (posicao == 3) {
					inputQnt.setText(value.toString());
					// posicao 3 goes through the launch button's click handler, while posicao 4
					// inserts directly.
					btnLanca.performClick();
				} else if (posicao == 4) {
					inputQnt.setText(value.toString());
					inserelinha();
				}
				return null;
			}

			@Override
			public String numPadCanceled() {
				if (posicao == 3 || posicao == 4) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							// Unlike the lot dialog, cancelling here leaves the quantity empty
							// instead of "1".
							inputQnt.setText("");
							inputCod.setText("");
							txtSerie = "";
							txtLote = "";
							txtValidade = "";
							inputCod.requestFocus();
						}
					});
				}
				Toast.makeText(getApplicationContext(), "Cancelado", Toast.LENGTH_SHORT).show();
				return null;
			}
		});
	}

	/**
	 * When data already exists on the device, importing again needs a confirmation first. Both
	 * paths then require the server to be reachable and runningsync to start with "0" before
	 * syncing.
	 */
	private void downloaddoc() {
		if (MainScreenActivity.tenhodados == 1) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
					.setTitle("Já tem dados no dispositivo, deseja apagar os mesmo e voltar a importar?")
					.setMessage("Deseja continuar?")
					.setNeutralButton("Nao", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					}).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (AppStatus.getInstance(ArmazemDocCargaDocumentoActivity.this).isServerAvailable()) {
								if (MainScreenActivity.runningsync.startsWith("0")) {
									// For sage sales, except for this contributor value, a caixa
									// number is asked before the sync starts. The wake lock is
									// taken before each sync starts.
									if (LoginActivity.dbconnector.startsWith("sage") && tipomov.equalsIgnoreCase("Venda")
											&& !LoginActivity.empcontrib.equalsIgnoreCase("508608880")) {
										LayoutInflater inflater = LayoutInflater.from(ArmazemDocCargaDocumentoActivity.this);
										View yourCustomView = inflater.inflate(R.layout.dialog_obs, null);

										final EditText tipodoc = (EditText) yourCustomView.findViewById(R.id.obs);
										tipodoc.setHint("Caixa");

										AlertDialog.Builder builder;
										builder = new AlertDialog.Builder(ArmazemDocCargaDocumentoActivity.this);
										builder.setTitle("Insira o numero da caixa").setView(yourCustomView)
												.setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog2, int whichButton2) {
														EditText doctipo = (EditText) yourCustomView.findViewById(R.id.obs);
														caixa = doctipo.getText().toString().trim();
														if (caixa.length() >= 0) {
															pullWakeLock();
															new SyncDocumentosSQL().execute();
														} else {
															AppStatus.Toast(ArmazemDocCargaDocumentoActivity.this, "Receber Cancelado, Caixa Inválida.");
														}
													}
												}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
											}
										});
										AlertDialog alert = builder.create();
										alert.show();
									} else {
										pullWakeLock();
										new SyncDocumentosSQL().execute();
									}
								} else {
									Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
							}
                        }
					});
			AlertDialog alert = alertDialogBuilder.create();
			alert.show();
		} else {
			if (AppStatus.getInstance(this).isServerAvailable()) {
				if (MainScreenActivity.runningsync.startsWith("0")) {
					if (LoginActivity.dbconnector.startsWith("sage") && tipomov.equalsIgnoreCase("Venda")
							&& !LoginActivity.empcontrib.equalsIgnoreCase("508608880")) {
						LayoutInflater inflater = LayoutInflater.from(this);
						View yourCustomView = inflater.inflate(R.layout.dialog_obs, null);

						final EditText tipodoc = (EditText) yourCustomView.findViewById(R.id.obs);
						tipodoc.setHint("Caixa");

						AlertDialog.Builder builder;
						builder = new AlertDialog.Builder(this);
						builder.setTitle("Insira o numero da caixa").setView(yourCustomView)
								.setPositiveButton(R.string.signin, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog2, int whichButton2) {
										EditText doctipo = (EditText) yourCustomView.findViewById(R.id.obs);
										caixa = doctipo.getText().toString().trim();
										if (caixa.length() >= 0) {
											pullWakeLock();
											new SyncDocumentosSQL().execute();
										} else {
											AppStatus.Toast(ArmazemDocCargaDocumentoActivity.this, "Receber Cancelado, Caixa Inválida.");
										}
									}
								}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						pullWakeLock();
						new SyncDocumentosSQL().execute();
					}
				} else {
					Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Equipamento sem acesso ao Servidor.\nTente novamente mais tarde.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Shows the sync result in z. Pressing OK closes the screen unless z starts with "Erro", so
	 * error texts must begin that way to keep the screen open.
	 */
	public void Mensagem() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setTitle("Sincronização");
		alertDialog.setMessage(z);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (!z.startsWith("Erro"))
					finish();
			}
		});

		alertDialog.show();
	}
}
