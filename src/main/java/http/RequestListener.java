/*
 * Callback pair for a request: failure with its exception, or success with response text.
 */
package http;

import com.calnonia.core.http.HTTPException;

public interface RequestListener {
	public void onFailure(Object tag, HTTPException e);
	public void onSuccess(Object tag, String data);
}
