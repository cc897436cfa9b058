/*
 * Loads the rows of an uploaded CSV data source for one dataset definition and returns them as a
 * list of ordered maps, one per row, keyed by column number. getResult parses the dataset JSON,
 * and getSelectFields builds the select string and filters from it. getDataSet queries
 * far_csv_entity and, when groupBy is set, merges each group in memory. getDataList then sorts the
 * rows and cuts them to topN. Computed columns, join values and column hiding come from
 * IDataSetCalculate and run through afterCalculate. numberMap is filled while the select list is
 * built and is later handed to the join step, so getSelectFields must run first on the same
 * instance.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Collector;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.ReduceGroupFunctionWithCollector;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.calculate.base.IDataSetCalculate;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.common.model.SourceStrategyEx;
import kd.epm.far.business.common.model.dto.ColumnInfo;
import kd.epm.far.business.far.model.AnalysisDataHandler;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.common.common.Pair;
import kd.epm.far.common.common.enums.FieldTypeEnum;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

/**
 * @description: csv数据源取数
 */
public class CSVMultiCalculate implements IDataSetCalculate {

    /**
     * Logs the parse and query failures that are rethrown below as KDBizException.
     */
    WatchLogger LOGGER = BcmLogFactory.getWatchLogInstance(CSVMultiCalculate.class);

    /**
     * Dataset definition whose data JSON, top, orderBy, asc, groupBy, value and id settings drive
     * the query, sort, topN and grouping. It is set once by the constructor.
     */
    DatasetDto dto;

    //是否是预览获取
    private boolean fromPreview;

    /**
     * 字段与类型、值的关系  先记录下来然后传给之后的计算
     */
    private Map<String, Pair<DataType, Set<Object>>> numberMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * fromPreview is read only by afterGetDataList, which skips its post-processing for preview
     * requests.
     */
    public CSVMultiCalculate(DatasetDto dto, boolean fromPreview) {
        this.dto= dto;
        this.fromPreview = fromPreview;
    }

    /**
     * Returns null when the parsed definition has no columns, and otherwise the list built by
     * afterCalculate. If the JSON fails to parse, the error is logged and rethrown with the
     * parser's message. getSelectFields must run before the query because it fills the filter
     * list, the label map, the select list and numberMap, which later steps read.
     */
    @Override
    public Object getResult(Map<String, Object> varParams, Map<String, Set<String>> dimParams, AnalysisDataHandler handler, Map<String, String> fillProperty) {
        String data = dto.getData();
        DatasetDataVo datasetDataVo = null;
        try {
            datasetDataVo = JSON.parseObject(data, new TypeReference<DatasetDataVo>() {
            });
        } catch (Exception exception) {
            LOGGER.error(exception);
            throw new KDBizException(exception.getMessage());
        }
        List<DatasetPropertyVo> datasetPropertyVoList = datasetDataVo.getColumns();
        if (datasetPropertyVoList.size() > 0) {
            String selectFields = "";
            Long metadataId = datasetDataVo.getMetadata().getMetadataId();
            // Called before getSelectFields, which builds one filter per column from this same
            // list.
            this.setParamAndVarFilter(varParams, dimParams, datasetPropertyVoList);
            List<String> selectFieldList = Lists.newArrayListWithExpectedSize(datasetPropertyVoList.size());
            Map<String, String> lableNames = Maps.newHashMapWithExpectedSize(datasetPropertyVoList.size());
            List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(datasetPropertyVoList.size());
            selectFields = this.getSelectFields(qFilterList, metadataId, datasetPropertyVoList, lableNames, selectFieldList);
            List<LinkedHashMap<String, Object>> dataList = this.getDataList(selectFields, selectFieldList, qFilterList, lableNames);
            //计算关联
            this.addColumns(Collections.emptyMap(), this.getCalculateList(this.dto), dataList);
            //连接值计算
            return this.afterCalculate(dataList, fillProperty);
        }
        return null;
    }

    /**
     * The DataSet is closed by try-with-resources once its rows are copied into maps, so sorting
     * and topN work on rows held in memory. Sorting runs before topN, so topN keeps the first N
     * rows in sorted order. A query error whose message mentions character varying is reported as
     * comparison operators not being supported for CSV sources. Any other error is logged and
     * rethrown with its message.
     */
    private List<LinkedHashMap<String, Object>> getDataList(String selectFields, List<String> selectFieldList, List<QFilter> qFilterList,
                                                            Map<String, String> lableNames) {
        List<LinkedHashMap<String, Object>> dataList = Lists.newArrayListWithExpectedSize(10);
        try (DataSet dataSet = this.getDataSet(selectFields, qFilterList)) {
            this.setDataList(dataList, dataSet, selectFieldList, lableNames);
        } catch (Exception exception) {
            String exceptionMessage = exception.getMessage();
            if (exceptionMessage.contains("character varying")) {
                throw new KDBizException(ResManager.loadKDString("CSV数据源暂不支持比较运算符。", "CSVMultiCalculate_1", "epm-far-business"));
            }
            LOGGER.error(exception);
            throw new KDBizException(exceptionMessage);
        }
        // 排序
        this.orderByList(dataList);
        // topn
        dataList = topByList(dataList);
        return dataList;
    }

    /**
     * topn
     */
    private List<LinkedHashMap<String, Object>> topByList(List<LinkedHashMap<String, Object>> dataList) {
        // A top of 0 or less keeps every row. With top 5 and 3 rows, all 3 are kept; with top 2,
        // the first 2 after sorting are kept.
        int top = TypeUtils.convertValueToInt(this.dto.getTop());
        if (top > 0) {
            dataList = dataList.subList(0, Math.min(top, dataList.size()));
        }
        // 生成一个新的ArrayList对象，避免subList视图出现不可修改异常
        List<LinkedHashMap<String, Object>> newList = new ArrayList<>(dataList);
        return newList;
    }

    /**
     * Copies each row into a LinkedHashMap in select-list order. Non-null values are stored as
     * their toString form and nulls stay null, so later sorting and summing treat every value as a
     * string. Any read failure is logged and reported as a generic query error.
     */
    private void setDataList(List<LinkedHashMap<String, Object>> dataList, DataSet dataSet, List<String> selectFieldList, Map<String, String> lableNames) {
        Map<String, String> rowTransMap = Maps.newHashMapWithExpectedSize(16);
        while (dataSet.hasNext()) {
            Row next = dataSet.next();
            LinkedHashMap<String, Object> returnMap = Maps.newLinkedHashMapWithExpectedSize(selectFieldList.size());
            for (String column : selectFieldList) {
                try {
                    String newColumn = column;
                    Object value = next.get(column);
                    if (rowTransMap.containsKey(column)) {
                        newColumn = lableNames.get(column);
                    }
                    if (Objects.nonNull(value)) {
                        returnMap.put(newColumn, value.toString());
                    } else {
                        returnMap.put(newColumn, value);
                    }
                } catch (Exception e) {
                    log.error(e.getMessage());
                    throw new KDBizException(ResManager.loadKDString("查询出错，请联系管理员。", "IDataSetCalculate_1", "epm-far-business"));
                }
            }
            dataList.add(returnMap);
        }
    }

    /**
     * orderBy is a comma-separated list of row keys, tried in that order. The parts are not
     * trimmed, so each must match a key exactly. An asc value of "1" sorts ascending and any other
     * value sorts descending.
     */
    private void orderByList(List<LinkedHashMap<String, Object>> dataList) {
        String orderby = this.dto.getOrderBy();
        List<String> orderbyList = Lists.newArrayListWithExpectedSize(1);
        if (orderby.length() > 0) {
            String[] orderbySplit = orderby.split(",");
            orderbyList = Arrays.asList(orderbySplit);
        }

        String ascValue = this.dto.getAsc();
        //为1升序，其他为降序
        boolean isPositive = "1".equals(ascValue) ;
        // Copied into an effectively final local so that the comparator lambda can capture it.
        List<String> finalOrderbyList = orderbyList;
        // Keys are tried in orderBy order. If both values parse as numbers, the numeric comparison
        // decides and falls through to the next key only on a tie. If either value is not a number, the string comparison
        // decides and falls through to the next key only on a tie. A null value counts as the
        // greatest in either comparison. With an empty orderBy every pair compares equal, and the
        // stable sort keeps query order.
        Collections.sort(dataList, (dataSetResult1, dataSetResult2) -> {
            int compareRes = 0;
            for (String order : finalOrderbyList) {
                String order1 = (String) dataSetResult1.get(order);
                String order2 = (String) dataSetResult2.get(order);
                try {
                    // new BigDecimal throws NumberFormatException on text and NullPointerException
                    // on null. Both are RuntimeExceptions, so either one sends the pair to the
                    // string comparison. Compared as numbers, "9" sorts before "10" in ascending
                    // order; compared as strings it would sort after.
                    compareRes = new BigDecimal(order1).compareTo(new BigDecimal(order2));
                    if (compareRes != 0) {
                        if (isPositive) {
                            return compareRes;
                        }
                        return -compareRes;
                    }
                } catch (RuntimeException exception) {
                    compareRes = Comparator.nullsLast(Comparator.<String>naturalOrder()).compare(order1, order2);
                    if (compareRes != 0) {
                        if (isPositive) {
                            return compareRes;
                        }
                        return -compareRes;
                    }
                }
            }
            // Reached only when every key ties, or when there are no keys, so the value here is
            // always 0.
            return compareRes;
        });
    }

    /**
     * Queries far_csv_entity with the built select string and filters, with no ordering on the
     * server. The top limit is passed to the query only when there is no groupBy, because with
     * grouping the limit has to apply after rows are merged; topByList trims the merged rows
     * later.
     */
    private DataSet getDataSet(String selectFields, List<QFilter> qFilterList) {
        // topN
        int top = TypeUtils.convertValueToInt(this.dto.getTop());
        String[] group = null;
        Set<String> groupByFields = this.getGroupFields();
        if (groupByFields.size() > 0) {
            group = (String[]) groupByFields.toArray(new String[0]);
        }
        //返回值
        DataSet dataSet = null;
        if (top > 0) {
            //分组不过滤数量
            if (Objects.nonNull(group) && group.length > 0) {
                dataSet = QueryServiceHelper.queryDataSet("CSVMultiCalculate.getResult", "far_csv_entity", selectFields, qFilterList.toArray(new QFilter[qFilterList.size()]), null);
            } else {
                dataSet = QueryServiceHelper.queryDataSet("CSVMultiCalculate.getResult", "far_csv_entity", selectFields, qFilterList.toArray(new QFilter[qFilterList.size()]), null, top);
            }
        } else {
            dataSet = QueryServiceHelper.queryDataSet("CSVMultiCalculate.getResult", "far_csv_entity", selectFields, qFilterList.toArray(new QFilter[qFilterList.size()]), null);
        }
        // 分组
        if (Objects.nonNull(group) && group.length > 0) {
            // Grouping runs in memory on the fetched DataSet and replaces it with one row per
            // group.
            dataSet = this.getEntityGroupByDataSet(selectFields, dataSet, group);
        }
        return dataSet;
    }

    /**
     * Fills four outputs for the caller. The filter list gets a csvinfo match on the metadata id
     * first, then one filter per dataset column built from the column and its metadata type.
     * lableNames maps column number to display name, and selectFieldList and numberMap are also
     * filled. Returns the select list joined by commas: [a, b] gives "a,b" and an empty list gives
     * "".
     */
    protected String getSelectFields(List<QFilter> qFilterList, Long metadataId, List<DatasetPropertyVo> datasetPropertyVoList, Map<String, String> lableNames, List<String> selectFieldList) {
        qFilterList.add(new QFilter("csvinfo", "=", metadataId));
        //获取字段类型
        HashMap<String, String> fieldTypeEnum = Maps.newHashMapWithExpectedSize(16);
        //获取字段信息
        List<ColumnInfo> column = SourceStrategyEx.getStrategy(DataSrcTypeEnum.CSV.getType(), metadataId).getColumn();
        column.forEach(columnInfo -> buildTypeMap(fieldTypeEnum, columnInfo));
        datasetPropertyVoList.forEach(datasetpropertyvo -> {
            String number = datasetpropertyvo.getNumber();
            String name = datasetpropertyvo.getName();
            lableNames.put(number, name);
            selectFieldList.add(number);
            // A column that is missing from the metadata gets no numberMap entry here, and its
            // filter receives a null type.
            Optional<ColumnInfo> optional = column.stream().filter(card -> card.getNumber().equals(number)).findAny();
            if (optional.isPresent()) {
                ColumnInfo matchedColumn = optional.get();
                String cardType = matchedColumn.getType();
                // The type is Long when FieldTypeEnum classifies the metadata type as long, and
                // String otherwise. The value set starts empty for the join step.
                DataType dataType = DataType.StringType;
                if (FieldTypeEnum.isLong(cardType)) {
                    dataType = DataType.LongType;
                }
                numberMap.put(number, new Pair(dataType, Sets.newHashSet()));
            }
            // 构建qfilter
            String numVal = fieldTypeEnum.get(number);
            qFilterList.add(datasetpropertyvo.getFilter(number, numVal));
        });
        // With groupBy set, the list is replaced by the group and value fields, so the query and
        // the result rows contain only those columns.
        this.setSelectFieldList(selectFieldList);
        StringBuilder selectFieldBuilder = new StringBuilder();
        selectFieldList.forEach(s -> {
            selectFieldBuilder.append(s);
            selectFieldBuilder.append(",");
        });
        String selectFields = selectFieldBuilder.toString();
        // Drops the trailing comma left by the loop above.
        if (selectFields.endsWith(",")) {
            int i = selectFields.lastIndexOf(",");
            selectFields = selectFields.substring(0, i);
        }
        return selectFields;
    }

    /**
     * Stores the metadata type string for the filter step. It also registers each metadata column
     * in numberMap, including columns the dataset does not select.
     */
    private void buildTypeMap(HashMap<String, String> map, ColumnInfo columnInfo) {
        String number = columnInfo.getNumber();
        String type = columnInfo.getType();
        map.put(number, columnInfo.getType());
        DataType dataType = DataType.StringType;
        if (FieldTypeEnum.isLong(type)) {
            dataType = DataType.LongType;
        }
        numberMap.put(number, new Pair(dataType, Sets.newHashSet()));
    }

    /**
     * Changes the list only when groupBy names at least one field. Value fields are merged in so
     * that measures survive grouping, and duplicates collapse. The new order follows the set's
     * iteration order, not the column order of the definition.
     */
    private void setSelectFieldList(List<String> selectFieldList) {
        Set<String> groupSet = this.getGroupFields();
        if (groupSet.size() > 0) {
            Set<String> moneySet = this.getFmoneyFields();
            if (moneySet.size() > 0) {
                groupSet.addAll(moneySet);
            }
            selectFieldList.clear();
            selectFieldList.addAll(groupSet);
        }
    }

    /**
     * Field numbers named in the dataset's groupBy, split by getConcreteField; the set is empty
     * when groupBy is null or empty.
     */
    private Set<String> getGroupFields() {
        String groupBy = this.dto.getGroupBy();
        return this.getConcreteField(groupBy);
    }

    /**
     * selectField is the comma-joined select string, here the group plus value fields, turned back
     * into a set. Every output column is a string. getResultRowMeta and reduce walk the same set,
     * so field positions in the row meta match those in curRow.
     */
    private DataSet getEntityGroupByDataSet(String selectField, DataSet dataSet, String[] group) {
        Set<String> selectFields = this.getConcreteField(selectField);
        DataSet groupDs = dataSet.groupBy(group).reduceGroup(new ReduceGroupFunctionWithCollector() {

            private static final long serialVersionUID = 6737324895393300611L;

            public RowMeta getResultRowMeta() {
                String[] fieldNames = new String[selectFields.size()];
                DataType[] dataTypes = new DataType[selectFields.size()];
                int index = 0;
                for (String selectField : selectFields) {
                    fieldNames[index] = selectField;
                    dataTypes[index] = DataType.StringType;
                    index++;
                }
                return RowMetaFactory.createRowMeta(fieldNames, dataTypes);
            }

            // Collects values per field across all rows of one group. A String value goes into a
            // list: numeric text is always appended, and other text only when it is not already
            // present. A non-String value, null included, replaces the field's entry outright, and
            // a later String starts a fresh list. For example, "10","5","10" become [10, 5, 10],
            // while "East","East" stays [East].
            public void reduce(Iterator<Row> iterator, Collector collector) {
                Object[] curRow = new Object[selectFields.size()];
                //存index、Object，其中object为List<String>或者原始值
                Map<String, Pair<Integer, Object>> map = Maps.newHashMapWithExpectedSize(selectFields.size());
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    int index = 0;
                    for (String selectField : selectFields) {
                        Object rowInfo = row.get(selectField);
                        if (rowInfo instanceof String) {
                            String rowValue = rowInfo.toString();
                            if (map.containsKey(selectField) && map.get(selectField).p2 instanceof List) {
                                try {
                                    // The parsed value is discarded; parsing only decides whether
                                    // duplicate values are kept.
                                    BigDecimal decimal = new BigDecimal(rowValue);
                                    List<String> values = (List) map.get(selectField).p2;
                                    values.add(rowValue);
                                } catch (NumberFormatException numberFormatException) {
                                    List<String> values = (List) map.get(selectField).p2;
                                    if (!values.contains(rowValue)) {
                                        values.add(rowValue);
                                    }
                                }
                            } else {
                                // 字符串值收集为list，非数值不重复
                                map.put(selectField, new Pair<>(index, Lists.newArrayList(rowValue)));
                            }
                        } else {
                            // 非字符串值直接放置返回值
                            map.put(selectField, new Pair<>(index, rowInfo));
                        }
                        index++;
                    }
                }

                // Fills curRow by position. A single-entry list is written as that string, and a
                // non-list value is written through toString, with null kept as null.
                for (Pair<Integer, Object> value : map.values()) {
                    if (value.p2 instanceof List) {
                        if (((List) value.p2).size() == 1) {
                            curRow[value.p1] = String.join(",", (List) value.p2);
                        } else {
                            // With several values, every non-empty entry must parse as a number
                            // and the sum is emitted as its string form. Example: [10, 5, 10] gives
                            // 25. Any non-numeric entry fails the whole query with a business
                            // error.
                            List<BigDecimal> bigDecimals = Lists.newArrayListWithExpectedSize(1);
                            try {
                                for (String s : (List<String>) value.p2) {
                                    // Empty strings are skipped before parsing, so ["", "7"] sums
                                    // to 7.
                                    if (StringUtils.isNotEmpty(s)) {
                                        bigDecimals.add(new BigDecimal(s));
                                    }
                                }
                            } catch (NumberFormatException numberFormatException) {
                                throw new KDBizException(ResManager.loadKDString("分组字段中度量值存在非数值类型字段。", "CSVMultiCalculate_2", "epm-far-business"));
                            } catch (Exception exception) {
                                throw new KDBizException(exception.getMessage());
                            }
                            // The reduction starts at BigDecimal.ZERO, so a list holding only
                            // empty strings yields "0".
                            BigDecimal sum = bigDecimals.stream().reduce(BigDecimal.ZERO, BigDecimal::add);
                            curRow[value.p1] = sum.toString();
                        }
                    } else {
                        curRow[value.p1] = Objects.toString(value.p2, null);
                    }
                }
                collector.collect(curRow);
            }
        });
        return groupDs;
    }

    /**
     * Measure fields named in the dataset's value setting, split the same way as groupBy.
     */
    protected Set<String> getFmoneyFields() {
        String value = this.dto.getValue();
        return this.getConcreteField(value);
    }

    /**
     * Null or empty input gives an empty set, and text without a comma becomes a one-element set
     * unchanged. Otherwise, parts that are blank after trimming are dropped, so "a,,b" gives {a,
     * b}. The parts that are kept are not trimmed.
     */
    private Set<String> getConcreteField(String field) {
        Set<String> concreteFields = Sets.newHashSetWithExpectedSize(1);
        if (StringUtils.isNotEmpty(field)) {
            if (field.contains(",")) {
                concreteFields = Arrays.stream(field.split(",")).filter(t -> kd.bos.dataentity.utils.StringUtils.isNotBlank(t.trim()))
                        .collect(Collectors.toSet());
            } else {
                concreteFields.add(field);
            }
        }
        return concreteFields;
    }

    /**
     * Nothing runs before calculation for CSV sources.
     */
    @Override
    public void beforeCalculate(Object... params) {
    }

    /**
     * Expects params[0] to be the row list and params[1] the fillProperty map, as passed from
     * getResult. Returns the rows unchanged when there are none or the dataset has no data JSON.
     * Otherwise it runs the join with numberMap, then column hiding, then afterGetDataList, in
     * that order.
     */
    @Override
    public Object afterCalculate(Object... params) {
        // 数据集执行连接值计算
        List<LinkedHashMap<String, Object>> res = (List)params[0];
        if (CollectionUtils.isEmpty(res)) {
            return res;
        }
        String data = this.dto.getData();
        if(Objects.isNull(data)){
            return res;
        }
        //处理连接值
        res = this.join(this.getJoinList(dto), res,this.numberMap);
        //处理显示的列
        this.hideColumn(this.dto.getData(), res);
        afterGetDataList(res, (Map)params[1]);
        return res;
    }

    /**
     * 获取异常信息
     */
    @Override
    public Map<Long, String> getOriException(){
        // Maps the dataset id to its exception text when getSingleException reports one, and
        // returns an empty map otherwise.
        String exception = this.getSingleException(this.dto);
        if (StringUtils.isNotEmpty(exception)) {
            HashMap<Long, String> returnMap = Maps.newHashMap();
            returnMap.put(this.dto.getId(), this.getSingleException(this.dto));
            return returnMap;
        } else {
            return Collections.EMPTY_MAP;
        }
    }

    /**
     * Has no effect for CSV sources.
     */
    @Override
    public void setHasAllDim(Set<String> hasAllDim) {

    }

    /**
     * 取数后对数据集 进行后处理
     */
    private void afterGetDataList(List<LinkedHashMap<String, Object>> dataList, Map<String, String> fillProperty) {

        // Post-processing is skipped for preview requests and for empty lists. When fillProperty
        // has entries, only keys listed there whose row value is a String are written back.
        // Otherwise, each non-null entry of each row is written back under its own key.
        if (dataList.size() > 0 && !fromPreview) {
            if (Objects.nonNull(fillProperty) && fillProperty.size() > 0) {
                // 自定义填充
                Set<Map.Entry<String, String>> entrys = fillProperty.entrySet();
                for (Map<String, Object> dataInfo : dataList) {
                    Iterator<Map.Entry<String, String>> it = entrys.iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> entry = it.next();
                        String key = entry.getKey();
                        if (dataInfo.get(key) != null && dataInfo.get(key) instanceof String) {
                            String value = (String) dataInfo.get(key);
                            dataInfo.put(key, value);
                        }
                    }
                }
            } else {
                for (Map<String, Object> dataInfo : dataList) {
                    Set<Map.Entry<String, Object>> entrys = dataInfo.entrySet();
                    Iterator<Map.Entry<String, Object>> it = entrys.iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Object> entry = it.next();
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        if (dataInfo.get(key) != null) {
                            // Putting a value under a key that is already present is not a
                            // structural change, so it does not break the entry iterator.
                            dataInfo.put(key, value);
                        }
                    }
                }
            }
        }
    }
}
