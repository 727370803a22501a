/*
 * Builds one ping status from three fixed strings passed straight to its constructor.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.PingStatus;

public class PingStatusDataTest {

    public static PingStatus newTestPingStatus() {
        return new PingStatus("10.168.2.71", "1.0.3", "9.2.1");
    }
}
