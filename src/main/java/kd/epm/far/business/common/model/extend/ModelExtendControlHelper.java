/*
 * Builds and keeps, per form page, the budget dataset or EMR business model choice that goes with
 * a chosen model object. createModelDisplayInfoEx loads the model's display info and fills in a
 * default choice. createElements turns it into at most one edit control, and
 * setElementDefaultValue writes the stored choice into that control on the page. The object is
 * kept serialized in the page cache under one key, read back by getModelDisplayInfoEx and replaced
 * by the setters. When a control changes, getPropertyChangedValue builds a new object from its
 * value, and getBeforeF7Filter limits which business models the picker offers.
 */
package kd.epm.far.business.common.model.extend;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.epm.epbs.business.page.model.BaseEditElement;
import kd.epm.epbs.business.page.model.ComboEditElement;
import kd.epm.epbs.business.page.model.Element;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.ModelDisplayInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;
import kd.epm.far.business.common.model.extend.base.ModelExtendControlConstant;
import kd.epm.far.business.common.model.extend.dto.ModelExtendControlItem;
import kd.epm.far.business.emr.EMRDataReader;
import kd.epm.far.business.emr.dto.EMRBizModelInfo;
import kd.epm.far.business.epbs.EPBSFormPageHelper;
import kd.epm.far.business.fidm.base.DisclosureFormHelper;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.LongUtil;
import kd.epm.far.common.common.util.ObjectSerialUtil;

/**
 *
 *  模型对象扩展控件辅助类
 */
public class ModelExtendControlHelper {

    /**
     * Shared by every method here; only setElementDefaultValue writes to it, logging any failure
     * while it sets control values.
     */
    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(true, ModelExtendControlHelper.class);

    /**
     * 创建对象
     * 
     * @param dmModelId 模型对象id
     * @return ModelDisplayInfoEx 模型对象(扩展：带EB和智能模型设值）
     */
    public static ModelDisplayInfoEx createModelDisplayInfoEx(Long dmModelId) {
        // A null id, or one LongUtil rejects, gives no object, so callers must handle null before
        // passing the result on.
        if (!LongUtil.isvalidLong(dmModelId)) {
            return null;
        }
        // ModelStrategyEx loads the model by id; a null display info means nothing usable was
        // found, and null is returned then as well.
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);

        ModelDisplayInfo displayInfo = modelStrategyEx.getDisplayInfo();

        if (displayInfo == null) {
            return null;
        }

        // The one-argument constructor leaves ebDataset at "default" and emrBizModel null; the
        // branches below fill only what the model type needs.
        ModelDisplayInfoEx modelInfoEx = new ModelDisplayInfoEx(displayInfo);
        // 预算模型(eb-dataset)
        if (DisModelTypeEnum.EB.getType().equalsIgnoreCase(displayInfo.getModeltype())) {
            modelInfoEx.setEbDataset("default");
        }
        // 智能模型
        else if (DisModelTypeEnum.EMR.getType().equalsIgnoreCase(displayInfo.getModeltype())) {

            // For an EMR model the first business model returned becomes the preselected one; with
            // none, emrBizModel stays null and setElementDefaultValue later writes nothing.
            List<EMRBizModelInfo> bizModelIds = EMRDataReader.getBizModels(displayInfo.getId());
            if (bizModelIds.size() > 0) {
                modelInfoEx.setEmrBizModel(bizModelIds.get(0).getId());
            }
        }
        return modelInfoEx;
    }

    /**
     *
     * 创建控件（expand 按钮的显示的内容）
     * 
     * @param modelDisplayInfoEx 模型对象(扩展：带EB和智能模型设值）
     * @return 控件列表
     */
    public static List<Element> createElements(ModelDisplayInfoEx modelDisplayInfoEx) {
        // Capacity is one because each model type adds at most one control; an empty list comes
        // back for null input or for other model types.
        List<Element> elements = new ArrayList<>(1);

        if (modelDisplayInfoEx == null) {
            return elements;
        }

        // Both branches compare the model type ignoring case, so case differences in the stored
        // type don't change which control is built.
        ModelDisplayInfo displayInfo = modelDisplayInfoEx.getModelDisplayInfo();
        // 预算模型(eb-dataset)
        if (DisModelTypeEnum.EB.getType().equalsIgnoreCase(displayInfo.getModeltype())) {
            // A null control from either helper is skipped, leaving the list empty.
            ComboEditElement ebDatasetElement = ModelExtendElementHelper.getEBDatasetElement(displayInfo);
            if (ebDatasetElement != null) {
                elements.add(ebDatasetElement);
            }
        }
        // 智能模型
        else if (DisModelTypeEnum.EMR.getType().equalsIgnoreCase(displayInfo.getModeltype())) {
            BaseEditElement emrBizModelElement = ModelExtendElementHelper.getEMRBizModelElement();
            if (emrBizModelElement != null) {
                elements.add(emrBizModelElement);
            }
        }
        return elements;
    }

    /**
     *
     * 控件值设置
     * 
     * @param modelDisplayInfoEx 模型对象(扩展：带EB和智能模型设值）
     * @param elements 控件列表
     * @param parentPlugin 页面插件
     */
    public static void setElementDefaultValue(ModelDisplayInfoEx modelDisplayInfoEx, List<Element> elements,
            AbstractFormPlugin parentPlugin) {
        // Nothing can be written without both the object and some controls, so the method returns
        // early with no page change.
        if (modelDisplayInfoEx == null || elements == null || elements.size() == 0) {
            return;
        }

        // Any failure while reading or writing values is logged and swallowed, so the caller never
        // gets an exception from this method.
        try {
            ModelDisplayInfo displayInfo = modelDisplayInfoEx.getModelDisplayInfo();
            // 预算模型(eb-dataset)
            if (DisModelTypeEnum.EB.getType().equalsIgnoreCase(displayInfo.getModeltype())) {
                // Controls are matched by sign prefix because each sign ends in a timestamp added
                // by ModelExtendElementHelper, e.g. "eb_dataset_" followed by milliseconds; the
                // first match wins.
                Element find = elements.stream().filter(m -> m.getSign().startsWith(ModelExtendControlConstant.EB_DATASET_PREFIX))
                        .findFirst().orElse(null);
                if (find != null) {
                    String ebDataset = modelDisplayInfoEx.getEbDataset();
                    // An empty dataset leaves the control's current value untouched.
                    if (StringUtils.isNotEmpty(ebDataset)) {
                        EPBSFormPageHelper.setValue(parentPlugin, find.getSign(), ebDataset);
                    }
                }
            }
            // 智能模型
            else if (DisModelTypeEnum.EMR.getType().equalsIgnoreCase(displayInfo.getModeltype())) {
                Element find = elements.stream().filter(m -> m.getSign().startsWith(ModelExtendControlConstant.EMR_BIZMODEL_PREFIX))
                        .findFirst().orElse(null);
                if (find != null) {
                    Long bizModelId = modelDisplayInfoEx.getEmrBizModel();
                    // Only an id LongUtil accepts is written, so the null left when no business
                    // model was found sets nothing.
                    if (LongUtil.isvalidLong(bizModelId)) {
                        EPBSFormPageHelper.setValue(parentPlugin, find.getSign(), bizModelId);
                    }
                }
            }
        } catch (Exception ex) {
            logger.error("setElementDefaultValue", ex);
        }
    }

    /**
     * 获取缓存中的对象
     *
     * @param pageCache 页面缓存
     * @return
     */
    public static ModelDisplayInfoEx getModelDisplayInfoEx(IPageCache pageCache) {
        // The object lives in the page cache as a serialized string under one fixed key, so a page
        // holds only one current model object at a time.
        String data = pageCache.get(ModelExtendControlConstant.CACHE_KEY_MODEL);
        if (StringUtils.isEmpty(data)) {
            return null;
        }
        // The cast matches what setModelDisplayInfoEx writes under the same key.
        return (ModelDisplayInfoEx) ObjectSerialUtil.deSerializedBytes(data);
    }

    /**
     * 更新缓存中的对象
     *
     * @param pageCache 页面缓存
     * @param modelDisplayInfoEx 模型对象(扩展：带EB和智能模型设值）
     */
    public static void setModelDisplayInfoEx(IPageCache pageCache, ModelDisplayInfoEx modelDisplayInfoEx) {
        // Passing null clears the cached object, so a later getModelDisplayInfoEx returns null.
        if (modelDisplayInfoEx == null) {
            pageCache.remove(ModelExtendControlConstant.CACHE_KEY_MODEL);
            return;
        }
        pageCache.put(ModelExtendControlConstant.CACHE_KEY_MODEL, ObjectSerialUtil.toByteSerialized(modelDisplayInfoEx));
    }

    /**
     * 更新缓存中的对象（仅当缓存中为同一模型时）
     *
     * @param pageCache 缓存
     * @param modelDisplayInfoEx 编辑的模型扩展信息
     */
    public static void setModelDisplayInfoExByInc(IPageCache pageCache, ModelDisplayInfoEx modelDisplayInfoEx) {
        // Replaces the cached object only when one is cached and both carry the same model id:
        // with cached id 100, a new object for id 100 is stored and one for id 200 is ignored.
        ModelDisplayInfoEx old = ModelExtendControlHelper.getModelDisplayInfoEx(pageCache);
        if (old == null || modelDisplayInfoEx == null || !old.getModelDisplayInfo().getId().equals(modelDisplayInfoEx.getModelDisplayInfo().getId())) {
            return;
        }
        ModelExtendControlHelper.setModelDisplayInfoEx(pageCache, modelDisplayInfoEx);
    }

    /**
     * 设置可选智能模型的过滤条件
     * 
     * @param controlItem 控制对象
     * @param displayInfo 模型相关设置
     * @return 过滤条件
     */
    public static QFilter getBeforeF7Filter(ModelExtendControlItem controlItem, ModelDisplayInfo displayInfo) {
        // Null means no extra filter; it is also returned for EB models and for signs without the
        // EMR prefix.
        if (controlItem == null || displayInfo == null) {
            return null;
        }

        String f7Sign = controlItem.getF7Sign();

        QFilter filter = null;

        // Both the model type and the control sign must point at EMR, so a picker with any other
        // sign keeps its unfiltered list.
        if (DisModelTypeEnum.EMR.getType().equalsIgnoreCase(displayInfo.getModeltype())
                && f7Sign.startsWith(ModelExtendControlConstant.EMR_BIZMODEL_PREFIX)) {
            filter = EMRDataReader.getBizModelQFilter(displayInfo.getId());
        }
        return filter;
    }

    /**
     *
     * 提供修改时值的读取，如果有值被改变之后，可以从这个方法获取到修改之后的值
     * 
     * @param item 控制对象
     * @param dataModel 数据持有者
     */
    public static ModelDisplayInfoEx getPropertyChangedValue(ModelExtendControlItem item, IDataModel dataModel) {
        // Builds a new object from the edited control and leaves the cached one unchanged; the
        // result is null when the item is null or its sign matches neither prefix.
        ModelDisplayInfoEx returnnValue = null;
        if (item == null) {
            return null;
        }

        // 预算数据集
        if (item.getF7Sign().startsWith(ModelExtendControlConstant.EB_DATASET_PREFIX)) {
            // Keeps the model from the control item and takes the dataset text now held in the
            // data model under the control's sign.
            String value = DisclosureFormHelper.getFormControlValueStr(dataModel.getValue(item.getF7Sign()));
            returnnValue = new ModelDisplayInfoEx(item.getDisplayInfo().getModelDisplayInfo(), value);
        }
        // 智能bizmodel
        else if (item.getF7Sign().startsWith(ModelExtendControlConstant.EMR_BIZMODEL_PREFIX)) {
            // The EB dataset stays at "default" here because only the business model id comes from
            // the edited control.
            Long emrBizModelId = DisclosureFormHelper.getFormControlValueLong(dataModel.getValue(item.getF7Sign()));
            returnnValue = new ModelDisplayInfoEx(item.getDisplayInfo().getModelDisplayInfo());
            returnnValue.setEmrBizModel(emrBizModelId);
        }
        return returnnValue;
    }
}
