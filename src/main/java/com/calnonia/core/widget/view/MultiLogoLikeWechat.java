/*
 * Rounded view that draws a group's logos as one combined grid image in a single ImageView. The
 * grid is sized from the measured width, so arrays given before the first measure are only stored,
 * and onMeasure draws them once the width is known. Later calls redraw only when the array differs
 * from the stored one. Every image setter ends in loadImages and ignores its size or count
 * argument.
 */
package com.calnonia.core.widget.view;

import com.calnonia.ismpbc.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import cn.mtjsoft.groupavatarslib.layout.WechatLayoutManager;

import com.calnonia.core.widget.roundRelativeLayou.RCRelativeLayout;
import com.calnonia.util.ScreenUtil;

import java.util.Arrays;
import java.util.List;

public class MultiLogoLikeWechat extends RCRelativeLayout {


  private ImageView imageView;
  private String[] images;
  /**
   * Zero means no non-zero width has been measured yet.
   */
  private int measuredWidth = 0;
  private int gapColorResId;

  public MultiLogoLikeWechat(Context context) {
    super(context);
    initView();
  }

  public MultiLogoLikeWechat(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public MultiLogoLikeWechat(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private void initView() {
    setRadius(ScreenUtil.dp2px(getContext(), 5f));
    setClipBackground(true);
    LayoutInflater.from(getContext()).inflate(R.layout.layout_multi_logo_like_wechat, this);
    imageView = (ImageView) findViewById(R.id.single_img);
  }

  /**
   * 判断两组图片是否相同
   * @param newImages 最新图片数组
   * @return 两组图片是否相同。
   */
  private boolean isSameImages(String[] newImages){
    // Null, empty or different-length arrays count as different, so they always redraw. Entries
    // are compared in order with equals, and the stored entries must be non-null.
    if(newImages == null || images == null || newImages.length == 0 || images.length == 0 || newImages.length != images.length) return false;
    for(int i = 0; i < images.length; ++i){
      if(!images[i].equals(newImages[i])) return false;
    }
    return true;
  }

  private void loadImages(String images[], boolean isForced) {
    if (measuredWidth == 0) {
      this.images = images; // 尚未测量时仅缓存图片数组。
      return;
    }

    // Once measured, a null array is ignored and the last images stay. isForced skips the equality
    // test; onMeasure needs this because it passes the stored array itself.
    if ((!isForced && isSameImages(images)) || images == null) return;

    this.images = images; // 图片不相等则更新图片数据

    // The size is passed in dp, converted back from the measured px. The gap colour is main_blue
    // until setGapColorResId supplies another.
    DialogBuilder builder = DialogFactory.createBuilder(getContext())
      .setSize(ScreenUtil.px2dp(getContext(), measuredWidth))
      .setLayoutManager(new WechatLayoutManager())
      .setPadding(0)
      .setRoundRadius(0)
      .setGap(2)
      .setGapColor(gapColorResId == 0 ? R.color.main_blue : gapColorResId)
      .setPlaceholder(R.drawable.app_default_search_logo_false_new)
      .setImageUrls(Arrays.asList(images))
      .setImageView(imageView);

    builder.build();
  }

  public void setImages(String images[], int sizeDP) {
    loadImages(images, false);
  }

  /** The logos as a list; count (the group's member count) does not change the grid. */
  public void setImages(List<String> images, int count) {
    setImages(images == null ? null : images.toArray(new String[0]), count);
  }

  /** Same as setImages: the group's logos, then its member count. */
  public void setLogos(List<String> logos, int count) {
    setImages(logos, count);
  }

  /** Same as setImages: the group's logos, then its member count. */
  public void showLogos(List<String> logos, int count) {
    setImages(logos, count);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Only the first measure with a non-zero width draws the stored images. Later measures just
    // update the width, so a size change does not redraw.
    boolean hasMeasured = (measuredWidth != 0);

    measuredWidth = getMeasuredWidth();

    if (!hasMeasured && null != images) {
      loadImages(images, true);
    }
  }

  /**
   * 设置多图时的分隔颜色
   */
  public void setGapColorResId(int defGapColorResId) {
    // Applies from the next draw only; 0 keeps main_blue.
    this.gapColorResId = defGapColorResId;
  }

  //添加方法解决向下兼容性问题
  public void setImage(String[] imageUrl) {
    loadImages(imageUrl, false);
  }
}
