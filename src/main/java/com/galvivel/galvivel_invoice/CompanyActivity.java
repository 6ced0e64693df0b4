/*
 * Shows the company list screen with a custom blue action bar, a button that opens the create
 * form, and one row per company with an edit button. GetCompanyDetailsTask is started in onCreate
 * and again in onRestart. loadCompanyDetails takes a JSON array string of companies and rebuilds
 * the rows from it. Each edit button carries its company_id as a view tag, which its click handler
 * passes to UpdateCompanyActivity as an intent extra.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.webservices.GetCompanyDetailsTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_company);

        // The title is a bold TextView inside a vertical LinearLayout, set as the action bar's
        // custom view in place of the default title.
        TextView  tv = new TextView(this);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.open_sans_regular);
        tv.setTypeface(typeface, Typeface.BOLD);
        tv.setText(getString(R.string.company));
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
        // The default title is hidden and custom display is enabled, so only the TextView built
        // above shows as the heading.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBlue)));


        // The listener is attached before the fetch starts, so the create button works while the
        // list is still loading.
        addListener();

        GetCompanyDetailsTask getCompanyDetailsTask = new GetCompanyDetailsTask(CompanyActivity.this);
        getCompanyDetailsTask.execute();
    }

    public void loadCompanyDetails(String companyDetails){
        try {
            LinearLayout companyLinearLayout = findViewById(R.id.companyLinearLayout);
            JSONArray jsonArray = new JSONArray(companyDetails);
            // The list is cleared only after the string parses, so a malformed string leaves the
            // old rows on screen; clearing also stops a reload from stacking duplicate rows.
            companyLinearLayout.removeAllViews();

            for(int i=0; i< jsonArray.length(); i++) {
                // An element that is not a JSON object throws here. Rows already added stay, and
                // the rest are skipped. For example, a failure at index 2 leaves rows 0 and 1
                // showing.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this)
                        .inflate(R.layout.company_list_item, null);

                TextView nameTextView = linearLayout.findViewById(R.id.nameTextView);
                // getString throws if the key is absent, which ends the loop through the catch
                // below.
                nameTextView.setText(jsonObject.getString("company_name"));

                TextView mobileNoTextView = linearLayout.findViewById(R.id.mobileNoTextView);
                mobileNoTextView.setText(jsonObject.getString("company_mobile"));

                Button editCompanyButton = linearLayout.findViewById(R.id.editCompanyButton);
                // The id travels with the button as its tag, so one shared kind of handler can
                // tell the rows apart without capturing loop variables.
                editCompanyButton.setTag(jsonObject.getString("company_id"));
                editCompanyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String companyId = (String)v.getTag();
                        Intent intent = new Intent(CompanyActivity.this, UpdateCompanyActivity.class);
                        intent.putExtra("company_id", companyId);
                        startActivity(intent);
                    }
                });

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are raw pixels: 15 on the left and right, 5 on the top and bottom.
                layoutParams.setMargins(15,5,15,5);
                companyLinearLayout.addView(linearLayout, layoutParams);

            }

        }  catch (Exception e) {
            // Any parse or lookup failure is printed and shown as a short toast with the exception
            // message.
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void addListener(){
        // The floating button only opens the blank create form; the list is refreshed by onRestart
        // when the user comes back.
        FloatingActionButton createCompanyButton = findViewById(R.id.createCompanyButton);
        createCompanyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompanyActivity.this, CreateCompanyActivity.class);
                startActivity(intent);
            }
        });
    }

    /** Back from a form: the list is read again so it shows what was saved. */
    @Override
    protected void onRestart() {
        super.onRestart();
        new GetCompanyDetailsTask(this).execute();
    }
}
