package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/** Reads every company, and hands it to loadCompanyDetails. */
public class GetCompanyDetailsTask extends WebServiceTask {
    public GetCompanyDetailsTask(Activity activity) {
        super(activity, "GET", "company", "loadCompanyDetails");
    }
}
