package com.ixtanex.kangarooread.utils;

/**
 * 用来配置debug模式 和 catchExceptions
 * 
 */
public class Config {

	/**
	 * 是否打印Log到控制台
	 */
	public static final boolean isDebug = true;

	/**
	 * 是否开启错误日志catch功能
	 */
	public static final boolean catchExceptions = true;
	/**
	 * debug log
	 */
	public static final int DEBUG = 0;
}
