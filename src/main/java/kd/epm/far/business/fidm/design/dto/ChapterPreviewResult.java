/*
 * Holds the combined output of a run: the overall preview url and title, any tips, and one
 * PreviewResult for each chapter or module processed. The list fields start non-null, so callers
 * can add to them without checking.
 */
package kd.epm.far.business.fidm.design.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.common.common.util.GlobalIdUtil;

/**
 * Result of a preview or generation run over one or more chapters.
 */
public class ChapterPreviewResult implements Serializable {

	/**
	 * A fresh global id is drawn each time an instance is built, so two results never share one
	 * unless setId is called.
	 */
	private Long id = GlobalIdUtil.genGlobalLongId();
	private String title;
	private String previewUrl;
	/**
	 * Defaults to false, so the url is not a temp file unless a caller says so.
	 */
	private Boolean tempFile = false;
	/**
	 * The lists start empty rather than null, but their setters accept any list, null included.
	 */
	private List<String> tips = new ArrayList<>(1);
	private List<PreviewResult> previewResults = new ArrayList<>(10);

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public Boolean getTempFile() {
		return tempFile;
	}

	public void setTempFile(Boolean tempFile) {
		this.tempFile = tempFile;
	}

	public List<String> getTips() {
		return tips;
	}

	public void setTips(List<String> tips) {
		this.tips = tips;
	}

	public List<PreviewResult> getPreviewResults() {
		return previewResults;
	}

	public void setPreviewResults(List<PreviewResult> previewResults) {
		this.previewResults = previewResults;
	}
}
