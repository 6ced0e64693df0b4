/*
 * Collects the header of an invoice (year, company, customer, invoice number and date, DC number
 * and date, order reference, transport mode, remarks) and passes it as JSON to a details screen.
 * onCreate builds the action bar heading, wires the date fields and the Next button, empties the
 * shared CartController cart and starts GetNewInvoiceDetailsTask. initializeData takes three JSON
 * array strings and fills the year, company and customer spinners, each headed by a placeholder
 * with id 0. Choosing a year and a company with real ids starts the task from
 * newInvoiceNumberTask, and updateInvoiceNumber writes the following number into the form.
 * titleId, newInvoiceNumberTask and detailsActivity are protected hooks that let a subclass reuse
 * the whole screen.
 */
package com.galvivel.galvivel_invoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.webservices.GetNewInvoiceDetailsTask;
import com.galvivel.galvivel_invoice.webservices.GetPerformaInvoiceNumberTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatePerformaInvoiceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_performa_invoice);

        // The heading is a bold TextView placed in a custom action bar view, so the built-in title
        // is switched off below and this text alone is shown.
        TextView textView = new TextView(this);
        Typeface face = ResourcesCompat.getFont(this, R.font.open_sans_regular);
        textView.setTypeface(face, Typeface.BOLD);
        textView.setText(getString(titleId()));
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

        // addListener has to run after setContentView because it looks up the form's views; it
        // also puts today's date into the invoice date field.
        addListener();
        hideKeyboard();

        // Runs on every onCreate, including when the activity is recreated, so the cart is emptied
        // each time this screen is built.
        CartController.getInstance().clearCart();

        // Until initializeData fills them, the three spinners have no adapters and getSelectedItem
        // returns null, which the null checks under the Next button allow for.
        new GetNewInvoiceDetailsTask(this).execute();

    }

    /**
     * results[0], [1] and [2] must be JSON array texts of years, companies and customers. They are
     * parsed in that order, one block each. The first malformed array or missing key throws, which
     * skips every later block and shows the exception message in a dialog. For example, a bad
     * company array leaves both companies and customers unfilled while the years stay loaded.
     */
    public void initializeData(String[] results) {
        try {
            final Spinner yearSpinner = findViewById(R.id.yearSpinner);
            final Spinner companySpinner = findViewById(R.id.companySpinner);

            {
                JSONArray jsonArray = new JSONArray(results[0]);
                List<YearWithIdValue> list = new ArrayList<YearWithIdValue>();
                // Position 0 is a placeholder with id 0. Real ids must be positive, because the >
                // 0 checks in the listeners and the == 0 checks on Next treat 0 as "nothing
                // chosen".
                list.add(new YearWithIdValue(0, "Pls select Year"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    // Each element needs an integer year_id and a string year_details; getInt and
                    // getString throw JSONException when either is missing, which ends the whole
                    // method in the catch below.
                    list.add(new YearWithIdValue(object.getInt("year_id"), object.getString("year_details")));
                }

                ArrayAdapter<YearWithIdValue> dataAdapter = new ArrayAdapter<CreatePerformaInvoiceActivity.YearWithIdValue>(this,
                        android.R.layout.simple_spinner_item, list);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                yearSpinner.setAdapter(dataAdapter);

                // Android reports the first selection of position 0 once the spinner is laid out;
                // the placeholder's id 0 keeps that call from starting a request.
                yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        YearWithIdValue year = (YearWithIdValue) parentView.getItemAtPosition(position);
                        CompanyWithIdValue company = (CompanyWithIdValue) companySpinner.getSelectedItem();
                        int yearId = year.id;
                        // The company spinner has no adapter when the company list failed to parse.
                        int companyId = company == null ? 0 : company.id;
                        if (yearId > 0 && companyId > 0) {
                            // The year and company ids are sent as strings, so year 3 and company
                            // 7 become "3" and "7".
                            newInvoiceNumberTask().execute(String.valueOf(yearId), String.valueOf(companyId));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });
            }

            {
                JSONArray jsonArray = new JSONArray(results[1]);
                List<CompanyWithIdValue> list = new ArrayList<CompanyWithIdValue>();
                list.add(new CompanyWithIdValue(0, "Pls select Company"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    list.add(new CompanyWithIdValue(object.getInt("company_id"), object.getString("company_name")));
                }

                ArrayAdapter<CompanyWithIdValue> dataAdapter = new ArrayAdapter<CreatePerformaInvoiceActivity.CompanyWithIdValue>(this,
                        android.R.layout.simple_spinner_item, list);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                companySpinner.setAdapter(dataAdapter);

                // Mirrors the year listener, so the number is fetched whichever of the two
                // spinners is set last; both ids must be above 0.
                companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        YearWithIdValue year = (YearWithIdValue) yearSpinner.getSelectedItem();
                        CompanyWithIdValue company = (CompanyWithIdValue) parentView.getItemAtPosition(position);

                        // The year spinner's adapter is always set earlier in this same call
                        // before this listener exists, so year is not null here.
                        int yearId = year.id;
                        int companyId = company.id;

                        if (yearId > 0 && companyId > 0) {
                            newInvoiceNumberTask().execute(String.valueOf(yearId), String.valueOf(companyId));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });
            }

            {
                JSONArray jsonArray = new JSONArray(results[2]);
                List<CustomerWithIdValue> list = new ArrayList<CustomerWithIdValue>();
                // The placeholder's state is empty, so choosing it clears the state field.
                list.add(new CustomerWithIdValue(0, "Pls select Customer", ""));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    // Each element needs customer_id, customer_name and state; a missing key
                    // throws and leaves the customer spinner without an adapter.
                    list.add(new CustomerWithIdValue(object.getInt("customer_id"), object.getString("customer_name"), object.getString("state")));
                }
                Spinner customerSpinner = findViewById(R.id.customerSpinner);
                ArrayAdapter<CustomerWithIdValue> dataAdapter = new ArrayAdapter<CreatePerformaInvoiceActivity.CustomerWithIdValue>(this,
                        android.R.layout.simple_spinner_item, list);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                customerSpinner.setAdapter(dataAdapter);

                customerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        CustomerWithIdValue customer = (CustomerWithIdValue) parentView.getItemAtPosition(position);
                        EditText stateEditText = findViewById(R.id.stateEditText);
                        // The state field is later read by Next and sent as its own Intent extra
                        // rather than inside the invoice JSON.
                        stateEditText.setText(customer.state);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Reports any parse failure from the blocks above with the exception's message; the OK
            // button only closes the dialog.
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
     * Treats newNumber as the last number already used and shows the one after it, so "41" becomes
     * 42. A non-numeric or empty string makes Integer.parseInt throw NumberFormatException, which
     * this method does not catch.
     */
    public void updateInvoiceNumber(String newNumber) {
        EditText invoiceNoEditText = findViewById(R.id.invoiceNoEditText);
        int nextNumber = Integer.parseInt(newNumber) + 1;
        invoiceNoEditText.setText(String.valueOf(nextNumber));
    }

    private void addListener() {
        final EditText invoiceDateEditText = findViewById(R.id.invoiceDateEditText);
        // Not focusable, so a tap goes to the click listener and opens the picker instead of the
        // keyboard.
        invoiceDateEditText.setFocusable(false);
        invoiceDateEditText.setClickable(true);

        final Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months run from 0 to 11, hence the +1. The text is day-month-year joined by "-"
        // with no zero padding, the same format the picker dialog reads and writes.
        invoiceDateEditText.setText(new StringBuilder().append(currentDay).append("-").append(currentMonth + 1).append("-").append(currentYear));

        invoiceDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreatePerformaInvoiceActivity.this);
                final DatePicker datePicker = (DatePicker) LayoutInflater.from(CreatePerformaInvoiceActivity.this).inflate(R.layout.date_picker_spinner, null);
                String currentDate = ((EditText) view).getText().toString();
                // An empty field leaves the picker on its own default date. Otherwise the text is
                // split on "-": index 2 is the year, index 1 the month turned back to 0-based, and
                // index 0 the day.
                if (currentDate.length() > 0) {
                    String[] currentDateSplit = currentDate.split("-");
                    datePicker.updateDate(Integer.parseInt(currentDateSplit[2]), Integer.parseInt(currentDateSplit[1]) - 1, Integer.parseInt(currentDateSplit[0]));
                }

                builder.setView(datePicker);
                builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writes the picked date back in the same day-month-year form, turning the
                        // picker's 0-based month into 1 to 12.
                        invoiceDateEditText.setText(new StringBuilder().append(datePicker.getDayOfMonth()).append("-").append(datePicker.getMonth() + 1).append("-").append(datePicker.getYear()));
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });

        // Unlike the invoice date, the DC date starts empty, so the first time its picker opens it
        // shows the picker's default date.
        final EditText dcDateEditText = findViewById(R.id.dcDateEditText);
        dcDateEditText.setFocusable(false);
        dcDateEditText.setClickable(true);

        dcDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreatePerformaInvoiceActivity.this);
                final DatePicker datePicker = (DatePicker) LayoutInflater.from(CreatePerformaInvoiceActivity.this).inflate(R.layout.date_picker_spinner, null);

                String currentDate = ((EditText) view).getText().toString();
                if (currentDate.length() > 0) {
                    String[] currentDateSplit = currentDate.split("-");
                    datePicker.updateDate(Integer.parseInt(currentDateSplit[2]), Integer.parseInt(currentDateSplit[1]) - 1, Integer.parseInt(currentDateSplit[0]));
                }

                builder.setView(datePicker);
                builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dcDateEditText.setText(new StringBuilder().append(datePicker.getDayOfMonth()).append("-").append(datePicker.getMonth() + 1).append("-").append(datePicker.getYear()));
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });

        // Next reads every field, validates the required ones and opens the details screen with
        // the collected values.
        Button nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Spinner yearSpinner = findViewById(R.id.yearSpinner);
                    YearWithIdValue year = (YearWithIdValue) yearSpinner.getSelectedItem();

                    Spinner companySpinner = findViewById(R.id.companySpinner);
                    CompanyWithIdValue company = (CompanyWithIdValue) companySpinner.getSelectedItem();

                    Spinner customerSpinner = findViewById(R.id.customerSpinner);
                    CustomerWithIdValue customer = (CustomerWithIdValue) customerSpinner.getSelectedItem();

                    EditText invoiceNoEditText = findViewById(R.id.invoiceNoEditText);
                    String invoiceNo = invoiceNoEditText.getText().toString().trim();

                    EditText invoiceDateEditText = findViewById(R.id.invoiceDateEditText);
                    String invoiceDate = invoiceDateEditText.getText().toString().trim();

                    EditText dcNoEditText = findViewById(R.id.dcNoEditText);
                    String dcNumber = dcNoEditText.getText().toString().trim();

                    EditText dcDateEditText = findViewById(R.id.dcDateEditText);
                    String dcDate = dcDateEditText.getText().toString().trim();

                    EditText orderRefNoEditText = findViewById(R.id.orderRefNoEditText);
                    String orderRefNumber = orderRefNoEditText.getText().toString().trim();

                    EditText transportModeEditText = findViewById(R.id.transportModeEditText);
                    String transportMode = transportModeEditText.getText().toString().trim();

                    EditText remarksEditText = findViewById(R.id.remarksEditText);
                    String remarks = remarksEditText.getText().toString().trim();

                    String state = ((EditText) findViewById(R.id.stateEditText)).getText().toString().trim();

                    // Clears errors left from an earlier press, so only a field that fails this
                    // time shows one.
                    invoiceNoEditText.setError(null);
                    invoiceDateEditText.setError(null);
                    dcNoEditText.setError(null);
                    dcDateEditText.setError(null);
                    orderRefNoEditText.setError(null);
                    transportModeEditText.setError(null);
                    remarksEditText.setError(null);

                    // The checks run in order and stop at the first failure: year, company,
                    // customer, then invoice date. All other fields, the invoice number included,
                    // are sent as typed even when empty. A null item means initializeData never
                    // filled that spinner.
                    if (year == null || year.id == 0) {
                        Toast.makeText(CreatePerformaInvoiceActivity.this, "Pls select year", Toast.LENGTH_SHORT).show();
                    } else if (company == null || company.id == 0) {
                        Toast.makeText(CreatePerformaInvoiceActivity.this, "Pls select company", Toast.LENGTH_SHORT).show();
                    } else if (customer == null || customer.id == 0) {
                        Toast.makeText(CreatePerformaInvoiceActivity.this, "Pls select customer", Toast.LENGTH_SHORT).show();
                    } else if (!isValidField(invoiceDate)) {
                        invoiceDateEditText.setError("Pls enter Invoice Date");
                        invoiceDateEditText.requestFocus();
                    } else {
                        JSONObject configuredInvoice = new JSONObject();
                        configuredInvoice.put("year_id", year.id);
                        configuredInvoice.put("company_id", company.id);
                        configuredInvoice.put("customer_id", customer.id);
                        configuredInvoice.put("invoice_number", invoiceNo);
                        configuredInvoice.put("invoice_date", invoiceDate);
                        configuredInvoice.put("dc_number", dcNumber);
                        configuredInvoice.put("dc_date", dcDate);
                        configuredInvoice.put("order_reference", orderRefNumber);
                        configuredInvoice.put("transport_mode", transportMode);
                        configuredInvoice.put("invoice_remarks", remarks);

                        // The target class comes from detailsActivity, so a subclass can open its
                        // own details screen.
                        Intent invoiceDetailsIntent = new Intent(CreatePerformaInvoiceActivity.this, detailsActivity());

                        // The invoice goes as a JSON string under "invoice", and the customer's
                        // state goes beside it under "state".
                        invoiceDetailsIntent.putExtra("invoice", configuredInvoice.toString());
                        invoiceDetailsIntent.putExtra("state", state);

                        startActivity(invoiceDetailsIntent);
                    }
                } catch (Exception e) {
                    // Any exception from reading fields or building the JSON is printed, and its
                    // message is shown as a short toast.
                    e.printStackTrace();
                    Toast.makeText(CreatePerformaInvoiceActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** The heading; CreateInvoiceActivity, which fills in an invoice here, names its own. */
    protected int titleId() {
        return R.string.new_peforma_invoice;
    }

    /** Asks for the last number used in the chosen year and company. */
    protected AsyncTask<Object, Void, Object> newInvoiceNumberTask() {
        // Makes a new task on every call because an AsyncTask instance can be executed only once,
        // and each year or company change may start another request.
        return new GetPerformaInvoiceNumberTask(this);
    }

    /** The lines screen that Next opens. */
    protected Class<?> detailsActivity() {
        // Used only by the Next button to build its Intent.
        return CreatePerformaInvoiceDetailsActivity.class;
    }

    private void hideKeyboard() {
        // Keeps the soft keyboard hidden when the window gains focus, so the screen does not open
        // with a field already taking typed input.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private boolean isValidField(String input) {
        // Text made only of spaces counts as empty.
        return input.trim().length() > 0;
    }

    /**
     * Spinner item for a year. toString returns the name because ArrayAdapter shows each item's
     * toString in the list.
     */
    private static class YearWithIdValue {
        private int id;

        private String name;

        private YearWithIdValue(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Spinner item for a company; as with the year item, only the name is displayed and id 0 marks
     * the placeholder.
     */
    private static class CompanyWithIdValue {
        private int id;

        private String name;

        private String state;

        private CompanyWithIdValue(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Spinner item for a customer; it also carries the state string that the selection listener
     * copies into the state field.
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

        @Override
        public String toString() {
            return name;
        }
    }
}
