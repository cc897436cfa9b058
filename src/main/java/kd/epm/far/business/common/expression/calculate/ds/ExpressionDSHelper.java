/*
 * Turns one parsed dataset tag into a result. calc looks the dataset up by number and runs it
 * through FidmDataSet once per cache key. A lone value is used as it is. Otherwise the returned
 * rows are filtered by the tag's column conditions and reduced: summed for DS tags, listed for FDS
 * tags. When the tag names no value columns, getDatasetDtoById supplies the dataset's own value
 * columns; getModelStrategyEx maps that same info to a member reader for dimensional sources.
 */
package kd.epm.far.business.common.expression.calculate.ds;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.epm.far.business.common.dataset.FidmDataSet;
import kd.epm.far.business.common.dataset.filter.DatasetFilterHelper;
import kd.epm.far.business.common.dataset.util.DatasetDataReader;
import kd.epm.far.business.common.dataset.util.DatasetServiceHelper;
import kd.epm.far.business.common.dataset.util.DatasetSpecialVarHelper;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.expression.base.ExpressionResultTypeEnum;
import kd.epm.far.business.common.expression.base.ExpressionUtils;
import kd.epm.far.business.common.expression.dto.ExpressionInput;
import kd.epm.far.business.common.expression.dto.calc.DataSetCaclColumn;
import kd.epm.far.business.common.expression.dto.calc.DatasetCalcInfo;
import kd.epm.far.business.common.expression.dto.eval.ExpressionDSEval;
import kd.epm.far.business.common.expression.dto.eval.ds.ExpressionDSCondition;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.util.ResultInfoEx;
import kd.epm.far.business.far.enums.DataSetTypeEnum;
import kd.epm.far.common.common.util.LongUtil;

/**
 * 数据集标签取数：按编码找到数据集、计算数据集、按标签的列条件与度量列取值
 */
public class ExpressionDSHelper {

	/**
	 * Marks a value column. Every multi-value entry gets this type too, so those values are summed
	 * or listed like any other value column.
	 */
	private static final String MONEY_COL_TYPE = "2";

	public static ResultInfoEx<DatasetCalcInfo> getDatasetDtoById(Long dmModelId, Long datasetId) {
		// Only KDBizException is turned into a failed result; any other exception leaves the
		// method.
		try {
			DynamicObject dataset = DatasetDataReader.getDataSet(datasetId, false);
			if (dataset == null) {
				return ResultInfoEx.fail(ResManager.loadKDString("数据集已不存在。", "DatasetServiceHelper_6", "epm-far-business"));
			}
			DatasetCalcInfo info = new DatasetCalcInfo();
			info.setDatasetId(datasetId);
			info.setNumber(dataset.getString("number"));
			info.setType(dataset.getString("type"));
			// A multi-value dataset returns early, so its source fields stay null and
			// getModelStrategyEx gives null for it.
			if (DataSetTypeEnum.MULTIPLE_VALUED.getType().equals(info.getType())) {
				for (DynamicObject value : DatasetDataReader.getMultiDataSetValues(new QFilter("dataset", "=", datasetId).toArray())) {
					info.getColumns().add(new DataSetCaclColumn(value.getString("number"), value.getString("name"), MONEY_COL_TYPE));
					info.getMoneySet().add(value.getString("number"));
				}
				return ResultInfoEx.success(info);
			}
			DynamicObject single = DatasetDataReader.getSingleDS(datasetId, false);
			if (single != null) {
				info.setDataSrcType(single.getString("datasrctype"));
				info.setDataSrcId(single.getLong("datasrcid"));
			}
			for (Map<String, Object> column : DatasetFilterHelper.invokeDatasetFilterColumn(dmModelId, datasetId)) {
				String number = Objects.toString(column.get("number"), "");
				String colType = Objects.toString(column.get(DatasetFilterHelper.COLTYPE), "");
				info.getColumns().add(new DataSetCaclColumn(number, Objects.toString(column.get("name"), number), colType));
				if (MONEY_COL_TYPE.equals(colType)) {
					info.getMoneySet().add(number);
				}
			}
			return ResultInfoEx.success(info);
		} catch (KDBizException e) {
			return ResultInfoEx.fail(e.getMessage());
		}
	}

	/**
	 * The member reader of the dataset's source model; null for sources without dimensions
	 * (metadata, CSV, vouchers, GL...).
	 */
	public static ModelStrategyEx getModelStrategyEx(DatasetCalcInfo info) {
		// An invalid id or a missing source type means there is no dimensional source. Only the
		// CM, EB and RPT model types get a reader.
		if (info == null || !LongUtil.isvalidLong(info.getDataSrcId()) || info.getDataSrcType() == null) {
			return null;
		}
		DisModelTypeEnum modelType = DisModelTypeEnum.getModelType(info.getDataSrcType(), info.getDataSrcId());
		if (DisModelTypeEnum.CM.equals(modelType) || DisModelTypeEnum.EB.equals(modelType) || DisModelTypeEnum.RPT.equals(modelType)) {
			return new ModelStrategyEx(info.getDataSrcId(), modelType.getType());
		}
		return null;
	}

	/**
	 * Computes one tag. The dataset is found by number in the model (model scope or the chapter)
	 * and run once per cache key. A single-valued dataset gives its value, a multi-value one its
	 * value columns as one row. Rows are kept when they
	 * meet every column condition ($All meets any member). DS sums the first value column over
	 * them (a lone text value is kept as text, no rows give 0); FDS lists the rows. Failures
	 * become an error result on the tag.
	 */
	public static void calc(ExpressionInput input, ExpressionDSEval ds, Map<String, Object> cache, String cacheKey) {
		try {
			if (ds.isDefault()) {
				throw new KDBizException(ResManager.loadKDString("数据集编码不能为空。", "DatasetSingleNewPlugin_5", "epm-far-business", new Object[0]));
			}
			// An invalid chapter id is sent to the lookup as 0.
			long chapterId = LongUtil.isvalidLong(input.getChapterId()) ? input.getChapterId() : 0L;
			DynamicObjectCollection datasets = DatasetServiceHelper.getDatasetsByNumber(input.getDmModelId(), Collections.singletonList(ds.getDsNumber()), chapterId);
			if (datasets == null || datasets.isEmpty()) {
				throw new KDBizException(String.format(ResManager.loadKDString("无法识别数据集编码 “%s”。", "DataSetPreviewPlugin_9", "epm-far-business"), ds.getDsNumber()));
			}
			// When several datasets share the number, the first one returned is used.
			Long datasetId = datasets.get(0).getLong("id");
			// Two tags on one dataset run it once under the same cache key. A null result is not
			// stored by computeIfAbsent, so that dataset runs again for the next tag.
			Object result = cache.computeIfAbsent(cacheKey + "|" + datasetId, k ->
					new FidmDataSet(input.getChapterId(), datasetId, input.getDimensionInfos(), new HashMap<>(0), new HashMap<>(0), false).getResult());
			// a multi-value dataset gives its value columns as one map: a row of its own
			if (result instanceof Map) {
				result = Collections.singletonList(result);
			}
			// Numbers get plain text with trailing zeros dropped, so 1200.00 shows as "1200" and
			// not "1.2E+3". Anything else becomes its text, and null becomes "". The result is
			// valid in both cases.
			if (!(result instanceof List)) {
				BigDecimal value = toDecimal(result);
				if (value == null) {
					ExpressionUtils.setSuccessResult(ds, Objects.toString(result, ""));
				} else {
					ExpressionUtils.setSuccessResult(ds, value, value.stripTrailingZeros().toPlainString());
				}
				return;
			}
			List<String> moneys = ds.getMoneySet();
			// If the dataset info cannot be read, moneys stays empty and a DS tag sums to 0.
			if (moneys.isEmpty()) {
				ResultInfoEx<DatasetCalcInfo> info = getDatasetDtoById(input.getDmModelId(), datasetId);
				moneys = info.isSuccess() ? new ArrayList<>(info.getData().getMoneySet()) : moneys;
			}
			List<Map<String, Object>> rows = ((List<Map<String, Object>>) result).stream()
					.filter(row -> match(row, ds.getConditions())).collect(Collectors.toList());
			if (ds.isFloat()) {
				setListResult(ds, rows, moneys);
			} else {
				setValueResult(ds, rows, moneys);
			}
		} catch (KDBizException e) {
			ExpressionUtils.setErrorResult(ds, e.getMessage());
		}
	}

	/**
	 * A row passes when, for every condition without $All, its cell equals one of the members
	 * ignoring case; a missing cell counts as "". For example, Entity=E01,E02 keeps a row whose
	 * Entity is "e02". A condition with no members, as from "Entity=", rejects every row.
	 */
	private static boolean match(Map<String, Object> row, List<ExpressionDSCondition> conditions) {
		for (ExpressionDSCondition condition : conditions) {
			if (condition.getItems().stream().anyMatch(i -> DatasetSpecialVarHelper.isEqualsAllVar(i.getSource()))) {
				continue;
			}
			String value = Objects.toString(getIgnoreCase(row, condition.getColumnNumber()), "");
			if (condition.getItems().stream().noneMatch(i -> value.equalsIgnoreCase(i.getSource()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * An exact key wins; otherwise the result is the first key equal ignoring case in the row's
	 * iteration order, or null.
	 */
	private static Object getIgnoreCase(Map<String, Object> row, String column) {
		if (row.containsKey(column)) {
			return row.get(column);
		}
		return row.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(column)).map(Map.Entry::getValue).findFirst().orElse(null);
	}

	/**
	 * Only the first value column is summed. For example, rows with FMONEY 100, "200.50" and "n/a"
	 * give 300.5, and the unparseable cell is skipped. A non-number cell becomes the text result
	 * only when it is the sole row. No value column or no rows give "0".
	 */
	private static void setValueResult(ExpressionDSEval ds, List<Map<String, Object>> rows, List<String> moneys) {
		String money = moneys.isEmpty() ? null : moneys.get(0);
		BigDecimal sum = BigDecimal.ZERO;
		for (Map<String, Object> row : rows) {
			Object cell = money == null ? null : getIgnoreCase(row, money);
			BigDecimal value = toDecimal(cell);
			if (value == null && cell != null && rows.size() == 1) {
				ExpressionUtils.setSuccessResult(ds, cell.toString());
				return;
			}
			if (value != null) {
				sum = sum.add(value);
			}
		}
		ExpressionUtils.setSuccessResult(ds, sum, sum.stripTrailingZeros().toPlainString());
	}

	/**
	 * Each row keeps its $All columns (or, without any, every non-value column) and then the value
	 * columns. The text form is one line per row, cells separated by tabs.
	 */
	private static void setListResult(ExpressionDSEval ds, List<Map<String, Object>> rows, List<String> moneys) {
		// The columns whose condition lists $All, in condition order, decide which key cells each
		// row keeps.
		List<String> floatColumns = ds.getConditions().stream()
				.filter(c -> c.getItems().stream().anyMatch(i -> DatasetSpecialVarHelper.isEqualsAllVar(i.getSource())))
				.map(ExpressionDSCondition::getColumnNumber).collect(Collectors.toList());
		List<Map<String, Object>> listResult = new ArrayList<>(rows.size());
		StringBuilder text = new StringBuilder();
		for (Map<String, Object> row : rows) {
			// Insertion order fixes the cell order of the text. For example, the row {Entity=E01,
			// Account=1001, FMONEY=5} with condition Entity=$All and moneys [FMONEY] gives cells
			// {Entity=E01, FMONEY=5}, written as E01, a tab, then 5.
			Map<String, Object> cells = new LinkedHashMap<>(8);
			if (floatColumns.isEmpty()) {
				row.forEach((k, v) -> {
					if (moneys.stream().noneMatch(m -> m.equalsIgnoreCase(k))) {
						cells.put(k, v);
					}
				});
			} else {
				floatColumns.forEach(c -> cells.put(c, getIgnoreCase(row, c)));
			}
			// A value column missing from the row still gets a cell holding null, which is written
			// as an empty field.
			moneys.forEach(m -> cells.put(m, getIgnoreCase(row, m)));
			listResult.add(cells);
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(cells.values().stream().map(v -> Objects.toString(v, "")).collect(Collectors.joining("\t")));
		}
		// The same list is stored as both the list result and the result value.
		ds.setListResult(listResult);
		ds.setResultType(ExpressionResultTypeEnum.List.getType());
		ds.setResult(listResult);
		ds.setResultStr(text.toString());
		ds.setValid(true);
	}

	/**
	 * Null, blank or unparseable values give null. Text is trimmed first, so " 12.5 " gives 12.5
	 * while "1,000" gives null. Other Number types are parsed through their toString.
	 */
	private static BigDecimal toDecimal(Object value) {
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value == null || value.toString().trim().isEmpty()) {
			return null;
		}
		try {
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
