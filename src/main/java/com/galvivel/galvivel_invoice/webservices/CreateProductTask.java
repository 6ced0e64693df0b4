package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

import com.galvivel.galvivel_invoice.ProductActivity;

/** Saves a new product, execute(json), then goes back to ProductActivity. */
public class CreateProductTask extends WebServiceTask {
    public CreateProductTask(Activity activity) {
        super(activity, "POST", "product", ProductActivity.class);
    }
}
