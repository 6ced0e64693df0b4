/*
 * Shows a form for adding a vendor: a custom blue action bar title, a spinner filled with a fixed
 * list of state names, and a submit button. On submit, the listener reads and trims the four text
 * fields and reads the selected state. It checks them in order and stops at the first empty one.
 * When all are filled, it packs the five values into a JSONObject and hands it to
 * CreateVendorTask. setContentView must run before loadData and addListener, since both look their
 * views up by id in that layout.
 */
package com.galvivel.galvivel_invoice;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import com.galvivel.galvivel_invoice.webservices.CreateVendorTask;

import org.json.JSONObject;

public class CreateVendorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_vendor);

        // Builds a bold, white, left-aligned title that stands in for the action bar's own title.
        // getDimension already returns pixels, so the size is passed with COMPLEX_UNIT_PX to keep
        // it from being scaled twice.
        TextView titleTextView = new TextView(this);
        titleTextView.setTypeface(ResourcesCompat.getFont(this, R.font.open_sans_regular), Typeface.BOLD);
        titleTextView.setText(getString(R.string.new_vendor));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
        titleTextView.setTextColor(getResources().getColor(R.color.colorWhite));

        titleTextView.setGravity(Gravity.LEFT);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(lp);
        ll.setOrientation(LinearLayout.VERTICAL);

        ll.addView(titleTextView);

        // The custom view only appears because custom display is enabled below, and the default
        // title is switched off so the two titles do not show together.
        getSupportActionBar().setCustomView(ll);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        Drawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorBlue));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        loadData();
        addListener();
        hideKeyboard();
    }

    private void loadData() {

        // State names are shown in array order. The first one is selected by default, so the
        // spinner holds a value as soon as the adapter is set.
        final String[] states = new String[]{"Tamil Nadu", "Jammu and Kashmir", "Himachal Pradesh", "Punjab",
                "Chandigarh", "Uttarakhand", "Haryana", "Delhi", "Rajastan",
                "Uttar Pradesh", "Bihar", "Sikkim", "Arunachal Pradesh", "Nagaland",
                "Manipur", "Mizoram", "Tripura", "Megalaya", "Assam",
                "West Bengal", "Jharkand", "Orissa", "Chattisgarh", "Madhya Pradesh",
                "Gujarat", "Daman and Diu", "Dadra and Nagar Haveli", "Maharashtra", "Andhra Pradesh",
                "Telengana", "Karnataka", "Goa", "Lakshadweep", "Kerala",
                "Puducherry", "Andaman and Nicobar Islands"
        };

        Spinner stateSpinner = findViewById(R.id.stateSpinner);

        // The adapter shows each string as it is, and that same selected string is what the submit
        // handler sends as the state.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, states);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(dataAdapter);
    }

    private void addListener() {
        Button submitButton = findViewById(R.id.submitButton);
        // All validation and sending happen on each press, and nothing is kept between presses.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // Views are looked up on every click, so the values are the ones on screen at
                    // press time, and each text is trimmed before it is checked and sent.
                    EditText vendorNameEdt = findViewById(R.id.vendorNameEditText);
                    String vendorName = vendorNameEdt.getText().toString().trim();
                    EditText contactPersonEdt = findViewById(R.id.contactPersonEditText);
                    String contactPerson = contactPersonEdt.getText().toString().trim();
                    EditText mobileNoEdt = findViewById(R.id.mobileNoEditText);
                    String mobileNo = mobileNoEdt.getText().toString().trim();
                    EditText gstinEdt = findViewById(R.id.gstinEditText);
                    String gstin = gstinEdt.getText().toString().trim();

                    Spinner stateSpinner = findViewById(R.id.stateSpinner);
                    String state = (String) stateSpinner.getSelectedItem();

                    // The checks form an else-if chain, so only the first empty field gets an
                    // error and focus. For example, with both Vendor Name and GSTIN empty, only
                    // Vendor Name is flagged on this press.
                    boolean valid = true;
                    if (!isValidField(vendorName)) {
                        valid = false;
                        vendorNameEdt.setError("Pls enter Vendor Name");
                        vendorNameEdt.requestFocus();
                    } else if (!isValidField(contactPerson)) {
                        valid = false;
                        contactPersonEdt.setError("Pls enter Contact Person");
                        contactPersonEdt.requestFocus();
                    } else if (!isValidField(mobileNo)) {
                        valid = false;
                        mobileNoEdt.setError("Pls enter Mobile Number");
                        mobileNoEdt.requestFocus();
                    } else if (!isValidField(gstin)) {
                        valid = false;
                        gstinEdt.setError("Pls enter GSTIN");
                        gstinEdt.requestFocus();
                    } else if (!isValidField(state)) {
                        valid = false;
                        Toast.makeText(CreateVendorActivity.this, "Pls select State", Toast.LENGTH_SHORT).show();
                    }

                    // Reached only when every check passed; the five trimmed values go under these
                    // keys and the object is handed to CreateVendorTask.
                    if (valid) {
                        JSONObject vendorJSON = new JSONObject();
                        vendorJSON.put("vendor_name", vendorName);
                        vendorJSON.put("contact_person", contactPerson);
                        vendorJSON.put("mobile_number", mobileNo);
                        vendorJSON.put("gstin", gstin);
                        vendorJSON.put("state", state);
                        new CreateVendorTask(CreateVendorActivity.this).execute(vendorJSON);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CreateVendorActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * True when the value has at least one non-whitespace character; a null value throws, and the
     * click handler's catch reports that as a toast.
     */
    private boolean isValidField(String value) {
        if (value.trim().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the soft keyboard hidden when this window gains focus, so the form opens without the
     * keyboard covering its fields.
     */
    private void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}
