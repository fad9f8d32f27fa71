/*
 * Family rows are bound to text items. A click builds the POS product query with the family filter
 * and reruns it through DatabaseHandler. The result goes into a new PosProductAdapter on the
 * product RecyclerView, or the empty-state views are shown instead. The filter is kept in the
 * static MainScreenActivity.filtrofamilia, and the query is kept in DatabaseHandler.myquery, so
 * both outlast the click.
 */
package com.daldadex.comgestonline.adapter;

import android.content.Context;
import android.database.DatabaseUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.R;

import java.util.HashMap;
import java.util.List;

/**
 * POS category strip: one entry per family (rows of tabfam, keys pidfam and namefam). A click
 * sets MainScreenActivity.filtrofamilia to that family and reloads the product grid of the POS
 * screen, or shows its "no products" picture and text when the family has none.
 */
public class ProductCategoryAdapter extends RecyclerView.Adapter<ProductCategoryAdapter.MyViewHolder> {
	private List<HashMap<String, String>> categoryData;
	private Context context;
	/**
	 * This is the product grid that a click refills, not the list that shows these categories.
	 */
	private RecyclerView recyclerView;
	private ImageView imgNoProduct;
	private TextView txtNoProducts;

	public ProductCategoryAdapter(Context context, List<HashMap<String, String>> categoryData, RecyclerView recyclerView,
			ImageView imgNoProduct, TextView txtNoProducts) {
		this.context = context;
		this.categoryData = categoryData;
		this.recyclerView = recyclerView;
		this.imgNoProduct = imgNoProduct;
		this.txtNoProducts = txtNoProducts;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pos_category_item, parent, false);
		return new MyViewHolder(view);
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		TextView txtCategoryName;

		public MyViewHolder(View view) {
			super(view);
			txtCategoryName = (TextView) view.findViewById(R.id.txt_category_name);
		}
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// The listener is set again on every bind, so a click always uses the family of the row
		// currently bound to this holder.
		final String pidfam = categoryData.get(position).get("pidfam");
		final String namefam = categoryData.get(position).get("namefam");
		holder.txtCategoryName.setText(namefam);

		holder.txtCategoryName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sqlEscapeString quotes the id, so family 07 gives " and artfam = '07' ". The
				// query built next appends this filter after the inactive-row check and before the
				// current filtroartigo, so an active article filter still applies inside the
				// chosen family.
				MainScreenActivity.filtrofamilia = " and artfam = " + DatabaseUtils.sqlEscapeString(pidfam) + " ";

				// same product query as PosActivity
				DatabaseHandler.myquery = "SELECT pidart,artdcr,artcod,artfam,artobs,artcst,artven as prcciva,artfor,'',artqnt,'CX',artcxa,artsiva as prcsiva, artpencli, artpenfor, artiva, artivatax, artcst FROM tabart WHERE dbprofile=" + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and CAST(tabart.inativo as REAL)=0 " + MainScreenActivity.filtrofamilia + MainScreenActivity.filtroartigo + " order by artdcr ";
				List productList = DatabaseHandler.getInstance(context).getTabProducts("");

				// With no products, the grid is hidden and the not_found picture and text are
				// shown. The else branch reverses all three visibilities.
				if (productList.isEmpty()) {
					recyclerView.setVisibility(View.GONE);
					imgNoProduct.setVisibility(View.VISIBLE);
					imgNoProduct.setImageResource(R.drawable.not_found);
					txtNoProducts.setVisibility(View.VISIBLE);
				} else {
					recyclerView.setVisibility(View.VISIBLE);
					imgNoProduct.setVisibility(View.GONE);
					txtNoProducts.setVisibility(View.GONE);

					// Each click sets a new adapter built on the fresh list rather than updating
					// the old one.
					recyclerView.setAdapter(new PosProductAdapter(context, productList));
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// There is one category item per family row.
		return categoryData.size();
	}
}
