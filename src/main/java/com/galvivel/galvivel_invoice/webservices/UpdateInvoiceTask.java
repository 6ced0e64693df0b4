package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

import com.galvivel.galvivel_invoice.InvoiceActivity;

/** Saves a changed invoice with its lines and totals, execute(json, id), then goes back to InvoiceActivity. */
public class UpdateInvoiceTask extends WebServiceTask {
    public UpdateInvoiceTask(Activity activity) {
        super(activity, "PUT", "invoice", InvoiceActivity.class);
    }
}
