package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/** Reads every vendor, and hands it to loadVendorDetails. */
public class GetVendorDetailsTask extends WebServiceTask {
    public GetVendorDetailsTask(Activity activity) {
        super(activity, "GET", "vendor", "loadVendorDetails");
    }
}
