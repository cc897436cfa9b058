/*
 * Loads a repository module in the client's form, and tells the middle-layer framework which
 * converter handles a given client module or shared module. getModule reads the stored module's
 * type and its properties JSON, then parses that JSON into the client class for the type, falling
 * back to BaseModule. The two getClassBy methods map a client module and its shared counterpart to
 * the same converter class, so one class serves both directions of a conversion. Any other kind
 * yields null.
 */
package kd.epm.far.business.epmclient.module;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.common.module.middle.base.IMiddleModuleEntity;
import kd.epm.far.business.common.module.middle.base.IMiddleModuleService;
import kd.epm.far.business.common.module.middle.dto.BCMSectionShareModule;
import kd.epm.far.business.common.module.middle.dto.ReportInfoShareModule;
import kd.epm.far.business.epmclient.module.convert.ReportInfoModuleConvert;
import kd.epm.far.business.epmclient.module.convert.ReportSectionModuleConvert;
import kd.epm.far.business.epmclient.module.dto.BaseModule;
import kd.epm.far.business.epmclient.module.dto.ReportInfoModule;
import kd.epm.far.business.epmclient.module.dto.ReportSectionModule;

/**
 * Modules in the client's form. A module the client saved keeps its client form as JSON in the
 * repository's properties; report information and report section modules can be converted.
 */
public class EpmModuleMiddleService implements IMiddleModuleService {

	@Override
	public Object getModule(Long dmModelId, Long moduleId) {
		QFilter filter = new QFilter("id", "=", moduleId);
		// The filter also matches on model, so an id from another model counts as missing and
		// throws below.
		filter.and("model", "=", dmModelId);
		DynamicObject module = QueryServiceHelper.queryOne("fidm_modulerepository", "id,type,properties", filter.toArray());
		if (module == null) {
			throw new KDBizException(ResManager.loadKDString("组件不存在", "DisclosureServiceHelper_1", "epm-far-business", new Object[0]));
		}
		String type = module.getString("type");
		if (ModuleEnum.REPORT_INFO.getType().equals(type)) {
			return JSON.parseObject(module.getString("properties"), ReportInfoModule.class);
		}
		if (ModuleEnum.REPORT_SECTION.getType().equals(type)) {
			return JSON.parseObject(module.getString("properties"), ReportSectionModule.class);
		}
		// For any other type, only the header fields of the stored JSON are read into the result.
		return JSON.parseObject(module.getString("properties"), BaseModule.class);
	}

	@Override
	public Class getClassByModule(Object module) {
		if (module instanceof ReportInfoModule) {
			return ReportInfoModuleConvert.class;
		}
		if (module instanceof ReportSectionModule) {
			return ReportSectionModuleConvert.class;
		}
		// Returns null for a plain BaseModule or any other module kind.
		return null;
	}

	@Override
	public Class getClassByMiddle(IMiddleModuleEntity middle) {
		if (middle instanceof ReportInfoShareModule) {
			return ReportInfoModuleConvert.class;
		}
		if (middle instanceof BCMSectionShareModule) {
			return ReportSectionModuleConvert.class;
		}
		return null;
	}
}
