/*
 * Factory and result helpers for EB member pickers. The two create methods resolve a dataset id
 * and its business model from a dataset name, configure a single- or multi-select control bound to
 * the given view, and can open it immediately. The multi-select factory also stores the dimension
 * as JSON and a show-range flag in the page cache. getMutilF7MemberList later reads that dimension
 * back, so it only works on a page where createBasedataEditMultiMember already ran. The remaining
 * methods turn picker return data into DimMemberInfo objects.
 */
package kd.epm.far.business.eb.f7;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.f7.dto.MutilF7MemberResult;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.eb.EbDatasetServiceHelper;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

public class EBF7Helper {
	
	private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(true, EBF7Helper.class);

	/**
	 * f7Key becomes the key, the field key and f7Name, so closedCallBack writes to the field named
	 * f7Key. A null dim throws KDBizException before anything is resolved. The listener and
	 * callback class are set only when given, and isClick opens the picker before the control is
	 * returned.
	 */
	public static BasedataEditSingleMemberEB createSingleMemberF7(IFormView view, BeforeF7SelectListener beforeF7SelectListener, Long modelId, DimensionInfo dim, String f7Key, String callBackClassName, boolean isClick, String ebDataSet, Map<String, Object> customData) {
		if (dim == null) {
			throw new KDBizException(ResManager.loadKDString("维度信息不存在。", "ModelStrategyEx_4", "epm-far-business"));
		}
		// Both ids come from EbDatasetServiceHelper by model and dataset name. A null business
		// model id makes the reflective path skip setBusModelId.
		Long ebDataSetId = EbDatasetServiceHelper.getDatasetId(modelId, ebDataSet);
		Long bizModelId = EbDatasetServiceHelper.getBizModelByDataset(modelId, ebDataSet);

		BasedataEditSingleMemberEB bdEdit = new BasedataEditSingleMemberEB();
		bdEdit.setKey(f7Key);
		bdEdit.setFieldKey(f7Key);
		bdEdit.setF7Name(f7Key);
		bdEdit.setView(view);
		bdEdit.setModel(view.getModel());
		bdEdit.setDatasetId(ebDataSetId);
		bdEdit.setBusModelId(bizModelId);
		bdEdit.setDimId(dim.getId());
		bdEdit.setModelId(modelId);
		bdEdit.setDisplayProp("name");

		if (beforeF7SelectListener != null) {
			bdEdit.addBeforeF7SelectListener(beforeF7SelectListener);
		}
		if (StringUtils.isNotEmpty(callBackClassName)) {
			bdEdit.setCallBackClassName(callBackClassName);
		}
		if (isClick) {
			bdEdit.click();
		}
		return bdEdit;
	}

	/**
	 * 单一成员的多选
	 */
	public static BasedataEditMultiMemberEB createBasedataEditMultiMember(IFormView view, Long modelId, DimensionInfo dim, String f7Key, String ebDataSet, String callBackClassName, List<DimMemberInfo> selectedMembers, boolean isClick) {
		// A null dim throws before the page cache is touched.
		if (dim == null) {
			throw new KDBizException(ResManager.loadKDString("维度信息不存在。", "ModelStrategyEx_4", "epm-far-business"));
		}

		// showRange is fixed at true, so the cache always receives "1".
		boolean showRange = true;
		// getMutilF7MemberList reads this entry after the picker closes and parses it back into a
		// DimensionInfo.
		view.getPageCache().put("key_mutilf7_select_diminfo", JSON.toJSONString(dim));
		view.getPageCache().put("key_mutilf7_showrange", showRange ? "1" : "0");
		Long ebDataSetId = EbDatasetServiceHelper.getDatasetId(modelId, ebDataSet);
		Long bizModelId = EbDatasetServiceHelper.getBizModelByDataset(modelId, ebDataSet);

		BasedataEditMultiMemberEB bdEdit = new BasedataEditMultiMemberEB();
		bdEdit.setKey(f7Key);
		bdEdit.setFieldKey(f7Key);
		bdEdit.setF7Name(f7Key);
		bdEdit.setView(view);
		bdEdit.setModel(view.getModel());
		bdEdit.setF7MultipleSelect(true);
		bdEdit.setDatasetId(ebDataSetId);
		bdEdit.setBusModelId(bizModelId);
		bdEdit.setDimId(dim.getId());
		bdEdit.setModelId(modelId);
		// The list is kept by reference. click reads it for both the preselected ranges and the
		// initial view id.
		bdEdit.setSelectedMembers(selectedMembers);

		if (StringUtils.isNotEmpty(callBackClassName)) {
			bdEdit.setCallBackClassName(callBackClassName);
		}
		if (isClick) {
			bdEdit.click();
		}
		return bdEdit;
	}

	/**
	 * 单选返回对象处理
	 */
	public static DimMemberInfo singleClosedCallBack(Object returnData) {
		// Returns null for null input, an empty row collection, or any parse failure, which is
		// logged. A non-collection return is round-tripped through JSON as an array, and its first
		// object's id, number, name, range and viewId are copied. TypeUtils is given 10 as the
		// default for range.
		if (returnData == null) {
			return null;
		}
		try {
			if (returnData instanceof ListSelectedRowCollection) {
				ListSelectedRowCollection rows = (ListSelectedRowCollection) returnData;
				if (rows.size() > 0) {
					return convertToDimMemberInfo(rows.get(0));
				}
				return null;
			} else {
				JSONObject jsonObject = (JSONObject) JSONObject.parseArray(JSON.toJSONString(returnData)).get(0);
				DimMemberInfo memberInfo = new DimMemberInfo();
				memberInfo.setId(jsonObject.getLong("id"));
				memberInfo.setNumber(jsonObject.getString("number"));
				memberInfo.setName(jsonObject.getString("name"));
				memberInfo.setRange(TypeUtils.convertValueToInt(jsonObject.getString("range"), 10));
				memberInfo.setViewId(jsonObject.getLong("viewId"));
				return memberInfo;
			}

		} catch (Exception ex) {
			logger.error("eb singleClosedCallBack failed", ex);
		}

		return null;
	}

	/**
	 * 对于 小模型 多选f7控件，得到选中的成员数据
	 */
	public static List<DimMemberInfo> mutilClosedCallBack(Object returnData) {
		// Only a ListSelectedRowCollection is converted; null and every other type give null
		// rather than an empty list.
		if (returnData == null) {
			return null;
		}
		if (returnData instanceof ListSelectedRowCollection) {
			ListSelectedRowCollection rows = (ListSelectedRowCollection) returnData;
			return convertToDimMemberInfoList(rows);
		}
		return null;
	}

	public static DimMemberInfo convertToDimMemberInfo(ListSelectedRow row) {
		// A null row or data map gives null. The keys differ from the JSON path in
		// singleClosedCallBack: memberid gives the id, viewid the view id, and scope the range,
		// with 10 passed to TypeUtils as the default.
		if(row == null) {
			return null;
		}

		Map<String, Object> dataMap = row.getDataMap();
		if(dataMap == null) {
			return null;
		}

		DimMemberInfo memberInfo = new DimMemberInfo();
		memberInfo.setId(TypeUtils.convertValueToLong(dataMap.get("memberid")));
		memberInfo.setNumber(TypeUtils.convertToString(dataMap.get("number")));
		memberInfo.setName(TypeUtils.convertToString(dataMap.get("name")));
		memberInfo.setViewId(TypeUtils.convertValueToLong(dataMap.get("viewid")));
		memberInfo.setRange(TypeUtils.convertValueToInt(dataMap.get("scope"), 10));
		return memberInfo;
	}

	public static List<DimMemberInfo> convertToDimMemberInfoList(ListSelectedRowCollection rows) {
		// A null collection gives an empty list. Rows that convert to null are dropped, so the
		// list can be shorter than the selection.
		if(rows == null) {
			return new ArrayList<>(1);
		}
		List<DimMemberInfo> memberInfoList = new ArrayList<>(rows.size());
		for(ListSelectedRow row : rows) {
			DimMemberInfo memberInfo = convertToDimMemberInfo(row);
			if(memberInfo != null) {
				memberInfoList.add(memberInfo);
			}
		}
		return memberInfoList;
	}

	public static MutilF7MemberResult getMutilF7MemberList(AbstractFormPlugin plugin, Object returnData) {
		MutilF7MemberResult mutilF7MemberResult = new MutilF7MemberResult();
		DimensionInfo dim = null;
		// The dimension comes from the page cache entry written by createBasedataEditMultiMember.
		// If it is absent, the call throws KDBizException, even when returnData is null.
		String dimStr = plugin.getPageCache().get("key_mutilf7_select_diminfo");
		if (!StringUtils.isEmpty(dimStr)) {
			dim = (DimensionInfo) JSON.parseObject(dimStr, DimensionInfo.class);
		}
		if (dim == null) {
			throw new KDBizException(ResManager.loadKDString("维度信息不存在。", "ModelStrategyEx_4", "epm-far-business"));
		}
		// showRange in the result is always false, whatever flag was cached.
		mutilF7MemberResult.setShowRange(false);
		mutilF7MemberResult.setDimensionInfo(dim);

		List<DimMemberInfo> memberInfos = new ArrayList<>(100);
		// A null return gives an empty member list. A return that is not a row collection gives a
		// null list from mutilClosedCallBack.
		if (returnData == null) {
			mutilF7MemberResult.setMemberInfos(memberInfos);
			return mutilF7MemberResult;
		}
		List<DimMemberInfo> dimMemberInfos = mutilClosedCallBack(returnData);
		mutilF7MemberResult.setMemberInfos(dimMemberInfos);
		return mutilF7MemberResult;
	}
}
