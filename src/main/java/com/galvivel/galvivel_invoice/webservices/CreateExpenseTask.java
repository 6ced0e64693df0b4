package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

import com.galvivel.galvivel_invoice.ExpenseActivity;

/** Saves a new expense, execute(json), then goes back to ExpenseActivity. */
public class CreateExpenseTask extends WebServiceTask {
    public CreateExpenseTask(Activity activity) {
        super(activity, "POST", "expense", ExpenseActivity.class);
    }
}
