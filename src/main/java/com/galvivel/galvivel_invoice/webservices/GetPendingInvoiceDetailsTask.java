package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/** Reads the unpaid invoices of the company whose id is given to execute, and hands it to loadInvoiceDetails. */
public class GetPendingInvoiceDetailsTask extends WebServiceTask {
    public GetPendingInvoiceDetailsTask(Activity activity) {
        super(activity, "GET", "invoice/pending", "loadInvoiceDetails");
    }
}
