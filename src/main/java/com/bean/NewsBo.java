package com.bean;

import java.io.Serializable;
import java.util.List;

public class NewsBo implements Serializable {
	private static final long serialVersionUID = -4550336923211468106L;
	private String id;
	private String title;
	private String subTitle;
	private String brief;	//摘要
	private String image;	//图片相对地址
	private String url;
	/**
	 * Kept as one string; to get single keywords it must be split on both commas and spaces, so
	 * "a,b c" yields a, b and c.
	 */
	private String keyword;	//关键字，逗号或空格分隔
	private int type;	//0文章 1图集 2专题 4直播
	private boolean adv;	//是否广告
	private boolean rW;	//是否富文本页
	private int pageView;	//阅读数
	private long upTime;	//更新时间
	/**
	 * NoticeCalendarListAdapter passes this value straight to new Date(long), so it is read as
	 * milliseconds since the epoch.
	 */
	private long pubTime;	//发布时间
	private boolean voice;	//是否正在朗读
	private String context;	//图集说明
	private boolean mall;	//是否商城广告
	/**
	 * Holds the gallery in structured form next to galleryString; the class never derives one from
	 * the other, so either can be null while the other is set.
	 */
	private List<PicsContentBo> galleryList;	//图集
	private String galleryString;	//图片地址，逗号分隔
	private String resourceName;	//发布者名称
	private String resourceIcon;	//发布者图标
	private boolean photoNews;	//是否大图新闻
	/**
	 * Width and height give the aspect ratio, e.g. 800 by 600 is 4:3; both default to 0, so a
	 * ratio computed from them must guard against dividing by zero.
	 */
	private int photoWidth;	//图片宽
	private int photoHeight;	//图片高

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isAdv() {
		return adv;
	}

	public void setAdv(boolean adv) {
		this.adv = adv;
	}

	public boolean isRW() {
		return rW;
	}

	public void setRW(boolean rW) {
		this.rW = rW;
	}

	public int getPageView() {
		return pageView;
	}

	public void setPageView(int pageView) {
		this.pageView = pageView;
	}

	public long getUpTime() {
		return upTime;
	}

	public long getPubTime() {
		return pubTime;
	}

	public boolean getVoice() {
		return voice;
	}

	public void setVoice(boolean voice) {
		this.voice = voice;
	}

	public String getContext() {
		return context;
	}

	public boolean getMall() {
		return mall;
	}

	public List<PicsContentBo> getGalleryList() {
		return galleryList;
	}

	public String getGalleryString() {
		return galleryString;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getResourceIcon() {
		return resourceIcon;
	}
	public boolean getPhotoNews() {
		return photoNews;
	}

	public int getPhotoWidth() {
		return photoWidth;
	}

	public int getPhotoHeight() {
		return photoHeight;
	}
}
