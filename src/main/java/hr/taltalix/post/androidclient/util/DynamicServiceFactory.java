/*
 * Creates a service of the requested type bound to a base URL chosen at call time.
 */
package hr.taltalix.post.androidclient.util;

public interface DynamicServiceFactory {
	
	public <T> T createService(String baseUrl, Class<T> serviceClass);

}
