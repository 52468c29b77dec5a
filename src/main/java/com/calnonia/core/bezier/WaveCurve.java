/*
 * Appends one WavePoint segment to a Path as a cubic curve from the current pen position to the
 * segment's end.
 */
package com.calnonia.core.bezier;

import android.graphics.Path;

public class WaveCurve {

    public static void appendSegment(VoiceWaveView.WavePoint point, Path wavePath) {
        float startX = point.getStartX();
        float startY = point.getStartY();
        float endX = point.getEndX();
        float endY = point.getEndY();

        float width = point.getEndX() - point.getStartX();
        // ball is taken from the current positions: start (100, 300), end (140, 200) and ctrl1
        // (0.3, 0.2) give ball 0 and a first control point at (112, 280).
        float ball = point.getEndY() - point.getStartY() < 0 ? 0 : 1;

        float height = Math.abs(startY - endY);

        float ctrl1_x = point.getCtrl1X();
        float ctrl1_y = point.getCtrl1Y();
        float ctrl2_x = point.getCtrl2X();
        float ctrl2_y = point.getCtrl2Y();

        wavePath.cubicTo(startX + width * ctrl1_x, startY - height * (ctrl1_y - ball), startX + width * ctrl2_x, startY - height * (ctrl2_y - ball), endX, endY);
    }
}
