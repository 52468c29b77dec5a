/*
 * Shows a hot chat-room entry with the rooms' logos and a count line. A tap opens
 * AllMyChatRoomListAct through ActivityNavigator with BUNDLE_HOT_FLAG set to 1. The view stays
 * hidden from inflation until setData receives a non-empty list.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.fragment.AllMyChatRoomListAct;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.helper.ActivityNavigator;

import java.util.ArrayList;

public class CusHotChatRoomRecommendView extends FrameLayout{
    private LinearMultiChatRoomLogoView logoView;
    private View rootView;
    private TextView countView;

    public CusHotChatRoomRecommendView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_hot_chat_room_recommend, this);
        rootView = findViewById(R.id.chat_room_root);
        logoView = findViewById(R.id.chat_room_logo_view);
        countView = findViewById(R.id.chat_room_count_view);
        // Hidden until setData has at least one room to show.
        setVisibility(GONE);
    }

    public void setData(ArrayList<AldeRioInfo> chatRooms) {
        // A null or empty list hides the whole view and leaves the previous logos, text and click
        // handler in place.
        if (chatRooms == null || chatRooms.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        logoView.setData(chatRooms);
        // The count is the list size, so 3 rooms put 3 in front of the suffix.
        countView.setText(chatRooms.size() + "个热聊聊天室");
      // Replaced on each non-empty call. The handler reads no room data, so any list opens the
      // same screen.
      rootView.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
              Intent intent = new Intent(getContext(), AllMyChatRoomListAct.class);
              intent.putExtra("BUNDLE_HOT_FLAG", 1);
              ActivityNavigator.startActivity(getContext(), intent);
          }
      });
    }

    public CusHotChatRoomRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CusHotChatRoomRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
