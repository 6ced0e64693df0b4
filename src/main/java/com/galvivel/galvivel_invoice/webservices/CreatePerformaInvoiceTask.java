package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

import com.galvivel.galvivel_invoice.PerformaInvoiceActivity;

/** Saves a new proforma with its lines and totals, execute(json), then goes back to PerformaInvoiceActivity. */
public class CreatePerformaInvoiceTask extends WebServiceTask {
    public CreatePerformaInvoiceTask(Activity activity) {
        super(activity, "POST", "performa_invoice", PerformaInvoiceActivity.class);
    }
}
