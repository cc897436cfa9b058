/*
 * Resolves a year number and a period number of the given model into date text: it looks up the
 * period member by number within the model, reads its month and hands it, with the offsets from
 * specialMap, to BaseHelper.getDateStr.
 */
package kd.epm.far.business.fidm.module.calculate.reportInfo;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;

/**
 * BCM日期方法
 */
public class BcmDateHelper {

    /**
     * Blank year or period numbers fail fast with a message prefixed by the module name, before
     * any lookup.
     */
    public static String getDateStr(Long modelId, String moduleName, String dateFormat, String yearNumber, String periodNumber, JSONObject specialMap){
        String msg = "";
        if(StringUtils.isEmpty(yearNumber)){//：财年参数不合法。
            msg = String.format(ResManager.loadKDString("%s：财年参数不合法。", "ModuleDataGeneralHelper_14", "epm-far-business"), moduleName);
            throw new KDBizException(msg);
        }
        if(StringUtils.isEmpty(periodNumber)){//：期间参数不合法。
            msg = String.format(ResManager.loadKDString("%s：期间参数不合法。", "ModuleDataGeneralHelper_13", "epm-far-business"), moduleName);
            throw new KDBizException(msg);
        }
        QFilter modelFilter = new QFilter("model.id", "=", modelId);
        QFilter numberFilter = new QFilter("number", "=", periodNumber);

        // The member is read from the cache and must match both the period number and the model,
        // so a period number from another model is rejected as invalid.
        DynamicObject periodDy = BusinessDataServiceHelper.loadSingleFromCache("bcm_periodmembertree", "id, expday, expmonth", new QFilter[]{numberFilter, modelFilter});
        if(periodDy == null) {//：期间参数不合法。
            msg = String.format(ResManager.loadKDString("%s：期间参数不合法。", "ModuleDataGeneralHelper_13", "epm-far-business"), moduleName);
            throw new KDBizException(msg);
        }

        // Only the month is passed on; the day comes from the month end computed in BaseHelper.
        Integer expmonth = periodDy.getInt("expmonth");
        Integer yearOffset = DisclosureJsonHelper.getValue(specialMap, "yearOffset", 0);
        Integer monthOffset = DisclosureJsonHelper.getValue(specialMap, "monthOffset", 0);
        // FY is stripped so a year number like FY2023 reaches BaseHelper as 2023; offsets missing
        // from specialMap default to 0.
        return BaseHelper.getDateStr(moduleName, dateFormat,yearNumber.replace("FY",""),expmonth,yearOffset, monthOffset);
    }

}
