/*
 * Finds the models the current user administers. It queries a permission entity for rows whose app
 * matches and whose entry user is the current user, and collects each row's model field. The
 * public methods only choose the entity and the model field, then use the id set as a filter, a
 * cached set, or a membership test.
 */
package kd.epm.far.business.common.business.serviceHelper;

import java.util.HashSet;
import java.util.Set;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.common.common.cache.CacheKey;
import kd.epm.far.common.common.enums.ApplicationTypeEnum;
import kd.epm.far.common.common.util.QFBuilder;

/**
 * 体系管理员权限。
 * 来源体系的管理员记在各应用的权限实体里（合并、报表：bcm_modelperm_manager，预算、管报：epm_modelperm），
 * 一行是一个体系在一个应用下的管理员：model 体系，app 应用编码，分录 modelpermentry 的 eusers 为用户；
 * 披露体系的管理员记在 bcm_modelperm，体系字段为 fidmmodel（见 ModelCreateHelper.saveModelAdmin）。
 */
public class MemberPermHelper {

    private static final String MODEL_PERM_USER = "modelpermentry.eusers";

    /**
     * 当前用户是管理员的体系过滤：field in (体系id)，没有体系时什么也不匹配。
     */
    public static QFilter getModelPermFilter(String field, String permEntity, ApplicationTypeEnum appType) {
        // Always reads the "model" field and queries afresh on every call.
        return new QFilter(field, "in", getAdminModelIds(permEntity, "model", appType.getAppnum()));
    }

    /**
     * 当前用户是管理员的体系id
     *
     * @param useCache 是否按线程缓存
     */
    public static Set<Long> getLimitedModelListByUser(ApplicationTypeEnum appType, boolean useCache) {
        // CM and RPT use the consolidation permission entity; every other application type uses
        // epm_modelperm.
        String permEntity = ApplicationTypeEnum.CM == appType || ApplicationTypeEnum.RPT == appType
                ? "bcm_modelperm_manager" : "epm_modelperm";
        if (!useCache) {
            return getAdminModelIds(permEntity, "model", appType.getAppnum());
        }
        // The key includes the app number and user id, so different users or apps in one thread
        // don't share a result. Every hit returns the same set object, so changing it changes the
        // cached value.
        return (Set<Long>) ThreadCache.get(CacheKey.PrefixString + "LimitedModelList" + appType.getAppnum()
                + RequestContext.get().getCurrUserId(), () -> getAdminModelIds(permEntity, "model", appType.getAppnum()));
    }

    /**
     * 当前用户是否是披露体系在该应用下的管理员
     */
    public static boolean isDiscModelAdmin(Long dmModelId, String appNum) {
        // No caching here, so every call runs the query.
        return getAdminModelIds("bcm_modelperm", "fidmmodel", appNum).contains(dmModelId);
    }

    private static Set<Long> getAdminModelIds(String permEntity, String modelField, String appNum) {
        QFBuilder qf = new QFBuilder("app", "=", appNum);
        qf.and(MODEL_PERM_USER, "=", RequestContext.get().getCurrUserId());
        Set<Long> modelIds = new HashSet<>(16);
        // Several entry rows for the same model and user collapse to one id in the set.
        for (DynamicObject row : QueryServiceHelper.query(permEntity, modelField, qf.toArray())) {
            modelIds.add(row.getLong(modelField));
        }
        return modelIds;
    }
}
