/*
 * Shows one post's preview inside a LinearLayout: either a text or "feelings" block, one of four
 * image arrangements, or a video cover with its duration. setData stores the post, and refreshView
 * then runs updateText, updateImages and updateVideo in that order. Each of those decides
 * visibility from the same media list. The file type of the first media item selects the mode:
 * type 1 uses the image layouts, and types 4 or 5 use the video frame. Text is shown only when the
 * media list is null or empty. Tapping the video opens the media player with a URL chosen from the
 * post's price, purchase and sender fields.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.BaseApplication;
import app.config.ServerUrls;
import com.calnonia.core.model.MediaResource;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CircleOfFriendAdapter;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.AldeRioPostInfo;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.StringUtils;

public class CusImageCircleFriendPerson extends LinearLayout {

  private TextView contentText;        //内容文字

  private FrameLayout feelingsLayout;  // 心情的样式
  private ImageView feelingsBackground;          //  心情的背景图标
  private TextView feelingsText;        //  心情的内容文字

  private ImageView singleImage;          //单张图片
  private LinearLayout twoImageLayout;                    //id为ll_two_image 的layout的容器，里面有两个图片
  private ImageView twoImage1, twoImage2;

  private LinearLayout threeImageLayout;                    //id为ll_three_image 的layout的容器，里面有三个图片
  private ImageView threeImage1, threeImage2, threeImage3;

  private LinearLayout fourImageLayout;                    //id为ll_four_image 的layout的容器，里面有四个图片
  private ImageView fourImage1, fourImage2, fourImage3, fourImage4;

  //  显示视频的界面
  private FrameLayout videoLayout;
  private ImageView videoCover;           //    视频封面图
  private TextView fileTimeText;    //    显示文件的时间

  private OnImageClickListener imageClickListener;

  private Context context;
  /**
   * Set only by setData, and read by refreshView.
   */
  private AldeRioPostInfo postInfo;

  public CusImageCircleFriendPerson(Context context) {
    super(context);

    this.context = context;
    initView();
  }

  public CusImageCircleFriendPerson(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.context = context;
    initView();
  }

  public CusImageCircleFriendPerson(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    this.context = context;
    initView();
  }


  // 初始化视图
  private void initView() {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rootView = inflater.inflate(R.layout.cus_image_circle_friend_person_layout, this);

    contentText = (TextView) findViewById(R.id.tv_text);
    singleImage = (ImageView) findViewById(R.id.iv_single_image);

    twoImageLayout = (LinearLayout) findViewById(R.id.ll_two_image);
    twoImage1 = (ImageView) findViewById(R.id.iv_two_image_1);
    twoImage2 = (ImageView) findViewById(R.id.iv_two_image_2);

    threeImageLayout = (LinearLayout) findViewById(R.id.ll_three_image);
    threeImage1 = (ImageView) findViewById(R.id.iv_three_image_1);
    threeImage2 = (ImageView) findViewById(R.id.iv_three_image_2);
    threeImage3 = (ImageView) findViewById(R.id.iv_three_image_3);

    fourImageLayout = (LinearLayout) findViewById(R.id.ll_four_image);
    fourImage1 = (ImageView) findViewById(R.id.iv_four_image_1);
    fourImage2 = (ImageView) findViewById(R.id.iv_four_image_2);
    fourImage3 = (ImageView) findViewById(R.id.iv_four_image_3);
    fourImage4 = (ImageView) findViewById(R.id.iv_four_image_4);

    videoLayout = (FrameLayout) findViewById(R.id.fl_video);
    videoCover = (ImageView) findViewById(R.id.iv_video);
    fileTimeText = (TextView) findViewById(R.id.file_time);

    feelingsLayout = (FrameLayout) findViewById(R.id.fl_feelings);
    feelingsBackground = (ImageView) findViewById(R.id.iv_feelings_bgd);
    feelingsText = (TextView) findViewById(R.id.tv_feelings_text);
  }

  /**
   * Does nothing until setData has supplied a post. After the three updates, invalidate requests a
   * redraw.
   */
  private void refreshView() {
    if (postInfo==null)return;
    updateText(context, postInfo);
    updateImages(context, postInfo);
    updateVideo(context, postInfo);
    this.invalidate();
  }

  /**
   * 更新图片
   */
  public void updateImages(Context context, AldeRioPostInfo postInfo) {
    if (context == null || postInfo == null) {
      return;
    }

    // When the first media item is not type 1, every image container is hidden and the method
    // returns, leaving the frame to updateVideo.
    if (postInfo.getMediaList() != null && postInfo.getMediaList().size() > 0) {
      if (postInfo.getMediaList().get(0).getFileType() != 1)
      {

        singleImage.setVisibility(View.GONE);
        twoImageLayout.setVisibility(View.GONE);
        threeImageLayout.setVisibility(View.GONE);
        fourImageLayout.setVisibility(View.GONE);

        return;
      }

      // 先隐藏图片，后面根据状况对照片显示重新排版
      singleImage.setVisibility(View.GONE);
      twoImageLayout.setVisibility(View.GONE);
      threeImageLayout.setVisibility(View.GONE);
      fourImageLayout.setVisibility(View.GONE);


      if (postInfo.getMediaList().size() == 1) {
        // 单张图片
        ImageLoader2.getInstance().loadImage(context, singleImage, postInfo.getMediaList().get(0).getFilePath());
        singleImage.setVisibility(View.VISIBLE);
      } else if (postInfo.getMediaList().size() == 2) {
        // 两张图片
        ImageLoader2.getInstance().loadImage(context, twoImage1, postInfo.getMediaList().get(0).getFilePath());
        ImageLoader2.getInstance().loadImage(context, twoImage2, postInfo.getMediaList().get(1).getFilePath());
        twoImageLayout.setVisibility(View.VISIBLE);
      } else if (postInfo.getMediaList().size() == 3) {
        // 三张图片
        ImageLoader2.getInstance().loadImage(context, threeImage1, postInfo.getMediaList().get(0).getFilePath());
        ImageLoader2.getInstance().loadImage(context, threeImage2, postInfo.getMediaList().get(1).getFilePath());
        ImageLoader2.getInstance().loadImage(context, threeImage3, postInfo.getMediaList().get(2).getFilePath());
        threeImageLayout.setVisibility(View.VISIBLE);
      } else if (postInfo.getMediaList().size() >= 4) {
        // 四张图片
        ImageLoader2.getInstance().loadImage(context, fourImage1, postInfo.getMediaList().get(0).getFilePath());
        ImageLoader2.getInstance().loadImage(context, fourImage2, postInfo.getMediaList().get(1).getFilePath());
        ImageLoader2.getInstance().loadImage(context, fourImage3, postInfo.getMediaList().get(2).getFilePath());
        ImageLoader2.getInstance().loadImage(context, fourImage4, postInfo.getMediaList().get(3).getFilePath());
        fourImageLayout.setVisibility(View.VISIBLE);
      }
    } else {

      singleImage.setVisibility(View.GONE);
      twoImageLayout.setVisibility(View.GONE);
      threeImageLayout.setVisibility(View.GONE);
      fourImageLayout.setVisibility(View.GONE);
    }
  }

  /**
   * 更新文字
   */
  public void updateText(Context context, AldeRioPostInfo postInfo) {
    if (context == null || postInfo == null) {
      return;
    }

    // Any media at all hides both the plain text and the feelings block, so text appears only in
    // media-less posts.
    if (postInfo.getMediaList() != null && postInfo.getMediaList().size() > 0) {
      contentText.setVisibility(View.GONE);
      feelingsLayout.setVisibility(View.GONE);
    } else {
      if (postInfo.isFeelings()) {
        contentText.setVisibility(View.GONE);
        feelingsLayout.setVisibility(View.VISIBLE);
        // The text color and background icon both come from CircleOfFriendAdapter's helpers, based
        // on the post.
        feelingsText.setTextColor(context.getResources().getColor(CircleOfFriendAdapter.getFeelingColor(postInfo)));
        feelingsBackground.setImageResource(CircleOfFriendAdapter.getFeelingIcon(context, postInfo));
        // Content longer than 6 characters is cut to two lines of 3 and the rest is dropped:
        // "abcdefgh" shows "abc\ndef". A length of 4 to 6 splits after the third character:
        // "abcde" shows "abc\nde". Anything shorter, including empty content, is set as is.
        if(StringUtils.isNotEmpty(postInfo.getContent()) && postInfo.getContent().length() > 6) {
          feelingsText.setText(postInfo.getContent().substring(0, 3) + "\n" + postInfo.getContent().substring(3, 6));
        }else if (StringUtils.isNotEmpty(postInfo.getContent()) && postInfo.getContent().length() > 3){
          feelingsText.setText(postInfo.getContent().substring(0, 3) + "\n" + postInfo.getContent().substring(3, postInfo.getContent().length()));
        } else {
          feelingsText.setText(postInfo.getContent());
        }
      } else {
        feelingsLayout.setVisibility(View.GONE);
        contentText.setVisibility(View.VISIBLE);
        // The title is used when StringUtils.isNotEmpty rejects the content.
        contentText.setText(StringUtils.isNotEmpty(postInfo.getContent()) ? postInfo.getContent() : postInfo.getTitle());
      }
    }
  }

  public void updateVideo(final Context context, final AldeRioPostInfo postInfo) {
    if (context == null || postInfo == null) {
      return;
    }

    if (postInfo.getMediaList() != null && postInfo.getMediaList().size() > 0) {
      // Only the first item decides whether the video frame shows. Its cover image and duration
      // are what get displayed.
      final MediaResource media = postInfo.getMediaList().get(0);
      if (media.getFileType() == 5 || media.getFileType() == 4) {
        videoLayout.setVisibility(View.VISIBLE);

        fileTimeText.setVisibility(View.VISIBLE);

        long fileTime=media.getFileTime();

        // A duration of zero or less hides the label, while the frame itself stays visible.
        if(fileTime<=0) {
          fileTimeText.setVisibility(View.GONE);
        }else{

          // 格式化时间为   00:00的样式
          int minutes = (int) fileTime / 60;  //分钟
          int seconds = (int) fileTime % 60; //秒数
          String timeDisplay = DateUtil.padTwoDigits(minutes) + ":" + DateUtil.padTwoDigits(seconds);

          fileTimeText.setText(timeDisplay);
        }

        // The cover path is prefixed with ServerUrls.domainUrl through ImageUrlUtil.withDomain
        // before loading.
        ImageLoader2.getInstance().loadImage(context, videoCover, ImageUrlUtil.withDomain(media.getFileImagePath(), ServerUrls.domainUrl));
        videoLayout.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            // True only when the post has a price above 0, seeMp4 above 0, buyFlag unset, and a
            // sender whose account id differs from the current user's id. In that case the first
            // item's file is played. Otherwise the second item's file is played when the list has
            // more than one entry, and the first item's file when it does not. The cover and title
            // passed along are the same in both cases.
            boolean isPaidAndNotBought=postInfo.getPrice()>0 && postInfo.getSeeMp4()>0 && !postInfo.isBuyFlag() && postInfo.getSender().getAccountId()!= BaseApplication.getInstance().getUserId();
            if(isPaidAndNotBought) //收费并且我没购买
            {
              String url=ImageUrlUtil.withDomain(media.getFilePath(), ServerUrls.domainUrl);
              ActivityNavigator.openMediaPlayerSimple(context, ImageUrlUtil.withDomain(url, ServerUrls.domainUrl), ImageUrlUtil.withDomain(media.getFileImagePath(), ServerUrls.domainUrl), postInfo.getTitle());
            }else
            {
              String url =postInfo.getMediaList().size()>1?ImageUrlUtil.withDomain(postInfo.getMediaList().get(1).getFilePath(), ServerUrls.domainUrl):
                  ImageUrlUtil.withDomain(media.getFilePath(), ServerUrls.domainUrl);
              ActivityNavigator.openMediaPlayerSimple(context, ImageUrlUtil.withDomain(url, ServerUrls.domainUrl), ImageUrlUtil.withDomain(media.getFileImagePath(), ServerUrls.domainUrl), postInfo.getTitle());
            }
          }
        });
      } else {
        //  隐藏视频
        if (videoLayout.getVisibility() == View.VISIBLE) {
          videoLayout.setVisibility(View.GONE);
        }
      }
    } else {
      videoLayout.setVisibility(View.GONE);
    }
  }

  public OnImageClickListener getOnImageClickListener() {
    return imageClickListener;
  }


  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

  }


  /**
   * Entry point for callers: storing the post and refreshing in one step keeps the views in line
   * with postInfo.
   */
  public void setData(AldeRioPostInfo postInfo) {
    this.postInfo=postInfo;
    refreshView();
  }

  public void setOnImageClickListener(OnImageClickListener imageClickListener) {
    this.imageClickListener = imageClickListener;
  }

  public interface OnImageClickListener {
  }
}
