/*
 * Computes one summed value from a CSV-backed dataset. getResult parses the dataset's JSON
 * definition and lets the inherited helpers build filters and select fields. It then queries
 * far_csv_entity and collapses every row's value column into a single map. afterCalculate turns
 * that row list into a BigDecimal total, or returns a non-numeric value. getSelectFields fills
 * qFilterList and lableNames in place, and getDataList reads them, so they must run in that order.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.far.calculate.CalculateHelper;
import kd.epm.far.business.far.model.AnalysisDataHandler;
import kd.epm.far.business.fidm.util.TypeUtils;

public class CSVSingleCaculate extends CSVMultiCalculate {

    public CSVSingleCaculate(DatasetDto dto, boolean fromPreview) {
        super(dto,fromPreview);
    }

    @Override
    public Object getResult(Map<String, Object> varParams, Map<String, Set<String>> dimParams, AnalysisDataHandler handler, Map<String, String> fillProperty) {
        String data = this.dto.getData();
        DatasetDataVo datasetDataVo = null;
        try {
            // A malformed definition is logged and rethrown as a KDBizException that carries the
            // parser's message.
            datasetDataVo = JSON.parseObject(data, new TypeReference<DatasetDataVo>() {
            });
        } catch (Exception exception) {
            LOGGER.error(exception);
            throw new KDBizException(exception.getMessage());
        }
        List<DatasetPropertyVo> datasetPropertyVoList = datasetDataVo.getColumns();
        // With no columns defined, no query runs and the result is null rather than zero.
        if(datasetPropertyVoList.size()>0) {
            String selectFields = "";
            Long metadataId = datasetDataVo.getMetadata().getMetadataId();
            this.setParamAndVarFilter(varParams, dimParams, datasetPropertyVoList);
            List<String> selectFieldList = Lists.newArrayListWithExpectedSize(datasetPropertyVoList.size());
            Map<String,String> lableNames = Maps.newHashMapWithExpectedSize(datasetPropertyVoList.size());
            List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(datasetPropertyVoList.size());
            // Besides returning the select string, this call fills qFilterList, lableNames and
            // selectFieldList, which the query below depends on.
            selectFields = getSelectFields(qFilterList, metadataId, datasetPropertyVoList, lableNames, selectFieldList);
            List<LinkedHashMap<String, Object>> dataList = getDataList(selectFields, selectFieldList,qFilterList,lableNames);
            // An empty map is passed here, so only the calculated columns taken from the dto act
            // on the single summed row.
            addColumns(Collections.emptyMap(), getCalculateList(this.dto),dataList);
            return afterCalculate(dataList,fillProperty);
        }
        return null;
    }

    private List<LinkedHashMap<String, Object>> getDataList(String selectFields, List<String> selectFieldList, List<QFilter> qFilterList, Map<String,String> lableNames) {
        List<LinkedHashMap<String, Object>> dataList = Lists.newArrayListWithExpectedSize(10);
        // try-with-resources closes the DataSet even when reading the rows throws.
        try(DataSet dataSet = getDataSet(selectFields, qFilterList)) {
            setDataList(dataList,dataSet,lableNames);
        } catch(Exception exception) {
            String exceptionMessage = exception.getMessage();
            // A database message mentioning "character varying" comes from comparing text CSV
            // values with operators, so it becomes a localized "comparison operators not
            // supported" error; any other failure is logged and rethrown with its message.
            if(exceptionMessage.contains("character varying")){
                throw new KDBizException(ResManager.loadKDString("CSV数据源暂不支持比较运算符。", "CSVMultiCalculate_1", "epm-far-business", new Object[0]));
            }
            LOGGER.error(exception);
            throw new KDBizException(exceptionMessage);
        }
        return dataList;
    }



    private DataSet getDataSet(String selectFields, List<QFilter> qFilterList){
        DataSet dataSet = QueryServiceHelper.queryDataSet("CSVMultiCalculate.getResult",
                "far_csv_entity", selectFields, qFilterList.toArray(new QFilter[qFilterList.size()]),
                null);
        return dataSet;
    }

    /**
     * Reads the dto's value column from every row as a String, converts it to BigDecimal and sums
     * from ZERO, so dataList always gains exactly one map. For example, if the conversions yield
     * 10 and 2.5, the map is {value: 12.5}. With no rows, the map holds 0.
     */
    private void setDataList(List<LinkedHashMap<String, Object>> dataList, DataSet dataSet, Map<String,String> lableNames){
        LinkedHashMap<String, Object> returnMap = Maps.newLinkedHashMapWithExpectedSize(10);
        List<BigDecimal> groupValues = Lists.newArrayListWithExpectedSize(10);
        String fmoney = this.dto.getValue();
        while (dataSet.hasNext()) {
            Row next = dataSet.next();
            // The cast requires the value column to come back from the query as a String.
            String dataSetVal = (String)next.get(fmoney);
            BigDecimal value = TypeUtils.convertValueToDecimal(dataSetVal);
            groupValues.add(value);
        }
        BigDecimal sum = groupValues.stream().reduce(BigDecimal.ZERO, BigDecimal::add);
        returnMap.put(fmoney,sum);
        dataList.add(returnMap);
    }

    /**
     * params[0] must be the row list. A null or empty list returns 0, and rows whose value is null
     * are skipped. Otherwise the values are added as BigDecimal, so the rows 3 and 4 give 7.
     */
    @Override
    public Object afterCalculate(Object... params) {
        List<LinkedHashMap<String,Object>> linkedHashMaps = (List<LinkedHashMap<String, Object>>) params[0];
        String singlevalSelect = this.dto.getValue();
        BigDecimal bg=new BigDecimal(0);
        if(CollectionUtils.isEmpty(linkedHashMaps)){
            return bg;
        }
        boolean onlyOneData=linkedHashMaps.size()==1;
        for (Map<String,Object> next : linkedHashMaps) {
            Object v =next.get(singlevalSelect);
            if(v==null){
                continue;
            }
            if(v instanceof String){
                // An ASCII or full-width dash is a placeholder and counts as zero, so "－" adds
                // nothing.
                if(v.toString().trim().equals("-")||v.toString().trim().equals("－"))
                    v=0;
            }
            // A non-numeric value ends the loop. A lone row {value:"abc"} returns "abc" unchanged,
            // while two rows containing "abc" return "#VALUE!" and drop any sum already built.
            if(!CalculateHelper.checkNumber(v.toString())){
                if(onlyOneData) return v;
                else return  "#VALUE!";
            }
            bg=bg.add(new BigDecimal(v.toString()));
        }
        return bg;
    }

}
