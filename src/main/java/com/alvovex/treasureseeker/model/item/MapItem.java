/*
 * Public-field nearby-map entry: center, names, thumb and pic images, mapId, activity count.
 */
package com.alvovex.treasureseeker.model.item;

/**
 * 
 * 文件名: MapItem.java
 * 描述: 附近活动条目，为个人寻宝用
 * 
 */
public class MapItem {
	public String center;
	public String locationName;
	public String name;//活动名称
	public String thumb;
	public int mapId;
	public int activityNum;
	public String pic;
}
