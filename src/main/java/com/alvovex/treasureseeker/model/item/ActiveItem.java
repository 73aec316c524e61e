package com.alvovex.treasureseeker.model.item;

/**
 * 
 * 文件名: ActiveItem.java
 * 描述: 我的活动条目
 *
 */
public class ActiveItem {
	/**
	 * updatetime is kept as text, while start and end below are longs.
	 */
	public String updatetime;
	public String name;
	/**活动主图*/
	public String pic;
	public int activityId;
	public String mapName;
	/**活动类型 0.个人寻宝 1.夺宝任务 2.限时组队*/
	public int type;
	public long start;
	public long end;
	/**活动详情中的报名数*/
	public int entries;
	public String comments;
	public String location;
	/**路程距离*/
	public int totalDistance;
	/** 最新距离  */
	public int distance;
}
