/*
 * Lists expense types, each with an edit button, and offers a floating button to add one. onCreate
 * builds the action-bar heading, wires the add button and starts GetExpenseTypeDetailsTask with
 * this activity. loadExpenseTypeDetails takes JSON array text and rebuilds the rows. onRestart
 * starts the same task again, so changes made in the create or update screens show up on return.
 */
package com.galvivel.galvivel_invoice;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.webservices.GetExpenseTypeDetailsTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpenseTypeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_type);

        TextView headingTextView = new TextView(this);
        headingTextView.setTypeface(ResourcesCompat.getFont(this, R.font.open_sans_regular), Typeface.BOLD);
        headingTextView.setText(getString(R.string.expense_type));
        headingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
        headingTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        headingTextView.setGravity(Gravity.LEFT);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(headingTextView);

        getSupportActionBar().setCustomView(linearLayout);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBlue)));

        addListener();

        new GetExpenseTypeDetailsTask(this).execute();
    }

    /**
     * Empties the container, then inflates one expense_type_list_item per element, with its
     * expense_type label and an edit button tagged with expense_type_id. An empty array leaves the
     * list blank. A parse or key error stops the loop, keeps the rows added so far and shows the
     * message as a toast.
     */
    public void loadExpenseTypeDetails(String result) {
        try {
            final LinearLayout expenseTypeLinearLayout = findViewById(R.id.expenseTypeLinearLayout);

            JSONArray expenseTypeDetails =  new JSONArray(result);

            expenseTypeLinearLayout.removeAllViews();

            for(int i = 0; i < expenseTypeDetails.length(); i++) {
                JSONObject expenseTypeDetail = (JSONObject)expenseTypeDetails.get(i);

                LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.expense_type_list_item, null);

                TextView expenseTypeTextView = linearLayout.findViewById(R.id.expenseTypeTextView);
                expenseTypeTextView.setText(expenseTypeDetail.getString("expense_type"));

                Button editExpenseButton = linearLayout.findViewById(R.id.editExpenseTypeButton);
                editExpenseButton.setTag(expenseTypeDetail.getString("expense_type_id"));

                // The first row in the returned order gets no usable edit button; INVISIBLE rather
                // than GONE keeps the button's space in the row layout.
                if (i == 0) {
                    editExpenseButton.setVisibility(View.INVISIBLE);
                }

                editExpenseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the id from the tag set above and passes it to
                        // UpdateExpenseTypeActivity as the expense_type_id string extra.
                        String expenseTypeId = (String)view.getTag();
                        Intent intent = new Intent(ExpenseTypeActivity.this, UpdateExpenseTypeActivity.class);
                        intent.putExtra("expense_type_id", expenseTypeId);
                        startActivity(intent);
                    }
                });

                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels: 15 left and right, 5 top and bottom.
                linearLayoutParams.setMargins(15, 5, 15, 5);

                expenseTypeLinearLayout.addView(linearLayout, linearLayoutParams);
            }
    } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens CreateExpenseTypeActivity; the list shows the addition once onRestart fetches it
     * again.
     */
    private void addListener() {
        FloatingActionButton createExpenseTypeButton = findViewById(R.id.createExpenseTypeButton);
        createExpenseTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExpenseTypeActivity.this, CreateExpenseTypeActivity.class);
                startActivity(intent);
            }
        });
    }

    /** Back from a form: the list is read again so it shows what was saved. */
    @Override
    protected void onRestart() {
        super.onRestart();
        new GetExpenseTypeDetailsTask(this).execute();
    }
}
