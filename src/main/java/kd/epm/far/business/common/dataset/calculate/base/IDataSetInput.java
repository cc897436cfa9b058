package kd.epm.far.business.common.dataset.calculate.base;

import java.io.Serializable;

/**
 * 数据集计算输入
 */
public interface IDataSetInput extends Serializable {

	/**
	 * 计算类型（见 DataSetCalculateTypeEnum）
	 */
	String getType();
}
