/*
 * Shows a MediaResource in an ImageView and makes the view open a preview when tapped. It copies
 * the resource's local path, remote path and size into a new IM message, then loads the picture.
 * The click listener hands that same IM object to ImagePreviewHelper. Only file types 1 and 2 get
 * a picture and a listener; any other type leaves the view untouched and not clickable. The
 * listener reads sourceType and displayWidth when it runs, so setter calls made after binding
 * still reach the preview.
 */
package com.calnonia.ismpbc.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.calnonia.core.model.MediaResource;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImMessageImageHelper;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.StringUtil;
import app.account.BaseApplication;
import app.chat.ImagePreviewHelper;

import java.io.File;

import org.json.JSONObject;

public class MediaImageBinder {
    private int sourceType;
    /**
     * Defaults to the screen width, measured from the application when the binder is constructed;
     * setDisplayWidth replaces it.
     */
    private int     displayWidth= KeyboardUtil.getScreenWidth(BaseApplication.getInstance());

    public void showMediaResource(final Context context, final MediaResource resource, final ImageView imageView, final MediaResource... resources) {
        final IM im = new IM();
        if (resource.getFileType() != 1 && resource.getFileType() != 2) {
            if (resource.getFileType() != 5) {
                resource.getFileType();
            }
        } else {
            // imageSize is expected as "width,height". For example, "640,480" is stored as an
            // imageSize ext node holding width "640" and height "480", both as strings.
            String imageSize = resource.getImageSize();
            im.setTempFilePath(resource.getFileLocalPath());
            im.setFilePath(resource.getFilePath());
            im.setFileImagePath(resource.getFilePath());

            JSONObject sizeJson;
            if (!TextUtils.isEmpty(imageSize)) {
                // A size with no comma throws on index 1 and the catch swallows it, so no
                // imageSize node is attached and loading goes ahead without it.
                try {
                    sizeJson = new JSONObject();
                    sizeJson.put("width", imageSize.split(",")[0]);

                    sizeJson.put("height", imageSize.split(",")[1]);
                    im.addExtJsonNode("imageSize", sizeJson);
                } catch (Exception e) {
                    ;
                }
            }

            // Type 1 is loaded by ImMessageImageHelper from the IM fields. The other handled type
            // (2) picks a path itself.
            if (resource.getFileType() == 1) {
                im.setActiveType(true, 0);
                ImMessageImageHelper.loadImageMessage(context, imageView, im,null);
            } else {
                String imageUrl = ImageUrlUtil.getImageUrl(im.getFilePath());
                File file = null;
                String tempFilePath = im.getTempFilePath();
                // file stays null when there is no temp path, which forces the remote URL below.
                if (!TextUtils.isEmpty(tempFilePath)) {
                    file = new File(tempFilePath);
                }

                im.setActiveType(true, 0);
                ImMessageImageHelper.getDisplaySizeFromIm(context, im);
                // prefer the local copy while it still exists
                if (ImageUrlUtil.isImagePath(tempFilePath) && file != null && file.exists()) {
                    ImageLoader2.getInstance().loadImage(context, imageView, tempFilePath);
                } else {
                    ImageLoader2.getInstance().loadImage(context, imageView, imageUrl);
                }
            }

            // With a resources array, the listener joins every path with "#" and records the index
            // of the path equal to this resource's, so the preview can browse them all. For
            // example, paths a, b, c with resource b give "a#b#c" and position 1. With no match
            // the position stays 0, and with an empty or absent array only this message is
            // previewed.
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    String filePaths;
                    int position;
                    if (resources != null && resources.length > 0) {
                        position = 0;
                        filePaths = "";

                        for(int i = 0; i < resources.length; ++i) {
                            filePaths = filePaths + resources[i].getFilePath() + "#";
                            // This resource's file path must not be null here. If the same path
                            // appears twice, the later index wins.
                            if (resource.getFilePath().equals(resources[i].getFilePath())) {
                                position = i;
                            }
                        }

                        filePaths = StringUtil.trimTrailingDelimiter(filePaths, "#");
                        im.setMultiPicBrowserStarPosition(position);
                        im.setMultiPicBrowserFilePath(filePaths);
                    }

                    // context must be an Activity because of this cast.
                    ImagePreviewHelper.showImageMessage((Activity) context, im, imageView, sourceType, displayWidth);
                }
            });
        }

    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

}
