/*
 * Public-field joined-user entry: id, avatar, headIconMd5, nickname, total distance.
 */
package com.alvovex.treasureseeker.model.item;

public class JoinItem {
	public int userId;
	public String headIcon;
	public String headIconMd5;
	public String nickname;
	public int totalDistance;
}
