/*
 * Describes one dataset field: its number, column type and source, plus a list of value filters.
 * It also turns those filters into a single ORM QFilter on a field key supplied by the caller.
 * getKey builds the field's lookup key from type, source and number. getFilter relies on
 * getQfilterList, which reads each filter according to the field type, gathers every equality and
 * "in" value into one shared set, and emits that set as one "in" condition. getFilter then joins
 * the resulting conditions with or. An empty filter list, or one where no filter yields a
 * condition, produces a constant 1 = 1 filter.
 */
package kd.epm.far.business.common.dataset.dto;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.epm.far.business.common.dataset.util.DatasetUtil;
import kd.epm.far.business.far.calculate.CalculateHelper;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.common.common.enums.FieldTypeEnum;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.DateTimeUtils;
import kd.epm.far.common.common.util.LongUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * @describe： 数据集字段属性Vo
 */
public class DatasetPropertyVo implements Serializable {

    /**
     * Records conversion failures for datetime, date and boolean filters; the failing filter is
     * then skipped.
     */
    private static WatchLogger log = BcmLogFactory.getWatchLogInstance(true, DatasetPropertyVo.class);

    private String id;
    /**
     * 字段编码
     */
    private String number;
    /**
     * 字段类型
     *
     * @see kd.epm.far.business.common.dataset.dto.ColumnTypeEnum
     */
    private Integer type;
    /**
     * 字段来源 String 数据库字段名、辅助列编码、属性变量
     */
    private String source;
    /**
     * 属性筛选条件
     */
    private List<DatasetFilterVo> filters;

    /**
     * 引用变量名称
     */
    private String name;

    /**
     * 属性编码
     */
    private String propertyNumber;

    private Integer paramType;

    private String varNum;

    public String getVarNum() {
        return varNum;
    }

    public void setVarNum(String varNum) {
        this.varNum = varNum;
    }

    public Integer getParamType() {
        return paramType;
    }

    public void setParamType(Integer paramType) {
        this.paramType = paramType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<DatasetFilterVo> getFilters() {
        return filters;
    }

    public void setFilters(List<DatasetFilterVo> filters) {
        this.filters = filters;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPropertyNumber() {
        return propertyNumber;
    }

    public void setPropertyNumber(String propertyNumber) {
        this.propertyNumber = propertyNumber;
    }

    /**
     * True when the field has no separate property number or that number equals its own number.
     * getKey applies the same test when choosing which number to append.
     */
    public boolean isRootAttribute() {
        return Objects.isNull(propertyNumber) || Objects.equals(number, propertyNumber);
    }

    /**
     * Example with source "T", number "n" and propertyNumber "p": an attribute column gives
     * "T-Property-p", and an attribute column without propertyNumber gives "T-Property-n". A fixed
     * column gives "T-n", and any other type, null included, gives just "n".
     */
    public String getKey() {
        if (Objects.equals(ColumnTypeEnum.ATTRIBUTE_COLUMN.getCode(), type)) {
            if (Objects.isNull(propertyNumber) || Objects.equals(number, propertyNumber)) {
                return source + "-" + "Property" + "-" + number;
            } else {
                return source + "-" + "Property" + "-" + propertyNumber;
            }
        } else if (Objects.equals(ColumnTypeEnum.FIXED_COLUMN.getCode(), type)) {
            return source + "-" + number;
        }
        return number;
    }

    public QFilter getFilter(String key, String fieldTypeEnum) {
        if(CollectionUtils.isEmpty(filters)){
            // A constant 1 = 1 condition, so callers always get a non-null filter even when there
            // is nothing to filter on.
            return new QFilter("1", "=", 1);

        }
        QFilter returnFilter = null;
        List<QFilter> qfilterList = getQfilterList(key, fieldTypeEnum);
        if (CollectionUtils.isEmpty(qfilterList)) {
            return new QFilter("1", "=", 1);
        }
        returnFilter = qfilterList.get(0);
        if (qfilterList.size() == 1) {
            return returnFilter;
        }
        // Each further condition is joined onto the first through or, so a row passes if any one
        // condition holds.
        for (int i = 1; i < qfilterList.size(); i++) {
            returnFilter.or(qfilterList.get(i));
        }
        return returnFilter;
    }

    /**
     * Translates each filter by field type into comparison conditions, while collecting "=" and
     * "in" values into one set that becomes a single trailing "in" condition.
     */
    private List<QFilter> getQfilterList(String key, String fieldTypeEnum) {
        List<QFilter> list = Lists.newArrayListWithExpectedSize(filters.size());
        Set<Object> inFilter = Sets.newHashSetWithExpectedSize(16);
        boolean isNumber = FieldTypeEnum.isNumber(fieldTypeEnum);
        for (DatasetFilterVo filter : filters) {
            if (isNumber) {
                // A value that fails the numeric check is used only for a LONG field with
                // condition "in", where it is read as a semicolon list such as "10;20" of longs.
                // In every other case the filter is skipped.
                if (!CalculateHelper.checkNumber(filter.getValue())) {
                    if (FieldTypeEnum.LONG.getNumber().equals(fieldTypeEnum) && StringUtils.equals("in", filter.getCondition())) {
                        Set<Long> ids = Arrays.stream(filter.getValue().split(";")).map(m -> TypeUtils.convertValueToLong(m)).collect(Collectors.toSet());
                        if(ids.size()>0){
                            inFilter.addAll(ids);
                        }
                    }
                    continue;
                }

                // Conditions listed in DatasetUtil.conditions become a direct comparison against a
                // BigDecimal, and "=" values go into the shared set; any other condition is
                // ignored.
                if (DatasetUtil.conditions.contains(filter.getCondition())) {
                    list.add(new QFilter(key, filter.getCondition(), new BigDecimal(filter.getValue())));
                } else if (StringUtils.equals("=", filter.getCondition())) {
                    inFilter.add(new BigDecimal(filter.getValue()));
                }
            } else {
                // Datetime filters must hold a numeric value, which is read as epoch milliseconds
                // for new Date.
                if (FieldTypeEnum.DATETIME.getNumber().equals(fieldTypeEnum)) {
                    if (CalculateHelper.checkNumber(filter.getValue()) && DatasetUtil.conditions.contains(filter.getCondition())) {
                        try {
                            list.add(new QFilter(key, filter.getCondition(), new Date(LongUtil.toLong(filter.getValue()))));
                        } catch (Exception e) {
                            log.error(e);
                        }
                    }
                } else if (FieldTypeEnum.Date.getNumber().equalsIgnoreCase(fieldTypeEnum)) {
                    // Date filters parse the value as yyyy-MM-dd. On a parse failure the error is
                    // logged and no condition is added.
                    if (DatasetUtil.conditions.contains(filter.getCondition())) {
                        try {
                            Date date = DateTimeUtils.parseDate(filter.getValue(), "yyyy-MM-dd");
                            list.add(new QFilter(key, filter.getCondition(), date));
                        } catch (Exception e) {
                            log.error(e);
                        }
                    }
                } else if (FieldTypeEnum.BOOLEAN.getNumber().equals(fieldTypeEnum)) {
                    // Only "=" is supported for booleans, and Boolean.valueOf gives false for any
                    // text other than "true" in any case.
                    if ("=".equals(filter.getCondition())) {
                        try {
                            list.add(new QFilter(key, filter.getCondition(), Boolean.valueOf(filter.getValue())));
                        } catch (Exception e) {
                            log.error(e);
                        }
                    }
                } else if (StringUtils.equals("in", filter.getCondition())) {
                    inFilter.addAll(Arrays.stream(filter.getValue().split(";")).collect(Collectors.toSet()));
                } else if (StringUtils.equals("like", filter.getCondition())) {
                    list.add(new QFilter(key, "like", "%" + filter.getValue() + "%"));
                } else if (StringUtils.equals("=", filter.getCondition())) {
                    inFilter.add(filter.getValue());

                }
            }
        }
        // The "=" and "in" values gathered above all end up in this one condition; for example,
        // "=a" plus "in b;c" gives key in {a, b, c}.
        if (CollectionUtils.isNotEmpty(inFilter)) {
            list.add(new QFilter(key, "in", inFilter));
        }
        return list;
    }

    /**
     * Only number, type, source and filters are printed; id, name, propertyNumber, paramType and
     * varNum are left out.
     */
    @Override
    public String toString() {
        return "DatasetPropertyVo{" +
                "number='" + number + '\'' +
                ", type=" + type +
                ", source='" + source + '\'' +
                ", filters=" + filters +
                '}';
    }
}
