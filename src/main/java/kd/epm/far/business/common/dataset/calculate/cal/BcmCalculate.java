/*
 * Shared base for consolidation-cube datasets. It narrows a formula's org items to the orgs the
 * user may read. It then queries either the cube (getResult) or an extends model (getExResult),
 * records the executed formula under calcId, and passes the rows to the fillBack or exFillBack
 * hook that a subclass overrides. While cube rows are read, every member seen in each dimension
 * column is collected in dimMembers, and buildPropertyMap later uses it to fetch names or
 * attributes only for those members. Subclasses call beforeSelectPermFilter before querying, so
 * the content is already narrowed when the query is built.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.bcm.BCMDimensionHelper;
import kd.epm.far.business.bcm.BCMMsServiceHelper;
import kd.epm.far.business.bcm.dimension.BCMMemberReader;
import kd.epm.far.business.bcm.dto.BCMMemberTreeNode;
import kd.epm.far.business.bcm.dto.ExtendsQueryInfo;
import kd.epm.far.business.bcm.dto.ExtendsResultSet;
import kd.epm.far.business.bcm.dto.OlapResultSet;
import kd.epm.far.business.bcm.dto.OlapSQLBuilder;
import kd.epm.far.business.common.dataset.calculate.base.IDataSetCalculate;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaBaseInputDto;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaCalculateInputDto;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaExCalculateInputDto;
import kd.epm.far.business.common.dataset.calculate.dto.FormularLogInfo;
import kd.epm.far.business.common.dataset.dto.ColumnTypeEnum;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.common.dataset.util.DatasetExpressionHelper;
import kd.epm.far.common.common.Pair;
import kd.epm.far.common.common.enums.DimTypesEnum;
import kd.epm.far.common.common.enums.FacTabFieldDefEnum;

/**
 * 合并体系取数的公共部分：多维库与拓展维库的查询、组织权限、属性列与公式日志。
 * Subclasses shape the rows through fillBack (cube) and exFillBack (extends model).
 */
public abstract class BcmCalculate implements IDataSetCalculate {

	/**
	 * Field type code that getFieldsByType matches to pick the numeric extension fields whose
	 * values may be summed.
	 */
	protected static final String CAL_FIELD_TYPE = "cal";

	/**
	 * Key under which logFormular stores the executed formula in CalculateCacheHelper; a null id
	 * means nothing is stored.
	 */
	protected Long calcId;
	protected DatasetDto dto;
	/**
	 * Column to default value, applied by fillProperty; subclasses set it for each run, and null
	 * or empty means no filling.
	 */
	protected Map<String, String> fillPropertyMap;
	/**
	 * 结果中每个维度列出现过的成员，供表连接使用
	 */
	protected Map<String, Set<Object>> dimMembers = Maps.newHashMapWithExpectedSize(16);
	protected Set<String> hasAllDim = Sets.newHashSetWithExpectedSize(16);
	protected boolean hasSourceOrg;

	@Override
	public DatasetDto getDto() {
		return dto;
	}

	/**
	 * Queries the cube: every dimension of the formula is selected, and filtered by its members
	 * unless it asks for $All. Each row holds the dimension members by dimension number, then
	 * the money.
	 */
	protected Object getResult(FormulaBaseInputDto input, DatasetDto dto) {
		FormulaCalculateService calculateService = new FormulaCalculateService();
		FormulaCalculateInputDto formulaInput = calculateService.createFormulaRunningEntity(input);
		OlapSQLBuilder sqlBuilder = new OlapSQLBuilder(formulaInput.getCube(), formulaInput.getModelId());
		List<String> selects = new ArrayList<>(8);
		// Each comma-separated item pairs a dimension short number with a member part; empty items
		// from doubled commas are skipped.
		for (String item : formulaInput.getContent().split(",")) {
			if (StringUtils.isEmpty(item)) {
				continue;
			}
			String[] dimAndMember = DatasetExpressionHelper.splitDimAndMemb(item);
			String dimNumber = formulaInput.getShortNumber2Num().get(dimAndMember[0]);
			// Unknown short numbers are skipped. Only the first item of a dimension decides its
			// select and filter, and a later item for the same dimension is ignored, so selects
			// has no repeats.
			if (dimNumber == null || selects.contains(dimNumber)) {
				continue;
			}
			selects.add(dimNumber);
			sqlBuilder.addSelectField(dimNumber);
			// A dimension marked as $All by checkMemberIsExit is selected but not filtered, so
			// every member comes back.
			if (!formulaInput.getMemberinAllCols(dimAndMember[0])) {
				sqlBuilder.addFilter(dimNumber, FormulaCalculateService.getMembers(dimAndMember[1]).toArray(new String[0]));
			}
		}
		String money = FacTabFieldDefEnum.FIELD_MONEY.getField();
		sqlBuilder.addMeasures(money);
		// The dataset flags mean on only when they are "1"; any other value, null included, leaves
		// the exclusion off.
		sqlBuilder.setExcludeNullData("1".equals(dto.getExcludeNullData()));
		sqlBuilder.setExcludeDynaData("1".equals(dto.getExcludeDynaData()));
		OlapResultSet resultSet = BCMMsServiceHelper.olapQueryData(sqlBuilder);
		List<LinkedHashMap<String, Object>> result = new ArrayList<>(16);
		// A null result set or null rows give an empty list, which fillBack still receives.
		if (resultSet != null && resultSet.getRows() != null) {
			for (Object[] row : resultSet.getRows()) {
				LinkedHashMap<String, Object> map = Maps.newLinkedHashMapWithExpectedSize(selects.size() + 1);
				// Row columns follow the order of selects, so row[i] is the member of
				// selects.get(i) and the money sits at index selects.size(). With two dimensions
				// selected, row[0] and row[1] are members and row[2] is the money.
				for (int i = 0; i < selects.size(); i++) {
					map.put(selects.get(i), row[i]);
					addDimMember(selects.get(i), row[i]);
				}
				map.put(money, row[selects.size()]);
				result.add(map);
			}
		}
		// The formula is logged only after the query returns; a query that throws leaves no log.
		logFormular(input);
		return fillBack(calculateService, formulaInput, result);
	}

	/**
	 * Queries the extends model: the formula dimensions and the extension fields are selected.
	 * Dimensions of one member are filtered and also shown with that member in every row.
	 */
	protected Object getExResult(FormulaBaseInputDto input) {
		FormulaExCalculateInputDto formulaInput = new FormulaExCalculateService().createFormulaRunningEntity(input);
		Map<String, Set<String>> filters = new LinkedHashMap<>(8);
		Map<String, String> selectMap = new LinkedHashMap<>(8);
		List<String> dimSelects = new ArrayList<>(8);
		for (String item : formulaInput.getContent().split(",")) {
			if (StringUtils.isEmpty(item)) {
				continue;
			}
			String[] dimAndMember = DatasetExpressionHelper.splitDimAndMemb(item);
			// SE is mapped to the SourceEntity column directly instead of being looked up in the
			// short-number map.
			String dimNumber = "SE".equals(dimAndMember[0]) ? "SourceEntity" : formulaInput.getShortNumber2Num().get(dimAndMember[0]);
			if (dimNumber == null || dimSelects.contains(dimNumber)) {
				continue;
			}
			dimSelects.add(dimNumber);
			// A $All dimension is still selected but gets neither a filter nor a fixed select
			// value.
			if (formulaInput.getMemberinAllCols(dimAndMember[0])) {
				continue;
			}
			List<String> members = FormulaCalculateService.getMembers(dimAndMember[1]);
			filters.put(dimNumber, new LinkedHashSet<>(members));
			// Only a single-member dimension enters selectMap, giving subclasses the constant to
			// show for it. An item with the one member A maps its dimension number to A, while
			// {A;B} only filters.
			if (members.size() == 1) {
				selectMap.put(dimNumber, members.get(0));
			}
		}
		ExtendsQueryInfo queryInfo = new ExtendsQueryInfo();
		queryInfo.setModelNumber(formulaInput.getCube());
		queryInfo.setExtModelNumber(formulaInput.getExtendsModelNumber());
		queryInfo.setDimselects(dimSelects.toArray(new String[0]));
		queryInfo.setExtselects(formulaInput.getExtfields().toArray(new String[0]));
		queryInfo.setFilters(filters);
		ExtendsResultSet resultSet = BCMMsServiceHelper.extendsQueryData(queryInfo);
		// An empty result set keeps exFillBack free of null checks on the rows.
		if (resultSet == null) {
			resultSet = new ExtendsResultSet(queryInfo, new ArrayList<>(0));
		}
		DataSetExtService extService = new DataSetExtService();
		// fieldcals ends up holding the extension fields of type cal, keyed by field code and
		// mapped to their storage columns; exFillBack uses it to know which fields are numeric.
		Map<String, String> fieldCols = extService.getColsFieldMapped(formulaInput.getModelId(), formulaInput.getExtfields(), formulaInput.getGroupNumber());
		Map<String, String> fieldTypes = extService.getColsTypeMapped(formulaInput.getExtfields().toArray(new String[0]), formulaInput.getModelId(), formulaInput.getGroupNumber());
		Map<String, String> fieldcals = extService.getFieldsByType(fieldCols, fieldTypes, CAL_FIELD_TYPE);
		logFormular(input);
		return exFillBack(resultSet, selectMap, fieldcals);
	}

	/**
	 * Cube rows as queried; subclasses group, sort and cut them.
	 */
	protected List<LinkedHashMap<String, Object>> fillBack(FormulaCalculateService calculateService, FormulaCalculateInputDto formulaInput, List<LinkedHashMap<String, Object>> result) {
		return result;
	}

	/**
	 * Extends model rows; subclasses turn them into result rows.
	 */
	protected Object exFillBack(ExtendsResultSet edResultSet, Map<String, String> selectMap, Map<String, String> fieldcals) {
		return edResultSet.getRows();
	}

	/**
	 * Records a member of a result column for later property lookups; a null member is kept too
	 * and is skipped in buildPropertyMap's fixed columns.
	 */
	protected void addDimMember(String dimNumber, Object member) {
		dimMembers.computeIfAbsent(dimNumber, k -> Sets.newHashSet()).add(member);
	}

	/**
	 * Keeps only the orgs of the formula the user may read. The formula must keep at least one.
	 */
	protected void beforeSelectPermFilter(FormulaBaseInputDto input) {
		String content = input.getContent();
		if (StringUtils.isEmpty(content)) {
			return;
		}
		String cube = BCMMemberReader.findModelNumberById(input.getModelId());
		String entity = DimTypesEnum.ENTITY.getNumber();
		List<String> items = new ArrayList<>(8);
		boolean changed = false;
		for (String item : content.split(",")) {
			// Empty items are kept as they are, so the rejoined content keeps its comma positions.
			String[] dimAndMember = StringUtils.isEmpty(item) ? null : DatasetExpressionHelper.splitDimAndMemb(item);
			// Only org items with explicit members are narrowed here. A member part holding $ (a
			// variable or $All) is left for afterSelectPermFilter, and the short-number match
			// ignores case.
			if (dimAndMember == null || !DimTypesEnum.ENTITY.getShortNumber().equalsIgnoreCase(dimAndMember[0]) || dimAndMember[1].contains("$")) {
				items.add(item);
				continue;
			}
			List<String> members = FormulaCalculateService.getMembers(dimAndMember[1]);
			Set<String> permitted = BCMMsServiceHelper.filterHasPermMember(cube, entity, new LinkedHashSet<>(members));
			// A null answer from the permission service, or all members permitted, leaves the item
			// untouched.
			if (permitted == null || permitted.containsAll(members)) {
				items.add(item);
				continue;
			}
			// Permitted members keep their formula order. For example, E.{A;B;C} with only A and C
			// readable becomes E.{A;C}, and with only B readable it becomes E.B.
			List<String> kept = members.stream().filter(permitted::contains).collect(Collectors.toList());
			// If none of the item's orgs is readable, the whole calculation stops with a business
			// exception instead of querying nothing.
			if (kept.isEmpty()) {
				throw new KDBizException(ResManager.loadKDString("没有组织的数据查询权限。", "BcmCalculate_0", "epm-far-business", new Object[0]));
			}
			items.add(dimAndMember[0] + "." + (kept.size() == 1 ? kept.get(0) : "{" + String.join(";", kept) + "}"));
			changed = true;
		}
		// Content is rewritten only when an item changed, so unchanged formulas keep their exact
		// text.
		if (changed) {
			input.setContent(String.join(",", items));
		}
	}

	/**
	 * Drops the rows of orgs the user may not read (orgs reached through $All or ranges).
	 */
	protected Object afterSelectPermFilter(FormulaBaseInputDto input, Object result) {
		// Non-list results, such as a sum, and empty lists pass through unchanged.
		if (!(result instanceof List) || ((List<?>) result).isEmpty()) {
			return result;
		}
		List<LinkedHashMap<String, Object>> rows = (List<LinkedHashMap<String, Object>>) result;
		String entity = DimTypesEnum.ENTITY.getNumber();
		// Org values are compared as strings, and the set makes the permission service see every
		// distinct org once.
		Set<String> orgs = rows.stream().map(r -> r.get(entity)).filter(Objects::nonNull).map(Object::toString).collect(Collectors.toSet());
		if (orgs.isEmpty()) {
			return result;
		}
		Set<String> permitted = BCMMsServiceHelper.filterHasPermMember(BCMMemberReader.findModelNumberById(input.getModelId()), entity, orgs);
		// A null permission answer means no filtering.
		if (permitted == null) {
			return result;
		}
		// Rows without an org value are kept. The returned list is new, and the input list is not
		// changed.
		return rows.stream().filter(r -> r.get(entity) == null || permitted.contains(r.get(entity).toString())).collect(Collectors.toList());
	}

	/**
	 * Property columns of dimensions (fixed name/number columns and attribute columns): target
	 * column -> (dimension column, member number -> value), for the members found in the result.
	 */
	protected Map<String, Pair<String, Map<String, String>>> buildPropertyMap(Long modelId, List<DatasetPropertyVo> propertyList) {
		Map<String, Pair<String, Map<String, String>>> map = new LinkedHashMap<>(8);
		if (propertyList == null || propertyList.isEmpty()) {
			return map;
		}
		String cube = BCMMemberReader.findModelNumberById(modelId);
		for (DatasetPropertyVo propertyVo : propertyList) {
			// Only fixed and attribute columns are built, and only when their source dimension
			// appeared in the queried rows.
			boolean fixed = Objects.equals(ColumnTypeEnum.FIXED_COLUMN.getCode(), propertyVo.getType());
			boolean attribute = Objects.equals(ColumnTypeEnum.ATTRIBUTE_COLUMN.getCode(), propertyVo.getType());
			Set<Object> members = dimMembers.get(propertyVo.getSource());
			if ((!fixed && !attribute) || members == null) {
				continue;
			}
			Map<String, String> values = new LinkedHashMap<>(members.size());
			if (fixed) {
				for (Object member : members) {
					if (member == null) {
						continue;
					}
					String value = member.toString();
					// A fixed column numbered name maps each member to its display name, or to an
					// empty string if the member is not found in the cube; any other fixed column
					// maps the member to its own number.
					if ("name".equalsIgnoreCase(propertyVo.getNumber())) {
						BCMMemberTreeNode node = BCMMemberReader.findMemberByNumber(cube, propertyVo.getSource(), value);
						value = node == null || node == BCMMemberTreeNode.NotFoundTreeNode ? "" : node.getName();
					}
					values.put(member.toString(), value);
				}
			} else {
				values.putAll(queryMemberProperty(modelId, propertyVo, members));
			}
			// For example, a name column keyed K on a dimension D whose rows held A and B gives K
			// -> (D, {A -> name of A, B -> name of B}).
			map.put(propertyVo.getKey(), new Pair<>(propertyVo.getSource(), values));
		}
		return map;
	}

	private Map<String, String> queryMemberProperty(Long modelId, DatasetPropertyVo propertyVo, Collection<Object> members) {
		// A root attribute is read by its own number; a nested one is read by its property number.
		String field = propertyVo.isRootAttribute() ? propertyVo.getNumber() : propertyVo.getPropertyNumber();
		String entity = BCMDimensionHelper.getDimMembEntityNumByDimNum(propertyVo.getSource());
		QFilter filter = new QFilter("model", "=", modelId);
		// One query fetches the attribute for all members. Members the query doesn't return are
		// absent from the result, and a null attribute becomes an empty string.
		filter.and("number", "in", members);
		Map<String, String> values = new LinkedHashMap<>(members.size());
		for (DynamicObject member : QueryServiceHelper.query(entity, "number," + field, new QFilter[] { filter })) {
			Object value = member.get(field);
			values.put(member.getString("number"), value == null ? "" : value.toString());
		}
		return values;
	}

	/**
	 * Rows carry property columns when a key is a "source-..." column.
	 */
	protected boolean hasProperty(List<LinkedHashMap<String, Object>> result) {
		// Only the first row's keys are inspected, so the answer covers the whole list only when
		// all rows share one column layout.
		return result != null && !result.isEmpty() && result.get(0).keySet().stream().anyMatch(k -> k.contains("-"));
	}

	/**
	 * Fills, in every row, the columns of fillPropertyMap that are missing or empty with their
	 * given value.
	 */
	protected List<LinkedHashMap<String, Object>> fillProperty(List<LinkedHashMap<String, Object>> result) {
		if (fillPropertyMap == null || fillPropertyMap.isEmpty()) {
			return result;
		}
		for (LinkedHashMap<String, Object> row : result) {
			for (Map.Entry<String, String> entry : fillPropertyMap.entrySet()) {
				// Only a null value, an absent key included, is replaced; rows are changed in
				// place and the same list is returned.
				if (row.get(entry.getKey()) == null) {
					row.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * Keeps the executed formula for the component that started this calculation.
	 */
	protected void logFormular(FormulaBaseInputDto input) {
		FormularLogInfo logInfo = new FormularLogInfo();
		logInfo.setText(input.getContent());
		logInfo.setDimList(input.getDimensionInfos());
		// A later run with the same calcId replaces the earlier log.
		CalculateCacheHelper.putFormularLogInfo(calcId, logInfo);
	}

	/**
	 * Sum of the money column of the rows; a row without money adds nothing.
	 */
	protected BigDecimal sumMoney(Object result) {
		BigDecimal sum = BigDecimal.ZERO;
		if (!(result instanceof List)) {
			return sum;
		}
		String money = FacTabFieldDefEnum.FIELD_MONEY.getField();
		for (Object row : (List<?>) result) {
			Object value = row instanceof Map ? ((Map<?, ?>) row).get(money) : null;
			// Money is read through its text form and empty text is skipped, so money values 1.5,
			// null, empty and 2 sum to 3.5. Text that is not a number throws
			// NumberFormatException.
			if (value != null && StringUtils.isNotEmpty(value.toString())) {
				sum = sum.add(new BigDecimal(value.toString()));
			}
		}
		return sum;
	}
}
