/*
 * Covers login, the navigation drawer and logout end to end. Opened without a login, MainActivity
 * finishes and starts LoginActivity. A correct login finishes the login screen, opens MainActivity
 * and stores the user's role in shared preferences, and the drawer header shows the user's display
 * name. Tests that need a user call logIn first, then walk each drawer item to its screen or log
 * out. Logging out clears the stored name, so the next MainActivity starts another screen and
 * finishes again.
 */
package com.galvivel.galvivel_invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.os.Looper;
import android.view.Gravity;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log in, the drawer, log out. */
public class LoginTest extends AppTestBase {

    @Test
    public void logInShowsNameInDrawer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opened without a login, the home screen finishes at once, and the login screen is the
        // activity it started.
        assertTrue(main.isFinishing());
        LoginActivity login = next(main, LoginActivity.class).get();

        type(login, R.id.userIdEditText, "admin");
        type(login, R.id.passwordEditText, "admin123");
        click(login, R.id.loginButton);
        // The screen finishes only after a successful check, so waiting on isFinishing avoids
        // reading the next activity too early.
        waitFor(login::isFinishing);

        MainActivity home = next(login, MainActivity.class).get();
        NavigationView navigationView = home.findViewById(R.id.navigationView);
        // The header shows the display name Administrator, while the preference stores the role as
        // admin.
        assertEquals("Administrator", text(navigationView.getHeaderView(0).findViewById(R.id.navUserIdTextView)));
        assertEquals("admin", RuntimeEnvironment.getApplication().getSharedPreferences("login_user_name", Context.MODE_PRIVATE)
                .getString("login_user_role", null));
    }

    @Test
    public void wrongPasswordIsRefusedAndEmptyFieldMarked() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userIdEditText, "admin");
        click(login, R.id.loginButton);
        // An empty password gets a field error even though the user id is filled.
        assertEquals("Pls enter Password", ((EditText) login.findViewById(R.id.passwordEditText)).getError().toString());

        type(login, R.id.passwordEditText, "wrong");
        click(login, R.id.loginButton);
        // A wrong password is answered with a dialog rather than a field error, and the login
        // screen stays open.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid User Id or Password", shadowOf(dialog).getMessage().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void drawerOpensEveryScreen() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.menuImageButton);
        DrawerLayout drawer = main.findViewById(R.id.hapDrawerLayout);
        // Lets the drawer's opening time pass on the paused main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // nothing is drawn here, so the slide is settled by hand
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // items and screens are parallel arrays of 11 entries each: the menu item at an index must
        // open the screen class at the same index, so a new entry goes into both arrays at the
        // same position.
        int[] items = {R.id.menu_company, R.id.menu_customer, R.id.menu_product, R.id.menu_vendor, R.id.menu_expense_type,
                R.id.menu_expense, R.id.menu_proforma_invoice, R.id.menu_invoice, R.id.menu_pending_payment,
                R.id.menu_customer_invoice_report, R.id.menu_expense_report};
        Class<?>[] screens = {CompanyActivity.class, CustomerActivity.class, ProductActivity.class, VendorActivity.class,
                ExpenseTypeActivity.class, ExpenseActivity.class, PerformaInvoiceActivity.class, InvoiceActivity.class,
                PendingInvoiceActivity.class, CustomerInvoiceReport.class, ExpenseReport.class};
        NavigationView navigationView = main.findViewById(R.id.navigationView);
        for (int i = 0; i < items.length; i++) {
            navigationView.getMenu().performIdentifierAction(items[i], 0);
            // The raw cast drops the wildcard of the array element for the call to next.
            next(main, (Class) screens[i]);
        }
    }

    @Test
    public void logOutForgetsTheUser() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menu_logout, 0);
        // Logging out finishes the home screen and opens the login screen.
        assertTrue(main.isFinishing());
        next(main, LoginActivity.class);
        // The stored user name is removed from the login_user_name preferences.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("login_user_name", Context.MODE_PRIVATE)
                .getString("login_user_name", null));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh home screen after logout starts another screen and finishes, as it does before
        // any login.
        assertNotNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }
}
