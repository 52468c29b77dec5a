/*
 * Lays out a post's pictures as a square single-image container beside a non-scrolling grid, and
 * reports taps to an OnImageClickListener. The single container is sized to span two grid columns
 * plus one spacing, and it is recomputed in every onMeasure from the content width, before the
 * children are measured. Column count (4 or 5) and max display count (5 or 7) depend on
 * isLargeScreen. A tap on the single image reports position 0, and a tap on the grid maps the cell
 * back to a media index and may flag the "more" cell.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.calnonia.core.model.MediaResource;
import com.calnonia.core.widget.view.NoScrollGridView;
import com.calnonia.core.widget.view.SquareRelativeLayout;
import com.calnonia.core.widget.view.image.RoundRectImage;
import com.calnonia.ismpbc.R;
import com.calnonia.util.KeyboardUtil;
import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;

public class CusImageArrange extends LinearLayout {
  private SquareRelativeLayout squareLayout;  // 单张图片用于控制图片的高度等于宽度的容器
  private RoundRectImage singleImage;          //单张图片
  private NoScrollGridView gridView;         //九宫格控件，用于排列多张图片

  private int contentWidth;              // 内容宽度

  /**
   * Read only by the grid click handler, to decide the position offset and the "more" flag.
   */
  private ArrayList<MediaResource> mediaList = new ArrayList<MediaResource>();

  private OnImageClickListener imageClickListener;
  private Context context;


  /**
   * position is the index reported back to the caller, and isMore is true when the tapped grid
   * cell is the "more" cell.
   */
  public interface OnImageClickListener {
    void onImageClick(int position, boolean isMore);
  }

  public CusImageArrange(Context context) {
    super(context);

    this.context=context;
    initView();
  }

  public CusImageArrange(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.context=context;
    initView();
  }

  public CusImageArrange(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    this.context=context;
    initView();
  }


  // 初始化视图
  private void initView(){
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rootView = inflater.inflate(R.layout.cus_image_arrange_layout, this);

    squareLayout=(SquareRelativeLayout)findViewById(R.id.single_srl);
    singleImage=(RoundRectImage)findViewById(R.id.iv_single_image);
    gridView = (NoScrollGridView)findViewById(R.id.gridView);

    singleImage.setOnClickListener(new OnClickListener(){
      @Override
      public void onClick(View v) {

        if(imageClickListener!=null) imageClickListener.onImageClick(0, false);
      }
    });

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 计算位置，图片数量超过列数时九宫格的位置需要后移一位
        int specButtonCount=0;
        boolean isMore = false;

        if(mediaList.size()>getColumnCount()){
          specButtonCount++;
          if(mediaList.size()>getMaxDisplayCount() && position==(isLargeScreen(context)?5:3)) isMore=true;
        }

        position = position + specButtonCount;

        if(imageClickListener!=null) imageClickListener.onImageClick(position, isMore);
      }
    });
  }


  //获取行列间隔
  private int getSpacing(){
    // Both branches use 5 dp. Callers convert it with ScreenUtil.dp2px.
    int spacing=5;  //默认5个dp

    boolean largeScreen= isLargeScreen(context);

    if(largeScreen){
      // 大屏幕
      spacing=5;
    }else{
      // 小屏幕
      spacing=5;
    }

    return spacing;
  }

  /**
   * 屏幕宽度是否大于等于 720  true:是  false：否
   */
  public static boolean isLargeScreen(Context context){
    boolean flag = false;

    // Compared with 720 exactly as KeyboardUtil returns it. A width of 720 counts as large.
    int w_screen=KeyboardUtil.getScreenWidth(context);

    if(w_screen>=720){
      //大于等于720
      flag=true;
    }else{
      // 小于720
      flag=false;
    }

    return flag;
  }

  // 最大显示多少个图片（若超过，第二行的最后一个图片为“更多”按钮）
  private int getMaxDisplayCount(){
    int maxCount=5;

    if(isLargeScreen(context)){
      // 大屏幕
      maxCount=7;
    }else{
      // 小屏幕
      maxCount=5;
    }

    return maxCount;
  }

  // 更新第一张图的大小，第一张图占用的宽度为2个图片的宽度+1个间隔
  private void updateSingleImageSize(){

    int colCount = getColumnCount();

    // Example: contentWidth 1000 px, 5 columns, 5 dp = 10 px. childWidth = (1000 - 40) / 5 = 192
    // and specWidth = 2 * 192 + 10 = 394. Integer division drops any remainder.
    int childWidth = (contentWidth - ScreenUtil.dp2px(context, (colCount-1)* getSpacing())) / colCount;   //子项宽度
    int specWidth= 2 * childWidth + ScreenUtil.dp2px(context, getSpacing());        //2倍子项宽度 + 1个间隔
    int specHeight=specWidth;

    //设置容器大小
    if(squareLayout.getLayoutParams()!=null && squareLayout.getLayoutParams().width==specWidth
        && squareLayout.getLayoutParams().height==specHeight) return;
    LayoutParams lp = new LayoutParams(specWidth, specHeight);
    // The right margin of one spacing separates the square container from the view next to it.
    lp.setMargins(0, 0, ScreenUtil.dp2px(context, getSpacing()), 0);  //设置控件间隔
    squareLayout.setLayoutParams(lp);
  }

  // 每行显示多少列（默认四列）
  private int getColumnCount(){
    int columnCount=4;  //4列

    boolean largeScreen= isLargeScreen(context);

    if(largeScreen){
      // 大屏幕
      columnCount=5;
    }else{
      // 小屏幕
      columnCount=4;
    }

    return columnCount;
  }

  public OnImageClickListener getOnImageClickListener() {
    return imageClickListener;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


    int widthSize= MeasureSpec.getSize(widthMeasureSpec);

    // contentWidth is known only when measuring. updateSingleImageSize therefore runs in every
    // onMeasure, before the children are measured, rather than in initView.
    contentWidth = widthSize - getPaddingLeft() - getPaddingRight();


    int  heightSize=MeasureSpec.getSize(heightMeasureSpec);
    int paddingBottom=getPaddingBottom();
    int paddingTop=getPaddingTop();

    //测量子项前更新大小
    updateSingleImageSize();

    // The children are measured only now, so the square container already has the size computed
    // from this pass's width.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public void setOnImageClickListener(OnImageClickListener imageClickListener) {
    this.imageClickListener = imageClickListener;
  }
}
