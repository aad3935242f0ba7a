/*
 * Holds the password and access token, uid, account, userName, email, nickname, avatar and phone,
 * the linked community's id and name, and the user's store id, name, logo and state. All values
 * are strings; the class only stores what callers set and checks nothing.
 */
package com.dream.smartcommunity.model;

/**
 * The logged-in user (MyApplication.user).
 */
public class User {

	private String password;
	private String accessToken;
	/**
	 * uid, account and userName are separate fields; none is derived from another here.
	 */
	private String uid;
	private String account;
	private String userName;
	private String email;
	private String nickname;
	private String avatar;
	private String phone;
	/**
	 * communityId and communityName are set separately, and nothing here keeps the name matching
	 * the id.
	 */
	private String communityId;
	private String communityName;
	/**
	 * storeId, storeName, storeLogo and storeState are independent fields that stay null until
	 * their setters run.
	 */
	private String storeId;
	private String storeName;
	private String storeLogo;
	private String storeState;
	private String birthday;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCommunityId() {
		return communityId;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setStoreLogo(String storeLogo) {
		this.storeLogo = storeLogo;
	}

	public String getStoreState() {
		return storeState;
	}

	public void setStoreState(String storeState) {
		this.storeState = storeState;
	}

	public String getBirthday() {
		return birthday;
	}
}
