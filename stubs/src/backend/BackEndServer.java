// Stand-in for the invoicing app's real web back end, for development and tests only:
// the JSON API on the JDK's HttpServer over an H2 database (PDFs in Prints).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_INTERNAL_ERROR;
import static java.net.HttpURLConnection.HTTP_NOT_FOUND;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;

/**
 * Routes: /api/... (JSON) and /print/... (PDF). Usage: java backend.BackEndServer [port] [jdbcUrl]
 */
public class BackEndServer {
    static final String DEFAULT_URL = "jdbc:h2:mem:invoice;DB_CLOSE_DELAY=-1";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** A whitelisted table: its id column, its writable columns ("name:type", type S text, I int,
     *  D decimal, T date; no type = text) and the SELECT (alias e) its GETs use. */
    static final class Table {
        final String name, id, select, order;
        final Map<String, Character> cols;
        Table(String name, String spec, String select, String order) {
            this.name = name; this.id = name + "_id"; this.cols = cols(spec);
            this.select = select != null ? select : "SELECT * FROM " + name + " e";
            this.order = order != null ? order : "e." + id;
        }
    }

    static final Map<String, Table> TABLES = new LinkedHashMap<String, Table>();
    static {
        TABLES.put("company", new Table("company", "company_name,company_address,company_mobile,email,gst_no,"
                + "acc_no,ifsc_no,branch_details", null, null));
        TABLES.put("customer", new Table("customer", "customer_name,contact_person,phone_number,mobile_number,"
                + "email_id,billing_address,shipping_address,state,gstin,pan", null, null));
        TABLES.put("product", new Table("product", "product_name,product_hsn,product_uom,product_price:D,gst:D,"
                + "sgst:D,cgst:D,igst:D,remarks", null, null));
        TABLES.put("vendor", new Table("vendor", "vendor_name,contact_person,mobile_number,gstin,state", null, null));
        TABLES.put("expense_type", new Table("expense_type", "expense_type", null, null));
        TABLES.put("expense", new Table("expense", "company_id:I,expense_date:T,expense_type_id:I,expense_amount:D,"
                + "vendor_id:I,gst_amount:D,payment_type,remarks",
                "SELECT e.expense_id, e.company_id, e.expense_date, e.expense_type_id, t.expense_type,"
                + " e.expense_amount, COALESCE(e.vendor_id, 0) AS vendor_id, COALESCE(v.vendor_name, '') AS vendor_name,"
                + " e.gst_amount, e.payment_type, e.remarks FROM expense e"
                + " LEFT JOIN expense_type t ON t.expense_type_id = e.expense_type_id"
                + " LEFT JOIN vendor v ON v.vendor_id = e.vendor_id",
                "e.expense_date, e.expense_id"));
    }

    /** Proforma (performa_invoice) and invoice: a header table K plus its lines table K_details. */
    static final class Kind {
        final String table, id, lines, lineId;
        final boolean invoice;
        final Map<String, Character> header, line = cols("product_id:I,product_qty:I,product_price:D,discount:D,"
                + "discount_amount:D,cgst:D,sgst:D,igst:D,net_amount:D,product_remarks");
        Kind(String table, boolean invoice) {
            this.table = table; this.id = table + "_id"; this.lines = table + "_details";
            this.lineId = lines + "_id"; this.invoice = invoice;
            this.header = cols("year_id:I,company_id:I,customer_id:I,invoice_number:I,invoice_date:T,dc_number,"
                    + "dc_date:T,order_reference,transport_mode,invoice_remarks,total_amount:D,total_cgst:D,"
                    + "total_sgst:D,total_igst:D,round_amount:D,total_net:D,amount_words"
                    + (invoice ? ",amount_received:D,payment_status:I" : ""));
        }
        String extra() { return invoice ? ", k.amount_received, k.payment_status" : ""; }
        /** The list rows of one company (optionally only unpaid ones). */
        String listSql(boolean pending) {
            return "SELECT k." + id + ", k.invoice_date, y.year_details, k.invoice_number, c.customer_name, k.total_net"
                    + extra() + " FROM " + table + " k"
                    + " LEFT JOIN financial_year y ON y.year_id = k.year_id"
                    + " LEFT JOIN customer c ON c.customer_id = k.customer_id"
                    + " WHERE k.company_id = ?" + (pending ? " AND k.payment_status = 0" : "") + " ORDER BY k." + id;
        }
        /** One row per line, the header fields repeated on each (a header without lines gives one row). */
        String detailSql() {
            StringBuilder sb = new StringBuilder("SELECT k." + id);
            for (String c : header.keySet()) sb.append(", k.").append(c);
            sb.append(", y.year_details, co.company_name, c.customer_name, c.state, p.product_name");
            for (String c : line.keySet()) sb.append(", d.").append(c);
            return sb.append(" FROM ").append(table).append(" k")
                    .append(" LEFT JOIN financial_year y ON y.year_id = k.year_id")
                    .append(" LEFT JOIN company co ON co.company_id = k.company_id")
                    .append(" LEFT JOIN customer c ON c.customer_id = k.customer_id")
                    .append(" LEFT JOIN ").append(lines).append(" d ON d.").append(id).append(" = k.").append(id)
                    .append(" LEFT JOIN product p ON p.product_id = d.product_id")
                    .append(" WHERE k.").append(id).append(" = ? ORDER BY d.").append(lineId).toString();
        }
    }

    static final Map<String, Kind> KINDS = new LinkedHashMap<String, Kind>();
    static {
        KINDS.put("performa_invoice", new Kind("performa_invoice", false));
        KINDS.put("invoice", new Kind("invoice", true));
    }
    static final Map<String, Character> PAYMENT = cols("payment_date:T,payment_amount:D,payment_remarks");
    static final Map<String, Character> PAYMENT_STATE = cols("amount_received:D,payment_status:I");

    /** A failure answered as {"message": ...} with the given status. */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Connection conn; // one connection, every use synchronized on it
    private final String url;

    private BackEndServer(int port, String url) throws Exception {
        this.url = url;
        conn = DriverManager.getConnection(url);
        runScript("/backend/schema.sql");
        runScript("/backend/seed.sql");
        conn.setAutoCommit(false);
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static BackEndServer start(int port) throws Exception { return start(port, DEFAULT_URL); }

    public static BackEndServer start(int port, String jdbcUrl) throws Exception {
        return new BackEndServer(port, jdbcUrl);
    }

    public int port() { return http.getAddress().getPort(); }

    /** Stops HTTP and closes the database (an in-memory one is dropped, so the next start is fresh). */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (conn) {
            try {
                if (url.startsWith("jdbc:h2:mem:")) conn.createStatement().execute("SHUTDOWN");
                conn.close();
            } catch (SQLException ignored) {
                // already closed
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        BackEndServer s = start(port, args.length > 1 ? args[1] : DEFAULT_URL);
        System.out.println("Back-end stand-in listening on http://127.0.0.1:" + s.port() + "/api/ and /print/");
    }

    private void runScript(String resource) throws Exception {
        InputStream in = BackEndServer.class.getResourceAsStream(resource);
        if (in == null) throw new IllegalStateException("missing class path resource " + resource);
        String text = new String(readAll(in), StandardCharsets.UTF_8).replaceAll("(?m)^\\s*--.*$", "");
        try (Statement st = conn.createStatement()) {
            for (String sql : text.split("(?m);\\s*$")) if (!sql.trim().isEmpty()) st.execute(sql);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        int status = HTTP_OK;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            List<String> seg = new ArrayList<String>();
            for (String s : ex.getRequestURI().getPath().split("/")) if (!s.isEmpty()) seg.add(s);
            String method = ex.getRequestMethod().toUpperCase();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Object result;
            synchronized (conn) {
                try {
                    result = route(method, seg, body);
                    conn.commit();
                } catch (Exception e) {
                    conn.rollback();
                    throw e;
                }
            }
            if (result instanceof byte[]) {
                out = (byte[]) result;
                type = "application/pdf";
            } else {
                out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (HttpError e) {
            status = e.status;
            out = message(e.getMessage());
        } catch (JsonParseException | IllegalStateException | ClassCastException e) {
            status = HTTP_BAD_REQUEST;
            out = message("Bad request body: " + String.valueOf(e.getMessage()).split("\n")[0]);
        } catch (Exception e) {
            status = HTTP_INTERNAL_ERROR;
            out = message(String.valueOf(e.getMessage()));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } catch (Exception ignored) {
            // client went away
        } finally {
            ex.close();
        }
    }

    private static byte[] message(String text) {
        return GSON.toJson(Collections.singletonMap("message", text)).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, Object> saved(String message, Object id) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("message", message);
        m.put("id", id);
        return m;
    }

    /** True when the method matches and the path segments match the pattern ("#" = an integer). */
    private static boolean is(String method, List<String> seg, String m, String... pattern) {
        if (!method.equals(m) || seg.size() != pattern.length) return false;
        for (int i = 0; i < pattern.length; i++) {
            String p = pattern[i], s = seg.get(i);
            if (p.equals("#") ? !s.matches("-?\\d+") : !p.equals("*") && !p.equals(s)) return false;
        }
        return true;
    }

    private Object route(String method, List<String> seg, String bodyText) throws Exception {
        if (seg.size() < 2) throw new HttpError(HTTP_NOT_FOUND, "Not found");
        String root = seg.get(0), e = seg.get(1);
        if (root.equals("print")) return Prints.print(this, seg.subList(1, seg.size()));
        if (!root.equals("api")) throw new HttpError(HTTP_NOT_FOUND, "Not found");
        List<String> p = seg.subList(1, seg.size());
        Map<String, Object> body = method.equals("POST") || method.equals("PUT") ? parseBody(bodyText) : null;

        if (is(method, p, "POST", "login")) {
            List<Map<String, Object>> u = query("SELECT user_name, user_role FROM app_user"
                    + " WHERE user_id = ? AND password = ?", str(body.get("user_id")), str(body.get("password")));
            if (u.isEmpty()) throw new HttpError(HTTP_UNAUTHORIZED, "Invalid User Id or Password");
            return u.get(0);
        }
        if (is(method, p, "GET", "year"))
            return query("SELECT year_id, year_details FROM financial_year ORDER BY year_id");

        Table t = TABLES.get(e);
        if (t != null) {
            if (is(method, p, "GET", "*")) return query(t.select + " ORDER BY " + t.order);
            if (is(method, p, "GET", "*", "#")) return query(t.select + " WHERE e." + t.id + " = ?", num(p, 1));
            if (is(method, p, "GET", "expense", "company", "#"))
                return query(t.select + " WHERE e.company_id = ? ORDER BY " + t.order, num(p, 2));
            if (is(method, p, "POST", "*")) return saved("Saved", insert(t.name, pick(body, t.cols)));
            if (is(method, p, "PUT", "*", "#")) {
                update(t.name, t.id, num(p, 1), pick(body, t.cols));
                return saved("Updated", num(p, 1));
            }
        }
        Kind k = KINDS.get(e);
        if (k != null) {
            if (is(method, p, "GET", "*", "company", "#")) return query(k.listSql(false), num(p, 2));
            if (is(method, p, "GET", "invoice", "pending", "#")) return query(k.listSql(true), num(p, 2));
            if (is(method, p, "GET", "*", "number", "#", "#"))
                return lastNumber(k, num(p, 2), num(p, 3));
            if (is(method, p, "GET", "*", "#")) return query(k.detailSql(), num(p, 1));
            if (is(method, p, "POST", "*")) return saved("Saved", saveDocument(k, null, body));
            if (is(method, p, "PUT", "*", "#")) return saved("Updated", saveDocument(k, num(p, 1), body));
            if (is(method, p, "POST", "invoice", "from_performa", "#")) return fromProforma(num(p, 2));
            if (is(method, p, "POST", "invoice", "#", "payment")) return payment(num(p, 1), body);
        }
        throw new HttpError(HTTP_NOT_FOUND, "Not found: " + method + " /" + String.join("/", seg));
    }

    // ---- proformas and invoices ----

    /** Inserts (id == null) or updates a header with the present columns, then writes its lines. */
    private int saveDocument(Kind k, Integer id, Map<String, Object> body) throws SQLException {
        Map<String, Object> head = pick(body, k.header);
        if (id == null) {
            if (head.get("invoice_number") == null)
                head.put("invoice_number", lastNumber(k, head.get("year_id"), head.get("company_id")) + 1);
            id = insert(k.table, head);
        } else {
            update(k.table, k.id, id, head);
        }
        Object lines = body.get("invoice_details");
        if (lines instanceof String) lines = GSON.fromJson((String) lines, List.class); // sent as JSON text
        if (lines != null) {
            exec("DELETE FROM " + k.lines + " WHERE " + k.id + " = ?", id);
            for (Object line : (List<?>) lines) {
                @SuppressWarnings("unchecked")
                Map<String, Object> values = pick((Map<String, Object>) line, k.line);
                values.put(k.id, id);
                insert(k.lines, values);
            }
        }
        return id;
    }

    /** The last number used in the year and company, 0 before the first. */
    private int lastNumber(Kind k, Object yearId, Object companyId) throws SQLException {
        return ((Number) query("SELECT COALESCE(MAX(invoice_number), 0) AS n FROM " + k.table
                + " WHERE year_id = ? AND company_id = ?", yearId, companyId).get(0).get("n")).intValue();
    }

    /** Copies a proforma (header fields, totals and lines) into a new invoice dated today. */
    private Map<String, Object> fromProforma(int proformaId) throws SQLException {
        Kind pk = KINDS.get("performa_invoice"), ik = KINDS.get("invoice");
        List<Map<String, Object>> src = query("SELECT p.year_id, p.company_id, y.year_details FROM performa_invoice p"
                + " LEFT JOIN financial_year y ON y.year_id = p.year_id WHERE p.performa_invoice_id = ?", proformaId);
        if (src.isEmpty()) throw new HttpError(HTTP_NOT_FOUND, "Proforma invoice " + proformaId + " not found");
        Map<String, Object> s = src.get(0);
        int number = lastNumber(ik, s.get("year_id"), s.get("company_id")) + 1;
        List<String> copy = new ArrayList<String>(pk.header.keySet());
        copy.remove("invoice_number");
        copy.remove("invoice_date");
        String cols = String.join(", ", copy);
        int id = insertSql("INSERT INTO invoice (" + cols + ", invoice_number, invoice_date) SELECT " + cols
                + ", CAST(? AS INT), CAST(? AS DATE) FROM performa_invoice WHERE performa_invoice_id = ?",
                number, LocalDate.now(), proformaId);
        String lineCols = String.join(", ", pk.line.keySet());
        exec("INSERT INTO invoice_details (invoice_id, " + lineCols + ") SELECT CAST(? AS INT), " + lineCols
                + " FROM performa_invoice_details WHERE performa_invoice_id = ? ORDER BY performa_invoice_details_id",
                id, proformaId);
        return saved("Invoice " + s.get("year_details") + "/" + number + " created", id);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> payment(int invoiceId, Map<String, Object> body) throws SQLException {
        if (query("SELECT invoice_id FROM invoice WHERE invoice_id = ?", invoiceId).isEmpty())
            throw new HttpError(HTTP_NOT_FOUND, "Invoice " + invoiceId + " not found");
        Map<String, Object> pay = pick((Map<String, Object>) body.get("payment"), PAYMENT);
        pay.put("invoice_id", invoiceId);
        int id = insert("payment", pay);
        update("invoice", "invoice_id", invoiceId, pick((Map<String, Object>) body.get("invoice"), PAYMENT_STATE));
        return saved("Payment saved", id);
    }

    // ---- database helpers (values always as parameters; names only from the whitelists above) ----

    /** Runs a query; values come out JSON-ready (see out()). Column names in lower case. */
    List<Map<String, Object>> query(String sql, Object... params) throws SQLException {
        synchronized (conn) {
            try (PreparedStatement ps = prepare(sql, false, params); ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    for (int i = 1; i <= md.getColumnCount(); i++)
                        row.put(md.getColumnLabel(i).toLowerCase(Locale.ROOT), out(rs.getObject(i)));
                    rows.add(row);
                }
                return rows;
            }
        }
    }

    private int exec(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(sql, false, params)) { return ps.executeUpdate(); }
    }

    private int insertSql(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(sql, true, params)) {
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                if (!keys.next()) throw new SQLException("no generated key");
                return keys.getInt(1);
            }
        }
    }

    private int insert(String table, Map<String, Object> values) throws SQLException {
        if (values.isEmpty()) return insertSql("INSERT INTO " + table + " DEFAULT VALUES");
        return insertSql("INSERT INTO " + table + " (" + String.join(", ", values.keySet()) + ") VALUES ("
                + String.join(", ", Collections.nCopies(values.size(), "?")) + ")", values.values().toArray());
    }

    private void update(String table, String idCol, int id, Map<String, Object> values) throws SQLException {
        if (query("SELECT " + idCol + " FROM " + table + " WHERE " + idCol + " = ?", id).isEmpty())
            throw new HttpError(HTTP_NOT_FOUND, table + " " + id + " not found");
        if (values.isEmpty()) return;
        List<Object> params = new ArrayList<Object>(values.values());
        params.add(id);
        exec("UPDATE " + table + " SET " + String.join(" = ?, ", values.keySet()) + " = ? WHERE " + idCol + " = ?",
                params.toArray());
    }

    private PreparedStatement prepare(String sql, boolean keys, Object... params) throws SQLException {
        PreparedStatement ps = keys ? conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
                : conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
        return ps;
    }

    // ---- value conversion ----

    static Map<String, Character> cols(String spec) {
        Map<String, Character> m = new LinkedHashMap<String, Character>();
        for (String c : spec.split(",")) {
            String[] nt = c.trim().split(":");
            m.put(nt[0], nt.length > 1 ? nt[1].charAt(0) : 'S');
        }
        return m;
    }

    /** The whitelisted columns present in the body, converted to JDBC values. */
    private static Map<String, Object> pick(Map<String, Object> body, Map<String, Character> cols) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        if (body == null) return m;
        for (Map.Entry<String, Character> c : cols.entrySet())
            if (body.containsKey(c.getKey())) m.put(c.getKey(), in(c.getKey(), body.get(c.getKey()), c.getValue()));
        return m;
    }

    /** JSON value -> JDBC value. Numbers may come as JSON numbers or strings; "" is NULL. */
    private static Object in(String col, Object v, char type) {
        if (type == 'S') {
            if (v instanceof Number) return plain(new BigDecimal(v.toString())).toPlainString(); // 5.0 -> "5"
            return v == null ? null : v.toString();
        }
        String s = v == null ? "" : v.toString().trim();
        if (s.isEmpty() || s.equals("null")) return null;
        try {
            switch (type) {
                case 'I': return new BigDecimal(s).setScale(0, RoundingMode.HALF_UP).intValueExact();
                case 'D': return new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
                default: return date(s);
            }
        } catch (RuntimeException e) {
            throw new HttpError(HTTP_BAD_REQUEST, "Bad value for " + col + ": " + s);
        }
    }

    /** "yyyy-M-d" or "d-M-yyyy" (leading zeros optional): whichever end has four digits is the year. */
    static LocalDate date(String s) {
        String[] p = s.trim().split("[-/]");
        if (p.length != 3) throw new IllegalArgumentException("not a date: " + s);
        return p[0].length() == 4
                ? LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]))
                : LocalDate.of(Integer.parseInt(p[2]), Integer.parseInt(p[1]), Integer.parseInt(p[0]));
    }

    /** JDBC value -> JSON value: decimals without trailing zeros, dates yyyy-MM-dd. */
    private static Object out(Object v) {
        if (v instanceof BigDecimal) return plain((BigDecimal) v);
        if (v instanceof java.sql.Date || v instanceof LocalDate) return v.toString();
        if (v instanceof Long && (Long) v == ((Long) v).intValue()) return ((Long) v).intValue();
        return v;
    }

    static BigDecimal plain(BigDecimal d) {
        d = d.stripTrailingZeros();
        return d.scale() < 0 ? d.setScale(0) : d;
    }

    private static String str(Object v) { return v == null ? null : v.toString(); }

    static int num(List<String> p, int i) {
        try {
            return Integer.parseInt(p.get(i));
        } catch (NumberFormatException e) {
            throw new HttpError(HTTP_BAD_REQUEST, "Bad id: " + p.get(i));
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parseBody(String text) {
        if (text.trim().isEmpty()) return new LinkedHashMap<String, Object>();
        Map<String, Object> m = GSON.fromJson(text, Map.class);
        if (m == null) throw new HttpError(HTTP_BAD_REQUEST, "Bad request body");
        return m;
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }
}
