/*
 * Loads an invoice by id, shows its header fields for editing, and rebuilds the cart from its
 * product lines before moving on to the details screen. onCreate sets up the action bar and the
 * two date pickers, empties the cart, then starts GetPerformaInvoiceDetailsByIdTask with the
 * invoice_id extra. loadInvoiceDetails takes a JSON array response, fills the EditTexts and stores
 * the lines and totals in CartController. The Next button requires an invoice date, then starts
 * UpdatePerformaInvoiceDetailsActivity with the same invoice_id, the edited header as a JSON
 * string, and the state. Dates appear on screen as day-month-year, while the response gives them
 * year first.
 */
package com.galvivel.galvivel_invoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.webservices.GetPerformaInvoiceDetailsByIdTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdatePerformaInvoiceActivity extends AppCompatActivity {

    /**
     * Cart returned by CartController.getInstance(); this screen empties it in onCreate and
     * refills it in loadInvoiceDetails, so after a successful load it holds only the fetched
     * invoice's lines and totals.
     */
    private CartController cartController = CartController.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_performa_invoice);

        TextView textView = new TextView(this);
        textView.setTypeface(ResourcesCompat.getFont(this, R.font.open_sans_regular), Typeface.BOLD);
        textView.setText(getString(R.string.update_performa_invoice));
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

        // addListener runs before the fetch and writes today's date into the invoice date field;
        // loadInvoiceDetails later overwrites that with the stored date once the response parses.
        addListener();
        hideKeyboard();

        // Emptied before the fetch so lines from an earlier invoice do not remain; if parsing
        // later fails the cart stays empty, because loadInvoiceDetails fills it only after every
        // line has parsed.
        cartController.clearCart();

        // The Next button forwards this same invoice_id extra unchanged.
        String invoiceId = getIntent().getStringExtra("invoice_id");
        new GetPerformaInvoiceDetailsByIdTask(UpdatePerformaInvoiceActivity.this).execute(invoiceId);
    }

    /**
     * Expects a JSON array in which each element is one product line and also repeats the invoice
     * header and totals; the header and totals are read from element 0 only. An empty array
     * changes nothing on screen or in the cart. A missing key, wrong type or malformed date
     * throws, and the catch shows the exception message in a Status dialog.
     */
    public void loadInvoiceDetails(String jsonResponse) {
        try {

            JSONArray jArray = new JSONArray(jsonResponse);

            if(jArray.length() > 0) {

                JSONObject jObject = (JSONObject) jArray.get(0);

                String year = jObject.getString("year_details");
                String companyName = jObject.getString("company_name");
                String customerName = jObject.getString("customer_name");
                String state = jObject.getString("state");
                String invoiceNumber = jObject.getString("invoice_number");

                String date = jObject.getString("invoice_date");

                // The response date is year first; swapping parts 0 and 2 turns YYYY-MM-DD into
                // DD-MM-YYYY, the order the date pickers parse. A value without two dashes throws
                // ArrayIndexOutOfBoundsException, which the catch below handles.
                String[] dateParts = date.split("-");
                date = dateParts[2] + "-" + dateParts[1] + "-" + dateParts[0];

                String dcNumber = jObject.getString("dc_number");
                String dcDate = jObject.getString("dc_date");

                // A JSON null read with getString comes back as the text null, so it maps to an
                // empty field instead of being split.
                if(dcDate.equals("null")) {
                    dcDate = "";
                }
                else {
                    dateParts = dcDate.split("-");
                    dcDate = dateParts[2] + "-" + dateParts[1] + "-" + dateParts[0];
                }

                String orderReference = jObject.getString("order_reference");
                String transportMode = jObject.getString("transport_mode");
                String remarks = jObject.getString("invoice_remarks");

                // One EditText variable is reused for each field; each id must exist in the
                // inflated layout, or findViewById returns null and setText throws into the catch.
                EditText editText = findViewById(R.id.yearEditText);
                editText.setText(year);

                editText = findViewById(R.id.companyEditText);
                editText.setText(companyName);

                editText = findViewById(R.id.customerEditText);
                editText.setText(customerName);

                editText = findViewById(R.id.stateEditText);
                editText.setText(state);

                editText = findViewById(R.id.invoiceNoEditText);
                editText.setText(invoiceNumber);

                // Replaces the current date that addListener wrote during onCreate.
                editText = findViewById(R.id.invoiceDateEditText);
                editText.setText(date);

                editText = findViewById(R.id.dcNoEditText);
                editText.setText(dcNumber);

                editText = findViewById(R.id.dcDateEditText);
                editText.setText(dcDate);

                editText = findViewById(R.id.orderRefNoEditText);
                editText.setText(orderReference);

                editText = findViewById(R.id.transportModeEditText);
                editText.setText(transportMode);

                editText = findViewById(R.id.remarksEditText);
                editText.setText(remarks);

                // One HashMap per line, keyed by the strings below; the loop starts at 0, so
                // element 0 supplies both the header above and the first product line.
                ArrayList productList = new ArrayList();

                for(int i = 0; i < jArray.length(); i++) {

                    JSONObject productObject = (JSONObject) jArray.get(i);
                    HashMap<String, Object> map = new HashMap<>();

                    int productId = productObject.getInt("product_id");
                    String productName = productObject.getString("product_name");
                    // The product object gets zero price and rates; the line's real price and tax
                    // amounts go into the map under their own keys. Because all four are zero, the
                    // constructor's sgst, cgst, igst argument order has no effect here.
                    double price = 0;
                    double sgst = 0;
                    double igst = 0;
                    double cgst = 0;

                    UpdatePerformaInvoiceDetailsActivity.ProductWithIdValue productWithIdValue =
                            new UpdatePerformaInvoiceDetailsActivity.ProductWithIdValue(productId, productName, price, sgst, cgst, igst);

                    map.put("product", productWithIdValue);
                    // Quantity and discount percent are whole numbers; the amounts keep their paise.
                    map.put("quantity", productObject.getInt("product_qty"));
                    map.put("price", productObject.getDouble("product_price"));
                    map.put("discount_percent", productObject.getInt("discount"));
                    map.put("discount_amount", productObject.getDouble("discount_amount"));
                    map.put("cgst", productObject.getDouble("cgst"));
                    map.put("sgst", productObject.getDouble("sgst"));
                    map.put("igst", productObject.getDouble("igst"));
                    // net_amount from the response is stored as total_price; nothing is recomputed
                    // here, so line totals are exactly the server's.
                    map.put("total_price", productObject.getDouble("net_amount"));
                    map.put("remarks", productObject.getString("product_remarks"));

                    productList.add(map);
                }

                // Totals stay as the strings the response gives, all from element 0; net_total is
                // filled from the total_net key.
                HashMap<String, String> totalList = new HashMap<>();
                totalList.put("total_amount", jObject.getString("total_amount"));
                totalList.put("total_cgst", jObject.getString("total_cgst"));
                totalList.put("total_sgst", jObject.getString("total_sgst"));
                totalList.put("total_igst", jObject.getString("total_igst"));
                totalList.put("round_amount", jObject.getString("round_amount"));
                totalList.put("net_total", jObject.getString("total_net"));
                totalList.put("amount_words", jObject.getString("amount_words"));

                // Both are set only after the whole loop has succeeded, so a failure part-way
                // leaves the header fields filled but the cart empty.
                cartController.setProductList(productList);
                cartController.setInvoiceTotalList(totalList);
            }
        }
        catch (Exception e) {
            e.printStackTrace();

            // The positive button has no action, so pressing it only closes the dialog.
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

    /**
     * SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the soft keyboard hidden when the window gains focus,
     * so it does not open over the first field.
     */
    private void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Callers pass text from getText().toString(); whitespace-only text counts as empty.
     */
    private boolean isValidField(String text) {
        return text.trim().length() > 0;
    }

    /**
     * Both date fields are made non-focusable but clickable, so a tap opens the picker dialog
     * instead of the keyboard; the Next button is wired last.
     */
    private void addListener() {

        final EditText invoiceDateEditText = findViewById(R.id.invoiceDateEditText);
        invoiceDateEditText.setFocusable(false);
        invoiceDateEditText.setClickable(true);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Seeds the invoice date with today's date in unpadded day-month-year form; Calendar
        // months are zero-based, hence month + 1, so day 5 of month index 0 shows as 5-1 followed
        // by the year.
        invoiceDateEditText.setText(day + "-" + (month + 1) + "-" + year);

        invoiceDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UpdatePerformaInvoiceActivity.this);

                LayoutInflater inflater = LayoutInflater.from(UpdatePerformaInvoiceActivity.this);
                // The layout's root view must itself be a DatePicker, because it is cast directly
                // below; any other root throws ClassCastException.
                View dialogView = inflater.inflate(R.layout.date_picker_spinner, null);
                int year = 0;
                int month = 0;
                int day = 0;
                final DatePicker datePicker = (DatePicker) dialogView;

                EditText editText = (EditText) v;
                String text = editText.getText().toString();

                // Empty text leaves the picker on its default date. Other text is parsed as
                // day-month-year with the month moved back to zero-based for updateDate; text not
                // in that form throws NumberFormatException or ArrayIndexOutOfBoundsException.
                if (text.length() > 0) {
                    String[] dateParts = text.split("-");
                    year = Integer.parseInt(dateParts[2]);
                    month = Integer.parseInt(dateParts[1]) - 1;
                    day = Integer.parseInt(dateParts[0]);
                    datePicker.updateDate(year, month, day);
                }

                dialogBuilder.setView(datePicker);

                dialogBuilder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Writes back in the same unpadded day-month-year form the click handler
                        // parses, so reopening the picker restores the chosen date.
                        invoiceDateEditText.setText(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear());
                    }
                });

                // Cancel has no action; the dialog closes and the field keeps its text.
                dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                dialogBuilder.show();
            }
        });

        // Same picker flow as the invoice date, but no default is written, so an empty DC date
        // opens the picker at its default and can be left empty.
        final EditText dcDateEditText = findViewById(R.id.dcDateEditText);
        dcDateEditText.setFocusable(false);
        dcDateEditText.setClickable(true);
        dcDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UpdatePerformaInvoiceActivity.this);

                LayoutInflater inflater = LayoutInflater.from(UpdatePerformaInvoiceActivity.this);
                View dialogView = inflater.inflate(R.layout.date_picker_spinner, null);
                int year = 0;
                int month = 0;
                int day = 0;
                final DatePicker datePicker = (DatePicker) dialogView;

                EditText editText = (EditText) v;
                String text = editText.getText().toString();

                if (text.length() > 0) {
                    String[] dateParts = text.split("-");
                    year = Integer.parseInt(dateParts[2]);
                    month = Integer.parseInt(dateParts[1]) - 1;
                    day = Integer.parseInt(dateParts[0]);
                    datePicker.updateDate(year, month, day);
                }

                dialogBuilder.setView(datePicker);

                dialogBuilder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dcDateEditText.setText(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear());
                    }
                });

                dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                dialogBuilder.show();
            }
        });

        // Reads every header field, clears old errors, and proceeds only when the invoice date is
        // non-blank; all other fields may be empty.
        Button nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    EditText editText = findViewById(R.id.invoiceNoEditText);
                    String invoiceNumber = editText.getText().toString().trim();

                    editText = findViewById(R.id.invoiceDateEditText);
                    String invoiceDate = editText.getText().toString().trim();

                    editText = findViewById(R.id.dcNoEditText);
                    String dcNumber = editText.getText().toString().trim();

                    editText = findViewById(R.id.dcDateEditText);
                    String dcDate = editText.getText().toString().trim();

                    editText = findViewById(R.id.orderRefNoEditText);
                    String orderReference = editText.getText().toString().trim();

                    editText = findViewById(R.id.transportModeEditText);
                    String transportMode = editText.getText().toString().trim();

                    editText = findViewById(R.id.remarksEditText);
                    String remarks = editText.getText().toString().trim();

                    editText = findViewById(R.id.stateEditText);
                    final String state = editText.getText().toString().trim();

                    // Errors are cleared on every press, so a field flagged on an earlier press
                    // loses its marker once the check passes.
                    editText = findViewById(R.id.invoiceNoEditText);
                    editText.setError(null);

                    editText = findViewById(R.id.invoiceDateEditText);
                    editText.setError(null);

                    editText = findViewById(R.id.dcNoEditText);
                    editText.setError(null);

                    editText = findViewById(R.id.dcDateEditText);
                    editText.setError(null);

                    editText = findViewById(R.id.orderRefNoEditText);
                    editText.setError(null);

                    editText = findViewById(R.id.transportModeEditText);
                    editText.setError(null);

                    editText = findViewById(R.id.remarksEditText);
                    editText.setError(null);

                    // Invoice date is the only required field; when blank its error is shown and
                    // the field focused, and nothing is started.
                    if(!isValidField(invoiceDate)) {
                        editText = findViewById(R.id.invoiceDateEditText);
                        editText.setError("Pls enter Invoice Date");
                        editText.requestFocus();
                    }
                    else {

                        // Dates go into the JSON in the day-month-year form shown on screen, not
                        // the year-first form of the response.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("invoice_date", invoiceDate);
                        jsonObject.put("dc_number", dcNumber);
                        jsonObject.put("dc_date", dcDate);
                        jsonObject.put("order_reference", orderReference);
                        jsonObject.put("transport_mode", transportMode);
                        jsonObject.put("invoice_remarks", remarks);

                        Intent intent = new Intent(UpdatePerformaInvoiceActivity.this, UpdatePerformaInvoiceDetailsActivity.class);
                        // invoice_id comes from this activity's own Intent, and state travels as a
                        // separate extra instead of inside the JSON.
                        intent.putExtra("invoice_id", getIntent().getStringExtra("invoice_id"));
                        intent.putExtra("invoice", jsonObject.toString());
                        intent.putExtra("state", state);
                        startActivity(intent);
                    }

                }
                catch (Exception e) {
                    // A JSONException from put or any other failure is shown as a short toast with
                    // its message.
                    e.printStackTrace();
                    Toast.makeText(UpdatePerformaInvoiceActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
