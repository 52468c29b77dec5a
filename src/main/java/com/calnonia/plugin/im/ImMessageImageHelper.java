/*
 * Works out how large an image message's thumbnail should be and loads its picture into an
 * ImageView from the best available source. Sizes come from the "imageSize" object in the
 * message's ext JSON and are scaled by computeThumbSizeForMode according to a vid mode. They reach
 * the caller through ImageSizeCallback only when both are positive. Loading prefers local original
 * or temporary files and falls back to image and file paths, choosing a scaled URL when
 * BitmapUtils reports a positive scale for the original size. The methods after the marker only
 * forward to these methods, and the class keeps no state.
 */
package com.calnonia.plugin.im;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.calnonia.util.BitmapUtils;
import com.calnonia.util.FileCheckUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

import org.json.JSONObject;

public class ImMessageImageHelper {

    /**
     * 从 IM 对象中提取 extJson 里的原始图片尺寸
     * @return [width, height]，失败时返回 [0, 0]
     */
    public static int[] getExtImageSize(Context context, IM im) {
        // Any exception in here, including from a null im, is swallowed and falls through to [0,
        // 0].
        try {
            String extJson = im.getExtJson();
            if (!TextUtils.isEmpty(extJson)) {
                JSONObject ext = JsonUtil.getValue(extJson, "imageSize", JSONObject.class);
                // The nested object is turned back into a string and reparsed by parseImageSize.
                return parseImageSize(ext.toString());
            }
        } catch (Exception e) {
            // ignore
        }
        return new int[]{0, 0};
    }

    /**
     * 解析图片尺寸 JSON 字符串
     * @return [width, height]，失败时返回 [0, 0]
     */
    public static int[] parseImageSize(String extJson) {
        try {
            if (!TextUtils.isEmpty(extJson)) {
                JSONObject extObj = new JSONObject(extJson);
                // optInt gives 0 for a missing or non-numeric key, so partial JSON yields zeros,
                // not an exception.
                return new int[]{extObj.optInt("width"), extObj.optInt("height")};
            }
        } catch (Exception e) {
            // ignore
        }
        return new int[]{0, 0};
    }

    /**
     * 计算缩略图显示尺寸
     */
    public static int[] computeThumbSize(Context context, int width, int height, int vid) {
        // Uses activeMode 0, which only affects vid 1, where it means no 110dp margin.
        return computeThumbSizeForMode(context, width, height, vid, 0);
    }

    /**
     * 计算缩略图显示尺寸，支持 activeMode（宽或高为 0 时原样返回）
     */
    public static int[] computeThumbSizeForMode(Context context, int width, int height, int vid, int activeMode) {
        // A zero dimension has no aspect ratio to scale, so the input comes back unchanged and
        // callers see a non-positive size that they do not report.
        if (width == 0 || height == 0) {
            return new int[]{width, height};
        }

        int tw, th;
        if (vid == 1) {
            int marginDp = activeMode == 1 ? ScreenUtil.dp2px(context, 110.0F) : ScreenUtil.dp2px(context, 0.0F);
            tw = KeyboardUtil.getScreenWidth(context) - marginDp;
            // The height cap is 4:3 relative to the available width; for example, tw 1080 px gives
            // th 1440.
            th = (int) (tw / 3.0f * 4.0f);
            int minThumbDp = ScreenUtil.dp2px(context, 100.0F);
            // Example: with tw 1080 and a 2000x1000 image, scale is about 1.85 and tempHeight 540.
            // If 100dp is 300 px, 540 lies between 300 and 1440, so th becomes 540. A tempHeight
            // above the cap leaves th at 1440, and one below 100dp is raised to 100dp.
            float scale = width / (float) tw;
            int tempHeight = (int) (height / scale);
            if (tempHeight < minThumbDp) {
                th = minThumbDp;
            } else if (tempHeight <= th) {
                th = tempHeight;
            }
        } else if (vid == 3) {
            // Height is fixed at 180dp, and width follows the aspect ratio, clamped between 100dp
            // and screen width minus 30dp. With 180dp as 540 px, a 1000x2000 image gives tw 270,
            // which is raised to 300 when 100dp is 300 px.
            th = ScreenUtil.dp2px(context, 180.0F);
            int maxTw = KeyboardUtil.getScreenWidth(context) - ScreenUtil.dp2px(context, 30.0F);
            int minTw = ScreenUtil.dp2px(context, 100.0F);
            float ratio = height / (float) th;
            tw = (int) (width / ratio);
            if (tw < minTw) {
                tw = minTw;
            } else if (tw > maxTw) {
                tw = maxTw;
            }
        } else {
            // For any other vid, portrait images get a fixed 80x140dp box whatever their ratio.
            // Landscape and square images are 140dp wide with proportional height of at least
            // 40dp; with 140dp as 420 px, a 1600x900 image gives th 236.
            if (width < height) {
                tw = ScreenUtil.dp2px(context, 80.0F);
                th = ScreenUtil.dp2px(context, 140.0F);
            } else {
                tw = ScreenUtil.dp2px(context, 140.0F);
                float scale = tw / (float) width;
                th = Math.max((int) (scale * height), ScreenUtil.dp2px(context, 40.0F));
            }
        }
        return new int[]{tw, th};
    }

    /**
     * 从 IM 对象计算显示尺寸
     * 返回 [width, height]，失败时返回 [0, 0]
     */
    public static int[] getDisplaySizeFromIm(Context context, IM im) {
        try {
            String extJson = im.getExtJson();
            if (!TextUtils.isEmpty(extJson)) {
                JSONObject ext = JsonUtil.getValue(extJson, "imageSize", JSONObject.class);
                int width = ext.optInt("width");
                int height = ext.optInt("height");
                // The zero case goes through mode 0, which returns the zeros unchanged.
                if (width == 0 || height == 0) {
                    return computeThumbSizeForMode(context, width, height, 0, im.getActiveMode());
                }
                // Active-type messages use vid 1 with their activeMode, and all others use the vid
                // 0 rules, so vid 3 is never chosen from here.
                return computeThumbSizeForMode(context, width, height, im.isActiveType() ? 1 : 0, im.getActiveMode());
            }
        } catch (Exception e) {
            // ignore
        }
        return new int[]{0, 0};
    }

    public static void loadImageMessage(Context context, ImageView imgView, IM im, ImageSizeCallback cb) {
        // 读取原始图片尺寸，供 getScaleSize 判断使用
        int[] size = getExtImageSize(context, im);

        // 计算缩略图显示尺寸并回调
        if (cb != null) {
            int[] displaySize = getDisplaySizeFromIm(context, im);
            // Non-positive sizes, such as those from a failed imageSize read, are not reported, so
            // the callback may never run.
            if (displaySize[0] > 0 && displaySize[1] > 0) {
                cb.onSizeResolved(displaySize[0], displaySize[1]);
            }
        }

        // The original temp file is used only for fileType 1, and only when its URL is non-empty
        // and the file exists.
        if (im.getFileType() == 1 && StringUtil.isNotEmpty(ImageUrlUtil.getUrl(im.getTempFilePathOri()))
                && FileCheckUtil.exists(im.getTempFilePathOri())) {
            ImageLoader2.getInstance().loadImage(context, imgView, ImageUrlUtil.getUrl(im.getTempFilePathOri()));
        } else {
            boolean isExistFile = FileCheckUtil.exists(im.getTempFilePath());
            // File types 4 and 5 never use the temp file, even when it exists.
            if (im.getFileType() == 5 || im.getFileType() == 4)
                isExistFile = false;
            if (isExistFile) {
                ImageLoader2.getInstance().loadImage(context, imgView, ImageUrlUtil.getUrl(im.getTempFilePath()));
            } else {
                String imageUrl = ImageUrlUtil.getUrl(im.getFileImagePath());
                if (StringUtil.isNotEmpty(imageUrl)) {
                    // A local image path is loaded only if that file is still present. Otherwise
                    // the file URL of the file path is loaded, whether or not the message is an
                    // active type.
                    if (ImageUrlUtil.isLocalPath(imageUrl)) {
                        if (FileCheckUtil.exists(im.getFileImagePath())) {
                            ImageLoader2.getInstance().loadImage(context, imgView,
                                    ImageUrlUtil.getUrl(im.getFileImagePath()));
                        } else if (im.isActiveType()) {
                            ImageLoader2.getInstance().loadImage(context, imgView,
                                    ImageUrlUtil.getFileUrl(im.getFilePath()));
                        } else {
                            ImageLoader2.getInstance().loadImage(context, imgView,
                                    ImageUrlUtil.getFileUrl(im.getFilePath()));
                        }
                    } else {
                        // For a remote image path, a positive scale from BitmapUtils for the
                        // original size selects ImageUrlUtil.getScaledUrl; otherwise the plain URL
                        // is loaded.
                        if (BitmapUtils.getScaleSize(context, size[0], size[1]) > 0) {
                            ImageLoader2.getInstance().loadImage(context, imgView,
                                    ImageUrlUtil.getScaledUrl(im.getFileImagePath()));
                        } else {
                            if (im.isActiveType()) {
                                ImageLoader2.getInstance().loadImage(context, imgView,
                                        ImageUrlUtil.getUrl(im.getFileImagePath()));
                            } else {
                                ImageLoader2.getInstance().loadImage(context, imgView,
                                        ImageUrlUtil.getUrl(im.getFileImagePath()));
                            }
                        }
                    }
                } else {
                    // With no image path, the temp path is tried next, then the file path.
                    String tempImageUrl = ImageUrlUtil.getUrl(im.getTempFilePath());
                    if (StringUtil.isNotEmpty(tempImageUrl)) {
                        if (FileCheckUtil.exists(im.getTempFilePath())) {
                            ImageLoader2.getInstance().loadImage(context, imgView,
                                    ImageUrlUtil.getUrl(im.getTempFilePath()));
                        } else {
                            if (im.isActiveType()) {
                                ImageLoader2.getInstance().loadImage(context, imgView,
                                        ImageUrlUtil.getFileUrl(im.getFilePath()));
                            } else {
                                ImageLoader2.getInstance().loadImage(context, imgView,
                                        ImageUrlUtil.getFileUrl(im.getFilePath()));
                            }
                        }
                    } else {
                        // The file path is used when the temp URL is empty, and it is scaled by
                        // the same size test as above.
                        if (StringUtil.isNotEmpty(ImageUrlUtil.getUrl(im.getFilePath()))) {
                            if (BitmapUtils.getScaleSize(context, size[0], size[1]) > 0) {
                                ImageLoader2.getInstance().loadImage(context, imgView,
                                        ImageUrlUtil.getScaledUrl(im.getFilePath()));
                            } else {
                                if (im.isActiveType()) {
                                    ImageLoader2.getInstance().loadImage(context, imgView,
                                            ImageUrlUtil.getFileUrl(im.getFilePath()));
                                } else {
                                    ImageLoader2.getInstance().loadImage(context, imgView,
                                            ImageUrlUtil.getFileUrl(im.getFilePath()));
                                }
                            }
                        } else {
                            // As a last resort the image path is tried again, scaled or plain by
                            // the same size test.
                            if (BitmapUtils.getScaleSize(context, size[0], size[1]) > 0) {
                                ImageLoader2.getInstance().loadImage(context, imgView,
                                        ImageUrlUtil.getScaledUrl(im.getFileImagePath()));
                            } else {
                                ImageLoader2.getInstance().loadImage(context, imgView,
                                        ImageUrlUtil.getUrl(im.getFileImagePath()));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows the same image-path-first order as loadImageMessage but from raw paths, with no temp
     * files and no size test. A remote image path is loaded through getFileUrl rather than getUrl.
     */
    public static void loadImageByPath(Context context, ImageView imgView, String filePath, String imagePath) {
        String imageUrl = ImageUrlUtil.getUrl(imagePath);
        if (StringUtil.isNotEmpty(imageUrl)) {
            if (ImageUrlUtil.isLocalPath(imageUrl)) {
                if (FileCheckUtil.exists(imagePath)) {
                    ImageLoader2.getInstance().loadImage(context, imgView, ImageUrlUtil.getUrl(imagePath));
                } else {
                    ImageLoader2.getInstance().loadImage(context, imgView, ImageUrlUtil.getFileUrl(filePath));
                }
            } else {
                ImageLoader2.getInstance().loadImage(context, imgView, ImageUrlUtil.getFileUrl(imagePath));
            }
        } else {
            if (StringUtil.isNotEmpty(ImageUrlUtil.getUrl(filePath))) {
                ImageLoader2.getInstance().loadImage(context, imgView, ImageUrlUtil.getFileUrl(filePath));
            } else {
                ImageLoader2.getInstance().loadImage(context, imgView, ImageUrlUtil.getUrl(imagePath));
            }
        }
    }

    public static void loadImageWithSize(Context context, ImageView imgView, ImageSizeCallback cb,
                                          String filePath, String imagePath,
                                          int width, int height) {
        int[] size = {width, height};

        // 计算缩略图显示尺寸并回调
        if (cb != null) {
            // Uses the vid 0 rules. For example, a 900x1600 portrait gives the fixed 80x140dp box,
            // and a zero width reports nothing.
            int[] displaySize = computeThumbSize(context, size[0], size[1], 0);
            if (displaySize[0] > 0 && displaySize[1] > 0) {
                cb.onSizeResolved(displaySize[0], displaySize[1]);
            }
        }

        String imageUrl = ImageUrlUtil.getUrl(imagePath);
        if (StringUtil.isNotEmpty(imageUrl)) {
            if (ImageUrlUtil.isLocalPath(imageUrl)) {
                if (FileCheckUtil.exists(imagePath)) {
                    ImageLoader2.getInstance().loadImage(context, imgView, ImageUrlUtil.getUrl(imagePath));
                } else {
                    ImageLoader2.getInstance().loadImage(context, imgView, ImageUrlUtil.getFileUrl(filePath));
                }
            } else {
                ImageLoader2.getInstance().loadImage(context, imgView, ImageUrlUtil.getFileUrl(imagePath));
            }
        } else {
            if (StringUtil.isNotEmpty(ImageUrlUtil.getUrl(filePath))) {
                ImageLoader2.getInstance().loadImage(context, imgView, ImageUrlUtil.getFileUrl(filePath));
            } else {
                ImageLoader2.getInstance().loadImage(context, imgView, ImageUrlUtil.getUrl(imagePath));
            }
        }
    }

    // ---------- the names the list pages call these by ----------

    public static int[] calcImSize(Context context, IM im) {
        // calcImSize, getVideoSize and prepareImage all return getDisplaySizeFromIm's result
        // unchanged.
        return getDisplaySizeFromIm(context, im);
    }

    public static int[] getVideoSize(Context context, IM im) {
        return getDisplaySizeFromIm(context, im);
    }

    public static int[] calcVideoSize(Context context, int width, int height, int vid, int activeMode) {
        // Passes every argument straight through, so vid 3 is reachable only through this name or
        // computeThumbSizeForMode.
        return computeThumbSizeForMode(context, width, height, vid, activeMode);
    }

    /** The display size of the message's picture (computed from its ext json). */
    public static int[] prepareImage(Context context, IM im) {
        return getDisplaySizeFromIm(context, im);
    }

    public static void displayImage(Context context, ImageView imgView, IM im, ImageSizeCallback cb) {
        loadImageMessage(context, imgView, im, cb);
    }

    public static void loadImage(Context context, ImageView imgView, String filePath, String imagePath) {
        loadImageByPath(context, imgView, filePath, imagePath);
    }

    /** Loads the message's picture and sizes its frame to the picture's display size. */
    public static void showImage(Context context, ImageView imgView, IM im, final IMPictureParentLayout parent) {
        // With a null parent no callback is made, so the picture loads without resizing any frame.
        // parent is final so that the anonymous callback can capture it.
        loadImageMessage(context, imgView, im, parent == null ? null : new ImageSizeCallback() {
            @Override
            public void onSizeResolved(int width, int height) {
                parent.setSize(width, height);
            }
        });
    }

    public static void loadImage(Context context, ImageView imgView, IM im, IMPictureParentLayout parent) {
        showImage(context, imgView, im, parent);
    }

    /**
     * loadImage with an IMPictureParentLayout and loadPicture are both showImage under other
     * names.
     */
    public static void loadPicture(Context context, ImageView imgView, IM im, IMPictureParentLayout parent) {
        showImage(context, imgView, im, parent);
    }
}
