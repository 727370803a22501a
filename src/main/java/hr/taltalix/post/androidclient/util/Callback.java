/*
 * A single-method callback that receives one value of type T and has no failure method.
 */
package hr.taltalix.post.androidclient.util;

public interface Callback<T> {
    void call(T t);
}
