/*
 * Renders search results for posts that may carry a video. Each row gets the sender's logo and
 * name, a smart-formatted time, and the post text with emoji faces and links, colouring keyword
 * matches. It also gets a clickable video thumbnail with its duration and, when enabled, a "来自："
 * source line. bindItemViews drives the per-row work by calling bindText, bindVideo and bindSource
 * in turn. bindVideo is public and static, so it reads no adapter state and can be called from
 * outside the adapter.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.UrlUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.account.BaseApplication;
import analytics.Analytics;
import compat.ColorUtil;
import app.config.ServerUrls;

public class SearchVideoChatAdapter extends BaseQuickAdapter<AldeRioPostInfo, BaseViewHolder> {
    /**
     * Set once by the constructor; when false, the source line is always hidden.
     */
    private boolean showSource = false;
    /**
     * Null until setKeyword is called, and bindText then skips highlighting.
     */
    private String keyword;
    protected Context context;

    public SearchVideoChatAdapter(Context context, List<AldeRioPostInfo> data) {
        this(context, data, false);
    }

    public SearchVideoChatAdapter(Context context, List<AldeRioPostInfo> data, boolean isShowSource) {
        super(R.layout.item_search_list_video_chat, data);
        this.context = context;
        this.showSource = isShowSource;
    }

    /**
     * position is received but not read. A null info leaves the views exactly as the recycled
     * holder last had them.
     */
    private void bindItemViews(BaseViewHolder helper, final AldeRioPostInfo info, int position) {
        CircularImage logoIv = helper.getView(R.id.iv_logo);
        TextView nameTv = helper.getView(R.id.tv_username);
        TextView textTv = helper.getView(R.id.tv_content);
        TextView moreTextTv = helper.getView(R.id.tv_content_more);
        View videoView = helper.getView(R.id.video_view);
        TextView sourceTv = helper.getView(R.id.tv_source);
        TextView timeTv = helper.getView(R.id.tv_create_time);
        helper.getView(R.id.view_fine_line);
        if (info != null) {
            // Relative logo paths are made absolute against the server domain before loading.
            ImageLoader2.getInstance().loadImage(context, logoIv, UrlUtil.toFullUrl(info.getSender().getLogo(), ServerUrls.domainUrl));
            nameTv.setText(info.getSender().getName());
            timeTv.setText(DateUtil.formatSmartDate(info.getCtime()));
            bindText(info, textTv, moreTextTv);
            bindVideo(context, info, videoView);
            bindSource(context, info, sourceTv);
        }
    }

    /**
     * The source text appears only when showSource is on and the post's home entry has a non-empty
     * name. Otherwise the view is hidden.
     */
    private void bindSource(Context context, AldeRioPostInfo info, TextView sourceTv) {
        if (null != context && null != info) {
            if (sourceTv != null && info.getHomeInfo() != null && StringUtil.isNotEmpty(info.getHomeInfo().getName()) && showSource) {
                sourceTv.setText("来自：" + info.getHomeInfo().getName());
                sourceTv.setVisibility(View.VISIBLE);
            } else {
                sourceTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the first media entry decides the video view. File types 4 and 5 show the thumbnail and
     * click handler; any other type hides the view if it is visible, and an empty or absent list
     * hides it.
     */
    public static void bindVideo(Context context, AldeRioPostInfo info, View videoView) {
        if (null != context && null != info) {
            if (null != info.getMediaList() && info.getMediaList().size() > 0) {
                final MediaResource media = info.getMediaList().get(0);
                if (media.getFileType() == 5 || media.getFileType() == 4) {
                    videoView.setVisibility(View.VISIBLE);
                    final TextView fileTime = videoView.findViewById(R.id.file_time);
                    final ImageView iv_video = videoView.findViewById(R.id.iv_video);
                    fileTime.setVisibility(View.GONE);
                    long time = media.getFileTime();
                    if (time <= 0) {
                        fileTime.setVisibility(View.GONE);
                    } else {
                        // The duration is formatted as minutes and seconds. For example, 125 gives
                        // 125 / 60 = 2 and 125 % 60 = 5, shown as "02:05".
                        fileTime.setText(DateUtil.padTwoDigits((int) time / 60) + ":" + DateUtil.padTwoDigits((int) time % 60));
                        fileTime.setVisibility(View.VISIBLE);
                    }
                    ImageLoader2.getInstance().loadImage(context, iv_video, UrlUtil.toFullUrl(media.getFileImagePath(), ServerUrls.domainUrl));
                    videoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Analytics.getInstance().onEvent("clk_concern_item_video");
                            // Preview mode applies when the post has a price, seeMp4 is positive,
                            // it is not bought, and the viewer is not the sender. The user ID is
                            // compared with the sender's account ID.
                            boolean previewOnly = info.getPrice() > 0 && info.getSeeMp4() > 0 && !info.isBuyFlag() && (info.getSender().getAccountId() != BaseApplication.getInstance().getUserId());
                            // Preview plays the first media's file. Otherwise the second media
                            // entry's file is played when there is one, falling back to the first.
                            if (previewOnly) {
                                String url = UrlUtil.toFullUrl(media.getFilePath(), ServerUrls.domainUrl);
                                ActivityNavigator.playVideo(context, UrlUtil.toFullUrl(url, ServerUrls.domainUrl), UrlUtil.toFullUrl(media.getFileImagePath(), ServerUrls.domainUrl), info.getTitle());
                            } else {
                                String url = info.getMediaList().size() > 1 ? UrlUtil.toFullUrl(info.getMediaList().get(1).getFilePath(), ServerUrls.domainUrl) : UrlUtil.toFullUrl(media.getFilePath(), ServerUrls.domainUrl);
                                ActivityNavigator.playVideo(context, UrlUtil.toFullUrl(url, ServerUrls.domainUrl), UrlUtil.toFullUrl(media.getFileImagePath(), ServerUrls.domainUrl), info.getTitle());
                            }
                        }
                    });
                } else if (videoView.getVisibility() == View.VISIBLE) {
                    videoView.setVisibility(View.GONE);
                }
            } else {
                videoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Colours every case-insensitive match of keyword in content onto spannableString, using
     * offsets found in content. An empty content or keyword returns a new empty span, not the
     * input.
     */
    private SpannableString highlightKeyword(SpannableString spannableString, String content, String keyword) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(keyword)) {
            return new SpannableString("");
        }
        try {
            // 转为小写进行匹配
            String lowerContent = content.toLowerCase();
            String lowerKeyword = keyword.toLowerCase();
            // 查找所有匹配的关键词
            Pattern pattern = Pattern.compile(Pattern.quote(lowerKeyword));
            Matcher matcher = pattern.matcher(lowerContent);

            // 遍历所有匹配项，设置高亮
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();

                // 为关键词设置颜色
                spannableString.setSpan(new ForegroundColorSpan(ColorUtil.getColor(context, R.color.public_txt_color_6a70f8)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception is printed and the spans added so far are kept.
        return spannableString;
    }

    private void bindText(AldeRioPostInfo info, TextView textTv, TextView moreTextTv) {
        info.getTitle();
        String textStr = info.getContent();
        if (!TextUtils.isEmpty(textStr)) {
            textTv.setVisibility(View.VISIBLE);
            // Faces and links are applied before highlighting, so keyword colour spans are laid
            // over them.
            SpannableString cs = new SpannableString(textStr);
            cs = RichTextUtil.applyFaces(cs, context, textTv);
            cs = RichTextUtil.linkifyUrls(cs, context);
            // The "more" view is always hidden here, whether or not there is text.
            moreTextTv.setVisibility(View.GONE);
            if (TextUtils.isEmpty(keyword)) {
                textTv.setText(cs);
            } else {
                textTv.setText(highlightKeyword(cs, textStr, keyword));
            }
        } else {
            textTv.setVisibility(View.GONE);
            moreTextTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, AldeRioPostInfo item) {
        // Header rows are subtracted so the position counts data items only.
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        bindItemViews(helper, item, position);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
