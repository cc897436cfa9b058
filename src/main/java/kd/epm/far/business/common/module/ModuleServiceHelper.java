/*
 * Reads and creates rows of the module repository and its catalog through the platform's data
 * services. addCatalogRoot finds or makes the root catalog of one model and scope. The two getters
 * load a module either as a full object or as a map of selected fields, and converToModuleName
 * normalises a name before it is stored. The methods share only the entity names and the field
 * list, and need no call order.
 */
package kd.epm.far.business.common.module;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Modules of the module repository (fidm_modulerepository) and their catalogs (fidm_modulecatalog).
 */
public class ModuleServiceHelper {

	private static final String MODULE_ENTITY = "fidm_modulerepository";
	private static final String CATALOG_ENTITY = "fidm_modulecatalog";
	private static final String MODULE_FIELDS = "id,number,name,type,properties,comefrom,scope,datasetid";
	/**
	 * Longest module name kept.
	 */
	private static final int NAME_LENGTH = 100;

	/**
	 * Creates the root catalog of a scope ("1" disclosure, "2" analysis) in the model when it has
	 * none, and returns the root.
	 */
	public static DynamicObject addCatalogRoot(Long dmModelId, String scope) {
		// The lookup uses the same model, scope and fixed number root that the creation below
		// writes, so a later call finds this root instead of making another.
		QFilter filter = new QFilter("model", "=", dmModelId);
		filter.and("scope", "=", scope);
		filter.and("number", "=", "root");
		DynamicObject root = BusinessDataServiceHelper.loadSingle(CATALOG_ENTITY, filter.toArray());
		if (root == null) {
			root = BusinessDataServiceHelper.newDynamicObject(CATALOG_ENTITY);
			root.set("model", dmModelId);
			root.set("scope", scope);
			root.set("number", "root");
			root.set("longnumber", "root");
			root.set("name", ResManager.loadKDString("组件库", "ModuleServiceHelper_0", "epm-far-business", new Object[0]));
			root.set("isleaf", Boolean.TRUE);
			root.set("level", 1);
			SaveServiceHelper.save(new DynamicObject[]{root});
		}
		return root;
	}

	/**
	 * The whole module row, or null when there is none.
	 */
	public static DynamicObject getModuleById(Long moduleId) {
		if (moduleId == null || !QueryServiceHelper.exists(MODULE_ENTITY, moduleId)) {
			return null;
		}
		return BusinessDataServiceHelper.loadSingle(moduleId, MODULE_ENTITY);
	}

	/**
	 * The module of the model as a map of id, number, name, type, properties, comefrom, scope and
	 * datasetid; null when the model has no such module.
	 */
	public static Map<String, Object> getModule(Long dmModelId, Long moduleId) {
		QFilter filter = new QFilter("id", "=", moduleId);
		filter.and("model", "=", dmModelId);
		DynamicObject module = QueryServiceHelper.queryOne(MODULE_ENTITY, MODULE_FIELDS, filter.toArray());
		if (module == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<>(16);
		// Keys are the queried field names, so the map always holds all eight keys, each with
		// whatever value the row has for it.
		for (String field : MODULE_FIELDS.split(",")) {
			map.put(field, module.get(field));
		}
		return map;
	}

	/**
	 * The name a module is stored under: trimmed, null as "", and cut to the name length.
	 */
	public static String converToModuleName(String name) {
		if (name == null) {
			return "";
		}
		String trimmed = name.trim();
		// Trimming comes before the cut, so edge spaces do not count: a 105-character name with
		// two leading spaces keeps the first 100 characters after those spaces.
		return trimmed.length() > NAME_LENGTH ? trimmed.substring(0, NAME_LENGTH) : trimmed;
	}
}
