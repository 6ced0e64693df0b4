/*
 * Tests the product screens: create and update forms that derive SGST and CGST from the chosen GST
 * rate, and the list that shows each product's name, UOM and price. rows turns every list row into
 * one "name|UOM - ..|Price - .." string, so a saved product can be found by its displayed values.
 * edit uses the index of such a string to press that row's edit button and waits for the update
 * form to load. The second test saves, reopens, changes and saves a product again, checking that
 * the rate survives each round trip.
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

/** Products listed with UOM and price, created and edited; SGST/CGST follow the GST rate. */
public class ProductTest extends AppTestBase {

    @Test
    public void gstRateFillsSgstAndCgstAndTheSavedProductIsListed() throws Exception {
        ActivityController<ProductActivity> list = openFromDrawer(R.id.menu_product, ProductActivity.class);
        click(list.get(), R.id.createProductButton);
        CreateProductActivity form = next(list.get(), CreateProductActivity.class).get();
        // Picking 18 splits it evenly: SGST and CGST each become 9.0, written as a decimal.
        select(form, R.id.gstSpinner, "18");
        assertEquals("9.0", text(form.findViewById(R.id.sgstEditText)));
        assertEquals("9.0", text(form.findViewById(R.id.cgstEditText)));

        type(form, R.id.productNameEditText, "GI Pipe 2in");
        type(form, R.id.productHsnEditText, "7306");
        type(form, R.id.productPriceEditText, "450");
        type(form, R.id.igstEditText, "18");
        click(form, R.id.submitButton);
        // The UOM is the only field left empty, so its error blocks the save and the form stays
        // open.
        assertEquals("Pls enter Product UOM", ((EditText) form.findViewById(R.id.productUomEditText)).getError().toString());
        assertFalse(form.isFinishing());

        type(form, R.id.productUomEditText, "Nos");
        click(form, R.id.submitButton);
        savedBackTo(form, list);
        // The list shows the price as typed, 450 without decimals.
        waitFor(() -> rows(list.get()).contains("GI Pipe 2in|UOM - Nos|Price - 450"));
        // A single matching row shows that the submit saved the product once.
        assertEquals(1, Collections.frequency(rows(list.get()), "GI Pipe 2in|UOM - Nos|Price - 450"));
    }

    @Test
    public void editLoadsTheStoredProductAndSavesANewRateAndPrice() throws Exception {
        ActivityController<ProductActivity> list = openFromDrawer(R.id.menu_product, ProductActivity.class);
        click(list.get(), R.id.createProductButton);
        CreateProductActivity create = next(list.get(), CreateProductActivity.class).get();
        type(create, R.id.productNameEditText, "Angle 40mm");
        type(create, R.id.productUomEditText, "Kg");
        type(create, R.id.productPriceEditText, "72.5");
        // A rate of 12 gives 6.0 each for SGST and CGST.
        select(create, R.id.gstSpinner, "12");
        type(create, R.id.igstEditText, "12");
        type(create, R.id.remarksEditText, "mild steel");
        click(create, R.id.submitButton);
        savedBackTo(create, list);
        waitFor(() -> rows(list.get()).contains("Angle 40mm|UOM - Kg|Price - 72.5"));

        UpdateProductActivity form = edit(list, "Angle 40mm|UOM - Kg|Price - 72.5");
        // The spinner returns to the stored rate. SGST is compared as a number, so both 6 and 6.0
        // pass.
        assertEquals("12", ((Spinner) form.findViewById(R.id.gstSpinner)).getSelectedItem());
        assertEquals(6.0, Double.parseDouble(text(form.findViewById(R.id.sgstEditText))), 0);
        assertEquals("12", text(form.findViewById(R.id.igstEditText)));
        assertEquals("mild steel", text(form.findViewById(R.id.remarksEditText)));

        // Changing the rate to 28 recomputes the halves on the update form as well, to 14.0 each.
        select(form, R.id.gstSpinner, "28");
        assertEquals("14.0", text(form.findViewById(R.id.cgstEditText)));
        type(form, R.id.productPriceEditText, "80");
        click(form, R.id.submitButton);
        savedBackTo(form, list);
        // The row's text changes to the new price 80, which is how the list is found updated.
        waitFor(() -> rows(list.get()).contains("Angle 40mm|UOM - Kg|Price - 80"));

        UpdateProductActivity again = edit(list, "Angle 40mm|UOM - Kg|Price - 80");
        // The rate saved in the update, 28, is what the form loads the second time.
        assertEquals("28", ((Spinner) again.findViewById(R.id.gstSpinner)).getSelectedItem());
        assertEquals(14.0, Double.parseDouble(text(again.findViewById(R.id.sgstEditText))), 0);
    }

    /** Taps the edit button of the given row and waits for the form to load. */
    private static UpdateProductActivity edit(ActivityController<ProductActivity> list, String row) throws Exception {
        ((ViewGroup) list.get().findViewById(R.id.productLinearLayout)).getChildAt(rows(list.get()).indexOf(row))
                .findViewById(R.id.editProductButton).performClick();
        UpdateProductActivity form = next(list.get(), UpdateProductActivity.class).get();
        // The update form fills after opening; a non-empty name means the stored product has
        // arrived.
        waitFor(() -> !text(form.findViewById(R.id.productNameEditText)).isEmpty());
        return form;
    }

    /** Each row of the list as "name|UOM - ..|Price - ..". */
    private static List<String> rows(Activity list) {
        // The layout holds one child per product row, in display order.
        ViewGroup rows = list.findViewById(R.id.productLinearLayout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Joins the three texts with | so that one string identifies a row.
            texts.add(text(rows.getChildAt(i).findViewById(R.id.nameTextView)) + "|"
                    + text(rows.getChildAt(i).findViewById(R.id.uomTextView)) + "|"
                    + text(rows.getChildAt(i).findViewById(R.id.priceTextView)));
        }
        return texts;
    }
}
