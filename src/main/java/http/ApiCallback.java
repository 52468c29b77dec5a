package http;

import com.calnonia.core.http.HTTPException;

/**
 * A RequestListener with two names for each outcome: implement onFailure or onError for a
 * transport failure, onSuccess or onResponse for the raw answer. The defaults pass onFailure on to
 * onError and onSuccess on to onResponse.
 */
public interface ApiCallback extends RequestListener {

    @Override
    default void onFailure(Object tag, HTTPException e) {
        onError(tag, e);
    }

    default void onError(Object tag, HTTPException e) {
    }

    @Override
    default void onSuccess(Object tag, String data) {
        onResponse(tag, data);
    }

    default void onResponse(Object tag, String data) {
    }
}
