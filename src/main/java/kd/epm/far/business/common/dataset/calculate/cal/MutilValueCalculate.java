/*
 * Computes a multi-value dataset. For each value row, in stored order, it either runs the
 * referenced single-value dataset through that dataset's own strategy, or handles a
 * spreadsheet-style formula. For a formula it finds the dataset numbers, runs those datasets,
 * substitutes their results and evaluates the text with Apache POI. Results of formula datasets
 * are cached in one map per run, so a dataset shared by several formulas is calculated once.
 * getOriException walks the same values to collect the expressions of the datasets involved.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.common.dataset.calculate.base.IDataSetCalculate;
import kd.epm.far.business.common.dataset.util.DatasetDataReader;
import kd.epm.far.business.far.model.AnalysisDataHandler;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 多值数据集：每个值要么引用一个单值数据集（公式类型 1），要么是以数据集编码写成的公式（公式类型 2）。
 * The result is one map holding every value under its number, in the values' order.
 */
public class MutilValueCalculate implements IDataSetCalculate {

	/**
	 * Matches a run of letters, digits, underscores and dots holding at least one letter or
	 * underscore. Numeric literals such as 2 or 1.5 are therefore not taken as dataset numbers,
	 * while DS_A and a.b are.
	 */
	private static final Pattern DATASET_NUMBER = Pattern.compile("[A-Za-z0-9_.]*[A-Za-z_][A-Za-z0-9_.]*");

	/**
	 * Passed to each nested strategy, so nested calculations share this calculation id.
	 */
	private final Long calcId;
	private final DynamicObject ds;

	public MutilValueCalculate(Long calcId, DynamicObject ds) {
		this.calcId = calcId;
		this.ds = ds;
	}

	@Override
	public Object getResult(Map<String, Object> varParams, Map<String, Set<String>> dimParams, AnalysisDataHandler handler, Map<String, String> fillProperty) {
		LinkedHashMap<String, Object> row = new LinkedHashMap<>(8);
		// Cache of formula dataset results for this call, keyed by dataset number.
		Map<String, Object> datasetValues = new HashMap<>(8);
		for (DynamicObject value : getValues()) {
			Object result;
			// Formula type 1 means a single-value reference; any other type is treated as a
			// formula. References are not cached and run every time they appear.
			if ("1".equals(value.getString("formulatype"))) {
				DynamicObject single = DatasetDataReader.getDataSet(value.getLong("single.dataset.id"));
				result = calculate(single, varParams, dimParams, handler, fillProperty);
			} else {
				result = calculateFormula(value.getString("formulatext"), datasetValues, varParams, dimParams, handler, fillProperty);
			}
			row.put(value.getString("number"), result);
		}
		return row;
	}

	private Object calculate(DynamicObject dataset, Map<String, Object> varParams, Map<String, Set<String>> dimParams, AnalysisDataHandler handler, Map<String, String> fillProperty) {
		// The dataset's own strategy is chosen, so the referenced dataset can be of any kind the
		// strategy supports.
		IDataSetCalculate calculate = CalculateStrategy.getStrategy(calcId, dataset, false);
		return calculate.getResult(varParams, dimParams, handler, fillProperty);
	}

	/**
	 * Each dataset number of the formula (a name with a letter that is not a function) is replaced by the value of that dataset (of this model,
	 * in model scope or this chapter), longest numbers first, and the formula is evaluated like a
	 * spreadsheet formula.
	 */
	private Object calculateFormula(String formula, Map<String, Object> datasetValues, Map<String, Object> varParams, Map<String, Set<String>> dimParams, AnalysisDataHandler handler, Map<String, String> fillProperty) {
		List<String> numbers = getDatasetNumbers(formula);
		// Rows come in scope-descending order and the first row per number wins. So when a number
		// exists both in model scope and in this chapter, only one of them is calculated.
		for (DynamicObject dataset : queryDatasets(numbers)) {
			String number = dataset.getString("number");
			if (!datasetValues.containsKey(number)) {
				datasetValues.put(number, calculate(dataset, varParams, dimParams, handler, fillProperty));
			}
		}
		// Longest first, together with the lookarounds below, so DS_AB is never touched by the
		// substitution for DS_A.
		numbers.sort(Comparator.comparingInt(String::length).reversed());
		String expression = formula;
		for (String number : numbers) {
			// A number with no dataset in this model, in model scope or in this chapter stops the
			// run.
			if (!datasetValues.containsKey(number)) {
				throw new KDBizException(String.format(ResManager.loadKDString("无法识别数据集编码 “%s”。", "DataSetPreviewPlugin_9", "epm-far-business"), number));
			}
			Object value = datasetValues.get(number);
			// A null result counts as 0, and a BigDecimal is written in plain form to keep
			// exponent notation such as 1E+3 out of the formula. For example, DS_A+DS_B with 100
			// and null becomes 100+0.
			String text = value == null ? "0" : (value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString());
			expression = expression.replaceAll("(?<![A-Za-z0-9_.])" + Pattern.quote(number) + "(?![A-Za-z0-9_.])", Matcher.quoteReplacement(text));
		}
		return evaluate(expression);
	}

	private List<String> getDatasetNumbers(String formula) {
		List<String> numbers = new ArrayList<>(4);
		if (formula == null) {
			return numbers;
		}
		Matcher matcher = DATASET_NUMBER.matcher(formula);
		while (matcher.find()) {
			// A name followed by "(" is a spreadsheet function, such as ROUND.
			boolean isFunction = formula.substring(matcher.end()).trim().startsWith("(");
			// Each number is listed once, in first-seen order; ROUND(DS_A+DS_B*2,2) yields DS_A
			// and DS_B.
			if (!isFunction && !numbers.contains(matcher.group())) {
				numbers.add(matcher.group());
			}
		}
		return numbers;
	}

	private List<DynamicObject> queryDatasets(List<String> numbers) {
		if (numbers.isEmpty()) {
			return Collections.emptyList();
		}
		// Datasets are looked up only within the model of this multi-value dataset.
		QFilter filter = new QFilter("discmodel", "=", ds.getLong("discmodel.id"));
		filter.and("number", "in", numbers);
		QFilter scope = new QFilter("scope", "=", "1");
		scope.or(new QFilter("chapterid", "=", ds.getLong("chapterid")));
		filter.and(scope);
		DynamicObjectCollection dyns = QueryServiceHelper.query("fidm_dataset", "id,number,type,chapterid,scope", new QFilter[] { filter }, "scope desc");
		return new ArrayList<>(dyns);
	}

	private Object evaluate(String expression) {
		// A throwaway workbook holds the expression in one cell; closing it is the only source of
		// the IOException.
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			XSSFCell cell = workbook.createSheet("calculate").createRow(0).createCell(0, CellType.FORMULA);
			// A formula POI cannot parse fails here with POI's own exception, not with the
			// business exception below.
			cell.setCellFormula(expression);
			CellValue cellValue = workbook.getCreationHelper().createFormulaEvaluator().evaluate(cell);
			if (cellValue.getCellType() == CellType.NUMERIC) {
				// The double result is normalised: 2.50 becomes 2.5, and 100.0 becomes 1E+2 after
				// stripping, which setScale(0) turns back into 100.
				BigDecimal value = BigDecimal.valueOf(cellValue.getNumberValue()).stripTrailingZeros();
				return value.scale() < 0 ? value.setScale(0) : value;
			} else if (cellValue.getCellType() == CellType.BOOLEAN) {
				return cellValue.getBooleanValue();
			} else if (cellValue.getCellType() == CellType.STRING) {
				return cellValue.getStringValue();
			}
			// Error and blank results end up here.
			throw new KDBizException(String.format(ResManager.loadKDString("多值公式计算失败：%s", "MutilValueCalculate_0", "epm-far-business"), expression));
		} catch (IOException e) {
			throw new KDBizException(e.getMessage());
		}
	}

	private List<DynamicObject> getValues() {
		// All value rows of this dataset, in the order the reader returns them.
		return new ArrayList<>(DatasetDataReader.getMultiDataSetValues(new QFilter("dataset", "=", ds.getLong("id")).toArray()));
	}

	@Override
	public void beforeCalculate(Object... params) {
	}

	@Override
	public Object afterCalculate(Object... params) {
		return params[0];
	}

	/**
	 * The expressions of the single-value datasets the values use, keyed by dataset id, so that
	 * their variables and current members are known before the run.
	 */
	@Override
	public Map<Long, String> getOriException() {
		Map<Long, String> formulas = new HashMap<>(8);
		for (DynamicObject value : getValues()) {
			// Follows getResult's split: a reference adds its dataset directly, and a formula adds
			// every dataset its numbers resolve to.
			if ("1".equals(value.getString("formulatype"))) {
				addExpression(formulas, value.getLong("single.dataset.id"));
			} else {
				for (DynamicObject dataset : queryDatasets(getDatasetNumbers(value.getString("formulatext")))) {
					addExpression(formulas, dataset.getLong("id"));
				}
			}
		}
		return formulas;
	}

	private void addExpression(Map<Long, String> formulas, Long datasetId) {
		DynamicObject single = DatasetDataReader.getSingleDS(datasetId, false);
		// Datasets that are not single-value, or that have no expression, add nothing; a dataset
		// used twice is stored once.
		if (single != null && single.getString("expression") != null) {
			formulas.put(datasetId, single.getString("expression"));
		}
	}

	@Override
	public void setHasAllDim(Set<String> hasAllDim) {
	}
}
