/*
 * Runs each platform upgrade or control scenario by name through Runs.run and checks the JSON it
 * returns: the job's result, the rows read back after the job under "queried" (by route, then by
 * statement index), the forms shown under "shownForms", and the web-socket messages under
 * "sentMessages". The private helpers turn those parts into lists or short strings, so most checks
 * compare one toString or toJSONString against a literal. The co-editing registry is a shared
 * singleton, so its maps are emptied before every test. The first group covers the normal path of
 * each job; the second covers failing scripts, old table layouts and unknown or stale clients.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.epm.far.business.fidm.webSocket.WordWebSocketInstance;

/** The platform jobs J06-J13: upgrades, the micro-service alias, the member F7 controls and the co-editing web socket. */
class PlatformJobsTest {

	@BeforeEach
	void clearWebSocketState() {
		// The co-editing registry is a process-wide singleton; each run starts with no one online.
		WordWebSocketInstance instance = WordWebSocketInstance.getInstance();
		// All three maps are cleared, not only the online one: the co-editing tests assert the
		// exact list of online users and the exact sequence of sent messages, so any client left
		// from another test would change both.
		instance.getOnlineMap().clear();
		instance.getOnlineRelationMap().clear();
		instance.getOfflineClientMap().clear();
	}

	/**
	 * Rows of one statement run against one route, for example route "basedata" and statement 0
	 * for the first query. A route that is not in "queried" gives null here, and the chained call
	 * then throws, so the test errors instead of failing an assertion.
	 */
	private static JSONArray queried(JSONObject doc, String route, int statement) {
		return doc.getJSONObject("queried").getJSONArray(route).getJSONArray(statement);
	}

	/**
	 * Reads one field from each row in row order with getString, so numbers come back as text (an
	 * fenable of 1 becomes "1") and a missing field adds null. The list's toString joins with ",
	 * ", which is the form the expected literals use.
	 */
	private static List<String> column(JSONArray rows, String name) {
		List<String> values = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			values.add(rows.getJSONObject(i).getString(name));
		}
		return values;
	}

	/**
	 * Each sent entry is a pair of channel and JSON body. For example,
	 * ["CONSOLE_fidm_webdesign_C1", {"type":"offline","content":"A"}] becomes "C1:offline:A". A
	 * body without content gives just "C1:updatestatus". A run that sent nothing has no array, and
	 * the null check in the loop condition then yields an empty list.
	 */
	private static List<String> sent(JSONObject doc) {
		List<String> messages = new ArrayList<>();
		JSONArray sent = doc.getJSONArray("sentMessages");
		for (int i = 0; sent != null && i < sent.size(); i++) {
			JSONArray m = sent.getJSONArray(i);
			JSONObject body = JSONObject.parseObject(m.getString(1));
			messages.add(m.getString(0).replace("CONSOLE_fidm_webdesign_", "") + ":" + body.getString("type")
					+ (body.containsKey("content") ? ":" + body.getString("content") : ""));
		}
		return messages;
	}

	@Test
	void j06AnalysisNavigationReplacesOnlyItsOwnScheme() {
		JSONObject doc = Runs.run("j06-far-navigation");
		assertTrue(doc.getJSONObject("result").getBooleanValue("success"));
		// The first scheme row is another app's and must keep its content unchanged; only the
		// second row, this app's scheme, is renamed, enabled and rewritten.
		JSONArray schemes = queried(doc, "basedata", 0);
		assertEquals("<portal><menu number=\"fidm_report\"/></portal>", schemes.getJSONObject(0).getString("fcontent"));
		assertEquals("绩效分析工作台", schemes.getJSONObject(1).getString("fname"));
		assertEquals("1", schemes.getJSONObject(1).getString("fenable"));
		assertTrue(schemes.getJSONObject(1).getString("fcontent").contains("<menu number=\"far_analysis_list\"/>"));
		JSONArray nav = queried(doc, "sys", 0);
		assertEquals(5, nav.size());
		assertEquals("fidm_report", nav.getJSONObject(0).getString("fnumber"));
		// Entry 0 is the other app's navigation item, so only entries 1 to 4 are compared as this
		// job's own.
		assertEquals("[far_model, far_dataset, far_analysis_list, far_myanalysis]", column(nav, "fnumber").subList(1, 5).toString());
		assertEquals("far_themeanalysis", nav.getJSONObject(4).getString("fformid"));
	}

	@Test
	void j07DisclosureNavigationReplacesOnlyItsOwnScheme() {
		JSONObject doc = Runs.run("j07-fidm-navigation");
		assertTrue(doc.getJSONObject("result").getBooleanValue("success"));
		JSONArray schemes = queried(doc, "basedata", 0);
		assertEquals("披露管理工作台", schemes.getJSONObject(0).getString("fname"));
		assertTrue(schemes.getJSONObject(0).getString("fcontent").contains("<menu number=\"fidm_template\"/>"));
		assertEquals("<portal><menu number=\"far_model\"/></portal>", schemes.getJSONObject(1).getString("fcontent"));
		JSONArray nav = queried(doc, "sys", 0);
		assertEquals("[fidm_model, fidm_dataset, fidm_template, fidm_report, far_model]", column(nav, "fnumber").toString());
	}

	@Test
	void j08PresetPromptsAreRewrittenAndEnabled() {
		JSONObject doc = Runs.run("j08-gpt-prompts");
		assertTrue(doc.getJSONObject("result").getBooleanValue("success"));
		JSONArray prompts = queried(doc, "aidb", 0);
		// The row with fid 100 was there before and is left alone: it keeps its name and stays
		// disabled. The three preset rows follow it in fid order.
		assertEquals("[100, 2509087001, 2509088001, 2509089001]", column(prompts, "fid").toString());
		assertEquals("[0, 1, 1, 1]", column(prompts, "fenable").toString());
		assertEquals("GPT助手-语言风格GPT", prompts.getJSONObject(1).getString("fname"));
		assertEquals("用户提示", prompts.getJSONObject(0).getString("fname"));
	}

	@Test
	void j09ListPermissionGrantsAreCopiedToTheNewItems() {
		JSONObject doc = Runs.run("j09-list-perm-items");
		assertTrue(doc.getJSONObject("result").getBooleanValue("success"));
		JSONArray users = queried(doc, "basedata", 0);
		assertEquals("[U1, U2]", column(users, "fid").toString());
		// Each copied grant points at a new permission item; the fisincludesub values show that
		// the flag is copied per grant, not set to one value for all.
		assertEquals("[4EWSQP/IP6DF, 4EWSSRCQ6F5M]", column(users, "fpermitemid").toString());
		assertEquals("[11, 12]", column(users, "fuserid").toString());
		assertEquals("[1, 0]", column(users, "fisincludesub").toString());
		JSONArray roles = queried(doc, "basedata", 1);
		assertEquals("[R1, R2]", column(roles, "fid").toString());
		assertEquals("[ROLE1, ROLE2]", column(roles, "froleid").toString());
		assertEquals("[0, 1]", column(roles, "finheritmode").toString());
		// four user grants seeded, two copied: the other app's and the other page's are not
		assertEquals(6, queried(doc, "basedata", 2).getJSONObject(0).getIntValue("n"));
	}

	@Test
	void j10CommonServiceIsFoundUnderItsAlias() {
		JSONObject doc = Runs.run("j10-biz-common-service");
		assertEquals("kd.epm.far.business.common.upgrade.BizCommonMsServiceImpl", doc.getString("result"));
	}

	@Test
	void j11BudgetMembersArePickedInSingleAndMultiF7() {
		// The single F7 passes the budget database, dimension and token to the member form. The
		// callback's value is the member id, and decoded carries the member's name.
		JSONObject single = Runs.run("j11-eb-single-f7");
		JSONObject form = single.getJSONArray("shownForms").getJSONObject(0);
		assertEquals("eb_memberf7_single", form.getString("formId"));
		assertEquals("EB01", form.getJSONObject("customParams").getString("databaseNumber"));
		assertEquals("Entity", form.getJSONObject("customParams").getString("dimensionNumber"));
		assertEquals("T1", form.getJSONObject("customParams").getString("f7token"));
		assertEquals(901L, single.getJSONObject("result").getLongValue("value"));
		assertEquals("总部", single.getJSONObject("result").getJSONObject("decoded").getString("name"));

		JSONObject multi = Runs.run("j11-eb-multi-f7");
		JSONObject params = multi.getJSONArray("shownForms").getJSONObject(0).getJSONObject("customParams");
		assertEquals("true", params.getString("multiSelect"));
		assertEquals(77L, params.getLongValue("viewId"));
		// The preselection sent to the form (901 and 903) differs from the callback's value (901
		// and 902), so the assertions tell the input side apart from the returned side.
		assertEquals("[{\"dataMap\":{\"id\":901,\"scope\":\"30\"}},{\"dataMap\":{\"id\":903,\"scope\":\"10\"}}]", params.getString("selected"));
		JSONObject result = multi.getJSONObject("result");
		assertEquals("f7_entity", result.getString("actionId"));
		assertEquals("[901,902]", result.getJSONArray("value").toJSONString());
		JSONArray members = result.getJSONObject("decoded").getJSONArray("memberInfos");
		assertEquals("[30, 10]", column(members, "range").toString());
		assertEquals("Entity", result.getJSONObject("decoded").getJSONObject("dimensionInfo").getString("number"));
	}

	@Test
	void j12ConsolidationMembersArePickedInMultiAndSingleF7() {
		JSONObject multi = Runs.run("j12-bcm-multi-f7");
		JSONObject params = multi.getJSONArray("shownForms").getJSONObject(0).getJSONObject("customParams");
		assertEquals("3", params.getString("KEY_MODEL_ID"));
		assertEquals("[{\"number\":\"E01\",\"range\":\"30\"},{\"number\":\"E02\",\"range\":\"70\"}]", params.getString("SELECTED_MEMBER_NUMBER_EX"));
		JSONObject result = multi.getJSONObject("result");
		assertEquals("[41,43]", result.getJSONArray("value").toJSONString());
		JSONArray members = result.getJSONObject("decoded").getJSONArray("memberInfos");
		assertEquals("[E01, E03]", column(members, "number").toString());
		assertEquals("[E01 总部, E03 华南]", column(members, "name").toString());
		// These ranges (60, 40) differ from the ones sent in SELECTED_MEMBER_NUMBER_EX (30, 70),
		// so they can only come from the callback.
		assertEquals("[60, 40]", column(members, "range").toString());

		JSONObject single = Runs.run("j12-bcm-single-f7");
		JSONObject form = single.getJSONArray("shownForms").getJSONObject(0);
		assertEquals("bcm_accountmembertree", form.getJSONObject("customParams").getString("billFormId"));
		assertEquals(2, form.getJSONObject("customParams").getIntValue("dseq"));
		assertEquals("S1", form.getJSONObject("customParams").getJSONObject("customData").getString("scene"));
		assertEquals(52L, single.getJSONObject("result").getLongValue("value"));
		assertEquals("A02", single.getJSONObject("result").getJSONObject("decoded").getString("number"));
	}

	@Test
	void j13EditorsOfAChapterSeeEachOtherAndGoOffline() {
		JSONObject doc = Runs.run("j13-coediting");
		// The fourth result is the connect data. The client id is generated during the run, so it
		// is read back here rather than written as a literal; the user "A" who joined first is
		// listed before it.
		JSONObject data = doc.getJSONArray("result").getJSONObject(3);
		String alice = data.getString("clientId");
		assertEquals("[\"A\",\"" + alice + "\"]", data.getJSONArray("onlineUsers").toJSONString());
		assertEquals("Alice", data.getJSONObject("user").getString("userName"));
		assertEquals("CONSOLE_fidm_webdesign_C1", data.getString("identifytype"));
		assertTrue(data.getString("url").endsWith("?identifytype=CONSOLE_fidm_webdesign_C1&tenantsessionkey=KERPSESSIONID"));
		List<String> sent = sent(doc);
		assertEquals("C1:yjs:edit-1", sent.get(0));
		// The first message is the first edit sent on chapter C1 and the last is the offline
		// notice for A. The second edit is never sent to the channel.
		assertEquals("C1:offline:A", sent.get(sent.size() - 1));
		assertFalse(sent.contains("C1:yjs:edit-2"));
	}

	// ---- rules and error paths ----

	@Test
	void failingUpgradeScriptsAreReportedWhileTheOthersRun() {
		// navigation: the content script fails on the old table, the scheme and navigation scripts still run
		JSONObject nav = Runs.run("j07-fidm-navigation-old-table");
		assertFalse(nav.getJSONObject("result").getBooleanValue("success"));
		// Even though the content script fails, the message names that script and the other two
		// scripts still write their rows (one scheme row, four navigation rows).
		assertTrue(nav.getJSONObject("result").getString("msg").startsWith("fidm/preinsdata/xml/fidm_wb_portal_scheme_content.sql: "));
		assertEquals(1, queried(nav, "basedata", 0).size());
		assertEquals(4, queried(nav, "sys", 0).size());
		// prompts: each of the three scripts names the missing table, then the enabling script fails too
		String msg = Runs.run("j08-gpt-no-prompt-table").getJSONObject("result").getString("msg");
		// Failures are joined with ";", and each part ends with one, so three missing-table
		// notices come first and the enabling script's failure follows them.
		assertTrue(msg.startsWith("table 't_gai_prompt' not exists!;table 't_gai_prompt' not exists!;table 't_gai_prompt' not exists!;"
				+ "fidm/preinsdata/xml/fidm_gai_prompt_enable.sql: "));
		// only the prompt scripts fail: the message names them and nothing of the enabling script that ran
		msg = Runs.run("j08-gpt-no-content-column").getJSONObject("result").getString("msg");
		// The message ending in ";" shows that it holds only failure parts; the enabling script
		// ran and adds nothing to it.
		assertTrue(msg.contains("Column \"FCONTENT\" not found") && msg.endsWith(";"), msg);
	}

	@Test
	void permissionUpgradeOnOldTablesAndRollback() {
		// In the old layout only one user grant is copied, and it keeps its fbizroleid. The role
		// grant lands on the second new permission item.
		JSONObject old = Runs.run("j09-list-perm-items-old-layout");
		JSONArray users = queried(old, "basedata", 0);
		assertEquals("[U1]", column(users, "fid").toString());
		assertEquals(3, users.getJSONObject(0).getIntValue("fbizroleid"));
		JSONArray roles = queried(old, "basedata", 1);
		assertEquals("[4EWSSRCQ6F5M]", column(roles, "fpermitemid").toString());
		// without the role table, both pairs' user copies roll back; the upgrade still reports success
		JSONObject missing = Runs.run("j09-list-perm-items-no-role-table");
		assertTrue(missing.getJSONObject("result").getBooleanValue("success"));
		// These ids are the permission items before the copy, so no new user rows remain after the
		// rollback, even though the job reports success.
		assertEquals("[4730fc5d000000ac, 47160c2b000000ac]", column(queried(missing, "basedata", 0), "fpermitemid").toString());
	}

	@Test
	void memberF7WithoutDimensionOrWithItsOwnCallbackClass() {
		for (String run : new String[] { "j11-eb-f7-no-dimension", "j12-bcm-f7-no-dimension" }) {
			JSONObject error = Runs.run(run).getJSONObject("error");
			// The budget and consolidation F7 controls both raise the same message when the
			// dimension cannot be found.
			assertEquals("维度信息不存在。", error.getString("message"), run);
		}
		JSONObject own = Runs.run("j12-bcm-multi-f7-callback-class");
		JSONObject result = own.getJSONObject("result");
		// With its own callback class the action id is "entity" rather than "f7_entity" and no
		// value is set. The decoded member still carries range 10, with showRange false even
		// though IS_VISIBLE_RANGE was sent as true.
		assertEquals("entity", result.getString("actionId"));
		assertNull(result.get("value"));
		assertEquals(true, own.getJSONArray("shownForms").getJSONObject(0).getJSONObject("customParams").getBoolean("IS_VISIBLE_RANGE"));
		assertFalse(result.getJSONObject("decoded").getBooleanValue("showRange"));
		assertEquals(10, result.getJSONObject("decoded").getJSONArray("memberInfos").getJSONObject(0).getIntValue("range"));
	}

	@Test
	void staleAndUnknownWebSocketClients() {
		JSONObject doc = Runs.run("j13-coediting-stale-client");
		JSONArray results = doc.getJSONArray("result");
		JSONObject data = results.getJSONObject(1);
		// The stale client is not counted, so the connect data lists only the new client. The
		// third result, for the unknown client, is an empty array.
		assertEquals("[\"" + data.getString("clientId") + "\"]", data.getJSONArray("onlineUsers").toJSONString());
		assertEquals(0, results.getJSONArray(2).size());
		// Each channel gets a status update; the stale client on C1 is then reported offline, and
		// the edit is sent only on C2.
		assertEquals("[C1:updatestatus, C1:offline:S, C2:updatestatus, C2:yjs:edit-x]", sent(doc).toString());
	}
}
