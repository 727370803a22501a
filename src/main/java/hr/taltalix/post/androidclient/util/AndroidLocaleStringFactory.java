/*
 * Turns string resource ids into text through the injected Context's resources, with one instance
 * per context as marked by ContextSingleton.
 */
package hr.taltalix.post.androidclient.util;

import android.content.Context;

import javax.inject.Inject;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class AndroidLocaleStringFactory implements LocaleStringFactory {

    private final Context context;

    @Inject public AndroidLocaleStringFactory(Context context) {
        this.context = context;
    }

    @Override
    public String fetchResource(Integer key) {
        // getString throws Resources.NotFoundException for an unknown id, and a null key fails
        // when it is unboxed to int.
        return context.getResources().getString(key);
    }
}
