/*
 * Finds, caches and shows chat backgrounds, keeping one string per user, account and group in a
 * shared-preferences file. loadBackground reads the cached value and falls back to the user's
 * default entry. When nothing is cached, it shows a placeholder colour, asks the server and saves
 * the answer for later calls. A stored value is either a number naming a bundled drawable or an
 * image address, and showBackground chooses between the two.
 */
package com.calnonia.util;

import android.text.TextUtils;
import android.widget.ImageView;

import app.account.BaseApplication;
import app.config.ServerUrls;
import app.res.ColorRes;

import com.calnonia.core.http.HTTPException;
import com.calnonia.core.http.HttpClient;

import http.DefaultRequestParams;
import http.RequestListener;

public class ChatBackgroundManager {

    //获取聊天背景
    private final static String backgroundUrl = ServerUrls.baseUrl + "/message/getChatBackground";
    //获取首页聊天背景
    private final static String homeBackgroundUrl = ServerUrls.baseUrl + "/message/getHomeChatBackground";

    private static ChatBackgroundManager instance = new ChatBackgroundManager();

    private ChatBackgroundManager(){

    }

    public static ChatBackgroundManager getInstance(){
        return instance;
    }

    /**
     * Keys have the form userId_accountId_groupId, so user 7, account 12 and group 0 give 7_12_0.
     * A missing key yields an empty string.
     */
    public String getSavedBackground(long accountId,long groupId){

        String key1 = BaseApplication.getInstance().getUserId() +"_"+accountId +"_"+groupId;
        return SharedPrefUtils.getStringPrefOrDefault(BaseApplication.getInstance(),
                "ChatBackgroundManager_SP",key1,"");

    }

    public void saveBackground(long accountId,long groupId,String path){

        String key1 = BaseApplication.getInstance().getUserId() +"_"+accountId +"_"+groupId;
        SharedPrefUtils.putStringPref(BaseApplication.getInstance(),
                "ChatBackgroundManager_SP",key1,path);

    }

    /**
     * key1 has three states. If it is absent, the NONE marker comes back and a fetch starts. If it
     * is an empty string, which a fetch stores when the server has no background, the code falls
     * back to key2 (for example 7_0_0), the user's default; if key2 is also absent, the fetch
     * runs. Only an empty key2 value leaves just the placeholder.
     */
    public void loadBackground(long accountId,long groupId,ImageView iv){

        long userId = BaseApplication.getInstance().getUserId();
        String key1 = userId +"_"+accountId +"_"+groupId;
        String key2 = userId +"_"+0 +"_"+0;
        //key1获取当前聊天背景，为空时用key2的默认背景
        String val = SharedPrefUtils.getStringPrefOrDefault(BaseApplication.getInstance(),
                "ChatBackgroundManager_SP",key1,"NONE");
        if(TextUtils.isEmpty(val)){
            val = SharedPrefUtils.getStringPrefOrDefault(BaseApplication.getInstance(),
                    "ChatBackgroundManager_SP",key2,"NONE");
        }
        if("NONE".equals(val)){
            iv.setImageResource(ColorRes.public_bgd);

            //请求后台数据
            if(accountId > 0){
                // The account lookup takes priority over the group. When both ids are zero or
                // negative, nothing is requested and only the placeholder shows.
                fetchAccountBackground(accountId, new RequestListener() {
                    @Override
                    public void onSuccess(Object id, String response) {
                        String filePath = JsonUtils.getValue(response, "filePath", String.class);
                        if(TextUtils.isEmpty(filePath)) {
                            // An empty result is still saved, so the next load consults the user's
                            // key2 default entry instead of getting NONE from key1.
                            filePath = "";
                        }
                        SharedPrefUtils.putStringPref(BaseApplication.getInstance(),
                                "ChatBackgroundManager_SP",key1,filePath);
                        if(!TextUtils.isEmpty(filePath)) {
                            showBackground(iv,filePath);
                        }
                    }

                    @Override
                    public void onFailure(Object statusCode, HTTPException error) {

                    }
                });
            }else if(groupId > 0){
                fetchHomeBackground(groupId, new RequestListener() {
                    @Override
                    public void onSuccess(Object id, String response) {
                        String filePath = JsonUtils.getValue(response, "filePath", String.class);
                        if(TextUtils.isEmpty(filePath)){
                            filePath = "";
                        }
                        SharedPrefUtils.putStringPref(BaseApplication.getInstance(),
                                "ChatBackgroundManager_SP",key1,filePath);
                        if(!TextUtils.isEmpty(filePath)) {
                            showBackground(iv,filePath);
                        }
                    }

                    @Override
                    public void onFailure(Object statusCode, HTTPException error) {

                    }
                });
            }

        }else if(TextUtils.isEmpty(val)){
            iv.setImageResource(ColorRes.public_bgd);
        }else {

            showBackground(iv,val);
        }
    }

    private void showBackground(ImageView iv,String val) {
        try {
            // A numeric value selects a bundled drawable, so "3" loads bg_myrecord_3. Any other
            // value makes parseInt throw a NumberFormatException, which sends it to the outer
            // catch.
            int resId = Integer.parseInt(val);
            try {
                iv.setImageResource(BaseApplication.getInstance()
                        .getResources().getIdentifier("bg_myrecord_" + resId,
                                "drawable", BaseApplication.getInstance().getPackageName()));
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            //非数字时按图片地址加载
            ImageLoader2.getInstance().loadImageWithSize(BaseApplication.getInstance(),
                    iv, ImageUrlUtil.getImageUrl(val), -1, -1);
        }
    }


    //获取个人背景
    public static void fetchAccountBackground(long accountId, RequestListener listener){
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("showAccountId",accountId);
        // The result arrives asynchronously through the listener; this method returns before any
        // response.
        HttpClient.request(backgroundUrl, params, listener);
    }

    //获取首页背景
    public static void fetchHomeBackground(long groupId, RequestListener listener){
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("homeId",groupId);
        HttpClient.request(homeBackgroundUrl, params, listener);
    }

    /**
     * Only writes the cache; the ImageView is not refreshed until loadBackground runs again.
     */
    public void setChatBackground(long accountId, long groupId, String path) {
        saveBackground(accountId, groupId, path);
    }
}
