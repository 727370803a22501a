/*
 * Builds and starts explicit intents for activity classes from the injected Context, and attaches
 * Serializable extras that loadExtra reads back by the same name.
 */
package hr.taltalix.post.androidclient.util;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import java.io.Serializable;
import java.util.Map;

public class DefaultIntentFactory implements IntentFactory {

    private final Context context;

    @Inject
    public DefaultIntentFactory(Context context) {
        this.context = context;
    }

    @Override
    public  Intent createIntent(Class activity) {
        return new Intent(context,activity);
    }

    @Override
    public void startActivityFromIntent(Intent intent){
        context.startActivity(intent);
    }

    @Override
    public <T extends Serializable> Intent createIntentParametrized(Class activity, Map<String, T> parameterList) {
        Intent intent = createIntent(activity);
        // Each map entry becomes one extra. An empty map gives an intent with no extras, and a
        // null map throws NullPointerException.
        for (String parameterName: parameterList.keySet()) {
            intent.putExtra(parameterName, parameterList.get(parameterName));
        }
        return intent;
    }

    @Override
    public <A extends Serializable> Intent createIntentParametrized(Class activity, String paramName, A parameter) {
        Intent intent = createIntent(activity);
        intent.putExtra(paramName, parameter);
        return intent;
    }

    @Override
    public <A extends Serializable, B extends Serializable> Intent createIntentParametrized(Class activity, String firstParamName, A first, String secondParamName, B second) {
        Intent intent = createIntent(activity);
        intent.putExtra(firstParamName, first);
        intent.putExtra(secondParamName, second);
        return intent;
    }

    @Override
    public void goToActivity(Class cls) {
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }

    @Override
    public void goToActivityClearActivityStack(Class cls) {
        Intent intent = new Intent(context, cls);
        // With FLAG_ACTIVITY_CLEAR_TOP, if the target is already in the task, the activities above
        // it are finished and it comes to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public <T extends Serializable> T loadExtra(Intent intent, String parameterName) {
        // This is an unchecked cast whose type comes from the call site, so a type mismatch
        // appears as a ClassCastException where the result is used. A name with no extra returns
        // null.
        return (T) intent.getSerializableExtra(parameterName);
    }

}
