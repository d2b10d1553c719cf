/*
 * Serializable, read-only product record; both prices are kept as strings, so any comparison or
 * arithmetic needs parsing first, while the sales count is a plain int.
 */
package com.bean;

import java.io.Serializable;

public class GoodsBo implements Serializable {
	private static final long serialVersionUID = 2897019354774810385L;
	private String title;
	private String picurl;	//商品图片
	private String price;	//现价
	private String marketprice;	//市场价
	private int sales;	//销量
	private String weburl;	//商品页地址

	public String getTitle() {
		return title;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getPrice() {
		return price;
	}

	public String getMarketprice() {
		return marketprice;
	}

	public int getSales() {
		return sales;
	}

	public String getWeburl() {
		return weburl;
	}
}
