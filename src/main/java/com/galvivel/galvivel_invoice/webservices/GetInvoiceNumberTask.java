package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/** Reads the last invoice number used for execute(yearId, companyId), 0 if none. */
public class GetInvoiceNumberTask extends WebServiceTask {
    public GetInvoiceNumberTask(Activity activity) {
        super(activity, "GET", "invoice/number", "updateInvoiceNumber");
    }
}
