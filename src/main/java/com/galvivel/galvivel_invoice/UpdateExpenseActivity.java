/*
 * Shows an edit form for one expense, filled from four server lists and sent back as JSON.
 * onCreate sets the action-bar title, fills the payment-type spinner, wires the date picker and
 * submit button, then starts GetExpenseDetailsByIdTask with the "expense_id" intent extra.
 * loadExpenseDetails takes four JSON array strings, for expense types, vendors, companies and the
 * expense record, builds id-and-name spinners for the first three, each led by an id 0
 * placeholder, and selects the record's saved values. Expense type id 1 alone shows the vendor and
 * GST inputs and makes them required on submit. The submit handler validates, turns the date back
 * to year-first order and passes the JSON with the same id to UpdateExpenseTask.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.webservices.GetExpenseDetailsByIdTask;
import com.galvivel.galvivel_invoice.webservices.UpdateExpenseTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateExpenseActivity extends AppCompatActivity {
    /**
     * Order fixes the spinner positions. A saved payment_type is selected by exact string match
     * against these names; one spelled otherwise is added to the spinner's end.
     */
    String[] paymentTypeList = new String[]{"Cash", "Cheque", "NEFT/RTGS"};

    /**
     * addListener runs before the lookup starts and writes today's date into the date field; that
     * value stays only when the loaded record array is empty, since loadExpenseDetails overwrites
     * it otherwise. loadData must run first so the payment adapter exists when loadExpenseDetails
     * extends it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_expense);

        TextView title = new TextView(this);
        title.setTypeface(ResourcesCompat.getFont(this,R.font.open_sans_regular), Typeface.BOLD);
        title.setText(getString(R.string.update_expense));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
        title.setTextColor(getResources().getColor(R.color.colorWhite));
        title.setGravity(Gravity.LEFT);
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        getSupportActionBar().setCustomView(layout);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBlue)));

        loadData();
        addListener();

        hideKeyboard();

        Intent i = getIntent();
        String id = i.getStringExtra("expense_id");

        GetExpenseDetailsByIdTask task = new GetExpenseDetailsByIdTask(this);
        task.execute(id);
    }

    /**
     * Copies paymentTypeList into a new ArrayList so the adapter can grow; Arrays.asList alone is
     * fixed-size and the add in loadExpenseDetails would throw UnsupportedOperationException.
     */
    private void loadData() {
        Spinner paymentTypeSpinner = findViewById(R.id.paymentTypeSpinner);
        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,new ArrayList<>(Arrays.asList(paymentTypeList)));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentTypeSpinner.setAdapter(adapter);
    }

    /**
     * respData must hold at least four JSON array strings in the fixed order types, vendors,
     * companies, expense record. The three list spinners get fresh adapters on every call. A parse
     * error, missing key or short array jumps to the catch, which logs and shows the message in a
     * dialog; spinners filled before the failure keep their new adapters.
     */
    public void loadExpenseDetails(String[] respData) {
        try {
            final Spinner expenseTypeSpinner = findViewById(R.id.expenseTypeSpinner);
            final Spinner vendorSpinner = findViewById(R.id.vendorSpinner);

            JSONArray expenseTypeArray = new JSONArray(respData[0]);
            ArrayList<ExpenseTypeWithIdValue> etArrayList = new ArrayList<>();
            // Position 0 is a placeholder with id 0; submit treats id 0 as nothing chosen, so a
            // server row with id 0 would look unselected.
            etArrayList.add(new ExpenseTypeWithIdValue(0, "Pls select Expense Type"));
            for(int i=0; i<expenseTypeArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) expenseTypeArray.get(i);
                etArrayList.add(new ExpenseTypeWithIdValue(jsonObject.getInt("expense_type_id"), jsonObject.getString("expense_type")));
            }
            ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, etArrayList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            expenseTypeSpinner.setAdapter(adapter);
            // Fires when the selection changes, including the setSelection made when the record
            // loads. Only id 1 shows the vendor row and GST field; any other id hides them, moves
            // the vendor back to placeholder 0 and sets GST to "0", so those are the values submit
            // then sends for such types.
            expenseTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    ExpenseTypeWithIdValue etwi = (ExpenseTypeWithIdValue) adapterView.getItemAtPosition(i);
                    if(etwi.id == 1) {
                        TextView vendorTextView = findViewById(R.id.vendorTextView);
                        vendorTextView.setVisibility(View.VISIBLE);
                        vendorSpinner.setVisibility(View.VISIBLE);
                        EditText gstAmountEditText  = findViewById(R.id.gstAmountEditText);
                        gstAmountEditText.setVisibility(View.VISIBLE);
                    } else {
                        TextView vendorTextView = findViewById(R.id.vendorTextView);
                        vendorTextView.setVisibility(View.GONE);
                        vendorSpinner.setVisibility(View.GONE);
                        vendorSpinner.setSelection(0);
                        EditText gstAmountEditText  = findViewById(R.id.gstAmountEditText);
                        gstAmountEditText.setText("0");
                        gstAmountEditText.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });

            JSONArray vendorArray = new JSONArray(respData[1]);
            ArrayList<VendorWithIdValue> vwiArrayList = new ArrayList<>();
            vwiArrayList.add(new VendorWithIdValue(0, "Pls select Vendor"));
            for(int i=0; i<vendorArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) vendorArray.get(i);
                vwiArrayList.add(new VendorWithIdValue(jsonObject.getInt("vendor_id"), jsonObject.getString("vendor_name")));
            }
            adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, vwiArrayList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            vendorSpinner.setAdapter(adapter);

            final Spinner companySpinner = findViewById(R.id.companySpinner);
            JSONArray companyArray = new JSONArray(respData[2]);
            ArrayList<CompanyWithIdValue> cwiArrayList = new ArrayList<>();
            cwiArrayList.add(new CompanyWithIdValue(0, "Pls select Company"));
            for(int i=0; i<companyArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) companyArray.get(i);
                cwiArrayList.add(new CompanyWithIdValue(jsonObject.getInt("company_id"), jsonObject.getString("company_name")));
            }
            adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, cwiArrayList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            companySpinner.setAdapter(adapter);

            // Only element 0 of the record array is used; an empty array leaves every spinner on
            // its placeholder and the date at today.
            JSONArray expenseArray = new JSONArray(respData[3]);
            if(expenseArray.length() > 0) {
                JSONObject obj = (JSONObject) expenseArray.get(0);
                int company_id = obj.getInt("company_id");
                int expense_id = obj.getInt("expense_id");
                String expense_date = obj.getString("expense_date");
                // Reverses a dash-separated date from year-first to day-first: yyyy-mm-dd splits
                // into [yyyy, mm, dd] and becomes dd-mm-yyyy, the order the date picker handler
                // parses. Fewer than three parts throws and lands in the catch.
                String[] dateParts = expense_date.split("-");
                expense_date = dateParts[2] + "-" + dateParts[1] + "-" + dateParts[0];
                int expense_type_id = obj.getInt("expense_type_id");
                String expense_amount = obj.getString("expense_amount");
                int vendor_id = obj.getInt("vendor_id");
                String gst_amount = obj.getString("gst_amount");
                String payment_type = obj.getString("payment_type");
                String remarks = obj.getString("remarks");

                // Each of the three searches is linear, takes the first position whose id matches
                // and falls back to 0, the placeholder, when the saved id is absent. For example,
                // a company_id stored as the third server row sits at position 3, because the
                // placeholder shifts every row down by one.
                int selection = 0;
                for(int i=0; i<cwiArrayList.size(); i++) {
                    CompanyWithIdValue cwi = cwiArrayList.get(i);
                    if(company_id == cwi.id) {
                        selection = i;
                        break;
                    }
                }
                companySpinner.setSelection(selection);

                selection = 0;
                for(int i=0; i<etArrayList.size(); i++) {
                    ExpenseTypeWithIdValue etwi = etArrayList.get(i);
                    if(expense_type_id == etwi.id) {
                        selection = i;
                        break;
                    }
                }
                // Selecting the saved type triggers the listener above, which shows or hides the
                // vendor and GST inputs to match it.
                expenseTypeSpinner.setSelection(selection);

                selection = 0;
                for(int i=0; i<vwiArrayList.size(); i++) {
                    VendorWithIdValue vwi = vwiArrayList.get(i);
                    if(vendor_id == vwi.id) {
                        selection = i;
                        break;
                    }
                }
                vendorSpinner.setSelection(selection);

                EditText expenseDateEditText = findViewById(R.id.expenseDateEditText);
                expenseDateEditText.setText(expense_date);

                EditText expenseAmountEditText = findViewById(R.id.expenseAmountEditText);
                expenseAmountEditText.setText(expense_amount);

                EditText gstAmountEditText = findViewById(R.id.gstAmountEditText);
                gstAmountEditText.setText(gst_amount);

                Spinner paymentTypeSpinner = findViewById(R.id.paymentTypeSpinner);
                List<String> paymentTypeListToSearch = Arrays.asList(paymentTypeList);
                // Exact match against paymentTypeList in array order. A payment type the list
                // lacks is added and chosen, so a submit keeps it.
                int paymentTypeIndex = paymentTypeListToSearch.indexOf(payment_type);
                // The adapter starts with exactly the three listed types, so an appended value
                // lands at index 3, the length of paymentTypeList.
                if (paymentTypeIndex < 0) {
                    ((ArrayAdapter) paymentTypeSpinner.getAdapter()).add(payment_type);
                    paymentTypeIndex = paymentTypeList.length;
                }
                paymentTypeSpinner.setSelection(paymentTypeIndex);

                EditText remarksEditText = findViewById(R.id.remarksEditText);
                remarksEditText.setText(remarks);
            }



        } catch (Exception e) {
            e.printStackTrace();
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Status");
            dialog.setMessage(e.getMessage());
            dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            });
            AlertDialog alert = dialog.create();
            alert.show();
        }
    }

    /**
     * The date field is made non-focusable but clickable, so a tap opens the picker dialog instead
     * of the keyboard and the text cannot be typed. It starts at today's date in unpadded d-M-yyyy
     * form: Calendar.MONTH is 0-based, so month index 2 and day 5 give "5-3-" followed by the
     * year.
     */
    private void addListener() {
        final EditText expenseDateEditText = findViewById(R.id.expenseDateEditText);
        expenseDateEditText.setFocusable(false);
        expenseDateEditText.setClickable(true);

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        expenseDateEditText.setText(""+day+"-"+(month+1)+"-"+year);

        expenseDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateExpenseActivity.this);
                final DatePicker datePicker = (DatePicker) LayoutInflater.from(UpdateExpenseActivity.this).inflate(R.layout.date_picker_spinner, null);
                // Parses the current text as day-month-year: part 2 is the year, part 1 minus 1
                // the 0-based month DatePicker takes, part 0 the day; each part must parse as an
                // integer. An empty field leaves the picker at its default date.
                String existingDate = ((EditText)view).getText().toString();
                if(existingDate.length() > 0) {
                    String[] dateArray = existingDate.split("-");
                    datePicker.updateDate(Integer.parseInt(dateArray[2]), Integer.parseInt(dateArray[1])-1, Integer.parseInt(dateArray[0]));
                }
                builder.setView(datePicker);
                builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writes back in the same unpadded d-M-yyyy form, adding 1 to the 0-based
                        // month, so the next tap parses it again; Cancel leaves the text as it
                        // was.
                        String selectedDate = ""+datePicker.getDayOfMonth()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getYear();
                        expenseDateEditText.setText(selectedDate);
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

        Button submitButton  = findViewById(R.id.submitButton);
        // Checks run in a fixed order and stop at the first failure: company, date, expense type,
        // amount, then vendor and GST only for type id 1, then payment type. Text fields get an
        // error mark and focus; spinner problems get a toast.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Spinner companySpinner = findViewById(R.id.companySpinner);
                    CompanyWithIdValue cwi = (CompanyWithIdValue) companySpinner.getSelectedItem();

                    EditText expenseDateEditText = findViewById(R.id.expenseDateEditText);
                    String expense_date = expenseDateEditText.getText().toString().trim();

                    Spinner expenseTypeSpinner = findViewById(R.id.expenseTypeSpinner);
                    ExpenseTypeWithIdValue etwi = (ExpenseTypeWithIdValue) expenseTypeSpinner.getSelectedItem();

                    EditText expenseAmountEditText = findViewById(R.id.expenseAmountEditText);
                    String expense_amount = expenseAmountEditText.getText().toString().trim();

                    Spinner vendorSpinner = findViewById(R.id.vendorSpinner);
                    VendorWithIdValue vwi = (VendorWithIdValue) vendorSpinner.getSelectedItem();

                    EditText gstAmountEditText = findViewById(R.id.gstAmountEditText);
                    String gst_amount = gstAmountEditText.getText().toString().trim();

                    Spinner paymentTypeSpinner = findViewById(R.id.paymentTypeSpinner);
                    String payment_type = (String) paymentTypeSpinner.getSelectedItem();

                    EditText remarksEditText = findViewById(R.id.remarksEditText);
                    String remarks = remarksEditText.getText().toString().trim();

                    // getSelectedItem gives null when a spinner has no adapter or no items, as
                    // after a failed load; id 0 is the placeholder row.
                    if(cwi == null || cwi.id == 0) {
                        Toast.makeText(UpdateExpenseActivity.this, "Pls select Company", Toast.LENGTH_SHORT).show();
                    } else if(!isValidField(expense_date)) {
                        expenseDateEditText.setError("Pls enter Expense Date");
                        expenseDateEditText.requestFocus();
                    } else if(etwi == null || etwi.id == 0) {
                        Toast.makeText(UpdateExpenseActivity.this, "Pls select Expense Type", Toast.LENGTH_SHORT).show();
                    } else if(!isValidField(expense_amount)) {
                        expenseAmountEditText.setError("Pls enter Expense Amount");
                        expenseAmountEditText.requestFocus();
                    } else if(etwi.id == 1 && vwi.id == 0) {
                        Toast.makeText(UpdateExpenseActivity.this, "Pls select Vendor", Toast.LENGTH_SHORT).show();
                    } else if(etwi.id == 1 && !isValidField(gst_amount)) {
                        gstAmountEditText.setError("Pls enter GST Amount");
                        gstAmountEditText.requestFocus();
                    } else if(!isValidField(payment_type)) {
                        Toast.makeText(UpdateExpenseActivity.this, "Pls select Payment Type", Toast.LENGTH_SHORT).show();
                    } else {
                        // Turns d-M-yyyy back to year-first: parts [d, M, yyyy] become yyyy-M-d,
                        // and a single-digit day or month from the picker stays unpadded.
                        String[] dateParts = expense_date.split("-");
                        expense_date = dateParts[2] + "-" + dateParts[1] + "-" + dateParts[0];

                        // vendor_id and gst_amount are always sent; for types other than 1 they
                        // hold whatever the hidden inputs have, normally placeholder 0 and "0"
                        // after the listener reset. Amounts go as trimmed strings, ids as ints.
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("company_id", cwi.id);
                        jsonData.put("expense_date", expense_date);
                        jsonData.put("expense_type_id", etwi.id);
                        jsonData.put("expense_amount", expense_amount);
                        jsonData.put("vendor_id", vwi.id);
                        jsonData.put("gst_amount", gst_amount);
                        jsonData.put("payment_type", payment_type);
                        jsonData.put("remarks", remarks);

                        Intent i = getIntent();
                        String id = i.getStringExtra("expense_id");

                        UpdateExpenseTask task = new UpdateExpenseTask(UpdateExpenseActivity.this);
                        task.execute(jsonData, id);
                    }
                } catch(Exception e) {
                    // Failures from JSON building or date splitting show as a short toast with the
                    // exception message.
                    e.printStackTrace();
                    Toast.makeText(UpdateExpenseActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Trims again so callers may pass raw text: "  " gives false, " 5 " gives true. The argument
     * must be non-null.
     */
    private boolean isValidField(String value) {
        value = value.trim();
        return (value.length()>0);
    }

    /**
     * SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the soft keyboard closed when the window gains focus,
     * so it does not cover the form on launch.
     */
    private void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Spinner item pairing a company id with its display name; ArrayAdapter shows toString, so
     * only the name appears while the id is read back on submit. Id 0 marks the placeholder row.
     */
    private static class CompanyWithIdValue{
        private int id;
        private String name;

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
     * Same id-and-name pairing for vendors; id 0 is the "Pls select Vendor" row, and a vendor is
     * only required when the expense type id is 1.
     */
    private static class VendorWithIdValue{
        private int id;
        private String name;

        private VendorWithIdValue(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Id-and-name pairing for expense types; the listener and submit compare id to 1 to decide
     * whether vendor and GST apply, and to 0 for the placeholder.
     */
    private static class ExpenseTypeWithIdValue{
        private int id;
        private String name;

        private ExpenseTypeWithIdValue(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
