/*
 * Shows a form for a new customer with a state spinner filled from a fixed list. On submit, only
 * the customer name and billing address are required and checked in that order. The first empty
 * one gets an error and focus. Once both pass, the other fields are read and may be empty. All
 * values go into a JSONObject sent by a new CreateCustomerTask, and the keyboard stays hidden when
 * the screen opens.
 */
package com.galvivel.galvivel_invoice;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.webservices.CreateCustomerTask;

import org.json.JSONObject;

public class CreateCustomerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_customer);


        // Same custom action bar heading as the other screens, with the new-customer text.
        TextView  tv = new TextView(this);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.open_sans_regular);
        tv.setTypeface(typeface, Typeface.BOLD);
        tv.setText(getString(R.string.new_customer));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
        tv.setTextColor(getResources().getColor(R.color.colorWhite));
        tv.setGravity(Gravity.LEFT);

        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(tv);

        getSupportActionBar().setCustomView(linearLayout);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBlue)));

        // Fills the spinner before the listener is attached, so a selection already exists
        // whenever submit reads it.
        loadData();

        addListener();
        hideKeyboard();
    }

    private void loadData(){

        // The order of this array is the order shown in the spinner. Index 0 is the starting
        // selection when the user picks nothing.
        String[] states = new String[]{
                "Tamil Nadu",
                "Jammu and Kashmir",
                "Himachal Pradesh",
                "Punjab",
                "Chandigarh",
                "Uttarakhand",
                "Haryana",
                "Delhi",
                "Rajastan",
                "Uttar Pradesh",
                "Bihar",
                "Sikkim",
                "Arunachal Pradesh",
                "Nagaland",
                "Manipur",
                "Mizoram",
                "Tripura",
                "Megalaya",
                "Assam",
                "West Bengal",
                "Jharkand",
                "Orissa",
                "Chattisgarh",
                "Madhya Pradesh",
                "Gujarat",
                "Daman and Diu",
                "Dadra and Nagar Haveli",
                "Maharashtra",
                "Andhra Pradesh",
                "Telengana",
                "Karnataka",
                "Goa",
                "Lakshadweep",
                "Kerala",
                "Puducherry",
                "Andaman and Nicobar Islands"
        };

        Spinner stateSpinner = findViewById(R.id.stateSpinner);
        // simple_spinner_item draws the closed spinner, and the dropdown resource set next draws
        // each row of the open list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, states);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(adapter);
    }

    private void addListener(){
        final Button submitButton = findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    EditText customerNameEditText = findViewById(R.id.customerNameEditText);
                    String customerName = customerNameEditText.getText().toString().trim();

                    EditText billingAddressEditText = findViewById(R.id.billingAddressEditText);
                    String billingAddress = billingAddressEditText.getText().toString().trim();

                    // Only these two fields block submission. Contact person, phones, email,
                    // shipping address, GSTIN and PAN go through even when empty.
                    if(!isValidField(customerName)){
                        customerNameEditText.setError("Pls enter Customer Name");
                        customerNameEditText.requestFocus();
                    }else if(!isValidField(billingAddress)){
                        billingAddressEditText.setError("Pls enter Billing Address");
                        billingAddressEditText.requestFocus();
                    }else{
                        // The optional fields are read only after both checks pass, so a failed
                        // check does no extra lookups.
                        EditText contactPersonEditText = findViewById(R.id.contactPersonEditText);
                        String contactPerson = contactPersonEditText.getText().toString().trim();

                        EditText phoneNoEditText = findViewById(R.id.phoneNoEditText);
                        String phoneNo = phoneNoEditText.getText().toString().trim();

                        EditText mobileNoEditText = findViewById(R.id.mobileNoEditText);
                        String mobileNo = mobileNoEditText.getText().toString().trim();

                        EditText emailIdEditText = findViewById(R.id.emailIdEditText);
                        String emailId = emailIdEditText.getText().toString().trim();

                        EditText shippingAddressEditText = findViewById(R.id.shippingAddressEditText);
                        String shippingAddress = shippingAddressEditText.getText().toString().trim();

                        Spinner stateSpinner = findViewById(R.id.stateSpinner);
                        // With a non-empty adapter this is the chosen state string, and it starts
                        // as the first entry.
                        String state = (String)stateSpinner.getSelectedItem();

                        EditText gstinEditText = findViewById(R.id.gstinEditText);
                        String gstin = gstinEditText.getText().toString().trim();

                        EditText panEditText = findViewById(R.id.panEditText);
                        String pan = panEditText.getText().toString().trim();

                        // The keys differ from the company form (for example email_id rather than
                        // email), so each form builds its own payload. Optional fields are sent as
                        // empty strings, not left out.
                        JSONObject createCustomerJson = new JSONObject();
                        createCustomerJson.put("customer_name", customerName);
                        createCustomerJson.put("contact_person", contactPerson);
                        createCustomerJson.put("phone_number", phoneNo);
                        createCustomerJson.put("mobile_number", mobileNo);
                        createCustomerJson.put("email_id", emailId);
                        createCustomerJson.put("billing_address", billingAddress);
                        createCustomerJson.put("shipping_address", shippingAddress);
                        createCustomerJson.put("state", state);
                        createCustomerJson.put("gstin", gstin);
                        createCustomerJson.put("pan", pan);

                        // The JSON is passed to execute, and a new task is built on each valid
                        // submit.
                        new CreateCustomerTask(CreateCustomerActivity.this).execute(createCustomerJson);
                    }


                } catch (Exception e) {
                    // Any failure while reading the form or building the JSON is printed and shown
                    // as a toast.
                    e.printStackTrace();
                    Toast.makeText(CreateCustomerActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean isValidField(String text){
        // Whitespace-only input fails the check, because trimming leaves length 0.
        return text.trim().length() > 0;
    }

    private void hideKeyboard(){
        // Keeps the keyboard from opening on its own when the form first shows.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
