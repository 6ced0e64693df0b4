/*
 * Lists customers as cards and lets the user open a form to create a customer or edit one.
 * onCreate sets up the action bar and the add button, then starts GetCustomerDetailsTask.
 * loadCustomerDetails takes a JSON array string and rebuilds the card list from it. Each card's
 * edit button carries its customer_id to UpdateCustomerActivity in the intent extra "customer_id".
 * onRestart starts the task again, so the list is fetched anew after the user comes back.
 */
package com.galvivel.galvivel_invoice;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.webservices.GetCustomerDetailsTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);

        // Bold, white, left-aligned title for the action bar; the size is given in raw pixels
        // because getDimension already converts it.
        TextView titleTextView = new TextView(this);
        titleTextView.setTypeface(ResourcesCompat.getFont(this, R.font.open_sans_regular), Typeface.BOLD);
        titleTextView.setText(getString(R.string.customer));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
        titleTextView.setTextColor(getResources().getColor(R.color.colorWhite));

        titleTextView.setGravity(Gravity.LEFT);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(lp);
        ll.setOrientation(LinearLayout.VERTICAL);

        ll.addView(titleTextView);

        // The custom title shows only with custom display on and the default title off.
        getSupportActionBar().setCustomView(ll);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        Drawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorBlue));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        // The listener is attached before the fetch starts, so the add button works while the list
        // is still loading.
        addListener();

        GetCustomerDetailsTask getCustomerDetailsTask = new GetCustomerDetailsTask(this);
        getCustomerDetailsTask.execute();


    }

    /**
     * Expects a JSON array of objects, each with customer_name, mobile_number and customer_id. Any
     * parse error or missing key is caught and shown as a toast with its message.
     */
    public void loadCustomerDetails(String customerDetails) {
        try {

            LinearLayout customerLinearLayout = findViewById(R.id.customerLinearLayout);
            // The array is parsed before the old cards are removed, so text that is not a JSON
            // array leaves the current list on screen.
            JSONArray jsonArray = new JSONArray(customerDetails);

            // Clearing first lets repeated calls, such as the one after onRestart, replace the
            // cards rather than add duplicates. If a later item fails, cards built before it stay.
            customerLinearLayout.removeAllViews();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);

                LayoutInflater inflater = LayoutInflater.from(CustomerActivity.this);
                // Inflated with no parent, so the item's root layout params are not applied; the
                // params built below set its width and margins instead.
                LinearLayout newCardLL = (LinearLayout) inflater.inflate(R.layout.customer_list_item, null);

                TextView nameTextView = newCardLL.findViewById(R.id.nameTextView);
                nameTextView.setText(object.getString("customer_name"));

                TextView mobileNoTextView = newCardLL.findViewById(R.id.mobileNoTextView);
                mobileNoTextView.setText(object.getString("mobile_number"));

                final Button editCustomerButton = newCardLL.findViewById(R.id.editCustomerButton);
                // The id is stored on the button itself, so each click reads its own card's id
                // from the clicked view; getString also turns a numeric id into text.
                editCustomerButton.setTag(object.getString("customer_id"));
                editCustomerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String customerId = (String) v.getTag();
                        Intent intent = new Intent(CustomerActivity.this, UpdateCustomerActivity.class);
                        intent.putExtra("customer_id", customerId);
                        startActivity(intent);
                    }
                });

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels: 15 on the left and right, 5 on the top and bottom.
                lp.setMargins(15, 5, 15, 5);
                customerLinearLayout.addView(newCardLL, lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(CustomerActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void addListener() {
        // Opens the create form without waiting for a result; the list is brought up to date on
        // return through onRestart.
        FloatingActionButton createCustomerButton = findViewById(R.id.createCustomerButton);
        createCustomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerActivity.this, CreateCustomerActivity.class);
                startActivity(intent);
            }
        });
    }

    /** Back from a form: the list is read again so it shows what was saved. */
    @Override
    protected void onRestart() {
        super.onRestart();
        new GetCustomerDetailsTask(this).execute();
    }
}
