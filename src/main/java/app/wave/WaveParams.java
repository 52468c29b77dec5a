/*
 * Holds the control fractions that WaveDrawer reads, plus a height that advance() swings back and
 * forth between zero and maxHeight.
 */
package app.wave;

public class WaveParams
{
	private float  controlA = 0;
	private float  controlB = 0;
	private float  controlC = 0;
	private float  controlD = 0;
	private float height;
	/**
	 * +1 while rising and -1 while falling; advance() flips it at each bound.
	 */
	private int direction = 1; //升降方向
	private int shape; //形状
	private float maxHeight;
	private float descendSpeed;
	private float ascendSpeed;

	public float getControlA()
	{
		return controlA;
	}

	public float getControlB()
	{
		return controlB;
	}

	public float getControlC()
	{
		return controlC;
	}

	public float getControlD()
	{
		return controlD;
	}

	public float getHeight()
	{
		return height;
	}

	public int getShape()
	{
		return shape;
	}

	/**
	 * Speed is divided by 1000 and multiplied by passedTime. For example, with height 0.6,
	 * maxHeight 0.65, ascend 5 and passedTime 16, the step is 0.08, so height clamps to 0.65 and
	 * direction turns negative. A fall to zero or below clamps to 0 and turns it positive again.
	 * With maxHeight left at 0, both branches fire on every call and height stays 0.
	 */
	public void advance(float passedTime)
	{
		float speed = direction>0?ascendSpeed:descendSpeed;
		float step = direction*speed/1000*passedTime;
		if(height+step>=maxHeight) {
			height = direction*maxHeight;
			direction = -direction;
		}else height+=step;

		if(height<=0) {
			height = 0;
			direction = -direction;
		}
	}

	public void setControlA(float controlA)
	{
		this.controlA = controlA;
	}

	public void setControlB(float controlB)
	{
		this.controlB = controlB;
	}

	public void setControlC(float controlC)
	{
		this.controlC = controlC;
	}

	public void setControlD(float controlD)
	{
		this.controlD = controlD;
	}

	public void setMaxHeight(float maxHeight){
		this.maxHeight = maxHeight;
	}

	public void setDescendSpeed(float descendSpeed)
	{
		this.descendSpeed = descendSpeed;
	}

	public void setAscendSpeed(float ascendSpeed)
	{
		this.ascendSpeed = ascendSpeed;
	}

	public void setShape(int shape)
	{
		this.shape = shape;
	}
}
