/*
 * Shows a company picker and, for the chosen company, one row per invoice with total, amount
 * received and the outstanding balance, plus a payment button. The flow matches InvoiceActivity:
 * onCreate sets the action bar title and starts a GetCompanyDetailsTask. loadCompanyDetails fills
 * the spinner behind an id 0 placeholder. A real selection starts a GetPendingInvoiceDetailsTask,
 * and loadInvoiceDetails rebuilds the rows from the JSON array it is given. onRestart repeats that
 * request for the current selection when the user comes back.
 */
package com.galvivel.galvivel_invoice;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.webservices.GetCompanyDetailsTask;
import com.galvivel.galvivel_invoice.webservices.GetPendingInvoiceDetailsTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PendingInvoiceActivity extends AppCompatActivity {
    /**
     * A pattern of "0.00" always gives at least one integer digit and exactly two decimals, so
     * 600.5 formats as "600.50" and -20 as "-20.00".
     */
    private DecimalFormat decimalFormatter = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_invoice);

        //Custom Header bar layout start
        TextView headingTextView = new TextView(this);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.open_sans_regular);
        headingTextView.setTypeface(typeface, Typeface.BOLD);
        headingTextView.setText(getString(R.string.pending_payment));
        headingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
        headingTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        headingTextView.setGravity(Gravity.LEFT);

        LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setLayoutParams(headingParams);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.addView(headingTextView);

        getSupportActionBar().setCustomView(headerLayout);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBlue)));
        //Custom Header bar layout end

        GetCompanyDetailsTask companyWebService = new GetCompanyDetailsTask(this);
        // Only the company list is loaded at start; no invoices appear until a company with an id
        // above 0 is selected.
        companyWebService.execute();

    }

    /**
     * The response must be a JSON array whose elements have company_id and company_name. Any parse
     * error or missing key is shown as a toast, and the spinner keeps its previous adapter.
     */
    public void loadCompanyDetails(String response){
        try{
            Spinner companySpinner = findViewById(R.id.companySpinner);

            JSONArray jsonArray = new JSONArray(response);
            List<CompanyWithIdValue> companyList = new ArrayList<CompanyWithIdValue>();

            //Adding dummy entry to company list
            CompanyWithIdValue companyWithIdValue = new CompanyWithIdValue(0, "Pls select Company");
            // Position 0 holds the placeholder, so the selection the spinner reports when its
            // adapter is set carries id 0 and does not send a request.
            companyList.add(companyWithIdValue);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                companyWithIdValue = new CompanyWithIdValue(jsonObject.getInt("company_id"), jsonObject.getString("company_name"));
                companyList.add(companyWithIdValue);
            }

            ArrayAdapter<CompanyWithIdValue> companyArrayAdapter = new ArrayAdapter<CompanyWithIdValue>(this, android.R.layout.simple_spinner_item, companyList);
            companyArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            companySpinner.setAdapter(companyArrayAdapter);

            companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    CompanyWithIdValue companyWithIdValue = (CompanyWithIdValue) parent.getItemAtPosition(position);
                    int companyId = companyWithIdValue.id;
                    // Only ids above 0 send a request, which filters out the placeholder at
                    // position 0.
                    if(companyId > 0){
                        GetPendingInvoiceDetailsTask getPendingInvoiceDetailsWebService = new GetPendingInvoiceDetailsTask(PendingInvoiceActivity.this);
                        getPendingInvoiceDetailsWebService.execute(String.valueOf(companyId));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });

        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(PendingInvoiceActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each element needs invoice_date, year_details, invoice_number, customer_name, total_net,
     * amount_received and invoice_id. Any missing key or value that cannot be parsed stops the
     * loop, shows a toast and leaves the rows added so far.
     */
    public void loadInvoiceDetails(String response){
        try{
            LinearLayout invoiceLinearLayout = findViewById(R.id.invoiceLinearLayout);

            JSONArray jsonArray = new JSONArray(response);
            LinearLayout.LayoutParams layoutParams;

            // Old rows are removed first, so a new selection or the onRestart reload replaces the
            // list instead of adding to it.
            invoiceLinearLayout.removeAllViews();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                String[] invoiceDate = jsonObject.getString("invoice_date").split("-");
                String month="";
                // The date is split on '-' and read as year, month and day. The month part "11"
                // parses to 11 and gives NOV. A month outside 1 to 12 leaves the label empty, and
                // text that is not a number throws NumberFormatException, which the outer catch
                // handles.
                switch(Integer.valueOf(invoiceDate[1])){
                    case 1:
                        month = "JAN";
                        break;

                    case 2:
                        month = "FEB";
                        break;

                    case 3:
                        month = "MAR";
                        break;

                    case 4:
                        month = "APR";
                        break;

                    case 5:
                        month = "MAY";
                        break;

                    case 6:
                        month = "JUN";
                        break;

                    case 7:
                        month = "JUL";
                        break;

                    case 8:
                        month = "AUG";
                        break;

                    case 9:
                        month = "SEP";
                        break;

                    case 10:
                        month = "OCT";
                        break;

                    case 11:
                        month = "NOV";
                        break;

                    case 12:
                        month = "DEC";
                        break;

                }

                // Inflated with no parent, so the row gets its width and margins only from the
                // params passed to addView below.
                LinearLayout invoiceListItemLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pending_invoice_list_item, null);
                TextView dayTextView = invoiceListItemLayout.findViewById(R.id.dayTextView);
                dayTextView.setText(invoiceDate[2]);
                TextView monthTextView = invoiceListItemLayout.findViewById(R.id.monthTextView);
                monthTextView.setText(month);
                TextView yearTextView = invoiceListItemLayout.findViewById(R.id.yearTextView);
                yearTextView.setText(invoiceDate[0]);
                TextView invoiceNoTextView = invoiceListItemLayout.findViewById(R.id.invoiceNoTextView);
                invoiceNoTextView.setText(jsonObject.getString("year_details")+"/"+jsonObject.getString("invoice_number"));
                TextView customerTextView = invoiceListItemLayout.findViewById(R.id.customerTextView);
                customerTextView.setText(jsonObject.getString("customer_name"));
                TextView invoiceTotalTextView = invoiceListItemLayout.findViewById(R.id.invoiceTotalTextView);
                invoiceTotalTextView.setText(jsonObject.getString("total_net"));

                TextView receivedAmountTextView = invoiceListItemLayout.findViewById(R.id.receivedAmountTextView);
                receivedAmountTextView.setText(jsonObject.getString("amount_received"));

                TextView pendingAmountTextView = invoiceListItemLayout.findViewById(R.id.pendingAmountTextView);

                // Both amounts arrive as strings and are parsed here. A value that is not a number
                // throws NumberFormatException and the row is never added.
                double totalNet = Double.parseDouble(jsonObject.getString("total_net"));
                double amountReceived = Double.parseDouble(jsonObject.getString("amount_received"));
                // The pending amount is total minus received. For example, total_net "1000.50" and
                // amount_received "400" give 600.5, shown as "600.50"; an overpayment comes out
                // negative.
                double pendingAmount = totalNet - amountReceived;
                String formattedPendingAmount = decimalFormatter.format(pendingAmount);
                pendingAmountTextView.setText(formattedPendingAmount);

                String invoiceIdStr = jsonObject.getString("invoice_id");
                Button paymentButton = invoiceListItemLayout.findViewById(R.id.paymentButton);
                // The invoice id travels on the button's tag, so each row's handler opens the
                // payment screen for that row's invoice.
                paymentButton.setTag(invoiceIdStr);

                paymentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String invoiceId = (String)view.getTag();

                        // The payment screen gets the id as a String extra under the key
                        // "invoice_id".
                        Intent updatePaymentIntent = new Intent(PendingInvoiceActivity.this, UpdatePaymentActivity.class);
                        updatePaymentIntent.putExtra("invoice_id", invoiceId);
                        startActivity(updatePaymentIntent);
                    }
                });


                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels (left 15, top 5, right 15, bottom 5).
                layoutParams.setMargins(15, 5, 15, 5);

                invoiceLinearLayout.addView(invoiceListItemLayout, layoutParams);
            }


        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(PendingInvoiceActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One spinner entry. Only id and name are set by the constructor, and toString returns name,
     * which is the text ArrayAdapter shows.
     */
    private static class CompanyWithIdValue{
        private int id;
        private String state;
        private String name;

        private CompanyWithIdValue(int id, String companyName){
            this.id = id;
            this.name = companyName;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** Back from a form: the chosen company's list is read again so it shows what was saved. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // getSelectedItem is null when no adapter was ever set, for example when the company
        // request failed; the null check covers that case, and the id check skips the placeholder.
        CompanyWithIdValue company = (CompanyWithIdValue) ((Spinner) findViewById(R.id.companySpinner)).getSelectedItem();
        if (company != null && company.id > 0) {
            new GetPendingInvoiceDetailsTask(this).execute(String.valueOf(company.id));
        }
    }
}
