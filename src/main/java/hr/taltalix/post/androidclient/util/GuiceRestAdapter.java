/*
 * Supplies the endpoint, Retrofit log level and error handler used to configure a RestAdapter.
 */
package hr.taltalix.post.androidclient.util;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;

public interface GuiceRestAdapter {
	 
	public String getEndpoint();
	 
	public RestAdapter.LogLevel getLogLevel();
	
	public ErrorHandler getErrorHandler();

}
