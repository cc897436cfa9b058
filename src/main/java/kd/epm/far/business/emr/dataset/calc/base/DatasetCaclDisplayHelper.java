/*
 * Turns an EMR analysis result into a list of maps for display. cal guards the input, and
 * groupByAndOrderBy builds column descriptors from the group-by fields (or all data range rows)
 * plus a money column, then turns order-by fields into "col_<id> asc|desc" expressions. convertTo
 * loads the rows into an Algo DataSet through createAlgoDataSet, then groups and sums decimal
 * columns or only sorts, and getTopList truncates the list. Column type codes are shared across
 * these methods: 1 is a string, 5 is a summed BigDecimal, and 100 is a value passed through
 * untyped.
 */
package kd.epm.far.business.emr.dataset.calc.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.epm.epbs.business.olap.FacTabFieldDefEnum;
import kd.epm.far.business.emr.EMRDataReader;
import kd.epm.far.business.emr.EMRFieldHelper;
import kd.epm.far.business.emr.dataset.base.DatasetOrderByEnum;
import kd.epm.far.business.emr.dataset.calc.dto.AlgoDataSetColumnItem;
import kd.epm.far.business.emr.dataset.edit.dto.BaseInfoAreaDto;
import kd.epm.far.business.emr.dataset.edit.dto.DataRangeRowDto;
import kd.epm.far.business.emr.dataset.edit.dto.EditInfoDto;
import kd.epm.far.business.emr.dto.EMRAnalysisDataResult;
import kd.epm.far.business.emr.dto.EMRAnalysisDataResultRow;
import kd.epm.far.business.emr.dto.EMRFieldDisplayInfo;
import kd.epm.far.business.fidm.util.TypeUtils;

/**
 * 数据集计算结果展示辅助类
 */
public class DatasetCaclDisplayHelper {
	
	/**
	 * 计算返回数据
	 */
	public static List<Map<String, Object>> cal(EMRAnalysisDataResult sourecResult, EditInfoDto editInfoDto) {
		
		// Any of these gaps yields an empty list, before the result rows are looked at.
		if (editInfoDto == null || editInfoDto.getDataRangeRows().size() == 0 || editInfoDto.getDisplayInfo() == null) {
			return new ArrayList<>(1);
		}
	
		List<Map<String,Object>> newList = groupByAndOrderBy(sourecResult,editInfoDto);
		// 取前n条数据
		return getTopList(newList,editInfoDto.getDisplayInfo().getTop());
		
	}
	
	/**
	 * 分组排序
	 */
	private static List<Map<String,Object>> groupByAndOrderBy(EMRAnalysisDataResult sourecResult, EditInfoDto editInfoDto){
		try {
			
			boolean needGroupBy = editInfoDto.getDisplayInfo().getGroupbyList().size()>0;
			boolean needOrderBy = editInfoDto.getDisplayInfo().getOrderbyList().size()>0;
			
			// With neither grouping nor sorting configured, Algo is skipped and the rows come back
			// keyed by the result's select fields.
			if(needGroupBy == false && needOrderBy == false){
				return convertToMap(sourecResult);
			}
			
			// Field beans for the model are fetched once and searched per field in the loop below.
			List<EMRFieldDisplayInfo> fieldDisplayInfos = EMRFieldHelper.getFieldBeans(editInfoDto.getBaseInfo().getEmrModelId(),editInfoDto.getBaseInfo().getEmrBizmodelId());
			
			List<AlgoDataSetColumnItem> columnList = new ArrayList<>(editInfoDto.getDataRangeRows().size());
			
			// A group field that matches no data range row, or whose field bean is not found, is
			// dropped without error. Decimal fields become summed columns (type 5, not grouped),
			// and all others become grouped string columns (type 1).
			// Without group fields, every data range row becomes an ungrouped column, so sorting and output keep the dimensions.
			List<String> columnFieldList = needGroupBy ? editInfoDto.getDisplayInfo().getGroupbyList()
					: editInfoDto.getDataRangeRows().stream().map(m -> m.getFieldNumber()).collect(Collectors.toList());
			for (String groupBy : columnFieldList) {
				DataRangeRowDto rowDto = editInfoDto.getDataRangeRows().stream()
						.filter(m -> m.getFieldNumber().equals(groupBy)).findFirst().orElse(null);
				
				if (rowDto != null) {
					// 取字段类型
					EMRFieldDisplayInfo fieldBean = EMRFieldHelper.getFieldBean(fieldDisplayInfos, rowDto.getFieldId());
					if (fieldBean != null) {
						int dataType = 1;
						boolean isGroupBy = needGroupBy;					
						if (fieldBean.getDecimal()) {
							dataType = 5;
							isGroupBy = false;
						}
						
						AlgoDataSetColumnItem dataSetColumnItem = new AlgoDataSetColumnItem();
						// The "col_" id names the column inside the Algo DataSet and in orderBy
						// expressions, while the number is used to read source rows and as the key
						// in the output maps.
						dataSetColumnItem.setId("col_" + rowDto.getFieldId().toString());
						dataSetColumnItem.setNumber(rowDto.getFieldNumber());
						dataSetColumnItem.setDataType(dataType);
						dataSetColumnItem.setGroupBy(isGroupBy);	
						
						columnList.add(dataSetColumnItem);
					}
				}
			}
			
			// 添加金额字段
			BaseInfoAreaDto baseInfoAreaDto = editInfoDto.getBaseInfo();
			boolean isRelationModelOrExtMultiModel = EMRDataReader.isRelationModelOrExtMultiModel(baseInfoAreaDto.getEmrModelId(), baseInfoAreaDto.getEmrBizmodelId());
			// Relation and extended multi models carry no money column, so one is added only for
			// the other models.
			if(!isRelationModelOrExtMultiModel){
				int index = 1;
				AlgoDataSetColumnItem dataSetColumnItem = new AlgoDataSetColumnItem();
				dataSetColumnItem.setId("col_" + index);
				dataSetColumnItem.setNumber(FacTabFieldDefEnum.FIELD_MONEY.getField());
				// When grouping, type 5 makes the money column summed per group; without grouping,
				// type 100 keeps each raw value as it is.
				dataSetColumnItem.setDataType(needGroupBy?5:100);
				dataSetColumnItem.setGroupBy(false);
				
				columnList.add(dataSetColumnItem);
			};
		
			//排序对象
			List<String> orderbyList = new ArrayList<>(editInfoDto.getDisplayInfo().getOrderbyList().size());
			for(String orderby : editInfoDto.getDisplayInfo().getOrderbyList()){
				// Order-by fields are matched case-insensitively against column numbers, and
				// unmatched fields are dropped. Every field uses the single direction from
				// getOrderbyType, and anything other than DESC sorts ascending. For example, "org"
				// with DESC on a column with id col_101 gives "col_101 desc".
				AlgoDataSetColumnItem find = columnList.stream().filter(m->m.getNumber().equalsIgnoreCase(orderby)).findFirst().orElse(null);
				if(find!=null){
					boolean isOrder = true;
					if(isOrder){
						if(editInfoDto.getDisplayInfo().getOrderbyType().equalsIgnoreCase(DatasetOrderByEnum.DESC.getType())){
							orderbyList.add(find.getId() + " desc");
						}else{
							orderbyList.add(find.getId() + " asc");
						}
					}
				}
			}
			
			return convertTo(sourecResult,columnList,orderbyList);
		}
		catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * 把平台返回的结果转换为前端能解析的data结果集
	 */
	protected static List<Map<String, Object>> convertTo(EMRAnalysisDataResult sourecResult,
			List<AlgoDataSetColumnItem> columnList, List<String> orderList) {
		// A null or empty result goes to convertToMap, which returns an empty list in both cases.
		if (sourecResult == null || sourecResult.getRows().size() == 0) {
			return convertToMap(sourecResult);
		}
		
		// Column descriptors can be empty when no configured field resolves to a field bean, and
		// the rows then come back unaggregated.
		if(columnList != null && columnList.size()!=0){
			List<Map<String, Object>> resultList = new ArrayList<>(1);
			DataSet dataSet = createAlgoDataSet(sourecResult, columnList);
			// 金额字段
			List<AlgoDataSetColumnItem> numberColumns = columnList.stream().filter(m -> m.getDataType() == 5)
					.collect(Collectors.toList());
			// 需要分组的列
			List<AlgoDataSetColumnItem> groupColumns = columnList.stream().filter(m -> m.isGroupBy())
					.collect(Collectors.toList());
			
			// Groups only exist when needGroupBy was true. Non-decimal columns then group, and
			// decimal and money columns are summed.
			if (groupColumns.size() > 0) {			
				List<String> groupByList = groupColumns.stream().map(m -> m.getId()).collect(Collectors.toList());
				
				// 分组
				GroupbyDataSet groupbyDataSet = dataSet.groupBy(groupByList.toArray(new String[] {}));
				for (AlgoDataSetColumnItem column : numberColumns) {
					groupbyDataSet = groupbyDataSet.sum(column.getId());
				}
				DataSet finishDs = groupbyDataSet.finish();
							

				// 排序
				if (orderList.size() > 0) {
					// Sorting happens after aggregation, so descending order on a summed column
					// ranks the group totals.
					finishDs = finishDs.orderBy(orderList.toArray(new String[] {}));
				}
				

				for (Row row : finishDs) {

					// LinkedHashMap keeps the columnList order, and the keys are field numbers so
					// they match the column views built by DatasetColumnHelper.
					Map<String, Object> data = new LinkedHashMap<>(columnList.size());
					for (AlgoDataSetColumnItem column : columnList) {
						if(column.getDataType() == 5){
							data.put(column.getNumber(),
									TypeUtils.convertToDecimal(row.get(column.getId())));
						}else if(column.isGroupBy()){
							data.put(column.getNumber(), row.getString(column.getId()));
						}
					}
					resultList.add(data);
				}
			} else {
				// 排序
				if (orderList.size() > 0) {
					dataSet = dataSet.orderBy(orderList.toArray(new String[] {}));
				}
				

				for (Row row : dataSet) {
					Map<String, Object> data = new LinkedHashMap<>(columnList.size());
					for (AlgoDataSetColumnItem column : columnList) {
						if(column.getDataType() == 5){
							data.put(column.getNumber(),
									TypeUtils.convertToDecimal(row.get(column.getId())));
						}else {
							// Non-decimal cells are strings (null was turned into "") or the
							// untouched values of a type-100 column.
							data.put(column.getNumber(), row.get(column.getId()));
						}
					}
					resultList.add(data);
				}
			}
			
			return resultList;
		}else{
			return convertToMap(sourecResult);
		}	
		
	}
	
	/**
	 * 转换为平台的算法数据集
	 */
	protected static DataSet createAlgoDataSet(EMRAnalysisDataResult sourecResult,
			List<AlgoDataSetColumnItem> columnList) {

		List<String> columnIdList = new ArrayList<>(columnList.size());
		List<DataType> typeList = new ArrayList<>(columnList.size());

		for (AlgoDataSetColumnItem column : columnList) {
			// The DataType list is built in the same order as columnIdList, so index i describes
			// column i in RowMeta.
			if (column.getDataType() == 5) {
				typeList.add(DataType.BigDecimalType);
			}else if(column.getDataType() == 100){
				typeList.add(DataType.AnyType);
			} 
			else {
				typeList.add(DataType.StringType);
			}
			columnIdList.add(column.getId());
		}

		Collection<Object[]> cells = new ArrayList<>(sourecResult.getRows().size());

		for (EMRAnalysisDataResultRow map : sourecResult.getRows()) {
			Object[] tempData = new Object[columnList.size()];
			for (int i = 0; i < columnList.size(); i++) {
				AlgoDataSetColumnItem columnItem = columnList.get(i);
			
				// Source values are read by field number. Decimal columns are converted with
				// TypeUtils, and string columns map null to "" so grouping never sees a null key.
				Object val = map.getValue(columnItem.getNumber());
				if (columnItem.getDataType() == 5) {
					tempData[i] = TypeUtils.convertToDecimal(val);
				}else if(columnItem.getDataType() == 100){
					tempData[i] = val;
				} 
				else {
					tempData[i] = val == null ? "" : val.toString();
				}
			}

			cells.add(tempData);
		}

		String[] columns = columnIdList.toArray(new String[columnList.size()]);
		DataType[] dataTypes = typeList.toArray(new DataType[typeList.size()]);

		RowMeta rowMeta = RowMetaFactory.createRowMeta(columns, dataTypes);
		CollectionInput inputs = new CollectionInput(rowMeta, cells);
		// Each call builds a fresh Algo DataSet over the in-memory cells collected above.
		return Algo.create(DatasetCaclDisplayHelper.class.getName()).createDataSet(new Input[] {inputs});
	}
	
	/**
	 * 获取前几条
	 */
	protected static List<Map<String, Object>> getTopList(List<Map<String, Object>> list, int top) {
		// A top of zero or less means no limit. For example, top 3 over 10 rows returns a subList
		// view of the first 3 maps.
		if (top <= 0) {
			return list;
		}
		if (top >= list.size()) {
			return list;
		}
		
		return list.subList(0, top);
	}
	
	/**
	 * 转换为map数据
	 */
	protected static List<Map<String, Object>> convertToMap(EMRAnalysisDataResult sourecResult) {
		if (sourecResult == null) {
			return new ArrayList<>(1);
		}

		List<Map<String, Object>> resultList = new ArrayList<>(sourecResult.getRows().size());
		for (EMRAnalysisDataResultRow row : sourecResult.getRows()) {
			// Values are paired by position: the i-th select field name gets row.getValue(i).
			// HashMap does not keep field order, unlike the Algo path.
			Map<String, Object> data = new HashMap<>(sourecResult.getSelectFields().size());
			for (int i = 0; i < sourecResult.getSelectFields().size(); i++) {
				data.put(sourecResult.getSelectFields().get(i), row.getValue(i));
			}
			resultList.add(data);
		}
		return resultList;
	}
}
