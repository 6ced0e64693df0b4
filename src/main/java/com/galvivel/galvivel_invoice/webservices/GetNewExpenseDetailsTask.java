package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/** Reads {expense types, vendors, companies} for a new expense and hands them to initializeData. */
public class GetNewExpenseDetailsTask extends WebServiceTask {
    public GetNewExpenseDetailsTask(Activity activity) {
        super(activity, "GET", null, "initializeData");
    }

    @Override
    protected Object call(Object... params) throws Exception {
        return getAll("expense_type", "vendor", "company");
    }
}
