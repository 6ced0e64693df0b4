package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/** Reads one invoice, a row per line, for execute(id), and hands it to loadInvoiceDetails. */
public class GetInvoiceDetailsByIdTask extends WebServiceTask {
    public GetInvoiceDetailsByIdTask(Activity activity) {
        super(activity, "GET", "invoice", "loadInvoiceDetails");
    }
}
