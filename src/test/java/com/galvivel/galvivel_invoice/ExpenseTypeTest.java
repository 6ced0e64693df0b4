/*
 * Drives the expense type screens through the UI: it opens the list from the drawer, creates types
 * through the create form, renames one through the update form and reads the list back after each
 * save. Both tests read the list through rows, which collects each row's type text in display
 * order. editButton uses that same order to reach a row's edit button. The seeded "Purchase" entry
 * is expected first with a hidden edit button, while types added here show a visible one.
 */
package com.galvivel.galvivel_invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Expense types listed, created, edited; the seeded type 1 has no edit button. */
public class ExpenseTypeTest extends AppTestBase {

    @Test
    public void seededPurchaseCannotBeEditedAndANewTypeIsListedEditable() throws Exception {
        ActivityController<ExpenseTypeActivity> list = openFromDrawer(R.id.menu_expense_type, ExpenseTypeActivity.class);
        // The first row is checked only once at least one row is shown, because the list fills
        // after the screen opens.
        waitFor(() -> rows(list.get()).size() > 0);
        assertEquals("Purchase", rows(list.get()).get(0));
        assertEquals(View.INVISIBLE, editButton(list, "Purchase").getVisibility());

        click(list.get(), R.id.createExpenseTypeButton);
        CreateExpenseTypeActivity form = next(list.get(), CreateExpenseTypeActivity.class).get();
        // Two spaces count as empty: the form sets an error on the field and stays open instead of
        // saving.
        type(form, R.id.expenseTypeEditText, "  ");
        click(form, R.id.submitButton);
        assertEquals("Pls enter Expense Type", ((EditText) form.findViewById(R.id.expenseTypeEditText)).getError().toString());
        assertFalse(form.isFinishing());

        type(form, R.id.expenseTypeEditText, "Travel");
        click(form, R.id.submitButton);
        savedBackTo(form, list);
        waitFor(() -> rows(list.get()).contains("Travel"));
        // Exactly one Travel row shows that a single submit saved one record and the list did not
        // append it twice.
        assertEquals(1, Collections.frequency(rows(list.get()), "Travel"));
        assertEquals(View.VISIBLE, editButton(list, "Travel").getVisibility());
        assertEquals(View.INVISIBLE, editButton(list, "Purchase").getVisibility());
    }

    @Test
    public void editLoadsTheStoredTypeAndSavesTheNewName() throws Exception {
        ActivityController<ExpenseTypeActivity> list = openFromDrawer(R.id.menu_expense_type, ExpenseTypeActivity.class);
        click(list.get(), R.id.createExpenseTypeButton);
        CreateExpenseTypeActivity create = next(list.get(), CreateExpenseTypeActivity.class).get();
        type(create, R.id.expenseTypeEditText, "Rent");
        click(create, R.id.submitButton);
        savedBackTo(create, list);
        waitFor(() -> rows(list.get()).contains("Rent"));

        editButton(list, "Rent").performClick();
        UpdateExpenseTypeActivity form = next(list.get(), UpdateExpenseTypeActivity.class).get();
        // The update form fills its field from the stored record after opening, so typing waits
        // until it shows Rent; typing earlier could be overwritten by that load.
        waitFor(() -> text(form.findViewById(R.id.expenseTypeEditText)).equals("Rent"));
        type(form, R.id.expenseTypeEditText, "Rent and Lease");
        click(form, R.id.submitButton);
        savedBackTo(form, list);
        waitFor(() -> rows(list.get()).contains("Rent and Lease"));
        // The old name is gone, so the record was renamed rather than a second one added, and
        // Purchase still holds the first row.
        assertFalse(rows(list.get()).contains("Rent"));
        assertEquals("Purchase", rows(list.get()).get(0));
    }

    /**
     * Finds the row whose text equals type and returns its edit button. The type must be listed:
     * indexOf gives -1 otherwise, and getChildAt(-1) returns null.
     */
    private static View editButton(ActivityController<ExpenseTypeActivity> list, String type) {
        return ((ViewGroup) list.get().findViewById(R.id.expenseTypeLinearLayout))
                .getChildAt(rows(list.get()).indexOf(type)).findViewById(R.id.editExpenseTypeButton);
    }

    /**
     * Reads the expense type text of every row in display order; an empty layout gives an empty
     * list.
     */
    private static List<String> rows(Activity list) {
        ViewGroup rows = list.findViewById(R.id.expenseTypeLinearLayout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(text(rows.getChildAt(i).findViewById(R.id.expenseTypeTextView)));
        }
        return texts;
    }
}
