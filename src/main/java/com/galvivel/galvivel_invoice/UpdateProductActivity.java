/*
 * Edits one product: onCreate fills the GST spinner with fixed rates, wires the spinner and the
 * Submit button, then starts GetProductByIdTask with the product_id extra. loadProductDetails
 * fills the form from a JSON array response, taking values from element 0 only. Choosing a GST
 * rate writes half of it into both SGST and CGST, while IGST is entered separately. Submit
 * requires name, UOM, price, SGST, CGST and IGST, then sends all fields as a JSON object with the
 * same product_id through UpdateProductTask.
 */
package com.galvivel.galvivel_invoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.webservices.GetProductByIdTask;
import com.galvivel.galvivel_invoice.webservices.UpdateProductTask;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateProductActivity extends AppCompatActivity {

    /**
     * GST rates offered by the spinner, as strings; loadProductDetails matches the server's gst
     * value against these by exact text, so 18 matches but 18.0 would not.
     */
    String[] gstList = {"5", "12", "18", "24", "28"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_product);

        TextView textView = new TextView(this);
        textView.setTypeface(ResourcesCompat.getFont(this, R.font.open_sans_regular), Typeface.BOLD);
        textView.setText(getString(R.string.update_product));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
        textView.setTextColor(getResources().getColor(R.color.colorWhite));
        textView.setGravity(Gravity.LEFT);

        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(textView);

        getSupportActionBar().setCustomView(linearLayout);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorBlue));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        // The adapter is set before the listener is added and before the fetch, so the spinner
        // already holds the rates when a response selects one.
        loadData();
        addListener();
        hideKeyboard();

        String productId = getIntent().getStringExtra("product_id");
        new GetProductByIdTask(UpdateProductActivity.this).execute(productId);
    }

    /**
     * An empty array leaves the form unchanged. Every key is read before any field is set, so a
     * missing key throws before the form changes, and the catch shows its message in a Status
     * dialog.
     */
    public void loadProductDetails(String jsonResponse) {
        try {

            JSONArray jArray = new JSONArray(jsonResponse);

            if(jArray.length() > 0) {

                JSONObject jObject = (JSONObject) jArray.get(0);

                String productName = jObject.getString("product_name");
                String productHsn = jObject.getString("product_hsn");
                String productUom = jObject.getString("product_uom");
                String productPrice = jObject.getString("product_price");
                String gst = jObject.getString("gst");
                String sgst = jObject.getString("sgst");
                String cgst = jObject.getString("cgst");
                String igst = jObject.getString("igst");
                String remarks = jObject.getString("remarks");

                EditText editText = findViewById(R.id.productNameEditText);
                editText.setText(productName);

                editText = findViewById(R.id.productHsnEditText);
                editText.setText(productHsn);

                editText = findViewById(R.id.productUomEditText);
                editText.setText(productUom);

                editText = findViewById(R.id.productPriceEditText);
                editText.setText(productPrice);

                Spinner spinner = findViewById(R.id.gstSpinner);
                List<String> gstArrayList = Arrays.asList(gstList);
                // indexOf returns -1 when gst is not one of the strings in gstList.
                int index = gstArrayList.indexOf(gst);
                // Changing the selection notifies the listener set in addListener, which writes
                // half the rate into SGST and CGST. With animate false the spinner is laid out at
                // once and that notification posted, so the server's SGST and CGST are set in a
                // post after it and stay.
                spinner.setSelection(index, false);

                spinner.post(new Runnable() {
                    @Override
                    public void run() {
                        EditText editText = findViewById(R.id.sgstEditText);
                        editText.setText(sgst);

                        editText = findViewById(R.id.cgstEditText);
                        editText.setText(cgst);
                    }
                });

                // IGST is set directly because the spinner listener writes only SGST and CGST.
                editText = findViewById(R.id.igstEditText);
                editText.setText(igst);

                editText = findViewById(R.id.remarksEditText);
                editText.setText(remarks);
            }
        }
        catch (Exception e) {
            e.printStackTrace();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Status");
            builder.setMessage(e.getMessage());

            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        }
    }

    private void loadData() {

        Spinner spinner = findViewById(R.id.gstSpinner);

        // The adapter shows gstList in its declared order, so a spinner position is the same as
        // the index into gstList.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, gstList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private void addListener() {

        Spinner spinner = findViewById(R.id.gstSpinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = (String)parent.getItemAtPosition(position);
                // Half the selected rate goes to each of SGST and CGST: 18 gives 9.0 and 5 gives
                // 2.5. This also runs whenever the user picks a rate, replacing any hand-edited
                // SGST and CGST.
                double value = Double.valueOf(item) / 2;

                EditText editText = findViewById(R.id.sgstEditText);
                editText.setText(String.valueOf(value));

                editText = findViewById(R.id.cgstEditText);
                editText.setText(String.valueOf(value));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Validation stops at the first blank required field in the order name, UOM, price, SGST,
        // CGST, IGST, flagging and focusing only that one; HSN and remarks may be empty.
        Button btnSubmit = findViewById(R.id.submitButton);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    EditText editText = findViewById(R.id.productNameEditText);
                    String productName = editText.getText().toString().trim();

                    editText = findViewById(R.id.productUomEditText);
                    String productUom = editText.getText().toString().trim();

                    editText = findViewById(R.id.productPriceEditText);
                    String productPrice = editText.getText().toString().trim();

                    editText = findViewById(R.id.sgstEditText);
                    String sgst = editText.getText().toString().trim();

                    editText = findViewById(R.id.cgstEditText);
                    String cgst = editText.getText().toString().trim();

                    editText = findViewById(R.id.igstEditText);
                    String igst = editText.getText().toString().trim();

                    if(!isValidField(productName)) {
                        editText = findViewById(R.id.productNameEditText);
                        editText.setError("Pls enter Product Name");
                        editText.requestFocus();
                    }
                    else if(!isValidField(productUom)) {
                        editText = findViewById(R.id.productUomEditText);
                        editText.setError("Pls enter Product UOM");
                        editText.requestFocus();
                    }
                    else if(!isValidField(productPrice)) {
                        editText = findViewById(R.id.productPriceEditText);
                        editText.setError("Pls enter Product Price");
                        editText.requestFocus();
                    }
                    else if(!isValidField(sgst)) {
                        editText = findViewById(R.id.sgstEditText);
                        editText.setError("Pls enter SGST");
                        editText.requestFocus();
                    }
                    else if(!isValidField(cgst)) {
                        editText = findViewById(R.id.cgstEditText);
                        editText.setError("Pls enter CGST");
                        editText.requestFocus();
                    }
                    else if(!isValidField(igst)) {
                        editText = findViewById(R.id.igstEditText);
                        editText.setError("Pls enter IGST");
                        editText.requestFocus();
                    }
                    else {

                        editText = findViewById(R.id.productHsnEditText);
                        String productHsn = editText.getText().toString().trim();

                        Spinner spinner = findViewById(R.id.gstSpinner);
                        // The GST sent is the spinner's selected string from gstList, independent
                        // of what SGST and CGST now hold.
                        String gst = (String) spinner.getSelectedItem();

                        editText = findViewById(R.id.remarksEditText);
                        String remarks = editText.getText().toString().trim();

                        // Values are sent as the trimmed strings typed in; nothing is parsed as a
                        // number before sending.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("product_name", productName);
                        jsonObject.put("product_hsn", productHsn);
                        jsonObject.put("product_uom", productUom);
                        jsonObject.put("product_price", productPrice);
                        jsonObject.put("gst", gst);
                        jsonObject.put("sgst", sgst);
                        jsonObject.put("cgst", cgst);
                        jsonObject.put("igst", igst);
                        jsonObject.put("remarks", remarks);

                        String productId = getIntent().getStringExtra("product_id");
                        // The task receives the JSON object and the product_id from this
                        // activity's Intent as its two arguments.
                        new UpdateProductTask(UpdateProductActivity.this).execute(jsonObject, productId);
                    }

                }
                catch (Exception e) {
                    // Any failure, including a JSONException from put, shows as a short toast with
                    // its message.
                    e.printStackTrace();
                    Toast.makeText(UpdateProductActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Whitespace-only text is treated as empty; callers pass already-trimmed text from
     * getText().toString().
     */
    private boolean isValidField(String text) {
        return text.trim().length() > 0;
    }

    /**
     * Keeps the soft keyboard hidden when the window gains focus.
     */
    private void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
