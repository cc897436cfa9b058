/*
 * Reorders chart data held as a map with an x-axis list and a series list, where each series
 * carries a name and a data list aligned with the axis. sortByKey reorders the axis by name, by
 * column total or by a custom list, and records where each new position came from. sortValue then
 * applies that same reordering to every series' data. sortByValue instead reorders whole series of
 * one type by name, by series total or by a custom list. Both read the sort kind from the
 * setting's type and return without change when the setting or the kind is missing.
 */
package kd.epm.far.business.fidm.module.calculate.columnar;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.DisclosureSortEnum;
import kd.epm.far.business.fidm.base.DisclosureConstants;
import kd.epm.far.business.fidm.util.TypeUtils;

/**
 * 排序
 */
public class SortHelper {
    /**
     * 根据序列的名称或合计值对序列进行排序
     * @param data 二维数据
     * @param typeStr 序列的类型，如 bar
     * @param sortSetting 排序规则配置
     */
    public static void sortByValue(Map<String, Object> data, String typeStr, Map<String, Object> sortSetting){
        if(sortSetting == null){
            return;
        }
        final String sortType = sortSetting.get("type") == null ? "" : sortSetting.get("type").toString();
        // A missing type becomes the empty string, and a name with no matching enum leaves the
        // data as it is.
        final DisclosureSortEnum sortEnum = DisclosureSortEnum.getEnumByName(sortType);
        if(sortEnum == null){
            return;
        }
        List<Map<String, Object>> adllSeriesList = (List<Map<String, Object>>)data.get(DisclosureConstants.ECHARTS_SERIES_NAME);
        if(CollectionUtils.isEmpty(adllSeriesList)){
            return;
        }
        // Only series whose type equals typeStr are sorted; the others keep their relative order.
        List<Map<String, Object>> seriesList = adllSeriesList.stream().filter(m->typeStr.equals(m.get("type"))).collect(Collectors.toList());
        if(CollectionUtils.isEmpty(seriesList)){
            return;
        }
        // The matched series are taken out and appended again after sorting, so they end up after
        // every other series: for [line A, bar B, bar C] with typeStr bar the result is line A,
        // then B and C in sorted order.
        adllSeriesList.removeAll(seriesList);
        //排序
        switch (sortEnum) {
            case NAME_ASC:
            case NAME_DESC:
                seriesList.sort(new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                        // Names are compared by their pinyin string, and the result is scaled by
                        // the enum's order value, so the ascending and descending cases share one
                        // comparator.
                        String name1 = TypeUtils.toPinYinString((String)o1.get(DisclosureConstants.ECHARTS_NAME_NAME));
                        String name2 = TypeUtils.toPinYinString((String)o2.get(DisclosureConstants.ECHARTS_NAME_NAME));
                        return name1.compareTo(name2) * sortEnum.getOrderBy() ;
                    }
                });
                break;
            case MONEY_ASC:
            case MONEY_DESC:
                seriesList.sort(new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                        List<Object> data1 = (List<Object>)o1.get(DisclosureConstants.ECHARTS_DATA_NAME);
                        List<Object> data2 = (List<Object>)o2.get(DisclosureConstants.ECHARTS_DATA_NAME);
                        BigDecimal totalMoney1 = BigDecimal.ZERO;
                        BigDecimal totalMoney2 = BigDecimal.ZERO;
                        // A series is ranked by the sum of its data entries, each parsed from its
                        // string form: data [1.5, 2] totals 3.5.
                        for(Object data : data1){
                            totalMoney1 = totalMoney1.add(new BigDecimal(data.toString()));
                        }
                        for(Object data : data2){
                            totalMoney2 = totalMoney2.add(new BigDecimal(data.toString()));
                        }
                        return totalMoney1.compareTo(totalMoney2) * sortEnum.getOrderBy();
                    }
                });
                break;
            case CUSTOM :
                final String custom = sortSetting.get("customValue") == null ? "" : sortSetting.get("customValue").toString().trim();
                if (StringUtils.isEmpty(custom)) {
                    break;
                }
                // The custom value is split on semicolons with repeats dropped, then cut down to
                // names that exist among the matched series.
                List<String> customList = Arrays.stream(custom.split(";")).distinct().collect(Collectors.toList());
                Map<String, Map<String, Object>> nameMap = seriesList.stream()
                        .collect(Collectors.toMap(t -> (String)t.get(DisclosureConstants.ECHARTS_NAME_NAME), k -> k, (v1, v2) -> v2));

                customList.retainAll(nameMap.keySet());
                if (org.apache.commons.collections.CollectionUtils.isEmpty(customList)) {
                    break;
                }

                List<Map<String, Object>> newSeriesList = Lists.newArrayList();
                // Listed series come first in custom order, then the rest in their current order:
                // series A, B, C with custom B;X;A give B, A, C.
                customList.forEach(t -> newSeriesList.add(nameMap.get(t)));
                for (Map<String, Object> seriesMap : seriesList) {
                    String name = (String)seriesMap.get(DisclosureConstants.ECHARTS_NAME_NAME);
                    if (!customList.contains(name)) {
                        newSeriesList.add(nameMap.get(name));
                    }
                }
                seriesList = newSeriesList;
                break;
            default:
                break;
        }
        adllSeriesList.addAll(seriesList);
        // The same list object is stored back, now with the sorted series at its end.
        data.put(DisclosureConstants.ECHARTS_SERIES_NAME, adllSeriesList);
    }

    /**
     * 根据坐标上的值排序
     * 格式：{"xAxis":["华南", "西南", "西北"],"series":[{"name":"31-60","data":["45170872.33","23170872.33","7536567.19"]},{"name":"60以上","data":["-16161678.20","34161678.20","60161678.20"]},{"name":"小于30","data":["386186151.91","61986151.90","15319023.80"]]}]}
     * @param data 二维数据
     * @param sortSetting 排序规则配置
     */
    public static void sortByKey(Map<String, Object> data, Map<String, Object> sortSetting){
        if(sortSetting == null){
            return;
        }
        final String sortType = sortSetting.get("type") == null ? "" : sortSetting.get("type").toString();
        final DisclosureSortEnum sortEnum = DisclosureSortEnum.getEnumByName(sortType);
        if(sortEnum == null){
            return;
        }
        String sortKey = DisclosureConstants.ECHARTS_XAXIS_NAME;
        // Axis and series data are parallel: position i of each series' data belongs to axis value
        // i.
        List<String> axis = (List<String>)data.get(sortKey);
        List<Map<String, Object>> seriesList = (List<Map<String, Object>>)data.get(DisclosureConstants.ECHARTS_SERIES_NAME);
        if(org.apache.commons.collections.CollectionUtils.isEmpty(seriesList)){
            return;
        }
        // sortMap maps each new position to the old position whose value moves there; it is the
        // only input sortValue needs.
        Map<Integer, Integer> sortMap = Maps.newHashMapWithExpectedSize(axis.size());
        //排序
        switch (sortEnum){
            case NAME_ASC:
            case NAME_DESC:
                // The axis is sorted on a copy so the original order stays available for building
                // sortMap.
                List<String> axisCopy = Lists.newArrayList(axis);
                buildSortMapByString(sortEnum, axis, sortMap, axisCopy);
                data.put(sortKey, axisCopy);

                sortValue(seriesList, sortMap);
                break;
            case MONEY_ASC:
            case MONEY_DESC:
                //先汇总每个坐标的和
                List<BigDecimal> totalMoney = Lists.newArrayListWithCapacity(axis.size());
                for(Map<String, Object> series : seriesList){
                    List<Object> fMoney = (List<Object>)series.get(DisclosureConstants.ECHARTS_DATA_NAME);
                    for(int i = 0; i < fMoney.size(); i++){
                        if(totalMoney.size() > i){
                            BigDecimal money = totalMoney.get(i).add(new BigDecimal(fMoney.get(i).toString()));
                            totalMoney.set(i, money);
                        }else{
                            totalMoney.add(new BigDecimal(fMoney.get(i).toString()));
                        }
                    }
                }
                //排序
                List<BigDecimal> totalMoneyCopy = Lists.newArrayList(totalMoney);
                buildSortMapByBigDecimal(sortEnum, totalMoney, sortMap, totalMoneyCopy);

                List<String> axisCopy2 = Lists.newArrayListWithCapacity(axis.size());
                // At each new position i, the new axis takes the value from old position
                // sortMap.get(i).
                for(int i = 0; i < axis.size(); i++){
                    axisCopy2.add(axis.get(sortMap.get(i)));
                }
                data.put(sortKey, axisCopy2);
                sortValue(seriesList, sortMap);
                break;
            case CUSTOM:
                final String custom = sortSetting.get("customValue") == null ? "" : sortSetting.get("customValue").toString().trim();
                if (StringUtils.isEmpty(custom)) {
                    break;
                }
                // The custom value is split on semicolons with repeats dropped, and values not on
                // the axis are removed.
                List<String> customList = Arrays.stream(custom.split(";")).distinct().collect(Collectors.toList());
                customList.retainAll(axis);
                if (org.apache.commons.collections.CollectionUtils.isEmpty(customList)) {
                    break;
                }
                // Listed values take the first positions in custom order, and the remaining axis
                // values follow in their original order.
                for(int i = 0; i < customList.size(); i++){
                    int index = axis.indexOf(customList.get(i));
                    sortMap.put(i, index);
                }
                List<String> axisCopy3 = Lists.newArrayList(customList);
                // With axis [A, B, C] and custom C;A, sortMap becomes {0:2, 1:0, 2:1}, the axis
                // becomes [C, A, B] and series data [a, b, c] becomes [c, a, b].
                for(int i = 0 ; i < axis.size() ; i++) {
                    String value = axis.get(i);
                    if (!customList.contains(value)) {
                        axisCopy3.add(value);
                        sortMap.put(axisCopy3.size() - 1, i);
                    }
                }
                data.put(sortKey, axisCopy3);
                sortValue(seriesList, sortMap);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds each series' data so that new index i holds the old entry at sortMap.get(i); every
     * index below the data length must be a key of sortMap. Entries are stored back as BigDecimal
     * values parsed from their string form, replacing the old list.
     */
    private static void sortValue(List<Map<String, Object>> seriesList, Map<Integer, Integer> sortMap){
        for(Map<String, Object> series : seriesList){
            List<Object> fMoney = (List<Object>)series.get(DisclosureConstants.ECHARTS_DATA_NAME);
            List<BigDecimal> newFMoney = Lists.newArrayListWithCapacity(fMoney.size());
            for(int i = 0; i < fMoney.size(); i++){
                newFMoney.add(new BigDecimal(fMoney.get(sortMap.get(i)).toString()));
            }
            series.put(DisclosureConstants.ECHARTS_DATA_NAME, newFMoney);
        }
    }

    /**
     * Sorts newMoney and fills sortMap with sorted position to original index. Equal values are
     * told apart by occurrence count, so the k-th copy of a value in the old list goes to the k-th
     * copy in the sorted list. Example: old [5, 3, 5] sorted ascending gives [3, 5, 5] and sortMap
     * {1:0, 0:1, 2:2}.
     */
    private static void buildSortMapByBigDecimal(DisclosureSortEnum sortEnum, List<BigDecimal> oldMoney, Map<Integer, Integer> sortMap, List<BigDecimal> newMoney){
        //记录排序后各值在原始数据中的索引位置
        Map<BigDecimal, Integer> map = Maps.newHashMapWithExpectedSize(oldMoney.size());
        //排序
        newMoney.sort(new Comparator<BigDecimal>() {
            @Override
            public int compare(BigDecimal o1, BigDecimal o2) {
                return o1.compareTo(o2) * sortEnum.getOrderBy() ;
            }
        });
        for(int i = 0; i < oldMoney.size(); i++){
            BigDecimal old = oldMoney.get(i);
            // Matching here and in findByOrderNumber uses equals, so 2.0 and 2.00 count as
            // different values.
            Integer integer = map.getOrDefault(old, 1);
            sortMap.put(findByOrderNumber(newMoney, old, integer), i);
            map.put(old, integer + 1);
        }
    }

    /**
     * Returns the index of the orderNumber-th element equal to value, counting from 1. The callers
     * always ask for an occurrence that exists, since each value and its count come from the list
     * that was sorted.
     */
    private static <T> Integer findByOrderNumber(List<T> newList, T value, int orderNumber){
        int order = 1;
        for(int i = 0; i < newList.size(); i++){
            if(newList.get(i).equals(value)){
                if(order == orderNumber){
                    return i;
                }
                order++;
            }
        }
        return order;
    }

    /**
     * Builds the same mapping as buildSortMapByBigDecimal, but ranks axis names by their pinyin
     * string; repeated names are matched by occurrence in the same way.
     */
    private static void buildSortMapByString(DisclosureSortEnum sortEnum, List<String> oldStr, Map<Integer, Integer> sortMap, List<String> newStr){
        //记录排序后各值在原始数据中的索引位置
        Map<String, Integer> map = Maps.newHashMapWithExpectedSize(oldStr.size());
        //排序
        newStr.sort(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return TypeUtils.toPinYinString(o1).compareTo(TypeUtils.toPinYinString(o2)) * sortEnum.getOrderBy() ;
            }
        });
        for(int i = 0; i < oldStr.size(); i++){
            String old = oldStr.get(i);
            Integer integer = map.getOrDefault(old, 1);
            sortMap.put(findByOrderNumber(newStr, old, integer), i);
            map.put(old, integer + 1);
        }
    }


}
