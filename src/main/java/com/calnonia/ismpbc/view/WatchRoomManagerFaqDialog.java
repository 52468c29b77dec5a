/*
 * A plain dialog that shows a fixed FAQ layout with no title and closes from its close view. All
 * setup happens in the constructor through initView.
 */
package com.calnonia.ismpbc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.calnonia.ismpbc.R;

public class WatchRoomManagerFaqDialog extends Dialog {

    public WatchRoomManagerFaqDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // The title feature is requested before addContentView, because window features must be
        // requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.layout_watch_room_manager_faq_dialog, null);
        // WRAP_CONTENT in both directions lets the inflated layout decide the content size.
        addContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
