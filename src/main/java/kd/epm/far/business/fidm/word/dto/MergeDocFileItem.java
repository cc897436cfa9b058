/*
 * Serializable description of one chapter document waiting to be merged. It holds its name, its
 * location, whether that location is temporary and its merge position.
 */
package kd.epm.far.business.fidm.word.dto;

import java.io.Serializable;

/**
 * 待合并的章节文档
 */
public class MergeDocFileItem implements Serializable {
	protected String name;

	protected String url;

	/**
	 * url是否为临时文件
	 */
	protected boolean tempFile = false;

	/**
	 * 合并顺序
	 */
	protected int seq;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean getTempFile() {
		return tempFile;
	}

	public void setTempFile(boolean tempFile) {
		this.tempFile = tempFile;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
}
