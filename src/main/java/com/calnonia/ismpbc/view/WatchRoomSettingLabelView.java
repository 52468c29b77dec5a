/*
 * Inflates a settings row and exposes its icon, title, label and arrow views as public fields;
 * only the label text is set here, from the room's tag.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;

/**
 * Row of a room's settings showing the room's label: an icon, the title, the room's tag, and an
 * arrow into the label settings.
 */
public class WatchRoomSettingLabelView extends LinearLayout {

    /**
     * Public so owning screens can set the icon, title and arrow directly.
     */
    public ImageView iconView;
    public TextView titleView;
    public TextView labelView;
    public ImageView arrowView;

    public WatchRoomSettingLabelView(Context context) {
        super(context);
        init();
    }

    public WatchRoomSettingLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Attaches the inflated layout as children of this row before the field lookups.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_watch_room_setting_label_view, this, true);
        iconView = (ImageView) findViewById(R.id.label_icon);
        titleView = (TextView) findViewById(R.id.label_title);
        labelView = (TextView) findViewById(R.id.label_text);
        arrowView = (ImageView) findViewById(R.id.label_arrow);
    }

    public void setHomeInfo(AldeRioInfo homeInfo) {
        // A null room clears the label to empty.
        labelView.setText(homeInfo == null ? "" : homeInfo.getTag());
    }
}
