/*
 * Public-field ranking row; elapsed and reachTime are longs, score an int.
 */
package com.alvovex.treasureseeker.model.item;

public class RankItem {
	public int userId;
	public String nickname;
	public String headIcon;
	public int score;
	public long elapsed;
	public long reachTime;
}
