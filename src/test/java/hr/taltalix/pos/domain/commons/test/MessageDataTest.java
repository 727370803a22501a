/*
 * Supplies ready-made Message objects for tests, each built afresh on every call from a status
 * code, a summary text and a detail string. The four success factories use 200, the unauthorized
 * one uses 401 and the printer redirect uses 307. The receipt factory reuses the TEST_RACUN
 * constant, and the comment factory takes its detail from the Comment it is given.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.Comment;
import hr.taltalix.pos.domain.commons.Message;

public class MessageDataTest {

    /**
     * The figures agree: 12.00 + 13.00 = 25.00 total; tax bases 9.60 + 10.40 = 20.00; taxes 2.40 +
     * 2.29 + 0.00 + 0.31 = 5.00, e.g. 10.40 × 22% = 2.288, rounded to 2.29; 20.00 + 5.00 = 25.00.
     */
    public final static String TEST_RACUN = "Pozdrav i dobrodosli.\n" +
            "\n" +
            "Racun:        10/15/100                   \n" +
            "Izdao:        Marko Horvat\n" +
            "Dat. rac.: 19.11.2014\n" +
            "Dat. isp.: 19.11.2014 12:00:00\n" +
            "Vrsta placanja:Gotovina\n               \n" +
            "Naziv\n" +
            "Kol.     Cijena            Iznos\n" +
            "--------------------------------\n" +
            "VINO MALVAZIJA\n" +
            "1        12.00             12.00\n" +
            "BLATINA BARRIQUE 0,7\n" +
            "1        13.00             13.00\n" +
            "--------------------------------\n" +
            "TOTAL: HRK                 25.00\n" +
            "--------------------------------\n" +
            "ZKI:d806d4be592303b857ea59e0db6e373d\n" +
            "JIR:\n" +
            "Porez  Stopa    Osnovica   Iznos\n" +
            "--------------------------------\n" +
            "PDV    25.00    9.60        2.40\n" +
            "PDV    22.00    10.40       2.29\n" +
            "PPOT   0.00     9.60        0.00\n" +
            "PPOT   3.00     10.40       0.31\n" +
            "--------------------------------\n" +
            "UK. POREZ: HRK              5.00\n" +
            "Hvala i dovidenja.\n";

    public static Message newTestCreatedOrderMessage() {
        // The order number 231 appears in both the text and the detail, so change both together.
        return new Message(200, "Success. Created order 231.", "http://mock-api.example/orders/231");
    }

    /**
     * The comment's value becomes the third argument, so passing a null comment throws a
     * NullPointerException.
     */
    public static Message newTestCreatedCommentMessage(Comment comment) {
        return new Message(200, "Success. Created comment.", comment.getValue());
    }

    /**
     * Carries the whole receipt text above as its third argument.
     */
    public static Message newTestCreatedReceiptMessage() {
        // A test comparing this detail must match every space and newline of TEST_RACUN exactly,
        // including the lines padded with trailing spaces.
        return new Message(200, "Success. Created receipt 2.", TEST_RACUN);
    }

    public static Message newTestUserLoggedOut() {
        // This shares status 200 with the creation messages, so tests can tell it apart from them
        // only by its text or detail.
        return new Message(200, "Success. User logged out.", "Logout.");
    }

    /**
     * The two unauthorized messages share text and differ only in status code.
     */
    public static Message newTestUserLoggedOutWithoutHeader() {
        return new Message(401, "Unathorized.", "Send the basic auth header with this request.");
    }

    public static Message newTestOrderRedirectPrinter() {
        return new Message(307, "Unathorized.", "Send the basic auth header with this request.");
    }
}
