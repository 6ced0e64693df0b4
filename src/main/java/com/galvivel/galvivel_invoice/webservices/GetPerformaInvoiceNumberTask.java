package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/** Reads the last proforma number used for execute(yearId, companyId), 0 if none, and hands it to updateInvoiceNumber. */
public class GetPerformaInvoiceNumberTask extends WebServiceTask {
    public GetPerformaInvoiceNumberTask(Activity activity) {
        super(activity, "GET", "performa_invoice/number", "updateInvoiceNumber");
    }
}
