/*
 * Shows the inventory lines held in the static ArmazemInventarioActivity.modelArrayList, one row
 * per entry, and keeps each counted quantity in step between the row, the list entry and the
 * database. Rows are inflated once with view lookups cached in a ViewHolder; the + and − buttons
 * and field visibility depend on MainScreenActivity.invhidebut, and the colour/size versus
 * batch/expiry columns depend on LoginActivity.cortam. Each + or − click writes the new count to
 * the list entry as both inputQnt and contagem and calls updatelinhaInv with the line's pid. When
 * the quantity field loses focus, the igual flag makes a synthetic + click store the typed value
 * without adding one.
 */
package com.daldadex.comgestonline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldadex.comgestonline.Armazem.ArmazemInventarioActivity;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.R;

public class ListAdapter_Inventario extends BaseAdapter {
	private Context context;
	/**
	 * Shared DatabaseHandler instance, used by the button handlers to persist each counted
	 * quantity.
	 */
	DatabaseHandler db;

	private class ViewHolder {
		private LinearLayout layqnt;
		private ImageView image; //Foto
		protected Button btnMais; // Botão +
		protected Button btnMenos; // Botão -
		private TextView pid; //id do produto
		private TextView ref; //Referência
		private TextView name; //Name
		private TextView price; //Preço
		private TextView stk; //Stock Disponivel
		private EditText inputQnt; //Quantidade
		private TextView val1; //Cor ou Lote
		private TextView val2; //Tamanho ou validade
		private TextView tx1; //Cor ou Lote
		private TextView tx2; //Tamanho ou validade
		private TextView cst; //Preço Inventario
		private EditText contagem; //Quantidade contada
		/**
		 * 0 makes + add one; 1 makes it only store the typed value; it is 1 only around the
		 * performClick in the focus listener.
		 */
		private int igual = 0;
	};

	public ListAdapter_Inventario(Context context) {
		this.context = context;
		db = DatabaseHandler.getInstance(this.context);
	}

	@Override
	public int getViewTypeCount() {
		// All rows share one view type; every field and tag is rebound on each getView call.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {

		return 0;
	}

	/**
	 * Trims before parsing, so " 5" reads 5, while "", "abc" or a value beyond the int range read
	 * 0.
	 */
	private static int lerQnt(EditText campo) {
		try {
			return Integer.parseInt(campo.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public int getCount() {
		// The row count tracks the static list's current size.
		return ArmazemInventarioActivity.modelArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return ArmazemInventarioActivity.modelArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		final ViewHolder holder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated with a null parent only when no recycled view is available; everything in
			// this branch runs once per row view.
			convertView = inflater.inflate(R.layout.list_item_inv, null, true);
			viewHolder.layqnt = (LinearLayout) convertView.findViewById(R.id.layqnt);

			//Imagem
			viewHolder.image = (ImageView) convertView.findViewById(R.id.fotop);
			viewHolder.image.setVisibility(View.GONE);
			
			//dados do produto/artigo
			viewHolder.pid = (TextView) convertView.findViewById(R.id.pid);
			viewHolder.ref = (TextView) convertView.findViewById(R.id.ref);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.stk = (TextView) convertView.findViewById(R.id.stk);
			viewHolder.cst = (TextView) convertView.findViewById(R.id.cst);

			//Quantidade e botoes de add e rem
			viewHolder.inputQnt = (EditText) convertView.findViewById(R.id.inputQnt);
			viewHolder.btnMais = (Button)convertView.findViewById(R.id.btnMais);
			viewHolder.btnMenos = (Button)convertView.findViewById(R.id.btnMenos);

			//cor e tamanho ou lote e validade
			viewHolder.val1 = (TextView) convertView.findViewById(R.id.val1);
			viewHolder.val2 = (TextView) convertView.findViewById(R.id.val2);
			viewHolder.tx1 = (TextView) convertView.findViewById(R.id.tx1);
			viewHolder.tx2 = (TextView) convertView.findViewById(R.id.tx2);

			//Quantidade de inventario
			viewHolder.contagem = (EditText) convertView.findViewById(R.id.inputQnt);
			
			// The flag is read only at inflation, so a later change to invhidebut affects only
			// rows built afterwards, not recycled ones.
			if ( MainScreenActivity.invhidebut == 0 ){
				viewHolder.layqnt.setVisibility(View.VISIBLE);
			} else {
				viewHolder.layqnt.setVisibility(View.GONE);
				viewHolder.btnMais.setVisibility(View.GONE);
				viewHolder.btnMenos.setVisibility(View.GONE);
			}

			// The holder kept as a tag is what the recycled branch reads back.
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}
		//Mostra os dados do modelArrayList produto/artigo
		viewHolder.pid.setText(ArmazemInventarioActivity.modelArrayList.get(position).getpid());
		viewHolder.ref.setText(ArmazemInventarioActivity.modelArrayList.get(position).getRef());
		viewHolder.name.setText(ArmazemInventarioActivity.modelArrayList.get(position).getname());
		viewHolder.price.setText(String.valueOf(ArmazemInventarioActivity.modelArrayList.get(position).getPrice()));
		viewHolder.stk.setText(ArmazemInventarioActivity.modelArrayList.get(position).getstk());
		viewHolder.inputQnt.setText(String.valueOf(ArmazemInventarioActivity.modelArrayList.get(position).getinputQnt()));
		// Because contagem and inputQnt are one view, this replaces the text set just above, and
		// the field ends up showing getContagem.
		viewHolder.contagem.setText(String.valueOf(ArmazemInventarioActivity.modelArrayList.get(position).getContagem()));
		viewHolder.cst.setText(ArmazemInventarioActivity.modelArrayList.get(position).getCst());
		// The colour is set on every bind, so every row's cst text uses it whether new or
		// recycled.
		viewHolder.cst.setTextColor(Color.parseColor("#ffc800"));
		
		// A cortam value starting with "S" shows colour and size with the labels "Cor" and "Tam";
		// any other value shows batch and expiry and leaves tx1 and tx2 with their layout text or
		// whatever an earlier bind set.
		if ( LoginActivity.cortam.startsWith("S") ){
			viewHolder.val1.setText(ArmazemInventarioActivity.modelArrayList.get(position).getCor());
			viewHolder.val2.setText(ArmazemInventarioActivity.modelArrayList.get(position).getTamanho());
			viewHolder.tx1.setText("Cor");
			viewHolder.tx2.setText("Tam");
		} else {
			viewHolder.val1.setText(ArmazemInventarioActivity.modelArrayList.get(position).getLote());
			viewHolder.val2.setText(ArmazemInventarioActivity.modelArrayList.get(position).getValidade());
		}
		
		// Botão adicionar
		viewHolder.btnMais.setTag(R.integer.btnMais_view, convertView);
		viewHolder.btnMais.setTag(R.integer.btnMais_pos, position);
		// Final copy captured by the listeners, which are replaced on each bind.
		holder = viewHolder;
		viewHolder.btnMais.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText quantidade = (EditText) ((View) holder.btnMais.getTag(R.integer.btnMais_view)).findViewById(R.id.inputQnt);
				int qnt = 0;
				Integer posicao = (Integer) holder.btnMais.getTag(R.integer.btnMais_pos);

				// igual == 1: so confirma o valor escrito, sem incrementar
				if ( holder.igual==1 ){
					// An empty or non-numeric field is read as 0.
					qnt = lerQnt(quantidade);
				}else{
					// "4" becomes 5; an empty field reads 0 and becomes 1.
					qnt = lerQnt(quantidade) + 1;
				}
				quantidade.setText(String.valueOf(qnt));
				// The list entry keeps the count both as an int and as a string, and the database
				// line keyed by pid gets the same string, so all three agree after each click.
				ArmazemInventarioActivity.modelArrayList.get(posicao).setinputQnt(qnt);
				ArmazemInventarioActivity.modelArrayList.get(posicao).setContagem(String.valueOf(qnt));
				db.updatelinhaInv(ArmazemInventarioActivity.modelArrayList.get(posicao).getpid(), String.valueOf(qnt));
			}

		});

		// Botão subtrair
		viewHolder.btnMenos.setTag(R.integer.btnMenos_view, convertView);
		viewHolder.btnMenos.setTag(R.integer.btnMenos_pos, position);
		viewHolder.btnMenos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText quantidade = (EditText) ((View) holder.btnMenos.getTag(R.integer.btnMenos_view)).findViewById(R.id.inputQnt);
				Integer posicao = (Integer) holder.btnMenos.getTag(R.integer.btnMenos_pos);

				// Counts of 0 or less are left alone, so − stops at 0 and does no database write;
				// "2" becomes 1 and is saved.
				if (lerQnt(quantidade) > 0) {
					int qnt = lerQnt(quantidade) - 1;
					quantidade.setText(String.valueOf(qnt));
					ArmazemInventarioActivity.modelArrayList.get(posicao).setinputQnt(qnt);
					ArmazemInventarioActivity.modelArrayList.get(posicao).setContagem(String.valueOf(qnt));
					db.updatelinhaInv(ArmazemInventarioActivity.modelArrayList.get(posicao).getpid(), String.valueOf(qnt));
				}
			}
		});

		// onFocus default aqui
		viewHolder.inputQnt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// On focus loss the + handler runs synchronously with igual at 1, saving a typed
				// "9" as 9 to the list and the database; igual then returns to 0.
				if (hasFocus == false ) {
					holder.igual=1;
					holder.btnMais.performClick();
					holder.igual=0;
				}
				if (hasFocus) {
					// Selecting all text lets the user overwrite the count directly.
					holder.inputQnt.selectAll();
				}
			}
		});
		return convertView;
	}

}
