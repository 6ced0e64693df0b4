package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/** Reads every customer, and hands it to loadCustomerDetails. */
public class GetCustomerDetailsTask extends WebServiceTask {
    public GetCustomerDetailsTask(Activity activity) {
        super(activity, "GET", "customer", "loadCustomerDetails");
    }
}
