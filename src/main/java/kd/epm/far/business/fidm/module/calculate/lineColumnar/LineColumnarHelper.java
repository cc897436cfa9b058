/*
 * Turns stored chart data into the node a line-columnar module renders. It reads dataObject.data
 * and converts each X-axis entry to a string. It then rebuilds every series as a separate
 * JSONObject before adjusting it for the line axis and for stacking. A missing data node yields
 * empty xAxis and series arrays.
 */
package kd.epm.far.business.fidm.module.calculate.lineColumnar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;

public class LineColumnarHelper {
	
	/**
	 * 
	 * @method getModuleDataNode  
	 * @param dataObject
	 * @param moduleType
	 * @return {"xAxis":[],"series":[{"barGap":0, "barMaxWidth":10, "data":[64489.54,62034.84,64510.02,64554.77,39808.34,53411.1,66510.34,82313.17,318142.7], "invertSigh":true, "name":"0-30天","type":"bar","data1":[] }]}
	 */
	public static JSONObject getModuleDataNode(JSONObject dataObject, String moduleType){
		JSONObject result = new JSONObject();
		String axisName = "xAxis";
		JSONArray newXAxis = new JSONArray();
		JSONArray newSeries = new JSONArray();
		result.put(axisName, newXAxis);
		result.put("series", newSeries);
		
		JSONObject  data = dataObject.getJSONObject("data");
		if (data == null){
			return result;
		}
		for (Object itemObejct : data.getJSONArray(axisName)) {
			// Null axis entries become empty strings, so every label is a string.
			newXAxis.add(itemObejct == null ? "" : itemObejct.toString());
		}
		for (Object itemObejct : data.getJSONArray("series")) {
			JSONObject item = null;
			// Series already held as JSONObject go through DisclosureJsonHelper.copyEntity. Any
			// other type is serialized and parsed into a new JSONObject.
			if (itemObejct instanceof JSONObject){
				item = DisclosureJsonHelper.copyEntity( (JSONObject) itemObejct);
			} else {
				item = JSONObject.parseObject(JSON.toJSONString(itemObejct));
			}
			// Line series are bound to the second value axis (index 1), while bar series stay on
			// the default axis.
			if ("line".equals(item.getString("type"))){
				item.put("yAxisIndex", 1);
			}
			// For the stacked line-columnar type, every series, bar or line, gets the same stack
			// name so they all stack together.
			if (ModuleEnum.LINE_STACKED_COLUMNAR.getType().equals(moduleType)){
				item.put("stack", "stack");
			}
			newSeries.add(item);
		}
		result.put(axisName, newXAxis);
		result.put("series", newSeries);
		return result;
	}
	
	
	
}
