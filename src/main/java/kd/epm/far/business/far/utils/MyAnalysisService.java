package kd.epm.far.business.far.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * "My analysis" of the analysis app: the theme analyses of a model hang under its catalog
 * (far_myanalysiscatalog).
 */
public class MyAnalysisService {

	private static final String CATALOG_ENTITY = "far_myanalysiscatalog";

	/**
	 * Creates the root catalog of the model's analyses when it has none, and returns the root.
	 */
	public static DynamicObject createMyAnalysisCatalogRoot(Long dmModelId) {
		QFilter filter = new QFilter("model", "=", dmModelId);
		filter.and("number", "=", "root");
		DynamicObject root = BusinessDataServiceHelper.loadSingle(CATALOG_ENTITY, filter.toArray());
		if (root == null) {
			root = BusinessDataServiceHelper.newDynamicObject(CATALOG_ENTITY);
			root.set("model", dmModelId);
			root.set("number", "root");
			root.set("longnumber", "root");
			root.set("name", ResManager.loadKDString("我的分析", "MyAnalysisService_0", "epm-far-business", new Object[0]));
			root.set("isleaf", Boolean.TRUE);
			root.set("level", 1);
			SaveServiceHelper.save(new DynamicObject[]{root});
		}
		return root;
	}
}
