/*
 * Binds each PostComment row of a second-level comment list: the like icon and count, a highlight
 * background for changed comments, an optional image or GIF preview, a reply prefix, text with
 * emoji and links, and the author's avatar, gender and time. A map of member aid to name is filled
 * by refreshMemberNames from the current data and supplies reply prefixes when a comment has no
 * target comment object. A data observer, registered in the constructor and removed on detach,
 * sends message 2 to the handler on every full data change unless ignoreChange is set. Taps on the
 * content and on the heart reach the listener as action 1 and action 2, with the data index.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.CallbackClickableSpan;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.PostComment;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.view.CircularLogoImage;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.RichTextUtil;
import app.config.ServerUrls;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostSecondCommentAdapter extends BaseQuickAdapter<PostComment, BaseViewHolder> {

    /**
     * Aid of the viewing member; a reply whose target comment belongs to this aid is shown without
     * the reply prefix.
     */
    private long currentAid;
    private Handler handler;
    /**
     * While true, full data changes are not reported to the handler; callers toggle it through
     * setIgnoreChange around their own refreshes.
     */
    private boolean ignoreChange;
    private boolean isOwnerView;
    private Context context;

    /**
     * Member aid to display name, used by convert when a comment carries only a target aid; filled
     * by refreshMemberNames and never cleared.
     */
    private Map<Long, String> memberNames;
    private final static String replyFormat = " 回复 ";
    private OnCommentActionListener commentActionListener;

    /**
     * onChanged fires for notifyDataSetChanged-style refreshes, not for the item-range
     * notifications.
     */
    private final RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (!ignoreChange) {
                handler.sendEmptyMessage(2);
            }
        }
    };

    public PostSecondCommentAdapter(Context context, List<PostComment> data, long currentAid, boolean isOwnerView, Handler handler) {
        super(R.layout.item_list_second_comment, data);
        this.context = context;
        this.currentAid = currentAid;
        this.handler = handler;
        this.isOwnerView = isOwnerView;

        // 注册监听数据刷新提示
        registerAdapterDataObserver(adapterDataObserver);

        // The field has no initializer, so at this point it is still null and a new empty map is
        // always created.
        if (memberNames == null || memberNames.size() == 0) {
            memberNames = new HashMap<>();
        }
    }

    /**
     * Appends " 回复 " in the 222222 colour, then the name with a CallbackClickableSpan, then a
     * full-width colon; for the name "Li" the text becomes " 回复 Li：".
     */
    private void appendReply(SpannableStringBuilder ssbContent, String memberName) {
        SpannableString ssReply = new SpannableString(replyFormat);
        ssReply.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_222222)),
                0, replyFormat.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssbContent.append(ssReply);
        SpannableString ssName = new SpannableString(memberName);
        ssName.setSpan(new CallbackClickableSpan(memberName), 0, ssName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssbContent.append(ssName);
        SpannableString ssColon = new SpannableString("：");
        ssColon.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_222222)),
                0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssbContent.append(ssColon);
    }

    @Override
    protected void convert(BaseViewHolder helper, PostComment comment) {
        CircularLogoImage head_view = helper.getView(R.id.user_head);// 头像
        TextView name_tv = helper.getView(R.id.nameTxt);// 姓名
        TextView time_tv = helper.getView(R.id.timeTxt);// 时间
        ImageView genderImg = helper.getView(R.id.genderImg);// 性别
        RelativeLayout imageRl = helper.getView(R.id.imgRl);// 图片
        ImageView img = helper.getView(R.id.img);//评论图片
        ImageView icImg = helper.getView(R.id.icImg);// GIF标识
        TextView comment_tv = helper.getView(R.id.contentTxt);// 文字
        ImageView heartImg = helper.getView(R.id.heartImg);// 点赞
        TextView numberTxt = helper.getView(R.id.numberTxt);// 点赞数

        if (comment != null) {
            //点赞
            heartImg.setImageResource(comment.isLikeFlag() ? R.drawable.ic_heart_pressed : R.drawable.ic_heart_normal);
            numberTxt.setText(formatLikeCount(comment.getLikeCount()));

            // 有更新数据背景变化
            if (comment.isChanged()) {
                helper.itemView.setBackgroundColor(context.getResources().getColor(R.color.public_bg_color_ffffe7));
            } else {
                helper.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            // 是否存在图片
            if (comment.getMediaResource() != null) {
                imageRl.setVisibility(View.VISIBLE);
                String imgUrl = comment.getMediaResource().getFilePath();
                // A match counts only at an index above 0 and only in all-lower or all-upper case,
                // so ".Gif" is loaded as a plain image.
                if (imgUrl.indexOf(".gif") > 0 || imgUrl.indexOf(".GIF") > 0) {
                    icImg.setVisibility(View.VISIBLE);
                    icImg.setImageResource(R.drawable.icon_image_gif);
                    String url1 = ImageUrlUtil.getGifUrl(imgUrl);
                    try {
                        RequestOptions myOptions1 = new RequestOptions();
                        myOptions1.diskCacheStrategy(DiskCacheStrategy.ALL);
                        // asBitmap decodes a single still frame, and Integer.MIN_VALUE is Glide's
                        // original-size value, so the frame is not scaled down before display.
                        Glide.with(context).asBitmap().load(url1).apply(myOptions1.override(Integer.MIN_VALUE))
                                .into(new BitmapImageViewTarget(img));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    icImg.setVisibility(View.GONE);
                    ImageLoader2.getInstance().loadImage(context, img, ImageUrlUtil.getImageUrl(imgUrl));
                }
            } else {
                imageRl.setVisibility(View.GONE);
            }

            SpannableStringBuilder ssbContent = new SpannableStringBuilder();
            // 是否回复评论
            PostComment targetComment = comment.getTargetComment();
            // With a target comment object, the prefix is added unless that target's member is the
            // viewer. Otherwise it needs both a target id different from the source id and a known
            // name for the target aid.
            if (targetComment != null) {
                if (targetComment.getMember().getAid() != currentAid) {
                    appendReply(ssbContent, targetComment.getMember().getName());
                }
            } else {
                String targetName = memberNames.get(comment.getTargetAid());
                if (comment.getTargetId() != comment.getSourceId() && targetName != null) {
                    appendReply(ssbContent, targetName);
                }
            }

            // 加载表情文字
            String result = comment.getContent();
            SpannableString ssString = new SpannableString(result);
            SpannableString ssFace = RichTextUtil.applyFaces(ssString, context, comment_tv);
            SpannableString ssLink = RichTextUtil.linkifyUrls(ssFace, context);

            // One span covers the whole content, so a tap anywhere on the text runs this handler;
            // it re-linkifies the raw content, scans it for http or https URLs and opens each one
            // found, and reports action 1 when none is found.
            ssLink.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // 拦截url点击事件
                    SpannableString ssLink = RichTextUtil.linkifyUrls(new SpannableString(comment.getContent()),
                            context);
                    Pattern pUrl = Pattern.compile("((http)s{0,1})://([\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?[^\\u2e80-\\u9fff]");
                    Matcher mUrl = pUrl.matcher(ssLink);
                    boolean found = false;

                    while (mUrl.find()) {
                        found = true;
                        String url = mUrl.group();
                        if (!TextUtils.isEmpty(url)) {
                            KeyboardUtil.openUrl(context, url, true);
                        } else {
                            if (commentActionListener != null) {
                                // Subtracting the header count turns the layout position into an
                                // index into getData().
                                commentActionListener.onCommentAction(1, helper.getLayoutPosition() - getHeaderLayoutCount());
                            }
                        }
                    }

                    if (!found) {
                        if (commentActionListener != null) {
                            commentActionListener.onCommentAction(1, helper.getLayoutPosition() - getHeaderLayoutCount());
                        }
                    }
                }

                // Keeps the whole-text span drawn in the normal text colour without an underline.
                @Override
                public void updateDrawState(TextPaint ds) {
                    // 按普通文本显示，不渲染成链接样式
                    ds.setColor(Color.parseColor("#222222"));
                    ds.setUnderlineText(false);
                }
            }, 0, ssLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssbContent.append(ssLink);

            // An empty content hides the text view, so a reply prefix built above is not shown
            // either.
            if (!TextUtils.isEmpty(result)) {
                comment_tv.setVisibility(View.VISIBLE);
                comment_tv.setText(ssbContent);
            } else {
                comment_tv.setVisibility(View.GONE);
            }

            // 头像
            AldeRioMember member = comment.getMember();
            if (null != member) {
                // Avatar style: 4 outside the owner view; in the owner view title "1" gives 0,
                // title "3" gives 1, otherwise followFlag 2 gives 2 and anything else 3.
                int avatarType = 4;
                int genderResource = R.drawable.icon_public_gender_boy_or_girl;
                // Gender 1 and 2 pick the boy and girl icons; any other value keeps the neutral
                // icon.
                if (member.getGender() == 1) {
                    genderResource = R.drawable.icon_public_gender_boy;
                } else if (member.getGender() == 2) {
                    genderResource = R.drawable.icon_public_gender_girl;
                }

                genderImg.setImageResource(genderResource);
                if (!isOwnerView) {
                    avatarType = 4;
                } else {
                    if ("1".equals(member.getTitle())) {
                        avatarType = 0;
                    } else if ("3".equals(member.getTitle())) {
                        avatarType = 1;
                    } else {
                        if (member.getFollowFlag() == 2) {
                            avatarType = 2;
                        } else {
                            avatarType = 3;
                        }
                    }
                }

                head_view.showLogo(context, ImageUrlUtil.getFullUrl(member.getLogo(),
                        ServerUrls.domainUrl),avatarType);
                name_tv.setText(member.getName());
            }

            time_tv.setText(DateUtil.formatDayOrTimeFromMillis(comment.getCtime()));
        }

        // 点赞
        heartImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commentActionListener != null) {
                    commentActionListener.onCommentAction(2, helper.getLayoutPosition() - getHeaderLayoutCount());
                }
            }
        });

    }

    public boolean getIgnoreChange() {
        return ignoreChange;
    }

    public void setIgnoreChange(boolean ignoreChange) {
        this.ignoreChange = ignoreChange;
    }

    public void setOnCommentActionListener(OnCommentActionListener commentActionListener) {
        this.commentActionListener = commentActionListener;
    }

    /**
     * Adds or overwrites one entry per comment author; a later comment by the same aid replaces
     * the earlier name, and entries for authors no longer in the data stay.
     */
    public void refreshMemberNames() {
        List<PostComment> comments = getData();
        for (PostComment comment : comments) {
            memberNames.put(comment.getMember().getAid(), comment.getMember().getName());
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Pairs with the registration in the constructor.
        unregisterAdapterDataObserver(adapterDataObserver);
    }

    /**
     * Values whose decimal string is longer than five characters are divided by 10^4 and shown
     * with two decimals plus "万+": 123456 becomes 12.3456, which prints as "12.35万+", while 99999
     * stays "99999".
     */
    public String formatLikeCount(int value){
        String result2 = String.valueOf(value);

        if (String.valueOf(value).length() > 5) {
            DecimalFormat df = new DecimalFormat("###.00");
            double result1 = value * Math.pow(10,-4);
            return df.format(result1) + "万+";
        }else{
            return result2;
        }
    }

    /**
     * Action 1 is a tap on the content and action 2 a tap on the heart; position is an index into
     * the adapter data, headers excluded.
     */
    public interface OnCommentActionListener {
        /**
         * 评论事件
         * @param actionType 1点击内容 2点赞
         * @param position 当前点击位置
         */
        void onCommentAction(int actionType, int position);
    }
}
