/*
 * Turns contacts into a list of logo urls in setLogos and hands them to showLogoUrls, which
 * rebuilds the row through the static fillLogos; the chat room logo row calls fillLogos directly.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calnonia.core.model.CloudContact;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of small overlapping round logos, one per person, at most a given number.
 */
public class LinearMultiLogoView extends LinearLayout {

    public static final int DEFAULT_MAX = 5;

    public LinearMultiLogoView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public LinearMultiLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the row with the given logo urls; the first max of them are shown.
     */
    protected void showLogoUrls(List<String> urls, int max) {
        fillLogos(this, urls, max);
    }

    /**
     * The old logos are always removed first, so a null list or a max of zero leaves an empty row.
     */
    static void fillLogos(LinearLayout row, List<String> urls, int max) {
        row.removeAllViews();
        if (urls == null) {
            return;
        }
        Context context = row.getContext();
        float density = row.getResources().getDisplayMetrics().density;
        // Each logo is a 24dp square, and each one after the first gets a negative 6dp left margin
        // so it overlaps the one before. At density 2, three logos are 48px each and span 48 × 3 −
        // 12 × 2 = 120px.
        int size = (int) (24 * density);
        int overlap = (int) (6 * density);
        for (int i = 0; i < urls.size() && i < max; i++) {
            CircularLogoImage logo = new CircularLogoImage(context);
            LayoutParams params = new LayoutParams(size, size);
            if (i > 0) {
                params.leftMargin = -overlap;
            }
            row.addView(logo, params);
            logo.loadLogo(context, urls.get(i), CircularLogoImage.STYLE_PLAIN);
        }
    }

    public void setLogos(ArrayList<CloudContact> contacts, int max) {
        ArrayList<String> urls = new ArrayList<String>();
        if (contacts != null) {
            for (CloudContact contact : contacts) {
                urls.add(contact.getLogo());
            }
        }
        showLogoUrls(urls, max);
    }

    /**
     * This uses the default cap of five; a subclass overrides this method to change the cap.
     */
    public void setData(ArrayList<CloudContact> contacts) {
        setLogos(contacts, DEFAULT_MAX);
    }
}
