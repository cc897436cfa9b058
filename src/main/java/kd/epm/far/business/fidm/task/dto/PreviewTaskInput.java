/*
 * Passes a preview form's parameters and a map of dimension members keyed by string into a preview
 * task, along with the caller's request context.
 */
package kd.epm.far.business.fidm.task.dto;

import java.io.Serializable;
import java.util.Map;

import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.fidm.design.dto.PreviewFormParam;
import kd.epm.far.business.fidm.task.base.AbstractTaskInput;

// 预览任务输入实体
public class PreviewTaskInput extends AbstractTaskInput implements Serializable {

	private PreviewFormParam formParam;

	public PreviewFormParam getFormParam() {
		return formParam;
	}

	public void setFormParam(PreviewFormParam formParam) {
		this.formParam = formParam;
	}

	/**
	 * Keys are strings and values DimMemberInfo; the map is null until set.
	 */
	private Map<String, DimMemberInfo> memberMap;

	public Map<String, DimMemberInfo> getMemberMap() {
		return memberMap;
	}

	public void setMemberMap(Map<String, DimMemberInfo> memberMap) {
		this.memberMap = memberMap;
	}
}
