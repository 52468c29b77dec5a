// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (the library is not served): the standard
// player with the built-in controls of GSYVideoPlayer.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {
    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    private boolean charges;
    private String chargeTotalTime;
    private String chargePreviewTime;
    private int chargePrice;

    /** Charge mode: the video is paid for, and only a preview of it plays until it is bought. */
    public void setCharges(boolean charges) {
        this.charges = charges;
    }

    public boolean isCharges() {
        return charges;
    }

    /** The thumbnail's text in charge mode: the whole length, the free preview's length and the price. */
    public void setThumbTxt(String totalTime, String previewTime, int price) {
        this.chargeTotalTime = totalTime;
        this.chargePreviewTime = previewTime;
        this.chargePrice = price;
        if (mTotalTimeTextView != null) {
            mTotalTimeTextView.setText(totalTime);
        }
    }

    public String getChargeTotalTime() {
        return chargeTotalTime;
    }

    public String getChargePreviewTime() {
        return chargePreviewTime;
    }

    public int getChargePrice() {
        return chargePrice;
    }

}
