/*
 * Copies the common id, number and name between a designer JSON item and the middle InfoNode, in
 * both directions.
 */
package kd.epm.far.business.fidm.module.middle.convert;

import com.alibaba.fastjson.JSONObject;

import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.common.module.middle.node.format.base.InfoNode;
import kd.epm.far.common.common.util.LongUtil;

/**
 * The id, number and name shared by every designer item and the middle form's info node.
 */
public class DiscModuleConvertHelper {

	public static InfoNode getInfoNode(JSONObject item) {
		InfoNode info = new InfoNode();
		// The id is parsed only when the key is present; otherwise it keeps the InfoNode default.
		if (item.get("id") != null) {
			info.id = LongUtil.toLong(item.get("id"));
		}
		info.number = item.getString("number");
		info.name = item.getString("name");
		return info;
	}

	public static JSONObject newItem(InfoNode info, ModuleEnum moduleType) {
		JSONObject item = new JSONObject();
		// With a null info the new item holds only its type.
		if (info != null) {
			if (info.id != null) {
				// The id is written as text. For example, 123L becomes "123", which getInfoNode
				// parses back.
				item.put("id", info.id.toString());
			}
			item.put("number", info.number);
			item.put("name", info.name);
		}
		// The module type is written in every case, with or without info.
		item.put("type", moduleType.getType());
		return item;
	}
}
