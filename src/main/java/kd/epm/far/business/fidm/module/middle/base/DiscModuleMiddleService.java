package kd.epm.far.business.fidm.module.middle.base;

import kd.epm.far.business.common.module.ModuleServiceHelper;
import kd.epm.far.business.common.module.middle.base.IMiddleModuleEntity;
import kd.epm.far.business.common.module.middle.base.IMiddleModuleService;
import kd.epm.far.business.fidm.module.DisclosureOldModuleHelper;

/**
 * The disclosure domain's module service for module conversion: its modules are the designer
 * items (JSON). No converter between these items and the middle modules is registered, so a
 * conversion to or from another domain yields no module.
 */
public class DiscModuleMiddleService implements IMiddleModuleService {

	@Override
	public Object getModule(Long dmModelId, Long moduleId) {
		return DisclosureOldModuleHelper.converToNewVersion(dmModelId, 0L, ModuleServiceHelper.getModule(dmModelId, moduleId));
	}

	@Override
	public Class getClassByModule(Object module) {
		return null;
	}

	@Override
	public Class getClassByMiddle(IMiddleModuleEntity middle) {
		return null;
	}
}
