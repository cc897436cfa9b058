package kd.epm.far.business.fidm.module.calculate.table;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.filter.dto.DatasetFilterItem;
import kd.epm.far.business.fidm.module.calculate.AbstractCalculate;
import kd.epm.far.business.fidm.module.calculate.dto.CalcHeadInfo;
import kd.epm.far.business.fidm.util.TypeUtils;

/**
 * 表格出具模块计算类
 */
public class TableCalculate extends AbstractCalculate {

	public TableCalculate(Long dmModelId, Object sourceData, JSONObject moduleProperties,
			List<DatasetFilterItem> filterItems) {
		super(dmModelId, sourceData, moduleProperties, filterItems);
	}

	/**
	 * One map per dataset row under "list", keyed by the dataset column numbers that the table
	 * columns name (TableHelper reads them so). Member numbers are shown by name when a name is
	 * known; measure columns become numbers.
	 */
	@Override
	public Map<String, Object> getMultiRow() {
		Map<String, Object> returnData = new HashMap<>(2);
		List<CalcHeadInfo> heads = getCalcHeadInfoByMultiRow();
		ArrayList<Map<String, Object>> rows = new ArrayList<>(this.multiSourceData.size());
		for (Map<String, Object> entry : this.multiSourceData) {
			Map<String, Object> row = new LinkedHashMap<>(heads.size());
			for (CalcHeadInfo head : heads) {
				String number = TypeUtils.getMapValueString(entry, head.getCurNumber());
				String name = this.multiDataNameMap.get(head.getCurNumber() + "_" + number);
				if (this.multiMoneyKeys.contains(head.getCurNumber())) {
					row.put(head.getSourceNumber(), TypeUtils.convertValueToDecimal(number));
				} else {
					row.put(head.getSourceNumber(), StringUtils.isEmpty(name) ? entry.get(head.getCurNumber()) : name);
				}
			}
			rows.add(row);
		}
		returnData.put("list", rows);
		return returnData;
	}
}
