/*
 * Multi-select member picker control for one EB dimension: a factory fills in its model,
 * dimension, dataset and business-model ids plus any preselected members, and click then opens a
 * picker. click builds a close callback and first tries EBMSF7OpenHelper with an EBF7Parameter
 * whose select ranges and view id come from selectedMembers. If that throws, it loads NewF7Utils
 * by reflection and opens a multi-select F8 picker instead. When the picker closes, closedCallBack
 * writes the chosen primary keys into the model field named by the callback's action id. Both open
 * paths read selectedMembers, so it must be set before click.
 */
package kd.epm.far.business.eb.f7;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.epm.far.business.common.f7.base.IF7Operator;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.eb.f7.dto.EBF7Parameter;
import kd.epm.far.business.eb.f7.dto.EBSelectF7Range;
import kd.epm.far.common.common.util.LongUtil;

/**
 * 多成员F7控件，支持EB维度多选场景
 */
public class BasedataEditMultiMemberEB extends MulBasedataEdit implements IF7Operator {

	private static final Log log = LogFactory.getLog(BasedataEditMultiMemberEB.class);

	/*业务编码*/
	protected String f7Name;
	/*自定义回调类名*/
	protected String callBackClassName;
	/*模型Id*/
	private Long modelId;
	/*业务模型Id*/
	private Long busModelId;
	/*数据源*/
	private Long datasetId;
	/*维度Id*/
	private Long dimId;
	/* 选中的成员 */
	private List<DimMemberInfo> selectedMembers = new ArrayList<>(100);

	/* 反射调用kd.epm.eb.business.memberf7.NewF7Utils */
	private static final String NEW_F7_UTILS_CLASS = "kd.epm.eb.business.memberf7.NewF7Utils";
	/**
	 * Both classes are resolved by name at run time through Class.forName, so a missing class
	 * shows up as ClassNotFoundException inside invokeMultipleF8, where it is only logged.
	 */
	private static final String MEMBER_F7_PARAM_CLASS = "kd.epm.eb.common.member.f7.MemberF7Parameter";

	public String getF7Name() {
		return f7Name;
	}

	public void setF7Name(String f7Name) {
		this.f7Name = f7Name;
	}

	public String getCallBackClassName() {
		return callBackClassName;
	}

	public void setCallBackClassName(String callBackClassName) {
		this.callBackClassName = callBackClassName;
	}

	public Long getModelId() {
		return modelId;
	}

	public void setModelId(Long modelId) {
		this.modelId = modelId;
	}

	public Long getBusModelId() {
		return busModelId;
	}

	public void setBusModelId(Long busModelId) {
		this.busModelId = busModelId;
	}

	public Long getDatasetId() {
		return datasetId;
	}

	public void setDatasetId(Long datasetId) {
		this.datasetId = datasetId;
	}

	public Long getDimId() {
		return dimId;
	}

	public void setDimId(Long dimId) {
		this.dimId = dimId;
	}

	public List<DimMemberInfo> getSelectedMembers() {
		return selectedMembers;
	}

	public void setSelectedMembers(List<DimMemberInfo> selectedMembers) {
		this.selectedMembers = selectedMembers;
	}

	/**
	 * 输入框的点击事件，调用平台f7
	 */
	@Override
	public void click() {
		CloseCallBack closeCallBack = new CloseCallBack();
		// Without a custom callback class, the action id is "f7_" plus the control key, which is
		// the prefix closedCallBack looks for. With a custom class, the close goes to that class
		// with f7Name as the action id.
		if (StringUtils.isEmpty(callBackClassName)) {
			closeCallBack.setActionId("f7_" + getKey());
			closeCallBack.setControlKey(getKey());
		} else {
			closeCallBack.setClassName(callBackClassName);
			closeCallBack.setActionId(this.f7Name);
		}

		// Any exception from the primary picker, runtime ones included, switches to the reflective
		// NewF7Utils path with the same callback. Failures there are only logged, so no picker
		// appears.
		try {
			this.msF7Open(closeCallBack);
		}catch (Exception e) {
			log.info("msF7Open failed, fallback to invokeMultipleF8", e);
			this.invokeMultipleF8(closeCallBack);
		}
	}

	/**
	 * 添加过滤条件
	 * 
	 * @param customerFilter
	 *            自定义过滤条件
	 */
	@Override
	public void setCustomFilter(QFilter customerFilter) {
	}

	/**
	 * MF关闭事件
	 * 
	 * @param e
	 *            关闭事件
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		String actionId = e.getActionId();
		Object returnData = e.getReturnData();
		// A close with no return data or no action id leaves the model unchanged.
		if (Objects.isNull(actionId) || Objects.isNull(returnData)) {
			return;
		}

		if (actionId.startsWith("f7_")) {
			Object[] ids = null;
			// Selected-row collections supply their primary keys. Any other non-null return is
			// cast to DynamicObjectCollection, so a different type raises ClassCastException here.
			if (returnData instanceof ListSelectedRowCollection) {
				ids = ((ListSelectedRowCollection) returnData).stream()
						.map(v -> v.getPrimaryKeyValue()).collect(Collectors.toList()).toArray();
			} else {
				DynamicObjectCollection memberList = (DynamicObjectCollection) returnData;
				// Each entry contributes the long stored at property index 4 of its row.
				ids = memberList.stream().map(v -> v.getLong(4)).collect(Collectors.toList()).toArray();
			}
			// The field key is the action id with "f7_" removed, so "f7_dims" becomes "dims", the
			// control key set in click. The whole id array replaces the field's value.
			this.getModel().setValue(actionId.replace("f7_", ""), ids);
		}
	}

	/**
	 * 构建小模型F7包含范围数据格式
	 */
	public Map<Long, Integer> buildEbRangeMembers() {
		// Maps each preselected member id to its range for the NewF7Utils setSelectIds call. Both
		// values go through their string form: an empty id becomes 0 and an empty range becomes
		// 10. A later member with the same id overwrites the earlier range, and no members give an
		// empty map.
		Map<Long, Integer> selecteds = new HashMap<>(12);
		if(selectedMembers.isEmpty()) {
			return selecteds;
		}
		for (DimMemberInfo member : selectedMembers) {
			String id = String.valueOf(member.getId());
			String range = String.valueOf(member.getRange());
			selecteds.put(StringUtils.isEmpty(id) ? 0L : Long.parseLong(id), StringUtils.isEmpty(range) ? 10 : Integer.parseInt(range));
		}
		return selecteds;
	}

	/**
	 * 动态获取NewF7Utils类
	 */
	private Class<?> getNewF7UtilsClass() throws ClassNotFoundException {
		return Class.forName(NEW_F7_UTILS_CLASS);
	}

	/**
	 * 动态获取MemberF7Parameter类
	 */
	private Class<?> getMemberF7ParameterClass() throws ClassNotFoundException {
		return Class.forName(MEMBER_F7_PARAM_CLASS);
	}

	private void msF7Open(CloseCallBack closeCallBack) {
		// Builds the primary picker request: multi-select, root selectable, views enabled, the
		// preselected ranges, and a view id that starts at 0.
		Long viewId = 0L;
		// 构建范围数据
		List<EBSelectF7Range> selectRangeList = new ArrayList<>(selectedMembers.size());
		if(!selectedMembers.isEmpty()) {
			for (DimMemberInfo member : selectedMembers) {
				selectRangeList.add(new EBSelectF7Range(member.getId(), member.getRange()));
				// viewId is replaced by each member's view id for as long as LongUtil.isvalidLong
				// rejects the current value, so the first member whose view id passes that check
				// fixes it.
				if(!LongUtil.isvalidLong(viewId)) {
					viewId = member.getViewId();
				}
			}
		}
		EBF7Parameter parameter = new EBF7Parameter();
		parameter.setModelId(this.modelId);
		parameter.setDimensionId(this.dimId);
		parameter.setMultiSelect(true);
		parameter.setCanSelectRoot(true);
		parameter.setEnableView(true);
		parameter.setSelectRange(selectRangeList);
		parameter.setViewId(viewId);
		// An exception thrown here propagates to click, which then runs invokeMultipleF8.
		EBMSF7OpenHelper.openF7(this.getView(), parameter, closeCallBack);
	}

	/**
	 * 反射调用 NewF7Utils.multipleF8()
	 */
	private void invokeMultipleF8(CloseCallBack closeCallBack) {
		// Loads the dimension object, asks multipleF8 for a parameter object with
		// ListSelectedRow's class name, sets the selection options on it, then calls openF8 with
		// the view and callback. Everything runs in one try, so a missing class or method, or an
		// exception from an invoked method, is logged and nothing opens.
		try {
			Class<?> clazz = getNewF7UtilsClass();
			Class<?> f7ParamClass = getMemberF7ParameterClass();

			// multipleF8需要DynamicObject参数
			Method getDimensionMethod = clazz.getMethod("getDimension", Long.class);
			// getDimension is static, hence the null receiver.
			DynamicObject dimDy = (DynamicObject) getDimensionMethod.invoke(null, this.dimId);

			// 反射调用multipleF8
			Method multipleF8Method = clazz.getMethod("multipleF8",
					Long.class,
					DynamicObject.class,
					String.class);
			Object f7Param = multipleF8Method.invoke(null,
					this.modelId,
					dimDy,
					ListSelectedRow.class.getName());

			// 反射调用参数设置方法
			f7ParamClass.getMethod("setSelectIds", Map.class).invoke(f7Param, this.buildEbRangeMembers());
			// Setters are looked up by their exact parameter type, so flags need the primitive
			// boolean class and ids need Long.class. A mismatch raises NoSuchMethodException.
			f7ParamClass.getMethod("setShowVariable", boolean.class).invoke(f7Param, false);
			f7ParamClass.getMethod("setMultiSelect", boolean.class).invoke(f7Param, true);
			f7ParamClass.getMethod("setCanSelectRoot", boolean.class).invoke(f7Param, true);
			f7ParamClass.getMethod("setEnableView", boolean.class).invoke(f7Param, true);
			f7ParamClass.getMethod("setDatasetId", Long.class).invoke(f7Param, this.datasetId);

			// When no business model id was resolved, setBusModelId is skipped and that property
			// stays as multipleF8 returned it.
			if (busModelId != null) {
				f7ParamClass.getMethod("setBusModelId", Long.class).invoke(f7Param, busModelId);
			}

			// 反射调用openF8
			Method openF8Method = clazz.getMethod("openF8",
					kd.bos.form.IFormView.class,
					f7ParamClass,
					CloseCallBack.class);
			// openF8 is looked up with the parameter class found at run time, so its declared
			// parameter must be exactly that class.
			openF8Method.invoke(null, this.getView(), f7Param, closeCallBack);

		} catch (Exception e) {
			log.error("Failed to invoke NewF7Utils.multipleF8", e);
		}
	}
}
