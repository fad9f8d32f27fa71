/*
 * Point-of-sale product browser that shows a grid of active products for the logged-in profile, a
 * horizontal strip of active categories, a search box and a cart count badge. Every product load
 * builds one select from the static filters MainScreenActivity.filtrofamilia and filtroartigo,
 * stores it in DatabaseHandler.myquery and then calls getTabProducts. It then switches between the
 * grid and a not-found image and text depending on whether rows came back. The category adapter is
 * given the grid and both empty-state views. The search field and count label are static, so they
 * always point at the views of the most recently created instance.
 */
package com.daldadex.comgestonline.Pos;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldadex.comgestonline.AppStatus;
import com.daldadex.comgestonline.DatabaseHandler;
import com.daldadex.comgestonline.LoginActivity;
import com.daldadex.comgestonline.MainScreenActivity;
import com.daldadex.comgestonline.R;
import com.daldadex.comgestonline.adapter.PosProductAdapter;
import com.daldadex.comgestonline.adapter.ProductCategoryAdapter;

import java.util.List;

public class PosActivity extends AppCompatActivity {
    public static EditText etxtSearch;
    public static TextView txtCount;
    int spanCount = 2;
    private RecyclerView recyclerView;
    PosProductAdapter productAdapter;
    ProductCategoryAdapter categoryAdapter;
    ImageView imgNoProduct, imgScanner, imgBack;
    ImageView imgCart;
    TextView txtReset, txtNoProducts;
    String queryartigos="";

    DatabaseHandler db = DatabaseHandler.getInstance(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pos_activity_pos);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.all_product));
        setSupportActionBar(toolbar);


        if(LoginActivity.ivaencomenda.startsWith("S")){
            queryartigos="";
        }

        etxtSearch = (EditText) findViewById(R.id.etxt_search);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        imgNoProduct = (ImageView) findViewById(R.id.image_no_product);
        txtNoProducts = (TextView) findViewById(R.id.txt_no_products);
        imgScanner = (ImageView) findViewById(R.id.img_scanner);
        txtReset = (TextView) findViewById(R.id.txt_reset);
        txtCount = (TextView) findViewById(R.id.txt_count);
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgCart = (ImageView) findViewById(R.id.img_cart);
        RecyclerView category_recyclerview = (RecyclerView) findViewById(R.id.category_recyclerview);


        // The scanner icon opens ScannerActivity on top of this screen.
        imgScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PosActivity.this, ScannerActivity.class);
                startActivity(intent);
            }
        });

        imgNoProduct.setVisibility(View.GONE);
        txtNoProducts.setVisibility(View.GONE);

        // span count by screen size
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            spanCount = 4;
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            spanCount = 2;
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            spanCount = 2;
        } else {
            // Reached for screen sizes other than large, normal and small, such as xlarge or
            // undefined, which get 4 columns like large.
            spanCount = 4;
        }

        new GridLayoutManager(getApplicationContext(), spanCount);


        GridLayoutManager layoutManager = null;

        // The grid that is installed takes its column count from orientation alone: 2 in portrait,
        // and 4 in landscape or an undefined orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        } else {
            layoutManager = new GridLayoutManager(getApplicationContext(), 4);
        }

        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter content changes do not alter its own size, so it can
        // skip a full relayout.
        recyclerView.setHasFixedSize(true);

        txtReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the search watcher first, which runs a query with empty
                // search text and the current family filter. The lines below then reset both
                // filters and load the default list again, and that list is what remains shown.
                etxtSearch.setText("");
                MainScreenActivity.filtroartigo = "";
                MainScreenActivity.filtrofamilia = " and artfam = '0' ";

                // This select list is repeated verbatim on create and in the search watcher. The
                // constants '' and 'CX' fill fixed column positions, and artcst appears twice.
                DatabaseHandler.myquery = "SELECT pidart,artdcr,artcod,artfam,artobs,artcst,artven as prcciva,artfor,'',artqnt,'CX',artcxa,artsiva as prcsiva, artpencli, artpenfor, artiva, artivatax, artcst FROM tabart WHERE dbprofile='" + LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0 " + MainScreenActivity.filtrofamilia + MainScreenActivity.filtroartigo + " order by artdcr ";
                List productList = db.getTabProducts("");

                if (productList.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    imgNoProduct.setVisibility(View.VISIBLE);
                    imgNoProduct.setImageResource(R.drawable.not_found);
                    txtNoProducts.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    imgNoProduct.setVisibility(View.GONE);
                    txtNoProducts.setVisibility(View.GONE);

                    productAdapter = new PosProductAdapter(PosActivity.this, productList);
                    recyclerView.setAdapter(productAdapter);

                }
            }
        });

        // Categories scroll sideways in a single row, in the layout's natural direction.
        category_recyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        category_recyclerview.setHasFixedSize(true);


        // Active families for this profile, where active cast to a number equals 1, sorted by
        // name.
        DatabaseHandler.myquery = "SELECT * FROM  tabfam where dbprofile='" + LoginActivity.dbprofile + "' and CAST(active as REAL)=1 order by namefam";

        List categoryList = db.getProductCategory();

        Log.d("data", "" + categoryList.size());

        if (categoryList.isEmpty()) {
            // With no categories only a message is shown, and the strip is left with no adapter.
            AppStatus.Mensagem(PosActivity.this, getString(R.string.no_data_found));
        } else {
            categoryAdapter = new ProductCategoryAdapter(this, categoryList, recyclerView, imgNoProduct, txtNoProducts);
            category_recyclerview.setAdapter(categoryAdapter);
        }

        // A zero count hides the badge with INVISIBLE, which keeps its layout space. Any other
        // count is shown as its number.
        int cart_count = db.getCartItemCount();

        if (cart_count == 0) {
            txtCount.setVisibility(View.INVISIBLE);
        } else {
            txtCount.setVisibility(View.VISIBLE);
            txtCount.setText(String.valueOf(cart_count));
        }

        imgCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Starting filters are no search text and family '0', so the first list shows only
        // products whose artfam is '0'.
        MainScreenActivity.filtroartigo="";
        MainScreenActivity.filtrofamilia=" and artfam = '0' ";
        DatabaseHandler.myquery = "SELECT pidart,artdcr,artcod,artfam,artobs,artcst,artven as prcciva,artfor,'',artqnt,'CX',artcxa,artsiva as prcsiva, artpencli, artpenfor, artiva, artivatax, artcst FROM tabart WHERE dbprofile='" + LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0 "+ MainScreenActivity.filtrofamilia + MainScreenActivity.filtroartigo + " order by artdcr ";
        List productList = db.getTabProducts("");

        if (productList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            imgNoProduct.setVisibility(View.VISIBLE);
            imgNoProduct.setImageResource(R.drawable.not_found);
            txtNoProducts.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            imgNoProduct.setVisibility(View.GONE);
            txtNoProducts.setVisibility(View.GONE);

            productAdapter = new PosProductAdapter(this, productList);
            recyclerView.setAdapter(productAdapter);

        }


        etxtSearch.addTextChangedListener(new TextWatcher() {
            // Runs on every keystroke. Typing ag yields and (artdcr LIKE '%ag%' or artfam LIKE
            // 'ag' or artfamdcr LIKE 'ag'), so descriptions match anywhere while family code and
            // family description must match whole. The family filter is kept, so search narrows
            // within the current family. Empty text gives '%%', which lets every non-null
            // description through.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // quotes are doubled so the search text cannot break the SQL text
                String text = s.toString().replace("'", "''");
                MainScreenActivity.filtroartigo = "and (artdcr LIKE '%" + text + "%' or artfam LIKE '"+ text + "' or artfamdcr LIKE '"+ text + "')";

                DatabaseHandler.myquery = "SELECT pidart,artdcr,artcod,artfam,artobs,artcst,artven as prcciva,artfor,'',artqnt,'CX',artcxa,artsiva as prcsiva, artpencli, artpenfor, artiva, artivatax, artcst FROM tabart WHERE dbprofile='" + LoginActivity.dbprofile + "' and CAST(tabart.inativo as REAL)=0 "+ MainScreenActivity.filtrofamilia + MainScreenActivity.filtroartigo + " order by artdcr ";
                List productList = db.getTabProducts("");

                if (productList.size() <= 0) {
                    recyclerView.setVisibility(View.GONE);
                    imgNoProduct.setVisibility(View.VISIBLE);
                    imgNoProduct.setImageResource(R.drawable.not_found);
                    txtNoProducts.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    imgNoProduct.setVisibility(View.GONE);
                    txtNoProducts.setVisibility(View.GONE);

                    // A new adapter is built for each keystroke's result rather than updating the
                    // existing one.
                    productAdapter = new PosProductAdapter(PosActivity.this, productList);
                    recyclerView.setAdapter(productAdapter);

                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * On a touch-down outside the focused text field's on-screen bounds, focus is cleared and the
     * keyboard hidden. Raw coordinates are compared because getGlobalVisibleRect gives
     * screen-relative bounds. The event is always passed on to super, so the tap still reaches the
     * view underneath.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);

    }

    /**
     * No menu resource is inflated here. Returning true still lets the options menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Home closes the screen, and the cart menu id is consumed with no action. Any other item goes
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.menu_cart_button: {
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The cart count is read again on each return to the foreground, so items added while another
     * screen was on top appear in the badge. On first start this repeats the read done in
     * onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();


        int cart_count = db.getCartItemCount();

        if (cart_count == 0) {
            txtCount.setVisibility(View.INVISIBLE);
        } else {
            txtCount.setVisibility(View.VISIBLE);
            txtCount.setText(String.valueOf(cart_count));
        }

    }
}
