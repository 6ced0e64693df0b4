/*
 * Form for adding a product: name, HSN, UOM, price, a GST rate picked from a fixed spinner, the
 * SGST, CGST and IGST values, and remarks. onCreate builds the action bar heading, then loadData
 * gives the rate spinner its choices before addListener attaches its selection listener, which
 * writes half the chosen rate into both SGST and CGST. The submit button checks the required
 * fields in order. When all are present, it packs every value into a JSON object and hands it to
 * CreateProductTask.
 */
package com.galvivel.galvivel_invoice;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.webservices.CreateProductTask;

import org.json.JSONObject;

public class CreateProductActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_product);

        TextView textView = new TextView(this);
        Typeface face = ResourcesCompat.getFont(this, R.font.open_sans_regular);
        textView.setTypeface(face, Typeface.BOLD);
        // The heading is shown in a custom action bar view, so the built-in title is hidden below.
        textView.setText(getString(R.string.new_product));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
        textView.setTextColor(getResources().getColor(R.color.colorWhite));
        textView.setGravity(Gravity.LEFT);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(textView);

        getSupportActionBar().setCustomView(linearLayout);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorBlue));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        // Once laid out, the spinner reports position 0 ("5") as selected, so SGST and CGST start
        // at 2.5 each.
        loadData();
        addListener();
        hideKeyboard();
    }

    private void loadData() {
        // The rates are kept as strings and are put in the JSON as strings. The selection listener
        // parses them only to split them.
        String[] gstArray = new String[]{"5", "12", "18", "24", "28"};

        Spinner gstSpinner = findViewById(R.id.gstSpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, gstArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gstSpinner.setAdapter(adapter);
    }

    private void addListener() {
        Spinner gstSpinner = findViewById(R.id.gstSpinner);
        gstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String item = (String) parentView.getItemAtPosition(position);
                // GST is split equally between SGST and CGST
                double itemValue = Double.valueOf(item) / 2;

                EditText sgstEditText = findViewById(R.id.sgstEditText);
                // String.valueOf on a double always shows a decimal part, so "18" gives 9.0 in
                // both fields and "5" gives 2.5.
                sgstEditText.setText(String.valueOf(itemValue));

                EditText cgstEditText = findViewById(R.id.cgstEditText);
                cgstEditText.setText(String.valueOf(itemValue));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        Button submitButton = findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    EditText productNameEditText = findViewById(R.id.productNameEditText);
                    String productName = productNameEditText.getText().toString().trim();

                    EditText productUomEditText = findViewById(R.id.productUomEditText);
                    String productUom = productUomEditText.getText().toString().trim();

                    EditText productPriceEditText = findViewById(R.id.productPriceEditText);
                    String productPrice = productPriceEditText.getText().toString().trim();

                    EditText sgstEditText = findViewById(R.id.sgstEditText);
                    String sgst = sgstEditText.getText().toString().trim();

                    EditText cgstEditText = findViewById(R.id.cgstEditText);
                    String cgst = cgstEditText.getText().toString().trim();

                    EditText igstEditText = findViewById(R.id.igstEditText);
                    String igst = igstEditText.getText().toString().trim();

                    // The required fields are checked in this order, and only the first empty one
                    // is flagged and focused. HSN and remarks are optional and are read only after
                    // the checks pass. SGST and CGST are filled by the rate listener but stay
                    // editable, so the values sent can differ from half the rate.
                    if (!isValidField(productName)) {
                        productNameEditText.setError("Pls enter Product Name");
                        productNameEditText.requestFocus();
                    } else if (!isValidField(productUom)) {
                        productUomEditText.setError("Pls enter Product UOM");
                        productUomEditText.requestFocus();
                    } else if (!isValidField(productPrice)) {
                        productPriceEditText.setError("Pls enter Product Price");
                        productPriceEditText.requestFocus();
                    } else if (!isValidField(sgst)) {
                        sgstEditText.setError("Pls enter SGST");
                        sgstEditText.requestFocus();
                    } else if (!isValidField(cgst)) {
                        cgstEditText.setError("Pls enter CGST");
                        cgstEditText.requestFocus();
                    } else if (!isValidField(igst)) {
                        igstEditText.setError("Pls enter IGST");
                        igstEditText.requestFocus();
                    } else {
                        EditText productHsnEditText = findViewById(R.id.productHsnEditText);
                        String productHsn = productHsnEditText.getText().toString().trim();

                        Spinner gstSpinner = findViewById(R.id.gstSpinner);
                        // The rate is sent as the selected string, for example "12", not as a
                        // number.
                        String gst = (String) gstSpinner.getSelectedItem();

                        EditText remarksEditText = findViewById(R.id.remarksEditText);
                        String remarks = remarksEditText.getText().toString().trim();

                        // Price and tax values go in exactly as typed, for example the string
                        // "120" rather than the number 120; nothing here checks that they are
                        // numeric.
                        JSONObject product = new JSONObject();
                        product.put("product_name", productName);
                        product.put("product_hsn", productHsn);
                        product.put("product_uom", productUom);
                        product.put("product_price", productPrice);
                        product.put("gst", gst);
                        product.put("sgst", sgst);
                        product.put("cgst", cgst);
                        product.put("igst", igst);
                        product.put("remarks", remarks);

                        // A new task is made for each submit because an AsyncTask instance can
                        // execute only once.
                        new CreateProductTask(CreateProductActivity.this).execute(product);
                    }
                } catch (Exception e) {
                    // Any exception from reading fields or building the JSON is shown as a short
                    // toast.
                    e.printStackTrace();
                    Toast.makeText(CreateProductActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean isValidField(String input) {
        // Text made only of spaces counts as empty; the callers have already trimmed the input.
        return input.trim().length() > 0;
    }

    private void hideKeyboard() {
        // Keeps the soft keyboard hidden when the window gains focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


}
