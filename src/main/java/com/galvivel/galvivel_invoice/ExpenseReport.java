/*
 * Collects a company and a date range, then opens a PDF expense report for them in whichever app
 * handles that type. onCreate builds the action-bar heading, wires the date fields and the submit
 * button, and starts GetCompanyDetailsTask with this activity. loadCompanyDetails fills the
 * company spinner from JSON array text. Both date fields start at today and change only through a
 * date-picker dialog, kept as day-month-year text. Submit checks the inputs, turns both dates into
 * year-month-day and appends them with the company id to a URL from a string resource.
 */
package com.galvivel.galvivel_invoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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

import com.galvivel.galvivel_invoice.webservices.GetCompanyDetailsTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpenseReport extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_report);

        TextView headingTextView = new TextView(this);
        headingTextView.setTypeface(ResourcesCompat.getFont(this, R.font.open_sans_regular), Typeface.BOLD);
        headingTextView.setText(getString(R.string.expense_report));
        headingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
        headingTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        headingTextView.setGravity(Gravity.LEFT);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(headingTextView);

        getSupportActionBar().setCustomView(linearLayout);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBlue)));

        addListener();

        new GetCompanyDetailsTask(this).execute();
    }

    /**
     * Puts a placeholder with id 0 first, then one entry per element from company_id and
     * company_name. No selection listener is set, because the choice is only read on submit. A
     * parse or key error leaves the spinner without an adapter and shows the message as a toast.
     */
    public void loadCompanyDetails(String result) {
        try {
            Spinner companySpinner = findViewById(R.id.companySpinner);

            JSONArray companyDetails = new JSONArray(result);

            List<CompanyWithIdValue> companyWithIdValues = new ArrayList<>();
            companyWithIdValues.add(new CompanyWithIdValue(0, "Pls select Company"));

            JSONObject companyDetail;

            for (int i = 0; i < companyDetails.length(); i++) {
                companyDetail = (JSONObject)companyDetails.get(i);
                companyWithIdValues.add(new CompanyWithIdValue(companyDetail.getInt("company_id"), companyDetail.getString("company_name")));
            }

            ArrayAdapter<CompanyWithIdValue> adapter = new ArrayAdapter<CompanyWithIdValue>(this, android.R.layout.simple_spinner_item, companyWithIdValues);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            companySpinner.setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void addListener() {
        final EditText startDateEditText = findViewById(R.id.startDateEditText);

        // The field is not focusable but is clickable, so a tap runs the click listener and shows
        // the picker instead of opening the keyboard for typing.
        startDateEditText.setFocusable(false);
        startDateEditText.setClickable(true);

        final EditText endDateEditText = findViewById(R.id.endDateEditText);

        endDateEditText.setFocusable(false);
        endDateEditText.setClickable(true);

        // Calendar.MONTH is zero-based, hence the +1 below. There is no zero padding, so the fifth
        // day of the third month reads "5-3-" followed by the year.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        startDateEditText.setText(day + "-" + (month + 1) + "-" +  year);

        // The click listener reads the current field text back, so the picker opens on the date
        // already shown.
        startDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ExpenseReport.this);

                final DatePicker datePicker = (DatePicker)LayoutInflater.from(ExpenseReport.this).inflate(R.layout.date_picker_spinner, null);
                // Dates after the current moment cannot be picked.
                datePicker.setMaxDate(System.currentTimeMillis());

                EditText editText = (EditText)view;
                String dateText = editText.getText().toString();

                if (dateText.length() > 0) {
                    String[] dates = dateText.split("-");
                    // The text is day-month-year, so the parts are passed in reverse as year,
                    // month and day. DatePicker months are zero-based, so a month part of 3
                    // becomes 2.
                    datePicker.updateDate(Integer.parseInt(dates[2]), Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[0]));
                }

                builder.setView(datePicker);

                builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Writes the chosen date back in the same day-month-year form that the
                        // parsing above and the submit handler expect.
                        startDateEditText.setText(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear());
                    }
                });

                // Cancel only closes the dialog and leaves the field as it was.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                builder.show();
            }
        });

        endDateEditText.setText(day + "-" + (month + 1) + "-" +  year);

        // Same dialog as the start date, except that its result goes into the end-date field.
        endDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ExpenseReport.this);

                final DatePicker datePicker = (DatePicker)LayoutInflater.from(ExpenseReport.this).inflate(R.layout.date_picker_spinner, null);
                datePicker.setMaxDate(System.currentTimeMillis());

                EditText editText = (EditText)view;
                String dateText = editText.getText().toString();

                if (dateText.length() > 0) {
                    String[] dates = dateText.split("-");
                    datePicker.updateDate(Integer.parseInt(dates[2]), Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[0]));
                }

                builder.setView(datePicker);

                builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        endDateEditText.setText(datePicker.getDayOfMonth() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getYear());
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                builder.show();
            }
        });

        Button submitButton = findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    EditText startDate = findViewById(R.id.startDateEditText);
                    String startDateValue = startDate.getText().toString().trim();

                    EditText endDate = findViewById(R.id.endDateEditText);
                    String endDateValue = endDate.getText().toString().trim();

                    Spinner companySpinner = findViewById(R.id.companySpinner);
                    CompanyWithIdValue companyWithIdValue = (CompanyWithIdValue)companySpinner.getSelectedItem();

                    // Clears errors from an earlier submit, so only the current failure is marked.
                    startDate.setError(null);
                    endDate.setError(null);

                    // Checks run in order and stop at the first failure: company first, with the
                    // null test covering a spinner with no adapter, then start date, then end
                    // date.
                    if (companyWithIdValue == null || companyWithIdValue.id == 0) {
                        Toast.makeText(ExpenseReport.this, "Pls select company", Toast.LENGTH_SHORT).show();
                    } else if (!isValidField(startDateValue)) {
                        startDate.setError("Pls select Start Date");
                        startDate.requestFocus();
                    } else if (!isValidField(endDateValue)) {
                        endDate.setError("Pls select End Date");
                        endDate.requestFocus();
                    } else {
                        String[] startDates = startDateValue.split("-");
                        // Reverses day-month-year into year-month-day without padding, so "5-3-Y"
                        // becomes "Y-3-5".
                        String startDateFinalValue = startDates[2] + "-" + startDates[1] + "-" + startDates[0];

                        String[] endDates = endDateValue.split("-");
                        String endDateFinalValue = endDates[2] + "-" + endDates[1] + "-" + endDates[0];

                        int companyId = companyWithIdValue.id;

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The URL is the resource base followed by /start/end/companyId and is
                        // marked as application/pdf, so a PDF viewer handles it. If no app can
                        // handle it, startActivity throws and the catch shows the message.
                        intent.setDataAndType(Uri.parse(getString(R.string.print_expense_report_url) + "/" + startDateFinalValue + "/" + endDateFinalValue + "/" + companyId), "application/pdf");
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(ExpenseReport.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns true when the value holds at least one non-whitespace character.
     */
    private boolean isValidField(String value) {
        if (value.trim().length() > 0)
            return true;

        return false;
    }

    /**
     * Spinner entry that pairs a company id with the name returned by toString; id 0 marks the
     * placeholder.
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
            return this.name;
        }
    }
}
