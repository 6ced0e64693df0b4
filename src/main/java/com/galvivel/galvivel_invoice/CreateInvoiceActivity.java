package com.galvivel.galvivel_invoice;

import android.os.AsyncTask;

import com.galvivel.galvivel_invoice.webservices.GetInvoiceNumberTask;

/**
 * Header of a new invoice. It works as the proforma header does; only the heading, the numbering
 * (invoices count on their own per year and company) and the lines screen differ.
 */
public class CreateInvoiceActivity extends CreatePerformaInvoiceActivity {

    @Override
    protected int titleId() {
        return R.string.new_invoice;
    }

    @Override
    protected AsyncTask<Object, Void, Object> newInvoiceNumberTask() {
        return new GetInvoiceNumberTask(this);
    }

    @Override
    protected Class<?> detailsActivity() {
        return CreateInvoiceDetailsActivity.class;
    }
}
