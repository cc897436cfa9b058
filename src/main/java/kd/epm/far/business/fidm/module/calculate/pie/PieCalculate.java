/*
 * Produces pie chart slices from a dataset. getMultiRow groups rows by the configured legend
 * column and sums the detail column, giving one name/value entry per legend member. sortReturnData
 * reorders such a list in place through sort, following the legendSort setting. sort keeps entries
 * that share a name together and supports name, amount and custom orders. Both paths read the
 * specialMap block of moduleProperties.
 */
package kd.epm.far.business.fidm.module.calculate.pie;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.filter.dto.DatasetFilterItem;
import kd.epm.far.business.common.enums.DisclosureSortEnum;
import kd.epm.far.business.fidm.base.DisclosureConstants;
import kd.epm.far.business.fidm.module.calculate.AbstractCalculate;
import kd.epm.far.business.fidm.util.TypeUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * 饼状图出具模块计算类
 */
public class PieCalculate extends AbstractCalculate {
    public PieCalculate(Long dmModelId, Object sourceData, JSONObject moduleProperties,
            List<DatasetFilterItem> filterItems) {
        super(dmModelId, sourceData, moduleProperties, filterItems);
    }

    @Override
    public Map<String, Object> getMultiRow() {
        Map<String, Object> returnData = new HashMap<>();
        JSONObject specialMap = moduleProperties.getJSONObject("specialMap");
        String legendNumber = getDataSetColumnName(specialMap.getString("legend")),
                displayValueNumber = getDataSetColumnName(specialMap.getString("detail"));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(10);
        // An empty list is stored up front so that an early return for missing fields still
        // carries a data key.
        returnData.put(DisclosureConstants.RETURN_DATA_NAME, JSONObject.toJSON(list));
        if (StringUtils.isEmpty(legendNumber) || StringUtils.isEmpty(displayValueNumber)) {
            return returnData;
        }

        DataSet dataSet = getDataSet();
        try {
            if (dataSet.getRowMeta().getFieldCount() > 0) {
                // Grouping by the legend column and summing the detail column yields one row per
                // legend member. For example, rows (A, 3), (A, 4) and (B, 5) become A = 7 and B =
                // 5.
                for (Row e : dataSet.groupBy(new String[] {legendNumber}).sum(displayValueNumber)
                    .finish()) {
                    Map<String, Object> r = new HashMap<>();
                    r.put("name", getMemberName(e, legendNumber));
                    // The summed value is read back as a string and converted to a decimal by
                    // TypeUtils.
                    r.put("value", TypeUtils.convertValueToDecimal(e.getString(displayValueNumber)));
                    list.add(r);
                }
            }
        } finally {
            // Closing in finally releases the dataset even when a row conversion throws.
            dataSet.close();
        }

        // If there are no slices, including when the dataset has no fields, the empty-data tip is
        // added. The list is then converted again, because the earlier entry was built from it
        // while it was still empty.
        if (CollectionUtils.isEmpty(list)) {
            throwEmptyDataTips(returnData);
        }
        returnData.put(DisclosureConstants.RETURN_DATA_NAME, JSONObject.toJSON(list));
        return returnData;
    }

    @Override
    protected void sortReturnData(Map returnData) {
        // The list is sorted in place, so the map the caller holds afterwards contains the
        // reordered entries.
        List<Map<String, Object>> list = (List<Map<String, Object>>) returnData
            .get(DisclosureConstants.ECHARTS_DATA_NAME);
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        JSONObject specialMap = moduleProperties.getJSONObject("specialMap");
        String legendNumber = specialMap.getString("legend");
        // Sorting applies only when a legend field is configured. A missing legendSort block makes
        // sort return without changes.
        if (StringUtils.isNotEmpty(legendNumber)) {
            sort(list, specialMap.getJSONObject("legendSort"));
        }
    }

    /**
     * Reorders list in place by the DisclosureSortEnum mode named in the setting's type value. A
     * missing or unknown type leaves the list as it is.
     */
    private void sort(List<Map<String, Object>> list, Map<String, Object> sortSetting) {
        if (sortSetting == null) {
            return;
        }

        String sortType = sortSetting.get("type") == null ? "" : sortSetting.get("type").toString();
        DisclosureSortEnum sortEnum = DisclosureSortEnum.getEnumByName(sortType);
        if (sortEnum == null) {
            return;
        }
        String sortKey = "name";
        // Entries are grouped by name, so duplicates move as one block and keep their relative
        // order. No order is guaranteed among the group keys before sorting.
        Map<String, List<Map<String, Object>>> sortMap = list.stream()
            .collect(Collectors.groupingBy(t -> (String) t.get(sortKey)));
        List<Map<String, Object>> newList = Lists.newArrayListWithCapacity(list.size());
        switch (sortEnum) {
            case NAME_ASC:
            case NAME_DESC:
                // Name order compares the TypeUtils.toPinYinString forms of the names. Multiplying
                // by getOrderBy lets the enum choose ascending or descending.
                Stream<String> sortedX =
                    sortMap.keySet().stream().sorted(new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return TypeUtils.toPinYinString(o1).compareTo(TypeUtils.toPinYinString(o2))
                                * sortEnum.getOrderBy();
                        }
                    });
                sortedX.forEach(t -> {
                    newList.addAll(sortMap.get(t));
                });
                list.clear();
                list.addAll(newList);
                break;
            case MONEY_ASC:
            case MONEY_DESC:
                // Amount order compares the total of each name's values, each parsed from its text
                // as BigDecimal. For example, A with 3 and 4 (total 7) against B with 5 puts B
                // first when getOrderBy is positive.
                Stream<String> sortedX2 = sortMap.keySet().stream().sorted(new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        List<Map<String, Object>> map1 = sortMap.get(o1);
                        List<Map<String, Object>> map2 = sortMap.get(o2);
                        BigDecimal totalMoney1 = BigDecimal.ZERO;
                        BigDecimal totalMoney2 = BigDecimal.ZERO;
                        for (Map<String, Object> map : map1) {
                            totalMoney1 =
                                totalMoney1.add(new BigDecimal(map.get("value").toString()));
                        }
                        for (Map<String, Object> map : map2) {
                            totalMoney2 =
                                totalMoney2.add(new BigDecimal(map.get("value").toString()));
                        }
                        return totalMoney1.compareTo(totalMoney2) * sortEnum.getOrderBy();
                    }
                });

                sortedX2.forEach(t -> {
                    newList.addAll(sortMap.get(t));
                });
                list.clear();
                list.addAll(newList);
                break;
            case CUSTOM:
                // A blank or missing customValue leaves the list unchanged.
                String custom = sortSetting.get("customValue") == null ? ""
                    : sortSetting.get("customValue").toString().trim();
                if (StringUtils.isEmpty(custom) || StringUtils.isEmpty(custom)) {
                    return;
                }
                // Names are split on semicolons and deduplicated, and names not present in the
                // data are dropped. String.split discards trailing empty parts, so "B;A;" gives B
                // and A. With data names A, B and D, the result is B, A, then D.
                List<String> customList = Arrays.stream(custom.split(";")).distinct()
                    .collect(Collectors.toList());
                customList.retainAll(sortMap.keySet());
                if (CollectionUtils.isEmpty(customList)) {
                    return;
                }
                customList.forEach(t -> {
                    newList.addAll(sortMap.get(t));
                });
                // Groups not named in the custom value follow the listed ones, in the map's
                // iteration order.
                for (Map.Entry<String, List<Map<String, Object>>> entry : sortMap.entrySet()) {
                    if (!customList.contains(entry.getKey())) {
                        newList.addAll(entry.getValue());
                    }
                }
                list.clear();
                list.addAll(newList);
                break;
            default:
                break;
        }
    }
}
