/*
 * Keeps one static login handler. Each call releases the previous one, then builds a
 * QqLoginHandler for type 2 or a WxLoginHandler for type 11.
 */
package app.login.thirdparty;

import android.content.Context;

import app.login.AuthTypeCodes;

public class LoginHandlerFactory {

    private static AuthTypeCodes currentHandler;

    public static AuthTypeCodes createHandler(Context context, int type, AuthTypeCodes.LoginCallback callback) {

        if (currentHandler != null) {
            currentHandler.release();
        }
        switch (type) {
            case 2:
                currentHandler = new QqLoginHandler(context, callback);
                break;
            case 11:
                currentHandler = new WxLoginHandler(context, callback);
                break;
            // Any other type leaves the field unchanged and returns it.
            default:
                break;
        }

        return currentHandler;

    }

}
