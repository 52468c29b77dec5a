/*
 * Relative layout that inflates its own trigger layout into itself and exposes the button inside
 * it for callers to wire up.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.calnonia.ismpbc.R;

public class SecondFloorTriggerForWatchRoomView extends RelativeLayout {
    /**
     * Button found in the inflated layout, assigned once while the view is constructed.
     */
    private View triggerBtn;

    public SecondFloorTriggerForWatchRoomView(Context context) {
        super(context);
        initView();
    }

    public SecondFloorTriggerForWatchRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SecondFloorTriggerForWatchRoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Called from every constructor, so getTriggerBtn returns the looked-up view as soon as
        // the object exists.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_second_floor_trigger_for_watch_room, this);
        triggerBtn = findViewById(R.id.most_hot_watch_room_btn);
    }

    public View getTriggerBtn() {
        return triggerBtn;
    }
}
