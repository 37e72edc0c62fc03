/*
 * Keeps one server timestamp in static state shared across the process. getServerTime cancels any
 * earlier request, stores the caller's handler and sends a GET through the shared _event handler,
 * which parses the body, clears the running flag and forwards to the caller. destroy cancels
 * requests and drops the handler.
 */
package cymezo.dorletor.general;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class TimeLine {
	private static long _timeline=0;
	private static AsyncHttpResponseHandler _backEvent=null;
	private static AsyncHttpClient _client;
	private static Boolean _runing=false;
	private static AsyncHttpResponseHandler _event=new AsyncHttpResponseHandler(){
		@Override
		public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			_runing=false;
    		_backEvent.onFailure(statusCode, headers, responseBody, error);
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
            // The body must be a decimal integer; getDate divides it by 1000.
            _timeline=Long.valueOf(new String(responseBody));
            _runing=false;
			_backEvent.onSuccess(statusCode, headers, responseBody);
		}
	};
	
	public static void destroy(){
		if (_runing) {
			_runing=false;
		} 
		if(_client!=null)
			_client.cancelAllRequests(true);
		if(_backEvent!=null)
			_backEvent=null;
	}
	/**
	 * Integer division truncates, for example 12345678 gives 12345; 0 until a response arrives.
	 */
	public static int getDate() {
		return (int)(_timeline/1000);
	}
	public static Boolean getIsRuning() {
		return _runing;
	} 
	/**
	 * Only one request is live at a time; a new call replaces both the client and the handler.
	 */
	public static void getServerTime(AsyncHttpResponseHandler back){
		if(_client!=null){
			_client.cancelAllRequests(true);
		}
		_backEvent=back; 
        _client=new AsyncHttpClient();
        String url=API.getServerTimer();        
		_client.get(url, _event);
		_runing=true;
	}

}
