package kd.epm.far.business.common.model.extend.base;

/**
 * 模型扩展控制常量
 * 
 */
public class ModelExtendControlConstant {
    /** 模型选择已改变值 */
    public static final String PropertyChanged = "modelextendcontrol_propertychanged";

    /** 缓存模型对象 */
    public final static String CACHE_KEY_MODEL = "modelextendcontrol_model";

    /** 预算数据集对应控件sign前缀 */
    public static final String EB_DATASET_PREFIX = "eb_dataset_";

    /** bizmodel对应控件sign前缀 */
    public static final String EMR_BIZMODEL_PREFIX = "emr_bizmodel_";

}
