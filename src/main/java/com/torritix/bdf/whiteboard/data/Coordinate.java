package com.torritix.bdf.whiteboard.data;

/**
 * 坐标系辅助类,实现在一个不知道尺寸的画布(Canvas)上,画一个标准画布(Standard Canvas)的效果
 * 
 * 
 */
public interface Coordinate {
	/**
	 * 标准画布宽度
	 * 
	 * @return
	 */
	public float standardWidth();

	/**
	 * 标准画布高度
	 * 
	 * @return
	 */
	public float standardHeight();

	/**
	 * 一个标准像素(standard)在实际屏幕x轴上对应多少像素
	 * 
	 * @return
	 */
	public float xScale();

	/**
	 * 一个标准像素(standard)在实际屏幕y轴上对应多少像素
	 * 
	 * @return
	 */
	public float yScale();

	/**
	 * home画布的左边集团点在standard坐标系的X值
	 * 
	 * @return
	 */
	public float standardLeft();

	/**
	 * home画布的左边集团点在standard坐标系的Y值
	 * 
	 * @return
	 */
	public float standardTop();

	/**
	 * home画布左边集团点在本屏幕的X值
	 * 
	 * @return
	 */
	public float localLeft();

	/**
	 * home画布左边集团点在本屏幕的Y值
	 * 
	 * @return
	 */
	public float localTop();

	/**
	 * standard标准画布在本屏幕左边X值的范围
	 * 
	 * @return
	 */
	public float maxLeft();

	/**
	 * standard标准画布在本屏幕左边Y值的范围
	 * 
	 * @return
	 */
	public float maxTop();

	/**
	 * 设置home画布左边集团点在standard坐标系的X值,及home画布在本屏幕中显示在哪个位置
	 * 
	 * @param standardX
	 * @param standardY
	 */
	public void setStandardPosition(float standardX, float standardY);

	/**
	 * 主讲屏的尺寸宽
	 * 
	 * @return
	 */
	public int masterWidth();

	/**
	 * 主讲屏的尺寸高
	 * 
	 * @return
	 */
	public int masterHeight();

	/**
	 * ratio后的画布宽(xScale)
	 * 
	 * @return
	 */
	public float canvasWidth();

	/**
	 * ratio后的画布高(yScale)
	 * 
	 * @return
	 */
	public float canvasHeight();

	/**
	 * 实际屏幕上画布的大小
	 * 
	 * @return
	 */
	public int canvasRealWidth();

	/**
	 * 实际屏幕上画布的大小
	 * 
	 * @return
	 */
	public int canvasRealHeight();

	/**
	 * 画布上的x2standard的x
	 * 
	 * @param x
	 * @return
	 */
	public float canvasX2StandardX(float x);

	/**
	 * 画布上的y2standard的y
	 * 
	 * @param y
	 * @return
	 */
	public float canvasY2StandardY(float y);

	/**
	 * 实际屏幕的x2standard的X
	 * 
	 * @param x
	 * @return
	 */
	public float realX2StandardX(float x);

	/**
	 * 实际屏幕的y2standard的Y
	 * 
	 * @param y
	 * @return
	 */
	public float realY2StandardY(float y);

	/**
	 * standard的X到画布的上x
	 * 
	 * @param x
	 * @return
	 */
	public int standardX2CanvasX(float x);

	/**
	 * standard的Y到画布的上y
	 * 
	 * @param y
	 * @return
	 */
	public int standardY2CanvasY(float y);

	/**
	 * standard的X到实际屏幕的真实x
	 * 
	 * @param x
	 * @return
	 */
	public int standardX2RealX(float x);

	/**
	 * standard的Y到实际屏幕的真实y
	 * 
	 * @param y
	 * @return
	 */
	public int standardY2RealY(float y);

	/**
	 * 复制当前状态
	 * 
	 * @return
	 */
	public Coordinate copyNow();

}
