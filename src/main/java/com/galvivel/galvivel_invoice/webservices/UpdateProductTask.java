package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

import com.galvivel.galvivel_invoice.ProductActivity;

/** Saves a changed product, execute(json, id), then goes back to ProductActivity. */
public class UpdateProductTask extends WebServiceTask {
    public UpdateProductTask(Activity activity) {
        super(activity, "PUT", "product", ProductActivity.class);
    }
}
