/*
 * Checks the pending payment list against two identical invoices posted for one company. Part
 * payments lower the pending amount, and a full payment removes the invoice from the list. Rows
 * are found through ProformaTest.find by the record id stored as the payment button's tag. Each
 * payment goes through pay, which opens the payment form, checks its empty-amount error and then
 * submits the amount.
 */
package com.galvivel.galvivel_invoice;

import static com.galvivel.galvivel_invoice.ProformaTest.PROFORMA;
import static com.galvivel.galvivel_invoice.ProformaTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The pending list and payments against it. */
public class PaymentTest extends AppTestBase {

    /**
     * Returns the pending list row whose payment button is tagged with id, or null once the
     * invoice no longer shows.
     */
    static LinearLayout pendingRow(ActivityController<?> list, int id) {
        return ProformaTest.find(list, R.id.paymentButton, id);
    }

    @Test
    public void partPaymentStaysPendingAndFullPaymentLeaves() throws Exception {
        int acme = post("company", "{\"company_name\":\"Acme\"}");
        int customer = post("customer", "{\"customer_name\":\"Chennai Traders\",\"state\":\"Tamil Nadu\"}");
        int bolt = post("product", "{\"product_name\":\"Bolt\",\"product_price\":\"150\"}");
        // Both invoices use PROFORMA, so each totals 177.00.
        int paid = post("invoice", String.format(PROFORMA, acme, customer, bolt));
        int unpaid = post("invoice", String.format(PROFORMA, acme, customer, bolt));

        ActivityController<PendingInvoiceActivity> list = openFromDrawer(R.id.menu_pending_payment, PendingInvoiceActivity.class);
        select(list.get(), R.id.companySpinner, "Acme");
        waitFor(() -> rows(list).getChildCount() == 2);
        LinearLayout row = pendingRow(list, paid);
        assertEquals("Chennai Traders", text(row.findViewById(R.id.customerTextView)));
        assertEquals("177", text(row.findViewById(R.id.invoiceTotalTextView)));
        // Nothing has been received yet, so the whole 177.00 is pending, with two decimals while
        // the received amount has none.
        assertEquals("0", text(row.findViewById(R.id.receivedAmountTextView)));
        assertEquals("177.00", text(row.findViewById(R.id.pendingAmountTextView)));

        pay(list, paid, "100");
        // 177 minus 100 leaves 77.00 pending.
        waitFor(() -> "77.00".equals(text(pendingRow(list, paid).findViewById(R.id.pendingAmountTextView))));
        assertEquals("100", text(pendingRow(list, paid).findViewById(R.id.receivedAmountTextView)));

        pay(list, paid, "77");
        // Paying the remaining 77 clears the balance, so only the unpaid invoice is left in the
        // list.
        waitFor(() -> rows(list).getChildCount() == 1);
        assertNull(pendingRow(list, paid));
        assertEquals("177.00", text(pendingRow(list, unpaid).findViewById(R.id.pendingAmountTextView)));
    }

    private static void pay(ActivityController<PendingInvoiceActivity> list, int id, String amount) throws Exception {
        pendingRow(list, id).findViewById(R.id.paymentButton).performClick();
        UpdatePaymentActivity payment = next(list.get(), UpdatePaymentActivity.class).get();
        // Waits until the form has loaded the invoice total of 177 before submitting.
        waitFor(() -> text(payment.findViewById(R.id.invoiceAmountEditText)).equals("177"));
        click(payment, R.id.submitButton);
        // Submitting with no amount sets a field error and keeps the form open, so the second
        // submit below is the one that saves.
        assertEquals("Pls enter Payment Amount", ((EditText) payment.findViewById(R.id.paymentAmountEditText)).getError().toString());
        type(payment, R.id.paymentAmountEditText, amount);
        click(payment, R.id.submitButton);
        savedBackTo(payment, list);
    }
}
