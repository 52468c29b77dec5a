/*
 * Polls the server every five minutes for an opening logo image, downloads it, and stores the
 * local file path in shared preferences. Polling starts in the static initializer, so it begins
 * once, when the class is first loaded. It keeps reposting itself on the shared handler whether or
 * not a request succeeds.
 */
package com.calnonia.ismpbc.util;

import android.os.Handler;
import android.text.TextUtils;

import app.account.BaseApplication;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.SharedPrefUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 动态logo
 */
public class DynamicLogoManager {
    private static DynamicLogoManager instance = new DynamicLogoManager();
    /**
     * new Handler() binds to the Looper of the thread that loads this class. It is declared before
     * the static block because static initializers run in textual order, so the block sees it set.
     */
    private static Handler handler = new Handler();

    private DynamicLogoManager() {
    }

    public static DynamicLogoManager getInstance() {
        return instance;
    }

    public void onResume() {

    }

    static {
        // the polling task is created and posted here
        handler.post(new Runnable() {
            @Override
            public void run() {
                getInstance().refreshDynamicLogo();
                handler.postDelayed(this, 300000);// 每5分钟请求一次
            }
        });
    }

    private void refreshDynamicLogo() {
        AldeRioApi.getDynamicLogo(new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject response) {
                String url = JsonUtil.getJsonField(response, "img", String.class);
                if (!TextUtils.isEmpty(url)) {
                    // The top activity of ActivityStack serves as the Glide context; an empty or
                    // missing img field skips the download.
                    ImageLoader2.getInstance().downloadOnly(ActivityStack.getInstance().top(), ImageUrlUtil.buildUrl(url), new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, Transition<? super File> glideAnimation) {
                            // Only the downloaded file's path is stored, under key logo, replacing
                            // any earlier value; a failed request leaves it untouched.
                            SharedPrefUtils.putStringPref(BaseApplication.getInstance(), "SP_DynamicOpenLogoController_7", "logo", resource.getPath());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Object tag, String ret) {

            }
        });
    }



}
