/*
 * Bar showing a room creator's name and avatar beside a row of other people's avatars. The layout
 * is inflated once in the constructor, and the logo view is set to ignore clicks and hide its
 * right button. setCreatorData then shows or hides the creator frame, and setOnlinePeopleLogos
 * fills the avatar row.
 */
package com.calnonia.plugin.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res2.IdRes;
import app.res2.LayoutIds;

import com.calnonia.core.widget.view.TwoLinesLogoView;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.util.ImageLoader2;

import java.util.ArrayList;

public class SummonRoomTopPeopleLogosBar extends LinearLayout {
    private TextView creatorName;
    private CircularImage creatorLogo;
    private TwoLinesLogoView summonLogos;
    private Context context;
    private View creatorFrame;

    public SummonRoomTopPeopleLogosBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(LayoutIds.layout_summon_room_top_people_logos_bar, this);
        creatorName = (TextView) findViewById(IdRes.creator_name);
        creatorLogo = (CircularImage) findViewById(IdRes.creator_logo);
        summonLogos = (TwoLinesLogoView) findViewById(IdRes.summon_logos);
        summonLogos.setAllowClick(false);
        summonLogos.setIsRightButtonAlwaysShow(false);
        summonLogos.setNeedRightButton(false);

        creatorFrame = findViewById(IdRes.creator_frame);
    }

    public void setCreatorData(GroupMember groupMember) {
        // Without a creator the frame hides and the avatars are centred; with one, the frame shows
        // and auto-centring is turned off.
        if (groupMember == null) {
            creatorFrame.setVisibility(View.GONE);
            summonLogos.setAutoCenterChildren(true);
        } else {
            creatorFrame.setVisibility(View.VISIBLE);
            summonLogos.setAutoCenterChildren(false);
            creatorName.setText(groupMember.getName());
            // Loads the avatar from the member's logo value into the circular image.
            ImageLoader2.getInstance().loadImage(context, creatorLogo,
                    groupMember.getLogo());
        }
    }

    public void setOnlinePeopleLogos(ArrayList<String> logos) {
        // Passes CircularImage as the view class for each logo string in the list.
        summonLogos.setLogoList(logos, null, CircularImage.class, null, null);
    }
}
