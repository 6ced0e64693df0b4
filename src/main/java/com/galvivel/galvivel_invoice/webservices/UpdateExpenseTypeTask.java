package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

import com.galvivel.galvivel_invoice.ExpenseTypeActivity;

/** Saves a changed expense type, execute(json, id), then goes back to ExpenseTypeActivity. */
public class UpdateExpenseTypeTask extends WebServiceTask {
    public UpdateExpenseTypeTask(Activity activity) {
        super(activity, "PUT", "expense_type", ExpenseTypeActivity.class);
    }
}
