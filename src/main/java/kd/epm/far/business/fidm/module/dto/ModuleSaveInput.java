/*
 * A serializable bean carrying the fields of the module save form. The fields are set through the
 * setters and read back through the getters; the bean has no defaults and no validation. Every
 * field starts as null.
 */
package kd.epm.far.business.fidm.module.dto;

import java.io.Serializable;

/**
 * Input of the module save form: a designer item saved into the module repository.
 */
public class ModuleSaveInput implements Serializable {

	/**
	 * Boxed, so it stays null until it is set, and callers unboxing it have to check for that.
	 */
	private Long dmModelId;
	private String number;
	private String name;
	private String type;
	private String description;
	private String applytype;
	private String status;
	private String scope;
	private String comefrom;
	/**
	 * Held as plain text; nothing in this bean parses or checks it.
	 */
	private String properties;
	/**
	 * Boxed like dmModelId, so it can be null when no dataset is chosen.
	 */
	private Long datasetid;

	public Long getDmModelId() {
		return dmModelId;
	}

	public void setDmModelId(Long dmModelId) {
		this.dmModelId = dmModelId;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getApplytype() {
		return applytype;
	}

	public void setApplytype(String applytype) {
		this.applytype = applytype;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getComefrom() {
		return comefrom;
	}

	public void setComefrom(String comefrom) {
		this.comefrom = comefrom;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public Long getDatasetid() {
		return datasetid;
	}

	public void setDatasetid(Long datasetid) {
		this.datasetid = datasetid;
	}
}
