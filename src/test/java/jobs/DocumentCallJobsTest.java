/*
 * Tests jobs J27 to J30 by running each named case through Runs.run and checking the returned
 * JSON: "result" holds the step outputs, "error" the failure, "files" the written documents with
 * readable copies, and "saved" the stored table rows. Node trees are flattened to their texts in
 * document order, serialised word dtos are searched for their head or content root, and written
 * .docx copies are turned into one string per body element. These views let each test compare
 * whole documents as short string lists.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.jupiter.api.Test;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The call jobs J27-J30: Word and HTML node trees, report sections as Word tables, chapter content store and preview. */
class DocumentCallJobsTest {

	/**
	 * Reads the message of the run's "error" object; only used for cases expected to stop with an
	 * error.
	 */
	private static String error(JSONObject doc) {
		return doc.getJSONObject("error").getString("message");
	}

	/** The texts of a node tree in document order. */
	private static List<String> texts(Object node) {
		List<String> list = new ArrayList<>();
		collect(node, list);
		return list;
	}

	/**
	 * Depth-first walk: a node's own "content" comes before its children's, and arrays are visited
	 * in order, so {content:"a", childs:[{content:"b"}]} yields [a, b]. Anything that is neither
	 * array nor object, including a missing "childs", ends the branch.
	 */
	private static void collect(Object node, List<String> list) {
		if (node instanceof JSONArray) {
			for (Object child : (JSONArray) node) {
				collect(child, list);
			}
		} else if (node instanceof JSONObject) {
			JSONObject o = (JSONObject) node;
			// Only null is skipped, so an empty cell text is kept as "", which the j29 check on
			// the kept table relies on. Nodes without content, such as rows, still pass their
			// children on.
			if (o.getString("content") != null) {
				list.add(o.getString("content"));
			}
			collect(o.get("childs"), list);
		}
	}

	/** The root of that content type (0 content, 1 head) in a serialised word dto. */
	private static JSONObject root(String wordDto, int contentType) {
		// Returns the first root whose contentType matches, or null if none does; getIntValue
		// reads a missing contentType as 0, so such a root counts as content.
		for (Object r : JSON.parseObject(wordDto).getJSONArray("rootNodes")) {
			if (((JSONObject) r).getIntValue("contentType") == contentType) {
				return (JSONObject) r;
			}
		}
		return null;
	}

	/** Paragraph texts (with their bookmarks) and table texts of a .docx. */
	private static List<String> body(XWPFDocument docx) {
		List<String> list = new ArrayList<>();
		for (IBodyElement e : docx.getBodyElements()) {
			if (e instanceof XWPFParagraph) {
				XWPFParagraph p = (XWPFParagraph) e;
				// A paragraph becomes its trimmed text, then " #name" for each bookmark start,
				// then " {instr}" for each simple field. For example, "收入100万元" with bookmark
				// bm_new1 gives "收入100万元 #bm_new1".
				StringBuilder s = new StringBuilder(p.getText().trim());
				for (CTBookmark b : p.getCTP().getBookmarkStartArray()) {
					s.append(" #").append(b.getName());
				}
				for (int i = 0; i < p.getCTP().sizeOfFldSimpleArray(); i++) {
					s.append(" {").append(p.getCTP().getFldSimpleArray(i).getInstr()).append('}');
				}
				list.add(s.toString());
			} else {
				// Every other body element is read as a table; whitespace runs collapse to one
				// space, so cells come out as "项目 金额 收入 100".
				list.add(((XWPFTable) e).getText().trim().replaceAll("\\s+", " "));
			}
		}
		return list;
	}

	/**
	 * Opens the first written file whose path starts with the folder; a run that wrote none fails
	 * with the folder as message.
	 */
	private static XWPFDocument written(JSONObject doc, String folder) throws IOException {
		for (Object f : doc.getJSONArray("files")) {
			JSONObject file = (JSONObject) f;
			if (file.getString("path").startsWith(folder)) {
				return new XWPFDocument(Files.newInputStream(Paths.get(file.getString("copy"))));
			}
		}
		throw new AssertionError(folder);
	}

	@Test
	void j27WordIsReadWrittenRewrittenAndMerged() throws IOException {
		JSONObject doc = Runs.run("j27-word");
		JSONArray steps = doc.getJSONArray("result");
		// Step 0 is a JSON string of root nodes: the head root (contentType 1) comes first, then
		// the content root.
		JSONArray roots = JSON.parseArray(steps.getString(0));
		assertEquals(Arrays.asList(1, 0), Arrays.asList(roots.getJSONObject(0).getInteger("contentType"),
				roots.getJSONObject(1).getInteger("contentType")));
		assertEquals(Arrays.asList("页眉A"), texts(roots.getJSONObject(0)));
		assertEquals(Arrays.asList("Table of Contents", "第一章 概况", "收入100万元", "项目", "金额", "收入", "100"),
				texts(roots.getJSONObject(1)));
		JSONArray content = roots.getJSONObject(1).getJSONArray("childs");
		// The third content node is the "收入100万元" paragraph; its first child carries the bookmark
		// key bm_old1.
		assertEquals(Arrays.asList("bm_old1"), content.getJSONObject(2).getJSONArray("childs").getJSONObject(0).getJSONArray("bookMarkKeys"));
		// The fourth content node, whose texts are the table cells, has type 4.
		assertEquals(4, content.getJSONObject(3).getIntValue("type"));

		XWPFDocument made = written(doc, "fidm/fidm_webdesign/13/");
		assertEquals(Arrays.asList("第三章 展望", "净利润 400.25"), body(made));
		assertEquals("页眉B", made.getHeaderList().get(0).getText().trim());

		XWPFDocument fromHtml = written(doc, "fidm/fidm_webdesign/14/");
		assertEquals(Arrays.asList("第四章 附注", "收入10%", "要点一", "要点二", "项目 金额 合计", "前{{模块}}后 #module9"), body(fromHtml));
		XWPFParagraph styled = fromHtml.getParagraphs().get(1);
		// Paragraph 1 of the HTML-made file: centred, left indent of 200 chars, a bold first run,
		// and a second run of 14pt with a set colour.
		assertEquals(Arrays.asList("CENTER", "200", "true", "14.0", "FF0000"), Arrays.asList(styled.getAlignment().name(),
				styled.getCTP().getPPr().getInd().xgetLeftChars().getStringValue(), String.valueOf(styled.getRuns().get(0).isBold()),
				String.valueOf(styled.getRuns().get(1).getFontSizeAsDouble()), styled.getRuns().get(1).getColor().toUpperCase()));
		// Both list paragraphs share one numbering id; the non-null check that follows keeps two
		// missing ids from passing as equal.
		assertEquals(fromHtml.getParagraphs().get(2).getNumID(), fromHtml.getParagraphs().get(3).getNumID());
		assertTrue(fromHtml.getParagraphs().get(2).getNumID() != null);
		assertEquals("页眉H", fromHtml.getHeaderList().get(0).getText().trim());
		assertEquals("页脚F", fromHtml.getFooterList().get(0).getText().trim());

		// The preview copy carries bookmark bm_new1, whereas the parsed tree in step 0 held
		// bm_old1.
		assertEquals(Arrays.asList("Table of Contents", "第一章 概况", "收入100万元 #bm_new1", "项目 金额 收入 100"),
				body(written(doc, "fidm/fidm_webpreview/12/")));

		// Step 4 is the merged .docx as Base64, read in memory: chapter two comes first, then a
		// paragraph holding a TOC field, then chapter one with its old bookmark.
		List<String> merged = body(new XWPFDocument(new ByteArrayInputStream(Base64.getDecoder().decode(steps.getString(4)))));
		assertEquals(Arrays.asList("第二章 风险", "汇率风险可控", "目  录 {TOC \\o \"1-3\" \\h \\z \\u}", "第一章 概况",
				"收入100万元 #bm_old1", "项目 金额 收入 100"), merged);
	}

	@Test
	void j27MergeStopsOnAMissingChapterFile() {
		assertEquals("按章节合并生成报告异常。", error(Runs.run("j27-merge-missing")));
	}

	@Test
	void j28HtmlBecomesNodesAndNodesBecomeHtml() {
		// Step 0 is the tree parsed from HTML. Its six nodes are a heading, a styled paragraph,
		// two "ul" list items, a table and a paragraph holding a bookmark with module attributes.
		JSONArray steps = Runs.run("j28-html").getJSONArray("result");
		JSONArray nodes = steps.getJSONObject(0).getJSONArray("childs");
		assertEquals(6, nodes.size());
		assertEquals(2, nodes.getJSONObject(0).getIntValue("titleStyle"));
		JSONObject styled = nodes.getJSONObject(1);
		assertEquals("CENTER", styled.getString("alignment"));
		assertTrue(styled.getJSONArray("childs").getJSONObject(0).getBooleanValue("bold"));
		assertTrue(styled.getJSONArray("childs").getJSONObject(1).getBooleanValue("italic"));
		assertEquals(Arrays.asList("ul", "ul"), Arrays.asList(nodes.getJSONObject(2).getString("numIdStr"),
				nodes.getJSONObject(3).getString("numIdStr")));
		JSONArray rows = nodes.getJSONObject(4).getJSONArray("childs");
		// The first cell of the second row spans two columns; texts(rows) gathers only the cell
		// contents.
		assertEquals(2, rows.getJSONObject(1).getJSONArray("childs").getJSONObject(0).getIntValue("columnSpan"));
		assertEquals(Arrays.asList("项目", "金额", "合计"), texts(rows));
		JSONObject toc = nodes.getJSONObject(5).getJSONArray("childs").getJSONObject(0);
		assertEquals(Arrays.asList("bm_toc", "601", "0000"), Arrays.asList(toc.getString("id"), toc.getString("dataModeuleId"), toc.getString("dataModeuleResultCode")));

		// Step 1 is a paragraph whose runs mix plain text with one bold and one underlined run.
		JSONArray runs = steps.getJSONObject(1).getJSONArray("childs").getJSONObject(0).getJSONArray("childs");
		assertEquals(Arrays.asList("开头", "段落", "粗体", "下划线", "结尾"), texts(runs));
		assertTrue(runs.getJSONObject(2).getBooleanValue("bold"));
		assertTrue(runs.getJSONObject(3).getBooleanValue("underline"));

		// Step 2 is HTML built from nodes. Module ids and result codes are written as data
		// attributes, and the amount gets a thousands separator. A module with result code 0001
		// shows its message on a highlighted background.
		String html = steps.getJSONObject(2).getJSONObject("htmlNode").getString("html");
		assertTrue(html.contains("<table id=\"bm_rs\" data-module-id=\"501\" data-module-resultcode=\"0000\""), html);
		assertTrue(html.contains("<strong><span>1,200.50</span></strong>"), html);
		assertTrue(html.contains("2024年年报"), html);
		assertTrue(html.contains("data-module-resultcode=\"0001\" style=\"background-color: #FFFF00;\">丢失:Module Not Find!"), html);
	}

	@Test
	void j29ReportSliceBecomesWordTable() {
		JSONArray steps = Runs.run("j29-report-section").getJSONArray("result");
		JSONObject slice = steps.getJSONObject(0);
		assertEquals("bm_rs1", slice.getString("id"));
		assertEquals(1, slice.getIntValue("alignment"));
		// The slice keeps its own id, alignment code 1, a left indent of 850.5 and its three
		// margin widths.
		assertEquals(850.5, slice.getDoubleValue("leftInd"), 1e-9);
		JSONObject margins = slice.getJSONObject("margins");
		assertEquals(Arrays.asList(56.7, 170.1, 113.4), Arrays.asList(margins.getJSONObject("left").getDouble("width"),
				margins.getJSONObject("top").getDouble("width"), margins.getJSONObject("right").getDouble("width")));
		assertEquals(3, slice.getJSONArray("childs").size());
		// The slice has three rows but no title or item column; compare the whole table in step 1.
		assertEquals(Arrays.asList("本期", "上期", "1,200.50", "1000", "800", "700.25"), texts(slice));

		JSONObject all = steps.getJSONObject(1);
		assertEquals(1, all.getIntValue("widthType"));
		JSONObject title = all.getJSONArray("childs").getJSONObject(0).getJSONArray("childs").getJSONObject(0);
		assertEquals(3, title.getIntValue("columnSpan"));
		// The title spans all three columns, and each column gets an equal share of the width,
		// 1/3, compared with a tolerance.
		assertEquals(1.0 / 3, all.getJSONArray("columnList").getJSONObject(0).getDoubleValue("width"), 1e-9);
		assertEquals(Arrays.asList("利润表", "项目", "本期", "上期", "收入", "1,200.50", "1000", "成本", "800", "700.25"), texts(all));

		JSONArray kept = steps.getJSONObject(2).getJSONArray("childs");
		assertEquals(4, kept.getJSONObject(1).getJSONArray("childs").size());
		// The second row keeps four cells, the first empty, read as "".
		assertEquals(Arrays.asList("", "项目", "本期", "上期"), texts(kept.getJSONObject(1)));
	}

	@Test
	void j29EmptySliceIsRefused() {
		assertEquals("报表切片区域无数据，请补充后重试。", error(Runs.run("j29-report-section-empty")));
	}

	@Test
	void j30ChapterContentComesFromStoreOrFile() {
		JSONObject doc = Runs.run("j30-chapter-store");
		JSONArray steps = doc.getJSONArray("result");
		// Step 0 comes from stored content; steps 1 and 2 come from the chapter file.
		assertEquals(Arrays.asList("已存的概况"), texts(root(steps.getJSONObject(0).getString("wordDto"), 0)));
		assertEquals(Arrays.asList("第二章 风险", "汇率风险可控"), texts(root(steps.getJSONObject(1).getString("wordDto"), 0)));
		// the stored design of 33 is older than the chapter: its file is read instead
		assertEquals(Arrays.asList("第二章 风险", "汇率风险可控"), texts(root(steps.getJSONObject(2).getString("wordDto"), 0)));

		// Only one history row is written: type "3" for report 0, chapter 32 and document d32.
		JSONArray saved = doc.getJSONObject("saved").getJSONArray("fidm_word_history");
		assertEquals(1, saved.size());
		JSONObject row = saved.getJSONObject(0);
		assertEquals(Arrays.asList("3", 0L, 32L, "d32"), Arrays.asList(row.getString("type"), row.getLong("reportId"),
				row.getLong("chapterid"), row.getString("docid")));
		// Step 4 saves rewritten content and a new head, then reads them back, returning the
		// document id d32.
		String readBack = steps.getJSONObject(4).getJSONObject("saveResult").getString("wordDto");
		assertEquals(Arrays.asList("改写的风险"), texts(root(readBack, 0)));
		assertEquals(Arrays.asList("页眉R"), texts(root(readBack, 1)));
		assertEquals("d32", steps.getJSONObject(4).getString("docId"));
	}

	@Test
	void j30ReportPreviewJoinsChaptersAndStoresThem() {
		JSONObject doc = Runs.run("j30-report-view");
		JSONObject view = doc.getJSONArray("result").getJSONObject(0);
		String wordDto = view.getJSONObject("htmlNode").getString("wordDto");
		assertEquals(Arrays.asList("页眉A"), texts(root(wordDto, 1)));
		List<String> content = texts(root(wordDto, 0));
		// The preview starts with chapter one's newly calculated content and ends with the stored
		// preview of the risk chapter.
		assertEquals(Arrays.asList("Table of Contents", "第一章 概况", "收入120万元"), content.subList(0, 3));
		assertEquals("已存的风险预览", content.get(content.size() - 1));
		assertEquals(Arrays.asList("601", "700"), Arrays.asList(view.getJSONArray("itemList").getJSONObject(0).getString("id"),
				view.getJSONArray("itemList").getJSONObject(1).getString("id")));

		JSONArray saved = doc.getJSONObject("saved").getJSONArray("fidm_word_history");
		assertEquals(2, saved.size());
		// Each of the two saved rows is type "2" for report 501. Its content is JSON again,
		// holding a wordDto whose first text identifies the chapter: 31 gives the stored risk
		// preview, the other the new overview.
		for (Object o : saved) {
			JSONObject row = (JSONObject) o;
			assertEquals(Arrays.asList("2", 501L), Arrays.asList(row.getString("type"), row.getLong("reportId")));
			String stored = JSON.parseObject(row.getString("content")).getJSONObject("htmlNode").getString("wordDto");
			assertEquals(row.getLongValue("chapterid") == 31L ? "已存的风险预览" : "新的概况预览", texts(root(stored, 0)).get(0));
		}
	}

	@Test
	void j30TableModuleSplitsItsParagraphAndFailedModuleShowsItsMessage() {
		// This case returns a single preview object rather than a list of steps.
		JSONObject preview = Runs.run("j30-preview-modules").getJSONObject("result");
		JSONArray content = root(preview.getJSONObject("htmlNode").getString("wordDto"), 0).getJSONArray("childs");
		// The table module splits its paragraph into 前文, table (type 4) and 后文. The failed module
		// adds a fourth paragraph with its message.
		assertEquals(Arrays.asList(1, 4, 1, 1), Arrays.asList(content.getJSONObject(0).getInteger("type"),
				content.getJSONObject(1).getInteger("type"), content.getJSONObject(2).getInteger("type"),
				content.getJSONObject(3).getInteger("type")));
		assertEquals(Arrays.asList("前文"), texts(content.getJSONObject(0)));
		assertEquals(Arrays.asList("项目", "本期", "收入", "1,200.50"), texts(content.getJSONObject(1)));
		assertEquals(Arrays.asList("后文"), texts(content.getJSONObject(2)));
		assertEquals(Arrays.asList("汇率取数失败"), texts(content.getJSONObject(3)));
		JSONObject failed = preview.getJSONArray("itemList").getJSONObject(1).getJSONObject("dataResult");
		assertEquals(Arrays.asList("0001", "汇率取数失败"), Arrays.asList(failed.getString("code"), failed.getString("message")));
	}

	@Test
	void j30RunResultsAreStoredAndTheNewestIsRead() {
		JSONObject doc = Runs.run("j30-preview-store");
		JSONArray steps = doc.getJSONArray("result");
		// The stored run result is type "1" for report 504 and chapter 32.
		JSONObject row = doc.getJSONObject("saved").getJSONArray("fidm_word_history").getJSONObject(0);
		assertEquals(Arrays.asList("1", 504L, 32L, ""), Arrays.asList(row.getString("type"), row.getLong("reportid"),
				row.getLong("chapterid"), row.getString("docid")));
		assertEquals("d1", JSON.parseObject(row.getString("content")).getJSONArray("itemList").getJSONObject(0).getString("id"));
		// chapter 31 or its parent 30: the newer result is the parent's
		assertEquals(Arrays.asList("b1", "b2"), ids(steps.getJSONObject(1)));
		assertEquals("entity", steps.getJSONObject(1).getJSONArray("dimensionInfos").getJSONObject(0).getString("number"));
		assertEquals(Arrays.asList("c1"), ids(steps.getJSONObject(2)));
		// Step 3 returns null.
		assertNull(steps.get(3));
		// Step 4 returns the save result as a JSON string together with its module and report ids.
		assertEquals(Arrays.asList("{\"moduleId\":78}", 78L, 501L), Arrays.asList(steps.getJSONObject(4).getString("saveResult"),
				steps.getJSONObject(4).getLong("moduleId"), steps.getJSONObject(4).getLong("reportId")));
	}

	/**
	 * Collects the item ids of a preview result in list order.
	 */
	private static List<String> ids(JSONObject previewResult) {
		List<String> ids = new ArrayList<>();
		for (Object item : previewResult.getJSONArray("itemList")) {
			ids.add(((JSONObject) item).getString("id"));
		}
		return ids;
	}

	@Test
	void j30MissingChapterOrFileGivesTheCodesMessages() {
		// A missing chapter and a missing chapter file each stop with their own message.
		assertEquals("章节数据不存在。", error(Runs.run("j30-chapter-missing")));
		assertEquals("转换在线文档显示数据失败。", error(Runs.run("j30-chapter-file-gone")));
	}
}
