/*
 * Runs a disclosure dataset calculation filtered by dimension members and returns its list result.
 * getResult loads the dataset's edit info by the dto id and builds a DatasetCalcInput from the
 * model id, the dataset id and the member map that getMemberListMap derives from dimParams. It
 * then passes that input to DatasetCalcHelper. The before and after hooks, the exception map and
 * the hasAllDim setter have empty or null-returning bodies, so getResult holds all the behaviour.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.epm.far.business.common.dataset.calculate.base.IDataSetCalculate;
import kd.epm.far.business.common.dataset.calculate.base.IHandlerData;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.emr.EMRFieldHelper;
import kd.epm.far.business.emr.dataset.base.DatasetResultTypeEnum;
import kd.epm.far.business.emr.dataset.calc.DatasetCalcHelper;
import kd.epm.far.business.emr.dataset.calc.dto.DatasetCalcInput;
import kd.epm.far.business.emr.dataset.calc.dto.DatasetCalcResult;
import kd.epm.far.business.emr.dataset.edit.EMRDatasetEditHelper;
import kd.epm.far.business.emr.dataset.edit.dto.EditInfoDto;
import kd.epm.far.business.emr.dto.EMRFieldDisplayInfo;
import kd.epm.far.business.far.model.AnalysisDataHandler;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.util.TypeUtils;

/**
 * 披露项目编辑的 取数计算服务
 * 
 *
 */
public class EMRMutilCalculate implements IDataSetCalculate, IHandlerData {

	/**
	 * Dataset descriptor; only its id is read, both to load the edit info and to name the dataset
	 * in the calc input.
	 */
	private DatasetDto dto;
	
	public EMRMutilCalculate(DatasetDto dto) {
		this.dto = dto;
	}
	
	@Override
	public Object getResult(Map<String, Object> varParams, Map<String, Set<String>> dimParams, AnalysisDataHandler handler,
			Map<String, String> fillProperty) {
		EditInfoDto editInfoDto = EMRDatasetEditHelper.getDataset(dto.getId());
		DatasetCalcInput input = new DatasetCalcInput();
		input.setDmModelId(editInfoDto.getBaseInfo().getDmModelId());
		input.setDatasetId(dto.getId());
		input.setMemberListMap(this.getMemberListMap(editInfoDto, dimParams));
		DatasetCalcResult datasetCalcResult = DatasetCalcHelper.getResult(input);
		// Result types are matched case-insensitively. A List result is returned as is, and an
		// Error result throws KDBizException with the data as its message. Any other type falls
		// through to an empty list.
		if (DatasetResultTypeEnum.List.getType().equalsIgnoreCase(datasetCalcResult.getResultType())) {
			return datasetCalcResult.getData();
		} else if (DatasetResultTypeEnum.Error.getType().equalsIgnoreCase(datasetCalcResult.getResultType())) {
			throw new KDBizException(TypeUtils.convertToString(datasetCalcResult.getData()));
		}
		return new ArrayList<>(1);
	}
	
	/**
	 * Keys are field ids, kept in dimParams iteration order by the LinkedHashMap. For example,
	 * {"entity": {json1, json2}} with field "entity" of id 100 gives {100: [m1, m2]}. Dimension
	 * keys with no matching field are dropped, and values that convert to null are skipped, so a
	 * field can map to an empty list.
	 */
	protected LinkedHashMap<Long, List<DimMemberInfo>> getMemberListMap(EditInfoDto editInfoDto, Map<String, Set<String>> dimParams) {
		LinkedHashMap<Long, List<DimMemberInfo>> data = new LinkedHashMap<>(dimParams.size());
		// Field beans for the dataset's EMR model and business model are loaded once, before the
		// loop, so each dimension key is looked up by number in this list.
		List<EMRFieldDisplayInfo> fieldBeans =EMRFieldHelper.getFieldBeans(editInfoDto.getBaseInfo().getEmrModelId(), editInfoDto.getBaseInfo().getEmrBizmodelId());
		for (Map.Entry<String, Set<String>> dimParam : dimParams.entrySet()) {
			EMRFieldDisplayInfo fieldDisplayInfo = EMRFieldHelper.getFieldBeanByNumber(fieldBeans, dimParam.getKey());
			if (fieldDisplayInfo != null) {
				List<DimMemberInfo> dimMemberInfos = new ArrayList<>(dimParam.getValue().size());
				for (String dimParamValue : dimParam.getValue()) {
					DimMemberInfo dimMemberInfo = DisclosureJsonHelper.convert(dimParamValue, DimMemberInfo.class);
					if (dimMemberInfo != null) {
						dimMemberInfos.add(dimMemberInfo);
					}
				}
				data.put(fieldDisplayInfo.getId(), dimMemberInfos);
			}
		}
		
		return data;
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
