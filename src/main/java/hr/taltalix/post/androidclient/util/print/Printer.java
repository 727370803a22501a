/*
 * Printing entry points; the two constants are the values BixolonPrinter compares Message
 * identifiers against.
 */
package hr.taltalix.post.androidclient.util.print;

import hr.taltalix.pos.domain.commons.Message;

public interface Printer {

    public static final int OK_PRINT=200;
    public static final int REDIRECT_PRINT=307;


    void printMessageContent(Message message);

    void printStringContent(String message);
}
