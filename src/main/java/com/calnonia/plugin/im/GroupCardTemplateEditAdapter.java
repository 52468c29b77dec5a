/*
 * List adapter for editing group card templates. Each row binds an edit box, a type button, a
 * delete button and an icon to one template. Taps and text edits are forwarded to two optional
 * listeners together with the row's holder position, read when the event happens. Each bind
 * removes the text watcher that the previous bind stored on the recycled edit box before adding a
 * new one.
 */
package com.calnonia.plugin.im;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.res2.DrawableIds;
import app.res2.IdRes;
import app.res2.LayoutIds;
import com.calnonia.core.widget.adapter.AbsViewHolderAdapter;
import com.calnonia.core.widget.adapter.BaseViewHodler;
import com.calnonia.util.StringUtil;

public class GroupCardTemplateEditAdapter extends AbsViewHolderAdapter<GroupCardTemplate> {

    /**
     * The view fields hold the views of the row bound most recently; each convert call overwrites
     * them.
     */
    private TextView selectButton;

    private TextView deleteButton;

    private ImageView iconView;
    private EditText editText;
    private TemplateActionListener actionListener;
    private TemplateTextWatcher textListener;

    public GroupCardTemplateEditAdapter(Context context) {
        super(context);
    }

    public void setActionListener(TemplateActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setTextListener(TemplateTextWatcher textListener) {
        this.textListener = textListener;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.view_group_card_template_edit_item;
    }

    @Override
    public void convert(final BaseViewHodler holder, final GroupCardTemplate mModel) {
        editText = (EditText) holder.getView(IdRes.et_content);
        selectButton = (TextView) holder.getView(IdRes.tv_select);
        deleteButton = (TextView) holder.getView(IdRes.tv_del);
        iconView = (ImageView) holder.getView(IdRes.iv_icon);
        // Recycled rows still carry the watcher from their previous bind, stored under this tag.
        // Removing it first stops one edit from reaching several watchers with old positions, and
        // keeps the setText below from reporting a change to textListener.
        Object oldWatcher = editText.getTag(IdRes.et_content);
        if (oldWatcher instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        // An empty description clears the text and shows a hint by type: type 1 asks for prompt
        // text, any other type for fixed content.
        if (StringUtil.isNotEmpty(mModel.getDesc())) {
            editText.setText(mModel.getDesc());
        } else {
            editText.setText("");
            editText.setHint(mModel.getType() == 1 ? "请输入提示文字，如地区" : "请输入固定内容");
        }
        // Type 1 marks a field the group members fill in, with the custom background; every other
        // type is fixed content.
        if (mModel.getType() == 1) {
            selectButton.setText("| 群友填写");
            selectButton.setBackgroundResource(DrawableIds.template_custom_bg);
        } else {
            selectButton.setText("| 固定内容");
            selectButton.setBackgroundResource(DrawableIds.template_fixed_bg);
        }
        // The delete button is shown only for templates flagged as deletable.
        if (mModel.isDelete()) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    // The position is read when the tap happens, not when the row was bound, so it
                    // follows the holder's current place.
                    actionListener.onSelectClick(holder.getPosition());
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onDelete(holder.getPosition());
                }
            }
        });

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onIconClick(holder.getPosition());
                }
            }
        });

        // Forwards all three TextWatcher callbacks unchanged and adds the holder position; nothing
        // is forwarded while textListener is null.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if (textListener != null) {
                    textListener.onBeforeTextChanged(charSequence, start, count, after, holder.getPosition());
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (textListener != null) {
                    textListener.onTextChanged2(charSequence, start, before, count, holder.getPosition());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (textListener != null) {
                    textListener.onAfterTextChanged(editable, holder.getPosition());
                }
            }
        };
        // The watcher is added only after the text and hint are set, so the programmatic setText
        // above does not reach the listener.
        editText.addTextChangedListener(watcher);
        // Saved on the view so that the next convert of this recycled row can remove it.
        editText.setTag(IdRes.et_content, watcher);
    }


    /**
     * Row taps, each reported with the row's position.
     */
    public interface TemplateActionListener {
        void onSelectClick(int position);

        void onDelete(int position);

        void onIconClick(int position);
    }

    /**
     * Text-change callbacks of the edit box, each with the row's position added.
     */
    public interface TemplateTextWatcher {
        void onBeforeTextChanged(CharSequence charSequence, int start, int count, int after, int position);

        void onTextChanged2(CharSequence charSequence, int start, int before, int count, int position);

        void onAfterTextChanged(Editable editable, int position);
    }

}
