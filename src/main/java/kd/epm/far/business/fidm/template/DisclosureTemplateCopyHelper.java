/*
 * Copies a disclosure template and all its chapters inside one transaction. The template is cloned
 * with the new number and name, its authorship set to the current user and time, its status and
 * permission class reset, and it is saved. Each chapter under the source template is then cloned
 * with a new global id, and its variables, data sets, modules and HTML files are copied through
 * DisclosureCopyHelper. All chapters are saved together at the end. Any exception rolls the
 * transaction back and is rethrown as a KDBizException carrying only the original message.
 */
package kd.epm.far.business.fidm.template;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.far.business.fidm.chapter.DisclosureCopyHelper;
import kd.epm.far.business.fidm.chapter.dto.ChapterModuleCopyResult;
import kd.epm.far.common.common.log.oplog.AnalysisOpLogHelper;
import kd.epm.far.common.common.log.oplog.AnalysisOpLogParam;
import kd.epm.far.common.common.log.oplog.OperationCategory;
import kd.epm.far.common.common.log.oplog.OperationName;
import kd.epm.far.common.common.log.oplog.OperationResult;
import kd.epm.far.common.common.util.GlobalIdUtil;

public class DisclosureTemplateCopyHelper {

    /**
     * Returns the new template id. On failure it throws instead of returning 0. The source object
     * must carry "id", and its "model" must be readable as "model.id" for the chapter copy.
     */
    public static long copyTempalte(DynamicObject sourceTemplateDy, String newNumber,String newName) {
        long newId = 0L;
        try (TXHandle tx = TX.required()) {
            try {
                // An unloaded user object carrying only the current user id, used as the reference
                // for creator and modifier fields.
                DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
                user.set("id", RequestContext.get().getCurrUserId());
                //当前时间
                Date date = new Date();
                CloneUtils cloneUtils = new CloneUtils(true, true);
                DynamicObject newTemplate = (DynamicObject) cloneUtils.clone(sourceTemplateDy);
                newTemplate.set("number", newNumber);
                newTemplate.set("name", newName);
                newTemplate.set("creator", user);
                newTemplate.set("createtime", date);
                newTemplate.set("modifier", user);
                newTemplate.set("modifytime", date);
                // Status and permission class are reset so the copy does not inherit the source's
                // values.
                newTemplate.set("status", "0");
                newTemplate.set("permclass", null);
                //保存模板
                SaveServiceHelper.save(new DynamicObject[]{newTemplate});
                long oldTemplateId=sourceTemplateDy.getLong("id");
                //拷贝章节
                copyChapter(cloneUtils, oldTemplateId, newTemplate, user, date);
                newId=newTemplate.getLong("id");
                writeOpLog(OperationResult.SUCCESS,sourceTemplateDy,"fidm");
            } catch (Exception e) {
                //回滚
                tx.markRollback();
                writeOpLog(OperationResult.SUCCESS,sourceTemplateDy,"fidm");
                throw new KDBizException(e.getMessage());
            }
        }
        return newId;
    }


    /**
     * 循环章节，分别复制章节时附带着复制下面的子项（模块，变量，数据集）
     */
    private static void copyChapter(CloneUtils cloneUtils, long oldTemplateId, DynamicObject newTemplate, DynamicObject user, Date date) {
        //查询旧模板下面所有章节
        DynamicObject[] oldChapters = BusinessDataServiceHelper.load(QueryServiceHelper.query("fidm_chapter",
                        "id",
                        new QFilter("template", "=", oldTemplateId).toArray())
                .stream().map(c -> c.getLong("id")).toArray(), MetadataServiceHelper.getDataEntityType("fidm_chapter"));
        List<DynamicObject> newValues = new ArrayList<>(oldChapters.length);
        user.set("id", RequestContext.get().getCurrUserId());
        //获取模型的id
        Long dmModelId = newTemplate.getLong("model.id");
        for (DynamicObject oldChapter : oldChapters) {
            DynamicObject newChapter = (DynamicObject) cloneUtils.clone(oldChapter);
            long oldChapterId = oldChapter.getLong("id");
            //新章节id
            long newChapterId = GlobalIdUtil.genGlobalLongId();
            newChapter.set("id", newChapterId);
            //关联新模板
            newChapter.set("template", newTemplate);
            // The preview URL, commit and send-back details and permission class are cleared, and
            // commit status is set to "A", so review state is not carried over.
            newChapter.set("previewurl", null);
            newChapter.set("creator", user);
            newChapter.set("createtime", date);
            newChapter.set("modifier", user);
            newChapter.set("modifytime", date);
            newChapter.set("commitstatus", "A");
            newChapter.set("commitor", null);
            newChapter.set("committime", null);
            newChapter.set("sendbacker", null);
            newChapter.set("sendbacktime", null);
            newChapter.set("permclass", null);

            //加入待保存列表
            newValues.add(newChapter);
            //复制变量
            DisclosureCopyHelper.copyVariable(cloneUtils, oldChapterId, newChapterId, user, date);
            //复制数据集
            DisclosureCopyHelper.copyDataSet(cloneUtils, oldChapterId, newChapterId, user, date);
            //复制章节的模块
            List<ChapterModuleCopyResult> moduleMap = DisclosureCopyHelper.copyChapterModule(cloneUtils, oldChapterId, newChapter, user, date, null);
            //解析章节的html文件
            String oldUrl = DisclosureCopyHelper.copyChapterHtml(dmModelId, oldChapter, newChapter, date, moduleMap);
            //复制的章节的html
            String newUrl = DisclosureCopyHelper.copyChapterFile(oldChapterId, newChapterId, oldUrl, newChapter.getString("name"), moduleMap);
            // The URL returned by the file copy replaces the cloned one before the batch save.
            newChapter.set("url", newUrl);

        }
        // All chapters are saved in one call after the loop, inside the same transaction as the
        // template.
        SaveServiceHelper.save(newValues.toArray(new DynamicObject[0]));
    }

    /**
     * Writes a template-copy operation log under form "fidm_templatelist", formatted with the
     * model number and the source template's number. It is skipped entirely when the template has
     * no model.
     */
    private static void writeOpLog(OperationResult result, DynamicObject template,String appId) {
        DynamicObject model = template.getDynamicObject("model");
        if (Objects.isNull(model)) {
            return;
        }
        String templateNumber = template.getString("number");

        AnalysisOpLogParam logParam = new AnalysisOpLogParam().buildOpCategory(OperationCategory.TEMPLATE)
                .buildOpName(OperationName.COPY)
                .buildFormNumber("fidm_templatelist")
                .buildAppId(appId)
                .buildFormatParams(
                        new Object[]{
                                model.getString("number"),
                                templateNumber})
                .buildOpResult(result);
        AnalysisOpLogHelper.writeOperationLog(logParam);
    }
}
