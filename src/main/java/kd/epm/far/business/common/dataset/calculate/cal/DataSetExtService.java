/*
 * Reads dataset metadata used around a calculation. It returns the variables the datasets
 * reference, with their resolved values. For an extends model's fields it returns the storage
 * column and the type, and picks the fields of one type from them.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.common.dataset.util.DatasetDataReader;
import kd.epm.far.business.common.dataset.util.DatasetMemberHelper;

/**
 * 数据集扩展信息：数据集引用的变量，拓展模型字段的映射列与字段类型
 */
public class DataSetExtService {

	private static final String EXT_FIELD_ENTITY = "bcm_extfield";

	/**
	 * Current values of the variables the datasets use, keyed by variable number.
	 */
	public Map<String, Object> getDataSetVars(List<Long> datasetIds, Long chapterId) {
		// Without variable links, no dataset query is made and the map stays empty.
		Collection<DynamicObject> links = DatasetDataReader.getDataSetVars(new QFilter[] { new QFilter("dataset", "in", datasetIds) });
		Map<String, Object> vars = new LinkedHashMap<>(links.size());
		if (links.isEmpty()) {
			return vars;
		}
		// queryOne returns a single row, so the variables are resolved against the model of that
		// one dataset.
		DynamicObject dataset = QueryServiceHelper.queryOne("fidm_dataset", "discmodel",
				new QFilter[] { new QFilter("id", "in", datasetIds) });
		if (dataset == null) {
			return vars;
		}
		// A set, so a variable used by several datasets is resolved once.
		Set<String> numbers = new HashSet<>(links.size());
		for (DynamicObject link : links) {
			numbers.add(link.getString("variable.number"));
		}
		vars.putAll(DatasetMemberHelper.resolveVariables(dataset.getLong("discmodel"), chapterId, numbers));
		return vars;
	}

	/**
	 * 拓展字段编码 -> 存储列
	 */
	public Map<String, String> getColsFieldMapped(Long modelId, List<String> extFields, String groupNumber) {
		Map<String, String> cols = new LinkedHashMap<>(extFields.size());
		// Fields are matched by model, group and code; a code that is not found is absent from the
		// map.
		for (DynamicObject field : queryFields(modelId, extFields, groupNumber)) {
			cols.put(field.getString("number"), field.getString("fieldmapped"));
		}
		return cols;
	}

	/**
	 * 拓展字段编码 -> 字段类型（cal 为可汇总的数值字段）
	 */
	public Map<String, String> getColsTypeMapped(String[] extFields, Long modelId, String groupNumber) {
		Map<String, String> types = new LinkedHashMap<>(extFields.length);
		for (DynamicObject field : queryFields(modelId, Arrays.asList(extFields), groupNumber)) {
			types.put(field.getString("number"), field.getString("fieldtype"));
		}
		return types;
	}

	/**
	 * Keeps, in the order of the column map, the fields whose type is the given one.
	 */
	public Map<String, String> getFieldsByType(Map<String, String> fieldMappedForCols, Map<String, String> fieldMappedForTypes, String type) {
		// For example, columns {a->c1, b->c2} with types {a->cal, b->text} and type cal give
		// {a->c1}. A field without a type never matches a non-null type.
		Map<String, String> fields = new LinkedHashMap<>(fieldMappedForCols.size());
		for (Map.Entry<String, String> col : fieldMappedForCols.entrySet()) {
			if (Objects.equals(type, fieldMappedForTypes.get(col.getKey()))) {
				fields.put(col.getKey(), col.getValue());
			}
		}
		return fields;
	}

	private Collection<DynamicObject> queryFields(Long modelId, List<String> extFields, String groupNumber) {
		QFilter filter = new QFilter("group.model", "=", modelId);
		filter.and("group.number", "=", groupNumber);
		filter.and("number", "in", extFields);
		return QueryServiceHelper.query(EXT_FIELD_ENTITY, "number,fieldmapped,fieldtype", new QFilter[] { filter });
	}
}
