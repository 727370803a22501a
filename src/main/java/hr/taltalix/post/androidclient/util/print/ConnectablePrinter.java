/*
 * Printer session contract: connect precedes print or card reads, and disconnect ends the session.
 */
package hr.taltalix.post.androidclient.util.print;

public interface ConnectablePrinter {

    void connect() throws PrintException;

    boolean isConnected();

    void disconnect();

    boolean canPrint();

    void print(String content) throws PrintException;

    String getCardData();
}
