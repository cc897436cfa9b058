/*
 * Gives the report section modules their word node and their designer html. createWordNode reads
 * the table node that a calculation already produced. getDesigStyle builds the html without any
 * calculated data: it fetches the template workbook for the module's component and area, turns it
 * into a table node, and renders that node inside a content root.
 */
package kd.epm.far.business.fidm.module.calculate.reportSection;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.bcm.BCMMsServiceHelper;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.html.HtmlConvert;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordRootNode;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.helper.WordNodeJsonHelper;
import kd.epm.far.business.fidm.word.helper.WordReportSectionHelper;
import kd.epm.far.common.common.util.LongUtil;

/**
 * Word node and design-time html of the report section modules.
 */
public class ReportSectionHelper {

	/**
	 * The table node a report section calculation stored under data.tableNode.
	 */
	public static WordNode createWordNode(JSONObject dataResult) {
		// A missing data object, a missing tableNode and an empty string all reach the check below
		// and fail the same way.
		String tableNodeStr = DisclosureJsonHelper.getValue(dataResult, "data", "tableNode", "");
		if (StringUtils.isEmpty(tableNodeStr)) {
			throw new KDBizException(ResManager.loadKDString("计算结果数据为空，请检查。", "WebHtmlService_4", "epm-far-business", new Object[0]));
		}
		return WordNodeJsonHelper.parseObject(tableNodeStr);
	}

	/**
	 * The html of the report section's template layout, shown in the designer before any data is
	 * calculated. Empty when the service has no template.
	 */
	public static String getDesigStyle(JSONObject module) {
		String componentId = DisclosureJsonHelper.getValue(module, "specialMap", "componentId", "");
		// The "ALL" default only covers a missing key; the check below also maps an empty stored
		// value to "ALL".
		String selectedarea = DisclosureJsonHelper.getValue(module, "reportSection", "selectedarea", "ALL");
		if (StringUtils.isEmpty(selectedarea)) {
			selectedarea = "ALL";
		}
		Map<String, Object> params = new HashMap<>(2);
		// The component id is stored as text and is sent to the service as a Long.
		params.put("componentId", LongUtil.toLong(componentId));
		params.put("selectedarea", selectedarea);
		byte[] excelData = BCMMsServiceHelper.getTemplateExcelByReportsection(params);
		// No template bytes means nothing can be drawn, so the designer gets an empty string and
		// no error.
		if (excelData == null) {
			return "";
		}
		WordTableNode tableNode = WordReportSectionHelper.getWordTableNode(module, selectedarea, excelData);
		// HtmlConvert renders a root node, so the single table node is wrapped in a content-type
		// root before conversion.
		WordRootNode rootNode = new WordRootNode(WordConstants.WordContentType.Content.getType());
		rootNode.getChilds().add(tableNode);
		return new HtmlConvert().toHtml(rootNode);
	}
}
