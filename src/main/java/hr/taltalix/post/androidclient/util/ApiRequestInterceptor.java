/*
 * Adds an HTTP Basic Authorization header to every Retrofit request once a Cashier has been set;
 * without a user, requests go out with no such header.
 */
package hr.taltalix.post.androidclient.util;

import android.util.Base64;

import hr.taltalix.pos.domain.commons.Cashier;

import retrofit.RequestInterceptor;

public class ApiRequestInterceptor implements RequestInterceptor {

    private Cashier user;

    @Override
    public void intercept(RequestInterceptor.RequestFacade request) {
        if (user != null) {
            String authorizationValue = encodeCredentialsForBasicAuthorization();
            request.addHeader("Authorization", authorizationValue);
        }
    }

    private String encodeCredentialsForBasicAuthorization() {
        // For example, identifier "7" with password "pw" becomes "7:pw", which is sent as "Basic
        // Nzpwdw==". NO_WRAP keeps Base64 from adding a line break, which would break the header
        // value.
        String userAndPassword = user.getIdentifier() + ":" + user.getPassword();
        return "Basic " + Base64.encodeToString(userAndPassword.getBytes(), Base64.NO_WRAP );
    }

    public Cashier getUser() {
        return user;
    }

    public void setUser(Cashier user) {
        this.user = user;
    }

}
