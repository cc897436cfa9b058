/*
 * Runs job scenarios through the host and checks the JSON documents that come back. Each test
 * reads step results under "result", recorded outbound calls under "calls", written rows under
 * "saved", and page state under "view". The static helpers do four jobs: pull a message out of
 * "error", take one step out of "result", flatten rows into pipe-joined strings, and pick a view
 * value by key prefix. This lets each assertion compare short lists of text. Every test starts its
 * own run, so no state is shared between tests.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.HostRunner;

/** The analysis and client call jobs J33-J35 and J41-J48. */
class AnalysisAndClientCallJobsTest {

	/**
	 * Gives null when the document has no error object, so callers can assert null directly or
	 * compare against an expected message.
	 */
	private static String error(JSONObject doc) {
		return doc.getJSONObject("error") == null ? null : doc.getJSONObject("error").getString("message");
	}

	/**
	 * Casts the step's result to an object, so steps whose result is an array or a scalar are read
	 * straight from the result array instead.
	 */
	private static JSONObject step(JSONObject doc, int index) {
		return doc.getJSONArray("result").getJSONObject(index);
	}

	/**
	 * Flattens each row into the requested columns joined by "|", in column order; an empty array
	 * gives an empty list. Values go through StringBuilder.append, so a missing key prints "null",
	 * as the j41 expectations rely on.
	 */
	private static List<String> rows(JSONArray data, String... columns) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < data.size(); i++) {
			StringBuilder row = new StringBuilder();
			for (String column : columns) {
				Object value = data.getJSONObject(i).get(column);
				// Numbers go through BigDecimal so their printed form does not depend on how they
				// were parsed: a Double 100.0 becomes 100.0, strips to 1E+2, and toPlainString
				// prints "100".
				row.append(row.length() == 0 ? "" : "|").append(value instanceof Number ? new BigDecimal(value.toString()).stripTrailingZeros().toPlainString() : value);
			}
			rows.add(row.toString());
		}
		return rows;
	}

	/** The view value whose key starts with prefix and is not the one the run seeded. */
	private static Object setValue(JSONObject doc, String prefix, String seeded) {
		// Walks the view values in the map's own iteration order and returns the first match, so
		// with several non-seeded keys under one prefix the winner depends on that order; gives
		// null when nothing matches.
		for (Map.Entry<String, Object> e : doc.getJSONObject("view").getJSONObject("values").entrySet()) {
			if (e.getKey().startsWith(prefix) && !e.getKey().equals(seeded)) {
				return e.getValue();
			}
		}
		return null;
	}

	/**
	 * Step 1 holds the calculated table, and column "100000000" is its row sequence number. The
	 * expected c5 values equal fmoney/fqty (300/10=30, 30/3=10), and the zero-quantity row gives 0
	 * rather than failing.
	 */
	@Test
	void j33AnalysisTableGroupsSortsNumbersAndComputesFormulas() {
		JSONArray data = step(Runs.run("j33-analysis-table"), 1).getJSONArray("data");
		assertEquals(Arrays.asList("1|华东|钢材|300|10|30", "2|华北|钢材|150|5|30", "3|华北|水泥|30|3|10", "4|华东|水泥|20|0|0"),
				rows(data, "100000000", "region", "product", "fmoney", "fqty", "c5"));
		// a table of text columns only lists each group once
		data = step(HostRunner.run(JSON.parseObject("{\"job\": {\"steps\": [{\"call\": \"kd.epm.far.business.far.calculate.CalculateHelper#calInstance\", \"args\": [\"101\", \"2\","
				+ " [{\"region\": \"R01;华北\", \"fmoney\": \"1\"}, {\"region\": \"R01;华北\", \"fmoney\": \"2\"}, {\"region\": \"R02;华东\", \"fmoney\": \"3\"}],"
				+ " {\"dataset\": {\"request\": {\"TableColumnExs\": [{\"id\": \"c1\", \"number\": \"region\", \"tableColumnType\": \"1\", \"col_type\": \"1\"}]}}},"
				+ " [], [\"fmoney\"], true]}, {\"call\": \"$step1#calculate\"}]}}")), 1).getJSONArray("data");
		// The two "R01;华北" rows collapse into one, and only the text after ';' is shown in the
		// region column.
		assertEquals(Arrays.asList("1|华北", "2|华东"), rows(data, "100000000", "region"));
	}

	/**
	 * Each run stops at a different check: an empty dataset result is reported in step 1's
	 * errorMsg, while a table with no text column and an unknown module fail the whole run.
	 */
	@Test
	void j33AnalysisTableErrorPaths() {
		assertEquals("所选数据集取数结果为空。", step(Runs.run("j33-empty-result"), 1).getString("errorMsg"));
		assertEquals("表格必须存在文本列，请检查。", error(Runs.run("j33-no-text-column")));
		assertEquals("创建可视化对象实例失败。", error(Runs.run("j33-unknown-module")));
	}

	/**
	 * Step 0 turns a client module into a disclosure item, step 1 goes the other way, and step 2
	 * keeps the report dimension member E02; the date prefix, info number, format and year/month
	 * offsets must all reach specialMap.
	 */
	@Test
	void j34ModulesConvertBetweenClientAndDisclosureForms() {
		JSONObject doc = Runs.run("j34-module-convert");
		JSONObject toDisclosure = step(doc, 0);
		assertTrue(toDisclosure.getBooleanValue("success"));
		JSONObject item = toDisclosure.getJSONObject("result");
		assertEquals("15", item.getString("type"));
		assertEquals("801", item.getString("id"));
		assertEquals("M001", item.getString("number"));
		JSONObject specialMap = item.getJSONObject("specialMap");
		assertEquals("编报日期：", specialMap.getString("rptPrefix"));
		assertEquals("modifytime", specialMap.getString("rptInfoNumber"));
		assertEquals("YYYY年MM月DD日", specialMap.getString("rptDateFormatNumber"));
		assertEquals(-1, specialMap.getIntValue("yearOffset"));
		assertEquals(2, specialMap.getIntValue("monthOffset"));

		// The reverse conversion gives a numeric type 10 and carries 801, the id seen in step 0,
		// as copyFrom.
		JSONObject toClient = step(doc, 1);
		assertTrue(toClient.getBooleanValue("success"));
		JSONObject module = toClient.getJSONObject("result");
		assertEquals(10, module.getIntValue("type"));
		assertEquals(801L, module.getLongValue("copyFrom"));
		JSONObject property = module.getJSONObject("property");
		assertEquals(9001L, property.getLongValue("componentId"));
		assertEquals("资产负债表", property.getString("reportName"));
		assertEquals("A1:D20", property.getString("reportRange"));
		assertEquals(42L, property.getJSONObject("dimMembers").getLongValue("Entity"));
		assertEquals(51L, property.getJSONObject("dimMembers").getLongValue("Currency"));

		JSONObject same = step(doc, 2).getJSONObject("result");
		assertEquals("E02", same.getJSONObject("reportSection").getJSONArray("reportDims").getJSONObject(0).getString("member_number"));
	}

	/**
	 * Conversion failures are not thrown: each step returns success false with its message as the
	 * first tip, and the run keeps going to step 1.
	 */
	@Test
	void j34ConversionFailuresComeBackAsResults() {
		JSONObject doc = Runs.run("j34-convert-fails");
		assertFalse(step(doc, 0).getBooleanValue("success"));
		assertEquals("组件不存在", step(doc, 0).getJSONArray("tips").getString(0));
		assertFalse(step(doc, 1).getBooleanValue("success"));
		assertEquals("输入参数有误。", step(doc, 1).getJSONArray("tips").getString(0));
	}

	/**
	 * Step 0 gives the query parameters of a dataset that has none, steps 1 and 2 list its columns
	 * (step 2 only cost), and step 3 returns values keyed by column number. The missing-data run
	 * reports through each step's own message, not a top-level error.
	 */
	@Test
	void j35ClientDatasetColumnsAndResult() {
		JSONObject doc = Runs.run("j35-client-dataset");
		JSONObject params = step(doc, 0);
		assertEquals(1L, params.getLongValue("dimModelId"));
		assertTrue(params.getJSONArray("dimParams").isEmpty() && params.getJSONArray("varParams").isEmpty());
		assertEquals(Arrays.asList("3011|rev|收入/rev", "3012|cost|成本/cost"), rows(doc.getJSONArray("result").getJSONArray(1), "id", "number", "previewName"));
		assertEquals(Arrays.asList("3012|cost"), rows(doc.getJSONArray("result").getJSONArray(2), "id", "number"));
		JSONObject output = step(doc, 3);
		assertTrue(output.getBooleanValue("success"));
		assertEquals(3600, output.getJSONObject("data").getIntValue("rev"));
		assertEquals(375, output.getJSONObject("data").getIntValue("cost"));

		JSONObject missing = Runs.run("j35-client-dataset-missing");
		assertEquals("数据集数据不存在。", step(missing, 0).getString("message"));
		assertEquals("无可预览数据。", step(missing, 1).getString("message"));
		assertFalse(step(missing, 1).getBooleanValue("success"));
	}

	/**
	 * Covers a single-value dataset: step 0 lists dimension and variable parameters, step 2
	 * computes 120, step 3 lists text parameters, and step 4 sums only the rows the name filter
	 * keeps.
	 */
	@Test
	void j35ClientSingleValueDatasetsParametersAndResultForThem() {
		JSONObject doc = Runs.run("j35-client-single");
		JSONObject params = step(doc, 0);
		JSONArray dims = params.getJSONArray("dimParams");
		// Sorting by shortNumber (A before E) makes the comparison independent of the order in
		// which the parameters are produced.
		dims.sort((x, y) -> ((JSONObject) x).getString("shortNumber").compareTo(((JSONObject) y).getString("shortNumber")));
		assertEquals(Arrays.asList("A|22|Account|科目|2", "E|21|Entity|组织|1"), rows(dims, "shortNumber", "id", "number", "name", "type"));
		assertEquals(Arrays.asList("ccy|币种|DC|1"), rows(params.getJSONArray("varParams"), "number", "name", "defaultValue", "type"));
		assertEquals(Arrays.asList("FMONEY|度量值/FMONEY"), rows(doc.getJSONArray("result").getJSONArray(1), "number", "previewName"));
		assertEquals(120, step(doc, 2).getIntValue("data"));
		// the members and the variable asked for reach the query: E02, A1's children, USD
		JSONArray calls = doc.getJSONArray("calls");
		// The last recorded call is the query; element 1 of that call is its argument list, whose
		// first object carries the input as JSON text, searched here by substring.
		String query = calls.getJSONArray(calls.size() - 1).getJSONArray(1).getJSONObject(0).getString("input");
		assertTrue(query.contains("\"p2\":[\"E02\"]") && query.contains("[\"A11\",\"A12\"]") && query.contains("\"p2\":[\"USD\"]"), query);
		assertEquals(Arrays.asList("fname|名称|1|1"), rows(step(doc, 3).getJSONArray("textParams"), "number", "name", "dsep", "type"));
		// only the rows of name A: 10+5
		assertEquals(15, step(doc, 4).getIntValue("data"));
	}

	/**
	 * Result 0 is an exact version string, step 1 the download for a requested version, and step 2
	 * the newest version visible to this user.
	 */
	@Test
	void j35ClientVersionExactAndNewestVisible() {
		JSONObject doc = Runs.run("j35-client-version");
		assertEquals("6.0.012", doc.getJSONArray("result").getString(0));
		assertEquals("/epmc/1.2.10.zip", step(doc, 1).getString("url"));
		JSONObject latest = step(doc, 2);
		// 1.10.0 is newer than 1.9.5; 1.2.10 counts as older than 1.2.3 (third parts compare as 1000 < 3000);
		// 2.0.0 is whitelisted for another user and 3.0.0 disabled
		assertEquals("V1.10.0|0001.0010.0000|/epmc/1.10.0.zip", latest.getString("version") + "|" + latest.getString("fullVersion") + "|" + latest.getString("url"));
		assertEquals("新增取数。支持多值数据集。", latest.getString("remark"));
	}

	/**
	 * Rows with saved defaults list their members and modifier name; dimensions without a modifier
	 * print "null" through rows(), and one with no default shows empty fields.
	 */
	@Test
	void j41DefaultMembersListSavedThenModelDefaults() {
		JSONArray list = Runs.run("j41-default-members-list").getJSONArray("result");
		assertEquals(Arrays.asList("组织(E)|E01|E01.This,E02.This|Alice", "币种(C)|DC|DC.This|null", "科目(A)|||null"),
				rows(list, "name", "defaultCur", "defaultCurs", "modifiorName"));
	}

	/**
	 * Two saved rows: product is written with its dataset and model ids, and region updates
	 * existing row 905 and records its modifier. defaultcurs is stored as JSON text, so it is
	 * parsed before its numbers are read.
	 */
	@Test
	void j41SaveUpdatesAndInsertsOneRowPerField() {
		JSONObject doc = Runs.run("j41-default-members-save");
		assertTrue(doc.getBooleanValue("result"));
		JSONArray saved = doc.getJSONObject("saved").getJSONArray("far_default_dim_value");
		assertEquals(2, saved.size());
		JSONObject product = saved.getJSONObject(0);
		JSONObject region = saved.getJSONObject(1);
		assertEquals("product|P01|81|BM01|13", product.getString("number") + "|" + product.getString("defaultvalue") + "|"
				+ product.getString("memberid") + "|" + product.getString("dataset") + "|" + product.getString("model"));
		assertEquals(905L, region.getLongValue("id"));
		assertEquals("region|R01|71|7", region.getString("number") + "|" + region.getString("defaultvalue") + "|"
				+ region.getString("memberid") + "|" + region.getString("modifior"));
		assertEquals(Arrays.asList("R01", "R02"), rows(JSON.parseArray(region.getString("defaultcurs")), "number"));
		assertEquals("体系：MR01，维度默认值，编辑成功", doc.getJSONObject("saved").getJSONArray("bos_log_operation").getJSONObject(0).getString("opdescription"));

		JSONObject none = Runs.run("j41-default-members-none");
		assertEquals("没有有效保存数据，请重新操作。", error(none));
		// No far_default_dim_value entry in saved means the failed save wrote nothing to that
		// table.
		assertNull(none.getJSONObject("saved").get("far_default_dim_value"));
	}

	/**
	 * Step 0 reads the current dataset "default", and step 1 builds a combo with an eb_dataset_
	 * sign and two items. Steps 3 and 6 read back DS_COST after the change, and step 6 also
	 * carries model id 2.
	 */
	@Test
	void j42BudgetModelDatasetControl() {
		JSONObject doc = Runs.run("j42-model-extend-eb");
		assertEquals("default", step(doc, 0).getString("ebDataset"));
		JSONObject combo = doc.getJSONArray("result").getJSONArray(1).getJSONObject(0);
		assertTrue(combo.getString("sign").startsWith("eb_dataset_"));
		assertEquals(Arrays.asList("default", "DS_COST"), rows(combo.getJSONArray("comboItems"), "value"));
		// The seeded key is skipped so the value found is the one the combo step wrote into the
		// view.
		assertEquals("default", setValue(doc, "eb_dataset_", "eb_dataset_9"));
		assertEquals("DS_COST", step(doc, 3).getString("ebDataset"));
		assertEquals("DS_COST", step(doc, 6).getString("ebDataset"));
		assertEquals(2L, step(doc, 6).getJSONObject("modelDisplayInfo").getLongValue("id"));
	}

	/**
	 * Mirrors the budget test for the business-model F7 field: step 0 reads 23, step 1 builds a
	 * required emr_bizmodel field, step 3 reports a change to property model with value 3, and
	 * step 4 reads 21.
	 */
	@Test
	void j42ManagementReportModelBusinessModelControl() {
		JSONObject doc = Runs.run("j42-model-extend-emr");
		assertEquals(23L, step(doc, 0).getLongValue("emrBizModel"));
		JSONObject f7 = doc.getJSONArray("result").getJSONArray(1).getJSONObject(0);
		assertEquals("emr_bizmodel", f7.getString("entity"));
		assertTrue(f7.getBooleanValue("mustInput"));
		// Compared against the boxed Integer 23, so the view must hold the value as an Integer,
		// not a Long or a string.
		assertEquals(23, setValue(doc, "emr_bizmodel_", "emr_bizmodel_9"));
		assertEquals("model", step(doc, 3).getString("property"));
		assertEquals(3, step(doc, 3).getIntValue("value"));
		assertEquals(21L, step(doc, 4).getLongValue("emrBizModel"));
	}

	/**
	 * Results 0 and 1 are the entity and account fields, and result 2 is null because that
	 * dimension was already added. Result 3 is a text parameter whose name is shown as nineteen
	 * characters plus an ellipsis, with a 252px label.
	 */
	@Test
	void j43ParameterPanelAddsEachDimensionOnce() throws Exception {
		JSONObject doc = Runs.run("j43-param-panel");
		JSONArray result = doc.getJSONArray("result");
		// subList wraps one result in an array so rows() can flatten it, and get(0) takes its only
		// row.
		assertEquals("组织(E)|Entity|bcm_entitymembertree", rows(new JSONArray(result.subList(0, 1)), "name", "sign", "entity").get(0));
		assertEquals("科目(A)|Account|bcm_accountmembertree", rows(new JSONArray(result.subList(1, 2)), "name", "sign", "entity").get(0));
		assertNull(result.get(2));
		JSONObject text = result.getJSONObject(3);
		assertEquals("一二三四五六七八九十一二三四五六七八九…", text.getString("name"));
		assertEquals("252px", text.getJSONObject("labelWidth").getString("zh_CN"));
		// The page cache holds paramdims as Base64 text of a Java-serialized map. It is decoded
		// and read back, then copied into a TreeMap so toString has a fixed key order.
		String cached = doc.getJSONObject("view").getJSONObject("cache").getString("paramdims");
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(cached)))) {
			assertEquals("{Account=A, Entity=E}", new java.util.TreeMap<>((Map<?, ?>) in.readObject()).toString());
		}

		JSONObject unknown = Runs.run("j43-unknown-dimension");
		assertEquals("维度“X”不存在。", error(unknown));
	}

	/**
	 * Five rows are split into three page files of at most two rows. Each file entry gives the
	 * path the job used and a copy path, which is the one read here.
	 */
	@Test
	void j44LargeResultIsPagedIntoTempFiles() throws Exception {
		JSONObject doc = Runs.run("j44-page-files");
		JSONObject paged = step(doc, 0);
		assertEquals(5, paged.getIntValue("rowsCount"));
		assertEquals(3, paged.getJSONArray("itemList").size());
		JSONArray files = doc.getJSONArray("files");
		assertEquals(3, files.size());
		List<String> pages = new ArrayList<>();
		for (int i = 0; i < files.size(); i++) {
			// replaceAll drops everything up to the last '/', so only the file name, such as
			// page0.json, stays in front of the rows.
			JSONArray page = JSON.parseArray(new String(Files.readAllBytes(Paths.get(files.getJSONObject(i).getString("copy"))), StandardCharsets.UTF_8));
			pages.add(files.getJSONObject(i).getString("path").replaceAll(".*/", "") + ":" + rows(page, "entity"));
		}
		// File entries may come in any order; natural sorting of the "name:rows" strings puts
		// page0 first.
		pages.sort(null);
		assertEquals(Arrays.asList("page0.json:[E01, E02]", "page1.json:[E03, E04]", "page2.json:[E05]"), pages);
		// paging turned off: the rows come back as they are
		assertEquals("E01", doc.getJSONArray("result").getJSONArray(1).getJSONObject(0).getString("entity"));
	}

	/**
	 * Only the suffix of avatarUrl is checked; a user that is not found gives no result key at
	 * all.
	 */
	@Test
	void j45CurrentUserCard() {
		JSONObject card = Runs.run("j45-user-card").getJSONObject("result");
		assertEquals("U007|Alice|alice|alice@example.com", card.getString("number") + "|" + card.getString("name") + "|"
				+ card.getString("username") + "|" + card.getString("email"));
		assertTrue(card.getString("avatarUrl").endsWith("/attachment/download.do?path=/img/alice.png"));
		assertNull(Runs.run("j45-user-missing").get("result"));
	}

	/**
	 * The valid run returns three variables and no error. Each other run breaks one rule (a bad
	 * number default, an enum default outside the item codes, a bad date, enum items on a text
	 * variable) and ends with that rule's message.
	 */
	@Test
	void j46VariableChecks() {
		JSONObject valid = Runs.run("j46-valid-variables");
		assertNull(valid.get("error"));
		assertEquals(3, valid.getJSONArray("result").size());
		assertEquals("请检查数值类型的默认值是否正常，小数点前的数值限制13位，小数点后保留限制10位，超出将自动保留10位。", error(Runs.run("j46-bad-number")));
		assertEquals("枚举类型变量默认值仅支持设置为枚举项中的编码。", error(Runs.run("j46-enum-default")));
		assertEquals("请检查日期类型的默认值是否有效，日期格式要求为“YYYY-MM-DD”。", error(Runs.run("j46-bad-date")));
		assertEquals("非枚举类型变量不能填写枚举项。", error(Runs.run("j46-enum-items-on-text")));
	}

	@Test
	void j48CellTagsAreFetchedFromTheModelsDatasets() {
		JSONObject doc = Runs.run("j48-cell-datasets");
		// CSV rows of A (10+5) over the consolidation value (100+20) of the cell's entity E02
		assertEquals("12.5|true", step(doc, 1).getString("result") + "|" + step(doc, 1).getBooleanValue("valiad"));
		// The last recorded call is the dataset query and must carry the cell's entity E02 as the
		// member.
		JSONArray calls = doc.getJSONArray("calls");
		String query = calls.getJSONArray(calls.size() - 1).getJSONArray(1).getJSONObject(0).getString("input");
		assertTrue(query.contains("\"p2\":[\"E02\"]"), query);
		// Step 2 embeds the computed 45 inside the cell's text, and step 3 returns rows as
		// tab-separated columns on separate lines, B's 30 before A's 15.
		assertEquals("合计45元", step(doc, 2).getString("result"));
		assertEquals("B\t30\nA\t15", step(doc, 3).getString("result"));
	}

	/**
	 * Steps 1 to 4 are four cells; " (invalid)" is appended for a cell that fails validation, so
	 * value and validity compare in one list. 2 and 2.0 stay as written, 45000000000 prints
	 * without an exponent, and the last cell's result is the rejection message itself.
	 */
	@Test
	void j48CellFormulaNumberTextRules() {
		JSONObject doc = Runs.run("j48-cell-rules");
		List<String> cells = new ArrayList<>();
		for (int i = 1; i <= 4; i++) {
			cells.add(step(doc, i).getString("result") + (step(doc, i).getBooleanValue("valiad") ? "" : " (invalid)"));
		}
		assertEquals(Arrays.asList("2", "2.0", "45000000000", "浮动绑定公式单元格内不支持存在其他内容。 (invalid)"), cells);
	}

	/**
	 * groupby items are "value=caption" strings, orderby gets two items and sumfield none;
	 * showcols keeps a trailing comma after each column.
	 */
	@Test
	void j47CombosFilledAndValuesPruned() {
		JSONObject doc = Runs.run("j47-combo-fill");
		JSONObject combos = doc.getJSONObject("view").getJSONObject("combos");
		assertEquals(Arrays.asList("fmoney=金额", "region=区域"), combos.getJSONArray("groupby").toJavaList(String.class));
		assertEquals(2, combos.getJSONArray("orderby").size());
		assertTrue(combos.getJSONArray("sumfield").isEmpty());
		assertEquals("entity,fmoney,fqty,", doc.getJSONObject("view").getJSONObject("values").getString("showcols"));
	}

	/**
	 * Step 0 returns the group-by map with model dimensions removed, leaving only fmoney; pruning
	 * with nothing left clears the view values entirely.
	 */
	@Test
	void j47GroupByMapDropsModelDimensionsAndEmptyPruneClears() {
		JSONObject doc = Runs.run("j47-combo-groupby-map");
		assertEquals("{\"fmoney\":\"金额\"}", step(doc, 0).toJSONString());
		assertEquals(Arrays.asList("fmoney=金额"), doc.getJSONObject("view").getJSONObject("combos").getJSONArray("groupby").toJavaList(String.class));
		assertTrue(doc.getJSONObject("view").getJSONObject("values").isEmpty());
	}
}
