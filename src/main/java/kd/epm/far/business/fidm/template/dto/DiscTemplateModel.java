/*
 * Builds a template's default dimension members from its fidm_template row, checking each row
 * against the dimensions and members of the template's model. genTemplateModelById loads the
 * template and reads the model's dimension list once through ModelStrategyEx. It then walks the
 * defmembentry rows, turning each into a DefaultDimensionEntry.
 */
package kd.epm.far.business.fidm.template.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.common.common.util.LongUtil;

/**
 * A template with its default dimension members resolved against the model.
 */
public class DiscTemplateModel implements Serializable {

	private Long id;

	/**
	 * Starts empty and is filled in row order by genTemplateModelById.
	 */
	private List<DefaultDimensionEntry> defaultDimensionEntries = new ArrayList<>(10);

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public List<DefaultDimensionEntry> getDefaultDimensionEntries() {
		return defaultDimensionEntries;
	}

	public void setDefaultDimensionEntries(List<DefaultDimensionEntry> defaultDimensionEntries) {
		this.defaultDimensionEntries = defaultDimensionEntries;
	}

	/**
	 * Null for an invalid or unknown template. Rows whose dimension is gone from the model are
	 * left out; a row whose member is gone keeps a null member.
	 */
	public static DiscTemplateModel genTemplateModelById(Long templateId) {
		// Ids rejected by LongUtil.isvalidLong return null before any load is made.
		if (!LongUtil.isvalidLong(templateId)) {
			return null;
		}
		DynamicObject template = BusinessDataServiceHelper.loadSingle(templateId, "fidm_template");
		if (template == null) {
			return null;
		}
		DiscTemplateModel model = new DiscTemplateModel();
		model.setId(templateId);
		ModelStrategyEx modelStrategyEx = new ModelStrategyEx(template.getLong("model.id"));
		// The dimension list is read once and reused for every row; the same ModelStrategyEx also
		// resolves members below.
		List<DimensionInfo> dimList = modelStrategyEx.getDim().getDimList();
		for (DynamicObject row : template.getDynamicObjectCollection("defmembentry")) {
			DynamicObject dimDy = row.getDynamicObject("defdimension");
			// A row without a defdimension reference is skipped, not kept with a null dimension.
			if (dimDy == null) {
				continue;
			}
			DimensionInfo dim = DimensionUtils.getDimById(dimList, dimDy.getLong("id"));
			if (dim == null) {
				continue;
			}
			DimMemberInfo member = null;
			long memberId = row.getLong("defmemberid");
			// Only a positive member id is looked up, so 0 or a negative id gives a null member;
			// the lookup uses the dimension's entity name.
			if (memberId > 0) {
				member = modelStrategyEx.getDimMember().findMemberById(dim.getEntityName(), memberId);
			}
			model.getDefaultDimensionEntries().add(new DefaultDimensionEntry(dim, member));
		}
		return model;
	}
}
