/*
 * Computes bar-chart data from a multidimensional dataset. getMultiRow maps the configured x, y
 * and legend fields to dataset columns, collects the distinct x values and hands a copy of the
 * dataset to createXY to build bar series. The result is wrapped under the data key as a JSON
 * object holding the x-axis list and the series list. sortReturnData then reorders that structure,
 * first by x-axis value and then by legend series, using the same specialMap configuration.
 */
package kd.epm.far.business.fidm.module.calculate.columnar;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.filter.dto.DatasetFilterItem;
import kd.epm.far.business.fidm.base.DisclosureConstants;
import kd.epm.far.business.fidm.module.calculate.AbstractCalculate;

import org.apache.commons.collections.CollectionUtils;

/**
 * 柱状图计算实现
 */
public class ColumnarCalculate extends AbstractCalculate {

    /**
     * 初始化
     * @param dmModelId    模型id
     * @param sourceData        源数据
     * @param moduleProperties  模块配置
     * @param filterItems       过滤条件
     */
    public ColumnarCalculate(Long dmModelId, Object sourceData, JSONObject moduleProperties,
                             List<DatasetFilterItem> filterItems) {
        super(dmModelId, sourceData, moduleProperties, filterItems);
    }


    /**
     * 多维数据集的取值方式
     * @return
     */
    @Override
    public Map<String, Object> getMultiRow() {
        // throwMustTips and throwEmptyDataTips write their tips into this map.
        Map<String, Object> returnData = new HashMap<>(2);
        JSONObject specialMap = moduleProperties.getJSONObject("specialMap");
        String xAxisNumber = getDataSetColumnName((String)specialMap.get("x"));
        String yAxisNumber = getDataSetColumnName((String)specialMap.get("y"));
        String legendNumber = getDataSetColumnName((String)specialMap.get("legend"));
        String typeName = "bar";
        // Both the x and y fields are required; the legend may be empty.
        if (StringUtils.isEmpty(xAxisNumber) || StringUtils.isEmpty(yAxisNumber)){
            throwMustTips(returnData);
            return returnData;
        } else {
            List<String> xAxisList = new ArrayList<>(2);
            List<Map<String, Object>> seriesList = new ArrayList<>(10);
            // 按照X轴分组，获取去重的X轴数据
            DataSet dataSet = getDataSet();
            try {
                // A dataset with no fields skips the series build and leaves both lists empty,
                // which leads to the empty-data tip below.
                if (dataSet.getRowMeta().getFieldCount() > 0) {
                    // The copy is taken before the distinct select, so createXY works on its own
                    // dataset rather than the one the select runs on.
                    DataSet copyDataSet = dataSet.copy();
                    dataSet.select(new String [] {xAxisNumber}).distinct().forEach(e -> xAxisList.add(getMemberName(e, xAxisNumber)));
                    // x轴上去重后的值
                    if (xAxisList.size() > 0) {
                        seriesList = this.createXY(xAxisList, copyDataSet, typeName, xAxisNumber, yAxisNumber, legendNumber, 0);
                    }
                }
                Map<String, Object> r = new HashMap<>();
                r.put(DisclosureConstants.ECHARTS_XAXIS_NAME, xAxisList);
                r.put(DisclosureConstants.ECHARTS_SERIES_NAME, seriesList);
                returnData.put(DisclosureConstants.ECHARTS_DATA_NAME, JSONObject.toJSON(r));
            }finally {
                dataSet.close();
            }
            // This check runs after the data key is already filled, so the caller gets the empty
            // structure together with the tip.
            if (CollectionUtils.isEmpty(xAxisList)) {
                throwEmptyDataTips(returnData);
            }
            return returnData;
        }
    }

    /**
     * 排序
     * @param returnData
     */
    @Override
    protected void sortReturnData(Map returnData){
        // Holds the JSON object built in getMultiRow, which is a Map; nothing is there when the
        // required fields were missing.
        Map data = (Map) returnData.get(DisclosureConstants.ECHARTS_DATA_NAME);
        if(data == null){
            return;
        }
        JSONObject specialMap = moduleProperties.getJSONObject("specialMap");
        // Uses the raw configured keys, not the dataset column names, only to decide whether each
        // sort applies.
        String xAxisNumber = specialMap.getString("x");
        if(StringUtils.isNotEmpty(xAxisNumber)){
            // The x-axis sort runs first and reorders every series' data along with the axis; the
            // legend sort then reorders only the bar series.
            SortHelper.sortByKey(data, specialMap.getJSONObject("xSort"));
        }
        String legendNumber = specialMap.getString("legend");
        if(StringUtils.isNotEmpty(legendNumber)){
            SortHelper.sortByValue(data, "bar", specialMap.getJSONObject("legendSort"));
        }
    }
}
