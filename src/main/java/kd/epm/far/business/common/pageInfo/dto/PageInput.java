/*
 * Paging request options: whether paging is on, how many rows go on a page, and how many seconds
 * the generated files are kept. Paging is off by default, and size and keep time start at the
 * PageInfoConstants defaults of 10000 rows and 1800 seconds.
 */
package kd.epm.far.business.common.pageInfo.dto;

import java.io.Serializable;

import kd.epm.far.business.common.pageInfo.PageInfoConstants;

/**
 * 分页输入参数
 * 
 *
 */
public class PageInput implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 是否启用分页
	 */
	protected boolean enabled = false;

	/**
	 * 分页大小
	 */
	protected int pageSize = PageInfoConstants.DefaultPageSize;
	
	/**
	 * 文件保留时间（单位：秒）
	 */
	protected int keepTime = PageInfoConstants.DefaultKeepTime;
	
	public PageInput() {
	}
		
	/**
	 * keepTime keeps its 1800-second default with this constructor.
	 */
	public PageInput(boolean enabled, int pageSize) {
		this.enabled = enabled;
		this.pageSize = pageSize;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public int getPageSize() {
		// A zero or negative size is written back as the default, so after the first read a size
		// of 0 stays 10000.
		if(pageSize <= 0) {
			pageSize = PageInfoConstants.DefaultPageSize;
		}
		
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	public int getKeepTime() {
		// Like getPageSize, this replaces a zero or negative keep time with 1800 in the field
		// itself.
		if(keepTime <= 0){
			keepTime = PageInfoConstants.DefaultKeepTime;
		}
		return keepTime;
	}

	public void setKeepTime(int keepTime) {
		this.keepTime = keepTime;
	}
}
