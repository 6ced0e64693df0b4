package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

import com.galvivel.galvivel_invoice.CustomerActivity;

/** Saves a changed customer, execute(json, id), then goes back to CustomerActivity. */
public class UpdateCustomerTask extends WebServiceTask {
    public UpdateCustomerTask(Activity activity) {
        super(activity, "PUT", "customer", CustomerActivity.class);
    }
}
