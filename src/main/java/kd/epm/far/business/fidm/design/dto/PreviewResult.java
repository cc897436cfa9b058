/*
 * One chapter's or module's entry in a ChapterPreviewResult, linking the PreviewInput it came from
 * to its preview url and its saved html node.
 */
package kd.epm.far.business.fidm.design.dto;

import java.io.Serializable;

import kd.epm.far.business.fidm.wordData.dto.ChapterPreviewSaveResult;

/**
 * Result of one chapter (or module) preview.
 */
public class PreviewResult implements Serializable {

	/**
	 * The input that produced this result, kept so callers can relate output to request.
	 */
	private PreviewInput input;
	private String previewUrl;
	/**
	 * False unless set, so previewUrl is not treated as a temp file by default.
	 */
	private Boolean tempFile = false;
	private ChapterPreviewSaveResult htmlPreviewNode;
	/**
	 * A primitive that defaults to 0 when never set.
	 */
	private int seq;

	public PreviewInput getInput() {
		return input;
	}

	public void setInput(PreviewInput input) {
		this.input = input;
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

	public ChapterPreviewSaveResult getHtmlPreviewNode() {
		return htmlPreviewNode;
	}

	public void setHtmlPreviewNode(ChapterPreviewSaveResult htmlPreviewNode) {
		this.htmlPreviewNode = htmlPreviewNode;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
}
