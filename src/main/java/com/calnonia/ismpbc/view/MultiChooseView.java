/*
 * Builds a vertical list of SingleChooseView rows for a vote in one of two modes chosen by
 * choiceType. In mode 2 each option from setVoteData becomes a checkable row, and a shared click
 * handler unchecks rows past maxChoose and shows a toast; getVoted then joins the checked options
 * into one string. In mode 3 each entry of the map from setVotedData becomes a result row carrying
 * its vote count. Rows are rebuilt only by setType, so the data setters must run before setType
 * for their data to appear. The constructor may call setType from a styled attribute before any
 * data exists.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.VoteOld;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import styleable.StyleableAttrs;
import com.calnonia.util.ToastUtil;

/**
 * 类描述:投票-多选列表
 *
 */
public class MultiChooseView extends LinearLayout {
    /**
     * Color resource ids for result rows; mode 3 picks one at random per row, so colors can repeat
     * and change on every rebuild.
     */
    private int[] colors = new int[]{R.color.public_text_blue1, R.color.orange_f5ab6c, R.color.public_common_special_blue, R.color.detail_address_text_color, R.color.primary_material_light};
    private int choiceType;
    private ArrayList<String> options;
    /**
     * Stays 1 until setVoteData supplies the vote's limit.
     */
    private int maxChoose = 1;
    private Context context;
    private HashMap<String, Integer> votedMap;
    public MultiChooseView(Context context) {
        this(context, null);
    }

    public MultiChooseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs, defStyleAttr);
        setOrientation(VERTICAL);
        this.context = context;
        // setType runs here only when the first attribute index is 0, with 2 as the default mode,
        // so a view with this attribute starts as an empty mode 2 list.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.vote, defStyleAttr, 0);
        int attr = a.getIndex(0);
        if (attr == 0) {
            setType(a.getInteger(attr,2));
        }
    }
    private void rebuildViews(){
        // Clearing first makes each rebuild replace the old rows; a type other than 2 or 3 leaves
        // the list empty.
        removeAllViews();
        if(choiceType==2){
            if(options!=null){
                for(String option:options){
                    SingleChooseView singleChooseView = new SingleChooseView(context,choiceType);
                    singleChooseView.setTvTitle(option);
                    View.OnClickListener checkListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Counts checked rows from the top, so the first maxChoose checked
                            // rows stay and later ones are unchecked: with maxChoose 2 and rows 1
                            // and 3 checked, checking row 0 unchecks row 3, not row 0.
                            int n = 0;
                            int count = getChildCount();
                            for (int i = 0; i < count; i++) {
                                SingleChooseView child = (SingleChooseView) getChildAt(i);
                                if(child.getCb().isChecked()) {
                                    if (++n > maxChoose) {
                                        ToastUtil.show(context, "最多选" + maxChoose + "个");
                                        child.getCb().setChecked(false);
                                    }
                                }
                            }
                        }
                    };
                    singleChooseView.getCb().setOnClickListener(checkListener);
                    addView(singleChooseView);
                }
            }
        }else if(choiceType == 3){
            // Without a map, mode 3 returns before invalidate and shows no rows.
            if(votedMap==null){
                return;
            }
            //创建多个SingleChooseView用于显示内容，设置比例等
            for (Map.Entry<String, Integer> entry : votedMap.entrySet()) {
                String option = entry.getKey();
                int countVote = entry.getValue();
                SingleChooseView singleChooseView = new SingleChooseView(context,choiceType);
                singleChooseView.setVoteResult(option, colors[new Random().nextInt(colors.length)],10,countVote);
                addView(singleChooseView);
            }
        }
        invalidate();
    }

    /**
     * Maps child index i to options.get(i), so it depends on the rows having been built from
     * options in order. With options A, B, C and A and C checked, the builder holds "A,C," and the
     * trailing comma is cut to give "A,C"; with nothing checked it returns an empty string, and
     * past the limit it returns the limit message instead of options.
     */
    public String getVoted() {
        StringBuilder selectedOptionsBuilder = new StringBuilder();
        int count = getChildCount();
        int n = 0;
        for (int i = 0; i < count; i++) {
            if (((SingleChooseView)getChildAt(i)).getCb().isChecked()) {
                if (++n > maxChoose) {
                    return  "最多选"+maxChoose+"个";
                }else{
                    selectedOptionsBuilder.append(options.get(i));
                    selectedOptionsBuilder.append(",");
                }
            }
        }
        String selectedOptions = selectedOptionsBuilder.toString().trim();
        if(StringUtil.isNotEmpty(selectedOptions)){
            // Drops the comma appended after the last option.
            selectedOptions = selectedOptions.substring(0,selectedOptions.length()-1);
        }
        return selectedOptions;
    }

    public void setType(int choiceType) {
        this.choiceType = choiceType;
        rebuildViews();
    }
    public void setVoteData(VoteOld.VoteDetail voteDetail) {
        if(voteDetail==null){
            return;
        }
        // Stores the options without rebuilding; a later setType call shows them.
        this.options = voteDetail.getOptions();
        this.maxChoose = voteDetail.getMaxChoose();

    }
    public void setVotedData(HashMap votedMap) {
        // A null map is ignored and the previous map stays in place.
        if(votedMap==null){
            return;
        }
        this.votedMap=votedMap;
    }
}
