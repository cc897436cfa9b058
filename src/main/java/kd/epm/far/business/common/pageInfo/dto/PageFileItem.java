/*
 * Serializable bean that pairs a page number with the location of the temporary file holding that
 * page's rows.
 */
package kd.epm.far.business.common.pageInfo.dto;

import java.io.Serializable;

/**
 * One page of a paged result: its zero-based page number and the temp file holding its rows.
 */
public class PageFileItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int page;
	private String url;

	/**
	 * Leaves page at 0 and url null, that is, the first page with no file yet.
	 */
	public PageFileItem() {
	}

	public PageFileItem(int page, String url) {
		this.page = page;
		this.url = url;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
