/*
 * Serializable holder for a comment's integer service mark and its comment date, with the date
 * kept as an unparsed string.
 */
package com.melvolor.watershopclient.model;

import java.io.Serializable;

/**
 *  评论详情实体类 
 * 
 */
public class CommentInfo implements Serializable {

	private int ServiceMark;

	private String CommentDate;

	public String getCommentDate() {
		return CommentDate;
	}

	public void setCommentDate(String commentDate) {
		CommentDate = commentDate;
	}

	public int getServiceMark() {
		return ServiceMark;
	}

	public void setServiceMark(int serviceMark) {
		ServiceMark = serviceMark;
	}

}
