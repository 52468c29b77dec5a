/*
 * Shows a full-screen reaction picker for a feed item, and maps like types to popup positions,
 * icons and labels. A caller gets a PraisePopupBuilder from newPopupBuilder, sets the anchor,
 * listener, selection and feed data, and calls show. show locks touch interception in the anchor's
 * ancestors, builds and displays a PraisePopup, and records it in the static currentPopup. Picking
 * a reaction reports back to the caller's listener; the last entry instead expands a list of
 * likers, fetched page by page through requestLikePersonList and parsed by PraiseResponseCallback.
 * Dismissal plays fade animations whose end runs release, which clears currentPopup and undoes the
 * interception lock.
 */
package com.calnonia.core.widget.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.http.HttpClient;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.CloudContact;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.JsonUtils;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import app.account.BaseApplication;
import compat.ColorUtil;
import app.config.ServerUrls;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutIds;
import http.DefaultRequestParams;
import http.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedPraiseHelper {
    /**
     * Endpoint for the paged list of accounts that liked a feed item; requestLikePersonList posts
     * to it.
     */
    private static final String likeFeedPersonListUrl = ServerUrls.baseUrl + "/feed/getLikeFeedPersonList";
    /**
     * Maps popup index to like type: index 0 is type 1 and indexes 1 to 5 are types 3 to 7, so
     * type 2 has no popup entry and indexOfPraiseType(2) returns -1.
     */
    public static final int[] PRAISE_TYPES = new int[]{1, 3, 4, 5, 6, 7};
    /**
     * The one popup the static helpers act on. show sets it once the popup is on screen; release,
     * clearCurrentPopup and a matching dismissPopupForType set it back to null.
     */
    private static PraisePopup currentPopup;

    /**
     * Forgets the tracked popup without dismissing its window or undoing its interception lock.
     */
    public static void clearCurrentPopup() {
        PraisePopup popup = currentPopup;
        if (popup == null) return;
        // Locks on the popup read into the local, so the null check above and this monitor refer
        // to the same object.
        synchronized (popup) {
            currentPopup = null;
        }
    }

    /**
     * Dismisses the tracked popup when it was opened for this position (the builder's
     * anchorPosition), or when type is negative, which matches any popup. Returns whether a popup
     * was dismissed.
     */
    public static boolean dismissPopupForType(int type) {
        PraisePopup popup = currentPopup;
        if (popup == null) return false;
        synchronized (popup) {
            // Example: a popup opened with pos 3 closes for type 3 or -1 but stays open for type
            // 4.
            if (currentPopup.builder.anchorPosition == type || type < 0) {
                currentPopup.dismiss();
                currentPopup = null;
                return true;
            } else {
                return false;
            }
        }
    }

    /** Closes the popup opened for the screen of the instance index; true when one was open. */
    public static boolean closeIfShowing(int instanceIndex) {
        return dismissPopupForType(instanceIndex);
    }

    /**
     * Same matching as closeIfShowing: pos is compared with the anchorPosition given to
     * newPopupBuilder.
     */
    public static boolean dismissPopup(int pos) {
        return dismissPopupForType(pos);
    }

    /** Closes any open popup before a new praise starts. */
    public static void beforePraise() {
        // -1 is below zero, so any tracked popup is dismissed whatever its position.
        dismissPopupForType(-1);
    }

    /**
     * Same as beforePraise.
     */
    public static void prepare() {
        beforePraise();
    }

    /** Marks the type as the selected one in the open popup. */
    public static void resetSelected(int type) {
        // type is a popup index, since updateSelectedType compares it with child positions;
        // nothing happens when no popup is tracked.
        PraisePopup popup = currentPopup;
        if (popup != null) {
            popup.updateSelectedType(type);
        }
    }

    /** The like type of a popup entry; outside the entries, a plain like (1). */
    public static int toLikeType(int popupIndex) {
        // Example: toLikeType(2) returns 4 and toLikeType(9) returns 1.
        if (popupIndex < 0 || popupIndex >= PRAISE_TYPES.length) {
            return PRAISE_TYPES[0];
        }
        return PRAISE_TYPES[popupIndex];
    }

    /**
     * Inverse of toLikeType for known types: toPopupIndex(4) is 2, and a type with no entry, such
     * as 2, gives -1.
     */
    public static int toPopupIndex(int likeType) {
        return indexOfPraiseType(likeType);
    }

    /**
     * Full-size icon, the same mapping as getPraiseIconRes.
     */
    public static int getPraiseIcon(int type) {
        return praiseIcon(type);
    }

    public static int getPraiseIconRes(int type) {
        return praiseIcon(type);
    }

    /**
     * Middle-size icon, the same one the liker list rows use.
     */
    public static int getFeedPraiseIcon(int type) {
        return praiseIconMiddle(type);
    }

    /**
     * Small-size icon.
     */
    public static int getImPraiseIcon(int type) {
        return praiseIconSmall(type);
    }

    /** The click sound of a praise. */
    public static void playPraiseEffect() {
        // The null check covers getSystemService returning no audio manager; the sound is the
        // platform's standard key-click effect.
        android.media.AudioManager audioManager = (android.media.AudioManager) BaseApplication.getInstance().getSystemService(android.content.Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.playSoundEffect(android.media.AudioManager.FX_KEY_CLICK);
        }
    }

    /**
     * pos becomes the builder's anchorPosition, the value dismissPopupForType later matches
     * against.
     */
    public static PraisePopupBuilder newPopupBuilder(View anchorView, int pos) {
        return new PraisePopupBuilder(anchorView, pos);
    }

    /**
     * aids is a comma-separated list of account ids already loaded; when it is null or empty,
     * existAids is left out, which is how loadPraiseList asks for a first page. totalCount is sent
     * as num and statType as likeType.
     */
    public static void requestLikePersonList(long feedId, int appType, int totalCount, String aids, int statType, RequestListener requestListener) {
        DefaultRequestParams params = new DefaultRequestParams();
        params.putLong("feedId", feedId);
        params.putInt("appType", appType);
        params.putInt("num", totalCount);
        if (!TextUtils.isEmpty(aids)) {
            params.putString("existAids", aids);
        }
        params.putInt("likeType", statType);
        HttpClient.post(likeFeedPersonListUrl, params, requestListener);
    }

    /**
     * index must lie in 0 to 5; unlike toLikeType there is no fallback, so any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int praiseTypeAt(int index) {
        return PRAISE_TYPES[index];
    }

    /**
     * Linear search over the six entries; returns -1 for a type not in PRAISE_TYPES.
     */
    public static int indexOfPraiseType(int type) {
        for (int i = 0; i < PRAISE_TYPES.length; i++) {
            if (PRAISE_TYPES[i] == type) return i;
        }
        return -1;
    }

    /**
     * Types 3 to 7 have their own icon; every other value, including 1 and 2, gets the type-1
     * icon. praiseIcon and praiseIconSmall follow the same pattern.
     */
    public static int praiseIconMiddle(int type) {
        if (type == 3) return DrawableRes.icon_praise_3_middle;
        if (type == 4) return DrawableRes.icon_praise_4_middle;
        if (type == 5) return DrawableRes.icon_praise_5_middle;
        if (type == 6) return DrawableRes.icon_praise_6_middle;
        if (type == 7) return DrawableRes.icon_praise_7_middle;
        return DrawableRes.icon_praise_1_middle;
    }

    public static int praiseIcon(int type) {
        if (type == 3) return DrawableRes.icon_praise_3;
        if (type == 4) return DrawableRes.icon_praise_4;
        if (type == 5) return DrawableRes.icon_praise_5;
        if (type == 6) return DrawableRes.icon_praise_6;
        if (type == 7) return DrawableRes.icon_praise_7;
        return DrawableRes.icon_praise_1;
    }

    public static int praiseIconSmall(int type) {
        if (type == 3) return DrawableRes.icon_praise_3_small;
        if (type == 4) return DrawableRes.icon_praise_4_small;
        if (type == 5) return DrawableRes.icon_praise_5_small;
        if (type == 6) return DrawableRes.icon_praise_6_small;
        if (type == 7) return DrawableRes.icon_praise_7_small;
        return DrawableRes.icon_praise_1_small;
    }

    /**
     * Like praiseIconSmall, except that types outside 3 to 7 get the share-account praise icon
     * instead of the type-1 icon.
     */
    public static int praiseIconSmallOrShare(int type) {
        if (type == 3) return DrawableRes.icon_praise_3_small;
        if (type == 4) return DrawableRes.icon_praise_4_small;
        if (type == 5) return DrawableRes.icon_praise_5_small;
        if (type == 6) return DrawableRes.icon_praise_6_small;
        if (type == 7) return DrawableRes.icon_praise_7_small;
        return DrawableRes.icon_share_account_praise;
    }

    /**
     * Display label of a like type; values outside 3 to 7 get the type-1 label.
     */
    public static String praiseLabel(int type) {
        if (type == 3) return "喜欢";
        if (type == 4) return "惊讶";
        if (type == 5) return "无奈";
        if (type == 6) return "安慰";
        if (type == 7) return "不喜欢";
        return "赞";
    }

    /**
     * Hide animation of the reaction card: fades alpha from 1 to 0. The reset override replaces
     * the base reset with one that only sets translationY to the value given here. setupAnimations
     * passes the card's own y position, so a reset leaves the card where it is.
     */
    private static class AlphaFadeAnimator extends BaseViewAnimator {
        float resetTranslation = 0;

        public AlphaFadeAnimator(float resetTranslation) {
            this.resetTranslation = resetTranslation;
        }

        @Override
        public void prepare(final View target) {
            getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "alpha", 1f, 0));
        }

        @Override
        public void reset(View target) {
            ViewCompat.setTranslationY(target, resetTranslation);
        }
    }

    /**
     * Show animation of the card: grows both axes from 0 to full size around the pivot set by
     * setupAnimations, so the card appears to grow out of the anchor.
     */
    private static class ScaleInAnimator extends BaseViewAnimator {
        @Override
        public void prepare(final View target) {
            getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "scaleX", 0, 1f), ObjectAnimator.ofFloat(target, "scaleY", 0, 1f));
        }
    }

    /**
     * Callbacks from a popup to its caller. onPraiseSelected receives the clicked child index in
     * content_parent (0 to 5; index 6 opens the list instead), the builder's payload, and the
     * builder's selectedType at click time. onItemBind lets the caller fill in the avatar of a
     * liker row.
     */
    public interface PraiseActionListener {
        void onPersonClick(CloudContact cloudContact);
        void onItemBind(CloudContact item, CusPersonLogoView cplvPersonLogo);
        void onPraiseSelected(int position, Object payload, int selectedType);
    }

    /**
     * Listeners of this subtype also get onDismiss, called at the start of PraisePopup.dismiss
     * before any animation runs.
     */
    public interface PraiseDismissListener extends PraiseActionListener {
        void onDismiss();
    }

    /**
     * Rows of the liker list. It reads the builder's listener and targetId, so the builder must
     * still be set while rows bind.
     */
    private static class PraiseUserAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {
        private PraisePopupBuilder popupBuilder;

        public PraiseUserAdapter(List<CloudContact> list, PraisePopupBuilder popupBuilder) {
            super(LayoutIds.item_multiple_praise_person_info, list);
            this.popupBuilder = popupBuilder;
        }

        @Override
        protected void convert(BaseViewHolder helper, CloudContact item) {
            // The avatar opens that person through the listener; the type-7 branch below may
            // remove this click again.
            CusPersonLogoView logoView = helper.getView(IdRes.logo);
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupBuilder.listener.onPersonClick(item);
                }
            });
            TextView name = helper.getView(IdRes.name);
            name.setText(item.getNameConcernBackupConcernQuanNick(popupBuilder.targetId));
            TextView date = helper.getView(IdRes.date);
            date.setText(DateUtil.formatDateWithPeriod(item.getLikeTime()));
            // A zero like time hides the date with INVISIBLE, which keeps the row laid out the
            // same as rows that show a date.
            if (item.getLikeTime() == 0) {
                date.setVisibility(View.INVISIBLE);
            } else {
                date.setVisibility(View.VISIBLE);
            }
            ImageView praise_type = helper.getView(IdRes.praise_type);
            praise_type.setImageResource(praiseIconMiddle(item.getLikeType()));
            // Type 7 replaces the middle icon set just above with a gray variant.
            if (item.getLikeType() == 7) {
                praise_type.setImageResource(DrawableRes.icon_praise_7_gray);
            }
            TextView praise_title = helper.getView(IdRes.praise_title);
            praise_title.setText(praiseLabel(item.getLikeType()));
            if (item.getLikeType() == 7) {
                // Type-7 likes from other accounts are shown anonymously: a fixed name, the
                // default avatar and no click. onItemBind is skipped, so the caller cannot load
                // the real avatar. The current user's own type-7 row binds normally.
                if (item.getAccountId() != BaseApplication.getInstance().getUserId()) {
                    name.setText("匿名");
                    logoView.showPlainLogo(DrawableRes.default_boy);
                    logoView.setOnClickListener(null);
                } else {
                    popupBuilder.listener.onItemBind(item, logoView);
                }
            } else {
                popupBuilder.listener.onItemBind(item, logoView);
            }
        }
    }

    /**
     * One displayed picker. It owns the PopupWindow and every view in it, the liker list state
     * (contacts, which backs the adapter) and the show and hide animations. builder supplies the
     * anchor, feed ids and listener until release sets it to null.
     */
    public static final class PraisePopup {
        private PraisePopupBuilder builder;
        private PopupWindow popupWindow;
        private View contentView;
        private View arrowTop, arrowBottom;
        private YoYo.AnimationComposer showAnimator;
        private YoYo.AnimationComposer hideAnimator;
        /**
         * Vertical offset of the card from anchorY, computed by setupAnimations: positive below
         * the anchor, negative above it.
         */
        private int offsetY;
        private View praiseListFrame, rootCover, rootView;
        private View cardView;
        private TextView totalCountView;
        private RecyclerView recyclerView;
        private PraiseUserAdapter adapter;
        private ArrayList<CloudContact> contacts = new ArrayList<>();
        private ArrayList<TextView> countViews = new ArrayList<>();
        private View closeView;
        private CusLoadingView loadingView;
        private SpringView springView;

        /**
         * Building and showing both happen here. The window covers the decor view of the top
         * activity from its top-left corner, and the card is then placed inside it by translation.
         */
        private PraisePopup(PraisePopupBuilder builder) {
            this.builder = builder;
            PopupWindow popupWindow = createPopup(builder);
            View anchorView = ActivityStack.getInstance().top().getWindow().getDecorView();
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }

        /**
         * Switches from the reaction card to the liker list. The card fades out in place, and
         * cardView is cleared so a later dismiss skips the card animation and takes the list path
         * instead.
         */
        private void showPraiseDetail() {
            if (hideAnimator != null && cardView != null) {
                hideAnimator.onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                    }
                }).playOn(cardView);
                // Pins the card at its laid-out position while it fades.
                cardView.setTranslationY(builder.anchorY + offsetY);
            }
            cardView = null;
            YoYo.with(Techniques.FadeInUp).duration(150).onStart(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    praiseListFrame.setVisibility(View.VISIBLE);
                }
            }).playOn(praiseListFrame);
            YoYo.with(Techniques.FadeIn).duration(150).onStart(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    rootCover.setVisibility(View.VISIBLE);
                }
            }).playOn(rootCover);
            // The first page asks for 20 entries with no ids excluded.
            loadingView.show();
            loadPraiseList(null, 20);
        }

        /**
         * A null or empty aids means a fresh first page whose results replace contacts; otherwise
         * the results are appended. totalCount is the number of entries asked for.
         */
        private void loadPraiseList(String aids, int totalCount) {
            requestLikePersonList(builder.feedId, builder.appType, totalCount, aids, 0, new PraiseResponseCallback() {
                @Override
                public void onFail(Object tag, String error) {
                    // Both outcomes hide the spinner and end the SpringView refresh or load-more
                    // animation.
                    loadingView.hide();
                    springView.onFinishFreshAndLoad();
                }

                @Override
                public void onSuccess(Object tag, JSONObject resp) {
                    loadingView.hide();
                    if (TextUtils.isEmpty(aids)) {
                        contacts.clear();
                    }
                    // Example: counts 2,0,1,0,0,0,3 add up to 6, shown as "6人点赞了". The local
                    // totalCount here shadows the parameter of the same name.
                    int[] countIntTypes = new int[7];
                    int totalCount = 0;
                    countIntTypes[0] = resp.optInt("likeCount_1");
                    countIntTypes[1] = resp.optInt("likeCount_2");
                    countIntTypes[2] = resp.optInt("likeCount_3");
                    countIntTypes[3] = resp.optInt("likeCount_4");
                    countIntTypes[4] = resp.optInt("likeCount_5");
                    countIntTypes[5] = resp.optInt("likeCount_6");
                    countIntTypes[6] = resp.optInt("likeCount_7");
                    for (int i = 0; i < 7; i++) {
                        totalCount += countIntTypes[i];
                    }
                    totalCountView.setText(totalCount + "人点赞了");
                    // Count view i shows praiseLabel(i + 1) and likeCount_(i + 1); more than seven
                    // count views would index past countIntTypes.
                    for (int i = 0; i < countViews.size(); i++) {
                        TextView textView = countViews.get(i);
                        textView.setText(praiseLabel(i + 1) + "(" + countIntTypes[i] + ")");
                    }
                    JSONArray aidsArray = resp.optJSONArray("list");
                    if (aidsArray != null && aidsArray.length() > 0) {
                        for (int j = 0; j < aidsArray.length(); j++) {
                            // An entry that fails to parse is skipped, and the rest are still
                            // added.
                            try {
                                JSONObject json = aidsArray.getJSONObject(j);
                                CloudContact contact = CloudContact.toCloudContact(json, "");
                                contacts.add(contact);
                            } catch (Exception e) {
                            }
                        }
                    }
                    // The adapter shares the contacts list, so a notify is all it needs to show
                    // the new rows.
                    adapter.notifyDataSetChanged();
                    springView.onFinishFreshAndLoad();
                }
            });
        }

        /**
         * Inflates the layout, wires every click and the paged list, then wraps the content in a
         * full-screen PopupWindow. setupAnimations, showPraiseDetail and dismiss read the fields
         * assigned here, so this runs first, inside the constructor.
         */
        private PopupWindow createPopup(final PraisePopupBuilder builder) {
            Context context = BaseApplication.getInstance();
            contentView = LayoutInflater.from(context).inflate(LayoutIds.layout_cus_popup_window_for_multiple_praise, null);
            int minX = ScreenUtil.dp2px(context, 50);
            int maxX = KeyboardUtil.getDisplayWidth(context) - ScreenUtil.dp2px(context, 50);
            // Clamps anchorX into [50dp, screen width - 50dp]. Example at density 3 on a 1080 px
            // wide screen: the range is 150 to 930, so 40 becomes 150 and 1000 becomes 930.
            int finalAnchorX = builder.anchorX >= minX ? (builder.anchorX > maxX ? maxX : builder.anchorX) : minX;
            // Written back so that setupAnimations pivots on the clamped x.
            builder.anchorX = finalAnchorX;
            arrowTop = contentView.findViewById(IdRes.arrow_img_top);
            arrowTop.setTranslationX(finalAnchorX);
            arrowBottom = contentView.findViewById(IdRes.arrow_img_bottom);
            arrowBottom.setTranslationX(finalAnchorX);

            praiseListFrame = contentView.findViewById(IdRes.praise_list_frame);
            rootCover = contentView.findViewById(IdRes.root_cover);
            rootView = contentView.findViewById(IdRes.root);
            // root covers the area around the card, so a tap outside the card closes the popup.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            cardView = contentView.findViewById(IdRes.card_view);
            totalCountView = contentView.findViewById(IdRes.praise_total_count);
            ViewGroup contentParent = contentView.findViewById(IdRes.content_parent);
            // content_parent's children are the reaction buttons in popup-index order, followed by
            // the list button at index 6.
            for (int i = 0; i < contentParent.getChildCount(); i++) {
                final int index = i;
                View container = contentParent.getChildAt(i);
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index 6 opens the list of people who praised
                        if (index == 6) {
                            showPraiseDetail();
                        } else {
                            builder.listener.onPraiseSelected(index, builder.payload, builder.selectedType);
                        }
                    }
                });
            }
            ViewGroup praiseDetailContentParent = contentView.findViewById(IdRes.praise_detail_content_parent);
            for (int i = 0; i < praiseDetailContentParent.getChildCount(); i++) {
                View container = praiseDetailContentParent.getChildAt(i);
                // Each child of praise_detail_content_parent must be a ViewGroup whose second
                // child is its count TextView; countViews keeps these in child order for
                // loadPraiseList.
                TextView countView = (TextView) ((ViewGroup) container).getChildAt(1);
                countViews.add(countView);
            }
            closeView = contentView.findViewById(IdRes.close);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            loadingView = contentView.findViewById(IdRes.loading);

            springView = (SpringView) contentView.findViewById(IdRes.springView);
            recyclerView = (RecyclerView) contentView.findViewById(IdRes.recyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PraiseUserAdapter(contacts, builder);
            recyclerView.setAdapter(adapter);
            // Pull works at both ends: pulling down refreshes and pulling up loads more.
            springView.setGive(SpringView.Give.BOTH);
            springView.setHeader(new SpringHeaderView(context));
            springView.setFooter(new SpringFooterView(context));
            springView.setListener(new SpringView.SpringListener() {
                @Override
                public void onRefresh() {
                    // Refresh reloads from the top but asks for at least as many entries as are
                    // loaded, so the list keeps its length: with 45 loaded, num is 45; with 8
                    // loaded, it is 20.
                    int totalCount = Math.max(20, contacts.size());
                    loadPraiseList(null, totalCount);
                }

                @Override
                public void onLoadMore() {
                    // Joins the loaded account ids with commas, e.g. "11,12,13", so the server can
                    // leave them out of the next 20. With nothing loaded, the string stays empty
                    // and loadPraiseList treats the request as a first page.
                    String aids = "";
                    for (int i = 0; i < contacts.size(); i++) {
                        aids += (contacts.get(i).getAccountId() + (i == contacts.size() - 1 ? "" : ","));
                    }
                    loadPraiseList(aids, 20);
                }
            });

            // This runs before popupWindow is assigned below, so here it only colors the labels.
            updateSelectedType(builder.selectedType);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // With clipping off, the window may extend beyond the screen edges.
            popupWindow.setClippingEnabled(false);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(ColorRes.transparent)));
            // Needs arrowTop, arrowBottom and cardView, all found above.
            setupAnimations(builder, this);
            popupWindow.update();
            return popupWindow;
        }

        /**
         * Decides whether the card goes below or above the anchor, and builds the show and hide
         * animations around a pivot at the anchor. Both arrows end up hidden in either branch.
         */
        private void setupAnimations(final PraisePopupBuilder builder, final PraisePopup praisePopup) {
            BaseApplication application = BaseApplication.getInstance();
            KeyboardUtil.getDisplayWidth(application);
            int height = KeyboardUtil.getDisplayHeight(application);
            int popupHeight = ScreenUtil.dp2px(application, 88);
            ScreenUtil.dp2px(application, 12);
            praisePopup.arrowTop.setVisibility(View.GONE);
            praisePopup.arrowBottom.setVisibility(View.GONE);
            float px = 0;
            float py = 0;
            showAnimator = YoYo.with(new ScaleInAnimator()).duration(150);
            // not enough room below the anchor: show the card above it
            if (builder.anchorY + popupHeight > height - ScreenUtil.dp2px(application, 80)) {
                praisePopup.offsetY = -builder.anchorHeight - popupHeight;
                py = popupHeight;
                praisePopup.arrowTop.setVisibility(View.GONE);
            } else {
                // Below the anchor, the pivot is at the card's top edge (py stays 0).
                praisePopup.offsetY = builder.anchorHeight;
                praisePopup.arrowBottom.setVisibility(View.GONE);
            }
            // The hide animator's reset keeps the card at the same y the show animation puts it
            // at.
            hideAnimator = YoYo.with(new AlphaFadeAnimator(builder.anchorY + praisePopup.offsetY)).duration(150);
            // anchorX was already clamped to at least 50dp in createPopup; the max with 0 keeps it
            // non-negative.
            px = Math.max(0, builder.anchorX);
            showAnimator.pivot(px, py);
            hideAnimator.pivot(px, py);
            showAnimator.onStart(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    // The card moves to its final y when scaling begins, so it grows in place at
                    // the anchor.
                    praisePopup.cardView.setTranslationY(builder.anchorY + praisePopup.offsetY);
                }
            }).playOn(cardView);
        }

        /**
         * Final teardown, reached from the end of a hide animation or from the catch in dismiss.
         * It clears whatever popup is tracked, undoes the interception lock, drops the builder and
         * closes the window. Because builder is null afterwards, a second call skips the unlock.
         */
        public void release() {
            if (currentPopup != null) {
                synchronized (currentPopup) {
                    currentPopup = null;
                }
            }
            if (builder != null) builder.unlockParentIntercept();
            cardView = null;
            builder = null;
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }

        public void dismiss() {
            try {
                // onDismiss is reported first, before any animation starts.
                if (builder.listener instanceof PraiseDismissListener) {
                    PraiseDismissListener listener = (PraiseDismissListener) builder.listener;
                    listener.onDismiss();
                }
                // While the reaction card is still shown, this fades it and calls release at the
                // end. Clearing cardView right after keeps a second dismiss from replaying this
                // step.
                if (hideAnimator != null && cardView != null) {
                    hideAnimator.onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            release();
                        }
                    }).playOn(cardView);
                }
                cardView = null;
                // While the liker list is shown, the list slides and fades down and the cover
                // fades out, with release when the list animation ends. praiseListFrame is then
                // cleared for the same reason.
                if (praiseListFrame != null && praiseListFrame.getVisibility() == View.VISIBLE) {
                    YoYo.with(Techniques.FadeOutDown).duration(150).onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            release();
                        }
                    }).playOn(praiseListFrame);
                    YoYo.with(Techniques.FadeOut).duration(150).playOn(rootCover);
                }
                praiseListFrame = null;
            } catch (Exception e) {
                e.printStackTrace();
                release();
            }
        }

        /**
         * type is a popup index: the label of child type turns red and all others get the default
         * color, while -1 highlights none. type is also stored in the tracked popup's builder,
         * which is the selectedType later passed to onPraiseSelected.
         */
        public void updateSelectedType(int type) {
            if (currentPopup != null) {
                currentPopup.builder.selectedType = type;
            }
            ViewGroup contentParent = contentView.findViewById(IdRes.content_parent);
            for (int i = 0; i < contentParent.getChildCount(); i++) {
                View container = contentParent.getChildAt(i);
                TextView labelView = (TextView) ((ViewGroup) container).getChildAt(1);
                labelView.setTextColor(i == type ? ColorUtil.getColor(BaseApplication.getInstance(), ColorRes.public_btn_red_ff6165) : ColorUtil.getColor(BaseApplication.getInstance(), ColorRes.blackzi));
            }
            if (popupWindow != null) {
                popupWindow.update();
            }
        }
    }

    /**
     * Collects the options of one popup. show must be called last, and the popup keeps a reference
     * to the builder.
     */
    public static final class PraisePopupBuilder {
        private View anchorView;
        private PraiseActionListener listener;
        /**
         * -1 means no reaction is highlighted.
         */
        private int selectedType = -1;
        private int anchorX, anchorY;
        /**
         * The pos given to newPopupBuilder, which dismissPopupForType matches against.
         */
        private int anchorPosition;
        private int anchorHeight;
        private Object payload;
        private long targetId;
        private int appType;
        private long feedId;

        private PraisePopupBuilder(View anchorView, int pos) {
            this.anchorView = anchorView;
            this.anchorPosition = pos;
        }

        private void lockParentIntercept() {
            View view = anchorView;
            while (view != null) {
                // Walks from the anchor up through every ancestor View and sets the intercept
                // state on each RedPointInterceptView. The walk stops at the first parent that is
                // not a View; unlockParentIntercept is the same walk with false.
                if (view instanceof CusRedPointCleanerView.RedPointInterceptView) {
                    ((CusRedPointCleanerView.RedPointInterceptView) view).changeInterceptState(true);
                }
                if (view.getParent() instanceof View) {
                    view = (View) view.getParent();
                } else {
                    view = null;
                }
            }
        }

        private void unlockParentIntercept() {
            View view = anchorView;
            while (view != null) {
                if (view instanceof CusRedPointCleanerView.RedPointInterceptView) {
                    ((CusRedPointCleanerView.RedPointInterceptView) view).changeInterceptState(false);
                }
                if (view.getParent() instanceof View) {
                    view = (View) view.getParent();
                } else {
                    view = null;
                }
            }
        }

        /**
         * Height of the anchor, used by setupAnimations as the gap between anchorY and the card.
         */
        public PraisePopupBuilder setAnchorHeight(int h) {
            this.anchorHeight = h;
            return this;
        }

        /**
         * targetId picks the display names in liker rows; appType and feedId select the feed in
         * requestLikePersonList.
         */
        public PraisePopupBuilder setContent(long targetId, int pos, int appType, long feedId) {
            this.targetId = targetId;
            this.appType = appType;
            this.feedId = feedId;
            return this;
        }

        public PraisePopupBuilder setSelectedType(int selectedType) {
            this.selectedType = selectedType;
            return this;
        }

        public PraisePopupBuilder setListener(PraiseActionListener listener) {
            this.listener = listener;
            return this;
        }

        public PraisePopupBuilder setAnchor(float anchorX, float anchorY) {
            // Coordinates are truncated to whole pixels. A later setOffset adds to anchorY, so it
            // must come after this call.
            this.anchorX = (int) anchorX;
            this.anchorY = (int) anchorY;
            return this;
        }

        public PraisePopupBuilder setPayload(Object payload) {
            this.payload = payload;
            return this;
        }

        public PraisePopupBuilder setTarget(long targetId, int pos, int appType, long feedId) {
            return setContent(targetId, pos, appType, feedId);
        }

        public PraisePopupBuilder setSource(long targetId, int pos, int appType, long feedId) {
            return setContent(targetId, pos, appType, feedId);
        }

        /** Highlights the reaction at this popup index. */
        public PraisePopupBuilder setPraiseIndex(int index) {
            return setSelectedIndex(index);
        }

        public PraisePopupBuilder setSelected(int selectedType) {
            return setSelectedType(selectedType);
        }

        public PraisePopupBuilder setSelectedIndex(int selectedType) {
            return setSelectedType(selectedType);
        }

        public PraisePopupBuilder setPosition(float anchorX, float anchorY) {
            return setAnchor(anchorX, anchorY);
        }

        /** The anchor is a circle of this radius around the anchor point. */
        public PraisePopupBuilder setAnchorRadius(int radius) {
            // Example: a radius of 24 gives an anchorHeight of 48.
            return setAnchorHeight(radius * 2);
        }

        /** Moves the anchor point down by the offset (negative: up). */
        public PraisePopupBuilder setOffset(int offset) {
            // Adds to the current anchorY, so a later setAnchor discards the offset.
            this.anchorY += offset;
            return this;
        }

        public PraisePopupBuilder setOffsetY(int offset) {
            return setOffset(offset);
        }

        public PraisePopupBuilder setData(Object payload) {
            return setPayload(payload);
        }

        public PraisePopupBuilder setPostInfo(Object payload) {
            return setPayload(payload);
        }

        public PraisePopup show() {
            // The anchor's parent is asked not to intercept touches, and RedPointInterceptView
            // ancestors are locked; release undoes the lock.
            if (anchorView != null && anchorView.getParent() != null) {
                anchorView.getParent().requestDisallowInterceptTouchEvent(true);
                lockParentIntercept();
            }
            PraisePopup praisePopup = new PraisePopup(this);
            // Assigned only after the constructor has shown the window, so the previous popup is
            // still the tracked one during construction.
            currentPopup = praisePopup;
            return praisePopup;
        }
    }

    /**
     * Turns RequestListener's raw-string callbacks into onFail with a message or onSuccess with
     * the parsed data object. onServerError is an optional hook with an empty default.
     */
    public abstract static class PraiseResponseCallback implements RequestListener {
        public abstract void onFail(Object tag, String error);

        public abstract void onSuccess(Object tag, JSONObject resp);

        public void onServerError(Object tag, String error, String rawString) {
        }

        @Override
        public void onFailure(Object tag, HTTPException e) {
            // Network failures reach onFail with a fixed network-error message.
            onFail(tag, "网络异常");
        }

        @Override
        public void onSuccess(Object tag, String rawString) {
            try {
                boolean isOK = JsonUtils.getValue(rawString, "ok", Boolean.class);
                // When ok is false, msg is reported through onFail, or, when msg is empty, as the
                // network-error message via onFailure. The raw text is then also passed to
                // onServerError.
                if (!isOK) {
                    String msg = JsonUtils.getValue(rawString, "msg", String.class);
                    if (TextUtils.isEmpty(msg)) {
                        onFailure(tag, null);
                    } else {
                        onFail(tag, msg);
                    }
                    onServerError(tag, msg, rawString);
                    return;
                }
                // When data cannot be read as an object, resp stays null and onSuccess still runs,
                // with null.
                JSONObject resp = null;
                try {
                    resp = JsonUtils.getValue(rawString, "data", JSONObject.class);
                } catch (Exception e) {
                }
                onSuccess(tag, resp);
            } catch (Exception e) {
                // Exceptions from parsing or from the subclass's onSuccess end in onFail with a
                // data-error message.
                e.printStackTrace();
                onFail(tag, "数据异常");
            }
        }
    }
}
