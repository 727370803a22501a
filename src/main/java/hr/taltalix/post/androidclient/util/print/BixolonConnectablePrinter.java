/*
 * Drives a Bixolon printer through a BxlService. The constructor builds one service and configures
 * its Bluetooth interface. connect swaps in a fresh service and records whether Connect returned
 * zero. print and getCardData first read the status and reconnect, and zero is the only status
 * treated as ready. disconnect drops the service, and print disconnects after every PrintText
 * attempt, so connect must run again before the next print or card read.
 */
package hr.taltalix.post.androidclient.util.print;

import com.bixolon.android.library.BxlService;
import com.google.common.base.Preconditions;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
class BixolonConnectablePrinter implements ConnectablePrinter {
    protected final Logger logger = LoggerFactory.getLogger(getClass().toString());

    /**
     * Replaced on each connect and set to null by disconnect; while it is null, print and
     * getCardData throw NullPointerException through checkNotNull.
     */
    private BxlService bixolonService = null;
    /**
     * Set only from the Connect result and cleared on failure or disconnect; print does not
     * consult it.
     */
    private boolean isConnected = false;
    private final BxlServiceFactory bxlServiceFactory;

    /**
     * TODO: Remove @Inject? Guice won't use it because of the @Provide annotation.
     */
    @Inject
    BixolonConnectablePrinter(BxlServiceFactory bxlServiceFactory) {
        this.bxlServiceFactory = Preconditions.checkNotNull(bxlServiceFactory);
        // This first instance is the one that receives the Bluetooth setup below, which needs it
        // non-null.
        bixolonService = Preconditions.checkNotNull(bxlServiceFactory.create());
        setUpBluetoothInterface();
    }

    @Override
    public void connect() throws PrintException {
        try {
            bixolonService = bxlServiceFactory.create();
            // A Connect result of zero counts as connected; any other value leaves isConnected
            // false without throwing.
            isConnected = bixolonService.Connect() == 0;
        } catch (Exception e) {
            isConnected = false;
            throw new PrintException(e);
        }
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public void disconnect() {
        if (bixolonService != null) {
            bixolonService.Disconnect(2000);
            // Nulling the service makes canPrint return false and makes print and getCardData fail
            // until connect creates a new one.
            bixolonService = null;
        }
        if (isConnected) {
            isConnected = false;
        }
    }


    @Override
    public boolean canPrint() {
        // Returns false after disconnect instead of failing, because the null check runs before
        // GetStatus.
        return bixolonService != null && bixolonService.GetStatus() == 0;
    }

    @Override
    public void print(String content) throws PrintException {
        Preconditions.checkNotNull(content, "Content is NULL.");
        Preconditions.checkNotNull(bixolonService, "BixolonService is NULL.");

        // The status is read before ReConnect, so the decision below rests on the state before
        // reconnecting; exceptions from either call are not wrapped.
        int returnValue = bixolonService.GetStatus();
        bixolonService.ReConnect();

        if (returnValue == 0) {
            try {
                returnValue = bixolonService.PrintText(content, 0, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
                throw new PrintException(e);
            } finally {
                // Runs whether PrintText returns or throws, so the service is null after every
                // print attempt.
                disconnect();
            }

            if (returnValue != 0) {
                throw new PrintException();
            }
        }

        // Reached when printing was skipped: a nonzero status throws PrintException here, without
        // disconnecting. For example, status 0 and PrintText returning 0 end with no exception.
        if (returnValue != 0) {
            throw new PrintException();
        }
    }

    @Override
    public String getCardData() {
        Preconditions.checkNotNull(bixolonService, "BixolonService is NULL.");
        int returnValue = bixolonService.GetStatus();
        bixolonService.ReConnect();
        if (returnValue == 0) {
            // The caller's thread blocks for about ten seconds: MsrReady, a 5000 ms pause,
            // MsrGetData, another 5000 ms pause, then the three track reads.
            bixolonService.MsrReady();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                // An interrupt only ends the current sleep early and is printed, not rethrown.
                e.printStackTrace();
            }
            int msrGetData = bixolonService.MsrGetData();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            byte[] msrTrack1 = bixolonService.MsrTrack1();
            byte[] msrTrack2 = bixolonService.MsrTrack2();
            byte[] msrTrack3 = bixolonService.MsrTrack3();
            logger.info("msrGetData = " + msrGetData);
            logger.info("msrTrack1 = " + msrTrack1);
            logger.info("msrTrack2 = " + msrTrack2);
            logger.info("msrTrack3 = " + msrTrack3);
        }
        // A nonzero status throws PrintException; otherwise the method returns an empty string.
        if (returnValue != 0) {
            throw new PrintException();
        }
        return "";
    }

    /**
     * Called once, from the constructor, on the first service instance.
     */
    private void setUpBluetoothInterface() {
        byte[] pinCode = {'0', '0', '0', '0'};
        bixolonService.SetBluetoothInterface(true, 2, pinCode, "SPP-R200");
    }

}
