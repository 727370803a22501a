/*
 * STAND-IN: not the real POS server. A small replacement for the POS REST server that the app's
 * PostService talks to, with every endpoint that the app calls (verb, path, Authorization
 * header and JSON body as Retrofit sends them). It listens on 127.0.0.1 only; PosStore holds the
 * data and the rules.
 *
 * Built with the tests, not the app. Run:
 * mvn -q test-compile exec:java -Dexec.mainClass=posserver.PosServer -Dexec.classpathScope=test -Dexec.args=8080
 */
package posserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import posserver.PosStore.PosException;

import hr.taltalix.pos.domain.commons.AddressPayment;
import hr.taltalix.pos.domain.commons.AgencyPayment;
import hr.taltalix.pos.domain.commons.CardPayment;
import hr.taltalix.pos.domain.commons.CashPayment;
import hr.taltalix.pos.domain.commons.Comment;
import hr.taltalix.pos.domain.commons.GenericStringFilter;
import hr.taltalix.pos.domain.commons.GuestPayment;
import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.OperaGuest;
import hr.taltalix.pos.domain.commons.OperaPayment;
import hr.taltalix.pos.domain.commons.OrderTable;
import hr.taltalix.pos.domain.commons.PaycardOperaGuestFilter;
import hr.taltalix.pos.domain.commons.PingStatus;
import hr.taltalix.pos.domain.commons.PriceList;
import hr.taltalix.pos.domain.commons.Printer;
import hr.taltalix.pos.domain.commons.ProductFilter;
import hr.taltalix.pos.domain.commons.TrackDataStringWrapper;
import hr.taltalix.pos.domain.commons.UserLogin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PosServer {

    public static final int DEFAULT_PORT = 8080;
    public static final String PROTO_VERSION = "1.2";
    public static final String VERSION = "1.0-stand-in";

    private final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .create();
    private final List<Route> routes = new ArrayList<Route>();
    private final PosStore store;
    private final HttpServer httpServer;

    /** What one endpoint does with the path variables, the auth header and the body. */
    private interface Action {
        Object run(Request request);
    }

    private static class Route {
        final String method;
        final Pattern path;
        final boolean authorized;
        final Action action;

        Route(String method, String path, boolean authorized, Action action) {
            this.method = method;
            this.path = Pattern.compile(path.replaceAll("\\{\\w+\\}", "(\\\\d+)"));
            this.authorized = authorized;
            this.action = action;
        }
    }

    private class Request {
        final Matcher matcher;
        final String body;
        final String authorization;
        final PosStore.Session session;

        Request(Matcher matcher, String body, String authorization, PosStore.Session session) {
            this.matcher = matcher;
            this.body = body;
            this.authorization = authorization;
            this.session = session;
        }

        Long id(int group) {
            return Long.valueOf(matcher.group(group));
        }

        <T> T body(Class<T> type) {
            final T value = gson.fromJson(body, type);
            if (value == null) {
                throw new PosException(400, "The request has no body.");
            }
            return value;
        }
    }

    /** The answer to a login: the auth value travels in the response header "basic". */
    private static class LoginAnswer {
        final String token;

        LoginAnswer(String token) {
            this.token = token;
        }
    }

    private PosServer(int port) throws IOException {
        final InputStream data = PosServer.class.getResourceAsStream("pos-data.json");
        store = gson.fromJson(new InputStreamReader(data, StandardCharsets.UTF_8), PosStore.class);
        store.init();
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", this::handle);
        declareRoutes();
    }

    /** Starts a server on the port; port 0 takes a free one. */
    public static PosServer start(int port) throws IOException {
        final PosServer server = new PosServer(port);
        server.httpServer.start();
        return server;
    }

    public void stop() {
        httpServer.stop(0);
    }

    /** The address to type into the app's configuration screen. */
    public String address() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final PosServer server = start(port);
        System.out.println("POS server stand-in listening on " + server.address());
        System.out.println("Type " + server.address() + " into the app's configuration screen as the server address.");
    }

    private void route(String method, String path, boolean authorized, Action action) {
        routes.add(new Route(method, path, authorized, action));
    }

    private void declareRoutes() {
        route("POST", "/auth/login", false, r -> new LoginAnswer(store.login(r.body(UserLogin.class))));
        route("POST", "/auth/logout", true, r -> store.logout(r.authorization));
        route("GET", "/info/ping", false, r -> new PingStatus(address(), VERSION, "in-memory"));

        route("POST", "/orders", true, r -> store.createOrder(r.session));
        route("GET", "/orders", true, r -> store.orders());
        route("GET", "/orders/{id}", true, r -> store.order(r.id(1)));
        route("POST", "/orders/{id}", true, r -> store.order(r.id(1)));
        route("DELETE", "/orders/{id}", true, r -> store.cancelOrder(r.id(1)));
        route("PUT", "/orders/{id}/items", true, r -> store.putItem(r.id(1), r.body(LineItem.class)));
        route("DELETE", "/orders/{id}/items/{item}", true, r -> store.deleteItem(r.id(1), r.id(2)));
        route("PUT", "/orders/{id}/items/{item}/quantity", true, r -> store.changeQuantity(r.id(1), r.id(2), r.body(LineItem.class)));
        route("PUT", "/orders/{id}/items/{item}/comment", true, r -> store.changeComment(r.id(1), r.id(2), r.body(Comment.class)));
        route("PUT", "/orders/{id}/tables", true, r -> store.putTable(r.id(1), r.body(OrderTable.class)));
        route("GET", "/orders/{id}/price_lists", true, r -> {
            store.order(r.id(1));
            return store.priceLists();
        });
        route("PUT", "/orders/{id}/price_lists", true, r -> store.changePriceList(r.id(1), r.body(PriceList.class)));
        route("GET", "/orders/{id}/payments", true, r -> {
            store.order(r.id(1));
            return store.payments();
        });
        route("POST", "/orders/{id}/cash_payments", true, r -> store.cashPayment(r.id(1), r.body(CashPayment.class)));
        route("POST", "/orders/{id}/card_payments", true, r -> store.cardPayment(r.id(1), r.body(CardPayment.class)));
        route("POST", "/orders/{id}/paycard_payments", true, r -> store.paycardPayment(r.id(1), r.body(TrackDataStringWrapper.class)));
        route("POST", "/orders/{id}/opera_payments", true, r -> store.operaPayment(r.id(1), r.body(OperaPayment.class)));
        route("POST", "/orders/{id}/address_payments", true, r -> store.addressPayment(r.id(1), r.body(AddressPayment.class)));
        route("POST", "/orders/{id}/agency_payments", true, r -> store.agencyPayment(r.id(1), r.body(AgencyPayment.class)));
        route("POST", "/orders/{id}/guest_payments", true, r -> store.guestPayment(r.id(1), r.body(GuestPayment.class)));
        route("POST", "/orders/{id}/quick_payments", true, r -> store.payInCash(r.id(1)));

        route("GET", "/receipts", true, r -> store.receipts());
        route("DELETE", "/receipts/{id}", true, r -> store.cancelReceipt(r.id(1)));

        route("POST", "/price_lists/{id}/products/searches", true, r -> store.products(r.id(1), r.body(ProductFilter.class)));
        route("GET", "/price_lists/{id}/products/groups", true, r -> store.productGroups(r.id(1)));

        route("GET", "/configuration/printers", true, r -> store.printers());
        route("PUT", "/configuration/printers", true, r -> store.selectPrinter(r.session, r.body(Printer.class)));

        route("GET", "/info/customers", false, r -> store.customers());
        route("GET", "/info/comments", true, r -> store.comments());
        route("POST", "/info/comments", true, r -> store.addComment(r.body(Comment.class)));
        route("GET", "/info/organizational_units", false, r -> store.units());
        route("GET", "/info/organizational_units/{id}/arrangements", false, r -> store.arrangements(r.id(1)));
        route("POST", "/info/organizational_units/{id}/addresses/searches", true, r -> store.addresses(r.id(1), r.body(GenericStringFilter.class)));
        route("POST", "/info/organizational_units/{id}/agencies/searches", true, r -> store.agencies(r.id(1), r.body(GenericStringFilter.class)));
        route("POST", "/info/organizational_units/{id}/opera_guests/searches", true, r -> store.operaGuests(r.id(1), r.body(OperaGuest.class)));
        route("POST", "/info/organizational_units/{id}/opera_guests/paycard_searches", true, r -> store.paycardGuest(r.id(1), r.body(PaycardOperaGuestFilter.class)));
        route("GET", "/info/accommodation_facilities", false, r -> store.facilities());
        route("POST", "/info/accommodation_facilities/{id}/units/searches", true, r -> store.facilityUnits(r.id(1), r.body(GenericStringFilter.class)));
        route("POST", "/info/accommodation_facilities/{id}/units/{unit}/guests/searches", true, r -> store.guests(r.id(1), r.id(2), r.body(GenericStringFilter.class)));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = dispatch(exchange);
            if (answer instanceof LoginAnswer) {
                exchange.getResponseHeaders().add("basic", ((LoginAnswer) answer).token);
                answer = new Message(200, "Cashier logged in.", null);
            }
        } catch (PosException e) {
            status = e.status;
            answer = new Message(e.status, e.getMessage(), null);
        } catch (RuntimeException e) {
            status = 400;
            answer = new Message(400, "Bad request: " + e, null);
        }
        final byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.getResponseHeaders().add("post-proto-version", PROTO_VERSION);
        exchange.sendResponseHeaders(status, body.length);
        final OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object dispatch(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        final String method = exchange.getRequestMethod();
        boolean pathKnown = false;
        for (Route route : routes) {
            final Matcher matcher = route.path.matcher(path);
            if (!matcher.matches()) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals(method)) {
                final String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                final PosStore.Session session = route.authorized ? store.session(authorization) : null;
                return route.action.run(new Request(matcher, read(exchange.getRequestBody()), authorization, session));
            }
        }
        throw new PosException(pathKnown ? 405 : 404, method + " " + path + " is not served.");
    }

    private static String read(InputStream in) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
