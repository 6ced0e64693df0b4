package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/** Reads the customer whose id is given to execute, and hands it to loadCustomerDetails. */
public class GetCustomerByIdTask extends WebServiceTask {
    public GetCustomerByIdTask(Activity activity) {
        super(activity, "GET", "customer", "loadCustomerDetails");
    }
}
