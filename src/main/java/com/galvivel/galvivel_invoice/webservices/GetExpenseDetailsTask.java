package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/** Reads the expenses of the company whose id is given to execute, and hands it to loadExpenseDetails. */
public class GetExpenseDetailsTask extends WebServiceTask {
    public GetExpenseDetailsTask(Activity activity) {
        super(activity, "GET", "expense/company", "loadExpenseDetails");
    }
}
