/*
 * Contract for request parameters: a map, a query string, encoding against a URL, and a tag.
 */
package http;

import java.util.HashMap;

public interface RequestParams {
    HashMap<String, String> getParams();
	String buildQueryString();
	String encodeParams(String url);
    Object getTag();
}
