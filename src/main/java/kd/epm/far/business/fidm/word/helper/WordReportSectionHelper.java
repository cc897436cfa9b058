/*
 * Builds a table node for a report section from Excel bytes and a selected area. Settings are read
 * from the "reportSection" part of moduleProperties, with defaults, and passed through a
 * TableConvertParam to ExcelConvert. The resulting table then gets its bookmark id, alignment,
 * left indent and cell margins from the same properties. A table with no rows is rejected with a
 * KDBizException carrying a localized message.
 */
package kd.epm.far.business.fidm.word.helper;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.excel.ExcelConvert;
import kd.epm.far.business.fidm.excel.dto.TableConvertParam;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.dto.WordTableCellMargin;
import kd.epm.far.business.fidm.word.dto.WordTableCellMargins;
import kd.epm.far.business.fidm.word.dto.WordTableNode;

public class WordReportSectionHelper {
    public static WordTableNode getWordTableNode(JSONObject moduleProperties,String selectedarea, byte[] exceldata) {

        // Defaults when a setting is absent: column type "1", width rate 1.0, empty rows and
        // columns removed, and cell font fitting off.
        String columnType = DisclosureJsonHelper.getValue(moduleProperties, "reportSection", "columnType", "1");

        double widthRate = DisclosureJsonHelper.getValue(moduleProperties, "reportSection", "widthRate", 1.0);

        boolean ignoreEmptyRowCol = DisclosureJsonHelper.getValue(moduleProperties, "reportSection", "ignoreEmptyRowCol", true);

        boolean cellFontFit = DisclosureJsonHelper.getValue(moduleProperties, "reportSection", "cellFontFit", false);

        TableConvertParam tableConvertParam = new TableConvertParam(columnType, widthRate, selectedarea);
        tableConvertParam.setRemoveEmptyCell(ignoreEmptyRowCol);
        tableConvertParam.setCellFontFit(cellFontFit);

        WordTableNode tableNode = new ExcelConvert(exceldata, tableConvertParam).createReportSection();

        // Bookmark, alignment, indent and margins are applied to the converted table before it is
        // checked for content.
        resetTableNoode(tableNode, moduleProperties);

        resetTableCellMargin(tableNode, moduleProperties);

        // A table that comes back with no child rows raises a business exception and is not
        // returned.
        if (tableNode == null || tableNode.getChilds().size() == 0) {
            String msg = String.format(ResManager.loadKDString(
                    "报表切片区域无数据，" + "请补充后重试。", "ModuleDataGeneralHelper_31", "epm-far-business"));
            throw new KDBizException(msg);
        }

        return tableNode;
    }

    protected static void resetTableNoode(WordTableNode tableNode, JSONObject moduleProperties) {
        String bookKey = DisclosureJsonHelper.getValue(moduleProperties, "bookmark", "key", "");
        // The bookmark key becomes the table id, with an empty string when no key is set.
        tableNode.setId(bookKey);

        String alignment = DisclosureJsonHelper.getValue(moduleProperties, "alignment", "2");
        // Alignment falls back to 2 when the property is missing or cannot be converted to an int.
        tableNode.setAlignment(TypeUtils.convertValueToInt(alignment, 2));

        double leftInd = DisclosureJsonHelper.getValue(moduleProperties, "reportSection", "left", 0.0);
        // The indent is multiplied by 567, so a left value of 1.5 gives 850.5 and the default 0.0
        // gives no indent.
        tableNode.setLeftInd(leftInd * 567.0);
    }

    protected static void resetTableCellMargin(WordTableNode tableNode, JSONObject moduleProperties) {
        WordTableCellMargins wordTableCellMargins = new WordTableCellMargins();
        // Each side defaults to 0.2 and is multiplied by 567, giving 113.4 per side when nothing
        // is configured.
        double left = DisclosureJsonHelper.getValue(moduleProperties, "reportSection", "cell", "left", 0.2);
        WordTableCellMargin leftMargin = new WordTableCellMargin();
        leftMargin.setWidth(567.0 * left);
        wordTableCellMargins.setLeft(leftMargin);
        double right = DisclosureJsonHelper.getValue(moduleProperties, "reportSection", "cell", "right", 0.2);
        WordTableCellMargin rightMargin = new WordTableCellMargin();
        rightMargin.setWidth(567.0 * right);
        wordTableCellMargins.setRight(rightMargin);
        double top = DisclosureJsonHelper.getValue(moduleProperties, "reportSection", "cell", "top", 0.2);
        WordTableCellMargin topMargin = new WordTableCellMargin();
        topMargin.setWidth(567.0 * top);
        wordTableCellMargins.setTop(topMargin);
        double bottom = DisclosureJsonHelper.getValue(moduleProperties, "reportSection", "cell", "bottom", 0.2);
        WordTableCellMargin bottomMargin = new WordTableCellMargin();
        bottomMargin.setWidth(567.0 * bottom);
        wordTableCellMargins.setBottom(bottomMargin);
        tableNode.setMargins(wordTableCellMargins);
    }

}
