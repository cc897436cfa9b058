/*
 * Rewrites saved chapter HTML so that text matching an expression key shows that expression's
 * evaluated result. getHtmlNode loads a chapter's saved result and lets
 * WordTableExpressionHelper.reset refresh each table through the refreshHtml callback,
 * re-serializing only when a cell changed. resetHtmlData parses the body with Jsoup and sends each
 * top-level child to updateTable or updateParagraph, which both use the recursive updateNode to
 * replace matching nodes. List-typed results inside tables are collected during the scan and
 * expanded afterwards by updateFloatTable into filled cells, appended columns and cloned rows.
 * getHtmlData picks the content root from a stored Word DTO, or else converts the HTML.
 */
package kd.epm.far.business.fidm.web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.expression.base.ExpressionResultTypeEnum;
import kd.epm.far.business.common.expression.base.ExpressionUtils;
import kd.epm.far.business.common.expression.calculate.ds.ExpressionDSTextHelper;
import kd.epm.far.business.common.expression.dto.ExpressionResult;
import kd.epm.far.business.common.expression.dto.eval.ExpressionDSEval;
import kd.epm.far.business.fidm.design.dto.PreviewInput;
import kd.epm.far.business.fidm.html.HtmlConvert;
import kd.epm.far.business.fidm.html.helper.HtmlSpecilCharHelper;
import kd.epm.far.business.fidm.html.helper.HtmlTableHelper;
import kd.epm.far.business.fidm.html.helper.HtmlTextHelper;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordDto;
import kd.epm.far.business.fidm.word.dto.WordRootNode;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.dto.expression.CellDataFill;
import kd.epm.far.business.fidm.word.helper.WordRootHelper;
import kd.epm.far.business.fidm.word.helper.WordTableExpressionHelper;
import kd.epm.far.business.fidm.wordData.WordDataHelper;
import kd.epm.far.business.fidm.wordData.WordDataSaveUtil;
import kd.epm.far.business.fidm.wordData.dto.ChapterDeginSaveResult;
import kd.epm.far.common.common.Tuple;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class WebPluginExpressionHelper {
	protected static final WatchLogger logger = BcmLogFactory.getWatchLogInstance(WebPluginExpressionHelper.class);
	
	/**
	 * Returns null for null input; otherwise loads the saved chapter for the input's chapter id
	 * and document url. The HTML string is replaced only when at least one table reported a
	 * change, so untouched chapters keep their original HTML.
	 */
	public static ChapterDeginSaveResult getHtmlNode(PreviewInput previewInput) {
		if(previewInput == null)
			return null;
    	ChapterDeginSaveResult sourceHtmlNode = WordDataHelper.getChapterDeginSaveResult(previewInput.getChapterId(), previewInput.getDocUrl(), previewInput.getDocUrlIsTempFile());
    	
    	boolean htmlChange = false;
    	Tuple<List<WordTableNode>, Element, String> tableInfo = HtmlTableHelper.getTableNodes(sourceHtmlNode.getHtml());
    	List<WordTableNode> tableNodes = tableInfo.p1;
    	for(WordTableNode tableNode : tableNodes) {
    		// The lambda hands each table's cell fill map to refreshHtml, which writes the changed
    		// cells into their elements.
    		WordTableExpressionHelper.IOperation operation = cellDataFillMap->refreshHtml(cellDataFillMap);
    		boolean isChange = WordTableExpressionHelper.reset(tableNode, operation);
    		if(isChange)
    			htmlChange = true;
    	}
    	
    	if(htmlChange) {
    		// Serializes tableInfo.p2, the element returned together with the table nodes, and
    		// wraps it back into an HTML body.
    		sourceHtmlNode.setHtml(HtmlSpecilCharHelper.convertToHtmlBody(tableInfo.p2.html()));
    	}
    	
    	return sourceHtmlNode;
	}
	
	/**
	 * Writes the display text of each changed cell's data source into the Element held in the
	 * cell's user flag; cells whose flag is not an Element are skipped. Returns true if at least
	 * one cell was written.
	 */
	private static boolean refreshHtml(Map<String, CellDataFill> cellDataFillMap) {
		boolean isChange = false;
    	for (Map.Entry<String, CellDataFill> entry : cellDataFillMap.entrySet()) { 
    		CellDataFill cellDataFill = entry.getValue();
    		if(cellDataFill.isChange() && cellDataFill.getCell().getUserFlag() instanceof Element) {
    			HtmlTextHelper.setText((Element)cellDataFill.getCell().getUserFlag(), ExpressionDSTextHelper.getText(cellDataFill.getDs()));
    			isChange = true;
    		}
    	}
    	return isChange;
	}
	
	/**
	 * Uses the Content root of the stored Word DTO when the saved result is a Word node with root
	 * nodes. Otherwise, or when no Content root is found, it converts the saved HTML into a root
	 * of the Content type.
	 */
	public static WordRootNode getHtmlData(ChapterDeginSaveResult sourceHtmlNode) {
    	WordRootNode contentRoot = null;
    	if(sourceHtmlNode.isWordNode()) {
    		WordDto wordDto = WordDataSaveUtil.stringToWordDto(sourceHtmlNode.getWordDto());
    		if (wordDto.getRootNodes() != null && wordDto.getRootNodes().size() > 0) 
        		contentRoot = WordRootHelper.find(wordDto.getRootNodes(), WordConstants.WordContentType.Content);
    	}
    	if(contentRoot == null) {
    		HtmlConvert convert = new HtmlConvert();
    		contentRoot = convert.fromHtml(sourceHtmlNode.getHtml(), WordConstants.WordContentType.Content.getType());
    	}
    	return contentRoot;
	}
	
	/**
	 * Returns a new result with the rewritten body and the source's header and footer HTML. It
	 * returns null when the source is null, the map is null or empty, or the body HTML is empty.
	 * Business exceptions pass through unchanged; any other failure is logged and rethrown as a
	 * business exception with a localized message.
	 */
	public static ChapterDeginSaveResult  resetHtmlData(ChapterDeginSaveResult sourceHtmlNode, Map<String, ExpressionResult> expressionMap) {
		if(sourceHtmlNode != null && expressionMap != null && !expressionMap.isEmpty()) {
			String html = sourceHtmlNode.getHtml();
	    	if(StringUtils.isEmpty(sourceHtmlNode.getHtml()))
	    		return null;
			try {
				html = HtmlSpecilCharHelper.convertToHtmlTextByEmptyChar(html);
				Document doc =  Jsoup.parse(html);
				Element body = doc.body();
				// tables and paragraphs are updated separately
		    	for (Element element: body.children()) {
		    		String tagName = element.tagName().toLowerCase();
		    		// Only direct children of body are dispatched, so a table nested inside
		    		// another element goes through updateParagraph and never gets list expansion.
		    		if("table".equals(tagName)) {
		    			updateTable(element, expressionMap);
		    		}else {
		    			updateParagraph(element, expressionMap);
		    		}
		    	}
			    String newHtml = HtmlSpecilCharHelper.convertToHtmlBody(body.html());
	
		    	return new ChapterDeginSaveResult(newHtml, sourceHtmlNode.getHeadHtml(), sourceHtmlNode.getFootHtml());
			}catch(KDBizException kdBizException) {
				throw kdBizException;
			}catch(Exception ex) {
				String message = ResManager.loadKDString("\u91cd\u7f6e\u5728\u7ebf\u6570\u636e\u4e2d\u7684\u8868\u8fbe\u5f0f\u7ed3\u679c\u5931\u8d25\uff0c\u8be6\u60c5\u8bf7\u67e5\u770b\u65e5\u5fd7\u3002",
						"WpsPluginExpressionHelper_2", "epm-far-business", new Object[0]);
				logger.error(message, ex);
				throw new KDBizException(message);
			}
		}else {
			return null;
		}
	}

    /**
     * Treats the whole element as one cell with a null row and indexes of -1. It gets its own
     * float list that is never expanded, so list results found here are recorded but not written.
     * The element's full text being a valid expression key sets the flag that makes updateNode
     * ignore invalid results on inner nodes.
     */
    private static void updateParagraph(Element element, Map<String, ExpressionResult> expressionMap) {
	    boolean isParagraphValiad = false;
    	FloatCellDataCommon common = new FloatCellDataCommon();
    	common.row = null;
    	common.rowIndex = -1; 
    	common.cell = element;
    	common.cellIndex = -1; 
    	common.floatCellDataList = new ArrayList<>(10);
    	common.expressionMap = expressionMap;
	    ExpressionResult parentResult = expressionMap.get(element.text());
	    if(parentResult != null && parentResult.isValiad()) {
	    	isParagraphValiad = true;
	    }
	    updateNode(common, element, isParagraphValiad);
    }
    
    /**
     * Only the first direct tbody child is handled; a table without one is left unchanged. All
     * cells share one float list, so list results are expanded only after the whole table has been
     * scanned with its original cell indexes.
     */
    private static void updateTable(Element element, Map<String, ExpressionResult> expressionMap) {
    	Element tbody=element.children().stream().filter(m -> "tbody".equalsIgnoreCase(m.tagName())).findFirst().orElse(null);
    	if(tbody == null)
    		return;
    	
    	Elements rowsList = tbody.getElementsByTag("tr");
    	List<FloatCellData> floatCellDataList = new ArrayList<>(10);
        for (int i = 0; i < rowsList.size(); i++) {
            Element rowElement = rowsList.get(i);
        	for(int j = 0; j < rowElement.children().size(); j++) {
        		Element cellElement = rowElement.children().get(j);
        	    FloatCellDataCommon common = new FloatCellDataCommon();
        	    common.row = rowElement;
        	    common.rowIndex = i; 
        	    common.cell = cellElement;
        	    common.cellIndex = j; 
        	    common.floatCellDataList = floatCellDataList;
        	    common.expressionMap = expressionMap;
	    		boolean isCellValiad = false;
        	    // The cell's full text is looked up as an exact key, and a valid result sets the
        	    // cell flag passed down to updateNode.
        	    ExpressionResult parentResult = expressionMap.get(cellElement.text());
        	    if(parentResult != null && parentResult.isValiad()) {
        	    	isCellValiad = true;
        	    }
        		updateNode(common, cellElement, isCellValiad);
        	}
        }
        updateFloatTable(tbody, floatCellDataList);
    }

	// Children are tried first; a node is only replaced when none of its descendants matched an expression.
	private static boolean updateNode(FloatCellDataCommon common, Node parent, boolean isCellValiad) {
		boolean isSuccess = false;
	    Map<String, ExpressionResult> expressionMap = common.expressionMap;
	    for(Node node : parent.childNodes()) {
	    	if(updateNode(common, node, isCellValiad)) {
	    		isSuccess = true;
	    	}
	    }
	    
	    if(!isSuccess) {
	    	// A node matches only when its whole text equals a key in the expression map.
	    	String content = HtmlTextHelper.getText(parent);
	    	ExpressionResult expressionResult = expressionMap.get(content);
	    	// A result is used when it is valid, or when the enclosing cell's own text was not a
	    	// valid expression. Inside a cell whose whole text matched validly, invalid matches on
	    	// inner nodes are therefore left as they are.
	    	if(expressionResult != null && (expressionResult.isValiad() || !isCellValiad)) {
	    		ExpressionDSEval floatDs = ExpressionUtils.getFloatDs(expressionResult.getRoot());
	    		// A list-typed result is not written here. Its node and cell position are recorded
	    		// so updateFloatTable can add rows and columns after the scan. Any other result
	    		// replaces the node's text directly.
	    		if(floatDs != null && ExpressionResultTypeEnum.List.getType().equalsIgnoreCase(floatDs.getResultType())) {
	    			FloatCellData floatCellData = new FloatCellData();
	    			floatCellData.row = common.row;
	    			floatCellData.rowIndex = common.rowIndex;
	    			floatCellData.cell = common.cell;
	    			floatCellData.cellIndex = common.cellIndex;
	    			floatCellData.run = parent;
	    			floatCellData.expressionResult = expressionResult;
	    			floatCellData.floatDS= floatDs;
	    			common.floatCellDataList.add(floatCellData);
	    		}else {
	    			HtmlTextHelper.setText(parent, expressionResult.getResult());
	    		}
	    		isSuccess = true;
	    	}
	    }
	    return isSuccess;
	}
	
	private static void updateFloatTable(Element tbody, List<FloatCellData> floatCellDataList) {
		// Width of the widest row in direct cells, used by isMergeRow to spot rows shortened by a
		// vertical merge.
		int rowCellMaxCount = getMaxColumns(tbody);
		String tips = "";
    	for (FloatCellData floatCell : floatCellDataList) {
    		List<Map<String, Object>> cellDatas = floatCell.floatDS.getListResult();
            int rowCount = cellDatas.size();
            // Example: cellIndex 1 with list rows of 3 values gives cloumnCount 4. On a 3-cell
            // row, one column is appended to every row. Row 0 fills cells 1 to 3, and each further
            // list row becomes a cloned row below.
            int cloumnCount = cellDatas.size() > 0 ? cellDatas.get(0).size() : 0;
            cloumnCount = floatCell.cellIndex + cloumnCount;
            // Merged rows are skipped, and their placeholder is replaced with a message, even
            // before the empty-data check.
            if (isMergeRow(floatCell, rowCellMaxCount)) {
                continue;
            }
            if (rowCount <= 0 || cloumnCount <= 0) {
                continue;
            }
            if (cloumnCount > floatCell.row.children().size()) {
                if (isMergeColumn(tbody, floatCell)) {
                    continue;
                }
                // Columns are added to every row, keeping rows the same width. This is refused
                // when any row's last cell spans several columns.
                insertColumn(tbody, cloumnCount - floatCell.row.children().size());
            }
            setCell(floatCell.row, cellDatas.get(0), floatCell.cellIndex);
            if (rowCount > 1) {
                insertRows(tbody, floatCell.row, cellDatas, floatCell.cellIndex);
            }
    	}
	}
	
	/**
	 * Appends copies of each row's last cell, so new cells take over its formatting and text until
	 * setCell overwrites them.
	 */
	private static void insertColumn(Element tbody, int insertColumnCount) {
        Elements rowsList = tbody.getElementsByTag("tr");
        for (int i = 0; i < rowsList.size(); i++) {
            Element rowElement = rowsList.get(i);
            Element lastCellElement = rowElement.children().get(rowElement.children().size() - 1);
            for (int inc = 0; inc < insertColumnCount; inc++) {
            	Element newCopyCell = lastCellElement.clone();
            	rowElement.appendChild(newCopyCell);
            }
        }
	}
	
    /**
     * Returns true if any row's last cell has a colspan above 1. In that case it writes "#"
     * followed by a localized message into the matched node instead of expanding.
     */
    private static boolean isMergeColumn(Element tbody, FloatCellData floatCell) {
    	boolean isMerge = false;
        Elements rowsList = tbody.getElementsByTag("tr");
        for (int i = 0; i < rowsList.size(); i++) {
            Element rowElement = rowsList.get(i);
            Element lastCellElement = rowElement.children().get(rowElement.children().size() - 1);
            int columnspan = TypeUtils.convertValueToInt(lastCellElement.attr("colspan"));
            if(columnspan > 1) {
            	isMerge = true;
            }
        }
        if (isMerge) {
            String tips = ResManager.loadKDString("\u6700\u540e\u4e00\u5217\u5b58\u5728\u5408\u5e76\u5355\u5143\u683c\uff0c\u4e0d\u652f\u6301\u6d6e\u52a8\u7ed1\u5b9a\u516c\u5f0f\u6269\u5145\u5217\u3002",
                    "ExpressionDSHelper_17", "epm-far-business", new Object[0]);
            if(floatCell.run instanceof Element) {
            	((Element)floatCell.run).text("#" + tips);
            }
            if(floatCell.run instanceof TextNode) {
            	((TextNode)floatCell.run).text("#" + tips);
            }
        }
    	return isMerge;
    }
    
    /**
     * A row counts as merged when it has fewer cells than the widest row, as happens when a cell
     * above spans into it. The message is written into the matched node with a "#" prefix.
     */
    private static boolean isMergeRow(FloatCellData floatCell, int rowCellMaxCount) {
    	boolean isMerge = false;
        if (floatCell.row.children().size() < rowCellMaxCount) {
        	isMerge = true;
        } else {
            // any cell spanning several rows counts as a merged row
            for (int j = 0; j < floatCell.row.children().size(); j++) {
            	Element cellElement = floatCell.row.children().get(j);
            	int rowSpan = TypeUtils.convertValueToInt(cellElement.attr("rowspan"));
                if(rowSpan > 1) {
                	isMerge = true;
                }
            }
        }

        if (isMerge) {
            String tips = ResManager.loadKDString("\u5f53\u524d\u884c\u5b58\u5728\u5408\u5e76\u5355\u5143\u683c\uff0c\u4e0d\u652f\u6301\u6d6e\u52a8\u7ed1\u5b9a\u516c\u5f0f\u3002",
                    "ExpressionDSHelper_16", "epm-far-business", new Object[0]);
            if(floatCell.run instanceof Element) {
            	((Element)floatCell.run).text("#" + tips);
            }
            if(floatCell.run instanceof TextNode) {
            	((TextNode)floatCell.run).text("#" + tips);
            }
        }
    	return isMerge;
    }
	
	/**
	 * Writes values in the map's iteration order into consecutive cells starting at cellIndex,
	 * with a negative index clamped to 0. Values beyond the row's last cell are dropped, and nulls
	 * become empty strings. Text goes into the first span, else the first p, else the cell itself.
	 */
	private static void setCell(Element rowElement, Map<String, Object> cellData, int cellIndex) {
		if(cellIndex < 0)
			cellIndex = 0;
		int cloumnCount = cellData.size();
		if (cloumnCount == 0) {
			return;
		}
		List<String> runData = new ArrayList<>(cellData.size());
		for (Map.Entry<String, Object> item : cellData.entrySet()) {
			runData.add(item.getValue() == null ? "" : item.getValue().toString());
		}
		for(int j = cellIndex; j< cellIndex + cloumnCount; j++) {
			if(rowElement.children().size() > j) {
				Element cellElement = rowElement.children().get(j);
				if(cellElement != null) {
					String val = runData.get(j - cellIndex) == null ? "" : runData.get(j - cellIndex);
					Elements spans = cellElement.getElementsByTag("span");
					Elements ps = cellElement.getElementsByTag("p");
					if(spans.size() > 0) {
						spans.get(0).text(val);
					}else if(ps.size() > 0) {
						ps.get(0).text(val);
					}else {
						cellElement.text(val);							
					}
				}
			}
		}
	}
	
	/**
	 * Clones the source row once for each list row after the first; for example, 3 list rows give
	 * 2 clones. setCell has already filled the source row, so cells left of cellIndex carry over
	 * the source row's content into every clone.
	 */
	private static void insertRows(Element tbody, Element row, List<Map<String, Object>> cellDatas, int cellIndex) {
		int insertRowCount = cellDatas.size() - 1;
		List<Element> rows = new ArrayList<>(insertRowCount);
		for(int i = 0; i< insertRowCount; i++) {
			Element newCopyRow = row.clone();
			setCell(newCopyRow, cellDatas.get(i + 1), cellIndex);
			rows.add(newCopyRow);
		}
		// indexOf over childNodes counts text nodes the same way insertChildren does. A row that
		// is not a direct child of tbody gives -1, and nothing is inserted.
		int index = tbody.childNodes().indexOf(row);
		if(index >= 0) {
			// new rows go directly after the source row
			tbody.insertChildren(index + 1, rows);
		}
	}
	
    /**
     * Counts direct child cells per row, ignoring colspan values.
     */
    private static int getMaxColumns(Element tbody) {
        Elements rowsList = tbody.getElementsByTag("tr");
        int cellCount = 0;
        for (int i = 0; i < rowsList.size(); i++) {
        	Element rowElement = rowsList.get(i);
        	if(rowElement.children().size() > cellCount) {
        		cellCount = rowElement.children().size();
        	}
        }
        return cellCount;
    }
	
	
	/**
	 * Position context shared while walking one cell's nodes; floatCellDataList is where
	 * updateNode records list-typed results.
	 */
	private static class FloatCellDataCommon{
		public Element row;
		public int rowIndex;
		public Element cell;
		public int cellIndex;
		public List<FloatCellData> floatCellDataList;
		public Map<String, ExpressionResult> expressionMap;
	}
	
	/**
	 * One deferred list binding: run is the node whose text matched, which also receives any merge
	 * message, and floatDS supplies the list rows.
	 */
	private static class FloatCellData{
		public Element row;
		public int rowIndex;
		public Element cell;
		public int cellIndex;
		public Node run;
		public ExpressionResult expressionResult;
		public ExpressionDSEval floatDS;		
	}
}
