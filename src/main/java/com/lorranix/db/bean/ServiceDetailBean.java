package com.lorranix.db.bean;

/**
 * 服务详情：参数(Attributes)和最低价格(LowestPrice)
 */
public class ServiceDetailBean {

	/** 服务参数 */
	public static class Attributes {
	}

	/** 最低价格 */
	public static class LowestPrice {
	}
}
