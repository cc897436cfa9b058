/*
 * Fills a placeholder run with a computed module. A chart module that reports success becomes a
 * chart drawn at the run, and a table result becomes a table inserted before the run's paragraph.
 * A text result replaces the run's text and formatting. Anything else, or any failure, writes the
 * "{{name}}" placeholder back. PoiHelper applies the title, legend, border, colors, axes and
 * labels, while this class builds the data sources, picks the chart kind and splits series into
 * groups. Pie and doughnut charts have one series with per-point colors; line-and-column charts
 * add a second line group on a right-hand value axis.
 */
package kd.epm.far.business.fidm.word.poi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.deepoove.poi.render.RenderContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.module.calculate.CalculateHelper;
import kd.epm.far.business.fidm.module.calculate.ai.result.AIModuleHelper;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.WordConvert;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;
import kd.epm.far.business.fidm.word.helper.WordStyleHelper;
import kd.epm.far.business.fidm.wordData.ModuleWordResultHelper;
import kd.epm.far.business.fidm.wordData.dto.ModuleWordResult;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xddf.usermodel.XDDFColor;
import org.apache.poi.xddf.usermodel.XDDFLineProperties;
import org.apache.poi.xddf.usermodel.XDDFShapeProperties;
import org.apache.poi.xddf.usermodel.XDDFSolidFillProperties;
import org.apache.poi.xddf.usermodel.chart.AxisCrosses;
import org.apache.poi.xddf.usermodel.chart.AxisPosition;
import org.apache.poi.xddf.usermodel.chart.BarDirection;
import org.apache.poi.xddf.usermodel.chart.BarGrouping;
import org.apache.poi.xddf.usermodel.chart.ChartTypes;
import org.apache.poi.xddf.usermodel.chart.Grouping;
import org.apache.poi.xddf.usermodel.chart.XDDFAreaChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFBarChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFCategoryAxis;
import org.apache.poi.xddf.usermodel.chart.XDDFChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSourcesFactory;
import org.apache.poi.xddf.usermodel.chart.XDDFDoughnutChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFLineChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFNumericalDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFValueAxis;
import org.apache.poi.xwpf.usermodel.IBody;
import org.apache.poi.xwpf.usermodel.XWPFChart;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTDLbls;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTDPt;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTPieSer;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTPlotArea;
import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STHexColorRGB;

/**
 * 把计算后的组件写入文档中的占位run:图表(饼图、柱/条形图、折线、面积、柱线图)、表格和文本
 */
public class WordModuleUtils {
	private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(WordModuleUtils.class);

	/**
	 * poi-tl模板标签的渲染,标签run的文字为"{{组件名称}}"
	 */
	public static void createModule(RenderContext<JSONObject> context) {
		// An item without a dataResult returns without touching the run.
		JSONObject item = context.getData();
		if (item == null || item.get("dataResult") == null) {
			return;
		}
		createModule(context.getRun(), item);
	}

	/**
	 * For an AI module, the chart check uses its related module when that module has a dataResult.
	 * The table and text conversion below always uses the original item.
	 */
	public static void createModule(XWPFRun run, JSONObject item) {
		try {
			JSONObject chartItem = item;
			if (ModuleEnum.AI.getType().equals(item.getString("type"))) {
				JSONObject relationModule = AIModuleHelper.getRelationModule(item);
				if (relationModule != null && relationModule.get("dataResult") != null) {
					chartItem = relationModule;
				}
			}
			if (isChart(chartItem.getString("type")) && isSuccess(chartItem)) {
				setRunText(run, "");
				createChart(run, chartItem);
				return;
			}
			// Conversion gives at most one node for the item. An empty result or any other node
			// type restores the "{{name}}" placeholder.
			List<ModuleWordResult> results = ModuleWordResultHelper.toWord(Collections.singletonList(item));
			WordNode node = results.isEmpty() ? null : results.get(0).getWordNode();
			if (node instanceof WordTableNode) {
				setRunText(run, "");
				createTable(run, (WordTableNode) node);
			} else if (node instanceof WordTextNode) {
				setText(run, (WordTextNode) node);
			} else {
				setRunText(run, "{{" + item.getString("name") + "}}");
			}
		} catch (Exception ex) {
			// Errors are logged with the module id and the placeholder is restored, so the
			// exception does not reach the caller.
			logger.error("dm createModule fail:" + item.getString("id"), ex);
			setRunText(run, "{{" + item.getString("name") + "}}");
		}
	}

	private static boolean isSuccess(JSONObject item) {
		// A missing code defaults to "0000", so only an explicit different code or a missing
		// dataResult.data object sends a chart module to the table and text path.
		return "0000".equals(DisclosureJsonHelper.getValue(item, "dataResult", "code", "0000"))
				&& DisclosureJsonHelper.getJsonObject(item, "dataResult", "data") != null;
	}

	private static boolean isChart(String moduleType) {
		return isPie(moduleType) || isColumnar(moduleType) || isLineColumnar(moduleType);
	}

	private static boolean isPie(String moduleType) {
		return ModuleEnum.PIE.getType().equals(moduleType) || ModuleEnum.DOUGHNUT.getType().equals(moduleType);
	}

	private static boolean isColumnar(String moduleType) {
		return ModuleEnum.STACKED_COLUMNAR.getType().equals(moduleType) || ModuleEnum.CLUSTERED_COLUMNAR.getType().equals(moduleType)
				|| ModuleEnum.STACKED_BAR.getType().equals(moduleType) || ModuleEnum.CLUSTERED_BAR.getType().equals(moduleType)
				|| ModuleEnum.LINE.getType().equals(moduleType) || ModuleEnum.AREA.getType().equals(moduleType);
	}

	private static boolean isLineColumnar(String moduleType) {
		return ModuleEnum.LINE_STACKED_COLUMNAR.getType().equals(moduleType) || ModuleEnum.LINE_CLUSTERED_COLUMNAR.getType().equals(moduleType);
	}

	private static void setRunText(XWPFRun run, String text) {
		// When the run has no text element and the new text is empty, nothing is written, so
		// clearing an empty run adds no text element.
		if (run.getCTR().sizeOfTArray() > 0 || StringUtils.isNotEmpty(text)) {
			run.setText(text, 0);
		}
		// Every text element after the first is removed, working from the end so that indexes stay
		// valid. The run is left with at most one text element.
		for (int i = run.getCTR().sizeOfTArray() - 1; i > 0; i--) {
			run.getCTR().removeT(i);
		}
	}

	private static void setText(XWPFRun run, WordTextNode textNode) {
		setRunText(run, textNode.getContent() == null ? "" : textNode.getContent());
		// The color is stored without the "#", so "#FF0000" becomes "FF0000". Size, bold and
		// italic are applied only when set, and bold and italic are never switched off, so the
		// placeholder run otherwise keeps its own formatting.
		if (StringUtils.isNotEmpty(textNode.getFontColor())) {
			run.setColor(textNode.getFontColor().replace("#", ""));
		}
		if (textNode.getFontSize() > 0) {
			run.setFontSize(textNode.getFontSize());
		}
		if (textNode.getBold()) {
			run.setBold(true);
		}
		if (textNode.getItalic()) {
			run.setItalic(true);
		}
	}

	/**
	 * 表格插在占位run所在段落之前
	 */
	private static void createTable(XWPFRun run, WordTableNode tableNode) {
		XWPFParagraph paragraph = run.getParagraph();
		IBody body = paragraph.getBody();
		// The paragraph's cursor places the new table directly before that paragraph, in whichever
		// body holds it.
		XWPFTable table = body.insertNewTbl(paragraph.getCTP().newCursor());
		// The table's properties element and the document's "t1" table style are both made to
		// exist before the conversion fills the table.
		if (table.getCTTbl().getTblPr() == null) {
			table.getCTTbl().addNewTblPr();
		}
		WordStyleHelper.initTableStyle(run.getDocument());
		// 单元格文字按普通文本输出,不再按组件替换
		new WordConvert(new ArrayList<>(1)).toTableWord(tableNode, table);
	}

	private static void createChart(XWPFRun run, JSONObject item) throws Exception {
		String moduleType = item.getString("type");
		// The chart is created at the run, then the module id, title, legend and border are set
		// before any data is plotted.
		XWPFChart chart = PoiHelper.createChart(run, item);
		PoiHelper.setModuleId(run, item.getString("id"));
		PoiHelper.createChartTitle(chart, item, false);
		PoiHelper.setLegendStyle(chart, item);
		PoiHelper.setBorder(chart, item);
		if (isPie(moduleType)) {
			createPieChart(chart, item, moduleType);
		} else {
			createAxisChart(chart, item, moduleType);
		}
	}

	/**
	 * 数据为[{"name":..,"value":..}]
	 */
	private static void createPieChart(XWPFChart chart, JSONObject item, String moduleType) {
		// A missing data array is treated as empty, giving a chart with no points.
		JSONArray data = DisclosureJsonHelper.getJSONArray(item, "dataResult", "data", "data");
		if (data == null) {
			data = new JSONArray();
		}
		int size = data.size();
		String[] names = new String[size];
		Number[] values = new Number[size];
		for (int i = 0; i < size; i++) {
			JSONObject point = data.getJSONObject(i);
			names[i] = point.getString("name") == null ? "" : point.getString("name");
			values[i] = TypeUtils.convertValueToDoule(point.get("value"));
		}
		// Names go in column 0 and values in column 1, starting at row 1. Math.max keeps at least
		// one row: 0 points still give rows 1 to 1, and 3 points give rows 1 to 3.
		XDDFDataSource<String> category = XDDFDataSourcesFactory.fromArray(names, chart.formatRange(new CellRangeAddress(1, Math.max(size, 1), 0, 0)), 0);
		XDDFNumericalDataSource<Number> value = XDDFDataSourcesFactory.fromArray(values, PoiHelper.setDataSheetRange(chart, Math.max(size, 1), 1), 1);
		boolean isDoughnut = ModuleEnum.DOUGHNUT.getType().equals(moduleType);
		XDDFChartData chartData = chart.createData(isDoughnut ? ChartTypes.DOUGHNUT : ChartTypes.PIE, null, null);
		// Vary colors is on so that each slice can carry its own color; the explicit per-point
		// fills are added after plotting.
		chartData.setVaryColors(true);
		// Doughnuts get a hole of 50 percent.
		if (isDoughnut) {
			((XDDFDoughnutChartData) chartData).setHoleSize(50);
		}
		XDDFChartData.Series series = chartData.addSeries(category, value);
		PoiHelper.setSeriesTitle(chart, series, item.getString("name"), 1);
		chart.plot(chartData);

		// The series XML can only be read after plot(). The single series sits in chart group 0 of
		// the pie or doughnut kind.
		CTPlotArea plotArea = chart.getCTChart().getPlotArea();
		CTPieSer ser = isDoughnut ? plotArea.getDoughnutChartArray(0).getSerArray(0) : plotArea.getPieChartArray(0).getSerArray(0);
		for (int i = 0; i < size; i++) {
			CTDPt dPt = ser.addNewDPt();
			dPt.addNewIdx().setVal(i);
			// Each point's fill comes from its index out of size points.
			dPt.addNewSpPr().addNewSolidFill().addNewSrgbClr().xsetVal(PoiHelper.getCtdoptColor(item, size, i));
		}
		// Existing data labels on the series are reused rather than added a second time, then
		// given the "pie" number format.
		CTDLbls dLbls = ser.isSetDLbls() ? ser.getDLbls() : ser.addNewDLbls();
		PoiHelper.setFormatCode(dLbls, CalculateHelper.getDataFormart(item, "dataFormat", "pie"));
		PoiHelper.setDataFormatDLbls(dLbls, item, "pie", true);
	}

	/**
	 * 数据为{"xAxis":[..],"series":[{"name":..,"data":[..],"type":"bar"|"line"}]};柱线图的折线在右侧纵轴
	 */
	private static void createAxisChart(XWPFChart chart, JSONObject item, String moduleType) {
		// Missing data, xAxis or series are treated as empty arrays, so the chart still builds
		// with no categories or no series.
		JSONObject data = DisclosureJsonHelper.getJsonObject(item, "dataResult", "data", "data");
		JSONArray xAxis = data == null ? null : data.getJSONArray("xAxis");
		JSONArray seriesList = data == null ? null : data.getJSONArray("series");
		if (xAxis == null) {
			xAxis = new JSONArray();
		}
		if (seriesList == null) {
			seriesList = new JSONArray();
		}
		int size = xAxis.size();
		String[] names = new String[size];
		for (int i = 0; i < size; i++) {
			names[i] = xAxis.get(i) == null ? "" : xAxis.get(i).toString();
		}
		// lastRow is at least 1, so every data range covers a valid row. Category names use column
		// 0, and series i uses column i + 1.
		int lastRow = Math.max(size, 1);
		XDDFDataSource<String> category = XDDFDataSourcesFactory.fromArray(names, chart.formatRange(new CellRangeAddress(1, lastRow, 0, 0)), 0);

		boolean isBar = ModuleEnum.STACKED_BAR.getType().equals(moduleType) || ModuleEnum.CLUSTERED_BAR.getType().equals(moduleType);
		boolean isStacked = ModuleEnum.STACKED_COLUMNAR.getType().equals(moduleType) || ModuleEnum.STACKED_BAR.getType().equals(moduleType)
				|| ModuleEnum.LINE_STACKED_COLUMNAR.getType().equals(moduleType);
		// Horizontal bar types swap the axes, putting categories on the left and values along the
		// bottom.
		XDDFCategoryAxis categoryAxis = chart.createCategoryAxis(isBar ? AxisPosition.LEFT : AxisPosition.BOTTOM);
		XDDFValueAxis valueAxis = chart.createValueAxis(isBar ? AxisPosition.BOTTOM : AxisPosition.LEFT);
		valueAxis.setCrosses(AxisCrosses.AUTO_ZERO);

		// Only LINE and AREA change the main kind; every other type, including both
		// line-and-column types, draws its main group as bars.
		ChartTypes mainType = ChartTypes.BAR;
		if (ModuleEnum.LINE.getType().equals(moduleType)) {
			mainType = ChartTypes.LINE;
		} else if (ModuleEnum.AREA.getType().equals(moduleType)) {
			mainType = ChartTypes.AREA;
		}
		XDDFChartData mainData = chart.createData(mainType, categoryAxis, valueAxis);
		XDDFChartData lineData = null;
		XDDFValueAxis rightAxis = null;
		int count = seriesList.size();
		List<Integer> lineIndexes = new ArrayList<>(2);
		List<Integer> mainIndexes = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			JSONObject seriesItem = seriesList.getJSONObject(i);
			JSONArray values = seriesItem.getJSONArray("data");
			List<Number> valueList = new ArrayList<>(size);
			// Each series is padded or cut to the number of categories. With 4 categories and data
			// [1, 2], the values are 1.0, 2.0, null, null.
			for (int j = 0; j < size; j++) {
				Object val = values == null || j >= values.size() ? null : values.get(j);
				valueList.add(val == null ? null : TypeUtils.convertValueToDoule(val));
			}
			Number[] valueArray = PoiHelper.getVarArarry(null, valueList).toArray(new Number[0]);
			XDDFNumericalDataSource<Number> value = XDDFDataSourcesFactory.fromArray(valueArray, PoiHelper.setDataSheetRange(chart, lastRow, i + 1), i + 1);
			XDDFChartData target = mainData;
			// Only line-and-column charts send series typed "line" to a separate line group. The
			// first such series creates a hidden bottom category axis and a right value axis
			// crossing at the maximum; later ones reuse them.
			if (isLineColumnar(moduleType) && "line".equals(seriesItem.getString("type"))) {
				if (lineData == null) {
					XDDFCategoryAxis lineCategoryAxis = chart.createCategoryAxis(AxisPosition.BOTTOM);
					lineCategoryAxis.setVisible(false);
					rightAxis = chart.createValueAxis(AxisPosition.RIGHT);
					rightAxis.setCrosses(AxisCrosses.MAX);
					lineCategoryAxis.crossAxis(rightAxis);
					rightAxis.crossAxis(lineCategoryAxis);
					lineData = chart.createData(ChartTypes.LINE, lineCategoryAxis, rightAxis);
				}
				target = lineData;
				// Only the sizes of the two index lists are used later. Series are added to each
				// group in order, so the k-th series of a group is serArray(k) in that group.
				lineIndexes.add(i);
			} else {
				mainIndexes.add(i);
			}
			XDDFChartData.Series series = target.addSeries(category, value);
			PoiHelper.setSeriesTitle(chart, series, seriesItem.getString("name") == null ? "" : seriesItem.getString("name"), i + 1);
			// Colors are chosen by position among all series, not within the group.
			setSeriesColor(series, target, PoiHelper.getCtdoptColor(item, count, i));
		}
		// Grouping depends on the main kind: bars follow the orientation and the stacked flag,
		// areas are always stacked, and lines use standard grouping.
		if (mainData instanceof XDDFBarChartData) {
			XDDFBarChartData barData = (XDDFBarChartData) mainData;
			barData.setBarDirection(isBar ? BarDirection.BAR : BarDirection.COL);
			barData.setBarGrouping(isStacked ? BarGrouping.STACKED : BarGrouping.CLUSTERED);
			// Stacked bars get full overlap so that the segments of one category form a single
			// bar.
			if (isStacked) {
				barData.setOverlap((byte) 100);
			}
		} else if (mainData instanceof XDDFAreaChartData) {
			((XDDFAreaChartData) mainData).setGrouping(Grouping.STACKED);
		} else if (mainData instanceof XDDFLineChartData) {
			((XDDFLineChartData) mainData).setGrouping(Grouping.STANDARD);
		}
		if (lineData != null) {
			((XDDFLineChartData) lineData).setGrouping(Grouping.STANDARD);
		}
		// The main group is plotted first, so a secondary line group ends up as the last line
		// chart in the plot area; setSeriesLabels relies on this.
		chart.plot(mainData);
		if (lineData != null) {
			chart.plot(lineData);
		}
		// Data labels are added after plotting because they are written into the plotted series
		// XML.
		setSeriesLabels(chart, item, mainType, mainIndexes.size(), lineIndexes.size());

		PoiHelper.setXAxisTitleFontSize(categoryAxis, item);
		// The left or bottom value axis reads the "y1" settings, and the right axis, present only
		// for line-and-column charts, reads "y2".
		PoiHelper.setYAxisTitleFontSize(valueAxis, "y1", item);
		PoiHelper.setYAxisMinAndMax(valueAxis, "y1", item);
		if (rightAxis != null) {
			PoiHelper.setYAxisTitleFontSize(rightAxis, "y2", item);
			PoiHelper.setYAxisMinAndMax(rightAxis, "y2", item);
		}
		PoiHelper.setAxisVisible(categoryAxis, valueAxis, rightAxis, item);
		PoiHelper.setAxisFormat(chart, item, null, null);
		PoiHelper.setAxisTextAngle(chart, item);
		PoiHelper.setGridLine(chart, item);
	}

	private static void setSeriesColor(XDDFChartData.Series series, XDDFChartData chartData, STHexColorRGB color) {
		XDDFSolidFillProperties fill = new XDDFSolidFillProperties(XDDFColor.from(color.getByteArrayValue()));
		XDDFShapeProperties properties = new XDDFShapeProperties();
		// Line series are colored through their stroke and drawn unsmoothed, while bars and areas
		// are colored through their fill. The cast holds because a line group only holds line
		// series.
		if (chartData instanceof XDDFLineChartData) {
			XDDFLineProperties line = new XDDFLineProperties();
			line.setFillProperties(fill);
			properties.setLineProperties(line);
			((XDDFLineChartData.Series) series).setSmooth(false);
		} else {
			properties.setFillProperties(fill);
		}
		series.setShapeProperties(properties);
	}

	/**
	 * 主图系列用"y1"的数据标签设置,柱线图的折线系列用"y2"
	 */
	private static void setSeriesLabels(XWPFChart chart, JSONObject item, ChartTypes mainType, int mainCount, int lineCount) {
		CTPlotArea plotArea = chart.getCTChart().getPlotArea();
		JSONObject y1Format = CalculateHelper.getDataFormart(item, "dataFormat", "y1");
		for (int i = 0; i < mainCount; i++) {
			CTDLbls dLbls;
			// The main group is chart index 0 of its kind, and mainCount is the number of series
			// added to it.
			if (mainType == ChartTypes.LINE) {
				dLbls = plotArea.getLineChartArray(0).getSerArray(i).addNewDLbls();
			} else if (mainType == ChartTypes.AREA) {
				dLbls = plotArea.getAreaChartArray(0).getSerArray(i).addNewDLbls();
			} else {
				dLbls = plotArea.getBarChartArray(0).getSerArray(i).addNewDLbls();
			}
			PoiHelper.setFormatCode(dLbls, y1Format);
			PoiHelper.setDataFormatDLbls(dLbls, item, "y1", false);
		}
		if (lineCount > 0) {
			JSONObject y2Format = CalculateHelper.getDataFormart(item, "dataFormat", "y2");
			for (int i = 0; i < lineCount; i++) {
				// Secondary line series are in the last line chart group. A line-and-column chart
				// has its bars at bar index 0 and its only line group at line index 0.
				CTDLbls dLbls = plotArea.getLineChartArray(plotArea.sizeOfLineChartArray() - 1).getSerArray(i).addNewDLbls();
				PoiHelper.setFormatCode(dLbls, y2Format);
				PoiHelper.setDataFormatDLbls(dLbls, item, "y2", false);
			}
		}
	}
}
