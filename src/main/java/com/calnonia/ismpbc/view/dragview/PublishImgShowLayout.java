/*
 * Arranges media images into rows of one to three square cells across a fixed content width and
 * routes taps on them to listeners. setDataList does the work up front. It builds a
 * PublishImageView per MediaResource and gives each a row key and a column (line). It sorts them
 * and sizes each cell from its row's count. It then stacks the rows with a vertical gap and
 * records each row's extent in rowInfos. onMeasure reports the last row's bottom as the height,
 * onLayout places each child at its stored coordinates, and touch handling decides which image a
 * click reports.
 */
package com.calnonia.ismpbc.view.dragview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnonia.core.model.MediaResource;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.calnonia.util.ToastUtil;
import app.config.ServerUrls;

public class PublishImgShowLayout extends ViewGroup implements View.OnTouchListener, View.OnClickListener {
    /**
     * Children in sorted row/line order once setDataList finishes; hit testing, layout and row
     * stacking all walk this list.
     */
    private ArrayList<PublishImageView> imageViews = new ArrayList<>();
    private List<MediaResource> dataList = new ArrayList<>();
    /**
     * One entry per visual row, top to bottom; the last entry's bottom becomes the measured
     * height.
     */
    private ArrayList<RowInfo> rowInfos = new ArrayList<>();
    /**
     * Reset to true on each press and cleared by a vertical move, so onClick only reports a tap
     * that stayed put.
     */
    protected boolean clickable = true;
    /**
     * Caller's listener from the overridden setOnClickListener; the view's own click listener
     * stays this layout.
     */
    protected OnClickListener clickListener;
    /**
     * Image found under the latest press, or null when the press missed every image.
     */
    private PublishImageView pressedView;
    private int downX = -1;
    private int downY = -1;
    private Context context;
    private OnItemImgListener onItemImgListener;

    public PublishImgShowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);// 调用父类构造方法
        this.context = context;
        this.setOnTouchListener(this);
        super.setOnClickListener(this);
        // The cast requires the context to be an Activity. Content width is the screen width less
        // 15dp on each side, and every cell position is computed against it.
        maxWidth = RecyclerViewUtil.getScreenWidth((Activity) context) - ScreenUtil.dp2px(context, 15) * 2;
        // These dp values replace the 5-pixel field defaults, since field initializers run before
        // the constructor body.
        widthSpace = ScreenUtil.dp2px(context, 5);
        heightSpace = ScreenUtil.dp2px(context, 5);
        // Orders images by row key, then by line within a row, both ascending; setDataList relies
        // on this order to find where each row starts and ends.
        rowComparator = new Comparator<PublishImageView>() {
            public int compare(PublishImageView o1, PublishImageView o2) {
                if (o1.getRow() == o2.getRow()) {
                    if (o1.getLine() > o2.getLine()) {
                        return 1;
                    } else if (o1.getLine() < o2.getLine()) {
                        return -1;
                    } else {
                        return 0;
                    }

                } else {
                    if (o1.getRow() > o2.getRow()) {
                        return 1;
                    } else if (o1.getRow() < o2.getRow()) {
                        return -1;
                    } else {
                        return 0;
                    }

                }
            }
        };

    }

    /**
     * Returns the last image in sorted order whose vertical span holds y and whose left edge is at
     * or before x. The right bound checked is the layout's own getRight(), so within a row the
     * later match wins: the rightmost cell starting at or left of x. Null when nothing matches.
     */
    private PublishImageView findImageAt(int x, int y) {
        PublishImageView position = null;
        for (PublishImageView view : imageViews) {
            if (x >= view.getLeft() && x <= this.getRight() && y <= view.getBottom() && y >= view.getTop()) {
                position = view;
            }

        }
        return position != null ? position : null;
    }

    public List<MediaResource> getDataList() {
        return dataList;
    }

    public int getHeightSpace() {
        return heightSpace;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getWidthSpace() {
        return widthSpace;
    }

    /**
     * Runs only when the gesture has not moved. The caller's listener receives this layout as the
     * view; the item listener receives the pressed image and its sorted index.
     */
    public void onClick(View v) {
        if (clickable) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
            if (pressedView != null && onItemImgListener != null) {
                onItemImgListener.onItemClick(pressedView, pressedView.getPosition());
            }
        }
    }

    /**
     * 布局位置变化
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The given bounds are ignored: each child is placed at the left, top and size computed in
        // setDataList, and its layout params are reset to that size.
        if (imageViews != null && imageViews.size() != 0) {
            for (PublishImageView view : imageViews) {
                LayoutParams lp = new LayoutParams(view.getImgWidth(), view.getImgHeight());
                view.setLayoutParams(lp);
                view.layout(view.getImgLeft(), view.getImgTop(), view.getImgLeft() + view.getImgWidth(), view.getImgTop() + view.getImgHeight());
            }
        }
    }

    /**
     * 测量view的宽和高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽度测量模式
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        // 高度测量模式
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        // Child sizes used for layout come from setDataList, not from this measure pass.
        this.measureChildren(widthMeasureSpec, heightMeasureSpec);
        // 默认最大宽度
        int width = maxWidth;
        if (rowInfos != null && rowInfos.size() != 0) {
            // Height is the last row's bottom; for example, three 106-pixel rows with 5-pixel gaps
            // give 328, and no rows give 0. This overwrites any value from setMaxHeight.
            maxHeight = rowInfos.get(rowInfos.size() - 1).getBottom();
        } else {
            maxHeight = 0;
        }
        int height = maxHeight;
        if (widthMode == MeasureSpec.EXACTLY) {// 宽度为确定的值或者MATCH_PARENT，无论子view如何变化，都直接取父view宽度
            width = View.MeasureSpec.getSize(widthMeasureSpec);

        }
        // An exact height spec wins over the content height.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = View.MeasureSpec.getSize(heightMeasureSpec);

        }
        setMeasuredDimension(width, height);

    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                clickable = true;
                downX = (int) event.getX();
                downY = (int) event.getY();
                // The hit test happens on press only; moves do not change which image is reported.
                pressedView = findImageAt(downX, downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_MOVE:
                int currentY = (int) event.getY();
                int dy = downY - currentY;
                // The reference point moves on every move event, so the 2-pixel check compares
                // consecutive events, not total distance from the press; horizontal movement never
                // cancels the tap.
                downX = (int) event.getX();
                downY = (int) event.getY();
                if (Math.abs(dy) > 2) {// 移动的距离为2个像素
                    // 如果移动了，则不可点击
                    clickable = false;
                }
                break;
        }
        // Returning true consumes the event, so normal click handling never runs. Clicks,
        // including the caller's listener, only fire when an image was pressed and an item
        // listener is set.
        return pressedView == null || onItemImgListener == null;
    }


    @SuppressLint("WrongCall")
    public void setDataList(List<MediaResource> list) {
        // The caller's list is stored as is. A null or empty list removes all children but leaves
        // rowInfos from the previous data, which onMeasure still reads.
        this.dataList = list;
        imageViews.clear();
        removeAllViews();
        if (dataList != null) {
            try {
                if (dataList.size() > 0) {
                    for (int i = 0; i < dataList.size(); i++) {
                        MediaResource resource = dataList.get(i);
                        ToastUtil.log("dataList----", resource.toString());
                        PublishImageView view = new PublishImageView(context);
                        // 根据布局类型计算图片的位置规则
                        String rowAry = resource.getRowCountAryAndroid();             //主要取这个 Name为Android的布局类型
                        if (TextUtils.isEmpty(rowAry)) {
                            // 9宫格
                            if (dataList.size() > 3 && i < 3) {
                                view.setRow(3);
                                view.setLine(i);
                            } else if (dataList.size() > 3 && i > 2) {
                                int shengEr = dataList.size() % 3;
                                if (shengEr == 0 || shengEr == 2) {
                                    view.setRow(3 + i / 3);
                                    view.setLine(i % 3);
                                } else if (shengEr == 1) {
                                    if (i < dataList.size() - 2) {
                                        view.setRow(3 + i / 3);
                                        view.setLine(i % 3);
                                    } else {
                                        view.setRow(1);
                                        view.setLine(i % 3);
                                    }
                                }
                            } else if (dataList.size() <= 3) {
                                // Three or fewer items share one row keyed by the count, one line
                                // per index.
                                view.setRow(dataList.size());
                                view.setLine(i);
                            }
                        } else {
                            // The explicit form is "row,line"; any other part count leaves row and
                            // line unset. A line of 3 or more skips the item, so it gets no view.
                            // A non-numeric part throws NumberFormatException, caught below, and
                            // no children are added.
                            String[] str = rowAry.split(",");
                            if (str != null && str.length == 2) {
                                view.setRow(Integer.valueOf(str[0]));
                                if (Integer.valueOf(str[1]) >= 3)
                                    continue;
                                view.setLine(Integer.valueOf(str[1]));
                            }
                        }
                        // This is provisional: positions are renumbered after sorting, so
                        // listeners get the sorted index, not the dataList index.
                        view.setPosition(i);
                        // 设置图片宽高
                        String imageSize = resource.getImageSize();
                        // A null imageSize throws and ends the call through the catch below. The
                        // row layout pass replaces these sizes for rows of one to three cells.
                        String[] imgSize = imageSize.split(",");
                        if (imgSize != null && imgSize.length == 2) {
                            view.setImgWidth(Integer.valueOf(imgSize[0]));
                            view.setImgHeight(Integer.valueOf(imgSize[1]));
                            view.setPicSize(new int[]{Integer.valueOf(imgSize[0]), Integer.valueOf(imgSize[1])});
                        }
                        view.loadImage(
                                ImageUrlUtil.buildUrl(resource.getFilePath(), ServerUrls.domainUrl));
                        // A rate of 1 makes every cell square, since heights are width divided by
                        // rate.
                        view.setRate(1);
                        imageViews.add(view);
                    }
                    // 进行一次排序，按行和列排序后，就可以使用各种布局规则了
                    Collections.sort(imageViews, rowComparator);
                    for (int i = 0; i < imageViews.size(); i++) {
                        PublishImageView view = imageViews.get(i);
                        view.setPosition(i);
                        // A line-0 item after the first starts a new row, so the previous item
                        // closes a row. Its line + 1 becomes that row's count, and every image
                        // with that row key is sized from it. Lines within a row must run 0, 1, 2.
                        if (view.getLine() == 0 && i > 0) {
                            for (PublishImageView rv : imageViews) {
                                if (rv.getRow() == imageViews.get(i - 1)
                                        .getRow()) {
                                    rv.setRowSum(imageViews.get(i - 1)
                                            .getLine() + 1);
                                    if (rv.getRowSum() == 1) {
                                        rv.setImgLeft(0);
                                        // One cell spans the full width; with maxWidth 330 it is
                                        // 330 wide and 330 high.
                                        rv.setImgWidth(maxWidth);
                                        rv.setImgHeight((int) (maxWidth / rv.getRate()));
                                    } else if (rv.getRowSum() == 2) {

                                        if (rv.getLine() == 0) {
                                            rv.setImgLeft(0);
                                            // Two cells split the width less one gap; with 330 and
                                            // a 5-pixel gap each is 162 wide, the second starting
                                            // at 167.
                                            rv.setImgWidth((maxWidth - widthSpace) / 2);
                                            rv.setImgHeight((int) ((maxWidth - widthSpace) / 2 / rv.getRate()));
                                        } else if (rv.getLine() == 1) {
                                            rv.setImgHeight((int) ((maxWidth - widthSpace) / 2 / rv.getRate()));
                                            rv.setImgWidth((maxWidth - widthSpace) / 2);
                                            rv.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
                                        }
                                    } else if (rv.getRowSum() == 3) {
                                        if (rv.getLine() == 0) {
                                            rv.setImgLeft(0);
                                            // Three cells split the width less two gaps: (330 -
                                            // 10) / 3 = 106 wide, with lefts 0, 111 and 222.
                                            rv.setImgWidth((maxWidth - 2 * widthSpace) / 3);
                                            rv.setImgHeight((int) ((maxWidth - 2 * widthSpace) / 3 / rv.getRate()));
                                        } else if (rv.getLine() == 1) {
                                            rv.setImgLeft((maxWidth - 2 * widthSpace) / 3 + widthSpace);
                                            rv.setImgWidth((maxWidth - 2 * widthSpace) / 3);
                                            rv.setImgHeight((int) ((maxWidth - 2 * widthSpace) / 3 / rv.getRate()));
                                        } else if (rv.getLine() == 2) {
                                            rv.setImgHeight((int) ((maxWidth - 2 * widthSpace) / 3 / rv.getRate()));
                                            rv.setImgLeft((maxWidth - 2 * widthSpace) / 3 * 2 + 2 * widthSpace);
                                            rv.setImgWidth((maxWidth - 2 * widthSpace) / 3);
                                        }
                                    }
                                }
                            }
                        }
                        // The last item in sorted order closes the final row the same way, using
                        // its own line + 1 as the count.
                        if (i == imageViews.size() - 1) {
                            for (PublishImageView rv : imageViews) {
                                if (rv.getRow() == view.getRow()) {
                                    rv.setRowSum(imageViews.get(imageViews
                                            .size() - 1).getLine() + 1);
                                    if (rv.getRowSum() == 1) {

                                        rv.setImgLeft(0);
                                        rv.setImgWidth(maxWidth);
                                        rv.setImgHeight((int) (maxWidth / rv.getRate()));
                                    } else if (rv.getRowSum() == 2) {
                                        if (rv.getLine() == 0) {
                                            rv.setImgLeft(0);
                                            rv.setImgWidth((maxWidth - widthSpace) / 2);
                                            rv.setImgHeight((int) ((maxWidth - widthSpace) / 2 / rv.getRate()));
                                        } else if (rv.getLine() == 1) {
                                            rv.setImgHeight((int) ((maxWidth - widthSpace) / 2 / rv.getRate()));
                                            rv.setImgWidth((maxWidth - widthSpace) / 2);
                                            rv.setImgLeft(widthSpace + (maxWidth - widthSpace) / 2);
                                        }
                                    } else if (rv.getRowSum() == 3) {
                                        if (rv.getLine() == 0) {
                                            rv.setImgLeft(0);
                                            rv.setImgWidth((maxWidth - 2 * widthSpace) / 3);
                                            rv.setImgHeight((int) ((maxWidth - 2 * widthSpace) / 3 / rv.getRate()));
                                        } else if (rv.getLine() == 1) {
                                            rv.setImgLeft(widthSpace + (maxWidth - 2 * widthSpace) / 3);
                                            rv.setImgWidth((maxWidth - 2 * widthSpace) / 3);
                                            rv.setImgHeight((int) ((maxWidth - 2 * widthSpace) / 3 / rv.getRate()));
                                        } else if (rv.getLine() == 2) {
                                            rv.setImgHeight((int) ((maxWidth - 2 * widthSpace) / 3 / rv.getRate()));
                                            rv.setImgLeft(2 * widthSpace + (maxWidth - 2 * widthSpace) / 3 * 2);
                                            rv.setImgWidth((maxWidth - 2 * widthSpace) / 3);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A second pass stacks the rows. first holds the latest row key; since the
                    // list is sorted, a larger key means a new row.
                    rowInfos.clear();
                    int first = -1;
                    for (PublishImageView view : imageViews) {
                        int rowCount = rowInfos.size();
                        if (rowCount == 0) {// 第一行
                            if ( view.getRow() == imageViews.get(0).getRow()) {
                                // The first row starts at 0 and takes its height from its first
                                // image.
                                RowInfo rowInfo = new RowInfo(0, view.getImgHeight(), view.getRowSum());
                                view.setImgTop(0);
                                first = view.getRow();
                                rowInfos.add(rowInfo);
                            }
                        } else {
                            if (view.getRow() > first && first != -1) { // 新的一行
                                first = view.getRow();
                                // A new row starts one heightSpace below the previous bottom;
                                // 106-pixel cells with 5-pixel gaps give tops 0, 111 and 222.
                                RowInfo rowInfo = new RowInfo(rowInfos.get(rowCount - 1).getBottom() + this.heightSpace, rowInfos.get(rowCount - 1).getBottom() + this.heightSpace + view.getImgHeight(), view.getRowSum());
                                view.setImgTop(rowInfo.getTop());
                                rowInfos.add(rowInfo);
                            } else {
                                // Later images in the same row share its top.
                                view.setImgTop(rowInfos.get(rowCount - 1).getTop());
                            }
                        }
                    }
                    for (PublishImageView view : imageViews) {
                        // Children are added in sorted order only after every position is set.
                        addView(view);
                        ToastUtil.log("view",view.toString());
                    }
                    // The direct onLayout call, covered by the WrongCall suppression, places
                    // children at once; later layout passes repeat the same placement.
                    onLayout(true, this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Spacing and width setters only affect positions computed by a later setDataList call.
     */
    public void setHeightSpace(int heightSpace) {
        this.heightSpace = heightSpace;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Overrides View.setOnClickListener so the caller's listener is kept apart and invoked from
     * onClick, while the constructor's super call keeps this layout as the real click listener.
     */
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void setOnItemImgListener(OnItemImgListener l) {
        this.onItemImgListener = l;
    }

    public void setWidthSpace(int widthSpace) {
        this.widthSpace = widthSpace;
    }

    // *********自定义属性*************//
    private int maxWidth;// 这个組件的最大宽度
    private int maxHeight;// 这个組件的最大高度
    private Comparator<PublishImageView> rowComparator;
    private int widthSpace = 5;
    private int heightSpace = 5;

    /**
     * Receives the pressed image and its index in sorted row/line order.
     */
    public interface OnItemImgListener {
        void onItemClick(View view, int position);
    }

}
