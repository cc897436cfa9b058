/*
 * Builds the rows of an analysis table component from the inherited multi-source data and the
 * column settings held in the property JSON. getMultiRow drives the sequence. It reads the columns
 * from "TableColumnExs" into analysisTableColumnList and validates them. It then builds and
 * filters a DataSet through getDataSet and groups it by the text columns while summing each
 * numeric column. Finally it sorts the rows, numbers them and evaluates the formula columns.
 * analysisTableColumnList is the shared state, so it must be filled before getDataSet and
 * formulaReturnData run, as getMultiRow does; result rows are keyed by column number, and formula
 * results by column id.
 */
package kd.epm.far.business.far.calculate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.DisclosureSortEnum;
import kd.epm.far.business.far.calculate.dto.AnalysisTableColumn;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

/**
 * Column types are compared as strings: "1" marks a data column, which is text or numeric
 * depending on its digitalFormat flag, and "3" marks a formula column.
 */
public class AnalysisTableCalculate extends AnalysisAbstractCalculate{

	private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(AnalysisTableCalculate.class);
    
	/**
	 * Separator appended after each group member name when building the key that merges the
	 * per-sum grouping results into one row; for example, members A and X give the key "A_X_".
	 */
	protected  String keyAndString = "_";
	/**
	 * Column definitions for the current calculation, replaced by getMultiRow on each call; the
	 * initial empty list makes checkAnalysisTableColumns throw if it runs before the columns are
	 * loaded.
	 */
	protected List<AnalysisTableColumn> analysisTableColumnList=new ArrayList<>(1);
	
	public AnalysisTableCalculate(String datasetType, Object sourceData,Object property, Map<String, Object> params) {
        super(datasetType, sourceData, property,params);
	}
	
	/**
	 * 获取报表列信息
	 * @return
	 */
	protected List<AnalysisTableColumn> getAnalysisTableColumns(){
		// Any failure while reading the JSON, such as a property or column entry that is not a
		// JSONObject, is logged and rethrown as a KDBizException with a localized message.
		try {
			List<AnalysisTableColumn>  analysisTableColumnList=new ArrayList<>(100);
			JSONObject requrestObject=(JSONObject) this.property;
			JSONArray tableColumns= requrestObject.getJSONArray("TableColumnExs");
			// A missing or empty column array yields an empty list, which
			// checkAnalysisTableColumns then rejects.
			if(!Objects.nonNull(tableColumns)||tableColumns.size()==0) {
				return analysisTableColumnList;
			}
			
			for(int i=0;i<tableColumns.size();i++) {
				JSONObject column =(JSONObject) tableColumns.get(i);
				String  number=column.getString("number");
				boolean isDigital = DisclosureJsonHelper.getValue(column, "digitalFormat","enabled",false);
				AnalysisTableColumn analysisTableColumn=new AnalysisTableColumn();
				analysisTableColumn.setId(column.getString("id"));
				analysisTableColumn.setNumber(number);
				// reNumber is the renamed field under which this column's values appear in the
				// source items and the DataSet, looked up by number in the inherited
				// multiColumnNameMap.
				analysisTableColumn.setReNumber(multiColumnNameMap.get(number));
				// Columns without a tableColumnType are given the default "1" passed here.
				analysisTableColumn.setTableColumnType(DisclosureJsonHelper.getValue(column, "tableColumnType", "1"));
				analysisTableColumn.setCol_type(column.getString("col_type"));
				analysisTableColumn.setDigital(isDigital);
				// Formula columns get no expression name, so setFormulaData never substitutes them
				// into other formulas; every other column is named by its 1-based position among
				// all columns, so the third column becomes $COL3 even when an earlier column is a
				// formula.
				if("3".equalsIgnoreCase(analysisTableColumn.getTableColumnType())) {
					analysisTableColumn.setColExpressionName("");
				}else {
					analysisTableColumn.setColExpressionName("$COL"+(i+1));
				}
				analysisTableColumn.setSpecialFormula(column.getString("specialFormula"));
				analysisTableColumnList.add(analysisTableColumn);
			}
			return analysisTableColumnList;
		}catch(Exception ex) {
			logger.error("getAnalysisTableColumns fail", ex);
			throw new KDBizException(ResManager.loadKDString("构建组件计算的数据列失败，请检查。", "AnalysisTableCalculate_5", "epm-far-business", new Object[0]));
		}
		
	}
	
	
	/**
	 * 校验列设置：必须存在列，且至少有一个文本列
	 */
	protected void checkAnalysisTableColumns() {
		if(analysisTableColumnList.size()==0) {
			throw new KDBizException(ResManager.loadKDString("表格无列的设置，请检查，可能是旧版本表格导致，需要重新保存。", "AnalysisTableCalculate_4", "epm-far-business", new Object[0]));
		}
		
		// Only type "1" columns without digital format count as text; they become the group-by
		// fields in getMultiRow, so at least one is required.
		List<AnalysisTableColumn> textColumns=analysisTableColumnList.stream().filter(m-> "1".equals(m.getTableColumnType())&&!m.isDigital()).collect(Collectors.toList()) ;
        if(textColumns.size()==0) {
        	throw new KDBizException(ResManager.loadKDString("表格必须存在文本列，请检查。", "AnalysisTableCalculate_4", "epm-far-business", new Object[0]));
        }
	}
	
	@Override
	protected DataSet getDataSet() {

		//该维度是否是度量（百分比  数值），需要转换一次
		List<AnalysisTableColumn> digitalColumns=analysisTableColumnList.stream().filter(m-> "1".equals(m.getTableColumnType())&&m.isDigital()).collect(Collectors.toList()) ;
		// Numeric columns are rewritten in place in each source item, under their reNumber key, as
		// BigDecimal so the DataSet can sum them; a missing or null value becomes 0.
		if(digitalColumns.size()>0) {
			for (Map<String, Object> item: this.multiSourceData) {
				for(AnalysisTableColumn valueCol: digitalColumns){
					BigDecimal val = new BigDecimal(0);
					Object d = item.get(valueCol.getReNumber());
					if(Objects.nonNull(d)){
						val = TypeUtils.convertValueToDecimal(d.toString());
					}

					item.put(valueCol.getReNumber(), val);
				}
			}
		}
        
        // The DataSet is built from the converted items and then narrowed by the inherited filter
        // items; getMultiRow closes it when done.
        DataSet dataSet = CalculateHelper.createAlgoDataSet(this.multiSourceData, this.multiMoneyKeys);
		dataSet = CalculateHelper.whereByFilter(dataSet, this.multiFilterItems,this.multiMoneyKeys);
		return dataSet;
	}
	

	@Override
	public Map<String, Object> getMultiRow() {

		//构建列信息
		this.analysisTableColumnList=this.getAnalysisTableColumns();
		this.checkAnalysisTableColumns();
		Map<String, Object> returnData = new HashMap<>();

		Map<String,String> columnConvertMap=new HashMap<>(2);
		List<String> newSumColumns=new ArrayList<>(2);
		List<String> groupFields = new ArrayList<>(2);
		// Each type "1" column goes either to the summed columns or to the group-by fields, under
		// its renamed field name, while columnConvertMap maps that renamed field back to the
		// column number used as the row key; formula columns are skipped here and filled later.
		for (int i = 0; i < analysisTableColumnList.size(); i++) {
        	AnalysisTableColumn analysisTableColumn=analysisTableColumnList.get(i);
            String number = analysisTableColumn.getNumber();
			if("1".equals(analysisTableColumn.getTableColumnType())){
				String newColName=multiColumnNameMap.get(number);
				columnConvertMap.put(newColName,number);
				if (analysisTableColumn.isDigital()){
					newSumColumns.add(newColName);
				} else {

					groupFields.add(newColName);
				}

			}

        }

		List<Map<String, Object>> list =  new ArrayList<>(2);
		//是否先分组合计
		boolean isAggregation = true;
		if(isAggregation){
			DataSet dataSet = this.getDataSet();

			try {
				// If either field check reports a problem, returnData is returned as fieldNull
				// left it, without the "data" list.
				if (this.fieldNull(returnData, dataSet, newSumColumns.toArray(new String[0])) || this.fieldNull(returnData, dataSet, groupFields.toArray(new String[0]))) {

					return returnData;
				}


				// checkRow indexes result rows by their group key, so the separate grouping pass
				// made for each sum column writes into one shared row per group.
				Map<String, Map<String, Object>> checkRow = new HashMap<>(2);
				for(String  newSum:newSumColumns){
					List<Map<String, Object>> finalList = list;
					// Each pass groups a copy of the DataSet by all text fields and sums just one
					// numeric column; the original is closed once in the finally block.
					dataSet.copy().groupBy(groupFields.toArray(new String[0])).sum(newSum).finish().forEach(e->{

						Map<String, Object> row = new HashMap<>(groupFields.size() + newSumColumns.size());
						StringBuilder key = new StringBuilder();
						for(String newfield: groupFields){
							String memberVal = this.getMemberName(e, newfield);
							key.append(memberVal).append(this.keyAndString);
							//存在成员名称，使用
							row.put(columnConvertMap.get(newfield), memberVal);
						}


						// A group already seen in an earlier pass only receives this pass's sum,
						// while a new group first has every sum column set to 0. For example,
						// group A with sums 10 and 20 yields {text: A, s1: 10, s2: 0} after the
						// first pass, and s2 becomes 20 after the second.
						if(checkRow.containsKey(key.toString())){
							row = checkRow.get(key.toString());
							row.put(columnConvertMap.get(newSum), TypeUtils.convertValueToDecimal(e.getString(newSum)));
						}else {
							for(String  sum:newSumColumns){
								row.put(columnConvertMap.get(sum), new BigDecimal(0));
							}
							row.put(columnConvertMap.get(newSum), TypeUtils.convertValueToDecimal(e.getString(newSum)));
							checkRow.put(key.toString(), row);
							finalList.add(row);
						}


					});
				}
				// A table of text columns only has no sum column: each group is listed once.
				if (newSumColumns.isEmpty()) {
					List<Map<String, Object>> finalList = list;
					dataSet.copy().groupBy(groupFields.toArray(new String[0])).finish().forEach(e -> {
						Map<String, Object> row = new HashMap<>(groupFields.size());
						for (String newfield : groupFields) {
							row.put(columnConvertMap.get(newfield), this.getMemberName(e, newfield));
						}
						finalList.add(row);
					});
				}

			} finally {
				dataSet.close();
			}
		}else {

			DataSet dataSet = this.getDataSet();
			try {
				if (this.fieldNull(returnData, dataSet, newSumColumns.toArray(new String[0])) || this.fieldNull(returnData, dataSet, groupFields.toArray(new String[0]))) {

					return returnData;
				}
				while (dataSet.hasNext()) {
					Row e = dataSet.next();

					Map<String, Object> row = new HashMap<>(groupFields.size() + newSumColumns.size());

					for(String newfield: groupFields){
						String memberVal = this.getMemberName(e, newfield);

						//存在成员名称，使用
						row.put(columnConvertMap.get(newfield), memberVal);
					}


					for(String  newSum:newSumColumns){
						row.put(columnConvertMap.get(newSum), TypeUtils.convertValueToDecimal(e.getString(newSum)));
					}

					list.add(row);


				}

			} finally {
				dataSet.close();
			}
		}

		// Order matters here: line numbers follow the sorted order, and formula columns are
		// computed last, so their results play no part in sorting.
		list = sortReturnDataEx(list);
		//行号
		list = this.lineReturnData(list);
		//添加公式计算列结果
		list = this.formulaReturnData(list);
        returnData.put("data",list);
        

		return returnData;
	}
	
	/**
     * 排序
     * @param data
     * @return
     */
	protected List<Map<String, Object>> sortReturnDataEx(List<Map<String, Object>> data) {
		if (data == null || data.size() == 0) return data;
		//解析table property
		JSONArray tableProperty = DisclosureJsonHelper.getJSONArray((JSONObject) property, "TableColumnExs");
		if (tableProperty == null || tableProperty.size() == 0) {
			return data;
		}

		// Only columns with a sort setting remain, ordered by priority, so the first comparator
		// built is the primary key and later ones break ties through thenComparing.
		List<Map> realTableProperty = getRealTableProperty(tableProperty);
		if (realTableProperty == null || realTableProperty.size() == 0) return data;

		// Values of every row are gathered per column number, so custom sorting can keep only the
		// listed values that actually occur.
		Map<String, List<Object>> sortData = getSortDataGroupByColumn(data);
		boolean is_sort = true;
		Comparator<Map<String, Object>> comparators = null;
		for (Map columnMap : realTableProperty) {
			String number = TypeUtils.getMapValueString(columnMap, "number");
			if (StringUtils.isEmpty(number)) continue;
			if (!is_sort) continue;
			Map sortSetting = (Map) columnMap.get("sort");
			if (sortSetting == null) continue;
			String sortType = sortSetting.get("type") == null ? "" : sortSetting.get("type").toString();
			DisclosureSortEnum sortEnum = DisclosureSortEnum.getEnumByName(sortType);
			if (sortEnum == null) continue;
			// col_type "2" selects numeric comparison; otherwise values compare by their pinyin
			// string, whichever NAME or MONEY variant was chosen. The direction comes only from
			// the enum name containing "_ASC".
			boolean isMoney = "2".equals(TypeUtils.getMapValueString(columnMap, "col_type"));
			boolean isAsc = sortEnum.toString().contains("_ASC");
			switch (sortEnum) {
				case NAME_ASC:
				case NAME_DESC:
				case MONEY_ASC:
				case MONEY_DESC: {
					if (comparators == null)
						comparators = buildComparator(number, isAsc, isMoney);
					else
						comparators = comparators.thenComparing(buildComparator(number, isAsc, isMoney));
					break;
				}
				case CUSTOM: {
					// A custom order lists values separated by ";"; an empty setting skips this
					// column.
					String custom = sortSetting.get("customValue") == null ? "" : sortSetting.get("customValue").toString().trim();
					if (StringUtils.isEmpty(custom)) continue;
					String[] customValues = custom.split(";");
					if (customValues.length == 0) continue;
					Map<Object, Integer> sortMap = Maps.newHashMapWithExpectedSize(customValues.length);
					// Listed values found in the column get their list position as rank, and
					// numeric columns match them as BigDecimal.
					for (int j = 0; j < customValues.length; j++) {
						if (isMoney) {
							BigDecimal cV = new BigDecimal(customValues[j]);
							if (sortData.get(number).contains(cV)) {
								sortMap.put(cV, j);
							}
						} else if (sortData.get(number).contains(customValues[j])) {
							sortMap.put(customValues[j], j);
						}
					}
					// Every column value not yet ranked gets a rank counting up from max(value
					// count, list length), so unlisted values follow all listed ones in order of
					// first appearance. For example, the list "B;A" with column values A, C, B
					// gives B 0, A 1 and C 3.
					List<Object> objects = sortData.get(number);
					int finalLen = Math.max(objects.size(), customValues.length);
					for (Object o : objects) {
						sortMap.putIfAbsent(o, finalLen++);
					}
					if (comparators == null) {
						comparators = buildComparator(number, sortMap);
					} else {
						comparators = comparators.thenComparing(buildComparator(number, sortMap));
					}
					break;
				}
				default:
					break;
			}
		}
		if (comparators != null) {
			data.sort(comparators);
		}
		return data;
	}
	
	/**
	 * Keeps only columns that have a sort object and orders them by ascending priority. A missing
	 * or blank priority is written back into the sort object as 10000, 10001 and so on in column
	 * order, so such columns come after numbered ones and keep their relative order. For example,
	 * A with priority 2, B with none and C with priority 1 give the order C, A, B.
	 */
	private List<Map> getRealTableProperty(JSONArray tableProperty){
		boolean is_priority = true;
		int index = 10000;
		List<Map> realTableProperty = new ArrayList<>(tableProperty.size());
		for (Object columnObject : tableProperty) {
			Map column = (Map) columnObject;
			Map sort = (Map) column.get("sort");
			if (sort != null && is_priority) {
				if (sort.get("priority") == null || StringUtils.isEmpty(sort.get("priority").toString())) {
					sort.put("priority", index++);
				}
				realTableProperty.add(column);
			}
		}
		realTableProperty.sort(new Comparator<Map>() {
			@Override
			public int compare(Map o1, Map o2) {
				Integer priority1 = TypeUtils.convertValueToInt(((Map) o1.get("sort")).get("priority"));
				Integer priority2 = TypeUtils.convertValueToInt(((Map) o2.get("sort")).get("priority"));
				return priority1.compareTo(priority2);
			}
		});
		return realTableProperty;
	}
	
	
	/**
	 * Collects, for each key seen in any row, the values of all rows in row order, duplicates
	 * included; a row lacking a key adds nothing for that key.
	 */
	private  Map<String, List<Object>> getSortDataGroupByColumn(List<Map<String, Object>> data) {
		Map<String, List<Object>> sortData = new HashMap<>(2);
		List<Object> itemVals;
		for (Map<String, Object> item : data) {
			for (Map.Entry<String, Object> entry : item.entrySet()) {
				if (sortData.containsKey(entry.getKey())) {
					itemVals = sortData.get(entry.getKey());
					itemVals.add(entry.getValue());
				} else {
					itemVals = new ArrayList<>(10);
					itemVals.add(entry.getValue());
					sortData.put(entry.getKey(), itemVals);
				}
			}
		}
		return sortData;
	}
	
	/**
	 * Ascending order compares the value as a decimal for money columns or as its pinyin string
	 * otherwise; descending order uses the same keys with the natural order reversed.
	 */
	private Comparator<Map<String, Object>> buildComparator(String number, boolean isAsc, boolean isMoney) {
		if (isAsc) {
			if (isMoney) {
				return Comparator.comparing((a) -> {
					return TypeUtils.convertValueToDecimal(a.get(number).toString());
				});
			} else {
				return Comparator.comparing((a) -> {
					return TypeUtils.toPinYinString(a.get(number).toString());
				});
			}
		} else {
			if (isMoney) {
				return Comparator.comparing((a) -> {
					return TypeUtils.convertValueToDecimal(String.valueOf(a.get(number)));
				}, Comparator.reverseOrder());
			}
			return Comparator.comparing((a)
					-> {
				return TypeUtils.toPinYinString(a.get(number).toString());
			}
					, Comparator.reverseOrder());
		}
	}
	
	/**
	 * Orders rows by the rank that their value in this column has in sortMap, which
	 * sortReturnDataEx fills for every value gathered for the column.
	 */
	private Comparator<Map<String, Object>> buildComparator(String number, Map<Object, Integer> sortMap) {
		return Comparator.comparingInt((map) -> {
			return sortMap.get(map.get(number));
		});
	}
	/**
     * 行号信息
     * @param data
     * @return
     */
    protected List<Map<String, Object>> lineReturnData(List<Map<String, Object>> data){
    	if(data==null||data.size()==0) return data;
    	// Numbers run from 1 in the current list order and are stored under the fixed key
    	// "100000000"; calling this after sorting makes them match the displayed order.
    	int index = 1;
		for(Map<String, Object> item:data) {
			item.put("100000000", index);
			index++;
		}
		return data;
    }
    
    /**
     * 添加公式计算列结果
     * @param data
     * @return
     */
    protected List<Map<String, Object>> formulaReturnData(List<Map<String, Object>> data){
    	if(data==null||data.size()==0) return data;
    	// Each type "3" column is evaluated for each row in place, and the rows keep their other
    	// values.
    	List<AnalysisTableColumn> formulaList=analysisTableColumnList.stream().filter(m-> "3".equalsIgnoreCase(m.getTableColumnType())).collect(Collectors.toList());
    	if(formulaList.size()>0) {
    		for(int rowIndex=0;rowIndex<data.size();rowIndex++) {
    			Map<String, Object> row=data.get(rowIndex);
    			for(AnalysisTableColumn column: formulaList) {
        			//如果是公式计算列，则展示计算结果
        			setFormulaData(row, column);
                }
    		}  
    	}
		
		return data;
    }
    
    
    protected  void  setFormulaData(Map<String, Object> row,AnalysisTableColumn formulaItem) {
    	 
         //计算公式
        if (formulaItem == null || StringUtils.isEmpty(formulaItem.getSpecialFormula())){
            return;
        }

        String expression = formulaItem.getSpecialFormula();
       
        // Columns are substituted from last to first, so with twelve or more columns $COL12 is
        // replaced before $COL1 could match its prefix and leave a stray "2". Values are read by
        // column number, a missing value becomes an empty string, and quote and quoteReplacement
        // make both the name and the value literal.
        for (int i=analysisTableColumnList.size()-1; i>=0;i--){
        	AnalysisTableColumn column= analysisTableColumnList.get(i);
            if (StringUtils.isEmpty(column.getColExpressionName())) continue;
            String  value = "";
            Object valObjct=row.get(column.getNumber());
            if(valObjct!=null){
                value = valObjct.toString();
            }

            expression = expression.replaceAll(Pattern.quote(column.getColExpressionName()), Matcher.quoteReplacement(value));
        }

        try {
        	// Digital formula columns get a BigDecimal result and others a string, stored under
        	// the column id rather than its number.
        	if(formulaItem.isDigital()) {
        		BigDecimal res = CalculateHelper.calculateByExpression(expression);
                row.put(formulaItem.getId(),res);
        	}else {
        		String res = CalculateHelper.calculateByExpressionToString(expression);
                row.put(formulaItem.getId(),res);
        	}
            
		} catch (RuntimeException evExp) {
			logger.error("setFormulaData failed", evExp);
        	// A RuntimeException whose cause reports division by zero stores a localized message
        	// in the cell, and other runtime failures store their own message. Any other exception
        	// stores a generic localized message, so the failure shows in the cell instead of
        	// ending the calculation.
        	if (evExp.getCause() != null && Objects.equals(evExp.getCause().getMessage(), "Division by zero")) {
        		//公式列存在除0错误，请检查公式。
                row.put(formulaItem.getId(), ResManager.loadKDString("公式列存在除0错误，请检查公式。", "AnalysisTableCalculate_2", "epm-far-business", new Object[0]));
            }else {
                row.put(formulaItem.getId(), evExp.getMessage());
            }
        } catch (Exception exp) {
        	logger.error("setFormulaData failed", exp);
        	//公式列未知错误无法解析，请检查公式。
            row.put(formulaItem.getId(), ResManager.loadKDString("公式列未知错误无法解析，请检查公式。", "AnalysisTableCalculate_1", "epm-far-business", new Object[0]));
        }
    }
}
