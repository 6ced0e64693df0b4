package com.galvivel.galvivel_invoice;

import com.galvivel.galvivel_invoice.webservices.CreateInvoiceTask;

import org.json.JSONObject;

/** Lines of a new invoice, after CreateInvoiceActivity's header. */
public class CreateInvoiceDetailsActivity extends CreatePerformaInvoiceDetailsActivity {

    @Override
    protected void saveInvoice(JSONObject invoice) {
        new CreateInvoiceTask(this).execute(invoice);
    }
}
