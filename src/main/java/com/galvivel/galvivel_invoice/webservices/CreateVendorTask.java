package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

import com.galvivel.galvivel_invoice.VendorActivity;

/** Saves a new vendor, execute(json), then goes back to VendorActivity. */
public class CreateVendorTask extends WebServiceTask {
    public CreateVendorTask(Activity activity) {
        super(activity, "POST", "vendor", VendorActivity.class);
    }
}
