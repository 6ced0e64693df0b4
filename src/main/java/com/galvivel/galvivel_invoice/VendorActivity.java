/*
 * Shows the vendor list and keeps it current. onCreate sets up the action bar title and the add
 * button and starts a vendor fetch, and onRestart starts the fetch again. loadVendorDetails
 * replaces the rows with one inflated item per vendor in the JSON it is given.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.webservices.GetVendorDetailsTask;

import org.json.JSONArray;
import org.json.JSONObject;

/** Lists the vendors by name and mobile number; the button opens CreateVendorActivity. */
public class VendorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor);

        // A custom bold title view replaces the action bar's own title, which is hidden below.
        TextView titleTextView = new TextView(this);
        titleTextView.setTypeface(ResourcesCompat.getFont(this, R.font.open_sans_regular), Typeface.BOLD);
        titleTextView.setText(getString(R.string.vendor));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
        titleTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        titleTextView.setGravity(Gravity.LEFT);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(titleTextView);

        getSupportActionBar().setCustomView(linearLayout);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBlue)));

        FloatingActionButton createVendorButton = findViewById(R.id.createVendorButton);
        createVendorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form starts without finishing this screen, so returning from it triggers
                // onRestart and a fresh fetch.
                startActivity(new Intent(VendorActivity.this, CreateVendorActivity.class));
            }
        });

        new GetVendorDetailsTask(this).execute();
    }

    /** Back from the form: the list is read again so it shows what was saved. */
    @Override
    protected void onRestart() {
        super.onRestart();
        new GetVendorDetailsTask(this).execute();
    }

    /** Takes the vendors as a JSON array string with vendor_name and mobile_number. */
    public void loadVendorDetails(String vendorDetails) {
        try {
            LinearLayout vendorLinearLayout = findViewById(R.id.vendorLinearLayout);
            // The response is parsed before the old rows are cleared, so a response that is not a
            // JSON array leaves the current list on screen and only shows the error.
            JSONArray jsonArray = new JSONArray(vendorDetails);
            vendorLinearLayout.removeAllViews();
            // An entry missing vendor_name or mobile_number throws midway. Rows added before it
            // stay, and the rest are skipped.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                // Inflated with no parent, so the root's XML layout params are not applied. The
                // params built below give each row its full width and its margins.
                LinearLayout row = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.vendor_list_item, null);
                ((TextView) row.findViewById(R.id.nameTextView)).setText(object.getString("vendor_name"));
                ((TextView) row.findViewById(R.id.mobileNoTextView)).setText(object.getString("mobile_number"));

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are given in pixels: 15 left and right, 5 top and bottom.
                lp.setMargins(15, 5, 15, 5);
                vendorLinearLayout.addView(row, lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
