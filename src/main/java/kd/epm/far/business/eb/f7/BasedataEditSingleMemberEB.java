/*
 * Single-select member picker control for one EB dimension, configured by EBF7Helper with model,
 * dimension, dataset and business-model ids. click first runs any before-F7-select listeners, any
 * of which may cancel. It then builds a close callback and opens the picker through
 * EBMSF7OpenHelper, and if that throws it opens one through NewF7Utils.singleF7 and openF7 by
 * reflection. closedCallBack accepts three return shapes and writes the selected member id into
 * the model field named by f7Name, using the current entry row when the field belongs to an entry.
 */
package kd.epm.far.business.eb.f7;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.f7.base.IF7Operator;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.eb.f7.dto.EBF7Parameter;
import kd.epm.far.common.common.util.LongUtil;

/**
 * F7单成员F7控件
 */
public class BasedataEditSingleMemberEB extends BasedataEdit implements IF7Operator {

	private static final Log log = LogFactory.getLog(BasedataEditSingleMemberEB.class);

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

	/* 反射调用kd.epm.eb.business.memberf7.NewF7Utils */
	private static final String NEW_F7_UTILS_CLASS = "kd.epm.eb.business.memberf7.NewF7Utils";
	/**
	 * Resolved by name through Class.forName, so a missing class is only seen as a logged error in
	 * invokeSingleF7.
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

	/**
	 * 输入框的点击事件，调用平台f7
	 */
	@Override
	public void click() {

		FormShowParameter parameter = new FormShowParameter();
		int row = -1;
		// Every listener gets row index -1 and the field's current value, and all of them run
		// before the cancel flag is checked. A cancel from any one of them stops the picker from
		// opening.
		if (beforeF7SelectListeners != null && beforeF7SelectListeners.size() > 0) {
			BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, row, this.getModel().getValue(key));
			evt.setFormShowParameter(parameter);
			for (BeforeF7SelectListener l : beforeF7SelectListeners) {
				l.beforeF7Select(evt);
			}
			if (evt.isCancel()) {
				return;
			}
		}

		CloseCallBack closeCallBack = new CloseCallBack();
		// Without a custom callback class only the control key is set and no action id. Otherwise
		// the named class receives the close with f7Name as the action id.
		if (StringUtils.isEmpty(callBackClassName)) {
			closeCallBack.setControlKey(getKey());
		} else {
			closeCallBack.setClassName(callBackClassName);
			closeCallBack.setActionId(this.f7Name);
		}

		// Any exception from the primary picker switches to the reflective path. Errors there are
		// only logged, so no picker appears.
		try {
			this.msF7Open(closeCallBack);
		}catch (Exception e) {
			log.info("msF7Open failed, fallback to invokeSingleF7", e);
			this.invokeSingleF7(closeCallBack);
		}
	}

	/**
	 * MF关闭事件
	 * @param e 关闭事件
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		Object value = e.getReturnData();
		// A null return leaves the field unchanged.
		if (Objects.isNull(value)) {
			return;
		}

		// A DynamicObject return contributes its "id" property.
		if (value instanceof DynamicObject) {
			DynamicObject dynamicObject = (DynamicObject) e.getReturnData();
			if (dynamicObject != null) {
				IDataEntityProperty property = this.getProperty();
				// A field inside an entry is set on the current row of its parent entry; a header
				// field is set directly.
				if (this.isEntryProperty(property)) {
					int row = this.getModel().getEntryCurrentRowIndex(property.getParent().getName());
					this.getModel().setValue(f7Name, dynamicObject.get("id"), row);
				} else {
					this.getModel().setValue(f7Name, dynamicObject.get("id"));
				}
			}
		} else if (value instanceof ListSelectedRowCollection) {
			ListSelectedRowCollection rows = (ListSelectedRowCollection) value;
			// Only the first selected row is used. An empty collection, or a row whose data map is
			// null, changes nothing.
			if (rows.size() > 0) {
				ListSelectedRow row = rows.get(0);
				DimMemberInfo memberInfo = EBF7Helper.convertToDimMemberInfo(row);
				if (memberInfo != null) {
					IDataEntityProperty property = this.getProperty();
					if (this.isEntryProperty(property)) {
						int rowIndex = this.getModel().getEntryCurrentRowIndex(property.getParent().getName());
						this.getModel().setValue(f7Name, memberInfo.getId(), rowIndex);
					} else {
						this.getModel().setValue(f7Name, memberInfo.getId());
					}
				}
			}
		} else {
			try {
				// Any other shape is serialized to JSON, parsed back as an array, and the first
				// element's id is converted to a long. A value that is not a JSON array, or an
				// empty array, throws inside the try and is only logged.
				JSONArray jsonObj = JSONObject.parseArray(JSON.toJSONString(value));
				if (jsonObj != null) {
					Object id = jsonObj.getJSONObject(0).get("id");
					IDataEntityProperty property = this.getProperty();
					if (this.isEntryProperty(property)) {
						int row = this.getModel().getEntryCurrentRowIndex(property.getParent().getName());
						this.getModel().setValue(f7Name, LongUtil.toLong(id), row);
					} else {
						this.getModel().setValue(f7Name, LongUtil.toLong(id));
					}
				}
			} catch (Exception ex) {
				log.error("JSONObject closedCallBack fail", ex);
			}
		}
	}

	/**
	 * 添加过滤条件
	 * @param customerFilter 自定义过滤条件
	 */
	@Override
	public void setCustomFilter(QFilter customerFilter) {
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
		// Requests the primary picker with only model, dimension and view support; no preselection
		// or range is passed. An exception here reaches click and triggers invokeSingleF7.
		EBF7Parameter parameter = new EBF7Parameter();
		parameter.setModelId(this.modelId);
		parameter.setDimensionId(this.dimId);
		parameter.setEnableView(true);
		EBMSF7OpenHelper.openF7(this.getView(), parameter, closeCallBack);
	}

	/**
	 * 反射调用 NewF7Utils.singleF7()
	 */
	private void invokeSingleF7(CloseCallBack closeCallBack) {
		// Gets the dimension object, builds the parameter object through singleF7 from the model
		// id and that dimension, enables views, sets the dataset, then opens it with openF7. Every
		// failure inside is logged and swallowed.
		try {
			Class<?> clazz = getNewF7UtilsClass();
			Class<?> f7ParamClass = getMemberF7ParameterClass();

			// singleF7需要DynamicObject参数
			Method getDimensionMethod = clazz.getMethod("getDimension", Long.class);
			DynamicObject dimDy = (DynamicObject) getDimensionMethod.invoke(null, this.dimId);

			// 反射调用singleF7
			Method singleF7Method = clazz.getMethod("singleF7", Long.class, DynamicObject.class);
			Object f7Param = singleF7Method.invoke(null, this.modelId, dimDy);

			// 反射调用参数设置方法
			f7ParamClass.getMethod("setEnableView", boolean.class).invoke(f7Param, true);
			// datasetId is passed even when null, while busModelId is set only when present.
			f7ParamClass.getMethod("setDatasetId", Long.class).invoke(f7Param, this.datasetId);

			if (busModelId != null) {
				f7ParamClass.getMethod("setBusModelId", Long.class).invoke(f7Param, busModelId);
			}

			// 反射调用openF7
			Method openF7Method = clazz.getMethod("openF7",
					kd.bos.form.IFormView.class,
					f7ParamClass,
					CloseCallBack.class);
			// openF7 must declare exactly the run-time parameter class, or getMethod throws and
			// the failure is logged.
			openF7Method.invoke(null, this.getView(), f7Param, closeCallBack);

		} catch (Exception e) {
			log.error("Failed to invoke NewF7Utils.singleF7", e);
		}
	}
}
