package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/** Reads every product, and hands it to loadProductDetails. */
public class GetProductDetailsTask extends WebServiceTask {
    public GetProductDetailsTask(Activity activity) {
        super(activity, "GET", "product", "loadProductDetails");
    }
}
