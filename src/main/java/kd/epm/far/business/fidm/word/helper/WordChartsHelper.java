/*
 * Links charts in a Word document to component ids. The module id is stored in the docPr descr of
 * the drawing that shows a chart. Reading starts from a drawing, finds the chart relationship id
 * in its graphic data and resolves that id against the part holding the run. getModuleEnum maps
 * the chart's plot area to a chart type. getModuleIdFromChart walks the owning part's DOM back
 * from a chart to its drawing's descr, and the writeDescr methods store that id in the first
 * place.
 */
package kd.epm.far.business.fidm.word.helper;

import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.ModuleEnum;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.xwpf.usermodel.XWPFChart;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTBarChart;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTPlotArea;
import org.openxmlformats.schemas.drawingml.x2006.chart.STBarDir;
import org.openxmlformats.schemas.drawingml.x2006.chart.STBarGrouping;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTAnchor;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTInline;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDrawing;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 文档中的图表:由drawing找到图表,组件ID写在drawing的描述(docPr descr)里
 */
public class WordChartsHelper {
	/**
	 * Used to recognise the chart element and read its relationship id attribute by namespace
	 * rather than by prefix.
	 */
	private static final String ChartNamespace = "http://schemas.openxmlformats.org/drawingml/2006/chart";
	private static final String RelationNamespace = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";

	public static String getRidByDrawingInline(CTDrawing drawing) {
		// Only the first inline of the drawing is inspected; any chart in a later inline is not
		// found.
		if (drawing == null || drawing.sizeOfInlineArray() == 0 || drawing.getInlineArray(0).getGraphic() == null) {
			return null;
		}
		return getChartRid(drawing.getInlineArray(0).getGraphic().getGraphicData());
	}

	public static String getRidByDrawingAnchor(CTDrawing drawing) {
		// Same as the inline case, but for floating drawings, again looking only at the first
		// anchor.
		if (drawing == null || drawing.sizeOfAnchorArray() == 0 || drawing.getAnchorArray(0).getGraphic() == null) {
			return null;
		}
		return getChartRid(drawing.getAnchorArray(0).getGraphic().getGraphicData());
	}

	private static String getChartRid(XmlObject graphicData) {
		if (graphicData == null) {
			return null;
		}
		// Only direct children of graphicData are scanned, and the first chart element decides the
		// result; an empty id gives null.
		for (Node child = graphicData.getDomNode().getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && ChartNamespace.equals(child.getNamespaceURI()) && "chart".equals(child.getLocalName())) {
				String rid = ((Element) child).getAttributeNS(RelationNamespace, "id");
				return StringUtils.isEmpty(rid) ? null : rid;
			}
		}
		return null;
	}

	/**
	 * 按关系ID在run所在部件(正文或页眉页脚)中找图表
	 */
	public static XWPFChart findChart(XWPFRun run, String rid) {
		if (run == null || StringUtils.isEmpty(rid)) {
			return null;
		}
		// Relationship ids are per part, so resolving through the run's own part finds charts in
		// headers and footers as well as in the body.
		POIXMLDocumentPart part = run.getParent().getPart().getRelationById(rid);
		// A relation that exists but is not a chart, such as an image, gives null.
		return part instanceof XWPFChart ? (XWPFChart) part : null;
	}

	public static ModuleEnum getModuleEnum(XWPFChart chart) {
		if (chart == null || chart.getCTChart() == null || chart.getCTChart().getPlotArea() == null) {
			return null;
		}
		CTPlotArea plotArea = chart.getCTChart().getPlotArea();
		// Order decides mixed plot areas: pie wins over everything, then doughnut, then bar, so a
		// pie-plus-bar area reports PIE.
		if (plotArea.sizeOfPieChartArray() > 0) {
			return ModuleEnum.PIE;
		}
		if (plotArea.sizeOfDoughnutChartArray() > 0) {
			return ModuleEnum.DOUGHNUT;
		}
		boolean hasLine = plotArea.sizeOfLineChartArray() > 0;
		if (plotArea.sizeOfBarChartArray() > 0) {
			CTBarChart barChart = plotArea.getBarChartArray(0);
			// A missing grouping counts as clustered. Any other grouping value, stacked, percent
			// stacked or standard, counts as stacked. Only the first bar chart is examined.
			boolean stacked = barChart.getGrouping() != null && barChart.getGrouping().getVal() != STBarGrouping.CLUSTERED;
			if (hasLine) {
				// A bar plus line combination is reported as a line-column combo whatever the bar
				// direction.
				return stacked ? ModuleEnum.LINE_STACKED_COLUMNAR : ModuleEnum.LINE_CLUSTERED_COLUMNAR;
			}
			// A missing direction counts as columns; only an explicit bar direction gives the
			// horizontal bar types.
			boolean isBar = barChart.getBarDir() != null && barChart.getBarDir().getVal() == STBarDir.BAR;
			if (isBar) {
				return stacked ? ModuleEnum.STACKED_BAR : ModuleEnum.CLUSTERED_BAR;
			}
			return stacked ? ModuleEnum.STACKED_COLUMNAR : ModuleEnum.CLUSTERED_COLUMNAR;
		}
		if (hasLine) {
			return ModuleEnum.LINE;
		}
		if (plotArea.sizeOfAreaChartArray() > 0) {
			return ModuleEnum.AREA;
		}
		// Plot areas holding only other kinds, such as scatter or radar, give null.
		return null;
	}

	/**
	 * 找到引用该图表的drawing,返回其描述;找不到时返回null
	 */
	public static String getModuleIdFromChart(XWPFChart chart) {
		if (chart == null || chart.getParent() == null) {
			return null;
		}
		POIXMLDocumentPart parent = chart.getParent();
		// The chart's relation id in its parent is what the drawing's chart element carries, so
		// this id links the two.
		String rid = parent.getRelationId(chart);
		Node root = null;
		if (parent instanceof XWPFDocument) {
			root = ((XWPFDocument) parent).getDocument().getDomNode();
		} else if (parent instanceof XWPFHeaderFooter) {
			root = ((XWPFHeaderFooter) parent)._getHdrFtr().getDomNode();
		}
		// Parents other than the body or a header or footer are not searched.
		if (root == null || StringUtils.isEmpty(rid)) {
			return null;
		}
		return findDescr(root, rid);
	}

	/**
	 * Depth-first search from node for the inline or anchor whose graphic points at rid; the first
	 * match in document order wins.
	 */
	private static String findDescr(Node node, String rid) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (!(child instanceof Element)) {
				continue;
			}
			if ("inline".equals(child.getLocalName()) || "anchor".equals(child.getLocalName())) {
				String descr = null;
				boolean isChart = false;
				for (Node item = child.getFirstChild(); item != null; item = item.getNextSibling()) {
					if (!(item instanceof Element)) {
						continue;
					}
					if ("docPr".equals(item.getLocalName())) {
						// getAttribute gives "" when descr is absent, so a matched drawing without
						// a description returns "" rather than null, and the search stops there.
						descr = ((Element) item).getAttribute("descr");
					} else if ("graphic".equals(item.getLocalName())) {
						isChart = containsChartRid(item, rid);
					}
				}
				if (isChart) {
					return descr;
				}
				// Inline and anchor elements that show another chart are not searched further,
				// since a drawing does not nest another drawing.
				continue;
			}
			String descr = findDescr(child, rid);
			if (descr != null) {
				return descr;
			}
		}
		return null;
	}

	private static boolean containsChartRid(Node node, String rid) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (!(child instanceof Element)) {
				continue;
			}
			// The first chart element reached decides the result: a different id returns false
			// without looking for further chart elements under this node.
			if (ChartNamespace.equals(child.getNamespaceURI()) && "chart".equals(child.getLocalName())) {
				return rid.equals(((Element) child).getAttributeNS(RelationNamespace, "id"));
			}
			if (containsChartRid(child, rid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every inline of the drawing gets the same id, not just the first one that
	 * getRidByDrawingInline reads. Inlines without docPr are skipped silently.
	 */
	public static void writeDescrtoDrawingInline(CTDrawing drawing, String moduleId) {
		for (CTInline inline : drawing.getInlineArray()) {
			if (inline.getDocPr() != null) {
				inline.getDocPr().setDescr(moduleId);
			}
		}
	}

	/**
	 * Anchor counterpart of the inline writer. getModuleIdFromChart later reads this descr back to
	 * map a chart to its component.
	 */
	public static void writeDescrtoDrawingAnchor(CTDrawing drawing, String moduleId) {
		for (CTAnchor anchor : drawing.getAnchorArray()) {
			if (anchor.getDocPr() != null) {
				anchor.getDocPr().setDescr(moduleId);
			}
		}
	}
}
