/*
 * Post-processes dataset results and variables. menberWithName rewrites member numbers in
 * consolidation-model result rows to member names. It reads the model's cube and dimension numbers
 * and looks up each string cell. queryDatasetsVariable selects the variable numbers that apply to
 * a chapter. resolveVariables then resolves each one on its own through AbsDataSet, so one failing
 * variable does not stop the rest.
 */
package kd.epm.far.business.common.dataset.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.bcm.dimension.BCMMemberReader;
import kd.epm.far.business.bcm.dto.BCMMemberTreeNode;
import kd.epm.far.business.common.dataset.calculate.base.AbsDataSet;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.common.common.util.LongUtil;

/**
 * 数据集成员与变量：结果里的维度成员编码换成名称，取模型/章节变量的当前值
 */
public class DatasetMemberHelper {

	/**
	 * Replaces, in place, the member number in every dimension column of a consolidation model by
	 * the member name. Values that are not a known member, and every column of other model types,
	 * stay as they are.
	 */
	public static List<LinkedHashMap<String, Object>> menberWithName(List<LinkedHashMap<String, Object>> res, Long modelId, Long extendsModelId, DisModelTypeEnum modelType) {
		// Empty results, models that are not CM and an invalid model id are returned untouched
		// without any lookup.
		if (res == null || res.isEmpty() || !DisModelTypeEnum.CM.equals(modelType) || !LongUtil.isvalidLong(modelId)) {
			return res;
		}
		String cube = BCMMemberReader.findModelNumberById(modelId);
		// The map's values are the full dimension numbers, which are what the row keys hold; the
		// short numbers are not used.
		Set<String> dimNumbers = new HashSet<>(BCMMemberReader.getDimensionShortNumber2NumberMap(cube).values());
		for (LinkedHashMap<String, Object> row : res) {
			for (Map.Entry<String, Object> cell : row.entrySet()) {
				// Only cells keyed by a dimension number and holding a String are looked up;
				// numbers, nulls and other columns are skipped.
				if (!dimNumbers.contains(cell.getKey()) || !(cell.getValue() instanceof String)) {
					continue;
				}
				BCMMemberTreeNode node = BCMMemberReader.findMemberByNumber(cube, cell.getKey(), (String) cell.getValue());
				// Both null and the NotFoundTreeNode sentinel mean no member. A member without a
				// name also keeps the number. setValue on the entry changes the caller's row in
				// place.
				if (node != null && node != BCMMemberTreeNode.NotFoundTreeNode && node.getName() != null) {
					cell.setValue(node.getName());
				}
			}
		}
		return res;
	}

	/**
	 * Current values of the model variables and of the chapter's own variables, keyed by variable
	 * number. A chapter variable overrides a model variable of the same number.
	 */
	public Map<String, Object> queryDatasetsVariable(Long fidmModelId, Long chapterId) {
		QFilter filter = new QFilter("model", "=", fidmModelId);
		// Sorting by scope puts scope "1" rows first.
		DynamicObjectCollection dyns = QueryServiceHelper.query("fidm_disc_variable", "number,scope,chapterid",
				new QFilter[] { filter }, "scope asc");
		List<String> numbers = new ArrayList<>(dyns.size());
		for (DynamicObject dyn : dyns) {
			// Scope "1" variables apply to the whole model. Any other scope is taken only when a
			// valid chapter id equals the row's chapterid, so an invalid chapterId yields
			// model-wide variables only.
			if (Objects.equals("1", dyn.getString("scope"))
					|| (LongUtil.isvalidLong(chapterId) && Objects.equals(chapterId, dyn.getLong("chapterid")))) {
				numbers.add(dyn.getString("number"));
			}
		}
		return resolveVariables(fidmModelId, chapterId, numbers);
	}

	/**
	 * Resolves each variable the way a dataset run does (see AbsDataSet.extractDBHandler). A
	 * variable whose value cannot be resolved is left out.
	 */
	public static Map<String, Object> resolveVariables(Long fidmModelId, Long chapterId, Collection<String> numbers) {
		// Presized for all numbers, though failed variables are left out.
		Map<String, Object> vars = new HashMap<>(numbers.size());
		for (String number : numbers) {
			// Each variable gets its own one-entry map with a null value. extractDBHandler fills
			// that map, and whatever it leaves there is copied into the result.
			Map<String, Object> one = new HashMap<>(1);
			one.put(number, null);
			try {
				AbsDataSet.extractDBHandler(fidmModelId, chapterId, one);
			} catch (KDBizException e) {
				continue;
			}
			vars.putAll(one);
		}
		return vars;
	}
}
