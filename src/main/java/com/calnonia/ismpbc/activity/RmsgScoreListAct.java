/*
 * Shows the current user's score records. bindViews sets up the top bar and a vertical
 * RecyclerView backed by scoreList, then requests the records from the server. On success, the
 * callback stores the overall score and rate and turns each item of "list" into an RmsgScore
 * appended to scoreList. It then refreshes the adapter and the header views. The adapter holds the
 * same list object, so the in-place appends are what make new rows appear, and the adapter must
 * exist before the response arrives.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.RmsgScore;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.widget.view.progressview.LineProView;
import com.calnonia.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

/**
 * 积分列表
 * 
 */
public class RmsgScoreListAct extends BaseActivity {

    private static final String TAG = "RmsgScoreListAct";

    /**
     * Shared by reference with ScoreAdapter. Rows are only ever appended here; nothing in this
     * class clears the list.
     */
    private List<RmsgScore> scoreList = new ArrayList<>();

    private ScoreAdapter scoreAdapter;
    
    /**
     * Both values come from the "activeScoreRate" and "activeScore" keys of the server response.
     * They stay 0 until the response arrives, and also if a key is absent, because optInt defaults
     * to 0.
     */
    private int scoreRate;
    private int score;

    /**
     * Called only after a successful load, so the header shows the values just parsed.
     */
    private void updateScoreViews() {
        TextView tmpText = (TextView) findViewById(R.id.tv_scoreNum);
        tmpText.setText(String.format("%d", score));

        LineProView mLineProView = (LineProView) findViewById(R.id.lineProgressbar);
        // The progress is the rate multiplied by 100; for example, a rate of 3 sets progress to
        // 300.
        mLineProView.setProgress(scoreRate * 100);
    }

    private void loadScoreRecords() {
        // The result is handled asynchronously in the callback below, which relies on scoreAdapter
        // having been created in bindViews.
        AldeRioApi.toServerGetMyActiveRecordList("", 0, Integer.MAX_VALUE, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object taskId, String reason) {
                ToastUtil.showToast(reason);
            }

            @Override
            public void onSuccess(Object taskId, JSONObject result) {
                ToastUtil.log(TAG, "toServerGetMyActiveRecordList: " + result.toString());

                result.optInt("n");
                scoreRate = result.optInt("activeScoreRate");
                score = result.optInt("activeScore");

                JSONArray jsonArray = result.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A malformed item is logged and skipped, and the remaining items are
                        // still parsed.
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            RmsgScore rmsgScore = new RmsgScore(jsonObject);
                            scoreList.add(rmsgScore);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs even when "list" is missing or empty, so the header is still updated with
                // the totals.
                scoreAdapter.notifyDataSetChanged();
                updateScoreViews();
            }
        });
    }

    @Override
    protected void bindViews(View contentView) {
        Topbar topbar = (Topbar) findViewById(R.id.topbar);
        topbar.showButtons(true, false, false);
        topbar.setTitle("积分");
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {
            }

            @Override
            public void onRightClick(View v) {
            }
        });

        RecyclerView contactRecyclerView = (RecyclerView) findViewById(R.id.scoreCodeRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contactRecyclerView.setLayoutManager(linearLayoutManager);

        scoreAdapter = new ScoreAdapter(scoreList);
        contactRecyclerView.setAdapter(scoreAdapter);

        // Called last because the callback uses scoreAdapter, which is assigned just above.
        loadScoreRecords();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_rmsg_score_list;
    }

    /**
     * Binds each RmsgScore to item_rmsg_score, showing its type text, its creation date formatted
     * as year-month-day, and its signed score.
     */
    private class ScoreAdapter extends BaseQuickAdapter<RmsgScore, BaseViewHolder> {

        public ScoreAdapter(List<RmsgScore> scoreList) {
            super(R.layout.item_rmsg_score, scoreList);
        }

        @Override
        protected void convert(BaseViewHolder helper, RmsgScore rmsgScore) {
        	TextView content = (TextView) helper.getView(R.id.content);
        	TextView createTime = (TextView) helper.getView(R.id.createTime);
        	TextView score = (TextView) helper.getView(R.id.score);
        	content.setText(rmsgScore.getTypeStr());
        	createTime.setText(DateUtil.formatTimestamp(rmsgScore.getCreateTime(), "yyyy年MM月dd日"));
        	// Signs are added explicitly: 5 shows "+5", 0 shows "0", and -3 shows "-3" (the
        	// absolute value with a "-" prefix).
        	if(rmsgScore.getScore() > 0){
        		score.setText("+" + rmsgScore.getScore());
        	}else{
        		if(rmsgScore.getScore() == 0){
                	score.setText("0");
            	}else{
            		score.setText("-" + Math.abs(rmsgScore.getScore()));
            	}
        	}
        	
        }
    }

}
