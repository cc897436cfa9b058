/*
 * Describes the ledger balance and voucher fields that can be offered as columns, building
 * GlColumnVo trees from entity metadata and gl_assist flex-property records. getBalanceColumns and
 * getVoucherColumns both run getGlColumnVos. That method first loads the assistant dimension
 * columns through getAssgrp, then walks a fixed field list for the chosen entity. It turns each
 * field found in the metadata into a column with buildGlColumnVo and attaches child columns:
 * number/name pairs from buildChildList for basedata fields, or the dimension list under assgrp.
 * Fields missing from the metadata are dropped without error, and the order of the static lists
 * fixes the column order.
 */
package kd.epm.far.business.gl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.DatasetGlEnum;
import kd.epm.far.business.gl.dto.GlColumnVo;
import kd.epm.far.common.common.util.LongUtil;
import kd.epm.far.common.common.util.QFBuilder;

public class GlColumnsUtil {
    /**
     * Balance fields in output order; any name absent from the gl_balance metadata is skipped.
     */
    private static final List<String> balanceNumberSet = Lists.newArrayList(
            "org", "booktype", "period", "accounttable", "account", "currency", "assgrp",
            "beginfor", "debitfor", "creditfor", "endfor",
            "beginlocal", "debitlocal", "creditlocal","endlocal",
            "yeardebitfor","yeardebitlocal","yearcreditfor","yearcreditlocal",
            "beginqty", "debitqty", "creditqty", "endqty",
            "yeardebitqty", "yearcreditqty"
    );
    /**
     * Balance columns whose number is in this set get mustInput true, and every other balance
     * column gets false.
     */
    private static final Set<String> balanceMustInputSet =Sets.newHashSet("org", "booktype", "period", "accounttable");
    /**
     * Public; balance columns whose number is in this set are filterable, and every other balance
     * column is not.
     */
    public static final Set<String> balanceFilterSet =Sets.newHashSet("org", "booktype", "period", "accounttable","account","currency");


    /**
     * Voucher header fields, looked up in gl_voucher metadata by this name and kept as the column
     * number unchanged.
     */
    private static final List<String> voucherNumberSet = Lists.newArrayList(
            "billno", "billstatus", "creator", "modifier", "auditor", "auditdate", "modifytime","createtime",
            "org", "vouchertype", "period", "bizdate", "bookeddate",
            "booktype", "book", "sourcetype", "poster", "cashier",
            "sourcesys", "ispost", "posttime", "submitter",
            "debitlocamount", "creditlocamount"
    );
    /**
     * Voucher header columns in this set are marked mustInput. Entry columns never set mustInput,
     * so it stays false on them.
     */
    public static final Set<String> voucherMustInputSet =Sets.newHashSet("org", "booktype", "period");

    //需要查询的是分录下的数据
    private static final List<String> voucherEntryNumberSet=Lists.newArrayList("account",
            "localrate", "edescription", "currency", "measureunit","quantity",
            "assgrp","debitori", "debitlocal", "creditlocal","creditori",
            "cgs_textfield"
            );

    /**
     * Maps each gl_assist flex property of value type 1 or 2 from its number to its flexfield.
     * Collectors.toMap throws IllegalStateException if two rows share the same number.
     */
    public static Map<String,String> getDimSet(){
        QFBuilder builder=new QFBuilder("flexid.formid","=","gl_assist");
        builder.and(new QFilter("valuetype", "in", Lists.newArrayList("1","2")));
        DynamicObjectCollection formIdDyns= QueryServiceHelper.query("bos_flex_property",
                "number,flexfield",
                builder.toArray());
        return formIdDyns.stream().collect(Collectors.toMap(t->t.getString("number"),t->t.getString("flexfield")));
    }

    /**
     * Any type other than the balance type falls back to the voucher entity, and the enum's type
     * string is used directly as the entity id. The number must be a field of that entity;
     * otherwise the lookup yields null and getDisplayName fails with a NullPointerException.
     */
    public static String getName(String number,String type){
        String formId= DatasetGlEnum.BALANCE.getType().equals(type)?DatasetGlEnum.BALANCE.getType():DatasetGlEnum.VOUCHER.getType();
        MainEntityType glBalance= EntityMetadataCache.getDataEntityType(formId);
        Map<String, IDataEntityProperty> allFields= glBalance.getAllFields();
        IDataEntityProperty property=allFields.get(number);
        return property.getDisplayName().getLocaleValue();
    }


    //查询维度值
    private static List<GlColumnVo > getAssgrp(){

        // Builds one dimension column per matching flex property, using its number as the column
        // number and its valuesource as fromId. Returns an empty list when no property matches.
        QFBuilder builder=new QFBuilder("flexid.formid","=","gl_assist");
        //辅助核算维度，取值类型是基础资料或批量录入
        builder.and(new QFilter("valuetype", "in", Lists.newArrayList("1","2")));

        DynamicObjectCollection formIdDyns= QueryServiceHelper.query("bos_flex_property",
                "number,valuesource,assistanttype,name,valuetype",
                builder.toArray());
        if (CollectionUtils.isEmpty(formIdDyns)) {
            return Collections.emptyList();
        }
        List<GlColumnVo> dimColumns= Lists.newArrayListWithExpectedSize(formIdDyns.size());
        for (DynamicObject dy : formIdDyns) {
            String fromId = dy.getString("valuesource");
            String flexfield = dy.getString("number");
            String name;
            // The name is read as an ILocaleString when it is one, and as plain text otherwise.
            if(dy.get("name") instanceof ILocaleString){
                name=dy.getLocaleString("name").getLocaleValue();
            }else{
                name=dy.getString("name");
            }
            // Properties without a value source are skipped, because every dimension column is
            // marked basedata and takes its fromId from this value.
            if (StringUtils.isEmpty(fromId)) {
                continue;
            }
            GlColumnVo glColumnVo = new GlColumnVo();
            glColumnVo.setNumber(flexfield);
            glColumnVo.setName(name);
            glColumnVo.setDim(true);
            glColumnVo.setFromId(fromId);
            glColumnVo.setBasicData(true);
            glColumnVo.setMultiple(true);
            //维度类型，批量录入将组传递下去
            if ("2".equals(dy.getString("valuetype"))) {
                String assistanttypeStr = dy.getString("assistanttype");

                // For value type 2 the assistanttype must parse as a long to serve as groupId. If
                // it does not, the whole property is dropped rather than added without a group.
                if (!LongUtil.isvalidLong(assistanttypeStr)) {
                    continue;
                }
                glColumnVo.setAssistantdata(true);
                glColumnVo.setGroupId(LongUtil.toLong(assistanttypeStr));
            }
            dimColumns.add(glColumnVo);
        }
        return dimColumns;
    }


    public static List<GlColumnVo> getBalanceColumns() {
        return getGlColumnVos(true);
    }

    public static List<GlColumnVo> getVoucherColumns() {
        return getGlColumnVos(false);
    }



    /**
     * getAssgrp runs on every call, so each result owns a fresh dimension list, and the canFilter
     * flags set on it below do not carry over between calls.
     */
    private static List<GlColumnVo> getGlColumnVos(boolean isBalance) {
        List<GlColumnVo> dimColumns=getAssgrp();
        // 16 is only the initial capacity; the list grows as needed.
        List<GlColumnVo> glColumnVos = Lists.newArrayListWithExpectedSize(16);
        if(isBalance){
            MainEntityType glBalance = EntityMetadataCache.getDataEntityType("gl_balance");
            Map<String, IDataEntityProperty> allFields = glBalance.getAllFields();
            for (String field : balanceNumberSet) {
                GlColumnVo glColumnVo = buildGlColumnVo(allFields, field, field);
                if (Objects.isNull(glColumnVo)) {
                    continue;
                }
                String number = glColumnVo.getNumber();
                if (glColumnVo.isBasicData()) {
                    // org, account and period get filterable children and multiple selection.
                    // Other basedata balance fields get non-filterable children and keep multiple
                    // false.
                    if ("org".equals(number) || "account".equals(number) || "period".equals(number) ) {
                        glColumnVo.setChildColumn(buildChildList(true));
                        glColumnVo.setMultiple( true);
                    } else {
                        glColumnVo.setChildColumn(buildChildList(false));
                    }
                }
                // assgrp's children become the dimension columns, all made filterable, replacing
                // any number/name pair set above. assgrp itself is not in balanceFilterSet, so
                // only its children can be filtered.
                if(field.equals("assgrp")){
                    dimColumns.forEach(vo-> vo.setCanFilter(true));
                    glColumnVo.setChildColumn(dimColumns);
                }
                glColumnVo.setMustInput(balanceMustInputSet.contains(number));
                glColumnVo.setCanFilter(balanceFilterSet.contains(number));
                glColumnVos.add(glColumnVo);
            }
        }else{
            MainEntityType glVoucher = EntityMetadataCache.getDataEntityType("gl_voucher");
            Map<String, IDataEntityProperty> allFields = glVoucher.getAllFields();
            for (String field : voucherNumberSet) {
                GlColumnVo glColumnVo = buildGlColumnVo(allFields, field, field);
                if (Objects.isNull(glColumnVo)) {
                    continue;
                }
                // Every basedata header field gets filterable number/name children, and all of
                // them except booktype allow multiple selection.
                if (glColumnVo.isBasicData()) {
                    glColumnVo.setChildColumn(buildChildList(true) );
                    glColumnVo.setMultiple(!"booktype".equals(field));
                }
                String number = glColumnVo.getNumber();
                glColumnVo.setMustInput( voucherMustInputSet.contains(number));
                // Every voucher header column is filterable, whatever its type.
                glColumnVo.setCanFilter(true);
                glColumnVos.add(glColumnVo);
            }
            for (String field : voucherEntryNumberSet) {
                // Entry fields are looked up by their plain name but numbered with an entries.
                // prefix; for example, account becomes the column entries.account.
                GlColumnVo glColumnVo = buildGlColumnVo(allFields, field, "entries."+field);
                if (Objects.isNull(glColumnVo)) {
                    continue;
                }
                // Unlike the balance case, dimension columns under the entry assgrp are not
                // filterable. Entry columns themselves leave canFilter, mustInput and multiple
                // false.
                if(field.equals("assgrp")){
                    dimColumns.forEach(vo-> vo.setCanFilter(false));
                    glColumnVo.setChildColumn(dimColumns);
                }
                // account and currency get non-filterable number/name children regardless of their
                // property type.
                if(field.equals("account") || field.equals("currency")){
                    glColumnVo.setChildColumn(buildChildList(false));
                }
                glColumnVos.add(glColumnVo);
            }
        }
        return glColumnVos;
    }

    /**
     * Returns a new two-element list, number first and then name, with both children sharing the
     * given canFilter flag. The labels come from localised resource strings.
     */
    private static List<GlColumnVo> buildChildList(boolean canFilter) {
        List<GlColumnVo > childrenColumn=Lists.newArrayListWithExpectedSize(2);
        GlColumnVo numberVo=new GlColumnVo();
        numberVo.setNumber("number");
        numberVo.setName(ResManager.loadKDString("编码", "DisclosureTemplateHelper_10",
                "epm-far-business", new Object[0]));
        numberVo.setCanFilter(canFilter);
        childrenColumn.add(numberVo);
        GlColumnVo nameVo=new GlColumnVo();
        nameVo.setNumber("name");
        nameVo.setName(ResManager.loadKDString("名称", "DisclosureTemplateHelper_11",
                "epm-far-business", new Object[0]));
        nameVo.setCanFilter(canFilter);
        childrenColumn.add(nameVo);
        return childrenColumn;
    }


    /**
     * Returns null when field is absent from allFields, which both callers treat as a skip. field
     * names the metadata property and number names the column, so the two differ only for voucher
     * entries.
     */
    private static GlColumnVo buildGlColumnVo(Map<String, IDataEntityProperty> allFields, String field,String number) {
        IDataEntityProperty property=allFields.get(field);
        if(Objects.isNull(property)){
            return null;
        }
        GlColumnVo vo = new GlColumnVo();
        vo.setNumber(number);
        vo.setName(property.getDisplayName().getLocaleValue());
        if(property instanceof ComboProp){
            vo.setEnum(true);
            List<ValueMapItem> comboItems= ((ComboProp) property).getComboItems();
            // Maps each combo value to its localised label. If two items share a value, the later
            // item's label wins.
            Map<String,String> valueMap= Maps.newHashMapWithExpectedSize(comboItems.size());
            for (ValueMapItem comboItem : comboItems) {
                valueMap.put(comboItem.getValue(),
                        comboItem.getName().getLocaleValue());
            }
            vo.setValueMap(valueMap);
        }
        // Basedata columns carry the referenced entity id as fromId and leave type null, while
        // every other column carries the metadata property type instead.
        if(property instanceof BasedataProp){
            vo.setBasicData(true);
            vo.setFromId(((BasedataProp) property).getBaseEntityId());
        }else{
            vo.setType(property.getPropertyType());
        }
        // This check is independent of the two above, so an amount field is flagged as money in
        // addition to its type.
        if(property instanceof AmountProp){
            vo.setMoney(true);
        }
        return vo;
    }


}
