/*
 * Guice bindings for printing. Printer resolves to BixolonPrinter without a scope, so each
 * injection gets a new instance. ConnectablePrinter comes from the singleton provider below and is
 * shared by all of them.
 */
package hr.taltalix.post.androidclient.util.print;

import com.google.common.base.Preconditions;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import javax.inject.Singleton;

public class PrintModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(Printer.class).to(BixolonPrinter.class);
        bind(BxlServiceFactory.class).toInstance(new DefaultBxlServiceFactory());
        bind(BixolonPrinterFactory.class).to(DefaultBixolonPrinterFactory.class).asEagerSingleton();
    }

    @Provides
    @Singleton
    public ConnectablePrinter provideConnectablePrinter(BxlServiceFactory bxlServiceFactory) {
        // Built from the bound BxlServiceFactory instance; @Singleton makes Guice call this method
        // once.
        return new BixolonConnectablePrinter(Preconditions.checkNotNull(bxlServiceFactory));
    }
}
