/*
 * Builds the report information text of a disclosure module from its specialMap settings and the
 * dimension default members. createReportInfo appends an optional prefix and then one item chosen
 * by rptInfoNumber: a period date produced by EbDateHelper or BcmDateHelper depending on the model
 * type, the first entity member's name or number, or the modifier name. The text is wrapped in a
 * success result under the key text; missing settings and date errors come back as failure results
 * instead of exceptions.
 */
package kd.epm.far.business.fidm.module.calculate.reportInfo;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.fidm.module.calculate.CalculateHelper;
import kd.epm.far.common.common.enums.dimension.SysDimensionEnum;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

/**
 * 编报信息获取服务类
 *
 */
public class ReportInfoCalculate {
    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(ReportInfoCalculate.class);


    /**
     * Any rptInfoNumber other than the four handled values, or an empty one, leaves only the
     * prefix, and an empty text is still a success.
     */
    public static JSONObject createReportInfo(Long dmModelId, String modifyname, List<DimensionInfo> dimDefaultMembers, JSONObject moduleProperties) {
        String msg = "";
        String moduleName = moduleProperties.getString("name");
        JSONObject specialMap = (JSONObject) moduleProperties.getJSONObject("specialMap");
        // Without specialMap no item can be chosen, so a failure result carrying the module name
        // is returned.
        if(specialMap == null){//：无编报信息的关键设置，请重新操作报表切片保存。
            msg = String.format(ResManager.loadKDString("%s：无编报信息的关键设置，请重新操作报表切片保存。","ModuleDataGeneralHelper_6", "epm-far-business"), moduleName);
            return CalculateHelper.dataResultFail(msg);
        }
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);
        String modelType = modelStrategyEx.getModel().getModelInfo().getModelType();
        //开始创建 编报信息
        StringBuilder strText = new StringBuilder();
        String rptPrefix = specialMap.getString("rptPrefix");
        if (!StringUtils.isEmpty(rptPrefix)) {
            strText.append(rptPrefix);
        }
        String rptInfoNumber = specialMap.getString("rptInfoNumber");
        if (!StringUtils.isEmpty(rptInfoNumber)) {
            if (rptInfoNumber.equals("modifytime")) {
                //编报信息项格式
                String rptDateFormatNumber = specialMap.get("rptDateFormatNumber") == null ? "" : specialMap.get("rptDateFormatNumber").toString();
                if(StringUtils.isEmpty(rptDateFormatNumber)){
                    // An absent or empty format falls back to YYYYMMDD, e.g. 20231231 for a
                    // December period.
                    rptDateFormatNumber="YYYYMMDD";//若编报信息项格式未进行选择默认为YYYYMMDD
                }
                String format = "";
                try {
                    // EB models take the period from the BudgetPeriod dimension; every other model
                    // type uses the first Year and Period member numbers.
                    if(DisModelTypeEnum.EB.getType().equalsIgnoreCase(modelType)){
                        DimensionInfo periodDim = getDim(dimDefaultMembers, "BudgetPeriod");
                        format = EbDateHelper.getDateStr(dmModelId, moduleName, rptDateFormatNumber,  periodDim, specialMap);
                    }else{
                        String yearNumber = getDimStr(dimDefaultMembers, SysDimensionEnum.Year.getNumber(), true);
                        String periodNumber = getDimStr(dimDefaultMembers, SysDimensionEnum.Period.getNumber(), true);
                        format = BcmDateHelper.getDateStr(dmModelId,moduleName, rptDateFormatNumber, yearNumber, periodNumber, specialMap);
                    }
                } catch (KDBizException kEx) {
                    return CalculateHelper.dataResultFail(kEx.getMessage());
                }
                if (!StringUtils.isEmpty(format)) {
                    strText.append(format);
                }
            } else if (rptInfoNumber.equals("entity.name")) {
                String entityName = getDimStr(dimDefaultMembers, SysDimensionEnum.Entity.getNumber(), false);
                if (!StringUtils.isEmpty(entityName)) {
                    strText.append(entityName);
                }
            } else if (rptInfoNumber.equals("entity.number")) {
                String entityNumber = getDimStr(dimDefaultMembers, SysDimensionEnum.Entity.getNumber(), true);
                if (!StringUtils.isEmpty(entityNumber)) {
                    strText.append(entityNumber);
                }
            }else if (rptInfoNumber.equals("modifyname") && StringUtils.isNotEmpty(modifyname)) {
                strText.append(modifyname);
            }
        }
        JSONObject result = new JSONObject();
        result.put("text", strText.toString());
        return CalculateHelper.dataResultSuccess(result);
    }

    /**
     * Returns the first member's number or name, or an empty string when the dimension is absent
     * or has no members; callers here skip empty values, while BcmDateHelper rejects an empty year
     * or period.
     */
    private static String getDimStr(List<DimensionInfo> dimDefaultMembers, String dimNumber, boolean isNumber){
        String number = "";
        DimensionInfo dim = DimensionUtils.getDimByNumber(dimDefaultMembers, dimNumber);
        if(dim != null && dim.getMembers().size()>0){//只取第一个
            if(isNumber){
                number = dim.getMembers().get(0).getNumber();
            }else{
                number = dim.getMembers().get(0).getName();
            }
        }
        return number;
    }

    /**
     * Returns null when no dimension has the given number; EbDateHelper then reports an invalid
     * period.
     */
    private static DimensionInfo getDim(List<DimensionInfo> dimDefaultMembers, String dimNumber){
        DimensionInfo dim = DimensionUtils.getDimByNumber(dimDefaultMembers, dimNumber);
        return dim;
    }
}
