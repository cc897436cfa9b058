/*
 * Writes and reads rows of the fidm_word_history entity, one row per save, for four kinds of word
 * data told apart by a WordDataType code: report preview results, chapter final results, chapter
 * previews and module reset input. Each save method builds a fresh row with a new global id and
 * never updates an existing one, so history builds up over time. Readers filter by model, chapter,
 * report, module or id plus the type, sort newest first and keep one row. They turn its content
 * column back into an object through WordDataSaveUtil and, for the DTO-returning readers, copy the
 * row's metadata back with fill.
 */
package kd.epm.far.business.fidm.wordData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.OpenWordEnum;
import kd.epm.far.business.common.enums.WordDataType;
import kd.epm.far.business.fidm.chapter.DisclosureChapterHelper;
import kd.epm.far.business.fidm.wordData.dto.ChapterDeginSaveResult;
import kd.epm.far.business.fidm.wordData.dto.ChapterPreviewSaveResult;
import kd.epm.far.business.fidm.wordData.dto.PreviewSaveResult;
import kd.epm.far.business.fidm.wordData.dto.WordDataSaveDto;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.GlobalIdUtil;

/**
 * @see WordDataSaveDto 保存对象
 */
public class WordDataSaveHelper {
	private static WatchLogger	logger			= BcmLogFactory.getWatchLogInstance(WordDataSaveHelper.class);

	/**
	 * Column list shared by every query here; fill reads model.id, downloadurl, chapterid,
	 * reportId, moduleid, docid and name from it, and the readers parse content, so dropping any
	 * of these breaks them.
	 */
	private final static String	SelectFileds	= "id,downloadurl,reportId,chapterid,moduleid,modifytime,model.id,name,docid,content";

	/**
	 * Copies a queried row's metadata onto the DTO. It does nothing if either argument is null,
	 * and it leaves saveResult and modifytime untouched, so callers set the payload themselves.
	 */
	private static void fill(WordDataSaveDto wordDataSaveDto, DynamicObject wordHistory) {
		if (wordDataSaveDto == null || wordHistory == null) {
			return;
		}
		wordDataSaveDto.setDmModelId(wordHistory.getLong("model.id"));
		wordDataSaveDto.setDownloadUrl(wordHistory.getString("downloadurl"));
		wordDataSaveDto.setChapterId(wordHistory.getLong("chapterid"));
		wordDataSaveDto.setReportId(wordHistory.getLong("reportId"));
		wordDataSaveDto.setModuleId(wordHistory.getLong("moduleid"));
		wordDataSaveDto.setDocId(wordHistory.getString("docid"));
		wordDataSaveDto.setName(wordHistory.getString("name"));
	}

	/************************************  预览存储 start*****************************************/
	/**
	 * 保存预览html和json数据
	 */
	public static void savePreviewSaveResult(WordDataSaveDto<PreviewSaveResult> dto) {
		// A new row is inserted on every call, so readers rely on createtime ordering to pick the
		// latest preview.
		DynamicObject newHistory = BusinessDataServiceHelper.newDynamicObject("fidm_word_history");
		newHistory.set("id", GlobalIdUtil.genGlobalLongId());
		newHistory.set("model", dto.getDmModelId());  //主模型id
		newHistory.set("remark", "");  //备注
		newHistory.set("docid", "");  //文件id
		newHistory.set("type", WordDataType.ReportResultJson.getType());  //数据类型
		newHistory.set("reportid", dto.getReportId());  //选中的报表id
		newHistory.set("chapterid", dto.getChapterId());  //当前的章节id
		newHistory.set("moduleid", dto.getModuleId());      //模块id
		newHistory.set("creator", RequestContext.get().getCurrUserId());  //创建人
		// Both timestamps come from the caller's dto.getModifyTime(), not from the server clock,
		// so the caller decides where this row sorts among older saves.
		newHistory.set("createtime", dto.getModifyTime());  //创建时间
		newHistory.set("modifier", RequestContext.get().getCurrUserId());   //修改人
		newHistory.set("modifytime", dto.getModifyTime()); //修改时间
		newHistory.set("downloadurl", dto.getDownloadUrl());
		//保存报表参数内容
		newHistory.set("content", WordDataSaveUtil.toJSONString(dto.getSaveResult()));
		newHistory.set("name", dto.getName());
		SaveServiceHelper.save(new DynamicObject[] { newHistory });
	}

	/**
	 * 按章节查询预览保存数据,如果当前章节没有,获取父章节
	 *
	 * @param dmModelId 主模型
	 * @param chapterIds 当前章节和父章节
	 */
	public static PreviewSaveResult gePreviewSaveResultByChapterId(Long dmModelId, List<Long> chapterIds) {
		// A null or empty list returns null without querying, since an empty "in" filter would
		// have nothing to match.
		if (chapterIds == null || chapterIds.size() == 0) {
			return null;
		}
		List<QFilter> qFilters = new ArrayList<>(2);
		//主模型
		qFilters.add(new QFilter("model", "=", dmModelId));
		//章节id 当前和父
		qFilters.add(new QFilter("chapterid", "in", chapterIds));
		// 类型
		qFilters.add(new QFilter("type", "=", WordDataType.ReportResultJson.getType()));
		//fidm_word_history  获取最新创建的一条
		DynamicObjectCollection list = QueryServiceHelper.query("fidm_word_history", SelectFileds, qFilters.toArray(new QFilter[0]), "createtime desc", 1);
		if (list.size() == 0) {
			return null;
		}
		// Yields null when the stored content is empty.
		PreviewSaveResult result = WordDataSaveUtil.parseObject(list.get(0).getString("content"), PreviewSaveResult.class);
		return result;

	}

	/**
	 * 按报表id查询单个
	 *
	 * @param chapterId 当前章节
	 */
	public static PreviewSaveResult gePreviewSaveResultByReportId(Long dmModelId, Long reportId, Long chapterId) {
		List<QFilter> qFilters = new ArrayList<>(2);
		//主模型
		qFilters.add(new QFilter("model", "=", dmModelId));
		//报表id
		qFilters.add(new QFilter("reportId", "=", reportId));
		//当前章节
		if (chapterId != null && chapterId > 0L) {
			qFilters.add(new QFilter("chapterId", "=", chapterId));
		}
		// 类型
		qFilters.add(new QFilter("type", "=", WordDataType.ReportResultJson.getType()));
		// Only the most recently created matching row is read, so older saves for the same report
		// are ignored.
		DynamicObjectCollection resultList = QueryServiceHelper.query("fidm_word_history", SelectFileds, qFilters.toArray(new QFilter[0]), "createtime desc", 1);
		DynamicObject reportResult = resultList.size() == 0 ? null : resultList.get(0);
		if (reportResult != null) {
			PreviewSaveResult result = WordDataSaveUtil.parseObject(reportResult.getString("content"), PreviewSaveResult.class);
			return result;
		}
		return null;
	}

	/**
	 * 获取以模块查询
	 *
	 * @param moduleId  模块id
	 */
	public static PreviewSaveResult gePreviewSaveResultByModule(Long dmModelId, Long moduleId) {
		// A null or non-positive module id returns null without querying.
		if (moduleId == null || moduleId <= 0L) {
			return null;
		}
		List<QFilter> qFilters = new ArrayList<>(2);
		//主模型
		qFilters.add(new QFilter("model", "=", dmModelId));
		//模块id
		qFilters.add(new QFilter("moduleid", "=", moduleId));
		// 类型
		qFilters.add(new QFilter("type", "=", WordDataType.ReportResultJson.getType()));
		//fidm_word_history
		DynamicObjectCollection list = QueryServiceHelper.query("fidm_word_history", SelectFileds, qFilters.toArray(new QFilter[0]), "createtime desc", 1);
		if (list.size() == 0) {
			return null;
		}
		PreviewSaveResult result = WordDataSaveUtil.parseObject(list.get(0).getString("content"), PreviewSaveResult.class);
		return result;
	}
	/************************************  预览存储  end*****************************************/




	/************************************  定稿存储 start*****************************************/
	/**
	 * 保存定稿的 html,headHtml,footHtml   wordDto
	 */

	public static void saveChapterDeginSaveResult(WordDataSaveDto<ChapterDeginSaveResult> dto) {
		// Final-version rows always get reportId 0 and no module id, which is exactly what
		// getChapterDeginSaveResult filters on when reading them back.
		DynamicObject newHistory = BusinessDataServiceHelper.newDynamicObject("fidm_word_history");
		newHistory.set("id", GlobalIdUtil.genGlobalLongId());
		newHistory.set("model", dto.getDmModelId());  //主模型id
		newHistory.set("remark", "");  //备注
		newHistory.set("docid", dto.getDocId());  //文件id
		newHistory.set("type", WordDataType.ChapterDeginJson.getType());  //数据类型
		newHistory.set("reportId", Long.valueOf(0L));  //报表id
		newHistory.set("chapterid", dto.getChapterId());  //当前的章节id
		newHistory.set("creator", RequestContext.get().getCurrUserId());  //创建人
		newHistory.set("createtime", dto.getModifyTime());  //创建时间
		newHistory.set("modifier", RequestContext.get().getCurrUserId());   //修改人
		newHistory.set("modifytime", dto.getModifyTime()); //修改时间
		newHistory.set("downloadurl", dto.getDownloadUrl());
		// Serialized by chapterDeginSaveResultToString; the matching reader rebuilds the embedded
		// wordDto separately.
		newHistory.set("content", WordDataSaveUtil.chapterDeginSaveResultToString(dto.getSaveResult()));
		newHistory.set("name", dto.getName());
		SaveServiceHelper.save(new DynamicObject[] { newHistory });
	}

	/**
	 * 按章节获取定稿数据,当没有指定日期时，使用章节的最后更新时间，若它比保存记录的修改时间晚10毫秒以上则返回null
	 */
	public static WordDataSaveDto<ChapterDeginSaveResult> getChapterDeginSaveResult(Long chapterId, Date modifytime) {
		// Stays 0 when the caller passes a time, because savewordtype is read from the chapter
		// only when modifytime is null.
		int savewordtype=0;
		if (chapterId == null || chapterId <= 0L) {
			return null;
		}
		// Loaded even when a time is passed in, but the chapter's values are used only in the
		// null-time branch below.
		DynamicObject chapter = DisclosureChapterHelper.getChapter(chapterId);

		//如果有传入时间，则使用传入时间检索，否则获取章节时间检索
		if (modifytime == null) {
			modifytime = chapter.getDate("modifytime");
			savewordtype=chapter.getInt("savewordtype");
		}

		List<QFilter> qFilters = new ArrayList<>(2);
		//报表id
		qFilters.add(new QFilter("reportId", "=", Long.valueOf(0L)));
		//章节id
		qFilters.add(new QFilter("chapterid", "=", chapterId));
		// 类型
		qFilters.add(new QFilter("type", "=", WordDataType.ChapterDeginJson.getType()));
		// Not filtered by model, so the chapter id alone identifies the rows; the most recently
		// modified one is taken.
		DynamicObjectCollection webList = QueryServiceHelper.query("fidm_word_history", SelectFileds, qFilters.toArray(new QFilter[0]), "modifytime desc", 1);
		if (webList.size() == 0) {
			return null;
		}
		DynamicObject wordHistory = webList.get(0);
		// When the chapter's savewordtype equals the WEB type, the staleness check is skipped and
		// the latest row is returned whatever its time.
		if (savewordtype!=OpenWordEnum.WEB.getTypeToInt()) {		//前台保存的,不判断时间
			// A 10 ms tolerance applies. For example, with a reference time of 1000 ms, a row
			// modified at 995 passes (1000 > 1005 is false), while one at 985 fails (1000 > 995),
			// so null is returned.
			if (modifytime.getTime() > wordHistory.getDate("modifytime").getTime() + 10L) {//如果保存时间超过数据库文档修改时间，则返回null
				return null;
			}
		}

		// stringTochapterDeginSaveResult never returns null, so the DTO always carries a result
		// object, empty if content was blank.
		ChapterDeginSaveResult result = WordDataSaveUtil.stringTochapterDeginSaveResult(wordHistory.getString("content"));
		WordDataSaveDto<ChapterDeginSaveResult> wordDataSaveDto = new WordDataSaveDto<>();
		wordDataSaveDto.setSaveResult(result);
		fill(wordDataSaveDto, wordHistory);

		return wordDataSaveDto;
	}
	/************************************  定稿存储 end*****************************************/



	/************************************  旧预览 start*****************************************/
	/**
	 * 保存章节预览数据
	 */
	public static void saveChapterPreviewSaveResult(WordDataSaveDto<ChapterPreviewSaveResult> dto) {
		// Legacy chapter preview; moduleid is not set. The name falls back to "PreviewHtmlAndJson"
		// when the caller gives none.
		DynamicObject newHistory = BusinessDataServiceHelper.newDynamicObject("fidm_word_history");
		newHistory.set("id", GlobalIdUtil.genGlobalLongId());
		newHistory.set("model", dto.getDmModelId());  //主模型id
		newHistory.set("remark", "");  //备注
		newHistory.set("docid", "");  //文件id
		newHistory.set("type", WordDataType.ChapterPreviewJson.getType());  //数据类型
		newHistory.set("reportId", dto.getReportId());  //选中的报表id
		newHistory.set("chapterid", dto.getChapterId());  //当前的章节id
		newHistory.set("creator", RequestContext.get().getCurrUserId());  //创建人
		newHistory.set("createtime", dto.getModifyTime());  //创建时间
		newHistory.set("modifier", RequestContext.get().getCurrUserId());   //修改人
		newHistory.set("modifytime", dto.getModifyTime()); //修改时间
		newHistory.set("downloadurl", dto.getDownloadUrl());
		//保存报表参数内容
		newHistory.set("content", WordDataSaveUtil.toJSONString(dto.getSaveResult()));
		newHistory.set("name", StringUtils.isEmpty(dto.getName())?"PreviewHtmlAndJson":dto.getName());
		SaveServiceHelper.save(new DynamicObject[] { newHistory });
	}

	/**
	 * 按报表和章节获取最新修改的章节预览数据
	 */
	public static WordDataSaveDto<ChapterPreviewSaveResult> getChapterPreviewSaveResult(Long reportId, Long chapterId) {

		// There is no null guard or model filter; both ids go straight into equality filters.
		List<QFilter> qFilters = new ArrayList<>(2);
		//报表id
		qFilters.add(new QFilter("reportId", "=", reportId));
		//章节id
		qFilters.add(new QFilter("chapterid", "=", chapterId));
		// 类型
		qFilters.add(new QFilter("type", "=", WordDataType.ChapterPreviewJson.getType()));
		// Picks by modifytime rather than createtime, unlike the report preview readers.
		DynamicObjectCollection webList = QueryServiceHelper.query("fidm_word_history", SelectFileds, qFilters.toArray(new QFilter[0]), "modifytime desc", 1);
		if (webList.size() == 0) {
			return null;
		}
		DynamicObject wordHistory = webList.get(0);
		ChapterPreviewSaveResult result = WordDataSaveUtil.parseObject(wordHistory.getString("content"), ChapterPreviewSaveResult.class);
		WordDataSaveDto<ChapterPreviewSaveResult> wordDataSaveDto = new WordDataSaveDto<>();
		wordDataSaveDto.setSaveResult(result);
		fill(wordDataSaveDto, wordHistory);

		return wordDataSaveDto;
	}
	/************************************  旧预览  end*****************************************/


	/************************************  独立生成页面 start*****************************************/

	/**
	 *  独立生成页面 保存编辑的模块的重置数据
	 */
	public static Long saveModuleResetInput(WordDataSaveDto<String> dto) {
		// Content is stored as the raw string given, not run through toJSONString.
		DynamicObject newHistory = BusinessDataServiceHelper.newDynamicObject("fidm_word_history");
		newHistory.set("id", GlobalIdUtil.genGlobalLongId());
		newHistory.set("model", dto.getDmModelId());  //主模型id
		newHistory.set("remark", "");  //备注
		newHistory.set("docid", "");  //文件id
		newHistory.set("type", WordDataType.ModuleReset.getType());  //数据类型
		newHistory.set("reportid", dto.getReportId());  //选中的报表id
		newHistory.set("chapterid", dto.getChapterId());  //当前的章节id
		newHistory.set("moduleid", dto.getModuleId());      //模块id
		newHistory.set("creator", RequestContext.get().getCurrUserId());  //创建人
		newHistory.set("createtime", dto.getModifyTime());  //创建时间
		newHistory.set("modifier", RequestContext.get().getCurrUserId());   //修改人
		newHistory.set("modifytime", dto.getModifyTime()); //修改时间
		newHistory.set("downloadurl", dto.getDownloadUrl());
		//保存报表参数内容
		newHistory.set("content", dto.getSaveResult());
		newHistory.set("name", dto.getName());
		SaveServiceHelper.save(new DynamicObject[] { newHistory });
		// The generated id is the key that getModuleResetInput later takes as htmlNodeId.
		return newHistory.getLong("id");
	}

	/**
	 * 按节点id获取独立生成页面的重置数据
	 */
	public static WordDataSaveDto<String> getModuleResetInput(Long htmlNodeId) {
		// Matches by row id plus type, so an id belonging to a row of another type yields null.
		List<QFilter> qFilters = new ArrayList<>(2);
		//节点id
		qFilters.add(new QFilter("id", "=", htmlNodeId));
		//类型
		qFilters.add(new QFilter("type", "=", WordDataType.ModuleReset.getType()));

		DynamicObject wordHistory = QueryServiceHelper.queryOne("fidm_word_history", SelectFileds, qFilters.toArray(new QFilter[0]));
		if (wordHistory == null) {
			return null;
		}
		WordDataSaveDto<String> wordDataSaveDto = new WordDataSaveDto<>();
		// Content is returned exactly as saved, with no parsing.
		wordDataSaveDto.setSaveResult(wordHistory.getString("content"));
		fill(wordDataSaveDto, wordHistory);
		return wordDataSaveDto;
	}
	/************************************  独立生成页面 end*****************************************/



}
