package com.dream.smartcommunity.model;

/**
 * A question about goods and its reply.
 */
public class GoodsConsult {

	private String questionContent;
	private String replyContent;
	private String userName;
	private String timePost;
	private String timeReply;

	public String getQuestionContent() {
		return questionContent;
	}

	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTimePost() {
		return timePost;
	}

	public void setTimePost(String timePost) {
		this.timePost = timePost;
	}

	public void setTimeReply(String timeReply) {
		this.timeReply = timeReply;
	}
}
