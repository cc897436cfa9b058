/*
 * Input for building a group of selectors. It holds one ModelExtendInfo shared by the whole group
 * and a list of ModelExtendF7ItemInput entries, each describing one selector.
 */
package kd.epm.far.business.emr.f7.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 数据字典选择器 输入参数对象
 */
public class ModelExtendF7Input implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 模型信息
     */
    private ModelExtendInfo modelDisplayInfoEx;

    /**
     * 数据字典项集合
     */
    private List<ModelExtendF7ItemInput> f7Items = new ArrayList<>(1);

    public ModelExtendF7Input() {
    }

    /**
     * Stores the list as given. A null list replaces the empty default, so getF7Items may then
     * return null.
     */
    public ModelExtendF7Input(ModelExtendInfo modelDisplayInfoEx, List<ModelExtendF7ItemInput> f7Items) {
        this.modelDisplayInfoEx = modelDisplayInfoEx;
        this.f7Items = f7Items;
    }

    public ModelExtendInfo getModelDisplayInfoEx() {
        return modelDisplayInfoEx;
    }

    public void setModelDisplayInfoEx(ModelExtendInfo modelDisplayInfoEx) {
        this.modelDisplayInfoEx = modelDisplayInfoEx;
    }

    public List<ModelExtendF7ItemInput> getF7Items() {
        return f7Items;
    }

    public void setF7Items(List<ModelExtendF7ItemInput> f7Items) {
        this.f7Items = f7Items;
    }
}
