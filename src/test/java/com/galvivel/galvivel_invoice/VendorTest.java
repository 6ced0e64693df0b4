/*
 * Creates a vendor through the form opened from the vendor list, first with the contact person
 * left empty. That attempt must set an error on the field and keep the form open. The test then
 * fills the field, saves back to the list and polls until the new row shows, and checks that it
 * shows exactly once.
 */
package com.galvivel.galvivel_invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Vendors created and listed. */
public class VendorTest extends AppTestBase {

    @Test
    public void createRefusesAMissingContactPersonThenListsTheVendor() throws Exception {
        ActivityController<VendorActivity> list = openFromDrawer(R.id.menu_vendor, VendorActivity.class);
        click(list.get(), R.id.createVendorButton);
        CreateVendorActivity form = next(list.get(), CreateVendorActivity.class).get();
        type(form, R.id.vendorNameEditText, "Steel Traders");
        type(form, R.id.mobileNoEditText, "9884011111");
        type(form, R.id.gstinEditText, "33AAAFS1234K1Z2");
        select(form, R.id.stateSpinner, "Karnataka");
        click(form, R.id.submitButton);
        // Every other field is filled, so the only error left is the empty contact person.
        assertEquals("Pls enter Contact Person",
                ((EditText) form.findViewById(R.id.contactPersonEditText)).getError().toString());
        assertFalse(form.isFinishing());

        type(form, R.id.contactPersonEditText, "Ravi");
        click(form, R.id.submitButton);
        savedBackTo(form, list);
        // The list does not show the new vendor at once, so this polls until the row appears.
        waitFor(() -> rows(list.get()).contains("Steel Traders|9884011111"));
        // Exactly one match shows that the save added a single row and not a duplicate.
        assertEquals(1, Collections.frequency(rows(list.get()), "Steel Traders|9884011111"));
    }

    /** Each row of the list as "name|mobile". */
    private static List<String> rows(Activity list) {
        ViewGroup rows = list.findViewById(R.id.vendorLinearLayout);
        List<String> texts = new ArrayList<>();
        // Each child of the list layout is one vendor row, read from its name and mobile text
        // views and joined as "name|mobile".
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(text(rows.getChildAt(i).findViewById(R.id.nameTextView)) + "|"
                    + text(rows.getChildAt(i).findViewById(R.id.mobileNoTextView)));
        }
        return texts;
    }
}
