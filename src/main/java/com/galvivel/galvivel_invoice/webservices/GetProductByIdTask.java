package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/** Reads the product whose id is given to execute, and hands it to loadProductDetails. */
public class GetProductByIdTask extends WebServiceTask {
    public GetProductByIdTask(Activity activity) {
        super(activity, "GET", "product", "loadProductDetails");
    }
}
