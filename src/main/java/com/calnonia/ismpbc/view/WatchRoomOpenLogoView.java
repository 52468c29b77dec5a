package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;

/**
 * A room's logo with its name, as shown at the top of its settings.
 */
public class WatchRoomOpenLogoView extends LinearLayout {

    private CircularLogoImage logoView;
    private TextView nameView;

    public WatchRoomOpenLogoView(Context context) {
        super(context);
        init();
    }

    public WatchRoomOpenLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_watch_room_open_logo_view, this, true);
        logoView = (CircularLogoImage) getChildAt(0).findViewById(R.id.open_logo); // this view may carry the same id
        nameView = (TextView) findViewById(R.id.open_name);
    }

    // showName false leaves only the logo.
    public void bind(AldeRioInfo homeInfo, boolean showName) {
        if (homeInfo == null) {
            return;
        }
        logoView.loadLogo(getContext(), homeInfo.getLogo(), CircularLogoImage.STYLE_PLAIN);
        nameView.setText(homeInfo.getName());
        nameView.setVisibility(showName ? VISIBLE : GONE);
    }
}
