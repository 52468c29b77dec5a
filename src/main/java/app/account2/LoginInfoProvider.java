/*
 * Serves the saved-login table through TableContentProvider, whose database comes from
 * createHelper: a LoginDatabaseHelper named "TIXA_DB_LOGIN".
 */
package app.account2;

import android.database.sqlite.SQLiteOpenHelper;

import com.calnonia.core.sqlite.TableContentProvider;

/**
 * The saved logins behind LoginInfoContract.getLoginInfoUri (authority R.string.authorities_login).
 */
public class LoginInfoProvider extends TableContentProvider {
    @Override
    protected SQLiteOpenHelper createHelper() {
        return new LoginDatabaseHelper(getContext(), "TIXA_DB_LOGIN");
    }
}
