/*
 * Binds each comment on a post detail screen into a list row. A row shows the author avatar,
 * gender icon and name, the text with faces and links, the time, an optional image, the like state
 * and count, and a block of nested replies built view by view. Taps on the avatar, the main text
 * or reply text go to an OnCommentActionListener as an action code plus the row's data index.
 * Image taps open the gallery directly. A data observer, registered in the constructor and
 * unregistered on detach, turns full data changes into messages on the supplied Handler, guided by
 * the refreshing flag.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.view.CallbackClickableSpan;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.TouchGalleryActivity;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.PostComment;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.view.CircularLogoImage;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.RichTextUtil;

import app.account.BaseApplication;
import app.config.ServerUrls;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CircleOfFriendDetailCommentAdapter extends BaseQuickAdapter<PostComment, BaseViewHolder> {
     /**
      * Used for resources, image loading and opening screens; the click spans and listeners
      * created in convert keep a reference to it.
      */
     private Context context;
    /**
     * Read by dataObserver: while true, message 2 is not sent when the data changes. The caller
     * switches it through setRefreshing.
     */
    private boolean refreshing = false;
    /**
     * May stay null. Each dispatch checks it first, so taps then only open URLs or the gallery.
     */
    private OnCommentActionListener listener;
    /**
     * Receives the messages sent by dataObserver. It is called without a null check, so it must be
     * non-null whenever the data changes.
     */
    private Handler handler;

    /**
     * Type codes sent here: 1 for a tap on reply text without a link, 2 for the main text without
     * a link, 4 for the avatar. Position is the index into the data list, with header rows
     * excluded.
     */
    public interface OnCommentActionListener {
        void onAction(int type, int position);
    }

    /**
     * The observer is registered here, so it already runs before the adapter is attached. The
     * layout must contain every view id that convert looks up.
     */
    public CircleOfFriendDetailCommentAdapter(Context ctx, List<PostComment> comments, Handler handler) {
        super(R.layout.item_list_post_comment, comments);
        context = ctx;
        this.handler = handler;
        registerAdapterDataObserver(dataObserver);
    }

    /**
     * Runs on every bind, including rows recycled from other items. For that reason each look that
     * depends on the item, such as visibility and background, is set on both branches so no state
     * from the earlier item remains. The click listeners at the end are set even when item is
     * null.
     */
    @Override
    protected void convert(BaseViewHolder holder, final PostComment item) {
        CircularLogoImage userHead = (CircularLogoImage) holder.getView(R.id.user_head);
        TextView tvUsername = (TextView) holder.getView(R.id.tv_username);
        ImageView genderImg = (ImageView) holder.getView(R.id.genderImg);
        TextView contentTxt = (TextView) holder.getView(R.id.contentTxt);
        TextView timeTxt = (TextView) holder.getView(R.id.timeTxt);
        RelativeLayout imgRl = (RelativeLayout) holder.getView(R.id.imgRl);
        ImageView img = (ImageView) holder.getView(R.id.img);
        ImageView icImg = (ImageView) holder.getView(R.id.icImg);
        LinearLayout secondaLl = (LinearLayout) holder.getView(R.id.secondaLl);
        ImageView heartImg = (ImageView) holder.getView(R.id.heartImg);
        LinearLayout heartLl = (LinearLayout) holder.getView(R.id.heartLl);
        TextView numberTxt = (TextView) holder.getView(R.id.numberTxt);
        if (item != null) {
            heartImg.setImageResource(item.isLikeFlag() ? R.drawable.ic_heart_pressed : R.drawable.ic_heart_normal);
            numberTxt.setText(formatLikeCount(item.getLikeCount()));

            // A changed comment gets a pale highlight. The else branch resets the background to
            // white, so a recycled row does not keep the highlight.
            if (item.isChanged()) {
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.public_bg_color_ffffe7));
            } else {
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            // The neutral icon stays when the member is null or its gender is neither 1 nor 2.
            int genderResId = R.drawable.icon_public_gender_boy_or_girl;
            AldeRioMember authorInfo = item.getMember();
            if (authorInfo != null) {
                if (authorInfo.getGender() == 1) {
                    genderResId = R.drawable.icon_public_gender_boy;
                } else if (authorInfo.getGender() == 2) {
                    genderResId = R.drawable.icon_public_gender_girl;
                }
                userHead.loadLogo(context, ImageUrlUtil.buildUrl(authorInfo.getLogo(), ServerUrls.domainUrl), 4);
                tvUsername.setText(authorInfo.getName());
            }
            genderImg.setImageResource(genderResId);
            // Faces are applied before URLs are linkified. Each helper returns a SpannableString
            // that replaces spanStr. Empty content hides the view entirely.
            if (!TextUtils.isEmpty(item.getContent())) {
                SpannableString spanStr = new SpannableString(item.getContent());
                spanStr = RichTextUtil.applyFaces(spanStr, context, contentTxt);
                spanStr = RichTextUtil.linkifyUrls(spanStr, context);
                contentTxt.setVisibility(View.VISIBLE);
                contentTxt.setText(spanStr);
            } else {
                contentTxt.setVisibility(View.GONE);
            }
            timeTxt.setText(DateUtil.formatDayOrTimeFromMillis(item.getCtime()));

            // A ".gif" or ".GIF" after the first character of the path selects the GIF branch: the
            // badge is shown and the GIF form of the URL is loaded. Otherwise the badge is hidden
            // and the plain image URL is used. For example, "a/b.GIF" takes the GIF branch.
            if (item.getMediaResource() != null) {
                imgRl.setVisibility(View.VISIBLE);
                String url = item.getMediaResource().getFilePath();
                // 判断是否为gif图片
                if (url.indexOf(".gif") > 0 || url.indexOf(".GIF") > 0) {
                    String gifUrl = ImageUrlUtil.getGifUrl(url);
                    icImg.setVisibility(View.VISIBLE);
                    icImg.setImageResource(R.drawable.icon_image_gif);
                    ImageLoader2.getInstance().loadImage(context, img, gifUrl);
                } else {
                    icImg.setVisibility(View.GONE);
                    url = ImageUrlUtil.getImageUrl(url);
                    ImageLoader2.getInstance().loadImage(context, img, url);
                }
            } else {
                imgRl.setVisibility(View.GONE);
            }

            // Reply views are created here rather than recycled, so the container is emptied
            // first. Without removeAllViews, a rebound row would show the previous item's replies
            // as well.
            List<PostComment> comments = item.getComments();
            if (comments != null && comments.size() > 0) {
                secondaLl.setVisibility(View.VISIBLE);
                secondaLl.removeAllViews();
                int len = comments.size();
                for (int i = 0; i < len; i++) {
                    PostComment comment = comments.get(i);
                    PostComment targetComment = comment.getTargetComment();
                    LinearLayout commentLayout = new LinearLayout(context);
                    commentLayout.setOrientation(LinearLayout.HORIZONTAL);
                    TextView commentTv = new TextView(context);
                    // LinkMovementMethod is what sends taps on this TextView to its
                    // ClickableSpans. Without it, the name, text and image spans would not react.
                    commentTv.setMovementMethod(LinkMovementMethod.getInstance());
                    // The size is given in pixels taken from a dimension resource, so it is not
                    // scaled a second time as sp.
                    commentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.public_text_size_24px));
                    // Each reply must carry a member; its name starts the line.
                    final String authorName = comment.getMember().getName();
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    SpannableString nameSpannableStr = new SpannableString(authorName);
                    CallbackClickableSpan ccs = new CallbackClickableSpan(authorName);
                    ccs.setListener(new CallbackClickableSpan.SpanClickListener() {
                        @Override
                        public void onSpanClick(View v) {

                        }
                    });
                    nameSpannableStr.setSpan(ccs, 0, nameSpannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.append(nameSpannableStr);
                    // The reply marker and target name are added only when the target comment's
                    // author differs from the reply's author and from this row's author. For
                    // example, a reply addressed to the main comment's author shows just
                    // "name：text".
                    if (targetComment != null && targetComment.getMember().getAid() != comment.getMember().getAid() && (authorInfo == null || targetComment.getMember().getAid() != authorInfo.getAid())) {
                        SpannableString replyStr = new SpannableString(" 回复 ");
                        replyStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_666666)), 0, replyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(replyStr);

                        final String targetName = targetComment.getMember().getName();
                        SpannableString targetNameSpannableStr = new SpannableString(targetName);
                        CallbackClickableSpan targetCcs = new CallbackClickableSpan(targetName);
                        targetCcs.setListener(new CallbackClickableSpan.SpanClickListener() {
                            @Override
                            public void onSpanClick(View v) {
                            }
                        });
                        targetNameSpannableStr.setSpan(targetCcs, 0, targetNameSpannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(targetNameSpannableStr);
                    }
                    // Both branches append the colon after the names. Only replies with non-empty
                    // content get the text span after it.
                    if (comment.getContent() != null && !TextUtils.isEmpty(comment.getContent())) {
                        SpannableString colonStr = new SpannableString("：");
                        colonStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_666666)), 0, colonStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(colonStr);
                        String replytxt = comment.getContent();
                        SpannableString replySpannableStr = new SpannableString(replytxt);
                        replySpannableStr = RichTextUtil.applyFaces(replySpannableStr, context, commentTv);
                        replySpannableStr = RichTextUtil.linkifyUrls(replySpannableStr, context);
                        // A single span covers the whole reply text, so a tap anywhere on it is
                        // handled here.
                        replySpannableStr.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // On a tap, the text is scanned again with the http/https pattern,
                                // and each match is opened through KeyboardUtil.openUrl. find(0)
                                // resets the matcher and searches from the start, so action 1 is
                                // sent only when the text holds no URL at all.
                                SpannableString spanStr = new SpannableString(replytxt);
                                spanStr = RichTextUtil.linkifyUrls(spanStr, context);
                                // http超链接正则表达式
                                Pattern urlPattern = Pattern.compile("((http)s{0,1})://([\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?[^\u2e80-\u9fff]");
                                Matcher urlMatcher = urlPattern.matcher(spanStr);
                                while (urlMatcher.find()) {
                                    String url = urlMatcher.group();
                                    if (!TextUtils.isEmpty(url)) {
                                        // 跳转到指定网页
                                        KeyboardUtil.openUrl(context, url, true);
                                    } else {
                                        if (listener != null) {
                                            // Layout position minus header count gives the data
                                            // index. With one header, layout position 3 is data
                                            // index 2.
                                            listener.onAction(1, holder.getLayoutPosition() - getHeaderLayoutCount());
                                        }
                                    }
                                }
                                if (!urlMatcher.find(0)) {

                                    if (listener != null) {
                                        listener.onAction(1, holder.getLayoutPosition() - getHeaderLayoutCount());
                                    }
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(Color.parseColor("#222222"));
                                ds.setUnderlineText(false);
                            }
                        }, 0, replySpannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(replySpannableStr);
                    } else {
                        SpannableString colonStr = new SpannableString("：");
                        colonStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_666666)), 0, colonStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(colonStr);
                    }
                    // A reply with an attached media gets a trailing "view image" span. Tapping it
                    // opens the gallery with that single resource at index 0.
                    if (comment.getMediaResource() != null) {
                        SpannableString imgStr = new SpannableString("  查看图片");
                        CallbackClickableSpan imgCcs = new CallbackClickableSpan("  查看图片");
                        imgCcs.setListener(new CallbackClickableSpan.SpanClickListener() {
                            @Override
                            public void onSpanClick(View v) {
                                ArrayList<MediaResource> mediaResources = new ArrayList<>();
                                mediaResources.add(comment.getMediaResource());
                                ActivityNavigator.openGalleryDefault(context, mediaResources, 0, TouchGalleryActivity.TYPE_RECORD);
                            }
                        });

                        imgStr.setSpan(imgCcs, 0, imgStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(imgStr);
                    }
                    commentTv.setText(ssb);
                    commentLayout.addView(commentTv);
                    secondaLl.addView(commentLayout);
                }
            } else {
                secondaLl.removeAllViews();
                secondaLl.setVisibility(View.GONE);
            }
        }

        // Set on every bind, outside the null check. A tap passes the item's single media resource
        // to the gallery at index 0.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<MediaResource> mediaResources = new ArrayList<>();
                mediaResources.add(item.getMediaResource());
                ActivityNavigator.openGalleryDefault(context, mediaResources, 0, TouchGalleryActivity.TYPE_RECORD);

            }
        });

        // An avatar tap reports action 4 with the data index.
        userHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAction(4, holder.getLayoutPosition() - getHeaderLayoutCount());
                }
            }
        });
        heartLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        secondaLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Follows the same link-or-action rule as reply text, but reports action 2. Before
        // dispatching, it asks BaseApplication.interceptExit and returns without sending when that
        // returns true.
        contentTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpannableString spanStr = new SpannableString(item.getContent());
                spanStr = RichTextUtil.linkifyUrls(spanStr, context);
                // http超链接正则表达式
                Pattern urlPattern = Pattern.compile("((http)s{0,1})://([\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?[^\u2e80-\u9fff]");
                Matcher urlMatcher = urlPattern.matcher(spanStr);
                while (urlMatcher.find()) {
                    String url = urlMatcher.group();
                    if (!TextUtils.isEmpty(url)) {
                        // 跳转到指定网页
                        KeyboardUtil.openUrl(context, url, true);
                    } else {
                        if (listener != null) {
                            if (BaseApplication.getInstance().interceptExit(context)) {
                                return;
                            }
                            listener.onAction(2, holder.getLayoutPosition() - getHeaderLayoutCount());
                        }
                    }
                }
                if (!urlMatcher.find(0)) {
                    if (listener != null) {
                        if (BaseApplication.getInstance().interceptExit(context)) {
                            return;
                        }
                        listener.onAction(2, holder.getLayoutPosition() - getHeaderLayoutCount());
                    }
                }
            }
        });
    }

    public void setCommentActionListener(OnCommentActionListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Must be set before the data changes for dataObserver to skip message 2.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * A count longer than five characters is shown in units of 10^4 with two decimals and a
     * suffix. For example, 123456 becomes 12.3456, formatted as "12.35万+", while 99999 stays
     * "99999". The length includes a minus sign, so -10000 also takes the first branch.
     */
    public String formatLikeCount(int number) {
        String plainCount = String.valueOf(number);
        int len = String.valueOf(number).length();
        if (len > 5) {
            DecimalFormat decimalFormat = null;
            decimalFormat = new DecimalFormat("###.00");
            String tempStr = decimalFormat.format(number * Math.pow(10, -4)) + "万+";//format 返回的是字符串
            return tempStr;
        } else {
            return plainCount;
        }
    }


    /**
     * Only onChanged is handled, for example after notifyDataSetChanged; range notifications send
     * nothing. Message 99 is sent on every call, message 2 only when refreshing is false.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            if (!refreshing) {
                handler.sendEmptyMessage(2);
            }

            handler.sendEmptyMessage(99);
        }

    };

    /**
     * Removes the observer added in the constructor, so the handler gets no further messages after
     * detach.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        unregisterAdapterDataObserver(dataObserver);
    }
}
