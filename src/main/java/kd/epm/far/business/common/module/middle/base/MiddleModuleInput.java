/*
 * Mutable holder passed into each conversion, telling where the conversion starts and ends and
 * which stored module it concerns.
 */
package kd.epm.far.business.common.module.middle.base;

import kd.epm.far.business.common.module.ModuleMiddleHelper.ModuleConvertEnum;

/**
 * What a module conversion works on: the model, the source module and its domain, the target
 * domain and whether properties are checked.
 */
public class MiddleModuleInput {

	private Long dmModelId;
	/**
	 * Starts at 0 rather than null, so an input that never sets a module id reads as not stored.
	 */
	private Long moduleId = 0L;
	private Object sourceModule;
	private ModuleConvertEnum begin;
	private ModuleConvertEnum end;
	private boolean propertyCheck;

	public Long getDmModelId() {
		return dmModelId;
	}

	public void setDmModelId(Long dmModelId) {
		this.dmModelId = dmModelId;
	}

	/**
	 * The repository id of the module; 0 when the module is not a stored one.
	 */
	public long getModuleId() {
		// A null set explicitly is also read as 0, so callers can test for 0 without a null check.
		return moduleId == null ? 0L : moduleId;
	}

	public void setModuleId(Long moduleId) {
		this.moduleId = moduleId;
	}

	public Object getSourceModule() {
		return sourceModule;
	}

	public void setSourceModule(Object sourceModule) {
		this.sourceModule = sourceModule;
	}

	public ModuleConvertEnum getBegin() {
		return begin;
	}

	public void setBegin(ModuleConvertEnum begin) {
		this.begin = begin;
	}

	public ModuleConvertEnum getEnd() {
		return end;
	}

	public void setEnd(ModuleConvertEnum end) {
		this.end = end;
	}

	public boolean isPropertyCheck() {
		return propertyCheck;
	}

	public void setPropertyCheck(boolean propertyCheck) {
		this.propertyCheck = propertyCheck;
	}
}
