/*
 * Bundles what an expression check needs: the expression, the model and data source with their
 * types, variables, chapter and style. Every setter returns this, so a caller can build the whole
 * parameter in one chain, for example new
 * DatasetCheckExpParam().setExpression(e).setModelId(id).setShowTips(true).
 */
package kd.epm.far.business.common.dataset.dto;

import java.util.Map;

/**
 * 数据集维度组合表达式校验参数
 */
public class DatasetCheckExpParam {

	private String expression;
	private String modelSourceType;
	/**
	 * The Long ids modelId, dataSrcId and chapterId stay null until set.
	 */
	private Long modelId;
	private String dataSrcType;
	private Long dataSrcId;
	/**
	 * A primitive boolean, so it is false unless set.
	 */
	private boolean showTips;
	/**
	 * Stored by reference, so later changes to the caller's map show through this getter.
	 */
	private Map<String, Object> varParams;
	private String modelNumber;
	private String ebDataset;
	private Long chapterId;
	private String style;

	public String getExpression() {
		return expression;
	}

	/**
	 * Returns this instead of void. Standard java.beans introspection therefore does not treat
	 * these methods as property setters.
	 */
	public DatasetCheckExpParam setExpression(String expression) {
		this.expression = expression;
		return this;
	}

	public String getModelSourceType() {
		return modelSourceType;
	}

	public DatasetCheckExpParam setModelSourceType(String modelSourceType) {
		this.modelSourceType = modelSourceType;
		return this;
	}

	public Long getModelId() {
		return modelId;
	}

	public DatasetCheckExpParam setModelId(Long modelId) {
		this.modelId = modelId;
		return this;
	}

	public String getDataSrcType() {
		return dataSrcType;
	}

	public DatasetCheckExpParam setDataSrcType(String dataSrcType) {
		this.dataSrcType = dataSrcType;
		return this;
	}

	public Long getDataSrcId() {
		return dataSrcId;
	}

	public DatasetCheckExpParam setDataSrcId(Long dataSrcId) {
		this.dataSrcId = dataSrcId;
		return this;
	}

	public boolean getShowTips() {
		return showTips;
	}

	public DatasetCheckExpParam setShowTips(boolean showTips) {
		this.showTips = showTips;
		return this;
	}

	public Map<String, Object> getVarParams() {
		return varParams;
	}

	public DatasetCheckExpParam setVarParams(Map<String, Object> varParams) {
		this.varParams = varParams;
		return this;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public DatasetCheckExpParam setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
		return this;
	}

	public String getEbDataset() {
		return ebDataset;
	}

	public DatasetCheckExpParam setEbDataset(String ebDataset) {
		this.ebDataset = ebDataset;
		return this;
	}

	public Long getChapterId() {
		return chapterId;
	}

	public DatasetCheckExpParam setChapterId(Long chapterId) {
		this.chapterId = chapterId;
		return this;
	}

	public String getStyle() {
		return style;
	}

	public DatasetCheckExpParam setStyle(String style) {
		this.style = style;
		return this;
	}
}
