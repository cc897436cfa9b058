/*
 * Fetches rows for a dataset backed by an EPM voucher query, then groups, sorts, trims, extends
 * and joins them. getResult parses the dto's data JSON into DatasetDataVo and turns matching
 * variable or dimension parameters into column filters. It queries through EPMServiceHelper by
 * voucher number and reshapes the rows in fillBack before handing them to afterCalculate.
 * afterCalculate adds calculated columns, types the voucher fields for the join, hides hidden
 * columns and finally rewrites values as "value;value" unless fromPreview was set at construction.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataType;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.common.dataset.calculate.DataSetArrangeUtil;
import kd.epm.far.business.common.dataset.calculate.base.IDataSetCalculate;
import kd.epm.far.business.common.dataset.dto.ColumnParamTypeEnum;
import kd.epm.far.business.common.dataset.dto.DataSetResult;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetFilterVo;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.epbs.EPMServiceHelper;
import kd.epm.far.business.epbs.dto.EPMVoucherFieldVo;
import kd.epm.far.business.far.model.AnalysisDataHandler;
import kd.epm.far.common.common.Pair;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class EPMVoucherCalculate implements IDataSetCalculate {

    /**
     * Supplies the data JSON and the groupBy, orderBy, value, asc and top settings read by
     * fillBack.
     */
    DatasetDto dto;

    /**
     * When true, afterGetDataList leaves row values unchanged.
     */
    private boolean fromPreview;

    public EPMVoucherCalculate(DatasetDto dto, boolean fromPreview) {
        this.dto = dto;
        this.fromPreview = fromPreview;
    }

    @Override
    public Object getResult(Map<String, Object> varParams, Map<String, Set<String>> dimParams, AnalysisDataHandler handler, Map<String, String> fillProperty) {
        String data = dto.getData();
        // Without data JSON there is nothing to query, so an empty list is returned before any
        // parsing.
        if (Objects.isNull(data)) {
            return Collections.emptyList();
        }
        DatasetDataVo datasetDataVo = null;
        // Parse failures are rethrown as KDBizException carrying only the parser's message.
        try {
            datasetDataVo = JSON.parseObject(data,new TypeReference<DatasetDataVo>() {},new Feature[0]);
        }catch (Exception exception){
            throw new KDBizException(exception.getMessage());
        }
        List<DatasetPropertyVo> properties = datasetDataVo.getColumns();
        if(CollectionUtils.isEmpty(properties)){
            return Collections.emptyList();
        }
        // Filters are written onto the property objects in place, so this must run before
        // queryResult receives the same list.
        changeParamOrVarData(varParams,dimParams,properties);
        String number = datasetDataVo.getDatasetVoucherVo().getVoucherNumber();
        List<Map<String, Object>> queryResult = EPMServiceHelper.queryResult(number, properties);
        List<LinkedHashMap<String, Object>> result = fillBack(queryResult, properties);
        // fillProperty becomes params[1] of afterCalculate.
        return afterCalculate(result,fillProperty);
    }


    /**
     * A column is refiltered when its number is a dimParams key or its varNum is a varParams key;
     * other columns keep their existing filters.
     */
    private void changeParamOrVarData(Map<String, Object> varParams, Map<String, Set<String>> dimParams,List<DatasetPropertyVo> properties){

        for (DatasetPropertyVo datasetPropertyVo : properties) {
            String number = datasetPropertyVo.getNumber();
            String varNum = datasetPropertyVo.getVarNum();

            if((dimParams != null && dimParams.containsKey(number)) || (varParams != null && varParams.containsKey(varNum))){
                setDataSetFilter(datasetPropertyVo,varParams,dimParams);
            }
        }

    }

    /**
     * The column's filter list is always replaced. It becomes empty when the param type matches
     * neither branch or the parameter value is missing.
     */
    private void setDataSetFilter(DatasetPropertyVo datasetPropertyVo, Map<String, Object> varParams, Map<String, Set<String>> dimParams){
        Integer paramType = datasetPropertyVo.getParamType();
        List<DatasetFilterVo> filters = Lists.newArrayListWithExpectedSize(1);
        String number = datasetPropertyVo.getNumber();
        if(ColumnParamTypeEnum.VARIABLE.getCode()==paramType){
            String varNum = datasetPropertyVo.getVarNum();
            if(varParams!=null && varParams.size()>0 && varParams.get(varNum)!=null){

                String varVal = String.valueOf(varParams.get(varNum));
                DatasetFilterVo datasetFilterVo = new DatasetFilterVo();
                datasetFilterVo.setCondition("=");
                // The variable value carries the column number plus one separator character as a
                // prefix, which is stripped here. For example, number "org" (3 chars) with value
                // "org_1001" gives substring(4) = "1001". A value shorter than number length plus
                // one throws StringIndexOutOfBoundsException.
                String defaultValue = varVal.substring(number.length()+1);
                datasetFilterVo.setValue(defaultValue);
                filters.add(datasetFilterVo);
            }
        }else if(ColumnParamTypeEnum.CUR.getCode()==paramType || ColumnParamTypeEnum.CURS.getCode()==paramType){
            // For current-member types, each member in the set becomes its own "=" filter on the
            // column.
            if(dimParams!=null && dimParams.size()>0 && dimParams.get(number)!=null){

                Set<String> values = dimParams.get(number);
                for (String value : values) {
                    DatasetFilterVo datasetFilterVo = new DatasetFilterVo();
                    datasetFilterVo.setCondition("=");
                    datasetFilterVo.setValue(value);
                    filters.add(datasetFilterVo);
                }
            }
        }
        datasetPropertyVo.setFilters(filters);

    }

    /**
     * Each row is first copied into a LinkedHashMap to keep column order. With neither groupBy nor
     * orderBy only the top slice is taken. Otherwise rows are wrapped as DataSetResult over either
     * every property number or the group columns; grouping sums the measure columns, and ordering
     * sorts using the asc flag. The rows are then rebuilt and trimmed to top, with a null top
     * passed as 0.
     */
    public List<LinkedHashMap<String, Object>> fillBack(List<Map<String, Object>> result, List<DatasetPropertyVo> properties) {
        List<LinkedHashMap<String, Object>> res  = Lists.newArrayListWithExpectedSize(result.size());
        for (Map<String, Object> map : result) {
            LinkedHashMap<String, Object> linkedMap = Maps.newLinkedHashMapWithExpectedSize(map.size());
            linkedMap.putAll(map);
            res.add(linkedMap);
        }
        // groupBy, orderBy and value are comma-separated column lists parsed by getListByStr.
        List<String> groupList = getListByStr(dto.getGroupBy());
        List<String> orderList = getListByStr(dto.getOrderBy());
        if (CollectionUtils.isEmpty(groupList) && CollectionUtils.isEmpty(orderList)) {
            return subList(res, Objects.isNull(dto.getTop()) ? 0 : dto.getTop());
        }
//        查询字段
        List<String> selectList = properties.stream().map(DatasetPropertyVo::getNumber).collect(Collectors.toList());
//        度量字段
        List<String> measureList = getListByStr(dto.getValue());
        List<DataSetResult> dataSets = null;
        DataSetArrangeUtil dsau = new DataSetArrangeUtil();
        // Without grouping, rows are keyed by all selected columns; with grouping, only the group
        // columns are kept and groupbySum aggregates the measures.
        if (CollectionUtils.isEmpty(groupList)) {
            dataSets = buildDataSetResult(selectList,orderList,res,measureList);
        } else {
            dataSets = buildDataSetResult(groupList,orderList,res,measureList);
            dataSets = dsau.groupbySum(dataSets);
        }

        if(!CollectionUtils.isEmpty(orderList)){
            String isAsc = dto.getAsc();
            dsau.sort(isAsc,dataSets,measureList);
        }

        if (CollectionUtils.isEmpty(groupList)) {
            res= (List) dsau.getResultByDataSet(selectList,dataSets,-1, measureList);
        }else {
            res= (List) dsau.getResultByDataSet(groupList,dataSets,-1, measureList);
        }
        return subList(res, Objects.isNull(dto.getTop()) ? 0 : dto.getTop());
    }

    @Override
    public void beforeCalculate(Object... params) {

    }


    /**
     * Splits on commas and drops blank parts without trimming the rest. For example, "a,,b" gives
     * [a, b], while "a, b" gives ["a", " b"]. A blank or null key returns an empty immutable list.
     */
    private List<String> getListByStr(String key) {
        if (StringUtils.isBlank(key)) {
            return Collections.emptyList();
        }
        String[] split = key.split(",");
        List<String> returnList = Lists.newArrayListWithCapacity(split.length);
        for (String s : split) {
            if (StringUtils.isNotBlank(s)) {
                returnList.add(s);
            }
        }
        return returnList;
    }

    @Override
    public Object afterCalculate(Object... params) {
        // Expects params[0] to be the row list and params[1] the fill-property map, as passed by
        // getResult.
        List<LinkedHashMap<String, Object>> res = (List<LinkedHashMap<String, Object>>) params[0];
        if (CollectionUtils.isEmpty(res)) {
            return res;
        }
        String data = dto.getData();
        if(Objects.isNull(data)){
            return res;
        }
        DatasetDataVo datasetDataVo = null;
        try {
            // The data JSON is parsed again here only to reach the voucher id for the field
            // lookup.
            datasetDataVo = JSON.parseObject(data,new TypeReference<DatasetDataVo>() {},new Feature[0]);
        }catch (Exception exception){
            throw new KDBizException(exception.getMessage());
        }
        // Calculated columns are added before the join, so the join can use them.
        addColumns(Collections.emptyMap(), getCalculateList(dto), res);

        List<EPMVoucherFieldVo> epmVoucherFieldVos = EPMServiceHelper.getField(datasetDataVo.getDatasetVoucherVo().getId());
        // Each voucher field number is mapped to a DataType from its type string: bigint or long,
        // decimal, integer or int, double, and anything else as string. Matching is
        // case-sensitive, and for duplicate numbers the first field wins.
        Map<String, Pair<DataType, Set<Object>>> numberMap = epmVoucherFieldVos.stream()
                .collect(Collectors.toMap(EPMVoucherFieldVo::getNumber, t -> {
                    if (t.getType().equals("bigint") || t.getType().equals("long")) {
                        return new Pair<>(DataType.LongType, Collections.emptySet());
                    } else if (t.getType().equals("decimal")) {
                        return new Pair<>(DataType.BigDecimalType, Collections.emptySet());
                    } else if (t.getType().equals("integer") || t.getType().equals("int")) {
                        return new Pair<>(DataType.IntegerType, Collections.emptySet());
                    }else if (t.getType().equals("double")) {
                        return new Pair<>(DataType.DoubleType, Collections.emptySet());
                    }
                    return new Pair<>(DataType.StringType, Collections.emptySet());
                }, (k1, k2) -> k1));
        res = join(getJoinList(dto), res,numberMap);
        // hideColumn reads the raw data JSON rather than the parsed object.
        hideColumn(dto.getData(), res); // 去除隐藏维度列
        afterGetDataList(res,(Map<String, String>) params[1]);
        return res;
    }

    /**
     * 数据读取完后预处理
     * @param dataList
     */
    private void afterGetDataList(List<LinkedHashMap<String, Object> > dataList,Map<String,String> fillProperty){
        // Skipped for preview or empty lists. With a non-empty fillProperty, only String values
        // under its keys are doubled. Otherwise every non-null value in every row is doubled, e.g.
        // 5 becomes "5;5", which turns numbers into strings. Replacing values of existing keys
        // does not change map structure, so iterating while putting is allowed.
        if(dataList.size()>0 && !fromPreview){
            if(!Objects.isNull(fillProperty) && fillProperty.size()>0){
                Set<Map.Entry<String, String>> entrys = fillProperty.entrySet();
                for (Map<String, Object> dataInfo : dataList) {
                    Iterator<Map.Entry<String, String>> it = entrys.iterator();
                    while(it.hasNext()){
                        Map.Entry<String, String> entry = it.next();
                        String key = entry.getKey();
                        if(dataInfo.get(key)!=null && dataInfo.get(key) instanceof String){
                            String value = (String) dataInfo.get(key);
                            dataInfo.put(key, value+";"+value);
                        }
                    }
                }
            }else{
                for (Map<String, Object> dataInfo : dataList) {
                    Set<Map.Entry<String, Object>> entrys = dataInfo.entrySet();
                    Iterator<Map.Entry<String, Object>> it = entrys.iterator();
                    while(it.hasNext()){
                        Map.Entry<String, Object> entry = it.next();
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        if(dataInfo.get(key)!=null){
                            dataInfo.put(key, value+";"+value);
                        }

                    }
                }
            }
        }
    }

    @Override
    public Map<Long, String> getOriException() {
        return null;
    }

    @Override
    public void setHasAllDim(Set<String> hasAllDim) {

    }
}
