/*
 * Routes touches on TextView text to click handling. A down or up event is mapped to a character
 * offset. A quick release on a ClickableSpan clicks it, and a quick release elsewhere calls the
 * view-level listener. Each down posts a message to a shared static handler 500 ms later. An up, a
 * cancel, or a move of 10 px or more removes that message, so it fires only on a still press held
 * 500 ms. The handler then calls invokeDismiss on a CallbackClickableSpan. One shared instance
 * holds the down point, down time and listener for every view using it.
 */
package com.calnonia.core.widget.view;

import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SpanTouchMovementMethod extends LinkMovementMethod {
	/**
	 * Created on the first sharedInstance call and reused afterwards.
	 */
	private static SpanTouchMovementMethod instance;

	/**
	 * The down point and time are recorded at ACTION_DOWN. Moves compare against the point, and a
	 * release compares against the time to decide whether it counts as a tap.
	 */
	private float downX;
	private float downY;

	private long downTime;

	public static SpanTouchMovementMethod sharedInstance() {
	    if (instance == null) {
	        instance = new SpanTouchMovementMethod();
	    }
	    return instance;
	}

	/**
	 * Runs on a quick tap that hits no span. Since the instance is shared, the listener set last
	 * applies to all views.
	 */
	private View.OnClickListener clickListener;

	public void setOnClickListener(View.OnClickListener clickListener) {
	    this.clickListener = clickListener;
	}

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Converts view coordinates to layout coordinates by removing the padding and adding
            // the scroll offset. For example, event x 100 with total left padding 20 and scrollX 0
            // gives x 80.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                // A touch past the end of the line is not handled here
                if (!(off >= buffer.getSpanStart(link[0]) &&
                        off < buffer.getSpanEnd(link[0]))
                        && x > layout.getPrimaryHorizontal(off)) {
                    return false;
                }
                if (action == MotionEvent.ACTION_UP) {
                    clickHandler.removeMessages(0);
                    // Example: a down at 1000 ms and an up at 1300 ms gives 300 < 500, so the span
                    // is clicked. An up at 1600 ms clicks nothing, and the delayed message has
                    // already run.
                    if (System.currentTimeMillis() - downTime < 500) {
                        link[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {

                    downX = event.getX();
                    downY = event.getY();
                    downTime = System.currentTimeMillis();

                    // The span rides in obj so the handler can call invokeDismiss on it after 500
                    // ms.
                    Message message = new Message();
                    message.what = 0;
                    message.obj = link[0];
                    clickHandler.removeMessages(0);
                    clickHandler.sendMessageDelayed(message, 500);

                }
            } else {
                // With no span under the touch, any link selection is cleared before the
                // plain-click handling.
                Selection.removeSelection(buffer);
                if (action == MotionEvent.ACTION_UP) {
                    clickHandler.removeMessages(0);
                    if (System.currentTimeMillis() - downTime < 500) {
                        if (clickListener != null) {
                            clickListener.onClick(widget);
                        }
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {

                    downX = event.getX();
                    downY = event.getY();
                    downTime = System.currentTimeMillis();

                    // Without obj, the handler ignores this message when it arrives. Posting it
                    // still replaces any pending span message.
                    Message message = new Message();
                    message.what = 0;
                    clickHandler.removeMessages(0);
                    clickHandler.sendMessageDelayed(message, 500);

                }
            }
        }

        if (action == MotionEvent.ACTION_MOVE) {
            // Moving 10 px or more on either axis cancels the pending message. Whether the release
            // counts as a tap still depends only on elapsed time.
            if (Math.abs(downX - event.getX()) >= 10 || Math.abs(downY - event.getY()) >= 10) {
                clickHandler.removeMessages(0);
            }
        }

        if (action == MotionEvent.ACTION_CANCEL) {
            clickHandler.removeMessages(0);
        }
        // True is returned for every action except the past-end case, so the widget keeps
        // receiving the gesture.
        return true;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that initializes this class. The
     * same handler serves every instance and view.
     */
    private static Handler clickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.obj != null && msg.obj instanceof CallbackClickableSpan) {
                CallbackClickableSpan span = (CallbackClickableSpan) msg.obj;
                if (span != null) {
                    span.invokeDismiss();
                }
            }
        }
    };
}
