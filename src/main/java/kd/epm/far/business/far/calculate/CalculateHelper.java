/*
 * Static helpers for the visual-calculation layer: calInstance builds the calculator for a report
 * module by reflection, createAlgoDataSet turns row maps into an Algo DataSet with BigDecimal
 * numeric columns, and the whereByFilter overloads narrow such a DataSet with one where clause per
 * filter. The same numeric key set decides both the column types and whether a filter value is
 * quoted, so the two stay consistent only when callers pass the same set to both. The other
 * methods validate number text and evaluate spreadsheet-style expressions in a throwaway POI
 * workbook. No state is kept between calls.
 */
package kd.epm.far.business.far.calculate;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.common.dataset.filter.dto.DatasetFilterItem;
import kd.epm.far.business.far.enums.ModuleEnum;
import kd.epm.far.business.far.enums.VariableTypeEnum;
import kd.epm.far.business.far.model.ParamData;
import kd.epm.far.business.fidm.util.TypeUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class CalculateHelper {

    public static final String DATASETTYPE_SINGLE = "1";
    public static final String DATASETTYPE_MULTIROW = "2";
    public static final String DATASETTYPE_MULTI = "3";
    public static final String ERROR_MSG = "errorMsg";

    /**
     * 创建可视化计算类工厂方法
     *
     * @param moduleType   报表类型
     * @param datasetType  数据集类型
     * @param sourceData   源数据
     * @param itemObject   数据集和数据源信息
     * @param filterItems  过滤条件
     * @param moneyKeys    金额字段KEYS
     * @param isWithName   是否带出名称
     * @return 计算对象
     */
    public static ICalculate calInstance(String moduleType, String datasetType, Object sourceData, JSONObject itemObject,
                                         List<DatasetFilterItem> filterItems,
                                         Set<String> moneyKeys, Boolean isWithName) {

        AbstractCalculate calculateObj = null;
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("filterItems", filterItems);
            params.put("moneyKeys", moneyKeys);
            params.put("isWithName", isWithName);
            params.put("datasetJson", itemObject.getJSONObject("dataset"));
            params.put("itemJson", itemObject);

            ModuleEnum moduleEnum = ModuleEnum.getModuleByType(moduleType);

            // The first entry of getConstructors() is used, so the module's calculate class is
            // expected to expose a single public constructor taking (datasetType, sourceData,
            // request JSON, params map).
            Constructor constructor = moduleEnum.getCalculateClass().getConstructors()[0];
            // itemObject must hold a "dataset" object that contains a "request" object. If
            // itemObject or "dataset" is missing, the chained calls fail inside the try and
            // surface as the generic error below.
            calculateObj = (AbstractCalculate) constructor.newInstance(datasetType, sourceData,
                    itemObject.getJSONObject("dataset").getJSONObject("request"), params);
        } catch (Exception e) {
            // Every failure, whether from the module lookup, the reflection or the JSON access, is
            // reported with this one message.
            throw new KDBizException(ResManager.loadKDString("创建可视化对象实例失败。", "CalculateHelper_0",
                    "epm-far-business", new Object[0]));
        }
        return calculateObj;
    }

    /**
     * 将List<Map<String, Object>> 转换成 Algo DataSet
     * @param data
     * @return
     */
    public static DataSet createAlgoDataSet(List<Map<String, Object>> data, Set<String> numberKeys) {
        // 获取列
        List<String> columnList = null;
        // Column order comes from the first row's key set, and an empty list gives a DataSet with
        // no columns. data itself must be non-null, because data.size() below is called without a
        // guard.
        if (CollectionUtils.isNotEmpty(data)) {
            columnList = new ArrayList<>(data.get(0).keySet());
        } else {
            columnList = new ArrayList<>();
        }
        List<DataType> typeList = new ArrayList<>(columnList.size());
        for (String column : columnList) {
            // Columns named in numberKeys are declared BigDecimal and all others String. The map
            // values are passed through unchanged, with no conversion to the declared type.
            if (Objects.nonNull(numberKeys) && numberKeys.contains(column)) {
                typeList.add(DataType.BigDecimalType);
            } else {
                typeList.add(DataType.StringType);
            }
        }
        // 转换数据
        Collection<Object[]> coll = new ArrayList<>(data.size());
        for (Map<String, Object> map : data) {
            Object[] tempData = new Object[columnList.size()];
            for (int i = 0; i < columnList.size(); i++) {
                // Every row is read by the first row's keys, so a missing key yields null and keys
                // absent from the first row are dropped.
                tempData[i] = map.get(columnList.get(i));
            }
            coll.add(tempData);
        }

        String[] columns = columnList.toArray(new String[columnList.size()]);
        DataType[] dataTypes = typeList.toArray(new DataType[typeList.size()]);
        RowMeta rowMeta = RowMetaFactory.createRowMeta(columns, dataTypes);
        CollectionInput inputs = new CollectionInput(rowMeta, coll);
        return Algo.create(CalculateHelper.class.getName()).createDataSet(new Input[]{inputs});
    }

    /**
     * 根据filter条件筛选数据
     *
     * @param dataSet  算法类
     * @param datasetfilter filter数据
     * @return DataSet
     */
    @Deprecated
    public static DataSet whereByFilter(DataSet dataSet, DynamicObjectCollection datasetfilter, Set<String> numberKeys) {
        // Builds clauses the same way as the List overload, but takes the fields from the
        // dimensionnumber, membernumber, condition and value properties of each row.
        if (CollectionUtils.isEmpty(datasetfilter)) {
            return dataSet;
        }
        for (DynamicObject filter : datasetfilter) {
            String filterName = filter.getString("dimensionnumber");
            String filterValue = filter.getString("membernumber");
            String condition = filter.getString("condition");

            String value = filter.getString("value");
            String realValue = null;
            if (Objects.nonNull(numberKeys) && numberKeys.contains(filterName)) {
                realValue = value;
            } else {
                realValue = "'" + filterValue + "'";
            }
            if (Objects.equals("is null", condition) || Objects.equals("is not null", condition)) {
                condition = " " + condition;
                realValue = "";
            }

            // Each filter adds another where call, so the filters are ANDed in list order. Apart
            // from the space before a null check, parts are joined with no added spaces, so the
            // condition must carry its own spacing, e.g. "amount>100".
            dataSet = dataSet.where(filterName + condition + realValue);
        }
        return dataSet;
    }

    /**
     * 根据filter条件筛选数据
     *
     * @param dataSet  算法类
     * @param datasetfilter filter数据
     * @return DataSet
     */
    public static DataSet whereByFilter(DataSet dataSet, List<DatasetFilterItem> datasetfilter, Set<String> numberKeys) {
        // A null or empty filter list returns the input DataSet untouched.
        if (CollectionUtils.isEmpty(datasetfilter)) {
            return dataSet;
        }
        for (DatasetFilterItem filter : datasetfilter) {
            String filterName = filter.getDimensionNumber();
            String filterValue = filter.getMemberNumber();
            String condition = filter.getCondition();

            String value = filter.getValue();
            String realValue = null;
            // For a numeric column the raw value is inserted unquoted and the member number is
            // ignored. Any other column gets the member number in single quotes, so org with "="
            // and A01 becomes org='A01'.
            if (Objects.nonNull(numberKeys) && numberKeys.contains(filterName)) {
                realValue = value;
            } else {
                realValue = "'" + filterValue + "'";
            }
            // Null checks take no operand, so the value is cleared and a leading space is added:
            // amount with "is null" becomes "amount is null".
            if (Objects.equals("is null", condition) || Objects.equals("is not null", condition)) {
                condition = " " + condition;
                realValue = "";
            }

            dataSet = dataSet.where(filterName + condition + realValue);
        }
        return dataSet;
    }


    /**
     * 是否主数据查询
     *
     * @param paramData
     * @return
     */
    public static boolean isDimQueryConfig(ParamData paramData) {
        // valuetype is unboxed here, so it must be non-null. Any non-null dimid makes the result
        // false even for the DIM type.
        Integer valuetype = paramData.getValuetype();
        String dimid = paramData.getDimid();
        if (VariableTypeEnum.DIM.getCode() == valuetype.intValue() && Objects.isNull(dimid)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断该字符串是否为数字。
     *
     * @param text
     * @return
     */
    public static boolean checkNumber(String text) {
        // A null or empty text is not a number.
        if (StringUtils.isEmpty(text))
            return false;

        int dotCount = 0;
        // 从后往前逐个字符检查
        int i = text.length();
        while (--i >= 0) {
            char c = text.charAt(i);
            if (i == 0 && c == '-')	//第一个字符为负号 '-'
                continue;
            if (c == '.') {
                dotCount++;
                if (dotCount >= 2)
                    return false;
            } else if (!Character.isDigit(c))
                return false;
        }
        return true;
    }

    /**
     * 判断正整数
     *
     * @param text
     * @param haveZero
     * @return
     */
    public static boolean isPositiveInteger(String text, boolean haveZero) {
        if (StringUtils.isEmpty(text))
            return false;
        // Without zero, the first digit must be 1-9, so "10" passes while "0" and "05" fail. With
        // haveZero any digit string passes, "007" included. Empty text was rejected above,
        // although \d* alone would match it.
        String regEx = "^[1-9]\\d*$";
        if (haveZero) {
            regEx = "^\\d*$";
        }
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(text);
        return m.matches();
    }

    /**
     * 表达式计算
     *
     * @param expression
     * @return
     */
    public static BigDecimal calculateByExpression(String expression) {

        // Blank input and any non-numeric result both come back as zero, the same value a formula
        // that evaluates to 0 returns.
        BigDecimal res = new BigDecimal(0);
        if (StringUtils.isBlank(expression)) {
            return res;
        }
        // Each call uses a new workbook, so evaluations do not share cells. The formula sits in B1
        // (row 0, column index 1), and because a new row has no cells, the cell is created below.
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet("calulate");
        XSSFRow row = sheet.createRow(0);
        XSSFCell cell = row.getCell(1);
        if (cell == null) {
            cell = row.createCell(1, CellType.FORMULA);
        }

        // 进行表达式的解析
        try {
            // Parsing happens when the formula is set, and a formula POI cannot parse is rethrown
            // as a KDBizException that names the expression.
            cell.setCellFormula(expression);
        } catch (Exception ex) {
            throw new KDBizException(String.format(ResManager.loadKDString("表达式[%1$s]计算异常，请检查。", "MutilValueCalculate_0", "epm-far-business", new Object[0]), expression));
        }

        // 表达式计算的结果情况
        CellValue cellVal = sheet.getWorkbook().getCreationHelper().createFormulaEvaluator().evaluate(cell);
        if (cellVal != null && cellVal.getCellType() == CellType.NUMERIC) {
            // The double goes through its text form: "1+2*3" evaluates to 7.0 and is converted
            // from "7.0".
            res = TypeUtils.convertValueToDecimal(String.valueOf(cellVal.getNumberValue()));
        }
        return res;
    }

    /**
     * Same evaluation as calculateByExpression, but the result type is kept. Blank input and ERROR
     * results give an empty string, numbers keep String.valueOf's form such as "7.0", booleans go
     * through TypeUtils, and any other type returns the cell's string value.
     */
    public static String calculateByExpressionToString(String expression) {

        String res = "";
        if (StringUtils.isBlank(expression)) {
            return res;
        }
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet("calulate");
        XSSFRow row = sheet.createRow(0);
        XSSFCell cell = row.getCell(1);
        if (cell == null) {
            cell = row.createCell(1, CellType.FORMULA);
        }

        // 进行表达式的解析
        try {
            cell.setCellFormula(expression);
        } catch (Exception ex) {
            throw new KDBizException(String.format(ResManager.loadKDString("表达式[%1$s]计算异常，请检查。", "MutilValueCalculate_0", "epm-far-business", new Object[0]), expression));
        }

        // 表达式计算的结果情况
        CellValue cellVal = sheet.getWorkbook().getCreationHelper().createFormulaEvaluator().evaluate(cell);

        if (cellVal != null) {
            if (cellVal.getCellType() == CellType.NUMERIC) {
                res = String.valueOf(cellVal.getNumberValue());
            } else if (cellVal.getCellType() == CellType.ERROR) {
                // 计算出错时返回空字符串
            } else if (cellVal.getCellType() == CellType.BOOLEAN) {
                res = TypeUtils.convertToString(cellVal.getBooleanValue());
            } else {
                res = cellVal.getStringValue();
            }
        }

        return res;
    }
}
