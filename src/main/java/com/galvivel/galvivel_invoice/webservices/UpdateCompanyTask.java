package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

import com.galvivel.galvivel_invoice.CompanyActivity;

/** Saves a changed company, execute(json, id), then goes back to CompanyActivity. */
public class UpdateCompanyTask extends WebServiceTask {
    public UpdateCompanyTask(Activity activity) {
        super(activity, "PUT", "company", CompanyActivity.class);
    }
}
