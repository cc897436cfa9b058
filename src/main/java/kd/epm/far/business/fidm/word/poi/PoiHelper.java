/*
 * Static helpers that build and style charts, tables and bookmarks inside a Word document through
 * Apache POI, driven by a fastjson module-properties object. A caller typically creates the chart
 * at a placeholder run, fills the embedded workbook's first sheet (titles in row 0, values from
 * row 1), and then applies title, legend, axis, grid line, border and data-label settings. Each
 * setting reads a nested key path through DisclosureJsonHelper with a default, so a missing key
 * falls back to that default. The methods share no mutable state; only the default colour palette
 * is held in a static list. Bookmark methods work directly on the paragraph XML.
 */
package kd.epm.far.business.fidm.word.poi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.deepoove.poi.xwpf.BodyContainer;
import com.deepoove.poi.xwpf.BodyContainerFactory;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.DataPatternEnum;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.module.calculate.CalculateHelper;
import kd.epm.far.business.fidm.word.helper.WordChartsHelper;
import kd.epm.far.common.common.util.GlobalIdUtil;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xddf.usermodel.chart.LegendPosition;
import org.apache.poi.xddf.usermodel.chart.XDDFCategoryAxis;
import org.apache.poi.xddf.usermodel.chart.XDDFChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFChartLegend;
import org.apache.poi.xddf.usermodel.chart.XDDFTitle;
import org.apache.poi.xddf.usermodel.chart.XDDFValueAxis;
import org.apache.poi.xddf.usermodel.text.UnderlineType;
import org.apache.poi.xddf.usermodel.text.XDDFTextBody;
import org.apache.poi.xddf.usermodel.text.XDDFTextParagraph;
import org.apache.poi.xddf.usermodel.text.XDDFTextRun;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.TableRowAlign;
import org.apache.poi.xwpf.usermodel.XWPFChart;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTBuiltInUnit;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTCatAx;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTChart;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTDLbls;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTDispUnits;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTDispUnitsLbl;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTNumFmt;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTPlotArea;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTValAx;
import org.openxmlformats.schemas.drawingml.x2006.chart.STBuiltInUnit;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSolidColorFillProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextBody;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextBodyProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextCharacterProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraph;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraphProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.STSchemeColorVal;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextStrikeType;
import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STHexColorRGB;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDrawing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTMarkupRange;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;

public class PoiHelper {

    private static final Log log = LogFactory.getLog(PoiHelper.class);

    /**
     * Default series palette of nine hex colours without a leading '#'; getCtdoptColor picks from
     * it cyclically by index and uses it as the fallback when no configured colours can be built.
     */
    private static List<String> CtdoptColorList = Arrays.asList("40A9FF", "45DAD1", "8785FB", "5372F0", "39CA26",
            "A0D911", "FFA940", "FFDB4A", "F57582");

    /**
     * 创建一个图表
     * @param run
     * @param moduleProperties
     * @return
     * @throws IOException
     * @throws InvalidFormatException
     */
    public static XWPFChart createChart(XWPFRun run, JSONObject moduleProperties) throws IOException,
            InvalidFormatException {
        // Alignment defaults to 2 and is turned into a paragraph alignment through POI's
        // ParagraphAlignment.valueOf; width and height default to 15 and 10.
        int alignment = DisclosureJsonHelper.getValue(moduleProperties, "alignment", 2);
        int width = DisclosureJsonHelper.getValue(moduleProperties, "width", 15);
        int height = DisclosureJsonHelper.getValue(moduleProperties, "height", 10);
        // The run's parent is cast to XWPFParagraph, so the run must sit directly in a paragraph;
        // otherwise the cast throws ClassCastException before the chart is created.
        XWPFDocument document = run.getDocument();
        XWPFParagraph p = (XWPFParagraph)run.getParent();
        // Alignment is applied to the whole paragraph holding the run, so other content in that
        // paragraph moves with the chart.
        p.setAlignment(ParagraphAlignment.valueOf(alignment));
        // 创建图表
        return document.createChart(run, width * 360000, height * 360000);
    }

    /**
     *  清除占位符
     * @param run
     * @param clearParagraph 是否清除段落
     */
    public static void clearPlaceholder(XWPFRun run,boolean clearParagraph){
        // With clearParagraph the poi-tl body container removes the placeholder run (and possibly
        // its paragraph); otherwise only the run's first text slot is emptied and the run stays in
        // place.
        if(clearParagraph) {
            BodyContainer bodyContainer = BodyContainerFactory.getBodyContainer(run);
            bodyContainer.clearPlaceholder(run);
        }else{
            run.setText("", 0);
        }
    }

    /**
     * 创建图表标题
     * @param chart
     * @param moduleProperties
     * @param titleOverlay
     */
    public static void createChartTitle(XWPFChart chart, JSONObject moduleProperties,boolean titleOverlay) {
        // The whole title is skipped when title.visible is false, leaving whatever default title
        // state the chart has.
        boolean titleVisible = DisclosureJsonHelper.getValue(moduleProperties, "title", "visible", true);
        if (titleVisible) {
            double fontSize = DisclosureJsonHelper.getValue(moduleProperties, "title", "fontSize", 10d);
            // Bold, underline and italic follow one rule: they stay off only when the value is
            // "normal" (any case); any other string, e.g. "bold" or "700", turns the style on.
            boolean bold = !"normal".equalsIgnoreCase(DisclosureJsonHelper.getValue(moduleProperties, "title", "weight", "normal"));//粗体
            boolean underline = !"normal".equalsIgnoreCase(DisclosureJsonHelper.getValue(moduleProperties, "title", "underline", "normal"));//下划线
            boolean italic = !"normal".equalsIgnoreCase(DisclosureJsonHelper.getValue(moduleProperties, "title", "style", "normal"));//斜体
            chart.setTitleText(DisclosureJsonHelper.getValue(moduleProperties, "title", "name", ""));
            // After setTitleText the title body holds one paragraph with one run, so paragraph 0 /
            // run 0 is the run just written; the styles below are applied to that run only.
            XDDFTextRun run = (XDDFTextRun)((XDDFTextParagraph)chart.getTitle().getBody().getParagraphs().get(0)).getTextRuns().get(0);
            run.setFontSize(new Double(fontSize));
            if(bold) {
                run.setBold(bold);
            }
            if(italic) {
                run.setItalic(italic);
            }
            if(underline) {
                run.setUnderline(UnderlineType.SINGLE);
            }
            // Overlay comes from the caller, not from moduleProperties, and is set only when the
            // title is visible.
            chart.setTitleOverlay(titleOverlay);
        }
    }

    /**
     * 设置图例
     *
     * @param chart
     * @param moduleProperties
     */
    public static void setLegendStyle(XWPFChart chart, JSONObject moduleProperties) {
        // All legend settings are read before the null and visibility check, but nothing is
        // written unless the legend is visible and the chart exists.
        boolean visiable = DisclosureJsonHelper.getValue(moduleProperties, "legend", "visible", true);
        boolean overlay = DisclosureJsonHelper.getValue(moduleProperties, "legend", "overlay", true);
        LegendPosition position = getLegendPosition(DisclosureJsonHelper.getValue(moduleProperties, "legend", "position", "1"));
        double fontSize = DisclosureJsonHelper.getValue(moduleProperties, "legend", "fontSize", 10d);
        if (visiable && Objects.nonNull(chart)) {
            XDDFChartLegend chartLegend = chart.getOrAddLegend();
            chartLegend.setPosition(position);
            // The configured overlay flag is written negated: the default true produces
            // overlay=false, so the legend is laid out beside the plot area instead of on top of
            // it.
            chartLegend.setOverlay(!overlay);
            // A new text body with empty body properties and one paragraph replaces the legend
            // text; its default run properties carry the font size (default 10) for all legend
            // entries.
            XDDFTextBody legendTextBody = new XDDFTextBody(chartLegend);
            legendTextBody.getXmlObject().addNewBodyPr();
            legendTextBody.addNewParagraph().addDefaultRunProperties().setFontSize(new Double(fontSize));
            chartLegend.setTextBody(legendTextBody);
        }

    }

    /**
     * 获取图例配置
     *
     * @param position
     * @return
     */
    private static LegendPosition getLegendPosition(String position) {
        // Codes "1" to "5" map to top, bottom, left, right and top-right; null or any other code
        // keeps TOP.
        LegendPosition p = LegendPosition.TOP;
        if (Objects.nonNull(position)) {
            switch (position) {
                case "1":
                    p = LegendPosition.TOP;
                    break;
                case "2":
                    p = LegendPosition.BOTTOM;
                    break;
                case "3":
                    p = LegendPosition.LEFT;
                    break;
                case "4":
                    p = LegendPosition.RIGHT;
                    break;
                case "5":
                    p = LegendPosition.TOP_RIGHT;
                    break;
            }
        }
        return p;
    }

    /**
     * 设置数据 Sheet 的系列名称
     * @param chart
     * @param title
     * @param column zero-based column
     */
    public static CellReference setTitleInDataSheet(XWPFChart chart, String title, int column) {
        // Series names live in row 0 of the chart workbook's first sheet; row and cell are created
        // when missing, so calling this for columns 0, 1, 2 in any order fills one header row.
        try {
            XSSFWorkbook workbook = chart.getWorkbook();
            XSSFSheet sheet = workbook.getSheetAt(0);
            XSSFRow row = sheet.getRow(0);
            if (row == null) {
                row = sheet.createRow(0);
            }
            XSSFCell cell = row.getCell(column);
            if (cell == null) {
                cell = row.createCell(column);
            }
            cell.setCellValue(title);
            // The returned reference is absolute on both row and column and carries the sheet
            // name, so the series title stays linked to this header cell.
            return new CellReference(sheet.getSheetName(), 0, column, true, true);
        } catch (Exception e) {
            log.error("setTitleInDataSheet error", e);
            return null;
        }
    }

    /**
     * 将 moduleId 写入 run 中各 drawing 的描述
     *
     * @param run
     * @param moduleId
     */
    public static void setModuleId(XWPFRun run, String moduleId) {
        // A null run, missing run XML or missing drawing array is a silent no-op.
        if (run == null || run.getCTR() == null || run.getCTR().getDrawingArray() == null) {
            return;
        }

        CTDrawing[] drawings = run.getCTR().getDrawingArray();
        // Each drawing gets the module id written both as inline and as anchored description, so
        // the id can later be found whichever way the drawing is placed.
        for (CTDrawing drawing : drawings) {
            WordChartsHelper.writeDescrtoDrawingInline(drawing, moduleId);
            WordChartsHelper.writeDescrtoDrawingAnchor(drawing, moduleId);
        }
    }

    /**
     * 设置数据区域
     * @param chart
     * @param rownum
     * @param col
     * @return
     */
    public static String setDataSheetRange(XWPFChart chart, int rownum, int col) {
        // The range starts at row 1 because row 0 holds the series titles; e.g. rownum 3 and col 1
        // cover rows 1 to 3 of column 1, which is B2:B4 in A1 notation.
        return chart.formatRange(new CellRangeAddress(1, rownum, col, col));
    }

    /**
     * 设置ChartData.Series
     * @param chart
     * @param series
     * @param title
     * @param col zero-based column
     */
    public static void setSeriesTitle(XWPFChart chart,XDDFChartData.Series series,String title, int col){
        // The title text is both written to the sheet header cell for column col and linked to
        // that cell, so the sheet and the series name agree.
        series.setTitle(title,setTitleInDataSheet(chart,title,col));
    }

    /**
     * 设置 formatCode
     *
     * @param dataFormat
     * @param dLbls
     */
    public static void setFormatCode(CTDLbls dLbls,JSONObject dataFormat) {
        // A null format leaves the labels untouched.
        if(dataFormat == null) {
            return;
        }
        // Percent display is switched off, and a new number format is added with sourceLinked
        // false so the labels use the computed format code instead of the format of the source
        // cells.
        dLbls.addNewShowPercent().setVal(false);
        CTNumFmt fmt = dLbls.addNewNumFmt();
        fmt.setFormatCode(CalculateHelper.getNumberFormatCode(dataFormat));
        fmt.setSourceLinked(false);
    }

    /**
     * 获取单位
     *
     * @param dataFormat
     * @return
     */
    private static String getUnitStr(JSONObject dataFormat) {
        String unitStr = "";
        // An empty numbertype counts as "1"; only types "1" and "2" produce a unit text.
        String numbertype = StringUtils.isNotEmpty(dataFormat.getString("numbertype")) ? dataFormat.getString("numbertype") : "1";
        if (Objects.equals("1", numbertype) || Objects.equals("2", numbertype)) {
            String dataPatternEnumType = dataFormat.getString("unit");
            DataPatternEnum unit = DataPatternEnum.getDataPatternByType(dataPatternEnumType);
            // An unknown unit or YUAN yields an empty string, so a unit name is returned only for
            // scaled units.
            if (unit != null && unit != DataPatternEnum.YUAN) {
                unitStr = unit.getName();
            }
        }
        return unitStr;
    }

    /**
     * 设置 X 坐标轴
     *
     * @param bottomAxis
     * @param moduleProperties
     */
    public static void setXAxisTitleFontSize(XDDFCategoryAxis bottomAxis, JSONObject moduleProperties) {
        // When the x axis is hidden nothing is written here; setAxisVisible hides the axis itself.
        boolean visiable = DisclosureJsonHelper.getValue(moduleProperties, "axis", "x", "visible", true);
        if(visiable) {
            //X轴标题
            String axisXTitle = DisclosureJsonHelper.getValue(moduleProperties, "axis", "x", "title", "");
            double fontSize = DisclosureJsonHelper.getValue(moduleProperties, "axis", "x", "fontSize", 10d);
            // The title text is set even when empty, but the font size is applied only to a
            // non-empty title, because the title XML is needed to carry it.
            bottomAxis.setTitle(axisXTitle);
            if (StringUtils.isNotEmpty(axisXTitle)) {
                XDDFTitle title = getOrSetAxisTitle(bottomAxis);
                if(Objects.nonNull(title)) {
                    // A null title means the reflective lookup failed; the text is then kept at
                    // its default size.
                    title.getBody().getParagraph(0).addDefaultRunProperties().setFontSize(new Double(fontSize));
                }
            }
        }
    }

    /**
     * 设置 Y 坐标轴
     *
     * @param leftAxis
     * @param moduleProperties
     */
    public static void setYAxisTitleFontSize(XDDFValueAxis leftAxis,String axisName, JSONObject moduleProperties) {
        // Unlike the x-axis variant, axisName selects the config node ("y1" or "y2"), so the same
        // method styles either value axis.
        boolean visiable = DisclosureJsonHelper.getValue(moduleProperties, "axis",  axisName,"visible", true);
        String axisTitle = DisclosureJsonHelper.getValue(moduleProperties, "axis", axisName, "title", "");
        double fontSize = DisclosureJsonHelper.getValue(moduleProperties, "axis", axisName, "fontSize", 10d);
        if(visiable) {
            leftAxis.setTitle(axisTitle);
            if (StringUtils.isNotEmpty(axisTitle)) {
                XDDFTitle title = getOrSetAxisTitle(leftAxis);
                if(Objects.nonNull(title)) {
                    title.getBody().getParagraph(0).addDefaultRunProperties().setFontSize(new Double(fontSize));
                }
            }
        }
    }

    /**
     * 通过反射获取或创建坐标轴标题，以便设置坐标轴的字体
     *
     * @param axis
     * @return
     */
    private static XDDFTitle getOrSetAxisTitle(XDDFValueAxis axis) {
        try {
            // XDDFValueAxis exposes no title body, so its private CTValAx field is read
            // reflectively to reach the title XML; this depends on POI keeping that field name.
            Field _ctValAx = XDDFValueAxis.class.getDeclaredField("ctValAx");
            ReflectionUtils.makeAccessible(_ctValAx);
            CTValAx ctValAx = (CTValAx) _ctValAx.get(axis);
            // The title element is created only when absent, so repeated calls reuse one title
            // instead of adding more.
            if (!ctValAx.isSetTitle()) {
                ctValAx.addNewTitle();
            }
            // The wrapper is built with a null parent chart; it is used only to reach the text
            // body for font settings.
            XDDFTitle title = new XDDFTitle(null, ctValAx.getTitle());
            return title;
        } catch (Exception ex) {
            return null;
        }
    }


    /**
     * 通过反射获取或创建坐标轴标题，以便设置坐标轴的字体
     *
     * @param axis
     * @return
     */
    private static XDDFTitle getOrSetAxisTitle(XDDFCategoryAxis axis) {
        try {
            // Same reflective approach as the value-axis overload, reading the private CTCatAx
            // field of the category axis.
            Field _ctCatAx = XDDFCategoryAxis.class.getDeclaredField("ctCatAx");
            ReflectionUtils.makeAccessible(_ctCatAx);
            CTCatAx ctCatAx = (CTCatAx) _ctCatAx.get(axis);
            if (!ctCatAx.isSetTitle()) {
                ctCatAx.addNewTitle();
            }
            XDDFTitle title = new XDDFTitle(null, ctCatAx.getTitle());
            return title;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 设置坐标轴格式
     *
     * @param chart
     * @param x1Unit
     * @param x2Unit
     */
    public static void setAxisFormat(XWPFChart chart, JSONObject moduleProperties, DataPatternEnum x1Unit, DataPatternEnum x2Unit) {
        // Without properties no axis formatting is applied.
        if (moduleProperties == null) {
            return;
        }

        //设置左边纵坐标格式
        JSONObject dataFormatY1 = DisclosureJsonHelper.getJsonObject(moduleProperties, "axis", "y1", "dataFormat");
        if (dataFormatY1 != null) {
            // The left axis is taken to be the first value axis in the plot area; with no value
            // axes the y1 settings are skipped.
            int length = chart.getCTChart().getPlotArea().getValAxArray().length;
            if (length > 0) {
                // A new number format with sourceLinked false makes the axis labels use the code
                // from the y1 data format rather than the cell formats.
                CTNumFmt ct = chart.getCTChart().getPlotArea().getValAxArray(0).addNewNumFmt();
                ct.setFormatCode(CalculateHelper.getNumberFormatCode(dataFormatY1));
                ct.setSourceLinked(false);
                DataPatternEnum y1Unit = DataPatternEnum.getDataPatternByType(dataFormatY1.getString("unit"));
                // Display units are added only for units with a positive ratio; addDispUnits then
                // supports only four of them.
                if (y1Unit != null && y1Unit.getRatio() > 0) {
                    CTValAx valAx1 = chart.getCTChart().getPlotArea().getValAxArray(0);
                    addDispUnits(valAx1, y1Unit, dataFormatY1);
                }
            }
        }

        //设置右边纵坐标格式
        JSONObject dataFormatY2 = DisclosureJsonHelper.getJsonObject(moduleProperties, "axis", "y2", "dataFormat");
        if (dataFormatY2 != null) {
            int length = chart.getCTChart().getPlotArea().getValAxArray().length;
            // The right axis is the second value axis, so y2 formatting needs at least two value
            // axes and is silently skipped for single-axis charts.
            if (length > 1) {
                CTNumFmt ct = chart.getCTChart().getPlotArea().getValAxArray(1).addNewNumFmt();
                ct.setFormatCode(CalculateHelper.getNumberFormatCode(dataFormatY2));
                ct.setSourceLinked(false);
                DataPatternEnum y2Unit = DataPatternEnum.getDataPatternByType(dataFormatY2.getString("unit"));
                if (y2Unit != null && y2Unit.getRatio() > 0) {
                    CTValAx valAx2 = chart.getCTChart().getPlotArea().getValAxArray(1);
                    addDispUnits(valAx2, y2Unit, dataFormatY2);
                }
            }
        }

    }

    /**
     * 设置 dispUnits
     *
     * @param valAx
     * @param yUnit
     * @param dataFormatY
     */
    private static void addDispUnits(CTValAx valAx, DataPatternEnum yUnit, JSONObject dataFormatY) {
        // Null axis or unit is a no-op.
        if (valAx == null || yUnit == null) {
            return;
        }
        STBuiltInUnit.Enum builtUnitEnum = null;
        // Units are compared by type code, case-insensitively; THOUSAND_YUAN, TEN_THOUSAND_YUAN,
        // MILLION_YUAN and BILLION_YUAN map to thousands, ten thousands, millions and hundred
        // millions, and any other unit adds no display units.
        if (DataPatternEnum.THOUSAND_YUAN.getType().equalsIgnoreCase(yUnit.getType())) {
            builtUnitEnum = STBuiltInUnit.THOUSANDS;
        } else if (DataPatternEnum.TEN_THOUSAND_YUAN.getType().equalsIgnoreCase(yUnit.getType())) {
            builtUnitEnum = STBuiltInUnit.TEN_THOUSANDS;
        } else if (DataPatternEnum.MILLION_YUAN.getType().equalsIgnoreCase(yUnit.getType())) {
            builtUnitEnum = STBuiltInUnit.MILLIONS;
        } else if (DataPatternEnum.BILLION_YUAN.getType().equalsIgnoreCase(yUnit.getType())) {
            builtUnitEnum = STBuiltInUnit.HUNDRED_MILLIONS;
        }
        if (builtUnitEnum == null) {
            return;
        }

        // showUnit defaults to false, so by default values are scaled without a unit caption on
        // the axis.
        boolean isShowUnitText = DisclosureJsonHelper.getValue(dataFormatY, "showUnit", false);
        CTDispUnits ctDispUnits = null;
        try {
            ctDispUnits = valAx.addNewDispUnits();
            CTBuiltInUnit ctBuiltInUnit = ctDispUnits.addNewBuiltInUnit();
            ctBuiltInUnit.setVal(builtUnitEnum);
            // The caption label gets a fixed text style: size 1000 is 10 pt (hundredths of a
            // point), kerning from 12 pt, not bold, no strike, and a text-1 scheme colour.
            if (isShowUnitText) {
                CTDispUnitsLbl ctDispUnitsLbl = ctDispUnits.addNewDispUnitsLbl();
                ctDispUnitsLbl.addNewLayout();
                CTTextBody tx = ctDispUnitsLbl.addNewTxPr();
                CTTextBodyProperties pr = tx.addNewBodyPr();
                pr.addNewNoAutofit();
                tx.addNewLstStyle();
                CTTextParagraph p = tx.addNewP();
                CTTextParagraphProperties ppr = p.addNewPPr();
                CTTextCharacterProperties defRpr = ppr.addNewDefRPr();
                defRpr.setLang("zh-CN");
                defRpr.setSz(1000);
                defRpr.setB(false);
                defRpr.setKern(1200);
                defRpr.setStrike(STTextStrikeType.Enum.forString("noStrike"));
                CTSolidColorFillProperties solidFill = defRpr.addNewSolidFill();
                solidFill.addNewSchemeClr().setVal(STSchemeColorVal.Enum.forString("tx1"));
            }
        } catch (Exception ex) {
            log.error("dm create addDispUnits error", ex);
        }
    }

    /**
     * 图表轴标签文字角度
     *
     * @param chart
     * @param moduleProperties
     */
    public static void setAxisTextAngle(XWPFChart chart, JSONObject moduleProperties) {
        // Without properties no rotation is applied.
        if (moduleProperties == null) {
            return;
        }
        //设置左边纵坐标
        int angleY1 = DisclosureJsonHelper.getValue(moduleProperties, "axis", "y1", "angle", 0);
        // Angle 0 means no rotation; angles outside -90 to 90 are ignored rather than clamped,
        // e.g. 120 leaves the axis text unrotated.
        if (angleY1 != 0 && angleY1 >= -90 && angleY1 <= 90) {
            int length = chart.getCTChart().getPlotArea().getValAxArray().length;
            if (length > 0) {
                // y1 targets the first value axis, y2 the second (only if present) and x the first
                // category axis.
                CTTextBody textBody = chart.getCTChart().getPlotArea().getValAxArray(0).addNewTxPr();
                setAxisTextAngleRot(textBody, angleY1);
            }
        }

        //设置右边纵坐标
        int angleY2 = DisclosureJsonHelper.getValue(moduleProperties, "axis", "y2", "angle", 0);
        if (angleY2 != 0 && angleY2 >= -90 && angleY2 <= 90) {
            int length = chart.getCTChart().getPlotArea().getValAxArray().length;
            if (length > 1) {
                CTTextBody textBody = chart.getCTChart().getPlotArea().getValAxArray(1).addNewTxPr();
                setAxisTextAngleRot(textBody, angleY2);
            }
        }
        //设置横坐标
        int angleX = DisclosureJsonHelper.getValue(moduleProperties, "axis", "x", "angle", 0);
        if (angleX != 0 && angleX >= -90 && angleX <= 90) {
            int length = chart.getCTChart().getPlotArea().getCatAxArray().length;
            if (length > 0) {
                CTTextBody textBody = chart.getCTChart().getPlotArea().getCatAxArray(0).addNewTxPr();
                setAxisTextAngleRot(textBody, angleX);
            }
        }
    }

    /**
     * 设置旋转角度
     *
     * @param textBody
     * @param angle
     */
    private static void setAxisTextAngleRot(CTTextBody textBody, int angle) {
        // DrawingML angles are in 60000ths of a degree, so 45 becomes 2,700,000 and -30 becomes
        // -1,800,000.
        textBody.addNewBodyPr().setRot(angle * 60000);
        // An empty list style, one paragraph with default run properties and an end-paragraph mark
        // give the new text body the minimal structure it needs.
        textBody.addNewLstStyle();
        CTTextParagraph ctTextParagraph = textBody.addNewP();
        ctTextParagraph.addNewPPr().addNewDefRPr();
        ctTextParagraph.addNewEndParaRPr();
    }

    /**
     * 设置网格线
     *
     * @param chart
     * @param moduleProperties
     */
    public static void setGridLine(XWPFChart chart, JSONObject moduleProperties) {
        //网格线
        boolean visible = DisclosureJsonHelper.getValue(moduleProperties, "gridLine", "visible", true);
        // gridLine.visible is a master switch; when false no axis gets grid lines, whatever the
        // per-axis flags say.
        if (!visible) {
            return;
        }
        // Per-axis grid flags default to false, so with only gridLine.visible set no grid lines
        // are added.
        boolean xVisible = DisclosureJsonHelper.getValue(moduleProperties, "gridLine", "x", false);
        boolean y1Visible = DisclosureJsonHelper.getValue(moduleProperties, "gridLine", "y1", false);
        boolean y2Visible = DisclosureJsonHelper.getValue(moduleProperties, "gridLine", "y2", false);
        CTChart ctChart = chart.getCTChart();
        if (ctChart == null) {
            return;
        }
        CTPlotArea plotArea = ctChart.getPlotArea();
        if (plotArea == null) {
            return;
        }

        //设置categoryAxis 网格线
        CTCatAx[] ctArr = plotArea.getCatAxArray();
        // The y1 flag adds major grid lines to the first category axis, while the x flag below
        // adds them to the first value axis.
        if (ctArr != null && ctArr.length > 0 && y1Visible) {
            CTCatAx ctCatAx = ctArr[0];
            ctCatAx.addNewMajorGridlines();
        }

        //设置valueAxis 网格线
        CTValAx[] ctValAxes = plotArea.getValAxArray();
        if (ctValAxes != null && ctValAxes.length > 0) {
            if (xVisible) {
                CTValAx ctValAx = ctValAxes[0];
                ctValAx.addNewMajorGridlines();
            }
            // The y2 flag needs a second value axis; on single-axis charts it has no effect.
            if (ctValAxes.length > 1 && y2Visible) {
                CTValAx ctValAx = ctValAxes[1];
                ctValAx.addNewMajorGridlines();
            }
        }
    }


    /**
     * @param alignmentVal 文字对齐方式 1 居左 2 居中 3 居右
     * @return TableRowAlign
     */
    public static TableRowAlign tableAlignment(int alignmentVal) {
        // Codes 1, 2 and 3 select LEFT, CENTER and RIGHT; any other code keeps CENTER.
        TableRowAlign align = TableRowAlign.CENTER;
        String alignment = "CENTER";
        switch (alignmentVal) {
            case 1:
                alignment = "LEFT";
                break;
            case 2:
                alignment = "CENTER";
                break;
            case 3:
                alignment = "RIGHT";
                break;
            default:
        }
        // The chosen name is matched against the enum constants by name; if none matched, the
        // CENTER default stays.
        for (TableRowAlign e : TableRowAlign.values()) {
            if (Objects.equals(e.name(), alignment)) {
                align = e;
            }
        }
        return align;
    }


    public static boolean insertBookMark(XWPFParagraph paragraph, String moduleId, String bookmarkKey) {
        // A single space is used as the bookmarked text when none is given.
        return insertBookMark(paragraph,moduleId,bookmarkKey," ");
    }

    public static boolean insertBookMark(XWPFParagraph paragraph, String moduleId, String bookmarkKey, String text) {
        try {
            // Start and end markers must carry the same id for the bookmark to span the run; a
            // globally generated id keeps it distinct from other bookmarks.
            long bookmarkId = GlobalIdUtil.genGlobalLongId();
            // Start marker, new run and end marker are appended in that order, so the bookmark
            // encloses exactly the new run at the end of the paragraph.
            CTBookmark newBookMark = paragraph.getCTP().addNewBookmarkStart();
            newBookMark.setName(bookmarkKey);
            newBookMark.setId(BigInteger.valueOf(bookmarkId));
            XWPFRun replaceRun = paragraph.createRun();
            replaceRun.setText(text);
            paragraph.getCTP().addNewBookmarkEnd().setId(BigInteger.valueOf(bookmarkId));
            return true;
        } catch (Exception ex) {
            log.error("insertBookMark moduleId=" + moduleId + ",error", ex);
            return false;
        }
    }

    public static CTBookmark findBookMark(CTP ctp, String[] bookmarkKeys) {
        try {
            // Returns the first bookmark start whose name contains any non-empty key as a
            // substring, so key "abc" also matches a bookmark named "x_abc_1"; null when none
            // matches or on error.
            for (int dwi = 0; dwi < ctp.sizeOfBookmarkStartArray(); dwi++) {
                CTBookmark bookmark = ctp.getBookmarkStartArray(dwi);
                for (String containValue : bookmarkKeys) {
                    if (!StringUtils.isEmpty(containValue) && bookmark.getName().contains(containValue)) {
                        return bookmark;
                    }
                }
            }
            return null;
        } catch (Exception ex) {
            log.error("insertBookMark bookmarkKeys=" + JSONObject.toJSONString(bookmarkKeys) + ",error", ex);
            return null;
        }
    }

    public static void removeBookMark(CTP ctp, String[] bookmarkKeys) {
        try {
            int startIndex = -1;
            String boodStartId = "";
            // The break leaves only the key loop; the outer loop keeps scanning, so the last
            // matching bookmark start wins and only that one is removed.
            for (int dwi = 0; dwi < ctp.sizeOfBookmarkStartArray(); dwi++) {
                CTBookmark bookmark = ctp.getBookmarkStartArray(dwi);
                for (String containValue : bookmarkKeys) {
                    if (!StringUtils.isEmpty(containValue) && bookmark.getName().contains(containValue)) {
                        startIndex = dwi;
                        boodStartId = bookmark.getId().toString();
                        break;
                    }
                }
            }
            int endIndex = -1;
            // The matching end marker is found by id, compared as strings, case-insensitively; the
            // first end with the same id is chosen.
            for (int dwi = 0; dwi < ctp.sizeOfBookmarkEndArray(); dwi++) {
                CTMarkupRange bookmark = ctp.getBookmarkEndArray(dwi);
                if (boodStartId.equalsIgnoreCase(bookmark.xgetId().getStringValue())) {
                    endIndex = dwi;
                    break;
                }
            }
            // Start and end markers live in separate arrays, so removing one by index does not
            // shift the other's index.
            if (startIndex >= 0) {
                ctp.removeBookmarkStart(startIndex);
            }
            if (endIndex >= 0) {
                ctp.removeBookmarkEnd(endIndex);
            }
        } catch (Exception ex) {
            log.error("removeBookMark bookmarkKeys=" + JSONObject.toJSONString(bookmarkKeys) + ",error", ex);
        }
    }

    /**
     * 通过循环删除表格所有的行
     * @param table
     */
    public static void deleteTable(XWPFTable table){
        // The row count is taken before deleting because each removeRow(0) shrinks the list; rows
        // are removed from the front until none remain, while the table element itself stays in
        // the document.
        List<XWPFTableRow> rows = table.getRows();
        int rowLength = rows.size();
        for(int i = 0 ; i < rowLength ;i++){
            table.removeRow(0);
        }
    }

    /**
     * 图表边框
     *
     * @param chart
     * @param moduleProperties
     */
    public static void setBorder(XWPFChart chart,JSONObject moduleProperties){
        // A visible border (the default) keeps the chart's default outline; only when hidden is a
        // no-fill line added to the chart space.
        boolean visible = DisclosureJsonHelper.getValue(moduleProperties, "border", "visible", true);
        if (!visible) {
            // 没有轮廓
            chart.getCTChartSpace().addNewSpPr().addNewLn().addNewNoFill();
        }
    }

    /**
     * 设置纵坐标轴最小值、最大值
     *
     * @param leftAxis
     * @param axisName
     * @param moduleProperties
     */
    public static void setYAxisMinAndMax(XDDFValueAxis leftAxis, String axisName, JSONObject moduleProperties) {
        // Empty strings leave the axis bound on automatic.
        String minStr = DisclosureJsonHelper.getValue(moduleProperties, "axis", axisName, "min", "");
        String maxStr = DisclosureJsonHelper.getValue(moduleProperties, "axis", axisName, "max", "");
        if (StringUtils.isNotEmpty(minStr)) {
            // -1 doubles as the "not parsed" marker: a failed parse keeps it, and only values
            // above -1 are applied, so "0" or "250" set a bound while "-5" or "abc" leave the axis
            // automatic.
            double min = -1d;
            try {
                min = Double.parseDouble(minStr);
            } catch (Exception ex) {
                log.error("Double convert fail minStr=" + minStr, ex);
            }
            if (min > -1) {
                leftAxis.setMinimum(min);
            }
        }
        if (StringUtils.isNotEmpty(maxStr)) {
            double max = -1d;
            try {
                max = Double.parseDouble(maxStr);
            } catch (Exception ex) {
                log.error("Double convert fail maxStr=" + maxStr, ex);
            }
            if (max > -1) {
                leftAxis.setMaximum(max);
            }
        }

    }

    /**
     * 设置坐标轴是否显示
     *
     * @param bottomAxis
     * @param leftAxis
     * @param rightAxis
     * @param moduleProperties
     */
    public static void setAxisVisible(XDDFCategoryAxis bottomAxis, XDDFValueAxis leftAxis, XDDFValueAxis rightAxis, JSONObject moduleProperties) {
        // Only hiding is applied; a visible flag leaves the axis's current visibility as it is.
        boolean xVisible = DisclosureJsonHelper.getValue(moduleProperties, "axis", "x", "visible", true);
        if (!xVisible && bottomAxis != null) {
            bottomAxis.setVisible(xVisible);
        }
        boolean y1Visible = DisclosureJsonHelper.getValue(moduleProperties, "axis", "y1", "visible", true);
        if (!y1Visible && leftAxis != null) {
            leftAxis.setVisible(y1Visible);
        }
        // y2 settings are read only when a right axis exists.
        if (rightAxis != null) {
            boolean y2Visible = DisclosureJsonHelper.getValue(moduleProperties, "axis", "y2", "visible", true);
            if (!y2Visible && rightAxis != null) {
                rightAxis.setVisible(y2Visible);
            }
        }
    }

    /**
     * Series标签
     *
     * @param dLbls
     * @param moduleProperties
     * @param nodeName
     */
    public static void setDataFormatDLbls(CTDLbls dLbls, JSONObject moduleProperties, String nodeName, boolean setPercent) {
        // Without a config node name the labels are left unchanged.
        if (StringUtils.isEmpty(nodeName)) {
            return;
        }
        boolean visiable = DisclosureJsonHelper.getValue(moduleProperties, "dataFormat", nodeName, "visible", true);
        boolean showLegendKey = DisclosureJsonHelper.getValue(moduleProperties, "dataFormat", nodeName, "showLegendKey", false);
        boolean showSeriesName = DisclosureJsonHelper.getValue(moduleProperties, "dataFormat", nodeName, "showSeriesName", false);
        boolean showCategoryName = DisclosureJsonHelper.getValue(moduleProperties, "dataFormat", nodeName, "showCategoryName", false);
        // Only the value is shown by default; legend key, series name and category name default to
        // off.
        boolean showDisplayValue = DisclosureJsonHelper.getValue(moduleProperties, "dataFormat", nodeName, "showDisplayValue", true);
        String splitSignal = ",";
        // The separator is read only when the key exists, so a missing key keeps ",".
        if (DisclosureJsonHelper.existValue(moduleProperties, "dataFormat", nodeName, "splitSignal")) {
            splitSignal = moduleProperties.getJSONObject("dataFormat").getJSONObject(nodeName).getString("splitSignal");
        }

        (dLbls.isSetShowLegendKey() ? dLbls.getShowLegendKey() : dLbls.addNewShowLegendKey()).setVal(visiable && showLegendKey);
        (dLbls.isSetShowSerName() ? dLbls.getShowSerName() : dLbls.addNewShowSerName()).setVal(visiable && showSeriesName);
        (dLbls.isSetShowCatName() ? dLbls.getShowCatName() : dLbls.addNewShowCatName()).setVal(visiable && showCategoryName);
        (dLbls.isSetShowVal() ? dLbls.getShowVal() : dLbls.addNewShowVal()).setVal(visiable && showDisplayValue);
        // A comma is not written since it is treated as the default separator; any other value,
        // e.g. " / ", is set explicitly.
        if (visiable && splitSignal != null && !",".equalsIgnoreCase(splitSignal)) {
            dLbls.setSeparator(splitSignal);
        }
        // Percent handling applies only when the caller asks for it via setPercent.
        if (setPercent) {
            boolean showPercent = DisclosureJsonHelper.getValue(moduleProperties, "dataFormat", nodeName, "showPercent", false);
            (dLbls.isSetShowPercent() ? dLbls.getShowPercent() : dLbls.addNewShowPercent()).setVal(visiable && showPercent);
            if (visiable && showPercent) {

                // The decimal count builds the percent format: 2 gives "0.00%", 0 or a negative
                // value gives "0%".
                int decimal = DisclosureJsonHelper.getValue(moduleProperties, "dataFormat", nodeName, "decimal", 2);
                String formatCode = "0";
                if (decimal > 0) {
                    StringBuilder s = new StringBuilder(".");
                    for (int i = 0; i < decimal; i++) {
                        s.append("0");
                    }
                    formatCode += s;
                }
                formatCode += "%";
                // The number format is reused if present and marked not source-linked so the
                // percent code overrides the cell format.
                CTNumFmt fmt = dLbls.isSetNumFmt() ? dLbls.getNumFmt() : dLbls.addNewNumFmt();
                fmt.setFormatCode(formatCode);
                fmt.setSourceLinked(false);
            }
        }
    }

    /**
     * 不同色块(蓝绿粉紫)
     *
     * @return
     */
    public static STHexColorRGB getCtdoptColor(int index) {
        // Colours repeat cyclically, e.g. with nine colours index 10 picks position 1.
        int i = index % CtdoptColorList.size();
        STHexColorRGB hex = STHexColorRGB.Factory.newInstance();
        hex.setStringValue(CtdoptColorList.get(i));
        return hex;
    }

    /**
     * 获取颜色
     *
     * @param moduleProperties
     * @param seriesSize
     * @param index
     * @return
     */
    public static STHexColorRGB getCtdoptColor(JSONObject moduleProperties, int seriesSize, int index) {
        // Colours are chosen in order of precedence: explicit seriesColor.colors, then a gradient
        // from seriesColor.rangeColor, then the default palette.
        List<String> colorList = new ArrayList<>(100);
        try {
            JSONArray colors = DisclosureJsonHelper.getJSONArray(moduleProperties, "seriesColor", "colors");
            //优先从colors数组中获取颜色系列
            if (colors != null && colors.size() > 0) {
                colorList = new ArrayList<>(colors.size());
                for (Object color : colors) {
                    // Null or empty entries are skipped and '#' removed, so ["#FF0000", "", null]
                    // yields a one-colour list.
                    String colorStr = color == null ? "" : color.toString();
                    if (!StringUtils.isEmpty(colorStr)) {
                        colorStr = colorStr.replaceAll("#", "");
                        colorList.add(colorStr);
                    }
                }
            }
            //如果colorList为空,则从rangeColor生成渐进色系列
            if (colorList.size() == 0) {
                JSONObject rangeColor = DisclosureJsonHelper.getJsonObject(moduleProperties, "seriesColor", "rangeColor");
                if (rangeColor != null) {
                    String start = rangeColor.getString("start");
                    String end = rangeColor.getString("end");
                    if (StringUtils.isNotEmpty(start) && StringUtils.isNotEmpty(end)) {
                        // The gradient has one colour per series; a series count of zero or less
                        // falls back to five steps.
                        int steps = seriesSize <= 0 ? 5: seriesSize;
                        colorList = gradientColors(start, end, steps);
                    }
                }
            }
            if (colorList.size() == 0) {
                return getCtdoptColor(index);
            }
            // The index wraps over the list, e.g. three colours and index 4 give the second
            // colour.
            int i = index % colorList.size();
            STHexColorRGB hex = STHexColorRGB.Factory.newInstance();
            hex.setStringValue(colorList.get(i));
            return hex;
        } catch (Exception ex) {
            log.error("getCtdoptColor failed", ex);
            return getCtdoptColor(index);
        }
    }

    /**
     * 生成渐变色的辅助方法
     *
     * @param startColor
     * @param endColor
     * @param steps
     * @return
     */
    protected static List<String> gradientColors(String startColor, String endColor, int steps) {
        // Both endpoints must be hex colours with at least six digits after an optional '#';
        // shorter strings make substring throw, which the caller catches.
        Map<String, Integer> startRgb = hexToRgb(startColor);
        Map<String, Integer> endRgb = hexToRgb(endColor);
        List<String> colors = new ArrayList<String>(steps);

        for (int i = 0; i < steps; i++) {
            // Ratio runs from 0 at the first step to 1 at the last, so both endpoints are
            // included; with one step only the start colour is produced.
            double ratio = steps > 1 ? (double) i / (steps - 1) : 0;  // 计算渐变比例，范围 [0, 1]

            // Each channel is interpolated linearly and rounded, e.g. from 000000 to FFFFFF in 3
            // steps the middle channel is 255 * 0.5 = 127.5, rounded to 128, giving 808080.
            int r = (int) Math.round(startRgb.get("r") + (endRgb.get("r") - startRgb.get("r")) * ratio);
            int g = (int) Math.round(startRgb.get("g") + (endRgb.get("g") - startRgb.get("g")) * ratio);
            int b = (int) Math.round(startRgb.get("b") + (endRgb.get("b") - startRgb.get("b")) * ratio);
            String color = rgbToHex(r, g, b);
            if(StringUtils.isNotEmpty(color)) {
                colors.add(color);
            }
        }
        return colors;
    }

    /**
     * 十六进制颜色转换为RGB
     *
     * @param hex
     * @return
     */
    protected static Map<String, Integer> hexToRgb(String hex) {
        // Only one leading '#' is stripped; the next six characters are read as three two-digit
        // hex channels, e.g. "#1A2B3C" gives r 26, g 43, b 60.
        hex = hex.startsWith("#") ? hex.substring(1) : hex;
        int r = Integer.parseInt(hex.substring(0, 2), 16);
        int g = Integer.parseInt(hex.substring(2, 4), 16);
        int b = Integer.parseInt(hex.substring(4, 6), 16);
        Map<String,Integer> rgb = new HashMap<>(3);
        rgb.put("r", r);
        rgb.put("g", g);
        rgb.put("b", b);
        return rgb;  // 使用Map来表示RGB
    }

    /**
     * RGB转换为十六进制颜色
     *
     * @param r
     * @param g
     * @param b
     * @return
     */
    protected static String rgbToHex(int r, int g, int b) {
        // 确保RGB值在有效范围内
        r = Math.max(0, Math.min(255, r));
        // Each channel is clamped to 0..255 before formatting, so 300 becomes FF and -4 becomes
        // 00.
        g = Math.max(0, Math.min(255, g));
        b = Math.max(0, Math.min(255, b));

        // Two-digit uppercase formatting keeps each channel at exactly two characters, e.g. 5
        // becomes "05", so the result is always six characters.
        String hexR = String.format("%02X", r);
        String hexG = String.format("%02X", g);
        String hexB = String.format("%02X", b);
        return hexR + hexG + hexB;
    }

    public static List<Number> getVarArarry(JSONObject dataFormat, List<Number> valArarry) {
        // A new list of the same length and order is returned, with each null value replaced by
        // BigDecimal.ZERO so chart series receive no gaps.
        List<Number> newValArrary = new ArrayList<>(valArarry.size());
        for (Number item : valArarry) {
            if (item != null) {
                newValArrary.add(item);
            } else {
                newValArrary.add(BigDecimal.ZERO);
            }
        }
        return newValArrary;
    }

}
