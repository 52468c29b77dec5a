/*
 * Shows text with a keyword highlighted. When the text needs more than maxLines lines at the
 * measured width, it is cut down to a window holding the keyword, with "..." marking what was
 * dropped. Line breaking is simulated with Paint.breakText, counting newlines, first from the head
 * of the text and then from its tail. The choice of head, tail or middle window goes to
 * buildEllipsizedText, and BaseApplication.formatText produces the highlighted result. Requests
 * made before the view has a width wait in pendingHighlight and run from onMeasure.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import app.account.BaseApplication;

public class HighLightKeyWordMultiLinesTextView extends TextView {

	private Paint textPaint;
	private int viewWidth;
	/**
	 * Line limit for the cut: 6 unless setMaxLines was called.
	 */
	private int maxLines;
	private boolean maxLinesSet;
	/**
	 * Most recent highlight request waiting for a measured width; a newer request replaces it.
	 */
	private Runnable pendingHighlight;

	public HighLightKeyWordMultiLinesTextView(Context context) {
		super(context);
		init(context);
	}

	public HighLightKeyWordMultiLinesTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HighLightKeyWordMultiLinesTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// These fields have no initializers, so a value stored by the overridden setMaxLines
		// during the superclass constructor survives and is kept here.
		if (!maxLinesSet) {
			maxLines = 6;
		}
	}

	private void highlightText(CharSequence text, final String keyword, final int color) {
		// 边界检查：keyword 为空或 text 不包含 keyword 时直接设置原文本
		if (TextUtils.isEmpty(keyword)
				|| !text.toString().toLowerCase().contains(keyword.toLowerCase())) {
			// With no keyword or no case-insensitive match, the text is shown as given, without
			// highlighting.
			setText(text);
			return;
		}
		String origin = text.toString();
		String originStr = BaseApplication.getInstance().decorateUrl(origin);
		textPaint = getPaint();
		textPaint.measureText(originStr);
		int length = originStr.length();
		// The position is found case-insensitively in the decorated string, which is also the
		// string the line loops measure.
		int keywordPosition = originStr.toLowerCase().indexOf(keyword.toLowerCase());

		// 从头部按行计算，检查能否在 maxLines 行内显示
		int left = 0; // 从左边开始查找
		int lineCount = 0;
		int headMaxLenth = 0;
		boolean isMulitLine = true;
		// Counts lines from the head, each pass taking as many characters as fit in viewWidth
		// pixels. Reaching maxLines with text still left marks the text as too long. headMaxLenth
		// then records how many characters the first maxLines lines hold.
		while (left < length) {
			if (lineCount == maxLines) {
				// 超过 maxLines 行，记录头部能显示的长度
				isMulitLine = false;
				headMaxLenth = left;
				break;
			}

			// breakTextLength 为当前行能显示的字符数，按px算
			int breakTextLength = textPaint.breakText(originStr, left, length, true, viewWidth, null);
			String temp = originStr.substring(left, left + breakTextLength);
			// A newline after the first character of the measured run ends the line there, so the
			// newline starts the next line.
			while (temp.contains("\n")) {
				int removeEnterY = temp.indexOf("\n");
				if (removeEnterY != 0) {
					breakTextLength = removeEnterY;
					break;
				}
				temp = temp.substring(1);
			}
			left = left + breakTextLength;
			lineCount++;
		}

		// 从尾部按行计算
		int posterLeft = 0; // 从右边开始累计
		int posterY2 = 0; // 尾部截取的起始位置
		int posterLineCount = 0;
		// Counts lines from the tail in the same way; posterY2 becomes the index where the last
		// maxLines lines begin.
		while (posterLeft < length) {

			if (posterLineCount == maxLines) {
				// 超过 maxLines 行，记录尾部截取的起始位置
				posterY2 = length - posterLeft;
				isMulitLine = false;
				break;
			}

			// measureForwards false makes breakText count characters backwards from the end of the
			// remaining range.
			int breakTextLength = textPaint.breakText(originStr, 0, length - posterLeft, false, viewWidth, null);
			String temp = originStr.substring(length - posterLeft - breakTextLength, length - posterLeft);
			while (temp.contains("\n")) {
				int removeEnterY = temp.indexOf("\n");
				if (removeEnterY != temp.length() - 1) {
					breakTextLength = temp.length() - removeEnterY - 1;
					break;
				}
				temp = temp.substring(0, temp.length() - 1);
			}
			posterLeft = posterLeft + breakTextLength;
			posterLineCount++;
		}

		// loc 0 keeps the head when the keyword ends before headMaxLenth - 3, leaving room for
		// "...". Otherwise loc 1 keeps the tail when the keyword starts after posterY2 + 3, and
		// loc 2 takes a middle window. With headMaxLenth 120, a 4 character keyword at 50 ends at
		// 54, below 117, so loc is 0.
		int loc = 0;
		if (keyword.length() + keywordPosition >= headMaxLenth - 3) {
			loc = keywordPosition > posterY2 + 3 ? 1 : 2;
		}
		String resultString = "";
		if (isMulitLine) {

			// 全部文字能在 maxLines 行内显示，不用截取
			resultString = originStr;
			CharSequence formatText = BaseApplication.getInstance().formatText(resultString, keyword, color);
			setText(formatText);
		} else {

			resultString = buildEllipsizedText(originStr, keyword, headMaxLenth, posterY2, loc);
			CharSequence formatText = BaseApplication.getInstance().formatText(resultString, keyword, color);
			setText(formatText);
		}
	}

	/**
	 * Builds the cut string for loc; a loc other than 0, 1 or 2 returns the empty string.
	 */
	private String buildEllipsizedText(String originStr, String keyword, int headMaxLength,
			int posterStart, int loc) {
		String result = "";

		// 关键字在头部，省略后面的
		if (loc == 0) {
			
			String headStr = originStr.substring(0, headMaxLength - 3);
			result = headStr + "...";
		}
		// 关键字在尾部，省略前面的
		if (loc == 1) {
			
			String posterStr = originStr.substring(posterStart + 1 + 3, originStr.length());
			result = "..." + posterStr;
		}
		// 关键字在中间位置，前后都要分别截取一部分
		// 从关键字分别向左、向右延展不超过(maxLines * 4)长度的文字。能进一句尽可能进一句，最终要求能首尾相接正好maxLines句
		if (loc == 2) {
			
			// The middle window starts at expandLength characters on each side of the keyword: 24
			// with maxLines 6, or 0 if the keyword is longer. A window too short for maxLines
			// lines grows by one character on each side and is laid out again. Once it overflows,
			// it shrinks by one character per side until it fits maxLines lines less the width of
			// two "...". The loop also ends once left or right passes the text bounds, and the
			// substring below clamps them.
			float endWidth = textPaint.measureText("...");
			int center = originStr.toLowerCase().indexOf(keyword.toLowerCase()) - 1;
			int totalLength = originStr.length();
			int expandLength = keyword.length() > maxLines * 4 ? 0 : maxLines * 4; // 预期展开字数
			int left = Math.max(0, center - expandLength); // 从左边开始查找
			int right = Math.min(totalLength, center + keyword.length() + expandLength); // 从右边开始查找
			boolean checkSuccess = false; // 是否正好够显示maxLines行
			while (!checkSuccess && left >= 0 && right <= totalLength) {
				int start = left;
				int lineCount = 0;
				while (start < right) {
					if (lineCount == maxLines) {
						// 如果多了一行，两边各切一点再重试
						right = right - 1;
						left = left + 1;
						int cur = -1;
						while(true) {
							// 剩余放不下的字符数
							int span = textPaint.breakText(originStr, left, right, true, ((maxLines - 1) * viewWidth + viewWidth - 2 * endWidth), null);
							cur = (right - left) - span;
							if (cur <= 0) {
								break;
							}
							right--;
							left++;
						}
						checkSuccess = true;
						break;
					}

					int breakTextLength = textPaint.breakText(originStr, start, right, true, viewWidth, null);
					lineCount++;
					String tempStr = originStr.substring(start, start + breakTextLength);
					char[] tempCharArray = tempStr.toCharArray();
					// Each newline inside a line counts as another line, and reaching maxLines
					// cuts the line at that newline.
					for (int j = 0; j < tempCharArray.length; j++) {
						if (("" + tempCharArray[j]).equals("\n") && lineCount < maxLines) {
							lineCount++;
							if (lineCount == maxLines) {
								breakTextLength = j;
								break;
							}
						}
					}

					start += breakTextLength;
				}
				if (!checkSuccess) {
					left--;
					right++;
				}
			}
			result = "..." + originStr.substring(Math.max(0, left), Math.min(originStr.length(), right)) + "...";
		}
		return result;
	}

	public void setKeywordText(CharSequence method, String key) {
		if (TextUtils.isEmpty(key)) {
			setText(method);
		} else {
			setHighlightText(method, key, 0xFFFC962C);
		}
	}

	/**
	 * Runs at once when the width is known; otherwise the request is stored for onMeasure.
	 */
	public void setHighlightText(final CharSequence text, final String keyword, final int color) {
		if (viewWidth > 0) {
			pendingHighlight = null;
			highlightText(text, keyword, color);
		} else {
			pendingHighlight = new Runnable() {
				@Override
				public void run() {
					highlightText(text, keyword, color);
				}
			};
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();
		// A pending request runs only once the width is nonzero, and is then cleared so it runs
		// once.
		if (pendingHighlight != null && viewWidth != 0) {
			pendingHighlight.run();
			pendingHighlight = null;
		}
	}

	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		// Later cuts use the new limit; text already shown is not recomputed.
		this.maxLines = maxlines;
		this.maxLinesSet = true;
	}

	public void setHighLightText(String text, String keyword) {
		setKeywordText(text, keyword);
	}
}
