/*
 * Public-field invitation entry; type is a String, start and end longs.
 */
package com.alvovex.treasureseeker.model.item;

public class InviteItem {
	public String nickname;
	public String pic;
	public String title;
	public String type;
	public long start;
	public long end;
	public int activityId;
}
