package hr.taltalix.post.androidclient.util.print;

import com.bixolon.android.library.BxlService;

/**
 * Creates a new BxlService instance.
 */
public interface BxlServiceFactory {

    /**
     * Creates a new BxlService instance.
     *
     * @return Newly created BxlService instance
     */
    BxlService create();
}
