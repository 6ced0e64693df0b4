/*
 * Tests the expense screens under Robolectric. Fixtures go to the back end through store, and the
 * ids it returns become foreign keys of later fixtures, so companies, vendors and types must be
 * stored before expenses. The list is filtered by choosing a company in its spinner and compared
 * as a whole, in order, against "day|month|year|type|vendor|amount" strings. The forms are reached
 * with next and checked for the vendor spinner showing for Purchase and hiding for other types.
 */
package com.galvivel.galvivel_invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Expenses listed per company, created (type 1 needs a vendor), edited. */
public class ExpenseTest extends AppTestBase {

    @Test
    public void eachCompanyListsOnlyItsOwnExpenses() throws Exception {
        int north = store("company", "{'company_name': 'North Co'}");
        int south = store("company", "{'company_name': 'South Co'}");
        int vendor = store("vendor", "{'vendor_name': 'Iyer Metals'}");
        int rent = store("expense_type", "{'expense_type': 'Rent'}");
        // expense_type_id 1 is not stored by the test, yet is expected to list as "Purchase". The
        // date "2025-3-15" has no leading zeros and must list as "15|MAR|2025".
        store("expense", "{'company_id': " + north + ", 'expense_date': '2025-3-15', 'expense_type_id': 1, 'expense_amount': '1180',"
                + " 'vendor_id': " + vendor + ", 'gst_amount': '180', 'payment_type': 'Cash', 'remarks': ''}");
        // A vendor_id of 0 means no vendor, so the expected row has an empty vendor column:
        // "Rent||5000".
        store("expense", "{'company_id': " + south + ", 'expense_date': '2025-11-20', 'expense_type_id': " + rent
                + ", 'expense_amount': '5000', 'vendor_id': 0, 'gst_amount': '0', 'payment_type': 'Cash', 'remarks': ''}");

        ActivityController<ExpenseActivity> list = openFromDrawer(R.id.menu_expense, ExpenseActivity.class);
        select(list.get(), R.id.companySpinner, "North Co");
        // Comparing with a one-element list also proves that South Co's expense is not shown under
        // North Co.
        waitFor(() -> rows(list.get()).equals(Arrays.asList("15|MAR|2025|Purchase|Iyer Metals|1180")));
        select(list.get(), R.id.companySpinner, "South Co");
        waitFor(() -> rows(list.get()).equals(Arrays.asList("20|NOV|2025|Rent||5000")));
    }

    @Test
    public void purchaseNeedsAVendorThenIsSavedAndListedUnderItsCompany() throws Exception {
        // The ids are not kept because the form picks company and vendor by name.
        store("company", "{'company_name': 'East Co'}");
        store("vendor", "{'vendor_name': 'Kumar Cements'}");
        ActivityController<ExpenseActivity> list = openFromDrawer(R.id.menu_expense, ExpenseActivity.class);
        click(list.get(), R.id.createExpenseButton);
        CreateExpenseActivity form = next(list.get(), CreateExpenseActivity.class).get();
        select(form, R.id.companySpinner, "East Co");
        select(form, R.id.expenseTypeSpinner, "Purchase");
        assertEquals(View.VISIBLE, form.findViewById(R.id.vendorSpinner).getVisibility());
        // The form takes day-month-year, while fixtures use year-month-day. Both must list the
        // same way, here as "28|FEB|2026".
        type(form, R.id.expenseDateEditText, "28-2-2026");
        type(form, R.id.expenseAmountEditText, "1180");
        // The GST amount is still empty here. The refusal is identified by the vendor toast, and
        // the form must stay open.
        click(form, R.id.submitButton);
        assertEquals("Pls select Vendor", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        select(form, R.id.vendorSpinner, "Kumar Cements");
        type(form, R.id.gstAmountEditText, "180");
        click(form, R.id.submitButton);
        savedBackTo(form, list);
        // The list shows one company at a time, so East Co is chosen to see the new row.
        select(list.get(), R.id.companySpinner, "East Co");
        waitFor(() -> rows(list.get()).equals(Arrays.asList("28|FEB|2026|Purchase|Kumar Cements|1180")));
    }

    @Test
    public void editLoadsTheStoredExpenseAndSavesAChangedType() throws Exception {
        int west = store("company", "{'company_name': 'West Co'}");
        int vendor = store("vendor", "{'vendor_name': 'Lakshmi Agencies'}");
        store("expense_type", "{'expense_type': 'Transport'}");
        store("expense", "{'company_id': " + west + ", 'expense_date': '2025-10-21', 'expense_type_id': 1, 'expense_amount': '2360',"
                + " 'vendor_id': " + vendor + ", 'gst_amount': '360', 'payment_type': 'Cheque', 'remarks': 'bill 7'}");
        ActivityController<ExpenseActivity> list = openFromDrawer(R.id.menu_expense, ExpenseActivity.class);
        select(list.get(), R.id.companySpinner, "West Co");
        // Waiting for exactly one row makes sure child 0 is this expense before its edit button is
        // clicked.
        waitFor(() -> rows(list.get()).size() == 1);
        ((ViewGroup) list.get().findViewById(R.id.expenseLinearLayout)).getChildAt(0)
                .findViewById(R.id.editExpeneButton).performClick();

        UpdateExpenseActivity form = next(list.get(), UpdateExpenseActivity.class).get();
        // The stored amount appearing is taken as the sign that the form has loaded the expense,
        // so the checks after it can read every field.
        waitFor(() -> text(form.findViewById(R.id.expenseAmountEditText)).equals("2360"));
        assertEquals("West Co", selected(form, R.id.companySpinner));
        assertEquals("Purchase", selected(form, R.id.expenseTypeSpinner));
        assertEquals("Lakshmi Agencies", selected(form, R.id.vendorSpinner));
        assertEquals("Cheque", selected(form, R.id.paymentTypeSpinner));
        // The stored date 2025-10-21 is shown in the form as day-month-year.
        assertEquals("21-10-2025", text(form.findViewById(R.id.expenseDateEditText)));
        assertEquals("360", text(form.findViewById(R.id.gstAmountEditText)));
        assertEquals("bill 7", text(form.findViewById(R.id.remarksEditText)));

        select(form, R.id.expenseTypeSpinner, "Transport");
        // Leaving Purchase hides the vendor spinner. The list row that follows has an empty vendor
        // column, so the vendor is not shown after the change.
        assertEquals(View.GONE, form.findViewById(R.id.vendorSpinner).getVisibility());
        type(form, R.id.expenseDateEditText, "23-11-2025");
        type(form, R.id.expenseAmountEditText, "900");
        click(form, R.id.submitButton);
        savedBackTo(form, list);
        // A single-element match shows the update replaced the row rather than adding one, with
        // the new date and amount.
        waitFor(() -> rows(list.get()).equals(Arrays.asList("23|NOV|2025|Transport||900")));
    }

    private static String selected(Activity form, int spinner) {
        // Throws a NullPointerException if the spinner has nothing selected.
        return ((Spinner) form.findViewById(spinner)).getSelectedItem().toString();
    }

    /** Stores a fixture on the back end; the JSON is written with single quotes. */
    private static int store(String path, String json) throws Exception {
        // Every single quote becomes a double quote, so fixture values cannot contain an
        // apostrophe.
        return post(path, json.replace('\'', '"'));
    }

    /** Each row of the list as "day|month|year|type|vendor|amount". */
    private static List<String> rows(Activity list) {
        ViewGroup rows = list.findViewById(R.id.expenseLinearLayout);
        int[] ids = {R.id.dayTextView, R.id.monthTextView, R.id.yearTextView, R.id.expenseTypeTextView,
                R.id.vendorTextView, R.id.expenseAmountTextView};
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            List<String> parts = new ArrayList<>();
            for (int id : ids) {
                // A missing or empty view adds an empty part, which is how a row without a vendor
                // gives "Rent||5000".
                parts.add(text(rows.getChildAt(i).findViewById(id)));
            }
            texts.add(String.join("|", parts));
        }
        return texts;
    }
}
