/*
 * Fills a card from a chat message's extra JSON. setData first clears both text views, then
 * parseRecordSet pulls the record set out of the JSON, and the title plus up to three records
 * joined as "name: message" lines are shown. The set is read from clientJson.recordSet, or from a
 * top-level recordSet when clientJson is absent. A string value is decoded before it is parsed,
 * and any empty or unparseable input leaves the card blank.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.plugin.im.IM;
import com.calnonia.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Card of a merged chat record set: its title and the first lines of the records
 * ("name: message"). The set comes from a message's extJson, under clientJson.recordSet, either
 * as an object or as URL-safe Base64 text of one.
 */
public class CusRecordSetView extends LinearLayout {

    /**
     * This caps the loop index, not the number of lines written, so entries that are not objects
     * still use up one of the three slots.
     */
    private static final int MAX_LINES = 3;

    protected TextView titleView;
    protected TextView contentView;

    public CusRecordSetView(Context context) {
        super(context);
        init();
    }

    public CusRecordSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_record_set_view, this, true);
        titleView = (TextView) findViewById(R.id.record_set_title);
        contentView = (TextView) findViewById(R.id.record_set_content);
    }

    static JSONObject parseRecordSet(String extJson) {
        if (TextUtils.isEmpty(extJson)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(extJson);
            JSONObject clientJson = json.optJSONObject("clientJson");
            if (clientJson == null) {
                clientJson = json;
            }
            JSONObject recordSet = clientJson.optJSONObject("recordSet");
            // A value that is present but is not an object is treated as encoded text. The two
            // replacements map '_' to '/' and '-' to '+', so the standard decoder can read it.
            if (recordSet == null && clientJson.has("recordSet")) {
                String b64 = clientJson.optString("recordSet").replaceAll("_", "/").replaceAll("-", "\\+");
                recordSet = new JSONObject(StringUtil.decodeBase64(b64));
            }
            return recordSet;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void reset() {
        titleView.setText("");
        contentView.setText("");
    }

    public void setData(IM im) {
        setData(im == null ? null : im.getExtJson());
    }

    public void setData(String extJson) {
        // Clearing first means that a null or failed parse shows an empty card instead of the text
        // from the previous binding.
        reset();
        JSONObject recordSet = parseRecordSet(extJson);
        if (recordSet == null) {
            return;
        }
        titleView.setText(recordSet.optString("title"));
        JSONArray list = recordSet.optJSONArray("recordList");
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            // For example, a list of five where index 1 is a plain string gives two lines, from
            // indexes 0 and 2, because the loop stops once the index reaches 3.
            for (int i = 0; i < list.length() && i < MAX_LINES; i++) {
                JSONObject record = list.optJSONObject(i);
                if (record == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(record.optString("senderName")).append(": ").append(record.optString("msg"));
            }
        }
        contentView.setText(sb.toString());
    }

    // 1 is my own message (bubble on the right), 0 someone else's.
    public void setBubbleSide(int side) {
        setBackgroundColor(side == 1 ? 0xFFDCF8C6 : 0xFFFFFFFF);
    }
}
