/*
 * Recomputes disclosure report components and writes the results back into the document.
 * getValidItems pulls the component list out of a document JSON and can narrow it to failed or
 * not-yet-run components. calc runs each component's data calculation on a pooled thread and waits
 * for all of them with a latch. It then passes the collected results to either the WPS word
 * replacer or the web chapter preview replacer, reporting progress to an optional consumer along
 * the way.
 */
package kd.epm.far.business.fidm.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.thread.ThreadPoolExService;
import kd.epm.far.business.fidm.module.calculate.ModuleDataGeneralHelper;
import kd.epm.far.business.fidm.module.calculate.dto.ModuleCommonInput;
import kd.epm.far.business.fidm.report.dto.ModuleResetInput;
import kd.epm.far.business.fidm.report.dto.ModuleResetResult;
import kd.epm.far.business.fidm.task.dto.TaskMessage;
import kd.epm.far.business.fidm.web.WebModuleResetHelper;
import kd.epm.far.business.fidm.wordData.dto.ChapterPreviewSaveResult;
import kd.epm.far.business.fidm.wpsplugin.WpsModuleResetHelper;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

public class ReportModuleResetService {
    protected final static WatchLogger logger = BcmLogFactory.getWatchLogInstance(ReportModuleResetService.class);

    /**
     * Returns the itemList entries of jsonObject as JSON objects. A missing array yields an empty
     * list in either mode, and entries that are not JSON objects are dropped. Unless resetAll is
     * set, the list is filtered by ModuleDataGeneralHelper.filerErrorModules, and an empty
     * filtered result throws.
     */
    public static List<JSONObject> getValidItems(JSONObject jsonObject, boolean resetAll) {

        String tips = "";
        JSONArray oldItemArray = jsonObject.getJSONArray("itemList");
        if (oldItemArray == null) {
            return new ArrayList<>(10);
        }

        List<JSONObject> itemList = new ArrayList<>(oldItemArray.size());
        for (Object item : oldItemArray) {
            if (item instanceof JSONObject) {
                itemList.add((JSONObject) item);
            }
        }
        if (!resetAll) {
            itemList = ModuleDataGeneralHelper.filerErrorModules(itemList);
            if (itemList.size() == 0) {
                tips = ResManager.loadKDString("文档内容没有执行失败或未执行计算的组件，不能做组件数据计算操作。",
                        "AbstractReportPlugin_25", "epm-far-business", new Object[0]);
                throw new KDBizException(tips);
            }
        }

        return itemList;
    }

    /**
     * allModuleTaskIns is split into progress weights: 10% for checking, 10% for the final update
     * and the remaining 80% evenly across components. For 100 and four components that gives 10,
     * then 20 per finished component, then 10. It must not be null, since it is unboxed for this
     * arithmetic.
     */
    public static ModuleResetResult calc(ModuleResetInput moduleResetInput, Consumer<TaskMessage> taskConsumer, Double allModuleTaskIns) {
        Double checkModuleTaskIns = allModuleTaskIns * 0.1;
        Double endModuleTaskIns = allModuleTaskIns * 0.1;
        Double moduleModuleTaskIns = allModuleTaskIns - checkModuleTaskIns - endModuleTaskIns;
        String tips = ResManager.loadKDString("组件数据和文档内容校验中", "DisclosureServiceHelper_31",
                "epm-far-business", new Object[0]);
        if (taskConsumer != null) {
            taskConsumer.accept(new TaskMessage(checkModuleTaskIns, tips));
        }
        List<JSONObject> inputItemList = new ArrayList<>(moduleResetInput.getModuleList().size());
        // For web documents the input is checked and its module list replaced with the checked
        // items before anything is counted; Word resets keep the list as given.
        if (!moduleResetInput.isResetWord()) {
            inputItemList = WebModuleResetHelper.checkInput(moduleResetInput);
            moduleResetInput.setModuleList(inputItemList);
        }

        // filled concurrently by the module calculation threads
        List<JSONObject> newItemList = Collections.synchronizedList(new ArrayList<>(moduleResetInput.getModuleList().size()));
        // start is captured once and shared, so each thread's logged cost is the time since the
        // batch began, not since its own component started.
        long start = System.currentTimeMillis();
        if (moduleResetInput.getModuleList().size() > 0) {
            Double moduleTaskIns = moduleModuleTaskIns / (moduleResetInput.getModuleList().size());
            // One count per component. Both the success path and the catch count down, so await
            // returns once every submitted task has finished or failed. A failed component adds
            // nothing to newItemList and sends no progress message.
            CountDownLatch latch = new CountDownLatch(moduleResetInput.getModuleList().size());
            for (JSONObject module : moduleResetInput.getModuleList()) {
                String moduleType = module.getString("type");
                String moduleName = StringUtils.isEmpty(module.getString("name")) ? "EmptyName" : module.getString("name");
                // Results are appended in completion order, so newItemList need not follow the
                // input order.
                ThreadPoolExService.runInModuleCalculateThread(moduleType, () -> {
                    try {
                        logger.info("fidm-modulereset-excute start name:" + moduleName + " currentThread:" + Thread.currentThread().getName());
                        ModuleCommonInput moduleCommonInput = new ModuleCommonInput();
                        moduleCommonInput.setDmModelId(moduleResetInput.getDmModelId());
                        moduleCommonInput.setChapterId(moduleResetInput.getChapterId());
                        moduleCommonInput.setDimensionInfos(moduleResetInput.getDimensionInfos());
                        moduleCommonInput.setModifyName(moduleResetInput.getModifyName());
                        moduleCommonInput.setReportId(moduleResetInput.getReportId());
                        moduleCommonInput.setCacheStartKey(moduleResetInput.getCacheStartKey());
                        moduleCommonInput.setModelDisplayInfoEx(moduleResetInput.getModelDisplayInfoEx());
                        JSONObject moduleResult = ModuleDataGeneralHelper.getData(moduleCommonInput, module);
                        newItemList.add(moduleResult);
                        String moduleTips = ResManager.loadKDString("计算完毕", "DisclosureServiceHelper_32", "epm-far-business", new Object[0]);
                        if (taskConsumer != null) {
                            taskConsumer.accept(new TaskMessage(moduleTaskIns, moduleName + moduleTips));
                        }
                        logger.info("fidm-modulereset-excute end name:" + moduleName + " currentThread:" + Thread.currentThread().getName() + " cost:" + (System.currentTimeMillis() - start));
                        latch.countDown();
                    } catch (Exception e) {
                        latch.countDown();
                        logger.error("DM ModuleReset ThreadPoolService.runInModuleCalculateThread error", e);
                    }
                });
            }
            try {
                // If interrupted, the wait is abandoned after logging and the method carries on
                // with whatever results have been collected so far.
                latch.await();
            } catch (InterruptedException e) {
                logger.error("DM ModuleReset ThreadPoolService.runInModuleCalculateThread Interrupted", e);
            }
        } else {
            // With no components the whole 80% share is reported at once, so progress still
            // reaches its total.
            if (taskConsumer != null) {
                taskConsumer.accept(new TaskMessage(moduleModuleTaskIns, ""));
            }
        }

        logger.info(String.format("%s--fidm--ModuleReset--spentime-->%dms", Thread.currentThread().getName(), (System.currentTimeMillis() - start)));
        tips = ResManager.loadKDString("文档内容更新中", "DisclosureServiceHelper_33", "epm-far-business", new Object[0]);
        if (taskConsumer != null) {
            // A zero increment changes only the status text shown to the user.
            taskConsumer.accept(new TaskMessage(0.0D, tips));
        }

        ModuleResetResult result = new ModuleResetResult();
        result.setInput(moduleResetInput);
        result.setModuleList(newItemList);
        // Word resets produce a new temporary document URL; otherwise the web helper returns a
        // chapter preview. Both read the calculated components from result.
        if (moduleResetInput.isResetWord()) {
            String url = WpsModuleResetHelper.replaceData(result);
            result.setNewTempWordUrl(url);
        } else {
            ChapterPreviewSaveResult previewNode = WebModuleResetHelper.replaceData(result);
            result.setPreviewJson(previewNode);
        }

        tips = ResManager.loadKDString("文档内容更新完毕", "DisclosureServiceHelper_34",
                "epm-far-business", new Object[0]);
        if (taskConsumer != null) {
            taskConsumer.accept(new TaskMessage(endModuleTaskIns, tips));
        }

        return result;
    }
}
