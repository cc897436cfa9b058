/*
 * Converts a report section item between the designer JSON and the middle BCMSectionShareModule.
 * toModule splits the layout and format into specialMap and reportSection. toMiddle reads them
 * back, filling defaults for missing table and margin settings. The margins travel as a "cell"
 * object whose keys follow the MARGINS order. An item without reportSection comes back with info
 * only.
 */
package kd.epm.far.business.fidm.module.middle.convert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.common.module.middle.base.IMiddleModuleConvert;
import kd.epm.far.business.common.module.middle.base.MiddleModuleInput;
import kd.epm.far.business.common.module.middle.dto.BCMSectionShareModule;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.common.common.util.LongUtil;

/**
 * A report section item of the disclosure designer and the middle form: specialMap holds the
 * report (componentId, componentName), reportSection the area (selectedarea), the dimension
 * members (reportDims of dim_number and member_number), the table layout (columnType, widthRate,
 * ignoreEmptyRowCol, cellFontFit) and the cell margins (cell).
 */
public class DiscReportSectionModuleConvert implements IMiddleModuleConvert<BCMSectionShareModule, JSONObject> {

	/**
	 * The order must match the margins array built in toModule: top, left, bottom, right.
	 */
	private static final String[] MARGINS = {"top", "left", "bottom", "right"};

	@Override
	public List<String> getTips() {
		return new ArrayList<>(0);
	}

	@Override
	public JSONObject toModule(MiddleModuleInput input, BCMSectionShareModule source) {
		JSONObject item = DiscModuleConvertHelper.newItem(source.info, ModuleEnum.REPORT_SECTION);
		JSONObject specialMap = new JSONObject();
		JSONObject reportSection = new JSONObject();
		JSONArray reportDims = new JSONArray();
		if (source.layout != null) {
			// A null template id is written as "", which toMiddle reads back as null.
			specialMap.put("componentId", source.layout.bcmTemplateId == null ? "" : source.layout.bcmTemplateId.toString());
			specialMap.put("componentName", source.layout.bcmTemplateName);
			reportSection.put("selectedarea", source.layout.area);
			// Each dimension-to-member entry becomes one {dim_number, member_number} object, in
			// the map's iteration order.
			for (Map.Entry<String, String> member : source.layout.dimMemberMap.entrySet()) {
				JSONObject dim = new JSONObject();
				dim.put("dim_number", member.getKey());
				dim.put("member_number", member.getValue());
				reportDims.add(dim);
			}
		}
		// reportDims is written even without a layout, as an empty array.
		reportSection.put("reportDims", reportDims);
		if (source.format != null) {
			// The column type is stored through getType, the form that toMiddle compares against
			// "0".
			reportSection.put("columnType", source.format.tableNode.columnType.getType());
			reportSection.put("widthRate", source.format.tableNode.widthRate);
			reportSection.put("ignoreEmptyRowCol", source.format.tableNode.ignoreEmptyRowCol);
			reportSection.put("cellFontFit", source.format.tableNode.cellFontFit);
			// The values are gathered in MARGINS order, so the index loop below writes cell.top
			// from top, cell.left from left and so on.
			double[] margins = {source.format.cellFormatNode.top, source.format.cellFormatNode.left,
					source.format.cellFormatNode.bottom, source.format.cellFormatNode.right};
			JSONObject cell = new JSONObject();
			for (int i = 0; i < MARGINS.length; i++) {
				cell.put(MARGINS[i], margins[i]);
			}
			reportSection.put("cell", cell);
		}
		item.put("specialMap", specialMap);
		// Both objects are written in every case. A round trip of a module without a layout
		// therefore gives back a layout, because toMiddle finds reportSection.
		item.put("reportSection", reportSection);
		return item;
	}

	/**
	 * An item without reportSection gives no layout or format; missing table settings take the
	 * values its table is drawn with.
	 */
	@Override
	public BCMSectionShareModule toMiddle(MiddleModuleInput input, JSONObject source) {
		BCMSectionShareModule middle = new BCMSectionShareModule();
		middle.info = DiscModuleConvertHelper.getInfoNode(source);
		JSONObject reportSection = source.getJSONObject("reportSection");
		// Without reportSection, neither layout nor format is built, and only the info is kept.
		if (reportSection == null) {
			return middle;
		}
		middle.layout = new BCMSectionShareModule.LayoutNode();
		String componentId = DisclosureJsonHelper.getValue(source, "specialMap", "componentId", "");
		// An empty or missing componentId gives a null template id, not a parsed value.
		middle.layout.bcmTemplateId = StringUtils.isEmpty(componentId) ? null : LongUtil.toLong(componentId);
		middle.layout.bcmTemplateName = DisclosureJsonHelper.getValue(source, "specialMap", "componentName", "");
		// The area is copied as it is and may be null.
		middle.layout.area = reportSection.getString("selectedarea");
		JSONArray reportDims = reportSection.getJSONArray("reportDims");
		if (reportDims != null) {
			for (Object dimObject : reportDims) {
				// Null elements and dimensions without dim_number are skipped, and a missing
				// member_number is stored as "". A repeated dim_number keeps the member of its
				// last occurrence.
				JSONObject dim = (JSONObject) dimObject;
				if (dim != null && StringUtils.isNotEmpty(dim.getString("dim_number"))) {
					String memberNumber = dim.getString("member_number");
					middle.layout.dimMemberMap.put(dim.getString("dim_number"), memberNumber == null ? "" : memberNumber);
				}
			}
		}
		middle.format = new BCMSectionShareModule.FormatNode();
		// Only "0" gives Source; everything else, including a missing value (which defaults to
		// "1"), gives SelfAdaption. For example, "2" gives SelfAdaption.
		middle.format.tableNode.columnType = "0".equals(DisclosureJsonHelper.getValue(reportSection, "columnType", "1"))
				? BCMSectionShareModule.TableFormatNode.ColumnTypeEnum.Source : BCMSectionShareModule.TableFormatNode.ColumnTypeEnum.SelfAdaption;
		// Defaults for missing settings: widthRate 1.0, ignoreEmptyRowCol true, cellFontFit false,
		// and 0.2 for each margin.
		middle.format.tableNode.widthRate = DisclosureJsonHelper.getValue(reportSection, "widthRate", 1.0);
		middle.format.tableNode.ignoreEmptyRowCol = DisclosureJsonHelper.getValue(reportSection, "ignoreEmptyRowCol", true);
		middle.format.tableNode.cellFontFit = DisclosureJsonHelper.getValue(reportSection, "cellFontFit", false);
		middle.format.cellFormatNode.top = DisclosureJsonHelper.getValue(reportSection, "cell", "top", 0.2);
		middle.format.cellFormatNode.left = DisclosureJsonHelper.getValue(reportSection, "cell", "left", 0.2);
		middle.format.cellFormatNode.bottom = DisclosureJsonHelper.getValue(reportSection, "cell", "bottom", 0.2);
		middle.format.cellFormatNode.right = DisclosureJsonHelper.getValue(reportSection, "cell", "right", 0.2);
		return middle;
	}
}
