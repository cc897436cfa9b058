/*
 * Converts a Word (.docx) stream into a tree of WordRootNode objects, one root each for the
 * default header, the default footer and the body, in that order. Each root holds paragraph and
 * table nodes, and each run becomes a text node carrying its style, images, charts, page breaks,
 * field instruction text and bookmark keys. Instance state is shared across calls: bookmarkLimits
 * filters which bookmarks are recorded, numStrMap keeps numbered-list ids stable per abstract
 * numbering, and node2CommentMap lets tables and runs pick up comment ids. fromWord builds that
 * comment map before converting the body; getDatafromWord does not build it but keeps live table
 * cells on the nodes instead.
 */
package kd.epm.far.business.fidm.word;

import com.alibaba.fastjson.JSONObject;
import com.deepoove.poi.xwpf.NiceXWPFDocument;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordImageNode;
import kd.epm.far.business.fidm.word.dto.WordModuleNode;
import kd.epm.far.business.fidm.word.dto.WordNode;
import kd.epm.far.business.fidm.word.dto.WordPageBreakNode;
import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordRootNode;
import kd.epm.far.business.fidm.word.dto.WordTableCellNode;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.dto.WordTableRowNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;
import kd.epm.far.business.fidm.word.dto.comment.CommentNode;
import kd.epm.far.business.fidm.word.dto.comment.WordComment;
import kd.epm.far.business.fidm.word.extend.WordTableNodeExHelper;
import kd.epm.far.business.fidm.word.helper.ColorStyleHelper;
import kd.epm.far.business.fidm.word.helper.WordBookmarkHelper;
import kd.epm.far.business.fidm.word.helper.WordCommentHelper;
import kd.epm.far.business.fidm.word.helper.WordModuleNodeHelper;
import kd.epm.far.business.fidm.word.helper.WordNodeJsonHelper;
import kd.epm.far.business.fidm.word.helper.WordTableHelper;
import kd.epm.far.business.fidm.word.poi.VarPoi;
import kd.epm.far.common.common.Tuple;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.GlobalIdUtil;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.TableWidthType;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFAbstractNum;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFNum;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STVerticalAlignRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTShd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBrType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STVerticalJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTShdImpl;
import org.w3c.dom.Node;

public class WordToWordNodeConvert {

	private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(WordToWordNodeConvert.class);

	/**
	 * Bookmark names that createBookmarks may record; an empty list means any named bookmark is
	 * accepted.
	 */
	private List<String> bookmarkLimits = new ArrayList<>(2);

	/**
	 * Abstract numbering id to the generated "ol-" id. It is never cleared, so every paragraph
	 * converted by this instance that uses the same abstract list gets the same id.
	 */
	private Map<BigInteger, String> numStrMap = new LinkedHashMap<>(2);
	
	/**
	 * DOM node to the comments anchored on it, read when building table and text nodes. It starts
	 * empty and is replaced only by fromWord.
	 */
	private Map<Node, List<CommentNode>> node2CommentMap = new HashMap<>(2);

	/**
	 * 需要复制的key值
	 * @param itemList 
	 */
	public WordToWordNodeConvert(List<JSONObject> itemList) {
		// One key per item via WordBookmarkHelper; itemList must not be null, and an empty list
		// disables bookmark filtering.
		List<String> bookmarks = new ArrayList<>(itemList.size());
		for (JSONObject item : itemList) {
			bookmarks.add(WordBookmarkHelper.getBookmarkKey(item));
		}
		bookmarkLimits = bookmarks;
	}

	/**
	 * 从word模板获取内容
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public Tuple<List<WordRootNode>, NiceXWPFDocument, String> getDatafromWord(InputStream in) throws IOException {
		// Returns the roots, the open document and a third element that is always null. Cells keep
		// their live XWPFTableCell as a user flag, so the caller can read or change them in the
		// returned document.
		List<WordRootNode> rootNodes = new ArrayList<>(2);
		NiceXWPFDocument newDoc = new NiceXWPFDocument(in);
		// Only the default header and footer are read; other header or footer variants are not
		// converted.
		if(newDoc.getHeaderFooterPolicy() != null) {
			XWPFHeader header = newDoc.getHeaderFooterPolicy().getDefaultHeader();
			if(header != null) {
				WordRootNode headRootNode = createRootNode(WordConstants.WordContentType.Head.getType(), header.getBodyElements(),false);
				if(headRootNode != null) {
					rootNodes.add(headRootNode);
				}
			}
			XWPFFooter footer = newDoc.getHeaderFooterPolicy().getDefaultFooter();
			if(footer != null) {
				WordRootNode footRootNode = createRootNode(WordConstants.WordContentType.Foot.getType(), footer.getBodyElements(),false);
				if(footRootNode != null) {
					rootNodes.add(footRootNode);
				}
			}
		}
		// Comments are attached to the body root, but node2CommentMap is not rebuilt here, so
		// comment ids on tables and runs come from whatever map this instance already holds.
		List<WordComment> comments = WordCommentHelper.getCommentList(newDoc.getComments());
		WordRootNode contentRootNode = createRootNode(WordConstants.WordContentType.Content.getType(), newDoc.getBodyElements(),true);
		if(contentRootNode != null) {
			contentRootNode.setCommentList(comments);
			rootNodes.add(contentRootNode);
		}
		return new Tuple<>(rootNodes,newDoc,null);
	}
	
	/**
	 * 整体编辑坐标映射Root节点
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public List<WordRootNode> fromWord(InputStream in) throws IOException {
		// Same header and footer handling as getDatafromWord, but without keeping cell objects and
		// with the comment map built first.
		List<WordRootNode> rootNodes = new ArrayList<>(2);
		NiceXWPFDocument newDoc = new NiceXWPFDocument(in);
		if(newDoc.getHeaderFooterPolicy() != null) {
			XWPFHeader header = newDoc.getHeaderFooterPolicy().getDefaultHeader();
			if(header != null) {
				WordRootNode headRootNode = createRootNode(WordConstants.WordContentType.Head.getType(), header.getBodyElements(),false);
				if(headRootNode != null) {
					rootNodes.add(headRootNode);
				}
			}
			XWPFFooter footer = newDoc.getHeaderFooterPolicy().getDefaultFooter();
			if(footer != null) {
				WordRootNode footRootNode = createRootNode(WordConstants.WordContentType.Foot.getType(), footer.getBodyElements(),false);
				if(footRootNode != null) {
					rootNodes.add(footRootNode);
				}
			}
		}
		List<WordComment> comments = WordCommentHelper.getCommentList(newDoc.getComments());
		// The map must be built before the body is converted on the next steps, because
		// createTableNode and createTextNode look up comment ids in it. With no comments, the
		// previous map is kept.
		if(comments.size()>0) {
			node2CommentMap = WordCommentHelper.getNodeCommentMap(newDoc);
		}
		WordRootNode contentRootNode = createRootNode(WordConstants.WordContentType.Content.getType(), newDoc.getBodyElements(), false);
		if(contentRootNode != null) {
			contentRootNode.setCommentList(comments);
			rootNodes.add(contentRootNode);
		}
		return rootNodes;
	}
	
	/**
	 * 创建root节点
	 * @param contentType
	 * @param bodyElementList
	 * @param isAddElement 是否将docx中element保留，如抽取单元格中数据。word中内容不保留
	 * @return
	 */
	private WordRootNode createRootNode(int contentType,List<IBodyElement> bodyElementList,boolean isAddElement) {
		// Only paragraphs and tables are converted; any other body element is skipped. One
		// paragraph can expand into several nodes when it contains line breaks. The result is
		// never null.
		WordRootNode root = new WordRootNode(contentType);
		for(IBodyElement bodyElement : bodyElementList) {
			if (bodyElement instanceof XWPFParagraph) {
				XWPFParagraph x = (XWPFParagraph)bodyElement;
				List<WordParagraphNode> paragraphNodes = createParagraphNode(x);
				if(paragraphNodes !=null && paragraphNodes.size()>0) {
					root.getChilds().addAll(paragraphNodes);
				}
			} else if (bodyElement instanceof XWPFTable) {
				XWPFTable table = (XWPFTable)bodyElement;
				WordTableNode tableNode = createTableNode(table,isAddElement);
				if (tableNode != null) {
					root.getChilds().add(tableNode);
				}
			}
		}
		return root;
	}
	
	/**
	 * 创建表格节点
	 * @param table 
	 * @return
	 */
	public WordTableNode createTableNode(XWPFTable table) {
		// Convenience form that does not attach live cell objects.
		return createTableNode(table,false);
	}
	
	/**
	 * 创建WordTableNode 节点
	 * @param table
	 * @param isAddElement
	 * @return
	 */
	public WordTableNode createTableNode(XWPFTable table,boolean isAddElement) {
		// Width starts at zero and is settled after all rows are read, from either the table's
		// percentage width or the widest row.
		WordTableNode tableNode = new WordTableNode();
		tableNode.setWidth(0.00);
		tableNode.setAlignment(WordTableHelper.getTableAlignment(table));
		tableNode.setId(WordTableHelper.getTableBookmark(table));
		tableNode.setCommentIds(WordCommentHelper.getCommentIdsByXWPFTable(node2CommentMap, table));
		// Open vertical merges keyed by the running column index after the cell's span has been
		// added. Example: row 1 has spans 1 then 2 with the second cell restarting a merge, giving
		// key 3; in row 2 a continuing cell after a span-1 cell also reaches key 3 and extends
		// that merge.
		Map<Integer,WordTableCellNode> rowSpanBeginMap = new HashMap<>(2);
		// Once any cell in any row is a percentage width, this stays true for all later rows and
		// for the column list.
		boolean isPercentageLength = false;
		double maxRowWidth = 0.00d;
		for (XWPFTableRow row : table.getRows()) {
			WordTableRowNode rowNode = new WordTableRowNode();
			double rowWidth = 0.00d;
			int columnIndex = 0;
			// Row-level table property exceptions can carry their own borders, which are passed to
			// the cell border helper.
			CTTblBorders rowBorders = null;
			if(row.getCtRow() != null && row.getCtRow().getTblPrEx()!=null) {
				rowBorders = row.getCtRow().getTblPrEx().getTblBorders();
			}
			for (XWPFTableCell cell : row.getTableCells()) {
				WordTableCellNode cellNode = new WordTableCellNode();
				
				// 单元格背景色（字体、底色）
				if(cell.getCTTc() != null 
						&& cell.getCTTc().getTcPr() != null 
						&& cell.getCTTc().getTcPr().getShd() != null) {
					// Cast to the implementation class to read the raw color and fill strings: the
					// shading color becomes the cell font color and the fill becomes the highlight
					// color.
					CTShdImpl shd = (CTShdImpl)cell.getCTTc().getTcPr().getShd();
					if(shd != null && shd.xgetColor() != null) {
						Object color = shd.xgetColor().getStringValue();
						cellNode.setFontColor(ColorStyleHelper.getHexadecimalColor(color));
					}
					if(shd != null && shd.xgetFill() != null) {
						Object hightlightColor = shd.xgetFill().getStringValue();
						cellNode.setHightlightColor(ColorStyleHelper.getHexadecimalColor(hightlightColor));
					}
				}

				// 段落
				for (XWPFParagraph paragraph : cell.getParagraphs()) {
					List<WordParagraphNode> paragraphNodes = createParagraphNode(paragraph);
					if(paragraphNodes !=null && paragraphNodes.size()>0) {
						cellNode.getChilds().addAll(paragraphNodes);
					}
				}
				// 单元格长宽
				if (cell.getCTTc().getTcPr() != null && cell.getCTTc().getTcPr().isSetTcW() && cell.getCTTc().getTcPr().getTcW().getW() != null) {
					// 宽度单独设置
					if (cell.getWidthType() == TableWidthType.PCT) {
						// A percentage width such as 50 becomes the fraction 0.5.
						cellNode.setWidth(cell.getWidthDecimal()/100.0D);
						cellNode.setWidthType(WordConstants.WordWidthType.Percentage.getType());
						isPercentageLength = true;
					} else {
						cellNode.setWidth(cell.getWidth());
						cellNode.setWidthType(WordConstants.WordWidthType.Absolute.getType());
					}
				}
				// 单元格垂直对齐方式
				if (cell.getCTTc().getTcPr() != null && cell.getCTTc().getTcPr().getVAlign() != null && cell.getCTTc().getTcPr().getVAlign().getVal() != null) {
					if (STVerticalJc.BOTTOM.toString().equalsIgnoreCase(cell.getCTTc().getTcPr().getVAlign().getVal().toString())) {
						cellNode.setVerticalAlign(WordConstants.WordTableCellAlignment.BOTTOM.getType());
					} else if (STVerticalJc.TOP.toString().equalsIgnoreCase(cell.getCTTc().getTcPr().getVAlign().getVal().toString())) {
						cellNode.setVerticalAlign(WordConstants.WordTableCellAlignment.TOP.getType());
					} else {
						cellNode.setVerticalAlign(WordConstants.WordTableCellAlignment.MIDDLE.getType());
					}
				}
				// Added before the merge check, so a continuation cell that is dropped below still
				// counts toward the row width.
				rowWidth += cellNode.getWidth();
				if (cell.getCTTc().getTcPr() != null && cell.getCTTc().getTcPr().getGridSpan() != null && cell.getCTTc().getTcPr().getGridSpan().getVal() != null) {
					cellNode.setColumnSpan(cell.getCTTc().getTcPr().getGridSpan().getVal().intValue());
				}
				columnIndex += cellNode.getColumnSpan();
				
				//纵向合并列
				if (cell.getCTTc().getTcPr() != null && cell.getCTTc().getTcPr().getVMerge() != null) {
					if (cell.getCTTc().getTcPr().getVMerge().getVal() == STMerge.RESTART) {
						rowSpanBeginMap.put(columnIndex,cellNode);
					} else {
						WordTableCellNode cellRowSpanNode = rowSpanBeginMap.get(columnIndex);
						if (cellRowSpanNode != null) {
							cellRowSpanNode.setRowSpan(cellRowSpanNode.getRowSpan() + 1);
							continue;
						}
					}
				} else if (rowSpanBeginMap.containsKey(columnIndex)) {
					rowSpanBeginMap.remove(columnIndex);
				}
				cellNode.setBorders(WordTableHelper.createWordCellBorders(cell,rowBorders));
				if(isAddElement) {
					// The live POI cell is kept only when requested, for callers that work on the
					// returned document.
					cellNode.setUserFlag(cell);
				}
				rowNode.getChilds().add(cellNode);
			}
			rowNode.setWidth(rowWidth);
			// Reflects whether any cell up to this row was a percentage, not only this row.
			rowNode.setWidthType(isPercentageLength ? WordConstants.WordWidthType.Percentage.getType() : WordConstants.WordWidthType.Absolute.getType());
			rowNode.setHeight(row.getHeight());
			tableNode.getChilds().add(rowNode);
			if (rowWidth > maxRowWidth) {
				// 最宽一行的宽度
				maxRowWidth = rowWidth;
			}
		}
		// 表格总长度 （合计为绝对值值和百分比值）
		if (table.getWidthType() == TableWidthType.PCT) {
			if (table.getWidthDecimal() > 0) {
				tableNode.setWidth(table.getWidthDecimal()/100.0D);
			} else {
				tableNode.setWidth(0.99d);
			}
			tableNode.setWidthType(WordConstants.WordWidthType.Percentage.getType());
		} else {
			if (maxRowWidth > 0) {
				tableNode.setWidth(maxRowWidth);
			}
			tableNode.setWidthType(WordConstants.WordWidthType.Absolute.getType());
		}

		// 获取表格的网格信息gridCol 宽度定义信息
		tableNode.setColumnList(WordTableHelper.getColumnList(table,isPercentageLength));
		// 表格边距
		WordTableHelper.createTableMargin(tableNode, table);

		return tableNode;
	}
	
	/**
	 * 创建段落
	 * @param paragraph
	 * @return
	 */
	private List<WordParagraphNode> createParagraphNode(XWPFParagraph paragraph){
		// Returns at least one node. A new node begins at each run whose first break is a
		// text-wrapping break.
		List<WordParagraphNode> list = new ArrayList<>(100);
		WordParagraphNode paragraphNode = new WordParagraphNode();
		paragraphNode.setAlignment(paragraph.getAlignment());

		if(StringUtils.isNotEmpty(paragraph.getStyle())) {
			// A numeric style id greater than 1 becomes a title level one lower, e.g. style "3"
			// gives title style 2; "1" and "0" are ignored.
			int h = TypeUtils.convertValueToInt(paragraph.getStyle());
			if(h > 1) {
				paragraphNode.setTitleStyle(h-1);
			}
		}
		//获取word 圆点、序号
		createParagraphNodeForNumId(paragraphNode,paragraph);

		paragraphNode.setLeft(getParagraphLeftChars(paragraph,"Left"));
		paragraphNode.setLeftChars(getParagraphLeftChars(paragraph, "LeftChars"));
		if(paragraph.getCTPPr() !=null && paragraph.getCTPPr().getSpacing() != null && paragraph.getCTPPr().getSpacing().getLine() != null) {
			// Line spacing is divided by 240, so 360 gives 1.5 and 240 gives 1.0.
			paragraphNode.setLineHegiht(TypeUtils.convertValueToDoule(paragraph.getCTPPr().getSpacing().getLine().toString())/240.0d);
		}
		// 段落背景色（无颜色）
		if(paragraph.getCTPPr() != null && paragraph.getCTPPr().getShd() != null) {
			CTShdImpl shd = (CTShdImpl)paragraph.getCTPPr().getShd();
			if(shd != null && shd.xgetColor() != null) {
				Object color = shd.xgetColor().getStringValue();
				paragraphNode.setFontColor(ColorStyleHelper.getHexadecimalColor(color));
			}
			if(shd != null && shd.xgetFill() != null) {
				Object hightlightColor = shd.xgetFill().getStringValue();
				paragraphNode.setHightlightColor(ColorStyleHelper.getHexadecimalColor(hightlightColor));
			}
		}
		// Scratch state for mergeBookMarkKey between runs, holding "key" and "textNodes"; it is
		// reset whenever a new paragraph node starts.
		JSONObject lastBookMark = new JSONObject();
		List<XWPFRun> runs = paragraph.getRuns();
		for(XWPFRun run : runs) {
			boolean needNewParagraph = false;
			// Only the first break of the run is checked; a break with no type or of type
			// textWrapping splits the paragraph, while page breaks do not split and become
			// page-break children instead.
			if(run.getCTR() != null && run.getCTR().getBrArray().length > 0 && (run.getCTR().getBrArray(0).getType() == null || run.getCTR().getBrArray(0).getType() == STBrType.Enum.forString("textWrapping"))) {
				needNewParagraph = true;
			}
			if(needNewParagraph) {
				// Finishes any pending bookmark merge on the node being closed before it is
				// stored.
				mergeBookMarkKey(paragraphNode,null,lastBookMark);
				list.add(paragraphNode);
				lastBookMark = new JSONObject();
				// The new node copies the closed node's paragraph properties but has no children;
				// the run that holds the break goes into the new node.
				WordParagraphNode newParagraphNode = (WordParagraphNode)WordNodeJsonHelper.copy(paragraphNode);
				newParagraphNode.getChilds().clear();
				paragraphNode = newParagraphNode;
			}
			WordTextNode text = createTextNode(run,paragraphNode);
			text.setCommentIds(WordCommentHelper.getCommentIdsByXWPFRun(node2CommentMap, run));
			paragraphNode.getChilds().add(text);
			mergeBookMarkKey(paragraphNode,text,lastBookMark);
		}
		// Flushes the last pending bookmark merge, then stores the final node even if it has no
		// runs.
		mergeBookMarkKey(paragraphNode,null,lastBookMark);
		list.add(paragraphNode);
		return list;
	}

	/**
	 * 段落获取word 圆点、序号
	 * @param paragraphNode
	 * @param paragraph
	 */
	private void createParagraphNodeForNumId(WordParagraphNode paragraphNode, XWPFParagraph paragraph){
		// Any paragraph with a numId is first marked "ul". Each early return leaves that mark, and
		// only a list whose first level text is "%1." is changed to an ordered "ol-" id.
		if (paragraph.getCTPPr() != null && paragraph.getCTPPr().getNumPr() != null && paragraph.getCTPPr().getNumPr().getNumId() != null) {
			//说明是圆点
			paragraphNode.setNumIdStr("ul");

			BigInteger numId = paragraph.getCTPPr().getNumPr().getNumId().getVal();

			if(numId==null) {
				return;
			}

			XWPFNum xwpfNum = null;
			if(paragraph.getDocument().getNumbering()!=null){
				//获取num
				xwpfNum=paragraph.getDocument().getNumbering().getNum(numId);
			}

			if(xwpfNum==null || xwpfNum.getCTNum()==null || xwpfNum.getCTNum().getAbstractNumId()==null){
				return;
			}

			BigInteger abstractNumId =xwpfNum.getCTNum().getAbstractNumId().getVal();

			if(abstractNumId==null){
				return;
			}

			//获取abstractNum
			XWPFAbstractNum abstractNum = paragraph.getDocument().getNumbering().getAbstractNum(abstractNumId);

			if(abstractNum==null){
				return;
			}
			if(abstractNum==null || abstractNum.getCTAbstractNum()==null
					|| abstractNum.getCTAbstractNum().getLvlArray().length==0){
				return;
			}

			//判断序号类型
			if("%1.".equals(abstractNum.getCTAbstractNum().getLvlArray(0).getLvlText().getVal())){
				// Example: two paragraphs whose numIds both point to the same abstract numbering
				// get the same "ol-" id, even if they are far apart in the document.
				if(numStrMap.get(abstractNumId)==null){
					numStrMap.put(abstractNumId,"ol-"+ GlobalIdUtil.genGlobalLongId());
				}
				paragraphNode.setNumIdStr(numStrMap.get(abstractNumId));
			}
		}
	}

	/**
	 * 合并书签Key
	 * @param paragraphNode
	 * @param text
	 * @param lastBookMark
	 */
	private void mergeBookMarkKey(WordParagraphNode paragraphNode,WordTextNode text,JSONObject lastBookMark) {
		// Joins consecutive runs whose last bookmark key is the same into a single text node.
		// Example: runs "12" and "3" both under key K. The first call stores [t1] with key K. The
		// second call appends t2 and returns. The call with text null at the end of the paragraph
		// then writes "123" into t2 and removes t1 from the paragraph.
		final String lastBookMarkKey = lastBookMark.getString("key");
		// Key and list are read before the state is updated, so the merge check below acts on the
		// previous group even after a different run has replaced or cleared it.
		List<WordTextNode> nodes = (List<WordTextNode>)lastBookMark.get("textNodes");
		if(nodes == null) {
			nodes = new ArrayList<>(2);
		}
		if(text != null) {
			// Runs with child nodes such as images, charts or page breaks end the current group
			// instead of joining it.
			if(text.getChilds().size() > 0) {
				// 只处理TEXT 不处理IMG
				lastBookMark.clear();
			} else if(text.getBookMarkKeys().size() > 0) {
				String bookMark = text.getBookMarkKeys().get(text.getBookMarkKeys().size()-1);
				if(bookMark.equalsIgnoreCase(lastBookMarkKey)) {
					nodes.add(text);
					lastBookMark.put("textNodes", nodes);
					lastBookMark.put("key", bookMark);
					return;
				} else {
					List<WordTextNode> newNodes = new ArrayList<>(2);
					newNodes.add(text);
					lastBookMark.put("textNodes", newNodes);
					lastBookMark.put("key", bookMark);
				}
			} else {
				lastBookMark.clear();
			}
		}
		//可合并
		if(!StringUtils.isEmpty(lastBookMarkKey) && nodes.size() > 1) {
			StringBuilder newContent = new StringBuilder();
			for(WordTextNode item : nodes) {
				newContent.append(item.getContent());
			}
			WordTextNode textNode = nodes.get(nodes.size() - 1);
			textNode.setContent(newContent.toString());
			nodes.remove(textNode);
			paragraphNode.getChilds().removeAll(nodes);
		}
	}

	/**
	 * 去段落的左缩进,内容
	 * @param paragraph
	 * @return
	 */
	private int getParagraphLeftChars(XWPFParagraph paragraph, String operType) {
		// "Left" divides the indent by 420 and "LeftChars" divides by 100, both with integer
		// truncation; e.g. Left 1000 gives 2. Zero, negative or absent values give 0.
		if(paragraph.getCTPPr() != null && paragraph.getCTPPr().getInd() != null) {
			BigInteger left;
			CTInd ctInd = paragraph.getCTPPr().getInd();
			if ("Left".equals(operType)) {
				left = (BigInteger)ctInd.getLeft();
				if(left !=null) {
					BigInteger result = left.divide(BigInteger.valueOf(420L));
					return result.intValue() > 0 ? result.intValue() : 0;
				}
			}else {
				left = ctInd.getLeftChars();
				if(left != null) {
					BigInteger result = left.divide(BigInteger.valueOf(100L));
					return result.intValue() > 0 ? result.intValue() : 0;
				}
			}
		}
		return 0;
	}

	/**
	 * 创建文本节点
	 * @param run
	 * @param paragraphNode 
	 * @return
	 */
	private WordTextNode createTextNode(XWPFRun run,WordParagraphNode paragraphNode) {
		// Only runs with a positive font size set it, and a missing font family becomes an empty
		// string. The highlight color "none" counts as empty and falls back to the first shading
		// fill. Bookmarks are resolved last because they depend on the content and children set
		// before.
		WordTextNode textNode = new WordTextNode();
		String fontfamily = run.getFontFamily();
		if(fontfamily == null) {
			fontfamily = "";
		}
		double fontSize = run.getFontSize();
		boolean bold = run.isBold();
		String hightlightColor = run.getTextHightlightColor().toString();
		textNode.setFontFamily(fontfamily);
		if(fontSize > 0.0D) {
			textNode.setFontSize(fontSize);
		}
		textNode.setFontColor(ColorStyleHelper.getHexadecimalColor(run.getColor()));

		if(hightlightColor == null || hightlightColor.equalsIgnoreCase("none")) {
			hightlightColor = "";
		}
		if(StringUtils.isEmpty(hightlightColor) && run.getCTR() != null && run.getCTR().getRPr() != null && run.getCTR().getRPr().getShdList() != null) {
			List<CTShd> shds = run.getCTR().getRPr().getShdList();
			if(shds.size() > 0 && shds.get(0).xgetFill() !=null) {
				hightlightColor = shds.get(0).xgetFill().getStringValue();
			}
		}
		if(StringUtils.isNotEmpty(hightlightColor)) {
			textNode.setHightlightColor(ColorStyleHelper.getHexadecimalColor(hightlightColor));
		}
		textNode.setBold(bold);
		textNode.setItalic(run.isItalic());
		textNode.setStrikeThrough(run.isStrikeThrough());
		textNode.setUnderline(run.getUnderline() != UnderlinePatterns.NONE);
		textNode.setVerticalAlignment(convertToSTVerticalAlignRunEnum(run.getVerticalAlignment()));
		// Only the run's first text element is read.
		String content = run.getText(0);
		if(StringUtils.isNotEmpty(content)) {
			textNode.setContent(content);
		}
		// The untrimmed instruction text is stored, while the trimmed, upper-cased form is used to
		// extract the data module id.
		String instrText = getInstrText(run);
		if(StringUtils.isNotEmpty(instrText)) {
			textNode.setInstrText(instrText);
			instrText = instrText.trim().toUpperCase();
			String id = VarPoi.getIdFromFormularString(instrText);
			if(StringUtils.isNotEmpty(id)) {
				textNode.setDataModeuleId(id);
			}
		}
		List<WordImageNode> images = createImageNode(run);
		if(images.size() > 0) {
			textNode.getChilds().addAll(images);
		}
		List<WordModuleNode> charts = WordModuleNodeHelper.creatCharts(run);
		if(charts.size() > 0) {
			textNode.getChilds().addAll(charts);
		}
		List<WordNode> breakNodes = createPageBreakNode(run);
		if(breakNodes.size() > 0) {
			textNode.getChilds().addAll(breakNodes);
		}
		createBookmarks(run,textNode);
		return textNode;
	}

	/**
	 * 获取书签
	 * @param run
	 * @param textNode
	 */
	private void createBookmarks(XWPFRun run,WordTextNode textNode) {
		// Runs with no text and no children never receive bookmark keys. For each bookmark start
		// in the run's paragraph, later siblings are scanned, up to 1000 of them, and the run is
		// inside the bookmark if it is reached before the matching bookmarkEnd. The id is set to
		// the last matching key.
		if(StringUtils.isEmpty(textNode.getContent()) && textNode.getChilds().size() ==0) {
			return;
		} else {
			for (CTBookmark bookStart : run.getParagraph().getCTP().getBookmarkStartArray()) {
				String bookStartId = String.valueOf(bookStart.getId());
				String bookKey = WordTableNodeExHelper.getNodeValue(bookStart.getDomNode(),"w:name");

				if(StringUtils.isEmpty(bookStartId) || StringUtils.isEmpty(bookKey)) {
					continue;
				} else if(bookmarkLimits.size() > 0 && !bookmarkLimits.contains(bookKey)) {
					continue;
				}
				Node nextSibling = bookStart.getDomNode().getNextSibling();
				int maxCount = 1000;
				while(nextSibling!=null && maxCount > 0) {
					maxCount--;
					//记录bookMark 关联内容
					if(nextSibling.equals(run.getCTR().getDomNode())) {
						textNode.getBookMarkKeys().add(bookKey);
						textNode.setId(bookKey);
						break;
					}
					if(nextSibling.getNodeName() != null && nextSibling.getNodeName().equals("w:bookmarkEnd")) {
						String bookEndId = WordTableNodeExHelper.getNodeValue(nextSibling, "w:id");
						if(bookStartId.equalsIgnoreCase(bookEndId)) {
							break;
						}
					}
					nextSibling = nextSibling.getNextSibling();
				}
			}
		}
	}

	/**
	 * 创建图片节点
	 * @param run
	 */
	private List<WordImageNode> createImageNode(XWPFRun run) {
		// Pictures without data are skipped; each kept picture carries its file name, Base64
		// bytes, width, depth and description.
		List<WordImageNode> images = new ArrayList<>(2);
		for(int i = 0; i < run.getEmbeddedPictures().size(); i++) {
			XWPFPicture picture = run.getEmbeddedPictures().get(i);
			if(picture.getPictureData() != null && picture.getPictureData().getData() != null) {
				WordImageNode imageNode = new WordImageNode();
				imageNode.setName(picture.getPictureData().getFileName());
				imageNode.setBase64Data(DisclosureFileHelper.base64ConvertToString(picture.getPictureData().getData()));
				imageNode.setWidth(picture.getWidth());
				imageNode.setHeight(picture.getDepth());
				imageNode.setDescription(picture.getDescription());
				images.add(imageNode);
			}
		}
		return images;
	}

	/**
	 * 创建分页节点
	 * @param run
	 */
	private List<WordNode> createPageBreakNode(XWPFRun run) {
		// One page-break node per page-type break; other break types are ignored here.
		List<WordNode> breakNodes = new ArrayList<>(2);
		for(int i = 0; i < run.getCTR().getBrArray().length; i++) {
			CTBr br = run.getCTR().getBrArray()[i];
			if(br != null && br.getType() != null && br.getType().toString().equals(STBrType.Enum.forString("page").toString())) {
				WordPageBreakNode breakNode = new WordPageBreakNode();
				breakNodes.add(breakNode);
			}
		}
		return breakNodes;
	}
	
	/**
	 * 获取模型变量
	 * @param run
	 * @return
	 */
	private String getInstrText(XWPFRun run) {
		// In a Word field the instruction run usually sits two runs before the displayed result,
		// with a separator run between them. The method returns the first non-empty instrText from
		// that run, or an empty string when the run is first or second in its paragraph.
		String instrText = "";
		XWPFParagraph paragraph = run.getParagraph();
		int index = paragraph.getRuns().indexOf(run);
		if((index - 2) < 0) {
			return instrText; 
		} else {
			XWPFRun instrRun = paragraph.getRuns().get(index - 2);
			CTText[] ctTexts = instrRun.getCTR().getInstrTextArray();
			for(int j=0;j<ctTexts.length;j++) {
				String specail = ctTexts[j].getStringValue();
				if(StringUtils.isNotEmpty(specail)) {
					instrText = specail;
					break;
				} else {
					continue;
				}
			}
		}
		return instrText;
	}

	/**
	 * Superscript and subscript are kept; every other value, including null, maps to "baseline".
	 */
	private String convertToSTVerticalAlignRunEnum(STVerticalAlignRun.Enum  verticalAlignment) {
		String verticalAlignmentStr = "baseline";
		if (verticalAlignment == STVerticalAlignRun.Enum.forString("superscript")) {
			verticalAlignmentStr = "superscript";
		} else if (verticalAlignment == STVerticalAlignRun.Enum.forString("subscript")) {
			verticalAlignmentStr = "subscript";
		} 
		return verticalAlignmentStr;
	}
}
