/*
 * Public-field holder for one comment: author id, avatar, nickname, text, time.
 */
package com.alvovex.treasureseeker.model.item;

/**
 * 评论列表item
 * @ClassName: CommentItem.java 
 */
public class CommentItem {
	public int userId;
	public String headIcon;
	public String nickname;
	public String comment;
	public long ctime;
}
