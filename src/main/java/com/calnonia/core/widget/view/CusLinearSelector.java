/*
 * Shows a horizontally scrolling row of selectable title nodes and tracks one selected index.
 * setTitles stores the titles and builds nodes through refreshNodes, each either sized by its
 * content or widened to at least a share of the view's first-layout width, and onLayout rebuilds
 * them once that width is known. A click on a node calls setSelectedIndex, which notifies the
 * OnTabChangeListener and restyles every node through applySelected; selectWithoutCallback
 * restyles and scrolls without notifying. setStyle and setStrategyWrapContent affect only nodes
 * built afterwards, and the items-per-screen value is read only at the first layout.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutIds;

import java.util.ArrayList;

/**
 * 线性选择器
 */
public class CusLinearSelector extends RelativeLayout {

	// 默认选中的索引
	public int indexDefault = 0;

	/**
	 * Source for every node; the nodes are rebuilt from it by setTitles and again on the first
	 * layout.
	 */
	protected String[] titles;

	/**
	 * Picks the node class in createNode: 0 gives the index node, 2 the arrow node, any other
	 * value the selector node.
	 */
	private int style = 0;

	private LinearLayout container;

	protected Context context;

	private OnTabChangeListener changeListener;

	/**
	 * Kept in the same order as the container's children, so one index refers to a title, a node
	 * and a child view alike.
	 */
	protected ArrayList<AbsSelectNode> nodes = new ArrayList<AbsSelectNode>();

	// 在单屏幕模式下,每ITEM宽度
	private int nodeWidth = 0;
	// 在单屏幕模式下,一屏显示多少item
	private float itemsPerScreen = 5f;
	/**
	 * true sizes each node by its content; false gives each node at least nodeWidth, which is
	 * known only after the first layout.
	 */
	protected boolean wrapContent = true;

	// 是否执行过布局,只有当布局执行后,才能在单屏幕模式下求出nodeWidth的值
	private boolean laidOut = false;

	/**
	 * -1 means no explicit choice yet, and isSelectedAt then falls back to indexDefault.
	 */
	private int selectedIndex = -1;

	// 是否使用默认的选中索引
	private boolean useIndexDefault = true;

	private HorizontalScrollView scrollView;

	public CusLinearSelector(Context context) {
		super(context);
		initView(context);
	}

	public CusLinearSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CusLinearSelector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Inflates into this view itself, so container and scrollView are found among its own
	 * children.
	 */
	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(LayoutIds.layout_cus_linear_selector, this);
		container = findViewById(IdRes.container);
		scrollView = findViewById(IdRes.scroll_parent);
	}

	/**
	 * 刷新选中态
	 */
	public void refreshSelectedStates() {
		// Also makes every node clickable again, undoing any node whose clickable flag was
		// cleared.
		for (int i = 0; i < nodes.size(); i++) {
			AbsSelectNode item = nodes.get(i);
			boolean selected = i == selectedIndex;
			item.clickable = true;
			item.applySelected(selected);
		}
	}

	/**
	 * 刷新节点，包括生成和选中态
	 */
	private void refreshNodes() {
		if (wrapContent)
			buildWrapNodes();
		else
			buildFixedWidthNodes();
	}

	/**
	 * 根据标题列表生成Node,每个node宽度按实际内容来
	 */
	private void buildWrapNodes() {
		// Runs from setTitles and from the first onLayout, so in wrap mode nodes are built twice
		// when titles are set before layout; each build first clears the old nodes and child
		// views.
		if (titles == null)
			return;
		nodes.clear();
		container.removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			String title = titles[i];
			AbsSelectNode nodeLayout = createNode(i);
			boolean selected = isSelectedAt(i);
			nodeLayout.bind(title, i, selected);
			// Width follows content and height fills the row.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			nodeLayout.setLayoutParams(params);
			nodes.add(nodeLayout);
			container.addView(nodeLayout);
		}
	}

	/**
	 * 根据标题列表生成Node,每个node宽度至少为nodeWidth
	 */
	private void buildFixedWidthNodes() {
		// Before the first layout nodeWidth is 0 and nothing is built; onLayout calls this again
		// once the width is known.
		if (titles == null || nodeWidth == 0)
			return;
		nodes.clear();
		container.removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			String title = titles[i];
			AbsSelectNode nodeLayout = createNode(i);
			// Binding as selected before measuring sizes the node for its selected look, which for
			// the arrow node means 16sp text instead of 14sp, so selecting it later does not make
			// the text outgrow the node.
			nodeLayout.bind(title, i, true);
			
			nodeLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec((1<<29)-1, View.MeasureSpec.AT_MOST));
			// With nodeWidth 216, a node measuring 150 gets 216 while one measuring 260 keeps 260.
			int calWidth = Math.max(nodeLayout.getMeasuredWidth(),nodeWidth);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(calWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			nodeLayout.setLayoutParams(params);
			
			// Rebinds with the real selection state after the width is fixed.
			boolean selected = isSelectedAt(i);
			nodeLayout.bind(title, i, selected);
			
			nodes.add(nodeLayout);
			container.addView(nodeLayout);
		}
	}

	private boolean isSelectedAt(int i) {

		boolean selected = false;
		// A negative selectedIndex falls back to indexDefault while useIndexDefault is set, and
		// this class never clears that flag.
		if (selectedIndex < 0) {
			if (useIndexDefault) {
				selected = (i == indexDefault);
			} else {
				selected = false;
			}
		} else {
			selected = (i == selectedIndex);
		}
		return selected;
	}

	/**
	 * Node clicks land here as well. The listener receives the old index, which can be -1, before
	 * the field changes; an index with no matching node leaves every node unselected. This path
	 * does not scroll.
	 */
	public void setSelectedIndex(int index) {
		if (index == selectedIndex)
			return;
		if (changeListener != null) {
			changeListener.onTabChanged(selectedIndex, index);
		}
		selectedIndex = index;
		for (int j = 0; j < nodes.size(); j++) {
			nodes.get(j).applySelected(j == index);
		}
	}

	/**
	 * 选中当前位置并滚动,注意不回调
	 * 
	 * @param position
	 */
	public void selectWithoutCallback(int position) {
		// Exceptions from restyling or scrolling are printed and swallowed, so the new
		// selectedIndex stays in place even if the scroll fails.
		try {
			if (position == selectedIndex)
				return;
			selectedIndex = position;
			for (int j = 0; j < nodes.size(); j++) {
				nodes.get(j).applySelected(j == position);
			}
			scrollToChild(selectedIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the child's screen x with this view's width, so the two line up only when the
	 * selector starts at the screen's left edge. With gap 20, a child at x 5 scrolls by -15, and a
	 * child whose right edge is at 1100 in a 1080-wide view scrolls by 40; a child wider than the
	 * view can trigger both scrolls.
	 */
	public void scrollToChild(int child) {
		int gap = 20;
		View view = container.getChildAt(child);
		if (view == null)
			return;
		int locations[] = new int[2];
		view.getLocationOnScreen(locations);
		int x = locations[0];
		int right = locations[0] + view.getWidth();
		if (x < gap) {
			scrollView.scrollBy(x - gap, 0);
		}
		if (right >= getWidth() - gap) {
			scrollView.scrollBy(right - (getWidth() - gap), 0);
		}
	}

	/**
	 * 创建新的节点
	 * 
	 * @param position
	 * @return
	 */
	protected AbsSelectNode createNode(int position) {
		// Only the selector node is given its position at construction; every node also receives
		// its position later through bind.
		AbsSelectNode nodeLayout = null;
		switch (style) {
		case 0:
			nodeLayout = new IndexSelectNode(context);
			break;
		case 2:
			nodeLayout = new ArrowSelectNode(context);
			break;
		default:
			nodeLayout = new SelectorNode(context, position);
		}
		return nodeLayout;
	}

	/**
	 * 获取默认选中索引
	 */
	public int getIndexDefault() {
		return indexDefault;
	}

	/**
	 * 获取标题列表
	 */
	public String[] getTitleList() {
		return titles;
	}

	/**
	 * 修改默认选中索引
	 */
	public void setIndexDefault(int indexDefault) {
		this.indexDefault = indexDefault;
	}

	/**
	 * 设置标题列表
	 */
	public void setTitles(String... titles) {
		// When nothing is selected yet, indexDefault becomes the explicit selection, so changing
		// indexDefault afterwards no longer moves it; no listener call is made.
		if (selectedIndex == -1) {
			if (!useIndexDefault) {
				selectedIndex = -1;
			} else {
				selectedIndex = indexDefault;
			}
		}
		this.titles = titles;
		refreshNodes();
	}

	/**
	 * Read only in the first onLayout, so it must be set before the view is first laid out.
	 */
	public void setItemsCountOneScreenInMonoSpaceMode(float itemsPerScreen) {
		this.itemsPerScreen = itemsPerScreen;
	}

	/**
	 * 设置标签切换监听器
	 */
	public void setOnChangeTabListener(OnTabChangeListener listener) {
		changeListener = listener;
	}

	/**
	 * 是否使用wrapContent模式
	 */
	public void setStrategyWrapContent(boolean wrapContent) {
		// Does not rebuild nodes, so call it before setTitles or before the first layout.
		this.wrapContent = wrapContent;
	}

	// 子类必需重载的
	public abstract class AbsSelectNode extends LinearLayout {
		protected int position;

		/**
		 * When false, clicks are ignored; refreshSelectedStates sets it back to true, and the
		 * arrow node shows an unclickable, unselected node in a lighter grey.
		 */
		protected boolean clickable = true;

		protected String title = "";

		public AbsSelectNode(Context context) {
			super(context);
			init();
		}

		protected void init() {
			// 利用LayoutInflater加载控件布局
			View view = LayoutInflater.from(CusLinearSelector.this.context).inflate(getInflateLayoutId(), this);
			setupYourViews(view);
			setClickListener();
		}

		/**
		 * 加载控件view,比如setContentView()
		 */
		protected abstract int getInflateLayoutId();

		/**
		 * findViewById()获取子控件
		 */
		protected abstract void setupYourViews(View view);

		/**
		 * Null by default, so updateRedPoint does nothing unless a subclass returns a view.
		 */
		protected CusRedPointView getRedPointView() {
			return null;
		}

		protected CusRedPointView getRedPointViewForRight() {
			return null;
		}

		/**
		 * 设置标题
		 */
		protected abstract void setupTitle(String title);

		protected void setClickListener() {

			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the position most recently given to bind.
					if (!clickable)
						return;
					setSelectedIndex(position);
				}
			});
		}

		protected void updateRedPoint(int num, int status) {
			if (getRedPointView() != null) {
				getRedPointView().update(num, status);
			}
		}

		/**
		 * 必需重载的方法
		 */
		protected abstract void applySelected(boolean selected);

		protected void bind(String defaultTitle, int position, boolean selected) {
			setupTitle(defaultTitle);
			this.position = position;
			applySelected(selected);
		}

		public String getTitleStr() {
			return title;
		}

	}

	/**
	 * 页卡选中状态发生变化监听器
	 */
	public interface OnTabChangeListener {
		public void onTabChanged(int oldIndex, int newIndex);
	}

	/**
	 * Style 0: the title and index views are shown and the icon is hidden; selection changes only
	 * the title colour.
	 */
	private class IndexSelectNode extends AbsSelectNode {
		private TextView titleView;
		private View indexView;

		private ImageView iconImage;

		private View iconView;

		public IndexSelectNode(Context context) {
			super(context);
		}

		@Override
		protected int getInflateLayoutId() {
			return LayoutIds.layout_cus_linear_selector_node;
		}

		@Override
		protected void setupYourViews(View view) {
			titleView = (TextView) view.findViewById(IdRes.title);
			indexView = view.findViewById(IdRes.index);
			iconView = view.findViewById(IdRes.img);
			// The img view in this layout must be an ImageView, or this cast throws.
			iconImage = (ImageView) iconView;
			titleView.setVisibility(View.VISIBLE);
			indexView.setVisibility(View.VISIBLE);
			iconImage.setVisibility(View.GONE);
			indexView.setBackgroundResource(ColorRes.transparent);
		}

		/**
		 * 设置标题
		 */
		@Override
		protected void setupTitle(String title) {
			titleView.setText(title);
		}

		/**
		 * 设置选中与不选中时的UI效果
		 */
		@Override
		protected void applySelected(boolean selected) {
			if (selected) {
				titleView.setTextColor(getResources().getColor(ColorRes.black));
			} else {
				titleView.setTextColor(getResources().getColor(ColorRes.public_txt_color_777777));
			}
		}
	}

	/**
	 * Used for every style other than 0 and 2; it returns a red point view, so updateRedPoint
	 * reaches it. The index view stays hidden in both states.
	 */
	public class SelectorNode extends AbsSelectNode {
		private TextView titleView;
		private View indexView;

		private CusRedPointView redPoint;
		private ImageView rightImage;

		private int position2;
		private CusRedPointView rightRedPoint;

		public SelectorNode(Context context, int position) {
			super(context);
			// Set only after the base constructor has run init, so it is still 0 inside
			// setupYourViews.
			position2 = position;
		}

		@Override
		public CusRedPointView getRedPointView() {
			return redPoint;
		}

		@Override
		public CusRedPointView getRedPointViewForRight() {
			return rightRedPoint;
		}

		@Override
		protected int getInflateLayoutId() {
			return LayoutIds.layout_cus_linear_selector_node_for_chat_group;
		}

		@Override
		protected void setupYourViews(View view) {
			titleView = (TextView) view.findViewById(IdRes.title);
			indexView = view.findViewById(IdRes.index);
			ImageView iconImage = (ImageView) view.findViewById(IdRes.img);
			redPoint = view.findViewById(IdRes.red_point);
			rightImage = (ImageView) view.findViewById(IdRes.right_img);
			rightRedPoint = view.findViewById(IdRes.red_point_for_right_img);
			rightImage.setVisibility(View.GONE);
		}

		/**
		 * 设置标题
		 */
		@Override
		protected void setupTitle(String title) {
			titleView.setText(title);
		}

		/**
		 * 设置选中与不选中时的UI效果
		 */
		@Override
		protected void applySelected(boolean selected) {
			if (selected) {
				indexView.setVisibility(View.GONE);
				titleView.setTextColor(getResources().getColor(ColorRes.public_blue_6a70f8));
			} else {
				indexView.setVisibility(View.GONE);
				titleView.setTextColor(getResources().getColor(ColorRes.blackzi));
			}
		}
	}

	/**
	 * Style 2 reuses the index node's layout but looks up the line and root views; selection
	 * changes the text size and swaps the root background between the arrow and no-arrow
	 * drawables.
	 */
	private class ArrowSelectNode extends AbsSelectNode {
		private TextView titleView;
		private View lineView;
		private View rootView;

		public ArrowSelectNode(Context context) {
			super(context);
		}

		@Override
		protected int getInflateLayoutId() {
			return LayoutIds.layout_cus_linear_selector_node;
		}

		@Override
		protected void setupYourViews(View view) {
			titleView = (TextView) view.findViewById(IdRes.title);
			lineView = view.findViewById(IdRes.line);
			rootView = view.findViewById(IdRes.root);
			titleView.setVisibility(View.VISIBLE);
		}

		/**
		 * 设置标题
		 */
		@Override
		protected void setupTitle(String title) {
			titleView.setText(title);
		}

		/**
		 * 设置选中态
		 */
		@Override
		protected void applySelected(boolean selected) {
			if (selected) {
				titleView.setTextColor(getResources().getColor(ColorRes.blackzi));
				titleView.setTextSize(16);
				rootView.setBackgroundResource(DrawableRes.im_page_top_selector_index_arrow);
			} else {
				titleView.setTextColor(getResources().getColor(ColorRes.public_txt_color_666666));
				titleView.setTextSize(14);
				rootView.setBackgroundResource(DrawableRes.im_page_top_selector_index_no_arrow);
				// An unclickable node that is not selected is greyed further, replacing the 666666
				// colour set just above.
				if (!clickable) {
					titleView.setTextColor(getResources().getColor(ColorRes.public_txt_color_999999));
				}
			}
		}
	}

	public void updateRedPoint(int position, int num, int status) {
		// Positions outside the node list are ignored.
		if (position >= 0 && nodes.size() > position) {
			AbsSelectNode node = nodes.get(position);
			if (node != null) {
				node.updateRedPoint(num, status);
			}
		}
	}

	public void setStyle(int style) {
		this.style = style;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only the first layout computes nodeWidth and rebuilds the nodes; later size changes keep
		// the old width. For example, 1080px wide at 5 items per screen gives 216.
		if (laidOut)
			return;
		laidOut = true;
		nodeWidth = (int) ((r - l) / itemsPerScreen);
		refreshNodes();
	}

}
