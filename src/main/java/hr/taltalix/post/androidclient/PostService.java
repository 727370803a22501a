/*
 * Declares the point-of-sale backend's REST calls as a Retrofit interface: login and logout,
 * creating and changing orders and their line items, price lists and products, the several kinds
 * of order payment, printers, and lookups of guests, rooms, addresses, agencies and comments. Each
 * method returns an RxJava Observable, and Retrofit sends the request only when the caller
 * subscribes; a failed request arrives through onError. Calls that carry an auth parameter send it
 * verbatim as the Authorization header. Most order calls name the order by the {id} path segment,
 * so a caller first gets an order (createNewOrder, listOrders) and then passes its id on.
 */
package hr.taltalix.post.androidclient;

import hr.taltalix.pos.domain.commons.AccommodationFacility;
import hr.taltalix.pos.domain.commons.AccommodationFacilityUnit;
import hr.taltalix.pos.domain.commons.Address;
import hr.taltalix.pos.domain.commons.AddressPayment;
import hr.taltalix.pos.domain.commons.Agency;
import hr.taltalix.pos.domain.commons.AgencyPayment;
import hr.taltalix.pos.domain.commons.Arrangement;
import hr.taltalix.pos.domain.commons.CardPayment;
import hr.taltalix.pos.domain.commons.CashPayment;
import hr.taltalix.pos.domain.commons.Comment;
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
import hr.taltalix.pos.domain.commons.PingStatus;
import hr.taltalix.pos.domain.commons.PriceList;
import hr.taltalix.pos.domain.commons.Printer;
import hr.taltalix.pos.domain.commons.Product;
import hr.taltalix.pos.domain.commons.ProductFilter;
import hr.taltalix.pos.domain.commons.ProductGroup;
import hr.taltalix.pos.domain.commons.Receipt;
import hr.taltalix.pos.domain.commons.TrackDataStringWrapper;
import hr.taltalix.pos.domain.commons.UserLogin;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

import rx.Observable;

/**
 * Retrofit builds the implementation from these annotations, so each method's HTTP verb, path and
 * parameter annotations make up the whole contract; changing a path or verb changes the request
 * sent.
 */
public interface PostService {

	/**
	 * The base endpoints a caller can hand to the RestAdapter; every path below is resolved
	 * against whichever one is chosen.
	 */
	String APIARY_URL = "http://private-mock-id.apiary-mock.com";
	String LOCAL_URL = "http://pos-dev.example:8080/webpos/";

	String TEST_PASS_HASH = "dXNlcjpwYXNzd29yZA==";

	String AUTHORIZATION_HEADER = "Authorization";

	/**
	 * Returns the raw Response rather than a parsed type, so the caller reads the status, headers
	 * and body itself; no Authorization header is sent here.
	 */
	@POST("/auth/login")
	Observable<Response> login(@Body UserLogin userLogin);

	/**
	 * Unlike login, logout needs the current auth value as well as the login body.
	 */
	@POST("/auth/logout")
	Observable<Message> logout(@Header("Authorization") String auth, @Body UserLogin userLogin);

	/**
	 * The /info lookups without an auth parameter are sent without an Authorization header.
	 */
	@GET("/info/accommodation_facilities")
	Observable<List<AccommodationFacility>> getAccomodationFacilities();

	@GET("/info/ping")
	Observable<PingStatus> pingStatus();

	/**
	 * POST with no body; the server creates the order and returns it, and its id is what the {id}
	 * paths below need.
	 */
	@POST("/orders")
	Observable<Orders> createNewOrder(@Header("Authorization") String auth);

	@GET("/orders/{id}")
	Observable<Orders> getOrder(@Header("Authorization") String auth, @Path("id") Long id);

	/**
	 * Shares its path with getOrder and cancelOrder; only the verb (POST) tells the server to
	 * finish rather than read or cancel.
	 */
	@POST("/orders/{id}")
	Observable<Orders> finishOrder(@Header("Authorization") String auth, @Path("id") Long id);

	@DELETE("/orders/{id}")
	Observable<Message> cancelOrder(@Header("Authorization") String auth, @Path("id") Long id);

	/**
	 * Targets /receipts, so the id is a receipt id, not an order id.
	 */
	@DELETE("/receipts/{id}")
	Observable<Message> cancelReceipt(@Header("Authorization") String auth, @Path("id") Long id);

	@GET("/orders")
	Observable<List<Orders>> listOrders(@Header("Authorization") String auth);

	@GET("/orders/{id}/items")
	Observable<List<LineItem>> getOrderItems(@Header("Authorization") String auth, @Path("id") Long id);

	@GET("/orders/{id}/items/{line_item_id}")
	Observable<LineItem> getItemFromOrder(@Header("Authorization") String auth, @Path("id") Long id, @Path("line_item_id") Long lineItemID);

	/**
	 * PUT adds the line item and returns the whole updated order, so callers can refresh from the
	 * response without a second getOrder.
	 */
	@PUT("/orders/{id}/items")
	Observable<Orders> putItemToOrder(@Header("Authorization") String auth, @Path("id") Long id, @Body LineItem lineItem);

	@GET("/info/organizational_units")
	Observable<List<OrganizationalUnit>> getOrganizationalUnits();

	/**
	 * Here {id} is a price list id, not an order id; the search criteria travel in the POST body.
	 */
	@POST("/price_lists/{id}/products/searches")
	Observable<List<Product>> searchProducts(@Header("Authorization") String auth, @Path("id") Long priceListID, @Body ProductFilter productFilter);

	@GET("/price_lists/{id}/products")
	Observable<List<Product>> listProducts(@Header("Authorization")  String auth, @Path("id") Long id);

	@GET("/price_lists/{id}/products/groups")
	Observable<List<ProductGroup>> listProductGroups(@Header("Authorization")  String auth, @Path("id") Long id);

	/**
	 * Price lists are looked up per order, while products and groups (above) are looked up per
	 * price list.
	 */
	@GET("/orders/{id}/price_lists")
	Observable<List<PriceList>> getPriceLists(@Header("Authorization")  String auth, @Path("id") Long id);

	/**
	 * Replaces the order's price list with the one in the body and returns the updated order.
	 */
	@PUT("/orders/{id}/price_lists")
	Observable<Orders> changePriceList(@Header("Authorization")  String auth, @Path("id") Long id, @Body PriceList priceList);

	@GET("/receipts")
	Observable<List<Receipt>> listReceipts(@Header("Authorization") String auth);

	/**
	 * Each payment kind has its own path and body type, and each answers with a Message instead of
	 * the updated order.
	 */
	@POST("/orders/{id}/cash_payments")
	Observable<Message> orderCashPayment(@Header("Authorization") String auth, @Path("id") Long id, @Body CashPayment cashPayment);

	@POST("/orders/{id}/card_payments")
	Observable<Message> orderCardPayment(@Header("Authorization") String auth, @Path("id") Long id, @Body CardPayment cardPayment);

	/**
	 * Sends the wrapped card track data in place of a payment object.
	 */
	@POST("/orders/{id}/paycard_payments")
	Observable<Message> orderPaycardPayment(@Header("Authorization") String auth, @Path("id") Long id, @Body TrackDataStringWrapper trackData);

	@POST("/orders/{id}/opera_payments")
	Observable<Message> orderOperaPayment(@Header("Authorization") String auth, @Path("id") Long id, @Body OperaPayment operaPayment);

	@POST("/orders/{id}/address_payments")
	Observable<Message> orderAddressPayment(@Header("Authorization") String auth, @Path("id") Long id, @Body AddressPayment addressPayment);

	@POST("/orders/{id}/agency_payments")
	Observable<Message> orderAgencyPayment(@Header("Authorization") String auth, @Path("id") Long id, @Body AgencyPayment agencyPayment);

	@POST("/orders/{id}/guest_payments")
	Observable<Message> orderGuestPayment(@Header("Authorization") String auth, @Path("id") Long id, @Body GuestPayment guestPayment);

	/**
	 * Posts no body, so the server decides what a quick payment pays.
	 */
	@POST("/orders/{id}/quick_payments")
	Observable<Message> orderQuickPayment(@Header("Authorization") String auth, @Path("id") Long id);

	@GET("/orders/{id}/payments")
	Observable<List<Payment>> listPayments(@Header("Authorization") String auth, @Path("id") Long id);

	@DELETE("/orders/{id}/items/{line_item_id}")
	Observable<Orders> deleteItemFromOrder(@Header("Authorization") String auth, @Path("id") Long id, @Path("line_item_id") Long lineItemID);

	/**
	 * Sends a whole LineItem as the body although the path names only the quantity field.
	 */
	@PUT("/orders/{id}/items/{line_item_id}/quantity")
	Observable<Orders> changeItemQuantity(@Header("Authorization") String auth, @Path("id") Long id, @Path("line_item_id")  Long lineItemId, @Body LineItem lineItem);

	@PUT("/orders/{id}/tables")
	Observable<Orders> putTableToOrder(@Header("Authorization")  String auth, @Path("id") Long id, @Body OrderTable orderTable);

	@GET("/configuration/printers")
	Observable<List<Printer>> listPrinters(@Header("Authorization")  String auth);

	/**
	 * Selects a printer by PUTting the chosen Printer back to the same path that lists them.
	 */
	@PUT("/configuration/printers")
	Observable<Message> selectPrinter(@Header("Authorization")  String auth, @Body Printer printer);

	@GET("/info/customers")
	Observable<List<Customer>> getCustomers();

	/**
	 * {id} here is an organizational unit id; the same holds for the other /organizational_units
	 * paths below.
	 */
	@GET("/info/organizational_units/{id}/arrangements")
	Observable<List<Arrangement>> getArrangements(@Path("id") Long organizationalUnitId);

	@POST("/info/organizational_units/{id}/opera_guests/searches")
	Observable<List<OperaGuest>> searchOperaGuests(@Header("Authorization") String auth, @Path("id") Long organizationalUnitId, @Body OperaGuest operaGuest);

	/**
	 * Unlike searchOperaGuests, this returns a single guest, not a list.
	 */
	@POST("/info/organizational_units/{id}/opera_guests/paycard_searches")
	Observable<OperaGuest> searchPaycardOperaGuests(@Header("Authorization") String auth, @Path("id") Long organizationalUnitId, @Body PaycardOperaGuestFilter filter);

	@GET("/info/accommodation_facilities/{id}/units")
	Observable<List<AccommodationFacilityUnit>> getAccomodationFacilityUnits(@Path("id") Long accommodationFacilityId);

	@GET("/info/accommodation_facilities/{accommodation_facility_id}/units/{unit_id}/guests")
	Observable<List<Guest>> getAccomodationFacilityUnitGuests(@Path("accommodation_facility_id") Long accommodationFacilityId, @Path("unit_id") Long unitId);

	@GET("/info/organizational_units/{id}/addresses")
	Observable<List<Address>> getAddresses(@Path("id") Long organizationalUnitId);

	@GET("/info/organizational_units/{id}/agencies")
	Observable<List<Agency>> getAgencies(@Path("id") Long organizationalUnitId);

	/**
	 * The search variants mirror the plain GETs above but filter by a string in the POST body and
	 * need the auth header.
	 */
	@POST("/info/organizational_units/{id}/addresses/searches")
	Observable<List<Address>> filterAddresses(@Header("Authorization") String auth, @Path("id") Long organizationalUnitID, @Body GenericStringFilter genericStringFilter);

	@POST("/info/organizational_units/{id}/agencies/searches")
	Observable<List<Agency>> filterAgencies(@Header("Authorization") String auth, @Path("id") Long organizationalUnitID, @Body GenericStringFilter genericStringFilter);

	@POST("/info/accommodation_facilities/{accommodation_facility_id}/units/{unit_id}/guests/searches")
	Observable<List<Guest>> filterGuests(@Header("Authorization") String auth, @Path("accommodation_facility_id") Long accommodationFacilityId, @Path("unit_id") Long unitId, @Body GenericStringFilter genericStringFilter);

	/**
	 * Filters the units of one facility; no {unit_id} is involved.
	 */
	@POST("/info/accommodation_facilities/{accommodation_facility_id}/units/searches")
	Observable<List<AccommodationFacilityUnit>> filterRooms(@Header("Authorization") String auth, @Path("accommodation_facility_id") Long accommodationFacilityId, @Body GenericStringFilter filter);

	@GET("/info/comments")
	Observable<List<Comment>> getComments(@Header("Authorization") String auth);

	/**
	 * GET and POST share /info/comments: GET lists the comments, POST adds one.
	 */
	@POST("/info/comments")
	Observable<Message> postComment(@Header("Authorization") String auth, @Body Comment comment);

	/**
	 * Attaches a Comment to one line item and returns the whole updated order, as the other item
	 * changes do.
	 */
	@PUT("/orders/{id}/items/{line_item_id}/comment")
	Observable<Orders> changeItemComment(@Header("Authorization") String auth, @Path("id") Long id, @Path("line_item_id") Long lineItemID, @Body Comment comment);
}
