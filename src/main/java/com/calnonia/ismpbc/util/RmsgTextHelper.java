/*
 * Reads text assets and builds the short preview labels shown for posts and comments. Both preview
 * methods check for a location first, then pick a label from the file type of the first media
 * item: 1 image, 3 voice, 5 video, 8 location and 15 chat record. Any other type, or no media,
 * gives an empty string.
 */
package com.calnonia.ismpbc.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.calnonia.core.model.MediaResource;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.RmsgComment;
import com.calnonia.util.StringUtil;

import java.io.InputStream;

public class RmsgTextHelper {

    public static String readAssetFile(Context context, String fileName) {
        String text = "";
        try {
            AssetManager assetManager = context.getResources().getAssets();
            InputStream input = assetManager.open(fileName);
            // The buffer is sized by available() and filled with one read, then decoded as UTF-8;
            // any failure returns an empty string.
            int length = input.available();
            byte[] buffer = new byte[length];
            input.read(buffer);
            text = new String(buffer,"UTF-8");
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public static String getPreviewText(Rmsg rmsg) {
        String place = "[位置]";
        String content = rmsg.getContent();
        // Post text containing the location tag returns that tag at once, before media is checked,
        // so the content must not be null.
        if (content.indexOf(place) >= 0) {
            return place;
        }
        String text = "";
        if (rmsg.getMediaList() != null && rmsg.getMediaList().size() > 0) {
            int type = rmsg.getMediaList().get(0).getFileType();
            switch (type) {
                case 1:
                    text = "[图片]";
                    break;
                case 3:
                    text = "[语音]";
                    break;
                case 5:
                    text = "[视频]";
                    break;
                case 8:
                    text = place;
                    break;
                case 15:
                    text = "[聊天记录]";
                    break;
            }
        }
        return text;
    }

    public static String getCommentPreview(RmsgComment comment) {
        // A present location returns "[位置]" before the media list is checked.
        if (!StringUtil.isBlank(comment.getLocation())) {
            return "[位置]";
        }
        String text = "";
        if (comment.getMediaList() != null && comment.getMediaList().size() > 0) {
            // A comment with a blank location field can still show the location label through
            // media of type 8.
            int type = comment.getMediaList().get(0).getFileType();
            switch (type) {
                case 1:
                    text = "[图片]";
                    break;
                case 3:
                    text = "[语音]";
                    break;
                case 5:
                    text = "[视频]";
                    break;
                case 8:
                    text = "[位置]";
                    break;
                case 15:
                    text = "[聊天记录]";
                    break;
            }
        }
        return text;
    }
}
