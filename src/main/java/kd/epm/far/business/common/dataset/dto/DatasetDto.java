/*
 * Carries one dataset's settings as a serializable bean. These cover model, data-source, metadata,
 * voucher and template ids, the query expression with its measure values, grouping, ordering and
 * top-N limit, and the variable and dimension-view maps. Most members are plain accessors, but
 * some normalize data as it passes through: the group-by and order-by setters drop blank
 * comma-separated entries, and several getters return an empty string instead of null.
 * buildDetails reads those normalized getters, together with value() and the default-value label,
 * to render a localized one-line summary. The static helpers convert between default-value codes
 * and their localized labels.
 */
package kd.epm.far.business.common.dataset.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.epm.far.business.common.enums.DatasetStyleEnum;

public class DatasetDto implements Serializable {

    private static final long serialVersionUID = -6336548850185692921L;

    private Long discmodelId;

    private String type;

    private Long id;

    private String number;

    private Object name;

    private String nameStr;

    private String dataSrcType;

    private Long dataSrcId;

    private String dataSrcNumber;

    private Long extendsModelId;

    private String extendsModelNumber;

    private Long bizModelId;

    private String bizModelType;

    private String expression;

    private String value;

    private String defValue;

    private String groupBy;

    private String orderBy;

    private String asc;

    private Integer top;

    private String scope;

    private Long chapterId;

    private String dimNum;

    private Long componentId;

    private String memberNum;

    private String ebDataset;

    private String data;

    private String tempExpression;

    private String details;

    private Long permClassId;

    /**
     * New instances start with the GUIDE style type, so a dataset that never calls setStyle still
     * reports a style.
     */
    private String style = DatasetStyleEnum.GUIDE.getType();

    private String eventParams;

    private String metadataType;

    private Long metadataId;

    private String matedataNumber;
    private String voucherType;
    private String voucherNumber;
    private Long voucherId;
    private boolean hasSourceOrg = false;

    private Long templateId;

    private String area;

    private Set<String> varNums;

    private Map<String, String> varMap;

    private Map<String, Map<String, Object>> dimToViewMap;

    /**
     * isSave starts true while isCm and isEmr start false; their accessors follow bean naming as
     * isCm/setCm, isEmr/setEmr and isSave/setSave.
     */
    private boolean isCm = false;

    private boolean isEmr = false;

    private boolean isSave = true;

    private DatasetEntityVo manageVo;

    private String excludeDynaData;

    private String excludeNullData;

    private Long categoryId;
    private String plugin;

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public static long getSerialVersionUID(){
		return serialVersionUID;
	}

	public String getMetadataType() {
		return metadataType;
	}

	public void setMetadataType(String metadataType) {
		this.metadataType = metadataType;
	}

	public Long getMetadataId() {
		return metadataId;
	}

    public String getMatedataNumber() {
        return matedataNumber;
    }

    public void setMatedataNumber(String matedataNumber) {
        this.matedataNumber = matedataNumber;
    }

    public void setMetadataId(Long metadataId) {
		this.metadataId = metadataId;
	}

	public String getTempExpression() {
        return tempExpression;
    }

    public void setTempExpression(String tempExpression) {
        this.tempExpression = tempExpression;
    }

    /**
     * Maps a default-value label back to its code. Only the localized DatasetDto_2 label, compared
     * ignoring case, yields "1"; any other text, null included, yields "3".
     */
    public static String getDefValueByName(String name) {
        if (ResManager.loadKDString("不区分", "DatasetDto_2", "epm-far-business",
                        new Object[0])
                .equalsIgnoreCase(name)) {
            return "1";
        }
        return "3";
    }

    /**
     * Code "1" gives the DatasetDto_2 label and every other code, null included, gives the
     * DatasetDto_3 label. So a code such as "2" comes back as "3" after a trip through
     * getDefValueByName.
     */
    public static String getDefValueName(String defValue) {
        if ("1".equals(defValue)) {
            return ResManager.loadKDString("不区分", "DatasetDto_2", "epm-far-business",
                    new Object[0]);
        }
        return ResManager.loadKDString("合计值", "DatasetDto_3", "epm-far-business",
                new Object[0]);
    }

    /**
     * Builds the localized summary from the normalized getters, so null expression, group-by or
     * order-by fields show as empty text rather than "null".
     */
    public String buildDetails(String type) {
        // Type "1" fills the DatasetDto_0 template with the expression, the edge-trimmed measure
        // value and the default-value label.
        if ("1".equals(type)) {
            return String.format(ResManager.loadKDString(
                            "维度组合='%1$s', 度量值='%2$s', 缺省值='%3$s'", "DatasetDto_0",
                            "epm-far-business", new Object[0]),
                    new Object[] { getExpression(), value(), getDefValueName() });
        }
        // Type "2" fills the DatasetDto_1 template with the expression, the value, the group-by
        // and order-by lists and the top count, which is empty when top is null or 0.
        if ("2".equals(type)) {
            return String.format(ResManager.loadKDString(
                            "维度组合='%1$s', 度量值='%2$s', 分组字段='%3$s', 排序字段='%4$s', 前几数据='%5$s'",
                            "DatasetDto_1", "epm-far-business", new Object[0]),
                    new Object[] { getExpression(), value(), getGroupBy(),
                            getOrderBy(), getTopValue() });
        }
        // Any other type, including null, yields an empty string, because "1".equals(null) and
        // "2".equals(null) are false.
        return "";
    }

    /**
     * Keeps only non-blank comma-separated entries, without trimming the kept ones. For example,
     * "a, ,b,," gives "a,b", and "a, b" stays "a, b". Null or empty input gives "".
     */
    private String getFilteredBy(String bys) {
        if (StringUtils.isNotEmpty(bys)) {
            // String.split drops trailing empty strings, and the filter below removes the
            // remaining empty or whitespace-only entries.
            String[] all = bys.split(",");
            return (String)Arrays.<String>stream(all).filter(s -> (StringUtils.isNotEmpty(s) && StringUtils.isNotEmpty(s.trim())))
                    .collect(Collectors.joining(","));
        }
        return "";
    }

    /**
     * Uses the stored type field, so the result depends on setType having been called with "1" or
     * "2".
     */
    public String buildDetails() {
        return buildDetails(this.type);
    }

    /**
     * A null or empty defValue is treated as "3", so it gets the same DatasetDto_3 label as any
     * code other than "1".
     */
    public String getDefValueName() {
        String defValue = getDefValue();
        if (defValue == null || defValue.isEmpty()) {
            defValue = "3";
        }
        return getDefValueName(defValue);
    }

    /**
     * A null or zero top means no limit and renders as ""; for example, top 5 renders as "5".
     */
    private String getTopValue() {
        return (getTop() != null && getTop().intValue() != 0) ? ("" + getTop()) :
                "";
    }

    /**
     * Strips at most one leading and one trailing comma. For example, ",a,b," gives "a,b" and
     * ",,a," gives ",a"; null or empty gives "".
     */
    public String value() {
        String value = getValue();
        if (value == null || value.isEmpty()) {
            return "";
        }
        if (value.startsWith(",")) {
            value = value.substring(1);
        }
        if (value.endsWith(",")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    public Long getDiscmodelId() {
        return this.discmodelId;
    }

    public void setDiscmodelId(Long discmodelId) {
        this.discmodelId = discmodelId;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @JsonIgnore
    public Object getName() {
        return this.name;
    }

    public void setName(Object name) {
        this.name = name;
    }


    public String getDataSrcType() {
        return this.dataSrcType;
    }

    public void setDataSrcType(String dataSrcType) {
        this.dataSrcType = dataSrcType;
    }

    public Long getDataSrcId() {
        return this.dataSrcId;
    }

    public void setDataSrcId(Long dataSrcId) {
        this.dataSrcId = dataSrcId;
    }

    public String getDataSrcNumber() {
        return this.dataSrcNumber;
    }

    public void setDataSrcNumber(String dataSrcNumber) {
        this.dataSrcNumber = dataSrcNumber;
    }

    public Long getExtendsModelId() {
        return this.extendsModelId;
    }

    public void setExtendsModelId(Long extendsModelId) {
        this.extendsModelId = extendsModelId;
    }

    public Long getBizModelId() {
        return this.bizModelId;
    }

    public void setBizModelId(Long bizModelId) {
        this.bizModelId = bizModelId;
    }

    public String getBizModelType() {
        return this.bizModelType;
    }

    public void setBizModelType(String bizModelType) {
        this.bizModelType = bizModelType;
    }

    /**
     * A null expression is returned as "", so callers can concatenate or format the result without
     * a null check.
     */
    public String getExpression() {
        return Objects.isNull(this.expression) ? "" : this.expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDefValue() {
        return this.defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    public String getGroupBy() {
        return Objects.isNull(this.groupBy) ? "" : this.groupBy;
    }

    /**
     * The stored value is already normalized by getFilteredBy, so a null argument is stored as ""
     * and blank entries never reach getGroupBy.
     */
    public void setGroupBy(String groupBy) {
        this.groupBy = getFilteredBy(groupBy);
    }

    public String getOrderBy() {
        return Objects.isNull(this.orderBy) ? "" : this.orderBy;
    }

    /**
     * Normalized the same way as group-by: blank entries are removed, and null becomes "".
     */
    public void setOrderBy(String orderBy) {
        this.orderBy = getFilteredBy(orderBy);
    }

    public String getAsc() {
        return this.asc;
    }

    public void setAsc(String asc) {
        this.asc = asc;
    }

    public Integer getTop() {
        return this.top;
    }

    public void setTop(Integer top) {
        this.top = top;
    }

    public String getScope() {
        return this.scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public Long getChapterId() {
        return this.chapterId;
    }

    public void setChapterId(Long chapterId) {
        this.chapterId = chapterId;
    }

    public String getExtendsModelNumber() {
        return this.extendsModelNumber;
    }

    public void setExtendsModelNumber(String extendsModelNumber) {
        this.extendsModelNumber = extendsModelNumber;
    }

    public String getDimNum() {
        return this.dimNum;
    }

    public void setDimNum(String dimNum) {
        this.dimNum = dimNum;
    }

    public Long getComponentId() {
        return componentId;
    }

    public void setComponentId(Long componentId) {
        this.componentId = componentId;
    }

    public String getMemberNum() {
        return this.memberNum;
    }

    public void setMemberNum(String memberNum) {
        this.memberNum = memberNum;
    }

    public String getEbDataset() {
        return this.ebDataset;
    }

    public void setEbDataset(String ebDataset) {
        this.ebDataset = ebDataset;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDetails() {
        return this.details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public Long getPermClassId() {
        return this.permClassId;
    }

    public void setPermClassId(Long permClassId) {
        this.permClassId = permClassId;
    }

    public String getEventParams() {
        return this.eventParams;
    }

    public void setEventParams(String eventParams) {
        this.eventParams = eventParams;
    }

    public String getStyle() {
        return this.style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public Long getTemplateId() {
        return this.templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public String getArea() {
        return this.area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public Map<String, String> getVarMap() {
        return this.varMap;
    }

    public void setVarMap(Map<String, String> varMap) {
        this.varMap = varMap;
    }

    public Set<String> getVarNums() {
        return this.varNums;
    }

    public void setVarNums(Set<String> varNums) {
        this.varNums = varNums;
    }

    public String getNameStr() {
        return this.nameStr;
    }

    public void setNameStr(String nameStr) {
        this.nameStr = nameStr;
    }

    public boolean isHasSourceOrg() {
        return this.hasSourceOrg;
    }

    public void setHasSourceOrg(boolean hasSourceOrg) {
        this.hasSourceOrg = hasSourceOrg;
    }

    public boolean isCm() {
        return this.isCm;
    }

    public void setCm(boolean cm) {
        this.isCm = cm;
    }

    public boolean isEmr() {
        return this.isEmr;
    }

    public void setEmr(boolean emr) {
        this.isEmr = emr;
    }

    public boolean isSave() {
        return this.isSave;
    }

    public void setSave(boolean save) {
        this.isSave = save;
    }

    public String getExcludeDynaData() {
        return this.excludeDynaData;
    }

    public void setExcludeDynaData(String excludeDynaData) {
        this.excludeDynaData = excludeDynaData;
    }

    public String getExcludeNullData() {
        return this.excludeNullData;
    }

    public void setExcludeNullData(String excludeNullData) {
        this.excludeNullData = excludeNullData;
    }

    public DatasetEntityVo getManageVo() {
        return this.manageVo;
    }

    public void setManageVo(DatasetEntityVo manageVo) {
        this.manageVo = manageVo;
    }

    public String getVoucherType() {
        return this.voucherType;
    }

    public void setVoucherType(String voucherType) {
        this.voucherType = voucherType;
    }

    public String getVoucherNumber() {
        return this.voucherNumber;
    }

    public void setVoucherNumber(String voucherNumber) {
        this.voucherNumber = voucherNumber;
    }

    public Long getVoucherId() {
        return this.voucherId;
    }

    public void setVoucherId(Long voucherId) {
        this.voucherId = voucherId;
    }

    public Map<String, Map<String, Object>> getDimToViewMap() {
        return this.dimToViewMap;
    }

    public void setDimToViewMap(Map<String, Map<String, Object>> dimToViewMap) {
        this.dimToViewMap = dimToViewMap;
    }

    public String getPlugin() {
        return plugin;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }
}
