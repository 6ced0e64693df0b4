/*
 * Lets the user rename one expense type. onCreate styles the action bar, wires the submit button,
 * hides the keyboard and starts GetExpenseTypeByIdTask with the "expense_type_id" intent extra.
 * loadExpenseTypeDetails is public and takes the response as JSON array text; it copies the first
 * element's "expense_type" into the edit box, and nothing in this class calls it itself. On
 * submit, the trimmed text must be non-blank. It is then wrapped as {"expense_type": ...} and
 * passed with the same extra to UpdateExpenseTypeTask. No fields hold state: each step reads the
 * views and the intent again.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.webservices.GetExpenseTypeByIdTask;
import com.galvivel.galvivel_invoice.webservices.UpdateExpenseTypeTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateExpenseTypeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_expense_type);

        // The title is a bold TextView set as the action bar's custom view.
        // setDisplayShowTitleEnabled(false) below hides the default title, so only this one shows.
        // This needs a theme that provides an action bar, since getSupportActionBar() returns null
        // otherwise.
        TextView textView = new TextView(this);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.open_sans_regular);
        textView.setTypeface(typeface, Typeface.BOLD);
        textView.setText(getString(R.string.update_expense_type));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
        textView.setTextColor(getResources().getColor(R.color.colorWhite));
        textView.setGravity(Gravity.LEFT);

        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(textView);

        getSupportActionBar().setCustomView(layout);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBlue)));

        addListener();
        hideKeyboard();

        // The fetch starts only after the listener is attached and runs asynchronously. Text typed
        // before loadExpenseTypeDetails runs is replaced by the loaded value.
        Intent intent = getIntent();
        String expenseTypeId = intent.getStringExtra("expense_type_id");
        new GetExpenseTypeByIdTask(this).execute(expenseTypeId);
    }

    public void loadExpenseTypeDetails(String message) {
        try {
            JSONArray jsonArray = new JSONArray(message);

            // An empty array leaves the field unchanged and shows no message. Only element 0 is
            // read, even if more elements are returned.
            if (jsonArray.length() > 0) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(0);

                String expenseType = jsonObject.getString("expense_type");

                EditText expenseTypeEditText = findViewById(R.id.expenseTypeEditText);

                expenseTypeEditText.setText(expenseType);
            }
        } catch (Exception e) {
            e.printStackTrace();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Status");
            builder.setMessage(e.getMessage());
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void addListener() {
        Button submitButton = findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    EditText expenseTypeEditText = findViewById(R.id.expenseTypeEditText);
                    // The text is trimmed here, so leading and trailing spaces never reach the
                    // request.
                    String expenseType = expenseTypeEditText.getText().toString().trim();

                    if (!isValidField(expenseType)) {
                        expenseTypeEditText.setError("Pls enter Expense Type");
                        expenseTypeEditText.requestFocus();
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("expense_type", expenseType);

                        // The id is taken from the launching intent again rather than from a
                        // field. A missing extra yields null, which is passed to the task as is.
                        Intent intent = getIntent();
                        String expenseTypeId = intent.getStringExtra("expense_type_id");

                        new UpdateExpenseTypeTask(UpdateExpenseTypeActivity.this).execute(jsonObject, expenseTypeId);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    Toast.makeText(UpdateExpenseTypeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns true when the text has at least one non-space character: "  " gives false and " a"
     * gives true. A null argument throws NullPointerException.
     */
    private boolean isValidField(String text) {
        if (text.trim().length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the soft keyboard closed when the window gains focus,
     * so it does not open over the form on entry.
     */
    private void hideKeyboard() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
