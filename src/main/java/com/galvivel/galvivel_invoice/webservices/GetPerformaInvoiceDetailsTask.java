package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/** Reads the proformas of the company whose id is given to execute, and hands it to loadInvoiceDetails. */
public class GetPerformaInvoiceDetailsTask extends WebServiceTask {
    public GetPerformaInvoiceDetailsTask(Activity activity) {
        super(activity, "GET", "performa_invoice/company", "loadInvoiceDetails");
    }
}
