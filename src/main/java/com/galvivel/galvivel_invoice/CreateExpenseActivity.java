/*
 * Builds a form for recording an expense and sends it as a JSON request. onCreate styles the
 * action bar, fills the fixed payment-type spinner, wires the date field and submit button, and
 * keeps the keyboard hidden. It then starts GetNewExpenseDetailsTask with this activity.
 * initializeData is public and is not called within this class; it turns three JSON array strings
 * into the expense type, vendor and company spinners, each headed by a placeholder with id 0. The
 * submit handler reads every field, stops at the first failed check, and otherwise hands a JSON
 * object to CreateExpenseTask.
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

import com.galvivel.galvivel_invoice.webservices.CreateExpenseTask;
import com.galvivel.galvivel_invoice.webservices.GetNewExpenseDetailsTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateExpenseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_expense);

        // The title is a bold custom TextView inside a full-width vertical LinearLayout. It
        // appears only because the standard title is turned off and custom display is turned on
        // below.
        TextView actionBarTextView = new TextView(this);
        actionBarTextView.setTypeface(ResourcesCompat.getFont(this, R.font.open_sans_regular), Typeface.BOLD);
        actionBarTextView.setText(getString(R.string.new_expense));
        actionBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
        actionBarTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        actionBarTextView.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(actionBarTextView);

        getSupportActionBar().setCustomView(linearLayout);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBlue)));

        // The expense type, vendor and company spinners have no adapter yet; only initializeData
        // fills them. If submit is pressed before then, the company spinner returns no item, and
        // the null check asks for a company.
        loadData();
        addListener();
        hideKeyboard();

        // Started only after the fields and listeners are set up, with this activity passed as the
        // task's argument.
        new GetNewExpenseDetailsTask(this).execute();
    }

    /**
     * Payment types are a fixed list of three strings, so this spinner works without server data.
     * The selected String is sent unchanged as payment_type.
     */
    private void loadData() {
        String[] paymentTypeArray = {"Cash", "Cheque", "NEFT/RTGS"};

        Spinner paymentTypeSpinner = findViewById(R.id.paymentTypeSpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, paymentTypeArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentTypeSpinner.setAdapter(adapter);
    }

    /**
     * Expects paramArray[0], [1] and [2] to hold JSON arrays of expense types, vendors and
     * companies. Each element needs the matching id and name keys, or getInt/getString throws and
     * the catch below shows the message.
     */
    public void initializeData(String[] paramArray) {
        try {
            Spinner expenseTypeSpinner = findViewById(R.id.expenseTypeSpinner);
            final Spinner vendorSpinner = findViewById(R.id.vendorSpinner);

            JSONArray expenseTypesArray = new JSONArray(paramArray[0]);

            List<ExpenseTypeWithIdValue> expenseTypeList = new ArrayList<ExpenseTypeWithIdValue>();
            // The placeholder at position 0 has id 0, which the submit checks treat as no
            // selection.
            expenseTypeList.add(new ExpenseTypeWithIdValue(0, "Pls select Expense Type"));

            for (int i = 0; i < expenseTypesArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) expenseTypesArray.get(i);
                expenseTypeList.add(new ExpenseTypeWithIdValue(jsonObject.getInt("expense_type_id"),
                        jsonObject.getString("expense_type")));
            }

            ArrayAdapter<ExpenseTypeWithIdValue> expenseTypeAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, expenseTypeList);
            expenseTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            expenseTypeSpinner.setAdapter(expenseTypeAdapter);

            // Vendor and GST fields only apply to expense type 1
            expenseTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ExpenseTypeWithIdValue selectedItem = (ExpenseTypeWithIdValue) parent.getItemAtPosition(position);
                    // Choosing id 1 shows the vendor spinner and the GST field. Any other choice
                    // hides them and sets GST to 0, so submit sends gst_amount 0 for such types.
                    if (selectedItem.id == 1) {
                        TextView vendorTextView = findViewById(R.id.vendorTextView);
                        vendorTextView.setVisibility(View.VISIBLE);
                        vendorSpinner.setVisibility(View.VISIBLE);

                        EditText gstAmountEditText = findViewById(R.id.gstAmountEditText);
                        gstAmountEditText.setVisibility(View.VISIBLE);
                    } else {
                        TextView vendorTextView = findViewById(R.id.vendorTextView);
                        vendorTextView.setVisibility(View.GONE);
                        vendorSpinner.setVisibility(View.GONE);
                        // Resetting to position 0 makes the submitted vendor_id 0, even if a
                        // vendor was picked before the type changed.
                        vendorSpinner.setSelection(0);

                        EditText gstAmountEditText = findViewById(R.id.gstAmountEditText);
                        gstAmountEditText.setText("0");
                        gstAmountEditText.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Vendor and company lists follow the same pattern: placeholder id 0 first, then one
            // entry per JSON object in array order.
            JSONArray vendorArray = new JSONArray(paramArray[1]);

            List<VendorWithIdValue> vendorList = new ArrayList<VendorWithIdValue>();
            vendorList.add(new VendorWithIdValue(0, "Pls select Vendor"));

            for (int i = 0; i < vendorArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) vendorArray.get(i);
                vendorList.add(new VendorWithIdValue(jsonObject.getInt("vendor_id"),
                        jsonObject.getString("vendor_name")));
            }

            ArrayAdapter<VendorWithIdValue> vendorAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, vendorList);
            vendorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            vendorSpinner.setAdapter(vendorAdapter);

            Spinner companySpinner = findViewById(R.id.companySpinner);

            JSONArray companyArray = new JSONArray(paramArray[2]);

            List<CompanyWithIdValue> companyList = new ArrayList<CompanyWithIdValue>();
            companyList.add(new CompanyWithIdValue(0, "Pls select Company"));

            for (int i = 0; i < companyArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) companyArray.get(i);
                companyList.add(new CompanyWithIdValue(jsonObject.getInt("company_id"),
                        jsonObject.getString("company_name")));
            }

            ArrayAdapter<CompanyWithIdValue> companyAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, companyList);
            companyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            companySpinner.setAdapter(companyAdapter);

        } catch (Exception e) {
            // Any failure, such as a parse error or a missing key, is shown in an alert with the
            // exception message. Spinners filled before the failure keep their adapters.
            e.printStackTrace();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("Status");
            dialogBuilder.setMessage(e.getMessage());
            dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
            AlertDialog alert = dialogBuilder.create();
            alert.show();
        }
    }

    /**
     * Pairs a server id with a display name. ArrayAdapter shows toString, so the spinner lists
     * names while the submit handler reads the id.
     */
    private static class ExpenseTypeWithIdValue {
        private int id;
        private String name;

        private ExpenseTypeWithIdValue(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public String toString() {
            return this.name;
        }
    }

    /**
     * Same id and name pair as the expense type entry, used by the vendor spinner.
     */
    private static class VendorWithIdValue {
        private int id;
        private String name;

        private VendorWithIdValue(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public String toString() {
            return this.name;
        }
    }

    /**
     * Same id and name pair, used by the company spinner.
     */
    private static class CompanyWithIdValue {
        private int id;
        private String name;

        private CompanyWithIdValue(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public String toString() {
            return this.name;
        }
    }

    /**
     * Sets up the date field and the submit button. The date field starts with today's date as
     * day-month-year, with no zero padding.
     */
    private void addListener() {
        final EditText expenseDateEditText = findViewById(R.id.expenseDateEditText);
        // Not focusable but clickable, so a tap opens the date dialog instead of the keyboard.
        expenseDateEditText.setFocusable(false);
        expenseDateEditText.setClickable(true);

        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH counts from 0, hence the +1. The click handler subtracts 1 again when it
        // parses the text back.
        expenseDateEditText.setText(day + "-" + (month + 1) + "-" + year);

        expenseDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CreateExpenseActivity.this);
                final DatePicker datePicker = (DatePicker) LayoutInflater.from(CreateExpenseActivity.this).
                        inflate(R.layout.date_picker_spinner, null);

                String expenseDate = ((EditText) v).getText().toString();

                // The text is split on '-' and read as day, month, year. For a field starting
                // 5-3-, the picker gets day 5 and month index 2.
                if (expenseDate.length() > 0) {
                    String[] expenseDateArray = expenseDate.split("-");
                    datePicker.updateDate(Integer.parseInt(expenseDateArray[2]),
                            Integer.parseInt(expenseDateArray[1]) - 1, Integer.parseInt(expenseDateArray[0]));
                }

                dialogBuilder.setView(datePicker);

                dialogBuilder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only Set writes back to the field; Cancel leaves the old text as it was.
                        expenseDateEditText.setText(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) +
                                "-" + datePicker.getYear());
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
                    Spinner companySpinner = findViewById(R.id.companySpinner);
                    CompanyWithIdValue companyWithIdValue = (CompanyWithIdValue) companySpinner.getSelectedItem();

                    EditText expenseDateEditText = findViewById(R.id.expenseDateEditText);
                    String expenseDate = expenseDateEditText.getText().toString().trim();

                    Spinner expenseTypeSpinner = findViewById(R.id.expenseTypeSpinner);
                    ExpenseTypeWithIdValue expenseTypeWithIdValue = (ExpenseTypeWithIdValue) expenseTypeSpinner.getSelectedItem();

                    EditText expenseAmountEditText = findViewById(R.id.expenseAmountEditText);
                    String expenseAmount = expenseAmountEditText.getText().toString().trim();

                    Spinner vendorSpinner = findViewById(R.id.vendorSpinner);
                    VendorWithIdValue vendorWithIdValue = (VendorWithIdValue) vendorSpinner.getSelectedItem();

                    EditText gstAmountEditText = findViewById(R.id.gstAmountEditText);
                    String gstAmount = gstAmountEditText.getText().toString().trim();

                    Spinner paymentTypeSpinner = findViewById(R.id.paymentTypeSpinner);
                    String paymentType = (String) paymentTypeSpinner.getSelectedItem();

                    EditText remarksEditText = findViewById(R.id.remarksEditText);
                    String remarks = remarksEditText.getText().toString().trim();

                    // Checks run in this order, and only the first failure is reported: company,
                    // date, expense type, amount, then vendor and GST for expense type 1 only,
                    // then payment type. Text fields get an inline error and focus; spinners get a
                    // toast.
                    if (companyWithIdValue == null || companyWithIdValue.id == 0) {
                        Toast.makeText(CreateExpenseActivity.this, "Pls select Company", Toast.LENGTH_SHORT).show();
                    } else if (!isValidField(expenseDate)) {
                        expenseDateEditText.setError("Pls enter Expense Date");
                        expenseDateEditText.requestFocus();
                    } else if (expenseTypeWithIdValue == null || expenseTypeWithIdValue.id == 0) {
                        Toast.makeText(CreateExpenseActivity.this, "Pls select Expense Type", Toast.LENGTH_SHORT).show();
                    } else if (!isValidField(expenseAmount)) {
                        expenseAmountEditText.setError("Pls enter Expense Amount");
                        expenseAmountEditText.requestFocus();
                    } else if (expenseTypeWithIdValue.id == 1 &&
                            vendorWithIdValue.id == 0) {
                        Toast.makeText(CreateExpenseActivity.this, "Pls select Vendor", Toast.LENGTH_SHORT).show();
                    } else if (expenseTypeWithIdValue.id == 1 &&
                            !isValidField(gstAmount)) {
                        gstAmountEditText.setError("Pls enter GST Amount");
                        gstAmountEditText.requestFocus();
                    } else if (!isValidField(paymentType)) {
                        Toast.makeText(CreateExpenseActivity.this, "Pls select Payment Type", Toast.LENGTH_SHORT).show();
                    } else {
                        // Convert d-m-y to y-m-d for the request
                        String[] dateArray = expenseDate.split("-");
                        // Parts are swapped but not padded, so day 5 and month 3 give a value
                        // ending in -3-5.
                        expenseDate = dateArray[2] + "-" + dateArray[1] + "-" + dateArray[0];

                        JSONObject reqObj = new JSONObject();
                        // Ids are put as ints; amounts, payment type and remarks go in as trimmed
                        // strings. Remarks may be empty because they are never checked.
                        reqObj.put("company_id", companyWithIdValue.id);
                        reqObj.put("expense_date", expenseDate);
                        reqObj.put("expense_type_id", expenseTypeWithIdValue.id);
                        reqObj.put("expense_amount", expenseAmount);
                        reqObj.put("vendor_id", vendorWithIdValue.id);
                        reqObj.put("gst_amount", gstAmount);
                        reqObj.put("payment_type", paymentType);
                        reqObj.put("remarks", remarks);

                        // The request is handed to CreateExpenseTask with this activity; this
                        // handler does nothing further with it.
                        new CreateExpenseTask(CreateExpenseActivity.this).execute(reqObj);
                    }
                } catch (Exception e) {
                    // JSONObject.put can throw JSONException; this catch turns that, or any other
                    // error, into a toast.
                    e.printStackTrace();
                    Toast.makeText(CreateExpenseActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * True when the text has at least one non-space character.
     */
    private boolean isValidField(String text) {
        return (text.trim().length() > 0);
    }

    /**
     * SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the soft keyboard hidden when the window gains focus,
     * so it does not open over the form on entry.
     */
    private void hideKeyboard() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
