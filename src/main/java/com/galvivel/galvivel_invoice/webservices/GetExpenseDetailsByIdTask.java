package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

/**
 * Reads {expense types, vendors, companies, the expense of execute(id)} and hands them to
 * loadExpenseDetails.
 */
public class GetExpenseDetailsByIdTask extends WebServiceTask {
    public GetExpenseDetailsByIdTask(Activity activity) {
        super(activity, "GET", null, "loadExpenseDetails");
    }

    @Override
    protected Object call(Object... params) throws Exception {
        return getAll("expense_type", "vendor", "company", "expense/" + params[0]);
    }
}
