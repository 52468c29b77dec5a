/*
 * Draws one wave shape as two filled curves mirrored about a baseline, and creates randomized
 * shape parameters for it. drawWave builds an upper lobe above line and a lower lobe below it from
 * the four control fractions in WaveParams, and fills each lobe with its own horizontal gradient.
 * The Paint and Path are static and are reused by every call.
 */
package app.wave;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import java.util.Random;

public class WaveDrawer
{
	private static Paint paint;
	private static Path path = new Path();
	public static void drawWave(Canvas canvas,WaveParams params, float factor, float top, int primaryStartColor, int primaryEndColor, int secondaryStartColor, int secondaryEndColor, float waveWidth,float line)
	{
		if(paint==null){
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
		}
		float height = line-top;
		float controlA = params.getControlA();
		float controlB = params.getControlB();
		float controlC = params.getControlC();
		float controlD = params.getControlD();

		// The gradient runs from start colour at x 0 to end colour at 2*waveWidth; MIRROR reflects
		// it beyond that.
		LinearGradient primaryGradient = new LinearGradient(0, 0, 2 *waveWidth, 0, primaryStartColor, primaryEndColor, Shader.TileMode.MIRROR);
		path.reset();
		// factor sets the base span from (1-factor)*waveWidth to (1+factor)*waveWidth, so factor 1
		// covers 0 to 2*waveWidth and factor 0 collapses to the peak column.
		path.moveTo(0+(1-factor)*waveWidth, line);
		path.cubicTo(waveWidth *controlA, line-height*controlB, waveWidth *controlC, line-height*controlD, waveWidth, line-height);
		path.cubicTo(waveWidth +waveWidth *(1-controlC), line-height*controlD, waveWidth +waveWidth *(1-controlA), line-height*controlB, 0+waveWidth *(1+factor), line);
		path.close();
		paint.setShader(primaryGradient);
		canvas.drawPath(path, paint);

		path.reset();
		path.moveTo(0+(1-factor)*waveWidth, line);
		path.cubicTo(waveWidth *controlA, line+height*controlB, waveWidth *controlC, line+height*controlD, waveWidth, line+height);
		path.cubicTo(waveWidth +waveWidth *(1-controlC), line+height*controlD, waveWidth +waveWidth *(1-controlA), line+height*controlB, 0+waveWidth *(1+factor), line);
		path.close();
		LinearGradient secondaryGradient = new LinearGradient(0, 0, 2*waveWidth, 0, secondaryStartColor, secondaryEndColor, Shader.TileMode.MIRROR);
		paint.setShader(secondaryGradient);
		canvas.drawPath(path, paint);
	}

	public static WaveParams createRandomParams()
	{
		Random r = new Random();
		WaveParams ps = new WaveParams();
		ps.setControlA(0+r.nextFloat()*0.2f);
		ps.setControlB(0.4f+r.nextFloat()*0.32000002f);
		ps.setControlC(0.4f+r.nextFloat()*0.16f);
		// Multiplying by 0 keeps controlD at exactly 1, so the second control point sits at full
		// peak height.
		ps.setControlD(1f+r.nextFloat()*0);
		ps.setShape(1);
		ps.setAscendSpeed(4.5f+r.nextFloat()*1.5f);
		ps.setDescendSpeed(1f+r.nextFloat());
		// maxHeight falls in [0.1, 0.7), and ascend speed in [4.5, 6) is always faster than
		// descend speed in [1, 2).
		ps.setMaxHeight(0.1f+r.nextFloat()*0.59999996f);
		return ps;
	}
}
