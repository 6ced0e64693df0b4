/*
 * Shows a form for a new company: name, address, mobile, email, GSTIN, bank account, IFSC and
 * branch. On submit, every field is trimmed and checked in form order. Only the first empty field
 * gets an error and focus. When all are filled, they are packed into a JSONObject under snake_case
 * keys and sent with a new CreateCompanyTask. The soft keyboard is kept hidden when the screen
 * opens.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.webservices.CreateCompanyTask;

import org.json.JSONObject;

public class CreateCompanyActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_company);

        // Builds the same bold white heading in a blue action bar as the list screen, here with
        // the new-company text.
        TextView  tv = new TextView(this);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.open_sans_regular);
        tv.setTypeface(typeface, Typeface.BOLD);
        tv.setText(getString(R.string.new_company));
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

        addListener();
        // Runs after the views are set up, so the form opens without the keyboard covering it.
        hideKeyboard();
    }

    private void addListener(){
        Button submitButton = findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Views are looked up on every click, so each submit reads the current text.
                    EditText companyNameEditText = findViewById(R.id.companyNameEditText);
                    String companyName = companyNameEditText.getText().toString().trim();

                    EditText addressEditText = findViewById(R.id.addressEditText);
                    String address = addressEditText.getText().toString().trim();

                    EditText mobileNoEditText = findViewById(R.id.mobileNoEditText);
                    String mobileNo = mobileNoEditText.getText().toString().trim();

                    EditText emailIdEditText = findViewById(R.id.emailIdEditText);
                    String emailId = emailIdEditText.getText().toString().trim();

                    EditText gstinEditText = findViewById(R.id.gstinEditText);
                    String gstin = gstinEditText.getText().toString().trim();

                    EditText accountNoEditText = findViewById(R.id.accountNoEditText);
                    String accountNo = accountNoEditText.getText().toString().trim();

                    EditText ifscNoEditText = findViewById(R.id.ifscNoEditText);
                    String ifscNo = ifscNoEditText.getText().toString().trim();

                    EditText branchEditText = findViewById(R.id.branchEditText);
                    String branch = branchEditText.getText().toString().trim();

                    // The else-if chain stops at the first empty field. For example, with name
                    // filled and both address and mobile empty, only the address gets an error,
                    // and mobile is checked on the next tap.
                    if(!isValidField(companyName)){
                        companyNameEditText.setError("Pls enter Company Name");
                        companyNameEditText.requestFocus();
                    }else if(!isValidField(address)){
                        addressEditText.setError("Pls enter Company Address");
                        addressEditText.requestFocus();
                    }else if(!isValidField(mobileNo)){
                        mobileNoEditText.setError("Pls enter Mobile Number");
                        mobileNoEditText.requestFocus();
                    }else if(!isValidField(emailId)){
                        emailIdEditText.setError("Pls enter Email Id");
                        emailIdEditText.requestFocus();
                    }else if(!isValidField(gstin)){
                        gstinEditText.setError("Pls enter GSTIN");
                        gstinEditText.requestFocus();
                    }else if(!isValidField(accountNo)){
                        accountNoEditText.setError("Pls enter Bank Account Number");
                        accountNoEditText.requestFocus();
                    }else if(!isValidField(ifscNo)){
                        ifscNoEditText.setError("Pls enter IFSC Number");
                        ifscNoEditText.requestFocus();
                    }else if(!isValidField(branch)){
                        branchEditText.setError("Pls enter Bank Branch");
                        branchEditText.requestFocus();
                    }else{
                        // All eight values are present and non-empty by this point. The key names
                        // are what the JSON sent by the task will contain.
                        JSONObject createCompanyJson = new JSONObject();
                        createCompanyJson.put("company_name", companyName);
                        createCompanyJson.put("company_address", address);
                        createCompanyJson.put("company_mobile", mobileNo);
                        createCompanyJson.put("email", emailId);
                        createCompanyJson.put("gst_no", gstin);
                        createCompanyJson.put("acc_no", accountNo);
                        createCompanyJson.put("ifsc_no", ifscNo);
                        createCompanyJson.put("branch_details", branch);

                        // A new task is made on every valid submit, since an AsyncTask-style
                        // execute can run only once per instance.
                        CreateCompanyTask createCompanyTask = new CreateCompanyTask(CreateCompanyActivity.this);
                        createCompanyTask.execute(createCompanyJson);
                    }

                } catch (Exception e) {
                    // Covers any failure in reading or packing the form, and shows its message as
                    // a toast instead of crashing the click.
                    e.printStackTrace();
                    Toast.makeText(CreateCompanyActivity.this, e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean isValidField(String text){
        // Text made only of spaces counts as empty. For example, "   " trims to length 0, so the
        // result is false.
        return text.trim().length() > 0;
    }

    private void hideKeyboard(){
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN asks the window to keep the keyboard down when it gains
        // focus, even though an EditText takes focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
