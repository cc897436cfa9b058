/*
 * Builds the rows of a dataset whose source is a metadata schema. It parses the dataset's JSON
 * definition and turns its columns into selected fields and filters. It then queries either an
 * entity through QueryServiceHelper or a routed database table through SQL, and returns each row
 * as an ordered field-to-value map. Optional grouping sums the value fields in memory before
 * ordering and the top limit are applied. Column types from the source strategy are kept in
 * numberTypeMap together with every value read, and that map is passed to the join steps;
 * getResult drives the whole path and ends in afterCalculate.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.calculate.base.IDataSetCalculate;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetJoinVo;
import kd.epm.far.business.common.dataset.dto.DatasetMetadataVo;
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
 * One instance serves one dataset definition. numberTypeMap lives as long as the instance, so
 * values collected by one getResult remain unless getFieldTypeEnum registers that column again and
 * resets its set.
 */
public class MetadataCalculate implements IDataSetCalculate {
    /**
     * Used to log parse and query failures before they are rethrown as KDBizException.
     */
    WatchLogger LOGGER = BcmLogFactory.getWatchLogInstance(MetadataCalculate.class);
    /**
     * Dataset definition read by every step: its JSON data, data source type, top, order, group
     * and value settings, id and calculate and join lists.
     */
    DatasetDto dto;
    /**
     * When true, afterGetDataList leaves the rows untouched.
     */
    private boolean fromPreview;
    /**
     * Keyed by column number. Each Pair holds the column's DataType (LongType for long-typed
     * columns, StringType otherwise) and the set of values read for that column. buildTypeMap
     * fills the keys, setFieldInfo adds the values, and both join calls receive the whole map.
     */
    private Map<String, Pair<DataType, Set<Object>>> numberTypeMap = Maps.newHashMapWithExpectedSize(16);


    /**
     * 单元格策略构建
     *
     * @param dto 数据集
     */
    public MetadataCalculate(DatasetDto dto, boolean fromPreview) {
        this.dto = dto;
        this.fromPreview = fromPreview;
    }


    /**
     * Reads the schema's columns through the ISC_METADATA source strategy and returns a map from
     * column number to type string. The map covers top-level columns and their direct child
     * columns. As a side effect every such column is registered in numberTypeMap with an empty
     * value set, which setFieldInfo needs before it can record values.
     */
    private Map<String, String> getFieldTypeEnum(Long iscMetadataId) {
        HashMap<String, String> map = Maps.newHashMapWithExpectedSize(16);
        List<ColumnInfo> column = SourceStrategyEx.getStrategy(DataSrcTypeEnum.ISC_METADATA.getType(), iscMetadataId).getColumn();
        for (ColumnInfo columnInfo : column) {
            buildTypeMap(map, columnInfo);
            // Only one nesting level is walked, so children of child columns are not registered.
            if (!CollectionUtils.isEmpty(columnInfo.getColumns())) {
                for (ColumnInfo childColumnInfo : columnInfo.getColumns()) {
                    buildTypeMap(map, childColumnInfo);
                }
            }
        }
        return map;
    }

    /**
     * A repeated column number overwrites the earlier entry in both maps and replaces its
     * collected values with a fresh empty set.
     */
    private void buildTypeMap(HashMap<String, String> map, ColumnInfo columnInfo) {
        String number = columnInfo.getNumber();
        String type = columnInfo.getType();
        map.put(number, columnInfo.getType());
        // Any type that FieldTypeEnum does not report as long falls back to StringType.
        DataType dataType = DataType.StringType;
        if (FieldTypeEnum.isLong(type)) {
            dataType = DataType.LongType;
        }
        numberTypeMap.put(number, new Pair<>(dataType, Sets.newHashSet()));
    }


    /**
     * 外页面需要取数据，获取结果
     */
    @Override
    public Object getResult(Map<String, Object> varParams, Map<String, Set<String>> dimParams, AnalysisDataHandler handler, Map<String, String> fillProperty) {
        // Returned unchanged when the dataset has no data definition, so the caller gets an empty
        // list and afterCalculate does not run.
        List<LinkedHashMap<String, Object>> dataList = Lists.newArrayListWithExpectedSize(10);
        String data = dto.getData();
        if (Objects.isNull(data)) {
            return dataList;
        }
        DatasetDataVo datasetDataVo = null;
        try {
            // Any parse error is logged and rethrown as KDBizException carrying the parser's
            // message.
            datasetDataVo = JSON.parseObject(data, new TypeReference<DatasetDataVo>() {
            }, new Feature[0]);
        } catch (Exception e) {
            LOGGER.error(e);
            throw new KDBizException(e.getMessage());
        }
        // A definition without metadata or metadata id cannot be queried, so it fails with the
        // localized MetadataCalculate_1 message.
        if (Objects.isNull(datasetDataVo.getMetadata()) || Objects.isNull(datasetDataVo.getMetadata().getMetadataId())) {
            throw new KDBizException(ResManager.loadKDString("查询出错，请联系管理员。", "MetadataCalculate_1", "epm-far-business"));
        }
        List<DatasetJoinVo> datasetJoinVoList = Lists.newArrayListWithExpectedSize(1);
        List<DatasetPropertyVo> datasetPropertyVoList = datasetDataVo.getColumns();
        // getSelectFields fills this list for @join@ columns. It is used only in the join for the
        // BCM_ISC_METADATA source type.
        List<QFilter> joinFilters = Lists.newArrayListWithExpectedSize(datasetPropertyVoList.size());
        String dataSrcType = dto.getDataSrcType();
        // With no columns nothing is queried, and the empty list still goes through addColumns and
        // afterCalculate.
        if (datasetPropertyVoList.size() > 0) {
            // Receives the variable and dimension parameters along with the column list before
            // getSelectFields reads each column's filter.
            setParamAndVarFilter(varParams, dimParams, datasetPropertyVoList);
            //筛选条件list
            List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(datasetPropertyVoList.size());
            //查询的字段
            List<String> selectFieldList = Lists.newArrayListWithExpectedSize(datasetPropertyVoList.size());
            //需要显示的字段
            Map<String, String> lableNames = Maps.newHashMapWithExpectedSize(datasetPropertyVoList.size());
            //元数据相关信息
            DatasetMetadataVo datasetMetadataVo = datasetDataVo.getMetadata();
            String metadataType = datasetMetadataVo.getMetadataType();
            if (Objects.nonNull(datasetMetadataVo)) {
                //top
                int top = TypeUtils.convertValueToInt(dto.getTop());
                //排序字段及规则
                String orderby = getOrderBy();
                String selectFields = "";
                String metadataNumber = "";
                // For BCM_ISC_METADATA the stored id points at a bcm_isdatasource record. Its
                // iscschema.id supplies the column types and its name is the query target.
                // Otherwise the id is the isc_metadata_schema id itself, and getMetadataNumber
                // supplies the target.
                if (DataSrcTypeEnum.BCM_ISC_METADATA.getType().equals(dataSrcType)) {
                    Long BCMMetadataId = datasetDataVo.getMetadata().getMetadataId();
                    DynamicObject bcmMetadata = BusinessDataServiceHelper.loadSingleFromCache(BCMMetadataId, "bcm_isdatasource");
                    Long metadataId = bcmMetadata.getLong("iscschema.id");
                    selectFields = getSelectFields(metadataId, datasetPropertyVoList, qFilterList, lableNames, selectFieldList, datasetJoinVoList, joinFilters);
                    metadataNumber = bcmMetadata.getString("name");
                } else {
                    Long metadataId = datasetDataVo.getMetadata().getMetadataId();
                    selectFields = getSelectFields(metadataId, datasetPropertyVoList, qFilterList, lableNames, selectFieldList, datasetJoinVoList, joinFilters);
                    metadataNumber = getMetadataNumber(datasetMetadataVo);
                }
                // Stays null when no group fields are set, which makes getEntityDataSet and
                // getTableDataSet skip grouping.
                String[] group = null;
                Set<String> groupByFields = getGroupFields();
                if (groupByFields.size() > 0) {
                    group = groupByFields.toArray(new String[0]);
                }
                dataList = getList(metadataType, top, orderby, group, metadataNumber, selectFields, qFilterList, selectFieldList, lableNames);
            }
        }
        // Runs with an empty map and the dataset's calculate list for both source types, before
        // any join.
        addColumns(Collections.emptyMap(), getCalculateList(dto), dataList);
        // 数据库字段代码
        if (DataSrcTypeEnum.BCM_ISC_METADATA.getType().equals(dataSrcType)) {
            // Only this source type joins here with the filters built from @join@ columns.
            // afterCalculate later runs a second join from getJoinList with no filters.
            List<LinkedHashMap<String, Object>> joinList = join(datasetJoinVoList, dataList, numberTypeMap, joinFilters);
            dataList = joinList;
        }
        // fillProperty becomes params[1] of afterCalculate.
        return afterCalculate(dataList, fillProperty);
    }

    /**
     * 获取元数据编码
     *
     * @param datasetMetadataVo
     * @return
     */
    private String getMetadataNumber(DatasetMetadataVo datasetMetadataVo) {
        // The record is loaded through the cache. Its full_name is what getDataSet queries, and
        // for table metadata getTableDataSet expects it in table@route form.
        Long iscMetadataId = datasetMetadataVo.getMetadataId();
        DynamicObject integrateObject = BusinessDataServiceHelper.loadSingleFromCache(iscMetadataId, "isc_metadata_schema");
        String metadataNumber = integrateObject.getString("full_name");
        return metadataNumber;
    }


    /**
     * 排序
     *
     * @return
     */
    private String getOrderBy() {
        // Builds the order clause from the dto. With orderBy "amount" and asc "2" the result is
        // "amount desc", and with asc "1" it is "amount asc". Any other asc value is appended
        // unchanged. An empty orderBy is returned as is, so no order is applied.
        String orderby = dto.getOrderBy();
        String ascValue = dto.getAsc();
        if (StringUtils.isNotEmpty(orderby)) {
            if ("1".equals(ascValue)) {
                ascValue = "asc";
            } else if ("2".equals(ascValue)) {
                ascValue = "desc";
            }
            orderby = orderby + " " + ascValue;
        }
        return orderby;
    }

    /**
     * 获取分组字段
     *
     * @return
     */
    private Set<String> getGroupFields() {
        // Group fields come from the dto's comma-separated groupBy setting.
        String groupBy = dto.getGroupBy();
        return getConcreteField(groupBy);
    }


    /**
     * 获取汇总字段
     *
     * @return
     */
    private Set<String> getFmoneyFields() {
        // The value fields to sum come from the dto's comma-separated value setting.
        String value = dto.getValue();
        return getConcreteField(value);
    }


    /**
     * 获取具体的字段
     *
     * @param field
     * @return
     */
    private Set<String> getConcreteField(String field) {
        // Splits a comma-separated setting into a set. "a,,b" gives {a, b} because blank pieces
        // are dropped, and a string with no comma, such as "a", becomes {a}. An empty input yields
        // an empty set. A new set is built on every call, so callers may add to it.
        Set<String> concreteFields = Sets.newHashSetWithExpectedSize(1);
        if (StringUtils.isNotEmpty(field)) {
            if (field.contains(",")) {
                concreteFields = Arrays.stream(field.split(",")).filter(t -> kd.bos.dataentity.utils.StringUtils.isNotBlank(t.trim())).collect(Collectors.toSet());
            } else {
                concreteFields.add(field);
            }
        }
        return concreteFields;
    }


    /**
     * 获取需要查询的字段
     *
     * @param metadataId          元数据id
     * @param datasetPropertyVoList 字段信息
     * @param qFilterList         筛选条件
     * @param lableNames          字段名
     * @param selectFieldList     查询的字段
     * @param datasetJoinVoList   数据库取数策略
     * @param joinFilters         数据库取数筛选条件
     * @return
     */
    private String getSelectFields(Long metadataId, List<DatasetPropertyVo> datasetPropertyVoList, List<QFilter> qFilterList, Map<String, String> lableNames, List<String> selectFieldList, List<DatasetJoinVo> datasetJoinVoList, List<QFilter> joinFilters) {
        //原方获取字段数据类型
        Map<String, String> fieldTypeEnum = getFieldTypeEnum(metadataId);
        // Each column becomes either a selected field with a label and a filter, or, when its
        // number holds the @join@ marker, a join definition. Join columns never enter
        // selectFieldList or lableNames.
        datasetPropertyVoList.forEach(datasetpropertyvo -> {
            String number = datasetpropertyvo.getNumber();
            // 判断是否是多表数据源策略
            if (!number.contains("@join@")) {
                String name = datasetpropertyvo.getName();
                lableNames.put(number, name);
                selectFieldList.add(number);
                String numVal = fieldTypeEnum.get(number);
                // The filter is built with the column's type string from the strategy; a number
                // the strategy does not know passes null as the type.
                qFilterList.add(datasetpropertyvo.getFilter(number, numVal));
            } else {
                String[] split = number.split("@join@");
                // Only numbers that split into exactly three parts are used, and other @join@
                // numbers are dropped without error.
                if (split.length == 3) {
                    setJoinInfo(split, fieldTypeEnum, datasetJoinVoList, joinFilters, datasetpropertyvo);
                }
            }
        });
        // When grouping is set, this replaces the collected fields with the group and value
        // fields, so the query selects only those.
        setSelectFieldList(selectFieldList);
        StringBuilder selectFieldBuilder = new StringBuilder();
        selectFieldList.forEach(selectField -> {
            selectFieldBuilder.append(selectField);
            selectFieldBuilder.append(",");
        });
        String selectFields = selectFieldBuilder.toString();
        // Removes the trailing comma, so [a, b] becomes "a,b"; an empty list yields an empty
        // string.
        if (selectFields.endsWith(",")) {
            int lastCommaIndex = selectFields.lastIndexOf(",");
            selectFields = selectFields.substring(0, lastCommaIndex);
        }
        return selectFields;
    }


    /**
     * 设置数据库取数策略
     *
     * @param split
     * @param fieldTypeEnum
     * @param datasetJoinVoList
     * @param joinFilters
     * @param datasetpropertyvo
     */
    private void setJoinInfo(String[] split, Map<String, String> fieldTypeEnum, List<DatasetJoinVo> datasetJoinVoList, List<QFilter> joinFilters, DatasetPropertyVo datasetpropertyvo) {
        // For a number such as org@join@bd_org@name, org is the join number whose strategy type
        // types the filter, bd_org is the entity, and name is both the on field and the only
        // selected field.
        String joinNum = split[0];
        String numVal = fieldTypeEnum.get(joinNum);
        DatasetJoinVo datasetJoinVo = new DatasetJoinVo();
        datasetJoinVo.setJoinNumber(joinNum);
        String entityNum = split[1];
        datasetJoinVo.setEntityName(entityNum);
        String joinSelectField = split[2];
        datasetJoinVo.setOnField(joinSelectField);
        Set<String> joinSelectFieldList = Sets.newHashSetWithExpectedSize(1);
        joinSelectFieldList.add(joinSelectField);
        datasetJoinVo.setSelectFields(joinSelectFieldList);
        datasetJoinVo.setSelectFieldStr(joinSelectField);
        datasetJoinVoList.add(datasetJoinVo);
        // The filter is bound to the joined field name but typed by the join number's column type.
        joinFilters.add(datasetpropertyvo.getFilter(joinSelectField, numVal));
    }


    /**
     * 研究selectFieldList的组装，selectFieldList和groupSet
     *
     * @param selectFieldList
     */
    private void setSelectFieldList(List<String> selectFieldList) {
        // With groupBy "org" and value "amount", selectFieldList becomes {org, amount} in set
        // order, whatever columns the dataset listed. Without group fields the list is left
        // unchanged and value fields are not added.
        Set<String> groupSet = getGroupFields();
        if (groupSet.size() > 0) {
            Set<String> moneySet = getFmoneyFields();
            if (moneySet.size() > 0) {
                groupSet.addAll(moneySet);
            }
            selectFieldList.clear();
            selectFieldList.addAll(groupSet);
        }
    }


    /**
     * 查询数据并返回需要的字段
     *
     * @param metadataType    元数据类型
     * @param top             top值
     * @param orderby         排序字段
     * @param group           分组字段
     * @param metadataNumber  元数据编码
     * @param selectFields    查询的字段
     * @param qFilterList     筛选条件
     * @param selectFieldList 实际展示的字段
     * @param lableNames      别名集合
     * @return
     */
    private List<LinkedHashMap<String, Object>> getList(String metadataType, int top, String orderby, String[] group, String metadataNumber, String selectFields, List<QFilter> qFilterList, List<String> selectFieldList, Map<String, String> lableNames) {
        List<LinkedHashMap<String, Object>> dataList = Lists.newArrayListWithExpectedSize(10);
        // Returns null for an unrecognised metadata type, which leaves the list empty.
        DataSet datSet = getDataSet(metadataType, top, orderby, group, metadataNumber, selectFields, qFilterList);
        try {
            if (datSet != null && datSet.hasNext()) {
                setFieldInfo(datSet, selectFieldList, lableNames, dataList);
            }
        } catch (Exception e) {
            LOGGER.error(e);
            throw new KDBizException(e.getMessage());
        } finally {
            // Closed on every path, including after an exception in setFieldInfo.
            if (datSet != null) {
                datSet.close();
            }
        }
        return dataList;
    }


    /**
     * @param dateSet         查询的dataSet
     * @param selectFieldList 查询的字段集合
     * @param lableNames      别名信息
     * @param dataList        返回的数据集合
     */
    private void setFieldInfo(DataSet dateSet, List<String> selectFieldList, Map<String, String> lableNames, List<LinkedHashMap<String, Object>> dataList) {
        // Rows are read from a copy of the DataSet, and getList closes the DataSet itself
        // afterwards. Each row becomes an insertion-ordered map in selectFieldList order. Only
        // fields with a label are kept, so after grouping any group or value field that is not an
        // ordinary dataset column is left out.
        DynamicObjectCollection entityDataBase = ORM.create().toPlainDynamicObjectCollection(dateSet.copy());
        entityDataBase.forEach(entityData -> {
            LinkedHashMap<String, Object> fieldInfo = Maps.newLinkedHashMapWithExpectedSize(1);
            for (String selectField : selectFieldList) {
                if (lableNames.get(selectField) != null) {
                    Object value = entityData.get(selectField);
                    fieldInfo.put(selectField, value);
                    // Records every value read, nulls included, in the column's set. This requires
                    // getFieldTypeEnum to have registered the column first.
                    numberTypeMap.get(selectField).p2.add(value);
                }
            }
            dataList.add(fieldInfo);
        });
    }


    /**
     * 查询实体或者表数据
     *
     * @param metadataType   元数据类型
     * @param top            top
     * @param orderby        排序字段
     * @param group          分组字段
     * @param metadataNumber 元数据编码
     * @param selectFields   查询的字段
     * @param qFilterList    筛选条件集合
     * @return
     */
    private DataSet getDataSet(String metadataType, int top, String orderby, String[] group, String metadataNumber, String selectFields, List<QFilter> qFilterList) {
        // Type "1" is queried as an entity through QueryServiceHelper and type "2" as a database
        // table through SQL.
        if ("1".equals(metadataType)) {
            DataSet entityDataSet = getEntityDataSet(top, orderby, group, metadataNumber, selectFields, qFilterList);
            return entityDataSet;
        } else if ("2".equals(metadataType)) {
            DataSet tableDataSet = getTableDataSet(top, orderby, group, metadataNumber, selectFields, qFilterList);
            return tableDataSet;
        }
        return null;
    }

    /**
     * 实体查询方式
     * 根据筛选条件，查询实体数据，并进行分组，汇总，排序取top等
     *
     * @param top            top
     * @param orderby        排序字段
     * @param group          分组字段
     * @param metadataNumber 元数据编码
     * @param selectFields   查询的字段
     * @param qFilterList    筛选条件集合
     * @return
     */
    private DataSet getEntityDataSet(int top, String orderby, String[] group, String metadataNumber, String selectFields, List<QFilter> qFilterList) {
        // 业务查询结果集是分组后的结果，排序字段和具体字段肯定不匹配，只能OLAP排序后显示结果
        String currentOrderBy = orderby;
        // Only the query loses the order; the original orderby is still passed to
        // getEntityGroupByDataSet.
        if (Objects.nonNull(group) && group.length > 0) {
            currentOrderBy = null;
        }
        DataSet dataSet = null;
        try {
            // With grouping, the top limit is not passed to the query, because cutting rows before
            // aggregation would change the sums. Top is applied to the grouped result instead.
            if (top > 0) {
                if (Objects.nonNull(group) && group.length > 0) {
                    dataSet = QueryServiceHelper.queryDataSet("MetadataCalculate.getDataSet", metadataNumber, selectFields, qFilterList.toArray(new QFilter[qFilterList.size()]), currentOrderBy);
                } else {
                    dataSet = QueryServiceHelper.queryDataSet("MetadataCalculate.getDataSet", metadataNumber, selectFields, qFilterList.toArray(new QFilter[qFilterList.size()]), currentOrderBy, top);
                }
            } else {
                dataSet = QueryServiceHelper.queryDataSet("MetadataCalculate.getDataSet", metadataNumber, selectFields, qFilterList.toArray(new QFilter[qFilterList.size()]), currentOrderBy);
            }
            // 分组后是结果集，后续展开？（问题：取前top行）
            if (Objects.nonNull(group) && group.length > 0) {
                return getEntityGroupByDataSet(dataSet, group, top, orderby);
            }
        } catch (Exception e) {
            LOGGER.error(e);
            // Failures here, grouping included, are logged and replaced by the generic
            // MetadataCalculate_1 message, so the cause appears only in the log.
            throw new KDBizException(ResManager.loadKDString("查询出错，请联系管理员。", "MetadataCalculate_1", "epm-far-business"));
        }
        return dataSet;
    }

    /**
     * 实体根据筛选条件，查询实体数据，并进行分组，汇总，排序取top
     *
     * @param dataSet 数据集合
     * @param group   分组字段
     * @param top     top
     * @param orderby 排序字段
     * @return
     */
    private DataSet getEntityGroupByDataSet(DataSet dataSet, String[] group, int top, String orderby) {
        // Sums each value field per group. With group {org} and value {amount}, rows (A,10),
        // (A,5), (B,7) become (A,15) and (B,7).
        GroupbyDataSet groupbyDataSet = dataSet.groupBy(group);
        Set<String> fmoneySet = getFmoneyFields();
        for (String fmoney : fmoneySet) {
            groupbyDataSet = groupbyDataSet.sum(fmoney);
        }
        dataSet = groupbyDataSet.finish();
        if (top > 0) {
            DataSet copyDataSet = dataSet.copy();
            if (StringUtils.isNotEmpty(orderby)) {
                // orderby still carries the asc or desc suffix from getOrderBy, so "amount desc"
                // reaches orderBy as a single element.
                Set<String> orderbySet = getConcreteField(orderby);
                if (orderbySet.size() > 0) {
                    String[] orders = orderbySet.toArray(new String[0]);
                    DataSet orderByDataSet = copyDataSet.orderBy(orders);
                    // Ordering is applied before top, so the limit keeps the leading groups of the
                    // sorted result.
                    DataSet topDataSet = orderByDataSet.top(top);
                    return  topDataSet.copy();
                } else {
                    DataSet topDataSet = copyDataSet.top(top);
                    return  topDataSet.copy();
                }
            } else {
                DataSet topDataSet = copyDataSet.top(top);
                return  topDataSet.copy();
            }
        } else {
            // Without top, the grouped set is ordered when an order is set and is otherwise
            // returned in grouped order.
            if (StringUtils.isNotEmpty(orderby)) {
                Set<String> orderbySet = getConcreteField(orderby);
                if (orderbySet.size() > 0) {
                    DataSet copyDataSet = dataSet.copy();
                    String[] orders = orderbySet.toArray(new String[0]);
                    DataSet orderByDataSet = copyDataSet.orderBy(orders);
                    return orderByDataSet;
                }
            }
        }
        return dataSet;
    }

    /**
     * 表查询方式
     * 根据筛选条件，查询表数据，并进行分组，汇总，排序取top等
     *
     * @param top            top
     * @param orderby        排序字段
     * @param groupByFields  分组字段
     * @param metadataNumber 元数据编码
     * @param selectFields   查询的字段
     * @param qFilterList    筛选条件集合
     * @return
     */
    private DataSet getTableDataSet(int top, String orderby, String[] groupByFields, String metadataNumber, String selectFields, List<QFilter> qFilterList) {
        // metadataNumber is expected as table@route, for example t_x@fi, which gives the table
        // name and the DBRoute key. A value with no @ fails with MetadataCalculate_2.
        String[] tableAndRoute = metadataNumber.split("@");
        if (tableAndRoute.length > 1) {
            try {
                String sql = getDBSql(top, groupByFields, orderby, selectFields, qFilterList, tableAndRoute[0]);
                DBRoute dBRoute = DBRoute.of(tableAndRoute[1]);
                // Without grouping the SQL already carries top and order by. Grouped queries fetch
                // every matching row.
                DataSet dataSet = DB.queryDataSet(getClass().getName(), dBRoute, sql);
                // 分组后是结果集，后续展开？（问题：取前top行）
                if (Objects.nonNull(groupByFields) && groupByFields.length > 0) {
                    return getTableGroupByDataSet(dataSet, groupByFields, top, orderby);
                }
                return dataSet;
            } catch (Exception e) {
                LOGGER.error(e);
                throw new KDBizException(ResManager.loadKDString("查询出错，请联系管理员。", "MetadataCalculate_1", "epm-far-business"));
            }
        } else {
            throw new KDBizException(ResManager.loadKDString("请先确认数据表路由。", "MetadataCalculate_2", "epm-far-business"));
        }
    }

    /**
     * 表根据筛选条件，查询实体数据，并进行分组，汇总，排序取top
     *
     * @param dataSet       数据集合
     * @param groupByFields 分组字段
     * @param top           top
     * @param orderby       排序字段
     * @return
     */
    private DataSet getTableGroupByDataSet(DataSet dataSet, String[] groupByFields, int top, String orderby) {
        // Applies the same grouping, summing, ordering and top steps as getEntityGroupByDataSet,
        // here to the SQL result.
        GroupbyDataSet groupbyDataSet = dataSet.groupBy(groupByFields);
        Set<String> fmoneySet = getFmoneyFields();
        for (String fmoney : fmoneySet) {
            groupbyDataSet = groupbyDataSet.sum(fmoney);
        }
        dataSet = groupbyDataSet.finish();
        if (top > 0) {
            DataSet copyDataSet = dataSet.copy();
            if (StringUtils.isNotEmpty(orderby)) {
                Set<String> orderbySet = getConcreteField(orderby);
                if (orderbySet.size() > 0) {
                    String[] orders = orderbySet.toArray(new String[0]);
                    DataSet orderByDataSet = copyDataSet.orderBy(orders);
                    DataSet topDataSet = orderByDataSet.top(top);
                    DataSet topCopyDataSet = topDataSet.copy();
                    return topCopyDataSet;
                } else {
                    DataSet topDataSet = copyDataSet.top(top);
                    DataSet topCopyDataSet = topDataSet.copy();
                    return topCopyDataSet;
                }
            } else {
                DataSet topDataSet = copyDataSet.top(top);
                DataSet topCopyDataSet = topDataSet.copy();
                return topCopyDataSet;
            }
        } else {
            if (StringUtils.isNotEmpty(orderby)) {
                Set<String> orderbySet = getConcreteField(orderby);
                if (orderbySet.size() > 0) {
                    DataSet copyDataSet = dataSet.copy();
                    String[] orders = orderbySet.toArray(new String[0]);
                    DataSet orderByDataSet = copyDataSet.orderBy(orders);
                    return orderByDataSet;
                }
            }
        }
        return dataSet;
    }

    /**
     * 表拼接sql
     *
     * @param top           top
     * @param groupByFields 分组字段
     * @param orderby       排序字段
     * @param selectFields  查询的字段
     * @param qFilterList   筛选条件集合
     * @param tableName     表名
     * @return
     */
    private String getDBSql(int top, String[] groupByFields, String orderby, String selectFields, List<QFilter> qFilterList, String tableName) {
        // With top 10, no group, fields a,b, table t_x, filters f1 and f2, and orderby "a desc",
        // the result is "select top 10 a,b from t_x where f1 and f2 order by a desc". Each filter
        // is rendered with QFilter.toString.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("select ");
        // top and order by are left out of the SQL when grouping, because both are applied after
        // the in-memory grouping.
        if ((Objects.isNull(groupByFields) || groupByFields.length == 0) && top > 0) {
            stringBuilder.append("top ");
            stringBuilder.append(top);
            stringBuilder.append(" ");
        }
        stringBuilder.append(selectFields);
        stringBuilder.append(" from ");
        stringBuilder.append(tableName);
        stringBuilder.append(" where ");
        List<String> filterList = Lists.newArrayListWithExpectedSize(qFilterList.size());
        qFilterList.forEach(item -> {
            filterList.add(item.toString());
        });
        String filter = String.join(" and ", filterList);
        if (StringUtils.isNotEmpty(filter)) {
            stringBuilder.append(filter);
        }
        if ((Objects.isNull(groupByFields) || groupByFields.length == 0) && StringUtils.isNotEmpty(orderby)) {
            stringBuilder.append(" order by ");
            stringBuilder.append(orderby);
        }
        return stringBuilder.toString();
    }

    private void afterGetDataList(List<LinkedHashMap<String, Object>> dataList, Map<String, String> fillProperty) {
        // Skipped for previews and for empty lists.
        if (dataList.size() > 0 && !fromPreview) {
            //为空代表不赋值
            if (Objects.nonNull(fillProperty) && fillProperty.size() > 0) {
                //set的key值
                Set<Entry<String, String>> entrys = fillProperty.entrySet();
                for (Map<String, Object> dataInfo : dataList) {
                    Iterator<Entry<String, String>> it = entrys.iterator();
                    while (it.hasNext()) {
                        Entry<String, String> entry = it.next();
                        String key = entry.getKey();
                        //设置key值
                        if (dataInfo.get(key) != null && dataInfo.get(key) instanceof String) {
                            String value = (String) dataInfo.get(key);
                            dataInfo.put(key, value);
                        }
                    }
                }
            } else {
                //set的key值
                for (Map<String, Object> dataInfo : dataList) {
                    Set<Entry<String, Object>> entrys = dataInfo.entrySet();
                    Iterator<Entry<String, Object>> it = entrys.iterator();
                    while (it.hasNext()) {
                        Entry<String, Object> entry = it.next();
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        if (dataInfo.get(key) != null) {
                            // Replacing the value of an existing key is not a structural change,
                            // so it does not disturb the iteration over this map's entries.
                            dataInfo.put(key, value);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void beforeCalculate(Object... params) {

    }

    @Override
    public Object afterCalculate(Object... params) {
        // params[0] is the row list and params[1] is the fillProperty map passed from getResult.
        List<LinkedHashMap<String, Object>> res = (List<LinkedHashMap<String, Object>>) params[0];
        if (CollectionUtils.isEmpty(res)) {
            return res;
        }
        String data = dto.getData();
        if (Objects.isNull(data)) {
            return res;
        }
        // This join uses the dataset's join list with no filters and the same numberTypeMap filled
        // during the query.
        res = join(getJoinList(dto), res, numberTypeMap, null);
        hideColumn(dto.getData(), res);
        afterGetDataList(res, (Map<String, String>) params[1]);
        return res;
    }

    @Override
    public Map<Long, String> getOriException() {
        // Returns a one-entry map from dataset id to message when getSingleException reports one,
        // and an immutable empty map otherwise.
        String exception = getSingleException(dto);
        if (StringUtils.isNotEmpty(exception)) {
            HashMap<Long, String> returnMap = Maps.newHashMap();
            returnMap.put(dto.getId(), getSingleException(dto));
            return returnMap;
        }
        return Collections.emptyMap();
    }

    @Override
    public void setHasAllDim(Set<String> hasAllDim) {

    }
}
