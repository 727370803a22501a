/*
 * Contract for building Android intents that target an activity class, carrying no extras, one or
 * two Serializable extras under string keys, or a whole map of them. It also reads an extra back
 * as a caller-chosen type and starts activities, either directly or with the activity stack
 * cleared.
 */
package hr.taltalix.post.androidclient.util;

import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

public interface IntentFactory {

    public static final String PAYMENT = "PAYMENT";
    public static final String ORDER = "ORDER";
    public static final String CASHIER = "CASHIER";

    Intent createIntent(Class activity);

    <A extends Serializable> Intent createIntentParametrized(Class activity, String key, A objectToPut);

    <A extends Serializable, B extends Serializable> Intent createIntentParametrized(
            Class activity, String key1, A object1, String key2, B object2);

    <T extends Serializable> Intent createIntentParametrized(Class activity, Map<String, T> objects);

    <T extends Serializable> T loadExtra(Intent intent, String paymentString);

    void startActivityFromIntent(Intent paymentIntent);

    void goToActivity(Class a);

    void goToActivityClearActivityStack(Class a);
}
