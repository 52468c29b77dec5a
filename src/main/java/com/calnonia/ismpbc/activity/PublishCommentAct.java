/*
 * Lets the user write a comment on one article, give it an attitude score, attach circles and a
 * topic, and then either publish it or keep it as a draft. The article comes from the "article"
 * extra in readIntentArgs and must be set before bindViews, since bindArticle and
 * supportView.setData read it. Circle ids and the topic are filled in onActivityResult under
 * request codes 1020 and 1021 and read later by submitComment and saveDraft. A non-empty "draft"
 * extra both prefills the editor and makes submitComment delete the matching draft after a
 * successful publish.
 */
package com.calnonia.ismpbc.activity;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.expandableLayout.ExpandableRelativeLayout;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.HighLightKeyWordMultiLinesTextView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.DiscussFollowAndRecommendAdapter;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.model.Draft;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusCommentSupportDetailsView;
import com.calnonia.ismpbc.view.CusDoubleScoreProgressBar;
import com.calnonia.ismpbc.view.CusShowYourAttitudeView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;
import app.account.BaseApplication;
import com.calnonia.core.widget.expandableLayout.AnimationListener;
import com.calnonia.util.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 实现功能：发布评论。
 */
public class PublishCommentAct extends BaseActivity {
    private Topbar topbar;
    private CusShowYourAttitudeView attitudeView;
    private EditText commentEdit;
    private View circleFrame;
    private TextView topicKeyword;
    private View topicFrame;
    private ExpandableRelativeLayout expandableLayout;
    private ImageView arrowDown;
    private CusCommentSupportDetailsView supportView;

    private Article article;
    /**
     * Used as plain editor text in bindViews and, when not empty, as the signal in submitComment
     * to remove the stored draft.
     */
    private String draftJson;
    /**
     * Ids picked on the circle list screen; each result replaces the contents rather than adding
     * to them, and the ids are joined with commas when publishing.
     */
    private ArrayList<Long> selectedCircleIds = new ArrayList<>();
    /**
     * Stays empty until a topic is picked, and is passed to publishComment as it stands.
     */
    private String topic = "";

    private void bindArticle() {
        ImageView article_img = findViewById(R.id.article_img);
        HighLightKeyWordMultiLinesTextView article_title = findViewById(R.id.article_title);
        CusDoubleScoreProgressBar progress_bar = findViewById(R.id.progress_bar);
        LinearLayout ll_sourceWeb = findViewById(R.id.ll_sourceWeb);
        TextView tv_sourceWeb = findViewById(R.id.tv_sourceWeb);
        // Reuses the list adapter's static fillArticleView to draw the article preview here,
        // passing null as its fourth argument.
        DiscussFollowAndRecommendAdapter.fillArticleView(article_img, article_title, article, null, progress_bar, ll_sourceWeb, tv_sourceWeb);
    }

    private void initTopbar() {
        topbar = findViewById(R.id.topbar);
        topbar.setTitle("请发布你的评论");
        topbar.setButtonText("发布", Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                // Going back with text asks whether to keep a draft: the save button stores it and
                // closes, the other button closes without saving. With an empty editor the screen
                // just closes.
                if (!StringUtil.isEmpty(commentEdit.getText().toString())) {
                    new EditDialog.DialogBuilder(self)
                            .setMessage("将此条评论保存到草稿箱？")
                            .setPositiveButton("保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, View v) {
                                    saveDraft();
                                    finish();
                                }
                            })
                            .setNegativeButton("不保存", new EditDialog.DialogBuilder.OnButtonClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, View v) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .create().show();
                } else {
                    finish();
                }
                // Runs right after the dialog is shown or finish is requested, so the keyboard is
                // hidden in both branches without waiting for the user's choice.
                KeyboardUtil.hideKeyboard(self, commentEdit);
            }

            @Override
            public void onRightClick(View v) {
                submitComment();
            }

            @Override
            public void onCenterClick(View v) {

            }
        });
    }

    private void submitComment() {
        // The score goes through its decimal string, so a score printed as 3.5 is sent as exactly
        // 3.5; the attitude label is mapped to its numeric code by Comment.EnumScoreFlag.
        double dScore = new BigDecimal(String.valueOf(attitudeView.getCurScore())).doubleValue();
        int score_flag = Comment.EnumScoreFlag.getCodeByName(attitudeView.getCurAttitudeStr());
        //计算出圈子IDs列表
        String circle_ids = "";
        // Joins ids with commas and no trailing comma: [12, 34] gives "12,34", a single id gives
        // "12", and no ids give an empty string.
        for (int i = 0; i < selectedCircleIds.size(); i++) {
            circle_ids += selectedCircleIds.get(i) + (i == selectedCircleIds.size() - 1 ? "" : ",");
        }

        // Only the article id, score flag, score, comment text, circle list and topic vary here;
        // the remaining arguments are fixed values for this screen.
        ArticleApi.publishComment(article.getId(), 0, score_flag, dScore, commentEdit.getText().toString(), "", circle_ids, "", 1, topic, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errmsg) {
                ToastUtil.show(errmsg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject jo) {
                ToastUtil.show("评论成功");

                //如果草稿不为空，则必定为来自草稿箱发布评论
                if (StringUtil.isNotEmpty(draftJson)) {
                    Draft draft = WidgetUtil.findDraftByArticleId(article.getId());
                    // The draft is found again by article id, its cached model is removed from the
                    // current account's cache, and the event is then posted so the draft icon can
                    // refresh.
                    EntityCacheController.switchAccountCache().removeModelByKey(draft.getModelUstr());
                    eventBus.post(new Intent("activate_draft_icon"));
                }
                // The screen closes only on success; on failure the toast shows the error and the
                // text stays in the editor for another try.
                finish();
            }
        });
    }

    /**
     * Builds a Comment from the current editor text, score and attitude, stamped with the sender
     * and the current time, and stores it as a draft of type "article_discuss". An existing draft
     * for the same article is reused as the object to fill, so saving again updates that article's
     * draft instead of creating a second one.
     */
    private void saveDraft() {
        Comment comment = new Comment();
        comment.setSender(BaseApplication.getInstance().getContact2());
        comment.setCreateTime(System.currentTimeMillis());
        comment.setContent(commentEdit.getText().toString());
        comment.setScore(new BigDecimal(String.valueOf(attitudeView.getCurScore())).doubleValue());
        comment.setScoreFlag(Comment.EnumScoreFlag.getCodeByName(attitudeView.getCurAttitudeStr()));
        comment.setArticle(article);

        Draft draft = WidgetUtil.findDraftByArticleId(article.getId());
        if (draft == null) draft = new Draft();
        draft.setType("article_discuss");
        draft.setComment(comment);
        draft.setSelectedCircleIdList(selectedCircleIds);
        WidgetUtil.saveDraftIfAbsent(draft);

        eventBus.post(new Intent("activate_draft_icon"));//重新激活显示草稿箱
    }

    @Override
    protected void bindViews(View include) {
        initTopbar();
        bindArticle();
        circleFrame = findViewById(R.id.circle_frame);
        circleFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1020 is matched in onActivityResult; the current selection is
                // passed to the circle list along with it.
                WidgetUtil.openCircleListForResult(self, 1020, selectedCircleIds);
            }
        });
        topicFrame = findViewById(R.id.topic_frame);
        topicFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1021 is matched in onActivityResult, where the picked topic is read
                // back.
                WidgetUtil.openSearchTopic(self, 1021);
            }
        });
        topicKeyword = findViewById(R.id.topic_keyword);

        attitudeView = findViewById(R.id.show_attitude);
        commentEdit = findViewById(R.id.comment_edit);
        // A non-empty draft string is put into the editor exactly as received.
        if (StringUtil.isNotEmpty(draftJson)) {
            commentEdit.setText(draftJson);
        }

        arrowDown = findViewById(R.id.arrow_down);
        expandableLayout = findViewById(R.id.expandable_layout);

        supportView = findViewById(R.id.comment_support_view);
        // The support view is filled from the article's per-attitude counts.
        supportView.setData(article.getAttitudeNumList());

        // The arrow only toggles the expandable panel; the listener below turns the arrow when the
        // panel starts to open or close.
        arrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandableLayout.toggle();
            }
        });


        expandableLayout.setListener(new AnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
            }

            @Override
            public void onCollapseStart() {
                // Turns the arrow from 180 back to 0 degrees over 300 ms when collapsing begins,
                // the reverse of the expand rotation.
                YoYo.with(new RotateBackAnimator())
                        .duration(300)
                        .playOn(arrowDown);
            }

            @Override
            public void onExpandStart() {
                YoYo.with(new RotateForwardAnimator())
                        .duration(300)
                        .playOn(arrowDown);
            }

            @Override
            public void onExpanded() {

            }

            @Override
            public void onCollapsed() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns early, so the previous circles and topic stay as they were.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 1020) {
            ArrayList<Long> circleIdList = (ArrayList<Long>) data.getSerializableExtra("RETURN_KEY_SELECTED_CIRCLE_ID_LIST");//新添入的圈子
            // A result without the list leaves the current selection; otherwise the new ids
            // replace the old ones inside the same list object that was handed to the picker and
            // to any saved draft.
            if (circleIdList != null) {
                selectedCircleIds.clear();
                selectedCircleIds.addAll(circleIdList);
            }
        }

        if (requestCode == 1021) {
            topic = data.getStringExtra("RETURN_KEY_TOPIC");
            // A null or empty topic clears the label; otherwise it gets a # prefix, so "music" is
            // shown as "#music".
            topicKeyword.setText(TextUtils.isEmpty(topic) ? "" : "#" + topic);
        }
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        article = (Article) bundle.getSerializable("article");
        draftJson = bundle.getString("draft");
        bundle.getDouble("score");
        bundle.getInt("scoreFlag");
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_publish_comment;
    }

    /**
     * Rotates a view from 0 to 180 degrees; it is played on the arrow when the panel starts
     * expanding.
     */
    private class RotateForwardAnimator extends BaseViewAnimator {
        @Override
        protected void prepare(View target) {
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "rotation", 0, 180)
            );
        }
    }

    /**
     * Rotates a view from 180 back to 0 degrees; it is played on the arrow when the panel starts
     * collapsing.
     */
    private class RotateBackAnimator extends BaseViewAnimator {
        @Override
        protected void prepare(View target) {
            getAnimatorAgent().playTogether(
                    ObjectAnimator.ofFloat(target, "rotation", 180, 0)
            );
        }
    }
}
