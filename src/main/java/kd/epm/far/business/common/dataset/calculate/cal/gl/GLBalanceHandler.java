/*
 * Runs a general-ledger balance query for a dataset and returns either one summed amount or a list
 * of row maps. The `baseData` map is shared state that builds up step by step: `buildByColumn`
 * adds selectors and filters to each entry, `checkParam` queries and validates the members, and
 * `buildParams` reads them to make one `BalanceQueryParam` per organization and period.
 * `getResult` must run these steps in that order. The fill methods then call
 * `GLServiceHelper.getBalance` for each parameter and enforce a configured row limit. In the
 * multi-valued case they turn raw ids into base-data attributes and dimension number/name columns.
 */
package kd.epm.far.business.common.dataset.calculate.cal.gl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.config.DMConfigServiceHelper;
import kd.epm.far.business.common.dataset.calculate.dto.GlBaseDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetFilterVo;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.common.enums.ConfigsettingEnum;
import kd.epm.far.business.common.enums.DatasetGlEnum;
import kd.epm.far.business.far.enums.DataSetTypeEnum;
import kd.epm.far.business.gl.GLServiceHelper;
import kd.epm.far.business.gl.GlColumnsUtil;
import kd.epm.far.business.gl.dto.BalanceQueryParam;
import kd.epm.far.common.common.Pair;
import kd.epm.far.common.common.Tuple;
import kd.epm.far.common.common.enums.FieldTypeEnum;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.LongUtil;

public class GLBalanceHandler implements IGLHandler {

    /**
     * Used only to log amounts that cannot be parsed as `BigDecimal` while summing single-valued
     * results.
     */
    WatchLogger log = BcmLogFactory.getWatchLogInstance(GLBalanceHandler.class);

    private DatasetDto dto ;
    /**
     * When false, every looked-up display value is written twice, joined by a semicolon, for
     * example "Cash;Cash". Raw values are copied unchanged.
     */
    private boolean fromPreview ;
    /**
     * 数据结果集对象
     */
    private DatasetDataVo datasetDataVo ;

    /**
     * Maps each base-data key to its form id and a single-member flag. For entries flagged true
     * (booktype, accounttable, currency), `checkInput` rejects any loaded member count other than
     * one. Each handler owns its own map, so selectors, filters and loaded rows collected during
     * one call stay with this instance.
     */
    private Map<String,GlBaseDataVo> baseData = new HashMap<String,GlBaseDataVo>(){
        {
            put("org",new GlBaseDataVo("bos_org",false));
            put("booktype",new GlBaseDataVo("bd_accountbookstype",true));
            put("accounttable",new GlBaseDataVo("bd_accounttable",true));
            put("period",new GlBaseDataVo("bd_period",false));
            put("account",new GlBaseDataVo("bd_accountview",false));
            put("currency",new GlBaseDataVo("bd_currency",true));
        }
    };

    public GLBalanceHandler(DatasetDto dto, DatasetDataVo datasetDataVo,boolean fromPreview){
        this.dto = dto;
        this.datasetDataVo = datasetDataVo ;
        this.fromPreview = fromPreview ;
    }


    /**
     * Returns null when no query parameters are built or no balance rows come back. Otherwise it
     * returns a `BigDecimal` for single-valued datasets, or a list of row maps.
     */
    @Override
    public Object getResult() {
        /**
         * 构建查询条件
         */
        List<DatasetPropertyVo> columns = datasetDataVo.getColumns();
        // 值字段
        List<String> moneyList = Arrays.asList(dto.getValue().split(","));
        // 返回值的字段
        Map<String,Tuple<String,Boolean,String>> columnMap = Maps.newHashMapWithExpectedSize(16);
        // 维度的基础资料id过滤 {number:ids}
        Map<String,Set<Long>> asstTypeValues = Maps.newHashMapWithExpectedSize(16);
        // 维度编码
        Set<String> assgrpNumber = Sets.newHashSetWithExpectedSize(16);
        // 结果集的列
        buildByColumn(columns, columnMap,asstTypeValues,assgrpNumber);

        // 参数校验
        checkParam();
        // 构造查询参数
        Set<Long> accountIdSet = Sets.newHashSetWithExpectedSize(16);
        // `accountIdSet` and `assgrpId` start empty and are filled from the balance rows in
        // `fillBackMulti`. They are used afterwards to load account attributes and dimension
        // values.
        Set<Long> assgrpId = Sets.newHashSetWithExpectedSize(16);

        // Must come after `checkParam`, because it reads the members that `checkParam` loaded,
        // taking the first row for book type and account table.
        List<BalanceQueryParam> params = buildParams(asstTypeValues,moneyList);

        // 如果传入的科目为空，则直接返回
        if (CollectionUtils.isEmpty(params)){
            // Org and period are validated as non-empty, so this happens only through the account
            // rules in `buildParams`. Either the account filter matched no accounts, or every
            // organization/period was skipped because no account carried the filtered dimensions.
            return null ;
        }

        List<Map<String,Object>> balanceResult = Lists.newArrayListWithExpectedSize(16);


        String valueByNumber = DMConfigServiceHelper.getValueByNumber(ConfigsettingEnum.FIDM05.getNumber());
        // `parseInt` throws if the configured value is not an integer. `currentSize` is passed by
        // value, so each fill method counts its own rows starting from zero.
        int maxSize = Integer.parseInt(valueByNumber);
        int currentSize = 0 ;

        // 如果是单一值，则取汇总数据计算后合并
        if (DataSetTypeEnum.SINGLE_VALUED.getType().equals(dto.getType())){
            // For this type, `dto.getValue()` as a whole is used as the single amount key of each
            // balance row.
            return fillBackSingle(params,maxSize,currentSize);
        }


        return fillBackMulti( assgrpNumber,moneyList,columnMap,accountIdSet,assgrpId,params,balanceResult,maxSize,currentSize);

    }

    /**
     * Checks the row count after each query against the cumulative total. For example, with
     * `maxSize` 1000 and queries returning 600 and then 500 rows, the second query brings the
     * total to 1100 and the method throws before processing it.
     */
    private List<LinkedHashMap<String,Object>> fillBackMulti(Set<String> dimSet, List<String> moneyList, Map<String, Tuple<String, Boolean, String>> columnMap, Set<Long> accountIdSet, Set<Long> assgrpId, List<BalanceQueryParam> params, List<Map<String, Object>> balanceResult, int maxSize, int currentSize) {
        Set<Long> currencyIds = Sets.newHashSetWithExpectedSize(16);
        for (BalanceQueryParam param : params) {
            List<Map<String, Object>> balance = GLServiceHelper.getBalance(param);
            if (CollectionUtils.isNotEmpty(balance)) {
                currentSize += balance.size();
                if (currentSize > maxSize) {
                    throw new KDBizException(String.format(ResManager.loadKDString("查询数据量超过“%1$d”条，请缩小查询范围。",
                            "FIDM-E-774856", "epm-far-business", new Object[0]), maxSize));
                }
                for (Map<String, Object> map : balance) {
                    buildIdSet("account", accountIdSet, map);
                    buildIdSet("assgrp", assgrpId, map);
                    // Each row is stamped with the org, book type, period and account table ids of
                    // its query. This lets `buildResult` resolve these columns through `baseData`
                    // like any other id.
                    map.put("org", param.getOrgId());
                    map.put("booktype", param.getBookTypeId());
                    map.put("period", param.getPeriodId());
                    map.put("accounttable", param.getAccountTableId());
                    // Every balance row is expected to carry a currency value. The collected ids
                    // later replace the currency members used for display.
                    currencyIds.add(LongUtil.toLong(map.get("currency").toString()));
                    balanceResult.add(map);
                }
            }
        }

        // Returning null here, before any attribute or dimension loading, skips all further
        // queries when the ledger has no matching balances.
        if (CollectionUtils.isEmpty(balanceResult)) {
            return null;
        }

        // 填充币别
        buildCurrency(currencyIds,columnMap);
        // 填充值字段
        addMoneyListToColumn(columnMap,moneyList);
        // 填充维度，借主表维度查询
        Map<Long, Map<String, Pair<String, String>>> dimRelationMap = getDimResMap(assgrpId,dimSet);
        // 填充结果对象
        List<LinkedHashMap<String,Object>> result = Lists.newArrayListWithExpectedSize(balanceResult.size());
        buildResult(columnMap, balanceResult, dimRelationMap, result,dimSet,accountIdSet);
        return result;
    }

    /**
     * Tuples are (source key, whether to look up base data, property to read). The currency query
     * runs only when some column reads from currency base data. It overwrites the currency members
     * loaded for filtering with those actually found in the results.
     */
    private void buildCurrency(Set<Long> currencyIds, Map<String, Tuple<String, Boolean, String>> columnMap) {
        if (columnMap.values().stream().noneMatch(t -> Objects.nonNull(t) && "currency".equals(t.p1))){
            return ;
        }
        GlBaseDataVo currency = baseData.get("currency");
        DynamicObjectCollection dys = QueryServiceHelper.query(currency.getFormId(), "id,number,name", new QFilter[]{new QFilter("id", "in", currencyIds)});
        currency.setDys(dys);
    }

    /**
     * 单一值，则取汇总数据计算后合并
     * @param params 查询参数
     * @param maxSize 最大数量
     * @param currentSize 当前数量
     * @return 汇总金额
     */
    private BigDecimal fillBackSingle(List<BalanceQueryParam> params, int maxSize, int currentSize) {
        // Adds up the named amount over all rows of all queries. A null value is skipped, and a
        // value that cannot be parsed is logged and left out of the sum instead of aborting.
        BigDecimal result = BigDecimal.ZERO ;
        for (BalanceQueryParam param : params) {
            List<Map<String, Object>> balance = GLServiceHelper.getBalance(param);
            if (CollectionUtils.isNotEmpty(balance)) {
                currentSize += balance.size();
                if (currentSize > maxSize) {
                    throw new KDBizException(String.format(ResManager.loadKDString("查询数据量超过“%1$d”条，请缩小查询范围。",
                            "FIDM-E-774856", "epm-far-business", new Object[0]), maxSize));
                }
                // 有结果的，才处理
                for (Map<String, Object> map : balance) {
                    Object o = map.get(dto.getValue());
                    if (Objects.nonNull(o)){
                        try {
                            result = result.add(new BigDecimal(o.toString()));
                        } catch (Exception e){
                            log.error("gl result to bigDecimal error :" + o);
                        }
                    }
                }
            }
        }
        return result ;
    }

    private void buildResult(Map<String, Tuple<String, Boolean, String>> columnMap, List<Map<String, Object>> balanceResult, Map<Long, Map<String, Pair<String, String>>> dimRelationMap, List<LinkedHashMap<String,Object>> result,Set<String> dimKey,Set<Long> accountIdSet) {
        // 需要科目属性且科目未加载时，按余额中的科目id加载
        if (columnMap.values().stream().anyMatch(tuple -> tuple != null && "account".equals(tuple.p1) && !"id".equals(tuple.p3))
                && CollectionUtils.isEmpty(baseData.get("account").getDys())){
            DynamicObjectCollection dys = QueryServiceHelper.query("bd_accountview","id,name,number",
                    new QFilter[]{new QFilter("id", "in", accountIdSet)});
            baseData.get("account").setDys(dys);
        }
        for (Map<String, Object> map : balanceResult) {
            LinkedHashMap<String, Object> returnMap = Maps.newLinkedHashMapWithExpectedSize(columnMap.size());
            for (Map.Entry<String, Tuple<String, Boolean, String>> entry : columnMap.entrySet()) {
                // Null tuples mark dimension columns added in `buildByColumn`. They are filled
                // from `dimRelationMap` further down, not from the row.
                if (Objects.isNull(entry.getValue())){
                    continue ;
                }
                Object o = map.get(entry.getValue().p1);
                // Amount columns added by `addMoneyListToColumn` take this branch and copy the raw
                // value.
                if (!entry.getValue().p2){
                    returnMap.put(entry.getKey(),o);
                    continue;
                }

                // The id held in the row (for example the org id stamped in `fillBackMulti`) is
                // used to find the loaded base-data object for that source.
                DynamicObject dyn = (DynamicObject) baseData.get(entry.getValue().p1).getDynMap().get(LongUtil.toLong(o));
                if (Objects.isNull(dyn)){
                    // 找不到则直接放原值
                    returnMap.put(entry.getKey(),o);
                    continue;
                }

                String value ;
                // Multilingual properties such as a name are read in the current locale. Other
                // properties are read as plain strings.
                if (dyn.get(entry.getValue().p3) instanceof ILocaleString){
                    value = dyn.getLocaleString(entry.getValue().p3).getLocaleValue();
                } else {
                    value = dyn.getString(entry.getValue().p3);
                }
                returnMap.put(entry.getKey(), this.fromPreview ? value : (value +";" +value));
            }

            String prefix = "assgrp." ;

            // 先填充null
            for (String s : dimKey) {
                returnMap.put(prefix + s + ".number",null);
                returnMap.put(prefix + s + ".name",null);
            }
            // `dimRelationMap` is keyed by the row's dimension-combination id. Each entry maps a
            // dimension number to a pair of (number, name).
            Long assgrp = LongUtil.toLong(map.get("assgrp"));
            Map<String, Pair<String, String>> stringPairMap = dimRelationMap.get(assgrp);
            //不存在，则直接放结果集
            if (Objects.isNull(stringPairMap)){
                result.add(returnMap);
                continue;
            }

            for (Map.Entry<String, Pair<String, String>> pairEntry : stringPairMap.entrySet()) {
                // Dimensions linked to the combination but not requested as columns are ignored.
                if (columnMap.containsKey(pairEntry.getKey()) && Objects.nonNull(pairEntry.getValue())){
                    returnMap.put(prefix + pairEntry.getKey() + ".number", this.fromPreview ? pairEntry.getValue().p1 : (pairEntry.getValue().p1 + ";" + pairEntry.getValue().p1));
                    returnMap.put(prefix + pairEntry.getKey() + ".name",this.fromPreview ? pairEntry.getValue().p2 : (pairEntry.getValue().p2 + ";" + pairEntry.getValue().p2));
                }
            }
            result.add(returnMap);
        }
    }

    /**
     * Silently skips missing values and values `LongUtil` does not accept as a long, so bad ids
     * never enter the lookup sets.
     */
    private static void buildIdSet(String key, Set<Long> idSet, Map<String, Object> map) {
        Object value = map.get(key);

        if (Objects.nonNull(value) && LongUtil.isvalidLong(value)){
            idSet.add(LongUtil.toLong(value));
        }
    }

    /**
     * Amount fields use themselves as both key and source, with lookup off, so `buildResult`
     * copies the amounts as they are.
     */
    private void addMoneyListToColumn(Map<String, Tuple<String, Boolean, String>> columnMap, List<String> moneyList) {
        for (String money : moneyList) {
            // 值字段直接放内容
            columnMap.put(money,new Tuple<String,Boolean,String>(money,false,null));
        }
    }

    /**
     * 构建查询参数，对科目进行特殊处理
     * @param asstTypeValues 维度信息
     * @param moneyList 查询金额字段
     * @return 查询参数
     */
    private List<BalanceQueryParam> buildParams(Map<String, Set<Long>> asstTypeValues,List<String> moneyList) {
        // `get(0)` is safe here only because `checkInput` has already required exactly one book
        // type and one account table. `periodMap` is keyed by period id, and each period object
        // carries the end date that `getAcctId` needs.
        List<BalanceQueryParam> returnList = Lists.newArrayListWithExpectedSize(16);

        // 账簿类型只有一个
        long bookTypeId =  baseData.get("booktype").getDys().get(0).getLong("id");

        long accountTableId =  baseData.get("accounttable").getDys().get(0).getLong("id");
        Map<Long,DynamicObject> periodMap =
                baseData.get("period").getDys().stream().collect(Collectors.toMap(dy1 -> dy1.getLong("id"), Function.identity()));

        // 0 is passed as the currency id when no currency member was loaded.
        long currencyId = CollectionUtils.isNotEmpty(baseData.get("currency").getDys()) ? baseData.get("currency").getDys().get(0).getLong("id") : 0 ;
        // 如果科目带过滤条件，如果没有加载到具体的值，则直接返回空
        Set<String> accountNumbers = Sets.newHashSetWithExpectedSize(16);
        GlBaseDataVo account = baseData.get("account");
        // Both branches return an empty list when an account filter exists but matched nothing.
        // Without an account filter, `accountNumbers` stays empty and the query is not restricted
        // by account.
        if (CollectionUtils.isEmpty(account.getDys()) && CollectionUtils.isNotEmpty(account.getFilters())){
            return Collections.emptyList();
        } else if (CollectionUtils.isNotEmpty(account.getFilters())){
            if (CollectionUtils.isEmpty(account.getDys())){
                return Collections.emptyList() ;
            }
            accountNumbers = baseData.get("account").getDys().stream().map(t -> t.getString("number")).collect(Collectors.toSet());
        }

        // 科目对应的维度是否勾选了值，如果一有值，则科目在该期间对应的维度没有选中值，则剔除
        Set<String> needExistDim = Sets.newHashSetWithExpectedSize(16);
        // Only dimensions with at least one filtered id count as required. Dimension columns
        // without filters are present with an empty set.
        for (Map.Entry<String, Set<Long>> entry : asstTypeValues.entrySet()) {
            if (CollectionUtils.isNotEmpty(entry.getValue())){
                needExistDim.add(entry.getKey());
            }
        }
        // 组合参数
        for (DynamicObject dy : baseData.get("org").getDys()) {
            // Builds one parameter per organization/period pair. `checkParam` caps this at 14
            // pairs.
            for (Map.Entry<Long, DynamicObject> periodEntry : periodMap.entrySet()) {
                BalanceQueryParam param = new BalanceQueryParam();
                long orgId = dy.getLong("id");
                param.setOrgId(orgId);
                param.setPeriodId(periodEntry.getKey());
                param.setAccountTableId(accountTableId);
                param.setBookTypeId(bookTypeId);
                param.setCurrencyId(currencyId);
                for (String selector : moneyList) {
                    param.addSelector(selector);
                }

                if (CollectionUtils.isEmpty(accountNumbers)){
                    param.setSpecialAccount(false);
                } else {
                    param.setSpecialAccount(true);
                    // 特殊处理，多个账簿时，同样的编码可能对应不同的id
                    Map<Long,Map<String,String>> acctMap = getAcctId(orgId,accountTableId,periodEntry.getValue(),accountNumbers,needExistDim);

                    // 勾选科目下的维度有值，但是科目期间下没有维度，则该科目剔除
                    if (CollectionUtils.isNotEmpty(needExistDim) && acctMap.isEmpty()){
                        continue;
                    }

                    // Each account gets one single-entry map per filtered dimension id, or one
                    // null-valued entry for an unfiltered dimension. For example, with dimensions
                    // {X:f1, Y:f2}, where X is filtered to {5,6} and Y is unfiltered, the list is
                    // [{f1:5},{f1:6},{f2:null}].
                    for (Map.Entry<Long, Map<String, String>> entry : acctMap.entrySet()) {
                        List<Map<String,Long>> asstTypes = Lists.newArrayListWithExpectedSize(16);
                        for (Map.Entry<String, String> stringEntry : entry.getValue().entrySet()) {
                            Set<Long> longs = asstTypeValues.get(stringEntry.getKey());
                            if (CollectionUtils.isNotEmpty(longs)){
                                for (Long dimId : longs) {
                                    Map<String,Long> assMap = Maps.newHashMapWithExpectedSize(1);
                                    assMap.put(stringEntry.getValue(),dimId);
                                    asstTypes.add(assMap);
                                }
                            } else {
                                Map<String,Long> assMap = Maps.newHashMapWithExpectedSize(1);

                                assMap.put(stringEntry.getValue(),null);
                                asstTypes.add(assMap);
                            }
                        }
                        param.setAccountAssgrp(entry.getKey(),asstTypes);
                    }
                }

                returnList.add(param);
            }
        }

        return returnList ;
    }

    /**
     * Validates and loads members first, then limits the organization × period combinations. For
     * example, 3 organizations × 5 periods = 15 throws, while 2 × 7 = 14 passes.
     */
    private void checkParam() {
        paramCheck();

        int orgSize = baseData.get("org").getDys().size();
        int periodSize = baseData.get("period").getDys().size();
        if (orgSize*periodSize > 14){
            throw new KDBizException(ResManager.loadKDString("组织、期间组合条件超过14组，请缩小查询范围。","FIDM-E-323125", "epm-far-business", new Object[0])) ;
        }
    }

    /**
     * 根据列构建返回字段、维度过滤值及基础资料的查询字段和过滤条件
     */
    private void buildByColumn(List<DatasetPropertyVo> columns, Map<String, Tuple<String, Boolean,String>> columnList, Map<String, Set<Long>> asstTypeValues, Set<String> assgrpNumber) {

        // Maps dimension column numbers to keys that match a check item's value source. These keys
        // index `asstTypeValues` and are later compared in `getAcctId`.
        Map<String, String> numberMap = GlColumnsUtil.getDimSet();

        for (DatasetPropertyVo column : columns) {
            String number = column.getNumber();
            String source = column.getSource();
            // 组织、期间、账簿类型、核算体系、科目、币别、维度
            if ("assgrp".equals(source) && numberMap.containsKey(number)){
                assgrpNumber.add(number);
                columnList.put(number, null);
                if (CollectionUtils.isNotEmpty(column.getFilters())){
                    Set<Long> ids = getFilterIds(column);
                    asstTypeValues.put(numberMap.get(number), ids) ;
                } else {
                    asstTypeValues.put(numberMap.get(number), Collections.emptySet()) ;
                }
                continue;
            }
            // A column named exactly after a base-data key returns that member's id. Its filter
            // values are treated as ids.
            if (baseData.containsKey(number)){
                // 基础资料、组织、期间、账簿类型、核算体系，放id
                columnList.put(number, new Tuple<>(number,true,"id"));
                GlBaseDataVo glBaseDataVo = baseData.get(number);
                glBaseDataVo.addSelector("id");
                if (CollectionUtils.isNotEmpty(column.getFilters())){
                    Set<Long> ids = getFilterIds(column);
                    glBaseDataVo.addFilter(new QFilter("id", "in",ids));
                }
            } else if (baseData.containsKey(source)){
                // org.number
                columnList.put(source + "." + number, new Tuple<>(source,true,number));
                GlBaseDataVo glBaseDataVo = baseData.get(source);
                glBaseDataVo.addSelector(number);
                if (CollectionUtils.isNotEmpty(column.getFilters())){
                    glBaseDataVo.addFilter(column.getFilter(number, FieldTypeEnum.STRING.getNumber()));
                }
            }
        }
    }


    /**
     * An "=" condition contributes one id. Any other condition is read as a semicolon-separated
     * list, so "11;12" gives {11, 12}.
     */
    private static Set<Long> getFilterIds(DatasetPropertyVo column) {
        Set<Long> ids = Sets.newHashSetWithExpectedSize(16);
        for (DatasetFilterVo filter : column.getFilters()) {
            if (filter.getCondition().equals("=")){
                ids.add(LongUtil.toLong(filter.getValue()));
            } else {
                for (String idStr : filter.getValue().split(";")) {
                    ids.add(LongUtil.toLong(idStr));
                }
            }
        }
        return ids;
    }


    /**
     * 参数校验
     */
    private void paramCheck() {
        // Each entry always selects id. Account also selects number, which `buildParams` uses to
        // collect account numbers, and period also selects enddate, which `getAcctId` needs. Rows
        // are queried only for entries that have filters. Currency and account are optional; every
        // other entry must have loaded members.
        for (Map.Entry<String, GlBaseDataVo> entry : baseData.entrySet()) {
            GlBaseDataVo vo = entry.getValue();
            vo.addSelector("id");
            List<QFilter> filters = vo.getFilters();
            if (entry.getKey().equals("account")){
                vo.addSelector("number");
            }
            if (entry.getKey().equals("period")){
                vo.addSelector("enddate");
            }
            if (CollectionUtils.isNotEmpty(vo.getFilters())){
                DynamicObjectCollection dys = QueryServiceHelper.query(vo.getFormId(), vo.getSelectors(), filters.toArray(new QFilter[0]));
                vo.setDys(dys);
            }
            checkInput(entry.getKey(),vo,!(entry.getKey().equals("currency") || entry.getKey().equals("account")));
        }
    }


    /**
     * A required entry with no members throws. A single-member entry with more than one member
     * throws, whether required or optional. An optional entry with no members, or one that allows
     * several members, passes.
     */
    private void checkInput(String number,GlBaseDataVo vo,boolean mustInput){
        boolean single = vo.isSingle();
        if (mustInput) {
            // 必须录入
            if (CollectionUtils.isEmpty(vo.getDys())) {
                String name = GlColumnsUtil.getName(number, DatasetGlEnum.BALANCE.getType());
                throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”过滤条件为查询必要条件，请检查。",
                        "FIDM-W-773538", "epm-far-business", new Object[]{name})));
            } else {
                if (single && vo.getDys().size() != 1){
                    String name = GlColumnsUtil.getName(number, DatasetGlEnum.BALANCE.getType());
                    throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”过滤条件仅支持单一成员。",
                            "FIDM-W-225380", "epm-far-business", new Object[]{name})));
                }
            }
        } else {
            if (CollectionUtils.isEmpty(vo.getDys())) {
                return ;
            }
            if (!single){
                return ;
            }

            if (vo.getDys().size() != 1){
                String name = GlColumnsUtil.getName(number, DatasetGlEnum.BALANCE.getType());
                throw new KDBizException(String.format(ResManager.loadKDString("“%1$s”过滤条件仅支持单一成员。",
                        "FIDM-W-225380", "epm-far-business", new Object[]{name})));
            }
        }
    }



    /**
     * 查询期间内有效的科目及其核算维度
     * @param orgId 组织id
     * @param acctTableId 科目表id
     * @param period 期间
     * @param number 科目编码
     * @param needExistDim 科目必须包含的维度
     * @return {科目id:{维度来源:弹性域字段}}
     */
    private Map<Long, Map<String,String>> getAcctId(Long orgId, Long acctTableId, DynamicObject period, Set<String> number,Set<String> needExistDim) {
        // The account must be valid on the period's end date: its start date is on or before that
        // date and its end date on or after it. It must also be visible to the organization and
        // belong to the account table.
        Date enddate = period.getDate("enddate");

        QFilter forgId = BaseDataServiceHelper.getBaseDataFilter("bd_accountview", orgId);
        QFilter faccttableId = new QFilter("accounttable", "=", acctTableId);
        QFilter fdate = new QFilter("startdate", "<=", enddate)
                .and(new QFilter("enddate", ">=", enddate));

        QFilter facct = new QFilter("number", "in", number);

        // The query returns one row per check item of an account, so the same account id can
        // appear several times and is merged below.
        DynamicObjectCollection query = QueryServiceHelper.query("bd_accountview",
                "id,checkitementry.asstactitem.valuesource,checkitementry.asstactitem.flexfield",
                new QFilter[]{forgId,faccttableId,facct,fdate});
        if (CollectionUtils.isEmpty(query)){
            return Collections.emptyMap() ;
        } else {
            Map<Long,Map<String,String>>  dimMap = Maps.newHashMapWithExpectedSize(16);
            for (DynamicObject dyn : query) {
                long accountId = dyn.getLong("id");
                Map<String,String> entryMap = dimMap.containsKey(accountId) ? dimMap.get(accountId) : Maps.newHashMapWithExpectedSize(16);
                String string = dyn.getString("checkitementry.asstactitem.valuesource");
                // Rows without a value source are skipped. An account with no check items
                // therefore never appears in the result.
                if (StringUtils.isEmpty(string)){
                    continue;
                }
                entryMap.put(string,dyn.getString("checkitementry.asstactitem.flexfield"));
                dimMap.put(accountId,entryMap);
            }
            if (CollectionUtils.isEmpty(needExistDim)){
                return dimMap ;
            }
            Map<Long,Map<String,String>>  returnMap = Maps.newHashMapWithExpectedSize(16);
            for (Map.Entry<Long, Map<String, String>> entry : dimMap.entrySet()) {
                // Keeps only accounts whose dimensions include every filtered dimension. For
                // example, if X and Y are required, an account with only X is dropped.
                if (entry.getValue().keySet().containsAll(needExistDim)){
                    returnMap.put(entry.getKey(),entry.getValue());
                }
            }
            return returnMap ;
        }
    }

}
