package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/** Reads {years, companies, customers} and hands them to initializeData. */
public class GetNewInvoiceDetailsTask extends WebServiceTask {
    public GetNewInvoiceDetailsTask(Activity activity) {
        super(activity, "GET", null, "initializeData");
    }

    @Override
    protected Object call(Object... params) throws Exception {
        return getAll("year", "company", "customer");
    }
}
