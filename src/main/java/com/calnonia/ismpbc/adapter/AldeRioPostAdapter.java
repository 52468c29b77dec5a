/*
 * Binds each post row of a feed list. convert fills the header spacer, day label, author, title
 * and content, media area, action counts and the optional follow, source-home, delete and location
 * parts. The payload overload of onBindViewHolder re-runs part of that work from a Bundle's
 * "newPost" instead of doing a full rebind. Optional parts follow the show* fields and
 * highlighting follows keyword, and both are read on every bind. Expand/collapse state of long
 * content lives in expandStates keyed by post id, so it survives view recycling. Taps reach the
 * inherited listener as action codes 0 to 5 with the row's data index, and the delete icon's
 * confirm path runs through DeletePostListener and DeletePostCallback.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.BaseApplication;
import app.config.ServerUrls;
import app.location.LocationHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ImageBean;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.TouchGalleryActivity;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.ismpbc.presenter.JoinAndQuitHomePresenter;
import com.calnonia.ismpbc.view.CircularLogoImage;
import com.calnonia.ismpbc.view.PostUninterestDialog;
import com.calnonia.util.UrlUtil;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import analytics.Analytics;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.core.content.ContextCompat;

/**
 * Binds AldeRioPostInfo rows. The show* flags switch optional parts of each row, and a
 * non-empty keyword turns on match highlighting in the title, the content and the sender name.
 */
public class AldeRioPostAdapter extends BasePostAdapter {
    /**
     * Read on every bind, so a new value only shows on rows bound after it is set.
     */
    private String keyword;
    private boolean showFollow;
    private boolean showPcRoot;
    private boolean showFromHome;
    /**
     * Also picks the comment count source in bindActionCounts: commentsNum when true,
     * allCommentCount when false.
     */
    private boolean showRoleBadge;
    /**
     * Shows a day label on the first row and on each row whose creation day differs from the
     * previous row's.
     */
    private boolean showDateHeader;
    private boolean showLocation;
    /**
     * Enables the delete icon, which still stays hidden on posts whose aid equals the current user
     * id.
     */
    private boolean showDeleteEntry;
    /**
     * Applies only on rows with a sender, and the anim_logo drawable must be an AnimationDrawable
     * or the cast in convert fails.
     */
    private boolean animateLogo;
    /**
     * Picks the thin bottom divider instead of the interval line, in both full and partial binds.
     */
    private boolean showFineLine;
    // -1: not measured yet, 1: short content, 2: collapsed, 3: expanded
    private SparseArray<Integer> expandStates = new SparseArray<>();

    /**
     * Used for dialogs, colors, image loading and navigation; joinHome casts it to BaseActivity,
     * so it must be one when a source-home link is tapped.
     */
    protected Context context;

    /**
     * Lets the user enter one of the homes a post was published in. With several homes a
     * ListMenuDialog lists each name with its suffix, with exactly one home it enters directly,
     * and a null or empty list does nothing.
     */
    private void joinHome(ArrayList<AldeRioInfo> homes) {
        if (homes != null && homes.size() > 0) {
            if (homes.size() > 1) {
                Analytics.getInstance().onEvent("clk_concern_publish_more_home");
                // values[i] is built from homes.get(i), so the dialog's selectIndex indexes homes
                // directly.
                String[] values = new String[homes.size()];
                for (int i = 0; i < homes.size(); i++) {
                    values[i] = homes.get(i).getNameAddSuffix();
                }
                ListMenuDialog linkAddrDialog = new ListMenuDialog(context, values);
                linkAddrDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(BaseAdapter adapter, int selectIndex) {
                        Analytics.getInstance().onEvent("clk_concern_publish_home");
                        JoinAndQuitHomePresenter.enterHome((BaseActivity) context, homes.get(selectIndex).getId());
                    }
                });
                linkAddrDialog.showMenu();
            } else {
                Analytics.getInstance().onEvent("clk_concern_publish_home");
                JoinAndQuitHomePresenter.enterHome((BaseActivity) context, homes.get(0).getId());
            }
        }
    }

     /**
      * Chooses the image area from the first media item's type. Type 1 fills the horizontal image
      * strip, any other type hides the single and strip stubs and leaves the frame to bindVideo,
      * and no media hides both image stubs. Setting a ViewStub VISIBLE inflates it, so views
      * inside are looked up only after that.
      */
     private void bindImages(BaseViewHolder helper, AldeRioPostInfo info, ViewStub singleViewStub, ViewStub recyclerViewStub, ViewStub rootViewStub) {
         if (info.getMediaList() != null && info.getMediaList().size() > 0) {
             if (singleViewStub.getVisibility() == View.VISIBLE) {
                 singleViewStub.setVisibility(View.GONE);
             }
             // Only the first item's type decides the layout; the rest of a mixed list follows it.
             ArrayList<MediaResource> filterMediaList = info.getMediaList();
             if (filterMediaList.get(0).getFileType() != 1) {
                 if (singleViewStub.getVisibility() == View.VISIBLE) {
                     singleViewStub.setVisibility(View.GONE);
                 }

                 if (recyclerViewStub.getVisibility() == View.VISIBLE) {
                     recyclerViewStub.setVisibility(View.GONE);
                 }

             } else {
                 // Hides the video frame a recycled row may still show from an earlier post.
                 if (rootViewStub.getVisibility() == View.VISIBLE) {
                     rootViewStub.setVisibility(View.GONE);
                 }

                 // Inflates the strip on first use; later binds on the same row just show it.
                 recyclerViewStub.setVisibility(View.VISIBLE);
                 RecyclerView vp = helper.getView(R.id.recyclerView);

                 ArrayList<ImageBean> imgList = new ArrayList<>();
                 for (MediaResource mediaResource: info.getMediaList()) {
                     ImageBean imageBean = new ImageBean(UrlUtil.toFullUrl(mediaResource.getFilePath(), ServerUrls.domainUrl));
                     if (!TextUtils.isEmpty(mediaResource.getImageSize())) {
                         // imageSize holds "width,height", so "800,600" gives 800 by 600, while a
                         // value without a comma or an empty value falls back to 500 by 500; a
                         // non-numeric part makes parseInt throw.
                         String[] size = mediaResource.getImageSize().split(",");
                         if (size.length > 1) {
                             int width = Integer.parseInt(size[0]);
                             int height = Integer.parseInt(size[1]);
                             imageBean.setRealWidth(width);
                             imageBean.setRealHeight(height);
                         } else {
                             imageBean.setRealWidth(500);
                             imageBean.setRealHeight(500);
                         }
                     } else {
                         imageBean.setRealWidth(500);
                         imageBean.setRealHeight(500);
                     }
                     imgList.add(imageBean);
                 }

                 vp.setHasFixedSize(true);
                 RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                 vp.setLayoutManager(mLayoutManager);
                 // Counts the images shown unlocked. For a paid, unbought post not sent by the
                 // viewer it is seeImg when the list is longer, else 0; in every other case it is
                 // the whole list. For example, price 5, 6 images and seeImg 2 give 2.
                 int seeMp4 = 0;
                 if (info.getPrice() > 0 && !info.isBuyFlag() && (info.getSender() == null || info.getSender().getAccountId() != BaseApplication.getInstance().getUserId())) {
                     if (info.getMediaList().size() > info.getSeeImg()) {
                         seeMp4 = info.getSeeImg();
                     }
                 } else {
                     seeMp4 = info.getMediaList().size();
                 }

                 PostLinearShowAdapter adapter;
                 // A recycled row keeps its strip adapter and only swaps the data, so the
                 // listeners below are attached again for the current post.
                 if (vp.getAdapter() == null) {
                     adapter = new PostLinearShowAdapter(context, imgList, seeMp4, true);
                     vp.setAdapter(adapter);
                 } else {
                     adapter = (PostLinearShowAdapter)vp.getAdapter();
                     adapter.replaceData(imgList, seeMp4);
                 }

                 // Clearing first keeps one scroll listener per bind instead of piling them up on
                 // a recycled row.
                 vp.clearOnScrollListeners();

                 vp.addOnScrollListener(new RecyclerView.OnScrollListener() {
                     @Override
                     public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                         super.onScrollStateChanged(recyclerView, newState);
                         if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                             Analytics.getInstance().onEvent("clk_concern_item_swipePic");
                         }
                     }
                 });

                 // The listener captures this bind's info; binding again replaces it with one for
                 // the new post.
                 adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                     @Override
                     public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                         if (!canView(info)) {
                             return;
                         }

                         Analytics.getInstance().onEvent("clk_concern_item_viewPic");
                         boolean isPay = false;
                         // Paid gallery mode needs price above 0, seeImg above 0, no purchase and
                         // a sender other than the viewer.
                         isPay = info.getPrice() > 0 && info.getSeeImg() > 0 && !info.isBuyFlag()
                                 && info.getSender().getAccountId() != BaseApplication.getInstance().getUserId();

                         if (isPay) {
                             ArrayList<MediaResource> mList = new ArrayList<>();
                             // Only the first seeImg items go to the gallery and taps at index
                             // seeImg or later are ignored, so seeImg 2 with 5 images opens
                             // positions 0 and 1 only; when seeImg covers the list, the full list
                             // opens.
                             if (info.getMediaList().size() > info.getSeeImg()) {
                                 for (int i = 0; i < info.getSeeImg(); i++) {
                                     mList.add(info.getMediaList().get(i));
                                 }

                                 if (position > info.getSeeImg() - 1) {
                                     return;
                                 }

                                 ActivityNavigator.openGalleryDefault(context, mList, position, TouchGalleryActivity.TYPE_RECORD);
                             } else {
                                 ActivityNavigator.openGalleryDefault(context, info.getMediaList(), position, TouchGalleryActivity.TYPE_RECORD);
                             }
                         } else {
                             ActivityNavigator.openGalleryDefault(context, info.getMediaList(), position, TouchGalleryActivity.TYPE_RECORD);
                         }
                     }
                 });
             }
         } else {
             // With no media both image stubs are hidden, and the frame and audio stubs are left
             // to bindVideo.
             if (singleViewStub.getVisibility() == View.VISIBLE) {
                 singleViewStub.setVisibility(View.GONE);
             }

             if (recyclerViewStub.getVisibility() == View.VISIBLE) {
                 recyclerViewStub.setVisibility(View.GONE);
             }
         }
     }

    /**
     * Shows the media frame for the first media item. Types 4 and 5 get the cover frame with a
     * duration label and a tap-to-play handler, type 3 gets the audio bar with its total time, and
     * other types or no media hide the frame and audio stubs. convert runs it after bindImages,
     * while the partial bind runs it alone.
     */
    private void bindVideo(BaseViewHolder helper, AldeRioPostInfo info, ViewStub singleViewStub, ViewStub recyclerViewStub, ViewStub rootViewStub, ViewStub audioViewStub) {
        if (info.getMediaList() != null && info.getMediaList().size() > 0) {
            MediaResource media = null;
            media = info.getMediaList().get(0);
            if (media.getFileType() == 5 || media.getFileType() == 4) {
                if (audioViewStub.getVisibility() == View.VISIBLE) {
                    audioViewStub.setVisibility(View.GONE);
                }

                if (singleViewStub.getVisibility() == View.VISIBLE) {
                    singleViewStub.setVisibility(View.GONE);
                }

                if (recyclerViewStub.getVisibility() == View.VISIBLE) {
                    recyclerViewStub.setVisibility(View.GONE);
                }

                rootViewStub.setVisibility(View.VISIBLE);
                FrameLayout flRoot = helper.getView(R.id.fl_root);
                flRoot.setVisibility(View.VISIBLE);
                final MediaResource videoRes = media;

                // A non-positive fileTime hides the label. Otherwise seconds split into minutes
                // and seconds, so 125 gives 2 and 5, each passed through DateUtil.padTwoDigits and
                // joined with a colon.
                TextView tvTime = helper.getView(R.id.file_time);
                tvTime.setVisibility(View.VISIBLE);
                long fileTime = videoRes.getFileTime();
                if (fileTime <= 0) {
                    tvTime.setVisibility(View.GONE);
                } else {
                    int totalSec = (int)fileTime;
                    int mins = totalSec / 60;
                    int secs = totalSec % 60;
                    tvTime.setText(DateUtil.padTwoDigits(mins) + ":" + DateUtil.padTwoDigits(secs));
                }

                ImageView ivVideo = helper.getView(R.id.iv_video);
                ImageLoader2.getInstance().loadImage(context, ivVideo, UrlUtil.toFullUrl(media.getFileImagePath(), ServerUrls.domainUrl));
                flRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!canView(info)) {
                            return;
                        }

                        Analytics.getInstance().onEvent("clk_concern_item_video");
                        String filePath = "";
                        MediaResource mediaR = null;
                        boolean isPay = false;
                        isPay = info.getPrice() > 0 && info.getSeeMp4() > 0 && !info.isBuyFlag()
                                && info.getSender().getAccountId() != BaseApplication.getInstance().getUserId();

                        // In paid mode the first media item's file plays. Otherwise a second media
                        // item, when present, supplies the played file while the first item still
                        // supplies the cover; both paths pass the post title to the player.
                        if (isPay) {
                            filePath = UrlUtil.toFullUrl(videoRes.getFilePath(), ServerUrls.domainUrl);
                            ActivityNavigator.openMediaPlayerSimple(context, UrlUtil.toFullUrl(filePath, ServerUrls.domainUrl)
                                    , UrlUtil.toFullUrl(videoRes.getFileImagePath(), ServerUrls.domainUrl), info.getTitle());
                        } else {
                            if (info.getMediaList().size() > 1) {
                                mediaR = info.getMediaList().get(1);
                                filePath = UrlUtil.toFullUrl(mediaR.getFilePath(), ServerUrls.domainUrl);
                            } else {
                                filePath = UrlUtil.toFullUrl(videoRes.getFilePath(), ServerUrls.domainUrl);
                            }

                            ActivityNavigator.openMediaPlayerSimple(context, UrlUtil.toFullUrl(filePath, ServerUrls.domainUrl)
                                    , UrlUtil.toFullUrl(videoRes.getFileImagePath(), ServerUrls.domainUrl), info.getTitle());
                            return;
                        }
                    }
                });

            } else if (media.getFileType() == 3) {
                if (rootViewStub.getVisibility() == View.VISIBLE) {
                    rootViewStub.setVisibility(View.GONE);
                }

                if (singleViewStub.getVisibility() == View.VISIBLE) {
                    singleViewStub.setVisibility(View.GONE);
                }

                if (recyclerViewStub.getVisibility() == View.VISIBLE) {
                    recyclerViewStub.setVisibility(View.GONE);
                }

                // Inflates the audio bar; the total label gets fileTime multiplied by 1000 for
                // CommonUtil.stringForTime, so 90 becomes 90000.
                audioViewStub.setVisibility(View.VISIBLE);
                SeekBar progress = (SeekBar)helper.getView(R.id.progress);
                TextView total = (TextView)helper.getView(R.id.total);
                total.setText(CommonUtil.stringForTime((int)media.getFileTime()*1000));
            } else {
                // Any other type hides the frame and audio stubs and leaves the image stubs to
                // bindImages.
                if (rootViewStub.getVisibility() == View.VISIBLE) {
                    rootViewStub.setVisibility(View.GONE);
                }

                if (audioViewStub.getVisibility() == View.VISIBLE) {
                    audioViewStub.setVisibility(View.GONE);
                }
            }
        } else {
            if (rootViewStub.getVisibility() == View.VISIBLE) {
                rootViewStub.setVisibility(View.GONE);
            }

            if (audioViewStub.getVisibility() == View.VISIBLE) {
                audioViewStub.setVisibility(View.GONE);
            }
        }
    }

    private Boolean canView(AldeRioPostInfo info) {
        return Boolean.valueOf(true);
    }

    /**
     * Returns a copy of username with each case-insensitive literal match of key in colorInt.
     * Pattern.quote stops characters such as '.' or '*' in the key from acting as regex syntax.
     * Matches do not overlap, so in "banana" the key "ana" colors only offsets 1 to 4. An empty
     * name or key yields an empty string, and an exception keeps the spans set so far.
     */
    private SpannableString highlightMatches(int colorInt, String username, String key) {
        if ((TextUtils.isEmpty(username)) || (TextUtils.isEmpty(key))) {
            return new SpannableString("");
        }

        SpannableString s = new SpannableString(username);
        try {
            String data = username.toLowerCase();
            String pattern = key.toLowerCase();
            Matcher m = Pattern.compile(Pattern.quote(pattern)).matcher(data);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                s.setSpan(new ForegroundColorSpan(colorInt), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Uses the same matching as highlightMatches but adds red spans onto the given SpannableString
     * and returns that same object. Offsets are found in titleTxt and applied to s.
     */
    private SpannableString highlightKeyword(SpannableString s, String titleTxt, String key) {
        if ((TextUtils.isEmpty(titleTxt)) || (TextUtils.isEmpty(key))) {
            return new SpannableString("");
        }

        try {
            String data = titleTxt.toLowerCase();
            String pattern = key.toLowerCase();
            Matcher m = Pattern.compile(Pattern.quote(pattern)).matcher(data);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Fills the title, the content and the expand/collapse toggle. The title gets the TextPost
     * appearance over its full length, plus red matches when a keyword is set. Content may be cut
     * to the free preview for paid posts, then gets faces and linked URLs from RichTextUtil before
     * the stored state sets its line limit.
     */
    private void bindTitle(final AldeRioPostInfo info, TextView titleTxt, final TextView contentTxt, final TextView contentMoreTxt) {
        String title = info.getTitle();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(title)) {
            SpannableString imageSpan = new SpannableString(title);
            imageSpan.setSpan(new TextAppearanceSpan(context, R.style.TextPost), 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (TextUtils.isEmpty(keyword)) {
                builder.append(imageSpan);
            } else {
                builder.append(highlightKeyword(imageSpan, title, keyword));
            }
        }
        //空的话题，不显示
        if (TextUtils.isEmpty(builder)) {
            titleTxt.setVisibility(View.GONE);
        } else {
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(builder);
        }

        String content = info.getContent();
        if (!TextUtils.isEmpty(content)) {
            contentTxt.setVisibility(View.VISIBLE);
            String newContent = "";
            // A paid, unbought post from someone else (or with no sender) shows only the first
            // seeContent characters, and only when seeContent is below length minus 1. So 100
            // characters with seeContent 30 shows 30, while seeContent 99 shows all 100.
            newContent = info.getPrice() > 0 && info.getSeeContent() > 0 && !info.isBuyFlag()
                    && (info.getSender() == null || info.getSender().getAccountId() != BaseApplication.getInstance().getUserId()) && info.getSeeContent() < content.length()-1 ? content.substring(0, info.getSeeContent()) : content;

            SpannableString richContent = RichTextUtil.linkifyUrls(RichTextUtil.applyFaces(new SpannableString(newContent), context, contentTxt), context);

            // State is looked up by post id cast to int, so a recycled view gets this post's state
            // rather than the previous post's.
            int state = expandStates.get((int)info.getId(), Integer.valueOf(-1)).intValue();
            switch (state) {
                case -1:
                    // -1 means not measured yet. Before drawing, the listener removes itself so it
                    // measures once, then caps the text at 6 lines with the "全文" toggle and state
                    // 2 when there are more than 6 lines, or hides the toggle and stores state 1.
                    contentTxt.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        public boolean onPreDraw() {
                            contentTxt.getViewTreeObserver().removeOnPreDrawListener(this);
                            if (contentTxt.getLineCount() > 6) {
                                contentTxt.setMaxLines(6);
                                contentMoreTxt.setVisibility(View.VISIBLE);
                                contentMoreTxt.setText("全文");
                                expandStates.put((int)info.getId(), Integer.valueOf(2));
                            } else {
                                contentMoreTxt.setVisibility(View.GONE);
                                expandStates.put((int)info.getId(), Integer.valueOf(1));
                            }
                            return true;
                        }
                    });
                    // The cap is lifted before layout so getLineCount in the listener counts every
                    // line.
                    contentTxt.setMaxLines(Integer.MAX_VALUE);
                    break;
                // States measured earlier are restored without waiting for a layout pass: 2 is
                // capped with "全文", 3 is uncapped with "收起".
                case 2:
                    contentTxt.setMaxLines(6);
                    contentMoreTxt.setVisibility(View.VISIBLE);
                    contentMoreTxt.setText("全文");
                    break;
                case 3:
                    contentTxt.setMaxLines(Integer.MAX_VALUE);
                    contentMoreTxt.setVisibility(View.VISIBLE);
                    contentMoreTxt.setText("收起");
                    break;
                case 1:
                    contentMoreTxt.setVisibility(View.GONE);
            }

            // Highlighting runs on the rich text, so face and link spans stay alongside the red
            // match spans.
            if (TextUtils.isEmpty(keyword)) {
                contentTxt.setText(richContent);
            } else {
                contentTxt.setText(highlightKeyword(richContent, content, keyword));
            }

            // Reads the state at tap time and toggles between 2 and 3; state 1 and an unmeasured
            // -1 do nothing.
            contentMoreTxt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int state = expandStates.get((int)info.getId(), Integer.valueOf(-1)).intValue();
                    switch (state) {
                        case 1:
                            break;
                        case 2:
                            Analytics.getInstance().onEvent("clk_conern_item_expand");
                            // The cap is lifted only for content under 2000 characters; the state
                            // becomes 3 either way.
                            if (info.getContent().length() < 2000) {
                                contentTxt.setMaxLines(Integer.MAX_VALUE);
                                contentMoreTxt.setText("收起");
                            }
                            expandStates.put((int)info.getId(), Integer.valueOf(3));
                            break;
                        case 3:
                            contentTxt.setMaxLines(6);
                            contentMoreTxt.setText("全文");
                            expandStates.put((int)info.getId(), Integer.valueOf(2));
                    }

                }
            });
        } else {
            // With no content both the text and its toggle are hidden, and the stored state is
            // left as it is.
            contentTxt.setVisibility(View.GONE);
            contentMoreTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Full bind of one row. bindImages and bindVideo together set the four media stubs from the
     * first media item's type, and the show* fields decide which optional parts appear.
     */
    @Override
    protected void convert(final BaseViewHolder holder, final AldeRioPostInfo info) {
        super.convert(holder, info);
        // Subtracting header views gives the index into mData, which the header spacer, the
        // previous-row day check and the delete dialog use.
        final int position = holder.getLayoutPosition() - this.getHeaderLayoutCount();
        View headerView = holder.getView(R.id.headerView);
        CircularLogoImage userHead = (CircularLogoImage)holder.getView(R.id.user_head);
        ImageView animLogo = (ImageView)holder.getView(R.id.anim_logo);
        ImageView genderImg = ((ImageView) holder.getView(R.id.genderImg));
        TextView timeTxt = holder.getView(R.id.timeTv);
        TextView titleTxt = holder.getView(R.id.titleTxt);
        TextView contentTxt = holder.getView(R.id.tv_content);
        TextView contentMoreTxt = holder.getView(R.id.tv_content_more);
        ViewStub singleViewStub = holder.getView(R.id.singleViewStub);
        ViewStub recyclerViewStub = holder.getView(R.id.recyclerViewStub);
        ViewStub rootViewStub = holder.getView(R.id.rootViewStub);
        ViewStub audioViewStub = holder.getView(R.id.audioViewStub);
        TextView usernameTxt = (TextView) holder.getView(R.id.tv_username);
        TextView createTimeTxt = (TextView) holder.getView(R.id.tv_create_time);
        LinearLayout pcRootLayout = (LinearLayout)holder.getView(R.id.ll_pc_root);
        RelativeLayout duiLayout = holder.getView(R.id.duiLl);
        RelativeLayout heartLayout = holder.getView(R.id.heartLl);
        RelativeLayout commentLayout = holder.getView(R.id.commentLl);
        RelativeLayout caiLayout = holder.getView(R.id.caiLl);
        TextView duiTxt = holder.getView(R.id.duiTxt);
        TextView heartTxt = holder.getView(R.id.heartTxt);
        TextView commentTxt = holder.getView(R.id.commentTxt);
        ImageView duiImg = (ImageView)holder.getView(R.id.duiImg);
        ImageView heartImg = (ImageView)holder.getView(R.id.heartImg);
        TextView followTxt = holder.getView(R.id.followTxt);
        TextView fromTxt = (TextView) holder.getView(R.id.fromTxt);
        TextView caiTxt = holder.getView(R.id.caiTxt);
        ImageView caiImg = (ImageView)holder.getView(R.id.caiImg);
        TextView distanceTxt = holder.getView(R.id.location_distance);
        ImageView chanImg = (ImageView)holder.getView(R.id.chan);
        View bottomLine = holder.getView(R.id.view_interval_line);
        View fineBottomLine = holder.getView(R.id.view_fine_line);
        // Only the first data row shows the header spacer, sized to headerHeight when that is
        // positive; a zero height leaves the spacer's visibility as it was.
        if (position == 0) {
            if (headerHeight > 0) {
                headerView.getLayoutParams().height = headerHeight;
                headerView.setVisibility(View.VISIBLE);
            }
        } else {
            headerView.setVisibility(View.GONE);
        }

        if (showFineLine) {
            bottomLine.setVisibility(View.GONE);
            fineBottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
            fineBottomLine.setVisibility(View.GONE);
        }

        // The first row shows "今天" when the day offset from today is 0, else month·day. Later rows
        // show month·day only when the day differs from the previous post's, so same-day posts
        // share one label.
        if (showDateHeader) {
            if (position == 0) {
                timeTxt.setVisibility(View.VISIBLE);
                int offset = DateUtil.getDayOffsetFromToday(info.getCtime());
                if (offset == 0) {
                    timeTxt.setText("今天");
                } else {
                    timeTxt.setText(DateUtil.formatTimestamp(info.getCtime(), "MM\u00b7dd"));
                }
            } else {
                AldeRioPostInfo prePost = mData.get(position - 1);
                if (DateUtil.isSameDay(prePost.getCtime(), info.getCtime())) {
                    timeTxt.setVisibility(View.GONE);
                } else {
                    timeTxt.setVisibility(View.VISIBLE);
                    timeTxt.setText(DateUtil.formatTimestamp(info.getCtime(), "MM\u00b7dd"));
                }
            }
        } else {
            timeTxt.setVisibility(View.GONE);
        }

        if (info != null) {
            // Action codes sent to listener are 0 avatar, 1 followTxt, 2 duiLl, 3 heartLl, 4
            // commentLl and 5 caiLl. Each click computes the position at tap time, so it stays
            // right after rows above are inserted or removed.
            userHead.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(0, holder.getLayoutPosition() - getHeaderLayoutCount());
                    }
                }
            });
            followTxt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(1, holder.getLayoutPosition() - getHeaderLayoutCount());
                    }
                }
            });
            duiLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(2, holder.getLayoutPosition() - getHeaderLayoutCount());
                    }
                }
            });
            heartLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(3, holder.getLayoutPosition() - getHeaderLayoutCount());
                    }
                }
            });
            commentLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(4, holder.getLayoutPosition() - getHeaderLayoutCount());
                    }
                }
            });
            caiLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(5, holder.getLayoutPosition() - getHeaderLayoutCount());
                    }

                }
            });
            CloudContact postUser = info.getSender();
            this.bindTitle(info, titleTxt, contentTxt, contentMoreTxt);
            // A zero or negative ctime leaves the time label empty.
            if (info.getCtime() > 0) {
                createTimeTxt.setText(DateUtil.formatSmartDate(info.getCtime()));
            } else {
                createTimeTxt.setText("");
            }

            int genderRes;
            if (postUser != null) {
                // The name highlight uses the regular name color, not the red used in the title
                // and content.
                if (TextUtils.isEmpty(keyword)) {
                    usernameTxt.setText(postUser.getName());
                } else {
                    usernameTxt.setText(highlightMatches(ContextCompat.getColor(context, R.color.public_txt_color_222222), postUser.getName(), keyword));
                }

                // Avatar style is plain unless showRoleBadge is set. With it, the checks run in
                // order: title "1" gives the creator style, "3" the manager style, friendFlag 2
                // the followed style, and anything else the other style.
                if (!showRoleBadge) {
                    userHead.loadLogo(context, UrlUtil.toFullUrl(postUser.getLogo(), ServerUrls.domainUrl), CircularLogoImage.STYLE_PLAIN);
                } else if ("1".equals(postUser.getTitle())) {
                    userHead.loadLogo(context, UrlUtil.toFullUrl(postUser.getLogo(), ServerUrls.domainUrl), CircularLogoImage.STYLE_CREATOR);
                } else if ("3".equals(postUser.getTitle())) {
                    userHead.loadLogo(context, UrlUtil.toFullUrl(postUser.getLogo(), ServerUrls.domainUrl), CircularLogoImage.STYLE_MANAGER);
                } else if (postUser.getFriendFlag() == 2) {
                    userHead.loadLogo(context, UrlUtil.toFullUrl(postUser.getLogo(), ServerUrls.domainUrl), CircularLogoImage.STYLE_FOLLOWED);
                } else {
                    userHead.loadLogo(context, UrlUtil.toFullUrl(postUser.getLogo(), ServerUrls.domainUrl), CircularLogoImage.STYLE_OTHER);
                }

                if (postUser.getGender() == 1) {
                    genderRes = R.drawable.icon_public_gender_boy;
                } else if (postUser.getGender() == 2) {
                    genderRes = R.drawable.icon_public_gender_girl;
                } else {
                    genderRes = R.drawable.icon_public_gender_boy_or_girl;
                }

                if (animateLogo) {
                    animLogo.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) animLogo.getDrawable()).start();
                } else {
                    animLogo.setVisibility(View.GONE);
                    ((AnimationDrawable) animLogo.getDrawable()).stop();
                }
            } else {
                // Without a sender only the gender icon is set, to the neutral one.
                genderRes = R.drawable.icon_public_gender_boy_or_girl;
            }
            genderImg.setImageResource(genderRes);
            bindImages(holder, info, singleViewStub, recyclerViewStub, rootViewStub);
            bindVideo(holder, info, singleViewStub, recyclerViewStub, rootViewStub, audioViewStub);
            this.bindActionCounts(info, duiTxt, heartTxt, commentTxt, caiTxt, duiImg, heartImg, caiImg);
            if (showPcRoot) {
                pcRootLayout.setVisibility(View.VISIBLE);
            } else {
                pcRootLayout.setVisibility(View.GONE);
            }

            // The follow button is hidden when the feature is off or the viewer sent the post, and
            // a null sender still shows it. followFlag 1 shows "已关注" in grey on the pressed
            // background; any other value shows "关注" in black.
            if (!showFollow) {
                followTxt.setVisibility(View.GONE);
            } else if (postUser == null || postUser.getAccountId() != BaseApplication.getInstance().getUserId()) {
                followTxt.setText(info.getFollowFlag() == 1 ? "已关注" : "关注");
                followTxt.setBackgroundResource(info.getFollowFlag() == 1 ? R.drawable.bg_txt_post_follow_pressed : R.drawable.bg_txt_post_follow_normal);
                followTxt.setTextColor(ContextCompat.getColor(context, info.getFollowFlag() == 1 ? R.color.public_txt_color_b5b5b5 : R.color.black));
                followTxt.setVisibility(View.VISIBLE);
            } else {
                followTxt.setVisibility(View.GONE);
            }

            if (showFromHome) {
                bindFromHomes(fromTxt, info);
            } else {
                fromTxt.setVisibility(View.GONE);
            }

            // chanImg and distanceTxt may be absent from a row layout, hence the null checks.
            if (chanImg != null) {
                if (showDeleteEntry) {
                    if (info.getAid() == BaseApplication.getInstance().getUserId()) {
                        chanImg.setVisibility(View.GONE);
                    } else {
                        chanImg.setVisibility(View.VISIBLE);
                        chanImg.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Opens the delete dialog for this row's post and its data index.
                                showDeleteDialog(position, info);
                            }
                        });
                    }
                } else {
                    chanImg.setVisibility(View.GONE);
                }
            }

            if (distanceTxt != null) {
                if (showLocation) {
                    distanceTxt.setVisibility(View.VISIBLE);
                    // An address containing the marker text "火星" is shown alone. Otherwise the
                    // address is followed by a distance range built from the post's lat and its
                    // parsed lng.
                    if (info.getAddress() != null && info.getAddress().contains("火星")) {
                        distanceTxt.setText(info.getAddress());
                    } else {
                        distanceTxt.setText((info.getAddress() + " " + LocationHelper.getDistanceRangeText(context, info.getLat(), parseCoordinate(info.getLng()))));
                    }
                } else {
                    distanceTxt.setVisibility(View.GONE);
                }
            }
        }

        // Hides the come-from frame and the IM view on every full bind.
        hideImIcons(info, holder, usernameTxt, titleTxt, contentTxt, distanceTxt, chanImg);
    }

    /**
     * Confirming goes through DeletePostListener, which calls the delete API, and then
     * DeletePostCallback, which removes the row at position on success.
     */
    protected void showDeleteDialog(int position, AldeRioPostInfo info) {
        PostUninterestDialog uninterestDialog = new PostUninterestDialog(this.context);
        uninterestDialog.setListener(new DeletePostListener(this, info, position));
        uninterestDialog.show();
    }

    protected void hideImIcons(AldeRioPostInfo info, BaseViewHolder holder, View... views) {
        View comeFromFrame = holder.getView(R.id.come_from_frame);
        if (comeFromFrame != null) {
            comeFromFrame.setVisibility(View.GONE);
        }

        View imView = holder.getView(R.id.post_im_view);
        if (imView != null) {
            imView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the "published in" line. Homes come from getHomeList, or from getHomeInfo when that
     * list is null or empty. For example, homes A, B and C give "发布于：A 等3个圈", while a single home
     * gives its name plus getSuffixStr.
     */
    public void bindFromHomes(final TextView fromHomeTxt, final AldeRioPostInfo info) {
        fromHomeTxt.setVisibility(View.VISIBLE);
        ArrayList<AldeRioInfo> homes = info.getHomeList();
        if (homes == null) {
            homes = new ArrayList<>();
        }
        // When homeList is non-null but empty, homeInfo is added to that same list object.
        if (homes.isEmpty() && info.getHomeInfo() != null) {
            homes.add(info.getHomeInfo());
        }
        int size = homes.size();
        String homeName = "";
        String fromStr = "";
        if (size > 0) {
            homeName = homes.get(0).getName();
            fromStr = "发布于："+ homeName + (homes.size() > 1 ? " 等"+homes.size()+"个圈" : homes.get(0).getSuffixStr());
        } else {
            // With no homes fromStr stays empty: the label span then starts at indexOf -1, setSpan
            // throws, and the catch sets the empty text on the hidden view.
            fromHomeTxt.setVisibility(View.GONE);
        }
        try {
            SpannableString s = new SpannableString(fromStr);
            // The four-character label is greyed. The first occurrence of homeName gets a blue
            // underlined ClickableSpan that passes every home to joinHome.
            s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_999999)), fromStr.indexOf("发布于："), fromStr.indexOf("发布于：")+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            final ArrayList<AldeRioInfo> clickHomes = homes;
            s.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    joinHome(clickHomes);
                }

                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.public_txt_color_54b0eb));
                    ds.setUnderlineText(true);
                }
            }, fromStr.indexOf(homeName), fromStr.indexOf(homeName) + homeName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent
            // highlight keeps a tapped link from being tinted.
            fromHomeTxt.setHighlightColor(context.getResources().getColor(R.color.transparent));
            fromHomeTxt.setMovementMethod(LinkMovementMethod.getInstance());
            fromHomeTxt.setText(s);
        } catch (Exception e) {
            e.printStackTrace();
            fromHomeTxt.setText(fromStr);
        }
    }

    /**
     * Pressed or normal icons follow saveFlag, likeFlag and duiFlag; counts go through
     * formatCount, and zero is written as "0".
     */
    public void bindActionCounts(AldeRioPostInfo info, TextView tvSaveCount, TextView tvPraiseCount, TextView tvCommentCount, TextView trampCount, ImageView duiImg, ImageView heartImg, ImageView imgCai) {
        duiImg.setImageResource(info.isSaveFlag()  ? R.drawable.ic_collect_pressed : R.drawable.ic_collect_normal);
        heartImg.setImageResource(info.isLikeFlag() ? R.drawable.ic_heart_pressed : R.drawable.ic_heart_normal);
        imgCai.setImageResource(info.isDuiFlag() ? R.drawable.ic_trample_pressed : R.drawable.ic_trample_normal);
        if (info.getDuiCount() == 0) {
            trampCount.setText("0");
        } else {
            trampCount.setText(formatCount(info.getDuiCount()));
        }

        if (info.getSaveCount() == 0) {
            tvSaveCount.setText("0");
        } else {
            tvSaveCount.setText(formatCount(info.getSaveCount()));
        }

        if (info.getLikeCount() == 0) {
            tvPraiseCount.setText("0");
        } else {
            tvPraiseCount.setText(formatCount(info.getLikeCount()));
        }

        int commentsNum;
        if (showRoleBadge) {
            commentsNum = info.getCommentsNum();
        } else {
            commentsNum = info.getAllCommentCount();
        }
        if (commentsNum == 0) {
            tvCommentCount.setText("0");
        } else {
            tvCommentCount.setText(formatCount(commentsNum));
        }
    }

    /**
     * Partial rebind. With no payload the full bind runs; otherwise the first payload must be a
     * Bundle, and its "newPost" entry is rebound for title, counts, media frame, dividers, day
     * label, follow, pc root, source homes, delete entry and location. Avatar, name, image strip
     * and click actions keep the values from the last full bind.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            this.onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read; any further payloads are ignored.
            Bundle bundle = (Bundle)payloads.get(0);
            AldeRioPostInfo newPost = (AldeRioPostInfo) bundle.getSerializable("newPost");
            if (newPost != null) {
                ViewStub singleViewStub = holder.getView(R.id.singleViewStub);
                ViewStub recyclerViewStub = holder.getView(R.id.recyclerViewStub);
                TextView timeTxt = holder.getView(R.id.timeTv);
                ViewStub rootViewStub = holder.getView(R.id.rootViewStub);
                ViewStub audioViewStub = holder.getView(R.id.audioViewStub);
                TextView titleTxt = holder.getView(R.id.titleTxt);
                TextView contentTxt = holder.getView(R.id.tv_content);
                TextView contentMoreTxt = holder.getView(R.id.tv_content_more);
                LinearLayout pcRootLayout = (LinearLayout)holder.getView(R.id.ll_pc_root);
                TextView duiTxt = holder.getView(R.id.duiTxt);
                TextView heartTxt = holder.getView(R.id.heartTxt);
                TextView commentTxt = holder.getView(R.id.commentTxt);
                ImageView duiImg = (ImageView)holder.getView(R.id.duiImg);
                ImageView heartImg = (ImageView)holder.getView(R.id.heartImg);
                TextView followTxt = holder.getView(R.id.followTxt);
                TextView fromTxt = (TextView) holder.getView(R.id.fromTxt);
                TextView caiTxt = holder.getView(R.id.caiTxt);
                ImageView caiImg = (ImageView)holder.getView(R.id.caiImg);
                TextView distanceTxt = holder.getView(R.id.location_distance);
                ImageView chanImg = (ImageView)holder.getView(R.id.chan);
                View bottomLine = holder.getView(R.id.view_interval_line);
                View fineBottomLine = holder.getView(R.id.view_fine_line);
                this.bindTitle(newPost, titleTxt, contentTxt, contentMoreTxt);
                this.bindActionCounts(newPost, duiTxt, heartTxt, commentTxt, caiTxt, duiImg, heartImg, caiImg);
                this.bindVideo(holder, newPost, singleViewStub, recyclerViewStub, rootViewStub, audioViewStub);
                if (showFineLine) {
                    bottomLine.setVisibility(View.GONE);
                    fineBottomLine.setVisibility(View.VISIBLE);
                } else {
                    bottomLine.setVisibility(View.VISIBLE);
                    fineBottomLine.setVisibility(View.GONE);
                }
                if (showDateHeader) {
                    if (position == 0) {
                        timeTxt.setVisibility(View.VISIBLE);
                        int offset = DateUtil.getDayOffsetFromToday(newPost.getCtime());
                        if (offset == 0) {
                            timeTxt.setText("今天");
                        } else {
                            timeTxt.setText(DateUtil.formatTimestamp(newPost.getCtime(), "MM\u00b7dd"));
                        }
                    } else {
                        AldeRioPostInfo prePost = mData.get(position - 1);
                        if (DateUtil.isSameDay(prePost.getCtime(), newPost.getCtime())) {
                            timeTxt.setVisibility(View.GONE);
                        } else {
                            timeTxt.setVisibility(View.VISIBLE);
                            timeTxt.setText(DateUtil.formatTimestamp(newPost.getCtime(), "MM\u00b7dd"));
                        }
                    }
                } else {
                    timeTxt.setVisibility(View.GONE);
                }
                // Applies the same follow rule as convert, folded into one condition.
                if (showFollow && (newPost.getSender() == null || newPost.getSender().getAccountId() != BaseApplication.getInstance().getUserId())) {
                    followTxt.setText(newPost.getFollowFlag() == 1 ? "已关注" : "关注");
                    followTxt.setBackgroundResource(newPost.getFollowFlag() == 1 ? R.drawable.bg_txt_post_follow_pressed : R.drawable.bg_txt_post_follow_normal);
                    followTxt.setTextColor(ContextCompat.getColor(context, newPost.getFollowFlag() == 1 ? R.color.public_txt_color_b5b5b5 : R.color.black));
                    followTxt.setVisibility(View.VISIBLE);
                } else {
                    followTxt.setVisibility(View.GONE);
                }
                if (!showPcRoot) {
                    pcRootLayout.setVisibility(View.GONE);
                } else {
                    pcRootLayout.setVisibility(View.VISIBLE);
                }

                if (showFromHome) {
                    bindFromHomes(fromTxt, newPost);
                } else {
                    fromTxt.setVisibility(View.GONE);
                }

                if (chanImg != null) {
                    if (showDeleteEntry) {
                        if (newPost.getAid() == BaseApplication.getInstance().getUserId()) {
                            chanImg.setVisibility(View.GONE);
                        } else {
                            chanImg.setVisibility(View.VISIBLE);
                            chanImg.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    showDeleteDialog(position, newPost);
                                }
                            });
                        }
                    } else {
                        chanImg.setVisibility(View.GONE);
                    }
                }

                if (distanceTxt != null) {
                    if (showLocation) {
                        distanceTxt.setVisibility(View.VISIBLE);
                        if (newPost.getAddress() != null && newPost.getAddress().contains("火星")) {
                            distanceTxt.setText(newPost.getAddress());
                        } else {
                            distanceTxt.setText((newPost.getAddress() + " " + LocationHelper.getDistanceRangeText(context, newPost.getLat(), parseCoordinate(newPost.getLng()))));
                        }
                    } else {
                        distanceTxt.setVisibility(View.GONE);
                    }
                }

                hideImIcons(newPost, holder, (TextView) holder.getView(R.id.tv_username), titleTxt, contentTxt, distanceTxt, chanImg);
            }
        }
    }

    /**
     * Numbers longer than five characters, counting a minus sign, are shown in units of 10^4 with
     * two decimals and "万+". For example, 123456 gives 12.3456, which formats as "12.35万+", while
     * 99999 stays "99999".
     */
    public String formatCount(int count) {
        String formatUnit = String.valueOf(count);
        int unitAllLength = String.valueOf(count).length();
        if (unitAllLength > 5) {
            DecimalFormat df = new DecimalFormat("###.00");
            double value = count * Math.pow(10.0D, -4.0D);
            return df.format(value) + "万+";
        }
        return formatUnit;
    }

    protected AldeRioPostAdapter() {
        super(0, null);
    }

    /** A post keeps its longitude as text; unreadable text counts as 0. */
    private static double parseCoordinate(String value) {
        // Catching Exception also turns a null longitude, which parseDouble rejects with
        // NullPointerException, into 0.
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
