/*
 * Builds bar, line and combined bar-line chart data from a dataset. getMultiRow collects the
 * distinct X-axis members, then calls the inherited createXY for the bar series and, when a line
 * field is set, again for the line series, which it appends after the bar series. Both methods
 * read the specialMap block of moduleProperties described in the class comment. sortReturnData
 * reorders the map that getMultiRow stores under ECHARTS_DATA_NAME, sorting the axis and each
 * legend group by its own setting.
 */
package kd.epm.far.business.fidm.module.calculate.lineColumnar;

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
import kd.epm.far.business.fidm.module.calculate.columnar.SortHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * 柱状图，折线图，柱线组合图  出具模块计算类
 */
/**
 * "modulesProperty": {
 * 		"specialMap": {
 * 			"x": "X轴字段",
 * 			"xSort": {"option":"asc"},
 * 			"y": "柱状图字段",
 * 			"columnarlegend": "图例字段",
 * 			"columnarlegendSort": {"option":"year_asc"},
 * 			"y1": "折线图字段",
 * 			"linelegend": "图例字段",
 * 			"linelegendSort": {"customValue":"入库;出库;","option":"custom"},
 * 			"mapColumnarLegendRelation": "",
 * 			"mapLineLegendRelation": ""
 * 		}
 * 	}
 */
public class LineColumnarCalculate extends AbstractCalculate {

    public LineColumnarCalculate(
        Long dmModelId,
        Object sourceData,
        JSONObject moduleProperties,
        List<DatasetFilterItem> filterItems) {
        super(dmModelId, sourceData, moduleProperties, filterItems);
    }

    @Override
    public Map<String, Object> getMultiRow() {
        Map<String, Object> returnData = new HashMap<>(2);
        JSONObject specialMap = moduleProperties.getJSONObject("specialMap");
        // Configured keys are mapped to dataset column names through getDataSetColumnName. The bar
        // and line series share the X column, but each has its own value column and legend column.
        String xAxisNumber = getDataSetColumnName(specialMap.getString("x")),
                yAxisNumber = getDataSetColumnName(specialMap.getString("y")),
                yAxisLineNumber = getDataSetColumnName(specialMap.getString("y1")),
                legendNumber = getDataSetColumnName(specialMap.getString("columnarlegend")),
                lineLegendNumber = getDataSetColumnName(specialMap.getString("linelegend")),
                typeName = "bar",
                lineTypeName = "line";
        // A chart needs an X field and at least one of the bar or line value fields. Otherwise
        // only the must-fill tip is returned and the dataset is never opened.
        if (StringUtils.isEmpty(xAxisNumber) || (StringUtils.isEmpty(yAxisNumber) && StringUtils.isEmpty(yAxisLineNumber))) {
            //X轴& (柱状图Y轴 || 折线图Y轴) must
            throwMustTips(returnData);
            return returnData;
        }
        List<String> xAxisList = new ArrayList<String>();
        List<Map<String, Object>> seriesList = new ArrayList<Map<String, Object>>(10);

        DataSet dataSet = getDataSet();
        try {
            if (dataSet.getRowMeta().getFieldCount() > 0) {
                // Two copies are taken before the original is scanned for X members, so the bar
                // pass and the line pass each read their own dataset rather than the one iterated
                // here.
                DataSet copyDataSet = dataSet.copy(), copyDataSet2 = dataSet.copy();
                // X-axis labels are the distinct values of the X column, in the order the distinct
                // scan yields them. Both series passes receive this same list.
                dataSet.select(new String[] {xAxisNumber}).distinct().forEach(e -> {
                    xAxisList.add(getMemberName(e, xAxisNumber));
                });
                if (xAxisList.size() > 0) {
                    // The last argument tells the passes apart: 0 for bar and 1 for line. Line
                    // series end up after the bar series in the same list.
                    seriesList = createXY(xAxisList, copyDataSet, typeName, xAxisNumber, yAxisNumber, legendNumber, 0);
                    if (!StringUtils.isEmpty(yAxisLineNumber)) {
                        List<Map<String, Object>> seriesList2 = createXY(xAxisList, copyDataSet2,
                            lineTypeName, xAxisNumber, yAxisLineNumber, lineLegendNumber, 1);
                        if (seriesList2.size() > 0) {
                            seriesList.addAll(seriesList2);
                        }
                    }
                }
            }
            // The result is always wrapped as an axis list plus a series list under the
            // DisclosureConstants keys, even when no rows were found.
            Map<String, Object> r = new HashMap<>();
            r.put(DisclosureConstants.ECHARTS_XAXIS_NAME, xAxisList);
            r.put(DisclosureConstants.ECHARTS_SERIES_NAME, seriesList);
            returnData.put(DisclosureConstants.ECHARTS_DATA_NAME, JSONObject.toJSON(r));
        } finally {
            // The dataset is closed in finally so it is released even if building a series throws.
            dataSet.close();
        }
        // An empty axis adds the empty-data tip on top of the chart data already stored. This
        // happens both when the dataset has no fields and when it has no rows.
        if (CollectionUtils.isEmpty(xAxisList)) {
            throwEmptyDataTips(returnData);
        }
        return returnData;
    }

    @Override
    protected void sortReturnData(Map returnData) {
        // Nothing is sorted when getMultiRow stopped at the must-fill check and stored no chart
        // data.
        Map data = (Map) returnData.get(DisclosureConstants.ECHARTS_DATA_NAME);
        if(data == null){
            return;
        }
        JSONObject specialMap = moduleProperties.getJSONObject("specialMap");
        // These checks use the raw configured keys, not the resolved column names. Each part is
        // sorted only when its field is set, and the bar and line legends are sorted separately by
        // series type.
        String xAxisNumber = specialMap.getString("x");
        if(StringUtils.isNotEmpty(xAxisNumber)){
            SortHelper.sortByKey(data,specialMap.getJSONObject("xSort"));
        }
        String columnarlegend = specialMap.getString("columnarlegend");
        if(StringUtils.isNotEmpty(columnarlegend)){
            SortHelper.sortByValue(data,"bar",specialMap.getJSONObject("columnarlegendSort"));
        }
        String linelegend = specialMap.getString("linelegend");
        if(StringUtils.isNotEmpty(linelegend)){
            SortHelper.sortByValue(data,"line",specialMap.getJSONObject("linelegendSort"));
        }
    }
}
