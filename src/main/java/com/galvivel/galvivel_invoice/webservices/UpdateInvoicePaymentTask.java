package com.galvivel.galvivel_invoice.webservices;

import android.app.Activity;

import com.galvivel.galvivel_invoice.PendingInvoiceActivity;

import org.json.JSONObject;

/**
 * execute(payment, invoiceUpdate, invoiceId): stores the payment and the invoice's new received
 * amount and status, then goes back to PendingInvoiceActivity.
 */
public class UpdateInvoicePaymentTask extends WebServiceTask {
    public UpdateInvoicePaymentTask(Activity activity) {
        super(activity, "POST", "invoice", PendingInvoiceActivity.class);
    }

    @Override
    protected Object call(Object... params) throws Exception {
        JSONObject body = new JSONObject();
        body.put("payment", params[0]);
        body.put("invoice", params[1]);
        return request("POST", "invoice/" + params[2] + "/payment", body);
    }
}
