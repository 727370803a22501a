package hr.taltalix.post.androidclient.util;

import com.google.common.base.Optional;

import hr.taltalix.post.androidclient.PostService;

/**
 * Factory for clients of the remote POST server.
 * Returns absent when no client can be created.
 */
public interface RemoteServiceFactory {

    /**
     * Callers must check isPresent, because absence has already been reported to the user.
     */
    Optional<PostService> newPostService();
}
