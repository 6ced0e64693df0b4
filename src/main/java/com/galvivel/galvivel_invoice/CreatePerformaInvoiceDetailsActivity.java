/*
 * Builds the lines of an invoice in the CartController singleton and turns them into the JSON that
 * a save task sends. Adding a line runs line(), which works out discount and tax and appends a map
 * to the cart. Every change then calls showCart, which redraws the rows, recomputes the totals and
 * stores them back in the controller. The save button reads those stored totals through
 * invoiceJson, so showCart must run after the last cart change; it runs once in onCreate and after
 * each add and remove. Subclasses change only saveInvoice.
 */
package com.galvivel.galvivel_invoice;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivel.galvivel_invoice.webservices.CreatePerformaInvoiceTask;
import com.galvivel.galvivel_invoice.webservices.GetProductDetailsTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lines of a new proforma invoice, kept in the shared CartController. The header comes from
 * CreatePerformaInvoiceActivity as the "invoice" extra and the customer's state as "state". The
 * other lines screens extend this one and differ only in how they save.
 */
public class CreatePerformaInvoiceDetailsActivity extends AppCompatActivity {
    /** Customers of this state pay CGST and SGST; all others pay IGST. */
    private static final String HOME_STATE = "Tamil Nadu";
    /**
     * Names for 0 to 19, indexed by value. words() uses them for numbers below twenty, for the
     * units digit, and for the digit before Hundred.
     */
    private static final String[] ONES = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten",
            "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    /**
     * Tens names indexed by the tens digit. The first two entries are never read, because words()
     * indexes TENS only for numbers from 20 to 99, where the digit is 2 to 9.
     */
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"};

    /**
     * Always two decimals, so 24.3 shows as 24.30 and a round off of -0.4 shows as -0.40.
     */
    private DecimalFormat decimalFormatter = new DecimalFormat("0.00");
    /**
     * A singleton, so the line list outlives this screen and is shared with the screens before it.
     * The totals map written by showCart is read back later by invoiceJson.
     */
    private CartController cartController = CartController.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_details);

        // The action bar title is this custom bold TextView in a vertical layout, because the
        // bar's own title is switched off below.
        TextView textView = new TextView(this);
        textView.setTypeface(ResourcesCompat.getFont(this, R.font.open_sans_regular), Typeface.BOLD);
        textView.setText(getString(R.string.invoice_details));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.heading_text_size));
        textView.setTextColor(getResources().getColor(R.color.colorWhite));
        textView.setGravity(Gravity.LEFT);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(textView);

        getSupportActionBar().setCustomView(linearLayout);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorBlue)));

        addListener();
        // Keeps the keyboard closed when the screen opens, even though the layout holds edit
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Lines loaded by an Update header screen are already in the cart.
        showCart();

        // Products are fetched after the listeners are set. Until the spinner gets an adapter, its
        // selected item is null, and the add button rejects that.
        new GetProductDetailsTask(this).execute();
    }

    /** Fills the product spinner from a JSON array of products; id 0 is the placeholder. */
    public void loadProductDetails(String response) {
        try {
            // A response that is not a JSON array, or an entry missing one of the six keys, throws
            // and ends in the toast. The spinner is left as it was, because setAdapter runs only
            // after the whole loop.
            JSONArray jsonArray = new JSONArray(response);
            List<ProductWithIdValue> list = new ArrayList<ProductWithIdValue>();
            // The placeholder sits at position 0, so the spinner opens on it and setSelection(0)
            // after an add returns to it. Its id 0 is the value the listeners test for.
            list.add(new ProductWithIdValue(0, "Pls select Product", 0, 0, 0, 0));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                list.add(new ProductWithIdValue(object.getInt("product_id"), object.getString("product_name"),
                        object.getDouble("product_price"), object.getDouble("sgst"), object.getDouble("cgst"), object.getDouble("igst")));
            }
            ArrayAdapter<ProductWithIdValue> adapter = new ArrayAdapter<ProductWithIdValue>(this, android.R.layout.simple_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.productSpinner)).setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void addListener() {
        final Spinner productSpinner = findViewById(R.id.productSpinner);
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ProductWithIdValue product = (ProductWithIdValue) parent.getItemAtPosition(position);
                // Only a real product fills the price box; picking the placeholder leaves whatever
                // was typed. The filled price can still be edited, and the line is built from the
                // box's text, not from product.price.
                if (product.id > 0) {
                    ((EditText) findViewById(R.id.productPriceEditText)).setText(String.valueOf(product.price));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.addProductButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ProductWithIdValue product = (ProductWithIdValue) productSpinner.getSelectedItem();
                    EditText priceEditText = findViewById(R.id.productPriceEditText);
                    EditText quantityEditText = findViewById(R.id.quantityEditText);
                    EditText discountEditText = findViewById(R.id.discountEditText);
                    EditText remarksEditText = findViewById(R.id.remarksEditText);
                    String price = priceEditText.getText().toString().trim();
                    String quantity = quantityEditText.getText().toString().trim();
                    String discount = discountEditText.getText().toString().trim();

                    // The checks run in order and stop at the first gap. Discount and remarks may
                    // stay empty.
                    if (product == null || product.id == 0) {
                        Toast.makeText(CreatePerformaInvoiceDetailsActivity.this, "Pls select Product", Toast.LENGTH_SHORT).show();
                    } else if (price.length() == 0) {
                        priceEditText.setError("Pls enter Price");
                        priceEditText.requestFocus();
                    } else if (quantity.length() == 0) {
                        quantityEditText.setError("Pls enter Quantity");
                        quantityEditText.requestFocus();
                    } else {
                        // Quantity and discount must be whole numbers and price a decimal. Text
                        // that does not parse throws NumberFormatException, the catch below shows
                        // it as a toast, and nothing is added. An empty discount counts as 0 per
                        // cent.
                        cartController.getProductList().add(line(product, Integer.parseInt(quantity), Double.parseDouble(price),
                                discount.length() == 0 ? 0 : Integer.parseInt(discount), remarksEditText.getText().toString().trim()));
                        // Returns to the placeholder, whose id 0 keeps the selection listener from
                        // refilling the price box that is cleared next.
                        productSpinner.setSelection(0);
                        priceEditText.setText("");
                        quantityEditText.setText("");
                        discountEditText.setText("");
                        remarksEditText.setText("");
                        // Redraws the rows and rewrites the totals held by the controller, which
                        // saving depends on.
                        showCart();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CreatePerformaInvoiceDetailsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty cart is refused here, so invoiceJson never builds an invoice
                    // without lines.
                    if (cartController.getProductList().isEmpty()) {
                        Toast.makeText(CreatePerformaInvoiceDetailsActivity.this, "Pls add Product", Toast.LENGTH_SHORT).show();
                    } else {
                        // If building the JSON throws, the catch shows the message and saveInvoice
                        // is not called.
                        saveInvoice(invoiceJson());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CreatePerformaInvoiceDetailsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * One cart line: amount = quantity x price, less the discount, plus CGST and SGST for a
     * customer of the home state or IGST for any other, each at the product's rate.
     */
    private HashMap<String, Object> line(ProductWithIdValue product, int quantity, double price, int discountPercent, String remarks) {
        // Example for the home state with CGST and SGST rates of 9: quantity 3 at 100.0 with a 10
        // per cent discount gives amount 300.0 and discount 30.0. That leaves taxable 270.0, CGST
        // and SGST of 24.3 each, IGST 0 and a total of 318.6. An int times a double is a double,
        // so none of this uses integer division.
        double amount = quantity * price;
        double discountAmount = round(amount * discountPercent / 100);
        double taxable = amount - discountAmount;
        // The state extra is compared exactly, including case. A missing extra counts as another
        // state, so IGST applies.
        boolean homeState = HOME_STATE.equals(getIntent().getStringExtra("state"));
        double cgst = homeState ? round(taxable * product.cgst / 100) : 0;
        double sgst = homeState ? round(taxable * product.sgst / 100) : 0;
        double igst = homeState ? 0 : round(taxable * product.igst / 100);

        // showCart reads the numeric keys through number(), which accepts both the Integer and the
        // Double values stored here. invoiceJson copies the values as they are.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("product", product);
        map.put("quantity", quantity);
        map.put("price", price);
        map.put("discount_percent", discountPercent);
        map.put("discount_amount", discountAmount);
        map.put("cgst", cgst);
        map.put("sgst", sgst);
        map.put("igst", igst);
        // Each tax is rounded before the sum, and the sum is rounded again to drop floating-point
        // noise.
        map.put("total_price", round(taxable + cgst + sgst + igst));
        map.put("remarks", remarks);
        return map;
    }

    /**
     * Rounds to two decimals. For example, 12.3456 times 100 is 1234.56, Math.round gives 1235,
     * and dividing by 100.0 yields 12.35. Halves go toward positive infinity, as Math.round does.
     */
    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /**
     * Works for any Number in the map, Integer or Double. A key absent from the map yields null,
     * and the cast and call then throw NullPointerException.
     */
    private static double number(Map line, String key) {
        return ((Number) line.get(key)).doubleValue();
    }

    /** Shows the lines and totals; the totals are worked out again from the lines each time. */
    private void showCart() {
        // Declared final so the remove listeners can capture it; each removal acts on the list
        // returned here.
        final ArrayList lines = cartController.getProductList();
        LinearLayout cartLinearLayout = findViewById(R.id.cartLinearLayout);
        // Rows from the previous call are dropped first, so each call rebuilds the whole list.
        cartLinearLayout.removeAllViews();

        double totalAmount = 0, totalCgst = 0, totalSgst = 0, totalIgst = 0;
        for (int i = 0; i < lines.size(); i++) {
            final Map line = (Map) lines.get(i);
            double taxes = number(line, "cgst") + number(line, "sgst") + number(line, "igst");
            // total_price less the three taxes is the line's taxable amount. totalAmount therefore
            // sums the amounts after discount and before tax.
            totalAmount += number(line, "total_price") - taxes;
            totalCgst += number(line, "cgst");
            totalSgst += number(line, "sgst");
            totalIgst += number(line, "igst");

            LinearLayout row = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.invoice_details_list_item, null);
            ((TextView) row.findViewById(R.id.productTextView)).setText(line.get("product") + "\n"
                    + line.get("quantity") + " x " + decimalFormatter.format(number(line, "price"))
                    + "  Discount " + decimalFormatter.format(number(line, "discount_amount"))
                    + "  CGST " + decimalFormatter.format(number(line, "cgst"))
                    + "  SGST " + decimalFormatter.format(number(line, "sgst"))
                    + "  IGST " + decimalFormatter.format(number(line, "igst"))
                    + "\nTotal " + decimalFormatter.format(number(line, "total_price")));
            row.findViewById(R.id.removeProductButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // List.remove(Object) drops the first map equal to this one. HashMap equality
                    // compares contents, so an identical twin line may go instead, which leaves
                    // the same cart. The redraw then recomputes the totals.
                    lines.remove(line);
                    showCart();
                }
            });
            cartLinearLayout.addView(row);
        }

        // Example: lines totalling 318.6 give a netTotal of 319 and a round off of 0.40; a total
        // of 318.4 gives 318 and -0.40.
        double total = round(totalAmount + totalCgst + totalSgst + totalIgst);
        long netTotal = Math.round(total);
        HashMap<String, String> totals = new HashMap<String, String>();
        totals.put("total_amount", decimalFormatter.format(totalAmount));
        totals.put("total_cgst", decimalFormatter.format(totalCgst));
        totals.put("total_sgst", decimalFormatter.format(totalSgst));
        totals.put("total_igst", decimalFormatter.format(totalIgst));
        totals.put("round_amount", decimalFormatter.format(netTotal - total));
        totals.put("net_total", decimalFormatter.format(netTotal));
        // words(0) yields no words, so a zero total is spelled out as Zero here.
        totals.put("amount_words", "Rupees " + (netTotal == 0 ? "Zero" : words(netTotal)) + " Only");
        // Stored so that invoiceJson sends these same formatted strings without recomputing them.
        cartController.setInvoiceTotalList(totals);

        ((TextView) findViewById(R.id.totalsTextView)).setText("Amount " + totals.get("total_amount")
                + "\nCGST " + totals.get("total_cgst") + "\nSGST " + totals.get("total_sgst") + "\nIGST " + totals.get("total_igst")
                + "\nRound Off " + totals.get("round_amount") + "\nNet Total " + totals.get("net_total") + "\n" + totals.get("amount_words"));
    }

    /** A whole number in words, counted in the Indian way: thousand, lakh, crore. */
    static String words(long number) {
        // Numbers below twenty need a single lookup. From 20 to 99 the units word is added only
        // when it is non-zero, so 40 is Forty and 45 is Forty Five.
        if (number < 20) {
            return ONES[(int) number];
        } else if (number < 100) {
            return TENS[(int) (number / 10)] + (number % 10 > 0 ? " " + ONES[(int) (number % 10)] : "");
        } else if (number < 1000) {
            // Hundreds, with the remainder recursed: 305 becomes Three Hundred Five.
            return ONES[(int) (number / 100)] + " Hundred" + (number % 100 > 0 ? " " + words(number % 100) : "");
        }
        // Largest unit first. Example 1234567: it is at least 100000, so it becomes words(12) plus
        // Lakh plus words(34567). That reads Twelve Lakh Thirty Four Thousand Five Hundred Sixty
        // Seven.
        long[] units = {10000000, 100000, 1000};
        String[] names = {" Crore", " Lakh", " Thousand"};
        // No exit test is needed, because any number reaching here is at least 1000 and matches
        // the last unit at the latest. A crore count above 999 recurses, so 10000000000 reads One
        // Thousand Crore.
        for (int i = 0; ; i++) {
            if (number >= units[i]) {
                return words(number / units[i]) + names[i] + (number % units[i] > 0 ? " " + words(number % units[i]) : "");
            }
        }
    }

    /** The header from the previous screen with the totals and the lines added. */
    private JSONObject invoiceJson() throws Exception {
        // The header string must parse as a JSON object; otherwise the exception reaches the save
        // click's catch and shows as a toast.
        JSONObject invoice = new JSONObject(getIntent().getStringExtra("invoice"));
        HashMap totals = cartController.getInvoiceTotalList();
        // The totals are the formatted strings from showCart, so they go out as text such as
        // 318.60, not as numbers.
        for (String key : new String[]{"total_amount", "total_cgst", "total_sgst", "total_igst", "round_amount", "amount_words"}) {
            invoice.put(key, totals.get(key));
        }
        // The one renamed key: net_total in the cart becomes total_net in the request.
        invoice.put("total_net", totals.get("net_total"));

        JSONArray details = new JSONArray();
        for (Object item : cartController.getProductList()) {
            Map line = (Map) item;
            JSONObject detail = new JSONObject();
            // Only the product id goes out; the name and tax rates stay on the device.
            detail.put("product_id", ((ProductWithIdValue) line.get("product")).id);
            detail.put("product_qty", line.get("quantity"));
            detail.put("product_price", line.get("price"));
            // discount carries the per cent value; the money value goes in discount_amount.
            detail.put("discount", line.get("discount_percent"));
            detail.put("discount_amount", line.get("discount_amount"));
            detail.put("cgst", line.get("cgst"));
            detail.put("sgst", line.get("sgst"));
            detail.put("igst", line.get("igst"));
            detail.put("net_amount", line.get("total_price"));
            detail.put("product_remarks", line.get("remarks"));
            details.put(detail);
        }
        invoice.put("invoice_details", details);
        return invoice;
    }

    /** Sends the finished invoice; the task takes the user back to the list. */
    protected void saveInvoice(JSONObject invoice) {
        new CreatePerformaInvoiceTask(this).execute(invoice);
    }

    /**
     * Spinner item and cart entry for a product, with its price and tax rates. toString gives the
     * name.
     */
    public static class ProductWithIdValue {
        /**
         * id 0 marks the placeholder. The three rates are per cent values, which line() divides by
         * 100.
         */
        private int id;
        private String name;
        private double price;
        private double sgst;
        private double cgst;
        private double igst;

        public ProductWithIdValue(int id, String name, double price, double sgst, double cgst, double igst) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.sgst = sgst;
            this.cgst = cgst;
            this.igst = igst;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
