package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

import com.galvivel.galvivel_invoice.ExpenseTypeActivity;

/** Saves a new expense type, execute(json), then goes back to ExpenseTypeActivity. */
public class CreateExpenseTypeTask extends WebServiceTask {
    public CreateExpenseTypeTask(Activity activity) {
        super(activity, "POST", "expense_type", ExpenseTypeActivity.class);
    }
}
