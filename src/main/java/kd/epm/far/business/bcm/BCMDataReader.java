/*
 * Reads consolidation model records ("bcm_model") and their extension models ("bcm_extendsmodel"),
 * turns them into ModelDisplayInfo objects, checks whether the current user may manage a model and
 * works out the date a model's data starts. Permission checks build their filters through
 * MemberPermHelper, so which models a user sees depends on that helper. The single-record getters
 * come in pairs: the short overload throws KDBizException when a record is missing, and passing
 * showException false returns null instead. isAdmin caches its answer per thread, and
 * getModelBeginDate(Object) caches its answer in the global common cache, both keyed by model id.
 */
package kd.epm.far.business.bcm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.business.serviceHelper.MemberPermHelper;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.dto.ModelDisplayInfo;
import kd.epm.far.common.common.cache.CacheKey;
import kd.epm.far.common.common.cache.GlobalCacheServiceHelper;
import kd.epm.far.common.common.enums.ApplicationTypeEnum;
import kd.epm.far.common.common.enums.FyEnum;
import kd.epm.far.common.common.util.LongUtil;
import kd.epm.far.common.common.util.QFBuilder;

/**
 * 一些公共的读取操作
 */
public class BCMDataReader {
	
    
	private static final Log logger = LogFactory.getLog(BCMDataReader.class);
	/**
	 * convertModel and getModelCreateDisplayList read id, name and shownumber from records loaded
	 * with this list, so those fields must stay in it.
	 */
	private static final String MODEL_PROPERTIES = "id,name,number,shownumber";
	private static final String EXTENDS_MODEL_PROPERTIES = "id,number,extendsgroup,extendsgroup.number";
	
	/**
     * 获取当前用户有管理权限的体系，按shownumber排序
     */
    public static List<ModelDisplayInfo> getModelCreateDisplayList(boolean isRpt) {
        List<ModelDisplayInfo> list = new ArrayList<>(1);
        List<QFilter> qFilters = new ArrayList<>(5);
        // Report mode adds the report-manager permission filter and drops CM-type models;
        // otherwise only the CM permission filter is applied, with no filter on model type. If the
        // helper returns null, no permission restriction is added at all.
        if(isRpt){
            // 获取有报表管理员权限的模型
            QFilter permFilter = MemberPermHelper.getModelPermFilter("id","bcm_modelperm_manager", ApplicationTypeEnum.RPT);
            if(permFilter != null){
                qFilters.add(permFilter);
            }
            // 排除CM
            qFilters.add(new QFilter("reporttype", "!=",ApplicationTypeEnum.CM.index));
        }else{
            // 获取有CM模型管理权限的模型
            QFilter permFilter = MemberPermHelper.getModelPermFilter("id","bcm_modelperm_manager",ApplicationTypeEnum.CM);
            if(permFilter != null){
                qFilters.add(permFilter);
            }
        }
        // Results are ordered by shownumber, and the display number is taken from shownumber
        // rather than number.
        DynamicObjectCollection modelDys = QueryServiceHelper.query("bcm_model", MODEL_PROPERTIES,qFilters.toArray(new QFilter[0]),"shownumber");
        for (DynamicObject dy : modelDys) {
            ModelDisplayInfo modelCreateDisplayInfo=new ModelDisplayInfo();
            modelCreateDisplayInfo.setId(dy.getLong("id"));
            modelCreateDisplayInfo.setNumber(dy.getString("shownumber"));
            modelCreateDisplayInfo.setName(dy.getString("name"));
            list.add(modelCreateDisplayInfo);
        }
        return list;
    }
    
    public static DynamicObject getModel(Long modelId) {
    	return getModel(modelId, true);
    }

    public static DynamicObject getModel(Long modelId, boolean showException) {
    	// validate model id
		if (!LongUtil.isvalidLong(modelId)) {
			return null;
		}

		// get dynamicobject
		DynamicObject model = BusinessDataServiceHelper.loadSingleFromCache(
				modelId, "bcm_model", MODEL_PROPERTIES);

		// check
		if (showException && model == null) {
			logger.error("bcm modelId id not exist:" + modelId);
			throw new KDBizException(
					ResManager.loadKDString("体系数据不存在。", "BCMDataReader_0", "epm-far-business", new Object[0]));
		}
		
		return model;
    }
    
    public static DynamicObject getModelByShowNumber(String showNumber) {
        // A null or empty show number returns null without querying.
        if (StringUtils.isEmpty(showNumber)) {
            return null;
        }
        DynamicObject model = BusinessDataServiceHelper.loadSingle("bcm_model", MODEL_PROPERTIES,
                new QFilter("shownumber", "=", showNumber).toArray());
        return model;
    }
    
    public static String findModelNumberById(Long modelId) {
    	DynamicObject model = getModel(modelId);
    	// Only an invalid id reaches this branch, because the one-argument getModel throws for a
    	// valid id with no record; the caller then gets "" rather than null.
    	if (Objects.isNull(model)) {
			return "";
		}
    	return model.getString("number");
    }
    
    /**
     * 查询用户对指定模型是否具备管理权限（管理权限是企业模型管理员/报表管理员）
     */
    public static boolean isAdmin(Long modelId) {
        // The cache key ends with the model id, so each model's answer is computed once per thread
        // and reused for later calls on that thread.
        return (Boolean)ThreadCache.get(CacheKey.PrefixString + "isAdmin" + modelId, () -> {
            DynamicObject query = QueryServiceHelper.queryOne("bcm_model","reportType", new QFilter[]{new QFilter("id","=",modelId)});
            if (Objects.isNull(query)) {
                return false;
            } else{
                String reportType = query.getString("reportType");
                ApplicationTypeEnum type = ApplicationTypeEnum.CM;
                // Only a reportType exactly equal to the RPT code selects report permissions; any
                // other value, including null, falls back to CM.
                if(Objects.equals(ApplicationTypeEnum.RPT.getOIndex(),reportType)){
                    type = ApplicationTypeEnum.RPT;
                }
                QFilter qf = MemberPermHelper.getModelPermFilter("id","bcm_modelperm_manager",type);
                // Loads every model the permission filter allows and then checks for this id in
                // memory, so the cost grows with the number of permitted models.
                Optional<DynamicObject> any = QueryServiceHelper.query("bcm_model", "id", new QFilter[]{qf}).stream().filter(dy -> Objects.equals(modelId,dy.getLong("id"))).findAny();
                return any.isPresent();
            }
        });
    }
    
    public static DynamicObject getExtendsModel(Long modelId, String extNumber) {
    	return getExtendsModel(modelId, extNumber, true);
    }

    public static DynamicObject getExtendsModel(Long modelId, String extNumber, boolean showException) {
        DynamicObject extmodel = null;
    	// validate model id
        if (!LongUtil.isvalidLong(modelId)) {
        	return extmodel;
        }
        // An extension model is identified by its number together with its owning model, so the
        // same number can exist under different models.
        QFBuilder qfBuilder = new QFBuilder().add("number", "=",extNumber).and("model","=",modelId);
        Optional<DynamicObject> extmodelOptional = Optional.ofNullable(BusinessDataServiceHelper.loadSingle("bcm_extendsmodel", EXTENDS_MODEL_PROPERTIES, qfBuilder.toArray()));
        if (!extmodelOptional.isPresent()) {
            if (!showException) {
                return extmodel;
            }
            throw new KDBizException(
                    String.format(ResManager.loadKDString("拓展模型%s不存在。", "BCMDataReader_1","epm-far-business",new Object[0]),extNumber));
		}
		extmodel = extmodelOptional.get();
		
        return extmodel;
	}
    
    /**
     * 获取体系数据初始期间
     */
	public static Date getModelBeginDate(Object modelId) {
		// The cache key contains the model id's string form, so a Long and a String with the same
		// digits share an entry.
		return (Date) GlobalCacheServiceHelper.getCommonCache().getOrLoad(CacheKey.PrefixString  + "getModelBeginDate-" + modelId, () -> {
			DynamicObject model = QueryServiceHelper.queryOne("bcm_model", "number,startfy,beginperiod,beginyearofmonth",
					new QFilter[] { new QFilter("id", "=", LongUtil.toLong(modelId)) });
			if (model == null) {
				return null;
			}
			return getModelBeginDate(model);
		});
	}
    
    /**
     * 获取体系数据初始期间
     */
	public static Date getModelBeginDate(DynamicObject model) {

        if (model == null) {
            throw new KDBizException(
               ResManager.loadKDString("体系数据不存在。", "BCMDataReader_0", "epm-far-business", new Object[0]));
        }
		// bcm_model：startfy, beginperiod, beginyearofmonth
		int firstYear = model.getInt("startfy") + 1997 - 1;
		int firstMonth = model.getInt("beginperiod");
		String beginYearType = model.getString("beginyearofmonth");

		// 初始期间为上年时年份减一
		if (FyEnum.PRE.index.equals(beginYearType)) {
			firstYear--;
		}

		// The calendar uses the default time zone, and every field below the month is reset, so
		// the result is exactly midnight on day 1.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, firstYear);
		// Calendar months start at zero, so beginperiod 7 becomes index 6 (July).
		cal.set(Calendar.MONTH, firstMonth - 1);
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
	
	public static ModelDisplayInfo getModelInfo(Long modelId) {
		return getModelInfo(modelId, true);
	}

	/**
	 * With showException false, a missing model gives a null display object, because convertModel
	 * maps null to null.
	 */
	public static ModelDisplayInfo getModelInfo(Long modelId, boolean showException) {
		DynamicObject modelDy = getModel(modelId, showException);
		return convertModel(modelDy);
	}

	public static ModelDisplayInfo convertModel(DynamicObject model) {
		if (model == null) {
			return null;
		}
		ModelDisplayInfo displayInfo = new ModelDisplayInfo();
		displayInfo.setId(model.getLong("id"));
		displayInfo.setName(model.getString("name"));
		displayInfo.setNumber(model.getString("shownumber"));
		// The model type is set to CM for every record, whatever reportType the model has.
		displayInfo.setModeltype(DisModelTypeEnum.CM.getType());
		return displayInfo;
	}
}
