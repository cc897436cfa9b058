/*
 * Post-processes lists of `DataSetResult` rows whose group, order and measure values are strings.
 * `sort` orders the rows column by column, comparing values as numbers when they parse and as text
 * otherwise. `groupbySum` merges rows with identical group values by adding their measures.
 * `getResultByDataSet` turns the first rows into maps keyed by attribute names.
 */
package kd.epm.far.business.common.dataset.calculate;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.epm.far.business.common.dataset.dto.DataSetResult;
import kd.epm.far.business.common.enums.FormulaExceptionEnum;
import kd.epm.far.common.common.enums.DimTypesEnum;

public class DataSetArrangeUtil {


    /**
     * 排序
     *
     * @param isPositiveSequence 是否正向排序("1" 为正序)
     * @param dataSetResults     需要排序的list
     * @param measureList        度量位置（当元素为度量才使用其位置）
     */

    public void sort(String isPositiveSequence, List<DataSetResult> dataSetResults, List<String> measureList) {

        if (CollectionUtils.isEmpty(dataSetResults) || dataSetResults.size() < 2) {
            return;
        }
        //无需排序 直接返回
        if (dataSetResults.get(0).getOrderList().size() == 0) {
            return;
        }

        // Only the exact string "1" sorts ascending. Any other value, including null, sorts
        // descending.
        boolean isPositive = "1".equals(isPositiveSequence);

        Collections.sort(dataSetResults, (dataSetResult1, dataSetResult2) -> {

            List<String> orderList1 = dataSetResult1.getOrderList();
            List<String> orderList2 = dataSetResult2.getOrderList();

            int compareRes = 0;

            // The loop length comes from the first row's order list, so the second row's list must
            // be at least as long.
            for (int i = 0; i < orderList1.size(); i++) {

                String order1 = orderList1.get(i);
                String order2 = orderList2.get(i);

                // When both values name a measure, the rows' measure values at that measure's
                // position are compared. For example, if "amount" is at index 1 of `measureList`,
                // `getMeasureList().get(1)` is compared.
                if (measureList.contains(order1) && measureList.contains(order2)) {
                    /*** 属性值都是度量值**/
                    int index = getMeasureByNumber(measureList, order1);
                    String fmoney1 = dataSetResult1.getMeasureList().get(index);
                    String fmoney2 = dataSetResult2.getMeasureList().get(index);
                    try {
                        if (isPositive) {
                            // A numeric measure comparison returns at once, even when the values
                            // are equal, so later order columns are not consulted.
                            return new BigDecimal(fmoney1).compareTo(new BigDecimal(fmoney2));
                        } else {
                            return new BigDecimal(fmoney2).compareTo(new BigDecimal(fmoney1));
                        }
                    } catch (NumberFormatException nfe) {
                        //排序列是文字时：
                        compareRes = Comparator.nullsLast(Comparator.<String>naturalOrder()).compare(fmoney1, fmoney2);
                        // For text measure values, only a difference decides the order. Equal text
                        // moves on to the next order column.
                        if (compareRes != 0) {
                            if (isPositive) {
                                return compareRes;
                            } else {
                                return -compareRes;
                            }
                        }
                    } catch (Exception e) {
                        // A null value counts as the greatest, in text and number comparisons alike.
                        compareRes = Comparator.nullsLast(Comparator.<String>naturalOrder()).compare(fmoney1, fmoney2);
                        return isPositive ? compareRes : -compareRes;
                    }
                } else {
                    /*** 属性值都不是度量值**/
                    try {
                        // Values that both parse compare numerically, so "9" sorts before "10".
                        // Otherwise natural string order applies, which puts "10" before "9", and
                        // a null value raises an exception that sends it to the text comparison,
                        // where it sorts last.
                        compareRes = new BigDecimal(order1).compareTo(new BigDecimal(order2));
                    } catch (RuntimeException e) {
                        compareRes = Comparator.nullsLast(Comparator.<String>naturalOrder()).compare(order1, order2);
                    }

                    if (compareRes != 0) {
                        if (isPositive) {
                            return compareRes;
                        } else {
                            return -compareRes;
                        }
                    }
                }
            }

            // Zero here means every order column compared equal.
            return compareRes;

        });

    }

    /**
     * 获取当前度量名称的度量序列
     *
     * @param measureList
     * @param number
     * @return 度量list中下标
     */
    private int getMeasureByNumber(List<String> measureList, String number) {
        // Returns the first matching index. The 0 fallback is not reached from `sort`, which calls
        // this only after `contains` succeeds.
        for (int i = 0; i < measureList.size(); i++) {
            if (number.equals(measureList.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 根据分组字段分组规约度量
     *
     * @param dataSetResults
     * @return
     */
    public List<DataSetResult> groupbySum(List<DataSetResult> dataSetResults) {
        // The first row seen for each group becomes the output row, and its measure list is
        // changed in place by adding the later rows' measures. The output order follows the
        // `HashMap`, not the input order.
        Map<String, DataSetResult> dataSetMap = new HashMap<>();
        String key = null;
        for (DataSetResult dataSetResult : dataSetResults) {
            key = getGroupKey(dataSetResult.getGroupList());
            // Other values that join to the same text, e.g. ["x","yz"] and ["xy","z"], take the next free key.
            while (dataSetMap.containsKey(key) && !dataSetMap.get(key).getGroupList().equals(dataSetResult.getGroupList())) {
                key += "\n";
            }
            if (dataSetMap.containsKey(key)) {
                addMeasure(dataSetMap.get(key), dataSetResult);
            } else {
                dataSetMap.put(key, dataSetResult);
            }
        }
        return Lists.newArrayList(dataSetMap.values());
    }

    /**
     * Adds the measures position by position, e.g. "1.5" + "2" gives "3.5".
     */
    private void addMeasure(DataSetResult dataSetResultSelf, DataSetResult dataSetResultAdd) {
        List<String> measureListSelf = dataSetResultSelf.getMeasureList();
        List<String> measureListAdd = dataSetResultAdd.getMeasureList();
        String measureStr = null;
        try {
            // The length of the first row's list drives the loop. A non-numeric value, or a
            // shorter second list, becomes a `KDBizException` naming the first row's current
            // value.
            for (int i = 0; i < measureListSelf.size(); i++) {
                measureStr = measureListSelf.get(i);
                BigDecimal bd = new BigDecimal(measureStr);
                measureListSelf.set(i, bd.add(new BigDecimal(measureListAdd.get(i))).toString());
            }
        } catch (Exception ex) {
            throw new KDBizException(String.format(FormulaExceptionEnum.MEASURE_NOT_NUMBER.getName(), measureStr));
        }


    }

    private String getGroupKey(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String str : list) {
            sb.append(str);
        }
        return sb.toString();
    }


    /**
     * 取前N条数据
     *
     * @param selectAttrList 需要展示的分组字段排序
     * @param dataSets       数据
     * @param top            前top条
     * @return
     */
    public <T> T getResultByDataSet(List<String> selectAttrList, List<DataSetResult> dataSets, Integer top, List<String> measureAttrList) {
        // Group values are keyed by `selectAttrList` at the same position, and measure values by
        // `measureAttrList`. The `LinkedHashMap` keeps that column order.
        List<Map<String, Object>> result = new LinkedList<>();
        Map<String, Object> map = null;
        DataSetResult dataSetResult = null;
        List<String> groupList = null;
        List<String> measureList = null;
        for (int i = 0; i < dataSets.size(); i++) {

            dataSetResult = dataSets.get(i);
            groupList = dataSetResult.getGroupList();
            measureList = dataSetResult.getMeasureList();

            map = new LinkedHashMap<>(16);

            for (int j = 0; j < groupList.size(); j++) {
                String number = selectAttrList.get(j);
                String value = groupList.get(j);
                // Entity values containing "_" keep only the part after the first underscore, e.g.
                // "100_ABC" becomes "ABC" and "a_b_c" becomes "b".
                if(DimTypesEnum.ENTITY.getNumber().equals(number) && value.contains("_")){
                    value = value.split("_")[1];
                }
                map.put(number, value);
            }
            for (int j = 0; j < measureList.size(); j++) {
                map.put(measureAttrList.get(j), measureList.get(j));
            }
            result.add(map);

            // Uses pre-decrement, so a top of 3 stops after the third row. A top of 0 or less
            // never reaches zero, so every row is returned.
            if (--top == 0) {
                break;
            }
        }
        // Unchecked cast: the caller's target type must accept a `List<Map<String, Object>>`.
        return (T) result;
    }
}
