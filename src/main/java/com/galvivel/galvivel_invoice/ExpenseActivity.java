/*
 * Shows a company picker and, for the chosen company, a list of expense rows with edit buttons,
 * plus a floating button to create an expense. onCreate builds a custom action-bar heading, wires
 * the create button and starts GetCompanyDetailsTask with this activity. loadCompanyDetails takes
 * JSON array text of companies and fills the spinner. Each real selection starts
 * GetExpenseDetailsTask with the company id, and loadExpenseDetails rebuilds the list from JSON
 * array text of expenses. onRestart fetches the selected company's expenses again, so changes made
 * in other screens show up on return.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.webservices.GetCompanyDetailsTask;
import com.galvivel.galvivel_invoice.webservices.GetExpenseDetailsTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpenseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense);

        TextView headingTextView = new TextView(this);
        headingTextView.setTypeface(ResourcesCompat.getFont(this, R.font.open_sans_regular), Typeface.BOLD);
        headingTextView.setText(getString(R.string.expense));
        headingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
        headingTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        headingTextView.setGravity(Gravity.LEFT);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(headingTextView);

        // The heading is a custom view, so the default title is hidden and custom display is
        // turned on; this needs the activity theme to provide an action bar, since the getter's
        // result is used without a null check.
        getSupportActionBar().setCustomView(linearLayout);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBlue)));

        // The create button is wired before the company fetch starts, so it works while the list
        // is still empty.
        addListener();

        new GetCompanyDetailsTask(this).execute();
    }

    /**
     * Builds the spinner model with a placeholder of id 0 first, then one entry per array element
     * read from company_id and company_name, so an empty array leaves only the placeholder. A
     * parse or missing-key error skips setting the adapter and shows the message as a toast.
     */
    public void loadCompanyDetails(String result) {
        try {
            final Spinner companySpinner = findViewById(R.id.companySpinner);

            JSONArray companyDetails = new JSONArray(result);

            List<CompanyWithIdValue> companyWithIdValues = new ArrayList<>();
            companyWithIdValues.add(new CompanyWithIdValue(0, "Pls select Company"));

            for (int i = 0; i < companyDetails.length(); i++) {
                JSONObject companyDetail = (JSONObject)companyDetails.get(i);
                companyWithIdValues.add(new CompanyWithIdValue(companyDetail.getInt("company_id"), companyDetail.getString("company_name")));
            }

            // ArrayAdapter draws each entry through toString, which returns the company name.
            ArrayAdapter<CompanyWithIdValue> adapter = new ArrayAdapter<CompanyWithIdValue>(this, android.R.layout.simple_spinner_item, companyWithIdValues);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            companySpinner.setAdapter(adapter);

            companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Positions map one-to-one onto the list built above, so position 0 is always
                    // the placeholder.
                    int companyId = ((CompanyWithIdValue)adapterView.getItemAtPosition(i)).id;

                    // Only ids above zero start a fetch, so the placeholder leaves the current
                    // list untouched, including when the spinner reports it for its first layout.
                    if (companyId > 0) {
                        new GetExpenseDetailsTask(ExpenseActivity.this).execute(String.valueOf(companyId));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the container, then inflates one expense_list_item row per element, filling the date
     * parts, type, vendor and amount and tagging the edit button with the expense id. Views are
     * removed before the loop, so an error part-way keeps the rows added so far and reports the
     * message as a toast.
     */
    public void loadExpenseDetails(String result) {
        try {
            final LinearLayout expenseLinearLayout = findViewById(R.id.expenseLinearLayout);

            JSONArray expenseDetails =  new JSONArray(result);

            expenseLinearLayout.removeAllViews();

            for(int i = 0; i < expenseDetails.length(); i++) {
                JSONObject expenseDetail = (JSONObject)expenseDetails.get(i);

                String expenseDate = expenseDetail.getString("expense_date");
                // The date is read as year, month and day joined by hyphens: index 0 is the year,
                // 1 the month and 2 the day, and each is shown as given, so a day of "07" keeps
                // its leading zero.
                String[] expenseDateArray = expenseDate.split("-");
                String month = "";

                // Integer.valueOf parses "03" as 3, which maps to MAR. A value outside 1 to 12
                // leaves month as the empty string, and a part that is not a number throws into
                // the catch.
                int monthNumber = Integer.valueOf(expenseDateArray[1]);

                if(monthNumber == 1) {
                    month = "JAN";
                } else if (monthNumber == 2) {
                    month = "FEB";
                } else if (monthNumber == 3) {
                    month = "MAR";
                } else if (monthNumber == 4) {
                    month = "APR";
                } else if (monthNumber == 5) {
                    month = "MAY";
                } else if (monthNumber == 6) {
                    month = "JUN";
                } else if (monthNumber == 7) {
                    month = "JUL";
                } else if (monthNumber == 8) {
                    month = "AUG";
                } else if (monthNumber == 9) {
                    month = "SEP";
                } else if (monthNumber == 10) {
                    month = "OCT";
                } else if (monthNumber == 11) {
                    month = "NOV";
                } else if (monthNumber == 12) {
                    month = "DEC";
                }

                // Inflated with no parent, so the row's root layout params are dropped and
                // replaced by the params passed to addView below.
                LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.expense_list_item, null);

                TextView dayTextView = linearLayout.findViewById(R.id.dayTextView);
                dayTextView.setText(expenseDateArray[2]);

                TextView monthTextView = linearLayout.findViewById(R.id.monthTextView);
                monthTextView.setText(month);

                TextView yearTextView = linearLayout.findViewById(R.id.yearTextView);
                yearTextView.setText(expenseDateArray[0]);

                TextView expenseTypeTextView = linearLayout.findViewById(R.id.expenseTypeTextView);
                expenseTypeTextView.setText(expenseDetail.getString("expense_type"));

                TextView vendorTextView = linearLayout.findViewById(R.id.vendorTextView);
                vendorTextView.setText(expenseDetail.getString("vendor_name"));

                TextView expenseAmountTextView = linearLayout.findViewById(R.id.expenseAmountTextView);
                expenseAmountTextView.setText(expenseDetail.getString("expense_amount"));

                String expenseId = expenseDetail.getString("expense_id");

                Button editExpenseButton = linearLayout.findViewById(R.id.editExpeneButton);
                // The id rides on the button tag, so the click handler reads it from the clicked
                // view instead of from loop variables.
                editExpenseButton.setTag(expenseId);

                editExpenseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String expenseId = (String)view.getTag();
                        Intent intent = new Intent(ExpenseActivity.this, UpdateExpenseActivity.class);
                        // UpdateExpenseActivity receives the id as a string extra under
                        // expense_id.
                        intent.putExtra("expense_id", expenseId);
                        startActivity(intent);
                    }
                });

                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels: 15 left and right, 5 top and bottom.
                linearLayoutParams.setMargins(15, 5, 15, 5);

                expenseLinearLayout.addView(linearLayout, linearLayoutParams);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens CreateExpenseActivity from the floating button; the new expense appears when onRestart
     * fetches the list again on return.
     */
    private void addListener() {
        FloatingActionButton createExpenseButton = findViewById(R.id.createExpenseButton);
        createExpenseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExpenseActivity.this, CreateExpenseActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Spinner entry that pairs a company id with the label returned by toString; id 0 marks the
     * placeholder.
     */
    private static class CompanyWithIdValue {
        private int id;
        private String name;

        private CompanyWithIdValue(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /** Back from a form: the chosen company's list is read again so it shows what was saved. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // getSelectedItem returns null when the spinner has no adapter, for example after a failed
        // company load, and the check below covers that case.
        CompanyWithIdValue company = (CompanyWithIdValue) ((Spinner) findViewById(R.id.companySpinner)).getSelectedItem();
        if (company != null && company.id > 0) {
            new GetExpenseDetailsTask(this).execute(String.valueOf(company.id));
        }
    }
}
