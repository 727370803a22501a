package hr.taltalix.pos.domain.commons;

/**
 * The server's answer to a ping: its address and the versions of the server and its database.
 */
public class PingStatus {

    private String ipAddress;
    private String serverVersion;
    private String databaseVersion;

    public PingStatus(final String ipAddress, final String serverVersion, final String databaseVersion) {
        this.ipAddress = ipAddress;
        this.serverVersion = serverVersion;
        this.databaseVersion = databaseVersion;
    }
}
