/*
 * Runs a dataset-driven calculation for a display component. The constructor reads the dataset
 * type and ids from the module properties, and `calculate` dispatches on that type to overridable
 * hooks, which by default return empty maps. For the multi-row type, each source column, money key
 * and filter dimension is first renumbered into shared `newCol_N` names. Each "code;name" cell is
 * then split into a code-to-name dictionary before `getMultiRow` and the two post-processing hooks
 * run. Helpers such as `getDataSet`, `createXY`, `getMemberName` and `getCalcHeadInfoByMultiRow`
 * read the `multi*` state that this branch fills, so they only give meaningful results once it has
 * run.
 */
package kd.epm.far.business.fidm.module.calculate;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.filter.DatasetFilterHelper;
import kd.epm.far.business.common.dataset.filter.dto.DatasetFilterItem;
import kd.epm.far.business.fidm.base.DisclosureConstants;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.module.calculate.dto.CalcHeadInfo;
import kd.epm.far.business.fidm.util.TypeUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * <h1>计算公式基类</h1>
 *
 */
public class AbstractCalculate {

    /**
     * Shared by subclasses, so their log lines are reported under this base class.
     */
    protected final static Log log = LogFactory.getLog(AbstractCalculate.class);
    protected Long dmModelId;
    protected JSONObject moduleProperties;
    protected Object sourceData;
    /**
     * `convertToNewMutiFilterItems` rewrites the dimension number of these same item objects, so
     * after `calculate` the caller's items carry `newCol_N` names.
     */
    protected List<DatasetFilterItem> filterItems;
    //数据集类型 1：单值 2：多行多列 3:单列
    protected String datasetType;
    /**
     * Only loaded when the type is "2"; for other types it stays null, which
     * `convertToNewMutiMoney` tolerates.
     */
    protected Set<String> moneyKeys;
    /**
     * Read from dataset.id, defaulting to 0; also used to look up money keys and column
     * definitions.
     */
    protected Long datasetiId;
    /**
     * Read from dataset.formula.id, defaulting to 0.
     */
    protected Long datasetMultiId;

    //多行多列特殊处理
    protected String multiColumnPre = "newCol_";
    /**
     * Set to true by the constructor. When it is true, `calculate` also rewrites every renamed
     * cell to its code part; when false, cells keep their raw "code;name" text and the name
     * dictionary stays empty.
     */
    protected Boolean isWithName;
    /**
     * 数据集中维名称替换map
     */
    protected Map<String, String> multiDataNameMap = new HashMap<>(2);

    /**
     * Renamed copies of the source rows; `getSourceDataName` and `getDataSet` later overwrite
     * their cell values in place.
     */
    protected List<Map<String, Object>> multiSourceData = new ArrayList<>(2);
    //原列名->新列名
    protected Map<String, String> multiColumnNameMap = new HashMap<>(2);
    /**
     * Money columns under their `newCol_N` names; these are summed and converted to decimals.
     */
    protected Set<String> multiMoneyKeys = new HashSet<>(2);
    protected List<DatasetFilterItem> multiFilterItems = new ArrayList<>(2);


    public AbstractCalculate(Long dmModelId, Object sourceData, JSONObject moduleProperties,
                             List<DatasetFilterItem> filterItems) {
        this.dmModelId = dmModelId;
        this.sourceData = sourceData;
        this.moduleProperties = moduleProperties;
        this.datasetType = DisclosureJsonHelper.getValue(moduleProperties, "dataset", "type", "");
        this.datasetiId = DisclosureJsonHelper.getValue(moduleProperties, "dataset", "id", 0L);
        this.datasetMultiId = DisclosureJsonHelper.getValue(moduleProperties, "dataset", "formula", "id", 0L);
        // Money keys are needed only by the multi-row branch.
        if (Objects.equals("2", datasetType)) {
            moneyKeys = DatasetFilterHelper.getMoneyKeySet(dmModelId, datasetiId);
        }
        this.filterItems = filterItems;
        //默认用名称替换代码
        isWithName = true;
    }


    /**
     * Returns null for an unknown type. For type "2", a null or empty source returns a map holding
     * only `errorMsg` and skips `getMultiRow` and the hooks.
     */
    public Map<String, Object> calculate() {
        Map<String, Object> returnData = null;
        switch (datasetType) {
            case "1":
                returnData = getSingleValue();
                break;
            case "2":
                if (Objects.isNull(sourceData) || (sourceData instanceof List && CollectionUtils.isEmpty((List) sourceData))) {
                    String errorMsg = ResManager.loadKDString("所选数据集取数结果为空。", "FidmCalculate_8", "epm-far-business", new Object[0]);
                    log.error(errorMsg + ":" + sourceData);
                    returnData = new HashMap<>();
                    returnData.put("errorMsg", errorMsg);
                    return returnData;
                }
                List<Map<String, Object>> list = (List<Map<String, Object>>) sourceData;
                // A fresh map each call restarts numbering at `newCol_1`. Rows are mapped first,
                // then money keys, then filters, so names missing from the data get higher
                // numbers. Example: if the first row iterates period, dept, the money key amount
                // is absent from it and the filter is on dept, the result is period→newCol_1,
                // dept→newCol_2 and amount→newCol_3.
                multiColumnNameMap = new HashMap<>(2);
                multiSourceData = convertToNewMutiList(list, multiColumnNameMap);//原row期间,部门->row plan_id=xxx,001=部门,002=期间
                multiMoneyKeys = convertToNewMutiMoney(moneyKeys, multiColumnNameMap);//plan_id=xxx,002->newCol_1
                multiFilterItems = convertToNewMutiFilterItems(filterItems, multiColumnNameMap);//过滤条件相关列重新编号
                if (isWithName) {
                    // Must follow the money-key mapping because it uses `multiMoneyKeys` to leave
                    // money columns out of the dictionary.
                    multiDataNameMap = getSourceDataName(multiSourceData, multiMoneyKeys);
                }
                returnData = getMultiRow();
                // The sort and post-sort hooks run only for a non-null result and always in this
                // order.
                if (returnData != null) {
                    this.sortReturnData(returnData);
                }
                if (returnData != null) {
                    this.afterSortReturnData(returnData);
                }
                break;
            case "3":
                returnData = getMultiValue();
                break;
            default:
                break;
        }
        return returnData;
    }

    /**
     * 单值算法，根据sourceData取数的结果数据集进行计算。
     *
     * @return
     */

    protected Map<String, Object> getSingleValue() {
        // Subclasses override this; the base version returns an immutable empty map.
        return Collections.emptyMap();
    }

    /**
     * 多行多列算法，根据行集合数据，进行返回的数据新策划做滴啊数据。
     *
     * @return
     */
    protected Map<String, Object> getMultiRow() {
        // Subclasses override this and usually build on `getDataSet`, `createXY` and the name
        // dictionary; the base version returns an empty map.
        return Collections.emptyMap();
    }

    /**
     * 单列算法
     *
     * @return
     */
    protected Map<String, Object> getMultiValue() {
        // Subclasses override this for the single-column type; the base version returns an empty
        // map.
        return Collections.emptyMap();
    }


    /**
     * 原row期间,部门->row plan_id=xxx,001=部门,002=期间
     *
     * @param source  原数据集
     * @param nameMap 新旧列的映射关系
     * @return
     */
    private List<Map<String, Object>> convertToNewMutiList(List<Map<String, Object>> source, Map<String, String> nameMap) {
        List<Map<String, Object>> result = new ArrayList<>(2);
        // Numbering continues after the entries already in the map, so repeated calls with the
        // same map never reuse a number.
        int index = nameMap.size() + 1;
        for (Map<String, Object> item : source) {
            Map<String, Object> newItem = new HashMap<>(2);
            for (Map.Entry<String, Object> entry : item.entrySet()) {
                // A key already seen in an earlier row keeps its number; a key that first appears
                // in a later row gets the next free number.
                if (!nameMap.containsKey(entry.getKey())) {
                    nameMap.put(entry.getKey(), multiColumnPre + (index));
                    index++;
                }
                newItem.put(nameMap.get(entry.getKey()), entry.getValue());
            }
            result.add(newItem);
        }
        return result;
    }

    /**
     * plan_id=xxx,002->newCol_1
     *
     * @param source  原度量
     * @param nameMap 列的映射关系
     * @return
     */
    private Set<String> convertToNewMutiMoney(Set<String> source, Map<String, String> nameMap) {
        Set<String> realMoneyKeys = new HashSet<>(2);
        if (source != null) {
            // Continues the numbering left by the row conversion.
            int index = nameMap.size() + 1;
            for (String item : source) {
                if (!nameMap.containsKey(item)) {
                    nameMap.put(item, multiColumnPre + index);
                    index++;
                }
                realMoneyKeys.add(nameMap.get(item));
            }
        }
        return realMoneyKeys;
    }

    /**
     * 过滤条件相关列重新编号
     *
     * @param source  原过滤条件
     * @param nameMap 列的映射关系
     * @return
     */
    private List<DatasetFilterItem> convertToNewMutiFilterItems(List<DatasetFilterItem> source, Map<String, String> nameMap) {
        List<DatasetFilterItem> result = new ArrayList<>(2);
        if (source != null) {
            int index = nameMap.size() + 1;
            for (DatasetFilterItem item : source) {
                // A filter dimension absent from the data still gets a new number, and the filter
                // then points at a column no row contains.
                if (!nameMap.containsKey(item.getDimensionNumber())) {
                    nameMap.put(item.getDimensionNumber(), multiColumnPre + index);
                    index++;
                }
                item.setDimensionNumber(nameMap.get(item.getDimensionNumber()));
                result.add(item);
            }
        }
        return result;
    }

    /**
     * 根据原列名返回新列名
     *
     * @param name 原列名
     * @return 新列名
     */
    protected String getDataSetColumnName(String name) {
        // Empty names and names that were never renamed come back unchanged, so callers may pass
        // either kind.
        if (StringUtils.isEmpty(name)) {
            return name;
        }
        if (multiColumnNameMap.containsKey(name)) {
            return multiColumnNameMap.get(name);
        }
        return name;
    }

    /**
     * 构造维成员代码名称映射字典
     *
     * @param newSource
     * @return
     */
    private Map<String, String> getSourceDataName(List<Map<String, Object>> newSource, Set<String> newMoneyKeys) {
        // Also rewrites each non-null cell to its code part. Null cells are skipped and stay null.
        Map<String, String> result = new HashMap<>(2);
        if (CollectionUtils.isEmpty(newSource)) {
            return result;
        }
        for (Map<String, Object> e : newSource) {
            for (Map.Entry<String, Object> entry : e.entrySet()) {
                String key = entry.getKey();
                Object valueObj = entry.getValue();
                if (Objects.isNull(valueObj)) {
                    continue;
                }
                String[] value;
                if(valueObj instanceof String){
                    // Example: "D01;Sales" splits into code "D01" and name "Sales". A plain "D01"
                    // gives "D01" for both, and a value of "" gives an empty code and an empty
                    // name.
                    value = ((String) valueObj).split(";");
                }else {
                    value = valueObj.toString().split(";");
                }

                String number = "", name = "";
                if (value.length > 0) {
                    number = value[0];
                }
                if (value.length == 1) {
                    name = value[0];
                } else if (value.length > 1) {
                    name = value[1];
                }
                // Replacing the value of an existing key does not change the structure of the row
                // map, so the entry iteration continues normally.
                e.put(key, number);
                // Money cells are also reduced to their first part, but they get no dictionary
                // entry.
                if (newMoneyKeys.contains(key)) {//是度量列
                    continue;
                }
                // A literal "null" name, in any letter case, is stored as an empty name.
                if ("null".equalsIgnoreCase(name)) {
                    name = "";
                }
                result.put(key + "_" + number, name);
            }
        }
        return result;
    }

    /**
     * 根据字典返回维成员的中文名称
     *
     * @param dimensionNumber 维代码
     * @param row             维成员
     * @return
     */
    protected String getMemberName(Row row, String dimensionNumber) {
        // Reads the member code from the named column of the row and looks up its name.
        return getMemberName(row.getString(dimensionNumber), dimensionNumber);
    }

    /**
     * 根据字典返回维成员的中文名称
     *
     * @param memberNumber    维成员
     * @param dimensionNumber 维代码
     * @return
     */
    protected String getMemberName(String memberNumber, String dimensionNumber) {
        // Returns null when the code has no entry, for example when `isWithName` was false or the
        // cell was null.
        return multiDataNameMap.get(dimensionNumber + "_" + memberNumber);
    }

    /**
     * 获取数据集过滤出的代码列和度量列
     * 返回true，表示有字段为空
     */
    protected boolean fieldNull(Map<String, Object> returnData, DataSet dataSet, String... fields) {
        // Returns true and puts `errorMsg` into `returnData` when the dataset has no fields, or
        // when a named field is missing from its row meta.
        String errorMsg = ResManager.loadKDString("所选数据集度量列发生变化，请重新选择数据集。", "FidmCalculate_7", "epm-far-business", new Object[0]);
        if (dataSet.getRowMeta().getFieldCount() == 0) {
            log.error(errorMsg + ": rowmeta_fields[{},{},{}...] is null, oneline=" + getOneline(), fields);
            returnData.put("errorMsg", errorMsg);
            return true;
        }
        boolean result = false;
        for (String field : fields) {
            // Empty field names are skipped, so optional fields can be passed as empty strings.
            if (StringUtils.isEmpty(field)) {
                continue;
            }
            if (dataSet.getRowMeta().getField(field, false) == null) {
                log.error(errorMsg + ": rowmeta_field[{}] is null, rowmeta={}, oneline={}", field, dataSet.getRowMeta().getFields(), getOneline());
                returnData.put("errorMsg", errorMsg);
                result = true;
                // Stops at the first missing field; later fields are not checked.
                break;
            }
        }
        return result;
    }

    /**
     * Gives the first original source row as log context, or null when the list is null or empty.
     */
    private Map<String, Object> getOneline() {
        List<Map<String, Object>> list = (List<Map<String, Object>>) sourceData;
        return CollectionUtils.isNotEmpty(list) ? list.get(0) : null;
    }

    /**
     * 根据数据构建数据集
     *
     * @return 返回数据集
     */
    protected DataSet getDataSet() {
        // Each money cell is replaced in place by a decimal before the algo dataset is built, and
        // missing or null cells become 0. Example: "12.5" becomes 12.5 through `TypeUtils`, and an
        // absent amount becomes 0. Filtering then runs on the renamed columns.
        for (Map<String, Object> item : multiSourceData) {
            for (String valeCol : multiMoneyKeys) {
                BigDecimal val = new BigDecimal(0);
                Object d = item.get(valeCol);
                if (Objects.nonNull(d)) {
                    val = TypeUtils.convertValueToDecimal(d.toString());
                }
                item.put(valeCol, val);
            }
        }
        DataSet dataSet = CalculateHelper.createAlgoDataSet(multiSourceData, multiMoneyKeys);
        dataSet = CalculateHelper.whereByFilter(dataSet, multiFilterItems, multiMoneyKeys);
        return dataSet;
    }

    /**
     * 返回前对数据进行公值或公位得处理
     *
     * @param data
     */
    protected void sortReturnData(Map data) {
    }

    protected void afterSortReturnData(Map data) {
    }

    /**
     * 根据X轴名称及度量列名称，生成以Y轴为点的series数组
     *
     * @param xAxisList     X轴名称列表
     * @param dataSet       查询后的数据结果集
     * @param typeName      series的类型。可能是bar、line等
     * @param xAxisNumber   X轴的数据源维代码
     * @param yAxisNumber   度量列代码
     * @param legendNumber  分组维度代码
     * @param yAxisIndex    左侧值轴是0，右侧值轴是1，0或小于0值为左侧
     * @return 返回series数组
     */
    protected List<Map<String, Object>> createXY(List<String> xAxisList, DataSet dataSet, String typeName, String xAxisNumber, String yAxisNumber, String legendNumber, int yAxisIndex) {
        // Returns an empty list when no measure is given. The no-legend branch clears `xAxisList`
        // and refills it from the grouped rows. The legend branch uses `xAxisList` as given, so it
        // must already hold every x-axis name.
        List<Map<String, Object>> seriesList = new ArrayList<>(10);
        if (StringUtils.isEmpty(yAxisNumber)) {
            return seriesList;
        }
        if (StringUtils.isEmpty(legendNumber)) {
            //按X轴分组、度量列求和算出DataSet
            //设置series
            List<BigDecimal> data = new ArrayList<>(2);
            xAxisList.clear();
            // Each grouped row adds one x-axis name and one summed value at the same position, so
            // labels and data stay aligned.
            dataSet.groupBy(new String[]{xAxisNumber}).sum(yAxisNumber).finish().forEach(e -> {
                //设置X轴名称
                xAxisList.add(getMemberName(e, xAxisNumber));
                //设置该种类型的series
                data.add(TypeUtils.convertValueToDecimal(e.getString(yAxisNumber)));
            });
            Map<String, Object> series = new HashMap<>();
            series.put(DisclosureConstants.ECHARTS_NAME_NAME, "");
            series.put(DisclosureConstants.ECHARTS_TYPE_NAME, typeName);
            series.put(DisclosureConstants.ECHARTS_DATA_NAME, data);
            // The axis index is added only for values above 0; 0 or negative means the left axis
            // and leaves the key out.
            if (yAxisIndex > 0) {
                series.put("yAxisIndex", yAxisIndex);
            }
            seriesList.add(series);
        } else {
            //按图例分组、X轴分组、度量列求和，算出DataSet
            //设置series
            dataSet.groupBy(new String[]{xAxisNumber, legendNumber}).sum(yAxisNumber).finish().forEach(e -> {
                String legendName = getMemberName(e, legendNumber);
                String xAxisName = getMemberName(e, xAxisNumber);
                // Series are matched by legend name, so two legend codes that resolve to the same
                // name share one series.
                Map<String, Object> findSeries = seriesList.stream().filter(x -> Objects.equals(x.get(DisclosureConstants.ECHARTS_NAME_NAME), legendName)).findAny().orElse(null);
                if (Objects.nonNull(findSeries)) {//列表中已经存在
                    List<BigDecimal> valList = (List<BigDecimal>) findSeries.get(DisclosureConstants.ECHARTS_DATA_NAME);
                    // Example: with `xAxisList` [Jan, Feb] and grouped rows (Jan, A, 10), (Feb, A,
                    // 5) and (Jan, B, 3), series A becomes [10, 5] and series B becomes [3, 0].
                    valList.set(xAxisList.indexOf(xAxisName), TypeUtils.convertValueToDecimal(e.getString(yAxisNumber)));
                } else {
                    //设置series
                    List<BigDecimal> valList = new ArrayList<>(xAxisList.size());
                    // A new series is pre-filled with zeros so that x positions without a row for
                    // this legend show 0.
                    xAxisList.forEach(v -> valList.add(new BigDecimal(0)));
                    valList.set(xAxisList.indexOf(xAxisName), TypeUtils.convertValueToDecimal(e.getString(yAxisNumber)));
                    Map<String, Object> series = new HashMap<>();
                    series.put(DisclosureConstants.ECHARTS_NAME_NAME, legendName);
                    series.put(DisclosureConstants.ECHARTS_TYPE_NAME, typeName);
                    series.put(DisclosureConstants.ECHARTS_DATA_NAME, valList);
                    if (yAxisIndex > 0) {
                        series.put("yAxisIndex", yAxisIndex);
                    }
                    seriesList.add(series);
                }
            });
        }
        return seriesList;
    }

    /**
     * 统一 计算中抛出前端异常
     *
     * @param returnData 返回的Map
     */
    protected void throwMustTips(Map<String, Object> returnData) {
        // Nothing is thrown; the message is only put into `returnData` for the caller to pass on.
        String errorMsg = ResManager.loadKDString("请检查组件属性的布局面板中必填项。", "FidmCalculate_10", "epm-far-business", new Object[0]);
        returnData.put("errorMsg", errorMsg);
    }

    /**
     * 统一 计算结果 数据为空 的抛出前端异常
     *
     * @param returnData 返回的Map
     */
    protected void throwEmptyDataTips(Map<String, Object> returnData) {
        // Like `throwMustTips`, only puts the message into `returnData`.
        String errorMsg = ResManager.loadKDString("组件数据计算结果数据为空。", "FidmCalculate_11", "epm-far-business", new Object[0]);
        returnData.put("errorMsg", errorMsg);
    }


    /**
     * 根据新的数据集列返回列的名称定义
     */
    protected List<CalcHeadInfo> getCalcHeadInfoByMultiRow() {
        // Builds one header per renamed column, sorted by its new name as a string, so "newCol_10"
        // sorts before "newCol_2".
        List<Map<String, Object>> columns = getDatasetColums(dmModelId, datasetiId);
        List<String> sortedColumnNames = multiColumnNameMap.values().stream().sorted().collect(Collectors.toList());
        Map<String, String> multiColumnMap2 = new LinkedHashMap<>(sortedColumnNames.size());

        // Inverts the mapping to new name → original name; the names come from distinct numbers,
        // so no entry overwrites another.
        for (Map.Entry<String, String> entry : multiColumnNameMap.entrySet()) {
            multiColumnMap2.put(entry.getValue(), entry.getKey());
        }
        List<CalcHeadInfo> list = new ArrayList<>(sortedColumnNames.size());
        for (String columnName : sortedColumnNames) {
            CalcHeadInfo calcHeadInfo = new CalcHeadInfo();
            calcHeadInfo.setName(columnName);
            calcHeadInfo.setSourceNumber(columnName);
            calcHeadInfo.setCurNumber(columnName);

            // The name defaults to the new column name. It is replaced by the dataset column's
            // display name when a column with the original number exists.
            String columnNumber = multiColumnMap2.get(columnName);
            if (!StringUtils.isEmpty(columnNumber)) {
                calcHeadInfo.setSourceNumber(columnNumber);
                Map<String, Object> column = columns.stream().filter(m -> (columnNumber.equals(TypeUtils.getMapValueString(m, "number")))).findFirst().orElse(null);
                if (column != null) {
                    calcHeadInfo.setName(TypeUtils.getMapValueString(column, "name"));
                }
            }
            list.add(calcHeadInfo);
        }
        return list;
    }

    /**
     * 获取数据集的列定义，解析失败时抛出业务异常
     */
    protected static List<Map<String, Object>> getDatasetColums(Long dmModelId, Long datasetId) {
        // Business exceptions are passed on unchanged; any other failure is wrapped in a generic
        // column-parsing business exception.
        try {
            List<Map<String, Object>> columnList = DatasetFilterHelper.invokeDatasetFilterColumn(dmModelId, datasetId);
            return columnList;
        } catch (KDBizException kdBizException) {
            throw kdBizException;
        } catch (Exception dsEx) {
            throw new KDBizException(ResManager.loadKDString("数据集列解析失败。", "DisclosureServiceHelper_2", "epm-far-business", new Object[0]));
        }
    }
}
