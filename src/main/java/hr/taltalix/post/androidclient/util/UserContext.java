/*
 * Singleton holder for the logged-in user's login, password hash and current order, shared by
 * everything that injects it. The fields start null and change only through the setters, with no
 * synchronization.
 */
package hr.taltalix.post.androidclient.util;

import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.UserLogin;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UserContext {

    private UserLogin currentUserLogin;
    private String currentHashPass;
    private Orders currentOrder;

    @Inject
    public UserContext() {}

    public UserLogin getCurrentUserLogin() {
        return currentUserLogin;
    }

    public void setCurrentUserLogin(UserLogin currentUserLogin) {
        this.currentUserLogin = currentUserLogin;
    }

    public String getCurrentHashPass() {
        return currentHashPass;
    }

    public void setCurrentHashPass(String currentHashPass) {
        this.currentHashPass = currentHashPass;
    }

    public Orders getCurrentOrder() {
        return currentOrder;
    }

    public void setCurrentOrder(Orders currentOrder) {
        this.currentOrder = currentOrder;
    }

    /**
     * Requires a current order: while currentOrder is null, calling getId on it throws
     * NullPointerException rather than returning null.
     */
    public Long getCurrentOrderId(){
        return currentOrder.getId();
    }
}
