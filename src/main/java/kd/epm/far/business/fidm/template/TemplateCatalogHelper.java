/*
 * Manages template catalogs in fidm_templatecatalog: creating the root catalog of a model and
 * catalog type on demand, and listing catalogs filtered by model, id and permission. The read path
 * applies the read-and-write permission filter in the query. When only writable catalogs are
 * wanted, it then checks write permission row by row through hasWritePermission.
 */
package kd.epm.far.business.fidm.template;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.far.business.common.enums.DiscTemplateCatalogTypeEnum;
import kd.epm.far.business.common.perm.PermissionHelper;
import kd.epm.far.common.common.util.GlobalIdUtil;

/**
 * Template catalogs (one tree per model and catalog type).
 */
public class TemplateCatalogHelper {

	private static final String CATALOG_ENTITY = "fidm_templatecatalog";

	/**
	 * Creates the model's root catalog of the type unless it exists, and returns the root.
	 */
	public static DynamicObject addCatalogRoot(Long dmModelId, DiscTemplateCatalogTypeEnum catalogType) {
		// Level 1 marks a root, so the lookup matches model, catalog type and level 1 together.
		QFilter qf = new QFilter("model", "=", dmModelId);
		qf.and("catalogtype", "=", catalogType.getType());
		qf.and("level", "=", 1);
		DynamicObject root = BusinessDataServiceHelper.loadSingle(CATALOG_ENTITY, "id,number,name,longnumber,level,catalogtype", qf.toArray());
		if (root != null) {
			return root;
		}
		root = BusinessDataServiceHelper.newDynamicObject(CATALOG_ENTITY);
		// The id is generated here and set on the object before saving rather than left to the
		// save call.
		Long id = GlobalIdUtil.genGlobalLongId();
		root.set("id", id);
		root.set("model", dmModelId);
		root.set("number", "root");
		root.set("name", catalogType.getName());
		// A root has parent 0, number and longnumber both "root", and starts as a leaf with
		// sequence 1 since it has no children yet.
		root.set("parent", 0L);
		root.set("longnumber", "root");
		root.set("level", 1);
		root.set("isleaf", true);
		root.set("sequence", 1);
		root.set("catalogtype", catalogType.getType());
		// Saved at once, so a later call with the same model and type finds this row instead of
		// creating another.
		SaveServiceHelper.save(new DynamicObject[]{root});
		return root;
	}

	/**
	 * The model's catalogs among catalogIds that the user may read, or write when writeOnly.
	 */
	public static List<DynamicObject> getCatalogs(Long modelId, List<Long> catalogIds, boolean writeOnly) {
		QFilter[] filters = new QFilter[]{new QFilter("model", "=", modelId), new QFilter("id", "in", catalogIds),
				PermissionHelper.getReadAndWritePermFilter(modelId, CATALOG_ENTITY)};
		List<DynamicObject> catalogs = new ArrayList<>(catalogIds.size());
		for (DynamicObject dy : QueryServiceHelper.query(CATALOG_ENTITY, "id,number,name,longnumber,level,catalogtype", filters)) {
			// When writeOnly is false every row the query returns is kept; when true, each row
			// costs one more permission check.
			if (!writeOnly || hasWritePermission(modelId, dy.getLong("id"))) {
				catalogs.add(dy);
			}
		}
		return catalogs;
	}

	public static boolean hasWritePermission(long modelId, long catalogId) {
		return PermissionHelper.hasWritePerm(modelId, CATALOG_ENTITY, catalogId);
	}
}
