/*
 * Derives the column descriptors of a dataset's result for the front end. getColumnList loads the
 * dataset config, rejects a dataset without data range rows, and dispatches to the multi-row or
 * single-valued builder, throwing for any other type. Measure-like columns get type "DM" with
 * col_type "2", and all others get "LCD" with col_type "1". Models that are neither relation nor
 * extended multi models get an extra money column, mirroring what DatasetSingleCalcHelper and
 * DatasetCaclDisplayHelper read. convertToFIDMView turns the descriptors into ordered maps.
 */
package kd.epm.far.business.emr.dataset.calc.base;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.epbs.business.olap.FacTabFieldDefEnum;
import kd.epm.far.business.emr.EMRDataReader;
import kd.epm.far.business.emr.EMRFieldHelper;
import kd.epm.far.business.emr.dataset.calc.dto.DatasetCalcColumnDto;
import kd.epm.far.business.emr.dataset.edit.EMRDatasetEditHelper;
import kd.epm.far.business.emr.dataset.edit.dto.BaseInfoAreaDto;
import kd.epm.far.business.emr.dataset.edit.dto.DataRangeRowDto;
import kd.epm.far.business.emr.dataset.edit.dto.EditInfoDto;
import kd.epm.far.business.emr.dto.EMRFieldDisplayInfo;
import kd.epm.far.business.far.enums.DataSetTypeEnum;

/**
 * 数据集的列解析辅助类
 */
public class DatasetColumnHelper {

	/**
	 * 根据数据集配置,获取列
	 */
	public static List<DatasetCalcColumnDto> getColumnList(Long datasetId) {
		EditInfoDto editInfoDto = EMRDatasetEditHelper.getDataset(datasetId);
		// This check runs before the type dispatch, so it applies to both the multi-row and the
		// single-valued type.
		if (editInfoDto.getDataRangeRows().size() == 0) { 
			throw new KDBizException(ResManager.loadKDString("数据集的维度组合不能为空。", "EMR_Dataset_1", "epm-far-business", new Object[0]));
		}
		if (DataSetTypeEnum.MULTIPLE_ROW.getType().equalsIgnoreCase(editInfoDto.getBaseInfo().getType())) {
			return getColumnListByMultirow(editInfoDto);
		}
		if (DataSetTypeEnum.SINGLE_VALUED.getType().equalsIgnoreCase(editInfoDto.getBaseInfo().getType())) {
			return getColumnListBySingleRow(editInfoDto);
		}

		// Types other than multi-row and single-valued have no column layout and are rejected with
		// a business exception.
		throw new KDBizException(ResManager.loadKDString("该数据集类型暂不支持列解析。", "EMR_Dataset_2", "epm-far-business", new Object[0]));
	}
	
	/**
	 * 单值型的数据集获取对应的列
	 */
	protected static List<DatasetCalcColumnDto> getColumnListBySingleRow(EditInfoDto editInfoDto) {
		List<DatasetCalcColumnDto> columnList = new ArrayList<>(1);
		BaseInfoAreaDto baseInfoAreaDto = editInfoDto.getBaseInfo();
		boolean isRelationModelOrExtMultiModel = EMRDataReader.isRelationModelOrExtMultiModel(baseInfoAreaDto.getEmrModelId(), baseInfoAreaDto.getEmrBizmodelId());
		// Relation and extended multi models expose the configured display measure as a single LCD
		// column. All other models expose only the money field, with the fixed id "1", as a DM
		// column.
		if(isRelationModelOrExtMultiModel){
			// 加入主属性字段维度信息
			EMRFieldDisplayInfo displayInfo = EMRFieldHelper.getFieldBeanByNumber(baseInfoAreaDto.getEmrModelId(),baseInfoAreaDto.getEmrBizmodelId(),editInfoDto.getDisplayInfo().getMeasure(),true);
			DatasetCalcColumnDto columnDto = new DatasetCalcColumnDto();
			columnDto.setId(displayInfo.getId().toString());
			columnDto.setNumber(displayInfo.getNumber());
			columnDto.setName(displayInfo.getName());
			columnDto.setType("LCD");
			columnDto.setCol_type("1");
			columnList.add(columnDto);
		}else{
			//加入金额字段
			DatasetCalcColumnDto columnDto = new DatasetCalcColumnDto();
			columnDto.setId("1");
			columnDto.setNumber(FacTabFieldDefEnum.FIELD_MONEY.getField());
			columnDto.setName(ResManager.loadKDString("度量值","EMR_Dataset_3", "epm-far-business", new Object[0]));
			columnDto.setType("DM");
			columnDto.setCol_type("2");
			columnList.add(columnDto);
		}
		
		return columnList;
	}
	
	
	/**
	 * 多行型的数据集获取对应的列
	 */
	private static List<DatasetCalcColumnDto> getColumnListByMultirow(EditInfoDto editInfoDto) {
		List<DatasetCalcColumnDto> columnList = new ArrayList<>(1);
		BaseInfoAreaDto baseInfoAreaDto = editInfoDto.getBaseInfo();
		boolean isRelationModelOrExtMultiModel = EMRDataReader.isRelationModelOrExtMultiModel(baseInfoAreaDto.getEmrModelId(), baseInfoAreaDto.getEmrBizmodelId());
		List<String> groupList = editInfoDto.getDisplayInfo().getGroupbyList();
		// A non-empty group list limits the columns to the data range rows it names. Column order
		// still follows the data range rows, not the group list.
		boolean isFilter =  groupList.size()>0;
		for(DataRangeRowDto dataRangeRow : editInfoDto.getDataRangeRows()){
			boolean isAdd = true;
			if(isFilter==true){
				if(groupList.contains(dataRangeRow.getFieldNumber()) == false){
					isAdd = false;
				}
			}
			
			if(isAdd){
				EMRFieldDisplayInfo displayInfo = EMRFieldHelper.getFieldBean(baseInfoAreaDto.getEmrModelId(), baseInfoAreaDto.getEmrBizmodelId(), dataRangeRow.getFieldId(), false);
				// Decimal fields become measure columns, while a missing field bean falls through
				// to an ordinary LCD column.
				if(displayInfo != null && displayInfo.getDecimal()){
					DatasetCalcColumnDto columnDto = new DatasetCalcColumnDto();
			      	columnDto.setId(dataRangeRow.getFieldId().toString());
					columnDto.setNumber(dataRangeRow.getFieldNumber());
					columnDto.setName(dataRangeRow.getFieldName());
					columnDto.setType("DM");
					columnDto.setCol_type("2");
				    columnList.add(columnDto);
				}else{
					DatasetCalcColumnDto columnDto = new DatasetCalcColumnDto();
			      	columnDto.setId(dataRangeRow.getFieldId().toString());
					columnDto.setNumber(dataRangeRow.getFieldNumber());
					columnDto.setName(dataRangeRow.getFieldName());
					columnDto.setType("LCD");
					columnDto.setCol_type("1");
				    columnList.add(columnDto);
				}
			}
		}
		
		//加入金额字段
		int index = 1;
		// The money column is appended last with id "1". It is added only for models that are
		// neither relation nor extended multi models, matching the money column added by
		// DatasetCaclDisplayHelper.
		if(!isRelationModelOrExtMultiModel){
			DatasetCalcColumnDto columnDto = new DatasetCalcColumnDto();
			columnDto.setId(String.valueOf(index));
			columnDto.setNumber(FacTabFieldDefEnum.FIELD_MONEY.getField());
			columnDto.setName(ResManager.loadKDString("度量值","EMR_Dataset_3", "epm-far-business", new Object[0]));
			columnDto.setType("DM");			
			columnDto.setCol_type("2");
			columnList.add(columnDto);
		};
		
		return columnList;
	}
	
	
	
	/**
	 * 返回的字段结构转换为前端能解析的格式
	 */
	public static List<Map<String,Object>> convertToFIDMView(Long datasetId) {
		List<DatasetCalcColumnDto> columnDtos = getColumnList(datasetId);
		return convertToFIDMView(columnDtos);
	}
	
	/**
	 * 字段格式变更为前端FIDM能解析的格式
	 */
	public static List<Map<String,Object>> convertToFIDMView(List<DatasetCalcColumnDto> columnDtos){
		 List<Map<String,Object>> columnList = new ArrayList<>(columnDtos.size());
		 for(DatasetCalcColumnDto columnDto : columnDtos){
			 Map<String,Object> map = new LinkedHashMap<>(10);
			 // Both "id" and "number" carry the field number, so the front end keys columns by the
			 // same field numbers that key the data maps.
			 map.put("id", columnDto.getNumber());
			 map.put("number", columnDto.getNumber());
			 map.put("name", columnDto.getName());
			 map.put("type", columnDto.getType());
			 map.put("col_type", columnDto.getCol_type());
			 columnList.add(map);
		 }
		 
		 return columnList;
	}
}
