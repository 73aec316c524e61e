package com.alvovex.treasureseeker.model.item;

/**
 * 
 * 文件名: Friend.java
 * 描述: 我的朋友条目
 *
 */
public class Friend {
	/**
	 * hxId is a string key kept apart from the int userId.
	 */
	public String hxId;
	public int userId;
	public String headIcon;
	public int status;
	public String nickname;
	public String sortLetters;  //显示数据拼音的首字母
}
