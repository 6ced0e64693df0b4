/*
 * Records a payment against an invoice. onCreate styles the action bar, wires the payment date
 * picker and the Submit button, and starts GetInvoiceDetailsByIdTask with the "invoice_id" extra.
 * loadInvoiceDetails fills summary fields from the first array element and keeps the amount
 * already received in a field. Submit validates the date and the amount, then builds a payment
 * record plus an update holding the new received total and a paid flag. It hands both, with the
 * id, to UpdateInvoicePaymentTask. Submit reads the invoice amount back from the field
 * loadInvoiceDetails fills, so it fails with a toast until that method has succeeded.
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
import com.galvivel.galvivel_invoice.webservices.UpdateInvoicePaymentTask;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdatePaymentActivity extends AppCompatActivity {
    /**
     * The pattern gives at least one integer digit and exactly two decimals: 600 becomes "600.00"
     * and 12.5 becomes "12.50".
     */
    private DecimalFormat decimalFormatter = new DecimalFormat("0.00");
    /**
     * The amount already paid. It stays 0 until loadInvoiceDetails succeeds, is then set from the
     * response, and each submit adds the entered amount to it.
     */
    private double receivedAmount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_payment);

        TextView textView = new TextView(this);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.open_sans_regular);
        textView.setTypeface(typeface, Typeface.BOLD);
        textView.setText(getString(R.string.payment));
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

        addListener();
        hideKeyboard();

        Intent intent = getIntent();
        String invoiceId = intent.getStringExtra("invoice_id");
        new GetInvoiceDetailsByIdTask(this).execute(invoiceId);
    }

    public void loadInvoiceDetails(String message) {
        try {
            JSONArray jsonArray = new JSONArray(message);

            if (jsonArray.length() > 0) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(0);

                String yearDetails = jsonObject.getString("year_details");
                String invoiceNo = jsonObject.getString("invoice_number");

                EditText invoiceNoEditText = findViewById(R.id.invoiceNoEditText);
                // Shown as the year details and the invoice number joined by "/".
                invoiceNoEditText.setText(yearDetails + "/" + invoiceNo);

                String invoiceDate = jsonObject.getString("invoice_date");
                // Swaps the server's year-month-day to day-month-year, so parts [Y, M, D] become
                // "D-M-Y". A value without two dashes throws and is caught below.
                String [] date = invoiceDate.split("-");
                invoiceDate = date[2] + "-" + date[1] + "-" + date[0];
                EditText invoiceDateEditText = findViewById(R.id.invoiceDateEditText);
                invoiceDateEditText.setText(invoiceDate);

                String customerName = jsonObject.getString("customer_name");
                EditText customerNameEditText = findViewById(R.id.customerNameEditText);
                customerNameEditText.setText(customerName);

                String totalNet = jsonObject.getString("total_net");
                EditText invoiceAmountEditText = findViewById(R.id.invoiceAmountEditText);
                invoiceAmountEditText.setText(totalNet);
                // The same text is shown in the field and parsed here. A non-numeric "total_net"
                // therefore fails at this line rather than later.
                double invoiceAmount = Double.parseDouble(totalNet);

                // The value is read as a string and then parsed, so a JSON null arrives as "null"
                // and throws NumberFormatException, which is caught below.
                receivedAmount = Double.parseDouble(jsonObject.getString("amount_received"));

                // Pending is the total minus what was received: 1000 and 400 give "600.00".
                EditText pendingAmountEditText = findViewById(R.id.pendingAmountEditText);
                pendingAmountEditText.setText(decimalFormatter.format(invoiceAmount - receivedAmount));
            }
        }  catch (Exception e) {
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

    private void addListener() {
        EditText paymentDateEditText = findViewById(R.id.paymentDateEditText);
        // Focus is turned off so that a tap opens the date dialog instead of the keyboard.
        paymentDateEditText.setFocusable(false);
        paymentDateEditText.setClickable(true);

        int year;
        int month;
        int day;

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Today's date, with Calendar's 0-based month raised by one and no zero-padding. This
        // field is never overwritten by loadInvoiceDetails.
        paymentDateEditText.setText(day + "-" + (month + 1) + "-" + year);

        paymentDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(UpdatePaymentActivity.this);
                final DatePicker datePicker = (DatePicker) LayoutInflater.from(UpdatePaymentActivity.this).inflate(R.layout.date_picker_spinner, null);

                // Existing "D-M-Y" text seeds the picker, with the month lowered by one. Malformed
                // text throws here and is not caught by this listener.
                String date = ((EditText) v).getText().toString();

                if (date.length() > 0) {
                    String [] dateParts = date.split("-");
                    datePicker.updateDate(Integer.parseInt(dateParts[2]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[0]));
                }

                alertBuilder.setView(datePicker);

                alertBuilder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        paymentDateEditText.setText(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear());
                    }
                });
                alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });

                alertBuilder.show();
            }
        });

        Button submitButton = findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    EditText paymentDateEditText = findViewById(R.id.paymentDateEditText);
                    String paymentDate = paymentDateEditText.getText().toString().trim();

                    EditText paymentAmountEditText = findViewById(R.id.paymentAmountEditText);
                    String paymentAmount = paymentAmountEditText.getText().toString().trim();

                    paymentDateEditText.setError(null);
                    paymentAmountEditText.setError(null);

                    // The date is checked first, then the amount. Only the first blank field gets
                    // an error and focus.
                    if (!isValidField(paymentDate)) {
                        paymentDateEditText.setError("Pls select Payment Date");
                        paymentDateEditText.requestFocus();
                    } else if (!isValidField(paymentAmount)) {
                        paymentAmountEditText.setError("Pls enter Payment Amount");
                        paymentAmountEditText.requestFocus();
                    } else {
                        Intent intent = getIntent();
                        String invoiceId = intent.getStringExtra("invoice_id");

                        // Converts the shown day-month-year back to year-month-day before sending,
                        // so parts [D, M, Y] become "Y-M-D".
                        String [] dateParts = paymentDate.split("-");
                        paymentDate = dateParts[2] + "-" + dateParts[1] + "-" + dateParts[0];

                        EditText paymentRemarksEditText = findViewById(R.id.remarksEditText);
                        String paymentRemarks = paymentRemarksEditText.getText().toString().trim();

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("invoice_id", invoiceId);
                        jsonObject.put("payment_date", paymentDate);
                        // The amount is sent as the text that was typed, not as a parsed number.
                        jsonObject.put("payment_amount", paymentAmount);
                        jsonObject.put("payment_remarks", paymentRemarks);

                        EditText invoiceAmountEditText = findViewById(R.id.invoiceAmountEditText);
                        // Read back from the field that loadInvoiceDetails filled. If that field
                        // is still empty, parseDouble throws and the toast shows the error without
                        // starting the task.
                        double invoiceAmount = Double.parseDouble(invoiceAmountEditText.getText().toString());
                        int paymentStatus = 0;
                        // The new total is stored in the field, so each press adds on top of
                        // earlier presses. With an invoice of 1000 and 400 already received,
                        // entering 600 gives 1000 ≥ 1000 and payment_status 1. Entering 500
                        // instead gives 900 and status 0. A non-numeric amount throws here.
                        receivedAmount = receivedAmount + Double.parseDouble(paymentAmount);

                        if (receivedAmount >= invoiceAmount) {
                            paymentStatus = 1;
                        }

                        JSONObject updateObject = new JSONObject();
                        updateObject.put("amount_received", receivedAmount);
                        updateObject.put("payment_status", paymentStatus);

                        // The task receives three arguments in this order: the payment record, the
                        // invoice update, and the invoice id.
                        new UpdateInvoicePaymentTask(UpdatePaymentActivity.this).execute(jsonObject, updateObject, invoiceId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from parsing or from building the JSON is shown as a short
                    // toast with its message.
                    Toast.makeText(UpdatePaymentActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void hideKeyboard() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Returns true when the text has at least one non-space character; blank or all-space text
     * gives false.
     */
    private boolean isValidField(String text) {
        if (text.trim().length() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
