/*
 * Carries one save of document data as a generic payload plus the ids and file details that locate
 * it. Callers fill it through the setters and read it back through the getters; nothing else
 * happens here.
 */
package kd.epm.far.business.fidm.wordData.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * 文档数据(fidm_word_history)的保存对象,saveResult为保存的内容
 */
public class WordDataSaveDto<T> implements Serializable {
	/**
	 * The four ids start at 0 rather than null, so an id that was never set reads as 0 unless a
	 * setter stores null.
	 */
	private Long dmModelId = 0L;
	private Long reportId = 0L;
	private Long chapterId = 0L;
	private Long moduleId = 0L;
	private String docId;
	private String name;
	private String downloadUrl;
	/**
	 * Stamped with the time the object is built; setModifyTime replaces it.
	 */
	private Date modifyTime = new Date();
	private T saveResult;

	public Long getDmModelId() {
		return dmModelId;
	}

	public void setDmModelId(Long dmModelId) {
		this.dmModelId = dmModelId;
	}

	public Long getReportId() {
		return reportId;
	}

	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}

	public Long getChapterId() {
		return chapterId;
	}

	public void setChapterId(Long chapterId) {
		this.chapterId = chapterId;
	}

	public Long getModuleId() {
		return moduleId;
	}

	public void setModuleId(Long moduleId) {
		this.moduleId = moduleId;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public T getSaveResult() {
		return saveResult;
	}

	public void setSaveResult(T saveResult) {
		this.saveResult = saveResult;
	}
}
