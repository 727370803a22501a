package hr.taltalix.pos.domain.commons;

import java.io.Serializable;

/**
 * What a POS sends to log a cashier in: the POS id, the password and the client's versions.
 */
public class UserLogin implements Serializable {

    private final String posIdentifier;
    private final String password;
    private final String appVersion;
    private final String databaseVersion;
    private final String platform;

    public UserLogin(final String posIdentifier, final String password, final String appVersion,
                     final String databaseVersion, final String platform) {
        this.posIdentifier = posIdentifier;
        this.password = password;
        this.appVersion = appVersion;
        this.databaseVersion = databaseVersion;
        this.platform = platform;
    }

    public String getPosIdentifier() {
        return posIdentifier;
    }

    public String getPassword() {
        return password;
    }
}
