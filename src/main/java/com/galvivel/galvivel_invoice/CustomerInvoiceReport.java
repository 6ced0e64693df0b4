/*
 * Collects a company, a customer and a date range, then opens a customer invoice report as a PDF
 * through a view intent. onCreate sets up the action bar and the date and submit listeners, then
 * starts GetNewInvoiceDetailsTask. initializeData fills both spinners from a string array whose
 * index 1 holds companies and index 2 holds customers, each as a JSON array. The date fields hold
 * day-month-year text, which the pickers parse back and the submit handler reorders for the report
 * URL. Both spinners start on an entry with id 0: for companies it blocks submission, and for
 * customers it is sent as is.
 */
package com.galvivel.galvivel_invoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.webservices.GetNewInvoiceDetailsTask;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerInvoiceReport extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_invoice_report);

        // Bold, white, left-aligned action bar title; the size is in raw pixels since getDimension
        // already converts it.
        TextView titleTextView = new TextView(this);
        titleTextView.setTypeface(ResourcesCompat.getFont(this, R.font.open_sans_regular), Typeface.BOLD);
        titleTextView.setText(getString(R.string.customer_invoice_report));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
        titleTextView.setTextColor(getResources().getColor(R.color.colorWhite));

        titleTextView.setGravity(Gravity.LEFT);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(lp);
        ll.setOrientation(LinearLayout.VERTICAL);

        ll.addView(titleTextView);

        getSupportActionBar().setCustomView(ll);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        Drawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorBlue));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        addListener();

        // The fetch starts after the listeners are set, and the spinners stay empty until
        // initializeData fills them.
        GetNewInvoiceDetailsTask getNewInvoiceDetailsTask = new GetNewInvoiceDetailsTask(this);
        getNewInvoiceDetailsTask.execute();
    }

    private void addListener() {
        final EditText startDateEditText = findViewById(R.id.startDateEditText);
        // Not focusable but clickable, so a tap opens the date dialog below instead of the
        // keyboard, and the text changes only through the picker.
        startDateEditText.setFocusable(false);
        startDateEditText.setClickable(true);

        final EditText endDateEditText = findViewById(R.id.endDateEditText);
        endDateEditText.setFocusable(false);
        endDateEditText.setClickable(true);

        // Calendar.MONTH is zero-based, so March comes back as 2 and is written as 3 below.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // The start field is filled with today's date in day-month-year form, which the picker
        // code below expects when it splits on "-".
        startDateEditText.setText(day + "-" + (month + 1) + "-" + year);
        startDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CustomerInvoiceReport.this);
                LayoutInflater inflater = LayoutInflater.from(CustomerInvoiceReport.this);
                final DatePicker datePicker = (DatePicker) inflater.inflate(R.layout.date_picker_spinner, null);
                // Dates after the current moment cannot be picked.
                datePicker.setMaxDate(System.currentTimeMillis());

                // The clicked view is this same field, so its current text is what the picker
                // opens on.
                EditText editText = (EditText) v;
                String dateText = editText.getText().toString();
                // Splits the text into day, month and year and turns the month back to zero-based,
                // so "5-3-YYYY" opens the picker on 5 March.
                if (dateText.length() > 0) {
                    String[] dateParts = dateText.split("-");
                    datePicker.updateDate(Integer.parseInt(dateParts[2]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[0]));
                }

                dialogBuilder.setView(datePicker);
                // Writes the pick back in the same day-month-year form, so the next open and the
                // submit handler can split it again.
                dialogBuilder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDateEditText.setText(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear());
                    }

                });

                // Cancel does nothing, so the field keeps its previous date.
                dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                dialogBuilder.show();
            }
        });

        // The end field also starts at today.
        endDateEditText.setText(day + "-" + (month + 1)+ "-" + year);
        endDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog as for the start field, but it reads from and writes to the end
                // field.
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CustomerInvoiceReport.this);
                LayoutInflater inflater = LayoutInflater.from(CustomerInvoiceReport.this);
                final DatePicker datePicker = (DatePicker) inflater.inflate(R.layout.date_picker_spinner, null);
                datePicker.setMaxDate(System.currentTimeMillis());

                EditText editText = (EditText) v;
                String dateText = editText.getText().toString();
                if (dateText.length() > 0) {
                    String[] dateParts = dateText.split("-");
                    datePicker.updateDate(Integer.parseInt(dateParts[2]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[0]));
                }

                dialogBuilder.setView(datePicker);
                dialogBuilder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endDateEditText.setText(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear());
                    }

                });

                dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                dialogBuilder.show();
            }
        });

        Button submitButton = findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Values are read at press time, and the selected items are cast to the
                    // wrapper types that initializeData puts in the adapters.
                    final EditText startDateEditText = findViewById(R.id.startDateEditText);
                    String startDate = startDateEditText.getText().toString().trim();
                    final EditText endDateEditText = findViewById(R.id.endDateEditText);
                    String endDate = endDateEditText.getText().toString().trim();
                    Spinner customerSpinner = findViewById(R.id.customerSpinner);
                    CustomerWithIdValue customerObj = (CustomerWithIdValue) customerSpinner.getSelectedItem();

                    Spinner companySpinner = findViewById(R.id.companySpinner);
                    CompanyWithIdValue companyObj = (CompanyWithIdValue) companySpinner.getSelectedItem();

                    // Clears earlier errors so that a field fixed since the last press no longer
                    // shows one.
                    startDateEditText.setError(null);
                    endDateEditText.setError(null);
                    // Company id 0 is the "Pls select Company" placeholder, so it counts as no
                    // choice. The customer spinner has no such check, and its id 0 entry, labelled
                    // All Customers, goes into the URL.
                    if (companyObj == null || companyObj.id == 0) {
                        Toast.makeText(CustomerInvoiceReport.this, "Pls select company", Toast.LENGTH_SHORT).show();
                    } else if (!isValidField(startDate)) {
                        startDateEditText.setError("Pls select Start Date");
                        startDateEditText.requestFocus();
                    } else if (!isValidField(endDate)) {
                        endDateEditText.setError("Pls select End Date");
                        endDateEditText.requestFocus();
                    } else {
                        // The report URL expects dates as year-month-day
                        String dateValues[] = startDate.split("-");
                        // Swaps parts 0 and 2, so "5-3-YYYY" becomes "YYYY-3-5"; the parts are not
                        // zero-padded.
                        startDate = dateValues[2] + "-" + dateValues[1] + "-" + dateValues[0];
                        dateValues = endDate.split("-");
                        endDate = dateValues[2] + "-" + dateValues[1] + "-" + dateValues[0];

                        int companyId = companyObj.id;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // The path is the base URL, customer id, start date, end date and company
                        // id, joined by slashes; with All Customers selected, the customer segment
                        // is 0.
                        Uri uri = Uri.parse(getString(R.string.print_customer_invoice_report_url) + "/" +  customerObj.id + "/" + startDate + "/" + endDate + "/" + companyId);
                        // Asks the system for an app that views PDFs at this URI; if none is
                        // found, startActivity throws and the catch below shows the message.
                        i.setDataAndType(uri, "application/pdf");
                        startActivity(i);

                    }
                } catch (Exception e) {
                    // Any failure in reading, splitting or launching is shown as a short toast
                    // instead of closing the screen.
                    e.printStackTrace();
                    Toast.makeText(CustomerInvoiceReport.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * outputJSONArray[2] must hold the customers and [1] the companies, each as a JSON array
     * string. A parse error or missing key stops filling and shows the message in an alert.
     */
    public void initializeData(String[] outputJSONArray) {
        try {
            JSONArray customerArray = new JSONArray(outputJSONArray[2]);
            ArrayList<CustomerWithIdValue> customerWithIdValues = new ArrayList<CustomerWithIdValue>();
            // The first entry, id 0, is selected by default, so id 0 is what gets sent unless a
            // customer is picked.
            customerWithIdValues.add(new CustomerWithIdValue(0, "All Customers", ""));
            for (int i = 0; i < customerArray.length(); i++) {
                JSONObject object = (JSONObject) customerArray.get(i);
                // customer_id must convert to an int, and customer_name and state must be present,
                // or getInt or getString throws.
                customerWithIdValues.add(new CustomerWithIdValue(object.getInt("customer_id"), object.getString("customer_name"), object.getString("state")));
            }
            Spinner customerSpinner = findViewById(R.id.customerSpinner);
            ArrayAdapter<CustomerWithIdValue> customerAdapter = new ArrayAdapter<CustomerWithIdValue>(this, android.R.layout.simple_spinner_item, customerWithIdValues);
            customerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The customer spinner is set before the companies are parsed, so a company error
            // still leaves the customers filled.
            customerSpinner.setAdapter(customerAdapter);

            Spinner companySpinner = findViewById(R.id.companySpinner);
            JSONArray companyArray = new JSONArray(outputJSONArray[1]);
            ArrayList<CompanyWithIdValue> companyWithIdValues = new ArrayList<CompanyWithIdValue>();
            // This placeholder's id 0 is the value the submit handler rejects.
            companyWithIdValues.add(new CompanyWithIdValue(0, "Pls select Company"));
            for (int i = 0; i < companyArray.length(); i++) {
                JSONObject object = (JSONObject) companyArray.get(i);
                // The companies follow the placeholder in array order; company_id must convert to
                // an int.
                companyWithIdValues.add(new CompanyWithIdValue(object.getInt("company_id"), object.getString("company_name")));
            }

            ArrayAdapter<CompanyWithIdValue> companyAdapter = new ArrayAdapter<CompanyWithIdValue>(this, android.R.layout.simple_spinner_item, companyWithIdValues);
            companyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            companySpinner.setAdapter(companyAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            // The error is shown in a dialog whose only button just dismisses it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Status");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Spinner item pairing a customer id with its name; ArrayAdapter uses toString for the label,
     * so only the name is shown.
     */
    private static class CustomerWithIdValue {
        private int id;
        private String name;
        private String state;

        private CustomerWithIdValue(int id, String name, String state) {
            this.id = id;
            this.name = name;
            this.state = state;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Spinner item for a company; the constructor sets only id and name, and toString gives the
     * name as the spinner label.
     */
    private static class CompanyWithIdValue {
        private int id;
        private String name;
        private String state;

        private CompanyWithIdValue(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * True when the value has at least one non-whitespace character; a null value throws, and the
     * submit handler's catch shows it as a toast.
     */
    private boolean isValidField(String value) {
        if (value.trim().length() > 0) {
            return true;
        }
        return false;
    }

}
