/*
 * Builds a client for the remote point-of-sale service from the address held in PosPreferences,
 * leaving construction to a DynamicServiceFactory. When no address is stored, it shows a localized
 * error through UserFeedback and returns absent, so callers must check the Optional before use.
 */
package hr.taltalix.post.androidclient.util;

import com.google.common.base.Optional;

import hr.taltalix.post.androidclient.PostService;
import hr.taltalix.post.androidclient.R;

import javax.inject.Inject;

public class PostServiceFactory implements RemoteServiceFactory {

    private final DynamicServiceFactory dynamicServiceFactory;
    private final LocaleStringFactory localeStringFactory;
    private final PosPreferences posPreferences;
    private final UserFeedback userFeedback;

    @Inject
    public PostServiceFactory(final DynamicServiceFactory dynamicServiceFactory, final LocaleStringFactory localeStringFactory,
                              final PosPreferences posPreferences, final UserFeedback userFeedback) {
        this.dynamicServiceFactory = dynamicServiceFactory;
        this.localeStringFactory = localeStringFactory;
        this.posPreferences = posPreferences;
        this.userFeedback = userFeedback;
    }

    @Override
    public Optional<PostService> newPostService() {
        Optional<PostService> postService;
        // Presence is the only check: the stored text is not validated here, so a malformed
        // endpoint reaches the dynamic factory unchanged.
        if(posPreferences.getPosAndroidIpAddress().isPresent()) {
            final String posEndpoint = posPreferences.getPosAndroidIpAddress().get();
            final PostService service = dynamicServiceFactory.createService(posEndpoint, PostService.class);
            postService = Optional.of(service);
        } else {
            // Because the message is already shown before absent is returned, the caller only has
            // to branch on the Optional.
            userFeedback.error(localeStringFactory.fetchResource(R.string.error_invalid_ip_address));
            postService = Optional.absent();
        }
        return postService;
    }
}
