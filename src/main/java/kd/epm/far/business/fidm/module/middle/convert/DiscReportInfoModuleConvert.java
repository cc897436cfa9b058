/*
 * Converts a report information item between the designer JSON and the middle
 * ReportInfoShareModule. toModule writes the layout fields into specialMap, and toMiddle reads
 * them back with defaults. The info number and the layout type are translated through two parallel
 * arrays. An item without specialMap comes back with info only.
 */
package kd.epm.far.business.fidm.module.middle.convert;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.common.module.middle.base.IMiddleModuleConvert;
import kd.epm.far.business.common.module.middle.base.MiddleModuleInput;
import kd.epm.far.business.common.module.middle.dto.ReportInfoShareModule;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;

/**
 * A report information item of the disclosure designer and the middle form. The item keeps its
 * settings in specialMap: rptPrefix, rptInfoNumber (modifytime, entity.name, entity.number,
 * modifyname), rptDateFormatNumber, yearOffset and monthOffset.
 */
public class DiscReportInfoModuleConvert implements IMiddleModuleConvert<ReportInfoShareModule, JSONObject> {

	/**
	 * INFO_NUMBERS and INFO_TYPES are matched by index, so reordering one array requires the same
	 * change in the other. For example, index 2 pairs "entity.number" with EntityNumber.
	 */
	private static final String[] INFO_NUMBERS = {"modifytime", "entity.name", "entity.number", "modifyname"};
	private static final ReportInfoShareModule.TypeEnum[] INFO_TYPES = {ReportInfoShareModule.TypeEnum.Date,
			ReportInfoShareModule.TypeEnum.EntityName, ReportInfoShareModule.TypeEnum.EntityNumber, ReportInfoShareModule.TypeEnum.UserName};

	/**
	 * This conversion reports no tips, so the list is always empty.
	 */
	@Override
	public List<String> getTips() {
		return new ArrayList<>(0);
	}

	@Override
	public JSONObject toModule(MiddleModuleInput input, ReportInfoShareModule source) {
		JSONObject item = DiscModuleConvertHelper.newItem(source.info, ModuleEnum.REPORT_INFO);
		JSONObject specialMap = new JSONObject();
		// Without a layout, specialMap is still written, but it is empty.
		if (source.layout != null) {
			specialMap.put("rptPrefix", source.layout.prefix);
			// Searches for the layout type's index. For example, UserName at index 3 writes
			// "modifyname"; a type missing from the array leaves rptInfoNumber unset.
			for (int i = 0; i < INFO_TYPES.length; i++) {
				if (INFO_TYPES[i] == source.layout.type) {
					specialMap.put("rptInfoNumber", INFO_NUMBERS[i]);
				}
			}
			// The date format is copied as it is, even when null, so toMiddle later replaces it
			// with the "YYYYMMDD" default.
			specialMap.put("rptDateFormatNumber", source.layout.dateFormat);
			specialMap.put("yearOffset", source.layout.yearOffset);
			specialMap.put("monthOffset", source.layout.monthOffset);
		}
		item.put("specialMap", specialMap);
		return item;
	}

	/**
	 * An item without specialMap gives no layout. Without a date format the item shows
	 * "YYYYMMDD", as its calculation does.
	 */
	@Override
	public ReportInfoShareModule toMiddle(MiddleModuleInput input, JSONObject source) {
		ReportInfoShareModule middle = new ReportInfoShareModule();
		middle.info = DiscModuleConvertHelper.getInfoNode(source);
		JSONObject specialMap = source.getJSONObject("specialMap");
		if (specialMap == null) {
			return middle;
		}
		middle.layout = new ReportInfoShareModule.LayoutNode();
		middle.layout.prefix = specialMap.getString("rptPrefix");
		String infoNumber = specialMap.getString("rptInfoNumber");
		// An unknown or missing rptInfoNumber matches no index and leaves layout.type unset.
		for (int i = 0; i < INFO_NUMBERS.length; i++) {
			if (INFO_NUMBERS[i].equals(infoNumber)) {
				middle.layout.type = INFO_TYPES[i];
			}
		}
		String dateFormat = specialMap.getString("rptDateFormatNumber");
		// Both null and an empty string fall back to "YYYYMMDD".
		middle.layout.dateFormat = StringUtils.isEmpty(dateFormat) ? "YYYYMMDD" : dateFormat;
		// Missing offsets read as 0.
		middle.layout.yearOffset = DisclosureJsonHelper.getValue(specialMap, "yearOffset", 0);
		middle.layout.monthOffset = DisclosureJsonHelper.getValue(specialMap, "monthOffset", 0);
		return middle;
	}
}
