/*
 * Supplies ConnectablePrinter instances on demand.
 */
package hr.taltalix.post.androidclient.util.print;

public interface BixolonPrinterFactory {

    ConnectablePrinter create();
}
