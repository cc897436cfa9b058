/*
 * Builds the text of a report-info block from a module's properties. createReportInfo reads the
 * specialMap settings, appends an optional prefix, then appends one value chosen by rptInfoNumber:
 * a date built from the year and period members, the entity name or number, or the modifier name.
 * getDim finds, among the default dimension members, the dimension whose field has the wanted dim
 * type. getDimStr and the model-based getDateStr read the first member of that dimension, and the
 * format-based getDateStr puts the year and period into a date pattern. Missing settings and
 * KDBizException lookups come back as a fail result instead of being thrown.
 */
package kd.epm.far.business.emr.module;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;
import kd.epm.far.business.emr.EMRFieldHelper;
import kd.epm.far.business.emr.api.EMRMsServiceHelper;
import kd.epm.far.business.emr.base.EMRDimTypeEnum;
import kd.epm.far.business.emr.dto.EMRFieldDisplayInfo;
import kd.epm.far.business.emr.dto.EMRMemberDisplayInfo;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.module.calculate.CalculateHelper;
import kd.epm.far.business.fidm.module.calculate.reportInfo.ReportInfoCalculate;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

/**
 * @des 编报信息计算
 */
public class EMRReportInfoCalculate {

    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(ReportInfoCalculate.class);

    /**
     * On success the result wraps a JSON object whose only key is "text". An rptInfoNumber that
     * matches no branch, or a value that resolves to empty, leaves only the prefix, or an empty
     * string if there is no prefix.
     */
    public static JSONObject createReportInfo(ModelDisplayInfoEx modelDisplayInfoEx, String modifyname,
                                              List<DimensionInfo> dimDefaultMembers, JSONObject moduleProperties) {

        String msg = "";
        String moduleName = moduleProperties.getString("name");
        JSONObject specialMap = moduleProperties.getJSONObject("specialMap");
        // Without specialMap there are no report-info settings at all, so a fail result naming the
        // module is returned before any text is built.
        if (specialMap == null) {
            msg = String.format(ResManager.loadKDString("%s：无编报信息的关键设置，请重新操作报表切片保存。", "ModuleDataGeneralHelper_6", "epm-far-business", new Object[0]), moduleName);
            return CalculateHelper.dataResultFail(msg);
        }

        //获取编报信息
        StringBuilder strText = new StringBuilder();
        String rptPrefix = specialMap.getString("rptPrefix");
        if (!StringUtils.isEmpty(rptPrefix)) {
            strText.append(rptPrefix);
        }
        String rptInfoNumber = specialMap.getString("rptInfoNumber");
        if (!StringUtils.isEmpty(rptInfoNumber)) {
            // Each branch appends at most one value, and empty values are skipped rather than
            // appended.
            if (rptInfoNumber.equals("modifytime")) {
                //时间
                String rptDateFormatNumber = specialMap.get("rptDateFormatNumber") == null ? "" : specialMap.get("rptDateFormatNumber").toString();
                if (StringUtils.isEmpty(rptDateFormatNumber)) {
                    // Used when no date format is configured, so the text becomes year, two-digit
                    // month and day "01".
                    rptDateFormatNumber = "YYYYMMDD";  //默认
                }
                //从全局取出年、期格式，为生成日期做准备
                String format = "";
                try {
                    // The period is resolved through the same helper as the year, with its own
                    // monthOffset, so a non-zero offset also goes through the offset service.
                    DimensionInfo year = getDim(modelDisplayInfoEx, dimDefaultMembers, EMRDimTypeEnum.Year);
                    Integer yearOffset = DisclosureJsonHelper.getValue(specialMap, "yearOffset", 0);
                    String yearNumber = getDateStr(modelDisplayInfoEx, year, yearOffset);
                    DimensionInfo period = getDim(modelDisplayInfoEx, dimDefaultMembers, EMRDimTypeEnum.Period);
                    Integer monthOffset = DisclosureJsonHelper.getValue(specialMap, "monthOffset", 0);
                    String periodNumber = getDateStr(modelDisplayInfoEx, period, monthOffset);
                    format = getDateStr(rptDateFormatNumber, yearNumber, periodNumber);
                } catch (KDBizException kEx) {
                    return CalculateHelper.dataResultFail(kEx.getMessage());
                }
                if (!StringUtils.isEmpty(format)) {
                    strText.append(format);
                }
            } else if (rptInfoNumber.equals("entity.name")) {
                String entityName = getDimStr(modelDisplayInfoEx, dimDefaultMembers, EMRDimTypeEnum.Entity, false);
                if (!StringUtils.isEmpty(entityName)) {
                    strText.append(entityName);
                }
            } else if (rptInfoNumber.equals("entity.number")) {
                String entityNumber = getDimStr(modelDisplayInfoEx, dimDefaultMembers, EMRDimTypeEnum.Entity, true);
                if (!StringUtils.isEmpty(entityNumber)) {
                    strText.append(entityNumber);
                }
            } else if (rptInfoNumber.equals("modifyname")) {
                if (StringUtils.isNotEmpty(modifyname))
                    strText.append(modifyname);
            }
        }
        JSONObject result = new JSONObject();
        result.put("text", strText.toString());
        return CalculateHelper.dataResultSuccess(result);
    }

    /**
     * Replaces tokens in the pattern with values. For example, the pattern "YYYYMMDD" with year
     * "2023" and period "Q2" gives 2023, then month 2*3=6 padded to "06", then day "01", so the
     * result is "20230601". The year is replaced on the original pattern, and the later tokens are
     * replaced on the result.
     */
    private static String getDateStr(String dateFormat, String year, String period) {

        boolean containChiness = TypeUtils.containsChinese(dateFormat);
        String result = dateFormat;
        //年
        if (dateFormat.contains("YYYY")) {
            result = dateFormat.replace("YYYY", year);
        } else if (dateFormat.contains("yyyy")) {
            result = dateFormat.replace("yyyy", year);
        }

        // A null period becomes empty, so the contains and replace calls below don't fail; the
        // month then pads to "0".
        if (period == null) {
            period = "";
        }
        //月
        if (dateFormat.contains("MM")) {
			// Quarter and half-year periods map to their last month: Q1 gives 3 and HY2 gives 12.
			// A number of zero or less gives 3 or 6. A period number containing "Period" maps to
			// month 1, and any other period just drops "M", so "M03" gives "03".
			if (period.contains("Q")) {
				int periodNum = TypeUtils.convertValueToInt(period.replace("Q", ""));
				period = (periodNum <= 0) ? "3": (periodNum * 3) + "";
            } else if (period.contains("HY")) {
                int periodNum = TypeUtils.convertValueToInt(period.replace("HY", ""));
                period = (periodNum <= 0) ? "6": (periodNum * 6) + "";
            } else if (period.contains("Period")) {
                period = "1";
            } else {
                period = period.replace("M", "");
            }
			if (period.length() == 1) {
				period = "0" + period;
			}
			result = result.replace("MM", period);
        }

        // Uses the period as the month block above left it, if the pattern had MM. For example,
        // month "06" gives ceil(6/3.0)=2, and any value above 12 is capped at 4. The digit is
        // padded to "02" unless the pattern contains Chinese characters.
        if (dateFormat.contains("Q")) {
            int periodNum = TypeUtils.convertValueToInt(period);
            periodNum = periodNum > 12 ? 4 : (int) Math.ceil(periodNum / 3.0);
            if (containChiness) {
                result = result.replace("Q", Integer.toString(periodNum));
            } else {
                result = result.replace("Q", periodNum < 10 ? "0" + periodNum : Integer.toString(periodNum));
            }
        }

		//日
		if (dateFormat.contains("DD")) {
			// The day is always the first of the month; no day value comes from the dimensions.
			result = result.replace("DD", "01");
		}
		return result;
	}

    /**
     * Returns the number or the name of the first member of the matching dimension. It returns an
     * empty string when no dimension matches or the dimension has no members.
     */
    private static String getDimStr(ModelDisplayInfoEx modelDisplayInfoEx, List<DimensionInfo> dimDefaultMembers, EMRDimTypeEnum dimTypeEnum, boolean isNumber) {
        String number = "";
        DimensionInfo dimension = getDim(modelDisplayInfoEx, dimDefaultMembers, dimTypeEnum);
        if (dimension != null) {
            //取编码
            if (dimension.getMembers().size() > 0) {
                if (isNumber) {
                    number = dimension.getMembers().get(0).getNumber();
                } else {
                    number = dimension.getMembers().get(0).getName();
                }
            }
        }
        return number;
    }

    /**
     * Loads the model's field list on each call and matches every default dimension to a field by
     * dimension number. It returns the first dimension whose field dim type equals the enum's
     * short number, or null if none matches.
     */
    private static DimensionInfo getDim(ModelDisplayInfoEx modelDisplayInfoEx, List<DimensionInfo> dimDefaultMembers, EMRDimTypeEnum dimTypeEnum) {
        List<EMRFieldDisplayInfo> fieldDisplayInfos = EMRFieldHelper.getFieldBeans(modelDisplayInfoEx.getModelDisplayInfo().getId(), modelDisplayInfoEx.getEmrBizModel());
        for (DimensionInfo dimension : dimDefaultMembers) {
            EMRFieldDisplayInfo field = EMRFieldHelper.getFieldBeanByNumber(fieldDisplayInfos, dimension.getNumber());
            if (field != null && dimTypeEnum.getShortNumber().equals(field.getDimType())) {
                return dimension;
            }
        }
        return null;
    }

    /**
     * Used for both year and period. With offset 0 it returns the first member's number without
     * calling any service. Otherwise it asks the service for the member shifted by the offset and
     * returns an empty string if the service finds none.
     */
    private static String getDateStr(ModelDisplayInfoEx modelDisplayInfoEx, DimensionInfo year, Integer yearOffset) {
        String yearNumber = "";
        if (year != null) {
            if (year.getMembers().size() > 0) {
                DimMemberInfo memberInfo = year.getMembers().get(0);
                if (yearOffset == 0) {
                    yearNumber = memberInfo.getNumber();
                } else {
                    EMRMemberDisplayInfo offsetMember = EMRMsServiceHelper.getYearOffsetAndNewPeriod(modelDisplayInfoEx.getModelDisplayInfo().getId(),
                            modelDisplayInfoEx.getEmrBizModel(), year.getId(), memberInfo.getId(), yearOffset);
                    if (offsetMember != null) {
                        yearNumber = offsetMember.getNumber();
                    }
                }
            }
        }
        return yearNumber;
    }

}
