package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/** Makes an invoice from the proforma whose id is given to execute, and shows the answer. */
public class CreateInvoiceFromPerformaTask extends WebServiceTask {
    public CreateInvoiceFromPerformaTask(Activity activity) {
        super(activity, "POST", "invoice/from_performa", (String) null);
    }
}
