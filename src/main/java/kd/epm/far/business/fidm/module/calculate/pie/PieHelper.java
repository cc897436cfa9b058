/*
 * Returns the pie slice array stored under the data key of a module's data object, or an empty
 * array when that key is absent.
 */
package kd.epm.far.business.fidm.module.calculate.pie;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class PieHelper {
	
	/**
	 * 
	 * @method getModuleDataNode
	 * @param dataObject
	 * @return JSONArray [{"name":"几号库","value":2282},{"name":"仓库22","value":2282.0000000000}]
	 */
	public static JSONArray getModuleDataNode(JSONObject dataObject){
		 JSONArray data = dataObject.getJSONArray("data");
		if (data == null){
			return new JSONArray();
		}
		return data;
	}

}
