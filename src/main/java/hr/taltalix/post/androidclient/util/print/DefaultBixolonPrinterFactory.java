/*
 * Builds a new BixolonConnectablePrinter on every create call. Each one uses this factory's own
 * DefaultBxlServiceFactory rather than an injected one.
 */
package hr.taltalix.post.androidclient.util.print;

public class DefaultBixolonPrinterFactory implements BixolonPrinterFactory {

    private final BxlServiceFactory bxlServiceFactory = new DefaultBxlServiceFactory();

    @Override
    public ConnectablePrinter create() {
        return new BixolonConnectablePrinter(bxlServiceFactory);
    }

}
