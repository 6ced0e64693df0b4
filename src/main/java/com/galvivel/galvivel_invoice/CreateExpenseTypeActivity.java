/*
 * Builds a one-field form for adding an expense type. The action bar gets the same bold custom
 * title setup as the expense form, the submit button is wired, and the keyboard is kept hidden on
 * entry. On submit, the trimmed name is checked for content. If it has any, the name is sent as
 * the only key, expense_type, of a JSON object passed to CreateExpenseTypeTask.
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

import com.galvivel.galvivel_invoice.webservices.CreateExpenseTypeTask;

import org.json.JSONObject;

public class CreateExpenseTypeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_expense_type);

        // The standard title is turned off below, so only this custom view shows in the action
        // bar.
        TextView actionBarTextView = new TextView(this);
        actionBarTextView.setTypeface(ResourcesCompat.getFont(this, R.font.open_sans_regular), Typeface.BOLD);
        actionBarTextView.setText(getString(R.string.new_expense_type));
        actionBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
        actionBarTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        actionBarTextView.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(actionBarTextView);

        getSupportActionBar().setCustomView(linearLayout);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBlue)));

        addListener();
        hideKeyboard();
    }

    private void addListener() {
        Button submitButton = findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    EditText expenseTypeEditText = findViewById(R.id.expenseTypeEditText);
                    String expenseType = expenseTypeEditText.getText().toString().trim();

                    // A blank or all-space entry gets an inline error and focus, and no request is
                    // made.
                    if (!isValidField(expenseType)) {
                        expenseTypeEditText.setError("Pls enter Expense Type");
                        expenseTypeEditText.requestFocus();
                    } else {
                        JSONObject reqObj = new JSONObject();
                        reqObj.put("expense_type", expenseType);

                        new CreateExpenseTypeTask(CreateExpenseTypeActivity.this).execute(reqObj);
                    }
                } catch (Exception e) {
                    // Covers a JSONException from put or any other error, shown as a toast with
                    // the exception message.
                    e.printStackTrace();
                    Toast.makeText(CreateExpenseTypeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * True when at least one non-space character remains after trimming.
     */
    private boolean isValidField(String text) {
        return (text.trim().length() > 0);
    }

    /**
     * Keeps the soft keyboard hidden when the window gains focus, so the form opens without it.
     */
    private void hideKeyboard() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
