/*
 * Renders a report preview by filling a Word template through poi-tl and then storing the result.
 * Each build parameter key is bound to a render policy that hands the tag to
 * WordModuleUtils.createModule and reports a share of progress. The template read from the
 * preview's document URL is compiled with those bindings and rendered in memory. The bytes are
 * then uploaded as a temp file in preview mode, or saved as a new file otherwise. The method
 * returns the resulting URL paired with whether it is a temp file.
 */
package kd.epm.far.business.fidm.wpsplugin;

import com.alibaba.fastjson.JSONObject;
import com.deepoove.poi.XWPFTemplate;
import com.deepoove.poi.config.Configure;
import com.deepoove.poi.config.ConfigureBuilder;
import com.deepoove.poi.policy.AbstractRenderPolicy;
import com.deepoove.poi.render.RenderContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.design.dto.PreviewInput;
import kd.epm.far.business.fidm.design.preview.DisclosurePreviewHelper;
import kd.epm.far.business.fidm.task.dto.TaskMessage;
import kd.epm.far.business.fidm.word.poi.WordModuleUtils;

public class WpsPluginModuleReplaceHelper {

    public static Tuple<String, Boolean> excute( PreviewInput reportPreview,Map<String, JSONObject> buildParams, Consumer<TaskMessage> taskConsumer,	Double taskAllIns ) {
        // The progress share is split evenly over the modules, for example taskAllIns 30 with 3
        // modules gives 10 per rendered module. With no modules the whole share is reported at
        // once and the per-module increment stays 0.
        Double moduleTaskIns = 0D;
        //模块数量
        if (reportPreview.getModuleList().size() == 0) {
            DisclosurePreviewHelper.addProgressIns(taskConsumer, taskAllIns);
        } else {
            moduleTaskIns = taskAllIns / reportPreview.getModuleList().size();
        }

        // VAR and REPORT_INFO modules are registered under both their own "id" and their original
        // key, so a template tag that uses either name resolves to the same JSON. The capacity is
        // doubled because each entry may add two keys, and later duplicates overwrite earlier
        // ones.
        Map<String, JSONObject> realbuildParams = new LinkedHashMap<>(buildParams.size() * 2);

        for (Map.Entry<String, JSONObject> module : buildParams.entrySet()) {
            JSONObject item = module.getValue();
            String itemId = "";
            if (item != null && (ModuleEnum.VAR.getType().equalsIgnoreCase(item.getString("type")) || ModuleEnum.REPORT_INFO.getType().equalsIgnoreCase(item.getString("type")))) {
                itemId = item.getString("id");
            }
            if (StringUtils.isNotEmpty(itemId)) {
                realbuildParams.put(itemId, module.getValue());
            }
            realbuildParams.put(module.getKey(), module.getValue());
        }

        // The anonymous policy below can only capture an effectively final variable, so the
        // computed increment is copied here.
        final Double finalModuleTaskIns = moduleTaskIns;
        try (InputStream inputStream = DisclosureFileHelper.getFileInputStream(reportPreview.getDocUrl(), reportPreview.getDocUrlIsTempFile())) {
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                ConfigureBuilder builder = Configure.builder();

                for (Map.Entry<String, JSONObject> module : realbuildParams.entrySet()) {
                    // Progress is added each time a bound tag is actually rendered. The total
                    // reported therefore depends on which tags occur in the template, not only on
                    // the module count.
                    builder.bind(module.getKey(), new AbstractRenderPolicy<JSONObject>() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void doRender(RenderContext<JSONObject> context) {
                            // 操作模板文件
                            WordModuleUtils.createModule(context);
                            DisclosurePreviewHelper.addProgressIns(taskConsumer, finalModuleTaskIns);
                        }
                    });
                }
                // The same map serves as the data model, so each policy receives the JSONObject
                // stored under its tag name.
                final XWPFTemplate compile = XWPFTemplate.compile(inputStream, builder.build())
                        .render(realbuildParams);
                compile.writeAndClose(outputStream);
                byte[] outputStreamByte = outputStream.toByteArray();
                final InputStream finalInputStream = new ByteArrayInputStream(outputStreamByte);
                String url = "";
                boolean isTempFile = false;
                if (reportPreview.getPreview()) {
                    url = DisclosureFileHelper.uploadTempFile(finalInputStream, reportPreview.getFileName(), reportPreview.getUrlPrefix());
                    isTempFile = true;
                } else {
                    // The saved file is attached to the chapter when a positive chapter id is
                    // present, otherwise to the preview's own id.
                    Long pkId = reportPreview.getChapterId() != null && reportPreview.getChapterId().longValue() > 0 ? reportPreview.getChapterId() : reportPreview.getId();
                    url = DisclosureFileHelper.saveAsNew(finalInputStream, "fidm", "fidm_webpreview", pkId, reportPreview.getFileName());
                    isTempFile = false;
                }
                return new Tuple<String, Boolean>(url, isTempFile);
            }
        } catch (KDBizException kdBizException) {
            throw kdBizException;
        } catch (IOException e) {
            throw new RuntimeException(ResManager.loadKDString("加载文件失败。", "ReportGenerateService_0", "epm-far-business", new Object[0]), e);
        }
    }


}
