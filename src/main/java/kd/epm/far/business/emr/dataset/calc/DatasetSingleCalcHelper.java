/*
 * Computes the single value of a single-valued dataset. It builds a query input with
 * DatasetMultiCalcHelper.createEMRDatasetCalcInput, runs it through EMRMsServiceHelper.calcQuery,
 * and reads one measure from the returned rows. For models that are neither relation nor extended
 * multi models, the measure is always the money field. One row yields its value, ROOT default sums
 * all rows, any other default takes the first row, and no rows yields null.
 */
package kd.epm.far.business.emr.dataset.calc;

import java.math.BigDecimal;

import kd.epm.epbs.business.olap.FacTabFieldDefEnum;
import kd.epm.far.business.emr.EMRDataReader;
import kd.epm.far.business.emr.api.EMRMsServiceHelper;
import kd.epm.far.business.emr.dataset.base.DatasetDefValueTypeEnum;
import kd.epm.far.business.emr.dataset.calc.dto.DatasetCalcInput;
import kd.epm.far.business.emr.dataset.edit.dto.BaseInfoAreaDto;
import kd.epm.far.business.emr.dataset.edit.dto.EditInfoDto;
import kd.epm.far.business.emr.dto.EMRAnalysisDataResult;
import kd.epm.far.business.emr.dto.EMRAnalysisDataResultRow;
import kd.epm.far.business.emr.dto.EMRDatasetCalcInput;
import kd.epm.far.business.fidm.util.TypeUtils;

/**
 * 单值型数据集的计算
 */
public class DatasetSingleCalcHelper {

	
	/**
	 * 计算数据集
	 */
	public static Object calc(DatasetCalcInput input,EditInfoDto editInfoDto) {
		EMRDatasetCalcInput calcInput = DatasetMultiCalcHelper.createEMRDatasetCalcInput(input, editInfoDto);
		EMRAnalysisDataResult sourecResult = EMRMsServiceHelper.calcQuery(calcInput);
		
		String measure = editInfoDto.getDisplayInfo().getMeasure();
		//把平台查询的结果转换成期望的,平台的取值编码和数据集不同
		
		BaseInfoAreaDto baseInfoAreaDto = editInfoDto.getBaseInfo();
		boolean isRelationModelOrExtMultiModel = EMRDataReader.isRelationModelOrExtMultiModel(baseInfoAreaDto.getEmrModelId(), baseInfoAreaDto.getEmrBizmodelId());
		if(!isRelationModelOrExtMultiModel){
			// The platform stores the amount of these models under the money field, so the
			// configured measure name would not match any result column.
			measure = FacTabFieldDefEnum.FIELD_MONEY.getField();
		}
		
		if(sourecResult.getRows().size()==1){
			Object val = sourecResult.getRows().get(0).getValue(measure);
			return val;
		}else if(editInfoDto.getDisplayInfo().getDefvalue().equalsIgnoreCase(DatasetDefValueTypeEnum.ROOT.getType())){
			return sum(sourecResult,measure);
		}else{
			//取第一条
			if(sourecResult.getRows().size()>0){
				Object val = sourecResult.getRows().get(0).getValue(measure);
				return val;
			}
		}
		
		// Reached only when the result has no rows and the default value is not ROOT.
		return null;
		
	}
	
	private static BigDecimal sum(EMRAnalysisDataResult sourecResult,String measure) {
		BigDecimal val = BigDecimal.ZERO;
		for(EMRAnalysisDataResultRow row : sourecResult.getRows()){
			Object valObj = row.getValue(measure);
			if(valObj!=null){
				// Null cells are skipped rather than treated as zero, so values 10, null and 5 sum
				// to 15.
				val = val.add(TypeUtils.convertToDecimal(valObj));
			}
		}
		
		return val;
	}
}
