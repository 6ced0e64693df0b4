/*
 * Shows the product list. On create it styles the action bar, wires the add button and starts a
 * product lookup task. loadProductDetails clears the list and inflates one row per product in a
 * JSON array, each with an edit button that opens the update screen with that product's id.
 * onRestart runs the lookup again so the list is rebuilt after returning from a form.
 */
package com.galvivel.galvivel_invoice;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.webservices.GetProductDetailsTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product);

        // The bold Open Sans heading with a pixel-based size becomes the action bar's custom view
        // below.
        Typeface typeface = ResourcesCompat.getFont(ProductActivity.this, R.font.open_sans_regular);

        TextView textView = new TextView(ProductActivity.this);

        textView.setTypeface(typeface, Typeface.BOLD);

        textView.setText(getString(R.string.product));

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));

        textView.setTextColor(getResources().getColor(R.color.colorWhite));

        textView.setGravity(Gravity.LEFT);

        LinearLayout linearLayout = new LinearLayout(ProductActivity.this);

        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        linearLayout.setOrientation(LinearLayout.VERTICAL);

        linearLayout.addView(textView);


        // The default title is hidden and the custom heading shown; both flags are needed for the
        // heading to appear.
        getSupportActionBar().setCustomView(linearLayout);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBlue)));

        // Called after setContentView so the floating button can be found.
        addListener();

        new GetProductDetailsTask(ProductActivity.this).execute();
    }

    /**
     * Expects a JSON array of objects with product_name, product_uom, product_price and
     * product_id. A response that is not an array leaves the old rows; a failing entry keeps the
     * rows added before it. Either way the exception message is shown as a toast.
     */
    public void loadProductDetails(String response) {
        try {
            LinearLayout linearLayout = findViewById(R.id.productLinearLayout);

            JSONArray jsonArray = new JSONArray(response);

            linearLayout.removeAllViews();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                // Inflated with no parent; its layout params are passed to addView at the end of
                // the loop.
                LinearLayout productLinearLayout = (LinearLayout) LayoutInflater.from(ProductActivity.this).inflate(R.layout.product_list_item, null);

                TextView productNameTextView = productLinearLayout.findViewById(R.id.nameTextView);
                productNameTextView.setText(jsonObject.getString("product_name"));

                TextView uomTextView = productLinearLayout.findViewById(R.id.uomTextView);
                // Unit and price get fixed labels, so a uom of "KG" shows as "UOM - KG".
                uomTextView.setText("UOM - " + jsonObject.getString("product_uom"));

                TextView priceTextView = productLinearLayout.findViewById(R.id.priceTextView);
                priceTextView.setText("Price - " + jsonObject.getString("product_price"));

                Button button = productLinearLayout.findViewById(R.id.editProductButton);

                // The product id rides on the button's tag and is read back in the click handler.
                button.setTag(jsonObject.getString("product_id"));

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String productId = (String) view.getTag();

                        Intent updateProductIntent = new Intent(ProductActivity.this, UpdateProductActivity.class);
                        // The update screen receives the id under the key "product_id".
                        updateProductIntent.putExtra("product_id", productId);
                        ProductActivity.this.startActivity(updateProductIntent);
                    }
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are raw pixels: 15 at the sides, 5 above and below.
                params.setMargins(15, 5, 15, 5);

                linearLayout.addView(productLinearLayout, params);
            }
        } catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(ProductActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void addListener() {

        FloatingActionButton createProductButton = findViewById(R.id.createProductButton);
        createProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent createProductIntent = new Intent(ProductActivity.this, CreateProductActivity.class);
                ProductActivity.this.startActivity(createProductIntent);
            }
        });
    }

    /** Back from a form: the list is read again so it shows what was saved. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs on every return to this screen, so the list is fetched once in onCreate and again
        // on each restart.
        new GetProductDetailsTask(this).execute();
    }
}
