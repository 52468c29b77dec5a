/*
 * Binds top-level post comments, each row showing the author's avatar, gender and name, the
 * comment text with faces and links, an optional image, the like state and count, and up to two
 * reply lines plus a total-count footer. Reply lines are built at bind time as TextViews whose
 * text is a SpannableStringBuilder of clickable name, reply-target, content and view-image spans.
 * Taps that are not a link or gallery open are reported through OnCommentActionListener as an
 * action type and a position. A data observer turns whole-data changes into messages on the
 * caller's Handler; it is registered in the constructor, dropped on detach and re-added on attach.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.CallbackClickableSpan;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.TouchGalleryActivity;
import com.calnonia.imcache.helper.AppNavigator;
import com.calnonia.ismpbc.model.PostComment;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.view.CircularLogoImage;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.DateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.account.BaseApplication;
import app.config.ServerUrls;

public class PostCommentAdapter extends BaseQuickAdapter<PostComment, BaseViewHolder> {
    private Context context;

    /**
     * Receives messages 2 and 99 from dataObserver; it must be non-null before the first
     * whole-data change, since the observer calls it without a check.
     */
    private Handler handler;

    private boolean showRoleBadges;

    /**
     * Only gates message 2; message 99 is still sent on every whole-data change.
     */
    private boolean suppressEmptyHint = false;

    /**
     * Tracks whether dataObserver is registered, because RecyclerView's observable throws
     * IllegalStateException when the same observer is registered twice or unregistered when
     * absent.
     */
    private boolean observerRegistered = false;

    /**
     * Only onChanged is overridden, so only whole-data notifications such as notifyDataSetChanged
     * reach the handler; range notifications like notifyItemInserted send nothing.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (!suppressEmptyHint)
                PostCommentAdapter.this.handler.sendEmptyMessage(2);
            PostCommentAdapter.this.handler.sendEmptyMessage(99);
        }
    };

    public boolean getSuppressEmptyHint() {
        return suppressEmptyHint;
    }

    public void setSuppressEmptyHint(boolean suppressEmptyHint) {
        this.suppressEmptyHint = suppressEmptyHint;
    }

    /**
     * The observer is registered here and unregistered in onDetachedFromRecyclerView. Reattaching
     * registers it again.
     */
    public PostCommentAdapter(Context context, List<PostComment> list, boolean showRoleBadges, Handler handler) {
        super(R.layout.item_list_post_comment, list);
        this.context = context;
        this.handler = handler;
        this.showRoleBadges = showRoleBadges;
        registerAdapterDataObserver(dataObserver);
        observerRegistered = true;
    }

    @Override
    protected void convert(final BaseViewHolder adapterHelper, final PostComment postComment) {
        CircularLogoImage ivUserHead = adapterHelper.getView(R.id.user_head);
        TextView tvUsername = adapterHelper.getView(R.id.tv_username);
        ImageView genderImg = adapterHelper.getView(R.id.genderImg);
        TextView contentTxt = adapterHelper.getView(R.id.contentTxt);
        TextView timeTxt = adapterHelper.getView(R.id.timeTxt);
        RelativeLayout imgRl = adapterHelper.getView(R.id.imgRl);
        ImageView img = adapterHelper.getView(R.id.img);
        ImageView icon_img = adapterHelper.getView(R.id.icImg);
        LinearLayout secondaLl = adapterHelper.getView(R.id.secondaLl);
        ImageView heartImg = adapterHelper.getView(R.id.heartImg);
        LinearLayout heartLl = adapterHelper.getView(R.id.heartLl);
        TextView number_txt = adapterHelper.getView(R.id.numberTxt);
        if (postComment != null) {
            // Like icon and count are set on every bind, so a recycled row never keeps another
            // comment's like state.
            heartImg.setImageResource(postComment.isLikeFlag() ? R.drawable.ic_heart_pressed : R.drawable.ic_heart_normal);
            number_txt.setText(formatLikeCount(postComment.getLikeCount()));
            // Both branches set a color, so a highlighted row does not carry its background into
            // the next item bound to this holder.
            if (postComment.isChanged())
                adapterHelper.itemView.setBackgroundColor(context.getResources().getColor(R.color.public_bg_color_ffffe7));
            else
                adapterHelper.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            AldeRioMember member = postComment.getMember();
            // The default icon stays when there is no member or the gender is neither 1 nor 2.
            int genderResId = R.drawable.icon_public_gender_boy_or_girl;

            if (member != null) {
                if (member.getGender() == 1)
                    genderResId = R.drawable.icon_public_gender_boy;
                else if (member.getGender() == 2)
                    genderResId = R.drawable.icon_public_gender_girl;
                else
                    genderResId = R.drawable.icon_public_gender_boy_or_girl;

                // Logo mode: badges off always gives 4; otherwise title "1" gives 0, title "3"
                // gives 1, follow flag 2 gives 2, anything else 3. Titles are checked first, so a
                // title-"1" member with follow flag 2 still gets mode 0.
                if (!showRoleBadges) {
                    ivUserHead.setLogo(context, ImageUrlUtil.resizedUrl(member.getLogo(), ServerUrls.domainUrl), 4);
                } else if ("1".equals(member.getTitle())) {
                    ivUserHead.setLogo(context, ImageUrlUtil.resizedUrl(member.getLogo(), ServerUrls.domainUrl), 0);
                } else if ("3".equals(member.getTitle())) {
                    ivUserHead.setLogo(context, ImageUrlUtil.resizedUrl(member.getLogo(), ServerUrls.domainUrl), 1);
                } else if (member.getFollowFlag() == 2) {
                    ivUserHead.setLogo(context, ImageUrlUtil.resizedUrl(member.getLogo(), ServerUrls.domainUrl), 2);
                } else {
                    ivUserHead.setLogo(context, ImageUrlUtil.resizedUrl(member.getLogo(), ServerUrls.domainUrl), 3);
                }

                tvUsername.setText(member.getName());
            }
            genderImg.setImageResource(genderResId);
            // Empty or null content hides the text view instead of leaving an empty line.
            if (!TextUtils.isEmpty(postComment.getContent())) {
                contentTxt.setVisibility(View.VISIBLE);
                SpannableString reviewContent = new SpannableString(postComment.getContent());
                // Face images are applied first and URL spans are added to that result, so both
                // end up in one SpannableString.
                reviewContent = RichTextUtil.applyFaces(reviewContent, context, contentTxt);
                reviewContent = RichTextUtil.linkifyUrls(reviewContent, context);
                contentTxt.setText(reviewContent);
            } else {
                contentTxt.setVisibility(View.GONE);
            }
            // ctime is taken as milliseconds and shown as a day or time string.
            timeTxt.setText(DateUtil.formatDayOrTimeFromMillis(postComment.getCtime()));

            // Without media the whole image block is hidden; with media, filePath must be non-null
            // since indexOf is called on it directly.
            if (postComment.getMediaResource() != null) {
                imgRl.setVisibility(View.VISIBLE);
                String url = postComment.getMediaResource().getFilePath();

                // Only a lowercase or uppercase extension found past index 0 counts: "a.gif" and
                // "a.GIF" load a still frame with the GIF badge, while "a.Gif" loads the full URL
                // without the badge.
                if (url.indexOf(".gif") > 0 || url.indexOf(".GIF") > 0) {
                    String stillUrl = ImageUrlUtil.gifStillUrl(url);
                    icon_img.setVisibility(View.VISIBLE);
                    icon_img.setImageResource(R.drawable.icon_image_gif);
                    ImageLoader2.getInstance().loadImageDefault(context, img, stillUrl);
                } else {
                    icon_img.setVisibility(View.GONE);
                    ImageLoader2.getInstance().loadImage(context, img, ImageUrlUtil.fullUrl(url));
                }


            } else {
                imgRl.setVisibility(View.GONE);
            }

            // Nested replies come from the comment itself; a null or empty list clears and hides
            // the reply block.
            final ArrayList<PostComment> ary_comments = postComment.getComments();

            if (ary_comments != null && ary_comments.size() > 0) {
                int nSize;
                PostComment toComment;

                secondaLl.setVisibility(View.VISIBLE);
                // Old children must be removed because the holder is recycled; without this, reply
                // rows from a previous comment would pile up under this one.
                secondaLl.removeAllViews();
                nSize = ary_comments.size();
                // At most two reply rows are drawn: a list of five replies gives rows for indexes
                // 0 and 1 only.
                if (nSize > 2) {
                    nSize = 2;
                }
                for (int i = 0; i < nSize; i++) {
                    final PostComment comment = ary_comments.get(i);
                    toComment = comment.getTargetComment();
                    LinearLayout ll_item = new LinearLayout(context);
                    ll_item.setOrientation(LinearLayout.HORIZONTAL);
                    TextView replyText = new TextView(context);
                    // LinkMovementMethod is what lets the ClickableSpans in this TextView respond
                    // to taps.
                    replyText.setMovementMethod(LinkMovementMethod.getInstance());
                    replyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.public_text_size_24px));
                    // Each reply must have a member, since its name is read without a null check.
                    String name = comment.getMember().getName();

                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    SpannableString ssBuilder = new SpannableString(name);
                    CallbackClickableSpan one = new CallbackClickableSpan(name);
                    one.setListener(new CallbackClickableSpan.SpanClickListener() {
                        @Override
                        public void onSpanClick(View widget) {

                        }
                    });
                    ssBuilder.setSpan(one, 0, ssBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.append(ssBuilder);

                    // The reply-target part is added only when a target exists whose author
                    // differs from both the reply's author and the top-level author. Example:
                    // reply aid 7, target aid 9, top-level aid 5 shows both names; a target aid of
                    // 5 or 7 shows only the reply author.
                    if (toComment != null && toComment.getMember().getAid() != comment.getMember().getAid() && (postComment.getMember() == null || toComment.getMember().getAid() != postComment.getMember().getAid())) {
                        ssBuilder = new SpannableString(" 回复 ");
                        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_666666));
                        // The range 0 to 4 covers the whole four-character string, the spaces
                        // included.
                        ssBuilder.setSpan(span, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(ssBuilder);
                        name = toComment.getMember().getName();
                        ssBuilder = new SpannableString(name);
                        CallbackClickableSpan two = new CallbackClickableSpan(name);
                        two.setListener(new CallbackClickableSpan.SpanClickListener() {
                            @Override
                            public void onSpanClick(View widget) {

                            }
                        });
                        ssBuilder.setSpan(two, 0, ssBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(ssBuilder);
                    }

                    // Both branches append the grey full-width colon; only non-empty content adds
                    // text after it, so an empty reply renders as the name followed by the colon.
                    if (comment.getContent() == null ||
                            TextUtils.isEmpty(comment.getContent())) {
                        ssBuilder = new SpannableString("：");
                        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_666666));
                        ssBuilder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(ssBuilder);
                    } else {
                        ssBuilder = new SpannableString("：");
                        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_666666));
                        ssBuilder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(ssBuilder);
                        String contentStr = comment.getContent();
                        ssBuilder = new SpannableString(contentStr);
                        ssBuilder = RichTextUtil.applyFaces(ssBuilder, context, replyText);
                        ssBuilder = RichTextUtil.linkifyUrls(ssBuilder, context);
                        // The tap scans this reply's content for http/https URLs and opens each
                        // match. Otherwise it falls back to action 1.
                        ClickableSpan schoolClick = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {


                                // The content is re-read from the comment at tap time. The match
                                // must end with one character outside U+2E80 to U+9FFF, and
                                // matcher.group() includes that character.
                                SpannableString linkedContent = RichTextUtil.linkifyUrls(new SpannableString(comment.getContent()), context);
                                Pattern urlPattern = Pattern.compile("((http)s{0,1})://([\\w\\-\\_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?[^\u2E80-\u9FFF]");
                                Matcher matcher = urlPattern.matcher(linkedContent);
                                // found records whether any URL matched; action 1 is sent from
                                // here only when none did.
                                boolean found = false;
                                while (matcher.find()) {
                                    found = true;
                                    String url = matcher.group();
                                    if (!TextUtils.isEmpty(url)) {

                                        KeyboardUtil.openLink(context, url, true);
                                    } else if (listener != null) {
                                        listener.onCommentAction(1, adapterHelper.getLayoutPosition() - getHeaderLayoutCount());
                                    }
                                }
                                if (!found) {
                                    if (listener != null) {
                                        listener.onCommentAction(1, adapterHelper.getLayoutPosition() - getHeaderLayoutCount());
                                    }
                                }

                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                // Fixed dark text color and no underline replace the default link
                                // styling a ClickableSpan would apply.
                                ds.setColor(Color.parseColor("#222222"));
                                ds.setUnderlineText(false);
                            }
                        };

                        // This span covers the whole reply content, so a tap anywhere in the text
                        // runs the URL scan, on top of the spans linkifyUrls already placed.
                        ssBuilder.setSpan(schoolClick, 0, ssBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(ssBuilder);

                    }

                    if (comment.getMediaResource() != null) {
                        // Leading spaces set the view-image link apart from the preceding text; a
                        // tap opens the gallery on this reply's single media item at index 0.
                        final String imgInfo = "  查看图片";
                        ssBuilder = new SpannableString(imgInfo);
                        CallbackClickableSpan viewImg = new CallbackClickableSpan(imgInfo);
                        viewImg.setListener(new CallbackClickableSpan.SpanClickListener() {
                            @Override
                            public void onSpanClick(View widget) {
                                ArrayList aryItems = new ArrayList<>();
                                aryItems.add(comment.getMediaResource());
                                AppNavigator.openGalleryDefault(context, aryItems, 0, TouchGalleryActivity.TYPE_RECORD);
                            }
                        });
                        ssBuilder.setSpan(viewImg, 0, ssBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(ssBuilder);
                    }
                    // Each reply gets its own horizontal LinearLayout wrapper holding just this
                    // TextView.
                    replyText.setText(ssb);
                    ll_item.addView(replyText);
                    secondaLl.addView(ll_item);
                }

                // The footer uses postComment.getNum(), not the list size. It shows whenever the
                // total exceeds the two rows drawn.
                if (postComment.getNum() > 2) {
                    // The footer text embeds getNum(), so num 7 shows "共7条回复》"; a tap sends action
                    // 1, the same as a tap on the reply block.
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView tv_more = new TextView(context);
                    tv_more.setLayoutParams(params);
                    tv_more.setGravity(Gravity.RIGHT);
                    tv_more.setText("共" + postComment.getNum() + "条回复》");
                    tv_more.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.public_text_size_20px));
                    tv_more.setTextColor(context.getResources().getColor(R.color.public_txt_color_007aff));
                    tv_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCommentAction(1, adapterHelper.getLayoutPosition() - getHeaderLayoutCount());
                            }
                        }
                    });
                    secondaLl.addView(tv_more);
                }

            } else {
                secondaLl.removeAllViews();
                secondaLl.setVisibility(View.GONE);
            }
        }

        // Listeners are set even when postComment is null. Positions are read at click time, minus
        // headers, so they stay correct after inserts.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the gallery with this comment's media as the only item, starting at index
                // 0; the image is only visible, and so only tappable, when media exists.
                ArrayList aryItems = new ArrayList<>();
                aryItems.add(postComment.getMediaResource());
                AppNavigator.openGalleryDefault(context, aryItems, 0, TouchGalleryActivity.TYPE_RECORD);
            }
        });

        // Avatar tap sends action 4, heart tap action 3 and a reply-block tap action 1; changing
        // the like state is left to the listener.
        ivUserHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCommentAction(4, adapterHelper.getLayoutPosition() - getHeaderLayoutCount());
                }
            }
        });

        heartLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCommentAction(3, adapterHelper.getLayoutPosition() - getHeaderLayoutCount());
                }
            }
        });
        secondaLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCommentAction(1, adapterHelper.getLayoutPosition() - getHeaderLayoutCount());
                }
            }
        });
        contentTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The content is rescanned when tapped; each matched URL is opened, and when
                // nothing matches, action 2 is sent.
                SpannableString linkedContent = RichTextUtil.linkifyUrls(new SpannableString(postComment.getContent()), context);

                Pattern urlPattern = Pattern.compile("((http)s{0,1})://([\\w\\-\\_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?[^\u2E80-\u9FFF]");
                Matcher matcher = urlPattern.matcher(linkedContent);
                boolean found = false;
                while (matcher.find()) {
                    found = true;
                    String url = matcher.group();
                    if (TextUtils.isEmpty(url)) {
                        if (listener != null) {
                            // A true result from interceptExit ends the tap before the listener is
                            // told.
                            if (BaseApplication.getInstance().interceptExit(context))
                                return;

                            listener.onCommentAction(2, adapterHelper.getLayoutPosition() - getHeaderLayoutCount());
                        }
                    } else {

                        KeyboardUtil.openLink(context, url, true);
                    }
                }
                if (!found) {
                    if (listener != null) {
                        if (BaseApplication.getInstance().interceptExit(context))
                            return;

                        listener.onCommentAction(2, adapterHelper.getLayoutPosition() - getHeaderLayoutCount());
                    }
                }
            }
        });
    }

    /**
     * With no listener set, action taps do nothing, while link and gallery opening still work.
     */
    private OnCommentActionListener listener;

    public void setListener(OnCommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Counts of up to five characters are shown as they are; longer ones are multiplied by 10^-4
     * and shown with two decimals plus "万+": 99999 gives "99999", 123456 gives "12.35万+", 100000
     * gives "10.00万+".
     */
    public String formatLikeCount(int count) {
        String countText = String.valueOf(count);

        int len = String.valueOf(count).length();
        if (len > 5)
            countText = new DecimalFormat("###.00").format(count * Math.pow(10, -4)) + "万+";
        return countText;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Re-registers after a detach; the flag keeps the first attach after construction from
        // registering a second time.
        if (!observerRegistered) {
            registerAdapterDataObserver(dataObserver);
            observerRegistered = true;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The flag keeps a second detach from unregistering an observer that is no longer
        // registered.
        if (observerRegistered) {
            unregisterAdapterDataObserver(dataObserver);
            observerRegistered = false;
        }
    }


    /**
     * Types sent here: 1 for the reply block, the footer or reply text without a URL; 2 for main
     * content without a URL; 3 for the heart; 4 for the avatar.
     */
    public interface OnCommentActionListener {
        void onCommentAction(int type, int position);
    }
}
