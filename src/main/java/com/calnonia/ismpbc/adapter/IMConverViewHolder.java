/*
 * Holds the views of one conversation row, looking each one up by id once in the constructor so
 * binding code can reach them as public fields. The conversation adapter checks unreadBadge,
 * waitToDoIcon and dividerLine for null before use, while it uses the other fields unchecked.
 */
package com.calnonia.ismpbc.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnonia.core.widget.adapter.BaseCursorViewHolder;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusPopupWindowRootRelativeLayout;
import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.ismpbc.R;

/**
 * One conversation row of the conversation lists: logo, name, last message, time, unread badge
 * and the flag icons (mute, pinned to-do, face chat).
 */
public class IMConverViewHolder extends BaseCursorViewHolder {
    public CusPopupWindowRootRelativeLayout rootLayout;
    public CusPersonLogoView personLogo;
    public ImageView groupLogo;
    public CusAutoSizeNameAndRelationDegreeView nameView;
    public TextView contentView;
    public TextView dateView;
    /**
     * The adapter sets either a count or only a dot here, depending on whether the row is treated
     * as muted.
     */
    public CusRedPointView unreadBadge;
    public View ringIcon;
    public View waitToDoIcon;
    public View dividerLine;

    public IMConverViewHolder(View itemView) {
        super(itemView);
        // Each lookup resolves an id against itemView; the field's declared type decides which
        // widget class the result is used as.
        rootLayout = getView(R.id.root);
        personLogo = getView(R.id.cus_person_logo);
        groupLogo = getView(R.id.logo);
        nameView = getView(R.id.nameView);
        contentView = getView(R.id.contentView);
        dateView = getView(R.id.dateView);
        unreadBadge = getView(R.id.itemNewNotiCount);
        ringIcon = getView(R.id.ring_icon);
        waitToDoIcon = getView(R.id.wait_to_do_flag_icon);
        dividerLine = getView(R.id.divider_line_thin);
    }
}
