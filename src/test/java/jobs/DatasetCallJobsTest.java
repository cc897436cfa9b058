/*
 * Runs dataset jobs through the host from stored run files and checks results, recorded calls and
 * saved or deleted rows. Many tests start from a working run and patch one input before running,
 * so each refusal message is reached by a single change. run() loads the named file with key order
 * kept and passes it to a Consumer for patching, then to HostRunner. The helpers at the end either
 * reach into the run file's job (dto, step, columns, keepSteps, formula) or read the returned
 * document (result, error, numbers).
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import host.HostRunner;

/** J36–J40: datasets run for each source type, formulas, management, browsing and EMR datasets. */
class DatasetCallJobsTest {

	// ---- J36: one dataset per source type ----

	@Test
	void csvDatasetGroupsAndSortsTheRowsOfItsCsvOnly() {
		// The seeded dataset groups by name and orders by amount, so B's 30 comes before A's 10+5,
		// and rows from other CSV files are left out.
		assertEquals("[{\"fname\":\"B\",\"famount\":\"30\"},{\"fname\":\"A\",\"famount\":\"15\"}]", result(Runs.run("j36-csv")));
		// a row without a value in the sort column goes last
		assertEquals("[{\"fname\":\"A\",\"famount\":\"10\"},{\"fname\":\"A\",\"famount\":\"5\"},{\"famount\":\"30\"}]", result(run("j36-csv", d -> {
			// Clearing groupby returns raw rows, orderby becomes fname with asc "1", and the
			// second CSV row loses its fname.
			d.getJSONObject("seed").getJSONArray("fidm_dataset_single").getJSONObject(0).fluentPut("groupby", "").fluentPut("orderby", "fname").put("asc", "1");
			d.getJSONObject("seed").getJSONArray("far_csv_entity").getJSONObject(1).remove("fname");
		})));
	}

	@Test
	void glBalanceQueriesTheFilteredBookAndNamesTheAccounts() {
		// Two accounts come back, named from the seeded account data, with endlocal 40.5 on the
		// second.
		JSONObject doc = Runs.run("j36-gl-balance");
		JSONArray rows = doc.getJSONArray("result");
		assertEquals(2, rows.size());
		assertEquals("库存现金", rows.getJSONObject(0).getString("account.name"));
		assertEquals("1002", rows.getJSONObject(1).getString("account.number"));
		assertEquals(new BigDecimal("40.5"), rows.getJSONObject(1).getBigDecimal("endlocal"));
		// Element 1 of the first call holds the request as a string, so it is checked by substring
		// and key order inside it does not matter.
		String request = doc.getJSONArray("calls").getJSONArray(0).getJSONArray(1).getString(0);
		assertTrue(request.contains("\"orgId\":1") && request.contains("\"periodId\":4") && request.contains("endlocal"), request);

		// the org picked by its code instead of its id gives the same rows, its code shown
		rows = JSON.parseArray(result(run("j36-gl-balance", d -> {
			// fields declares org as a basedata field so the filter on its code O1 can be
			// resolved; column 0 is replaced by a number column taken from org.
			d.put("fields", JSON.parseObject("{\"gl_balance\":{\"org\":{\"kind\":\"basedata\",\"name\":\"组织\"}}}"));
			columns(dto(d), cols -> cols.set(0,
					JSON.parseObject("{\"number\":\"number\",\"source\":\"org\",\"filters\":[{\"condition\":\"=\",\"value\":\"O1\"}]}")));
		})));
		assertEquals(2, rows.size());
		assertEquals("O1", rows.getJSONObject(1).getString("org.number"));
	}

	@Test
	void glVoucherKeepsTheEntriesOfTheFilteredOrg() {
		// Only entries of the filtered org remain, and entry fields come back flattened into
		// dotted keys such as entries.account.number.
		JSONArray rows = Runs.run("j36-gl-voucher").getJSONArray("result");
		assertEquals(2, rows.size());
		assertEquals("V001", rows.getJSONObject(1).getString("billno"));
		assertEquals("1002", rows.getJSONObject(1).getString("entries.account.number"));
		assertEquals(30, rows.getJSONObject(1).getIntValue("entries.debitlocal"));
	}

	@Test
	void consolidationMultiRowTakesCurFromThePreviewAndSumsPerGroup() {
		// Rows are summed per Account, giving 107 for A1. The last call is the OLAP query, whose
		// input must carry Entity with member E01.
		JSONObject doc = Runs.run("j36-cm-multi");
		assertEquals("[{\"Account\":\"A2\",\"FMONEY\":\"20\"},{\"Account\":\"A1\",\"FMONEY\":\"107\"}]", result(doc));
		JSONArray calls = doc.getJSONArray("calls");
		String olap = calls.getJSONArray(calls.size() - 1).getJSONArray(1).getJSONObject(0).getString("input");
		assertTrue(olap.contains("\"key\":\"Entity\",\"p1\":\"Entity\",\"p2\":[\"E01\"]"), olap);
		// outside a preview, members without property columns are shown by name
		assertEquals("[{\"Account\":\"Name1\",\"FMONEY\":\"20\"},{\"Account\":\"Name1\",\"FMONEY\":\"107\"}]", result(run("j36-cm-multi", d -> {
			// The service answer now names member A1 as Name1, the expression lists A1 and A2
			// directly, and the job builds FidmDataSet from the "new" arguments and calls
			// getResult, so both rows show Name1.
			d.getJSONObject("answers").getJSONObject("fi/bcm/FIDMMsService/execute").getJSONObject("data").put("member", "{\"number\":\"A1\",\"name\":\"Name1\"}");
			d.getJSONObject("seed").getJSONArray("fidm_dataset_single").getJSONObject(0).put("expression", "E.E01,A.{A1;A2}");
			d.put("job", JSON.parse("{\"call\": \"kd.epm.far.business.common.dataset.FidmDataSet#getResult\", \"new\": [0, 200, null, null, null, false]}"));
		})));
	}

	@Test
	void consolidationSingleValueSumsTheMoney() {
		// The single-value result is one number, the money summed over the matching rows.
		assertEquals(120, Runs.run("j36-cm-single").getIntValue("result"));
	}

	@Test
	void consolidationExtensionThroughDataJointKeepsRowsUngroupedAndSorted() {
		// Extension rows are not grouped and are ordered by qty, largest first, so A2 with 4 comes
		// before the remark-only row.
		JSONArray rows = Runs.run("j36-cm-extension").getJSONArray("result");
		assertEquals(2, rows.size());
		assertEquals("A2", rows.getJSONObject(0).getString("Account"));
		assertEquals("4", rows.getJSONObject(0).getString("qty"));
		assertEquals("x", rows.getJSONObject(1).getString("remark"));
		// a row without the sorted measure counts as the greatest, wherever it comes in
		rows = run("j36-cm-extension", d -> {
			d.getJSONObject("seed").getJSONArray("fidm_dataset_single").getJSONObject(0).put("expression", "E.E01,A.{A1;A2;A3}");
			d.getJSONObject("answers").getJSONObject("fi/bcm/FIDMMsService/execute").getJSONObject("data").put("rows", JSON.parse("[{\"Entity\": \"E01\", \"Account\": \"A2\", \"qty\": \"4\"},"
					+ " {\"Entity\": \"E01\", \"Account\": \"A3\", \"qty\": \"3\"}, {\"Entity\": \"E01\", \"Account\": \"A1\"}]"));
		}).getJSONArray("result");
		// Largest qty first: A1 without qty leads, then A2 with 4 ahead of A3 with 3.
		assertEquals("A1", rows.getJSONObject(0).getString("Account"));
		assertEquals("A2", rows.getJSONObject(1).getString("Account"));
	}

	@Test
	void consolidationTemplatesDropRepeatedRowsAndReadTheNewLayout() {
		// The old template layout repeats rows; the repeats are dropped, leaving one A1 row of
		// 150.
		assertEquals("[{\"Account\":\"A1\",\"FMONEY\":\"150\"}]", result(Runs.run("j36-cm-template")));
		JSONObject doc = Runs.run("j36-cm-template-new");
		assertEquals("[{\"Entity\":\"E01\",\"Account\":\"A1\",\"FMONEY\":100},{\"Entity\":\"E01\",\"Account\":\"A2\"}]", result(doc));
		// toJSONString leaves out null values, so containsKey shows that the A2 row still has an
		// FMONEY key, holding null.
		assertTrue(doc.getJSONArray("result").getJSONObject(1).containsKey("FMONEY"));
		String input = doc.getJSONArray("calls").getJSONArray(0).getJSONArray(1).getJSONObject(0).getString("input");
		// The first call's input must carry template id "78" as a string and the entity E01.
		assertTrue(input.contains("\"templateId\":\"78\"") && input.contains("\"Entity\":\"E01\""), input);
	}

	@Test
	void budgetDatasetGroupsTheEbRows() {
		assertEquals("[{\"Entity\":\"E02\",\"FMONEY\":\"30\"},{\"Entity\":\"E01\",\"FMONEY\":\"105\"}]", result(Runs.run("j36-eb")));
		// rows whose two group values join to the same text stay apart
		assertEquals("[{\"Entity\":\"E0\",\"Account\":\"1A\",\"FMONEY\":\"100\"},{\"Entity\":\"E01\",\"Account\":\"A\",\"FMONEY\":\"30\"}]",
				result(run("j36-eb", d -> {
					// E0+1A and E01+A both join to the text "E01A", so rows grouped by joined text
					// would merge; two rows must come back.
					JSONObject answers = d.getJSONObject("answers");
					answers.put("epm/eb/MemberService/batchQueryByDataset", JSON.parse("{\"result\": [[{\"dimNumber\": \"ENT\", \"number\": \"E0\"}, "
							+ "{\"dimNumber\": \"ENT\", \"number\": \"E01\"}], [{\"dimNumber\": \"ACT\", \"number\": \"1A\"}, {\"dimNumber\": \"ACT\", \"number\": \"A\"}]]}"));
					// The queryData answer is a header of dimension names followed by rows whose
					// first cell is the amount.
					answers.put("epm/eb/ShrekService/queryData", JSON.parse("[[\"Entity\", \"Account\"], [\"100\", \"E0\", \"1A\"], [\"30\", \"E01\", \"A\"]]"));
					dto(d).fluentPut("expression", "ENT.{E0;E01},ACT.{1A;A}").put("groupBy", "ENT,ACT");
				})));
	}

	@Test
	void integrationMetadataFiltersByTheCurParameter() {
		JSONArray rows = Runs.run("j36-metadata").getJSONArray("result");
		assertEquals(1, rows.size());
		assertEquals("North", rows.getJSONObject(0).getString("region"));
		// compareTo ignores scale, so 15 and 15.00 both pass.
		assertEquals(0, new BigDecimal("15").compareTo(rows.getJSONObject(0).getBigDecimal("amount")));
	}

	@Test
	void voucherPoolSendsTheFiltersAndGroupsTheRows() {
		// Rows are grouped per org with summed amounts; the first call's request must name model
		// VP01 and a filter on amount with operator ">".
		JSONObject doc = Runs.run("j36-voucher-pool");
		assertEquals("[{\"org\":\"A02\",\"amount\":\"60\"},{\"org\":\"A01\",\"amount\":\"125\"}]", result(doc));
		JSONObject request = doc.getJSONArray("calls").getJSONArray(0).getJSONArray(1).getJSONObject(0);
		assertEquals("VP01", request.getString("model"));
		assertEquals("amount", request.getJSONArray("filters").getJSONObject(0).getString("field"));
		assertEquals(">", request.getJSONArray("filters").getJSONObject(0).getString("qcp"));
	}

	@Test
	void emrDatasetGroupsAndOrdersTheManagementReportRows() {
		// Grouping on org sums FMONEY per org: E01 gets 100+30=130.
		assertEquals("[{\"org\":\"E02\",\"FMONEY\":70},{\"org\":\"E01\",\"FMONEY\":130}]", result(Runs.run("j36-emr")));
		// ordered only: every row keeps its dimensions and money
		assertEquals("[{\"org\":\"E02\",\"product\":\"P1\",\"FMONEY\":70},{\"org\":\"E01\",\"product\":\"P1\",\"FMONEY\":100},"
				+ "{\"org\":\"E01\",\"product\":\"P1\",\"FMONEY\":30}]", result(run("j36-emr", d -> {
					JSONObject single = d.getJSONObject("seed").getJSONArray("fidm_dataset_single").getJSONObject(0);
					// The single's data is JSON stored as text, so it is edited by string
					// replacement; the match depends on the exact spacing in the run file.
					single.put("data", single.getString("data").replace("\"groupbyList\": [\"org\"]", "\"groupbyList\": []"));
				})));
	}

	@Test
	void supplyChainReportKeepsFilteredRowsNamesThemAndSums() {
		// Result 0 is the filtered rows with customer names, and result 1 is their total of 130.
		JSONArray results = Runs.run("j36-frpt").getJSONArray("result");
		JSONArray rows = results.getJSONArray(0);
		assertEquals(2, rows.size());
		assertEquals("乙公司", rows.getJSONObject(1).getString("customer.name"));
		assertEquals(130, results.getIntValue(1));
	}

	@Test
	void multiValueDatasetTakesASingleDatasetAndComputesAFormulaOverIt() {
		// Formulas L1 and L2 over one single dataset give 120 and 240; pointing formula 1 at
		// "DS_S+DS_X" fails on the code it cannot find.
		assertEquals("{\"L1\":120,\"L2\":240}", result(Runs.run("j36-multi-value")));
		assertEquals("无法识别数据集编码 “DS_X”。", error(run("j36-multi-value", d -> d.getJSONObject("seed").getJSONArray("fidm_dataset_multivalue")
				.getJSONObject(1).put("formulatext", "DS_S+DS_X"))));
	}

	@Test
	void sourceChecksEndInTheirOwnMessages() {
		// Each case breaks one rule in a working run and expects that rule's message; here column
		// 2 of the voucher columns loses its filters.
		assertEquals("“期间”过滤条件为查询必要条件，请检查。", error(run("j36-gl-voucher", d -> columns(dto(d),
				cols -> cols.getJSONObject(2).remove("filters")))));
		// A second book type B2 (id 5) is seeded and the book-type filter becomes "in 2;5", two
		// members.
		assertEquals("“账簿类型”过滤条件仅支持单一成员。", error(run("j36-gl-balance", d -> {
			d.getJSONObject("seed").getJSONArray("bd_accountbookstype").add(JSON.parseObject("{\"id\":5,\"number\":\"B2\",\"name\":\"副账簿\"}"));
			d.put("fields", JSON.parseObject("{\"gl_balance\":{\"booktype\":{\"kind\":\"basedata\",\"name\":\"账簿类型\"}}}"));
			columns(dto(d), cols -> cols.getJSONObject(1).getJSONArray("filters").getJSONObject(0).fluentPut("condition", "in").put("value", "2;5"));
		})));
		// Orgs 1, 12 and 13 times periods 4 and 22 to 25 make 3×5=15 org-period pairs, one more
		// than the 14 the check allows.
		assertEquals("组织、期间组合条件超过14组，请缩小查询范围。", error(run("j36-gl-balance", d -> {
			JSONObject seed = d.getJSONObject("seed");
			for (int i = 2; i <= 5; i++) {
				seed.getJSONArray("bos_org").add(JSON.parseObject("{\"id\":" + (10 + i) + ",\"number\":\"O" + i + "\"}"));
				seed.getJSONArray("bd_period").add(JSON.parseObject("{\"id\":" + (20 + i) + ",\"number\":\"P" + i + "\"}"));
			}
			columns(dto(d), cols -> {
				cols.getJSONObject(0).getJSONArray("filters").getJSONObject(0).fluentPut("condition", "in").put("value", "1;12;13");
				cols.getJSONObject(3).getJSONArray("filters").getJSONObject(0).fluentPut("condition", "in").put("value", "4;22;23;24;25");
			});
		})));
		// The consolidation service answering an empty result list leads to the permission
		// message.
		assertEquals("没有组织的数据查询权限。", error(run("j36-cm-single", d -> answer(d, "fi/bcm/FIDMMsService/execute")
				.getJSONObject("data").put("result", new JSONArray()))));
		// With an empty data object from the service, member A9 in the expression cannot be
		// resolved.
		assertEquals("成员或者变量A9不存在，请检查公式。", error(run("j36-cm-single", d -> {
			answer(d, "fi/bcm/FIDMMsService/execute").put("data", new JSONObject());
			dto(d).put("expression", "A.A9");
		})));
		// Removing the seeded extension field table leaves the extension member qty unknown.
		assertEquals("拓展维成员qty不存在，请检查公式。", error(run("j36-cm-extension", d -> d.getJSONObject("seed").remove("bcm_extmodelfield"))));
		// Two accounts inside a template dataset's expression trigger the page-dimension
		// multi-select refusal.
		assertEquals("页面维参数暂不支持多选。", error(run("j36-cm-template", d -> dto(d).put("expression", "E.E01,A.{A1;A2}"))));
		// Clearing the second member list of the answer makes the ACT members count as members
		// without permission.
		assertEquals("当前数据集存在无权成员。", error(run("j36-eb", d -> answer(d, "epm/eb/MemberService/batchQueryByDataset")
				.getJSONArray("result").getJSONArray(1).clear())));
		// Without any seed rows, the query_epdm_dm81 lookup returns nothing and the run stops with
		// that interface's message.
		assertEquals("“query_epdm_dm81”接口，未获取到结果。", error(run("j36-voucher-pool", d -> d.remove("seed"))));
		// the report's own message, wrapped once more by the outer catch of FRptService.getRes
		assertTrue(error(run("j36-frpt", d -> d.getJSONObject("job").getJSONArray("steps").getJSONObject(0).getJSONArray("args")
				.getJSONObject(0).put("matedataNumber", "old_report"))).endsWith("报表查询异常，请去原表单实体尝试查询。"));
		// Pointing the second constructor argument at 999 finds no dataset data.
		assertEquals("数据集数据不存在。", error(run("j36-csv", d -> d.getJSONObject("job").getJSONArray("new").set(1, 999))));
	}

	// ---- J37: formulas ----

	@Test
	void formulaTextIsParsedWrittenBackAndComputed() {
		// Result 0 is the dto parsed from formula text, result 1 a dto written back as quoted
		// comma-separated formula text, and result 2 the computed rows.
		JSONArray results = Runs.run("j37-formula").getJSONArray("result");
		JSONObject dto = results.getJSONObject(0);
		assertEquals("A.$All,E.{E01;E02}", dto.getString("expression"));
		assertEquals("2", dto.getString("type"));
		assertEquals(7, dto.getIntValue("dataSrcId"));
		assertEquals("2", dto.getString("asc"));
		assertEquals(10, dto.getIntValue("top"));
		assertTrue(dto.getString("data").contains("\"source\":\"Entity\""), dto.getString("data"));
		assertEquals("\"CM\",\"CM07\",\"ROOT\",\"E.{E01,E02},A.A1,FMONEY.{>100}\",\"FMONEY\",\"\",\"\",\"desc\",\"5\"", results.getString(1));
		assertEquals("[{\"Entity\":\"E01\",\"FMONEY\":\"120\"}]", results.getJSONArray(2).toJSONString());
	}

	@Test
	void badFormulasEndInTheirOwnMessages() {
		// formula() makes the parse step the whole job with new text: an unknown application type,
		// an unquoted first token (failing at position 1), and the unknown model CM99.
		assertEquals("数据模型暂不支持该公式应用类型（XX）。", error(run("j37-formula", d -> formula(d, "\"XX\",\"CM07\""))));
		assertEquals("原始公式字符在第 1 位存在异常 ：C。", error(run("j37-formula", d -> formula(d, "CM,\"CM07\""))));
		assertEquals("体系：CM99 模型不存在。", error(run("j37-formula", d -> formula(d, "\"CM\",\"CM99\",\"ROOT\",\"E.E01\""))));
	}

	// ---- J38: management ----

	@Test
	void datasetsAreAddedEditedCopiedDisabledCheckedAndDeleted() {
		// Result 0 is the added dataset's id, linked to variable 81. Saved entry 1 is the edit and
		// entry 2 the copy in chapter 5, while result 3 disables a dataset (status "0"). Result 5
		// refuses a delete because a multi-value dataset refers to it, and results 7 and 8 are the
		// later checks.
		JSONObject doc = Runs.run("j38-dataset-manage");
		JSONArray results = doc.getJSONArray("result");
		long added = results.getLongValue(0);
		JSONArray savedSets = doc.getJSONObject("saved").getJSONArray("fidm_dataset");
		JSONArray savedSingles = doc.getJSONObject("saved").getJSONArray("fidm_dataset_single");
		assertEquals("DS_NEW", savedSets.getJSONObject(0).getString("number"));
		assertEquals("E,A", savedSingles.getJSONObject(0).getString("groupby"));
		JSONObject link = doc.getJSONObject("saved").getJSONArray("fidm_dataset_variable").getJSONObject(0);
		assertEquals(added, link.getLongValue("dataset"));
		assertEquals(81, link.getIntValue("variable"));
		assertEquals("DS_A2", savedSets.getJSONObject(1).getString("number"));
		assertEquals(12, savedSingles.getJSONObject(1).getIntValue("datasrcid"));
		JSONObject copy = savedSets.getJSONObject(2);
		// The copy step returns a list of ids; its first is the id the copy was saved under.
		assertEquals(results.getJSONArray(2).getLongValue(0), copy.getLongValue("id"));
		assertEquals(5, copy.getIntValue("chapterid"));
		assertEquals("E.E01,A.A1", savedSingles.getJSONObject(2).getString("expression"));
		assertTrue(results.getJSONObject(3).getBooleanValue("success"));
		assertEquals("0", savedSets.getJSONObject(3).getString("status"));
		assertEquals("数据集“数据集A改”被多值数据集“多值数据集”引用，无法删除。", results.getString(5));
		assertEquals("", results.getString(7));
		assertTrue(results.getBooleanValue(8));
		assertEquals(120, doc.getJSONObject("deleted").getJSONArray("fidm_dataset").getJSONObject(0).getIntValue("id"));
		assertEquals(121, doc.getJSONObject("deleted").getJSONArray("fidm_dataset_single").getJSONObject(0).getIntValue("id"));
	}

	@Test
	void managementRulesRefuseWhatTheyMust() {
		// An expression using $month$ fails the variable check, and no fidm_dataset row is saved.
		JSONObject doc = run("j38-dataset-manage", d -> step(d, 0).getJSONArray("args").getJSONObject(0).put("expression", "E.E01,FY.$year$,P.$month$"));
		assertEquals("请检查变量 month 是否可用。", error(doc));
		assertNull(doc.getJSONObject("saved").getJSONArray("fidm_dataset"));
		assertEquals("已启用的数据集不可删除。", run("j38-dataset-manage", d -> {
			// Only old steps 4 and 5 are kept; the new step 1 gets "$step1" as its second
			// argument, and its delete is refused with a message in the result.
			keepSteps(d, 4, 6);
			step(d, 1).getJSONArray("args").set(1, "$step1");
		}).getJSONArray("result").getString(1));
		assertEquals("暂不支持复制“多值”类型的数据集。", error(run("j38-dataset-manage", d -> {
			d.getJSONObject("seed").getJSONArray("fidm_dataset").getJSONObject(1).put("type", "3");
			// The seeded dataset is turned into type 3 and only the copy step is kept.
			keepSteps(d, 2, 3);
		})));
		assertEquals("数据集已不存在。", run("j38-dataset-manage", d -> {
			// Only the disable step is kept, now given ids 100 and 999; the step result reports
			// through its message and does not fail the run.
			keepSteps(d, 3, 4);
			step(d, 0).getJSONArray("args").set(1, JSON.parseArray("[100,999]"));
		}).getJSONArray("result").getJSONObject(0).getString("message"));
	}

	@Test
	void datasetValidationAndExpressionCheck() {
		// The valid run returns two nulls; each following case changes one field of the validation
		// dto or of the check step's expression.
		assertEquals("[null,null]", result(Runs.run("j38-dataset-validate")));
		assertEquals("“度量值”必须是FMONEY。", error(run("j38-dataset-validate", d -> validDto(d).put("value", "AMOUNT"))));
		assertEquals("多行数据集不可填写“缺省值”。", error(run("j38-dataset-validate", d -> validDto(d).put("defValue", "3"))));
		assertEquals("排序字段A 不在分组字段E中 。", error(run("j38-dataset-validate", d -> validDto(d).put("orderBy", "A"))));
		assertEquals("无法识别“维度组合”中的维度 X，请确认该维度在体系中 。", error(run("j38-dataset-validate", d -> checkParam(d).put("expression", "E.E01,X.X1"))));
		assertEquals("无法识别 “.All”，您想要使用的是 “$All”？", error(run("j38-dataset-validate", d -> checkParam(d).put("expression", "E.E01,A.All"))));
		assertEquals("无法识别“维度组合”中的维度成员 A2}，请确认是否包含;分隔符 。", error(run("j38-dataset-validate", d -> checkParam(d).put("expression", "E.E01,A.{A1,A2}"))));
		assertEquals("“维度组合”不能包含`。，、？等特殊字符。", error(run("j38-dataset-validate", d -> checkParam(d).put("expression", "E.E01，A.A1"))));
	}

	// ---- J39: browsing ----

	@Test
	void datasetsAreBrowsedByTreeCatalogListColumnsVariablesFilterTextAndGlColumns() {
		// One browse run gives eight results: dataset numbers by tree, catalog and list, a parent
		// id, the source type name, a column-name map, variable defaults, filter text with one
		// condition per line, and GL columns.
		JSONArray results = Runs.run("j39-dataset-browse").getJSONArray("result");
		assertEquals("[\"DS_A\",\"DS_C\"]", numbers(results.getJSONArray(0)));
		assertEquals("[\"DS_B\"]", numbers(results.getJSONArray(1)));
		assertEquals(61, results.getJSONArray(2).getJSONObject(1).getIntValue("parentId"));
		assertEquals("[\"DS_A\"]", numbers(results.getJSONArray(3)));
		assertEquals("合并体系", results.getJSONArray(3).getJSONObject(0).getString("dataSrcTypeName"));
		assertEquals("{\"Entity\":\"组织/Entity\",\"FMONEY\":\"度量值/FMONEY\"}", results.getJSONObject(4).toJSONString());
		assertEquals("2024", results.getJSONArray(5).getJSONObject(0).getString("defaultvalue"));
		assertEquals("组织 等于 总部 并且\n度量值 大于 100", results.getString(6));
		JSONArray gl = results.getJSONArray(7);
		assertEquals("[\"org\",\"period\",\"assgrp\",\"endlocal\"]", numbers(gl));
		assertTrue(gl.getJSONObject(0).getBooleanValue("mustInput"));
		assertEquals("f0001", gl.getJSONObject(2).getJSONArray("childColumn").getJSONObject(0).getString("number"));
		assertTrue(gl.getJSONObject(3).getBooleanValue("money"));
	}

	// ---- J40: EMR datasets ----

	@Test
	void emrDatasetComputesWithParameterMembersPreviewsAndSaves() {
		JSONObject doc = Runs.run("j40-emr-dataset");
		JSONArray results = doc.getJSONArray("result");
		assertEquals("[{\"org\":\"E02\",\"FMONEY\":70}]", results.getJSONObject(0).getJSONArray("data").toJSONString());
		JSONArray calls = doc.getJSONArray("calls");
		String query = null;
		// Keeps the input of the last call whose action is CALCQUERY; with no such call, query
		// stays null and contains fails with a NullPointerException.
		for (int i = 0; i < calls.size(); i++) {
			JSONObject param = calls.getJSONArray(i).getJSONArray(1).getJSONObject(0);
			if ("CALCQUERY".equals(param.getString("action"))) {
				query = param.getString("input");
			}
		}
		assertTrue(query.contains("\"number\":\"E02\"") && query.contains("\"fieldNumbers\":[\"org\",\"product\",\"FMONEY\"]"), query);
		// Result 1 keeps org as the only group-by field, and result 2 offers one F7 item.
		assertEquals("[\"org\"]", results.getJSONObject(1).getJSONObject("displayInfo").getJSONArray("groupbyList").toJSONString());
		JSONArray f7Items = results.getJSONObject(2).getJSONArray("f7Items");
		assertEquals(1, f7Items.size());
		assertEquals("组织", f7Items.getJSONObject(0).getString("name"));
		// The save step returns the new id, matching the saved row with datasrctype "13" and
		// source 90, whose data text keeps the EMR edit info.
		JSONObject saved = doc.getJSONObject("saved").getJSONArray("fidm_dataset").getJSONObject(0);
		assertEquals(results.getLongValue(3), saved.getLongValue("id"));
		assertEquals("13", saved.getString("datasrctype"));
		JSONObject single = doc.getJSONObject("saved").getJSONArray("fidm_dataset_single").getJSONObject(0);
		assertEquals(90, single.getIntValue("datasrcid"));
		assertTrue(single.getString("data").contains("\"emrEditInfoVo\""), single.getString("data"));
	}

	@Test
	void emrRulesEndInTheirOwnMessages() {
		// An empty memberListMap is not an error: the step returns resultType "0" with the message
		// as data.
		JSONObject noMembers = run("j40-emr-dataset", d -> {
			keepSteps(d, 0, 1);
			step(d, 0).getJSONArray("args").getJSONObject(0).put("memberListMap", new JSONObject());
		}).getJSONArray("result").getJSONObject(0);
		assertEquals("0", noMembers.getString("resultType"));
		assertEquals("'组织'的成员不能为空。", noMembers.getString("data"));
		// Empty data ranges and the number DS_EMR, already taken, both fail the save step, now the
		// only step.
		assertEquals("数据范围不能为空。", error(run("j40-emr-dataset", d -> {
			keepSteps(d, 3, 4);
			step(d, 0).getJSONArray("args").getJSONObject(1).getJSONObject("editInfoDto").getJSONArray("dataRangeRows").clear();
		})));
		assertEquals("编码 DS_EMR 已存在。", error(run("j40-emr-dataset", d -> {
			keepSteps(d, 3, 4);
			step(d, 0).getJSONArray("args").getJSONObject(1).put("number", "DS_EMR");
		})));
	}

	@Test
	void aModelSourceAfterACsvSourceIsCheckedForTheUsersModels() {
		// Dataset 9 has a single of type "14" followed by one of type "1" on model 5; with the
		// permission service answering an empty list, the model check fails.
		JSONObject doc = HostRunner.run(JSON.parseObject("{\"seed\": {\"fidm_dataset_single\": [{\"id\": 1, \"dataset\": 9, \"datasrctype\": \"14\", \"datasrcid\": 81},"
				+ " {\"id\": 2, \"dataset\": 9, \"datasrctype\": \"1\", \"datasrcid\": 5}], \"bcm_model\": [{\"id\": 5, \"reporttype\": \"1\"}]},"
				+ " \"answers\": {\"bos/permission/PermissionService/getUserHasPermDimObjs\": []},"
				+ " \"job\": {\"call\": \"kd.epm.far.business.common.strategy.ModelStrategy#checkUseModels\", \"args\": [9, \"2\"]}}"));
		assertEquals("没有该数据来源体系权限，无法操作该数据集。", error(doc));
	}

	// ---- helpers ----

	private static JSONObject run(String name, Consumer<JSONObject> patch) {
		// The run file is read from the test classpath under /runs; any failure, including a
		// missing file, is rethrown with the run name.
		try {
			String text = new String(Files.readAllBytes(Paths.get(DatasetCallJobsTest.class.getResource("/runs/" + name + ".json").toURI())),
					StandardCharsets.UTF_8);
			// OrderedField keeps keys in file order, so patched files and data written back keep
			// the file's layout and iteration order.
			JSONObject runFile = JSON.parseObject(text, Feature.OrderedField);
			patch.accept(runFile);
			return HostRunner.run(runFile);
		} catch (Exception e) {
			throw new IllegalStateException(name, e);
		}
	}

	/**
	 * Fails the test with the error text if the run failed, then serializes the result so whole
	 * outputs compare as one string.
	 */
	private static String result(JSONObject doc) {
		assertNull(doc.get("error"), String.valueOf(doc.get("error")));
		return JSON.toJSONString(doc.get("result"));
	}

	/**
	 * When the run succeeded, gives "no error: " plus the result, so a missed refusal shows what
	 * came back instead of null.
	 */
	private static String error(JSONObject doc) {
		JSONObject error = doc.getJSONObject("error");
		return error == null ? "no error: " + doc.get("result") : error.getString("message");
	}

	/**
	 * The first argument of a job that is a single call with args.
	 */
	private static JSONObject dto(JSONObject runFile) {
		return runFile.getJSONObject("job").getJSONArray("args").getJSONObject(0);
	}

	/**
	 * Columns live inside dto.data as JSON text, so the text is parsed, edited through the
	 * Consumer and written back; edits to the parsed copy alone would not reach the run.
	 */
	private static void columns(JSONObject dto, Consumer<JSONArray> change) {
		JSONObject data = JSON.parseObject(dto.getString("data"), Feature.OrderedField);
		change.accept(data.getJSONArray("columns"));
		dto.put("data", data.toJSONString());
	}

	/**
	 * The canned reply the host gives for this service key.
	 */
	private static JSONObject answer(JSONObject runFile, String key) {
		return runFile.getJSONObject("answers").getJSONObject(key);
	}

	/**
	 * Replaces the whole job with step 0, its first argument set to the given text, so only the
	 * parse runs.
	 */
	private static void formula(JSONObject runFile, String text) {
		JSONObject parse = step(runFile, 0);
		parse.getJSONArray("args").set(0, text);
		runFile.put("job", parse);
	}

	private static JSONObject step(JSONObject runFile, int index) {
		return runFile.getJSONObject("job").getJSONArray("steps").getJSONObject(index);
	}

	/**
	 * Keeps steps from from inclusive to to exclusive, renumbered from 0. A new array is built
	 * because subList is a view of the array being replaced.
	 */
	private static void keepSteps(JSONObject runFile, int from, int to) {
		JSONArray steps = runFile.getJSONObject("job").getJSONArray("steps");
		runFile.getJSONObject("job").put("steps", new JSONArray(steps.subList(from, to)));
	}

	/**
	 * Makes step 0 the whole job and returns its dto; checkParam does the same with step 1.
	 */
	private static JSONObject validDto(JSONObject runFile) {
		runFile.put("job", step(runFile, 0));
		return dto(runFile);
	}

	private static JSONObject checkParam(JSONObject runFile) {
		runFile.put("job", step(runFile, 1));
		return dto(runFile);
	}

	/**
	 * Collects each row's number in order as JSON text, for example ["DS_A","DS_C"].
	 */
	private static String numbers(JSONArray rows) {
		JSONArray numbers = new JSONArray();
		for (int i = 0; i < rows.size(); i++) {
			numbers.add(rows.getJSONObject(i).getString("number"));
		}
		return numbers.toJSONString();
	}
}
