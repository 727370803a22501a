/*
 * Supplies a new UserLogin built from five fixed strings on each call.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.UserLogin;

public class UserLoginDataTest {

    public static UserLogin newUserLogin() {
        return new UserLogin("1005", "0001", "0.9b", "0.0", "Android API");
    }

}
