package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/** Reads one proforma, a row per line, for execute(id), and hands it to loadInvoiceDetails. */
public class GetPerformaInvoiceDetailsByIdTask extends WebServiceTask {
    public GetPerformaInvoiceDetailsByIdTask(Activity activity) {
        super(activity, "GET", "performa_invoice", "loadInvoiceDetails");
    }
}
