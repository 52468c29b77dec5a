package http;

import com.calnonia.core.http.HTTPException;

/**
 * A RequestListener with two names for each outcome: override onFailure or onError for a
 * transport failure, onSuccess or onResponse for the raw answer. The defaults pass onFailure on to
 * onError and onSuccess on to onResponse.
 */
public class ApiCallback implements RequestListener {

    @Override
    public void onFailure(Object tag, HTTPException e) {
        onError(tag, e);
    }

    public void onError(Object tag, HTTPException e) {
    }

    @Override
    public void onSuccess(Object tag, String data) {
        onResponse(tag, data);
    }

    public void onResponse(Object tag, String data) {
    }
}
