package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/** Reads the company whose id is given to execute, and hands it to loadCompanyDetails. */
public class GetCompanyByIdTask extends WebServiceTask {
    public GetCompanyByIdTask(Activity activity) {
        super(activity, "GET", "company", "loadCompanyDetails");
    }
}
