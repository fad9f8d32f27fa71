/*
 * Walks a cursor of order lines one row at a time and turns each row into SQL Server text for an
 * eticadata order. Each row is first read into trimmed strings, with text fields escaped for SQL
 * literals. The row's VAT is then routed into one of four tax slots by the first character of its
 * tax code. Header count, numbering and insert statements are built, followed by either a
 * text-only line or an article line plus its associated-article lines. After the last row, a
 * stored-procedure call is built from the first row's order number. The connector, salesperson,
 * store and series all come from static fields on LoginActivity.
 */
package com.daldadex.comgestonline;

import android.database.Cursor;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AAtest {

	// Builds the eticadata order header and line SQL for each cursor row (the statements are not executed).
	private void teste(){

		String codigoloja = LoginActivity.dbcodenc;

		Cursor rows=null;
		if (rows.moveToFirst()) {
			// Tax-slot codes live outside the loop, so a slot keeps the code of the last row that
			// used it and stays "-1" until some row's tax code starts with that slot's digit.
			String codTaxa1 = "-1";
			String codTaxa3 = "-1";
			String codTaxa4 = "-1";
			String primeiroNumero = "";
			boolean primeiradata = true;
			String codTaxa2 = "-1";
			String abrevDoc;

			do {
				String numero = rows.getString(1).trim();
				// Only the first row's order number is kept; it is passed to the procedure call
				// built after the loop.
				if(primeiradata){
					primeiroNumero = numero;
					primeiradata=false;
				}
				String abrevDocLinha = rows.getString(2).trim();
				String codArtigo = rows.getString(3).trim();
				// Single quotes are doubled so the text can sit inside a SQL string literal, and
				// backticks and acute accents become periods, so O'Neil becomes O''Neil.
				String descArtigo = rows.getString(4).trim().replace('"', '"').replace("'", "''").replace("`", ".").replace("\u00b4",".").trim();
				String qtd = rows.getString(5).trim();
				String precoCIva = rows.getString(6).trim();
				String precoUnitario = rows.getString(7).trim();
				String desconto1 = rows.getString(8).trim();
				String valorTotal = rows.getString(9).trim();
				String valorLiquido = rows.getString(10).trim();
				String valorIva = rows.getString(11).trim();
				String taxaIva = rows.getString(12).trim();
				String codTaxaIva = rows.getString(13).trim();
				String codEntidade = rows.getString(14).trim();
				String nomeCliente = rows.getString(15).trim().replace('"', '"').replace("'", "''").replace("`", ".").replace("\u00b4",".").trim();
				String dataEntrega = rows.getString(16).trim();
				String custoLido = rows.getString(17).trim();
				// An empty cost column is sent as "0", so the unquoted numeric slot in the line
				// insert is never left blank.
				String custoUnitario = custoLido.length() == 0 ? "0" : custoLido;
				String numEtiquetas = rows.getString(18).trim();
				rows.getString(19).trim();
				rows.getString(22).trim();
				rows.getString(23).trim();
				String direccaoLida = rows.getString(24).trim();
				// An empty delivery-address column falls back to "0", because it is spliced
				// unquoted into the header's intdireccao value.
				String direccao = direccaoLida.trim().length() == 0 ? "0" : direccaoLida;
				String codigoExtra = rows.getString(25).trim();
				// A code longer than five characters is cut to its first four, so ABCDEF becomes
				// ABCD, while a five-character code is kept whole.
				if (codigoExtra.length() > 5) {
					codigoExtra = codigoExtra.substring(0, 4);
				}
				rows.getString(26).trim();
				String exercicio = rows.getString(27).trim();
				rows.getString(28).trim();
				rows.getString(30).trim();
				rows.getString(31).trim();
				String morada = rows.getString(36).trim().replace('"', '"').replace("'", "''").replace("`", ".").replace("\u00b4",".").trim();
				String localidade = rows.getString(37).trim().replace('"', '"').replace("'", "''").replace("`", ".").replace("\u00b4",".").trim();
				rows.getString(45).trim().replace('"', '"').replace("'", "''").replace("`", ".").replace("\u00b4",".").trim();
				String codPostal = rows.getString(38).trim();
				String numContrib = rows.getString(40).trim();
				rows.getString(50).trim();

				// The payment-condition value is forced to "1" when it is empty or starts with
				// "0", so "05" becomes "1"; it is then written unquoted into strcodcondpag.
				String Modaliade = rows.getString(52).trim();
				if(Modaliade.isEmpty()) Modaliade = "1";
				if(Modaliade.startsWith("0")) Modaliade = "1";

				// %10s left-pads the number with spaces to width ten, so ENC with number 123 gives
				// ENC followed by seven spaces and 123.
				String chaveDoc = abrevDocLinha + String.format("%10s", numero);
				// Like the document key, with the label count appended left-padded to width six.
				String chaveEtiqueta = abrevDocLinha + String.format("%10s", numero) + String.format("%6s", numEtiquetas);
				exercicio.trim();
				abrevDoc = abrevDocLinha.trim();
				if (Float.parseFloat(qtd) != 0.0F) {
					String.valueOf(Float.parseFloat(precoUnitario) - Float.parseFloat(valorLiquido) / Float.parseFloat(qtd)).replace(",", ".");
				}

				String valorIva1;
				String incidencia1;
				String taxa1;
				// The four blocks below work as a switch on the tax code's first character. The
				// matching slot takes the line's net value as its base, plus its rate and VAT
				// amount, while every other slot gets "0". For example, code "2" with net 10.00
				// puts 10.00 in incidencia2 and zeros in slots 1, 3 and 4.
				if (codTaxaIva.startsWith("1")) {
					incidencia1 = valorLiquido;
					codTaxa1 = codTaxaIva;
					taxa1 = taxaIva;
					valorIva1 = valorIva;
				} else {
					taxa1 = "0";
					incidencia1 = "0";
					valorIva1 = "0";
				}
				String incidencia2;
				String taxa2;
				String valorIva2;
				if (codTaxaIva.startsWith("2")) {
					incidencia2 = valorLiquido;
					codTaxa2 = codTaxaIva;
					taxa2 = taxaIva;
					valorIva2 = valorIva;
				} else {
					incidencia2 = "0";
					valorIva2 = "0";
					taxa2 = "0";
				}
				String incidencia3;
				String taxa3;
				String valorIva3;
				if (codTaxaIva.startsWith("3")) {
					incidencia3 = valorLiquido;
					codTaxa3 = codTaxaIva;
					taxa3 = taxaIva;
					valorIva3 = valorIva;
				} else {
					taxa3 = "0";
					incidencia3 = "0";
					valorIva3 = "0";
				}
				String incidencia4;
				String taxa4;
				String valorIva4;
				if (codTaxaIva.startsWith("4")) {
					incidencia4 = valorLiquido;
					codTaxa4 = codTaxaIva;
					codTaxaIva = codTaxa4;
					taxa4 = taxaIva;
					valorIva4 = valorIva;
				} else {
					incidencia4 = "0";
					valorIva4 = "0";
					taxa4 = "0";
				}

				// The timestamps are taken fresh on every row from the device clock, so each row's
				// header uses the moment that row was processed.
				String dataHora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd");
				formatoData.format(new Date());
				String data = formatoData.format(new Date());
				String hora = new SimpleDateFormat("HH:mm:ss").format(new Date());

				// These queries count existing header and line records for section '1' with this
				// exercise, document type and number; the line count is also filtered by label
				// count.
				if (LoginActivity.dbconnector.startsWith("eticadata")) {
					String sqlContaCab = "SELECT COUNT(strCodSeccao) as conta FROM Mov_Encomenda_Cab  WHERE strCodSeccao='1' and  strcodexercicio = '"
							+ exercicio + "' and strabrevtpdoc ='" + abrevDoc + "' and intnumero='" + numero + "'";
					String sqlContaLin = "SELECT COUNT(strCodSeccao) as conta FROM Mov_Encomenda_Lin  WHERE strCodSeccao='1' and  strcodexercicio = '"
							+ exercicio + "' and strabrevtpdoc ='" + abrevDoc + "' and intnumero='" + numero
							+ "' and intNumeroEtiquetas='" + numEtiquetas + "'";
				}
				// The article description is capped at 50 characters before it goes into
				// strDescArtigo.
				if (descArtigo.length() > 50) {
					descArtigo = descArtigo.substring(0, 50);
				}
				if (codigoExtra.trim().length() > 0) {
					String extra = " (" + codigoExtra.substring(0, 1) + ")";
				}
				if (LoginActivity.dbconnector.startsWith("eticadata")) {
					// The numerator for this document type and exercise is set to the highest
					// existing header number plus one, for example 41 when the largest is 40, and
					// is flagged as used. Only then is the header inserted. Totals such as
					// precoUnitario*qtd are left as SQL expressions for the server to evaluate.
					// The discount total is the gross amount minus the net: 2.5*4-9 gives 1. Tax
					// slots 5 and 6 always get code -1 and zero values.
					String sqlCab = "UPDATE tbl_numeradores  SET intNum_Mes00 = (select coalesce(max(intnumero),0)+1 as numero from Mov_Encomenda_Cab where strcodseccao='1' and strabrevtpdoc='"
							+ abrevDoc + "' and strcodexercicio='" + exercicio
							+ "'), bitComMovimentos = 1  FROM tbl_numeradores AS N  WHERE N.intTpNumerador = 1 AND N.strcodseccao='1' and N.strabrevtpdoc='"
							+ abrevDoc + "' and N.strcodexercicio='" + exercicio
							+ "'; INSERT INTO Mov_Encomenda_Cab (strNumRequisicao,strcodseccao,strabrevtpdoc,strcodexercicio,intnumero,strnumero,dtmdata,strhora,bitanulado,inttpentidade,intcodentidade,intdireccao,fltdescontocab,fltdescontofin,strcodcondpag,dtmdatavencimento,dtmdatarequisicao,bitparcintegrada,intmercado,strabrevsubzona,strabrevmoeda,fltcambio,dtmdataabertura,dtmdataalteracao,straplicacaoorigem,strlogin,biturgente,bitecvdretirs,intcodvendedor,inttpcomissao,fltcomissaovalor,fltcomissaopercent,fltcomissaopenaliz,fltcomissaovalorbase,bitcomissaodispliq,dtmcomissaodatadisp,bitivaincluido,bitregimevenda,intscposto,intscnumero,fltinftotalartigos,fltinftotallinhas,fltinftotalqtd,flttotalmercadoriasiva,flttotalmercadoriaciva,flttotaldescontossiva,flttotaldescontosciva,flttotaldescontosfinsiva,flttotaldescontosfinciva,flttotaloutrossiva,flttotaloutrosciva,flttotaliec,intivacodtaxa1,intivacodtaxa2,intivacodtaxa3,intivacodtaxa4,intivacodtaxa5,intivacodtaxa6,fltivataxa1,fltivataxa2,fltivataxa3,fltivataxa4,fltivataxa5,fltivataxa6,fltivaincidencia1,fltivaincidencia2,fltivaincidencia3,fltivaincidencia4,fltivaincidencia5,fltivaincidencia6,fltivavalor1,fltivavalor2,fltivavalor3,fltivavalor4,fltivavalor5,fltivavalor6,flttotaliva,fltirstaxa,fltirsincidencia,fltirsvalorretido,flttotalacertos,fltsubtotal,flttotal,flttotalpagamentos,flttroco,fltsinaldeposito,fltsinaldepositopend,inttpcomissaodescontos,bitimportarparafo,bitarrimpostos,bitEVLiquidoComEcovalor,fltEVTotalPilhas,fltEVTotalPneus,fltEVTotalOleos,fltEVTotalREEE,fltEVTotalDAutor,fltEVTotalNaoDefinido,fltEVTotal,bitEVEntidadeIsenta,strAbrevMoedaPagTroco,fltCambioPagTroco,fltTrocoMoedaDoc,dtmDataEntregaCab,strHoraEntregaCab,fltTotalValorValeDescontoSIVA,fltTotalValorValeDescontoCIVA,intLinhaPreco,dtmDataEstado,bitUpdateIntegrador,bitQuotation,intTaxTypeCalculation,fltTotalToPay,strMotivoIsencao,str1MotivoIsencao,strLoginCriacao,strLoginEstado,dtmDataAlteracaoEstado, strECVDNumContrib,strECVDNome,strECVDMorada,strECVDCodPostal,strECVDTelefone,strECVDLocalidade) VALUES ( '"
							+ abrevDoc + " " + exercicio + "/" + numero + "','1','" + abrevDoc + "','" + exercicio + "'," + numero + ",'" + numero + "','"
							+ data + "','" + hora + "',0,0,'" + codEntidade + "'," + direccao + ",0,0," + Modaliade + ",'" + data + "','"
							+ data + "',0,0,'1','EUR',1,'" + dataHora + "','" + dataHora + "','ENCP','admin',0,0,"
							+ LoginActivity.dbvendedor + ",0,0,0,0,0,0,'" + data + "',0,0,0,0,1,1," + qtd + "," + precoUnitario
							+ "*" + qtd + "," + precoCIva + "*" + qtd + ",(" + precoUnitario + "*" + qtd + "-" + valorLiquido + "),(" + precoCIva + "*"
							+ qtd + "-" + valorTotal + "),0,0,0,0,0," + codTaxa1 + "," + codTaxa2 + "," + codTaxa3 + "," + codTaxa4 + ",-1,-1," + taxa1
							+ "," + taxa2 + "," + taxa3 + "," + taxa4 + ",0,0," + incidencia1 + "," + incidencia2 + "," + incidencia3 + "," + incidencia4
							+ ",0,0," + valorIva1 + "," + valorIva2 + "," + valorIva3 + "," + valorIva4 + ",0,0," + valorIva + ",0,0,0,0," + valorLiquido
							+ "," + valorTotal + ",0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,'EUR',1,0,'" + data + "','01:00',0,0,0,'"
							+ data + "',0,1,0," + valorTotal + ",'','','admin','admin','" + dataHora + "','" + numContrib + "','" + nomeCliente
							+ "','" + morada + "','" + codPostal + "','','" + localidade + "'); ";
				}
				Log.e("Log", "Testar o Lin");
				if (LoginActivity.dbconnector.startsWith("eticadata")) {
					// A line whose article code is "*" with quantity "0" is stored as a text-only
					// line of type 0 carrying just the description and label count. Any other line
					// becomes an article line of type 5.
					if (codArtigo.trim().equals("*") && qtd.trim().equals("0")) {
						// The line number is computed by the server as the document's highest line
						// number plus one, so the first line of a new document gets 1.
						String sqlLinha = "INSERT INTO Mov_Encomenda_Lin (strcodseccao,strabrevtpdoc,strcodexercicio,intnumero,intnumlinha,intTpLinha,fltQuantidade,fltTaxaIVA,strDescArtigo,intNumeroEtiquetas) VALUES ('1','"
								+ abrevDoc + "','" + exercicio + "','" + numero
								+ "',(Select COALESCE(MAX(intnumlinha),0)+1 from Mov_Encomenda_Lin where strcodseccao='1' and strabrevtpdoc='"
								+ abrevDoc + "' and strcodexercicio='" + exercicio + "' and intnumero='" + numero + "'),0,0,0,'" + descArtigo
								+ "','" + numEtiquetas + "')";
					} else {
						// The warehouse is null for articles flagged bitNaoMovStk=1 and otherwise
						// the store from LoginActivity.loja. intnumlinhaReserva counts only lines
						// with a non-empty article code. Pending quantity starts equal to the
						// ordered quantity, and cancelled and satisfied quantities start at zero.
						String sqlLinha = "INSERT INTO Mov_Encomenda_Lin (strCodArmazem,strcodseccao,strabrevtpdoc,strcodexercicio,intnumero,intnumlinha,intTpLinha,strCodArtigo,strDescArtigo,fltQuantidade,fltQuantidadePend,fltQuantidadeAnul,fltQuantidadeSatisf,intnumlinhaReserva,fltQtdReservarStk,fltPrecoUnitario,fltCustoUnitario,dtmDataEntrega,intTpMargem,fltMargemMinima,intTipoAssociacao,intLinhaAssociacao,intLinhaReferencia,bitSujeitoRetIRS,fltMedidaQtd,fltMedida1,fltMedida2,fltMedida3,fltAnulMedida1,fltAnulMedida2,fltAnulMedida3,bitTransferencia,intEmbalagens,fltDesconto1,fltDesconto2,fltDesconto3,fltDescontoValorUnit,fltDescontoValor,fltValorLiquido,intCodTaxaIVA,fltTaxaIVA,fltIECGrau,fltIECVolume,fltIECTaxa,fltIECValor,fltComissaoPerc,fltComissaoValor,fltComissaoLinha,fltValorMercadoriaCIVA,fltValorMercadoriaSIVA,fltValorDescontosCIVA,fltValorDescontosSIVA,fltValorDescontosFinCIVA,fltValorDescontosFinSIVA,fltValorAPagar,fltQtdReservarEncCmp,fltQtdReservarEncVnd,intIntraCodRegiao,intEdicao,intTpPromocao,bitEscaloes,fltQtdOferta,intIdOferta,bitComArtigoOferta,dtmDataDevol,bitSujeitoIEC,fltIntraPesoLiquido,bitEVSujeito,fltEVUnitPilhas,fltEVUnitPneus,fltEVUnitOleos,fltEVUnitREEE,fltEVUnitDAutor,fltEVParcialDAutor,fltEVPercDAutor,fltEVUnitNaoDefinido,fltEVParcialNaoDefinido,fltEVPercNaoDefinido,fltEVTotal,strHoraEntrega,fltPesoLiquidoTotal,fltValorValeDescontoSIVA,fltValorValeDescontoCIVA,intNumeroEtiquetas,strMotivoIsencaoIVA,strCodOficialMotIVAIsencao) VALUES ((SELECT CASE WHEN bitNaoMovStk=1 THEN null ELSE '"
								+ LoginActivity.loja
								+ "' END FROM Tbl_Gce_Artigos  WITH (NOLOCK) WHERE Tbl_Gce_Artigos.strCodigo = '" + codArtigo
								+ "'),'1','" + abrevDoc + "','" + exercicio + "'," + numero
								+ ",(Select COALESCE(MAX(intnumlinha),0)+1 from Mov_Encomenda_Lin where strcodseccao='1' and strabrevtpdoc='"
								+ abrevDoc + "' and strcodexercicio='" + exercicio + "' and intnumero='" + numero + "'),5,'" + codArtigo
								+ "','" + descArtigo + "'," + qtd + "," + qtd
								+ ",0,0,(Select COALESCE(MAX(intnumlinha),0)+1 from Mov_Encomenda_Lin where strcodseccao='1' and strabrevtpdoc='"
								+ abrevDoc + "' and strcodexercicio='" + exercicio + "' and intnumero='" + numero
								+ "' and strcodartigo!=''),0," + precoUnitario + "," + custoUnitario + ",'" + dataEntrega
								+ "',0,0,0,0,0,0,0,0,0,0,0,0,0,0,0," + desconto1 + ",0,0,0,0," + valorLiquido + "," + codTaxaIva + "," + taxaIva
								+ ",0,0,0,0,0,0,0," + precoCIva + "*" + qtd + "," + precoUnitario + "*" + qtd + ",(" + precoCIva + "*" + qtd
								+ "-" + valorTotal + "),(" + precoUnitario + "*" + qtd + "-" + valorLiquido + "),0,0," + valorTotal
								+ ",0,0,0,0,0,0,0,0,0,'1900-01-01 00:00:00',0,0,0,0,0,0,0,0,0,0,0,0,0,0,'01:00',0,0,0,'"
								+ numEtiquetas + "','','')";
						// The batch reads the document's current highest line into @linha and the
						// next association id into @linhaass. It then loops a T-SQL cursor over
						// the article's associated codes. On each pass it marks line @linha as
						// association type 1 with that id and inserts a type-2 child line. The
						// child has quantity fltFactor times the parent quantity and zero prices.
						// Because @linha is the highest line when the batch starts, the batch must
						// run after the parent line's insert, or a different line would be marked
						// as the parent.
						String sqlAssociados = "DECLARE @artigoass VARCHAR(30) ; DECLARE @linha as int=0; DECLARE @linhaass as int=0;Select @linha=COALESCE(MAX(intnumlinha),0),@linhaass=COALESCE(MAX(intLinhaAssociacao),0)+1 from Mov_Encomenda_Lin where strcodseccao='1' and strabrevtpdoc='"
								+ abrevDoc + "' and strcodexercicio='" + exercicio + "' and intnumero='" + numero
								+ "'; Declare c Cursor For select strCodArtigoAssoc From Tbl_Gce_ArtigosAssociados where strCodArtigo='"
								+ codArtigo
								+ "';Open c; Fetch next From c into @artigoass; While @@Fetch_Status=0 Begin; Update Mov_Encomenda_Lin set intLinhaAssociacao=@linhaass, intTipoAssociacao=1 where strcodseccao='1' and strabrevtpdoc='"
								+ abrevDoc + "' and strcodexercicio='" + exercicio + "' and intnumero='" + numero
								+ "' and intnumlinha=@linha ; INSERT INTO Mov_Encomenda_Lin (strCodArmazem,strcodseccao,strabrevtpdoc,strcodexercicio,intnumero,intnumlinha,intTpLinha,strCodArtigo,strDescArtigo,fltQuantidade,fltQuantidadePend,fltQuantidadeAnul,fltQuantidadeSatisf,intnumlinhaReserva,fltQtdReservarStk,fltPrecoUnitario,fltCustoUnitario,dtmDataEntrega,intTpMargem,fltMargemMinima,intTipoAssociacao,intLinhaAssociacao,intLinhaReferencia,bitSujeitoRetIRS,fltMedidaQtd,fltMedida1,fltMedida2,fltMedida3,fltAnulMedida1,fltAnulMedida2,fltAnulMedida3,bitTransferencia,intEmbalagens,fltDesconto1,fltDesconto2,fltDesconto3,fltDescontoValorUnit,fltDescontoValor,fltValorLiquido,intCodTaxaIVA,fltTaxaIVA,fltIECGrau,fltIECVolume,fltIECTaxa,fltIECValor,fltComissaoPerc,fltComissaoValor,fltComissaoLinha,fltValorMercadoriaCIVA,fltValorMercadoriaSIVA,fltValorDescontosCIVA,fltValorDescontosSIVA,fltValorDescontosFinCIVA,fltValorDescontosFinSIVA,fltValorAPagar,fltQtdReservarEncCmp,fltQtdReservarEncVnd,intIntraCodRegiao,intEdicao,intTpPromocao,bitEscaloes,fltQtdOferta,intIdOferta,bitComArtigoOferta,dtmDataDevol,bitSujeitoIEC,fltIntraPesoLiquido,bitEVSujeito,fltEVUnitPilhas,fltEVUnitPneus,fltEVUnitOleos,fltEVUnitREEE,fltEVUnitDAutor,fltEVParcialDAutor,fltEVPercDAutor,fltEVUnitNaoDefinido,fltEVParcialNaoDefinido,fltEVPercNaoDefinido,fltEVTotal,strHoraEntrega,fltPesoLiquidoTotal,fltValorValeDescontoSIVA,fltValorValeDescontoCIVA,intNumeroEtiquetas,strMotivoIsencaoIVA,strCodOficialMotIVAIsencao) VALUES ((SELECT CASE WHEN bitNaoMovStk=1 THEN null ELSE '"
								+ LoginActivity.loja
								+ "' END FROM Tbl_Gce_Artigos  WITH (NOLOCK) WHERE Tbl_Gce_Artigos.strCodigo = @artigoass),'1','"
								+ abrevDoc + "','" + exercicio + "'," + numero
								+ ",(Select COALESCE(MAX(intnumlinha),0)+1 from Mov_Encomenda_Lin where strcodseccao='1' and strabrevtpdoc='"
								+ abrevDoc + "' and strcodexercicio='" + exercicio + "' and intnumero='" + numero
								+ "'),5,@artigoass,(select strdescricao from Tbl_Gce_Artigos where strCodigo=@artigoass),(select fltFactor From Tbl_Gce_ArtigosAssociados where strCodArtigo='"
								+ codArtigo + "' and strCodArtigoAssoc=@artigoass)*" + qtd
								+ ",(select fltFactor From Tbl_Gce_ArtigosAssociados where strCodArtigo='" + codArtigo
								+ "' and strCodArtigoAssoc=@artigoass)*" + qtd
								+ ",0,0,(Select COALESCE(MAX(intnumlinha),0)+1 from Mov_Encomenda_Lin where strcodseccao='1' and strabrevtpdoc='"
								+ abrevDoc + "' and strcodexercicio='" + exercicio + "' and intnumero='" + numero
								+ "' and strcodartigo!=''),0,0,0,'" + dataEntrega
								+ "',0,0,2,@linhaass,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0," + codTaxaIva + "," + taxaIva
								+ ",0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,'1900-01-01 00:00:00',0,0,0,0,0,0,0,0,0,0,0,0,0,0,'01:00',0,0,0,0,'',''); Fetch next From c into @artigoass; End; Close c; Deallocate c; ";
					}
				}
			}while (rows.moveToNext());

			// After the loop, abrevDoc holds the last row's document type. The procedure runs only
			// if it exists, receiving section '1', that type, the series from
			// LoginActivity.dbserie and the first row's order number. When the cursor has no rows,
			// this statement is never built.
			String sqlAtualiza = "IF OBJECT_ID ('CG_ATUALIZA_ENC', 'P') IS NOT NULL\nbegin\nexec CG_ATUALIZA_ENC '1','" + abrevDoc
					+ "','" + LoginActivity.dbserie + "'," + primeiroNumero + "\nend\n";
		}

	}

}
