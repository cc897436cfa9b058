/*
 * Loads chapters, makes sure each model has a root chapter catalog, and gathers the dimensions
 * that a chapter preview needs. Module parsing is left to DisclosureModuleHelper, and this class
 * only merges what it returns.
 */
package kd.epm.far.business.fidm.chapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.fidm.module.DisclosureModuleHelper;
import kd.epm.far.common.common.util.GlobalIdUtil;

/**
 * Chapters and the chapter catalog.
 */
public class DisclosureChapterHelper {

	/**
	 * The catalog entity that both the root lookup and the root creation use.
	 */
	private static final String CATALOG_ENTITY = "fidm_chaptercatalog";

	/**
	 * The chapter with all its fields; a missing chapter throws.
	 */
	public static DynamicObject getChapter(Long chapterId) {
		// Loads every field, unlike getPreviewVars, which reads only the module columns.
		DynamicObject chapter = BusinessDataServiceHelper.loadSingle(chapterId, "fidm_chapter");
		if (chapter == null) {
			throw new KDBizException(ResManager.loadKDString("章节数据不存在。", "DisclosureServiceHelper_3", "epm-far-business", new Object[0]));
		}
		return chapter;
	}

	/**
	 * The model's root chapter catalog, created when missing.
	 */
	public static DynamicObject getAndCreateChapterCatalogRoot(Long dmModelId) {
		// A root is the level-1 node of the given model; that model-and-level pair is the only
		// match rule.
		QFilter qf = new QFilter("model", "=", dmModelId);
		qf.and("level", "=", 1);
		DynamicObject root = BusinessDataServiceHelper.loadSingle(CATALOG_ENTITY, "id,number,name,longnumber,level", qf.toArray());
		if (root != null) {
			return root;
		}
		root = BusinessDataServiceHelper.newDynamicObject(CATALOG_ENTITY);
		// The id is set before saving, so the object returned below already carries it.
		root.set("id", GlobalIdUtil.genGlobalLongId());
		root.set("model", dmModelId);
		root.set("number", "root");
		root.set("name", ResManager.loadKDString("章节分类", "DisclosureChapterHelper_0", "epm-far-business", new Object[0]));
		// A parent of 0 marks the node as having no parent.
		root.set("parent", 0L);
		// At the root the long number equals the number, and child long numbers build on it.
		root.set("longnumber", "root");
		root.set("level", 1);
		// The root starts as a leaf with sequence 1.
		root.set("isleaf", true);
		root.set("sequence", 1);
		SaveServiceHelper.save(new DynamicObject[]{root});
		return root;
	}

	/**
	 * The dimensions a preview of the chapter asks members for: those of its modules, each once.
	 */
	public static List<DimensionInfo> getPreviewVars(Long dmModelId, Long chapterId) {
		List<DimensionInfo> result = new ArrayList<>(4);
		DynamicObject chapter = BusinessDataServiceHelper.loadSingle("fidm_chapter",
				"entryentity.module,entryentity.module.properties", new QFilter("id", "=", chapterId).toArray());
		// A missing chapter yields an empty list here, whereas getChapter throws.
		if (chapter == null) {
			return result;
		}
		for (DynamicObject entry : chapter.getDynamicObjectCollection("entryentity")) {
			String properties = entry.getString("module.properties");
			// A module whose properties are empty or the literal text "null" adds no dimensions.
			if (StringUtils.isEmpty(properties) || "null".equals(properties)) {
				continue;
			}
			JSONObject module = JSON.parseObject(properties);
			for (DimensionInfo dim : DisclosureModuleHelper.getPreviewVars(dmModelId, module)) {
				// Dimensions are matched by number and the first one seen wins, in entry order.
				// For example, modules giving [X,Y] and then [Y,Z] produce [X,Y,Z].
				if (DimensionUtils.getDimByNumber(result, dim.getNumber()) == null) {
					result.add(dim);
				}
			}
		}
		return result;
	}
}
