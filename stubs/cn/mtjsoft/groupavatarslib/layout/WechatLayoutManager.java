// Stand-in for the group-avatars library's WechatLayoutManager (cn.mtjsoft; the library is not
// served): draws up to nine member pictures into one square picture, WeChat style (rows of up to
// three, the first row centred when it is not full).
package cn.mtjsoft.groupavatarslib.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class WechatLayoutManager {
    public Bitmap combineBitmap(int size, int subSize, int gap, int gapColor, Bitmap[] bitmaps) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (gapColor != 0) {
            canvas.drawColor(gapColor);
        }
        int count = Math.min(9, bitmaps.length);
        int columns = count <= 1 ? 1 : (count <= 4 ? 2 : 3);
        int rows = (count + columns - 1) / columns;
        int firstRow = count - (rows - 1) * columns;
        int top = (size - rows * subSize - (rows - 1) * gap) / 2;
        int index = 0;
        for (int row = 0; row < rows; row++) {
            int inRow = row == 0 ? firstRow : columns;
            int left = (size - inRow * subSize - (inRow - 1) * gap) / 2;
            for (int col = 0; col < inRow && index < count; col++, index++) {
                Bitmap bitmap = bitmaps[index];
                if (bitmap == null) {
                    continue;
                }
                int x = left + col * (subSize + gap);
                int y = top + row * (subSize + gap);
                canvas.drawBitmap(bitmap, null, new Rect(x, y, x + subSize, y + subSize), null);
            }
        }
        return result;
    }
}
