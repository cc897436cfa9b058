/*
 * Reads, copies and lists disclosure variables stored in fidm_disc_variable. The scope column
 * separates model-wide variables from chapter variables, and chapter variables also carry
 * chapterid. Copying loads full source entities with their enum entry rows and builds new entities
 * before saving them in one call. The tree lists query flat rows ordered by number and turn each
 * into a string map tagged with its scope.
 */
package kd.epm.far.business.common.variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 披露变量（fidm_disc_variable）：scope "1" 为模型变量，"2" 为章节变量
 */
public class VariableService {

	/**
	 * All reads and writes target this entity.
	 */
	private static final String VARIABLE_ENTITY = "fidm_disc_variable";
	private static final String SCOPE_MODEL = "1";
	private static final String SCOPE_CHAPTER = "2";

	/**
	 * Loads full data entities with their enum entry rows, filtered by chapter scope and chapter
	 * id only.
	 */
	public static DynamicObject[] queryChapterVariables(Long chapterId) {
		QFilter filter = new QFilter("scope", "=", SCOPE_CHAPTER);
		filter.and("chapterid", "=", chapterId);
		return BusinessDataServiceHelper.load(VARIABLE_ENTITY,
				"id,number,name,chapterid,scope,valuetype,defaultvalue,dimmembertype,disc_dim,model,entryentity.enum_number,entryentity.enum_name,entryentity.isdefault",
				new QFilter[] { filter });
	}

	/**
	 * Copies the given chapter variables, enum items included, into the target chapter.
	 */
	public static void copyChapterVariables(Long toChapterId, Long[] variableIds) {
		// Null or empty input saves nothing.
		if (variableIds == null || variableIds.length == 0) {
			return;
		}
		// Ids that match no variable are skipped without error, so fewer copies than ids can be
		// saved.
		DynamicObject[] sources = BusinessDataServiceHelper.load(VARIABLE_ENTITY,
				"id,number,name,chapterid,scope,valuetype,defaultvalue,dimmembertype,disc_dim,model,entryentity.enum_number,entryentity.enum_name,entryentity.isdefault",
				new QFilter[] { new QFilter("id", "in", variableIds) });
		List<DynamicObject> copies = new ArrayList<>(sources.length);
		for (DynamicObject source : sources) {
			DynamicObject copy = BusinessDataServiceHelper.newDynamicObject(VARIABLE_ENTITY);
			// The id is not copied, so each copy is a new row when saved; chapterid and scope are
			// set separately below.
			for (String field : new String[] { "number", "name", "valuetype", "defaultvalue", "dimmembertype", "disc_dim", "model" }) {
				copy.set(field, source.get(field));
			}
			// The copy is always a chapter variable, even when the source was a model variable.
			copy.set("scope", SCOPE_CHAPTER);
			copy.set("chapterid", toChapterId);
			DynamicObjectCollection entries = copy.getDynamicObjectCollection("entryentity");
			// Enum items are copied field by field into new entry rows of the copy, so the
			// source's rows are not shared.
			for (DynamicObject item : source.getDynamicObjectCollection("entryentity")) {
				DynamicObject newItem = entries.addNew();
				newItem.set("enum_number", item.get("enum_number"));
				newItem.set("enum_name", item.get("enum_name"));
				newItem.set("isdefault", item.get("isdefault"));
			}
			copies.add(copy);
		}
		// All copies go out in a single save call.
		SaveServiceHelper.save(copies.toArray(new DynamicObject[0]));
	}

	/**
	 * Tree nodes for the model-scope variables of one model.
	 */
	public static List<Map<String, String>> getVariableTreeList(Long modelId) {
		QFilter filter = new QFilter("model", "=", modelId);
		filter.and("scope", "=", SCOPE_MODEL);
		return getTreeList(filter, SCOPE_MODEL);
	}

	/**
	 * Tree nodes for one chapter's variables, also limited to the model.
	 */
	public static List<Map<String, String>> getChapterTreeList(Long modelId, Long chapterId) {
		QFilter filter = new QFilter("model", "=", modelId);
		filter.and("scope", "=", SCOPE_CHAPTER);
		filter.and("chapterid", "=", chapterId);
		return getTreeList(filter, SCOPE_CHAPTER);
	}

	/**
	 * The rows are sorted by number. Each node is a map of strings whose "vartype" carries the
	 * scope passed in, so callers can tell model and chapter nodes apart.
	 */
	private static List<Map<String, String>> getTreeList(QFilter filter, String scope) {
		DynamicObjectCollection dyns = QueryServiceHelper.query(VARIABLE_ENTITY, "id,number,name,valuetype,defaultvalue",
				new QFilter[] { filter }, "number");
		List<Map<String, String>> treeList = new ArrayList<>(dyns.size());
		for (DynamicObject dyn : dyns) {
			Map<String, String> treeNode = new HashMap<>(8);
			treeNode.put("id", dyn.getString("id"));
			treeNode.put("number", dyn.getString("number"));
			treeNode.put("name", dyn.getString("name"));
			treeNode.put("valuetype", dyn.getString("valuetype"));
			treeNode.put("defaultvalue", dyn.getString("defaultvalue"));
			treeNode.put("vartype", scope);
			treeList.add(treeNode);
		}
		return treeList;
	}
}
