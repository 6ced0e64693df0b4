package com.galvivel.galvivel_invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Companies listed, created, edited; and a back end that can't be reached. */
public class CompanyTest extends AppTestBase {
    private static final int[] FIELDS = {R.id.companyNameEditText, R.id.addressEditText, R.id.mobileNoEditText,
            R.id.emailIdEditText, R.id.gstinEditText, R.id.accountNoEditText, R.id.ifscNoEditText, R.id.branchEditText};

    @Test
    public void createRefusesAnEmptyFieldThenListsTheCompany() throws Exception {
        ActivityController<CompanyActivity> list = openFromDrawer(R.id.menu_company, CompanyActivity.class);
        click(list.get(), R.id.createCompanyButton);
        CreateCompanyActivity form = next(list.get(), CreateCompanyActivity.class).get();

        fill(form, "Anbu Traders", "9840012345");
        type(form, R.id.emailIdEditText, " ");
        click(form, R.id.submitButton);
        assertEquals("Pls enter Email Id", ((EditText) form.findViewById(R.id.emailIdEditText)).getError().toString());
        assertFalse(form.isFinishing());

        type(form, R.id.emailIdEditText, "anbu@example.com");
        click(form, R.id.submitButton);
        savedBackTo(form, list);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        waitFor(() -> rows(list.get()).contains("Anbu Traders|9840012345"));
        assertEquals(1, Collections.frequency(rows(list.get()), "Anbu Traders|9840012345"));
    }

    @Test
    public void editLoadsTheStoredCompanyAndSavesChanges() throws Exception {
        ActivityController<CompanyActivity> list = openFromDrawer(R.id.menu_company, CompanyActivity.class);
        add(list, "Bala Steels", "9000000001");
        add(list, "Chitra Works", "9000000002");

        int row = rows(list.get()).indexOf("Bala Steels|9000000001");
        ((ViewGroup) list.get().findViewById(R.id.companyLinearLayout)).getChildAt(row)
                .findViewById(R.id.editCompanyButton).performClick();
        UpdateCompanyActivity form = next(list.get(), UpdateCompanyActivity.class).get();
        waitFor(() -> !text(form.findViewById(R.id.companyNameEditText)).isEmpty());
        String[] stored = values("Bala Steels", "9000000001");
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals(stored[i], text(form.findViewById(FIELDS[i])));
        }

        type(form, R.id.companyNameEditText, "Bala Steels Ltd");
        type(form, R.id.mobileNoEditText, "9000000009");
        click(form, R.id.submitButton);
        savedBackTo(form, list);
        waitFor(() -> rows(list.get()).contains("Bala Steels Ltd|9000000009"));
        assertTrue(rows(list.get()).contains("Chitra Works|9000000002"));
        assertFalse(rows(list.get()).contains("Bala Steels|9000000001"));
    }

    @Test
    public void unreachableBackEndShowsStatusInsteadOfCrashing() throws Exception {
        stopBackEnd();
        try {
            ActivityController<CompanyActivity> list = openFromDrawer(R.id.menu_company, CompanyActivity.class);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertStatusShown();

            ShadowAlertDialog.reset();
            click(list.get(), R.id.createCompanyButton);
            CreateCompanyActivity form = next(list.get(), CreateCompanyActivity.class).get();
            fill(form, "Down Ltd", "9111111111");
            click(form, R.id.submitButton);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertStatusShown();
            assertFalse(form.isFinishing());
        } finally {
            startBackEnd();
        }
    }

    private static void assertStatusShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Status", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).getMessage().toString().isEmpty());
    }

    private static String[] values(String name, String mobile) {
        return new String[] {name, name + ", 4 Main Road", mobile, "office@" + mobile + ".in", "33AAACB" + mobile,
                "5010" + mobile, "HDFC0001234", "Anna Nagar"};
    }

    private static void fill(Activity form, String name, String mobile) {
        String[] values = values(name, mobile);
        for (int i = 0; i < FIELDS.length; i++) {
            type(form, FIELDS[i], values[i]);
        }
    }

    private static void add(ActivityController<CompanyActivity> list, String name, String mobile) throws Exception {
        click(list.get(), R.id.createCompanyButton);
        CreateCompanyActivity form = next(list.get(), CreateCompanyActivity.class).get();
        fill(form, name, mobile);
        click(form, R.id.submitButton);
        savedBackTo(form, list);
        waitFor(() -> rows(list.get()).contains(name + "|" + mobile));
    }

    /** Each row of the list as "name|mobile". */
    private static List<String> rows(Activity list) {
        ViewGroup rows = list.findViewById(R.id.companyLinearLayout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(text(rows.getChildAt(i).findViewById(R.id.nameTextView)) + "|"
                    + text(rows.getChildAt(i).findViewById(R.id.mobileNoTextView)));
        }
        return texts;
    }
}
