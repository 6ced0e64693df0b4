package com.galvivel.galvivel_invoice;

import com.galvivel.galvivel_invoice.webservices.UpdateInvoiceTask;

import org.json.JSONObject;

/**
 * Lines of an existing invoice, loaded into the cart by UpdateInvoiceActivity; saving replaces
 * the stored lines of the "invoice_id" extra.
 */
public class UpdateInvoiceDetailsActivity extends CreatePerformaInvoiceDetailsActivity {

    @Override
    protected void saveInvoice(JSONObject invoice) {
        new UpdateInvoiceTask(this).execute(invoice, getIntent().getStringExtra("invoice_id"));
    }
}
