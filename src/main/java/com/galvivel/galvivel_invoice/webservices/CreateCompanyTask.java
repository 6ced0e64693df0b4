package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

import com.galvivel.galvivel_invoice.CompanyActivity;

/** Saves a new company, execute(json), then goes back to CompanyActivity. */
public class CreateCompanyTask extends WebServiceTask {
    public CreateCompanyTask(Activity activity) {
        super(activity, "POST", "company", CompanyActivity.class);
    }
}
