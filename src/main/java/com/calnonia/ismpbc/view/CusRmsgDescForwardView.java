/*
 * Lists the forward messages that AldeRioApi.getForwardList returns for one message, with author,
 * time, text and counts. loadForwards fills the shared forwardList inside the provider handed to
 * showFirstPageData, clearing it first when the cursor is empty. Refresh reloads with an empty
 * cursor, and load-more passes the joined ids of the items already loaded. ForwardAdapter renders
 * each item and appends every entry of its forward chain as a " //@name:content" segment whose
 * "@name" opens that sender's page.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.view.CallbackClickableSpan;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.StringUtil;
import compat.ColorUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CusRmsgDescForwardView extends AbsCategoryView {

    private Rmsg rmsg;
    private ArrayList<Rmsg> forwardList;
    private Context context;
    private long sessionId;

    public CusRmsgDescForwardView(Context context, Rmsg rmsg, long sessionId) {
        super(context);
        this.context = context;
        this.rmsg = rmsg;
        this.sessionId = sessionId;
    }


    private void loadForwards(String lastCursor) {
        // Asks for 30 items per call, while the page size set below is 20.
        AldeRioApi.getForwardList(rmsg.getId(), lastCursor, 30, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errMsg) {
                ToastUtil.show(errMsg);
                showFirstPageData(null);
            }

            @Override
            public void onSuccess(Object tag, JSONObject jContent) {
                showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        // Only a first-page load, with an empty cursor, drops the old items; a
                        // load-more appends to them.
                        if (StringUtil.isEmpty(lastCursor) && forwardList.size() > 0) {
                            forwardList.clear();
                        }
                        JSONArray jsonArray = jContent.optJSONArray("list");
                        ArrayList<Rmsg> curCategoryList = new ArrayList<>();
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    // This local rmsg shadows the field, which still identifies
                                    // the message whose forwards are requested.
                                    Rmsg rmsg = new Rmsg(json);
                                    curCategoryList.add(rmsg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (curCategoryList.size() > 0) {
                            forwardList.addAll(curCategoryList);
                        }
                        // Returns this page's parsed count; entries that threw while parsing are
                        // skipped, so 30 received with 2 bad returns 28.
                        return curCategoryList.size();
                    }
                });
            }
        });
    }


    @Override
    public void initViews() {
        loadForwards("");
    }


    public void setupView() {
        forwardList = new ArrayList<>();
        ForwardAdapter adapter = new ForwardAdapter(context, forwardList, sessionId);
        adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) getRecyclerView().getParent());
        TextView tv_tip = (TextView) adapter.getEmptyView().findViewById(R.id.tv_tip);
        tv_tip.setText("当前还没有人表态哦～");
        setAdapter(adapter);
        setCurPageSize(20);
        setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                initViews();
            }

            @Override
            public void onLoadMore() {
                loadForwards(IdListJoiner.joinIds(forwardList));
            }
        });
        initViews();
    }


    /**
     * Registers a single item type, 1004, with the forward-comment layout.
     */
    class ForwardAdapter extends BaseMultiItemQuickAdapter<Rmsg, BaseViewHolder> {
        public ForwardAdapter(Context context, List<Rmsg> data, long viewMode) {
            super(data);
            addItemType(1004, R.layout.item_rmsg_desc_forward_comment);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Rmsg rmsg) {
            CusPersonLogoView iv_logo = ((CusPersonLogoView) helper.getView(R.id.logo));
            CusAutoSizeNameAndRelationDegreeView tv_name = ((CusAutoSizeNameAndRelationDegreeView) helper.getView(R.id.name));
            TextView tv_content = ((TextView) helper.getView(R.id.content));
            TextView tv_time = ((TextView) helper.getView(R.id.time));
            TextView forward_num = (helper.getView(R.id.forward_num));
            TextView like_num = (helper.getView(R.id.num));
            TextView comment_num = (helper.getView(R.id.comment_num));
            iv_logo.bindContact(rmsg.getSender());
            tv_name.bindContactWithLayout(rmsg.getSender(), CusAutoSizeNameAndRelationDegreeView.Mode.LEFT, true);
            tv_time.setText(DateUtil.formatPastTime(rmsg.getCreateTime()));
            // The item's own text comes first, with faces applied, and each forwarded segment is
            // appended after it in list order.
            SpannableString oldSpan = new SpannableString(rmsg.getContent());
            SpannableString spannableString = RichTextUtil.applyFaces(oldSpan, CusRmsgDescForwardView.this.getContext(), tv_content);
            SpannableStringBuilder oldSpanPlusChildFlag = new SpannableStringBuilder(spannableString);
            if (rmsg.getForwardRmsgList() != null && rmsg.getForwardRmsgList().size() > 0) {
                for (Rmsg forwardedRmsg : rmsg.getForwardRmsgList()) {
                    StringBuffer forwardedStringBuilder = new StringBuffer();
                    // Builds " //@" + name + ":" + content, so the "@" sits at index 3 and the
                    // name starts at index 4.
                    forwardedStringBuilder.append(" ").append("//@")
                            .append(forwardedRmsg.getSender().getName()).append(":")
                            .append(forwardedRmsg.getContent());
                    SpannableString forwarded = new SpannableString(forwardedStringBuilder.toString());
                    //设置高亮span
                    CallbackClickableSpan clickableSpan = new CallbackClickableSpan("@" + forwardedRmsg.getSender().getName());
                    clickableSpan.setColor(ColorUtil.getColor(CusRmsgDescForwardView.this.getContext(), R.color.public_color_blue_477ffc));
                    clickableSpan.setListener(new CallbackClickableSpan.SpanClickListener() {
                        @Override
                        public void onSpanClick(View view) {
                            // Opens the profile of the forwarded message's sender, not of the
                            // row's author.
                            ActivityNavigator.openPersonPage(CusRmsgDescForwardView.this.getContext(), forwardedRmsg.getSender().getAccountId());
                        }
                    });
                    // The span runs from index 3 up to, but not including, name length + 4,
                    // covering the "@" and the name. For the name "abc", the text " //@abc:..." is
                    // spanned over [3, 7), which is "@abc".
                    forwarded.setSpan(clickableSpan, 3, forwardedRmsg.getSender().getName().length() + 3 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Faces are applied to each segment after its span is set, and the segment is
                    // then appended to the builder.
                    SpannableString appledForwarded = RichTextUtil.applyFaces(forwarded, CusRmsgDescForwardView.this.getContext(), tv_content);
                    oldSpanPlusChildFlag.append(appledForwarded);
                }
            }
            tv_content.setText(oldSpanPlusChildFlag);
            // LinkMovementMethod is needed for the clickable spans to react to taps.
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());

            // String.valueOf keeps setText from treating the int count as a resource id.
            forward_num.setText(String.valueOf(rmsg.getForwardCount()));
            like_num.setText(String.valueOf(rmsg.getLikeCount()));
            comment_num.setText(String.valueOf(rmsg.getCommentCount()));
        }
    }


}
