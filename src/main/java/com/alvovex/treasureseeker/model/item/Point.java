package com.alvovex.treasureseeker.model.item;

/**
 * 
 * 文件名: Point.java
 * 描述: 地图点
 *
 */
public class Point {
	public int pointId;
	public String location;
	public String dxLocation;
	public String pointType;
	public String pic;
	public int credit;
	/**金蛋*/
	public int gold;
	/**银蛋*/
	public int silver;
	/**
	 * mapId ties the point back to the Map with the same mapId.
	 */
	public int mapId;
}
