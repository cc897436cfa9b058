/*
 * Removes the display-only "data" entry from each component object in a web editor item list, in
 * place, before the list is saved.
 */
package kd.epm.far.business.fidm.web;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 网页编辑器保存组件前的数据整理
 */
public class WebModuleRefreshHelper {

	/**
	 * 组件的"data"是由dataResult转换出的页面显示数据(见ModuleWordResultHelper.toWord),
	 * 保存时去掉,组件属性只保留计算结果dataResult
	 */
	public static void resetDataResultByWebData(JSONArray itemList) {
		if (itemList == null) {
			return;
		}
		// Entries that are not JSONObject are skipped. The list itself is changed, so callers see
		// the result without any return value.
		for (Object item : itemList) {
			if (item instanceof JSONObject) {
				((JSONObject) item).remove("data");
			}
		}
	}
}
