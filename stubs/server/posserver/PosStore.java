/*
 * STAND-IN: not the real POS server. The data and rules of the small replacement for the POS REST
 * server that PostService talks to. It holds everything in memory, seeded from pos-data.json
 * beside it, and computes order totals with the project's own domain classes.
 */
package posserver;

import hr.taltalix.pos.domain.commons.AccommodationFacility;
import hr.taltalix.pos.domain.commons.AccommodationFacilityUnit;
import hr.taltalix.pos.domain.commons.Address;
import hr.taltalix.pos.domain.commons.AddressPayment;
import hr.taltalix.pos.domain.commons.Agency;
import hr.taltalix.pos.domain.commons.AgencyPayment;
import hr.taltalix.pos.domain.commons.Arrangement;
import hr.taltalix.pos.domain.commons.CardPayment;
import hr.taltalix.pos.domain.commons.CashPayment;
import hr.taltalix.pos.domain.commons.Cashier;
import hr.taltalix.pos.domain.commons.Comment;
import hr.taltalix.pos.domain.commons.Counter;
import hr.taltalix.pos.domain.commons.Customer;
import hr.taltalix.pos.domain.commons.GenericStringFilter;
import hr.taltalix.pos.domain.commons.Guest;
import hr.taltalix.pos.domain.commons.GuestPayment;
import hr.taltalix.pos.domain.commons.LineItem;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.OperaGuest;
import hr.taltalix.pos.domain.commons.OperaPayment;
import hr.taltalix.pos.domain.commons.OrderTable;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.OrganizationalUnit;
import hr.taltalix.pos.domain.commons.PaycardOperaGuestFilter;
import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.PaymentType;
import hr.taltalix.pos.domain.commons.PriceList;
import hr.taltalix.pos.domain.commons.Printer;
import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.ProductFilter;
import hr.taltalix.pos.domain.commons.ProductGroup;
import hr.taltalix.pos.domain.commons.Receipt;
import hr.taltalix.pos.domain.commons.TrackDataStringWrapper;
import hr.taltalix.pos.domain.commons.UserLogin;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.taltalix.pos.domain.commons.value.Quantity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class PosStore {

    /** An error the server answers with: an HTTP status and the reason. */
    static class PosException extends RuntimeException {
        final int status;

        PosException(int status, String details) {
            super(details);
            this.status = status;
        }
    }

    static class PriceListEntry {
        PriceList priceList;
        List<ProductGroup> productGroups;
    }

    static class UnitEntry {
        OrganizationalUnit unit;
        List<OperaGuest> operaGuests;
        /** Paycard track 2 to the id of the Opera guest who holds the card. */
        Map<String, Long> paycards;
    }

    /** A logged-in cashier at a POS. */
    static class Session {
        final Cashier cashier;
        final String posIdentifier;

        Session(Cashier cashier, String posIdentifier) {
            this.cashier = cashier;
            this.posIdentifier = posIdentifier;
        }
    }

    // Seeded from pos-data.json.
    List<Cashier> cashiers;
    List<PriceListEntry> priceLists;
    List<Payment> payments;
    Payment paycardPayment;
    List<Customer> customers;
    List<UnitEntry> organizationalUnits;
    List<AccommodationFacility> accommodationFacilities;
    List<Printer> printers;
    List<Comment> comments;

    // Made while the server runs.
    private transient Map<String, Session> sessions;
    private transient Map<Long, Orders> orders;
    private transient Map<Long, Receipt> receipts;
    private transient Counter orderCounter;
    private transient Counter receiptCounter;
    private transient long nextId;

    void init() {
        sessions = new LinkedHashMap<String, Session>();
        orders = new LinkedHashMap<Long, Orders>();
        receipts = new LinkedHashMap<Long, Receipt>();
        final int year = Calendar.getInstance().get(Calendar.YEAR);
        orderCounter = Counter.create("ORDER_COUNTER", year);
        receiptCounter = Counter.create("RECEIPT_COUNTER", year);
        nextId = 1000;
    }

    private long newId() {
        return nextId++;
    }

    // ---- sessions

    /** Logs in the cashier whose password is given; the answer is the value of the auth header. */
    String login(UserLogin userLogin) {
        if (userLogin == null || userLogin.getPosIdentifier() == null || userLogin.getPosIdentifier().isEmpty()) {
            throw new PosException(400, "POS identifier missing.");
        }
        for (Cashier cashier : cashiers) {
            if (cashier.getPassword().equals(userLogin.getPassword())) {
                final String token = UUID.randomUUID().toString();
                sessions.put(token, new Session(cashier, userLogin.getPosIdentifier()));
                return token;
            }
        }
        throw new PosException(401, "Wrong password.");
    }

    Session session(String authorization) {
        final Session session = authorization == null ? null : sessions.get(authorization);
        if (session == null) {
            throw new PosException(401, "Unauthorized. Send the auth header of a logged-in cashier.");
        }
        return session;
    }

    Message logout(String authorization) {
        final Session session = session(authorization);
        sessions.remove(authorization);
        return new Message(200, "Cashier " + session.cashier.getName() + " logged out.", null);
    }

    // ---- orders

    Orders createOrder(Session session) {
        final Orders order = new Orders();
        order.setId(newId());
        order.setIdentifier(orderCounter.next());
        order.setCashier(session.cashier);
        order.setPriceList(priceLists.get(0).priceList);
        order.setTableNumber(0L);
        orders.put(order.getId(), order);
        return order;
    }

    Orders order(Long id) {
        final Orders order = orders.get(id);
        if (order == null) {
            throw new PosException(404, "Order " + id + " not found.");
        }
        return order;
    }

    List<Orders> orders() {
        return new ArrayList<Orders>(orders.values());
    }

    Message cancelOrder(Long id) {
        final Orders order = order(id);
        orders.remove(id);
        return new Message(200, "Order " + order.getIdentifier() + " cancelled.", null);
    }

    LineItem item(Orders order, Long itemId) {
        for (LineItem lineItem : order.getLineItems()) {
            if (lineItem.getId().equals(itemId)) {
                return lineItem;
            }
        }
        throw new PosException(404, "Item " + itemId + " not found in order " + order.getIdentifier() + ".");
    }

    /**
     * The item is made anew from the product of the order's price list that it names, so its
     * price and taxes are the server's; only the quantity comes from the client.
     */
    Orders putItem(Long orderId, LineItem sent) {
        final Orders order = order(orderId);
        final LineItem lineItem = new LineItem(product(order.getPriceList().getId(), sent.getIdentifier()));
        lineItem.setId(newId());
        if (sent.getQuantity() != null) {
            lineItem.setQuantity(sent.getQuantity());
        }
        lineItem.calculatePriceAndTaxes();
        order.getLineItems().add(lineItem);
        order.calculatePriceAndTaxes();
        return order;
    }

    Orders deleteItem(Long orderId, Long itemId) {
        final Orders order = order(orderId);
        order.getLineItems().remove(item(order, itemId));
        order.calculatePriceAndTaxes();
        return order;
    }

    Orders changeQuantity(Long orderId, Long itemId, LineItem sent) {
        final Orders order = order(orderId);
        if (sent == null || sent.getQuantity() == null || sent.getQuantity() <= 0) {
            throw new PosException(400, "The quantity must be above zero.");
        }
        final LineItem lineItem = item(order, itemId);
        lineItem.setQuantity(sent.getQuantity());
        lineItem.calculatePriceAndTaxes();
        order.calculatePriceAndTaxes();
        return order;
    }

    Orders changeComment(Long orderId, Long itemId, Comment comment) {
        final Orders order = order(orderId);
        item(order, itemId).setComment(comment.getValue());
        return order;
    }

    Orders putTable(Long orderId, OrderTable orderTable) {
        final Orders order = order(orderId);
        if (orderTable.getNumber() == null || orderTable.getNumber() < 0) {
            throw new PosException(400, "Invalid table number.");
        }
        order.setTableNumber(orderTable.getNumber());
        return order;
    }

    Orders changePriceList(Long orderId, PriceList sent) {
        final Orders order = order(orderId);
        order.setPriceList(priceListEntry(sent.getId()).priceList);
        return order;
    }

    // ---- price lists and products

    List<PriceList> priceLists() {
        final List<PriceList> result = new ArrayList<PriceList>();
        for (PriceListEntry entry : priceLists) {
            result.add(entry.priceList);
        }
        return result;
    }

    PriceListEntry priceListEntry(Long id) {
        for (PriceListEntry entry : priceLists) {
            if (entry.priceList.getId().equals(id)) {
                return entry;
            }
        }
        throw new PosException(404, "Price list " + id + " not found.");
    }

    List<ProductGroup> productGroups(Long priceListId) {
        return priceListEntry(priceListId).productGroups;
    }

    List<Product> products(Long priceListId, ProductFilter filter) {
        final String text = filter == null ? null : filter.getNameFilter();
        final List<Product> result = new ArrayList<Product>();
        for (ProductGroup group : productGroups(priceListId)) {
            for (Product product : group.getProducts()) {
                if (contains(product.getName(), text)) {
                    result.add(product);
                }
            }
        }
        return result;
    }

    private Product product(Long priceListId, String identifier) {
        for (Product product : products(priceListId, null)) {
            if (product.getIdentifier().equals(identifier)) {
                return product;
            }
        }
        throw new PosException(404, "Product " + identifier + " is not in the order's price list.");
    }

    /** Case-insensitive; an empty or missing text matches everything. */
    private static boolean contains(String value, String text) {
        return text == null || text.trim().isEmpty()
                || (value != null && value.toLowerCase().contains(text.trim().toLowerCase()));
    }

    // ---- payments

    List<Payment> payments() {
        return payments;
    }

    private Payment payment(PaymentType paymentType) {
        for (Payment payment : payments) {
            if (payment.getPaymentType().equals(paymentType.name())) {
                return payment;
            }
        }
        throw new PosException(404, "No payment of type " + paymentType + ".");
    }

    /**
     * Turns the order into a receipt paid with the payment, and answers with the receipt's text
     * to print.
     */
    Message pay(Long orderId, Payment payment) {
        final Orders order = order(orderId);
        if (order.getLineItems().isEmpty()) {
            throw new PosException(400, "The order has no items.");
        }
        final Receipt receipt = new Receipt(order);
        receipt.pay(order.getCashier(), payment);
        receipt.setId(newId());
        receipt.setIdentifier(receiptCounter.next());
        receipt.setJir(UUID.randomUUID().toString());
        receipt.setZki(UUID.randomUUID().toString().replace("-", ""));
        orders.remove(orderId);
        receipts.put(receipt.getId(), receipt);
        return new Message(200, "Receipt " + receipt.getIdentifier() + " created.", receiptText(receipt));
    }

    /** A quick payment is paid in cash, as a cash payment is. */
    Message payInCash(Long orderId) {
        return pay(orderId, payment(PaymentType.CASH));
    }

    Message cashPayment(Long orderId, CashPayment cashPayment) {
        final Customer customer = cashPayment.getCustomerId() == null ? null : customer(cashPayment.getCustomerId());
        return forCustomer(payInCash(orderId), customer);
    }

    Message cardPayment(Long orderId, CardPayment cardPayment) {
        unit(cardPayment.getOrganizationUnitId());
        final Customer customer = cardPayment.getCustomerId() == null ? null : customer(cardPayment.getCustomerId());
        return forCustomer(pay(orderId, payment(PaymentType.CARD)), customer);
    }

    /** The receipt of a payment made for a customer names the customer at its end. */
    private static Message forCustomer(Message receipt, Customer customer) {
        if (customer == null) {
            return receipt;
        }
        return new Message(receipt.getIdentifier(), receipt.getDetails(), receipt.getContent() + "Kupac:      " + customer.getName() + '\n');
    }

    Message paycardPayment(Long orderId, TrackDataStringWrapper trackData) {
        paycardGuest(trackData, null);
        return pay(orderId, paycardPayment);
    }

    Message operaPayment(Long orderId, OperaPayment operaPayment) {
        final UnitEntry entry = unit(operaPayment.getOrganizationUnitId());
        for (OperaGuest guest : entry.operaGuests) {
            if (guest.getGuestName().equals(operaPayment.getGuestName())
                    && guest.getRoomNumber().equals(operaPayment.getRoomNumber())) {
                return pay(orderId, payment(PaymentType.OPERA));
            }
        }
        throw new PosException(400, "No guest " + operaPayment.getGuestName() + " in room " + operaPayment.getRoomNumber() + ".");
    }

    Message addressPayment(Long orderId, AddressPayment addressPayment) {
        final OrganizationalUnit unit = unit(addressPayment.getOrganizationUnitId()).unit;
        if (addressPayment.getAddressId() == null && addressPayment.getArrangementId() == null) {
            throw new PosException(400, "Choose an address or an arrangement.");
        }
        if (addressPayment.getAddressId() != null) {
            byId(unit.getAddresses(), addressPayment.getAddressId(), "Address");
        }
        if (addressPayment.getArrangementId() != null) {
            byId(unit.getArrangements(), addressPayment.getArrangementId(), "Arrangement");
        }
        return pay(orderId, payment(PaymentType.ADDRESS));
    }

    Message agencyPayment(Long orderId, AgencyPayment agencyPayment) {
        final OrganizationalUnit unit = unit(agencyPayment.getOrganizationUnitId()).unit;
        if (agencyPayment.getAgencyId() == null && agencyPayment.getArrangementId() == null) {
            throw new PosException(400, "Choose an agency or an arrangement.");
        }
        if (agencyPayment.getAgencyId() != null) {
            byId(unit.getAgencies(), agencyPayment.getAgencyId(), "Agency");
        }
        if (agencyPayment.getArrangementId() != null) {
            byId(unit.getArrangements(), agencyPayment.getArrangementId(), "Arrangement");
        }
        return pay(orderId, payment(PaymentType.AGENCY));
    }

    Message guestPayment(Long orderId, GuestPayment guestPayment) {
        final AccommodationFacilityUnit unit = facilityUnit(guestPayment.getAccomodationFacilityId(), guestPayment.getAccomodationUnitId());
        if (guestPayment.getGuestId() == null) {
            throw new PosException(400, "Choose a guest.");
        }
        byId(unit.getGuests(), guestPayment.getGuestId(), "Guest");
        return pay(orderId, payment(PaymentType.GUEST));
    }

    // ---- receipts

    List<Receipt> receipts() {
        return new ArrayList<Receipt>(receipts.values());
    }

    Message cancelReceipt(Long id) {
        final Receipt receipt = receipts.remove(id);
        if (receipt == null) {
            throw new PosException(404, "Receipt " + id + " not found.");
        }
        return new Message(200, "Receipt " + receipt.getIdentifier() + " cancelled.", null);
    }

    /** The receipt as the printer prints it: its lines, the total and the taxes in it. */
    static String receiptText(Receipt receipt) {
        final StringBuilder sb = new StringBuilder();
        sb.append("Racun:      ").append(receipt.getIdentifier()).append('\n');
        sb.append("Izdao:      ").append(receipt.getCashier() == null ? "" : receipt.getCashier().getName()).append('\n');
        sb.append("Dat. rac.:  ").append(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date())).append('\n');
        sb.append("Placanje:   ").append(receipt.getPayment().getName()).append('\n');
        sb.append("--------------------------------\n");
        for (LineItem item : receipt.getLineItems()) {
            sb.append(item.getName()).append('\n');
            sb.append(pad(Quantity.quant(item.getQuantity()).toString(), 9))
                    .append(pad(Money.hrk(item.getPrice()).toPlainNumberString(), 12))
                    .append(Money.hrk(item.getTotal()).toPlainNumberString()).append('\n');
        }
        sb.append("--------------------------------\n");
        sb.append("TOTAL: ").append(Money.hrk(receipt.getTotal())).append('\n');
        sb.append("PDV:   ").append(Money.hrk(receipt.getTotalPdv())).append('\n');
        sb.append("PPOT:  ").append(Money.hrk(receipt.getTotalPpot())).append('\n');
        sb.append("ZKI: ").append(receipt.getZki()).append('\n');
        sb.append("JIR: ").append(receipt.getJir()).append('\n');
        return sb.toString();
    }

    private static String pad(String text, int width) {
        final StringBuilder sb = new StringBuilder(text);
        while (sb.length() < width) {
            sb.append(' ');
        }
        return sb.toString();
    }

    // ---- information

    List<Customer> customers() {
        return customers;
    }

    private Customer customer(Long id) {
        return byId(customers, id, "Customer");
    }

    List<OrganizationalUnit> units() {
        final List<OrganizationalUnit> result = new ArrayList<OrganizationalUnit>();
        for (UnitEntry entry : organizationalUnits) {
            result.add(entry.unit);
        }
        return result;
    }

    UnitEntry unit(Long id) {
        if (id == null) {
            throw new PosException(400, "Choose an organizational unit.");
        }
        for (UnitEntry entry : organizationalUnits) {
            if (entry.unit.getId().equals(id)) {
                return entry;
            }
        }
        throw new PosException(404, "Organizational unit " + id + " not found.");
    }

    List<Address> addresses(Long unitId, GenericStringFilter filter) {
        final List<Address> result = new ArrayList<Address>();
        for (Address address : unit(unitId).unit.getAddresses()) {
            if (contains(address.getName(), text(filter)) || contains(address.getStreetName(), text(filter))) {
                result.add(address);
            }
        }
        return result;
    }

    List<Agency> agencies(Long unitId, GenericStringFilter filter) {
        final List<Agency> result = new ArrayList<Agency>();
        for (Agency agency : unit(unitId).unit.getAgencies()) {
            if (contains(agency.getName(), text(filter))) {
                result.add(agency);
            }
        }
        return result;
    }

    List<Arrangement> arrangements(Long unitId) {
        return unit(unitId).unit.getArrangements();
    }

    /** Guests whose room and name contain those of the template; empty ones match all. */
    List<OperaGuest> operaGuests(Long unitId, OperaGuest template) {
        final List<OperaGuest> result = new ArrayList<OperaGuest>();
        for (OperaGuest guest : unit(unitId).operaGuests) {
            if (contains(guest.getRoomNumber(), template.getRoomNumber()) && contains(guest.getGuestName(), template.getGuestName())) {
                result.add(guest);
            }
        }
        return result;
    }

    /** The guest who holds the swiped paycard, looked up in one unit or, with a null id, in all. */
    OperaGuest paycardGuest(TrackDataStringWrapper trackData, Long unitId) {
        if (trackData == null) {
            throw new PosException(400, "No card data.");
        }
        for (UnitEntry entry : organizationalUnits) {
            if (unitId != null && !entry.unit.getId().equals(unitId)) {
                continue;
            }
            for (String track : new String[]{trackData.getMsrTrack1(), trackData.getMsrTrack2(), trackData.getMsrTrack3()}) {
                final Long guestId = track == null ? null : entry.paycards.get(track.trim());
                if (guestId != null) {
                    return byId(entry.operaGuests, guestId, "Guest");
                }
            }
        }
        throw new PosException(404, "Unknown card.");
    }

    OperaGuest paycardGuest(Long unitId, PaycardOperaGuestFilter filter) {
        unit(unitId);
        return paycardGuest(filter.getTrackDataStringWrapper(), unitId);
    }

    List<AccommodationFacility> facilities() {
        return accommodationFacilities;
    }

    private AccommodationFacility facility(Long id) {
        return byId(accommodationFacilities, id, "Accommodation facility");
    }

    List<AccommodationFacilityUnit> facilityUnits(Long facilityId, GenericStringFilter filter) {
        final List<AccommodationFacilityUnit> result = new ArrayList<AccommodationFacilityUnit>();
        for (AccommodationFacilityUnit unit : facility(facilityId).getAccommodationFacilityUnits()) {
            if (contains(unit.getName(), text(filter)) || contains(unit.getIdentifier(), text(filter))) {
                result.add(unit);
            }
        }
        return result;
    }

    private AccommodationFacilityUnit facilityUnit(Long facilityId, Long unitId) {
        return byId(facility(facilityId).getAccommodationFacilityUnits(), unitId, "Unit");
    }

    List<Guest> guests(Long facilityId, Long unitId, GenericStringFilter filter) {
        final List<Guest> result = new ArrayList<Guest>();
        for (Guest guest : facilityUnit(facilityId, unitId).getGuests()) {
            if (contains(guest.screenDisplay(), text(filter))) {
                result.add(guest);
            }
        }
        return result;
    }

    List<Printer> printers() {
        return printers;
    }

    Message selectPrinter(Session session, Printer sent) {
        for (Printer printer : printers) {
            if (printer.getName().equals(sent.getName())) {
                return new Message(200, printer.getName() + " selected for POS " + session.posIdentifier + ".", null);
            }
        }
        throw new PosException(404, "Printer " + sent.getName() + " not found.");
    }

    List<Comment> comments() {
        return comments;
    }

    Message addComment(Comment comment) {
        if (comment == null || comment.getValue() == null || comment.getValue().trim().isEmpty()) {
            throw new PosException(400, "The comment is empty.");
        }
        comment.setId(newId());
        comments.add(comment);
        return new Message(200, "Comment created.", comment.getValue());
    }

    private static String text(GenericStringFilter filter) {
        return filter == null ? null : filter.getFilter();
    }

    private static <T extends hr.taltalix.pos.domain.commons.AbstractPersistentObject> T byId(List<T> list, Long id, String what) {
        if (id != null && list != null) {
            for (T t : list) {
                if (id.equals(t.getId())) {
                    return t;
                }
            }
        }
        throw new PosException(404, what + " " + id + " not found.");
    }
}
