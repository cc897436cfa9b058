/*
 * Resolves the first member of a budget period dimension into date text: it checks the member
 * exists in the period entity of the model behind dmModelId, takes the fiscal year from the member
 * number and the month from the loaded record, and passes both with the specialMap offsets to
 * BaseHelper.getDateStr.
 */
package kd.epm.far.business.fidm.module.calculate.reportInfo;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;

/**
 * EB日期方法
 */
public class EbDateHelper {

    public static String getDateStr(Long dmModelId, String moduleName, String dateFormat, DimensionInfo periodDim, JSONObject specialMap){
        String msg = "";
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);
        // A missing dimension, or one with no members, is reported as an invalid period.
        if(periodDim == null || periodDim.getMembers().size() == 0){//, 并获取对应EB预算账间周期 ；
            msg = String.format(ResManager.loadKDString("%s：期间参数不合法。", "ModuleDataGeneralHelper_13", "epm-far-business"), moduleName);
            throw new KDBizException(msg);//：期间参数不合法。
        }
        DimMemberInfo memberInfo = periodDim.getMembers().get(0); //取第一个
        // The filter uses the model id resolved through ModelStrategyEx, not dmModelId itself, and
        // looks the member up by id in the dimension's own entity.
        QFilter modelFilter = new QFilter("model.id", "=", modelStrategyEx.getModel().getModelInfo().getModelId());
        QFilter numberFilter = new QFilter("id", "=", memberInfo.getId());

        DynamicObject periodDy = BusinessDataServiceHelper.loadSingleFromCache(periodDim.getEntityName(), "id, expday, expmonth", new QFilter[]{numberFilter, modelFilter});
        if(periodDy == null) {//：期间参数不合法。
            msg = String.format(ResManager.loadKDString("%s：期间参数不合法。", "ModuleDataGeneralHelper_13", "epm-far-business"), moduleName);
            throw new KDBizException(msg);
        }
        //获取对应EB预算账间周期的财年

        String yearNumber = "";
        // The year is the member number up to its last dot with FY removed: FY2023.M03 gives 2023,
        // and a number without a dot is used whole.
        int splitIndex = memberInfo.getNumber().lastIndexOf(".");
        if (splitIndex >= 0) {//取最后一个"."之前的部分
            yearNumber = memberInfo.getNumber().substring(0, splitIndex);
        } else {
            yearNumber = memberInfo.getNumber();
        }
        yearNumber = yearNumber.replace("FY","");//去掉"FY"
        Integer expmonth = periodDy.getInt("expmonth");
        Integer yearOffset = DisclosureJsonHelper.getValue(specialMap, "yearOffset", 0);
        Integer monthOffset = DisclosureJsonHelper.getValue(specialMap, "monthOffset", 0);
        return BaseHelper.getDateStr(moduleName, dateFormat,yearNumber,expmonth,yearOffset, monthOffset);
    }





}
