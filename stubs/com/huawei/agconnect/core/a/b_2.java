// Stand-in for Huawei AGConnect core's instance implementation (minified as core.a.b_2; SDK not
// served): holds a context and options, with the default instance made by initialize.
package com.huawei.agconnect.core.a;

import android.content.Context;

import agconnect.AGConnectInstance;
import agconnect.AGConnectOptions;
import agconnect.AGConnectOptionsBuilder;

public class b_2 extends AGConnectInstance {
    private static AGConnectInstance defaultInstance;

    private final AGConnectOptions options;

    private b_2(AGConnectOptions options) {
        this.options = options;
    }

    public static synchronized AGConnectInstance h(AGConnectOptions options) {
        return new b_2(options);
    }

    public static synchronized AGConnectInstance f() {
        return defaultInstance;
    }

    public static synchronized void j(Context context) {
        if (defaultInstance == null) {
            defaultInstance = new b_2(new AGConnectOptionsBuilder().build(context.getApplicationContext()));
        }
    }

    @Override
    public Context getContext() {
        return options.getContext();
    }

    @Override
    public AGConnectOptions getOptions() {
        return options;
    }
}
