package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/** Reads the expense type whose id is given to execute, and hands it to loadExpenseTypeDetails. */
public class GetExpenseTypeByIdTask extends WebServiceTask {
    public GetExpenseTypeByIdTask(Activity activity) {
        super(activity, "GET", "expense_type", "loadExpenseTypeDetails");
    }
}
