/*
 * Shows one comment, passed in as a Serializable "comment" extra, with its sender, time, score
 * badge and content, plus five counters for that comment. readIntentArgs must store comment before
 * bindViews runs, because bindViews reads it throughout. bindViews labels every counter with -1,
 * renders the comment and then calls loadStats. On success, loadStats writes the server counts
 * into the same counter fields. On failure it only shows a toast, and the counters keep -1.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.view.CusCommentStatNumberView;
import com.calnonia.ismpbc.view.CusDiscussUserAvatarView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ScreenUtil;

import org.json.JSONObject;

import com.calnonia.util.ToastHelper;

public class CommentStatAct extends BaseActivity {
    private CusCommentStatNumberView showCountView;
    private CusCommentStatNumberView replyCountView;
    private CusCommentStatNumberView viewCountView;
    private CusCommentStatNumberView forwardCountView;
    private CusCommentStatNumberView saveCountView;
    private Comment comment;

    @Override
    protected void readIntentArgs(Bundle argBundle) {
        super.readIntentArgs(argBundle);
        // The bundle must be non-null and hold "comment", since bindViews uses comment with no
        // null checks.
        this.comment = (Comment) argBundle.getSerializable("comment");
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_comment_stat;
    }

    @Override
    protected void bindViews(View parentView) {
        setupTopbar();

        // 初始化各项计数视图
        showCountView = (CusCommentStatNumberView) findViewById(R.id.zhanshi_frame);
        // The counter views are kept in fields because loadStats's callback writes into them after
        // the request returns.
        replyCountView = (CusCommentStatNumberView) findViewById(R.id.hudong_frame);
        viewCountView = (CusCommentStatNumberView) findViewById(R.id.liulan_frame);
        forwardCountView = (CusCommentStatNumberView) findViewById(R.id.zhuanfa_frame);
        saveCountView = (CusCommentStatNumberView) findViewById(R.id.shoucang_frame);

        // 设置要显示的值
        showCountView.bindData(-1, "展示量", "用户在星桥内，看到这条评论的次数");
        // Each counter starts at -1 and keeps that value until loadStats succeeds.
        replyCountView.bindData(-1, "互动次数", "用户与这条评论的互动的次数");
        viewCountView.bindData(-1, "浏览详情", "用户点击查看这条评论的次数");
        forwardCountView.bindData(-1, "转发", "用户转发这条评论的次数");
        saveCountView.bindData(-1, "收藏", "用户收藏这条评论的次数");

        CusDiscussUserAvatarView mLogo = (CusDiscussUserAvatarView) findViewById(R.id.cus_person_logo2);// 用户logo
        TextView mUserName = (TextView) findViewById(R.id.name);// 用户名称
        TextView createTime = (TextView) findViewById(R.id.createtime);// 创建时间
        TextView uplevel_score = (TextView) findViewById(R.id.uplevel_score2);// 评分标签
        LinearLayout ll_content = (LinearLayout) findViewById(R.id.ll_content);// 内容
        TextView tv_content = (TextView) findViewById(R.id.content); // 评论内容

        // The name view is passed along with the comment, and its text is set just after.
        mLogo.bindComment(comment, mUserName);
        mUserName.setText(comment.getSender().getName());

        // A top-level comment shows only its time. A comment with a target also names the target
        // comment's sender and the stance taken.
        if (comment.getTargetComment() == null) {
            createTime.setText(DateUtil.formatTime(comment.getCreateTime()));
        } else {
            String text = "";
            // The Echo code gives "抬" and the NonEcho code gives "杠". Any other code leaves the
            // word empty, which leaves a double space before the name.
            if (comment.getScoreFlag() == Comment.EnumScoreFlag.Echo.getCode()) {
                text = "抬";
            } else if (comment.getScoreFlag() == Comment.EnumScoreFlag.NonEcho.getCode()) {
                text = "杠";
            }
            String targetName = "";
            if (comment.getTargetComment() != null) {
                targetName = comment.getTargetComment().getSender().getName();
            }
            // The result reads "<time> 表示 抬 <target sender name>".
            createTime.setText(DateUtil.formatTime(comment.getCreateTime()) + " 表示 " + text + " " + targetName);
        }
        // 评分标签
        if (comment.getScore() > 0) {
            // Positive scores get an explicit plus, so 5 shows "+5". Negative scores already carry
            // the minus, so -3 shows "-3". Each sign gets its own badge background.
            uplevel_score.setText("+" + comment.getScore());
            uplevel_score.setBackgroundResource(R.drawable.cus_f85f7b_radius_1000dp);
        } else if (comment.getScore() < 0) {
            uplevel_score.setText("" + comment.getScore());
            uplevel_score.setBackgroundResource(R.drawable.cus_4a81f8_radius_1000dp);
        } else if (comment.getScore() == 0) {
            uplevel_score.setText("0");
            uplevel_score.setBackgroundResource(R.drawable.cus_666666_radius_1000dp);
        }

        ll_content.setVisibility(View.VISIBLE);
        // Status -1 replaces the text with the deleted-comment string, centred in a framed box
        // with 10dp padding on every side.
        if (comment.getStatus() == -1) {
            tv_content.setText(R.string.discuss_delete);
            tv_content.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            ll_content.setBackgroundResource(R.drawable.bg_postdynamic_url);
            ll_content.setPadding(ScreenUtil.dpToPx(self, 10), ScreenUtil.dpToPx(self, 10), ScreenUtil.dpToPx(self, 10),
                    ScreenUtil.dpToPx(self, 10));
        } else {
            String txt = comment.getContent();
            // A comment that is not deleted but has no content hides the whole content block.
            if (TextUtils.isEmpty(txt)) {// 如果内容为空就隐藏掉
                ll_content.setVisibility(View.GONE);
            } else {
                tv_content.setText(txt);
                tv_content.setGravity(Gravity.LEFT | Gravity.TOP);
                ll_content.setBackgroundResource(R.color.transparent);
            }
        }

        // 加载统计数据
        loadStats();
    }

    // 设置顶部工具栏
    private void setupTopbar() {
        Topbar topbar = (Topbar) this.findViewById(R.id.topbar);
        topbar.setTitle("评论数据详细");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {
            }
        });
    }

    // 加载评论的各项统计数
    private void loadStats() {
        // The counters are requested by comment id.
        ArticleApi.getCommentStat(comment.getId(), new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String errMsg) {
                ToastHelper.show(errMsg);
            }

            @Override
            public void onSuccess(Object data, JSONObject jsonObj) {
                // 得到所有统计数据
                int zhanshiCount = JsonUtil.getValue(jsonObj, "showCount", Integer.class);
                // Assigning to int unboxes each result. A null return would throw
                // NullPointerException before any counter is updated.
                int hudongCount = JsonUtil.getValue(jsonObj, "replyCount", Integer.class);
                int liulanCount = JsonUtil.getValue(jsonObj, "viewCount", Integer.class);
                int zhuanfaCount = JsonUtil.getValue(jsonObj, "forwardCount", Integer.class);
                int shoucangCount = JsonUtil.getValue(jsonObj, "saveCount", Integer.class);

                // 展现给用户
                showCountView.setData(zhanshiCount);
                replyCountView.setData(hudongCount);
                viewCountView.setData(liulanCount);
                forwardCountView.setData(zhuanfaCount);
                saveCountView.setData(shoucangCount);
            }

        });
    }

}
