/*
 * Builds one floating comment ("danmaku") card as an off-screen bitmap and animates it from a
 * bottom edge up past the top. The constructor measures the action text, the optional content text
 * and the tail icon, wraps content onto a second line, and sizes the bitmap and the travel time.
 * Each draw call first asks Glide for the sender and receiver avatars and skips drawing until both
 * are ready or have given up. The first drawable frame starts the clock and renders the bitmap
 * once. Later frames only fade it and move it upward.
 */
package com.calnonia.plugin.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Danmaku;
import com.calnonia.core.widget.view.image.LogoDrawable;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

import compat.ColorUtil;

import app.account.BaseApplication;
import app.res2.ColorIds;
import app.res2.DrawableIds;

/**
 * 弹幕项
 */
public class DanmakuItem implements Danmaku {
    // 背景绘制相关
    private Paint bgPaint = new Paint();
    private Paint borderPaint = new Paint();
    // 图标资源
    private Drawable creatorBadge;
    private Drawable managerBadge;

    // 弹幕尺寸
    private float bitmapWidth;
    private float bitmapHeight;
    /**
     * x is only stored and returned; draw places the card horizontally from maxWidth and ignores
     * it. y is the card's current top edge, recomputed every frame.
     */
    private int x;
    private int y;
    /**
     * Top edge at the start of the flight, once the constructor has subtracted the bitmap height;
     * reset() restores y to it.
     */
    private int initialY;

    // 文本渲染
    private TextPaint textPaint = new TextPaint();
    private Paint iconPaint = new Paint();
    // 坐标和动画
    private int maxWidth;
    private DanmakuNodeInfo nodeInfo;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint bitmapPaint = new Paint();
    private LogoDrawable senderLogoDrawable;
    private LogoDrawable receiverLogoDrawable;
    private Context context;
    private Bitmap senderLogoBitmap;
    private Bitmap receiverLogoBitmap;
    private int senderReady = 0; // 0未加载 1可绘制
    private int receiverReady = 0;
    private int senderFailCount = 0; // 加载失败计数
    private int receiverFailCount = 0;
    private boolean senderLoadRequested = false; // 是否已请求加载
    private boolean receiverLoadRequested = false;
    /**
     * Zero means the timeline has not started; draw sets it on the first frame where both avatars
     * are ready.
     */
    private long startTime = 0;
    private int travelDistance = 0; // 移动的具体距离

    private float contentWidth; // 弹幕内容宽度

    /**
     * Starts as a 7000 ms base that only sets the speed; the constructor overwrites it with the
     * actual flight time.
     */
    private long duration = 7000;

    /**
     * The x argument is used as the bottom edge of the flight area and y as the available width:
     * this.y starts at x and maxWidth comes from y.
     */
    public DanmakuItem(Context context, DanmakuNodeInfo node, int x, int y) {
        canvas = new Canvas();
        // Example: with y = 1080 px and 8dp = 24 px, maxWidth is 1056 px.
        maxWidth = y - ScreenUtil.dp2px(context, 8);
        this.nodeInfo = node;
        this.context = context;
        this.x = 0;
        this.y = x;
        initialY = x;
        // 背景画笔
        bgPaint.setColor(Color.parseColor("#4026243D"));

        // 边框画笔
        borderPaint.setColor(context.getResources().getColor(ColorIds.public_bg_ffd559));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        // 文本画笔
        textPaint.setAntiAlias(true);
        // 设置字体大小
        textPaint.setTextSize(ScreenUtil.dp2px(context, 12));
        // 设置颜色
        textPaint.setColor(context.getResources().getColor(ColorIds.white));
        // 设置投影
        textPaint.setShadowLayer(3, 0, 1, 0x80000000);

        iconPaint.setColor(context.getResources().getColor(ColorIds.white));

        // Total card width is summed in pixels: left padding, the first avatar slot, the action
        // text, then the second avatar slot and content if present.
        int measureWidth = 0;

        // 内边距
        measureWidth += ScreenUtil.dp2px(context, 8);// 4+4
        measureWidth += ScreenUtil.dp2px(context, 3);
        // 头像
        measureWidth += ScreenUtil.dp2px(context, 24);
        measureWidth += ScreenUtil.dp2px(context, 3);
        // 句子
        measureWidth += textPaint.measureText(node.getActionStr());
        // 内边距
        if (!TextUtils.isEmpty(node.getContentStr())) {
            // The second avatar slot is reserved only when content text exists, although
            // renderBitmap draws the receiver avatar whenever a receiver is set.
            measureWidth += ScreenUtil.dp2px(context, 3);
            // 第二个头像
            measureWidth += ScreenUtil.dp2px(context, 24);
            measureWidth += ScreenUtil.dp2px(context, 3);
            // 计算第一行内容是否超过了最大宽度
            float textWidth = textPaint.measureText(node.getContentStr());
            // Room left for content on the first row: maxWidth minus 4 px minus everything
            // measured so far. measureWidth then gets the full content width, so contentWidth can
            // exceed maxWidth; bitmapWidth caps it later.
            float maxTextLineWidth = maxWidth - 4 - measureWidth;
            measureWidth += textWidth;
            // Content that does not fit is split into a first-row part and a second-row remainder
            // on the node.
            if (textWidth > maxTextLineWidth) {
                String substring = "";
                int splitIndex = 0;
                int lastFitIndex = 0;
                // 逐字累加，找到第一个超出宽度的字符位置
                while (true) {
                    // The fallback for running off the end without overflowing puts the split at
                    // the last fitting index.
                    if (splitIndex >= node.getContentStr().length()) {
                        splitIndex = lastFitIndex;
                        break;
                    }
                    substring += node.getContentStr().charAt(splitIndex);
                    textWidth = textPaint.measureText(substring);
                    // splitIndex now points at the first character that overflows, so line1 holds
                    // exactly the characters that fit. Example: if "abcdef" overflows at 'e',
                    // line1 is "abcd" and line2 is "ef".
                    if (textWidth > maxTextLineWidth) {
                        break;
                    }
                    lastFitIndex = splitIndex;
                    splitIndex++;
                }
                String line1 = node.getContentStr().substring(0, splitIndex);
                String line2 = node.getContentStr().substring(splitIndex, node.getContentStr().length());

                node.setContentLine1(line1);
                node.setContentLine2(line2);
            }
        }

        // The tail icon adds 4dp plus its intrinsic width to the measured width.
        if (node.getTailIconResIdAfterContentStr() != 0) {
            Drawable tailIconShownAfterContent = ColorUtil.getDrawable(BaseApplication.getInstance(), node.getTailIconResIdAfterContentStr());
            measureWidth += ScreenUtil.dp2px(context, 4) + tailIconShownAfterContent.getIntrinsicWidth();
        }

        // 先看文本是否超过了最大宽度，文本超出的部分要显示成“...”
        String contentLine2 = node.getContentLine2();
        // This second-row check also runs when no split happened, using whatever getContentLine2
        // returns.
        float textWidth = textPaint.measureText(contentLine2);
        // 行文本最大宽度
        float maxTextLineWidth = maxWidth - 4 - ScreenUtil.dp2px(context, 6);
        if (textWidth > maxTextLineWidth) {
            // 计算文本大小
            int breakText = textPaint.breakText(contentLine2, 0, contentLine2.length(), true, maxTextLineWidth, null);
            // breakText returns how many characters fit. The code tries dropping 1, then 2, then 3
            // characters before appending "...". Example: if 20 fit, it tries 19 + "...", then 18
            // + "...", and otherwise uses 17 + "...".
            String breakText1 = contentLine2.substring(0, breakText).substring(0, breakText - 1);
            String breakText2 = contentLine2.substring(0, breakText).substring(0, breakText - 2);
            float textWidth1 = textPaint.measureText(breakText1 + "...");
            float textWidth2 = textPaint.measureText(breakText2 + "...");
            if (textWidth1 <= maxTextLineWidth) {
                contentLine2 = breakText1 + "...";
            } else {
                if (textWidth2 <= maxTextLineWidth) {
                    contentLine2 = breakText2 + "...";
                } else {
                    contentLine2 = contentLine2.substring(0, breakText - 3) + "...";
                }
            }
            node.setContentLine2(contentLine2);
        }
        this.contentWidth = measureWidth;
        // 有第二行时高度更大
        bitmapWidth = Math.min(maxWidth, contentWidth);
        // The height is 30dp for a single row and 50dp when a second row exists.
        bitmapHeight = ScreenUtil.dp2px(context, (TextUtils.isEmpty(contentLine2) ? 30 : 50));
        // The bitmap is allocated once here and reused by every later renderBitmap call through
        // the shared canvas.
        bitmap = Bitmap.createBitmap((int) bitmapWidth, (int) bitmapHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);

        // 此时y是底部
        this.y = (int) (this.y - bitmapHeight);
        initialY = this.y;

        // 计算移动距离和时间
        this.travelDistance = (int) (x - bitmapHeight); // 从底部飞到顶部
        // Speed is chosen so that crossing the whole height x would take the base 7000 ms. The
        // shorter travelDistance then gets a proportionally shorter duration. Example: x = 1000 px
        // and a 100 px card give a speed of 1000/7000 px/ms, a travel of 900 px and a duration of
        // 6300 ms.
        float speed = x / (float) duration; // 像素/毫秒
        this.duration = (long) (travelDistance / speed);

        // 初始化图标
        creatorBadge = context.getResources().getDrawable(DrawableIds.contact_logo_cover_watch_room_creator_small_circle); // 创建者勋章图标
        // Both badges draw at the avatar's top-left corner at their intrinsic size.
        creatorBadge.setBounds(0, 0, creatorBadge.getIntrinsicWidth(), creatorBadge.getIntrinsicHeight());
        managerBadge = context.getResources().getDrawable(DrawableIds.contact_logo_cover_watch_room_manager_small_circle); // 管理员勋章图标
        managerBadge.setBounds(0, 0, managerBadge.getIntrinsicWidth(), managerBadge.getIntrinsicHeight());

    }

    /**
     * Vertical middle of the 30dp first row, in pixels, used as the text baseline reference.
     * Example: at density 3 this is 90 / 2 = 45.
     */
    private float logoCenterY() {
        return ScreenUtil.dp2px(context, 30) / 2;
    }

    /**
     * The second-row baseline reference sits 11dp above the bottom of the 50dp card.
     */
    private float line2Offset() {
        return ScreenUtil.dp2px(context, 50) - ScreenUtil.dp2px(context, 11);
    }

    /**
     * Called on every draw. The *LoadRequested flags stop duplicate requests while a load is
     * pending. A null receiver counts as ready at once.
     */
    private void loadLogos() {
        // 加载第一个头像
        if (!senderLoadRequested) {
            senderLoadRequested = true;
            String senderLogo = nodeInfo.getSender().getLogo();
            ImageLoader2.getInstance().loadBitmap(context, ImageUrlUtil.toUrl(senderLogo), ScreenUtil.dp2px(context, 24), ScreenUtil.dp2px(context, 24), new RequestListener<Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap e, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    senderLogoBitmap = e;
                    senderLogoDrawable = LogoDrawable.create(senderLogoBitmap);
                    senderLogoDrawable.setScaleType(ImageView.ScaleType.CENTER_CROP).setCornerRadius(100).setBorderWidth(0).setBorderColor(0).setCircular(false);
                    senderLogoDrawable.setBounds(new Rect(0, 0, ScreenUtil.dp2px(context, 22), ScreenUtil.dp2px(context, 22)));
                    senderReady = 1;
                    // Returning true tells Glide the listener consumed the bitmap, so the target
                    // does not receive it.
                    return true;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // Clearing the flag makes the next draw issue a new request, so failures retry
                    // once per frame.
                    senderLoadRequested = false;
                    senderFailCount++;
                    // On the fourth failure the avatar is marked ready without a drawable, so the
                    // card still shows (with the cover stub only) and stops retrying.
                    if (senderFailCount > 3) {
                        senderLoadRequested = true;
                        senderReady = 1;
                    }
                    return false;
                }
            });
        }

        // 加载第二个头像
        if (nodeInfo.getReceiver() != null) {
            if (!receiverLoadRequested) {
                receiverLoadRequested = true;
                String receiverLogo = nodeInfo.getReceiver().getLogo();
                ImageLoader2.getInstance().loadBitmap(context, ImageUrlUtil.toUrl(receiverLogo), ScreenUtil.dp2px(context, 24), ScreenUtil.dp2px(context, 24), new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap e, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        receiverLogoBitmap = e;
                        receiverLogoDrawable = LogoDrawable.create(receiverLogoBitmap);
                        receiverLogoDrawable.setScaleType(ImageView.ScaleType.CENTER_CROP).setCornerRadius(100).setBorderWidth(0).setBorderColor(0).setCircular(false);
                        receiverLogoDrawable.setBounds(new Rect(0, 0, ScreenUtil.dp2px(context, 22), ScreenUtil.dp2px(context, 22)));
                        receiverReady = 1;
                        return true;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        receiverLoadRequested = false;
                        receiverFailCount++;
                        if (receiverFailCount > 3) {
                            receiverLoadRequested = true;
                            receiverReady = 1;
                        }
                        return false;
                    }
                });
            }
        } else {
            // With no receiver the second avatar never blocks drawing.
            receiverReady = 1;
        }
    }

    /**
     * Paints the whole card into the cached bitmap. draw calls it once, when the timeline starts.
     */
    private void renderBitmap() {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        canvas.save();
        canvas.translate(0, 0);
        RectF rect = new RectF(0, 0, bitmapWidth, bitmapHeight);
        canvas.drawRoundRect(rect, ScreenUtil.dp2px(context, 5), ScreenUtil.dp2px(context, 5), bgPaint);
        canvas.restore();

        // 绘制文本（左边距4，头像22，间距4）

        int drawX = 0 + ScreenUtil.dp2px(context, 4);

        // 绘制头像1
        canvas.save();
        canvas.translate(drawX, 0 + ScreenUtil.dp2px(context, 4));
        // The cover stub is painted first so it shows under, or instead of, a logo that never
        // loaded.
        CusPersonLogoView.drawCoverStub(context, canvas, nodeInfo.getSender(), ScreenUtil.dp2px(context, 22));
        if (senderLogoDrawable != null) {
            senderLogoDrawable.draw(canvas);
        }
        // Cover type 2 draws the creator badge and type 3 the manager badge. Any other value draws
        // no badge.
        if (nodeInfo.getSenderPersonLogoCoverType() == 2) {
            creatorBadge.draw(canvas);// 创建者勋章图标
        } else if (nodeInfo.getSenderPersonLogoCoverType() == 3) {
            managerBadge.draw(canvas);// 管理员勋章图标
        }
        CusPersonLogoView.drawStableFriendLogo(context, canvas, nodeInfo.getSender(), ScreenUtil.dp2px(context, 22));
        canvas.restore();

        // 绘制动作文本
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Advances past the first avatar: 22dp of avatar plus a 4dp gap.
        drawX += ScreenUtil.dp2px(context, 22) + ScreenUtil.dp2px(context, 4);

        canvas.save();
        // The text baseline sits below the first row's middle by the height
        // StringUtil.getTextHeight returns for these font metrics.
        canvas.translate(drawX, 0 + logoCenterY() + StringUtil.getTextHeight(fontMetrics));
        canvas.drawText(nodeInfo.getActionStr(), 0, 0, textPaint);
        canvas.restore();

        // The receiver avatar, first-row content and tail icon are drawn only when a receiver
        // exists. The second content row below is drawn regardless.
        if (nodeInfo.getReceiver() != null) {
            // 绘制头像2
            drawX += textPaint.measureText(nodeInfo.getActionStr()) + ScreenUtil.dp2px(context, 4);
            canvas.save();
            canvas.translate(drawX, 0 + ScreenUtil.dp2px(context, 4));
            CusPersonLogoView.drawCoverStub(context, canvas, nodeInfo.getReceiver(), ScreenUtil.dp2px(context, 22));
            if (receiverLogoDrawable != null) {
                receiverLogoDrawable.draw(canvas);
            }
            if (nodeInfo.getReceiverPersonLogoCoverType() == 2) {
                creatorBadge.draw(canvas);// 创建者勋章图标
            } else if (nodeInfo.getReceiverPersonLogoCoverType() == 3) {
                managerBadge.draw(canvas);// 管理员勋章图标
            }
            CusPersonLogoView.drawStableFriendLogo(context, canvas, nodeInfo.getReceiver(), ScreenUtil.dp2px(context, 22));
            canvas.restore();

            // 绘制文本
            if (!nodeInfo.getContentStr().isEmpty()) {
                // When the content was split, only line1 goes on the first row; otherwise the
                // whole content string goes there.
                String content = (!nodeInfo.getContentLine1().isEmpty() ? nodeInfo.getContentLine1() : nodeInfo.getContentStr());
                drawX += ScreenUtil.dp2px(context, 22) + ScreenUtil.dp2px(context, 4);
                canvas.save();
                canvas.translate(drawX, 0 + logoCenterY() + StringUtil.getTextHeight(fontMetrics));
                canvas.drawText(content, 0, 0, textPaint);
                canvas.restore();
            }

            // 绘制尾部图标（如果有）
            if (nodeInfo.getTailIconResIdAfterContentStr() != 0) {
                Drawable tailIconShownAfterContent = ColorUtil.getDrawable(BaseApplication.getInstance(), nodeInfo.getTailIconResIdAfterContentStr());
                tailIconShownAfterContent.setBounds(0, 0, ScreenUtil.dp2px(BaseApplication.getInstance(), 21),
                        ScreenUtil.dp2px(BaseApplication.getInstance(), 21));

                // The advance falls back to the full content width when line1 is empty.
                drawX += textPaint.measureText(!TextUtils.isEmpty(nodeInfo.getContentLine1()) ? nodeInfo.getContentLine1() : nodeInfo.getContentStr()) + ScreenUtil.dp2px(context, 4);
                canvas.save();
                // The tail icon is centred in the full bitmap height using its intrinsic height.
                // Its x advances by the width of the content drawn on the first row.
                canvas.translate(drawX, 0 + ((bitmapHeight - tailIconShownAfterContent.getIntrinsicHeight()) / 2));
                tailIconShownAfterContent.draw(canvas);
                canvas.restore();
            }
        }

        // The second row starts again at the 4dp left padding, below the first row.
        if (!TextUtils.isEmpty(nodeInfo.getContentLine2())) {
            // 绘制第二行文本
            drawX = 0 + ScreenUtil.dp2px(context, 4);
            canvas.save();
            canvas.translate(drawX, line2Offset() + StringUtil.getTextHeight(fontMetrics));
            canvas.drawText(nodeInfo.getContentLine2(), 0, 0, textPaint);
            canvas.restore();
        }
    }

    public DanmakuNodeInfo getNodeInfo() {
        return nodeInfo;
    }

    /**
     * Sends the card back to its start: the next draw re-renders the bitmap, restarts the fade-in
     * and moves from initialY again.
     */
    public void reset() {
        y = initialY;
        startTime = 0;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getWidth() {
        // The reported width adds 20 px of margin beyond the bitmap.
        return (int) this.bitmapWidth + 20;
    }

    @Override
    public int getHeight() {
        return (int) this.bitmapHeight;
    }

    /**
     * Collision only compares vertical positions: it returns true when the other card's bottom
     * edge lies below a point 20 px above this card's top. Horizontal position is ignored.
     */
    @Override
    public boolean collidesWith(Danmaku other) {
        // 不需要检测x边界
        return other.getY() + other.getHeight() > this.getY() - 20;
    }

    /**
     * True once the bottom edge has passed above zero, that is when y < -height.
     */
    @Override
    public boolean isOutOfScreen() {
        // 完全移出屏幕顶部
        return this.y < 0 && Math.abs(this.y) > this.getHeight();
    }

    /**
     * A frame draws the bitmap at the current y and then computes y for the next frame, so the
     * first frame uses initialY.
     */
    @Override
    public void draw(Canvas canvas) {
        loadLogos();

        // Until both avatars are ready, nothing is drawn and the clock does not start.
        if (senderReady == 0 || receiverReady == 0) {
            return;
        }

        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            renderBitmap();
        }
        long elapsed = System.currentTimeMillis() - startTime;

        // 前300毫秒淡入，最后300毫秒淡出
        int alpha = (int) (Math.min(1.0f, elapsed / 300.0f) * 255);
        // Fade-in example: elapsed 150 ms gives 0.5 × 255 = 127.
        bitmapPaint.setAlpha(alpha);
        // In the last 300 ms the fade-out value replaces the fade-in one and is clamped at 0 after
        // the duration ends. Example: duration 6300 and elapsed 6150 give 150/300 × 255 = 127.
        if (elapsed >= duration - 300) {
            alpha = (int) (Math.max(0.0f, (duration - elapsed) / 300.0f) * 255);
            bitmapPaint.setAlpha(alpha);
        }

        canvas.save();
        // Translating by maxWidth − bitmapWidth right-aligns the card within the available width.
        canvas.translate(maxWidth - bitmapWidth, y);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.restore();

        // 更新位移
        float progress = (float) elapsed / (float) duration;
        // y goes linearly from travelDistance at progress 0 to 0 at progress 1, then turns
        // negative. isOutOfScreen becomes true only after progress passes 1 +
        // height/travelDistance.
        y = (int) (travelDistance * (1 - progress));
    }

    /**
     * The y set here holds for only one drawn frame, because draw recomputes y from elapsed time
     * after drawing.
     */
    @Override
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
