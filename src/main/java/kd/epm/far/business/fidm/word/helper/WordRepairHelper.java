/*
 * Adjusts a document before it is written. Bookmark IDs in the body, then in every header and
 * footer, are renumbered from 0 in document order, and bookmark ends with no earlier matching
 * start are removed. Tables in the same parts have rows without cells dropped, and an empty
 * paragraph is appended to any cell that does not end in one; nested tables are handled
 * recursively. Any exception is logged, and changes made up to that point stay.
 */
package kd.epm.far.business.fidm.word.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 保存前修复文档:书签ID重新编号(全局长ID超出Word的取值范围)并去掉无开始的书签结束,
 * 空行删除,单元格以段落结尾
 */
public class WordRepairHelper {
	private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(WordRepairHelper.class);

	private static final String WordNamespace = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";

	public static void repair(XWPFDocument document) {
		if (document == null) {
			return;
		}
		try {
			// The counter is shared by all parts, so new IDs are unique across body, headers and
			// footers. Each part gets its own map, so an end only matches a start in the same
			// part.
			int[] nextId = {0};
			repairBookmarks(document.getDocument().getDomNode(), new HashMap<>(16), nextId);
			for (XWPFHeader header : document.getHeaderList()) {
				repairBookmarks(header._getHdrFtr().getDomNode(), new HashMap<>(16), nextId);
				repairTables(header.getBodyElements());
			}
			for (XWPFFooter footer : document.getFooterList()) {
				repairBookmarks(footer._getHdrFtr().getDomNode(), new HashMap<>(16), nextId);
				repairTables(footer.getBodyElements());
			}
			repairTables(document.getBodyElements());
		} catch (Exception ex) {
			logger.error("fidm word repair fail", ex);
		}
	}

	private static void repairBookmarks(Node node, Map<String, String> idMap, int[] nextId) {
		List<Node> orphanEnds = new ArrayList<>(2);
		// Orphan ends are removed only after the walk, so the sibling links being followed do not
		// change mid-iteration.
		collectBookmarks(node, idMap, nextId, orphanEnds);
		for (Node end : orphanEnds) {
			end.getParentNode().removeChild(end);
		}
	}

	private static void collectBookmarks(Node node, Map<String, String> idMap, int[] nextId, List<Node> orphanEnds) {
		// The walk is depth-first in document order, so a start is seen before any end that
		// follows it; bookmark elements themselves are not descended into.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element element = (Element) child;
			if (WordNamespace.equals(element.getNamespaceURI())) {
				String oldId = element.getAttributeNS(WordNamespace, "id");
				if ("bookmarkStart".equals(element.getLocalName())) {
					// For example, starts with IDs 900000001 and 900000002 become 0 and 1. A
					// repeated old ID maps to its latest start.
					String newId = String.valueOf(nextId[0]++);
					idMap.put(oldId, newId);
					setId(element, newId);
					continue;
				} else if ("bookmarkEnd".equals(element.getLocalName())) {
					// A mapping is removed once it is used, so a second end with the same ID is
					// treated as an orphan.
					String newId = idMap.remove(oldId);
					if (newId == null) {
						orphanEnds.add(element);
					} else {
						setId(element, newId);
					}
					continue;
				}
			}
			collectBookmarks(child, idMap, nextId, orphanEnds);
		}
	}

	private static void setId(Element element, String newId) {
		Attr attr = element.getAttributeNodeNS(WordNamespace, "id");
		if (attr != null) {
			attr.setValue(newId);
		}
	}

	private static void repairTables(List<IBodyElement> bodyElements) {
		for (IBodyElement bodyElement : bodyElements) {
			if (bodyElement instanceof XWPFTable) {
				repairTable((XWPFTable) bodyElement);
			}
		}
	}

	private static void repairTable(XWPFTable table) {
		// Rows go from last to first, so removing a row does not shift the indexes still to be
		// visited.
		for (int i = table.getRows().size() - 1; i >= 0; i--) {
			XWPFTableRow row = table.getRow(i);
			if (row.getTableCells().size() == 0) {
				table.removeRow(i);
				continue;
			}
			for (XWPFTableCell cell : row.getTableCells()) {
				repairTables(cell.getBodyElements());
				Node last = cell.getCTTc().getDomNode().getLastChild();
				// Nested tables are repaired first. Whitespace and other non-element nodes are
				// then skipped to find the cell's last real element.
				while (last != null && last.getNodeType() != Node.ELEMENT_NODE) {
					last = last.getPreviousSibling();
				}
				// An empty cell, or one ending in something else such as a nested table, gets an
				// empty paragraph appended.
				if (last == null || !"p".equals(last.getLocalName())) {
					cell.getCTTc().addNewP();
				}
			}
		}
	}

}
