/*
 * Edit form for one company. On create it styles the action bar, wires the submit button, keeps
 * the keyboard hidden and starts a lookup for the id passed in the "company_id" extra.
 * loadCompanyDetails fills eight text fields from the first object of the JSON response. On submit
 * the handler trims and checks each field in order, stops at the first empty one, and otherwise
 * sends the values under the same JSON keys together with the same company id to the update task.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.webservices.GetCompanyByIdTask;
import com.galvivel.galvivel_invoice.webservices.UpdateCompanyTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateCompanyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_company);

        // Same action bar heading as the other screens: bold Open Sans at the pixel heading size,
        // shown as a custom view.
        Typeface typeface = ResourcesCompat.getFont(UpdateCompanyActivity.this, R.font.open_sans_regular);

        TextView textView = new TextView(UpdateCompanyActivity.this);

        textView.setTypeface(typeface, Typeface.BOLD);

        textView.setText(getString(R.string.update_company));

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));

        textView.setTextColor(getResources().getColor(R.color.colorWhite));

        textView.setGravity(Gravity.LEFT);

        LinearLayout linearLayout = new LinearLayout(UpdateCompanyActivity.this);

        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        linearLayout.setOrientation(LinearLayout.VERTICAL);

        linearLayout.addView(textView);


        getSupportActionBar().setCustomView(linearLayout);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBlue)));

        addListener();

        // Set before the lookup starts, so focus in the first field does not pop up the keyboard
        // while the data is loading.
        hideKeyboard();

        // The id comes from the launching intent and is read again from it on submit, so both the
        // lookup and the update use the same company.
        String companyId = getIntent().getStringExtra("company_id");

        new GetCompanyByIdTask(this).execute(companyId);
    }

    /**
     * Only the first element of the array is used, and an empty array leaves the fields as they
     * are. All eight keys are read before any field is set, so a single missing key fills none of
     * them and the error shows in a dialog.
     */
    public void loadCompanyDetails(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);

            if(jsonArray.length() > 0) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(0);

                String companyName = jsonObject.getString("company_name");
                String address = jsonObject.getString("company_address");
                String mobileNo = jsonObject.getString("company_mobile");
                String email = jsonObject.getString("email");
                String gstNo = jsonObject.getString("gst_no");
                String accountNo = jsonObject.getString("acc_no");
                String ifscNo = jsonObject.getString("ifsc_no");
                String branch = jsonObject.getString("branch_details");

                EditText companyNameEditText = findViewById(R.id.companyNameEditText);
                companyNameEditText.setText(companyName);

                EditText addressEditText = findViewById(R.id.addressEditText);
                addressEditText.setText(address);

                EditText mobileNoEditText = findViewById(R.id.mobileNoEditText);
                mobileNoEditText.setText(mobileNo);

                EditText emailEditText = findViewById(R.id.emailIdEditText);
                emailEditText.setText(email);

                EditText gstinEditText = findViewById(R.id.gstinEditText);
                gstinEditText.setText(gstNo);

                EditText accountNoEditText = findViewById(R.id.accountNoEditText);
                accountNoEditText.setText(accountNo);

                EditText ifscEditText = findViewById(R.id.ifscNoEditText);
                ifscEditText.setText(ifscNo);

                EditText branchEditText = findViewById(R.id.branchEditText);
                branchEditText.setText(branch);
            }
        } catch(Exception e) {
            e.printStackTrace();
            // Shows the exception message in a dialog titled "Status"; its button only closes the
            // dialog.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UpdateCompanyActivity.this);
            alertDialogBuilder.setTitle("Status");
            alertDialogBuilder.setMessage(e.getMessage());
            alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            alertDialogBuilder.create().show();
        }
    }

    /**
     * Fields are read and trimmed, then checked in screen order. Only the first empty one gets an
     * error and focus, so with the name filled and the address blank, only the address is marked
     * and nothing is sent.
     */
    private void addListener() {

        Button submitButton = findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    EditText companyNameEditText = findViewById(R.id.companyNameEditText);
                    String companyName = companyNameEditText.getText().toString().trim();

                    EditText addressEditText = findViewById(R.id.addressEditText);
                    String address = addressEditText.getText().toString().trim();

                    EditText mobileNoEditText = findViewById(R.id.mobileNoEditText);
                    String mobileNo = mobileNoEditText.getText().toString().trim();

                    EditText emailEditText = findViewById(R.id.emailIdEditText);
                    String email = emailEditText.getText().toString().trim();

                    EditText gstinEditText = findViewById(R.id.gstinEditText);
                    String gstin = gstinEditText.getText().toString().trim();

                    EditText accountNoEditText = findViewById(R.id.accountNoEditText);
                    String accountNo = accountNoEditText.getText().toString().trim();

                    EditText ifscEditText = findViewById(R.id.ifscNoEditText);
                    String ifsc = ifscEditText.getText().toString().trim();

                    EditText branchEditText = findViewById(R.id.branchEditText);
                    String branch = branchEditText.getText().toString().trim();

                    // Each branch stops the chain, so the request below is only built once all
                    // eight fields are non-empty.
                    if(!isValidField(companyName)) {
                        companyNameEditText.setError("Pls enter Company Name");
                        companyNameEditText.requestFocus();
                    } else if(!isValidField(address)) {
                        addressEditText.setError("Pls enter Company Address");
                        addressEditText.requestFocus();
                    } else if(!isValidField(mobileNo)) {
                        mobileNoEditText.setError("Pls enter Mobile Number");
                        mobileNoEditText.requestFocus();
                    } else if(!isValidField(email)) {
                        emailEditText.setError("Pls enter Email Id");
                        emailEditText.requestFocus();
                    } else if(!isValidField(gstin)) {
                        gstinEditText.setError("Pls enter GSTIN");
                        gstinEditText.requestFocus();
                    } else if(!isValidField(accountNo)) {
                        accountNoEditText.setError("Pls enter Bank Account Number");
                        accountNoEditText.requestFocus();
                    } else if(!isValidField(ifsc)) {
                        ifscEditText.setError("Pls enter IFSC Number");
                        ifscEditText.requestFocus();
                    } else if(!isValidField(branch)) {
                        branchEditText.setError("Pls enter Bank Branch");
                        branchEditText.requestFocus();
                    } else {
                        // The keys match the ones loadCompanyDetails reads, so a loaded record can
                        // be sent back unchanged.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("company_name", companyName);
                        jsonObject.put("company_address", address);
                        jsonObject.put("company_mobile", mobileNo);
                        jsonObject.put("email", email);
                        jsonObject.put("gst_no", gstin);
                        jsonObject.put("acc_no", accountNo);
                        jsonObject.put("ifsc_no", ifsc);
                        jsonObject.put("branch_details", branch);

                        String companyId = getIntent().getStringExtra("company_id");

                        // The JSON body and the company id go to the task as its two parameters,
                        // in that order.
                        new UpdateCompanyTask(UpdateCompanyActivity.this).execute(jsonObject, companyId);
                    }
                } catch(Exception e) {
                    // A failure while building the JSON is shown as a toast, and the form keeps
                    // what the user typed.
                    e.printStackTrace();
                    Toast.makeText(UpdateCompanyActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * True only when something other than whitespace remains, so "   " counts as empty.
     */
    private boolean isValidField(String field) {
        return field.trim().length() > 0;
    }

    /**
     * Keeps the soft keyboard from opening by itself when the form appears.
     */
    private void hideKeyboard() {

        // Keep the soft keyboard hidden when the activity's window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
