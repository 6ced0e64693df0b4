package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/** Reads the invoices of the company whose id is given to execute, and hands it to loadInvoiceDetails. */
public class GetInvoiceDetailsTask extends WebServiceTask {
    public GetInvoiceDetailsTask(Activity activity) {
        super(activity, "GET", "invoice/company", "loadInvoiceDetails");
    }
}
