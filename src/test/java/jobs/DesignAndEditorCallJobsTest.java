/*
 * Checks the designer and editor jobs J20-J26 by running each named job through Runs.run and
 * asserting on the JSON document it returns. That document holds the error message, per-step
 * results under "result", the rows under "saved" and "deleted", the opened forms under
 * "shownForms", and the written files under "files". The private helpers read those sections: step
 * picks a result by position, savedRow picks the last saved version of a row by id, and column
 * lists one field across rows. The file helper maps a store path to the local copy that docxText
 * or pageFile then opens. Refusal tests also assert that saved and files are empty, so those
 * refusals must come before anything is stored or written.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The designer and editor call jobs J20-J26. */
class DesignAndEditorCallJobsTest {

	/**
	 * Returns null when the document has no error object, so assertNull(error(doc)) is how a
	 * successful run is checked; otherwise it returns the error's message.
	 */
	private static String error(JSONObject doc) {
		return doc.getJSONObject("error") == null ? null : doc.getJSONObject("error").getString("message");
	}

	/**
	 * Results are read purely by position, so every index used below depends on the order of
	 * results in the run.
	 */
	private static JSONObject step(JSONObject doc, int index) {
		return doc.getJSONArray("result").getJSONObject(index);
	}

	/**
	 * An entity with no saved rows gives an empty array rather than null, so column returns an
	 * empty list; the saved object itself must exist or this throws.
	 */
	private static JSONArray saved(JSONObject doc, String entity) {
		JSONArray rows = doc.getJSONObject("saved").getJSONArray(entity);
		return rows == null ? new JSONArray() : rows;
	}

	/** The last saved version of a row. */
	private static JSONObject savedRow(JSONObject doc, String entity, long id) {
		// The loop never breaks, so when one id was saved several times the later entry wins. If
		// the id never appears it returns null, and callers that dereference it fail with a
		// NullPointerException rather than an assertion message.
		JSONObject found = null;
		for (Object row : saved(doc, entity)) {
			if (((JSONObject) row).getLongValue("id") == id) {
				found = (JSONObject) row;
			}
		}
		return found;
	}

	/**
	 * Keeps row order and adds null for a missing field, which is how [2023, null] is matched for
	 * modifyvalue. Values keep their JSON types, so ids compare as Integer 301 in some tests and
	 * as String "301" in others.
	 */
	private static List<Object> column(JSONArray rows, String field) {
		List<Object> values = new ArrayList<>();
		for (Object row : rows) {
			values.add(((JSONObject) row).get(field));
		}
		return values;
	}

	/** The copy of the written file whose store path ends with the given part. */
	private static String file(JSONObject doc, String path) {
		// Leading slashes are stripped so a stored url such as "/fidm/x.docx" matches an entry
		// whose path is "fidm/x.docx". Because matching is by suffix, the first entry that ends
		// with the path wins.
		String pathEnd = path.replaceFirst("^/+", "");
		for (Object f : doc.getJSONArray("files")) {
			if (((JSONObject) f).getString("path").endsWith(pathEnd)) {
				return ((JSONObject) f).getString("copy");
			}
		}
		// The failure lists every written file, so a missing write shows what was written instead.
		throw new AssertionError("no file " + pathEnd + " in " + doc.getJSONArray("files"));
	}

	/**
	 * Opens the local copy as a .docx and returns all of its text through POI's extractor; the
	 * three resources close in reverse order of opening.
	 */
	private static String docxText(String copy) throws Exception {
		try (InputStream in = Files.newInputStream(Paths.get(copy)); XWPFDocument document = new XWPFDocument(in);
				XWPFWordExtractor extractor = new XWPFWordExtractor(document)) {
			return extractor.getText();
		}
	}

	/** The page data a vue result handed over as a temp file. */
	private static JSONObject pageFile(JSONObject doc, JSONObject vueResult) throws Exception {
		// The temp file's store path sits URL-encoded between "path=" and the first '&'. For
		// example, "?path=a%2Fb.json&t=1" gives "a/b.json". This assumes the first '&' in the url
		// comes after the path parameter.
		String url = vueResult.getString("ayncFileUrl");
		String path = java.net.URLDecoder.decode(url.substring(url.indexOf("path=") + 5, url.indexOf('&')), "UTF-8");
		return JSON.parseObject(new String(Files.readAllBytes(Paths.get(file(doc, path))), StandardCharsets.UTF_8));
	}

	@Test
	void j20DesignerLoadsAddsSavesAndMergesChapters() throws Exception {
		// In this run, step 0 is the page init data, step 1 the added module, result 4 a message
		// list and result 7 the merged report url.
		JSONObject doc = Runs.run("j20-designer");
		assertNull(error(doc));
		JSONObject init = step(doc, 0);
		assertEquals(Arrays.asList("11"), column(init.getJSONArray("chapter"), "id"), "chapter 12 has no permission");
		// The listed chapter carries its permission level as the string "2".
		assertEquals("2", init.getJSONArray("chapter").getJSONObject(0).getString("perm"));
		assertEquals(Arrays.asList("301"), column(init.getJSONArray("itemList"), "id"));
		assertEquals("bm301", init.getJSONArray("bookmarkList").getJSONObject(0).getString("key"));
		JSONArray varParams = init.getJSONArray("itemList").getJSONObject(0).getJSONObject("dataset").getJSONArray("varParams");
		assertEquals(Arrays.asList("V1", "V2"), column(varParams, "number"));
		// V2 has no user value, so its modifyvalue stays null while defaultvalue still holds both
		// defaults; user and default values are kept apart.
		assertEquals(Arrays.asList("2023", null), column(varParams, "modifyvalue"), "only a value the user set is kept");
		assertEquals(Arrays.asList("2024", "CNY"), column(varParams, "defaultvalue"));

		JSONObject added = step(doc, 1);
		assertEquals("员工人数", added.getString("name"));
		assertEquals("303", added.getJSONObject("copyfrom").getString("id"));
		// The added module is a copy of 303 with a fresh id, and copyfrom records the source.
		assertNotEquals("303", added.getString("id"));

		// Saving a module opens the fidm_modulesave form, with the entity parameters serialised as
		// a JSON string; the check only looks for the number inside that string.
		JSONObject form = doc.getJSONArray("shownForms").getJSONObject(0);
		assertEquals("fidm_modulesave", form.getString("formId"));
		assertTrue(form.getJSONObject("customParams").getString("inputEnityParam").contains("\"number\":\"M02\""));

		// Chapter 11's saved entries list modules 301 and 302 with sequences 1 and 2 and one
		// bookmark key each.
		JSONArray entries = savedRow(doc, "fidm_chapter", 11).getJSONArray("entryentity");
		assertEquals(Arrays.asList(301, 302), column(entries, "module"));
		assertEquals(Arrays.asList("bm301", "bm302"), column(entries, "key"), "301 keeps its old key, 302 takes the page's");
		assertEquals(Arrays.asList(1, 2), column(entries, "seq"));
		assertEquals(Arrays.asList(301), column(doc.getJSONObject("deleted").getJSONArray("fidm_modulerepository"), "id"));
		// The chapter's saved url names a written .docx, and its text must contain the chapter
		// heading.
		assertTrue(docxText(file(doc, savedRow(doc, "fidm_chapter", 11).getString("url"))).contains("公司概况"));

		// Result 4 is an array of strings; its first is the warning about a mismatch between the
		// last saved editing mode and the current one.
		assertEquals("检测到上一次保存的文件的编辑方式“在线版本”和当前文件编辑方式“金山WPS客户端”不一致，请注意文档内容可能会存在样式不一致情况。",
				doc.getJSONArray("result").getJSONArray(4).getString(0));

		// Result 7 is the merged report's store url, and it must equal the docurl saved on report
		// 601. In its text, the income sentence must precede the balance sheet heading, so chapter
		// order survives the merge.
		String merged = doc.getJSONArray("result").getString(7);
		assertEquals(merged, savedRow(doc, "fidm_report", 601).getString("docurl"));
		String text = docxText(file(doc, merged));
		assertTrue(text.indexOf("本公司收入为100万元。") >= 0 && text.indexOf("本公司收入为100万元。") < text.indexOf("资产负债表"), text);
	}

	@Test
	void j20DesignerRefusesMissingModuleAndBadFormulaBeforeWriting() {
		// A missing module ends the run with its own error message.
		assertEquals("组件不存在", error(Runs.run("j20-module-missing")));
		JSONObject doc = Runs.run("j20-bad-formula");
		// A formula that evaluates to #NUM! is refused with the module and expression named. The
		// empty saved and files sections show nothing was written first.
		assertEquals("利润:表达式[SQRT($RS-1)]设置有误:#NUM!。", error(doc));
		assertTrue(doc.getJSONObject("saved").isEmpty());
		assertTrue(doc.getJSONArray("files").isEmpty());
	}

	@Test
	void j21TemplateSaveStatusDeleteAndSequences() {
		JSONObject doc = Runs.run("j21-templates");
		assertNull(error(doc));
		// Step 0 returns the new template id under data; the row saved with that id is the new
		// template.
		long newId = step(doc, 0).getLongValue("data");
		JSONObject added = savedRow(doc, "fidm_template", newId);
		assertEquals("T03", added.getString("number"));
		assertEquals("0", added.getString("status"));
		assertEquals(Arrays.asList(31), column(added.getJSONArray("defmembentry"), "defdimension"));
		assertEquals(Arrays.asList(41), column(added.getJSONArray("defmembentry"), "defmemberid"));
		assertEquals(Arrays.asList(32), column(added.getJSONArray("parammembentry"), "paramdimension"));
		assertEquals(3, added.getIntValue("sequence"), "after T02 (2) in catalog 5");
		// Adding a template also saves a permission-class row pairing the new id with class 91.
		JSONObject permClass = saved(doc, "bcm_permclass_entity").getJSONObject(0);
		assertEquals(Arrays.asList(newId, 91), Arrays.asList(permClass.getLong("entityid"), permClass.getIntValue("permclass")));

		// Template 2 is renamed, enabled with status "1" and takes sequence 2.
		JSONObject t01 = savedRow(doc, "fidm_template", 2);
		assertEquals("年度报告（合并）", t01.getString("name"));
		assertEquals("1", t01.getString("status"));
		assertEquals(2, t01.getIntValue("sequence"), "swapped with T02");

		// Deleting template 3 lists exactly one row under deleted for each of the template, its
		// chapter, that chapter's module and variable.
		JSONObject deleted = doc.getJSONObject("deleted");
		assertEquals(Arrays.asList(3), column(deleted.getJSONArray("fidm_template"), "id"));
		assertEquals(Arrays.asList(13), column(deleted.getJSONArray("fidm_chapter"), "id"));
		assertEquals(Arrays.asList(311), column(deleted.getJSONArray("fidm_modulerepository"), "id"), "the chapter's module goes too");
		assertEquals(Arrays.asList(71), column(deleted.getJSONArray("fidm_disc_variable"), "id"), "only the chapter's variable");
		// Deleting an enabled template returns a failure message as a step result instead of
		// setting an error, so the run continues to steps 7 and 8.
		assertEquals("该模板已经启用，不可以删除。", step(doc, 6).getString("message"));
		// Result 7 is a bare integer rather than an object.
		assertEquals(4, doc.getJSONArray("result").getIntValue(7));
		// The template added in step 8 is saved with the generated number TMPL001 and its matching
		// name.
		JSONObject defaulted = savedRow(doc, "fidm_template", step(doc, 8).getLongValue("data"));
		assertEquals(Arrays.asList("TMPL001", "报告模板001"), Arrays.asList(defaulted.getString("number"), defaulted.getString("name")));
	}

	@Test
	void j21TemplateChecksEndInOwnMessagesAndSequencesAreRepaired() {
		// Each of the first nine steps is a refused check that returns success false with a
		// message, rather than ending the run.
		JSONObject doc = Runs.run("j21-template-checks");
		List<String> messages = new ArrayList<>();
		for (int i = 0; i < 9; i++) {
			assertFalse(step(doc, i).getBooleanValue("success"));
			messages.add(step(doc, i).getString("message"));
		}
		assertEquals(Arrays.asList("模板编码已存在。",
				"编码不可包含半角数字、半角字母、半角小数点、半角横线和半角下划线以外的字符，不可以半角小数点、半角横线和半角下划线开头，小数点之间必须有其他字符，请修改后重试。",
				"模板名称不能为空。", "分类已不存在或无权限。", "维度组织的成员不存在。", "维度不存在。", "模板已不存在或无权限。",
				"模板已不存在或无权限。", "该模板已经生成报告，请先删除报告再删除模板。"), messages, "the 8th: T03 is read-only");
		// The saved templates appear in re-sequencing order, so id 4 ends first with sequence 1
		// and id 3 last with sequence 3.
		JSONArray templates = saved(doc, "fidm_template");
		assertEquals(Arrays.asList(4, 2, 3), column(templates, "id"), "only the repair saves: by sequence, then number");
		assertEquals(Arrays.asList(1, 2, 3), column(templates, "sequence"));
	}

	@Test
	void j22CopiesTemplateChapterAndVariable() throws Exception {
		JSONObject doc = Runs.run("j22-copy");
		assertNull(error(doc));
		// Copying first opens the fidm_data_copy form; its parameter JSON names the source id 2
		// under the key soucreId.
		JSONObject form = doc.getJSONArray("shownForms").getJSONObject(0);
		assertEquals("fidm_data_copy", form.getString("formId"));
		assertEquals(2, JSON.parseObject(form.getJSONObject("customParams").getString("inputEnityParam")).getIntValue("soucreId"));

		// Step 2 returns the copied template's id as newId. The copy gets a new number and status
		// "0", and permclass is not carried over.
		long templateId = step(doc, 2).getLongValue("newId");
		JSONObject template = savedRow(doc, "fidm_template", templateId);
		assertEquals("T01C", template.getString("number"));
		assertEquals("0", template.getString("status"));
		assertNull(template.get("permclass"));
		// The copy's chapters are picked from saved rows by template id. There must be exactly
		// two, and C01 is found by number because their order is not asserted.
		List<JSONObject> chapters = new ArrayList<>();
		for (Object row : saved(doc, "fidm_chapter")) {
			if (((JSONObject) row).getLongValue("template") == templateId) {
				chapters.add((JSONObject) row);
			}
		}
		assertEquals(2, chapters.size());
		JSONObject c01 = chapters.get(0).getString("number").equals("C01") ? chapters.get(0) : chapters.get(1);
		assertEquals("A", c01.getString("commitstatus"));
		// C01's first entry points at a new module, and its key is "module" plus that id; for
		// example, module 9001 would get the key "module9001". The new repository row keeps the
		// source's name.
		JSONObject entry = c01.getJSONArray("entryentity").getJSONObject(0);
		long newModule = entry.getLongValue("module");
		assertNotEquals(301L, newModule);
		assertEquals("module" + newModule, entry.getString("key"));
		assertEquals("收入", savedRow(doc, "fidm_modulerepository", newModule).getString("name"));
		// The copied chapter's file is rewritten so its text carries the module's bracketed name.
		assertTrue(docxText(file(doc, c01.getString("url"))).contains("公司概况：收入[收入]万元"));

		// Step 3 copies a variable under newId; the copy gets number V2C and keeps the source's
		// default value.
		JSONObject variable = savedRow(doc, "fidm_disc_variable", step(doc, 3).getLongValue("newId"));
		assertEquals("V2C", variable.getString("number"));
		assertEquals("人民币", variable.getString("defaultvalue"));
		// The chapterid of every saved V1 row is collected in save order. The first points at the
		// copied chapter C01 and the second at the original chapter 12.
		List<Object> v1Chapters = new ArrayList<>();
		for (Object row : saved(doc, "fidm_disc_variable")) {
			if ("V1".equals(((JSONObject) row).getString("number"))) {
				v1Chapters.add(((JSONObject) row).get("chapterid"));
			}
		}
		assertEquals(Arrays.asList(c01.getLong("id"), 12), v1Chapters, "the chapter variable follows both chapter copies");

		// Chapter 12 is saved again with one entry, and its file still contains the heading text.
		JSONObject c12 = savedRow(doc, "fidm_chapter", 12);
		assertEquals(1, c12.getJSONArray("entryentity").size());
		assertTrue(docxText(file(doc, c12.getString("url"))).contains("公司概况：收入"));
	}

	@Test
	void j22CopyRefusesNumberTakenAndOtherTypes() {
		// A taken number stops the copy before any row is saved; an entity type with no copy logic
		// gives its own error.
		JSONObject doc = Runs.run("j22-copy-number-taken");
		assertEquals("已存在相同编码的数据，请修改。", error(doc));
		assertTrue(doc.getJSONObject("saved").isEmpty());
		assertEquals("未实现此实体复制业务。", error(Runs.run("j22-copy-unknown-type")));
	}

	@Test
	void j23AiWritingGoesToTheAiServiceOrItsTestCodes() {
		JSONObject doc = Runs.run("j23-ai-writing");
		assertNull(error(doc));
		// Step 0 reports status "1", and step 1 returns the generated text with the primary key it
		// was asked for.
		assertEquals("1", step(doc, 0).getString("status"));
		assertEquals("报告期内，公司营业收入稳步增长，经营质量持续提升。", step(doc, 1).getString("data"));
		assertEquals("k1", step(doc, 1).getString("primaryKey"));
		// sent: the prompt that FIDM04 picks for text writing (P-TEXT-01, id 81), the content and the command
		JSONArray calls = doc.getJSONArray("calls");
		// Only step 1 reaches the service, so calls has a single entry. That entry holds the
		// service path and the argument list serialised in order: prompt id, content and command
		// map.
		assertEquals(1, calls.size());
		assertEquals("ai/gai/GaiPromptService/syncCall", calls.getJSONArray(0).getString(0));
		assertEquals("[81,\"本期收入增长12%\",{\"var01\":\"正式\"}]", calls.getJSONArray(0).getJSONArray(1).toJSONString());
		// Step 2 adds no recorded call but still returns text for key k2.
		assertTrue(step(doc, 2).getString("data").startsWith("From an enterprise perspective"));
		assertEquals("k2", step(doc, 2).getString("primaryKey"));
		// Result 3 is a pie-chart JSON string whose legend entries keep their order.
		JSONObject pie = JSON.parseObject(doc.getJSONArray("result").getString(3));
		assertEquals("饼图", pie.getString("组件类型"));
		assertEquals(Arrays.asList("华东", "华南", "华北"), column(pie.getJSONArray("数据"), "图例"));
	}

	@Test
	void j23AiWritingRefusesNoContentUnknownTypeAndUnknownPrompt() {
		// Empty content, an unsupported type and an unknown prompt number each end the run with
		// their own message.
		assertEquals("输入内容为空，请检查。", error(Runs.run("j23-ai-no-content")));
		assertEquals("输入GPT类型不支持，请检查前后端版本是否一致。", error(Runs.run("j23-ai-unknown-type")));
		assertEquals("PromptNumber:P-TEXT-01 not exists!", error(Runs.run("j23-ai-unknown-prompt")));
	}

	@Test
	void j24PagesOpenOnTheMainPageForTheWebEditor() {
		JSONObject doc = Runs.run("j24-pages-web");
		assertNull(error(doc));
		// The three allowed opens show the catalog, report edit and design forms in that order,
		// carrying report 601, report 602 and template 2.
		JSONArray forms = doc.getJSONArray("shownForms");
		assertEquals(Arrays.asList("fidm_cat_webreport", "fidm_webreport_edit", "fidm_webdesign"), column(forms, "formId"));
		assertEquals(601, forms.getJSONObject(0).getJSONObject("customParams").getIntValue("reportId"));
		assertEquals(602, forms.getJSONObject(1).getJSONObject("customParams").getIntValue("reportId"));
		assertEquals(2, forms.getJSONObject(2).getJSONObject("customParams").getIntValue("templateId"));
		// The two refused opens add messages rather than an error, so the run still succeeds.
		assertEquals(Arrays.asList("报告模板无权限或已删除，请重新刷新或退出重进。", "报告模板无权限或已删除，请重新刷新或退出重进。"),
				doc.getJSONArray("messages"), "template 9 is gone, template 4 barred");
	}

	@Test
	void j24PagesGoThroughTheWpsMiddlePage() {
		JSONObject doc = Runs.run("j24-pages-wps");
		assertNull(error(doc));
		JSONArray forms = doc.getJSONArray("shownForms");
		// With the WPS editor every open shows the same middle form, and the real target form
		// travels as documentFormId in the parameters.
		assertEquals(Arrays.asList("fidm_wpsplugin_middle", "fidm_wpsplugin_middle", "fidm_wpsplugin_middle"), column(forms, "formId"));
		List<Object> targets = new ArrayList<>();
		for (Object f : forms) {
			targets.add(((JSONObject) f).getJSONObject("customParams").getString("documentFormId"));
		}
		assertEquals(Arrays.asList("fidm_cat_wpspluginreport", "fidm_wpspluginreport_edit", "fidm_wpsplugindesign"), targets);
		JSONObject design = forms.getJSONObject(2).getJSONObject("customParams");
		assertEquals("季度报告", design.getString("fileName"));
		// middlePagefields is a comma-separated list that must not name documentFormId itself.
		assertFalse(Arrays.asList(design.getString("middlePagefields").split(",")).contains("documentFormId"));
		// Opening design for a template without chapters saves a default chapter for template 3
		// with savewordtype 5.
		JSONObject chapter = saved(doc, "fidm_chapter").getJSONObject(0);
		assertEquals(Arrays.asList("默认章节", 3, 5), Arrays.asList(chapter.getString("name"), chapter.getIntValue("template"),
				chapter.getIntValue("savewordtype")), "T02 had no chapter");
	}

	@Test
	void j25WebEditorSavesOpensAndPreviews() throws Exception {
		JSONObject doc = Runs.run("j25-web-editor");
		assertNull(error(doc));
		// Step 1 reopens chapter 11 and returns the saved word content together with its module
		// 301.
		JSONObject opened = step(doc, 1);
		assertEquals("11", opened.getJSONObject("pageConfig").getString("id"));
		assertTrue(opened.getJSONObject("pageConfig").getString("word").contains("公司概况：收入"), "the saved content comes back");
		assertEquals(Arrays.asList("301"), column(opened.getJSONArray("itemList"), "id"));

		// The module row stores properties as a JSON string whose dataResult holds the value 100.
		JSONObject module = JSON.parseObject(savedRow(doc, "fidm_modulerepository", 301).getString("properties"));
		assertEquals(100, module.getJSONObject("dataResult").getJSONObject("data").getIntValue("singleValue"));
		assertFalse(module.containsKey("data"), "the page's display data is not stored");

		// Step 4 opens the report edit page with chapters 21 and 22. The module result 100 comes
		// back formatted as "100.00", and the filled sentence appears in the word content.
		JSONObject edit = step(doc, 4);
		assertEquals(Arrays.asList("21", "22"), column(edit.getJSONArray("chapter"), "id"));
		assertEquals("100.00", edit.getJSONArray("itemList").getJSONObject(0).getJSONObject("data").getJSONObject("result").getString("result"));
		assertTrue(edit.getJSONObject("pageConfig").getString("word").contains("本公司收入为100万元。"));

		// Step 5 hands the whole-report view over as a temp file; chapters keep their order and
		// the table of contents is switched on.
		JSONObject view = pageFile(doc, step(doc, 5));
		String word = view.getJSONObject("pageConfig").getString("word");
		assertTrue(word.indexOf("本公司收入为100万元。") < word.indexOf("资产负债表"));
		assertTrue(view.getJSONObject("pageConfig").getBooleanValue("showToc"));

		// Step 6 returns a module whose number is M01.
		assertEquals("M01", step(doc, 6).getString("number"));

		// Step 7's preview page lists the chapters' HTML in order and the bookmark of module 301.
		JSONObject preview = pageFile(doc, step(doc, 7));
		String html = preview.getJSONObject("pageConfig").getString("word");
		assertTrue(html.indexOf("公司概况") >= 0 && html.indexOf("公司概况") < html.indexOf("财务报表"), html);
		assertEquals(Arrays.asList("bm301"), column(preview.getJSONArray("bookmarkList"), "key"));

		// The preview form receives the preview result as a JSON string whose title is the report
		// name.
		JSONObject form = doc.getJSONArray("shownForms").getJSONObject(0);
		assertEquals("fidm_webpreview", form.getString("formId"));
		assertEquals("年度报告", JSON.parseObject(form.getJSONObject("customParams").getString("previewResult")).getString("title"));
	}

	/** The first root node (the content) of the word data stored for a chapter. */
	private static JSONObject storedWord(JSONObject doc, long chapterId) {
		// Takes the first fidm_word_history row of the chapter. Its content is a JSON string whose
		// htmlNode.wordDto is itself a JSON string, so it is parsed twice before the first root is
		// taken.
		for (Object row : saved(doc, "fidm_word_history")) {
			if (((JSONObject) row).getLongValue("chapterid") == chapterId) {
				JSONObject content = JSON.parseObject(((JSONObject) row).getString("content"));
				return JSON.parseObject(content.getJSONObject("htmlNode").getString("wordDto")).getJSONArray("rootNodes").getJSONObject(0);
			}
		}
		// Fails when the chapter has no stored word data.
		throw new AssertionError("no word data for chapter " + chapterId);
	}

	/**
	 * Returns the texts of the Word comments in POI's order, or an empty list when the file has
	 * none.
	 */
	private static List<String> docxComments(String copy) throws Exception {
		List<String> comments = new ArrayList<>();
		try (InputStream in = Files.newInputStream(Paths.get(copy)); XWPFDocument document = new XWPFDocument(in)) {
			for (org.apache.poi.xwpf.usermodel.XWPFComment comment : document.getComments()) {
				comments.add(comment.getText());
			}
		}
		return comments;
	}

	@Test
	void j25WebSaveKeepsModuleCheckCommentsInStep() throws Exception {
		JSONObject doc = Runs.run("j25-check-comments");
		assertNull(error(doc));
		// Each result entry is an object whose item2 flag must be true.
		assertEquals(Arrays.asList(true, true), column(doc.getJSONArray("result"), "item2"), "both pages must refresh");

		// Chapter 21's module check failed, so its stored content gets one comment over the text
		// "[组件]". The preview file carries the same comment text.
		JSONObject failed = storedWord(doc, 21);
		assertEquals(Arrays.asList("收入与报表不一致：100≠120"), column(failed.getJSONArray("commentList"), "content"));
		assertEquals("[组件]", failed.getJSONArray("commentList").getJSONObject(0).getString("rangeText"));
		// This is the second run of the first paragraph, the one that references comment id "0".
		JSONObject run = failed.getJSONArray("childs").getJSONObject(0).getJSONArray("childs").getJSONObject(1);
		assertEquals(Arrays.asList("0"), run.getJSONArray("commentIds"));
		assertEquals(Arrays.asList("收入与报表不一致：100≠120"), docxComments(file(doc, savedRow(doc, "fidm_chapter", 21).getString("previewurl"))));

		// Chapter 22 passed its check, so only the existing manual comment remains, referenced
		// from the same run by id "1".
		JSONObject passed = storedWord(doc, 22);
		assertEquals(Arrays.asList("人工批注"), column(passed.getJSONArray("commentList"), "content"), "only the module comment goes");
		assertEquals(Arrays.asList("1"), passed.getJSONArray("childs").getJSONObject(0).getJSONArray("childs").getJSONObject(1).getJSONArray("commentIds"));
		assertEquals(Arrays.asList("人工批注"), docxComments(file(doc, savedRow(doc, "fidm_chapter", 22).getString("previewurl"))));
	}

	@Test
	void j25WebModuleResetReplacesTheDocumentsModules() throws Exception {
		JSONObject doc = Runs.run("j25-module-reset-web");
		assertNull(error(doc));
		// Step 0 lists modules 401, 402 and 403.
		assertEquals(Arrays.asList("401", "402", "403"), column(doc.getJSONArray("result").getJSONArray(0), "id"));
		JSONObject replaced = step(doc, 1);
		assertEquals(Arrays.asList("401", "402"), column(replaced.getJSONArray("itemList"), "id"), "403 is not in the document");
		String word = replaced.getJSONObject("htmlNode").getString("wordDto");
		// The rewritten word content carries the new values and no longer contains the old unit
		// name.
		assertTrue(word.contains("华东分部") && word.contains("Bob") && !word.contains("旧单位"), word);
		// Step 2's page data keeps 404 as saved, without a dataResult, while 402 now holds the
		// text Bob.
		JSONObject page = pageFile(doc, step(doc, 2));
		JSONArray items = page.getJSONArray("itemList");
		assertEquals(Arrays.asList("401", "402", "404"), column(items, "id"));
		assertEquals("Bob", items.getJSONObject(1).getJSONObject("dataResult").getJSONObject("data").getString("text"));
		assertNull(items.getJSONObject(2).get("dataResult"), "404 keeps its saved item");
	}

	@Test
	void j25WebEditorRefusesForeignPageResetWithoutModulesAndUnknownModule() {
		JSONObject doc = Runs.run("j25-wrong-chapter");
		// A page submitted for another chapter is refused and nothing is saved.
		assertEquals("提交的内容不是章节“公司概况”的内容，请重新刷新当前章节或退出重进。", error(doc));
		assertTrue(doc.getJSONObject("saved").isEmpty());
		// A reset on content without modules, and a page module with no matching data, each give
		// their own message.
		assertEquals("文档内容没有组件，不能做组件数据重置操作。", error(Runs.run("j25-reset-no-modules")));
		assertEquals("页面组件对应组件数据查找失败，可能为旧版本不支持，请检查。", error(Runs.run("j25-module-not-on-page")));
	}

	@Test
	void j26WpsEditorOpensSavesAndRendersPreview() throws Exception {
		JSONObject doc = Runs.run("j26-wps-editor");
		assertNull(error(doc));
		// Step 0 reports form type "3".
		assertEquals("3", step(doc, 0).getJSONObject("data").getString("documentFormType"));
		JSONObject config = step(doc, 1).getJSONObject("pageConfig");
		assertEquals("11", config.getString("id"));
		// Step 1's wpsUrl encodes the path of a temp copy of the chapter file after "path=" and
		// before the next '&'; that copy still holds the bookmark placeholders.
		assertTrue(docxText(file(doc, java.net.URLDecoder.decode(config.getString("wpsUrl").split("path=")[1].split("&")[0], "UTF-8")))
				.contains("编制单位：{{bm401}}"), "a temp copy of the chapter file");

		// Saving stores the uploaded file under the 7001 design folder and sets savewordtype 5. It
		// also rebuilds the entries for modules 401 and 402.
		String url = savedRow(doc, "fidm_chapter", 11).getString("url");
		assertTrue(url.startsWith("/fidm/fidm_webdesign/7001/"), url);
		assertEquals(5, savedRow(doc, "fidm_chapter", 11).getIntValue("savewordtype"));
		assertTrue(docxText(file(doc, url)).contains("编制单位：{{bm401}}"), "the uploaded file becomes the chapter's");
		JSONArray entries = savedRow(doc, "fidm_chapter", 11).getJSONArray("entryentity");
		assertEquals(Arrays.asList(401, 402), column(entries, "module"));
		// Chapter 21's preview file is written under the 7002 preview folder.
		assertTrue(savedRow(doc, "fidm_chapter", 21).getString("previewurl").startsWith("/fidm/fidm_webpreview/7002/"));

		// Step 4 opens the report edit page with modules 401 and 402 and chapters 21 and 22.
		JSONObject edit = step(doc, 4);
		assertEquals(Arrays.asList("401", "402"), column(edit.getJSONArray("itemList"), "id"));
		assertEquals(Arrays.asList("21", "22"), column(edit.getJSONArray("chapter"), "id"));

		// Step 5's page data carries the file name used for the WPS document, and the middle form
		// is opened.
		assertEquals("年度报告-总部.docx", pageFile(doc, step(doc, 5)).getJSONObject("pageConfig").getString("wpsUrlFileName"));
		assertEquals("fidm_wpsplugin_middle", doc.getJSONArray("shownForms").getJSONObject(0).getString("formId"));

		// Step 7 returns item1 as a url ending in the encoded path and item2 as true. The rendered
		// file fills the placeholders for 401 and 402 but leaves {{bm404}} as it was.
		JSONObject rendered = step(doc, 7);
		assertTrue(rendered.getBooleanValue("item2"));
		String text = docxText(file(doc, java.net.URLDecoder.decode(rendered.getString("item1").split("path=")[1], "UTF-8")));
		assertTrue(text.contains("编制单位：华东分部") && text.contains("编制人：Bob") && text.contains("日期：{{bm404}}"), text);

		// Step 8's whole-report file keeps chapter order, and the merged file is also saved as
		// report 601's docurl.
		JSONObject wholeReport = pageFile(doc, step(doc, 8)).getJSONObject("pageConfig");
		String merged = docxText(file(doc, java.net.URLDecoder.decode(wholeReport.getString("wpsUrl").split("path=")[1].split("&")[0], "UTF-8")));
		assertTrue(merged.indexOf("编制单位") >= 0 && merged.indexOf("编制单位") < merged.indexOf("资产负债表"), merged);
		assertTrue(docxText(file(doc, savedRow(doc, "fidm_report", 601).getString("docurl"))).contains("资产负债表"), "the merged file is the report's");
	}

	@Test
	void j26WpsEditorRefusesMissingReportAndMissingUpload() {
		// A missing report ends the run with its message, and a save without an uploaded file
		// fails before any row is stored.
		assertEquals("我的报告数据不存在。", error(Runs.run("j26-report-missing")));
		JSONObject doc = Runs.run("j26-no-upload");
		assertEquals("saveUploadUrl not exists", error(doc));
		assertTrue(doc.getJSONObject("saved").isEmpty());
	}
}
