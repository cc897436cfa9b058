/*
 * Holds a report template's data: its identity within a model, catalog, permission class, audit
 * fields, flags for a report name rule and chapters, and two lists of TemplateDimension rows.
 */
package kd.epm.far.business.fidm.template.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A report template with its dimension rows.
 */
public class Template implements Serializable {

	/**
	 * The boxed ids here are null until set, unlike dseq and the boolean fields, which start at 0
	 * and false.
	 */
	private Long modelId;
	private Long id;
	private String number;
	private String name;
	private Long catalogId;
	private String catalogName;
	private int dseq;
	private boolean status;
	private String description;
	/**
	 * The permission class is held both by id and by number.
	 */
	private Long permClassId;
	private String permClassNumber;
	/**
	 * createTime and modifyTime are java.util.Date objects, while creator and modifier are plain
	 * strings.
	 */
	private Date createTime;
	private String creator;
	private Date modifyTime;
	private String modifier;
	/**
	 * Both flags stay false until a caller sets them.
	 */
	private boolean hasReportNameRule;
	private boolean hasChapter;
	/**
	 * templateDimensions and templateParamDimensions are separate lists of the same
	 * TemplateDimension type, and both start empty rather than null.
	 */
	private List<TemplateDimension> templateDimensions = new ArrayList<>(10);
	private List<TemplateDimension> templateParamDimensions = new ArrayList<>(10);

	public Long getModelId() {
		return modelId;
	}

	public void setModelId(Long modelId) {
		this.modelId = modelId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(Long catalogId) {
		this.catalogId = catalogId;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public int getDseq() {
		return dseq;
	}

	public void setDseq(int dseq) {
		this.dseq = dseq;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getPermClassId() {
		return permClassId;
	}

	public void setPermClassId(Long permClassId) {
		this.permClassId = permClassId;
	}

	public String getPermClassNumber() {
		return permClassNumber;
	}

	public void setPermClassNumber(String permClassNumber) {
		this.permClassNumber = permClassNumber;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public boolean isHasReportNameRule() {
		return hasReportNameRule;
	}

	public void setHasReportNameRule(boolean hasReportNameRule) {
		this.hasReportNameRule = hasReportNameRule;
	}

	public boolean isHasChapter() {
		return hasChapter;
	}

	public void setHasChapter(boolean hasChapter) {
		this.hasChapter = hasChapter;
	}

	public List<TemplateDimension> getTemplateDimensions() {
		// Returns the live list, so callers that add to it change this template.
		return templateDimensions;
	}

	public void setTemplateDimensions(List<TemplateDimension> templateDimensions) {
		// Replaces the list object itself, so a null argument makes the getter return null.
		this.templateDimensions = templateDimensions;
	}

	public List<TemplateDimension> getTemplateParamDimensions() {
		return templateParamDimensions;
	}

	public void setTemplateParamDimensions(List<TemplateDimension> templateParamDimensions) {
		this.templateParamDimensions = templateParamDimensions;
	}
}
