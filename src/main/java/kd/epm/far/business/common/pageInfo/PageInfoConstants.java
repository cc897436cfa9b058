package kd.epm.far.business.common.pageInfo;

/**
 * 分页常量
 * 
 *
 */
public class PageInfoConstants {

	/**
	 * 默认分页大小
	 */
	public static final int DefaultPageSize = 10000;
	
	/**
	 * 默认保留时间（单位：秒）
	 */
	public static final int DefaultKeepTime = 1800;
	
}
