/*
 * Lists proforma invoices for a company picked from a spinner. On create it styles the action bar,
 * wires the create button and starts a company lookup task. loadCompanyDetails turns a JSON array
 * of companies into spinner entries, and picking one with a positive id starts an invoice lookup
 * for that id. loadInvoiceDetails rebuilds the invoice list from a JSON array, one inflated row
 * per invoice, each with buttons to open the PDF, open the edit form, or confirm turning it into
 * an invoice. onRestart repeats the invoice lookup for the current selection.
 */
package com.galvivel.galvivel_invoice;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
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

import com.galvivel.galvivel_invoice.webservices.CreateInvoiceFromPerformaTask;
import com.galvivel.galvivel_invoice.webservices.GetCompanyDetailsTask;
import com.galvivel.galvivel_invoice.webservices.GetPerformaInvoiceDetailsTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerformaInvoiceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_performa_invoice);

        // The heading is a hand-built TextView so it can use the bundled Open Sans font in bold;
        // getDimension returns pixels, so COMPLEX_UNIT_PX applies the heading size without scaling
        // it a second time.
        Typeface typeface = ResourcesCompat.getFont(PerformaInvoiceActivity.this, R.font.open_sans_regular);

        TextView textView = new TextView(PerformaInvoiceActivity.this);

        textView.setTypeface(typeface, Typeface.BOLD);

        textView.setText(getString(R.string.performa_invoice));

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));

        textView.setTextColor(getResources().getColor(R.color.colorWhite));

        textView.setGravity(Gravity.LEFT);

        // The heading sits in a full-width vertical LinearLayout, which becomes the action bar's
        // custom view below.
        LinearLayout linearLayout = new LinearLayout(PerformaInvoiceActivity.this);

        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        linearLayout.setOrientation(LinearLayout.VERTICAL);

        linearLayout.addView(textView);


        // The default title is switched off and custom display switched on; without
        // setDisplayShowCustomEnabled(true) the heading set here would not be drawn.
        getSupportActionBar().setCustomView(linearLayout);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBlue)));

        // Must follow setContentView, because addListener looks up the floating button in the
        // inflated layout.
        addListener();

        // The spinner stays empty until company data arrives through loadCompanyDetails.
        new GetCompanyDetailsTask(PerformaInvoiceActivity.this).execute();
    }

    /**
     * Expects a JSON array of objects with an integer company_id and a string company_name. The
     * adapter is only set after every entry parses, so a bad response or a missing key leaves the
     * spinner as it was and shows the exception message as a toast.
     */
    public void loadCompanyDetails(String response) {
        try {
            Spinner companySpinner = findViewById(R.id.companySpinner);

            JSONArray jsonArray = new JSONArray(response);

            List<CompanyWithIdValue> companyList = new ArrayList<CompanyWithIdValue>();

            // A spinner reports position 0 as selected once its adapter is set; this id-0 entry
            // keeps that first report from starting an invoice lookup.
            companyList.add(new CompanyWithIdValue(0, "Pls select Company"));

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                companyList.add(new CompanyWithIdValue(jsonObject.getInt("company_id"), jsonObject.getString("company_name")));
            }

            // ArrayAdapter shows each item's toString(), which is the company name, while the id
            // stays on the object for the listener.
            ArrayAdapter<CompanyWithIdValue> adapter = new ArrayAdapter<CompanyWithIdValue>(this, android.R.layout.simple_spinner_item, companyList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            companySpinner.setAdapter(adapter);

            companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    CompanyWithIdValue companyWithIdValue = (CompanyWithIdValue) parent.getItemAtPosition(position);

                    int selectedCompanyId = companyWithIdValue.id;

                    // Ids of zero or less mean the placeholder. For a company with id 7, the task
                    // gets the string "7".
                    if(selectedCompanyId > 0) {
                        new GetPerformaInvoiceDetailsTask(PerformaInvoiceActivity.this).execute(String.valueOf(selectedCompanyId));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(PerformaInvoiceActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects a JSON array of objects with invoice_date, invoice_number, customer_name, total_net
     * and performa_invoice_id. It is called again on company change and on restart, so it replaces
     * the rows rather than adding to them. If one entry fails, the rows already added stay and the
     * rest are dropped.
     */
    public void loadInvoiceDetails(String response) {
        try {
            LinearLayout linearLayout = findViewById(R.id.invoiceLinearLayout);

            JSONArray jsonArray = new JSONArray(response);

            // Cleared only after the response parses as an array, so a response that is not an
            // array leaves the old list on screen.
            linearLayout.removeAllViews();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                String invoiceDate = jsonObject.getString("invoice_date");

                // invoice_date is read as year-month-day: tokens 0, 1 and 2 are year, month and
                // day. A value with fewer than three parts or a non-numeric month throws and ends
                // up in the catch below.
                String[] dateTokens = invoiceDate.split("-");

                String month = "";

                // Integer.valueOf drops a leading zero, so "03" gives 3 and the chain below picks
                // "MAR"; a number outside 1 to 12 leaves the month blank.
                int monthInNo = Integer.valueOf(dateTokens[1]);

                if(monthInNo == 1) {
                    month = "JAN";
                } else if(monthInNo  == 2) {
                    month = "FEB";
                } else if(monthInNo  == 3) {
                    month = "MAR";
                } else if(monthInNo  == 4) {
                    month = "APR";
                } else if(monthInNo  == 5) {
                    month = "MAY";
                } else if(monthInNo  == 6) {
                    month = "JUN";
                } else if(monthInNo  == 7) {
                    month = "JUL";
                } else if(monthInNo  == 8) {
                    month = "AUG";
                } else if(monthInNo  == 9) {
                    month = "SEP";
                } else if(monthInNo  == 10) {
                    month = "OCT";
                } else if(monthInNo  == 11) {
                    month = "NOV";
                } else if(monthInNo  == 12) {
                    month = "DEC";
                }

                // Inflated without a parent; the layout params it needs are supplied when it is
                // added to the list at the end of the loop.
                LinearLayout invoiceLinearLayout = (LinearLayout) LayoutInflater.from(PerformaInvoiceActivity.this).inflate(R.layout.performa_invoice_list_item, null);

                TextView dayTextView = invoiceLinearLayout.findViewById(R.id.dayTextView);
                // The day token is shown as given, so "07" stays "07".
                dayTextView.setText(dateTokens[2]);

                TextView monthTextView = invoiceLinearLayout.findViewById(R.id.monthTextView);
                monthTextView.setText(month);

                TextView yearTextView = invoiceLinearLayout.findViewById(R.id.yearTextView);
                yearTextView.setText(dateTokens[0]);

                TextView invoiceNoTextView = invoiceLinearLayout.findViewById(R.id.invoiceNoTextView);
                invoiceNoTextView.setText(jsonObject.getString("invoice_number"));

                TextView customerNameTextView = invoiceLinearLayout.findViewById(R.id.customerTextView);
                customerNameTextView.setText(jsonObject.getString("customer_name"));

                TextView orderTotalTextView = invoiceLinearLayout.findViewById(R.id.orderTotalTextView);
                orderTotalTextView.setText(jsonObject.getString("total_net"));

                // Stored as a tag on each of the three buttons; each click handler reads the id
                // back from the clicked view.
                String performaInvoiceId = jsonObject.getString("performa_invoice_id");

                Button button = invoiceLinearLayout.findViewById(R.id.viewInvoiceButton);

                button.setTag(performaInvoiceId);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String invoiceId = (String) view.getTag();

                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        // Builds the PDF address as the print URL resource, then "/", then the
                        // proforma id. It is handed to whichever app views application/pdf; with
                        // none, a toast says so.
                        intent.setDataAndType(Uri.parse(getString(R.string.print_performa_invoice_url) + "/" + invoiceId), "application/pdf");

                        try {
                            PerformaInvoiceActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(PerformaInvoiceActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The same variable is reused for the edit button; its tag and listener are set on
                // this new view.
                button = invoiceLinearLayout.findViewById(R.id.editInvoiceButton);

                button.setTag(performaInvoiceId);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String invoiceId = (String) view.getTag();

                        Intent updateInvoiceIntent = new Intent(PerformaInvoiceActivity.this, UpdatePerformaInvoiceActivity.class);
                        // The edit screen gets the proforma id under the key "invoice_id".
                        updateInvoiceIntent.putExtra("invoice_id", invoiceId);
                        PerformaInvoiceActivity.this.startActivity(updateInvoiceIntent);
                    }
                });

                button = invoiceLinearLayout.findViewById(R.id.createInvoiceFromPerformaButton);

                button.setTag(performaInvoiceId);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Final so the dialog's Yes handler, an inner class, can capture it.
                        final String invoiceId = (String) view.getTag();

                        Typeface typeface = ResourcesCompat.getFont(PerformaInvoiceActivity.this, R.font.open_sans_regular);

                        // Custom title view gives the confirmation dialog the app's blue bar,
                        // white bold text and font.
                        TextView titleTextView = new TextView(PerformaInvoiceActivity.this);
                        titleTextView.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBlue)));
                        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
                        titleTextView.setTextColor(getResources().getColor(R.color.colorWhite));
                        titleTextView.setText(R.string.app_name);
                        titleTextView.setTypeface(typeface, Typeface.BOLD);

                        TextView messageTextView = new TextView(PerformaInvoiceActivity.this);
                        // setTextSize with a single float uses scaled pixels, unlike the
                        // pixel-sized heading above.
                        messageTextView.setTextSize(16);
                        messageTextView.setTextColor(getResources().getColor(R.color.colorTextBlue));
                        messageTextView.setText("\nDo you want to create Invoice from this Performa Invoice?");
                        messageTextView.setTypeface(typeface, Typeface.NORMAL);

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PerformaInvoiceActivity.this);
                        alertDialogBuilder.setCustomTitle(titleTextView);
                        alertDialogBuilder.setView(messageTextView);
                        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only Yes sends the proforma id to the conversion task; No just
                                // closes the dialog.
                                new CreateInvoiceFromPerformaTask(PerformaInvoiceActivity.this).execute(invoiceId);
                            }
                        });

                        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are raw pixels: 15 left and right, 5 top and bottom.
                params.setMargins(15, 5, 15, 5);

                linearLayout.addView(invoiceLinearLayout, params);
            }
        } catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(PerformaInvoiceActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Spinner item pairing a company id with its name; toString returns the name so the adapter
     * shows it, and the listener and onRestart read id.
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
     * Wires the floating button to open the create-proforma screen; the list is refreshed by
     * onRestart when the user comes back.
     */
    private void addListener() {

        FloatingActionButton createInvoiceButton = findViewById(R.id.createInvoiceButton);
        createInvoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent createInvoiceIntent = new Intent(PerformaInvoiceActivity.this, CreatePerformaInvoiceActivity.class);
                PerformaInvoiceActivity.this.startActivity(createInvoiceIntent);
            }
        });
    }

    /** Back from a form: the chosen company's list is read again so it shows what was saved. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // getSelectedItem returns null while the spinner has no adapter yet, for example before
        // the company lookup has finished; the null check covers that, and id 0 skips the
        // placeholder.
        CompanyWithIdValue company = (CompanyWithIdValue) ((Spinner) findViewById(R.id.companySpinner)).getSelectedItem();
        if (company != null && company.id > 0) {
            new GetPerformaInvoiceDetailsTask(this).execute(String.valueOf(company.id));
        }
    }
}
