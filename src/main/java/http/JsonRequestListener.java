/*
 * Request listener that also turns response text into an object and receives it together with the
 * JSON object on success.
 */
package http;

import org.json.JSONObject;

public interface JsonRequestListener  extends RequestListener {
	public Object parseResponse(Object tag, String responseData);
	public void onJsonSuccess(Object tag, Object data, JSONObject jso) ;
}
