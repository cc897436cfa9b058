/*
 * Converts stored chart data into the axis and series node for a given module type. The x-axis
 * values become strings. Each series is copied and given a label position, a series type and, for
 * stacked kinds, a shared stack name. The two bar module types put the categories under yAxis
 * instead of xAxis.
 */
package kd.epm.far.business.fidm.module.calculate.columnar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;

/**
 * 柱状图
 */
public class ColumnarHelper{

    public static JSONObject getModuleDataNode(JSONObject dataObject, String moduleType){
        JSONObject result = new JSONObject();
        String axisName = "xAxis";
        if(ModuleEnum.STACKED_BAR.getType().equals(moduleType) || ModuleEnum.CLUSTERED_BAR.getType().equals(moduleType)){
            axisName = "yAxis";
        }
        JSONArray newXAxis = new JSONArray();
        JSONArray newSeries = new JSONArray();
        result.put(axisName, newXAxis);
        result.put("series", newSeries);
        JSONObject data = dataObject.getJSONObject("data");
        // Without a data object the node still has the axis key and the series key, both holding
        // empty arrays.
        if (data == null) {
            return result;
        }
        JSONArray xAxis = data.getJSONArray("xAxis");
        for(Object itemObejct : xAxis){
            // Null categories become empty strings so every axis entry is text.
            newXAxis.add(itemObejct == null ? "" : itemObejct.toString());
        }
        JSONArray series = data.getJSONArray("series");
        for(Object itemObejct : series){
            JSONObject item = null;
            if(itemObejct instanceof JSONObject){
                item = DisclosureJsonHelper.copyEntity((JSONObject)itemObejct);
            }else{
                // Any other item type goes through a fastjson string round trip, which yields a
                // new JSONObject built from its fields.
                item = JSONObject.parseObject(JSON.toJSONString(itemObejct));
            }
            //设置label
            JSONObject label = new JSONObject();
            label.put("position", "inside");
            item.put("label", label);
            //设置类型
            if(ModuleEnum.STACKED_COLUMNAR.getType().equals(moduleType)){
                item.put("stack", "stack");
                item.put("type", "bar");
            }else if(ModuleEnum.CLUSTERED_COLUMNAR.getType().equals(moduleType)){
                item.put("type", "bar");
            }else if(ModuleEnum.STACKED_BAR.getType().equals(moduleType)){
                item.put("stack", "stack");
                item.put("type", "bar");
            }else if(ModuleEnum.CLUSTERED_BAR.getType().equals(moduleType)){
                item.put("type", "bar");
            }else if(ModuleEnum.LINE.getType().equals(moduleType)){
                item.put("type", "line");
            }else if(ModuleEnum.AREA.getType().equals(moduleType)){
                item.put("stack", "stack");
                item.put("type", "line");
                //label
                label = new JSONObject();
                label.put("position", "top");
                item.put("label", label);
                item.put("areaStyle", new JSONObject());
            }else{
                item.put("type", "bar");
            }
            newSeries.add(item);
        }
        result.put(axisName, newXAxis);
        result.put("series", newSeries);
        return result;
    }
}
