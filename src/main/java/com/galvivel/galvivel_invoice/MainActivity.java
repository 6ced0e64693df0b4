/*
 * Entry screen that sends the user to LoginActivity when no user name is stored. Otherwise it sets
 * up a navigation drawer whose items open the other screens. The drawer opens and closes from a
 * menu button. The header shows the stored user name. The logout item removes the stored user and
 * returns to login.
 */
package com.galvivel.galvivel_invoice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the login check, so it is inflated even when the activity is
        // about to finish and hand over to login.
        setContentView(R.layout.activity_main);

        SharedPreferences sharedPreferences = this.getSharedPreferences(this.getString(R.string.login_user_name), Context.MODE_PRIVATE);
        // The preferences file and the key share the login_user_name string, matching what
        // LoginActivity writes; a missing key returns null.
        String userName = sharedPreferences.getString(this.getString(R.string.login_user_name), null);

        if(userName == null){
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            // Finishing keeps MainActivity off the back stack, so Back from the login screen
            // leaves the app instead of returning here.
            finish();
        }else{
            // Declared final so the anonymous listeners below can use it.
            final DrawerLayout drawerLayout = findViewById(R.id.hapDrawerLayout);

            ImageButton menuImageButton = findViewById(R.id.menuImageButton);
            menuImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu button acts as a toggle on the drawer that slides in from the start
                    // edge.
                    if (drawerLayout.isDrawerOpen(Gravity.START)) {
                        drawerLayout.closeDrawer(Gravity.START);
                    } else {
                        drawerLayout.openDrawer(Gravity.START);
                    }
                }
            });

            NavigationView navigationView = findViewById(R.id.navigationView);
            // A null tint list lets the menu icons keep their own colors instead of a single tint.
            navigationView.setItemIconTintList(null);

            navigationView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {
                            // set item as selected to persist highlight
                            menuItem.setChecked(true);
                            // close drawer when item is tapped
                            drawerLayout.closeDrawers();

                            // Each item starts its screen on top of this one; MainActivity stays
                            // open underneath.
                            if (menuItem.getItemId() == R.id.menu_customer) {
                                Intent customerIntent = new Intent(MainActivity.this, CustomerActivity.class);
                                startActivity(customerIntent);
                                return true;
                            }else if (menuItem.getItemId() == R.id.menu_product) {
                                Intent productIntent = new Intent(MainActivity.this, ProductActivity.class);
                                startActivity(productIntent);
                                return true;
                            }else if (menuItem.getItemId() == R.id.menu_vendor) {
                                Intent vendorIntent = new Intent(MainActivity.this, VendorActivity.class);
                                startActivity(vendorIntent);
                                return true;
                            }else if (menuItem.getItemId() == R.id.menu_expense_type) {
                                Intent expenseTypeIntent = new Intent(MainActivity.this, ExpenseTypeActivity.class);
                                startActivity(expenseTypeIntent);
                                return true;
                            }else if (menuItem.getItemId() == R.id.menu_company) {
                                Intent companyIntent = new Intent(MainActivity.this, CompanyActivity.class);
                                startActivity(companyIntent);
                                return true;
                            }else if (menuItem.getItemId() == R.id.menu_proforma_invoice) {
                                Intent performaInvoiceIntent = new Intent(MainActivity.this, PerformaInvoiceActivity.class);
                                startActivity(performaInvoiceIntent);
                                return true;
                            }else if (menuItem.getItemId() == R.id.menu_invoice) {
                                Intent invoiceIntent = new Intent(MainActivity.this, InvoiceActivity.class);
                                startActivity(invoiceIntent);
                                return true;
                            }else if (menuItem.getItemId() == R.id.menu_pending_payment) {
                                Intent pendingInvoiceIntent = new Intent(MainActivity.this, PendingInvoiceActivity.class);
                                startActivity(pendingInvoiceIntent);
                                return true;
                            }else if (menuItem.getItemId() == R.id.menu_expense) {
                                Intent expenseIntent = new Intent(MainActivity.this, ExpenseActivity.class);
                                startActivity(expenseIntent);
                                return true;
                            }else if (menuItem.getItemId() == R.id.menu_customer_invoice_report) {
                                Intent customerInvoiceReportIntent = new Intent(MainActivity.this, CustomerInvoiceReport.class);
                                startActivity(customerInvoiceReportIntent);
                                return true;
                            }else if (menuItem.getItemId() == R.id.menu_expense_report) {
                                Intent expenseReportIntent = new Intent(MainActivity.this, ExpenseReport.class);
                                startActivity(expenseReportIntent);
                                return true;
                            }else if (menuItem.getItemId() == R.id.menu_logout) {
                                SharedPreferences sharedPreferences = MainActivity.this.getSharedPreferences(MainActivity.this.getString(R.string.login_user_name), Context.MODE_PRIVATE);
                                SharedPreferences.Editor userNameEditor = sharedPreferences.edit();
                                // In SharedPreferences.Editor, putting null removes the key, so
                                // the next getString of the name returns null and the next launch
                                // goes to login.
                                userNameEditor.putString(MainActivity.this.getString(R.string.login_user_name), null);
                                userNameEditor.putString(MainActivity.this.getString(R.string.login_user_role), null);
                                userNameEditor.commit();

                                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                // Logout finishes this activity as well, so Back from login does
                                // not reopen the menu with the old user's data.
                                finish();
                            }

                            // Logout and any item not matched above also end here and report the
                            // selection as handled.
                            return true;
                        }
                    });

            //Get header view
            View headerView = navigationView.getHeaderView(0);

            TextView navUserIdTextView = headerView.findViewById(R.id.navUserIdTextView);
            // Falls back to the text "User Name" if the key is missing, though the check at the
            // top has already ensured it is present.
            navUserIdTextView.setText(sharedPreferences.getString(this.getString(R.string.login_user_name), "User Name"));

            TextView versionTextView = findViewById(R.id.versionTextView);
            // The version label is fixed text and is not read from the package.
            versionTextView.setText("Version - 1.1");

        }


    }
}
