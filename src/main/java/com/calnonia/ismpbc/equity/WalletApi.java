/*
 * Holds wallet endpoint URLs under the configured server base and wraps the login and config
 * requests. Each call builds a DefaultRequestParams tagged with the call's name and passes it,
 * with its URL and the caller's listener, to HttpClient.request.
 */
package com.calnonia.ismpbc.equity;

import app.config.ServerUrls;

import com.calnonia.core.http.HttpClient;

import http.DefaultRequestParams;
import http.RequestListener;

public class WalletApi {

    /**
     * Built once when the class loads, so a later change to ServerUrls.baseUrlSlash is not
     * reflected here.
     */
    public final static String loginUrl = ServerUrls.baseUrlSlash + "wallet/login";

    public final static String configUrl = ServerUrls.baseUrlSlash + "wallet/getConfig";

    // other wallet endpoints: built here but not kept
    static {
        String baseUrl = ServerUrls.baseUrlSlash;
        new StringBuilder().append(baseUrl).append("wallet/addTradeId");
        new StringBuilder().append(baseUrl).append("wallet/addTradeIds");
        new StringBuilder().append(baseUrl).append("wallet/deleteTradeId");
        new StringBuilder().append(baseUrl).append("wallet/getNextId");
        new StringBuilder().append(baseUrl).append("wallet/getPublicKey");
        new StringBuilder().append(baseUrl).append("wallet/getTradeIds");
        new StringBuilder().append(baseUrl).append("wallet/setPublicKey");
        new StringBuilder().append(baseUrl).append("wallet/share");
        new StringBuilder().append(baseUrl).append("wallet/useCamera");
        new StringBuilder().append(baseUrl).append("wallet/useRecord");
    }

    public static void login(RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.setTag("login");
        HttpClient.request(loginUrl, params, listener);
    }

    public static void getConfig(RequestListener listener) {
        DefaultRequestParams params = new DefaultRequestParams();
        // Same pattern as login, using the config URL and the "getConfig" tag.
        params.setTag("getConfig");
        HttpClient.request(configUrl, params, listener);
    }

}
