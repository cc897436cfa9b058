/*
 * Copies a disclosure variable or template under a new number and name. The openWindow overloads
 * build a CopyFormParam (model id, copy type, source id) and show the "fidm_data_copy" form
 * modally, with a close callback to the calling plugin. copyData takes such a parameter and checks
 * the new number and name. It rejects a number already used in the same model for that entity,
 * then delegates to the matching copy helper. The returned CopyFormResult echoes the input and
 * carries the new id when a copy was made.
 */
package kd.epm.far.business.common.other;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.DisclosureCopyEnum;
import kd.epm.far.business.common.other.dto.CopyFormParam;
import kd.epm.far.business.common.other.dto.CopyFormResult;
import kd.epm.far.business.common.util.FarNumberRule;
import kd.epm.far.business.common.util.ResultInfo;
import kd.epm.far.business.fidm.base.DisclosureFormHelper;
import kd.epm.far.business.fidm.chapter.DisclosureCopyHelper;
import kd.epm.far.business.fidm.template.DisclosureTemplateCopyHelper;

/**
 * 复制数据助手
 *
 */
public class GeneralCopyHepler {

    /**
     * The copy type stored here comes from copyEnum.getType(), which copyData later compares
     * against the Variable and Template types to pick the branch.
     */
    public static void openWindow(IFormView view, IFormPlugin plugin, Long dmModelId, DisclosureCopyEnum copyEnum, Long sourceId,
                                  String title){

        // 默认参数
        CopyFormParam formParam = new CopyFormParam();
        formParam.setDmModelId(dmModelId);
        formParam.setType(copyEnum.getType());
        formParam.setSoucreId(sourceId);

        openWindow(view, plugin, title, formParam);
    }

    /**
     * 打开弹出页面
     */
    public static void openWindow(IFormView view, IFormPlugin plugin, String title, CopyFormParam formParam){

        // 表单参数
        String formId = "fidm_data_copy";
        // The form id is set after the parameter is created, so "fidm_data_copy" is the form that
        // opens.
        FormShowParameter formShowParameter = DisclosureFormHelper.createFormParam(formParam);
        formShowParameter.setFormId(formId);
        // Setting the parent page id ties the modal popup to the calling view's page.
        formShowParameter.setParentPageId(view.getPageId());
        // 样式，模态
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCaption(title);

        // 回调事件-通过该回调可以获取复制业务返回的数据
        CloseCallBack closeCallBack = new CloseCallBack(plugin, formId);
        formShowParameter.setCloseCallBack(closeCallBack);

        // 打开复制弹出页面
        view.showForm(formShowParameter);
    }

    /**
     * 复制数据
     */
    public static CopyFormResult copyData(CopyFormParam formParam, String newNumber, String newName){

        // The checks run in order (null parameter, blank number or name, number rule), so the
        // first failing one decides the message shown.
        if(formParam == null){
            throw new KDBizException(ResManager.loadKDString("输入参数为空，请重新操作。", "DisclosureDataCopy_4", "epm-far-business", new Object[0]));
        }

        if(StringUtils.isEmpty(newNumber) || StringUtils.isEmpty(newName)){
            throw new KDBizException(ResManager.loadKDString("请输入编码和名称。", "DisclosureDataCopy_2", "epm-far-business", new Object[0]));
        }

        // 校验编码编码规则
        ResultInfo resultInfo = FarNumberRule.checkGeneralNumber(newNumber);
        // A number that breaks FarNumberRule is rejected with the rule's own message.
        if (!resultInfo.isSuccess()){
            throw new KDBizException(resultInfo.getMessage());
        }

        CopyFormResult formResult = new CopyFormResult();
        // The input is echoed in the result so the caller can see which copy request it answers.
        formResult.setInput(formParam);

        String type = formParam.getType();
        Long dmModelId = formParam.getDmModelId();
        Long sourceId = formParam.getSoucreId();

        // 数据变量
        if(DisclosureCopyEnum.Variable.getType().equals(type)){

            // 判断编码是否已存在
            QFilter qf = new QFilter("model", "=", dmModelId);
            qf.and("number", "=", newNumber);

            if( QueryServiceHelper.exists("fidm_disc_variable", qf.toArray())){
                throw new KDBizException(ResManager.loadKDString("已存在相同编码的数据，请修改。", "DisclosureDataCopy_1", "epm-far-business", new Object[0]));
            }

            Long newVarId = DisclosureCopyHelper.copyVariable(sourceId, newNumber, newName);
            formResult.setNewId(newVarId);

        }else if(DisclosureCopyEnum.Template.getType().equals(type)){

            // 判断编码是否已存在
            QFilter qf = new QFilter("model", "=", dmModelId);
            qf.and("number", "=", newNumber);

            if( QueryServiceHelper.exists("fidm_template", qf.toArray())){
                throw new KDBizException(ResManager.loadKDString("已存在相同编码的数据，请修改。", "DisclosureDataCopy_1", "epm-far-business", new Object[0]));
            }

            // If no template exists with sourceId, nothing is copied and no error is raised; the
            // result then goes back with the new id unset.
            DynamicObject templateDy = BusinessDataServiceHelper.loadSingle(sourceId, "fidm_template");
            if(templateDy != null){
                Long newTemplateId = DisclosureTemplateCopyHelper.copyTempalte(templateDy, newNumber, newName);
                formResult.setNewId(newTemplateId);
            }

        }else{
            // Any copy type other than Variable or Template ends here with an error.
            throw new KDBizException(ResManager.loadKDString("未实现此实体复制业务。", "DisclosureDataCopy_3", "epm-far-business", new Object[0]));
        }

        return formResult;
    }

}
