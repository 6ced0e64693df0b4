package com.galvivel.galvivel_invoice;

import com.galvivel.galvivel_invoice.webservices.UpdatePerformaInvoiceTask;

import org.json.JSONObject;

/**
 * Lines of an existing proforma, loaded into the cart by UpdatePerformaInvoiceActivity; saving
 * replaces the stored lines of the "invoice_id" extra.
 */
public class UpdatePerformaInvoiceDetailsActivity extends CreatePerformaInvoiceDetailsActivity {

    @Override
    protected void saveInvoice(JSONObject invoice) {
        new UpdatePerformaInvoiceTask(this).execute(invoice, getIntent().getStringExtra("invoice_id"));
    }
}
