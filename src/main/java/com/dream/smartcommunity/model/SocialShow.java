/*
 * Holds a show's text, image, addTime and counters, the author's nickname, portrait and profile
 * figures, flags such as hasNice, hasFollow and isShowLabel, and three lists: labels, praises and
 * comments. Every scalar value is a string, counts and flags included. The class and all three
 * element types are Serializable, so a whole show can be written with Java serialization, provided
 * the lists themselves are serializable, as ArrayList is.
 */
package com.dream.smartcommunity.model;

import java.io.Serializable;
import java.util.List;

/**
 * A social show (picture, labels, praises, comments) and its author.
 */
public class SocialShow implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String userId;
	private String content;
	private String image;
	/**
	 * comments, shared and nice are strings kept apart from the lists; nothing here keeps, for
	 * example, nice in step with the size of mListNices.
	 */
	private String comments;
	private String shared;
	private String nice;
	private String addTime;
	private String nickname;
	private String portrait;
	/**
	 * hasNice and hasFollow are strings rather than booleans, so callers test them by comparing
	 * text.
	 */
	private String hasNice;
	private String hasFollow;
	/**
	 * All three lists are null until set and are returned by reference, so changes made through a
	 * getter show up in this object.
	 */
	private List<SocialLabel> mListLabels;
	private List<SocialNice> mListNices;
	private String isShowLabel;
	private List<SocialComment> mListComments;
	/**
	 * From followStatus down, the fields carry the author's profile; the counts are strings and
	 * need parsing before any arithmetic or numeric comparison.
	 */
	private String followStatus;
	private String intro;
	private String sex;
	private String showCount;
	private String fansCount;
	private String followCount;
	private String niceCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setShared(String shared) {
		this.shared = shared;
	}

	public void setNice(String nice) {
		this.nice = nice;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getHasNice() {
		return hasNice;
	}

	public void setHasNice(String hasNice) {
		this.hasNice = hasNice;
	}

	public String getHasFollow() {
		return hasFollow;
	}

	public void setHasFollow(String hasFollow) {
		this.hasFollow = hasFollow;
	}

	public List<SocialLabel> getmListLabels() {
		return mListLabels;
	}

	public void setmListLabels(List<SocialLabel> mListLabels) {
		this.mListLabels = mListLabels;
	}

	public List<SocialNice> getmListNices() {
		return mListNices;
	}

	public void setmListNices(List<SocialNice> mListNices) {
		this.mListNices = mListNices;
	}

	public String getIsShowLabel() {
		return isShowLabel;
	}

	public void setIsShowLabel(String isShowLabel) {
		this.isShowLabel = isShowLabel;
	}

	public void setmListComments(List<SocialComment> mListComments) {
		this.mListComments = mListComments;
	}

	public String getFollowStatus() {
		return followStatus;
	}

	public void setFollowStatus(String followStatus) {
		this.followStatus = followStatus;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getShowCount() {
		return showCount;
	}

	public void setShowCount(String showCount) {
		this.showCount = showCount;
	}

	public String getFansCount() {
		return fansCount;
	}

	public void setFansCount(String fansCount) {
		this.fansCount = fansCount;
	}

	public String getFollowCount() {
		return followCount;
	}

	public void setFollowCount(String followCount) {
		this.followCount = followCount;
	}

	public String getNiceCount() {
		return niceCount;
	}

	public void setNiceCount(String niceCount) {
		this.niceCount = niceCount;
	}
}
