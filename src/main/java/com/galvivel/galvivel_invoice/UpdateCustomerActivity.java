/*
 * Shows an edit form for one customer, fills it from server data and sends edits back. onCreate
 * builds a custom action-bar title, gives the state spinner a growable adapter, wires the submit
 * button, then starts GetCustomerByIdTask with the "customer_id" intent extra. loadCustomerDetails
 * parses a JSON array string and copies the first object's fields into the form, possibly
 * appending an unknown state to the adapter loadData set up. The submit handler reads the same
 * views, checks two required fields, builds a JSON object with the keys the loader reads, and
 * passes it with the same id to UpdateCustomerTask.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.webservices.GetCustomerByIdTask;
import com.galvivel.galvivel_invoice.webservices.UpdateCustomerTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateCustomerActivity extends AppCompatActivity {
    /**
     * Entries for the state spinner. A saved state is selected by exact, case-sensitive string
     * match against these names. A saved state spelled otherwise is added to the spinner's end.
     */
    private String [] stateList = new String[]{"Tamil Nadu", "Jammu and Kashmir","Himachal Pradesh","Punjab","Chandigarh","Uttarakhand","Haryana","Delhi","Rajastan","Uttar Pradesh","Bihar","Sikkim","Arunachal Pradesh","Nagaland","Manipur","Mizoram","Tripura","Megalaya","Assam","West Bengal","Jharkand","Orissa","Chattisgarh","Madhya Pradesh","Gujarat","Daman and Diu","Dadra and Nagar Haveli","Maharashtra","Andhra Pradesh","Telengana","Karnataka","Goa","Lakshadweep","Kerala","Puducherry","Andaman and Nicobar Islands"};

    /**
     * Order matters: loadData must have set the spinner adapter before loadCustomerDetails runs,
     * because that method casts the adapter and may add to it. The lookup task is started last,
     * after the form is wired. The id comes from the launching intent and is read again on submit,
     * so both requests use the same value.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_customer);

        // A plain TextView inside a vertical LinearLayout becomes the action bar's custom view;
        // turning the built-in title off and custom display on below makes it show in place of the
        // default title. getDimension already returns pixels, so COMPLEX_UNIT_PX applies no second
        // scaling.
        TextView title = new TextView(this);
        title.setTypeface(ResourcesCompat.getFont(this,R.font.open_sans_regular), Typeface.BOLD);
        title.setText(getString(R.string.update_customer));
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
        String id = i.getStringExtra("customer_id");

        GetCustomerByIdTask task = new GetCustomerByIdTask(this);
        task.execute(id);
    }

    /**
     * Expects a JSON array string; only element 0 is used, and an empty array leaves the form
     * untouched. All ten keys are read with getString before any view is written, so a missing key
     * throws before the form changes. Any parse or lookup failure goes to the catch.
     */
    public void loadCustomerDetails(String respData) {
        try {
            JSONArray array = new JSONArray(respData);
            if(array.length() > 0) {
                JSONObject obj = (JSONObject) array.get(0);
                String customer_name = obj.getString("customer_name");
                String contact_person = obj.getString("contact_person");
                String phone_number = obj.getString("phone_number");
                String mobile_number = obj.getString("mobile_number");
                String email_id = obj.getString("email_id");
                String billing_address = obj.getString("billing_address");
                String shipping_address = obj.getString("shipping_address");
                String state = obj.getString("state");
                String gstin = obj.getString("gstin");
                String pan = obj.getString("pan");

                EditText customerNameEditText  = findViewById(R.id.customerNameEditText);
                customerNameEditText.setText(customer_name);

                EditText contactPersonEditText  = findViewById(R.id.contactPersonEditText);
                contactPersonEditText.setText(contact_person);

                EditText phoneNoEditText  = findViewById(R.id.phoneNoEditText);
                phoneNoEditText.setText(phone_number);

                EditText mobileNoEditText  = findViewById(R.id.mobileNoEditText);
                mobileNoEditText.setText(mobile_number);

                EditText emailIdEditText  = findViewById(R.id.emailIdEditText);
                emailIdEditText.setText(email_id);

                EditText billingAddressEditText  = findViewById(R.id.billingAddressEditText);
                billingAddressEditText.setText(billing_address);

                EditText shippingAddressEditText  = findViewById(R.id.shippingAddressEditText);
                shippingAddressEditText.setText(shipping_address);

                Spinner stateSpinner = findViewById(R.id.stateSpinner);
                List<String> stateListToSearch = Arrays.asList(stateList);
                // Matches against stateList in array order. With duplicate entries, the first one
                // would be chosen. A state the list lacks is added and chosen, so a submit keeps it.
                int stateIndex = stateListToSearch.indexOf(state);
                // The adapter starts with exactly the stateList entries, so an appended state
                // lands at index stateList.length: with 36 entries it becomes index 36, while a
                // listed name such as "Kerala" is found at index 33.
                if (stateIndex < 0) {
                    ((ArrayAdapter) stateSpinner.getAdapter()).add(state);
                    stateIndex = stateList.length;
                }
                stateSpinner.setSelection(stateIndex);

                EditText gstinEditText  = findViewById(R.id.gstinEditText);
                gstinEditText.setText(gstin);

                EditText panEditText  = findViewById(R.id.panEditText);
                panEditText.setText(pan);
            }
        } catch (Exception e) {
            // The stack trace goes to the log and the dialog shows only the exception message; its
            // single button has an empty handler, so pressing it just closes the dialog.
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
     * The list is copied into a new ArrayList because Arrays.asList alone is fixed-size and
     * ArrayAdapter.add on it would throw UnsupportedOperationException; the copy lets
     * loadCustomerDetails append a state. Position 0 stays selected until loaded data chooses
     * another.
     */
    private void loadData() {
        Spinner stateSpinner = findViewById(R.id.stateSpinner);
        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,new ArrayList<>(Arrays.asList(stateList)));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(adapter);
    }

    /**
     * Reads every field from the views at click time, so it sends whatever was last typed. Only
     * customer name and billing address are required, checked in that order; only the first empty
     * one gets an error mark and focus, so a form missing both flags just the name. Other fields
     * go out as trimmed text, empty strings included.
     */
    private void addListener() {
        Button submitButton  = findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    EditText customerNameEditText  = findViewById(R.id.customerNameEditText);
                    String customer_name = customerNameEditText.getText().toString().trim();
                    EditText billingAddressEditText  = findViewById(R.id.billingAddressEditText);
                    String billing_address = billingAddressEditText.getText().toString().trim();

                    if(!isValidField(customer_name)) {
                        customerNameEditText.setError("Pls enter Customer Name");
                        customerNameEditText.requestFocus();
                    } else if(!isValidField(billing_address)) {
                        billingAddressEditText.setError("Pls enter Billing Address");
                        billingAddressEditText.requestFocus();
                    } else {
                        EditText contactPersonEditText  = findViewById(R.id.contactPersonEditText);
                        String contact_person = contactPersonEditText.getText().toString().trim();

                        EditText phoneNoEditText  = findViewById(R.id.phoneNoEditText);
                        String phone_number = phoneNoEditText.getText().toString().trim();

                        EditText mobileNoEditText  = findViewById(R.id.mobileNoEditText);
                        String mobile_number = mobileNoEditText.getText().toString().trim();

                        EditText emailIdEditText  = findViewById(R.id.emailIdEditText);
                        String email_id = emailIdEditText.getText().toString().trim();

                        EditText shippingAddressEditText  = findViewById(R.id.shippingAddressEditText);
                        String shipping_address = shippingAddressEditText.getText().toString().trim();

                        Spinner stateSpinner = findViewById(R.id.stateSpinner);
                        // The adapter holds only Strings, so this cast holds, including for a
                        // state appended by loadCustomerDetails.
                        String state = (String) stateSpinner.getSelectedItem();

                        EditText gstinEditText  = findViewById(R.id.gstinEditText);
                        String gstin = gstinEditText.getText().toString().trim();

                        EditText panEditText  = findViewById(R.id.panEditText);
                        String pan = panEditText.getText().toString().trim();

                        JSONObject jsonData = new JSONObject();
                        jsonData.put("customer_name", customer_name);
                        jsonData.put("contact_person", contact_person);
                        jsonData.put("phone_number", phone_number);
                        jsonData.put("mobile_number", mobile_number);
                        jsonData.put("email_id", email_id);
                        jsonData.put("billing_address", billing_address);
                        jsonData.put("shipping_address", shipping_address);
                        jsonData.put("state", state);
                        jsonData.put("gstin", gstin);
                        jsonData.put("pan", pan);

                        // The id is read from the intent again rather than stored, so it matches
                        // the one used for the lookup in onCreate.
                        Intent i = getIntent();
                        String id = i.getStringExtra("customer_id");

                        UpdateCustomerTask task = new UpdateCustomerTask(UpdateCustomerActivity.this);
                        task.execute(jsonData, id);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    Toast.makeText(UpdateCustomerActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Trims again so callers may pass raw text: "  " becomes "" and gives false, " a " gives true.
     * The argument must be non-null.
     */
    private boolean isValidField(String value) {
        value = value.trim();
        return (value.length()>0);
    }

    /**
     * SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the soft keyboard closed when the window gains focus,
     * so it does not open over the form on launch; tapping a field still shows it.
     */
    private void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
