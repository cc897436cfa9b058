/*
 * Reads general-ledger voucher rows for a dataset and shapes them as either one summed amount or a
 * list of row maps. getResult drives the flow: buildFilterAndSelectByColumn turns the dataset
 * columns into select fields, query filters and the set of assist-dimension numbers; addPermFilter
 * appends the user's data and organisation permission filters; then one voucher query runs. For
 * single-valued datasets fillBackSingle adds up the value field. Otherwise fillBackMulti writes
 * one map per row, resolving assist dimensions through the interface's getDimResMap. All scratch
 * collections are created per getResult call, so the only shared state is the constructor
 * arguments.
 */
package kd.epm.far.business.common.dataset.calculate.cal.gl;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.config.DMConfigServiceHelper;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.common.enums.ConfigsettingEnum;
import kd.epm.far.business.common.enums.DatasetGlEnum;
import kd.epm.far.business.far.enums.DataSetTypeEnum;
import kd.epm.far.business.gl.GlColumnsUtil;
import kd.epm.far.business.gl.dto.GlColumnVo;
import kd.epm.far.common.common.Pair;
import kd.epm.far.common.common.enums.FieldTypeEnum;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

public class GLVoucherHandler implements IGLHandler {

    WatchLogger log = BcmLogFactory.getWatchLogInstance(GLBalanceHandler.class);

    private DatasetDto dto;
    private boolean fromPreview;
    private DatasetDataVo datasetDataVo;
    /**
     * Form id of the voucher entity; it is both the query source and the key for the app id and
     * data-permission lookups.
     */
    private static final String fromId = "gl_voucher";

    public GLVoucherHandler(DatasetDto dto, DatasetDataVo datasetDataVo, boolean fromPreview) {
        this.dto = dto;
        this.datasetDataVo = datasetDataVo;
        this.fromPreview = fromPreview;
    }

    /**
     * Returns null when the user has permission on no organisation or the query finds no rows;
     * otherwise a BigDecimal for single-valued datasets or a list of ordered maps.
     */
    @Override
    public Object getResult() {
        List<DatasetPropertyVo> columns = datasetDataVo.getColumns();
        List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(16);
        Set<String> selectFieldList = Sets.newHashSetWithExpectedSize(16);
        Set<String> dimNumberId = Sets.newHashSetWithExpectedSize(16);

        // Fills the three collections in place and throws if a mandatory voucher filter is
        // missing, so nothing is queried without it.
        buildFilterAndSelectByColumn(columns, qFilterList, selectFieldList, dimNumberId);

        //添加选出的金额
        Set<String> moneySet = Sets.newHashSet(Arrays.asList(dto.getValue().split(",")));
        // The value string is split on commas into a set, so "a,b,a" selects a and b once; these
        // names also mark which keys fillBackMulti treats as amounts.
        selectFieldList.addAll(moneySet);

        // The select list comes from a HashSet, so the field order in the query string is not
        // fixed.
        String selectors = Joiner.on(",").join(selectFieldList);

        // The configured setting is parsed with Integer.parseInt in the query call below, so a
        // non-numeric value throws NumberFormatException there.
        String valueByNumber = DMConfigServiceHelper.getValueByNumber(ConfigsettingEnum.FIDM05.getNumber());
        // The returned list is the same object as qFilterList, mutated in place; only its
        // null-ness is used, as the no-permission signal.
        List<QFilter> qFilters = addPermFilter(qFilterList);
        //如果无数据
        if (Objects.isNull(qFilters))
            return null;


        DynamicObjectCollection voucherDys = QueryServiceHelper.query(fromId, selectors, qFilterList.toArray(new QFilter[0]), "", Integer.parseInt(valueByNumber));
        if (CollectionUtils.isEmpty(voucherDys))
            return null;

        // Any dataset type other than single-valued takes the multi-row path.
        if (DataSetTypeEnum.SINGLE_VALUED.getType().equals(dto.getType()))
            return fillBackSingle(voucherDys);
        else
            return fillBackMulti(selectFieldList, dimNumberId, moneySet, voucherDys);
    }

    /**
     * Adds the user's data-permission filter for the voucher form when one exists, then restricts
     * "org" to the permitted organisations unless the user has all-organisation rights; returns
     * null when that permitted list is empty so the caller can skip the query.
     */
    private List<QFilter> addPermFilter(List<QFilter> qFilterList) {
        String appId = BizAppServiceHelp.getAppIdByFormNum(fromId);
        QFilter permFilter = PermissionServiceHelper.getDataPermWithOrg(RequestContext.get().getCurrUserId(), appId, fromId);
        if (Objects.nonNull(permFilter)) {
            qFilterList.add(permFilter);
        }

        // Uses the current user from the request context, the same as the data-permission call
        // above.
        HasPermOrgResult allPermOrgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "gl", "gl_voucher", "47150e89000000ac");

        if (!allPermOrgs.hasAllOrgPerm()) {
            List<Long> hasPermOrgs = allPermOrgs.getHasPermOrgs();
            if (CollectionUtils.isEmpty(hasPermOrgs))
                return null;

            qFilterList.add(new QFilter("org", "in", hasPermOrgs));
        }
        return qFilterList;
    }

    /**
     * Adds up the value field of every row; nulls are skipped, and a value whose text is not a
     * valid number is logged and skipped instead of aborting the sum.
     */
    private BigDecimal fillBackSingle(DynamicObjectCollection voucherDys) {
        BigDecimal result = BigDecimal.ZERO;

        for (DynamicObject voucherDy : voucherDys) {
            Object o = voucherDy.get(dto.getValue());
            if (Objects.nonNull(o)) {
                try {
                    // Going through toString accepts any numeric type the row holds, e.g. 12.50
                    // and 3 add up to 15.50.
                    result = result.add(new BigDecimal(o.toString()));
                } catch (Exception e) {
                    log.error("gl result to bigDecimal error :" + o);
                }
            }
        }


        return result;
    }

    /**
     * Builds one LinkedHashMap per row: non-amount fields first, then assist-dimension number and
     * name pairs, then the raw amounts, so amounts always come last in each map.
     */
    private List<LinkedHashMap<String, Object>> fillBackMulti(Set<String> selectFieldList, Set<String> dimFormId, Set<String> moneySet, DynamicObjectCollection voucherDys) {
        boolean hasDim = CollectionUtils.isNotEmpty(dimFormId);
        // When no assist dimension is selected this set is empty and getDimResMap returns an empty
        // map at once.
        Set<Long> assgrpId = buildAssGrpId(hasDim, voucherDys);

        Map<Long, Map<String, Pair<String, String>>> dimRelationMap = getDimResMap(assgrpId, dimFormId);

        List<LinkedHashMap<String, Object>> result = Lists.newArrayListWithExpectedSize(voucherDys.size());
        for (DynamicObject dy : voucherDys) {
            LinkedHashMap<String, Object> returnMap = Maps.newLinkedHashMapWithExpectedSize(16);
            for (String key : selectFieldList) {
                // Amounts are skipped here and added after the dimension keys so they end up last
                // in the map.
                if (moneySet.contains(key)) continue;
                // Outside preview each value is written as text twice joined by ";", e.g. 1001
                // becomes "1001;1001"; in preview the raw object is kept.
                returnMap.put(key,
                        fromPreview ? dy.get(key) : dy.get(key) + ";" + dy.get(key));
            }

            if (hasDim) {
                String prefix = "entries.assgrp" + ".";
                for (String s : dimFormId) {
                    // Every selected dimension gets null number and name keys first, so each row
                    // has the same keys even when its assist group has no value for that
                    // dimension.
                    returnMap.put(prefix + s + ".number", null);
                    returnMap.put(prefix + s + ".name", null);
                }
                // A row whose assist group is missing from the resolved map keeps the null
                // placeholders.
                Long assgrp = dy.getLong("entries.assgrp");
                Map<String, Pair<String, String>> stringPairMap = dimRelationMap.get(assgrp);
                if (Objects.nonNull(stringPairMap)) {
                    for (Map.Entry<String, Pair<String, String>> pairEntry : stringPairMap.entrySet()) {
                        // Only dimensions the dataset selected are copied; a null pair means the
                        // referenced record was not found, so the placeholders stay null.
                        if (Objects.nonNull(pairEntry.getValue()) && dimFormId.contains(pairEntry.getKey())) {
                            // The same preview versus doubled-text rule as ordinary fields applies
                            // to dimension number (p1) and name (p2).
                            returnMap.put(prefix + pairEntry.getKey() + ".number", fromPreview ? pairEntry.getValue().p1 : pairEntry.getValue().p1 + ";" + pairEntry.getValue().p1);
                            returnMap.put(prefix + pairEntry.getKey() + ".name", fromPreview ? pairEntry.getValue().p2 : pairEntry.getValue().p2 + ";" + pairEntry.getValue().p2);
                        }
                    }
                }
            }

            // Amounts are written raw in both modes, unlike the other fields.
            for (String key : moneySet) {
                returnMap.put(key, dy.get(key));
            }

            result.add(returnMap);
        }

        return result;
    }

    /**
     * Collects the distinct assist-group ids of all rows; an empty set when no dimension column is
     * selected avoids reading the field.
     */
    private Set<Long> buildAssGrpId(boolean hasDim, DynamicObjectCollection voucherDys) {
        if (!hasDim)
            return Collections.emptySet();

        Set<Long> assgrpIds = Sets.newHashSetWithExpectedSize(voucherDys.size());
        for (DynamicObject dy : voucherDys) {
            assgrpIds.add(dy.getLong("entries.assgrp"));
        }

        return assgrpIds;
    }


    /**
     * Sorts each column into one of three cases by its source: an assist dimension (collected by
     * number, with the assist-group field selected), a field under another non-root source
     * (selected as "source.number" and filtered as a string), or a root-level field (filtered with
     * the type from the voucher column metadata). Afterwards every mandatory voucher field must
     * have received a filter, otherwise a localized exception names the first missing one.
     */
    private void buildFilterAndSelectByColumn(List<DatasetPropertyVo> columns, List<QFilter> qFilterList, Set<String> selectFieldList, Set<String> dimFormId) {
        // Maps each known voucher column number to its declared type, used only for root-level
        // filters.
        Map<String, Object> typeMap = Maps.newLinkedHashMapWithExpectedSize(GlColumnsUtil.getVoucherColumns().size());
        for (GlColumnVo vo : GlColumnsUtil.getVoucherColumns()) {
            typeMap.put(vo.getNumber(), vo.getType());
        }

        Set<String> hasFilterNumber = Sets.newHashSetWithExpectedSize(16);

        for (DatasetPropertyVo column : columns) {
            String number = column.getNumber();
            String source = column.getSource();
            // Dimension columns add no filter, so they never count toward the mandatory-filter
            // check.
            if ("entries.assgrp".equals(source)) {
                dimFormId.add(number);
                selectFieldList.add("entries.assgrp");
            } else if (StringUtils.isNotEmpty(source) && !"root".equalsIgnoreCase(source)) {
                number = source + "." + number;
                selectFieldList.add(number);
                if (CollectionUtils.isNotEmpty(column.getFilters())) {
                    hasFilterNumber.add(source);
                    qFilterList.add(column.getFilter(number, FieldTypeEnum.STRING.getNumber()));
                }
            } else {
                // A root column unknown to the voucher metadata falls back to the LONG field type.
                String fieldTypeEnum = getFieldTypeEnum(number, typeMap);
                selectFieldList.add(number);
                if (CollectionUtils.isNotEmpty(column.getFilters())) {
                    hasFilterNumber.add(number);
                    qFilterList.add(column.getFilter(number, fieldTypeEnum));
                }
            }
        }



        // Runs after all columns are seen, so a mandatory filter may come from any column in any
        // order.
        for (String number : GlColumnsUtil.voucherMustInputSet) {
            if (!hasFilterNumber.contains(number)) {
                String name = GlColumnsUtil.getName(number, DatasetGlEnum.VOUCHER.getType());
                throw new KDBizException(
                        String.format(ResManager.loadKDString("“%1$s”过滤条件为查询必要条件，请检查。", "FIDM-W-773538", "epm-far-business", name)));
            }
        }
    }

    /**
     * Returns the LONG type number for unknown columns, else the field type matching the metadata
     * type via FieldTypeEnum.getEnumByClass.
     */
    private  String getFieldTypeEnum(String number, Map<String, Object> typeMap) {
        if (!typeMap.containsKey(number))
            return FieldTypeEnum.LONG.getNumber();
        return FieldTypeEnum.getEnumByClass(typeMap.get(number)).getNumber();
    }

}
