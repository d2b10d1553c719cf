/*
 * Serializable user profile: id, nickname, phone, avatar, sex code, birthday, region, education,
 * profession, dialect, three third-party account ids, a real-name status code and nested real-name
 * data. Profile fields have setters, so a profile can be edited in place, while identifyType and
 * idVerify can only be read. The nested IdVerifyBo holds name, id number and status, all
 * read-only.
 */
package com.bean;

import java.io.Serializable;

public class UserBo implements Serializable {
	private static final long serialVersionUID = -1824729776967747111L;
	private String userid;
	private String userName;	//昵称
	private String userPhone;
	private String userPhoto;	//头像
	private String sex;	//"0"男，其余为女
	/**
	 * Milliseconds kept as a String, so it must be parsed with Long.parseLong before building a
	 * Date; "86400000" is one day after the epoch.
	 */
	private String birthDay;	//生日（毫秒）
	private String region;
	private String education;
	private String profession;
	private String dialect;
	private String qqId;
	private String wxOpenid;
	private String weiboId;
	private int identifyType;	//实名认证状态，非0需要实名
	private IdVerifyBo idVerify;	//实名信息

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getDialect() {
		return dialect;
	}

	public void setDialect(String dialect) {
		this.dialect = dialect;
	}

	public String getQqId() {
		return qqId;
	}

	public void setQqId(String qqId) {
		this.qqId = qqId;
	}

	public String getWxOpenid() {
		return wxOpenid;
	}

	public void setWxOpenid(String wxOpenid) {
		this.wxOpenid = wxOpenid;
	}

	public String getWeiboId() {
		return weiboId;
	}

	public void setWeiboId(String weiboId) {
		this.weiboId = weiboId;
	}

	public int getIdentifyType() {
		return identifyType;
	}

	public IdVerifyBo getIdVerify() {
		return idVerify;
	}

	/**
	 * Static nested, so it can be created and serialized without an enclosing UserBo; being
	 * Serializable itself lets the whole profile serialize.
	 */
	public static class IdVerifyBo implements Serializable {
		private static final long serialVersionUID = -591782469024494851L;
		/**
		 * Returned in the form received; the class performs no decryption.
		 */
		private String realName;	//加密的姓名
		private String idNumber;	//加密的身份证号
		private int status;	//认证状态

		public String getRealName() {
			return realName;
		}

		public String getIdNumber() {
			return idNumber;
		}

		public int getStatus() {
			return status;
		}
	}
}
