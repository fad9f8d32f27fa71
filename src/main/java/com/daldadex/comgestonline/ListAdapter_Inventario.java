/*
 * Binds each entry of the static list ArmazemInventarioActivity.modelArrayList to an inventory row
 * that shows product fields and a quantity editor. The plus and minus buttons and the quantity
 * field's focus loss all write the new quantity into the model entry and, through
 * DatabaseHandler.updatelinhaInv keyed by the entry's pid, into the database. LoginActivity.cortam
 * decides which pair of model attributes fills the two extra text fields. Focus loss reuses the
 * plus button's click path, with the holder's igual flag set so the typed value is saved without
 * being incremented.
 */
package com.daldadex.comgestonline;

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

public class ListAdapter_Inventario extends BaseAdapter {

    /**
     * Shared instance from DatabaseHandler.getInstance; it receives every quantity write made from
     * a row.
     */
    DatabaseHandler db;
    private Context context;

    public ListAdapter_Inventario(Context context) {
        this.db = DatabaseHandler.getInstance(context);
        this.context = context;
    }

    /**
     * All rows share one view type; every bind resets the row's text, tags and listeners, so a
     * recycled view always shows the row it is bound to.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Always 0, the only view type.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Count and items are read from the activity's static list on each call; the adapter keeps no
     * copy of its own.
     */
    @Override
    public int getCount() {
        return ArmazemInventarioActivity.modelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return ArmazemInventarioActivity.modelArrayList.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder finalHolder;

        // Views are inflated only when there is no recycled view. The holder caches the view
        // lookups and is stored as the view's tag for reuse.
        if (convertView == null) {

            finalHolder = new ViewHolder();

            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root, attachToRoot is ignored and the inflated view is returned
            // unattached.
            convertView = mInflater.inflate(R.layout.list_item_inv, null, true);

            finalHolder.layqnt = (LinearLayout) convertView.findViewById(R.id.layqnt);
            // Visibility of the quantity panel and the image is set once here, at inflation, not
            // on each bind.
            finalHolder.layqnt.setVisibility(View.VISIBLE);

            finalHolder.image = (ImageView) convertView.findViewById(R.id.fotop);
            finalHolder.image.setVisibility(View.GONE);

            finalHolder.pid = (TextView) convertView.findViewById(R.id.pid);
            finalHolder.ref = (TextView) convertView.findViewById(R.id.ref);
            finalHolder.name = (TextView) convertView.findViewById(R.id.name);
            finalHolder.price = (TextView) convertView.findViewById(R.id.price);
            finalHolder.stk = (TextView) convertView.findViewById(R.id.stk);
            finalHolder.cst = (TextView) convertView.findViewById(R.id.cst);

            finalHolder.inputQnt = (EditText) convertView.findViewById(R.id.inputQnt);

            finalHolder.btnMais = (Button) convertView.findViewById(R.id.btnMais);
            finalHolder.btnMenos = (Button) convertView.findViewById(R.id.btnMenos);

            finalHolder.val1 = (TextView) convertView.findViewById(R.id.val1);
            finalHolder.val2 = (TextView) convertView.findViewById(R.id.val2);

            convertView.setTag(finalHolder);
        }
        else {
            finalHolder = (ViewHolder) convertView.getTag();
        }

        // Every field is set again from the model at this position, so a recycled view never keeps
        // the previous row's values.
        finalHolder.pid.setText(ArmazemInventarioActivity.modelArrayList.get(position).getpid());
        finalHolder.ref.setText(ArmazemInventarioActivity.modelArrayList.get(position).getRef());
        finalHolder.name.setText(ArmazemInventarioActivity.modelArrayList.get(position).getname());
        finalHolder.price.setText(String.valueOf(ArmazemInventarioActivity.modelArrayList.get(position).getPrice()));
        finalHolder.stk.setText(ArmazemInventarioActivity.modelArrayList.get(position).getstk());
        finalHolder.inputQnt.setText(String.valueOf(ArmazemInventarioActivity.modelArrayList.get(position).getinputQnt()));
        finalHolder.cst.setText(ArmazemInventarioActivity.modelArrayList.get(position).getCst());

        // A cortam starting with "S" fills val1 and val2 from getCor and getTamanho; any other
        // value uses getLote and getValidade.
        if (LoginActivity.cortam.startsWith("S")){

            finalHolder.val1.setText(ArmazemInventarioActivity.modelArrayList.get(position).getCor());
            finalHolder.val2.setText(ArmazemInventarioActivity.modelArrayList.get(position).getTamanho());

        }else{

            finalHolder.val1.setText(ArmazemInventarioActivity.modelArrayList.get(position).getLote());
            finalHolder.val2.setText(ArmazemInventarioActivity.modelArrayList.get(position).getValidade());

        }

        // The row view and position are stored as tags and read back at click time. Each bind
        // overwrites them, so a click acts on the row the view currently shows.
        finalHolder.btnMais.setTag(R.integer.btnMais_view, convertView);
        finalHolder.btnMais.setTag(R.integer.btnMais_pos, position);
        finalHolder.btnMais.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                View tempview = (View) finalHolder.btnMais.getTag(R.integer.btnMais_view);
                EditText tv = (EditText) tempview.findViewById(R.id.inputQnt);
                Integer pos = (Integer) finalHolder.btnMais.getTag(R.integer.btnMais_pos);
                // Normally the quantity goes up by one: a field holding "4" becomes 5. With igual
                // at 1 the typed value is saved as-is, so "4" stays 4. Text that does not parse,
                // such as an empty field, makes the click return without touching the field, the
                // model or the database.
                int qnt = 0;
                try {
                    if (finalHolder.igual==1) {
                        qnt = Integer.parseInt(tv.getText().toString()) ;
                    }else{
                        qnt = Integer.parseInt(tv.getText().toString()) + 1;
                    }
                } catch (NumberFormatException e) {
                    return;
                }
                tv.setText(String.valueOf(qnt));

                // The model entry is updated before the database so that a later rebind shows the
                // new value. The database receives the quantity as a string.
                ArmazemInventarioActivity.modelArrayList.get(pos).setinputQnt(qnt);

                db.updatelinhaInv(ArmazemInventarioActivity.modelArrayList.get(pos).getpid(), String.valueOf(qnt));
            }

        });


        finalHolder.btnMenos.setTag(R.integer.btnMenos_view, convertView);
        finalHolder.btnMenos.setTag(R.integer.btnMenos_pos, position);
        finalHolder.btnMenos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                View tempview = (View) finalHolder.btnMenos.getTag(R.integer.btnMenos_view);
                EditText tv = (EditText) tempview.findViewById(R.id.inputQnt);
                Integer pos = (Integer) finalHolder.btnMenos.getTag(R.integer.btnMenos_pos);
                int atual;
                try {
                    atual = Integer.parseInt(tv.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // This button never takes the quantity below zero. "1" becomes 0, while "0" stays
                // and nothing is written.
                if (atual>0) {
                    int qnt = atual - 1;
                    tv.setText(String.valueOf(qnt));

                    ArmazemInventarioActivity.modelArrayList.get(pos).setinputQnt(qnt);

                    db.updatelinhaInv(ArmazemInventarioActivity.modelArrayList.get(pos).getpid(), String.valueOf(qnt));
                }
            }

        });

        finalHolder.inputQnt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // on leaving the field, save the typed quantity without incrementing it
                if (!hasFocus) {
                    // performClick runs the plus listener synchronously, so igual is 1 only for
                    // this save. Resetting it to 0 makes later real clicks increment again.
                    finalHolder.igual = 1;
                    finalHolder.btnMais.performClick();
                    finalHolder.igual = 0;
                }
                // Selecting all text on focus lets typing replace the old quantity.
                if (hasFocus) finalHolder.inputQnt.selectAll();
            }
        });

        return convertView;
    }


    /**
     * Caches one row's views together with that row's igual flag, so a focus-loss save affects
     * only that row.
     */
    private class ViewHolder {

        protected Button btnMais, btnMenos;

        private ImageView image;

        private LinearLayout layqnt;

        private TextView pid, ref, name, price, stk, val1, val2, cst;

        private EditText inputQnt;

        /**
         * 0 for a normal plus click; 1 only while a focus-loss save is running.
         */
        private int igual = 0;
    }


}
