package com.alvovex.treasureseeker.model.item;

/**
 * 
 * 文件名: NearbyFriend.java
 * 描述: 附近的朋友条目
 *
 */
public class NearbyFriend {
	public String headIcon;
	public String nickname;
	public String location;
	/**
	 * updatetime is a string, so ordering by it depends on its text format.
	 */
	public String updatetime;
	public int userId;
	/**距离*/
	public int distance;
	/**性别 0：男， 1：女*/
	public int gender;
	/**电话*/
	public String mobile;
}
