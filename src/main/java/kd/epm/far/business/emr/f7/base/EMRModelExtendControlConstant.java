package kd.epm.far.business.emr.f7.base;

/**
* @Description 公共操作常量定义
*/
public class EMRModelExtendControlConstant {

    /**
     * 选择值改变事件
     */
    public static final String F7_PROPERTYCHANGED = "f7_propertychanged";

    /**
     * 打开数据选择器命令
     */
    public static final String F7_OPEN_WINDOW_REQUST = "f7_open_window_requst";

    /**
     * 打开数据选择器命令结果
     */
    public static final String F7_OPEN_WINDOW_RESULT = "f7_open_window_result";

    /**
     * 打开模型的维度数据选择器命令
     */
    public static final String F7_DIM_OPEN_WINDOW_REQUST = "f7_dim_open_window_requst";

    /**
     * 打开模型维度数据选择器命令结果
     */
    public static final String F7_DIM_OPEN_WINDOW_RESULT = "f7_dim_open_window_result";

}
