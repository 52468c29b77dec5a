/*
 * Shows one subscription account's message list, with a header card and a floating button filled
 * from that account's AldeRioInfo. homeId comes from the fragment arguments; loadHomeInfo fetches
 * the info and then binds the header and the floating button. requestRmsgs loads messages from
 * AldeRioApi into rmsgList. EventBus intents reload the list, the info or the header, and Note
 * events for this homeId refresh the unread badge. buildHomeCardMessage turns the loaded info into
 * an IM that carries a homeCard JSON.
 */
package app.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.RmsgListFragment2;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Note;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.view.CusSubscribeAccountInfoView;
import com.calnonia.ismpbc.view.SubscribeAccountMsgFloatingButton;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.CacheRemover;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ToastUtil;
import app.account.BaseApplication;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeAccountRmsgFragment extends RmsgListFragment2 {
    private CusSubscribeAccountInfoView infoView;
    /**
     * Stays 0 when no argument bundle is given. It also forms the cache key and is the value Note
     * events are filtered against.
     */
    private long homeId;
    /**
     * Null until loadHomeInfo succeeds; until then refreshBadge does nothing and
     * buildHomeCardMessage returns null.
     */
    private AldeRioInfo homeInfo;
    private SubscribeAccountMsgFloatingButton floatingButton;

    private void loadHomeInfo() {
        // Fetches homeId through the switch-account cache. On success the header and the floating
        // button are rebound; on error a toast is shown and finishActivity is called.
        EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, homeId, true, new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {
            @Override
            public void onNotCached() {
            }

            @Override
            public void onLoaded(AldeRioInfo entity, boolean isNew, JSONObject obj) {
                SubscribeAccountRmsgFragment.this.homeInfo = entity;
                SubscribeAccountRmsgFragment.this.infoView.bind(SubscribeAccountRmsgFragment.this.homeInfo, false, null);
                SubscribeAccountRmsgFragment.this.updateFloatingButton();
            }

            @Override
            public void onError(String msg) {
                ToastUtil.showToast("订阅号异常");
                SubscribeAccountRmsgFragment.this.finishActivity();
            }
        });
    }

    private void updateFloatingButton() {
        floatingButton.setData(homeInfo);
    }

    @Override
    public void addHeaderView(View infoView) {
        // The passed view is ignored, and a new CusSubscribeAccountInfoView always becomes the
        // header. The floating button must be looked up before refreshBadge, which needs it;
        // refreshBadge also needs homeInfo, so on this first call it is skipped unless homeInfo is
        // already set.
        this.infoView = new CusSubscribeAccountInfoView(this.activity);
        this.adapter.setHeaderAndEmpty(true);
        this.adapter.addHeaderView(this.infoView);
        this.floatingButton = (SubscribeAccountMsgFloatingButton) this.findViewGeneric(R.id.floating_btn);
        this.refreshBadge();
        this.loadHomeInfo();
    }

    @Override
    protected void onAdapterCreated(CommonRmsgAdapter adapter) {
        adapter.setShowAvatarFrame(false);
    }

    @Override
    protected void requestRmsgs(final String keyword, boolean forced) {
        // A forced request clears the shown data and shows the loading state before the fetch
        // starts.
        if (forced) {
            this.refreshLayout.resetData();
            this.refreshLayout.showLoading();
        }

        // Without a keyword, the request asks for at least as many messages as are now shown, so a
        // reload does not shrink the list. Example: 35 shown asks for 35, and 5 shown asks for 20.
        // A keyword search always asks for 20.
        int count = TextUtils.isEmpty(keyword) ? Math.max(20, this.adapter.countRealItems()) : 20;

        RoomApi.MainThreadParsingCallback callback = new RoomApi.MainThreadParsingCallback() {
            @Override
            public Object onSuccess(Object callbackObj, JSONObject obj) {
                JSONArray jsonArray = JsonUtil.getValue(obj, "list", JSONArray.class);
                ArrayList<Rmsg> rmsgs = new ArrayList<>();
                // Entries that fail to parse are logged and skipped, so the result can be shorter
                // than the array; a missing or empty list yields an empty ArrayList.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        try {
                            JSONObject item = jsonArray.getJSONObject(i);
                            rmsgs.add(new Rmsg(item));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return rmsgs;
            }

            @Override
            public void onResponse(Object callbackObj, final Object data) {
                SubscribeAccountRmsgFragment.this.refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        // For a plain load, the old messages and this fragment's cached copy are
                        // dropped before the new ones are added. For a keyword search, the results
                        // are appended to rmsgList as it stands.
                        if (TextUtils.isEmpty(keyword)) {
                            SubscribeAccountRmsgFragment.this.rmsgList.clear();
                            CacheRemover.getInstance().remove(SubscribeAccountRmsgFragment.this.getCacheKey());
                        }

                        ArrayList<Rmsg> rmsgs = (ArrayList) data;
                        // The returned count is the number of messages just added, or 0 when
                        // nothing was parsed.
                        if (rmsgs == null) {
                            return 0;
                        } else {
                            SubscribeAccountRmsgFragment.this.rmsgList.addAll(rmsgs);
                            return rmsgs.size();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Object callbackObj, String errMsg) {
                ToastUtil.showMessage(errMsg);
                // Shows the error text and passes no item provider, so no messages are added.
                SubscribeAccountRmsgFragment.this.refreshLayout.showFirstPageData(null);
            }
        };
        AldeRioApi.getRmsgList(this.homeId, 0, null, null, 0, 0L, 0L, 0L, 0L, keyword, count, callback);
    }

    @Override
    protected String getCacheKey() {
        // Example: homeId 42 gives SubscribeAccountRmsgListFragment42, so each account caches
        // separately.
        return "SubscribeAccountRmsgListFragment" + this.homeId;
    }

    @Override
    public void onEventMainThread(Intent intent) {
        // Each action triggers its own refresh: the message list, the fetched info, or a rebind of
        // the header and button from the info already held.
        if ("com.calnonia.help.action.INTENT_ACTION_UPDATE_DATA_LIST".equals(intent.getAction())) {
            this.reloadRmsgs(null);
        }

        if ("com.calnonia.help.action.update.INTENT_ACTION_UPDATE_INFO".equals(intent.getAction())) {
            this.loadHomeInfo();
        }

        if ("com.calnonia.help.action.INTENT_ACTION_UPDATE_MSG_WIDGET".equals(intent.getAction())) {
            this.infoView.bind(this.homeInfo, false, null);
            this.updateFloatingButton();
        }

    }

    @Override
    protected void initArguments(Bundle argument) {
        super.initArguments(argument);
        if (argument != null) {
            this.homeId = argument.getLong("BUNDLE_REQUEST_HOME_ID");
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_rmsg_list_single_page_for_subscribe_account;
    }

    public void refreshBadge() {
        if (this.floatingButton != null && this.homeInfo != null) {
            // The count is read on the calling thread, which for Note events is an EventBus
            // background thread. The view update is posted to the button so that it runs on the UI
            // thread.
            final int unread = QuanAssistantController.getInstance().getUnreadCount(this.homeId, 1400001);
            this.floatingButton.post(new Runnable() {
                @Override
                public void run() {
                    SubscribeAccountRmsgFragment.this.floatingButton.setUnreadCount(unread, 0);
                }
            });
        }

    }

    public IM buildHomeCardMessage() {
        if (this.homeInfo == null) {
            return null;
        } else {
            IM im = new IM();
            im.setSendToNet(true);
            im.setAccountId(BaseApplication.getInstance().getUserId());
            im.setFromAccount(BaseApplication.getInstance().getUserId());
            im.setRoomType(0);
            // The message body is homeId as a decimal string, for example "42"; both the sender
            // and the account are the current user.
            im.setMsg("" + this.homeId);
            im.setFileType(35);
            im.setDate(System.currentTimeMillis());
            JSONObject json = new JSONObject();
            JSONObject homeCardJson = new JSONObject();

            try {
                homeCardJson.put("createTime", this.homeInfo.getCreateTime());
                homeCardJson.put("des", this.homeInfo.getDes());
                homeCardJson.put("creatorAid", this.homeInfo.getCreatorAid());
                homeCardJson.put("logo", this.homeInfo.getLogo());
                homeCardJson.put("name", this.homeInfo.getName());
                homeCardJson.put("privacy", this.homeInfo.getPrivacy());
                homeCardJson.put("id", this.homeInfo.getId());
                homeCardJson.put("type", this.homeInfo.getType());
                homeCardJson.put("status", this.homeInfo.getStatus());
                // homeCard is attached only after every field has been put; if any put throws,
                // json stays empty and extJson becomes {}.
                json.put("homeCard", homeCardJson);
            } catch (Exception e) {
                e.printStackTrace();
            }

            im.setExtJson(json.toString());
            im.setStatus(0);
            return im;
        }
    }

    /**
     * Despite its name, this runs in EventBus ASYNC mode, off the main thread, which is why
     * refreshBadge posts its view update. Notes whose appId differs from homeId are ignored.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventMainThread(Note note) {
        if (note != null && note.getAppId() == this.homeId) {
            this.refreshBadge();
        }

    }
}
