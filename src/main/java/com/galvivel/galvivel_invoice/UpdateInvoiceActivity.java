/*
 * Loads an existing invoice for editing and passes the edited header on to the next screen.
 * onCreate styles the action bar, wires the two date pickers and the Next button, clears the
 * CartController and starts GetInvoiceDetailsByIdTask with the "invoice_id" extra.
 * loadInvoiceDetails takes the response as a JSON array with one element per invoice line. Header
 * fields from element 0 fill the form, and every element becomes a product map; the product list
 * and the totals are then stored in the controller. Next checks only the invoice date, then starts
 * UpdateInvoiceDetailsActivity with the id, a JSON of the editable header fields and the customer
 * state.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.webservices.GetInvoiceDetailsByIdTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateInvoiceActivity extends AppCompatActivity {
    /**
     * Obtained once from CartController.getInstance(). onCreate clears it, and loadInvoiceDetails
     * fills it with the loaded product rows and invoice totals.
     */
    private CartController cartController = CartController.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_invoice);

        // The title is a bold TextView set as the action bar's custom view, and the default title
        // is hidden below. This needs a theme with an action bar, since getSupportActionBar()
        // returns null otherwise.
        TextView textView = new TextView(this);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.open_sans_regular);
        textView.setTypeface(typeface, Typeface.BOLD);
        textView.setText(getString(R.string.update_invoice));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
        textView.setTextColor(getResources().getColor(R.color.colorWhite));
        textView.setGravity(Gravity.LEFT);

        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(textView);

        getSupportActionBar().setCustomView(layout);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBlue)));

        // addListener runs before the fetch and writes today's date into the invoice date field.
        // loadInvoiceDetails later overwrites it with the stored date, so today's date shows only
        // until the response is loaded.
        addListener();
        hideKeyboard();

        // clearCart is called before the fetch starts. After it, this class writes to the
        // controller again only when loadInvoiceDetails parses a non-empty response all the way
        // through.
        cartController.clearCart();

        Intent intent = getIntent();
        String invoiceId = intent.getStringExtra("invoice_id");
        new GetInvoiceDetailsByIdTask(this).execute(invoiceId);
    }

    public void loadInvoiceDetails(String message) {
        try {
            JSONArray jsonArray = new JSONArray(message);

            // An empty array leaves both the form and the controller untouched, with no message.
            if (jsonArray.length() > 0) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(0);

                // Header fields are read from element 0 only. The loop below reads every element,
                // element 0 included, as a product row.
                String yearDetails = jsonObject.getString("year_details");
                String companyName = jsonObject.getString("company_name");
                String customerName = jsonObject.getString("customer_name");
                String customerState = jsonObject.getString("state");

                String invoiceNo = jsonObject.getString("invoice_number");
                String invoiceDate = jsonObject.getString("invoice_date");
                // The server date is year-month-day. Swapping parts 0 and 2 gives the
                // day-month-year text that the date pickers parse; for example, parts [Y, M, D]
                // become "D-M-Y". A value without two dashes throws
                // ArrayIndexOutOfBoundsException, which is caught below.
                String [] date = invoiceDate.split("-");
                invoiceDate = date[2] + "-" + date[1] + "-" + date[0];

                String challanNo = jsonObject.getString("dc_number");
                String challanDate = jsonObject.getString("dc_date");
                // A JSON null comes back from getString as the text "null". This branch turns it
                // into an empty field instead of trying to split it.
                if (challanDate.equals("null")) {
                    challanDate = "";
                } else {
                    date = challanDate.split("-");
                    challanDate = date[2] + "-" + date[1] + "-" + date[0];
                }

                String orderRefNo = jsonObject.getString("order_reference");
                String transportMode = jsonObject.getString("transport_mode");
                String invoiceRemarks = jsonObject.getString("invoice_remarks");

                // Year, company and customer are filled for display only; the Next handler reads
                // none of them. The state field is read there and forwarded separately.
                EditText yearEditText = findViewById(R.id.yearEditText);
                yearEditText.setText(yearDetails);

                EditText companyEditText = findViewById(R.id.companyEditText);
                companyEditText.setText(companyName);

                EditText customerEditText = findViewById(R.id.customerEditText);
                customerEditText.setText(customerName);

                EditText stateEditText = findViewById(R.id.stateEditText);
                stateEditText.setText(customerState);

                EditText invoiceNoEditText = findViewById(R.id.invoiceNoEditText);
                invoiceNoEditText.setText(invoiceNo);

                EditText invoiceDateEditText = findViewById(R.id.invoiceDateEditText);
                invoiceDateEditText.setText(invoiceDate);

                EditText challanNoEditText = findViewById(R.id.dcNoEditText);
                challanNoEditText.setText(challanNo);

                EditText challanDateEditText = findViewById(R.id.dcDateEditText);
                challanDateEditText.setText(challanDate);

                EditText orderRefNoEditText = findViewById(R.id.orderRefNoEditText);
                orderRefNoEditText.setText(orderRefNo);

                EditText transportModeEditText = findViewById(R.id.transportModeEditText);
                transportModeEditText.setText(transportMode);

                EditText invoiceRemarksEditText = findViewById(R.id.remarksEditText);
                invoiceRemarksEditText.setText(invoiceRemarks);

                // Each entry is a map keyed by field name, holding the product object plus
                // quantity, price, discount, tax, total and remarks values for one invoice line.
                ArrayList<HashMap<String,Object>> productList = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObj = (JSONObject) jsonArray.get(i);

                    HashMap<String, Object> dataMap = new HashMap<>();

                    int productId = jObj.getInt("product_id");
                    String productName = jObj.getString("product_name");
                    // Only the id and name come from the row. The four numeric constructor
                    // arguments are passed as 0.00, and the row's price and tax figures go into
                    // the map instead.
                    UpdateInvoiceDetailsActivity.ProductWithIdValue product = new UpdateInvoiceDetailsActivity.ProductWithIdValue(productId, productName, 0.00, 0.00, 0.00, 0.00);
                    dataMap.put("product", product);

                    // getInt converts a fractional value such as 2.5 to 2, so the quantity and the
                    // discount percent are stored as whole numbers.
                    int productQuantity = jObj.getInt("product_qty");
                    dataMap.put("quantity", productQuantity);

                    double productPrice = jObj.getDouble("product_price");
                    dataMap.put("price", productPrice);

                    int discountPercent = jObj.getInt("discount");
                    dataMap.put("discount_percent", discountPercent);

                    double discountAmount = jObj.getDouble("discount_amount");
                    dataMap.put("discount_amount", discountAmount);

                    double productCgst = jObj.getDouble("cgst");
                    dataMap.put("cgst", productCgst);

                    double productSgst = jObj.getDouble("sgst");
                    dataMap.put("sgst", productSgst);

                    double productIgst = jObj.getDouble("igst");
                    dataMap.put("igst", productIgst);

                    // The row's "net_amount" is stored under the key "total_price", not under its
                    // server name.
                    double totalPrice = jObj.getDouble("net_amount");
                    dataMap.put("total_price", totalPrice);

                    String remarks = jObj.getString("product_remarks");
                    dataMap.put("remarks", remarks);

                    productList.add(dataMap);
                }

                // Totals are kept as strings taken straight from element 0. "total_net" is stored
                // under "net_total", and the others keep their server names.
                HashMap<String, String> totalList = new HashMap<>();

                String totalAmount = jsonObject.getString("total_amount");
                totalList.put("total_amount", totalAmount);

                String totalCgst = jsonObject.getString("total_cgst");
                totalList.put("total_cgst", totalCgst);

                String totalSgst = jsonObject.getString("total_sgst");
                totalList.put("total_sgst", totalSgst);

                String totalIgst = jsonObject.getString("total_igst");
                totalList.put("total_igst", totalIgst);

                String roundAmount = jsonObject.getString("round_amount");
                totalList.put("round_amount", roundAmount);

                String netTotal = jsonObject.getString("total_net");
                totalList.put("net_total", netTotal);

                String amountWords = jsonObject.getString("amount_words");
                totalList.put("amount_words", amountWords);

                // Both setters run only after every row has parsed. An exception partway through
                // skips them, leaving the controller as it was after clearCart.
                cartController.setProductList(productList);
                cartController.setInvoiceTotalList(totalList);
            }
        }  catch (Exception e) {
            // Bad JSON, a missing key, a malformed date or a non-numeric field all land here. The
            // exception's message is shown in a dialog whose button only closes it.
            e.printStackTrace();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Status");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void hideKeyboard() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Returns true when the text has at least one non-space character: "  " gives false. A null
     * argument throws NullPointerException.
     */
    private boolean isValidField(String text) {
        if (text.trim().length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private void addListener() {
        // Focus is turned off so that a tap opens the date dialog instead of the keyboard.
        // setClickable makes sure the tap reaches the listener.
        EditText invoiceDateEditText = findViewById(R.id.invoiceDateEditText);
        invoiceDateEditText.setFocusable(false);
        invoiceDateEditText.setClickable(true);

        int year;
        int month;
        int day;

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Today's date, with the month raised by one because Calendar months start at 0. Parts are
        // not zero-padded, so day 5 of month 4 gives "5-4-" followed by the year.
        invoiceDateEditText.setText(day + "-" + (month + 1) + "-" + year);

        invoiceDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(UpdateInvoiceActivity.this);
                final DatePicker datePicker = (DatePicker) LayoutInflater.from(UpdateInvoiceActivity.this).inflate(R.layout.date_picker_spinner, null);

                // Non-empty text seeds the picker: "D-M-Y" is split and the month is lowered by
                // one for DatePicker's 0-based months. An empty field keeps the picker's own
                // default. Text not in this shape throws, and this listener does not catch it.
                String date = ((EditText) v).getText().toString();

                if (date.length() > 0) {
                    String [] dateParts = date.split("-");
                    datePicker.updateDate(Integer.parseInt(dateParts[2]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[0]));
                }

                alertBuilder.setView(datePicker);

                alertBuilder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // invoiceDateEditText is captured from addListener, which Java allows
                        // because it is effectively final. The month is raised by one again when
                        // it is written back.
                        invoiceDateEditText.setText(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear());
                    }
                });
                alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });

                alertBuilder.show();
            }
        });

        // The challan date gets the same picker, but no default is written. The field therefore
        // stays empty until it is loaded or picked, and an empty field skips seeding the picker.
        EditText challanDateEditText = findViewById(R.id.dcDateEditText);
        challanDateEditText.setFocusable(false);
        challanDateEditText.setClickable(true);

        challanDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(UpdateInvoiceActivity.this);
                final DatePicker datePicker = (DatePicker) LayoutInflater.from(UpdateInvoiceActivity.this).inflate(R.layout.date_picker_spinner, null);

                String date = ((EditText) v).getText().toString();

                if (date.length() > 0) {
                    String [] dateParts = date.split("-");
                    datePicker.updateDate(Integer.parseInt(dateParts[2]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[0]));
                }

                alertBuilder.setView(datePicker);

                alertBuilder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        challanDateEditText.setText(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear());
                    }
                });
                alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });

                alertBuilder.show();
            }
        });

        Button nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    EditText invoiceNoEditText = findViewById(R.id.invoiceNoEditText);
                    String invoiceNo = invoiceNoEditText.getText().toString().trim();

                    EditText invoiceDateEditText = findViewById(R.id.invoiceDateEditText);
                    EditText challanNoEditText = findViewById(R.id.dcNoEditText);
                    EditText challanDateEditText = findViewById(R.id.dcDateEditText);
                    EditText orderRefNoEditText = findViewById(R.id.orderRefNoEditText);
                    EditText transportModeEditText = findViewById(R.id.transportModeEditText);
                    EditText invoiceRemarksEditText = findViewById(R.id.remarksEditText);
                    EditText stateEditText = findViewById(R.id.stateEditText);

                    String invoiceDate = invoiceDateEditText.getText().toString().trim();
                    String challanNo = challanNoEditText.getText().toString().trim();
                    String challanDate = challanDateEditText.getText().toString().trim();
                    String orderRefNo = orderRefNoEditText.getText().toString().trim();
                    String transportMode = transportModeEditText.getText().toString().trim();
                    String invoiceRemarks = invoiceRemarksEditText.getText().toString().trim();
                    String customerState = stateEditText.getText().toString().trim();

                    // Old error marks are cleared on seven fields before validating, so a message
                    // does not linger once its value is fixed. The state field is not among them.
                    invoiceNoEditText.setError(null);
                    invoiceDateEditText.setError(null);
                    challanNoEditText.setError(null);
                    challanDateEditText.setError(null);
                    orderRefNoEditText.setError(null);
                    transportModeEditText.setError(null);
                    invoiceRemarksEditText.setError(null);

                    // Only the invoice date is required. The invoice number is read but neither
                    // checked nor sent, and blank challan, order and transport fields go through
                    // as empty strings.
                    if (!isValidField(invoiceDate)) {
                        invoiceDateEditText.setError("Pls enter Invoice Date");
                        invoiceDateEditText.requestFocus();
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        // Dates go out in the day-month-year form shown on screen; they are not
                        // converted back to the server's year-month-day order.
                        jsonObject.put("invoice_date", invoiceDate);
                        jsonObject.put("dc_number", challanNo);
                        jsonObject.put("dc_date", challanDate);
                        jsonObject.put("order_reference", orderRefNo);
                        jsonObject.put("transport_mode", transportMode);
                        jsonObject.put("invoice_remarks", invoiceRemarks);

                        // The invoice id is forwarded from this activity's own intent. The header
                        // travels as JSON text, and the state travels as a separate extra.
                        Intent intent = new Intent(UpdateInvoiceActivity.this, UpdateInvoiceDetailsActivity.class);
                        intent.putExtra("invoice_id", getIntent().getStringExtra("invoice_id"));
                        intent.putExtra("invoice", jsonObject.toString());
                        intent.putExtra("state", customerState);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // Any exception from building the JSON or starting the activity is shown as a
                    // short toast with its message.
                    e.printStackTrace();
                    Toast.makeText(UpdateInvoiceActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
