/*
 * Circular contact avatar with an optional corner badge, inflated into this RelativeLayout.
 * bindLogo, and the two shorthand methods that call it with size 0 and gender 0, loads the avatar,
 * colours the badge for group entries, installs click handlers and resizes the views when a size
 * is given. The room ids, source type and click listener are read when the click happens, so they
 * can be set after binding. The long-click listener is checked at bind time, so set it first.
 */
package com.calnonia.core.widget.view;

import com.calnonia.ismpbc.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.IntentLauncher;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;

public class LXContactLogo extends RelativeLayout {

  public  Context context;
  private RelativeLayout logoLayout;
  protected CircularImage avatarImage;
  protected CircularImage cornerImage;

  private ClickListener clickListener;
  private LongClickListener longClickListener;

  /**
   * Non-zero opens the group member detail on click; zero falls back to the contact detail with
   * srcRoomId and sourceType.
   */
  private long roomId;
  public void setRoomId(long roomId){
    this.roomId = roomId;
  }

  /**
   * Passed unchanged to the contact-detail launch; this default is used if setSourceType is never
   * called.
   */
  private String sourceType = "4";
  public void setSourceType(String type){
    this.sourceType = type;
  }

  private long srcRoomId;
  public void setSrcRoomId(long id){
    this.srcRoomId = id;
  }

  public String getSourceType(){
    return sourceType;
  }
  public long getSrcRoomId(){
    return srcRoomId;
  }

  public ClickListener getmClickListener() {
    return clickListener;
  }

  public LongClickListener getmLongClickListener() {
    return longClickListener;
  }

  public void setmClickListener(ClickListener mClickListener) {
    this.clickListener = mClickListener;
  }

  public void setmLongClickListener(LongClickListener mLongClickListener) {
    this.longClickListener = mLongClickListener;
  }

  public LXContactLogo(Context context) {
    this(context, null);
  }

  public LXContactLogo(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LXContactLogo(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with this as root attaches the layout's children here, so the findViewById calls
    // below must come after it.
    inflate.inflate(R.layout.cus_contact_logo, this);

    // The outer layout is this view itself, so layoutLogos resizes the whole component.
    this.logoLayout = this;
    this.avatarImage = findViewById(R.id.img_contact_logo);
    this.cornerImage = findViewById(R.id.img_contact_corner);
  }

  /**
   * 重新布局显示logo
   */
  private void layoutLogos(int widthdp, int heightdp) {
    // The avatar takes the given size, the badge 4 dp more and the whole view 8 dp more. At 40 dp
    // that gives 40, 44 and 48 dp, each converted to px.
    int widthPx = ScreenUtil.dp2px(context, widthdp);
    int heightPx = ScreenUtil.dp2px(context, heightdp);
    int widthPxRoom = ScreenUtil.dp2px(context, widthdp + 4);
    int heightPxRoom = ScreenUtil.dp2px(context, heightdp + 4);
    int widthPxLogo = ScreenUtil.dp2px(context, widthdp + 8);
    int heightPxsLogo = ScreenUtil.dp2px(context, heightdp + 8);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(widthPx, heightPx);
    lp.gravity = Gravity.CENTER;
    avatarImage.setLayoutParams(lp);
    cornerImage.setLayoutParams(new FrameLayout.LayoutParams(widthPxRoom, heightPxRoom));
    // Replaces this view's own layout params with RelativeLayout.LayoutParams of the outer size.
    LayoutParams lpLogo = new RelativeLayout.LayoutParams(widthPxLogo, heightPxsLogo);
    logoLayout.setLayoutParams(lpLogo);
  }

  /**
   * Full bind with detail clicks enabled, no resize, and gender 0, which gives a white badge for
   * groups.
   */
  public void showLogo(long groupChatId, long chatId, String url, boolean isGroup) {
    bindLogo(groupChatId, chatId, url, isGroup, 0, true, 0);
  }

  public void bindLogoSimple(long groupId, long chatId, String url, boolean isGroup,boolean showDetail) {
    bindLogo(groupId, chatId, url, isGroup, 0, showDetail, 0);
  }

  public void bindLogo(long groupId, long chatId, String url, boolean isGroup, int sizeDp, boolean showDetail, int gender) {
    // An empty url shows the default drawable without loading anything.
    if (StringUtil.isNotEmpty(url)) {
      ImageLoader2.getInstance().loadImage(context, avatarImage, ImageUrlUtil.getImageUrl(url));
    } else {
      avatarImage.setImageResource(R.drawable.default_boy);
    }
    // The badge appears only for group entries. Any gender other than 1 or 2 gets white.
    if (isGroup) {
      // 1 男, 2 女
      if (gender == 1) {
        cornerImage.setImageResource(R.color.public_sex_corner_boy);
      } else if (gender == 2) {
        cornerImage.setImageResource(R.color.public_sex_corner_girl);
      }else{
        cornerImage.setImageResource(R.color.white);
      }
      cornerImage.setVisibility(View.VISIBLE);
    } else {
      cornerImage.setVisibility(View.GONE);
    }

    // With showDetail false no handler is touched, so handlers from an earlier bind of this view
    // remain.
    if (showDetail) {
      // The click handler is installed whenever chatId is positive; a custom click listener, if
      // set, is called instead of the default. The
      // fields are read at click time, so roomId, srcRoomId and sourceType set after binding still
      // apply. Launch exceptions are printed and swallowed.
      if (chatId > 0) {
        this.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              if(clickListener != null){
                clickListener.onClick();
              }else{
                if(roomId != 0){
                  IntentLauncher.openGroupMemberDetail(context, roomId, chatId);
                }else{
                  IntentLauncher.openContactDetailByUrl(context,srcRoomId, chatId,sourceType);
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      }
      // When chatId is not positive, or a long-click listener is set, this also replaces the click
      // handler above. The new one calls only the custom click listener and otherwise does
      // nothing, so a positive chatId with a long-click listener loses the default detail launch.
      // Long clicks are always consumed.
      if (chatId<=0 || longClickListener!= null){//使用外部自定义的监听器
        this.setOnLongClickListener(new OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
            if(longClickListener != null){
              longClickListener.onLongClick();
            }
            return true;
          }
        });

        this.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            if(clickListener != null){
              clickListener.onClick();
            }
          }
        });
      }
    }
    // Zero or a negative size keeps the dimensions from the inflated layout.
    if (sizeDp > 0) {
      layoutLogos(sizeDp, sizeDp);
    }
  }

  public interface ClickListener {
    void onClick();
  }

  public interface LongClickListener {
    void onLongClick();
  }

}
