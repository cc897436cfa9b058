/*
 * Runs the call jobs J14–J19 as named scenarios and reads the returned JSON. "result" holds each
 * step's return value in call order, and "saved" and "deleted" hold the affected records grouped
 * by entity name. "error" holds the message that stopped a run, and "shownForms" and "messages"
 * record what the steps showed the user. The helpers turn these into ordered lists of field
 * values, step outcomes or grid columns. A single assertEquals then checks each sequence's
 * content, order and length together.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The call jobs J14-J19: disclosure models, settings, report workflow and maintenance, report names, report grid. */
class ModelAndReportCallJobsTest {

	/**
	 * Returns an empty array when no record of that entity was saved or deleted, so tests can
	 * check size or emptiness without null checks. The kind itself must be present in the
	 * document.
	 */
	private static JSONArray rows(JSONObject doc, String kind, String entity) {
		JSONArray rows = doc.getJSONObject(kind).getJSONArray(entity);
		return rows == null ? new JSONArray() : rows;
	}

	/**
	 * Keeps row order; a row without the field adds null.
	 */
	private static List<String> values(JSONArray rows, String field) {
		List<String> values = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			values.add(rows.getJSONObject(i).getString(field));
		}
		return values;
	}

	/** The message of each step's ResultInfo, "ok" for a success, null for a step that returns nothing. */
	private static List<String> outcomes(JSONObject doc) {
		// A run where the third step succeeds after two steps that return nothing gives [null,
		// null, "ok", …].
		List<String> list = new ArrayList<>();
		JSONArray steps = doc.getJSONArray("result");
		for (int i = 0; i < steps.size(); i++) {
			JSONObject r = steps.getJSONObject(i);
			list.add(r == null ? null : r.getBooleanValue("success") ? "ok" : r.getString("message"));
		}
		return list;
	}

	private static String error(JSONObject doc) {
		// Reads the error message of a run that stopped; it throws if the run recorded no error.
		return doc.getJSONObject("error").getString("message");
	}

	/** Cell values of one grid column of one step. */
	private static List<String> column(JSONObject doc, int step, String number) {
		// Searches the step's column list for the column whose number matches, and returns that
		// column's cells as strings.
		JSONArray columns = doc.getJSONArray("result").getJSONObject(step).getJSONArray("cloumnList");
		for (int i = 0; i < columns.size(); i++) {
			if (number.equals(columns.getJSONObject(i).getString("number"))) {
				return columns.getJSONObject(i).getJSONArray("cellValues").toJavaList(String.class);
			}
		}
		// An absent column fails the test and names the column.
		throw new AssertionError(number);
	}

	@Test
	void j14ModelIsCreatedSharedDisabledAndDetached() {
		JSONObject doc = Runs.run("j14-model-lifecycle");
		assertNull(doc.get("error"));
		JSONArray result = doc.getJSONArray("result");
		// the report models the user administers, the consolidation and the unpermitted one left out
		assertEquals(Arrays.asList("RPT01", "RPT02"), values(result.getJSONArray(0), "number"));
		JSONArray models = rows(doc, "saved", "fidm_model");
		// created for FIDM, shared once FAR takes it, disabled, then handed back to FAR
		assertEquals(Arrays.asList("1", "3", "3", "2"), values(models, "apptype"));
		// model 15, disabled already, is left as it is
		assertEquals(Arrays.asList("11", "11", "11", "11"), values(models, "id"));
		// Model 11 stays enabled through its first two saves and is disabled in the last two.
		assertEquals(Arrays.asList("1", "1", "0", "0"), values(models, "status"));
		assertEquals("bcm_model", models.getJSONObject(0).getString("modelsourcetype"));
		// One permission row is saved per app, first fidm and then far.
		assertEquals(Arrays.asList("fidm", "far"), values(rows(doc, "saved", "bcm_modelperm"), "app"));
		assertEquals(Arrays.asList("fidm_admin", "far_admin"), values(rows(doc, "saved", "bcm_permuserrole"), "role"));
		// detaching keeps the record and removes only the FIDM administrators
		assertTrue(rows(doc, "deleted", "fidm_model").isEmpty());
		assertEquals(Arrays.asList("fidm"), values(rows(doc, "deleted", "bcm_modelperm"), "app"));
		assertEquals(Arrays.asList("fidm"), values(rows(doc, "deleted", "bcm_permuser"), "app"));
		// Step 5 maps each model id to its status. Model 12 is not in the map, while models 11 and
		// 15 both read "0".
		JSONObject status = result.getJSONObject(5);
		assertEquals("0", status.getJSONObject("11").getString("status"));
		assertEquals("0", status.getJSONObject("15").getString("status"));
		assertFalse(status.containsKey("12"));
	}

	@Test
	void j14SourceModelsFollowTheTypeAndTheUsersAdministration() {
		// Its three steps list the budget models, the management report models and the
		// consolidation models.
		JSONArray result = Runs.run("j14-model-sources").getJSONArray("result");
		assertEquals(Arrays.asList("EB01", "EB02"), values(result.getJSONArray(0), "number"));
		assertEquals(Arrays.asList("2", "2"), values(result.getJSONArray(0), "modeltype"));
		assertEquals(Arrays.asList("MR01", "MR02"), values(result.getJSONArray(1), "number"));
		// the consolidation list keeps models of every report type
		assertEquals(Arrays.asList("CM01", "RPT02"), values(result.getJSONArray(2), "number"));
	}

	@Test
	void j14ModelRulesRefuseRepeatsEnabledModelsAndModelsInUse() {
		JSONObject twice = Runs.run("j14-model-twice");
		// A second creation for the same system is refused, and only the first model row is saved.
		assertEquals("您选择的体系已经存在，同一个体系只能关联生成一次。", error(twice));
		assertEquals(1, rows(twice, "saved", "fidm_model").size());

		assertEquals("已启用体系不可删除。", error(Runs.run("j14-model-enabled")));

		// The run ends in the refusal message, yet the deleted lists still hold model 21, its
		// permission row 31 and its entity permission row 33.
		JSONObject delete = Runs.run("j14-model-delete");
		assertEquals("该体系下存在模板，不可删除。", error(delete));
		assertEquals(Arrays.asList("21"), values(rows(delete, "deleted", "fidm_model"), "id"));
		assertEquals(Arrays.asList("31"), values(rows(delete, "deleted", "bcm_modelperm"), "id"));
		assertEquals(Arrays.asList("33"), values(rows(delete, "deleted", "bcm_permclass_entity"), "id"));
	}

	@Test
	void j15SettingsAreReadListedSavedAndRepaired() {
		JSONObject doc = Runs.run("j15-config-settings");
		JSONArray result = doc.getJSONArray("result");
		// Step 0 returns one setting's value as a string.
		assertEquals("20000", result.getString(0));
		JSONArray list = result.getJSONArray(1);
		// FIDM02 is hidden; the stored rows override the defaults
		assertEquals(Arrays.asList("FIDM01", "FIDM03", "FIDM04", "FIDM05", "FIDM06", "FIDM07", "FIDM08"), values(list, "number"));
		// The first listed setting shows a stored row's name and creator instead of the default.
		assertEquals("金山WPS在线版", list.getJSONObject(0).getString("configname"));
		assertEquals("Bob", list.getJSONObject(0).getString("creator"));
		assertEquals("未设置", list.getJSONObject(2).getString("configname"));
		assertEquals("已设置", list.getJSONObject(6).getString("configname"));
		// the row of model 5 is not a global setting
		assertEquals("0", list.getJSONObject(4).getString("config"));
		// Step 2 returns the setting rows' values in order, "3" then "5".
		assertEquals(Arrays.asList("3", "5"), values(result.getJSONArray(2), "value"));
		JSONArray saved = rows(doc, "saved", "fidm_configsetting");
		// a global setting is stored under model 0 whatever model is passed
		assertEquals(Arrays.asList("FIDM06", "FIDM01"), values(saved, "number"));
		assertEquals(Arrays.asList("0", "0"), values(saved, "model"));
		assertEquals("1", saved.getJSONObject(0).getString("config"));
		// repair turns the WPS open type into the web one and keeps the text
		assertEquals("3", saved.getJSONObject(1).getString("config"));
		assertEquals("3", result.getString(5));
		// Step 6 gives a count per kind of module: 3 for bcm report sections, 5 for emr report
		// sections and 20 for the others.
		JSONObject calc = result.getJSONObject(6);
		assertEquals(3, calc.getIntValue("bcmReportSection"));
		assertEquals(5, calc.getIntValue("emrReportSection"));
		assertEquals(20, calc.getIntValue("other"));
		// The run writes two operation log rows.
		assertEquals(2, rows(doc, "saved", "bos_log_operation").size());
		// The first shown form is the one for setting FIDM08, opened with that number as a
		// parameter.
		JSONObject form = doc.getJSONArray("shownForms").getJSONObject(0);
		assertEquals("fidm_configsetting_fidm08", form.getString("formId"));
		assertEquals("FIDM08", form.getJSONObject("customParams").getString("paramNumber"));

		assertEquals("参数编码不存在。", error(Runs.run("j15-config-unknown")));
	}

	@Test
	void j16ReportsMoveThroughTheWorkflow() {
		JSONObject doc = Runs.run("j16-report-flow");
		// There is one entry per step, in order: null for a step that returns nothing, "ok" for a
		// success, or the refusal message.
		assertEquals(Arrays.asList(null, null, "ok", "报告“年度报告-总部” 提交失败，提交只能操作未提交状态的报告。", "ok", null, null, "ok",
				"操作备注的长度不能超过200。", "ok", "您没有该报告的读写权限。"), outcomes(doc));
		JSONObject form = doc.getJSONArray("shownForms").getJSONObject(0);
		assertEquals("fidm_flowcommitpage", form.getString("formId"));
		// inputEnityParam is itself a JSON string inside customParams, so it is parsed a second
		// time.
		JSONObject input = JSONObject.parseObject(form.getJSONObject("customParams").getString("inputEnityParam"));
		assertEquals("A", input.getString("operType"));
		assertEquals(Arrays.asList(501L, 502L), input.getJSONArray("reports").toJavaList(Long.class));
		assertEquals(1, doc.getJSONArray("shownForms").size());
		// An unknown flow operation is reported through messages, not as an error or a step
		// outcome.
		assertEquals(Arrays.asList("未知流程操作。"), doc.getJSONArray("messages").toJavaList(String.class));
		JSONArray reports = rows(doc, "saved", "fidm_report");
		// These are the report status values of the saved rows, in the order the steps saved them.
		assertEquals(Arrays.asList("2", "4", "4", "4", "2", "3"), values(reports, "status"));
		assertEquals(Arrays.asList("5", "5", "6", "5", "5", "5"), values(reports, "isarchived"));
		// The sixth save is the call back, and it records who called the report back.
		assertEquals("7", reports.getJSONObject(5).getString("callbacker"));
		JSONArray log = rows(doc, "saved", "fidm_fieldchangelog");
		// Each log row pairs an operation with the field's old and new text. For example, A moves
		// the status from 未提交 to 已提交.
		assertEquals(Arrays.asList("A", "C", "E", "F", "D", "B"), values(log, "operation"));
		assertEquals(Arrays.asList("未提交", "已提交", "未归档", "已归档", "已审核", "已提交"), values(log, "oldvalue"));
		assertEquals(Arrays.asList("已提交", "已审核", "已归档", "未归档", "已提交", "已打回"), values(log, "newvalue"));
		assertEquals(Arrays.asList("status", "status", "isarchived", "isarchived", "status", "status"), values(log, "dealfieldkey"));
		assertEquals("数据有误", log.getJSONObject(5).getString("remark"));
	}

	@Test
	void j16SubmitNeedsAReasonForEveryFailedDataPoint() {
		JSONObject doc = Runs.run("j16-report-submit-check");
		// The first submit is refused for the missing reason and the second succeeds. Only report
		// 505 is saved, with status "2".
		assertEquals(Arrays.asList("报告“年报-甲” 提交失败，存在指标结果与参考值存在差异，请录入原因。", "ok"), outcomes(doc));
		JSONArray reports = rows(doc, "saved", "fidm_report");
		assertEquals(Arrays.asList("505"), values(reports, "id"));
		assertEquals("2", reports.getJSONObject(0).getString("status"));
	}

	@Test
	void j17ReportsAreRenamedAndDeleted() {
		JSONObject doc = Runs.run("j17-report-maintain");
		// There is one outcome per rename or delete step, in call order.
		assertEquals(Arrays.asList("报告名称已存在。", "ok", "您没有该报告的读写权限。", "已提交的报告不可编辑。", "ok",
				"只能删除状态为未提交的报告。", "报告已不存在。"), outcomes(doc));
		// another entity's report may carry the same name
		JSONArray reports = rows(doc, "saved", "fidm_report");
		assertEquals(Arrays.asList("年报修订稿"), values(reports, "name"));
		// The renamed report's entity permission row carries permclass 71.
		assertEquals("71", rows(doc, "saved", "bcm_permclass_entity").getJSONObject(0).getString("permclass"));
		// Deleting report 502 also deletes its chapter, module repository and dimension rows.
		assertEquals(Arrays.asList("502"), values(rows(doc, "deleted", "fidm_report"), "id"));
		assertEquals(Arrays.asList("601"), values(rows(doc, "deleted", "fidm_chapter"), "id"));
		assertEquals(Arrays.asList("701"), values(rows(doc, "deleted", "fidm_modulerepository"), "id"));
		assertEquals(Arrays.asList("801"), values(rows(doc, "deleted", "fidm_report_dim"), "id"));
	}

	@Test
	void j18NamesFollowTheRuleAndTheNextSequenceOfEachEntity() {
		JSONArray result = Runs.run("j18-report-names").getJSONArray("result");
		// Each name follows the template's rule plus the entity's next version: 3 for one entity
		// and 1 for the other, as desq shows.
		assertEquals(Arrays.asList("T01-FY2024.总部 第3版", "T01-FY2024.华东分部 第1版"), values(result, "name"));
		assertEquals(Arrays.asList("3", "1"), values(result, "desq"));
	}

	@Test
	void j18NamesAreRefusedWithoutARuleOrWhenTaken() {
		// A name already taken and a template without a name rule each stop the run with their own
		// message.
		assertEquals("报告名称已存在。", error(Runs.run("j18-report-name-taken")));
		assertEquals("请在报告模板编辑中定义名称规则。", error(Runs.run("j18-report-name-norule")));
	}

	@Test
	void j19GridPairsPermittedMembersWithTemplatesAndReports() {
		JSONObject doc = Runs.run("j19-report-grid");
		assertNull(doc.get("error"));
		// E03 is barred, the preview report is no report, two reports of one key give two rows
		assertEquals(Arrays.asList("总部", "总部", "总部", "华东分部", "华东分部", "总部", "总部", "华东分部", "华东分部"), column(doc, 0, "entity"));
		assertEquals(Arrays.asList("6月", "12月", "12月", "6月", "12月", "6月", "12月", "6月", "12月"), column(doc, 0, "period"));
		// A reportid of "0" marks a grid row with no report yet; its status is then "0" as well.
		assertEquals(Arrays.asList("0", "501", "502", "0", "0", "0", "0", "503", "0"), column(doc, 0, "reportid"));
		assertEquals(Arrays.asList("0", "2", "1", "0", "0", "0", "0", "4", "0"), column(doc, 0, "status"));
		JSONObject sums = doc.getJSONArray("result").getJSONObject(0).getJSONObject("statusMap");
		// The status counts match the column above: the statuses 0,2,1,0,0,0,0,4,0 hold six "0"
		// and one "4".
		assertEquals(6, sums.getIntValue("0"));
		assertEquals(1, sums.getIntValue("4"));
		// only the rows not generated or audited
		assertEquals(Arrays.asList("0", "0", "0", "0", "0", "503", "0"), column(doc, 1, "reportid"));
		// a filter without entity and period: the headers only
		assertTrue(column(doc, 2, "reportid").isEmpty());
	}

	@Test
	void j19BudgetGridKeepsToTheDataset() {
		// The budget grid uses its own column numbers, such as ebentity, ebreportid and ebstatus.
		JSONObject doc = Runs.run("j19-report-grid-eb");
		assertNull(doc.get("error"));
		assertEquals(Arrays.asList("总部", "华东分部"), column(doc, 0, "ebentity"));
		assertEquals(Arrays.asList("601", "0"), column(doc, 0, "ebreportid"));
		assertEquals(Arrays.asList("2", "0"), column(doc, 0, "ebstatus"));
		// no dataset: the headers only
		assertTrue(column(doc, 1, "ebentity").isEmpty());
		// The grid without a dataset still returns all eight column headers, just without cells.
		assertEquals(8, doc.getJSONArray("result").getJSONObject(1).getJSONArray("cloumnList").size());
		// a filter of the entity alone: the headers only
		assertTrue(column(doc, 2, "ebentity").isEmpty());
	}
}
