package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/** Reads every expense type, and hands it to loadExpenseTypeDetails. */
public class GetExpenseTypeDetailsTask extends WebServiceTask {
    public GetExpenseTypeDetailsTask(Activity activity) {
        super(activity, "GET", "expense_type", "loadExpenseTypeDetails");
    }
}
