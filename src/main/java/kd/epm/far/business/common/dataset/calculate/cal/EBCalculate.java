/*
 * Base for EB-backed dataset calculations. getReslut maps the model's dimension short codes to
 * full numbers and resolves the members named in the formula content through
 * EbServiceHelper.batchGetMembers. It then fetches the data, and for multi-line output reshapes
 * the raw rows into column maps. dimSet collects the dimensions to show: those in hasAllDim plus
 * those found in the expression. dimMembers gathers the values seen per dimension, and numberMap
 * stores member names when not previewing. dimSet and dimMembers are only added to here, so their
 * state carries across calls on the same instance.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.common.dataset.calculate.DataSetArrangeUtil;
import kd.epm.far.business.common.dataset.calculate.base.IDataSetCalculate;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaBaseInputDto;
import kd.epm.far.business.common.dataset.dto.ColumnTypeEnum;
import kd.epm.far.business.common.dataset.dto.DataSetResult;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.common.dataset.util.DatasetExpressionHelper;
import kd.epm.far.business.common.dataset.util.DatasetUtil;
import kd.epm.far.business.eb.EbServiceHelper;
import kd.epm.far.business.eb.dto.EbBatchMember;
import kd.epm.far.business.eb.dto.EbDim;
import kd.epm.far.business.eb.dto.EbMember;
import kd.epm.far.common.common.enums.FacTabFieldDefEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * <h1>EB取数</h1>
 */
@SuppressWarnings("unchecked")
public abstract class EBCalculate implements IDataSetCalculate{
	/**
	 * Short codes of dimensions to show fully. Each is looked up in shortMap, whose keys are
	 * upper-cased, so a code must already be upper case to resolve; otherwise null is added to
	 * dimSet.
	 */
	protected Set<String> hasAllDim;
	protected boolean fromPreview;
	/**
	 * Full dimension number to (member number → member name). It is recreated on each member
	 * resolution and only filled outside preview.
	 */
	protected Map<String,Map<String,String>> numberMap;
	/**
	 * For each displayed dimension, the distinct values seen in result rows on the ungrouped
	 * multi-line path.
	 */
	protected Map<String,Set<Object>> dimMembers = Maps.newHashMapWithExpectedSize(16);
	/**
	 * Full dimension numbers whose columns are copied into ungrouped multi-line result rows.
	 */
	protected Set<String> dimSet = Sets.newHashSetWithExpectedSize(16);
	
	/**
	 * When two dimensions share an upper-cased short code, the toMap merge keeps the first.
	 * Non-multi-line calls get the service data back unchanged.
	 */
	public Object getReslut(String modelNumber,String dataSetNumber,FormulaBaseInputDto inputDto,boolean isMultiLine){
		List<EbDim> ebdims = EbServiceHelper.getDim(modelNumber, dataSetNumber);
		// 短码->基础
		Map<String,String> shortMap = ebdims.stream().collect(Collectors.toMap(t->t.getShortNumber().toUpperCase(), EbDim::getNumber, (k1, k2)-> k1));
		// 特殊场景，默认维度全展开
		if(CollectionUtils.isNotEmpty(hasAllDim)) {
			for (String s : hasAllDim) {
				dimSet.add(shortMap.get(s));
			}
		}
		// 1. 解析表达式中的成员
		List<Map<String, String>> memberListByExpression = DatasetExpressionHelper.getMemberListByExpression(inputDto.getContent());
		Map<String,List<String>> dimMemberMap = Maps.newHashMapWithExpectedSize(16);
		// 获取计算成员数组
		buildDimMemberMap(modelNumber, dataSetNumber, shortMap, memberListByExpression, dimMemberMap);
		dimSet.addAll(dimMemberMap.keySet());
		// 2. 调用取数
		Object data = EbServiceHelper.getReslut(modelNumber, dataSetNumber, dimMemberMap);
		
		if(isMultiLine){
			return resultHandler(data, inputDto, shortMap);
		}
		// 3. 单值和多值返回
		return data;
	}

	private void buildDimMemberMap(String modelNumber, String dataSetNumber,  Map<String,String> shortMap,
								   List<Map<String, String>> memberListByExpression,Map<String,List<String>> dimMemberMap) {
		if(CollectionUtils.isEmpty(memberListByExpression)){
			return;
		}
		// "$All" entries, matched case-insensitively, are not resolved. If every entry is "$All",
		// dimMemberMap stays empty.
		List<Map<String, String>> memberList = memberListByExpression.stream().filter(t -> !"$All".equalsIgnoreCase(t.get("memberNumber"))).collect(Collectors.toList());
		if(CollectionUtils.isEmpty(memberList)){
			return;
		}
		EbBatchMember ebBatchMember = EbServiceHelper.batchGetMembers(modelNumber, dataSetNumber, memberList);
		List<List<EbMember>> result = ebBatchMember.getResult();
		numberMap = Maps.newHashMapWithExpectedSize(16);
		for (List<EbMember> members : result) {
			// An empty member group aborts the whole calculation with the localized "unauthorised
			// member" error.
			if(CollectionUtils.isEmpty(members)){
				throw new KDBizException(ResManager.loadKDString("当前数据集存在无权成员。","EbServiceHelper_06", "epm-far-business", new Object[0]));
			}
			EbMember ebMember = members.get(0);
			String dimNumber = ebMember.getDimNumber();
			String number = ebMember.getNumber();
			// 后续值需要去重
			List<String> valueList = dimMemberMap.getOrDefault(shortMap.get(dimNumber.toUpperCase()), Lists.newArrayListWithCapacity(members.size()));
			valueList.addAll(members.stream().map(EbMember::getNumber).collect(Collectors.toList()));
			List<String> collect = valueList.stream().distinct().collect(Collectors.toList());
			dimMemberMap.put(shortMap.get(dimNumber.toUpperCase()),collect);
			if(!fromPreview){
				// 存放值
				numberMap.computeIfAbsent(shortMap.get(dimNumber.toUpperCase()),k -> new HashMap<>()).put(number,ebMember.getName());
			}
		}
	}

	/**
	 * 创建数据集结果
	 * @param groupList 每行维度中哪些是 groupBy 字段,存的是下标
	 * @param orderList 每行维度中哪些是 orderby 字段,存的是下标
	 * @param list 值
	 */
	private List<DataSetResult> buildDataSetResult(List<Integer> groupList,List<Integer> orderList,LinkedList<Object> list) {
		// Each raw row is an Object[] with the amount at index 0 and the dimension values shifted
		// by one. A field index i therefore reads data[i+1]; for example, group index 2 reads
		// data[3].
		List<DataSetResult> dsrs = new LinkedList<>();
		DataSetResult dsr = null;
		for (Object obj : list) {
			Object[] data = (Object[]) obj;
			dsr = new DataSetResult();
			// 下标从1开始，第0位是金额
			for(int i=0;i<groupList.size();i++) {
				dsr.addGroupList(data[groupList.get(i)+1].toString());
			}
			// 下标从1开始，第0位是金额
			for(int i=0;i<orderList.size();i++) {
				dsr.addOrderList(data[orderList.get(i)+1].toString());
			}
			
			dsr.addMeasureList(String.valueOf(data[0]));
			
			dsrs.add(dsr);
		}
		return dsrs;
	}

	/**
	 * 多行结果处理
	 * @param shortMap 短码->基础
	 */
	private Object resultHandler(Object reslut,FormulaBaseInputDto input,Map<String, String> shortMap){
		// The raw result's first element is a String[] header of full dimension numbers. It is
		// removed, so the shared list now holds data rows only.
		LinkedList<Object> list = (LinkedList<Object>) reslut;
		// 结果集
		List<LinkedHashMap<String, Object>> result = Lists.newArrayListWithExpectedSize(list.size());
		// 第一行是字段名
		List<String> fields = Arrays.asList((String[])list.get(0));
		list.removeFirst();
		
		List<DatasetPropertyVo> inputList = input.getPropertyList();
		
		// Measure properties that carry filters are tested against each row's amount at data[0].
		// Rows for which filterMoney returns true are removed through the iterator.
		List<DatasetPropertyVo> fmoneyPropertyVoList = inputList.stream()
				.filter(t -> CollectionUtils.isNotEmpty(t.getFilters()) && Objects.equals(t.getType(), ColumnTypeEnum.MEASURE.getCode()))
				.collect(Collectors.toList());
		if(fmoneyPropertyVoList.size()>0) {
			ListIterator<Object> listIterator = list.listIterator();
			Object o1 = null;
			while (listIterator.hasNext()) {
				o1 = listIterator.next();
				Object[] data = (Object[]) o1;
				Object fmoney = data[0];
				Boolean filterBreak = DatasetUtil.filterMoney(fmoneyPropertyVoList,fmoney);
				if(filterBreak) {
					listIterator.remove();
				}
			}
		}
		
		// 不需要分组和排序
		if(CollectionUtils.isEmpty(input.getGroupList()) && CollectionUtils.isEmpty(input.getOrderList())) {
			// Without grouping or ordering, each row becomes a map of the dimSet columns in header
			// order plus FMONEY, and subList then trims the result to the requested top count.
			for (Object o1 : list) {
				Object[] data = (Object[]) o1;
				// 当前行成员数组
				LinkedHashMap<String,Object> resultMap = Maps.newLinkedHashMapWithExpectedSize(data.length);
				for (int i = 0; i < fields.size(); i++) {
					String numberKey = fields.get(i);
					Object value = data[i + 1];
					// 只取出需要展示的维度
					if (dimSet.contains(numberKey)) {
						if (dimMembers.containsKey(numberKey)) {
							dimMembers.get(numberKey).add(value);
						} else {
							dimMembers.put(numberKey, Sets.newHashSet(value));
						}
						resultMap.put(numberKey, value);
					}
				}
				resultMap.put("FMONEY",data[0]);
				result.add(resultMap);
			}
			result = subList(result, input.getTop());
			return result;
			
		}
		
		// 需要分组或排序
		List<DataSetResult> dataSets = null;
		DataSetArrangeUtil dsau = new DataSetArrangeUtil();
		// 需要按短码取下标（下面的排序方法是获取每列的数据）
		List<String> groupList = input.getGroupList().stream().map(shortMap::get).collect(Collectors.toList());
		List<String> orderList = input.getOrderList().stream().map(shortMap::get).collect(Collectors.toList());
		
		// When there is ordering but no grouping, every column becomes a group key and no summing
		// happens, so each row keeps all its dimensions. When grouping is requested, groupbySum
		// collapses the rows sharing the group values.
		if(CollectionUtils.isEmpty(input.getGroupList())) {
			dataSets = buildDataSetResult(getIndex(fields, fields), getIndex(fields, orderList), list);
		} else {
			dataSets = buildDataSetResult(getIndex(fields, groupList), getIndex(fields, orderList), list);
			dataSets = dsau.groupbySum(dataSets);
		}
		
		List<String> measureList = new LinkedList<>();
		measureList.add(FacTabFieldDefEnum.FIELD_MONEY.getField());
		
		if(!CollectionUtils.isEmpty(orderList)) {
			// DataSetArrangeUtil takes "1" for ascending and "0" for descending.
			dsau.sort(input.getIsAsc()? "1":"0", dataSets, measureList);
		}
		
		// Output columns are all header fields when not grouping, otherwise only the grouped
		// fields.
		if (CollectionUtils.isEmpty(groupList)) {
			result = (List) dsau.getResultByDataSet(fields, dataSets, -1, measureList);
		} else {
			result = (List) dsau.getResultByDataSet(groupList, dataSets, -1, measureList);
		}
		
		return result;
	}
	
	/**
	 * Returns the position of each name in ori, in list order, with -1 for a name not found. A
	 * null or empty list gives an empty list.
	 */
	private List<Integer> getIndex(List<String> ori, List<String> list) {
		if (CollectionUtils.isEmpty(list)) {
			return Collections.emptyList();			
		} else {
			List<Integer> returnList = Lists.newArrayListWithExpectedSize(list.size());
			for (String s : list) {
				int i = ori.indexOf(s);
				returnList.add(i);
			}
			return returnList;
		}
		
	}
}
