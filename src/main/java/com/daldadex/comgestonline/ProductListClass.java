/*
 * Holds one row's article data exactly as the constructor received it, all as text except
 * inputQnt, with no parsing or checks. After construction only contagem and inputQnt can change;
 * every other field is read-only through its getter.
 */
package com.daldadex.comgestonline;

/**
 * Row model of the quantity-entry lists (articles by colour/size, inventory); inputQnt holds the
 * quantity typed on the row and starts at 0.
 */
public class ProductListClass {
	private String pid;
	private String name;
	private String price;
	private String stk;
	private String dsc;
	private String iva;
	private String ivacod;
	private String cst;
	private String ref;
	private String cor;
	private String tamanho;
	private String lote;
	private String validade;
	private String contagem;
	private int inputQnt = 0;

	/**
	 * The fourteen string arguments are positional, in field order; swapping two of them still
	 * compiles and silently puts a value in the wrong field.
	 */
	public ProductListClass(String pid, String name, String price, String stk, String dsc, String iva, String ivacod,
			String cst, String ref, String cor, String tamanho, String lote, String validade, String contagem) {
		this.pid = pid;
		this.name = name;
		this.price = price;
		this.stk = stk;
		this.dsc = dsc;
		this.iva = iva;
		this.ivacod = ivacod;
		this.cst = cst;
		this.ref = ref;
		this.cor = cor;
		this.tamanho = tamanho;
		this.lote = lote;
		this.validade = validade;
		this.contagem = contagem;
	}

	public String getpid() {
		return pid;
	}

	public String getname() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getstk() {
		return stk;
	}

	public String getDsc() {
		return dsc;
	}

	public String getIva() {
		return iva;
	}

	public String getIvacod() {
		return ivacod;
	}

	public String getCst() {
		return cst;
	}

	public String getRef() {
		return ref;
	}

	public String getCor() {
		return cor;
	}

	public String getTamanho() {
		return tamanho;
	}

	public String getLote() {
		return lote;
	}

	public String getValidade() {
		return validade;
	}

	public String getContagem() {
		return contagem;
	}

	/**
	 * contagem is the only text field with a setter, so a row's count can be updated in place
	 * without rebuilding the row.
	 */
	public void setContagem(String contagem) {
		this.contagem = contagem;
	}

	public int getinputQnt() {
		return inputQnt;
	}

	/**
	 * No range check: zero, negative or any other int is stored as given.
	 */
	public void setinputQnt(int inputQnt) {
		this.inputQnt = inputQnt;
	}
}
