/*
 * Covers the proforma invoice screens and holds the shared helpers that InvoiceTest and
 * PaymentTest import. PROFORMA is a JSON template whose company, customer and product ids are
 * filled by String.format. Companies, customers and products are seeded once into static ids.
 * header and addLine drive the two-step create flow, while rows, find and row locate list rows by
 * the record id kept as a button's tag. The tests cover validation, the tax split by customer
 * state, editing, the PDF view, an unreadable server answer and conversion to an invoice.
 */
package com.galvivel.galvivel_invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Proforma list, create, edit, PDF and conversion to an invoice. */
public class ProformaTest extends AppTestBase {
    /**
     * The placeholders are filled in order: company_id, customer_id, then the line's product_id.
     * The single line is 1 x 150 with 18% tax split into 13.5 CGST and 13.5 SGST, giving 177 net,
     * which matches the header totals. year_id 3 is the year these tests list as 2026-2027.
     */
    static final String PROFORMA = "{\"year_id\":3,\"company_id\":%d,\"customer_id\":%d,\"invoice_date\":\"5-3-2026\",\"dc_date\":\"\","
            + "\"total_amount\":\"150.00\",\"total_cgst\":\"13.50\",\"total_sgst\":\"13.50\",\"total_igst\":\"0.00\","
            + "\"round_amount\":\"0.00\",\"total_net\":\"177.00\",\"amount_words\":\"Rupees One Hundred Seventy Seven Only\","
            + "\"invoice_details\":[{\"product_id\":%d,\"product_qty\":1,\"product_price\":150,\"discount\":0,\"discount_amount\":0,"
            + "\"cgst\":13.5,\"sgst\":13.5,\"igst\":0,\"net_amount\":177,\"product_remarks\":\"\"}]}";
    /**
     * Ids of the seeded records, static across test instances; 0 means seeding has not run yet.
     */
    static int acme, beta, chennai, kochi, bolt;

    @Before
    public void seed() throws Exception {
        // Seeds only on the first test of the class, so every later test reuses the same
        // companies, customers and products.
        if (acme == 0) {
            acme = post("company", "{\"company_name\":\"Acme\",\"company_address\":\"1 Main Road\",\"gst_no\":\"33ACME\"}");
            beta = post("company", "{\"company_name\":\"Beta\"}");
            chennai = post("customer", "{\"customer_name\":\"Chennai Traders\",\"billing_address\":\"Anna Salai\",\"state\":\"Tamil Nadu\"}");
            kochi = post("customer", "{\"customer_name\":\"Kochi Stores\",\"billing_address\":\"MG Road\",\"state\":\"Kerala\"}");
            bolt = post("product", "{\"product_name\":\"Bolt\",\"product_uom\":\"Nos\",\"product_price\":\"150\",\"gst\":\"18\",\"sgst\":\"9\",\"cgst\":\"9\",\"igst\":\"18\"}");
            // Nut is posted without keeping its id, because it is only ever picked by name in the
            // line spinner.
            post("product", "{\"product_name\":\"Nut\",\"product_uom\":\"Nos\",\"product_price\":\"40\",\"gst\":\"5\",\"sgst\":\"2.5\",\"cgst\":\"2.5\",\"igst\":\"5\"}");
        }
    }

    /** Opens the proforma list from the drawer with a company chosen. */
    static ActivityController<PerformaInvoiceActivity> listOf(String company) throws Exception {
        ActivityController<PerformaInvoiceActivity> list = openFromDrawer(R.id.menu_proforma_invoice, PerformaInvoiceActivity.class);
        select(list.get(), R.id.companySpinner, company);
        return list;
    }

    /**
     * Returns the layout with one child per list row, used both for counting rows and for reaching
     * a row by index.
     */
    static LinearLayout rows(ActivityController<?> list) {
        return list.get().findViewById(R.id.invoiceLinearLayout);
    }

    /** Fills a header screen and returns the lines screen its Next opens. */
    static <T extends CreatePerformaInvoiceDetailsActivity> T header(CreatePerformaInvoiceActivity header, String customer,
                                                                     Class<T> lines) throws Exception {
        // Choosing the year and company makes the screen propose an invoice number; waiting for it
        // keeps the later steps from running before that load finishes.
        select(header, R.id.yearSpinner, "2026-2027");
        select(header, R.id.companySpinner, "Acme");
        waitFor(() -> text(header.findViewById(R.id.invoiceNoEditText)).length() > 0);
        select(header, R.id.customerSpinner, customer);
        type(header, R.id.invoiceDateEditText, "5-3-2026");
        click(header, R.id.nextButton);
        // Returns the lines screen that Next opened, typed as the class passed in lines.
        return next(header, lines).get();
    }

    /**
     * Adds one cart line. The product is picked first because choosing it fills its price, and an
     * empty discount means none.
     */
    static void addLine(CreatePerformaInvoiceDetailsActivity lines, String product, String quantity, String discount) throws Exception {
        select(lines, R.id.productSpinner, product);
        type(lines, R.id.quantityEditText, quantity);
        type(lines, R.id.discountEditText, discount);
        click(lines, R.id.addProductButton);
    }

    @Test
    public void createForHomeStateCustomerSplitsTaxAndLists() throws Exception {
        ActivityController<PerformaInvoiceActivity> list = listOf("Acme");
        click(list.get(), R.id.createInvoiceButton);
        CreatePerformaInvoiceActivity header = next(list.get(), CreatePerformaInvoiceActivity.class).get();
        // Next with nothing picked fails on the year first, then on the company, each time with a
        // toast; validation stops at the first missing choice.
        click(header, R.id.nextButton);
        assertEquals("Pls select year", ShadowToast.getTextOfLatestToast());
        select(header, R.id.yearSpinner, "2026-2027");
        click(header, R.id.nextButton);
        assertEquals("Pls select company", ShadowToast.getTextOfLatestToast());

        CreatePerformaInvoiceDetailsActivity lines = header(header, "Chennai Traders", CreatePerformaInvoiceDetailsActivity.class);
        String number = text(header.findViewById(R.id.invoiceNoEditText));
        int before = Integer.parseInt(number) - 1; // every Acme document here is numbered in 2026-2027
        // Add with no product is refused by a toast; with a product but no quantity, the quantity
        // field gets an error instead.
        click(lines, R.id.addProductButton);
        assertEquals("Pls select Product", ShadowToast.getTextOfLatestToast());
        select(lines, R.id.productSpinner, "Bolt");
        // Choosing Bolt copies its stored price 150 into the price field.
        assertEquals("150.0", text(lines.findViewById(R.id.productPriceEditText)));
        click(lines, R.id.addProductButton);
        assertEquals("Pls enter Quantity", ((EditText) lines.findViewById(R.id.quantityEditText)).getError().toString());

        // Bolt 2 x 150 less 10% is 270, and Nut 3 x 40 is 120, so the amount is 390.00. Tax halves
        // are 24.30 + 3.00 = 27.30 each for CGST and SGST, since Chennai Traders is in Tamil Nadu.
        // 444.60 rounds up by 0.40 to 445.00.
        addLine(lines, "Bolt", "2", "10");
        addLine(lines, "Nut", "3", "");
        assertEquals("Amount 390.00\nCGST 27.30\nSGST 27.30\nIGST 0.00\nRound Off 0.40\nNet Total 445.00\n"
                + "Rupees Four Hundred Forty Five Only", text(lines.findViewById(R.id.totalsTextView)));
        click(lines, R.id.saveButton);

        savedBackTo(lines, list);
        waitFor(() -> rows(list).getChildCount() == before + 1);
        LinearLayout row = (LinearLayout) rows(list).getChildAt(before);
        // The date 5-3-2026 is listed as zero-padded day 05 and month MAR, and the number without
        // the year prefix that invoice rows carry.
        assertEquals("05", text(row.findViewById(R.id.dayTextView)));
        assertEquals("MAR", text(row.findViewById(R.id.monthTextView)));
        assertEquals(number, text(row.findViewById(R.id.invoiceNoTextView)));
        assertEquals("Chennai Traders", text(row.findViewById(R.id.customerTextView)));
        // The total is listed as the rounded net, 445.
        assertEquals("445", text(row.findViewById(R.id.orderTotalTextView)));
    }

    @Test
    public void unreadableCompanyListShowsStatusWithoutCrashing() {
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the screen's own load never answers
        CreatePerformaInvoiceActivity header = Robolectric.buildActivity(CreatePerformaInvoiceActivity.class).setup().get();
        // Feeds the screen three answers directly: a year list, a company answer that is not JSON,
        // and an empty list.
        header.initializeData(new String[] {"[{\"year_id\":3,\"year_details\":\"2026-2027\"}]", "<html>", "[]"});
        shadowOf(Looper.getMainLooper()).idle(); // the year spinner reports its first selection
        // The parse failure shows a dialog titled Status and leaves the company spinner without an
        // adapter, instead of throwing.
        assertEquals("Status", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(((Spinner) header.findViewById(R.id.companySpinner)).getAdapter());
    }

    @Test
    public void otherStatePaysIgstAndListKeepsToItsCompany() throws Exception {
        // A Beta proforma that must not appear in Acme's list.
        int other = post("performa_invoice", String.format(PROFORMA, beta, chennai, bolt));
        ActivityController<PerformaInvoiceActivity> list = listOf("Acme");
        click(list.get(), R.id.createInvoiceButton);
        CreatePerformaInvoiceActivity header = next(list.get(), CreatePerformaInvoiceActivity.class).get();
        CreatePerformaInvoiceDetailsActivity lines = header(header, "Kochi Stores", CreatePerformaInvoiceDetailsActivity.class);
        int before = Integer.parseInt(text(header.findViewById(R.id.invoiceNoEditText))) - 1;
        // Kochi Stores is in Kerala, so the whole tax goes to IGST: 1000 x 150 = 150000, 18% IGST
        // is 27000, and the net of 177000 is worded in lakh.
        addLine(lines, "Bolt", "1000", "");
        assertEquals("Amount 150000.00\nCGST 0.00\nSGST 0.00\nIGST 27000.00\nRound Off 0.00\nNet Total 177000.00\n"
                + "Rupees One Lakh Seventy Seven Thousand Only", text(lines.findViewById(R.id.totalsTextView)));
        click(lines, R.id.saveButton);
        savedBackTo(lines, list);
        waitFor(() -> rows(list).getChildCount() == before + 1);
        // Even after the save reloads the list, no row is tagged with the Beta proforma's id.
        assertNull(find(list, R.id.editInvoiceButton, other));
    }

    @Test
    public void editLoadsLinesAndSavesChanges() throws Exception {
        int id = post("performa_invoice", String.format(PROFORMA, acme, chennai, bolt));
        ActivityController<PerformaInvoiceActivity> list = listOf("Acme");
        waitFor(() -> rows(list).getChildCount() > 0);
        LinearLayout row = row(list, id);
        row.findViewById(R.id.editInvoiceButton).performClick();
        UpdatePerformaInvoiceActivity header = next(list.get(), UpdatePerformaInvoiceActivity.class).get();
        // The header fills from the stored proforma after opening; the customer text shows when it
        // has arrived.
        waitFor(() -> text(header.findViewById(R.id.customerEditText)).equals("Chennai Traders"));
        // The stored date 5-3-2026 comes back zero-padded as 05-03-2026, and the empty dc_date
        // stays empty.
        assertEquals("05-03-2026", text(header.findViewById(R.id.invoiceDateEditText)));
        assertEquals("", text(header.findViewById(R.id.dcDateEditText)));
        type(header, R.id.transportModeEditText, "Lorry");
        click(header, R.id.nextButton);

        UpdatePerformaInvoiceDetailsActivity lines = next(header, UpdatePerformaInvoiceDetailsActivity.class).get();
        LinearLayout cart = lines.findViewById(R.id.cartLinearLayout);
        assertEquals(1, cart.getChildCount());
        // The loaded line's 13.50 CGST from PROFORMA shows in the totals.
        assertTrue(text(lines.findViewById(R.id.totalsTextView)).contains("CGST 13.50"));
        // Removing the only line and adding Bolt 2 x 150 gives 300 plus 54 tax, so 354.
        cart.getChildAt(0).findViewById(R.id.removeProductButton).performClick();
        addLine(lines, "Bolt", "2", "");
        assertTrue(text(lines.findViewById(R.id.totalsTextView)).contains("Net Total 354.00"));
        click(lines, R.id.saveButton);

        savedBackTo(lines, list);
        // The row updates to the rounded net 354 once the list reloads.
        waitFor(() -> text(row(list, id).findViewById(R.id.orderTotalTextView)).equals("354"));
    }

    @Test
    public void viewOpensThePdfOfThatProforma() throws Exception {
        int id = post("performa_invoice", String.format(PROFORMA, acme, kochi, bolt));
        ActivityController<PerformaInvoiceActivity> list = listOf("Acme");
        waitFor(() -> rows(list).getChildCount() > 0);
        row(list, id).findViewById(R.id.viewInvoiceButton).performClick();
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        // The view button opens the PDF through ACTION_VIEW with a PDF type and the print address
        // for this id.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertEquals("http://127.0.0.1:8089/print/performa_invoice/" + id, intent.getData().toString());
        String pdf = pdfText(intent.getData());
        // The PDF must carry the proforma heading, both parties, the product, the total and the
        // amount in words from the payload.
        assertTrue(pdf, pdf.contains("PROFORMA INVOICE") && pdf.contains("Acme") && pdf.contains("Kochi Stores")
                && pdf.contains("Bolt") && pdf.contains("177.00") && pdf.contains("Rupees One Hundred Seventy Seven Only"));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app views PDFs
        row(list, id).findViewById(R.id.viewInvoiceButton).performClick();
        // With no handler the start fails, and the toast text is the intent action string.
        assertEquals(Intent.ACTION_VIEW, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void convertMakesTheNextInvoice() throws Exception {
        int id = post("performa_invoice", String.format(PROFORMA, acme, kochi, bolt));
        // An Acme invoice numbered 7 already exists, so the conversion should take the next
        // number, 8.
        post("invoice", String.format(PROFORMA, acme, chennai, bolt).replace("\"year_id\":3,", "\"year_id\":3,\"invoice_number\":\"7\","));
        ActivityController<PerformaInvoiceActivity> list = listOf("Acme");
        waitFor(() -> rows(list).getChildCount() > 0);
        row(list, id).findViewById(R.id.createInvoiceFromPerformaButton).performClick();
        // The conversion asks for confirmation first; pressing the positive button starts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The status dialog replaces the confirmation once its message is set.
        waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
        AlertDialog status = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invoice 2026-2027/8 created", shadowOf(status).getMessage().toString());

        ActivityController<InvoiceActivity> invoices = openFromDrawer(R.id.menu_invoice, InvoiceActivity.class);
        select(invoices.get(), R.id.companySpinner, "Acme");
        // Acme now has two invoices: the one numbered 7 and the converted proforma at index 1.
        waitFor(() -> rows(invoices).getChildCount() == 2);
        LinearLayout row = (LinearLayout) rows(invoices).getChildAt(1);
        assertEquals("2026-2027/8", text(row.findViewById(R.id.invoiceNoTextView)));
        assertEquals("Kochi Stores", text(row.findViewById(R.id.customerTextView)));
        assertEquals("177", text(row.findViewById(R.id.orderTotalTextView)));

        ActivityController<PendingInvoiceActivity> pending = openFromDrawer(R.id.menu_pending_payment, PendingInvoiceActivity.class);
        select(pending.get(), R.id.companySpinner, "Acme");
        // The converted invoice is unpaid too, so the pending list shows both invoices.
        waitFor(() -> rows(pending).getChildCount() == 2);
    }

    /** The list row whose buttons carry the given id. */
    static LinearLayout row(ActivityController<?> list, int id) {
        // Rows are matched by the edit button's tag, and the assertion message names the missing
        // id.
        LinearLayout row = find(list, R.id.editInvoiceButton, id);
        assertNotNull("no row " + id, row);
        return row;
    }

    /** The list row whose button of the given id carries the record's id, or null. */
    static LinearLayout find(ActivityController<?> list, int buttonId, int id) {
        // Walks each row and compares the chosen button's tag with the id as a String, so a tag of
        // any other type never matches.
        for (int i = 0; i < rows(list).getChildCount(); i++) {
            LinearLayout row = (LinearLayout) rows(list).getChildAt(i);
            if (String.valueOf(id).equals(row.findViewById(buttonId).getTag())) {
                return row;
            }
        }
        // No row matched, for example because the record belongs to another company or has left
        // the list.
        return null;
    }
}
