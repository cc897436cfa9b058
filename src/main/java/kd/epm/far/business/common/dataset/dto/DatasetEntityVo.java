/*
 * Groups a dataset's management settings: calculated columns, table joins and column renames. Each
 * list is stored by reference and stays null until its setter runs.
 */
package kd.epm.far.business.common.dataset.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 数据集管理信息：计算列、表关联、重命名
 */
public class DatasetEntityVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set, unlike the lists in several other dtos, which start empty.
	 */
	private List<DatasetCalculateVo> calculateVos;
	private List<DatasetJoinVo> joinVos;
	private List<DatasetRenameVo> renameVos;

	public List<DatasetCalculateVo> getCalculateVos() {
		return calculateVos;
	}

	public void setCalculateVos(List<DatasetCalculateVo> calculateVos) {
		this.calculateVos = calculateVos;
	}

	public List<DatasetJoinVo> getJoinVos() {
		return joinVos;
	}

	public void setJoinVos(List<DatasetJoinVo> joinVos) {
		this.joinVos = joinVos;
	}

	public List<DatasetRenameVo> getRenameVos() {
		return renameVos;
	}

	public void setRenameVos(List<DatasetRenameVo> renameVos) {
		this.renameVos = renameVos;
	}
}
