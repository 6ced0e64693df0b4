/*
 * Checks the customer invoice report and the expense report end to end: each test posts records
 * through the back-end API, opens the report screen from the drawer and checks the
 * required-company toast. It then picks spinner values and submits a fixed March 2026 range, and
 * reads the text of the PDF at the address the screen opens. Records posted outside the range, for
 * another customer or for another company carry amounts that must not appear in that text.
 */
package com.galvivel.galvivel_invoice;

import static com.galvivel.galvivel_invoice.ProformaTest.PROFORMA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The customer invoice report and the expense report. */
public class ReportTest extends AppTestBase {

    /** Submits a report screen for March 2026 and returns the PDF address it opens. */
    private static Intent submitMarch(Activity report) {
        type(report, R.id.startDateEditText, "1-3-2026");
        type(report, R.id.endDateEditText, "31-3-2026");
        click(report, R.id.submitButton);
        // This takes the recorded intent off the queue, so each call sees only the latest submit;
        // if the submit started nothing, the intent is null and the next line throws.
        Intent intent = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        return intent;
    }

    @Test
    public void customerReportHoldsThatCustomersInvoicesInRange() throws Exception {
        int acme = post("company", "{\"company_name\":\"Gamma\"}");
        int chennai = post("customer", "{\"customer_name\":\"Chennai Traders\",\"state\":\"Tamil Nadu\"}");
        int kochi = post("customer", "{\"customer_name\":\"Kochi Stores\",\"state\":\"Kerala\"}");
        int bolt = post("product", "{\"product_name\":\"Bolt\",\"product_price\":\"150\"}");
        post("invoice", String.format(PROFORMA, acme, chennai, bolt));
        post("invoice", String.format(PROFORMA, acme, kochi, bolt));
        // This third invoice goes to Chennai like the first, but its date text is moved from
        // 5-3-2026 to 5-1-2026, outside March, and its 177.00 becomes 999.00, so finding 999.00 in
        // the PDF would mean the date filter let it through.
        post("invoice", String.format(PROFORMA, acme, chennai, bolt).replace("5-3-2026", "5-1-2026").replace("\"177.00\"", "\"999.00\""));

        Activity report = openFromDrawer(R.id.menu_customer_invoice_report, CustomerInvoiceReport.class).get();
        click(report, R.id.submitButton);
        // Submitting before any company is chosen must give this toast instead of a report.
        assertEquals("Pls select company", ShadowToast.getTextOfLatestToast());
        select(report, R.id.companySpinner, "Gamma");
        select(report, R.id.customerSpinner, "Chennai Traders");
        Intent intent = submitMarch(report);
        // The typed dates "1-3-2026" and "31-3-2026" reach the address as 2026-3-1 and 2026-3-31,
        // with no zero padding: customer id first, then the range, then the company id last.
        assertEquals("http://127.0.0.1:8089/print/customer_invoice_report/" + chennai + "/2026-3-1/2026-3-31/" + acme,
                intent.getData().toString());
        String pdf = pdfText(intent.getData());
        assertTrue(pdf, pdf.contains("Chennai Traders") && pdf.contains("177.00"));
        assertFalse(pdf, pdf.contains("Kochi Stores") || pdf.contains("999.00"));

        // With "All Customers" the Kochi invoice must now appear, while the January one still
        // stays out.
        select(report, R.id.customerSpinner, "All Customers");
        pdf = pdfText(submitMarch(report).getData());
        assertTrue(pdf, pdf.contains("Chennai Traders") && pdf.contains("Kochi Stores"));
        assertFalse(pdf, pdf.contains("999.00"));
    }

    @Test
    public void expenseReportHoldsThatCompanysExpensesInRange() throws Exception {
        int acme = post("company", "{\"company_name\":\"Acme\"}");
        int beta = post("company", "{\"company_name\":\"Beta\"}");
        int vendor = post("vendor", "{\"vendor_name\":\"Steel Mart\"}");
        // The placeholders are company id, date and amount, and the vendor id is fixed in the
        // string; expense type 1 is expected to print as "Purchase".
        String expense = "{\"company_id\":%d,\"expense_date\":\"%s\",\"expense_type_id\":1,\"expense_amount\":\"%s\","
                + "\"vendor_id\":" + vendor + ",\"gst_amount\":\"18\",\"payment_type\":\"Cash\",\"remarks\":\"\"}";
        post("expense", String.format(expense, acme, "2026-3-5", "512"));
        post("expense", String.format(expense, acme, "2026-1-5", "999"));
        post("expense", String.format(expense, beta, "2026-3-6", "777"));

        Activity report = openFromDrawer(R.id.menu_expense_report, ExpenseReport.class).get();
        click(report, R.id.submitButton);
        assertEquals("Pls select company", ShadowToast.getTextOfLatestToast());
        select(report, R.id.companySpinner, "Acme");
        Intent intent = submitMarch(report);
        assertEquals("http://127.0.0.1:8089/print/expense_report/2026-3-1/2026-3-31/" + acme, intent.getData().toString());
        String pdf = pdfText(intent.getData());
        assertTrue(pdf, pdf.contains("Purchase") && pdf.contains("Steel Mart") && pdf.contains("512.00"));
        // 999 is Acme's January expense and 777 is Beta's March one, so both must be filtered out,
        // by date and by company.
        assertFalse(pdf, pdf.contains("999") || pdf.contains("777"));
    }
}
