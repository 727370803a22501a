/*
 * Returns a new BxlService on each call; connect uses it to replace its current service.
 */
package hr.taltalix.post.androidclient.util.print;

import com.bixolon.android.library.BxlService;

public class DefaultBxlServiceFactory implements BxlServiceFactory {

    @Override
    public BxlService create() {
        return new BxlService();
    }
}
