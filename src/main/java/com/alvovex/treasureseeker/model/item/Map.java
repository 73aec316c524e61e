package com.alvovex.treasureseeker.model.item;

/**
 * 
 * 文件名: Map.java
 * 描述: 地图
 *
 */
public class Map {
	/**
	 * Progress reads as entries out of end, e.g. 3 of 10 treasure points done.
	 */
	public int mapId;
	/***地图名称*/
	public String name;
	/** 地图中心点 */
	public String center;
	/** 地图角落点(做生成地图使用) */
	public String bound;
	public String pic;
	/***已经完成任务的）*/
	public int entries;
	/***总的任务数(寻宝点总数）*/
	public int end;
}
