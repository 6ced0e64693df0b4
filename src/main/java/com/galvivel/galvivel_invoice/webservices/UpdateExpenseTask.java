package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

import com.galvivel.galvivel_invoice.ExpenseActivity;

/** Saves a changed expense, execute(json, id), then goes back to ExpenseActivity. */
public class UpdateExpenseTask extends WebServiceTask {
    public UpdateExpenseTask(Activity activity) {
        super(activity, "PUT", "expense", ExpenseActivity.class);
    }
}
