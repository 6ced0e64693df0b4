package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

import com.galvivel.galvivel_invoice.InvoiceActivity;

/** Saves a new invoice with its lines and totals, execute(json), then goes back to InvoiceActivity. */
public class CreateInvoiceTask extends WebServiceTask {
    public CreateInvoiceTask(Activity activity) {
        super(activity, "POST", "invoice", InvoiceActivity.class);
    }
}
