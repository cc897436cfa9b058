package kd.epm.far.business.far.module.middle.base;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.common.module.middle.base.IMiddleModuleEntity;
import kd.epm.far.business.common.module.middle.base.IMiddleModuleService;

/**
 * Modules of the analysis app: the module's properties JSON. No analysis module kind has a
 * converter to the middle form yet, so its conversions give no module.
 */
public class AnalysisModuleMiddleService implements IMiddleModuleService {

	@Override
	public Object getModule(Long dmModelId, Long moduleId) {
		QFilter filter = new QFilter("id", "=", moduleId);
		filter.and("model", "=", dmModelId);
		DynamicObject module = QueryServiceHelper.queryOne("fidm_modulerepository", "id,properties", filter.toArray());
		if (module == null) {
			throw new KDBizException(ResManager.loadKDString("组件不存在", "DisclosureServiceHelper_1", "epm-far-business", new Object[0]));
		}
		return JSON.parseObject(module.getString("properties"));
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
