/*
 * Builds the page controls shown for a model's extended settings: a combo of the model's budget
 * datasets and a required business model edit control. Each control's sign is a fixed prefix from
 * ModelExtendControlConstant plus the current time in milliseconds, and ModelExtendControlHelper
 * later matches that prefix to set and read values. Both controls get a vertical label, font size
 * 12 and 10px margins on every side.
 */
package kd.epm.far.business.common.model.extend;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.epm.epbs.business.page.model.BaseEditElement;
import kd.epm.epbs.business.page.model.ComboEditElement;
import kd.epm.far.business.common.model.dto.ModelDisplayInfo;
import kd.epm.far.business.common.model.extend.base.ModelExtendControlConstant;
import kd.epm.far.business.eb.EbServiceHelper;
import kd.epm.far.business.eb.dto.EbDataset;

/**
 *
 *  模型对象扩展界面控件辅助类
 */
public class ModelExtendElementHelper {

    /**
     *
     * 获取当前时间戳字符串（控件名称后缀）
     * 
     */
    public static String getRandomString() {
        // Milliseconds since the epoch as text, e.g. 1700000000000 becomes "1700000000000"; the
        // value changes each millisecond.
        return new Date().getTime() + "";
    }

    /**
     * 预算组织数据集
     * 
     * @param modelDisplayInfo
     * @return
     */
    public static ComboEditElement getEBDatasetElement(ModelDisplayInfo modelDisplayInfo) {

        // Datasets are looked up by the model's number, and each one becomes a combo item that
        // shows the dataset name and stores its number as the value.
        List<EbDataset> datasets = EbServiceHelper.getDataset(modelDisplayInfo.getNumber());
        List<ComboItem> comboItemList = Lists.newArrayListWithExpectedSize(datasets.size());
        for (EbDataset data : datasets) {
            comboItemList.add(new ComboItem(new LocaleString(data.getName()), data.getNumber()));
        }

        // 预算数据集 控件
        String f7Sign = ModelExtendControlConstant.EB_DATASET_PREFIX + getRandomString();
        String f7Name = ResManager.loadKDString("预算数据集", "EbServiceHelper_00", "epm-far-business");
        // Not marked required, so an empty choice is allowed; a selected value is a dataset
        // number.
        ComboEditElement comboEditElement = new ComboEditElement(f7Sign, f7Name, comboItemList);
        comboEditElement.setLabelDirection("v");
        comboEditElement.setMustinput(false);
        comboEditElement.setFontSize(12);
        // 设置控件外边距
        Style sl = new Style();
        Margin mg = new Margin();
        mg.setTop("10px");
        mg.setBottom("10px");
        mg.setRight("10px");
        mg.setLeft("10px");
        sl.setMargin(mg);
        comboEditElement.setStyle(sl);
        return comboEditElement;
    }

    public static BaseEditElement getEMRBizModelElement() {
        String f7Sign = ModelExtendControlConstant.EMR_BIZMODEL_PREFIX + getRandomString();
        String f7Name = ResManager.loadKDString("数据模型", "EMR_00", "epm-far-business");
        // Arguments here go label first, then sign, then "emr_bizmodel", the reverse of the
        // combo's sign-then-label order.
        BaseEditElement element = new BaseEditElement(f7Name, f7Sign, "emr_bizmodel");
        element.setLabelDirection("v");
        // Unlike the dataset combo, this control is required.
        element.setMustInput(true);
        element.setFontSize(12);
        // 设置控件外边距
        Style sl = new Style();
        Margin mg = new Margin();
        mg.setTop("10px");
        mg.setBottom("10px");
        mg.setRight("10px");
        mg.setLeft("10px");
        sl.setMargin(mg);
        element.setStyle(sl);
        return element;
    }
}
