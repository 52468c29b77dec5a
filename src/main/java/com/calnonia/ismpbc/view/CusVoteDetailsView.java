/*
 * Shows a single-choice vote as rows of text progress bars. setData rebuilds the rows from the
 * Vote's options and renders. Counts are drawn only after the user has voted, and the view is
 * either locked ("已投票" or "已结束") or lets the user pick a row. Tapping a row toggles selectedItem
 * and re-renders without rebuilding. The vote button works only with a selection and submits
 * through AldeRioApi, and on success the local Vote is updated and the whole view re-rendered.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import compat.ColorUtil;

import com.calnonia.core.widget.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.Vote;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DimenUtils;

import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 投票详情展示
 *
 */
public class CusVoteDetailsView extends FrameLayout {

    /**
     * Holds one child row per vote option, kept in option order.
     */
    private ViewGroup itemFrame;
    private Callback callback;
    /**
     * The three lists stay index-aligned with the options, so index i is option i+1. They are
     * cleared only when render runs with init set.
     */
    private ArrayList<TextRoundCornerProgressBar> progressBars = new ArrayList<>();
    private ArrayList<View> itemViews = new ArrayList<>();
    private ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    private TextView tipsText;
    private TextView stateText;
    /**
     * 当前选择的选项，0：没有，1-n：选中第n选项
     */
    private int selectedItem = 0;

    public CusVoteDetailsView(Context context) {
        super(context);
        initViews();
    }

    public CusVoteDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CusVoteDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_vote_details, this);
        itemFrame = findViewById(R.id.vote_item_frame);
        tipsText = findViewById(R.id.vote_tips);
        stateText = findViewById(R.id.vote_state);
    }

    /**
     * Removes extra children from the end, reuses existing ones and inflates missing ones with 28
     * dp height and an 8 dp top margin. For example, 5 children and count 3 removes two and reuses
     * three. The lists must be empty beforehand, or entries are duplicated.
     */
    private void setItemCount(int count) {
        for (int childCount = itemFrame.getChildCount(); count < childCount; --childCount) {
            itemFrame.removeViewAt(childCount - 1);
        }

        for (int i = 0; i < count; ++i) {
            View child;
            if (i < itemFrame.getChildCount()) {
                child = itemFrame.getChildAt(i);
            } else {
                child = LayoutInflater.from(getContext()).inflate(R.layout.layout_vote_round_corner_progress_bar, null);
            }
            itemViews.add(child);
            checkBoxes.add(child.findViewById(R.id.check_box));
            TextRoundCornerProgressBar progressBar = child.findViewById(R.id.vote_bar);
            progressBars.add(progressBar);
            if (null == child.getParent()) {
                ViewGroup.MarginLayoutParams outerLP = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(getContext(), 28));
                outerLP.topMargin = (DimenUtils.dp2px(getContext(), 8));
                itemFrame.addView(child, outerLP);
            }
        }
    }

    /**
     * Starts from 0, so an empty array gives 0 and negative counts never raise it.
     */
    private int maxOf(int... ints) {
        int maxValue = 0;
        for (int i = 0; i < ints.length; ++i) {
            maxValue = Math.max(maxValue, ints[i]);
        }
        return maxValue;
    }

    /**
     * itemIdx is 1-based, and an index outside the count list returns without a request. On
     * failure the message is shown and nothing changes. On success the choice and that option's
     * count are updated locally, then setData rebuilds the view, which also resets selectedItem to
     * 0.
     */
    private void vote(final Rmsg rmsg, final int itemIdx) {
        Vote roomVote = rmsg.getVote();
        final int index = itemIdx - 1;
        if (index < 0 || index > roomVote.getVoteCountList().size() - 1) {
            return;
        }
        String itemContent = roomVote.getVoteContentList().get(index);
        AldeRioApi.submitVote(rmsg.getId(), itemIdx, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object id, String msg) {
                ToastUtil.showMessage(msg);
            }

            @Override
            public void onSuccess(Object id, JSONObject response) {
                roomVote.setCurVoteItem(itemIdx);
                roomVote.getVoteCountList().set(index, roomVote.getVoteCountList().get(index) + 1);
                setData(rmsg);
            }
        });
    }

    /**
     * A zero count stays 0, so options with no votes draw an empty bar. Any other count moves 13%
     * toward the max: value 4 with max 10 gives 4 + 6 × 0.13 = 4.78.
     */
    private float lerp(int value, int destValue, float fraction) {
        return 0 == value ? 0 : value + (destValue - value) * fraction;
    }

    /**
     * With init set, the rows are rebuilt from the option list. Without it, the existing rows and
     * selectedItem are reused, which is how row taps re-render.
     */
    public void render(final Rmsg rmsg, boolean init) {
        if (null != callback) {
            callback.onBeforeRender();
        }
        if (init) {
            selectedItem = 0;
            itemViews.clear();
            checkBoxes.clear();
            progressBars.clear();
            setItemCount(rmsg.getVote().getVoteContentList().size());
        }
        Vote vote = rmsg.getVote();
        // 1-based index of the option this user voted for; 0 means not voted yet.
        final int chosenIdx = vote.getCurVoteItem();
        boolean hasVoted = chosenIdx > 0;

        int[] values = new int[vote.getVoteCountList().size()];
        for (int i = 0; i < values.length; ++i) {
            values[i] = vote.getVoteCountList().get(i);
        }
        // Scales the bar length: counts {4, 2} give 4, then 6, then raised to the floor of 10.
        // Counts {20} give 30.
        int maxValue = maxOf(values);
        // 最大值放大 1.5 倍，至少为 10
        maxValue = (int) Math.max((float) maxValue * 1.5f, 10f);
//        资源转色值；
        int r1 = ColorUtil.getColor(getContext(), R.color.public_gray_dcdcdc);
        int r2 = ColorUtil.getColor(getContext(), R.color.main_blue);
        int r3 = ColorUtil.getColor(getContext(), R.color.blackzi);
        int r4 = ColorUtil.getColor(getContext(), R.color.white);

        // Reads counts and texts by bar index, so both vote lists need at least as many entries as
        // there are bars.
        for (int i = 0; i < progressBars.size(); ++i) {
            boolean yes = (chosenIdx - 1 == i);
            int colorId = yes ? r2 : r1;
            TextRoundCornerProgressBar progressBar = progressBars.get(i);
//            动态调整色值；
            int[] c = new int[]{
                    ColorUtil.getColor(getContext(), R.color.main_blue),
                    ColorUtil.getColor(getContext(), R.color.main_blue)
            };
            // The voted option gets a solid blue gradient with white text. Other options clear the
            // gradient and use dark text.
            if (yes) {
                progressBar.setColorGradientArr(c);
                progressBar.setTextProgressColor(r4);
            } else {
                progressBar.setColorGradientArr(null);
                progressBar.setTextProgressColor(r3);
            }
            progressBar.setMax(maxValue);
            progressBar.setProgress(hasVoted ? lerp(values[i], maxValue, 0.13f) : 0);
            String rtxt = hasVoted ? ("" + values[i]) : "";
            progressBar.setTailText(rtxt);
            progressBar.setSecondaryProgress(maxValue);
            progressBar.setProgressText(vote.getVoteContentList().get(i));
            progressBar.setProgressColor(colorId);
        }
        // Resets the hint, the button click, the checkboxes, the row clicks and the check icons
        // first. Only the open-vote branch below makes anything interactive again.
        tipsText.setVisibility(GONE);
        stateText.setVisibility(VISIBLE);
        stateText.setOnClickListener(null);
        for (int i = 0; i < checkBoxes.size(); ++i) {
            checkBoxes.get(i).setVisibility(GONE);
        }
        for (int i = 0; i < itemViews.size(); ++i) {
            itemViews.get(i).setOnClickListener(null);
        }
        for (int i = 0; i < progressBars.size(); ++i) {
            progressBars.get(i).setTitleRightDrawable(0);
        }

        // A cast vote takes precedence over an ended vote, so a user who voted sees "已投票" even
        // after the vote ends.
        if (chosenIdx > 0) {
            stateText.setTextColor(ColorUtil.getColor(getContext(), R.color.public_txt_color_888888));
            stateText.setText("已投票");
            stateText.setBackgroundResource(R.drawable.cus_round_solid_ebebeb_r_1000dp);
        } else {
            if (vote.isOver()) {
                stateText.setTextColor(ColorUtil.getColor(getContext(), R.color.public_txt_color_888888));
                stateText.setText("已结束");
                stateText.setBackgroundResource(R.drawable.cus_round_solid_ebebeb_r_1000dp);
            } else {
                tipsText.setVisibility(VISIBLE);
                stateText.setTextColor(Color.WHITE);
                stateText.setText("投票");
//                动态切换控件背景；
                stateText.setBackgroundResource(R.drawable.round_rect_radius_1000dp_main_blue);
                // The button submits only when a row is selected. Otherwise it stays inert after
                // the reset above.
                if (selectedItem > 0) {
                    stateText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            vote(rmsg, selectedItem);
                        }
                    });
                }

                for (int i = 0; i < progressBars.size(); ++i) {
                    progressBars.get(i).setTitleRightDrawable(selectedItem == (i + 1) ? R.drawable.icon_vote_check : 0);
                }

                // Tapping the selected row clears the selection; tapping any other row selects it.
                // The view is then re-rendered with init false.
                for (int i = 0; i < itemViews.size(); ++i) {
                    final int itemIdx = i;
                    itemViews.get(i).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemIdx + 1 == selectedItem) {
                                selectedItem = 0;
                            } else {
                                selectedItem = itemIdx + 1;
                            }
                            render(rmsg, false);
                        }
                    });
                }
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Called at the start of every render, including re-renders from row taps and after a
     * successful vote.
     */
    public interface Callback {
        void onBeforeRender();
    }

    public void setData(Rmsg rmsg) {
        render(rmsg, true);
    }
}
