/*
 * Shows the products held in the static AllProductsCorTamActivity.modelArrayList, one inflated row
 * per entry, with fixed visibility set once and product fields rebound on every call. The + and −
 * buttons carry the row view and position as tags, change the quantity field and write the new
 * value back to the list entry with setinputQnt. When the quantity field loses focus, the adapter
 * raises the holder's igual flag, fires a + click so the typed value is parsed and stored without
 * being incremented, then lowers the flag again.
 */
package com.daldadex.comgestonline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldadex.comgestonline.AllProductsCorTamActivity;
import com.daldadex.comgestonline.R;

public class ListAdapterCorTamQnt extends BaseAdapter {
	/**
	 * Used only to obtain the layout inflater when a new row must be built.
	 */
	private Context context;

	/**
	 * Cached child views of one row, stored as the row's tag so recycled rows skip the
	 * findViewById lookups.
	 */
	private class ViewHolder {
		private LinearLayout layqnt;
		private ImageView image; //Foto
		protected Button btnMais; // Botão +
		protected Button btnMenos; // Botão -
		private TextView tqntpenfor; // texto de Quantidade Pendente Fornecedor
		private TextView qntpenfor; // Quantidade Pendente Fornecedor
		private TextView pid; //id
		private TextView name; //Name
		private TextView price; //Preço
		private TextView stk; //Stock Disponivel
		private EditText inputQnt; //Quantidade
		private TextView dsc; //Desconto
		private TextView iva; //Iva.Des
		private TextView ivacod; //Iva.Cod
		private TextView cst; //Preço Compra
		/**
		 * 0 makes the + handler add one; 1 makes it only re-read and store the typed value; it is
		 * 1 only for the duration of the performClick in the focus listener.
		 */
		private int igual = 0;
	};

	public ListAdapterCorTamQnt(Context context) {
		this.context = context;
	}

	@Override
	public int getViewTypeCount() {
		// All rows share a single view type; getView rebinds every field of a recycled view.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {

		return 0;
	}

	@Override
	public int getCount() {
		// Row count follows the static list directly, so it reflects the list's size at the moment
		// the list view asks.
		return AllProductsCorTamActivity.modelArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return AllProductsCorTamActivity.modelArrayList.get(position);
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
		// A new row is inflated only when no recycled view is offered; the visibility settings
		// below are applied only here, and recycled rows keep them.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.list_item, null, true);
			
			//Linear Layout para se visivel ou invisivel
			viewHolder.layqnt = (LinearLayout) convertView.findViewById(R.id.layqnt);
			viewHolder.layqnt.setVisibility(View.VISIBLE);
			
			//Imagem
			viewHolder.image = (ImageView) convertView.findViewById(R.id.fotop);
			viewHolder.image.setVisibility(View.GONE);

			//Pendentes de Fornecedor
			viewHolder.tqntpenfor = (TextView) convertView.findViewById(R.id.tqntpenfor);
			viewHolder.tqntpenfor.setVisibility(View.GONE); 
			viewHolder.qntpenfor = (TextView) convertView.findViewById(R.id.qntpenfor);
			viewHolder.qntpenfor.setVisibility(View.GONE); 
			
			//dados do produto/artigo
			viewHolder.pid = (TextView) convertView.findViewById(R.id.pid);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.stk = (TextView) convertView.findViewById(R.id.stk);
			viewHolder.dsc = (TextView) convertView.findViewById(R.id.dsc);
			viewHolder.iva = (TextView) convertView.findViewById(R.id.iva);
			viewHolder.ivacod = (TextView) convertView.findViewById(R.id.ivacod);
			viewHolder.cst = (TextView) convertView.findViewById(R.id.cst);
			
			//Quantidade e botoes de add e rem
			viewHolder.inputQnt = (EditText) convertView.findViewById(R.id.inputQnt);
			viewHolder.btnMais = (Button)convertView.findViewById(R.id.btnMais);
			viewHolder.btnMenos = (Button)convertView.findViewById(R.id.btnMenos);

			// Stores the holder so the recycled branch below recovers the same cached views.
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}
		//Mostra os dados do modelArrayList produto/artigo
		viewHolder.pid.setText(AllProductsCorTamActivity.modelArrayList.get(position).getpid());
		viewHolder.name.setText(AllProductsCorTamActivity.modelArrayList.get(position).getname());
		viewHolder.price.setText(String.valueOf(AllProductsCorTamActivity.modelArrayList.get(position).getPrice()));
		viewHolder.stk.setText(AllProductsCorTamActivity.modelArrayList.get(position).getstk());
		// The field shows the list's stored quantity, so a typed value survives scrolling only
		// once a handler has written it back with setinputQnt.
		viewHolder.inputQnt.setText(String.valueOf(AllProductsCorTamActivity.modelArrayList.get(position).getinputQnt()));

		viewHolder.dsc.setText(AllProductsCorTamActivity.modelArrayList.get(position).getDsc());
		viewHolder.iva.setText(AllProductsCorTamActivity.modelArrayList.get(position).getIva());
		viewHolder.ivacod.setText(AllProductsCorTamActivity.modelArrayList.get(position).getIvacod());
		viewHolder.cst.setText(AllProductsCorTamActivity.modelArrayList.get(position).getCst());
		
		// Botão adicionar
		viewHolder.btnMais.setTag(R.integer.btnMais_view, convertView);
		viewHolder.btnMais.setTag(R.integer.btnMais_pos, position);
		// Final copy of the holder, captured by the anonymous listeners below; the listeners are
		// replaced on each call.
		holder = viewHolder;
		viewHolder.btnMais.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText quantidade = (EditText) ((View) holder.btnMais.getTag(R.integer.btnMais_view)).findViewById(R.id.inputQnt);
				int qnt = 0;
				Integer posicao = (Integer) holder.btnMais.getTag(R.integer.btnMais_pos);

				// igual == 1: so confirma o valor escrito, sem incrementar
				if ( holder.igual==1 ){
					// A field that is empty or does not hold a whole number counts as 0.
					qnt = lerQuantidade(quantidade);
				}else{
					// A field reading "7" becomes 8; an empty or non-numeric field reads 0 and
					// becomes 1.
					qnt = lerQuantidade(quantidade) + 1;
				}
				quantidade.setText(String.valueOf(qnt));
				// Writing back to the list entry keeps the new quantity when the row is recycled
				// or rebound.
				AllProductsCorTamActivity.modelArrayList.get(posicao).setinputQnt(qnt);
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

				// A value of 0 or below leaves everything unchanged, so the − button never takes
				// the quantity below 0; "3" becomes 2.
				if (lerQuantidade(quantidade) > 0) {
					int qnt = lerQuantidade(quantidade) - 1;
					quantidade.setText(String.valueOf(qnt));
					AllProductsCorTamActivity.modelArrayList.get(posicao).setinputQnt(qnt);
				}
			}
		});

		// onFocus default aqui
		viewHolder.inputQnt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// On focus loss the + handler runs synchronously with igual at 1, so a typed "12"
				// is stored as 12 rather than 13; igual then goes back to 0 for real clicks.
				if (hasFocus == false ) {
					holder.igual=1;
					holder.btnMais.performClick();
					holder.igual=0;
				}
				if (hasFocus) {
					// Selecting all text lets the next keystrokes replace the old quantity.
					holder.inputQnt.selectAll();
				}
			}
		});
		return convertView;
	}

	/**
	 * Parses without trimming, so " 5", "", "abc" or a value beyond the int range all read as 0.
	 */
	private int lerQuantidade(EditText campo) {
		try {
			return Integer.parseInt(campo.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
