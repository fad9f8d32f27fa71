/*
 * Shows products as cards in a RecyclerView and turns a tap on a card's add button into a new
 * order line stored through DatabaseHandler. Each row is a map of string fields; onBindViewHolder
 * reads them, fills the holder's views and attaches two listeners: the card plays a sound and the
 * button builds the order-line map. Tax mode, series, seller and profile come from static fields
 * on LoginActivity, so they must be set before rows are bound or the button is pressed. The next
 * line number is found by assigning a query to DatabaseHandler.myquery and then calling max() on
 * the shared handler.
 */
package com.daldadex.comgestonline.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DatabaseUtils;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldadex.comgestonline.CustomToast;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PosProductAdapter extends RecyclerView.Adapter<PosProductAdapter.MyViewHolder> {
    /**
     * Row data, kept by reference without copying. Each map holds string values under keys such as
     * "product_id" and "product_stock", and the list's size is the item count.
     */
    private List<HashMap<String, String>> productData;
    private Context context;
    public static int count = 0;
    /**
     * Created once per adapter from the raw delete sound and started on every card tap.
     */
    MediaPlayer player;

    public PosProductAdapter(Context context, List<HashMap<String, String>> productData) {
        this.context = context;
        this.productData = productData;
        player = MediaPlayer.create(context, R.raw.delete_sound);
    }

    @Override
    public PosProductAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the item view to the parent
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pos_product_item, parent, false);
        return new PosProductAdapter.MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtProductName, txtWeight, txtPrice, txtStock;
        ImageView product_image;
        Button btnAddToCart;
        CardView cardProduct;
        /**
         * The default text color and scale type are captured from the freshly inflated layout. A
         * recycled holder can then return to them after an earlier row set red stock text or the
         * placeholder's FIT_CENTER.
         */
        ColorStateList stockColors;
        ImageView.ScaleType imageScaleType;

        public MyViewHolder(View view) {
            super(view);
            txtProductName = (TextView) view.findViewById(R.id.txt_product_name);
            txtWeight = (TextView) view.findViewById(R.id.txt_weight);
            txtPrice = (TextView) view.findViewById(R.id.txt_price);
            txtStock = (TextView) view.findViewById(R.id.txt_stock);
            product_image = (ImageView) view.findViewById(R.id.img_product);
            btnAddToCart = (Button) view.findViewById(R.id.btn_add_cart);
            cardProduct = (CardView) view.findViewById(R.id.card_product);
            stockColors = txtStock.getTextColors();
            imageScaleType = product_image.getScaleType();

        }
    }

    @Override
    public void onBindViewHolder(PosProductAdapter.MyViewHolder holder, final int position) {
        // Shared handler instance, captured by the add-button listener for its max() call.
        final DatabaseHandler db = DatabaseHandler.getInstance(context);
        final String product_id = productData.get(position).get("product_id");
        final String name = productData.get(position).get("product_name");
        final String weight = productData.get(position).get("product_weight");
        final String stock = productData.get(position).get("product_stock");
        final String weight_unit_id = productData.get(position).get("product_weight_unit_id");
        final String image = productData.get(position).get("product_image");
        final String product_price;

        // A tax-mode flag starting with "S" picks the tax-inclusive price field, and any other
        // value picks the pricesiva field. The same choice drives the tax arithmetic in the button
        // listener.
        if (LoginActivity.ivaencomenda.startsWith("S")) {
            product_price = productData.get(position).get("product_sell_price");
        } else {
            product_price = productData.get(position).get("product_sell_pricesiva");
        }
        final String product_ivacod = productData.get(position).get("product_ivacod");
        final String product_ivatax = productData.get(position).get("product_ivatax");
        final String product_cst = productData.get(position).get("product_cst");
        holder.txtProductName.setText(name);

        // Stock is parsed as an integer, so a non-numeric value throws here. Stock of 6 or more
        // keeps the layout's color, while 5, 0 or a negative count turns red. Both branches set a
        // color because views are recycled.
        if (Integer.parseInt(stock) > 5) {
            holder.txtStock.setText(context.getString(R.string.stock) + " : " + stock);
            holder.txtStock.setTextColor(holder.stockColors);
        } else {
            holder.txtStock.setText(context.getString(R.string.stock) + " : " + stock);
            holder.txtStock.setTextColor(Color.RED);
        }
        holder.txtWeight.setText(weight + " " + weight_unit_id);
        holder.txtPrice.setText(product_price + " €");


        holder.cardProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Tapping the card only plays the sound; it adds nothing to the order.
                player.start();


            }
        });

        // Every branch sets both the image and the scale type, so a recycled row never keeps the
        // previous product's picture or scaling.
        if (image != null) {
            // Strings shorter than six characters are treated as no image and get the placeholder.
            // A null image also gets the placeholder.
            if (image.length() < 6) {
                Log.d("64base", image);
                holder.product_image.setImageResource(R.drawable.image_placeholder);
                holder.product_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                // The stored text is decoded to bytes and then to a bitmap.
                byte[] decodedByte = Base64.decode(image, Base64.DEFAULT);
                holder.product_image.setImageBitmap(
                        BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length));
                holder.product_image.setScaleType(holder.imageScaleType);
            }
        } else {
            holder.product_image.setImageResource(R.drawable.image_placeholder);
            holder.product_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        holder.btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> orderData = new HashMap<String, String>();
                // Formats with at most three decimals and no grouping. In a comma-decimal locale
                // the separator is a comma, which is why results go through replaceAll before
                // being parsed again or stored.
                DecimalFormat df = new DecimalFormat("#####.###");

                final String dbserie, dbcodenc;
                // For connectors starting with "3bc", series and order code are both the first
                // four characters of dbserie plus the seller number padded to two digits: "ABCDEF"
                // with seller "7" gives "ABCD07". In that case dbserie needs at least four
                // characters and dbvendedor must parse as an integer.
                if (!LoginActivity.dbconnector.startsWith("3bc"))  {
                    dbserie = LoginActivity.dbserie;
                    dbcodenc = LoginActivity.dbcodenc;
                } else {
                    dbserie = LoginActivity.dbserie.substring(0, 4) + String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor));
                    dbcodenc = LoginActivity.dbserie.substring(0, 4) + String.format("%02d", Integer.parseInt(LoginActivity.dbvendedor));
                }
                // The query takes the highest enclin among lines with encnum '0' for this profile,
                // series and code, and COALESCE gives 0 when there are none. sqlEscapeString
                // quotes and escapes each value.
                DatabaseHandler.myquery = "select COALESCE(MAX(enclin), 0) as enclin from tabenc where dbprofile LIKE " + DatabaseUtils.sqlEscapeString(LoginActivity.dbprofile) + " and encnum LIKE '0' and serie = " + DatabaseUtils.sqlEscapeString(dbserie) + " and encser like " + DatabaseUtils.sqlEscapeString(dbcodenc);

                HashMap<String, String> linenumber = db.max();
                String contlin;
                // A result whose "conta" is "4" yields line "5", and an empty result starts at
                // "1".
                if (linenumber.size() != 0) {
                    String conta;
                    try {
                        conta = linenumber.get("conta");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        conta = "1";
                    }
                    contlin = String.valueOf(Integer.parseInt(conta) + 1);
                } else {
                    contlin = "1";
                }
                float encbase, encdescv;
                float enctotal, enciva;
                String value_price;

                if (LoginActivity.ivaencomenda.startsWith("S")) {
                    // price without tax, derived from the price with tax
                    value_price = df.format(Float.parseFloat(product_price) / ((Float.parseFloat(product_ivatax) / 100) + 1)).replaceAll(",", ".");
                    // With quantity 1 and discount 0 the expression reduces to the net price.
                    // Example: price 12.30 with tax 23 gives 12.30 / 1.23 = 10, formatted "10";
                    // then encbase is 10, enciva 2.3 and enctotal 12.3.
                    encbase = Float.parseFloat(value_price) * Float.parseFloat("1") - (Float.parseFloat(value_price) * Float.parseFloat("1") * (Float.parseFloat("0") / 100));
                    encdescv = Float.parseFloat(value_price) * Float.parseFloat("1") - (Float.parseFloat(value_price) * Float.parseFloat("1") * (Float.parseFloat("0") / 100));
                    enciva = encdescv * (Float.parseFloat(product_ivatax) / 100);
                    enctotal = enciva + encbase;
                } else {
                    // price with tax, derived from the price without tax
                    value_price = df.format(Float.parseFloat(product_price) * ((Float.parseFloat(product_ivatax) / 100) + 1));
                    // Here the stored price is already net. Price 10 with tax 23 gives value_price
                    // "12.3", encbase 10, enciva 2.3 and enctotal 12.3.
                    encbase = Float.parseFloat(product_price) * Float.parseFloat("1") - (Float.parseFloat(product_price) * Float.parseFloat("1") * (Float.parseFloat("0") / 100));
                    encdescv = Float.parseFloat(product_price) * Float.parseFloat("1") - (Float.parseFloat(product_price) * Float.parseFloat("1") * (Float.parseFloat("0") / 100));
                    enciva = encdescv * (Float.parseFloat(product_ivatax) / 100);
                    enctotal = enciva + encbase;
                }

                orderData.put("encser", dbcodenc);
                orderData.put("serie", dbserie);
                // Uses the same encnum value that the line-number query filters on.
                orderData.put("encnum", "0");
                orderData.put("encref", product_id);
                orderData.put("encnome", name);
                orderData.put("encqnt", "1");
                // The tax-inclusive price always goes to encpciva and the net price to encpsiva,
                // whichever mode supplied them, so both modes store the same pair.
                if (LoginActivity.ivaencomenda.startsWith("S")) {
                    orderData.put("encpciva", df.format(Float.parseFloat(product_price)).replaceAll(",", "."));
                    orderData.put("encpsiva", value_price.replaceAll(",", "."));
                } else {
                    orderData.put("encpciva", value_price.replaceAll(",", "."));
                    orderData.put("encpsiva", df.format(Float.parseFloat(product_price)).replaceAll(",", "."));
                }
                orderData.put("encdesc", "0".replaceAll(",", "."));
                orderData.put("encds1", "0".replaceAll(",", "."));
                orderData.put("encds2", "0");
                orderData.put("encds0", "0");
                orderData.put("enctotal", df.format(enctotal).replaceAll(",", "."));
                orderData.put("encbase", df.format(encbase).replaceAll(",", "."));
                orderData.put("enciva", df.format(enciva).replaceAll(",", "."));
                orderData.put("enctaxiva", product_ivatax);
                orderData.put("enccodiva", product_ivacod);
                orderData.put("encclicod", "0");
                orderData.put("encclinom", "Por Atribuir");
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd");
                Date date = new Date();
                // The order date is today's date from the device clock, formatted yyyy-MM-dd.
                orderData.put("encdata", dateFormat.format(date));
                orderData.put("enccst", product_cst);
                // trim drops surrounding whitespace from the line number before it is stored.
                orderData.put("enclin", contlin.trim());
                orderData.put("encestado", "9");
                orderData.put("dbprofile", LoginActivity.dbprofile);

                // Fixed fields for all products
                orderData.put("enccor", "");
                orderData.put("enctam", "");
                orderData.put("encfil", "0");
                orderData.put("encuni", "UN");
                orderData.put("factor", "1");
                orderData.put("enclot", "");
                orderData.put("encobs", "");

                new CustomToast();
                // The confirmation toast is shown before the insert is called.
                CustomToast.showToastMessage(context, "Artigo Adicionado.");
                DatabaseHandler.getInstance(context).insertlinhaEnc(orderData);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts whatever the list holds at the moment, since the adapter keeps the caller's list
        // rather than a copy.
        return productData.size();
    }


}
