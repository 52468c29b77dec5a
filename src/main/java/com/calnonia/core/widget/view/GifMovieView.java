/*
 * Plays an animated image decoded into an android.graphics.Movie inside an ImageView, looping it
 * by elapsed uptime. The movie comes from the gif styled attribute, a raw resource, a byte array
 * or a Movie passed in, and each setter triggers a new layout. onMeasure picks a scale and the
 * scaled size, and onLayout centres the scaled movie. onDraw sets the frame time from SystemClock
 * uptime, draws, and asks for the next frame while the view is visible and not paused. Visibility
 * callbacks keep the visible flag current, so a hidden view stops asking for frames.
 */
package com.calnonia.core.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.res.StyleRes;
import app.res.StyleableRes;
import com.calnonia.util.KeyboardUtil;

/**
 * gif image view 
 */
public class GifMovieView extends ImageView {

	/**
	 * Screen size is shared by every instance because these fields are static. Each constructor
	 * overwrites them with the size from KeyboardUtil, so the 720 by 1280 defaults apply only
	 * until the first view is built. onMeasure scales against them and caps the measured size at
	 * them.
	 */
	private static int screenWidth = 720;
	private static int screenHeight = 1280;

	private Movie movie;
	/**
	 * Uptime in milliseconds that counts as frame 0. A value of 0 means the loop has not started,
	 * and updateMovieTime then sets it to the current time.
	 */
	private long movieStartTime;
	/**
	 * Position in milliseconds within one loop of the movie, passed to Movie.setTime before each
	 * draw.
	 */
	private int movieTime = 0;

	/**
	 * Offset in view pixels that centres the scaled movie, recomputed in onLayout from scaledWidth
	 * and scaledHeight.
	 */
	private float movieX;
	private float movieY;
	private float scale = 1.0f;

	private int movieResId;

	private volatile boolean paused = false;
	private boolean visible = true;

	/**
	 * Size supplied by the caller; onMeasure uses it only while no movie is decoded.
	 */
	private int realMovieWidth;
	private int realMovieHeight;
	/**
	 * Size found in onMeasure: the movie size times scale, capped at the screen size.
	 */
	private int scaledWidth;
	private int scaledHeight;

	public GifMovieView(Context context) {
		this(context, null);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		this(context, attrs, StyleableRes.CustomTheme_gifMoviewViewStyle);
	}

	public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs, defStyle);
	}

	/**
	 * The canvas is scaled, so the view-pixel offsets are divided by scale to land in the same
	 * place. With scale 2 and movieX 100, the movie is drawn at 50 in scaled units, which is 100
	 * pixels on screen. save and restore keep the scale out of any later drawing.
	 */
	private void drawMovie(Canvas canvas) {
		movie.setTime(movieTime);
		canvas.save();
		canvas.scale(scale, scale);
		movie.draw(canvas, movieX / scale, movieY / scale);
		canvas.restore();
	}

	@SuppressLint("NewApi")
	private void invalidateIfVisible() {
		if (visible) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	@SuppressLint("NewApi")
	private void initAttributes(Context context, AttributeSet attrs, int defStyle) {

		// Draws this view on a software layer on API 11 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		final TypedArray array = context.obtainStyledAttributes(attrs, StyleableRes.GifMoviewView, defStyle,
				StyleRes.Widget_GifMoviewView);

		// -1 marks a missing gif attribute; the movie then stays null until a setter supplies one.
		movieResId = array.getResourceId(StyleableRes.GifMoviewView_gif, -1);
		paused = array.getBoolean(StyleableRes.GifMoviewView_paused, false);

		array.recycle();

		if (movieResId != -1) {
			movie = Movie.decodeStream(getResources().openRawResource(movieResId));
		}
		screenWidth = KeyboardUtil.getScreenWidth(context);
		screenHeight = KeyboardUtil.getScreenHeight(context);
	}

	private void updateMovieTime() {
		long now = SystemClock.uptimeMillis();

		if (movieStartTime == 0) {
			movieStartTime = now;
		}

		int dur = movie.duration();
		// A duration of 0 is treated as a one second loop, which also keeps the modulo below from
		// dividing by zero.
		if (dur == 0) {
			dur = 1000;
		}

		// Elapsed time wrapped into the loop: 2500 ms after the start with a 1000 ms duration
		// gives frame time 500.
		movieTime = (int) ((now - movieStartTime) % dur);
	}

	public Movie getMovie() {

		return movie;
	}

	public int getRealMovieHeight() {
		return realMovieHeight;
	}

	public int getRealMovieWidth() {
		return realMovieWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (movie != null) {
			// A paused movie is drawn at its stored movieTime and no further redraw is requested,
			// so it stays on one frame.
			if (!paused) {
				updateMovieTime();
				drawMovie(canvas);
				invalidateIfVisible();
			} else {
				drawMovie(canvas);
			}
		} else {
			// With no movie yet, the view redraws every 50 ms and picks up a movie once one is
			// set.
			postInvalidateDelayed(50);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		int width = getWidth();
		int height = getHeight();
		// Centres the scaled movie: a 720 pixel wide view with a 360 pixel scaled width gives
		// movieX 180.
		movieX = (width - scaledWidth) / (float) 2;
		movieY = (height - scaledHeight) / (float) 2;
		visible = getVisibility() == View.VISIBLE;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int movieWidth, movieHeight;

		if (movie != null) {
			movieWidth = movie.width();
			movieHeight = movie.height();
		} else {
			movieWidth = realMovieWidth;
			movieHeight = realMovieHeight;
		}

		// With no decoded movie and no caller-supplied size, the view falls back to the suggested
		// minimum size.
		if (movieWidth == 0 || movieHeight == 0) {
			setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
			return;
		}

		float scaleH = 1f;
		float scaleW = 1f;

		int measureModeWidth = MeasureSpec.getMode(widthMeasureSpec);

		// An UNSPECIFIED dimension keeps its factor at 1; otherwise the factor is the available
		// size divided by the movie size.
		if (measureModeWidth != MeasureSpec.UNSPECIFIED) {
			int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
			scaleW = (float) maximumWidth / (float) movieWidth;
		}

		int measureModeHeight = MeasureSpec.getMode(heightMeasureSpec);
		if (measureModeHeight != MeasureSpec.UNSPECIFIED) {
			int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
			scaleH = (float) maximumHeight / (float) movieHeight;
		}

		ScaleType scaleType = getScaleType();

		// Besides setting scale, CENTER_CROP raises scaleH and scaleW to at least 1 and the
		// default case lowers them to at most 1. These clamped factors feed the Math.min below.
		switch (scaleType) {
		case FIT_CENTER:
			scale = Math.min(scaleH, scaleW);
			break;
		case CENTER_CROP:
			scaleH = scaleH < 1f ? 1f : scaleH;
			scaleW = scaleW < 1f ? 1f : scaleW;
			scale = Math.max(scaleH, scaleW);
			break;
		case CENTER:
			scale = 1f;
			break;
		default:
			scaleH = scaleH > 1f ? 1f : scaleH;
			scaleW = scaleW > 1f ? 1f : scaleW;
			scale = Math.min(scaleH, scaleW);
			break;
		}

		scale = 1f;

		// A movie wider or taller than half the screen takes the smaller fit factor; a smaller one
		// is enlarged 1.8 times. On a 720 by 1280 screen, a 200 by 150 movie gives ratios 0.28 and
		// 0.12, so it is drawn at 360 by 270.
		float rate1 = movieWidth * 1.0f / screenWidth;
		float rate2 = movieHeight * 1.0f / screenHeight;

		if (rate1 > 0.5f || rate2 > 0.5f) {
			scale = Math.min(scaleH, scaleW);
		} else {
			scale = 1.8f;
		}

		this.scaledWidth = (int) (movieWidth * scale);
		this.scaledHeight = (int) (movieHeight * scale);

		if (this.scaledWidth > screenWidth) {
			this.scaledWidth = screenWidth;
		}
		if (this.scaledHeight > screenHeight) {
			this.scaledHeight = screenHeight;
		}

		setMeasuredDimension(this.scaledWidth, this.scaledHeight);
	}

	@SuppressLint("NewApi")
	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		// Each visibility callback overwrites the flag, and invalidateIfVisible restarts the frame
		// loop when the flag becomes true.
		visible = screenState == SCREEN_STATE_ON;
		invalidateIfVisible();

	}

	@SuppressLint("NewApi")
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		visible = visibility == View.VISIBLE;
		invalidateIfVisible();

	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		visible = visibility == View.VISIBLE;
		invalidateIfVisible();

	}

	public void setMovie(Movie movie) {

		this.movie = movie;
		// requestLayout makes onMeasure recompute scale and size for the new movie. movieStartTime
		// is not reset, so the new movie plays from the same elapsed time.
		requestLayout();
	}

	public void setMovieByteArray(byte[] movieBytes) {

		movie = Movie.decodeByteArray(movieBytes, 0, movieBytes.length);
		requestLayout();
	}

	public void setMovieResource(int movieResId) {

		this.movieResId = movieResId;
		movie = Movie.decodeStream(getResources().openRawResource(this.movieResId));
		requestLayout();
	}

	public void setMovieTime(int time) {

		// While playing, updateMovieTime overwrites this on the next draw, so the value holds only
		// while paused.
		movieTime = time;
		invalidate();
	}

	public void setPaused(boolean paused) {

		this.paused = paused;
		if (!paused) {
			// On resume, the start time is moved back by movieTime so playback continues from the
			// frame on screen. Paused at 400 ms and resumed at uptime 10000, the start becomes
			// 9600.
			movieStartTime = SystemClock.uptimeMillis() - movieTime;
		}
		invalidate();
	}

	public void setRealMovieHeight(int realMovieHeight) {
		this.realMovieHeight = realMovieHeight;
	}

	public void setRealMovieWidth(int realMovieWidth) {
		this.realMovieWidth = realMovieWidth;
	}

}
