/*
 * Carries what one calculation needs. ExpressionCalculateService reads the source, and
 * ExpressionDSHelper reads the model, chapter, dimension members and cache key.
 */
package kd.epm.far.business.common.expression.dto;

import java.util.List;

import kd.epm.far.business.common.model.dto.DimensionInfo;

/**
 * 表达式计算输入：模型、章节、报表维度成员与表达式原文；cacheStartKey 区分一次计算里的数据集结果缓存
 */
public class ExpressionInput {

	private Long dmModelId;
	/**
	 * Optional; when it is not a valid id, the dataset lookup uses chapter 0.
	 */
	private Long chapterId;
	private List<DimensionInfo> dimensionInfos;
	private String source;
	/**
	 * Put in front of each dataset id in the service's result map, so different keys keep separate
	 * results for the same dataset.
	 */
	private String cacheStartKey;

	public Long getDmModelId() {
		return dmModelId;
	}

	public void setDmModelId(Long dmModelId) {
		this.dmModelId = dmModelId;
	}

	public Long getChapterId() {
		return chapterId;
	}

	public void setChapterId(Long chapterId) {
		this.chapterId = chapterId;
	}

	public List<DimensionInfo> getDimensionInfos() {
		return dimensionInfos;
	}

	public void setDimensionInfos(List<DimensionInfo> dimensionInfos) {
		this.dimensionInfos = dimensionInfos;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCacheStartKey() {
		return cacheStartKey;
	}

	public void setCacheStartKey(String cacheStartKey) {
		this.cacheStartKey = cacheStartKey;
	}
}
