/*
 * Default helpers shared by dataset calculators, working on result rows held as LinkedHashMap
 * instances. They map code columns to names, evaluate calculated columns, hide columns, cut the
 * result to a top count, turn rows into algo DataSets, and left-join those rows with entity query
 * results. join uses createDataset (and through it getRealValue) to build the left side, chains
 * each join descriptor onto that DataSet, then reads the rows back with their original keys
 * restored. setParamAndVarFilter edits the filter lists of the given property VOs in place from
 * dimension and variable parameters. getResult, beforeCalculate, afterCalculate, getOriException
 * and setHasAllDim are left to implementers.
 */
package kd.epm.far.business.common.dataset.calculate.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.Collector;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.ReduceGroupFunctionWithCollector;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.common.dataset.dto.ColumnParamTypeEnum;
import kd.epm.far.business.common.dataset.dto.DataSetResult;
import kd.epm.far.business.common.dataset.dto.DatasetCalculateVo;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetFilterVo;
import kd.epm.far.business.common.dataset.dto.DatasetJoinVo;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.common.dataset.util.DatasetMutilExpressionHelper;
import kd.epm.far.business.far.model.AnalysisDataHandler;
import kd.epm.far.common.common.Pair;

import org.apache.commons.collections.CollectionUtils;

/**
 * 数据集计算接口
 */
public interface IDataSetCalculate {

	/**
	 * Interface fields are implicitly public static final, so every implementer and every default
	 * method logs through this one logger.
	 */
	final static Log log = LogFactory.getLog(IDataSetCalculate.class);


	/**
	 * 获取dto.
	 *
	 * @return the dto
	 */
	default DatasetDto getDto() {
		// Passing this default null to getCalculateList or getJoinList gives empty lists, so no
		// calculated columns or joins are applied.
		return null;
	}

	/**
	 * Gets the result.
	 *
	 * @param varParams 变量
	 * @param dimParams 维度
	 * @param handler analysisDataHandler
	 * @param orgKeyValue 报表组织类型 key组织类型的number，value组织类型
	 * @return the result
	 */
	Object getResult(Map<String, Object> varParams, Map<String, Set<String>> dimParams, AnalysisDataHandler handler,Map<String,String> orgKeyValue);


	/**
	 * Before calculate.
	 *
	 * @param obj the obj
	 */
	void beforeCalculate(Object ...obj);


	/**
	 * After calculate.
	 *
	 * @param obj the obj
	 * @return the object
	 */
	Object afterCalculate(Object ...obj);


	Map<Long, String> getOriException();

	default String getSingleException(DatasetDto dto) {
		// The dto must be non-null; the default reports the dto's expression as its single
		// exception text.
		return dto.getExpression();
	}

	/**
	 * 设置是否有所有节点数据
	 * @param measureType 标记是甚么设值
	 */
	void setHasAllDim(Set<String> measureType);

	/**
	 * No-op by default; only implementers that care about the source organisation override it.
	 */
	default void setHasSourceOrg(boolean isHasOrg) { };

	/**
	 * 隐藏列 展示顺序
	 */
	default void hideColumn(String data, List<LinkedHashMap<String, Object>> res) {

		// Blank configuration means there is nothing to hide, and the rows are left untouched.
		if (StringUtils.isBlank(data)) {
			return;
		}


		// The configuration is parsed as JSON with fastjson, which throws if the text is not valid
		// JSON.
		DatasetDataVo datasetDataVo = JSON.parseObject(data, new TypeReference<DatasetDataVo>(){});



		if (CollectionUtils.isEmpty(datasetDataVo.getHideColumns())) {
			return;
		}
		// Rows are edited in place; Map.remove ignores hidden names that a row does not contain.
		for (LinkedHashMap<String, Object> re : res) {
			for (String hideColumn : datasetDataVo.getHideColumns()) {

				re.remove(hideColumn);
			}
		}
	}

	/**
	 * Each map entry is keyed by the target column; p1 is the source column and p2 maps codes to
	 * names. For example, the entry ("orgName", ("org", {"001" -> "Head"})) on a row with org =
	 * "001" writes orgName = "Head". A null or unknown code writes "".
	 */
	default void addColumns(Map<String, Pair<String, Map<String, String>>> map, List<DatasetCalculateVo> calculateList, List<LinkedHashMap<String, Object>> result) {
		//编码
		if (map.isEmpty() && CollectionUtils.isEmpty(calculateList)) {
			// The method returns early only when both the mapping and the calculation list are
			// empty; if either has content, every row is visited.
			return;
		}
		//存在编号的场合，编码换成名称
		for (LinkedHashMap<String, Object> value : result) {
			for (Map.Entry<String, Pair<String, Map<String, String>>> entry : map.entrySet()) {
				String column = entry.getValue().p1;
				// Rows without the source column get no target column, not even an empty one.
				if (!value.containsKey(column)) {
					continue;
				}
				Object o = value.get(column);
				String s = Objects.isNull(o) ? null : entry.getValue().p2.get(o.toString());
				if (StringUtils.isBlank(s)) {
					value.put(entry.getKey(), "");
				} else {
					value.put(entry.getKey(), s);
				}
			}
			//计算表表达式
			if (CollectionUtils.isNotEmpty(calculateList)) {
				try {
					// The row passed in already holds the mapped name columns from the loop above.
					// Any failure is replaced by a KDBizException whose message carries no cause.
					value.putAll(DatasetMutilExpressionHelper.calculate(calculateList, value));
				} catch (Exception e) {
					throw new KDBizException(ResManager.loadKDString("计算表达式校验失败，请修改后重试。", "IDataSetCalculate_0", "epm-far-business", new Object[]{}));
				}
			}
		}
	}


	/**
	 * 创建数据集
	 */
	default DataSet createDataset(List<LinkedHashMap<String, Object>> result, Map<String, DataType> columnTypeMap) {
		// Null or empty input gives null; join only calls this with rows present.
		if (CollectionUtils.isEmpty(result)) {
			return null;
		}
		// Column names and their order come from the first row only, and every later row is read
		// by those names.
		Set<String> columnNames = result.get(0).keySet();

		String[] columns = new String[columnNames.size()];
		Map<String, String> columnMap = Maps.newHashMapWithExpectedSize(16);
		DataType[] dataTypes = new DataType[columnNames.size()];
		int index = 0;
		for (String columnName : columnNames) {
			String fieldName = columnName;
			// Keys such as period='1' become field 1, and FBO-FDIMTYPE000135 becomes
			// FBOFDIMTYPE000135. columnMap keeps the way back from the DataSet field name to the
			// row key.
			if (columnName.contains("=")) {
				//判断字段为月份还是周期时格式为：月份='1'或周期='1'（重分类时列字段为交易记录）
				fieldName = fieldName.split("=")[1].replace("'", "");
				columnMap.put(fieldName, columnName);
			} else if (columnName.contains("-")) {
				//判断字段为维度是格式为：FBO-FDIMTYPE000135（重分类时列字段为交易记录）
				fieldName = fieldName.replace("-", "");
				columnMap.put(fieldName, columnName);
			}

			columns[index] = fieldName;
			// Columns missing from the type map are declared as strings.
			dataTypes[index] = columnTypeMap.getOrDefault(fieldName, DataType.StringType);
			index++;
		}
		RowMeta rowMeta = RowMetaFactory.createRowMeta(columns, dataTypes);

		Collection<Object[]> coll = new ArrayList<>(2);
		for (LinkedHashMap<String, Object> map : result) {
			Object[] tempData = new Object[map.size()];
			for (int i = 0; i < columns.length; i++) {
				String column = columns[i];
				// Values are looked up under the original row key, so renamed columns still find
				// their data.
				Object value = map.get(columnMap.getOrDefault(column, column));
				if (Objects.isNull(value)) {
					tempData[i] = value;
				}  else {
					// A column with no entry in the type map yields a null type here; getRealValue
					// then returns the value unchanged unless it is blank.
					DataType dataType = columnTypeMap.get(column);
					if (DataType.StringType == dataType) {
						tempData[i] = value.toString();
					} else {
						tempData[i] = getRealValue(value, dataType);
					}
				}
			}
			coll.add(tempData);
		}

		CollectionInput inputs = new CollectionInput(rowMeta, coll);
		// The Algo instance is named after the implementing class.
		return Algo.create(this.getClass().getName()).createDataSet(new Input[] { inputs });
	}

	/**
	 * 获取真实值
	 */
	default Object getRealValue(Object value, DataType dataType) {
		// Blank values become null before parsing, so an empty cell in a numeric column gives
		// null. A non-numeric string makes the valueOf or BigDecimal constructor throw.
		if (StringUtils.isBlank(value)) {
			return null;
		}
		if (DataType.IntegerType == dataType) {
			return Integer.valueOf(value.toString());
		} else if (DataType.LongType == dataType) {
			return Long.valueOf(value.toString());
		} else if (DataType.DoubleType == dataType) {
			return Double.valueOf(value.toString());
		} else if (DataType.BigDecimalType == dataType) {
			// Example: "12.50" with BigDecimalType gives BigDecimal 12.50, keeping its scale.
			return new BigDecimal(value.toString());
		} else {
			return value;
		}
	}


	/**
	 * 表连接
	 */
	default List<LinkedHashMap<String, Object>> join(List<DatasetJoinVo> joinList, List<LinkedHashMap<String, Object>> res ,  Map<String, Pair<DataType,Set<Object>>> columns) {
		// A null joinFilters makes each join query use the in-filter built from the join column's
		// values.
		return join(joinList, res, columns, null);
	}

	/**
	 * 表连接
	 */
	default List<LinkedHashMap<String, Object>> join(List<DatasetJoinVo> joinList, List<LinkedHashMap<String, Object>> res ,  Map<String, Pair<DataType,Set<Object>>> columns, List<QFilter> joinFilters) {
		// With no joins or no rows, the input list itself is returned.
		if (CollectionUtils.isEmpty(joinList)) {
			return res;
		}
		if (CollectionUtils.isEmpty(res)) {
			return res;
		}

		//创建数据集为了获取左表信息
		Map<String, DataType> columnTypeMap = Maps.newLinkedHashMapWithExpectedSize(columns.size());
		// Only the declared types (p1) are needed to build the left DataSet; the value sets (p2)
		// are read later per join.
		for (Map.Entry<String, Pair<DataType,Set<Object>>> entry : columns.entrySet()) {
			columnTypeMap.put(entry.getKey(), entry.getValue().p1);
		}

		Map<String, String> rowTransMap = Maps.newHashMapWithExpectedSize(16);
		Set<String> keys = Sets.newHashSetWithExpectedSize(16);
		// The renaming here matches createDataset, so that keys holds DataSet field names and
		// rowTransMap restores the row keys at the end.
		for (String key : res.get(0).keySet()) {
			if (key.contains("=")) {
				//判断字段为月份还是周期时格式为：月份='1'或周期='1'（重分类时列字段为交易记录）
				String fieldName = key.split("=")[1].replace("'", "");
				rowTransMap.put(fieldName,key);
				keys.add(fieldName);
			} else if (key.contains("-")) {
				//判断字段为维度是格式为：FBO-FDIMTYPE000135（重分类时列字段为交易记录）
				String fieldName = key.replace("-", "");
				rowTransMap.put(fieldName,key);
				keys.add(fieldName);
			} else {
				keys.add(key);
			}
		}

		//创建数据集为了获取左表信息
		DataSet ds = createDataset(res, columnTypeMap);
		List<LinkedHashMap<String, Object>> result = Lists.newArrayListWithCapacity(16);
		for (DatasetJoinVo datasetJoinVo : joinList) {
			try {
				Set<String> selectFields = Sets.newHashSet(datasetJoinVo.getSelectFields());
				// If the join column's type does not fit the on field, the query is skipped and
				// the selected fields become empty-string columns (see the else branch).
				if (checkSameDataset(datasetJoinVo, columns)) {
					StringBuilder sb = new StringBuilder();
					// The on field is added so the query returns it for grouping and joining;
					// because selectFields is a set, duplicates collapse.
					selectFields.add(datasetJoinVo.getOnField());
					for (String selectField : selectFields) {
						sb.append(selectField).append(",");
					}
					String entityName = datasetJoinVo.getEntityName();
					String subSelectField = sb.substring(0, sb.length() - 1);

					String onField = datasetJoinVo.getOnField();
					// The join values come from the column metadata. When that set is empty they
					// are gathered from the non-null row values, and if none exist the empty set
					// is kept.
					Set<Object> values = columns.get(datasetJoinVo.getJoinNumber()).p2;
					if (values.size() == 0) {
						Set<Object> newValues =  new HashSet<>(res.size());
						for (LinkedHashMap<String, Object> item : res) {
							Object val = item.get(datasetJoinVo.getJoinNumber());
							if (val != null) {
								newValues.add(val);
							}
						}
						if (newValues.size() > 0) {
							values = newValues;
						}
					}

					QFilter[] filters = new QFilter[]{new QFilter(onField, "in", values)};
					// Supplied joinFilters replace the in-filter entirely; they are not added to
					// it.
					if (Objects.nonNull(joinFilters)) {
						filters = joinFilters.toArray(new QFilter[joinFilters.size()]);
					}

					try (final DataSet originalDs = QueryServiceHelper.queryDataSet("Dataset.join", entityName, subSelectField, filters, null);) {
						// Rows sharing an on-field value are reduced to one, so the later left
						// join cannot multiply left rows.
						DataSet groupDs = originalDs.groupBy(new String[]{datasetJoinVo.getOnField().replace("-", "")})
								.reduceGroup(new ReduceGroupFunctionWithCollector() {
									private static final long serialVersionUID = 6737324895393300611L;

									@Override
									public RowMeta getResultRowMeta() {
										// The field array built here is discarded; the collected
										// rows are described by the queried DataSet's own row
										// meta.
										String[] fieldNames = new String[selectFields.size()];
										DataType[] dataTypes = new DataType[selectFields.size()];
										int index = 0;
										for (String selectField : selectFields) {
											fieldNames[index] = selectField;
											dataTypes[index] = DataType.StringType;
											index++;
										}
										RowMetaFactory.createRowMeta(fieldNames,
												dataTypes);
										return originalDs.getRowMeta();
									}

									// For each group, string values of a field are gathered into a
									// set and joined with ",", while a non-string value keeps the
									// last row's value. For example, names "A", "B", "A" give "A"
									// and "B" in HashSet order. Each value is placed at its
									// field's position in selectFields iteration order.
									public void reduce(Iterator<Row> iterator, Collector collector) {
										Object[] curRow = new Object[selectFields.size()];
										Map<String, Pair<Integer, Object>> map = Maps.newHashMapWithExpectedSize(selectFields.size());
										while (iterator.hasNext()) {
											Row row = iterator.next();
											int index = 0;
											for (String selectField : selectFields) {
												Object o = row.get(selectField);
												//当字段值有字符串类型时，用“,”将所有不同的值拼接起来
												if (o instanceof String) {
													if (map.containsKey(selectField)) {
														Set<String> values = (Set<String>) map.get(selectField).p2;
														values.add(o.toString());
													} else {
														map.put(selectField, new Pair<>(index, Sets.newHashSet(o.toString())));
													}
												} else {
													map.put(selectField, new Pair<>(index,o));
												}
												index++;
											}
										}

										for (Pair<Integer, Object> value : map.values()) {
											if (value.p2 instanceof Set) {
												curRow[value.p1] =  String.join(",", (Set) value.p2);
											} else {
												curRow[value.p1] = value.p2;
											}
										}
										collector.collect(curRow);
									}
								});

						// An empty query result still adds each selected field as an empty-string
						// column named entity.field, and continue skips the join.
						if (!groupDs.hasNext()) {
							for (String selectField : datasetJoinVo.getSelectFields()) {
								ds = ds.addField("\"\"", datasetJoinVo.getEntityName() + "." + selectField);
								keys.add(datasetJoinVo.getEntityName() + "." + selectField);
							}
							continue;
						}

						String[] selectArray = new String[datasetJoinVo.getSelectFields().size()];
						int index = 0;
						for (String selectField : datasetJoinVo.getSelectFields()) {
							// Example: field name on entity bd_x is selected as "name as
							// bd_x.name", so right-side columns carry the entity prefix and cannot
							// clash with left columns.
							selectArray[index] = selectField + " as " + datasetJoinVo.getEntityName() + "." + selectField;
							index ++;
						}

						// The left key is the join column with "-" removed, matching the DataSet
						// field name created by createDataset. The left select lists every column
						// collected so far, including those from earlier joins.
						DataSet finish = ds.leftJoin(groupDs)
								.on(datasetJoinVo.getJoinNumber().replace("-", ""), datasetJoinVo.getOnField())
								.select(keys.toArray(new String[0]),
										selectArray)
								.finish();
						for (String selectField : datasetJoinVo.getSelectFields()) {
							// New columns are recorded only after the join, so the next join
							// selects them from the left side.
							keys.add(datasetJoinVo.getEntityName() + "." + selectField);
						}
						ds = finish.copy();

					}
				} else {
					for (String selectField : selectFields) {
						keys.add(datasetJoinVo.getEntityName() + "." + selectField);
						ds = ds.addField("\"\"", datasetJoinVo.getEntityName() + "." + selectField);
					}
				}
			}catch (Exception e) {
				log.error(e.getMessage(), e);
				throw new KDBizException(ResManager.loadKDString("查询出错，请联系管理员。", "IDataSetCalculate_1", "epm-far-business", new Object[]{}));
			}
		}
		// The result is rebuilt from the final DataSet in the iteration order of the keys HashSet,
		// so column order can differ from the input. Non-null values are returned as strings
		// whatever their DataSet type, and renamed columns get their original keys back.
		while (ds.hasNext()) {
			Row next = ds.next();
			LinkedHashMap<String, Object> returnMap = Maps.newLinkedHashMapWithExpectedSize(keys.size());
			for (String column : keys) {
				try {
					String  newColumn = column;
					Object o1 = next.get(column);
					if (rowTransMap.containsKey(column)) {
						newColumn = rowTransMap.get(column);
					}
					if (Objects.nonNull(o1)) {
						returnMap.put(newColumn, o1.toString());
					} else  {
						returnMap.put(newColumn, o1);
					}
				} catch (Exception e) {
					log.error(e.getMessage());
					throw new KDBizException(ResManager.loadKDString("查询出错，请联系管理员。", "IDataSetCalculate_1", "epm-far-business", new Object[]{}));
				}
			}

			result.add(returnMap);
		}

		return result;
	}

	/**
	 * 检验是否同一张表数据
	 */
	default boolean checkSameDataset(DatasetJoinVo datasetJoinVo, Map<String, Pair<DataType,Set<Object>>> columns) {

		//id外键不再数据集默认类型中一定存在，，左表关联字段时id外键
		return datasetJoinVo.getOnField().equals("id") ?
				DataType.LongType.equals(columns.get(datasetJoinVo.getJoinNumber()).p1)
				: DataType.StringType.equals(columns.get(datasetJoinVo.getJoinNumber()).p1);
	}

	/**
	 * 获取数据集表达式表
	 */
	default List<DatasetCalculateVo> getCalculateList(DatasetDto dto) {

		// A null dto, a null manage VO or an empty list all give an immutable empty list;
		// otherwise the VO's own list is returned.
		if (Objects.isNull(dto) || Objects.isNull(dto.getManageVo())) {
			return Collections.emptyList();
		}
		List<DatasetCalculateVo> calculateVos = dto.getManageVo().getCalculateVos();
		if (CollectionUtils.isEmpty(calculateVos)) {
			return Collections.emptyList();
		}
		return calculateVos;
	}

	/**
	 * 获取表关联表
	 */
	default List<DatasetJoinVo> getJoinList(DatasetDto dto) {

		// Same rules as getCalculateList, applied to the join list.
		if (Objects.isNull(dto) || Objects.isNull(dto.getManageVo())) {
			return Collections.emptyList();
		}
		List<DatasetJoinVo> joinVos = dto.getManageVo().getJoinVos();
		if (CollectionUtils.isEmpty(joinVos)) {
			return Collections.emptyList();
		}
		return joinVos;
	}


	/**
	 * 转换结果结构
	 */
	default List<DataSetResult> buildDataSetResult(List<String> groupList,List<String> orderList,List<LinkedHashMap<String, Object>> result,List<String> measureList) {
		// Group values are built by string concatenation, so a null becomes "null". An order entry
		// that is a measure name adds the name itself rather than the row value.
		List<DataSetResult> dsrs = new LinkedList<>();
		DataSetResult dsr = null;
		for(LinkedHashMap<String, Object> obj : result) {
			dsr = new DataSetResult();
			for (String group : groupList) {
				dsr.addGroupList(obj.get(group) + "");
			}
			for (String order : orderList) {
				if (measureList.contains(order)) {
					dsr.addOrderList(order);
				} else {
					dsr.addOrderList(String.valueOf(obj.get(order)));
				}
				
			}

			for (String measure : measureList) {
				Object value = obj.get(measure);
				// Null measures are skipped, so measure lists can differ in length between rows.
				if (Objects.isNull(value)) {
					continue;
				}
				dsr.addMeasureList(String.valueOf(value));
			}

			dsrs.add(dsr);
		}
		return dsrs;
	}


	/**
	 * Sub list.
	 *
	 * @param result the result rows
	 * @param top the top
	 * @return the list
	 */
	default List<LinkedHashMap<String, Object>> subList(List<LinkedHashMap<String, Object>> result, int top) {
		// Example: 10 rows with top 3 give a new list of rows 0 to 2. When top is 0 or less, or at
		// least the size, the same list is returned.
		int maxRowSize = result.size();
		if(top>0 && top < maxRowSize) {
			List<LinkedHashMap<String, Object>> returnLists = Lists.newArrayListWithExpectedSize(top);
			for (int i = 0 ; i < top; i ++) {
				returnLists.add(result.get(i));
			}
			return returnLists;
		} else {
			return  result;
		}
	}


	/**
	 * 把维度和变量过滤加进去
	 * @param varParams  变量
	 * @param dimParams 报表维度
	 * @param datasetPropertyVoList 字段集合
	 */
	default void  setParamAndVarFilter(Map<String, Object> varParams, Map<String, Set<String>> dimParams, List<DatasetPropertyVo> datasetPropertyVoList) {
		// Filters are appended to each property's own list, which must therefore be non-null and
		// modifiable; properties without a param type are skipped.
		for (DatasetPropertyVo datasetPropertyVo : datasetPropertyVoList) {
			String number = datasetPropertyVo.getNumber();
			List<DatasetFilterVo> filters = datasetPropertyVo.getFilters();

			Integer paramType = datasetPropertyVo.getParamType();
			if (Objects.isNull(paramType)) {
				continue;
			}
			//维度参数值设置过滤值
			if ((ColumnParamTypeEnum.CUR.getCode() == paramType
					|| ColumnParamTypeEnum.CURS.getCode() == paramType) && Objects.nonNull(dimParams)
					) {
				// Every non-empty dimension value is added as an "=" filter after the filters
				// already present.
				if (dimParams.get(number) != null && dimParams.containsKey(number)) {
					for (String  dimValue : dimParams.get(number)) {
						if (kd.bos.util.StringUtils.isNotEmpty(dimValue)) {
							DatasetFilterVo datasetFilterVo = new DatasetFilterVo();
							datasetFilterVo.setCondition("=");
							datasetFilterVo.setValue(dimValue);

							filters.add(datasetFilterVo);
						}
					}
				}
			}

			//变量值设置过滤值
			if (ColumnParamTypeEnum.VARIABLE.getCode() == paramType) {

				String propertyVoVarNum = datasetPropertyVo.getVarNum();
				if (Objects.nonNull(varParams)) {
					List<String> varValueList = Lists.newArrayListWithExpectedSize(varParams.size());
					for (Map.Entry<String, Object> entry : varParams.entrySet()) {
						String varNum = entry.getKey();
						if(Objects.isNull(varNum) || Objects.isNull(propertyVoVarNum)){
							continue;
						}
						if (varNum.equals(propertyVoVarNum)) {
							// Variable values are cast to String, so a non-String value makes the
							// cast throw.
							String varValue = (String) entry.getValue();

							// Example: "org.{A;B},C" splits on commas into "org.{A;B}" and "C",
							// and setColumnVarInfo expands the first part, giving org.A, org.B and
							// C. Commas are split before braces, so members inside braces are
							// separated by ";".
							varValue = varValue.trim();
							if (varValue.contains(",")) {
								String[] dimParts = varValue.split(",");
								for (String dimPart : dimParts) {
									if (dimPart.contains("{")) {
										setColumnVarInfo(dimPart, varValueList);
									} else {
										varValueList.add(dimPart);
									}

								}
							} else if(varValue.contains("{")){
								setColumnVarInfo(varValue, varValueList);
							} else {
								varValueList.add(varValue);
							}

							// The first matching value clears the configured filters, and later
							// ones append, so variable values replace the defaults instead of
							// narrowing them.
							Boolean hasNum = Boolean.FALSE;
							for (String var : varValueList) {
								if (var.contains(".")) {
									String[] varArr = var.split("\\.");
									List<String> varList = Arrays.asList(varArr);
									if (varList.contains(number)) {
										DatasetFilterVo datasetFilterVo = new DatasetFilterVo();
										datasetFilterVo.setCondition("=");
										// Example: with number org, "org.A" splits into [org, A],
										// and the filter value is "A", everything after "org.".
										String newValue = var.substring(number.length() + 1);

										datasetFilterVo.setValue(newValue);
										if(!hasNum) {
											filters.clear();
										}
										hasNum = Boolean.TRUE;
										filters.add(datasetFilterVo);
									}
								} else {
									// An entry without "." becomes a filter of its own; the first
									// such entry clears the existing filters.
									DatasetFilterVo datasetFilterVo = new DatasetFilterVo();
									datasetFilterVo.setCondition("=");
									datasetFilterVo.setValue(var);

									if(!hasNum) {
										filters.clear();
									}
									hasNum = Boolean.TRUE;
									filters.add(datasetFilterVo);
								}
							}


						}
					}
				}
			}
		}
	}

	/**
	 * Text before the first "{" is a prefix; the text after it, minus its last character, is split
	 * on ";". Example: "org.{A;B}" adds org.A and org.B.
	 */
	default void setColumnVarInfo(String varValue, List<String> varValueList) {
		String[] split1 = varValue.split("\\{");
		String column = split1[0];
		column = column.substring(0, column.length());
		String members = split1[1];

		members = members.substring(0, members.length() - 1);

		String[] split2 = members.split(";");
		for (String member : split2) {
			varValueList.add(column + member);
		}
	}

}
