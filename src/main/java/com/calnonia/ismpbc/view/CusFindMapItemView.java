package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.FindMap;

/**
 * Card of a "find map" post (a place someone offers to meet at): the sender, the text, the
 * address and how many comments it has. The flags choose which parts show.
 */
public class CusFindMapItemView extends LinearLayout {

    public interface OnFindMapClickListener {
        void onFindMapClick(long findMapId, int mtype);
    }

    private CircularLogoImage logoView;
    private TextView nameView;
    private TextView contentView;
    private TextView addressView;
    private TextView commentCountView;
    private View arrowView;
    private View typeTagView;
    private FindMap findMap;
    private int position = -1;

    public CusFindMapItemView(Context context) {
        super(context);
        init();
    }

    public CusFindMapItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_find_map_item_view, this, true);
        logoView = (CircularLogoImage) findViewById(R.id.find_map_logo);
        nameView = (TextView) findViewById(R.id.find_map_name);
        contentView = (TextView) findViewById(R.id.find_map_content);
        addressView = (TextView) findViewById(R.id.find_map_address);
        commentCountView = (TextView) findViewById(R.id.find_map_comment_count);
        arrowView = findViewById(R.id.find_map_arrow);
        typeTagView = findViewById(R.id.find_map_type_tag);
    }

    /**
     * @param showSender      the sender's logo
     * @param showSenderName  the sender's name
     * @param showArrow       the arrow that marks the card as tappable
     * @param showTypeTag     the long-term / short-term tag
     * @param showAddress     the address line
     * @param showCommentCount the comment count
     * @param position        the card's position in a list, -1 outside lists
     */
    public void setData(FindMap findMap, boolean showSender, boolean showSenderName, boolean showArrow,
                        boolean showTypeTag, boolean showAddress, boolean showCommentCount, int position) {
        this.findMap = findMap;
        this.position = position;
        if (findMap == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        findMap.setCurrentPosition(position);
        if (findMap.getSender() != null) {
            logoView.loadLogo(getContext(), findMap.getSender().getLogo(), CircularLogoImage.STYLE_PLAIN);
            nameView.setText(findMap.getSender().getName());
        }
        logoView.setVisibility(showSender ? VISIBLE : GONE);
        nameView.setVisibility(showSenderName ? VISIBLE : GONE);
        arrowView.setVisibility(showArrow ? VISIBLE : GONE);
        typeTagView.setVisibility(showTypeTag ? VISIBLE : GONE);
        contentView.setText(findMap.getContent());
        addressView.setText(findMap.getAddress());
        addressView.setVisibility(showAddress ? VISIBLE : GONE);
        commentCountView.setText(String.valueOf(findMap.getCommentCount()));
        commentCountView.setVisibility(showCommentCount ? VISIBLE : GONE);
    }

    public void bindFindMap(FindMap findMap, boolean showSender, boolean showSenderName, boolean showArrow,
                            boolean showTypeTag, boolean showAddress, boolean showCommentCount, int position) {
        setData(findMap, showSender, showSenderName, showArrow, showTypeTag, showAddress, showCommentCount, position);
    }

    public void setOnClickListener(final OnFindMapClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && findMap != null) {
                    listener.onFindMapClick(findMap.getId(), findMap.getMtype());
                }
            }
        });
    }

    public int getPosition() {
        return position;
    }
}
