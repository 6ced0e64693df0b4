/*
 * Drives the customer screens under Robolectric. Each test opens the customer list from the drawer
 * and reaches the create or update form through next. It fills and submits the form, then polls
 * the list until the expected row appears. Rows are compared as "name|mobile" keys built by rows.
 * The edit helper maps a key to an edit button by position, so rows must return keys in the same
 * order as the list's child views. The last test seeds its customer through post, so the stored
 * state never passes through the form's spinner.
 */
package com.galvivel.galvivel_invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Customers listed, created, edited; the state spinner keeps the saved state. */
public class CustomerTest extends AppTestBase {

    /**
     * Checks that a refused submit stores nothing and leaves the form usable, and that the second
     * submit on the same form succeeds.
     */
    @Test
    public void createRefusesAMissingBillingAddressThenListsTheCustomer() throws Exception {
        ActivityController<CustomerActivity> list = openFromDrawer(R.id.menu_customer, CustomerActivity.class);
        click(list.get(), R.id.createCustomerButton);
        CreateCustomerActivity form = next(list.get(), CreateCustomerActivity.class).get();
        fill(form, "Deepa Textiles", "9444000001", "Kerala");
        // fill always sets a billing address, so it is blanked here to trigger only the
        // missing-address check.
        type(form, R.id.billingAddressEditText, "");
        click(form, R.id.submitButton);
        // The message is read as the EditText's error rather than a toast. The form must not be
        // finishing, so the user can still correct it.
        assertEquals("Pls enter Billing Address",
                ((EditText) form.findViewById(R.id.billingAddressEditText)).getError().toString());
        assertFalse(form.isFinishing());

        type(form, R.id.billingAddressEditText, "12 Beach Road, Kochi");
        click(form, R.id.submitButton);
        savedBackTo(form, list);
        // The row is polled for rather than asserted at once, because the list is read only after
        // returning from the form.
        waitFor(() -> rows(list.get()).contains("Deepa Textiles|9444000001"));
        // A count of exactly 1 shows that the refused first submit left no row and the accepted
        // one added only one.
        assertEquals(1, Collections.frequency(rows(list.get()), "Deepa Textiles|9444000001"));
    }

    @Test
    public void editLoadsTheStoredCustomerWithItsStateAndSavesChanges() throws Exception {
        ActivityController<CustomerActivity> list = openFromDrawer(R.id.menu_customer, CustomerActivity.class);
        click(list.get(), R.id.createCustomerButton);
        CreateCustomerActivity create = next(list.get(), CreateCustomerActivity.class).get();
        fill(create, "Elango Mills", "9444000002", "Kerala");
        click(create, R.id.submitButton);
        savedBackTo(create, list);
        waitFor(() -> rows(list.get()).contains("Elango Mills|9444000002"));

        UpdateCustomerActivity form = edit(list, "Elango Mills|9444000002");
        assertEquals("Kerala", ((Spinner) form.findViewById(R.id.stateSpinner)).getSelectedItem());
        assertEquals("Mr Elango Mills", text(form.findViewById(R.id.contactPersonEditText)));
        assertEquals("Elango Mills, billing", text(form.findViewById(R.id.billingAddressEditText)));
        assertEquals("32AAAPL1234C1Z5", text(form.findViewById(R.id.gstinEditText)));

        // The mobile number is part of the row key, so seeing the new key in the list proves the
        // update was saved.
        type(form, R.id.mobileNoEditText, "9444000099");
        type(form, R.id.shippingAddressEditText, "Godown 3, Thrissur");
        click(form, R.id.submitButton);
        savedBackTo(form, list);
        waitFor(() -> rows(list.get()).contains("Elango Mills|9444000099"));

        // Reopening after the save checks fields the list does not show, the shipping address and
        // the state, across a full round trip.
        UpdateCustomerActivity again = edit(list, "Elango Mills|9444000099");
        assertEquals("Godown 3, Thrissur", text(again.findViewById(R.id.shippingAddressEditText)));
        assertEquals("Kerala", ((Spinner) again.findViewById(R.id.stateSpinner)).getSelectedItem());
    }

    @Test
    public void editKeepsAStoredStateThatTheListLacks() throws Exception {
        // Only a few fields are stored, and the state is set here without using the form.
        post("customer", "{\"customer_name\":\"Jaipur Stones\",\"billing_address\":\"MI Road\",\"mobile_number\":\"9414000001\",\"state\":\"Rajasthan\"}");
        ActivityController<CustomerActivity> list = openFromDrawer(R.id.menu_customer, CustomerActivity.class);
        waitFor(() -> rows(list.get()).contains("Jaipur Stones|9414000001"));
        UpdateCustomerActivity form = edit(list, "Jaipur Stones|9414000001");
        assertEquals("Rajasthan", ((Spinner) form.findViewById(R.id.stateSpinner)).getSelectedItem());
        type(form, R.id.mobileNoEditText, "9414000002");
        click(form, R.id.submitButton);
        savedBackTo(form, list);
        waitFor(() -> rows(list.get()).contains("Jaipur Stones|9414000002"));
        // Saving a change to the mobile number alone must leave the stored state as it was, not
        // replace it with another spinner choice.
        assertEquals("Rajasthan", ((Spinner) edit(list, "Jaipur Stones|9414000002").findViewById(R.id.stateSpinner)).getSelectedItem());
    }

    /**
     * Contact person and addresses are derived from the name: "Elango Mills" gives "Mr Elango
     * Mills" and "Elango Mills, billing", which the edit test expects back. Every customer gets
     * the same GSTIN and PAN.
     */
    private static void fill(Activity form, String name, String mobile, String state) throws Exception {
        type(form, R.id.customerNameEditText, name);
        type(form, R.id.contactPersonEditText, "Mr " + name);
        type(form, R.id.phoneNoEditText, "0484 2345678");
        type(form, R.id.mobileNoEditText, mobile);
        type(form, R.id.emailIdEditText, "accounts@example.in");
        type(form, R.id.billingAddressEditText, name + ", billing");
        type(form, R.id.shippingAddressEditText, name + ", shipping");
        select(form, R.id.stateSpinner, state);
        type(form, R.id.gstinEditText, "32AAAPL1234C1Z5");
        type(form, R.id.panEditText, "AAAPL1234C");
    }

    /** Taps the edit button of the row shown as "name|mobile" and waits for the form to load. */
    private static UpdateCustomerActivity edit(ActivityController<CustomerActivity> list, String row) throws Exception {
        ((ViewGroup) list.get().findViewById(R.id.customerLinearLayout)).getChildAt(rows(list.get()).indexOf(row))
                .findViewById(R.id.editCustomerButton).performClick();
        // An unknown key makes indexOf return -1. getChildAt then gives null and the click above
        // throws a NullPointerException, so this line is reached only for a listed row.
        UpdateCustomerActivity form = next(list.get(), UpdateCustomerActivity.class).get();
        // A non-empty name is taken as the sign that the stored customer has loaded. Callers read
        // the other fields right away, assuming they fill no later than the name.
        waitFor(() -> !text(form.findViewById(R.id.customerNameEditText)).isEmpty());
        return form;
    }

    /** Each row of the list as "name|mobile". */
    private static List<String> rows(Activity list) {
        // Builds one key per child view, in child order, which is the index edit relies on.
        ViewGroup rows = list.findViewById(R.id.customerLinearLayout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(text(rows.getChildAt(i).findViewById(R.id.nameTextView)) + "|"
                    + text(rows.getChildAt(i).findViewById(R.id.mobileNoTextView)));
        }
        return texts;
    }
}
