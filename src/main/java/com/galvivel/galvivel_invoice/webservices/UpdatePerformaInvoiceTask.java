package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

import com.galvivel.galvivel_invoice.PerformaInvoiceActivity;

/** Saves a changed proforma with its lines and totals, execute(json, id), then goes back to PerformaInvoiceActivity. */
public class UpdatePerformaInvoiceTask extends WebServiceTask {
    public UpdatePerformaInvoiceTask(Activity activity) {
        super(activity, "PUT", "performa_invoice", PerformaInvoiceActivity.class);
    }
}
