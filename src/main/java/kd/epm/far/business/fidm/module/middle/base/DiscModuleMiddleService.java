/*
 * Plugs the disclosure domain into module conversion. getModule loads a stored designer item and
 * upgrades it to the current item form. The two getClass methods choose the converter for a
 * designer item, by its "type", or for a middle module, by its class. Only report information and
 * report section have converters; null tells the caller that no conversion is available.
 */
package kd.epm.far.business.fidm.module.middle.base;

import com.alibaba.fastjson.JSONObject;

import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.common.module.ModuleServiceHelper;
import kd.epm.far.business.common.module.middle.base.IMiddleModuleEntity;
import kd.epm.far.business.common.module.middle.base.IMiddleModuleService;
import kd.epm.far.business.common.module.middle.dto.BCMSectionShareModule;
import kd.epm.far.business.common.module.middle.dto.ReportInfoShareModule;
import kd.epm.far.business.fidm.module.DisclosureOldModuleHelper;
import kd.epm.far.business.fidm.module.middle.convert.DiscReportInfoModuleConvert;
import kd.epm.far.business.fidm.module.middle.convert.DiscReportSectionModuleConvert;

/**
 * The disclosure domain's module service for module conversion: its modules are the designer
 * items (JSON). Report information and report section items have converters to and from the
 * middle modules; other kinds convert to no module.
 */
public class DiscModuleMiddleService implements IMiddleModuleService {

	@Override
	public Object getModule(Long dmModelId, Long moduleId) {
		// The loaded item goes through converToNewVersion, with 0L as its second argument, before
		// it is returned.
		return DisclosureOldModuleHelper.converToNewVersion(dmModelId, 0L, ModuleServiceHelper.getModule(dmModelId, moduleId));
	}

	@Override
	public Class getClassByModule(Object module) {
		// Anything other than a JSONObject gets a null type, which matches no enum value and falls
		// through to null.
		String type = module instanceof JSONObject ? ((JSONObject) module).getString("type") : null;
		// equals is called on the enum's type string, so a null or unknown type simply fails the
		// match.
		if (ModuleEnum.REPORT_INFO.getType().equals(type)) {
			return DiscReportInfoModuleConvert.class;
		}
		if (ModuleEnum.REPORT_SECTION.getType().equals(type)) {
			return DiscReportSectionModuleConvert.class;
		}
		return null;
	}

	@Override
	public Class getClassByMiddle(IMiddleModuleEntity middle) {
		// instanceof is false for null, so a null middle also gives null.
		if (middle instanceof ReportInfoShareModule) {
			return DiscReportInfoModuleConvert.class;
		}
		if (middle instanceof BCMSectionShareModule) {
			return DiscReportSectionModuleConvert.class;
		}
		return null;
	}
}
