/*
 * Shows recent chat contacts as a single row of PersonChatView items inside a label layout.
 * setChatList turns each CloudContact into a comma-joined string and passes both the contacts and
 * the strings to that layout. setHomeInfo has to be called before setChatList for the longer entry
 * format to be used, and refreshChatList only re-lays out data that is already set.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.CustomLabelLayoutUseCusViewHighPerformance;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;

import java.util.ArrayList;

public class CusLastChatPersonListView extends LinearLayout {

    private CustomLabelLayoutUseCusViewHighPerformance<PersonChatView> chatLabelLayout;
    /**
     * This is read only in setChatList; while it is null, entries use the short two-field form.
     */
    private AldeRioInfo homeInfo;

    public CusLastChatPersonListView(Context context) {
        super(context);
        initView();
    }

    public CusLastChatPersonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusLastChatPersonListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The label layout is set to one line, any number of items, no touch, no clicks and no
     * list-adapter mode, so it only displays items.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.cus_last_chat_person_list_view, this);
        chatLabelLayout = (CustomLabelLayoutUseCusViewHighPerformance<PersonChatView>) findViewById(R.id.label_high_performance_view);
        chatLabelLayout.setItemClass(PersonChatView.class);
        chatLabelLayout.setAutoCutWidth(false);
        chatLabelLayout.setMaxLines(1);
        chatLabelLayout.setUnlimitCountPerLine(true);
        chatLabelLayout.setTouchEnable(false);
        chatLabelLayout.setListAdapterMode(false);
        chatLabelLayout.setAllowClick(false);
    }

    public void refreshChatList() {
        chatLabelLayout.invalidateLayout();
    }

    public void setChatList(ArrayList<CloudContact> messages) {
        ArrayList<String> datas = new ArrayList<>();
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                if (homeInfo != null) {
                    // With homeInfo set, each entry is logo,chatType,title,privacy, for example
                    // "a.png,1,Bob,0"; without it, the entry is just "a.png,1".
                    datas.add(messages.get(i).getLogo() + "," + messages.get(i).getChatType() + "," + messages.get(i).getTitle() + "," + (homeInfo.getPrivacy()));
                } else {
                    datas.add(messages.get(i).getLogo() + "," + messages.get(i).getChatType());
                }
            }
        }
        // When messages is null, the object list is set to null while the data list is empty. The
        // object list is always set before the data list.
        chatLabelLayout.setObjList(messages);
        chatLabelLayout.setDataList(datas);
    }

    public void setHomeInfo(AldeRioInfo homeInfo) {
        this.homeInfo = homeInfo;
    }
}
