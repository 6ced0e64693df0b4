package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

import com.galvivel.galvivel_invoice.CustomerActivity;

/** Saves a new customer, execute(json), then goes back to CustomerActivity. */
public class CreateCustomerTask extends WebServiceTask {
    public CreateCustomerTask(Activity activity) {
        super(activity, "POST", "customer", CustomerActivity.class);
    }
}
