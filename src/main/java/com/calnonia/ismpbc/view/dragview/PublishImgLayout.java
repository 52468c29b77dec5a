/*
 * Lays out a list of image paths as a vertical stack of rows that hold one, two or three images
 * each, and lets the user long-press an image and drag it to a new place. layoutImages builds the
 * starting rows from the image count. onLayout places each child from the left, top, width and
 * height stored on it, while rowList keeps each row's top, bottom and image count for hit-testing
 * and measuring. While dragging, each move re-centres the picked image under the finger, asks
 * getDropTarget for a drop index plus the case fields (moveState, targetRow, targetLine), and lets
 * updateViewStates show a preview. On release dropView hands the drop to setTopView,
 * setBottomView, setNewRow or setNewLine, which rewrite row, column, position and size on the
 * affected views, reorder imageViews with moveViewTo, rebuild rowList, and then re-add the
 * children in list order. During a drag it can also scroll an attached PublishScrollView when the
 * finger nears the top or bottom of the screen.
 */
package com.calnonia.ismpbc.view.dragview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;

import app.config.ServerUrls;

import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import com.calnonia.util.ToastUtil;

/**
 * Suppresses the lint check for direct calls to layout callbacks, because dropView and onTouch
 * call onLayout themselves to reposition children at once instead of waiting for a layout pass.
 */
@SuppressLint("WrongCall")
public class PublishImgLayout extends ViewGroup implements View.OnTouchListener, View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Image being dragged. onLongClick takes it from imageViews and every ACTION_UP clears it.
     * updateViewStates compares views against it by identity, so it is reset rather than shifted
     * with the others.
     */
    private PublishImageView dragView;

    /**
     * Height of the image stack, taken from the last row's bottom in onMeasure; getDropTarget
     * treats any y within edgeSpace of this value as a drop at the end of the list.
     */
    private int listHeight;
    /**
     * Extra pixels added to both auto-scroll limits in onTouch, set through setBarHeight; it stays
     * zero until set.
     */
    private int barHeight;

    /**
     * Optional enclosing scroll view. During a drag it is told to stop intercepting touches, and
     * it is scrolled in 120 px steps when the finger nears a screen edge; the listener installed
     * in setParentScrollView keeps scrollY current.
     */
    private PublishScrollView parentScrollView;

    //第几个存储对象被拖动，-1表示都不被拖动
    private int dragPosition = -1;

    /**
     * Latest touch point in this view's coordinates. It is refreshed on ACTION_DOWN and again at
     * the end of every ACTION_MOVE, so long press and click hit-test the finger's current spot,
     * and onTouch measures each move from the previous event.
     */
    private int touchDownX = -1;
    private int touchDownY = -1;

    /**
     * Index in imageViews where the dragged image will land. It keeps the last valid getDropTarget
     * result during the drag, because a later -1 does not overwrite it, and it goes back to -1 on
     * release.
     */
    private int targetPosition = -1;
    /**
     * Set true on each press and false once a move without a drag exceeds two pixels. onClick and
     * onLongClick both check it, so a scroll gesture is neither reported as a click nor turned
     * into a drag.
     */
    private boolean clickEnabled = true;

    /**
     * Length in milliseconds of the fade to half opacity applied in animateDragView.
     */
    private int animDuration = 150;

    /**
     * Paths handed to setDataList; layoutImages creates one view per entry, in order, and picks
     * the row pattern from the list size.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * One view per image in display order. After a drop the children are removed and re-added in
     * this order, so a view's child index equals its index here, which getChildDrawingOrder relies
     * on through dragPosition.
     */
    private ArrayList<PublishImageView> imageViews = new ArrayList<>();
    /**
     * One entry per visual row with its top, bottom and image count. It is rebuilt after every
     * drop and read by getDropTarget, onMeasure and the row rebuild loops, each of which stacks a
     * row below the previous entry.
     */
    private ArrayList<RowInfo> rowList = new ArrayList<>();

    /**
     * Half-width in pixels of every hit band in getDropTarget (list top and bottom, row borders,
     * column seams) and the unit for the auto-scroll zones in onTouch; setSpace changes it.
     */
    private int edgeSpace = 50;

    /**
     * Horizontal gap between images in a row: a two-image row gives each (maxWidth - widthSpace) /
     * 2 and a three-image row gives each (maxWidth - 2 * widthSpace) / 3.
     */
    private int widthSpace = 5;

    /**
     * Vertical gap between rows; every row's top is the previous row's bottom plus this value.
     */
    private int heightSpace = 5;


    /**
     * Full row width, the screen width unless setMaxWidth changes it. Every image width and left
     * edge is derived from it: at 1080 with a 5 px gap a single image is 1080 wide, a pair 537
     * each with the right one at 542, a triple 356 each at lefts 0, 361 and 722.
     */
    private int maxWidth;
    /**
     * Screen height, compared with contentHeight and with the raw touch y to decide when to scroll
     * the parent down.
     */
    private int screenHeight;
    /**
     * Sum of viewTopHeight, listHeight and tabHeight, refreshed in onMeasure; scrolling down
     * during a drag only happens when it exceeds screenHeight.
     */
    private int contentHeight;

    /**
     * Height reserved above the list, 75 dp by default. It counts toward contentHeight, and upward
     * auto-scroll only starts once scrollY has passed it.
     */
    private int viewTopHeight;

    /**
     * Height of the band below the list, 65 dp by default. It counts toward contentHeight and
     * widens the zone at the top of the screen that triggers upward scrolling.
     */
    private int tabHeight;

    /**
     * Value -1 means the drop changes nothing. getDropTarget writes it, and both updateViewStates
     * and dropView switch on it.
     */
    private int moveState = -1;    //0 顶部插入；1底部插入；2同列行间插入；3同行列间插入

    /**
     * Row index from getDropTarget, -1 for top and bottom drops; setNewLine may add one to it for
     * a right-edge seam below the dragged image's row.
     */
    private int targetRow = -1;    //行插入的
    /**
     * Seam index from 0 up to the row's image count, -1 when no seam applies; setNewLine resets 3
     * to 0 while handling a downward move.
     */
    private int targetLine = -1;    //列插入的

    /**
     * Image count of the row under the finger, saved by getDropTarget to size the seam bands.
     */
    private int targetRowSum = 0;

    /**
     * Parent scroll offset reported by the listener from setParentScrollView. The posted scroll
     * tasks read it when they run, so each step moves 120 px from the latest reported offset.
     */
    private int scrollY = 0;

    /**
     * Copied onto every view that layoutImages creates, so it must be set before setDataList to
     * take effect.
     */
    private boolean needImgCache = true;

    /**
     * Caller's listener from the overridden setOnClickListener, kept apart because this object
     * stays registered as the real click listener.
     */
    private View.OnClickListener userClickListener;
    /**
     * Receives, on click, the position of the image under the last touch point.
     */
    private AdapterView.OnItemClickListener userItemClickListener;

    public PublishImgLayout(Context context) {
        // Delegates with no attributes; the context must still be an Activity because the
        // three-argument constructor casts it.
        this(context, null);
    }

    public PublishImgLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PublishImgLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registers this object as touch, click and long-press listener first, so dragging works
        // as soon as the view exists.
        initListeners();
        //启动ViewGroup的子视图排序功能。
        setChildrenDrawingOrderEnabled(true);
        // Casts the context to Activity to read the screen size, so a non-Activity context throws
        // ClassCastException here. The width becomes maxWidth and the height feeds the auto-scroll
        // checks.
        maxWidth = RecyclerViewUtil.getScreenWidth((Activity) context);
        screenHeight = RecyclerViewUtil.getScreenHeight((Activity) context);

        // Defaults for the areas above and below the list, converted from dp so they scale with
        // screen density; setViewTopHeight and setTabHeight replace them.
        viewTopHeight = ScreenUtil.dp2px(context, 75f);
        tabHeight = ScreenUtil.dp2px(context, 65f);

    }

    /**
     * 2张图片的布局
     *
     * @param targetView  即将处理的view
     * @param itemView    一个itemView对象，可能呈现一行一个，也可能一行两个
     * @param changePosit 新添加的view用来插入现在的行
     */
    private void layoutTwoInRow(PublishImageView targetView, PublishImageView itemView, int changePosit) {

        // Turns a one-image row into a pair when the dragged image joins it from below. Since
        // every height here is width / rate, the rate is width over height, and both images take
        // the height from the larger rate, which is the smaller height. Example: half width 537
        // with rates 1.5 and 0.75 gives both a height of 358.
        float[] two = new float[2];
        two[0] = targetView.getRate();
        two[1] = itemView.getRate();
        // After sorting, two[1] holds the larger rate.
        Arrays.sort(two);

        itemView.setMaxRate(two[1]);
        itemView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / two[1]));
        itemView.setImgWidth((maxWidth - widthSpace) / 2);
        itemView.setRowSum(2);

        targetView.setMaxRate(two[1]);
        targetView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / two[1]));
        targetView.setImgWidth((maxWidth - widthSpace) / 2);
        targetView.setRowSum(2);

        // changePosit is the target seam from getDropTarget: 0 puts the dragged image on the left
        // and the existing one on the right, 1 does the opposite.
        if (changePosit == 0) {
            itemView.setLine(1);
            // The existing image moves right in the list, so its position rises by one only when
            // it lies between the drop index and the dragged image's old position, the range that
            // shifts when an image moves earlier.
            if (itemView.getPosition() < targetView.getPosition() && itemView.getPosition() >= targetPosition) {
                itemView.setPosition(itemView.getPosition() + 1);
            }
            // Right column left edge is half width plus the gap, 542 for a 1080 row with a 5 px
            // gap.
            itemView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
            targetView.setImgLeft(0);
            targetView.setLine(0);
        } else if (changePosit == 1) { //changePosit即targetView的line = 1
            itemView.setLine(0);
            itemView.setImgLeft(0);
            targetView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
            targetView.setLine(1);
        }
    }

    /**
     * 3张图片的布局
     *
     * @param targetView  即将处理的view
     * @param itemView    一个itemView对象，可能呈现一行一个，也可能一行两个
     * @param changePosit 新添加的view用来插入现在的行
     */
    private void layoutThreeInRow(PublishImageView targetView, PublishImageView itemView, int changePosit) {

        // Turns a pair into a triple when the dragged image joins it from below. setNewLine calls
        // it for the pair's left image and then its right image, in list order. The first call
        // sets third widths and columns. The second computes the shared height from the largest of
        // three rates using the dragged image's width set by the first call, so the two calls must
        // come in that order.
        if (itemView.getLine() == 0) {
            itemView.setImgWidth((maxWidth - widthSpace * 2) / 3);
            targetView.setImgWidth((maxWidth - widthSpace * 2) / 3);
            targetView.setRowSum(3);
            // changePosit 0 puts the dragged image first, 1 between the two, 2 last; the left
            // image of the pair moves to the middle only for 0.
            if (changePosit == 0) {
                itemView.setLine(1);
                //这里itemView的位置由于它同行前方新添加了view，所以在现在的基础上后移一位
                itemView.setPosition(itemView.getPosition() + 1);
                // Middle column left edge is one third width plus one gap, 361 when the row is
                // 1080 wide with 5 px gaps.
                itemView.setImgLeft((maxWidth - widthSpace * 2) / 3 + widthSpace);
                targetView.setImgLeft(0);
                targetView.setLine(0);
            } else if (changePosit == 1) {
                itemView.setLine(0);
                itemView.setImgLeft(0);
                targetView.setLine(1);
                targetView.setImgLeft((maxWidth - widthSpace * 2) / 3 + widthSpace);
            } else if (changePosit == 2) {
                itemView.setLine(0);
                itemView.setImgLeft(0);
                targetView.setLine(2);
                // Right column left edge is two third widths plus two gaps, 722 in the same
                // example.
                targetView.setImgLeft((maxWidth - widthSpace * 2) / 3 * 2 + widthSpace * 2);
            }
        } else if (itemView.getLine() == 1) {
            //同一行的前一个对象
            PublishImageView lastView = imageViews.get(itemView.getPosition() - 1);

            // The pair's left image is still at the index just before this one, because imageViews
            // is reordered only after setNewLine's walk. All three images take the height for the
            // largest rate, for example width 356 with rates 1.0, 1.5 and 0.8 gives 237.
            float[] two = new float[3];
            two[0] = targetView.getRate();
            two[1] = lastView.getRate();
            two[2] = itemView.getRate();
            Arrays.sort(two);

            lastView.setMaxRate(two[2]);
            targetView.setMaxRate(two[2]);
            itemView.setMaxRate(two[2]);

            // The height uses the dragged image's width, which the earlier call for the left image
            // already set to a third.
            lastView.setImgHeight((int) (targetView.getImgWidth() / two[2]));
            targetView.setImgHeight((int) (targetView.getImgWidth() / two[2]));
            itemView.setImgHeight((int) (targetView.getImgWidth() / two[2]));
            itemView.setImgWidth((maxWidth - widthSpace * 2) / 3);

            itemView.setRowSum(3);
            lastView.setRowSum(3);
            // For seams 0 and 1 the pair's right image ends in the last column; for seam 2 it
            // stays in the middle and the dragged image takes the last column.
            if (changePosit == 0) {
                itemView.setLine(2);
                //这里itemView的位置由于它前方新添加了view，所以在现在的基础上后移一位
                if (itemView.getPosition() <= targetView.getPosition() && itemView.getPosition() >= targetPosition) {
                    itemView.setPosition(itemView.getPosition() + 1);
                }
                itemView.setImgLeft((maxWidth - widthSpace * 2) / 3 * 2 + widthSpace * 2);
            } else if (changePosit == 1) {
                itemView.setLine(2);
                //这里itemView的位置由于它前方新添加了view，所以在现在的基础上后移一位
                if (itemView.getPosition() <= targetView.getPosition() && itemView.getPosition() >= targetPosition) {
                    itemView.setPosition(itemView.getPosition() + 1);
                }
                itemView.setImgLeft((maxWidth - widthSpace * 2) / 3 * 2 + widthSpace * 2);
            } else if (changePosit == 2) {
                itemView.setLine(1);
                itemView.setImgLeft((maxWidth - widthSpace * 2) / 3 + widthSpace);
            }
        }
    }

    /**
     * 计算平衡2列样式的布局
     *
     * @param targetView 即将处理的view
     * @param tempViewA  该行左侧的view
     * @param tempViewB  该行右侧的view
     */
    private void rebalancePair(PublishImageView targetView, PublishImageView tempViewA, PublishImageView tempViewB) {
        // Makes tempViewA the left and tempViewB the right half of a two-image row with a shared
        // height from the larger rate. setNewLine uses it when an image carried out of a full row
        // joins a single image; targetView only bounds the position shift.
        float[] two = new float[2];
        two[0] = tempViewA.getRate();
        two[1] = tempViewB.getRate();
        Arrays.sort(two);

        tempViewB.setMaxRate(two[1]);
        tempViewB.setImgHeight((int) ((maxWidth - widthSpace) / 2 / two[1]));
        tempViewB.setImgWidth((maxWidth - widthSpace) / 2);
        tempViewB.setRowSum(2);

        tempViewA.setMaxRate(two[1]);
        tempViewA.setImgHeight((int) ((maxWidth - widthSpace) / 2 / two[1]));
        tempViewA.setImgWidth((maxWidth - widthSpace) / 2);
        tempViewA.setRowSum(2);
        tempViewB.setLine(1);
        // Same shift window as in layoutTwoInRow, from the drop index up to the dragged image's
        // old position, both ends included.
        if (tempViewB.getPosition() <= targetView.getPosition() && tempViewB.getPosition() >= targetPosition) {
            tempViewB.setPosition(tempViewB.getPosition() + 1);
        }
        tempViewB.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
        tempViewA.setImgLeft(0);
        tempViewA.setLine(0);
    }

    /**
     * 计算平衡三列样式的布局
     *
     * @param targetView 即将处理的view
     * @param tempViewA  该行第一个view
     * @param tempViewB  该行第二个view，可为空
     * @param tempViewC  当前处理的view
     * @return 该行第二个view
     */
    private PublishImageView rebalanceTriple(PublishImageView targetView, PublishImageView tempViewA, PublishImageView tempViewB, PublishImageView tempViewC) {
        // Builds a three-image row over two calls while setNewLine walks the list. On the row's
        // first image (tempViewC in column 0) it narrows tempViewA and the other image to thirds
        // and puts the other in the middle. On the next image (column 1) it sorts the three rates,
        // sets the shared height from tempViewA's width and places tempViewC last. If tempViewB is
        // null on the first call, tempViewC itself becomes the middle image.
        if (tempViewC.getLine() == 0) {    //左侧
            if (tempViewB == null) {
                tempViewB = tempViewC;
            }
            tempViewB.setImgWidth((maxWidth - widthSpace * 2) / 3);
            tempViewA.setImgWidth((maxWidth - widthSpace * 2) / 3);
            tempViewA.setRowSum(3);
            tempViewB.setLine(1);
            if (tempViewB.getPosition() <= targetView.getPosition() && tempViewB.getPosition() >= targetPosition) {
                tempViewB.setPosition(tempViewB.getPosition() + 1);
            }
            tempViewB.setImgLeft((maxWidth - widthSpace * 2) / 3 + widthSpace);
            tempViewA.setImgLeft(0);
            tempViewA.setLine(0);
        } else if (tempViewC.getLine() == 1) {
            float[] two = new float[3];
            // Without the middle image from the earlier call nothing is changed, and tempViewB,
            // still null, is returned.
            if (tempViewB != null) {
                two[0] = tempViewA.getRate();
                two[1] = tempViewB.getRate();
                two[2] = tempViewC.getRate();
                Arrays.sort(two);

                tempViewB.setMaxRate(two[2]);
                tempViewA.setMaxRate(two[2]);
                tempViewC.setMaxRate(two[2]);

                tempViewB.setImgHeight((int) (tempViewA.getImgWidth() / two[2]));
                tempViewA.setImgHeight((int) (tempViewA.getImgWidth() / two[2]));
                tempViewC.setImgHeight((int) (tempViewA.getImgWidth() / two[2]));

                tempViewC.setImgWidth((maxWidth - widthSpace * 2) / 3);

                tempViewC.setRowSum(3);
                tempViewB.setRowSum(3);
                tempViewC.setLine(2);

                if (tempViewC.getPosition() <= targetView.getPosition() && tempViewC.getPosition() >= targetPosition) {
                    tempViewC.setPosition(tempViewC.getPosition() + 1);
                }
                tempViewC.setImgLeft((maxWidth - widthSpace * 2) / 3 * 2 + widthSpace * 2);
            }
        }
        // The caller keeps this result and passes it back as tempViewB for the next image.
        return tempViewB;
    }

    /**
     * 3列样式横向插入其他行时，某行或某列数量改变的，这里修改以填补空缺
     *
     * @param targetView  即将处理的view
     * @param itemView    一个itemView对象，可能呈现一行一个，也可能一行两个
     * @param changePosit 新添加的view用来插入现在的行
     */
    private void relayoutThreeRow(PublishImageView targetView, PublishImageView itemView, int changePosit) {
        // Counterpart of layoutThreeInRow for drops below the dragged image's old row. Sizes and
        // columns match, but positions differ: an image that ends up after the dragged image keeps
        // its position, while one that ends up before it drops one, since the dragged image is
        // removed from an earlier index.
        if (itemView.getLine() == 0) {
            itemView.setImgWidth((maxWidth - widthSpace * 2) / 3);
            targetView.setImgWidth((maxWidth - widthSpace * 2) / 3);
            targetView.setRowSum(3);
            if (changePosit == 0) {
                itemView.setLine(1);
                itemView.setImgLeft((maxWidth - widthSpace * 2) / 3 + widthSpace);
                targetView.setImgLeft(0);
                targetView.setLine(0);
            } else if (changePosit == 1) {
                itemView.setLine(0);
                itemView.setImgLeft(0);
                targetView.setLine(1);
                itemView.setPosition(itemView.getPosition() - 1);
                targetView.setImgLeft((maxWidth - widthSpace * 2) / 3 + widthSpace);
            } else if (changePosit == 2) {
                itemView.setLine(0);
                itemView.setImgLeft(0);
                targetView.setLine(2);
                itemView.setPosition(itemView.getPosition() - 1);
                targetView.setImgLeft((maxWidth - widthSpace * 2) / 3 * 2 + widthSpace * 2);
            }
        } else if (itemView.getLine() == 1) {
            //同一行的前一个对象
            PublishImageView lastView = imageViews.get(itemView.getPosition() - 1);

            // This branch runs on the pair's right image after the left one was handled; the left
            // one is still found at the index before it because the list keeps its old order
            // during the walk.
            float[] two = new float[3];
            two[0] = targetView.getRate();
            two[1] = lastView.getRate();
            two[2] = itemView.getRate();
            Arrays.sort(two);

            lastView.setMaxRate(two[2]);
            targetView.setMaxRate(two[2]);
            itemView.setMaxRate(two[2]);

            lastView.setImgHeight((int) (targetView.getImgWidth() / two[2]));
            targetView.setImgHeight((int) (targetView.getImgWidth() / two[2]));
            itemView.setImgHeight((int) (targetView.getImgWidth() / two[2]));
            itemView.setImgWidth((maxWidth - widthSpace * 2) / 3);

            itemView.setRowSum(3);
            lastView.setRowSum(3);
            if (changePosit == 0) {
                itemView.setLine(2);
                itemView.setImgLeft((maxWidth - widthSpace * 2) / 3 * 2 + widthSpace * 2);
            } else if (changePosit == 1) {
                itemView.setLine(2);
                itemView.setImgLeft((maxWidth - widthSpace * 2) / 3 * 2 + widthSpace * 2);
            } else if (changePosit == 2) {
                itemView.setLine(1);
                // Only when the dragged image goes last does this image end up before it, so only
                // then does its position drop by one.
                itemView.setPosition(itemView.getPosition() - 1);
                itemView.setImgLeft((maxWidth - widthSpace * 2) / 3 + widthSpace);
            }
        }
    }

    /**
     * 2列样式横向插入其他行时，某行或某列数量改变的，这里修改以填补空缺
     *
     * @param targetView  即将处理的view
     * @param itemView    一个itemView对象，可能呈现一行一个，也可能一行两个
     * @param changePosit 新添加的view用来插入现在的行
     */
    private void layoutPairRowShift(PublishImageView targetView, PublishImageView itemView, int changePosit) {
        // Counterpart of layoutTwoInRow for drops below the dragged image's old row. When the
        // dragged image goes right, the existing image ends before it and loses a position. When
        // it goes left the position stays, because both the removal and the insertion lie before
        // it.
        float[] two = new float[2];
        two[0] = targetView.getRate();
        two[1] = itemView.getRate();
        Arrays.sort(two);

        itemView.setMaxRate(two[1]);
        itemView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / two[1]));
        itemView.setImgWidth((maxWidth - widthSpace) / 2);
        itemView.setRowSum(2);

        targetView.setMaxRate(two[1]);
        targetView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / two[1]));
        targetView.setImgWidth((maxWidth - widthSpace) / 2);
        targetView.setRowSum(2);

        if (changePosit == 0) {
            itemView.setLine(1);
            itemView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
            targetView.setImgLeft(0);
            targetView.setLine(0);
        } else if (changePosit == 1) {
            itemView.setLine(0);
            itemView.setImgLeft(0);
            itemView.setPosition(itemView.getPosition() - 1);
            targetView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
            targetView.setLine(1);
        }
    }

    /**
     * 找到坐标点所在的view的position，找不到返回-1
     */
    private int findViewIndexAt(int x, int y) {
        // Tests the point against each child's laid-out bounds, edges included. When bounds
        // overlap, as with the dragged image floating over another, the last match in list order
        // wins. The result is the position stored on that view.
        PublishImageView findView = null;
        for (PublishImageView view : imageViews) {
            if (x >= view.getLeft() && x <= view.getRight() && y <= view.getBottom() && y >= view.getTop()) {
                findView = view;
            }
        }
        int index = -1;
        if (findView != null) {
            index = findView.getPosition();
        }
        return index;
    }

    /**
     * 使初始化的view布局
     */
    private void layoutImages() {
        // Builds the first layout from the image count with fixed row patterns: 1 gives a
        // full-width row, any even count rows of two, 3 a full row then a pair, 5 a pair then a
        // triple, 7 two pairs then a triple, 9 three triples. Any other odd count creates no
        // views. Images in a row share the height from the largest rate, and a row enters rowList
        // only once its last image is placed.
        int imgSum = imagePaths.size();
        if (imgSum == 1) {
            PublishImageView imageView = new PublishImageView(getContext());
            imageView.setNeedImgCache(needImgCache);
            imageView.setImagePath(imagePaths.get(0));

            float rate = imageView.getRate();
            // A single image fills the width: at 1080 wide and rate 1.5 its height is 720.
            imageView.setLayoutInfo(0, 0, 1, maxWidth, (int) (maxWidth / rate), 0, 0, 0);
            imageViews.add(imageView);
            // The row spans from 0 to the image height and holds one image.
            rowList.add(new RowInfo(0, (int) (maxWidth / rate), 1));
            addView(imageView);

        } else if (imgSum % 2 == 0) {
            // Image i goes to row i / 2, the left column for even i and the right for odd i; for
            // example i = 5 is the right image of row 2.
            for (int i = 0; i < imgSum; ++i) {
                PublishImageView imageView = new PublishImageView(getContext());
                imageView.setNeedImgCache(needImgCache);
                imageView.setImagePath(imagePaths.get(i));
                float rate = imageView.getRate();
                // Both images of a pair get the same half width, 537 at a row width of 1080 with a
                // 5 px gap.
                int row = i / 2;
                int width = (maxWidth - widthSpace) / 2;

                // Only the second image of a pair settles the row: it takes the larger of the two
                // rates and rewrites the first image's height, which was only provisional.
                if ((i + 1) % 2 == 0) {
                    PublishImageView lastView = imageViews.get(i - 1);

                    int height;
                    if (rate > lastView.getRate()) {
                        height = (int) (width / rate);
                        lastView.setImgHeight(height);
                        lastView.setMaxRate(rate);
                        imageView.setMaxRate(rate);
                    } else {
                        height = (int) (width / lastView.getRate());
                        lastView.setImgHeight(height);
                        lastView.setMaxRate(lastView.getRate());
                        imageView.setMaxRate(lastView.getRate());
                    }

                    // The new row starts at the previous row's bottom plus heightSpace; the first
                    // pair starts at 0.
                    if (rowList.size() > 0 && rowList != null) {
                        int index = rowList.size() - 1;
                        rowList.add(new RowInfo(rowList.get(index).getBottom()
                                + heightSpace, rowList.get(index).getBottom() + heightSpace
                                + height, 2));

                        imageView.setLayoutInfo(row, 1, 2, width, height, width + widthSpace,
                                rowList.get(index).getBottom() + heightSpace, i);
                    } else {
                        imageView.setLayoutInfo(row, 1, 2, width, height, width + widthSpace, 0, i);
                        rowList.add(new RowInfo(0, height, 2));
                    }
                    imageViews.add(imageView);
                } else {
                    // The left image's top comes from the last finished row, because its own row
                    // is added only when the right image arrives.
                    if (rowList.size() > 0 && rowList != null) {
                        int index = rowList.size() - 1;
                        imageView.setLayoutInfo(row, 0, 2, width, (int) (width / rate), 0, rowList.get(index)
                                .getBottom() + heightSpace, i);
                    } else {
                        imageView.setLayoutInfo(0, 0, 2, width, (int) (width / rate), 0, 0, i);
                    }
                    imageViews.add(imageView);
                }
                addView(imageView);
            }
        } else if (imgSum == 3) {
            // Three images: a full-width first row, then a pair whose height comes from the larger
            // of its two rates, collected in tempArrays.
            float[] tempArrays = new float[2];
            int tempWidth = (maxWidth - widthSpace) / 2;
            for (int i = 0; i < imgSum; ++i) {
                PublishImageView tempView = new PublishImageView(getContext());
                tempView.setNeedImgCache(needImgCache);
                tempView.setImagePath(imagePaths.get(i));

                float rate = tempView.getRate();

                if (i == 0) {
                    tempView.setLayoutInfo(0, 0, 1, maxWidth, (int) (maxWidth / rate), 0, 0, i);

                    rowList.add(new RowInfo(0, (int) (maxWidth / rate), 1));
                    imageViews.add(tempView);

                } else if (i == 1) {
                    // The left pair image starts right under the full row; its height is fixed
                    // once the third image arrives.
                    tempView.setLayoutInfo(1, 0, 2, tempWidth, (int) (tempWidth / rate), 0, rowList.get(0).getBottom() + heightSpace, i);
                    imageViews.add(tempView);
                    tempArrays[0] = rate;
                } else if (i == 2) {
                    imageViews.add(tempView);
                    tempArrays[1] = rate;
                    Arrays.sort(tempArrays);
                    float rateMax = tempArrays[1];
                    int height = (int) (tempWidth / rateMax);
                    // Both pair images take the height from rateMax, for example 358 for rates 1.2
                    // and 1.5 at width 537.
                    imageViews.get(1).setImgHeight(height);
                    imageViews.get(1).setMaxRate(rateMax);
                    tempView.setMaxRate(rateMax);

                    tempView.setLayoutInfo(1, 1, 2, tempWidth, height, tempWidth + widthSpace, rowList.get(0)
                            .getBottom() + heightSpace, i);

                    rowList.add(new RowInfo(rowList.get(0).getBottom() + heightSpace, rowList
                            .get(0).getBottom()
                            + heightSpace + height, 2));
                }
                addView(tempView);
            }
        } else if (imgSum == 5) {
            // Five images: a pair in row 0 and a triple in row 1. arrays holds the pair's rates,
            // arrays_two the triple's, and i_one_height keeps the pair height for placing the
            // triple.
            int tempWidth = (maxWidth - widthSpace) / 2;
            int threeWidth = (maxWidth - widthSpace * 2) / 3;
            float[] arrays = new float[2];
            float[] arrays_two = new float[3];
            int i_one_height = 0;
            for (int i = 0; i < imgSum; ++i) {
                PublishImageView imageView = new PublishImageView(getContext());
                imageView.setNeedImgCache(needImgCache);
                imageView.setImagePath(imagePaths.get(i));

                float rate = imageView.getRate();
                if (i == 0) {
                    imageView.setLayoutInfo(0, 0, 2, tempWidth, (int) (tempWidth / rate), 0, 0, i);
                    imageViews.add(imageView);
                    arrays[0] = rate;
                } else if (i == 1) {
                    arrays[1] = rate;
                    Arrays.sort(arrays);
                    i_one_height = (int) (tempWidth / arrays[1]);

                    imageViews.get(0).setImgHeight(i_one_height);
                    imageViews.get(0).setMaxRate(arrays[1]);
                    imageView.setMaxRate(arrays[1]);

                    rowList.add(new RowInfo(0, i_one_height, 2));

                    imageView.setLayoutInfo(0, 1, 2, tempWidth, i_one_height, tempWidth + widthSpace, 0, i);
                    imageViews.add(imageView);
                } else if (i == 2) {
                    imageView.setLayoutInfo(1, 0, 3, threeWidth, (int) (threeWidth / rate), 0,
                            rowList.get(0).getBottom() + heightSpace, i);
                    imageViews.add(imageView);
                    arrays_two[0] = rate;
                } else if (i == 3) {
                    imageView.setLayoutInfo(1, 1, 3, threeWidth, (int) (threeWidth / rate), 0 + threeWidth
                                    + widthSpace,
                            rowList
                                    .get(0).getBottom() + heightSpace, i);
                    imageViews.add(imageView);
                    arrays_two[1] = rate;
                } else if (i == 4) {
                    imageViews.add(imageView);
                    arrays_two[2] = rate;
                    //排序
                    Arrays.sort(arrays_two);

                    // The triple's height uses the largest of its three rates and is written back
                    // onto the two earlier images; width 356 with rates 0.8, 1.0 and 1.5 gives
                    // 237.
                    int three_height = (int) (threeWidth / arrays_two[2]);

                    imageViews.get(2).setImgHeight(three_height);
                    imageViews.get(3).setImgHeight(three_height);
                    imageViews.get(2).setMaxRate(arrays_two[2]);
                    imageViews.get(3).setMaxRate(arrays_two[2]);
                    imageView.setMaxRate(arrays_two[2]);

                    imageView.setLayoutInfo(1, 2, 3, threeWidth, three_height,
                            0 + threeWidth
                                    + widthSpace + threeWidth
                                    + widthSpace, rowList.get(0).getBottom()
                                    + heightSpace, i);

                    // The second row starts at i_one_height + heightSpace, the same value the
                    // triple's tops were given above.
                    rowList.add(new RowInfo(i_one_height + heightSpace, i_one_height
                            + heightSpace
                            + three_height, 3));
                }
                addView(imageView);
            }
        } else if (imgSum == 7) {
            // Seven images: the first four follow the pair logic of the even case, the last three
            // form row 2.
            for (int i = 0; i < imgSum; ++i) {
                PublishImageView imageView = new PublishImageView(getContext());
                imageView.setNeedImgCache(needImgCache);
                imageView.setImagePath(imagePaths.get(i));
                float rate = imageView.getRate();
                if (i < 4) {
                    int row = i / 2;
                    int width = (maxWidth - widthSpace) / 2;
                    if ((i + 1) % 2 == 0) {
                        PublishImageView lastView = imageViews.get(i - 1);

                        int height;
                        if (rate > lastView.getRate()) {
                            height = (int) (width / rate);
                            lastView.setImgHeight(height);
                            lastView.setMaxRate(rate);
                            imageView.setMaxRate(rate);
                        } else {
                            height = (int) (width / lastView.getRate());
                            lastView.setImgHeight(height);
                            lastView.setMaxRate(lastView.getRate());
                            imageView.setMaxRate(lastView.getRate());
                        }

                        if (rowList.size() > 0 && rowList != null) {
                            int index = rowList.size() - 1;
                            rowList.add(new RowInfo(rowList.get(index).getBottom() + heightSpace,
                                    rowList.get(index).getBottom() + heightSpace + height, 2));

                            imageView.setLayoutInfo(row, 1, 2, width, height, width + widthSpace, rowList.get(index).getBottom() + heightSpace, i);
                        } else {
                            imageView.setLayoutInfo(row, 1, 2, width, height, width + widthSpace, 0, i);
                            rowList.add(new RowInfo(0, height, 2));
                        }
                        imageViews.add(imageView);
                    } else {
                        if (rowList.size() > 0 && rowList != null) {
                            int index = rowList.size() - 1;
                            imageView.setLayoutInfo(row, 0, 2, width, (int) (width / rate), 0, rowList.get(index).getBottom() + heightSpace, i);
                        } else {
                            imageView.setLayoutInfo(0, 0, 2, width, (int) (width / rate), 0, 0, i);
                        }
                        imageViews.add(imageView);
                    }
                } else {
                    // For i of 4, 5 and 6, i % 3 gives 1, 2 and 0; the local named row here holds
                    // the column slot, with 0 marking the last image of the triple.
                    int width = (maxWidth - widthSpace * 2) / 3;
                    int imgHeight = (int) (width / rate);
                    int row = i % 3;
                    // The last image of the triple sorts the rates of itself and the two before
                    // it, sets the shared height on all three and adds the row. Its top is set
                    // afterwards because it was not known when setLayoutInfo ran.
                    if (row == 0) {
                        imageView.setLayoutInfo(2, 2, 3, width, imgHeight, width + widthSpace + width + widthSpace, 0, i);
                        imageViews.add(imageView);
                        float[] rates = new float[3];
                        for (int j = 0; j < 3; ++j) {
                            rates[j] = imageViews.get(i - j).getRate();
                        }
                        Arrays.sort(rates);
                        int temp_imgs = (int) (width / rates[2]);
                        imageView.setImgHeight(temp_imgs);
                        imageViews.get(i - 1).setImgHeight(temp_imgs);
                        imageViews.get(i - 2).setImgHeight(temp_imgs);

                        imageView.setMaxRate(rates[2]);
                        imageViews.get(i - 1).setMaxRate(rates[2]);
                        imageViews.get(i - 2).setMaxRate(rates[2]);

                        int tempTop = 0;
                        if (rowList.size() > 0 && rowList != null) {
                            int index = rowList.size() - 1;
                            tempTop = rowList.get(index).getBottom() + heightSpace;
                            rowList.add(new RowInfo(rowList.get(index).getBottom() + heightSpace,
                                    rowList.get(index).getBottom() + heightSpace + temp_imgs, 3));
                        } else {
                            rowList.add(new RowInfo(0, temp_imgs, 3));
                        }
                        imageView.setImgTop(tempTop);
                    } else {
                        // Turns i % 3 of 1 and 2 into columns 0 and 1; their top is the bottom of
                        // the last finished row plus heightSpace.
                        row = row - 1;
                        int tempTop = 0;
                        if (rowList.size() > 0 && rowList != null) {
                            int index = rowList.size() - 1;
                            tempTop = rowList.get(index).getBottom() + heightSpace;
                        }

                        if (row == 0) {
                            imageView.setLayoutInfo(2, row, 3, width, imgHeight, 0, tempTop, i);
                            imageViews.add(imageView);
                        } else if (row == 1) {
                            imageView.setLayoutInfo(2, row, 3, width, imgHeight, width + widthSpace, tempTop, i);
                            imageViews.add(imageView);
                        }
                    }
                }
                addView(imageView);
            }
        } else if (imgSum == 9) {
            for (int i = 0; i < imgSum; ++i) {
                PublishImageView imageView = new PublishImageView(getContext());
                imageView.setNeedImgCache(needImgCache);
                imageView.setImagePath(imagePaths.get(i));

                // Nine images fill three triples: the row is i / 3, and (i + 1) % 3 equal to 0
                // marks the last image of a row.
                int row = i / 3;
                imageView.setRow(row);
                float rate = imageView.getRate();
                int width = (maxWidth - widthSpace * 2) / 3;
                int imgHeight = (int) (width / rate);
                int rem3 = (i + 1) % 3;

                // Closes each triple as in the seven-image case: three rates sorted, shared height
                // written to all three, row added, then the top set.
                if (rem3 == 0) {
                    imageView.setLayoutInfo(row, 2, 3, width, imgHeight, width + widthSpace + width
                            + widthSpace, 0, i);
                    imageViews.add(imageView);
                    float[] rates = new float[3];
                    for (int j = 0; j < 3; ++j) {
                        rates[j] = imageViews.get(i - j).getRate();
                    }
                    Arrays.sort(rates);
                    int temp_imgs = (int) (width / rates[2]);
                    imageView.setImgHeight(temp_imgs);
                    imageViews.get(i - 1).setImgHeight(temp_imgs);
                    imageViews.get(i - 2).setImgHeight(temp_imgs);

                    imageView.setMaxRate(rates[2]);
                    imageViews.get(i - 1).setMaxRate(rates[2]);
                    imageViews.get(i - 2).setMaxRate(rates[2]);

                    int tempTop = 0;
                    if (rowList.size() > 0 && rowList != null) {
                        int index = rowList.size() - 1;
                        tempTop = rowList.get(index).getBottom() + heightSpace;
                        rowList.add(new RowInfo(rowList.get(index).getBottom() + heightSpace,
                                rowList.get(index).getBottom() + heightSpace + temp_imgs, 3));
                    } else {
                        rowList.add(new RowInfo(0, temp_imgs, 3));
                    }
                    imageView.setImgTop(tempTop);
                } else {
                    // For the two leading images, i = 0 and 1 keep i and later ones take the
                    // remainder minus one, so i = 3 gives column 0 and i = 4 gives column 1.
                    rem3 = i < 2 ? i : rem3 - 1;
                    int tempTop = 0;
                    if (rowList.size() > 0 && rowList != null) {
                        int index = rowList.size() - 1;
                        tempTop = rowList.get(index).getBottom() + heightSpace;
                    }

                    if (rem3 == 0) {
                        imageView.setLayoutInfo(row, rem3, 3, width, imgHeight, 0, tempTop, i);
                        imageViews.add(imageView);
                    } else if (rem3 == 1) {
                        imageView.setLayoutInfo(row, rem3, 3, width, imgHeight, width + widthSpace, tempTop, i);
                        imageViews.add(imageView);
                    }
                }
                addView(imageView);
            }
        }
    }

    /**
     * 更新视图状态
     */
    private void updateViewStates() {
        // Shows the preview for the current drop case on every image except the dragged one, which
        // is reset. Each branch first undoes shifts on the direction it does not use, then
        // requests its own shift only when that shift is not already active, so repeated
        // ACTION_MOVE events do not request the same shift twice.
        if (moveState == 0) {
            // Top drop: every image except the dragged one moves down.
            for (PublishImageView view : imageViews) {
                if (view.isMovedRight()) {
                    view.resetMoveRight();
                } else if (view.isMovedLeft()) {
                    view.resetMoveLeft();
                } else if (view.isMovedUp()) {
                    view.resetMoveUp();
                }
                if (!view.isMovedDown() && view != dragView) {
                    view.moveDown();
                } else if (view == dragView) {
                    view.resetState();
                }
            }
        } else if (moveState == 1) {
            // Bottom drop: every image except the dragged one moves up.
            for (PublishImageView view : imageViews) {
                if (view.isMovedLeft()) {
                    view.resetMoveLeft();
                } else if (view.isMovedRight()) {
                    view.resetMoveRight();
                } else if (view.isMovedDown()) {
                    view.resetMoveDown();
                }
                if (!view.isMovedUp() && view != dragView) {
                    view.moveUp();
                } else if (view == dragView) {
                    view.resetState();
                }
            }
        } else if (moveState == 2) {
            // Row border drop: rows above targetRow move up and rows from targetRow on move down,
            // opening space at the border.
            if (targetRow != -1) {
                for (PublishImageView view : imageViews) {
                    if (view.isMovedRight()) {
                        view.resetMoveRight();
                    } else if (view.isMovedLeft()) {
                        view.resetMoveLeft();
                    }
                    if (view != dragView) {

                        if (view.getRow() < targetRow) {
                            if (view.isMovedDown()) {
                                view.resetMoveDown();
                            }
                            if (!view.isMovedUp()) {
                                view.moveUp();
                            }
                        } else if (view.getRow() >= targetRow) {
                            if (view.isMovedUp()) {
                                view.resetMoveUp();
                            }
                            if (!view.isMovedDown()) {
                                view.moveDown();
                            }
                        }
                    } else if (view == dragView) {
                        view.resetState();
                    }
                }
            }
        } else if (moveState == 3) {
            // Seam drop: only images in targetRow move, columns at or after targetLine to the
            // right and earlier ones to the left; other rows keep the vertical reset from the
            // start of each iteration.
            if (targetLine != -1) {
                for (PublishImageView view : imageViews) {
                    if (view.isMovedUp()) {
                        view.resetMoveUp();
                    } else if (view.isMovedDown()) {
                        view.resetMoveDown();
                    }
                    if (view != dragView) {
                        if (view.getRow() == targetRow) {
                            if (view.getLine() >= targetLine) {
                                if (view.isMovedLeft()) {
                                    view.resetMoveLeft();
                                }
                                if (!view.isMovedRight()) {
                                    view.moveRight();
                                }
                            } else if (view.getLine() < targetLine) {
                                if (view.isMovedRight()) {
                                    view.resetMoveRight();
                                }
                                if (!view.isMovedLeft()) {
                                    view.moveLeft();
                                }
                            }
                        }
                    } else if (view == dragView) {
                        view.resetState();
                    }
                }
            } else {
                // A row interior with no seam under the finger resets every other image.
                for (PublishImageView view : imageViews) {
                    if (view != dragView) {
                        view.resetState();
                    }
                }
            }
        } else {
            // moveState -1 or any other value clears all previews.
            for (PublishImageView view : imageViews) {
                if (view != dragView) {
                    view.resetState();
                }
            }
        }
    }

    /**
     * 移动存储队列的布局
     *
     * @param position 插入的位置
     */
    private void moveViewTo(int position) {
        // Moves the dragged image's entry from dragPosition to position by adjacent swaps, keeping
        // the relative order of the others, and leaves dragPosition equal to position. Example:
        // from 1 to 3 swaps 1 with 2, then 2 with 3. Nothing happens when both are already equal.
        while (dragPosition != position) {
            //position == imageViews.size()的情况元素移动的最后的位置，需要remove再add
            if (position == imageViews.size()) {
                imageViews.add(imageViews.remove(dragPosition));
                dragPosition = position;
            } else if (dragPosition < position) {
                Collections.swap(imageViews, dragPosition, dragPosition + 1);
                dragPosition++;
            } else if (dragPosition > position) {
                Collections.swap(imageViews, dragPosition, dragPosition - 1);
                dragPosition--;
            }
        }
    }

    /**
     * 将目标view移到最底部单独成一行，并调整其他view的布局
     *
     * @param targetView the newest imageView order to change
     */
    private void setBottomView(PublishImageView targetView) {
        // Makes the dragged image a full-width last row. Walking the list in its old order it
        // closes the old slot: later images lose one position, its row partners re-lay out, and if
        // it was alone every later row moves up one. The list is then reordered and rowList
        // rebuilt, which needs every row number set first.
        PublishImageView itemView;
        rowList.clear();
        //开始为所有行的布局布局
        for (int i = 0; i < imageViews.size(); ++i) {
            itemView = imageViews.get(i);
            if (itemView != targetView) {
                if (targetView.getPosition() < itemView.getPosition()) {
                    itemView.setPosition(itemView.getPosition() - 1);
                }

                // Partners of the dragged image: out of a triple the other two become a pair, out
                // of a pair the other one becomes a full-width row.
                if (itemView.getRow() == targetView.getRow()) {
                    if (targetView.getRowSum() > 2) {
                        itemView.setImgWidth((maxWidth - widthSpace) / 2);
                        itemView.setRowSum(2);

                        if (targetView.getLine() == 0) {
                            if (itemView.getLine() == 1) {
                                itemView.setImgLeft(0);
                                itemView.setLine(0);
                            } else if (itemView.getLine() == 2) {
                                itemView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
                                itemView.setLine(1);

                                // With the dragged image in column 0, the column-2 image has
                                // already lost a position, so get(position) in the unchanged list
                                // is the former middle image, now its left partner.
                                PublishImageView lastView = imageViews.get(itemView.getPosition());

                                float[] two = new float[2];
                                two[0] = lastView.getRate();
                                two[1] = itemView.getRate();
                                Arrays.sort(two);
                                // The pair height uses the larger rate and the half width just
                                // set, for example 537 / 1.5 = 358.
                                int imgHeight = (int) (itemView.getImgWidth() / two[1]);

                                lastView.setImgHeight(imgHeight);
                                lastView.setMaxRate(two[1]);

                                itemView.setImgHeight(imgHeight);
                                itemView.setMaxRate(two[1]);
                            }
                        } else if (targetView.getLine() == 1) {
                            if (itemView.getLine() == 0) {
                                itemView.setImgLeft(0);
                                itemView.setLine(0);
                            } else if (itemView.getLine() == 2) {
                                itemView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
                                itemView.setLine(1);

                                // With the dragged image in the middle, the column-2 image's
                                // position has dropped by one, so position - 1 points two slots
                                // back in the unchanged list, at the column-0 image.
                                PublishImageView lastView = imageViews.get(itemView.getPosition() - 1);

                                float[] two = new float[2];
                                two[0] = lastView.getRate();
                                two[1] = itemView.getRate();
                                Arrays.sort(two);
                                int imgHeight = (int) (itemView.getImgWidth() / two[1]);

                                lastView.setImgHeight(imgHeight);
                                lastView.setMaxRate(two[1]);

                                itemView.setImgHeight(imgHeight);
                                itemView.setMaxRate(two[1]);
                            }
                        } else if (targetView.getLine() == 2) {
                            if (itemView.getLine() == 0) {
                                itemView.setImgLeft(0);
                                itemView.setLine(0);
                            } else if (itemView.getLine() == 1) {
                                itemView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
                                itemView.setLine(1);
                                // With the dragged image last, the middle image keeps its
                                // position, so the image before it is the column-0 image.
                                PublishImageView lastView = imageViews.get(itemView.getPosition() - 1);
                                float[] two = new float[2];
                                two[0] = lastView.getRate();
                                two[1] = itemView.getRate();
                                Arrays.sort(two);
                                int imgHeight = (int) (itemView.getImgWidth() / two[1]);
                                lastView.setImgHeight(imgHeight);
                                lastView.setMaxRate(two[1]);
                                itemView.setImgHeight(imgHeight);
                                itemView.setMaxRate(two[1]);
                            }
                        }
                    } else {
                        // Left alone in the row, the partner spans the full width at its own rate.
                        int imgHeight = (int) (maxWidth / itemView.getRate());
                        itemView.setImgWidth(maxWidth);
                        itemView.setImgHeight(imgHeight);
                        itemView.setImgLeft(0);
                        itemView.setLine(0);
                        itemView.setRowSum(1);
                    }
                } else if (itemView.getPosition() >= targetView.getPosition() && targetView.getRowSum() == 1) {
                    itemView.setRow(itemView.getRow() - 1);
                }
            }
        }

        targetView.setLine(0);
        // The new row index is one past the row of the list's last entry, read before the list is
        // reordered.
        targetView.setRow(imageViews.get(imageViews.size() - 1).getRow() + 1);
        targetView.setRowSum(1);
        // The last index, matching the targetPosition that getDropTarget gives a bottom drop.
        targetView.setPosition(imageViews.size() - 1);

        targetView.setImgWidth(maxWidth);
        targetView.setImgHeight((int) (maxWidth / targetView.getRate()));
        targetView.setImgLeft(0);
        //调整存储队列中的顺序
        moveViewTo(targetPosition);

        // Rebuilds rowList in list order: a view whose row exceeds the last recorded index opens a
        // row below the previous one with that view's height and count, and other views share the
        // current row's top. This needs rows to appear in increasing order along the list without
        // gaps.
        for (PublishImageView view : imageViews) {
            int index = rowList.size();
            // The first row starts at 0.
            if (index == 0 && view.getRow() == 0) {
                RowInfo rowInfo = new RowInfo(0, view.getImgHeight(), view.getRowSum());
                view.setImgTop(0);
                rowList.add(rowInfo);
            } else if (view.getRow() > index - 1) {
                RowInfo rowInfo = new RowInfo(rowList.get(index - 1).getBottom() + heightSpace, rowList
                        .get(index - 1).getBottom()
                        + heightSpace + view.getImgHeight(), view.getRowSum());
                view.setImgTop(rowInfo.getTop());
                rowList.add(rowInfo);
            } else {
                view.setImgTop(rowList.get(index - 1).getTop());
            }
        }
    }

    /**
     * 调整当前view同行其他view的大小，同时调整同列向后view的位置
     *
     * @param targetView 调整大小的目标view
     */
    private void setNewLine(PublishImageView targetView) {
        // Handles drops on a column seam: the dragged image joins row targetRow at column
        // targetLine, its old row closes up, and rows that would exceed three images pass their
        // last image forward. First it reads the joined row's index and count (taRowInfo,
        // taRowSum) from the view at targetPosition or the one before it; then it walks imageViews
        // in old order rewriting views; finally it places the dragged image, reorders the list and
        // rebuilds rowList.
        ToastUtil.log("newLineInfo------", targetLine + "");
        int currentLine = targetView.getLine();
        int taRowInfo = 0;
        int taRowSum = 0;
        int viewRowSum = targetView.getRowSum();
        ToastUtil.log("viewRowSum------", viewRowSum + "");

        // Moving down uses the view before targetPosition when the seam is the right edge (3), or
        // when the dragged image was alone and the seam is not the left edge; otherwise the view
        // at targetPosition.
        if (targetRow > targetView.getRow()) {//下移
            if (viewRowSum == 1 && targetLine > 0 || targetLine == 3) {
                taRowInfo = imageViews.get(targetPosition - 1).getRow();
                taRowSum = imageViews.get(targetPosition - 1).getRowSum();
            } else {
                taRowInfo = imageViews.get(targetPosition).getRow();
                taRowSum = imageViews.get(targetPosition).getRowSum();
            }
        } else if (targetRow == targetView.getRow()) {
            // Within its own row, dropping on either seam next to the image changes nothing, so
            // the method returns at once; from column 0 both seams 0 and 1 border it.
            if (currentLine == 0) {
                if (targetLine == 0 || targetLine == 1) {
                    return;
                } else if (targetLine >= 2) {
                    taRowInfo = imageViews.get(targetPosition - 1).getRow();
                    taRowSum = imageViews.get(targetPosition - 1).getRowSum();
                }
            } else if (currentLine == 1) {
                if (targetLine == 1 || targetLine == 2) {
                    return;
                } else if (targetLine == 3) {
                    taRowInfo = imageViews.get(targetPosition - 1).getRow();
                    taRowSum = imageViews.get(targetPosition - 1).getRowSum();
                }
            } else if (currentLine == 2) {
                taRowInfo = imageViews.get(targetPosition).getRow();
                taRowSum = imageViews.get(targetPosition).getRowSum();
            }
        } else if (targetRow < targetView.getRow()) {//上移
            // Moving up, seams 1 and 2 mean the joined row's view sits just before the drop index;
            // seams 0 and 3 read the view at the index.
            if (targetLine == 1) {
                taRowInfo = imageViews.get(targetPosition - 1).getRow();
                taRowSum = imageViews.get(targetPosition - 1).getRowSum();
            } else if (targetLine == 2) {
                taRowInfo = imageViews.get(targetPosition - 1).getRow();
                taRowSum = imageViews.get(targetPosition - 1).getRowSum();
            } else {
                taRowInfo = imageViews.get(targetPosition).getRow();
                taRowSum = imageViews.get(targetPosition).getRowSum();
            }
        }
        // A right-edge seam below the old row shifts targetRow to the following index; the
        // downward branch then treats it as column 0, or as a new full-width row at the list end.
        if (targetRow > targetView.getRow() && targetLine == 3) {
            targetRow += 1;
        }
        ToastUtil.log("lastTaRow------", taRowInfo + "");
        ToastUtil.log("newRowInfo------", targetRow + "");

        // Walk state: lastView carries an image pushed out of a full row into the next one;
        // pairView and twoView collect what remains of the dragged image's old row; tempImg keeps
        // the middle image returned by rebalanceTriple; twoRowInfo marks, when moving down, the
        // first row with room that took a carried image; changeView3 turns true once that row has
        // been handled when moving up.
        PublishImageView itemView;
        PublishImageView lastView = null;
        PublishImageView pairView = null;
        PublishImageView tempImg = null;
        PublishImageView twoView = null;
        float[] three = new float[3];
        float[] two = new float[2];
        boolean changeView3 = false;
        // Starts at Integer.MAX_VALUE so every later row passes the check until a row with room is
        // found.
        int twoRowInfo = Integer.MAX_VALUE;

        //给其他行的布局布局
        for (int i = 0; i < imageViews.size(); ++i) {
            itemView = imageViews.get(i);
            if (itemView != targetView) {
                if (targetRow < targetView.getRow()) {//上移
                    // Right-edge seams upward leave the layout as it was; the check runs on the
                    // first non-dragged view, before any view is changed.
                    if (targetLine == 3) return;
                    if (itemView.getRow() >= taRowInfo) {
                        if (taRowSum == 3) {//上一行满三个
                            // In the full joined row the last image is pushed to column 0 of the
                            // next row and carried in lastView; the others form a triple with the
                            // dragged image through layoutThreeInRow.
                            if (itemView.getRow() == taRowInfo) {
                                if (itemView.getLine() == 2) {
                                    itemView.setPosition(itemView.getPosition() + 1);
                                    ToastUtil.log("pos======", itemView.getPosition() + "");
                                    ToastUtil.log("viewRowSum======", viewRowSum + "");
                                    // If the pushed image is the last in the list and the dragged
                                    // image was alone, no later row can take it, so it becomes a
                                    // full-width row of its own.
                                    if (itemView.getPosition() == imageViews.size() - 1 && viewRowSum == 1) {
                                        itemView.setMaxRate(itemView.getRate());
                                        itemView.setImgHeight((int) (maxWidth / itemView.getRate()));
                                        itemView.setRow(itemView.getRow() + 1);
                                        itemView.setLine(0);
                                        itemView.setImgWidth(maxWidth);
                                        itemView.setImgLeft(0);
                                        itemView.setRowSum(1);
                                    } else {
                                        itemView.setRow(itemView.getRow() + 1);
                                        itemView.setLine(0);
                                        itemView.setImgLeft(0);
                                        lastView = itemView;
                                    }
                                } else {
                                    ToastUtil.log("itemView---->", itemView.toString());
                                    layoutThreeInRow(targetView, itemView, targetLine);
                                }
                            } else if (itemView.getRow() > taRowInfo) {
                                // Later rows: leaving a single-image row moves rows after it up
                                // one, and leaving a shared row lowers that row's count by one.
                                if (viewRowSum == 1 && itemView.getRow() > targetView.getRow()) {
                                    itemView.setRow(itemView.getRow() - 1);
                                }
                                if (viewRowSum != 1 && itemView.getRow() == targetView.getRow()) {
                                    itemView.setRowSum(itemView.getRowSum() - 1);
                                }
                                ToastUtil.log("itemView", itemView.toString());
                                // The first full rows after the joined one keep passing images
                                // forward: the carried image becomes first, the first becomes
                                // middle, the middle becomes last and the last is carried on.
                                // Example: row [A B C] with carried X becomes [X A B] and C is
                                // carried.
                                if (itemView.getRowSum() == 3 && !changeView3) {
                                    ToastUtil.log("3", "333333");
                                    if (null != lastView) {
                                        three[0] = lastView.getRate();
                                        if (itemView.getLine() == 0) {
                                            three[1] = itemView.getRate();
                                            // The image after this one in the same row is read by
                                            // its position, before the list is reordered.
                                            three[2] = imageViews.get(itemView.getPosition() + 1).getRate();
                                            Arrays.sort(three);
                                            itemView.setMaxRate(three[2]);
                                            itemView.setImgHeight((int) ((maxWidth - widthSpace * 2) / 3 / three[2]));
                                            itemView.setImgWidth((maxWidth - widthSpace * 2) / 3);
                                            itemView.setLine(1);
                                            itemView.setImgLeft((maxWidth - widthSpace * 2) / 3 + widthSpace);

                                            lastView.setMaxRate(three[2]);
                                            lastView.setImgHeight((int) ((maxWidth - widthSpace * 2) / 3 / three[2]));
                                            lastView.setImgWidth((maxWidth - widthSpace * 2) / 3);
                                            lastView.setRowSum(3);
                                        } else if (itemView.getLine() == 1) {
                                            itemView.setMaxRate(three[2]);
                                            itemView.setLine(2);
                                            itemView.setImgHeight((int) ((maxWidth - widthSpace * 2) / 3 / three[2]));
                                            itemView.setImgWidth((maxWidth - widthSpace * 2) / 3);
                                            itemView.setImgLeft((maxWidth - widthSpace * 2) / 3 * 2 + widthSpace * 2);
                                        } else if (itemView.getLine() == 2) {
                                            itemView.setRow(itemView.getRow() + 1);
                                            itemView.setLine(0);
                                            itemView.setImgLeft(0);
                                            lastView = itemView;
                                        }
                                    }

                                    if (itemView.getPosition() < targetView.getPosition() && itemView.getPosition() >= targetPosition) {
                                        itemView.setPosition(itemView.getPosition() + 1);
                                    }

                                    // A carried image that reached the end of the list becomes a
                                    // full-width row.
                                    if (lastView != null && lastView.getPosition() == imageViews.size() - 1) {
                                        lastView.setMaxRate(itemView.getRate());
                                        lastView.setImgHeight((int) (maxWidth / itemView.getRate()));
                                        lastView.setImgWidth(maxWidth);
                                        lastView.setRowSum(1);
                                    }
                                } else {
                                    // Row reached by the carried image, or with nothing carried:
                                    // its count rises by one and it is rebalanced with the carried
                                    // image as its new first member.
                                    if (lastView == null || itemView.getRow() <= lastView.getRow()) {
                                        itemView.setRowSum(itemView.getRowSum() + 1);
                                        ToastUtil.log("小于3的行", "小于3的行");
                                        ToastUtil.log("isTwo----", true + "");
                                        ToastUtil.log("itemView.getRow()", itemView.getRow() + "");
                                        ToastUtil.log("view.getRow()", targetView.getRow() + "");
                                        // Images of the dragged image's old row close the gap it
                                        // leaves: any column after the old one moves one to the
                                        // left.
                                        if (viewRowSum != 1) {
                                            if (itemView.getRow() == targetView.getRow()) {
                                                if (currentLine != 2) {
                                                    if (currentLine == 1 && itemView.getLine() == 2) {
                                                        itemView.setLine(itemView.getLine() - 1);
                                                    } else if (currentLine == 0) {
                                                        itemView.setLine(itemView.getLine() - 1);
                                                    }
                                                }
                                                ToastUtil.log("line", itemView.getLine() + "");
                                            } else {
                                                itemView.getRow();
                                                lastView.getRow();
                                            }
                                        }
                                        // Rebalances the row that absorbs the image: a count of 2
                                        // makes a pair, a count of 3 goes through rebalanceTriple
                                        // over two images, and the first of those calls keeps the
                                        // returned middle image and skips the rest of the
                                        // iteration with continue.
                                        if (viewRowSum > 1 && itemView.getRow() == targetView.getRow() && lastView != null) {
                                            if (viewRowSum == 2) {
                                                rebalancePair(targetView, lastView, itemView);
                                            } else {
                                                if (tempImg == null) {
                                                    tempImg = rebalanceTriple(targetView, lastView, null, itemView);
                                                    changeView3 = true;
                                                    continue;
                                                }
                                                rebalanceTriple(targetView, lastView, tempImg, itemView);
                                            }
                                        } else if (lastView != null) {
                                            ToastUtil.log("itemView.getRowSum()", itemView.getRowSum() + "");
                                            if (itemView.getRowSum() == 2) {
                                                ToastUtil.log("changeView3", "changeView3");
                                                rebalancePair(targetView, lastView, itemView);
                                            } else if (itemView.getRowSum() == 3) {
                                                ToastUtil.log("changeView4", "changeView4");
                                                if (tempImg == null) {
                                                    tempImg = rebalanceTriple(targetView, lastView, null, itemView);
                                                    changeView3 = true;
                                                    continue;
                                                }
                                                rebalanceTriple(targetView, lastView, tempImg, itemView);
                                            }
                                        }
                                    } else {
                                        ToastUtil.log("不变的行", "不变的行");
                                        ToastUtil.log("lastView.getRow()", lastView.getRow() + "");
                                        // The dragged image's old row lying after the absorbing
                                        // row: from two images the remaining one becomes full
                                        // width, from three the remaining two become a pair, the
                                        // first waiting in twoView until the second arrives.
                                        if (lastView.getRow() < targetView.getRow() && itemView.getRow() == targetView.getRow()) {
                                            if (itemView.getPosition() <= targetView.getPosition() && itemView.getPosition() >= targetPosition) {
                                                itemView.setPosition(itemView.getPosition() + 1);
                                            }
                                            if (viewRowSum == 2) {
                                                itemView.setMaxRate(itemView.getRate());
                                                itemView.setImgHeight((int) (maxWidth / itemView.getRate()));
                                                itemView.setLine(0);
                                                itemView.setImgWidth(maxWidth);
                                                itemView.setImgLeft(0);
                                                itemView.setRowSum(1);
                                            } else if (viewRowSum == 3) {
                                                if (twoView == null) {
                                                    itemView.setLine(0);
                                                    itemView.setRowSum(2);
                                                    itemView.setImgLeft(0);
                                                    itemView.setImgWidth((maxWidth - widthSpace) / 2);
                                                    twoView = itemView;
                                                    changeView3 = true;
                                                    continue;
                                                }
                                                itemView.setImgWidth((maxWidth - widthSpace) / 2);
                                                itemView.setLine(1);
                                                itemView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
                                                itemView.setRowSum(2);
                                                // The pair shares the height from the larger of its
                                                // two rates.
                                                if (twoView.getRate() > itemView.getRate()) {
                                                    itemView.setMaxRate(twoView.getRate());
                                                    twoView.setMaxRate(twoView.getRate());
                                                    twoView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / twoView.getRate()));
                                                    itemView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / twoView.getRate()));
                                                } else {
                                                    itemView.setMaxRate(itemView.getRate());
                                                    twoView.setMaxRate(itemView.getRate());
                                                    twoView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / itemView.getRate()));
                                                    itemView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / itemView.getRate()));
                                                }
                                            }
                                        }
                                    }
                                    // After a row with room has been reached, later full rows stop
                                    // passing images forward.
                                    changeView3 = true;
                                }
                            }
                        } else if (itemView.getRow() == taRowInfo) {
                            ToastUtil.log("newLineInfo------", "**2**");
                            if (itemView.getRowSum() == 1) {
                                layoutTwoInRow(targetView, itemView, targetLine);
                            } else if (itemView.getRowSum() == 2) {
                                layoutThreeInRow(targetView, itemView, targetLine);
                            }
                        } else {
                            // Rows after the joined one: positions between the drop index and the
                            // old slot move up one; a single-image old row removes a row, a shared
                            // old row loses a member.
                            if (itemView.getPosition() < targetView.getPosition() && itemView.getPosition() >= targetPosition) {
                                itemView.setPosition(itemView.getPosition() + 1);
                            }
                            if (itemView.getRow() > targetView.getRow() && viewRowSum == 1) {
                                itemView.setRow(itemView.getRow() - 1);
                            } else if (viewRowSum > 1 && itemView.getRow() == targetView.getRow()) {
                                // Old pair: the remaining image fills the row at its own rate.
                                if (itemView.getRowSum() == 2) {
                                    itemView.setMaxRate(itemView.getRate());
                                    itemView.setImgHeight((int) (maxWidth / itemView.getRate()));
                                    itemView.setLine(0);
                                    itemView.setImgWidth(maxWidth);
                                    itemView.setImgLeft(0);
                                    itemView.setRowSum(1);
                                } else if (itemView.getRowSum() == 3) {
                                    if (pairView == null) {
                                        itemView.setImgWidth((maxWidth - widthSpace) / 2);
                                        pairView = itemView;
                                    } else {
                                        two[0] = pairView.getRate();
                                        two[1] = itemView.getRate();
                                        Arrays.sort(two);
                                        itemView.setMaxRate(two[1]);
                                        itemView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / two[1]));
                                        itemView.setImgWidth((maxWidth - widthSpace) / 2);
                                        itemView.setRowSum(2);
                                        itemView.setLine(1);
                                        itemView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);

                                        pairView.setMaxRate(two[1]);
                                        pairView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / two[1]));
                                        pairView.setRowSum(2);
                                        pairView.setLine(0);
                                        pairView.setImgLeft(0);
                                    }
                                }
                            }
                        }
                    }
                } else if (targetRow > targetView.getRow()) {
                    ToastUtil.log("下移", "下移");
                    // Right-edge seam below: at the list end the dragged image becomes a
                    // full-width row at its own rate; targetLine is then set to 0 for the rest of
                    // the walk.
                    if (targetLine == 3) {
                        if (targetPosition == imageViews.size()) {
                            taRowSum = imageViews.get(targetPosition - 1).getRowSum();
                            targetView.setMaxRate(targetView.getRate());
                            targetView.setImgHeight((int) (maxWidth / targetView.getRate()));
                            targetView.setLine(0);
                            targetView.setImgWidth(maxWidth);
                            targetView.setImgLeft(0);
                            targetView.setRowSum(1);
                        }
                        targetLine = 0;
                    }
                    // The dragged image's old row closes up: the first remaining image is made
                    // full width and kept in pairView, and a second one turns the two into a pair.
                    if (itemView.getRow() == targetView.getRow()) {
                        if (itemView.getPosition() > targetView.getPosition()) {
                            itemView.setPosition(itemView.getPosition() - 1);
                        }
                        if (pairView == null) {
                            itemView.setMaxRate(itemView.getRate());
                            itemView.setImgWidth(maxWidth);
                            itemView.setImgHeight((int) (maxWidth / itemView.getRate()));
                            itemView.setRowSum(itemView.getRowSum() - 1);
                            itemView.setLine(0);
                            itemView.setImgLeft(0);
                            pairView = itemView;
                        } else {
                            two[0] = pairView.getRate();
                            two[1] = itemView.getRate();
                            Arrays.sort(two);
                            itemView.setMaxRate(two[1]);
                            itemView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / two[1]));
                            itemView.setImgWidth((maxWidth - widthSpace) / 2);
                            itemView.setRowSum(2);
                            itemView.setLine(1);
                            itemView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);

                            pairView.setMaxRate(two[1]);
                            pairView.setImgWidth((maxWidth - widthSpace) / 2);
                            pairView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / two[1]));
                            pairView.setRowSum(2);
                            pairView.setLine(0);
                            pairView.setImgLeft(0);
                        }
                    } else if (itemView.getRow() > targetView.getRow() && itemView.getRow() < targetRow) {
                        ToastUtil.log("区间内的行", "区间内的行");
                        itemView.setPosition(itemView.getPosition() - 1);
                        if (viewRowSum == 1) {
                            itemView.setRow(itemView.getRow() - 1);
                        }
                    } else if (itemView.getRow() >= targetRow) {
                        //判断插入的行是否为3个
                        if (taRowSum == 3) {
                            // Joined row full: the same carry as when moving up, but
                            // relayoutThreeRow gives the positions of a downward move.
                            ToastUtil.log("插入的行满3个", "插入的行满3个");
                            if (itemView.getRow() == targetRow) {
                                if (itemView.getLine() == 2) {
                                    if (itemView.getPosition() == imageViews.size() - 1) {
                                        itemView.setMaxRate(itemView.getRate());
                                        itemView.setImgHeight((int) (maxWidth / itemView.getRate()));
                                        itemView.setRow(itemView.getRow() + 1);
                                        itemView.setLine(0);
                                        itemView.setImgWidth(maxWidth);
                                        itemView.setImgLeft(0);
                                        itemView.setRowSum(1);
                                    } else {
                                        itemView.setRow(itemView.getRow() + 1);
                                        itemView.setLine(0);
                                        itemView.setImgLeft(0);
                                        lastView = itemView;
                                    }
                                } else {
                                    ToastUtil.log("changeView5--1", itemView.toString());
                                    relayoutThreeRow(targetView, itemView, targetLine);
                                }
                            } else if (itemView.getRow() > taRowInfo) {
                                // Rows after the joined one take part only up to twoRowInfo, the
                                // first row with room that absorbed the carried image.
                                if (itemView.getRow() <= twoRowInfo) {
                                    ToastUtil.log("大于插入行的", "大于插入行的");
                                    ToastUtil.log("itemView.getRow()", itemView.getRow() + "");
                                    if (itemView.getRowSum() == 3) {
                                        if (null != lastView) {
                                            three[0] = lastView.getRate();
                                            if (itemView.getLine() == 0) {
                                                three[1] = itemView.getRate();
                                                three[2] = imageViews.get(itemView.getPosition() + 1).getRate();
                                                Arrays.sort(three);
                                                itemView.setMaxRate(three[2]);
                                                itemView.setImgHeight((int) ((maxWidth - widthSpace * 2) / 3 / three[2]));
                                                itemView.setImgWidth((maxWidth - widthSpace * 2) / 3);
                                                itemView.setLine(1);
                                                itemView.setImgLeft((maxWidth - widthSpace * 2) / 3 + widthSpace);

                                                lastView.setMaxRate(three[2]);
                                                lastView.setImgHeight((int) ((maxWidth - widthSpace * 2) / 3 / three[2]));
                                                lastView.setImgWidth((maxWidth - widthSpace * 2) / 3);
                                                lastView.setRowSum(3);
                                            } else if (itemView.getLine() == 1) {
                                                itemView.setMaxRate(three[2]);
                                                itemView.setLine(2);
                                                itemView.setImgHeight((int) ((maxWidth - widthSpace * 2) / 3 / three[2]));
                                                itemView.setImgWidth((maxWidth - widthSpace * 2) / 3);
                                                itemView.setImgLeft((maxWidth - widthSpace * 2) / 3 * 2 + widthSpace * 2);
                                            } else if (itemView.getLine() == 2) {
                                                ToastUtil.log("最后一个", "最后一个");
                                                itemView.setRow(itemView.getRow() + 1);
                                                itemView.setLine(0);
                                                itemView.setImgLeft(0);
                                                // A carried image that is also last in the list
                                                // becomes a full-width row.
                                                if (itemView.getPosition() == imageViews.size() - 1) {
                                                    ToastUtil.log("******", "******");
                                                    itemView.setMaxRate(itemView.getRate());
                                                    itemView.setImgHeight((int) (maxWidth / itemView.getRate()));
                                                    itemView.setImgWidth(maxWidth);
                                                    itemView.setRowSum(1);
                                                }
                                                lastView = itemView;
                                            }
                                        }
                                    } else {
                                        // First row with room: its index is remembered, its count
                                        // goes up by one and it is rebalanced with the carried
                                        // image.
                                        ToastUtil.log("小于3的行", "小于3的行");
                                        twoRowInfo = itemView.getRow();
                                        ToastUtil.log("twoRowInfo", twoRowInfo + "");
                                        itemView.setRowSum(itemView.getRowSum() + 1);
                                        if (lastView != null) {
                                            ToastUtil.log("itemView.getRowSum()", itemView.getRowSum() + "");
                                            if (itemView.getRowSum() == 2) {
                                                ToastUtil.log("changeView3", "changeView3");
                                                rebalancePair(targetView, lastView, itemView);
                                            } else if (itemView.getRowSum() == 3) {
                                                ToastUtil.log("changeView4", "changeView4");
                                                tempImg = rebalanceTriple(targetView, lastView, tempImg, itemView);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (itemView.getRow() == taRowInfo) {
                            //插入的行不满3个
                            ToastUtil.log("newLineInfo------", "**2**");
                            // Joined row not full: a single image becomes a pair through
                            // layoutPairRowShift and a pair a triple through relayoutThreeRow.
                            if (itemView.getRowSum() == 1) {
                                layoutPairRowShift(targetView, itemView, targetLine);
                            } else if (itemView.getRowSum() == 2) {
                                ToastUtil.log("changeView5--2", "changeView5--2");
                                relayoutThreeRow(targetView, itemView, targetLine);
                            }
                        }
                        // From targetRow on, a single-image old row disappears, so these rows move
                        // up one.
                        if (viewRowSum == 1) {
                            itemView.setRow(itemView.getRow() - 1);
                        }
                    }

                } else if (targetRow == targetView.getRow()) {
                    // Same row: only columns and positions change, and seams next to the image
                    // itself return at once. Example: from column 0 to seam 2 in a triple, the
                    // middle image moves to column 0 and loses a position while the dragged image
                    // takes column 1.
                    if (itemView.getRow() == targetView.getRow()) {
                        if (currentLine == 0) {
                            if (targetLine == 0 || targetLine == 1) return;
                            if (targetLine == 2) {
                                if (itemView.getLine() == 1) {
                                    itemView.setLine(0);
                                    itemView.setPosition(itemView.getPosition() - 1);
                                    itemView.setImgLeft(0);
                                }
                                targetView.setLine(1);
                                // The left edge comes from the dragged image's own width: in a
                                // triple 356 + 5 = 361.
                                targetView.setImgLeft(targetView.getImgWidth() + widthSpace);
                            } else if (targetLine == 3) {
                                if (itemView.getLine() == 1) {
                                    itemView.setLine(0);
                                    itemView.setPosition(itemView.getPosition() - 1);
                                    itemView.setImgLeft(0);
                                } else if (itemView.getLine() == 2) {
                                    itemView.setLine(1);
                                    itemView.setPosition(itemView.getPosition() - 1);
                                    itemView.setImgLeft(itemView.getImgWidth() + widthSpace);
                                }
                                targetView.setLine(2);
                                targetView.setImgLeft(targetView.getImgWidth() * 2 + widthSpace * 2);
                            }
                        } else if (currentLine == 1) {
                            if (targetLine == 1 || targetLine == 2) return;
                            if (targetLine == 0) {
                                if (itemView.getLine() == 0) {
                                    itemView.setLine(1);
                                    itemView.setImgLeft(itemView.getImgWidth() + widthSpace);
                                    itemView.setPosition(itemView.getPosition() + 1);
                                }
                                targetView.setLine(0);
                                targetView.setImgLeft(0);
                            } else if (targetLine == 3) {
                                if (itemView.getLine() == 2) {
                                    itemView.setLine(1);
                                    itemView.setPosition(itemView.getPosition() - 1);
                                    itemView.setImgLeft(itemView.getImgWidth() + widthSpace);
                                }
                                targetView.setLine(2);
                                targetView.setImgLeft(targetView.getImgWidth() * 2 + widthSpace * 2);
                            }
                        } else if (currentLine == 2) {
                            if (targetLine == 2 || targetLine == 3) return;
                            if (targetLine == 0) {
                                if (itemView.getLine() == 0) {
                                    itemView.setLine(1);
                                    itemView.setImgLeft(itemView.getImgWidth() + widthSpace);
                                    itemView.setPosition(itemView.getPosition() + 1);
                                } else if (itemView.getLine() == 1) {
                                    itemView.setLine(2);
                                    itemView.setImgLeft(itemView.getImgWidth() * 2 + widthSpace * 2);
                                    itemView.setPosition(itemView.getPosition() + 1);
                                }
                                targetView.setLine(0);
                                targetView.setImgLeft(0);
                            } else if (targetLine == 1) {
                                if (itemView.getLine() == 1) {
                                    itemView.setLine(2);
                                    itemView.setImgLeft(itemView.getImgWidth() * 2 + widthSpace * 2);
                                    itemView.setPosition(itemView.getPosition() + 1);
                                }
                                targetView.setLine(1);
                                targetView.setImgLeft(targetView.getImgWidth() + widthSpace);
                            }
                        }
                    }
                }
            }
        }

        // When the drop lies after the old slot, the drop index counted the dragged image itself,
        // so it lands at targetPosition - 1; moving from 1 to index 4 ends at 3. A single image
        // moving down loses its old row, so its row is targetRow - 1.
        if (targetRow > targetView.getRow()) {
            targetView.setPosition(targetPosition - 1);
            moveViewTo(targetPosition - 1);
            if (viewRowSum == 1) {
                targetView.setRow(targetRow - 1);
            } else {
                targetView.setRow(targetRow);
            }
        } else if (targetRow == targetView.getRow() && targetLine >= 2) {
            targetView.setPosition(targetPosition - 1);
            moveViewTo(targetPosition - 1);
            targetView.setRow(targetRow);
        } else {
            targetView.setPosition(targetPosition);
            moveViewTo(targetPosition);
            targetView.setRow(targetRow);
        }

        // Recomputes row tops and bottoms in the new order, stacking each new row under the
        // previous one as in setBottomView.
        rowList.clear();
        for (PublishImageView view : imageViews) {
            int index = rowList.size();
            if (index == 0 && view.getRow() == 0) {
                RowInfo rowInfo = new RowInfo(0, view.getImgHeight(), view.getRowSum());
                view.setImgTop(0);
                rowList.add(rowInfo);
            } else if (view.getRow() > index - 1) {
                RowInfo rowInfo = new RowInfo(rowList.get(index - 1).getBottom() + heightSpace, rowList
                        .get(index - 1).getBottom() + heightSpace + view.getImgHeight(), view.getRowSum());
                view.setImgTop(rowInfo.getTop());
                rowList.add(rowInfo);
            } else {
                view.setImgTop(rowList.get(index - 1).getTop());
            }
        }
    }

    /**
     * 调整当前view所在行，同时调整同列向后行view的位置
     *
     * @param targetView 调整位置的目标view
     */
    private void setNewRow(PublishImageView targetView) {
        // Handles drops on a row border: the dragged image becomes a full-width row at targetRow.
        // rowList is cleared first and rebuilt at the end; when targetRow is -1 nothing else runs
        // and rowList stays empty.
        rowList.clear();
        if (targetRow != -1) {
            PublishImageView itemView;
            PublishImageView lastView = null;
            PublishImageView tempImg = null;
            for (int i = 0; i < imageViews.size(); ++i) {
                itemView = imageViews.get(i);
                if (itemView != targetView) {
                    // Selects the images whose position or row changes: moving down, those up to
                    // targetPosition; moving up, those from targetPosition to the old slot; and in
                    // either case the dragged image's row partners.
                    if (itemView.getPosition() < targetPosition + 1 && targetPosition > targetView.getPosition() || targetPosition < targetView.getPosition() && itemView.getPosition() > targetPosition - 1 && itemView.getPosition() < targetView.getPosition() || itemView.getRow() == targetView.getRow()) {
                        // From a single-image row, images between the old and new slots move one
                        // row and one position toward the old slot: up one when moving down, down
                        // one when moving up.
                        if (targetView.getRowSum() == 1) {
                            if (itemView.getPosition() > targetView.getPosition() && targetPosition > targetView.getPosition()) {
                                itemView.setRow(itemView.getRow() - 1);
                                itemView.setPosition(itemView.getPosition() - 1);
                            } else if (itemView.getPosition() < targetView.getPosition() && targetPosition < targetView.getPosition()) {
                                itemView.setRow(itemView.getRow() + 1);
                                itemView.setPosition(itemView.getPosition() + 1);
                            }
                        } else {
                            // From a shared row the partners lose a member: the first becomes full
                            // width and is kept in lastView, a second joins it as a pair at the
                            // larger rate.
                            if (itemView.getRow() == targetView.getRow()) {
                                itemView.setRowSum(itemView.getRowSum() - 1);
                                if (lastView == null) {
                                    lastView = itemView;
                                    int tempWidth = maxWidth;
                                    itemView.setImgLeft(0);
                                    itemView.setLine(0);
                                    itemView.setImgWidth(tempWidth);
                                    itemView.setMaxRate(itemView.getRate());
                                    itemView.setImgHeight((int) (tempWidth / itemView.getRate()));
                                } else if (tempImg == null) {
                                    tempImg = itemView;
                                    int tempWidth = (maxWidth - widthSpace) / 2;
                                    itemView.setImgLeft(tempWidth + widthSpace);
                                    itemView.setImgWidth(tempWidth);
                                    lastView.setImgWidth(tempWidth);
                                    itemView.setLine(1);
                                    if (lastView.getRate() > itemView.getRate()) {
                                        int height = (int) (tempWidth / lastView.getRate());
                                        lastView.setMaxRate(lastView.getRate());
                                        itemView.setMaxRate(lastView.getRate());
                                        lastView.setImgHeight(height);
                                        itemView.setImgHeight(height);
                                    } else {
                                        int height = (int) (tempWidth / itemView.getRate());
                                        lastView.setMaxRate(itemView.getRate());
                                        itemView.setMaxRate(itemView.getRate());
                                        lastView.setImgHeight(height);
                                        itemView.setImgHeight(height);
                                    }
                                }

                                // When the drop index equals the old slot, the new row takes the
                                // old row's place and partners after the old slot move to the next
                                // row.
                                if (targetPosition == targetView.getPosition()) {
                                    if (itemView.getPosition() >= targetPosition) {
                                        if (itemView.getPosition() > targetPosition) {
                                            itemView.setRow(itemView.getRow() + 1);
                                        }
                                    }
                                } else if (itemView.getPosition() != targetView.getPosition() && targetPosition <= targetView.getPosition()) {
                                    // Moving up, partners between the drop index and the old slot
                                    // gain one position, and every partner moves one row down
                                    // below the new row.
                                    if (itemView.getPosition() >= targetPosition && itemView.getPosition() < targetView.getPosition()) {
                                        itemView.setPosition(itemView.getPosition() + 1);
                                    }
                                    itemView.setRow(itemView.getRow() + 1);
                                } else {
                                    if (itemView.getPosition() > targetView.getPosition() && targetPosition > targetView.getPosition()) {
                                        itemView.setPosition(itemView.getPosition() - 1);
                                    }
                                }
                            } else {
                                // Other images in range shift position toward the old slot, as in
                                // a removal followed by reinsertion; moving up also pushes them
                                // one row down.
                                if (itemView.getPosition() > targetView.getPosition() && targetPosition > targetView.getPosition()) {
                                    itemView.setPosition(itemView.getPosition() - 1);
                                } else if (itemView.getPosition() < targetView.getPosition() && targetPosition < targetView.getPosition()) {
                                    itemView.setPosition(itemView.getPosition() + 1);
                                    itemView.setRow(itemView.getRow() + 1);
                                }
                            }
                        }
                    } else if (itemView.getPosition() > targetPosition && targetPosition > targetView.getPosition() || targetPosition < targetView.getPosition() && itemView.getPosition() > targetView.getPosition()) {
                        if (targetView.getRowSum() == 1) {
                            continue;
                        } else {
                            itemView.setRow(itemView.getRow() + 1);
                        }
                    } else {
                        // When the drop index equals the old slot, images after it move one row
                        // down.
                        if (targetPosition == targetView.getPosition() && itemView.getPosition() > targetPosition) {
                            itemView.setRow(itemView.getRow() + 1);
                        }
                    }
                }
            }
            // A single-image row moved down loses its old row, so it lands one row above
            // targetRow.
            if (targetPosition > targetView.getPosition() && targetView.getRowSum() == 1) {
                targetView.setRow(targetRow - 1);
            } else {
                targetView.setRow(targetRow);
            }
            targetView.setPosition(targetPosition);
            // The dragged image becomes a full-width row at its own rate.
            targetView.setMaxRate(targetView.getRate());
            targetView.setImgWidth(maxWidth);
            targetView.setImgHeight((int) (maxWidth / targetView.getRate()));
            targetView.setRowSum(1);
            targetView.setImgLeft(0);
            targetView.setLine(0);
            moveViewTo(targetPosition);

            for (PublishImageView view : imageViews) {
                int index = rowList.size();
                if (index == 0 && view.getRow() == 0) {
                    RowInfo rowInfo = new RowInfo(0, view.getImgHeight(), view.getRowSum());
                    view.setImgTop(0);
                    rowList.add(rowInfo);
                } else if (view.getRow() > index - 1) {
                    RowInfo rowInfo = new RowInfo(rowList.get(index - 1).getBottom() + heightSpace, rowList
                            .get(index - 1).getBottom()
                            + heightSpace + view.getImgHeight(), view.getRowSum());
                    view.setImgTop(rowInfo.getTop());
                    rowList.add(rowInfo);
                } else {
                    view.setImgTop(rowList.get(index - 1).getTop());
                }
            }
        }
    }

    /**
     * 将目标view移到最顶部单独成一行，其余view依次下移
     *
     * @param targetView the newest imageView order to change
     */
    private void setTopView(PublishImageView targetView) {
        // Puts the dragged image first as a full-width row. rowList starts with that row; earlier
        // images move one position later; its old partners re-lay out and every row moves down as
        // needed. rowList is rebuilt before the dragged image gets row 0, position 0 and its new
        // size, and the list is reordered last.
        PublishImageView itemView;
        rowList.clear();
        RowInfo rowInfo = new RowInfo(0, (int) (maxWidth / targetView.getRate()), 1);
        rowList.add(rowInfo);
        for (int i = 0; i < imageViews.size(); ++i) {
            itemView = imageViews.get(i);
            if (itemView != targetView) {
                // Images before the old slot move one position later because the dragged image is
                // inserted ahead of them.
                if (targetView.getPosition() > itemView.getPosition()) {
                    itemView.setPosition(itemView.getPosition() + 1);
                }
                // Partners from a triple become a pair one row down; a partner from a pair becomes
                // a full-width row one row down.
                if (itemView.getRow() == targetView.getRow()) {
                    if (targetView.getRowSum() > 2) {
                        itemView.setRow(itemView.getRow() + 1);
                        itemView.setImgWidth((maxWidth - widthSpace) / 2);
                        itemView.setRowSum(2);

                        if (targetView.getLine() == 0) {
                            if (itemView.getLine() == 1) {
                                itemView.setImgLeft(0);
                                itemView.setLine(0);
                            } else if (itemView.getLine() == 2) {
                                itemView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
                                itemView.setLine(1);

                                // Dragged image in column 0: the column-2 image keeps its
                                // position, so the image before it is the former middle image.
                                PublishImageView lastView = imageViews.get(itemView.getPosition() - 1);

                                float[] two = new float[2];
                                two[0] = lastView.getRate();
                                two[1] = itemView.getRate();
                                Arrays.sort(two);
                                int imgHeight = (int) (itemView.getImgWidth() / two[1]);

                                lastView.setImgHeight(imgHeight);
                                lastView.setMaxRate(two[1]);

                                itemView.setImgHeight(imgHeight);
                                itemView.setMaxRate(two[1]);
                            }
                        } else if (targetView.getLine() == 1) {
                            if (itemView.getLine() == 0) {
                                itemView.setImgLeft(0);
                                itemView.setLine(0);
                            } else if (itemView.getLine() == 2) {
                                itemView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
                                itemView.setLine(1);

                                // Dragged image in the middle: positions after the old slot are
                                // unchanged, so two back is the column-0 image.
                                PublishImageView lastView = imageViews.get(itemView.getPosition() - 2);

                                float[] two = new float[2];
                                two[0] = lastView.getRate();
                                two[1] = itemView.getRate();
                                Arrays.sort(two);
                                int imgHeight = (int) (itemView.getImgWidth() / two[1]);

                                lastView.setImgHeight(imgHeight);
                                lastView.setMaxRate(two[1]);

                                itemView.setImgHeight(imgHeight);
                                itemView.setMaxRate(two[1]);
                            }
                        } else if (targetView.getLine() == 2) {
                            if (itemView.getLine() == 0) {
                                itemView.setImgLeft(0);
                                itemView.setLine(0);
                            } else if (itemView.getLine() == 1) {
                                itemView.setImgLeft((maxWidth - widthSpace * 2) / 2 + widthSpace);
                                itemView.setLine(1);

                                // Dragged image last: the middle image already moved one position
                                // later, so two back is the column-0 image.
                                PublishImageView lastView = imageViews.get(itemView.getPosition() - 2);

                                float[] two = new float[2];
                                two[0] = lastView.getRate();
                                two[1] = itemView.getRate();
                                Arrays.sort(two);
                                int imgHeight = (int) (itemView.getImgWidth() / two[1]);

                                lastView.setImgHeight(imgHeight);
                                lastView.setMaxRate(two[1]);

                                itemView.setImgHeight(imgHeight);
                                itemView.setMaxRate(two[1]);
                            }
                        }
                    } else {
                        itemView.setRow(itemView.getRow() + 1);
                        itemView.setImgWidth(maxWidth);
                        itemView.setImgHeight((int) (maxWidth / itemView.getRate()));
                        itemView.setImgLeft(0);
                        itemView.setLine(0);
                        itemView.setRowSum(1);
                    }
                } else {
                    // When the dragged image was alone, only rows before it move down one; rows
                    // after it keep their index because its old row is replaced by the new row 0.
                    // Otherwise every row moves down.
                    if (targetView.getRowSum() == 1) {
                        if (itemView.getPosition() <= targetView.getPosition()) {
                            itemView.setRow(itemView.getRow() + 1);
                        }
                    } else {
                        itemView.setRow(itemView.getRow() + 1);
                    }
                }
            }
        }
        // Rebuilds tops below the new first row; entry 0 already exists, so each new row stacks
        // under the previous entry.
        for (PublishImageView view : imageViews) {
            int index = rowList.size();
            if (view.getRow() > index - 1) {
                rowInfo = new RowInfo(rowList.get(index - 1).getBottom() + heightSpace, rowList
                        .get(index - 1).getBottom()
                        + heightSpace + view.getImgHeight(), view.getRowSum());
                view.setImgTop(rowInfo.getTop());
                rowList.add(rowInfo);
            } else {
                view.setImgTop(rowList.get(index - 1).getTop());
            }
        }

        // The dragged image's own fields are set only after the rebuild, with top 0 and the full
        // width.
        targetView.setLine(0);
        targetView.setRow(0);
        targetView.setRowSum(1);
        targetView.setPosition(0);
        targetView.setImgWidth(maxWidth);
        targetView.setImgHeight((int) (maxWidth / targetView.getRate()));
        targetView.setImgLeft(0);
        targetView.setImgTop(0);
        moveViewTo(targetPosition);
    }

    /**
     * 设置拖拽效果
     */
    protected void animateDragView() {
        // Lifts the picked image: it is laid out 10 px in from each side, so 20 px smaller
        // overall, and faded from full to half opacity over animDuration; fill-after keeps it
        // faded until the animation is cleared on release.
        int x = (int) dragView.getX();
        int y = (int) dragView.getY();
        int x_2 = x + 10;
        int y_2 = y + 10;

        dragView.layout(x_2, y_2, dragView.getImgWidth() + x_2 - 20, dragView.getImgHeight()
                + y_2 - 20);

        AnimationSet as = new AnimationSet(true);
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.5f);
        aa.setDuration(animDuration);
        as.addAnimation(aa);
        as.setFillEnabled(true);
        as.setFillAfter(true);

        dragView.clearAnimation();
        dragView.startAnimation(as);
    }

    /**
     * With no drag children draw in natural order. During a drag the dragged child is drawn last,
     * on top, and the others fill the remaining slots in order; with 5 children and dragPosition
     * 1, i from 0 to 4 maps to 0, 2, 3, 4, 1. This relies on child indices matching imageViews,
     * which dropView restores.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (dragPosition == -1) {
            return i;
        } else if (i == childCount - 1) {
            return dragPosition;
        }
        return i >= dragPosition ? i + 1 : i;
    }


    /**
     * Returns the live list held by this layout, so changes by the caller affect it directly.
     */
    public ArrayList<PublishImageView> getDataList() {
        return imageViews;
    }

    /**
     * 获取touchdown的坐标能找到的view的下标，
     * 获取不到返回-1
     */
    public int getLastIndex() {
        // Hit-tests the last recorded touch point; -1 when no image lies under it.
        return findViewIndexAt(touchDownX, touchDownY);
    }

    /**
     * Live list of row bounds from the last layout computation.
     */
    public ArrayList<RowInfo> getRowList() {
        return rowList;
    }

    /**
     * Stored left and top of the view at the given list index, or null when there are no images;
     * the index must be in range.
     */
    protected Point getViewPoint(int position) {
        if (imageViews.size() == 0 || imageViews == null) {
            return null;
        }
        final PublishImageView view = imageViews.get(position);
        return new Point(view.getImgLeft(), view.getImgTop());
    }

    /**
     * 获取拖拽至指定区域时要插入的目标下标
     *
     * @param x 拖动到的x坐标
     * @param y 拖动到的y坐标
     * @return 插入的目标下标，无效时返回-1
     */
    protected int getDropTarget(int x, int y) {
        // Classifies the point against each row and returns the drop index, setting moveState,
        // targetRow and targetLine as side effects. Every row is checked and later matches
        // overwrite earlier ones. The top and bottom bands are tested first in each iteration. An
        // empty rowList, or a point in no band, returns -1.
        int tempPosition = -1;
        RowInfo rect;
        for (int i = 0; i < rowList.size(); ++i) {
            rect = rowList.get(i);
            // Top band: within edgeSpace of the list top.
            if (y <= edgeSpace) {
                //移动至顶部，插入到第一个
                targetRow = -1;
                targetLine = -1;
                moveState = 0;
                // An image already alone in the first row has nowhere to go, so the drop is
                // cancelled.
                if (dragPosition == 0 && dragView.getRowSum() == 1) {
                    moveState = -1;
                    tempPosition = -1;
                } else {
                    tempPosition = 0;
                }
            } else if (y > listHeight - edgeSpace) {
                //移动至底部，插入到最后一个
                targetRow = -1;
                targetLine = -1;
                // Bottom band: the last index of the list.
                tempPosition = imageViews.size() - 1;
                moveState = 1;
                // Likewise an image already alone in the last slot cancels a bottom drop.
                if (dragPosition == imageViews.size() - 1 && dragView.getRowSum() == 1) {
                    moveState = -1;
                    tempPosition = -1;
                }
            } else if (y < rect.getTop() + edgeSpace && y > rect.getTop() - edgeSpace && y > edgeSpace) {
                //在行与行之间，插入新的一行
                moveState = 2;
                // Border band: within edgeSpace above or below row i's top, outside the top band,
                // so row 0 never matches here.
                targetRow = i;
                targetLine = -1;
                //遍历当现行之前的所有行的view个数
                int tempSum = 0;
                // The drop index is the number of images in the rows above; when the dragged image
                // is among them its removal lowers the index by one. With row counts 1, 2, 3 and a
                // drop at row 2's top, a drag from position 5 gives 3 and one from position 0
                // gives 2.
                for (int j = 0; j < i; ++j) {
                    tempSum += rowList.get(j).getSum();
                }
                //更新下标为之前行的view的个数
                tempPosition = dragView.getPosition() > tempSum - 1 ? tempSum : tempSum - 1;
            } else if (y > rect.getTop() + edgeSpace && y < rect.getBottom() - edgeSpace) {
                //在同一行内，插入到两个view之间
                moveState = 3;
                // Interior band: the row's inside minus edgeSpace at top and bottom; x then picks
                // a seam.
                targetRow = i;
                targetRowSum = rect.getSum();

                //每个view的宽度，即相邻分割点的间距
                int pointPosition = (maxWidth - (targetRowSum - 1) * widthSpace) / (targetRowSum);
                int setTempPosition = 0;
                for (int j = 0; j < i; ++j) {
                    setTempPosition += rowList.get(j).getSum();
                }
                // Seams run from 0 at the left edge to the row's count at the right edge, and x
                // must be within edgeSpace of one. For a triple at 1080 with 50 px bands, seam 1
                // is x in (306, 406) and seam 2 in (667, 767). A point near no seam leaves
                // targetLine and the index as they were.
                if (targetRowSum == 1) {
                    if (x <= edgeSpace) {
                        targetLine = 0;
                        tempPosition = setTempPosition;
                    } else if (x > maxWidth - edgeSpace && x < maxWidth + edgeSpace) {
                        targetLine = 1;
                        tempPosition = setTempPosition + 1;
                    }
                } else if (targetRowSum == 2) {
                    if (x <= edgeSpace) {
                        targetLine = 0;
                        tempPosition = setTempPosition;
                    } else if (x > maxWidth - edgeSpace && x < maxWidth + edgeSpace) {
                        targetLine = 2;
                        tempPosition = setTempPosition + 2;
                    } else if (x > pointPosition - edgeSpace && x < pointPosition + edgeSpace) {
                        targetLine = 1;
                        tempPosition = setTempPosition + 1;
                    }
                } else if (targetRowSum == 3) {
                    if (x <= edgeSpace) {
                        targetLine = 0;
                        tempPosition = setTempPosition;
                    } else if (x > maxWidth - edgeSpace && x < maxWidth + edgeSpace) {
                        targetLine = 3;
                        tempPosition = setTempPosition + 3;
                    } else if (x > pointPosition - edgeSpace && x < pointPosition + edgeSpace) {
                        targetLine = 1;
                        tempPosition = setTempPosition + 1;
                    } else if (x > pointPosition * 2 - edgeSpace + widthSpace && x < pointPosition * 2 + edgeSpace + widthSpace) {
                        targetLine = 2;
                        tempPosition = setTempPosition + 2;
                    }
                }
            }
        }
        return tempPosition;
    }


    /**
     * 拖动后松手的处理view
     *
     * @param targetView 被拖动的view
     */
    protected void dropView(PublishImageView targetView) {
        // Applies the drop chosen during the last move: clears every preview animation, snaps the
        // image back when moveState is -1, otherwise rewrites the layout for the case, then
        // re-adds all children in imageViews order and lays them out immediately.
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).clearAnimation();
        }

        if (moveState == -1) {
            Point point = getViewPoint(dragPosition);
            // No images means no slot to return to.
            if (point == null) return;
            dragView.layout(point.x, point.y, dragView.getImgWidth() + point.x, point.y + dragView.getImgHeight());
            return;
        }
        if (moveState == 0) {
            setTopView(targetView);
        } else if (moveState == 1) {
            setBottomView(targetView);
        } else if (moveState == 2) {
            ToastUtil.log("插入新的一行", "插入新的一行");
            setNewRow(targetView);
        } else if (moveState == 3) {
            // A row interior where x hit no seam leaves the layout untouched.
            if (targetLine != -1) {
                ToastUtil.log("插入新的一列", "插入新的一列");
                setNewLine(targetView);
            }
        }

        // Re-adding in list order makes child indices equal list indices again, as
        // getChildDrawingOrder and the next drag expect.
        removeAllViews();
        for (PublishImageView view : imageViews) {
            addView(view);
        }

        // Logs every view and row when the debug flag is on.
        if (ServerUrls.isDebug) {
            for (PublishImageView view : imageViews) {
                ToastUtil.log("row...imageView", view.toString());
            }
            for (RowInfo row : rowList) {
                ToastUtil.log("row...rowInfo", row.toString());
            }
        }

        // Calls onLayout directly so children move now rather than after the next layout pass; no
        // measure runs here.
        onLayout(true, getLeft(), getTop(), getRight(), getBottom());
    }

    /**
     * Uses super.setOnClickListener because the override below only stores the caller's listener.
     */
    protected void initListeners() {
        setOnTouchListener(this);
        super.setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Ignored once a move of over two pixels without a drag has happened; otherwise forwards to
     * the caller's click listener and, when an image lies under the last touch point, to the item
     * listener with that position, a null parent and id 0.
     */
    @Override
    public void onClick(View v) {
        if (clickEnabled) {
            if (userClickListener != null) {
                userClickListener.onClick(v);
            }
            if (userItemClickListener != null && getLastIndex() != -1) {
                userItemClickListener.onItemClick(null, dragView, getLastIndex(), 0);
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Places each child from its stored left, top, width and height, ignoring the bounds passed
     * in, and replaces its layout params with the stored size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LayoutParams param;
        PublishImageView viewItem;
        if (imageViews.size() != 0 && imageViews != null) {
            for (int i = 0; i < imageViews.size(); ++i) {
                viewItem = imageViews.get(i);
                param = new LayoutParams(viewItem.getImgWidth(), viewItem.getImgHeight());
                viewItem.setLayoutParams(param);
                viewItem.layout(viewItem.getImgLeft(), viewItem.getImgTop(), viewItem.getImgLeft() + viewItem.getImgWidth(), viewItem.getImgTop() + viewItem.getImgHeight());

            }
        }
    }

    /**
     * Starts a drag only while the gesture is still a click candidate and an image lies under the
     * last touch point; the parent scroll view is told to stop intercepting so moves keep reaching
     * this view.
     */
    @Override
    public boolean onLongClick(View v) {
        if (!clickEnabled) {
            return false;
        }
        int position = getLastIndex();
        // If we've touched down on the element that wants to be dragged... Start dragging it around.
        if (position != -1) {
            dragPosition = position;
            dragView = imageViews.get(position);
            if (parentScrollView != null) {
                parentScrollView.requestDisallowInterceptTouchEvent(true);
            }
            animateDragView();
            return true;
        }
        return false;
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    /**
     * Height is the last row's bottom, or 0 with no rows; width defaults to maxWidth, and exact
     * specs from the parent take precedence. listHeight and contentHeight are refreshed here, so
     * the bottom drop band and auto-scroll use the last measured values.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Children are measured with this view's own specs, though onLayout sizes them from the
        // stored values.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        int width = maxWidth;
        if (rowList.size() != 0 && rowList != null) {
            height = rowList.get(rowList.size() - 1).getBottom();
            width = maxWidth;
        }
        listHeight = height;
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : width,
                heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : height);
        contentHeight = viewTopHeight + listHeight + tabHeight;
    }

    /**
     * 处理按下、拖动和抬起事件，拖动时移动被拖动的view并计算插入位置
     *
     * @param view  触摸的view
     * @param event 触摸事件
     * @return 是否正在拖动
     */
    @Override
    public boolean onTouch(View view, final MotionEvent event) {
        // Drives the drag: ACTION_DOWN records the point; ACTION_MOVE drags and previews, or with
        // no drag marks the gesture as a scroll; ACTION_UP applies or cancels the drop and clears
        // all drag state. Returning true only while dragging lets ordinary presses reach click and
        // long-press handling.
        int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Each press re-enables click and long press.
                clickEnabled = true;
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int slopSpace = 2;
                // Distance from the previous event rather than the first press, since the stored
                // point is refreshed at the end of every move; negative means the finger moved
                // down.
                int slopY = touchDownY - (int) event.getY();

                if (dragPosition != -1 && dragView != null) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    int y_raw = (int) event.getRawY();

                    if (slopY < 0) { //表示向下移动
                        //如果滑动的时候内容超出了屏幕，向上移动内容。
                        if (contentHeight > screenHeight) {
                            // Scrolls the parent down 120 px while the finger is within two
                            // edgeSpace bands of the screen bottom and scrollY is below
                            // contentHeight + barHeight - screenHeight + 2 * edgeSpace; content
                            // 3000, bar 0, screen 1920 and edgeSpace 50 stop it at 1180.
                            if (scrollY < contentHeight + barHeight - screenHeight + edgeSpace * 2 && y_raw >= screenHeight - edgeSpace * 2) {
                                post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // scrollY is read when the posted task runs, so it uses
                                        // the latest offset from the scroll listener.
                                        parentScrollView.smoothScrollTo(0, scrollY + 120);
                                    }
                                });
                            }
                        }
                    } else {
                        // Scrolls up 120 px when the finger is within tabHeight + barHeight + 2 *
                        // edgeSpace raw pixels of the screen top and the parent has scrolled past
                        // viewTopHeight.
                        if (scrollY > viewTopHeight && y_raw >= 0 && y_raw <= tabHeight + barHeight + edgeSpace * 2) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    parentScrollView.smoothScrollTo(0, scrollY - 120);
                                }
                            });
                        }
                    }

                    // Centres the shrunken image under the finger: a 537 px image drawn 517 wide
                    // at x 300 gets a left edge of 42.
                    int center_x = (x - (dragView.getImgWidth() - 20) / 2);
                    int center_y = (y - (dragView.getImgHeight() - 20) / 2);
                    dragView.layout(center_x, center_y, dragView.getImgWidth() + center_x - 20, dragView.getImgHeight()
                            + center_y - 20);

                    // Targets are computed only with at least two images. The preview uses the
                    // state getDropTarget just set, while a -1 result keeps the previous target,
                    // so briefly leaving a band does not lose it.
                    if (imageViews != null && imageViews.size() > 1) {
                        int newTargetPosition = getDropTarget(x, y);
                        updateViewStates();
                        ToastUtil.log("target", newTargetPosition + "");
                        if (targetPosition != newTargetPosition) {
                            ToastUtil.log("lastTarget", targetPosition + "");
                            if (newTargetPosition != -1) {
                                targetPosition = newTargetPosition;
                            }
                        }
                    }

                } else {
                    // Without a drag, a move of over two pixels since the last event disables
                    // click and long press for this gesture.
                    if (Math.abs(slopY) > slopSpace) {
                        clickEnabled = false;
                    }

                    // Re-applies the stored layout to all children.
                    onLayout(true, getLeft(), getTop(), getRight(), getBottom());
                }

                // Becomes the reference for the next move and for hit-tests by long press and
                // click.
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();

                break;
            }
            case MotionEvent.ACTION_UP: {

                // Lets the parent intercept again, whether or not a drag ran.
                if (parentScrollView != null) {
                    parentScrollView.requestDisallowInterceptTouchEvent(false);
                }

                if (dragPosition != -1 && dragView != null) {
                    ToastUtil.log("ACTION_UP", targetPosition + "");
                    // A valid target applies the drop; otherwise the image returns to its stored
                    // slot.
                    if (targetPosition != -1) {

                        dropView(dragView);
                    } else {
                        Point position = getViewPoint(dragPosition);
                        if (position == null) break;
                        dragView.layout(position.x, position.y, dragView.getImgWidth() + position.x, position.y + dragView.getImgHeight());
                    }
                    dragView.clearAnimation();
                    // Clears the fade, restores full opacity and resets every drag field so the
                    // next press starts with no drag.
                    dragView.setImgAlpha(255);
                    targetPosition = -1;
                    dragPosition = -1;
                    targetRow = -1;
                    targetLine = -1;
                }

                // Clears previews on all images on every release, dragging or not.
                for (PublishImageView item : imageViews) {
                    item.resetState();
                }
                dragView = null;

                break;
            }
            default:
                break;
        }
        // Return true as long as we are dragging something.
        return dragPosition != -1;
    }

    /**
     * Rebuilds every view from scratch for a non-empty list and keeps the list by reference; an
     * empty list only logs and leaves the current views. maxWidth, the gaps and needImgCache must
     * be set before this call to affect the new layout.
     */
    public void setDataList(ArrayList<String> list) {
        this.imagePaths = list;
        if (imagePaths.size() != 0) {
            removeAllViews();
            imageViews.clear();
            rowList.clear();

            layoutImages();
        } else {
            ToastUtil.log("error", "数据不能为空！");
        }
    }

    /**
     * Used only by layouts computed after this call; current tops are not recalculated.
     */
    public void setHeightSpace(int heightSpace) {
        this.heightSpace = heightSpace;
    }

    /**
     * Only layouts computed after this call use the new width.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Must be set before setDataList, since only newly created views receive it.
     */
    public void setNeedImgCache(boolean flag) {
        this.needImgCache = flag;
    }

    /**
     * Stores the listener instead of registering it: the view's registered click listener stays
     * this object, which calls the stored one only when clickEnabled allows.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.userClickListener = listener;
    }

    /**
     * Gets the position of the image under the last touch point on each click.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.userItemClickListener = listener;
    }

    /**
     * The scroll view must be non-null because the listener is installed right away; it keeps
     * scrollY in step with the parent's scroll position.
     */
    public void setParentScrollView(final PublishScrollView v) {
        this.parentScrollView = v;
        v.setScrollViewListener(new PublishScrollView.ScrollViewListener() {
            @Override
            public void onScrolled(int x, int y, int oldx, int oldy) {
                PublishImgLayout.this.scrollY = y;
            }
        });
    }

    /**
     * Sets edgeSpace, the half-width of all drop bands and the unit of the auto-scroll zones.
     */
    public void setSpace(int space) {
        this.edgeSpace = space;
    }

    /**
     * Changes tabHeight, which affects contentHeight at the next measure and the upper auto-scroll
     * zone.
     */
    public void setTabHeight(int height) {
        this.tabHeight = height;
    }

    /**
     * Changes viewTopHeight, which affects contentHeight and the scroll offset upward scrolling
     * must pass.
     */
    public void setViewTopHeight(int height) {
        this.viewTopHeight = height;
    }

    /**
     * Used only by layouts computed after this call.
     */
    public void setWidthSpace(int widthSpace) {
        this.widthSpace = widthSpace;
    }

}
