/*
 * Shows a company picker and, for the chosen company, a list of invoice rows with view and edit
 * buttons. onCreate builds a custom action bar title, wires the create button and starts a
 * GetCompanyDetailsTask. loadCompanyDetails takes a JSON array of companies and fills the spinner
 * behind a placeholder whose id is 0; picking any company with an id above 0 starts a
 * GetInvoiceDetailsTask with that id. loadInvoiceDetails takes a JSON array of invoices and
 * rebuilds the row list from scratch. onRestart sends the invoice request again for the current
 * selection, so rows are refreshed after returning from another screen.
 */
package com.galvivel.galvivel_invoice;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.galvivel.galvivel_invoice.webservices.GetInvoiceDetailsTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);

        //Custom Header bar layout start
        TextView headingTextView = new TextView(this);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.open_sans_regular);
        headingTextView.setTypeface(typeface, Typeface.BOLD);
        headingTextView.setText(getString(R.string.invoice));
        // getDimension already returns pixels, so the size is applied in PX units; using SP here
        // would scale the value a second time.
        headingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
        headingTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        headingTextView.setGravity(Gravity.LEFT);

        LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setLayoutParams(headingParams);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.addView(headingTextView);

        // getSupportActionBar() is dereferenced with no null check, so the activity's theme must
        // provide an action bar or onCreate throws.
        getSupportActionBar().setCustomView(headerLayout);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The default title is hidden and custom display is turned on; without the second call the
        // header layout set above would not be drawn.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBlue)));
        //Custom Header bar layout end

        addListener();

        // Only the company list is requested at start; invoices are requested later, once a real
        // company is selected.
        GetCompanyDetailsTask companyWebService = new GetCompanyDetailsTask(this);
        companyWebService.execute();
    }

    /**
     * Public and not called anywhere in this class, so the response text comes from outside. A
     * body that is not a JSON array, or an element without company_id or company_name, throws; the
     * catch reports the message in a toast and the spinner keeps whatever adapter it had before.
     */
    public void loadCompanyDetails(String response){
        try{
            Spinner companySpinner = findViewById(R.id.companySpinner);

            JSONArray jsonArray = new JSONArray(response);
            List<CompanyWithIdValue> companyList = new ArrayList<CompanyWithIdValue>();

            //Adding dummy entry to company list
            CompanyWithIdValue companyWithIdValue = new CompanyWithIdValue(0, "Pls select Company");
            // The placeholder stays at position 0, so the spinner's first selection maps to id 0
            // rather than to a real company.
            companyList.add(companyWithIdValue);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                companyWithIdValue = new CompanyWithIdValue(jsonObject.getInt("company_id"), jsonObject.getString("company_name"));
                companyList.add(companyWithIdValue);
            }

            // ArrayAdapter shows each element's toString(), which is the company name, so the
            // spinner lists names while the id stays on the object.
            ArrayAdapter<CompanyWithIdValue> companyArrayAdapter = new ArrayAdapter<CompanyWithIdValue>(this, android.R.layout.simple_spinner_item, companyList);
            companyArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            companySpinner.setAdapter(companyArrayAdapter);

            companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    CompanyWithIdValue companyWithIdValue = (CompanyWithIdValue) parent.getItemAtPosition(position);
                    int companyId = companyWithIdValue.id;
                    // Setting an adapter makes the spinner report a selection of position 0, the
                    // placeholder. This guard keeps that callback, and any later return to the
                    // placeholder, from sending a request. A company sent with id 0 or below can
                    // never load invoices.
                    if(companyId > 0){
                        GetInvoiceDetailsTask getInvoiceDetailsWebService = new GetInvoiceDetailsTask(InvoiceActivity.this);
                        getInvoiceDetailsWebService.execute(String.valueOf(companyId));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });

        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(InvoiceActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each element needs invoice_date, year_details, invoice_number, customer_name, total_net and
     * invoice_id. A missing key or a badly formed date throws, and the catch shows a toast; rows
     * added before the failure stay on screen, because the old rows were already removed.
     */
    public void loadInvoiceDetails(String response){
        try{
            LinearLayout invoiceLinearLayout = findViewById(R.id.invoiceLinearLayout);

            JSONArray jsonArray = new JSONArray(response);
            LinearLayout.LayoutParams layoutParams;

            // Old rows are cleared first, so choosing another company or reloading in onRestart
            // replaces the list instead of adding to it.
            invoiceLinearLayout.removeAllViews();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                // The date is split on '-' and read as year, month, day by index 0, 1 and 2. A
                // value with fewer than three parts throws ArrayIndexOutOfBoundsException.
                String[] invoiceDate = jsonObject.getString("invoice_date").split("-");
                String month="";
                // The month part is parsed as a number, so "03" becomes 3 and shows MAR. A number
                // outside 1 to 12 leaves month empty, and text that is not a number throws
                // NumberFormatException.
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


                // Inflated with no parent, so layout params from the item's root are not applied;
                // the params given to addView below set width and margins. The cast needs the item
                // layout's root to be a LinearLayout.
                LinearLayout invoiceListItemLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.invoice_list_item, null);
                TextView dayTextView = invoiceListItemLayout.findViewById(R.id.dayTextView);
                dayTextView.setText(invoiceDate[2]);
                TextView monthTextView = invoiceListItemLayout.findViewById(R.id.monthTextView);
                monthTextView.setText(month);
                TextView yearTextView = invoiceListItemLayout.findViewById(R.id.yearTextView);
                yearTextView.setText(invoiceDate[0]);
                TextView invoiceNoTextView = invoiceListItemLayout.findViewById(R.id.invoiceNoTextView);
                // The invoice number is shown as year_details and invoice_number joined by '/',
                // for example "A/12" when year_details is "A" and invoice_number is "12".
                invoiceNoTextView.setText(jsonObject.getString("year_details")+"/"+jsonObject.getString("invoice_number"));
                TextView customerTextView = invoiceListItemLayout.findViewById(R.id.customerTextView);
                customerTextView.setText(jsonObject.getString("customer_name"));
                TextView orderTotalTextView = invoiceListItemLayout.findViewById(R.id.orderTotalTextView);
                // total_net is displayed exactly as received, with no number formatting.
                orderTotalTextView.setText(jsonObject.getString("total_net"));

                String invoiceIdStr = jsonObject.getString("invoice_id");
                Button viewInvoiceButton = invoiceListItemLayout.findViewById(R.id.viewInvoiceButton);
                // Each row's id is stored on its own button, and the click handler reads it back
                // from the clicked view, so one handler per row opens that row's invoice.
                viewInvoiceButton.setTag(invoiceIdStr);

                viewInvoiceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String invoiceId = (String)view.getTag();
                        
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Opens print_invoice_url + "/" + id typed as application/pdf. Whichever
                        // installed app handles PDFs renders it; with none, a toast says so.
                        intent.setDataAndType(Uri.parse(getString(R.string.print_invoice_url)+"/"+invoiceId), "application/pdf");

                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(InvoiceActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                Button editInvoiceButton = invoiceListItemLayout.findViewById(R.id.editInvoiceButton);
                editInvoiceButton.setTag(invoiceIdStr);

                editInvoiceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String invoiceId = (String)view.getTag();

                        // The edit screen gets the invoice id as a String extra under the key
                        // "invoice_id".
                        Intent intent = new Intent(InvoiceActivity.this, UpdateInvoiceActivity.class);
                        intent.putExtra("invoice_id", invoiceId);
                        startActivity(intent);
                    }
                });

                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels (left 15, top 5, right 15, bottom 5), so the gap between
                // rows varies with screen density.
                layoutParams.setMargins(15, 5, 15, 5);

                invoiceLinearLayout.addView(invoiceListItemLayout, layoutParams);
            }


        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(InvoiceActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds one spinner entry. The constructor sets only id and name, and toString returns name,
     * which is the text the spinner shows.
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

    private void addListener(){
        // The button's id must exist in activity_invoice, or the call on the next line throws
        // NullPointerException.
        FloatingActionButton createInvoiceFloatingButton = findViewById(R.id.createInvoiceButton);

        createInvoiceFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The create screen opens with no extras. The invoice list is then refreshed by
                // onRestart when the user returns.
                Intent createInvoiceIntent = new Intent(InvoiceActivity.this, CreateInvoiceActivity.class);
                startActivity(createInvoiceIntent);
            }
        });
    }

    /** Back from a form: the chosen company's list is read again so it shows what was saved. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // getSelectedItem is null when the spinner has no adapter yet, for example if the company
        // list never loaded; the null check covers that case, and the id check skips the
        // placeholder.
        CompanyWithIdValue company = (CompanyWithIdValue) ((Spinner) findViewById(R.id.companySpinner)).getSelectedItem();
        if (company != null && company.id > 0) {
            new GetInvoiceDetailsTask(this).execute(String.valueOf(company.id));
        }
    }
}
