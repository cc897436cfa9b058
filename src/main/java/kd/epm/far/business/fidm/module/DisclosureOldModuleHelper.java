/*
 * Parses the properties JSON text stored with a repository module into the designer item, then
 * copies the row's id, number and name over it.
 */
package kd.epm.far.business.fidm.module;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.util.StringUtils;

/**
 * Turns a stored repository module (id, number, name and properties text) into the designer item.
 */
public class DisclosureOldModuleHelper {

	/**
	 * Null when the module has no properties. The item takes the module's id, and its number and
	 * name when the module has them.
	 */
	public static JSONObject converToNewVersion(Long dmModelId, Long chapterId, Map<String, Object> moduleMap) {
		if (moduleMap == null || moduleMap.get("properties") == null) {
			return null;
		}
		String propertiesStr = moduleMap.get("properties").toString();
		// The literal text "null" is treated as absent, the same as an empty string.
		if (StringUtils.isEmpty(propertiesStr) || "null".equals(propertiesStr)) {
			return null;
		}
		// Malformed JSON is not caught here, so the parse error reaches the caller.
		JSONObject itemObject = JSON.parseObject(propertiesStr);
		if (itemObject == null) {
			return null;
		}
		// Row fields overwrite keys of the same name in the properties, so id, number and name
		// always come from the row, stored as strings.
		if (moduleMap.get("id") != null) {
			itemObject.put("id", moduleMap.get("id").toString());
		}
		if (moduleMap.get("number") != null) {
			itemObject.put("number", moduleMap.get("number").toString());
		}
		if (moduleMap.get("name") != null) {
			itemObject.put("name", moduleMap.get("name").toString());
		}
		return itemObject;
	}
}
