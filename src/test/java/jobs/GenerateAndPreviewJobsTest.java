package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** J01 generate, J02 preview and J31 module calculations, through the generate and preview tasks. */
class GenerateAndPreviewJobsTest {

	/** J01: two entities give two reports; each merged report file holds that entity's calculated modules and a pie chart. */
	@Test
	void generateMakesOneFilledReportPerEntity() throws Exception {
		JSONObject doc = Runs.run("j01-generate");
		assertNull(doc.get("error"));
		JSONObject result = doc.getJSONObject("result");
		assertTrue(result.getBooleanValue("success"), result.getString("message"));
		assertEquals(2, result.getJSONArray("result").size());

		Map<String, String> entityOfReport = new HashMap<>();
		for (Object o : doc.getJSONObject("saved").getJSONArray("fidm_report")) {
			JSONObject report = (JSONObject) o;
			entityOfReport.put(report.getString("id"), report.getJSONObject("paramnumber").getString("zh_CN"));
			if (report.containsKey("entryentity")) {
				assertEquals(2, report.getJSONArray("entryentity").size());
			}
		}
		assertEquals(2, entityOfReport.size());
		// the report's document is the one merged from its chapters, filled for its entity
		List<String> docUrls = doc.getJSONObject("saved").getJSONArray("fidm_report").stream().map(r -> ((JSONObject) r).getString("docurl"))
				.filter(u -> u != null).distinct().collect(Collectors.toList());
		assertEquals(2, docUrls.size());
		for (String url : docUrls) {
			XWPFDocument web = docx(file(doc, url.replaceFirst("^/", "")));
			assertTrue(text(web).contains("截至2024年3月31日") && !text(web).contains("{{"), text(web));
			// the pie is drawn in it too, not left as its placeholder
			assertEquals(1, web.getCharts().size());
			assertTrue(web.getCharts().get(0).getCTChartSpace().xmlText().contains("华东"));
		}
		assertTrue(entityOfReport.containsValue("Entity.E01;Year.FY2024;Period.M03"));
		assertTrue(entityOfReport.containsValue("Entity.E02;Year.FY2024;Period.M03"));
		// two chapters copied for each report
		assertEquals(4, doc.getJSONObject("saved").getJSONArray("fidm_chapter").stream()
				.map(c -> ((JSONObject) c).getString("id")).distinct().count());

		for (String[] entity : new String[][] { { "总部", "E01" }, { "华东分部", "E02" } }) {
			XWPFDocument report = docx(file(doc, "年度报告-" + entity[0] + ".docx"));
			String text = text(report);
			assertTrue(text.contains("编制单位：" + entity[0]), text);
			assertTrue(text.contains("本期收入：1234.50元"), text);
			assertTrue(text.contains("截至2024年3月31日"), text);
			assertFalse(text.contains("{{"), text);
			assertEquals(1, report.getCharts().size());
			String chart = report.getCharts().get(0).getCTChartSpace().xmlText();
			assertTrue(chart.contains("华东") && chart.contains("400") && chart.contains("200"), chart);
		}
	}

	/** J01 rules: merging puts the modules of both chapters into one chapter, with the form's unit; an empty form result stops with the task's message. */
	@Test
	void generateMergesChaptersAndRejectsEmptyInput() throws Exception {
		JSONObject doc = Runs.run("j01-generate-merged");
		assertTrue(doc.getJSONObject("result").getBooleanValue("success"));
		JSONArray chapters = doc.getJSONObject("saved").getJSONArray("fidm_chapter");
		assertEquals(1, chapters.stream().map(c -> ((JSONObject) c).getString("id")).distinct().count());
		assertEquals(5, chapters.getJSONObject(chapters.size() - 1).getJSONArray("entryentity").size());
		String text = text(docx(file(doc, "概况_Preview.docx")));
		// the form asked data points in thousands with three decimals
		assertTrue(text.contains("编制单位：总部") && text.contains("本期收入：1.235元") && text.contains("截至2024年3月31日"), text);

		doc = Runs.run("j01-generate-empty");
		assertFalse(doc.getJSONObject("result").getBooleanValue("success"));
		assertEquals("任务执行输入参数异常。", doc.getJSONObject("result").getString("message"));
		assertTrue(doc.getJSONObject("saved").isEmpty());
	}

	/** J02: a template preview calculates every chapter for the entity given and merges them into one temporary file. */
	@Test
	void previewTemplateMergesItsChapters() throws Exception {
		JSONObject doc = Runs.run("j02-preview-template");
		JSONObject result = doc.getJSONObject("result");
		assertTrue(result.getBooleanValue("success"), result.getString("message"));
		assertEquals("年度报告", result.getJSONObject("result").getString("title"));
		XWPFDocument merged = docx(previewFile(doc));
		String text = text(merged);
		assertTrue(text.contains("编制单位：华东分部") && text.contains("本期收入：1234.50元") && text.contains("截至2024年3月31日"), text);
		assertEquals(1, merged.getCharts().size());
	}

	/** J02: the other preview forms: a repository module, a chapter in the web designer, and a chapter that is not there. */
	@Test
	void previewModuleChapterDesignAndMissingChapter() throws Exception {
		JSONObject doc = Runs.run("j02-preview-module");
		assertTrue(doc.getJSONObject("result").getBooleanValue("success"));
		assertEquals("本期收入", doc.getJSONObject("result").getJSONObject("result").getString("title"));
		assertTrue(text(docx(previewFile(doc))).contains("1234.50"));

		doc = Runs.run("j02-preview-chapter-design");
		JSONObject preview = doc.getJSONObject("result").getJSONObject("result").getJSONArray("previewResults").getJSONObject(0);
		assertNull(preview.get("previewUrl"));
		List<String> texts = new ArrayList<>();
		Matcher m = Pattern.compile("\"content\":\"([^\"]*)\"")
				.matcher(preview.getJSONObject("htmlPreviewNode").getJSONObject("htmlNode").getString("wordDto"));
		while (m.find()) {
			texts.add(m.group(1));
		}
		// the design's expression is evaluated; a bookmark whose module is no longer in the chapter keeps its own text
		assertEquals("[Table of Contents, 编制单位：总部, 本期收入：, 12345000, 元, 附注：合计600元, （已删除的组件）]", texts.toString());

		doc = Runs.run("j02-preview-missing-chapter");
		assertFalse(doc.getJSONObject("result").getBooleanValue("success"));
		assertEquals("章节数据不存在。", doc.getJSONObject("result").getString("message"));
	}

	/** J31: column, line and column, and table modules on one CSV dataset, previewed in a repository chapter. */
	@Test
	void chartsAndTableAreCalculatedFromTheDataset() throws Exception {
		JSONObject doc = Runs.run("j02-preview-chapter-repository");
		Map<String, JSONObject> data = moduleData(doc);
		assertEquals("[\"2023\",\"2024\"]", data.get("年度收入").getJSONObject("data").getJSONArray("xAxis").toJSONString());
		assertEquals("[300,100]", series(data.get("年度收入"), "华东"));
		assertEquals("[200,0]", series(data.get("年度收入"), "华北"));
		JSONArray lineColumn = data.get("收入成本").getJSONObject("data").getJSONArray("series");
		assertEquals("[500,100]", lineColumn.getJSONObject(0).getJSONArray("data").toJSONString());
		assertEquals("line", lineColumn.getJSONObject(1).getString("type"));
		assertEquals("[210,60]", lineColumn.getJSONObject(1).getJSONArray("data").toJSONString());

		XWPFDocument file = docx(previewFile(doc));
		assertEquals(2, file.getCharts().size());
		assertEquals(1, file.getTables().size());
		XWPFTable table = file.getTables().get(0);
		assertEquals(4, table.getRows().size());
		assertEquals("地区|年度|金额", row(table, 0));
		assertEquals("华东|2023|300", row(table, 1));
		assertEquals("华北|2023|200", row(table, 2));

		// the same filters on a table and a pie: the table groups the filtered rows as the pie does
		doc = Runs.run("j02-preview-table-filter");
		assertEquals("[{\"name\":\"A\",\"value\":280},{\"name\":\"B\",\"value\":120}]",
				moduleData(doc).get("销售占比").getJSONArray("data").toJSONString());
		table = docx(previewFile(doc)).getTables().get(0);
		assertEquals(3, table.getRows().size());
		assertEquals("A|280", row(table, 1));
		assertEquals("B|120", row(table, 2));
	}

	/** J31: an AI module sends the dataset values to the AI service and shows the table it answers. */
	@Test
	void aiModuleShowsTheAnswerForTheDatasetValues() throws Exception {
		JSONObject doc = Runs.run("j31-ai");
		XWPFDocument file = docx(previewFile(doc));
		assertEquals(1, file.getTables().size());
		XWPFTable table = file.getTables().get(0);
		assertEquals("项目|金额", row(table, 0));
		assertEquals("收入|1234.5", row(table, 1));
		assertEquals("毛利率|78.4%", row(table, 2));
	}

	/** J31: a budget report section becomes a table from the budget app's Excel; one without a member says so. */
	@Test
	void budgetReportSectionBecomesATable() throws Exception {
		JSONObject doc = Runs.run("j31-eb-report-section");
		Map<String, JSONObject> results = moduleResults(doc);
		assertEquals("0000", results.get("预算利润表").getString("code"));
		assertEquals("预算费用表:科目未设置成员数据。", results.get("预算费用表").getString("message"));
		XWPFDocument file = docx(previewFile(doc));
		assertEquals(1, file.getTables().size());
		String table = file.getTables().get(0).getText();
		assertTrue(table.contains("收入") && table.contains("1,200.50") && table.contains("700.25"), table);
		assertTrue(text(file).contains("预算费用表:科目未设置成员数据。"), text(file));
	}

	/** J31: a management report section becomes a table from the report the report app exports; one without settings says so. */
	@Test
	void managementReportSectionBecomesATable() throws Exception {
		JSONObject doc = Runs.run("j31-emr-report-section");
		Map<String, JSONObject> results = moduleResults(doc);
		assertEquals("0000", results.get("管报利润表").getString("code"));
		assertEquals("管报费用表：无报表切片的关键设置，请重新操作报表切片保存。", results.get("管报费用表").getString("message"));
		XWPFDocument file = docx(previewFile(doc));
		assertEquals(1, file.getTables().size());
		String table = file.getTables().get(0).getText();
		assertTrue(table.contains("利润表") && table.contains("1,200.50") && table.contains("700.25"), table);
	}

	/** J31 rules: modules set up wrongly each end in their own message. */
	@Test
	void wronglySetModulesReportTheirOwnMessages() throws Exception {
		Map<String, JSONObject> results = moduleResults(Runs.run("j31-module-errors"));
		assertEquals("无数据集:数据集未设置，请检查。", results.get("无数据集").getString("message"));
		assertEquals("无设置：无编报信息的关键设置，请重新操作报表切片保存。", results.get("无设置").getString("message"));
		assertEquals("无要求:创建可视化对象实例失败。", results.get("无要求").getString("message"));
		assertEquals("新组件：组件类型尚未支持。", results.get("新组件").getString("message"));
		assertEquals("收入合计:组件数据计算异常，选择的多值数据集的公式不存在或未选择。", results.get("收入合计").getString("message"));
		for (JSONObject r : results.values()) {
			assertEquals("0001", r.getString("code"));
		}
	}

	// ---- reading what came back ----

	private static Map<String, JSONObject> moduleResults(JSONObject doc) {
		JSONObject result = doc.getJSONObject("result");
		assertTrue(result.getBooleanValue("success"), result.getString("message"));
		Map<String, JSONObject> results = new HashMap<>();
		for (Object p : result.getJSONObject("result").getJSONArray("previewResults")) {
			for (Object m : ((JSONObject) p).getJSONObject("input").getJSONArray("moduleList")) {
				results.put(((JSONObject) m).getString("name"), ((JSONObject) m).getJSONObject("dataResult"));
			}
		}
		return results;
	}

	private static Map<String, JSONObject> moduleData(JSONObject doc) {
		Map<String, JSONObject> data = new HashMap<>();
		for (Map.Entry<String, JSONObject> e : moduleResults(doc).entrySet()) {
			assertEquals("0000", e.getValue().getString("code"), e.getKey() + ": " + e.getValue().getString("message"));
			data.put(e.getKey(), e.getValue().getJSONObject("data"));
		}
		return data;
	}

	private static String series(JSONObject chart, String name) {
		for (Object s : chart.getJSONObject("data").getJSONArray("series")) {
			if (name.equals(((JSONObject) s).getString("name"))) {
				return ((JSONObject) s).getJSONArray("data").toJSONString();
			}
		}
		return null;
	}

	private static String row(XWPFTable table, int index) {
		return table.getRow(index).getTableCells().stream().map(c -> c.getText().trim()).collect(Collectors.joining("|"));
	}

	/** The copy of the file the preview result points at. */
	private static String previewFile(JSONObject doc) throws Exception {
		String url = doc.getJSONObject("result").getJSONObject("result").getString("previewUrl");
		String path = URLDecoder.decode(url.substring(url.indexOf("path=") + 5), "UTF-8").replaceFirst("^/", "");
		return file(doc, path);
	}

	/** The copy of the one written file whose path holds all the parts given. */
	private static String file(JSONObject doc, String... parts) {
		List<String> found = new ArrayList<>();
		for (Object o : doc.getJSONArray("files")) {
			JSONObject f = (JSONObject) o;
			boolean all = true;
			for (String part : parts) {
				all &= f.getString("path").contains(part);
			}
			if (all) {
				found.add(f.getString("copy"));
			}
		}
		assertEquals(1, found.size(), doc.getJSONArray("files").toJSONString());
		return found.get(0);
	}

	private static XWPFDocument docx(String path) throws Exception {
		try (InputStream in = Files.newInputStream(Paths.get(path))) {
			return new XWPFDocument(in);
		}
	}

	private static String text(XWPFDocument doc) {
		return doc.getParagraphs().stream().map(XWPFParagraph::getText).collect(Collectors.joining("\n"));
	}
}
