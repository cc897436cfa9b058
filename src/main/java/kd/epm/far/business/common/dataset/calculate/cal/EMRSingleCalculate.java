/*
 * Runs a disclosure dataset calculation that yields one scalar value, with no dimension filtering.
 * getResult loads the edit info for the dto id and builds the calc input from the model id, the
 * dataset id and an empty member map. It then converts the helper's result according to its type.
 * The remaining interface methods have empty or null-returning bodies.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.epm.far.business.common.dataset.calculate.base.IDataSetCalculate;
import kd.epm.far.business.common.dataset.calculate.base.IHandlerData;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.emr.dataset.base.DatasetResultTypeEnum;
import kd.epm.far.business.emr.dataset.calc.DatasetCalcHelper;
import kd.epm.far.business.emr.dataset.calc.dto.DatasetCalcInput;
import kd.epm.far.business.emr.dataset.calc.dto.DatasetCalcResult;
import kd.epm.far.business.emr.dataset.edit.EMRDatasetEditHelper;
import kd.epm.far.business.emr.dataset.edit.dto.EditInfoDto;
import kd.epm.far.business.far.model.AnalysisDataHandler;
import kd.epm.far.business.fidm.util.TypeUtils;

/**
 * 披露项目编辑的 取数计算服务
 * 
 *
 */
public class EMRSingleCalculate implements IDataSetCalculate, IHandlerData {

	/**
	 * Dataset descriptor; only its id is used, for loading the edit info and for the calc input.
	 */
	private DatasetDto dto;
	
	public EMRSingleCalculate(DatasetDto dto) {
		this.dto = dto;
	}
	
	@Override
	public Object getResult(Map<String, Object> varParams, Map<String, Set<String>> dimParams, AnalysisDataHandler handler,
			Map<String, String> fillProperty) {
		EditInfoDto editInfoDto = EMRDatasetEditHelper.getDataset(dto.getId());
		DatasetCalcInput input = new DatasetCalcInput();
		input.setDmModelId(editInfoDto.getBaseInfo().getDmModelId());
		input.setDatasetId(dto.getId());
		// The empty member map means dimParams and varParams never reach the calculation; every
		// call for the same dataset sends the same input.
		input.setMemberListMap(new LinkedHashMap<>(1));
		DatasetCalcResult datasetCalcResult = DatasetCalcHelper.getResult(input);
		// Types are matched case-insensitively. String gives a string, BigDecimal gives a decimal,
		// and Error throws KDBizException carrying the data as message. Any other type returns
		// null.
		if (DatasetResultTypeEnum.String.getType().equalsIgnoreCase(datasetCalcResult.getResultType())) {
			return TypeUtils.convertToString(datasetCalcResult.getData());
		} else if (DatasetResultTypeEnum.BigDecimal.getType().equalsIgnoreCase(datasetCalcResult.getResultType())) {
			return TypeUtils.convertToDecimal(datasetCalcResult.getData());
		} else if (DatasetResultTypeEnum.Error.getType().equalsIgnoreCase(datasetCalcResult.getResultType())) {
			throw new KDBizException(TypeUtils.convertToString(datasetCalcResult.getData()));
		}
		return null;
	}

	@Override
	public void beforeCalculate(Object... params) {
	}

	@Override
	public Object afterCalculate(Object... params) {
		return null;
	}

	@Override
	public Map<Long, String> getOriException() {
		return null;
	}
	@Override
	public void setHasAllDim(Set<String> hasAllDim) {
		
	}
}
