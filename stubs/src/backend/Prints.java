// Stand-in for the invoicing app's real web back end, for development and tests only:
// the /print/... PDFs (proforma, invoice, two reports), drawn with PDFBox from the stored data.
package backend;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_NOT_FOUND;

/** One PDF being written: A4 pages, Helvetica, a cursor y that moves down and starts new pages. */
final class Prints {
    private static final float LEFT = 40, RIGHT = 555, TOP = 800, BOTTOM = 50, SIZE = 9, LEAD = 13;
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private final PDDocument doc = new PDDocument();
    // Standard 14 fonts are not embedded, so one instance serves every document
    private static final PDType1Font regular = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    private static final PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
    private PDPageContentStream cs;
    private float y;
    private float[] edges;   // the current table's column edges (null outside a table)
    private String align;    // per column: L or R
    private String[] head;   // the current table's header, repeated on each new page

    /** Dispatches /print/{what}/...; p starts at {what}. */
    static byte[] print(BackEndServer db, List<String> p) throws Exception {
        String what = p.get(0);
        BackEndServer.Kind k = BackEndServer.KINDS.get(what);
        if (k != null && p.size() == 2) return new Prints().document(db, k, BackEndServer.num(p, 1));
        if (what.equals("customer_invoice_report") && p.size() == 5)
            return new Prints().customerReport(db, BackEndServer.num(p, 1), day(p.get(2)), day(p.get(3)), BackEndServer.num(p, 4));
        if (what.equals("expense_report") && p.size() == 4)
            return new Prints().expenseReport(db, day(p.get(1)), day(p.get(2)), BackEndServer.num(p, 3));
        throw new BackEndServer.HttpError(HTTP_NOT_FOUND, "Not found");
    }

    // ---- the documents ----

    private byte[] document(BackEndServer db, BackEndServer.Kind k, int id) throws Exception {
        List<Map<String, Object>> rows = db.query(k.detailSql(), id);
        if (rows.isEmpty()) throw new BackEndServer.HttpError(HTTP_NOT_FOUND, k.table + " " + id + " not found");
        Map<String, Object> h = rows.get(0);
        Map<String, Object> cu = one(db, "customer", h.get("customer_id"));
        heading(one(db, "company", h.get("company_id")), k.invoice ? "INVOICE" : "PROFORMA INVOICE");
        line(bold, "No: " + s(h.get("year_details")) + "/" + s(h.get("invoice_number"))
                + "        Date: " + dmy(h.get("invoice_date")));
        if (!s(h.get("dc_number")).isEmpty() || h.get("dc_date") != null)
            line(regular, "DC No: " + s(h.get("dc_number"))
                    + (h.get("dc_date") == null ? "" : "        DC Date: " + dmy(h.get("dc_date"))));
        if (!s(h.get("order_reference")).isEmpty()) line(regular, "Order Reference: " + s(h.get("order_reference")));
        if (!s(h.get("transport_mode")).isEmpty()) line(regular, "Transport: " + s(h.get("transport_mode")));
        gap();
        line(bold, "Bill To: " + s(cu.get("customer_name")));
        paragraph(s(cu.get("billing_address")));
        line(regular, "State: " + s(cu.get("state")) + "        GSTIN: " + s(cu.get("gstin")));
        gap();
        table(new float[] {LEFT, 62, 200, 232, 287, 342, 392, 442, 492, RIGHT}, "LLRRRRRRR",
                "#", "Product", "Qty", "Price", "Discount", "CGST", "SGST", "IGST", "Net Amount");
        int n = 0;
        for (Map<String, Object> r : rows) {
            if (r.get("product_id") == null) continue; // a header without lines
            row(regular, String.valueOf(++n), s(r.get("product_name")), s(r.get("product_qty")),
                    money(r.get("product_price")), money(r.get("discount_amount")), money(r.get("cgst")),
                    money(r.get("sgst")), money(r.get("igst")), money(r.get("net_amount")));
        }
        endTable();
        String[][] totals = {{"Amount", "total_amount"}, {"CGST", "total_cgst"}, {"SGST", "total_sgst"},
                {"IGST", "total_igst"}, {"Round Off", "round_amount"}, {"Net Total", "total_net"}};
        table(new float[] {355, 455, RIGHT}, "LR");
        for (String[] t : totals) row(t[0].equals("Net Total") ? bold : regular, t[0], money(h.get(t[1])));
        endTable();
        paragraph("Amount in words: " + s(h.get("amount_words")));
        if (!s(h.get("invoice_remarks")).isEmpty()) paragraph("Remarks: " + s(h.get("invoice_remarks")));
        return finish();
    }

    private byte[] customerReport(BackEndServer db, int customerId, LocalDate from, LocalDate to, int companyId)
            throws Exception {
        Map<String, Object> co = one(db, "company", companyId);
        String who = customerId == 0 ? "All customers" : s(one(db, "customer", customerId).get("customer_name"));
        String sql = "SELECT i.invoice_date, y.year_details, i.invoice_number, c.customer_name, i.total_net,"
                + " i.amount_received FROM invoice i LEFT JOIN financial_year y ON y.year_id = i.year_id"
                + " LEFT JOIN customer c ON c.customer_id = i.customer_id"
                + " WHERE i.company_id = ? AND i.invoice_date BETWEEN ? AND ?"
                + (customerId == 0 ? "" : " AND i.customer_id = ?") + " ORDER BY i.invoice_date, i.invoice_id";
        List<Map<String, Object>> rows = customerId == 0 ? db.query(sql, companyId, from, to)
                : db.query(sql, companyId, from, to, customerId);
        heading(co, "CUSTOMER INVOICE REPORT");
        line(regular, "Customer: " + who + "        Period: " + from.format(DMY) + " to " + to.format(DMY));
        gap();
        table(new float[] {LEFT, 105, 190, 355, 420, 487, RIGHT}, "LLLRRR",
                "Date", "Invoice No", "Customer", "Total", "Received", "Pending");
        BigDecimal total = BigDecimal.ZERO, received = BigDecimal.ZERO;
        for (Map<String, Object> r : rows) {
            BigDecimal net = dec(r.get("total_net")), got = dec(r.get("amount_received"));
            total = total.add(net);
            received = received.add(got);
            row(regular, dmy(r.get("invoice_date")), s(r.get("year_details")) + "/" + s(r.get("invoice_number")),
                    s(r.get("customer_name")), money(net), money(got), money(net.subtract(got)));
        }
        row(bold, "Total", rows.size() + " invoice(s)", "", money(total), money(received),
                money(total.subtract(received)));
        endTable();
        return finish();
    }

    private byte[] expenseReport(BackEndServer db, LocalDate from, LocalDate to, int companyId) throws Exception {
        Map<String, Object> co = one(db, "company", companyId);
        List<Map<String, Object>> rows = db.query("SELECT e.expense_date, t.expense_type, v.vendor_name,"
                + " e.expense_amount, e.gst_amount FROM expense e"
                + " LEFT JOIN expense_type t ON t.expense_type_id = e.expense_type_id"
                + " LEFT JOIN vendor v ON v.vendor_id = e.vendor_id"
                + " WHERE e.company_id = ? AND e.expense_date BETWEEN ? AND ?"
                + " ORDER BY e.expense_date, e.expense_id", companyId, from, to);
        heading(co, "EXPENSE REPORT");
        line(regular, "Period: " + from.format(DMY) + " to " + to.format(DMY));
        gap();
        table(new float[] {LEFT, 105, 240, 405, 480, RIGHT}, "LLLRR", "Date", "Type", "Vendor", "Amount", "GST Amount");
        BigDecimal amount = BigDecimal.ZERO, gst = BigDecimal.ZERO;
        for (Map<String, Object> r : rows) {
            amount = amount.add(dec(r.get("expense_amount")));
            gst = gst.add(dec(r.get("gst_amount")));
            row(regular, dmy(r.get("expense_date")), s(r.get("expense_type")), s(r.get("vendor_name")),
                    money(r.get("expense_amount")), money(r.get("gst_amount")));
        }
        row(bold, "Total", rows.size() + " expense(s)", "", money(amount), money(gst));
        endTable();
        return finish();
    }

    /** The company block and the centred title, on the first page. */
    private void heading(Map<String, Object> co, String title) throws IOException {
        newPage();
        write(LEFT, y, s(co.get("company_name")), bold, 15);
        y -= 18;
        paragraph(s(co.get("company_address")));
        line(regular, "Phone: " + s(co.get("company_mobile")) + "        Email: " + s(co.get("email")));
        line(regular, "GSTIN: " + s(co.get("gst_no")));
        rule();
        String t = clean(title, bold);
        write((LEFT + RIGHT - width(t, bold, 13)) / 2, y - 4, t, bold, 13);
        y -= 24;
    }

    // ---- layout ----

    private void newPage() throws IOException {
        if (cs != null) cs.close();
        PDPage page = new PDPage(PDRectangle.A4);
        doc.addPage(page);
        cs = new PDPageContentStream(doc, page);
        y = TOP;
        if (edges != null && head != null) row(bold, head);
    }

    /** Makes room for h points, starting a new page when the cursor would pass the bottom margin. */
    private void need(float h) throws IOException {
        if (y - h < BOTTOM) newPage();
    }

    private void line(PDType1Font f, String text) throws IOException {
        need(LEAD);
        write(LEFT, y, clean(text, f), f, SIZE);
        y -= LEAD;
    }

    /** Text wrapped to the page width, keeping its own line breaks. */
    private void paragraph(String text) throws IOException {
        for (String para : text.split("\\r?\\n|\\r"))
            for (String l : wrap(clean(para, regular), RIGHT - LEFT)) line(regular, l);
    }

    private void gap() { y -= LEAD / 2; }

    private void rule() throws IOException {
        cs.moveTo(LEFT, y + LEAD - 4);
        cs.lineTo(RIGHT, y + LEAD - 4);
        cs.stroke();
        gap();
    }

    private void table(float[] columnEdges, String alignment, String... header) throws IOException {
        need(3 * LEAD); // the header and a first row stay together
        edges = columnEdges;
        align = alignment;
        head = header.length > 0 ? header : null;
        if (head != null) row(bold, head);
    }

    private void endTable() {
        edges = null;
        head = null;
        gap();
    }

    /** One table row: each cell cut to its column and aligned left or right. */
    private void row(PDType1Font f, String... cells) throws IOException {
        need(LEAD);
        for (int i = 0; i < cells.length; i++) {
            float w = edges[i + 1] - edges[i] - 4;
            String t = clean(cells[i], f);
            while (!t.isEmpty() && width(t, f, SIZE) > w) t = t.substring(0, t.length() - 1);
            float x = align.charAt(i) == 'R' ? edges[i + 1] - 2 - width(t, f, SIZE) : edges[i] + 2;
            write(x, y, t, f, SIZE);
        }
        boolean header = cells == head;
        y -= LEAD;
        if (header) rule();
    }

    private void write(float x, float atY, String text, PDType1Font f, float size) throws IOException {
        if (text.isEmpty()) return;
        cs.beginText();
        cs.setFont(f, size);
        cs.newLineAtOffset(x, atY);
        cs.showText(text);
        cs.endText();
    }

    /** Splits one paragraph into lines no wider than w. */
    private List<String> wrap(String text, float w) throws IOException {
        List<String> out = new ArrayList<String>();
        StringBuilder cur = new StringBuilder();
        for (String word : text.trim().split(" +")) {
            String next = cur.length() == 0 ? word : cur + " " + word;
            if (cur.length() > 0 && width(next, regular, SIZE) > w) {
                out.add(cur.toString());
                cur = new StringBuilder(word);
            } else {
                cur = new StringBuilder(next);
            }
        }
        if (cur.length() > 0) out.add(cur.toString());
        return out;
    }

    private float width(String text, PDType1Font f, float size) throws IOException {
        return f.getStringWidth(text) / 1000 * size;
    }

    /** Control characters become spaces; every other character the font cannot encode becomes '?'. */
    private static String clean(String text, PDType1Font f) {
        StringBuilder sb = new StringBuilder();
        text.codePoints().forEach(cp -> {
            String c = cp < 32 ? " " : new String(Character.toChars(cp));
            try {
                f.encode(c);
                sb.append(c);
            } catch (IllegalArgumentException | IOException e) {
                sb.append('?');
            }
        });
        return sb.toString();
    }

    private byte[] finish() throws IOException {
        try {
            cs.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        } finally {
            doc.close();
        }
    }

    // ---- values ----

    private static Map<String, Object> one(BackEndServer db, String table, Object id) throws SQLException {
        List<Map<String, Object>> r = db.query("SELECT * FROM " + table + " WHERE " + table + "_id = ?", id);
        if (r.isEmpty()) throw new BackEndServer.HttpError(HTTP_NOT_FOUND, table + " " + id + " not found");
        return r.get(0);
    }

    private static String s(Object v) { return v == null ? "" : v.toString(); }

    private static BigDecimal dec(Object v) { return v == null ? BigDecimal.ZERO : new BigDecimal(v.toString()); }

    private static String money(Object v) {
        return v == null ? "" : dec(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String dmy(Object v) { return v == null ? "" : LocalDate.parse(v.toString()).format(DMY); }

    private static LocalDate day(String s) {
        try {
            return BackEndServer.date(s);
        } catch (RuntimeException e) {
            throw new BackEndServer.HttpError(HTTP_BAD_REQUEST, "Bad date: " + s);
        }
    }
}
