/*
 * Keeps the component comments on data-module text in step with each component's validation
 * result. The constructor takes the comment list of the Content root and indexes by id every item
 * that carries dataResult.data.validationCheckResult. xwpfRun, called for each text node, then
 * deletes, rewrites or adds that text's component comments. The edits go straight into the root's
 * comment list and the node's comment-id list, and isContentChange reports afterwards whether
 * anything changed, so callers should read it only after the whole traversal.
 */
package kd.epm.far.business.fidm.word.dto.doc;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.WordDto;
import kd.epm.far.business.fidm.word.dto.WordRootNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;
import kd.epm.far.business.fidm.word.dto.comment.WordComment;
import kd.epm.far.business.fidm.word.helper.WordCommentHelper;
import kd.epm.far.business.fidm.word.helper.WordRootHelper;

/**
 * 一致校验的批注更新
 */
public class ValidationCommentExcute implements IWordDtoExcute {
	// 实际批注列表(包含组件与批注)
	private List<WordComment> wordCommentList = new ArrayList<>(1);
	// 组件ID与组件(含校验结果)映射表
	private Map<String, JSONObject> itemValidationMap = new HashMap<>(100);
	// 默认批注标记
	private String moduleFlag = "";
	// 是否内容有改变,有则更新文档的内容与批注
	private boolean contentChange = false;

	public ValidationCommentExcute(WordDto wordDto, JSONArray itemList) {
		// A comment counts as a component comment only when its range text equals this localized
		// marker, ignoring case.
		moduleFlag = ResManager.loadKDString("[组件]", "WordCommentHelper_0", "epm-far-business");
		WordRootNode contentRoot = WordRootHelper.find(wordDto.getRootNodes(), WordConstants.WordContentType.Content);
		// With no Content root, or a root with no list, the field keeps its own empty list, and
		// any comments added then live only in this object.
		if (contentRoot != null && contentRoot.getCommentList() != null) {
			wordCommentList = contentRoot.getCommentList();
		}
		// 加载有校验结果的组件
		if (itemList != null) {
			for (Object itemObject : itemList) {
				if (itemObject instanceof JSONObject) {
					JSONObject item = (JSONObject) itemObject;
					JSONObject validationCheckResult = DisclosureJsonHelper.getJsonObject(item, "dataResult", "data", "validationCheckResult");
					if (validationCheckResult == null) {
						continue;
					}
					// An item with no id goes under a null key, and a later item with the same id
					// replaces the earlier one.
					itemValidationMap.put(item.getString("id"), item);
				}
			}
		}

	}

	/**
	 * 检查组件，判断是否加入或者删除批注
	 * 
	 * @param wordTextNode
	 */
	@Override
	public void xwpfRun(WordTextNode wordTextNode) {
		if (wordTextNode == null) {
			return;
		}
		if (this.itemValidationMap.size() == 0) {
			return;
		}
		// Text is matched to its component through getDataModeuleId, and text with no validated
		// component is left untouched.
		JSONObject item = this.itemValidationMap.get(wordTextNode.getDataModeuleId());
		if (item == null) {
			return;
		}
		JSONObject validationCheckResult = DisclosureJsonHelper.getJsonObject(item, "dataResult", "data", "validationCheckResult");
		if (validationCheckResult == null) {
			return;
		}
		// Missing keys default to success true and generateComment true, so an item needs success
		// set to false and a non-empty reason to get a comment.
		boolean success = DisclosureJsonHelper.getValue(validationCheckResult, "success", true);
		String reason = DisclosureJsonHelper.getValue(validationCheckResult, "reason", "");
		boolean generateComment = DisclosureJsonHelper.getValue(validationCheckResult, "generateComment", true);
		// 判断是否有批注
		String realReason = "";
		// Example: success false, reason "sum mismatch" and generateComment true keep that reason;
		// success true or generateComment false leave it empty, which leads to removal.
		if (StringUtils.isNotEmpty(reason) && generateComment && !success) {
			realReason = reason;
		}
		// 无批注,移除原有批注
		if (StringUtils.isEmpty(realReason)) {
			// 前批注信息为空,不做任何处理
			if (this.wordCommentList.size() == 0) {
				// When there are no comments at all, there is nothing to remove.
				return;
			}
			// The ids to drop are collected first and removed after the loop, so the node's id
			// list is not changed while it is being iterated.
			List<String> removes = new ArrayList<>(wordTextNode.getCommentIds().size());
			for (String commmentId : wordTextNode.getCommentIds()) {
				// Only comments whose range text matches moduleFlag are removed, so user comments
				// on the same text stay.
				WordComment find = this.wordCommentList.stream().filter(m -> m.getId().equalsIgnoreCase(commmentId) && moduleFlag.equalsIgnoreCase(m.getRangeText())).findFirst().orElse(null);
				// 是组件批注,移除原有批注
				if (find != null) {
					this.wordCommentList.remove(find);
					removes.add(commmentId);
				}
			}
			for (String remove : removes) {
				wordTextNode.getCommentIds().remove(remove);
				this.contentChange = true;
			}
		} else {
			// 有批注,设置批注(先更新,然后如果没有同步则增加)
			boolean hadSet = false;
			// Every component comment on the text gets the new reason, not only the first one.
			for (String commmentId : wordTextNode.getCommentIds()) {
				WordComment find = this.wordCommentList.stream().filter(m -> m.getId().equalsIgnoreCase(commmentId) && moduleFlag.equalsIgnoreCase(m.getRangeText().trim())).findFirst().orElse(null);
				if (find == null) {
					// 不是组件批注,跳过
					continue;
				}
				find.setContent(realReason);
				hadSet = true;
				this.contentChange = true;
			}
			// 没有同步成功,则增加批注
			if (!hadSet) {
				// The new comment takes the id after the one WordCommentHelper.getMaxId returns for
				// the list, or 0 when that is null.
				BigInteger maxId = WordCommentHelper.getMaxId(this.wordCommentList);
				// Example: if getMaxId returns 5 the new id is 6, and an empty result starts the
				// numbering at 0.
				if (maxId == null) {
					maxId = new BigInteger("0");
				} else {
					maxId = maxId.add(BigInteger.ONE);
				}
				WordComment wordComment = new WordComment();
				wordComment.setId(maxId.toString());
				wordComment.setContent(reason);
				// RequestContext.get() must be available here, because it supplies the author
				// name.
				wordComment.setUserName(RequestContext.get().getUserName());
				wordComment.setCreatedDate(new Date());
				// The range text is the same marker as moduleFlag, so later passes recognize and
				// update this comment instead of adding a second one.
				wordComment.setRangeText(ResManager.loadKDString("[组件]", "WordCommentHelper_0", "epm-far-business"));
				this.wordCommentList.add(wordComment);
				// The id is recorded both in the shared list and on the text node, so a later pass
				// finds it through getCommentIds.
				wordTextNode.getCommentIds().add(wordComment.getId());
				this.contentChange = true;
			}
		}
	}

	/**
	 * This becomes true once any comment is removed, rewritten or added, and it is never reset, so
	 * one instance covers a single pass.
	 */
	public boolean isContentChange() {
		return contentChange;
	}

}
