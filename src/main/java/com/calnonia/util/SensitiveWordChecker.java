/*
 * Shows a one-button warning dialog listing the sensitive keywords a server response reports, and
 * tells the caller whether it did. showSensitiveWarning reads data.sensitiveList from the response
 * JSON, builds the message, shows the dialog and returns true; the other three methods forward to
 * it.
 */
package com.calnonia.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;

/**
 * 检测敏感词汇并弹出警告
 */

public class SensitiveWordChecker {
    /**
     * Returns false with no dialog when the data object or its sensitiveList array is absent. An
     * empty list still shows the dialog and returns true.
     */
    public static boolean showSensitiveWarning(final Context context, String data) {
        JSONObject obj = JsonUtils.parseField(data, "data", JSONObject.class);
        if (obj == null) {
            return false;
        }
        List<String> words = new ArrayList<>();
        JSONArray wordssJsonArray = obj.optJSONArray("sensitiveList");
        if (wordssJsonArray == null) {
            return false;
        }
        // Entries with an empty keyword are skipped and do not count toward the total shown.
        for (int i = 0; i < wordssJsonArray.length(); i++) {
            final JSONObject wordObj = wordssJsonArray.optJSONObject(i);
            String word = wordObj.optString("keyword");
            if (StringUtils.isNotEmpty(word)) {
                words.add(word);
            }
        }
        String text = "";
        // At most five keywords are quoted and joined with 、. With seven keywords the loop stops
        // after the fifth, which keeps its trailing 、, and the message then adds 等7条.
        for (int i = 0; i < words.size(); i++) {
            if (i == words.size() - 1) {
                text += "\"" + words.get(i) + "\"";
            } else {
                text += "\"" + words.get(i) + "\"、";
            }
            if (i == 4) {
                break;
            }
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("您要发送的内容涉及敏感信息，有可能给您带来严重的处理、处罚甚至刑责风险，请慎重自查自检，避免违法违规，平台也将触发人工查检。涉及到的敏感信息有：" + text + "" + (words.size() > 5 ? "等" + words.size() + "条" : ""));
        final EditDialog editDialog = new EditDialog.DialogBuilder(context).setTitle("警告")
                .setMessage(buffer.toString())
                .setHideCancelButton(true)
                .setOkButton("确认", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View v) {
                        dialog.dismiss();
                        // Only a BaseActivity host gets its tip dismissed after the dialog closes.
                        if ((Activity) context instanceof BaseActivity) {
                            ((BaseActivity) context).dismissTipDelayed();
                        }
                    }
                }).create();
        editDialog.show();
        return true;
    }

    /** Other names callers use for showSensitiveWarning. */
    public static boolean check(Context context, String data) {
        return showSensitiveWarning(context, data);
    }

    public static boolean checkSensitive(Context context, String data) {
        return showSensitiveWarning(context, data);
    }

    public static boolean handleSensitiveWords(Context context, String data) {
        return showSensitiveWarning(context, data);
    }
}
