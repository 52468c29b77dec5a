/*
 * Backs a list of editable vote options, where each row has a text field and a delete icon bound
 * to one VoteOption. convert fills each row with its stored text, or with a numbered hint when the
 * text is empty. The row's focus listener and delete button update the shared selectedPosition.
 * One TextWatcher is shared by all rows and is attached only while a row is on screen. It writes
 * typed text into the option at selectedPosition, and the binding flag mutes it while convert
 * itself sets text. Deleting removes an option only while more than two remain; otherwise the row
 * is cleared, and the whole list is then refreshed.
 */
package com.calnonia.ismpbc.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.VoteOption;
import com.calnonia.util.StringUtil;

import java.util.List;

import com.calnonia.util.ToastUtil;

/**
 * 投票选项
 */
public class CreatePublishVoteOptionAdp extends BaseQuickAdapter<VoteOption, CreatePublishVoteOptionAdp.OptionViewHolder> {

    private static final String TAG = "CreatePublishVoteOptionAdp";

    private Context context;
    /**
     * Adapter position of the row that last gained focus or whose delete icon was tapped, and -1
     * before any such event; the shared watcher writes into the option at this index.
     */
    private int selectedPosition = -1;
    /**
     * True while convert writes stored text into a row, so the shared watcher does not store it.
     */
    private boolean binding = false;
    private InputMethodManager inputMethodManager;

    public CreatePublishVoteOptionAdp(Context context, List<VoteOption> data) {
        super(R.layout.item_publish_vote_option, data);
        this.context = context;
        // Fetched once here, so that onViewDetachedFromWindow can hide the keyboard for the row
        // that was being edited.
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void convert(final OptionViewHolder holder, VoteOption voteOption) {
        // The text is read from the list at the holder's adapter position rather than from the
        // voteOption argument.
        String content = getData().get(holder.getAdapterPosition()).getContent();
        // 增加焦点变化监听
        holder.contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    selectedPosition = holder.getAdapterPosition();
                }
            }
        });
        // The shared watcher may already be attached to this row (for example on a rebind after
        // notifyDataSetChanged), so setText would otherwise copy this row's text into the option
        // at selectedPosition, which can be a different row.
        binding = true;
        if (StringUtil.isEmpty(content)) {
            // 显示hint
            holder.contentEdit.setHint("选项" + (holder.getAdapterPosition() + 1));
            holder.contentEdit.setText("");
        } else {
            // 显示content
            holder.contentEdit.setText(content);
        }
        binding = false;
        // 点击事件
        holder.delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = holder.getAdapterPosition();
                // At least two options are kept: with three options a tap removes the row, but
                // with two it only empties that option.
                if (CreatePublishVoteOptionAdp.this.getData().size() > 2) {
                    CreatePublishVoteOptionAdp.this.getData().remove(selectedPosition);
                } else {
                    holder.contentEdit.setHint("选项" + (holder.getAdapterPosition() + 1));
                    holder.contentEdit.setText("");
                    // The model is also cleared directly, so the option ends up empty whether or
                    // not the watcher caught the setText above.
                    CreatePublishVoteOptionAdp.this.getData().get(selectedPosition).setContent("");

                }
                // A full refresh renumbers the hints and rebinds every row after a removal changes
                // the positions.
                CreatePublishVoteOptionAdp.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected OptionViewHolder createBaseViewHolder(View view) {
        return new OptionViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(OptionViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The watcher lives only on rows that are on screen, and it is removed on detach so that
        // off-screen recycled rows cannot write text.
        holder.contentEdit.addTextChangedListener(contentWatcher);
        // When the selected row comes back on screen, it takes focus again with the cursor placed
        // after its last character.
        if (selectedPosition == holder.getAdapterPosition()) {
            holder.contentEdit.requestFocus();
            holder.contentEdit.setSelection(holder.contentEdit.getText().length());
        }
    }

    @Override
    public void onViewDetachedFromWindow(OptionViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.contentEdit.removeTextChangedListener(contentWatcher);
        holder.contentEdit.clearFocus();
        if (selectedPosition == holder.getAdapterPosition()) {
            // The keyboard is hidden only when the row leaving the screen is the one being edited.
            inputMethodManager.hideSoftInputFromWindow(holder.contentEdit.getWindowToken(), 0);
        }
    }

    // option edit 内容监听器
    private TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (binding) {
                return;
            }
            // The full current text is stored on every change, into the option at selectedPosition
            // rather than into the row that fired, because one watcher serves every row.
            getData().get(selectedPosition).setContent(charSequence.toString());
            ToastUtil.e(TAG, "afterTextChanged: position:" + selectedPosition + ";content:" + getData().get(selectedPosition).toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Looks up the delete icon and the option text field once per row view.
     */
    public class OptionViewHolder extends BaseViewHolder {

        private ImageView delButton;
        private EditText contentEdit;

        public OptionViewHolder(View itemView) {
            super(itemView);
            delButton = (ImageView) itemView.findViewById(R.id.option_del);
            contentEdit = (EditText) itemView.findViewById(R.id.option);
        }
    }
}
