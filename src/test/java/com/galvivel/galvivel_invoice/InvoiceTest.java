/*
 * Exercises the invoice screens against records posted to the backend: the per-company list, the
 * two-step create flow, editing and the PDF view. It borrows the PROFORMA payload and the header,
 * addLine, row and rows helpers from ProformaTest. Those helpers accept the invoice activities
 * because the invoice screens are subtypes of the proforma ones. Companies, a customer and a
 * product are seeded once into static ids, and each test posts its own invoices and finds them
 * again in the list by record id.
 */
package com.galvivel.galvivel_invoice;

import static com.galvivel.galvivel_invoice.ProformaTest.PROFORMA;
import static com.galvivel.galvivel_invoice.ProformaTest.addLine;
import static com.galvivel.galvivel_invoice.ProformaTest.header;
import static com.galvivel.galvivel_invoice.ProformaTest.row;
import static com.galvivel.galvivel_invoice.ProformaTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Invoice list, create, edit and PDF. */
public class InvoiceTest extends AppTestBase {
    /**
     * Ids of the seeded records. They are static so they survive across the test instances of this
     * class, and 0 means not yet seeded.
     */
    static int acme, beta, chennai, bolt;

    @Before
    public void seed() throws Exception {
        // Posts the records only while acme is still 0, so later tests reuse the first ids; this
        // depends on post returning a non-zero id for a created record.
        if (acme == 0) {
            acme = post("company", "{\"company_name\":\"Acme\",\"company_address\":\"1 Main Road\"}");
            beta = post("company", "{\"company_name\":\"Beta\"}");
            chennai = post("customer", "{\"customer_name\":\"Chennai Traders\",\"billing_address\":\"Anna Salai\",\"state\":\"Tamil Nadu\"}");
            bolt = post("product", "{\"product_name\":\"Bolt\",\"product_price\":\"150\",\"gst\":\"18\",\"sgst\":\"9\",\"cgst\":\"9\",\"igst\":\"18\"}");
        }
    }

    /**
     * Opens the invoice list from the drawer and picks the company in its spinner; the rows arrive
     * afterwards, so callers still wait for them.
     */
    static ActivityController<InvoiceActivity> listOf(String company) throws Exception {
        ActivityController<InvoiceActivity> list = openFromDrawer(R.id.menu_invoice, InvoiceActivity.class);
        select(list.get(), R.id.companySpinner, company);
        return list;
    }

    @Test
    public void listShowsOnlyThatCompanysInvoices() throws Exception {
        // Two invoices with the same content except the company: own belongs to Acme and other to
        // Beta.
        int own = post("invoice", String.format(PROFORMA, acme, chennai, bolt));
        int other = post("invoice", String.format(PROFORMA, beta, chennai, bolt));
        ActivityController<InvoiceActivity> list = listOf("Acme");
        waitFor(() -> rows(list).getChildCount() > 0);
        LinearLayout row = row(list, own);
        // Invoice numbers are listed with a year prefix; PROFORMA carries year_id 3, which these
        // tests treat as 2026-2027.
        assertTrue(text(row.findViewById(R.id.invoiceNoTextView)).startsWith("2026-2027/"));
        assertEquals("Chennai Traders", text(row.findViewById(R.id.customerTextView)));
        // 177 is the payload's total_net of 177.00 (150 plus 13.50 CGST plus 13.50 SGST), shown
        // without decimals.
        assertEquals("177", text(row.findViewById(R.id.orderTotalTextView)));
        // No row carries the Beta invoice's id as its edit button tag, so the list holds only
        // Acme's invoices.
        assertEquals(null, ProformaTest.find(list, R.id.editInvoiceButton, other));
    }

    @Test
    public void createFromTheListSavesAnInvoice() throws Exception {
        ActivityController<InvoiceActivity> list = listOf("Acme");
        click(list.get(), R.id.createInvoiceButton);
        CreateInvoiceActivity header = next(list.get(), CreateInvoiceActivity.class).get();
        CreateInvoiceDetailsActivity lines = header(header, "Chennai Traders", CreateInvoiceDetailsActivity.class);
        // The header proposes Acme's next number. A proposed number n means n-1 earlier rows, so
        // for example 4 gives 3 existing rows, puts the new one at index 3 and makes 4 rows in
        // all.
        String number = text(header.findViewById(R.id.invoiceNoEditText));
        int before = Integer.parseInt(number) - 1; // every Acme document here is numbered in 2026-2027
        // One Bolt at 150 with no discount totals 177 at 18% tax, the same as the PROFORMA line.
        addLine(lines, "Bolt", "1", "");
        click(lines, R.id.saveButton);

        savedBackTo(lines, list);
        waitFor(() -> rows(list).getChildCount() == before + 1);
        LinearLayout row = (LinearLayout) rows(list).getChildAt(before);
        assertEquals("2026-2027/" + number, text(row.findViewById(R.id.invoiceNoTextView)));
        assertEquals("177", text(row.findViewById(R.id.orderTotalTextView)));
    }

    @Test
    public void editLoadsLinesAndSavesChanges() throws Exception {
        int id = post("invoice", String.format(PROFORMA, acme, chennai, bolt));
        ActivityController<InvoiceActivity> list = listOf("Acme");
        waitFor(() -> rows(list).getChildCount() > 0);
        row(list, id).findViewById(R.id.editInvoiceButton).performClick();
        UpdateInvoiceActivity header = next(list.get(), UpdateInvoiceActivity.class).get();
        // The update header fills from the stored invoice after opening, so the date is typed only
        // once the customer shows.
        waitFor(() -> text(header.findViewById(R.id.customerEditText)).equals("Chennai Traders"));
        type(header, R.id.invoiceDateEditText, "6-4-2026");
        click(header, R.id.nextButton);

        UpdateInvoiceDetailsActivity lines = next(header, UpdateInvoiceDetailsActivity.class).get();
        LinearLayout cart = lines.findViewById(R.id.cartLinearLayout);
        // The existing line lists the product name, then quantity x price.
        assertTrue(text(cart.getChildAt(0).findViewById(R.id.productTextView)).startsWith("Bolt\n1 x 150.00"));
        // The second Bolt at 50 discount is 75, and 18% tax of 13.50 makes 88.50. Added to the
        // first line's 177 that gives 265.50, shown as Net Total 266.00 after round-off.
        addLine(lines, "Bolt", "1", "50");
        assertTrue(text(lines.findViewById(R.id.totalsTextView)).contains("Net Total 266.00"));
        click(lines, R.id.saveButton);

        savedBackTo(lines, list);
        waitFor(() -> text(row(list, id).findViewById(R.id.orderTotalTextView)).equals("266"));
        // The month follows the new date 6-4-2026, so it reads APR.
        assertEquals("APR", text(row(list, id).findViewById(R.id.monthTextView)));
    }

    @Test
    public void viewOpensThePdfOfThatInvoice() throws Exception {
        int id = post("invoice", String.format(PROFORMA, acme, chennai, bolt));
        ActivityController<InvoiceActivity> list = listOf("Acme");
        waitFor(() -> rows(list).getChildCount() > 0);
        row(list, id).findViewById(R.id.viewInvoiceButton).performClick();
        // The view button's started intent is read back from the shadow; no app handles it at this
        // point.
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        assertEquals("application/pdf", intent.getType());
        // The intent's data is the backend print address for this invoice id.
        assertEquals("http://127.0.0.1:8089/print/invoice/" + id, intent.getData().toString());
        String pdf = pdfText(intent.getData());
        // The PDF must use the invoice layout rather than the proforma one, and hold the company,
        // the customer, the 13.50 tax amount and the 177.00 total. The message argument prints the
        // whole text if the check fails.
        assertTrue(pdf, pdf.contains("INVOICE") && !pdf.contains("PROFORMA") && pdf.contains("Acme")
                && pdf.contains("Chennai Traders") && pdf.contains("13.50") && pdf.contains("177.00"));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app views PDFs
        row(list, id).findViewById(R.id.viewInvoiceButton).performClick();
        // With no handler the start fails, and the screen shows a toast whose text is the intent
        // action string instead of crashing.
        assertEquals(Intent.ACTION_VIEW, ShadowToast.getTextOfLatestToast());
    }
}
