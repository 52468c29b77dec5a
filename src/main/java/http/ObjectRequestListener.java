/*
 * Request listener that parses response text and receives the parsed result.
 */
package http;

public interface ObjectRequestListener  extends RequestListener{
	public Object parseResponse(Object tag, String responseData);
	public void onResponse(Object tag, Object result) ;
}
