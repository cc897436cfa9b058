/*
 * Builds previews of disclosure documents for four entry points (a chapter within a template, a
 * whole template, a library chapter and a library component) and also generates a saved report.
 * Each entry point fills a PreviewInput and runs it through the private preview pipeline. That
 * pipeline evaluates expressions first, then computes components, and then renders either a Word
 * file, an HTML node or both. Template and report previews run one pipeline per chapter on a
 * thread pool, gather the results under a lock and wait on a CountDownLatch before merging the
 * Word files. Every run gets a fresh cache key prefix, and entries under that prefix are
 * invalidated after the results are saved.
 */
package kd.epm.far.business.fidm.design;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.OpenWordEnum;
import kd.epm.far.business.common.enums.PreviewFormType;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;
import kd.epm.far.business.common.thread.ThreadPoolService;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.design.dto.ChapterPreviewResult;
import kd.epm.far.business.fidm.design.dto.PreviewInput;
import kd.epm.far.business.fidm.design.dto.PreviewResult;
import kd.epm.far.business.fidm.design.preview.DisclosurePreviewExpressionHelper;
import kd.epm.far.business.fidm.design.preview.DisclosurePreviewHelper;
import kd.epm.far.business.fidm.design.preview.DisclosurePreviewModuleHelper;
import kd.epm.far.business.fidm.perm.PermClassTemplateHelper;
import kd.epm.far.business.fidm.task.dto.TaskMessage;
import kd.epm.far.business.fidm.template.DisclosureTemplateHelper;
import kd.epm.far.business.fidm.web.WebPluginExpressionHelper;
import kd.epm.far.business.fidm.web.WebPluginModuleReplaceHelper;
import kd.epm.far.business.fidm.word.MergeDocUtils;
import kd.epm.far.business.fidm.word.dto.MergeDocFileItem;
import kd.epm.far.business.fidm.word.helper.WordBookmarkHelper;
import kd.epm.far.business.fidm.wordData.dto.ChapterDeginSaveResult;
import kd.epm.far.business.fidm.wordData.dto.ChapterPreviewSaveResult;
import kd.epm.far.business.fidm.wpsplugin.WpsPluginModuleReplaceHelper;
import kd.epm.far.common.common.cache.CacheKey;
import kd.epm.far.common.common.cache.GlobalCacheServiceHelper;
import kd.epm.far.common.common.lock.LockKeyFactory;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.GlobalIdUtil;
import kd.epm.far.common.common.util.QFBuilder;

/**
 * dm 报告编制（章节/组件/章节库/组件库）
 */
public class DisclosurePreviewService {

    /**
     * Shared by every entry point and by the chapter worker threads to log failures that are
     * swallowed instead of rethrown.
     */
    protected final static WatchLogger logger = BcmLogFactory.getWatchLogInstance(DisclosurePreviewService.class);

    // fidm_chapter查询字段
    private final static String ChapterSelectFieldString = "id,number,url,name,previewurl,entryentity.key,entryentity.module,entryentity.module.type,entryentity.module.number,entryentity.module.name,entryentity.module.properties";

    /**
     * Total progress budget for one preview call. It is split across pipeline steps and chapters,
     * so a full run reports about 10000 units through the task consumer.
     */
    private final static Double MaxProcessValue = 10000D;

    // 每次字段计算，加一个缓存的kay开头，用于后期统一清理，减少消费
    private static String createCacheStartKey(){
        // The key is the preview prefix followed by a new global long id, so each preview call
        // gets its own namespace. Every cache entry written during that call can later be removed
        // with a single starts-with invalidation.
        StringBuilder cacheStartKey = new StringBuilder();
        cacheStartKey.append(CacheKey.PreviewPrefixString);
        cacheStartKey.append(GlobalIdUtil.genGlobalLongId());
        return cacheStartKey.toString();
    }

    // 清理本次计算产生的缓存
    private static void clearCacheStartKey(String cacheStartKey){
        // A null or empty prefix returns early, because invalidating by an empty prefix could
        // match every key.
        if (StringUtils.isEmpty(cacheStartKey)){
            return;
        }

        // The two invalidations sit in separate try blocks, so a failure in the local lock store
        // is logged and does not prevent the common cache from being cleared.
        try{
            LockKeyFactory.getLocalLock().invalidateStartsWithKey(cacheStartKey);
        }catch (Exception ex){
            logger.error("dm LocalLock clear fail", ex);
        }

        try{
            GlobalCacheServiceHelper.getCommonCache().invalidateStartsWithKey(cacheStartKey);
        }catch (Exception ex){
            logger.error("dm CommonCache clear fail", ex);
        }
    }

    // createWord，是否生成word文件  createHtml,是否生成html节点
    private static PreviewResult preview(PreviewInput previewInput, boolean createWord, boolean createHtml, Consumer<TaskMessage> taskConsumer, Double taskAllIns){
        // 预览无论什么编辑器都需要基于公式的结果预览

        ChapterDeginSaveResult sourceHtmlNode = null;
        // The source HTML node is read only when an HTML preview is wanted. When it stays null,
        // step 4 is skipped entirely.
        if (createHtml){
            // 取html节点内容
            sourceHtmlNode = WebPluginExpressionHelper.getHtmlNode(previewInput);
        }

        // 1 表达式插件处理
        Tuple<String, ChapterDeginSaveResult> epressionResult = DisclosurePreviewExpressionHelper.excute(previewInput, createWord, sourceHtmlNode, taskConsumer, taskAllIns * 0.4);
        // Of the budget taskAllIns, expressions and components get 40% each and the Word and web
        // renderers get 10% each. For example, 10000 splits into 4000, 4000, 1000 and 1000.
        if (epressionResult != null){
            // When expression evaluation produced a new document, it replaces the input's docUrl
            // and is marked as a temp file. The component step and the Word renderer therefore
            // work on the evaluated document rather than the stored chapter file.
            if (StringUtils.isNotEmpty(epressionResult.item1)){
                previewInput.setDocUrl(epressionResult.item1);
                previewInput.setDocUrlIsTempFile(true);
            }
            // A null HTML result from the expression step keeps the originally loaded node, so the
            // web renderer still gets the source content.
            if (epressionResult.item2 != null){
                sourceHtmlNode = epressionResult.item2;
            }
        }

        // 2 组件替换插件处理（公式已经处理了）
        Map<String, JSONObject> moduleCalResult = DisclosurePreviewModuleHelper.excute(previewInput,taskConsumer, taskAllIns * 0.4);

        // 3 wps编辑器生成
        PreviewResult previewResult = new PreviewResult();
        // The input is attached to the result so that callers and convertToReportResult can reach
        // the settings this preview ran with.
        previewResult.setInput(previewInput);
        // The Word renderer returns the preview URL in item1 and, in item2, whether that URL
        // points to a temporary file. Template merging later copies both into MergeDocFileItem.
        if (createWord){
            Tuple<String, Boolean> urlResult = WpsPluginModuleReplaceHelper.excute(previewInput,  moduleCalResult, taskConsumer, taskAllIns * 0.1);
            previewResult.setPreviewUrl(urlResult.item1);
            previewResult.setTempFile(urlResult.item2);
        }

        // 4 Web插件生成
        if (sourceHtmlNode != null){
            // The web renderer receives the HTML node after expression evaluation, plus the input
            // whose docUrl may by now point to the temp document.
            ChapterPreviewSaveResult htmlPreviewNode =  WebPluginModuleReplaceHelper.excute(previewInput, sourceHtmlNode, taskConsumer, taskAllIns * 0.1);
            previewResult.setHtmlPreviewNode(htmlPreviewNode);
        }

        // Of the Word and HTML outputs, only the ones requested or produced are set. The other
        // fields stay unset.
        return previewResult;
    }

    // 判断word转换为html的逻辑
    private static boolean needCreateHtml(String openWordEnumType){
        // 判断是否需要转换成HTML预览，基础规则全部转为HTML节点
        // 1 打开方式被设置为WEB
        // 2 打开方式无法识别时，依然转换为WEB格式
        // 3 如果设置其他格式，则不生成HTML节点
        OpenWordEnum openWordEnum = OpenWordEnum.getByType(openWordEnumType);
        // An unrecognised or null type gives a null enum and so still selects HTML. Only a
        // recognised non-WEB type turns HTML off. For example, WEB yields true and any other known
        // type yields false.
        if (openWordEnum == null || OpenWordEnum.WEB.getType().equals(openWordEnum.getType())){
            return true;
        }
        else{
            return  false;
        }
    }

    /**
     * 1 接口：章节预览 <br/>
     * <p>2 规则： <br/> </p>
     *  2.1 、打开方式为WEB时，只生成html节点； <br/>
     *  2.2、其他打开方式只生成word文件 <br/>
     *  2.3 先处理表达式，再处理组件
     *
     * @param modelDisplayInfoEx        当前选择的模型
     * @param templateId                当前选择的模板
     * @param chapterId                 当前选择的章节
     * @param moduleList                组件sheet列表
     * @param memberMap                 当前的参数值 uniKey:Member
     * @param openWordEnumType                 打开方式枚举
     */
    public static ChapterPreviewResult chapterPreview(ModelDisplayInfoEx modelDisplayInfoEx,
                                                      Long templateId,
                                                      Long chapterId,
                                                      List<JSONObject> moduleList,
                                                      Map<String, DimMemberInfo> memberMap,
                                                      String userName,
                                                      boolean randFileName,
                                                      String urlPrefix,
                                                      String openWordEnumType,
                                                      Consumer<TaskMessage> taskConsumer) {

        // 1 维度信息转换
        List<DimensionInfo> dimList = DisclosurePreviewHelper.getDimList(modelDisplayInfoEx, memberMap);

        // 2 取模板和章节
        DynamicObject templateDy = DisclosureTemplateHelper.getTemplate(templateId);
        // The template's default dimension members are filled into dimList before the input is
        // built. Every expression and component therefore sees the full dimension context.
        DisclosurePreviewHelper.setTemplateDimDefaultMember(modelDisplayInfoEx, templateId, dimList);
        DynamicObject chapter = DisclosurePreviewHelper.getChapter(chapterId);
        // The chapter's stored document is the starting file. It is not a temp file, so later
        // steps must not treat it as disposable.
        String docUrl = chapter.getString("url");

        String chapterName = chapter.getString("name");
        // The title joins template and chapter names with a hyphen, for example "Annual-Notes".
        // With randFileName set, the same title also seeds the random file name.
        String tilte = templateDy.getString("name") + "-" + chapterName;
        String fileName = chapterName;
        // Without randFileName, the plain chapter name is the output file name.
        if (randFileName){
            fileName = DisclosureFileHelper.getRandFileName(tilte, null, false);
        }
        // 3 组装入参
        PreviewInput reportPreviewDto = new PreviewInput();
        // This single-chapter preview is tagged with the chapter repository form type, not the
        // template one.
        reportPreviewDto.setPreviewFormType(PreviewFormType.ChapterRepository.getType());
        reportPreviewDto.setPreview(true);
        reportPreviewDto.setDmModelId(modelDisplayInfoEx.getModelDisplayInfo().getId());
        reportPreviewDto.setTemplateId(templateId);
        reportPreviewDto.setChapterId(chapterId);
        reportPreviewDto.setDimensionInfos(dimList);
        reportPreviewDto.setModuleList(moduleList);
        reportPreviewDto.setDocUrl(docUrl);
        reportPreviewDto.setDocUrlIsTempFile(false);
        reportPreviewDto.setFileName(fileName);
        reportPreviewDto.setUrlPrefix(urlPrefix);
        reportPreviewDto.setModifyName(userName);
        reportPreviewDto.setOpenWordEnumType(openWordEnumType);
        // A new cache prefix is used for this call alone and is cleared at the end of the method.
        reportPreviewDto.setCacheStartKey(createCacheStartKey());
        reportPreviewDto.setModelDisplayInfoEx(modelDisplayInfoEx);

        // 4 处理
        boolean isNeedHtml = needCreateHtml(openWordEnumType);
        // createWord and createHtml are always opposites here, so exactly one renderer runs: WEB
        // produces only HTML, any other open type produces only Word. The whole progress budget
        // goes to this one chapter.
        PreviewResult previewResult = preview(reportPreviewDto, !isNeedHtml, isNeedHtml, taskConsumer, MaxProcessValue);
        // The per-chapter PreviewResult is wrapped into the ChapterPreviewResult shape that
        // callers and savePreviewResult use.
        ChapterPreviewResult chapterPreviewResult = DisclosurePreviewHelper.convertToReportResult(previewResult);
        chapterPreviewResult.setTitle(tilte);
        // The result is saved under its own id before the cache is cleared.
        DisclosurePreviewHelper.savePreviewResult(chapterPreviewResult, chapterPreviewResult.getId());

        // 5 清理缓存
        clearCacheStartKey(reportPreviewDto.getCacheStartKey());


        return chapterPreviewResult;
    }


    /**
     * 2 接口 预览模板时 <br/>
     * <p>2 规则： <br/> </p>
     *  2.1 、打开方式为WEB时，只生成html节点； <br/>
     *  2.2、其他打开方式生成word文件，多个章节时合并为一个临时文件 <br/>
     * @param modelDisplayInfoEx        当前选择的模型
     * @param templateId                当前选择的模板
     * @param memberMap                 当前的参数值 uniKey:Member
     * @param openWordEnumType                 打开方式枚举
     * @param taskConsumer                 输出进度管理器
     */
    public static ChapterPreviewResult templatePreview(ModelDisplayInfoEx modelDisplayInfoEx ,
                                                       Long templateId,
                                                       Map<String, DimMemberInfo> memberMap,
                                                       String userName,
                                                       boolean randFileName,
                                                       String urlPrefix,
                                                       String openWordEnumType,
                                                       Consumer<TaskMessage> taskConsumer) {

        // The model id is captured once, because the worker lambdas below need effectively final
        // values.
        Long dmModelId = modelDisplayInfoEx.getModelDisplayInfo().getId();

        // This shared result is filled by worker threads. The lock on it below guards its
        // previewResults list.
        ChapterPreviewResult result = new ChapterPreviewResult();
        // 多线程写入，需同步
        List<MergeDocFileItem> fileItems = Collections.synchronizedList(new ArrayList<>(result.getPreviewResults().size()));

        // 1 取模版和章节
        DynamicObject templateDy = DisclosureTemplateHelper.getTemplate(templateId);
        // The template name is the title for both the single-chapter return and the merged file.
        String tilte = templateDy.getString("name");
        List<DimensionInfo> dimList = DisclosurePreviewHelper.getDimList(modelDisplayInfoEx, memberMap);
        DisclosurePreviewHelper.setTemplateDimDefaultMember(modelDisplayInfoEx, templateId, dimList);

        // Only chapters that pass the template permission check are loaded. The query also
        // restricts them to this model and template, ordered by sequence, and that order drives
        // the 1-based seq numbers below.
        List<Long> chapterIds = PermClassTemplateHelper.getValiadChaptersByTemplate(dmModelId, templateId);
        QFBuilder qf = new QFBuilder("model", "=", dmModelId);
        qf.and("template", "=", templateId);
        qf.and("id", "in", chapterIds);
        DynamicObject[] chapters = BusinessDataServiceHelper.load("fidm_chapter", ChapterSelectFieldString, qf.toArray(), "sequence");
        // The default members are applied to dimList a second time, after the chapters are loaded.
        // dimList is shared by all worker threads.
        DisclosurePreviewHelper.setTemplateDimDefaultMember(modelDisplayInfoEx, templateId, dimList);

        // 2 处理
        String cacheStartKey = createCacheStartKey();
        boolean isNeedHtml = needCreateHtml(openWordEnumType);

        // A template preview gets the full 10000 budget, divided equally between its chapters.
        Double processValue  = MaxProcessValue;
        if (chapters.length > 0){
            // Each chapter's share is the budget over the chapter count. For example, 4 chapters
            // get 2500 each, and the pipeline inside a chapter further splits that into 1000,
            // 1000, 250 and 250.
            Double chapterProcessValue = processValue  / chapters.length;
            // index counts every loaded chapter, including skipped ones. seq values therefore keep
            // gaps, such as 1 and 3 when chapter 2 has no document.
            int index = 0;
            // 采用多线程预览
            CountDownLatch latch = new CountDownLatch(chapters.length);
            for (DynamicObject chapter : chapters) {

                index++;

                String docUrl = chapter.getString("url");
                // A chapter with no saved document still reports its progress share and counts
                // down the latch. Progress still reaches the total, and await does not wait for a
                // task that was never submitted.
                if (StringUtils.isEmpty(docUrl)){
                    DisclosurePreviewHelper.addProgressIns(taskConsumer, chapterProcessValue);
                    latch.countDown();
                    continue;
                }
                // This copy exists because the lambda cannot capture the changing index.
                int finalIndex = index;
                // Chapters run concurrently on the chapter preview pool. Results arrive in
                // completion order, not sequence order.
                ThreadPoolService.runInChapterPreviewThread(() ->{
                    // The latch is counted down on both the success path and the exception path,
                    // so one failing chapter cannot block await forever. A failed chapter simply
                    // contributes no result.
                    try {
                        Long chapterId = chapter.getLong("id");
                        String chapterName = chapter.getString("name");

                        List<JSONObject> moduleList = DisclosurePreviewHelper.getModuleList(dmModelId, chapter);

                        // 组装入参
                        PreviewInput reportPreviewDto = new PreviewInput();
                        reportPreviewDto.setPreviewFormType(PreviewFormType.Template.getType());
                        reportPreviewDto.setPreview(true);
                        reportPreviewDto.setDmModelId(dmModelId);
                        reportPreviewDto.setTemplateId(templateId);
                        reportPreviewDto.setChapterId(chapterId);
                        reportPreviewDto.setDimensionInfos(dimList);
                        reportPreviewDto.setModuleList(moduleList);
                        reportPreviewDto.setDocUrl(docUrl);
                        reportPreviewDto.setDocUrlIsTempFile(false);
                        // Each chapter's Word file is named after the chapter with a "_Preview"
                        // suffix. Only the merged file uses the template name.
                        reportPreviewDto.setFileName(chapterName + "_Preview");
                        reportPreviewDto.setUrlPrefix(urlPrefix);
                        reportPreviewDto.setModifyName(userName);
                        reportPreviewDto.setOpenWordEnumType(openWordEnumType);
                        // All chapter threads share one cache prefix, so a single clear after
                        // await removes everything they cached.
                        reportPreviewDto.setCacheStartKey(cacheStartKey);
                        reportPreviewDto.setModelDisplayInfoEx(modelDisplayInfoEx);

                        // The open type decides the outputs, as in chapterPreview. Each chapter
                        // receives only its own progress share.
                        PreviewResult item = preview(reportPreviewDto,!isNeedHtml,isNeedHtml,  taskConsumer, chapterProcessValue);
                        // The 1-based position in sequence order is recorded, because the list is
                        // filled in completion order.
                        item.setSeq(finalIndex);
                        // The previewResults list is not itself synchronized, so adds are done
                        // under the result's monitor.
                        synchronized (result) {
                            result.getPreviewResults().add(item);
                        }

                        MergeDocFileItem fileItem = new MergeDocFileItem();
                        fileItem.setTempFile(item.getTempFile());
                        fileItem.setUrl(item.getPreviewUrl());
                        fileItem.setName(chapterName);
                        fileItem.setSeq(finalIndex);
                        // fileItems is a synchronized list, so concurrent adds need no extra lock.
                        // Each item carries the chapter's Word URL and seq for merging.
                        fileItems.add(fileItem);

                        latch.countDown();
                    }catch (Exception e1){
                        latch.countDown();
                        logger.error("DM ThreadPoolService.runInChapterPreviewThread error", e1);

                    }
                });

            }

            // 等待所有的预览章节预览完
            try {
                // After an interrupt the method logs and continues with whatever results have
                // already arrived.
                latch.await();
            }catch (InterruptedException e){
                logger.error("DM ThreadPoolService.runInChapterPreviewThread Interrupted", e);
            }
        }
        // An empty result occurs when no chapter was loaded, every chapter lacked a document, or
        // every worker failed. All of these are reported to the user as chapters not yet saved.
        if (result.getPreviewResults().size() == 0 ) {
            throw new KDBizException(ResManager.loadKDString("章节内容为空，请先保存章节。", "AbstractDesignPlugin_8","epm-far-business",new Object[0]));
        }

        // The combined result is saved, and the cache is cleared, before the single-result
        // shortcut or the merge.
        DisclosurePreviewHelper.savePreviewResult(result, result.getId());
        // 5 清理缓存
        clearCacheStartKey(cacheStartKey);

        // 如过只处理了一条直接返回
        if (result.getPreviewResults().size() == 1 ) {
            // With one chapter result, that chapter's own output is returned directly under the
            // template title, with no merge.
            ChapterPreviewResult singgleResult = DisclosurePreviewHelper.convertToReportResult(result.getPreviewResults().get(0));
            singgleResult.setTitle(tilte);
            return singgleResult;
        }

        // 合并文件
        try {

            // 非WEB打开方式，合并文件，生成一个总的临时文件
            if (isNeedHtml == false){
                // In non-WEB mode the merged file is named after the template, or after a random
                // name seeded by the template name.
                String fileName = templateDy.getString("name");
                if (randFileName){
                    fileName = DisclosureFileHelper.getRandFileName(tilte, null, false);
                }
                List<String> tips = new ArrayList<>(16);
                // merge combines the chapter Word files and collects user-facing notes in tips,
                // which are returned on the result.
                byte[] fileData = MergeDocUtils.merge(fileItems, tips);
                InputStream finalInputStream = new ByteArrayInputStream(fileData);
                // The merged bytes are uploaded as a temp file, and its URL replaces the preview
                // URL on the combined result.
                String url = DisclosureFileHelper.uploadTempFile(finalInputStream, fileName, urlPrefix);
                result.setTempFile(true);
                result.setPreviewUrl(url);
                result.setTips(tips);
            }
            // In WEB mode only the title is set. The caller receives the per-chapter HTML results
            // in previewResults.
            result.setTitle(tilte);
        } catch (KDBizException kdEx) {
            // Business exceptions propagate so the user sees their message. Any other merge or
            // upload failure is only logged.
            throw  kdEx;
        } catch (Exception e) {
            // After a logged failure, the result is still returned without a merged preview URL.
            logger.error(e);
        }
        // The returned result holds every chapter result plus, in non-WEB mode, the merged temp
        // file URL.
        return result;
    }


    /**
     * 3 接口：章节库预览 <br/>
     * <p>2 规则： <br/> </p>
     *  2.1 、打开方式为WEB时，只生成html节点； <br/>
     *  2.2、其他打开方式只生成word文件 <br/>
     *
     * @param modelDisplayInfoEx        当前选择的模型
     * @param chapterId                 当前选择的章节
     * @param memberMap                 当前的参数值 uniKey:Member
     * @param userName                  操作的人员
     * @param openWordEnumType                 打开方式枚举
     */
    public static ChapterPreviewResult chapterRepositoryPreview(ModelDisplayInfoEx modelDisplayInfoEx,
                                                                Long chapterId,
                                                                Map<String, DimMemberInfo> memberMap,
                                                                String userName,
                                                                boolean randFileName,
                                                                String urlPrefix,
                                                                String openWordEnumType,
                                                                Consumer<TaskMessage> taskConsumer) {

        // A library chapter belongs to no template, so no template id is set and no template
        // default members are applied.
        Long dmModelId = modelDisplayInfoEx.getModelDisplayInfo().getId();

        // 1 处理入参数组装为需要的格式
        List<DimensionInfo> dimList = DisclosurePreviewHelper.getDimList(modelDisplayInfoEx, memberMap);

        // 2 查询章节信息
        DynamicObject chapter = DisclosurePreviewHelper.getChapter(chapterId);
        // The chapter's stored document is the source file, and its name becomes both the file
        // name and the title.
        String docUrl = chapter.getString("url");
        String chapterName = chapter.getString("name");

        // 3 查询Chapter章节下的组件信息
        List<JSONObject> moduleList = DisclosurePreviewHelper.getModuleList(dmModelId, chapter);

        // 4 组装入参，以章节名称作为生成的文件名称
        String fileName = chapterName;
        // The random file name is seeded with the chapter name, not with a template-chapter title.
        if (randFileName){
            fileName = DisclosureFileHelper.getRandFileName(fileName, null, false);
        }

        // The components are read from the chapter itself and passed in the input, unlike
        // chapterPreview, where the caller supplies them.
        PreviewInput reportPreviewDto = new PreviewInput();
        reportPreviewDto.setPreviewFormType(PreviewFormType.ChapterRepository.getType());
        reportPreviewDto.setPreview(true);
        reportPreviewDto.setDmModelId(dmModelId);
        reportPreviewDto.setChapterId(chapterId);
        reportPreviewDto.setDimensionInfos(dimList);
        reportPreviewDto.setModuleList(moduleList);
        reportPreviewDto.setDocUrl(docUrl);
        reportPreviewDto.setDocUrlIsTempFile(false);
        reportPreviewDto.setFileName(fileName);
        reportPreviewDto.setUrlPrefix(urlPrefix);
        reportPreviewDto.setModifyName(userName);
        reportPreviewDto.setOpenWordEnumType(openWordEnumType);
        reportPreviewDto.setCacheStartKey(createCacheStartKey());
        reportPreviewDto.setModelDisplayInfoEx(modelDisplayInfoEx);

        // 5 处理
        boolean isNeedHtml = needCreateHtml(openWordEnumType);
        // As with the other single previews, exactly one of Word or HTML is produced, using the
        // full progress budget.
        PreviewResult previewResult = preview(reportPreviewDto, !isNeedHtml, isNeedHtml, taskConsumer, MaxProcessValue);
        ChapterPreviewResult result = DisclosurePreviewHelper.convertToReportResult(previewResult);
        result.setTitle(chapterName);
        DisclosurePreviewHelper.savePreviewResult(result, result.getId());

        // 6 清理缓存
        clearCacheStartKey(reportPreviewDto.getCacheStartKey());
        // The result was saved under its own id, and this call's cache prefix was cleared, before
        // returning.
        return result;
    }

    /**
     * 4 接口：组件库预览<br/>
     * <p>2 规则： <br/> </p>
     *  2.1 、打开方式为WEB时，只生成html节点； <br/>
     *  2.2、其他打开方式只生成word文件 <br/>
     *
     * @param modelDisplayInfoEx        当前选择的模型
     * @param module                    当前选择的组件
     * @param memberMap                 当前的参数值 uniKey:Member
     * @param userName                  操作的人员
     * @param openWordEnumType                 打开方式枚举
     */
    public static ChapterPreviewResult modulePreview(ModelDisplayInfoEx modelDisplayInfoEx,
                                                     JSONObject module,
                                                     Map<String, DimMemberInfo> memberMap,
                                                     String userName,
                                                     boolean randFileName,
                                                     String urlPrefix,
                                                     String openWordEnumType,
                                                     Consumer<TaskMessage> taskConsumer) {

        // Dimensions are converted before the module null check, so the check comes after that
        // work.
        Long dmModelId = modelDisplayInfoEx.getModelDisplayInfo().getId();

        // 1 处理入参数组装为需要的格式
        List<DimensionInfo> dimList = DisclosurePreviewHelper.getDimList(modelDisplayInfoEx, memberMap);

        // A null component is rejected with a business error before any file is created.
        if (module == null){
            throw new KDBizException(ResManager.loadKDString("组件不存在","DisclosureServiceHelper_1","epm-far-business", new Object[0]));
        }
        Long moduleId = module.getLong("id");
        // The original name is read before the next line overwrites it, so the title still shows
        // the user's component name.
        String moduleName = module.getString("name");
        // The caller's JSONObject is changed in place: its name becomes "component01" and a
        // bookmark node "module01" is added to it.
        module.put("name","component01");
        WordBookmarkHelper.createBookmarkNode(module, "module01");

        // 2 取模板附件生成临时文档，以moduleId作为名称
        String fileName = moduleId.toString();
        if (randFileName){
            fileName = DisclosureFileHelper.getRandFileName(fileName,null, false);
        }
        // A temp document is uploaded under the component id, or under a random name built from
        // it, and becomes the source document for the pipeline.
        String docUrl = DisclosureFileHelper.uploadModuleTempFile(fileName,urlPrefix);

        // WebPlugin计算后处理使用
        List<JSONObject> moduleList = Collections.singletonList(module);

        // 4 组装入参
        PreviewInput reportPreviewDto = new PreviewInput();
        reportPreviewDto.setPreviewFormType(PreviewFormType.ModuleRepository.getType());
        reportPreviewDto.setPreview(true);
        reportPreviewDto.setDmModelId(dmModelId);
        // A component preview has no chapter, so chapter id 0 is used with the module id and the
        // module repository form type.
        reportPreviewDto.setChapterId(0L);
        reportPreviewDto.setModuleId(moduleId);
        reportPreviewDto.setDimensionInfos(dimList);
        reportPreviewDto.setModuleList(moduleList);
        reportPreviewDto.setDocUrl(docUrl);
        // This source document is a temp file, unlike the chapter cases.
        reportPreviewDto.setDocUrlIsTempFile(true);
        reportPreviewDto.setFileName(fileName);
        reportPreviewDto.setUrlPrefix(urlPrefix);
        reportPreviewDto.setModifyName(userName);
        reportPreviewDto.setOpenWordEnumType(openWordEnumType);
        reportPreviewDto.setCacheStartKey(createCacheStartKey());
        reportPreviewDto.setModelDisplayInfoEx(modelDisplayInfoEx);

        // 5 处理
        boolean isNeedHtml = needCreateHtml(openWordEnumType);
        // The same one-renderer rule applies: WEB yields HTML only, and other open types yield
        // Word only.
        PreviewResult previewResult = preview(reportPreviewDto, !isNeedHtml, isNeedHtml, taskConsumer, MaxProcessValue);
        ChapterPreviewResult result = DisclosurePreviewHelper.convertToReportResult(previewResult);
        // The title is the component name captured before it was overwritten.
        result.setTitle(moduleName);
        DisclosurePreviewHelper.savePreviewResult(result, result.getId());

        // 6 清理缓存
        clearCacheStartKey(reportPreviewDto.getCacheStartKey());
        return result;
    }


    /**
     * 我的报告生成
     * @param modelDisplayInfoEx        当前选择的模型
     * @param reportId                  我的报告
     * @param memberMap                 当前的参数值 uniKey:Member
     * @param reportCount               报告数量，用于分配进度
     */
    public static ChapterPreviewResult reportGeneral(ModelDisplayInfoEx modelDisplayInfoEx,
                                                     Long reportId,
                                                     Map<String, DimMemberInfo> memberMap,
                                                     Consumer<TaskMessage> taskConsumer,
                                                     int reportCount){

        // The model id is captured for use inside the chapter worker lambdas.
        Long dmModelId = modelDisplayInfoEx.getModelDisplayInfo().getId();

        ChapterPreviewResult result = new ChapterPreviewResult();
        // 多线程写入，需同步
        List<MergeDocFileItem> fileItems = Collections.synchronizedList(new ArrayList<>(result.getPreviewResults().size()));

        // Chapter ids come from the report's entry rows, in entry order. The load below reorders
        // them by sequence.
        List<Long> chapterIds = new ArrayList<>(100);
        // 1 取我的报告章节
        DynamicObject report = BusinessDataServiceHelper.loadSingle(reportId,"fidm_report");
        // A missing report stops the run with a business error before any work is done.
        if (report == null) {
            throw new KDBizException(ResManager.loadKDString("我的报告数据不存在。","DisclosureServiceHelper_8","epm-far-business", new Object[0]));
        }
        String tilte = report.getString("name");
        // The report creator, not the current user, is recorded as the modifier on every chapter
        // input.
        String creatorName = report.getString("creator.name");
        DynamicObjectCollection entryEntitys = report.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : entryEntitys) {
            chapterIds.add(entry.getLong("chapter.id"));
        }
        // A report with no entry rows is rejected with the same message as an empty template.
        if(chapterIds.size() == 0){
            throw new KDBizException(ResManager.loadKDString("章节内容为空，请先保存章节。", "AbstractDesignPlugin_8","epm-far-business",new Object[0]));
        }


       // 2 取模版 并设置维度默认值
        Long templateId = report.getLong("template.id");
        List<DimensionInfo> dimList = DisclosurePreviewHelper.getDimList(modelDisplayInfoEx, memberMap);
        DisclosurePreviewHelper.setTemplateDimDefaultMember(modelDisplayInfoEx, templateId, dimList);

        // 3 取章节
        QFBuilder qf = new QFBuilder("model", "=", dmModelId);
        qf.and("id", "in", chapterIds);
        // The load is filtered by model and id only, not by template. Ids that do not match a
        // chapter of this model are dropped silently.
        DynamicObject[] chapters = BusinessDataServiceHelper.load("fidm_chapter", ChapterSelectFieldString, qf.toArray(),"sequence");
        DisclosurePreviewHelper.setTemplateDimDefaultMember(modelDisplayInfoEx, templateId, dimList);

        // 4 处理
        String cacheStartKey = createCacheStartKey();
        // 我的报告，强行使用web格式打开
        String openWordEnumType = OpenWordEnum.WEB.getType();

        // 有多个报告，各报告平分进度
        Double processValue  = reportCount <= 1 ? MaxProcessValue.doubleValue() : (MaxProcessValue.doubleValue() / reportCount);
        // The budget is divided evenly across reports. A reportCount of 0 or 1 keeps the full
        // 10000. For example, 4 reports with 5 chapters each give 2500 per report and 500 per
        // chapter.
        if (chapters.length > 0){

            Double chapterProcessValue = processValue  / chapters.length;
            // 采用多线程预览
            CountDownLatch latch = new CountDownLatch(chapters.length);
            int index = 0;
            for (DynamicObject chapter : chapters) {

                index ++;

                String docUrl = chapter.getString("url");
                // A chapter without a document reports its share and counts down the latch, as in
                // templatePreview.
                if (StringUtils.isEmpty(docUrl)){
                    DisclosurePreviewHelper.addProgressIns(taskConsumer, chapterProcessValue);
                    latch.countDown();
                    continue;
                }
                int finalIndex = index;
                ThreadPoolService.runInChapterPreviewThread(() ->{
                    try {
                        Long chapterId = chapter.getLong("id");
                        String chapterName = chapter.getString("name");

                        List<JSONObject> moduleList = DisclosurePreviewHelper.getModuleList(dmModelId, chapter);

                        // 组装入参
                        PreviewInput reportPreviewDto = new PreviewInput();
                        // Unlike the previews, these inputs carry the report id and a non-preview
                        // flag. The pipeline helpers receive both.
                        reportPreviewDto.setPreviewFormType(PreviewFormType.ReportGeneral.getType());
                        reportPreviewDto.setPreview(false);
                        reportPreviewDto.setDmModelId(dmModelId);
                        reportPreviewDto.setReportId(reportId);
                        reportPreviewDto.setChapterId(chapterId);
                        reportPreviewDto.setDimensionInfos(dimList);
                        reportPreviewDto.setModuleList(moduleList);
                        reportPreviewDto.setDocUrl(docUrl);
                        reportPreviewDto.setDocUrlIsTempFile(false);
                        reportPreviewDto.setFileName(chapterName + "_Preview");
                        // An empty URL prefix is passed for every chapter.
                        reportPreviewDto.setUrlPrefix("");
                        // All chapter outputs are attributed to the report's creator.
                        reportPreviewDto.setModifyName(creatorName);
                        reportPreviewDto.setOpenWordEnumType(openWordEnumType);
                        reportPreviewDto.setCacheStartKey(cacheStartKey);
                        reportPreviewDto.setModelDisplayInfoEx(modelDisplayInfoEx);

                        // Although the open type is forced to WEB, both Word and HTML are
                        // generated here. The Word files are needed for the merge below.
                        PreviewResult item = preview(reportPreviewDto,true,true,taskConsumer,chapterProcessValue);
                        item.setSeq(finalIndex);
                        synchronized (result) {
                            result.getPreviewResults().add(item);
                        }

                        MergeDocFileItem fileItem = new MergeDocFileItem();
                        fileItem.setTempFile(item.getTempFile());
                        fileItem.setUrl(item.getPreviewUrl());
                        fileItem.setName(chapterName);
                        fileItem.setSeq(finalIndex);
                        fileItems.add(fileItem);

                        latch.countDown();
                    }catch (Exception e1){
                        latch.countDown();
                        logger.error("DM ThreadPoolService.runInChapterPreviewThread2 error", e1);

                    }
                });

            }

            // 等待所有的预览章节预览完
            try {
                latch.await();
            }catch (InterruptedException e){
                logger.error("DM ThreadPoolService.runInChapterPreviewThread2 Interrupted", e);

            }
        }
        // An empty result after await means that no chapter produced output. This happens when
        // every chapter lacked a document or every worker failed.
        if (result.getPreviewResults().size() == 0 ) {
            throw new KDBizException(ResManager.loadKDString("章节内容为空，请先保存章节。", "AbstractDesignPlugin_8","epm-far-business",new Object[0]));
        }

        // 保存预览结果
        DisclosurePreviewHelper.savePreviewResult(result, reportId);
        // 5 清理缓存
        clearCacheStartKey(cacheStartKey);

        // 如过只处理了一条直接返回
        if (result.getPreviewResults().size() == 1 ) {
            // With a single chapter result, that result is returned as is, without setting a title
            // and without a merged file.
            return DisclosurePreviewHelper.convertToReportResult(result.getPreviewResults().get(0));
        }

        // 合并保存为新的word文档，并返回句柄
        try {
            // 合并各章节文件
            List<String> tips = new ArrayList<>(16);
            // Merging always happens here, whatever the open type, because every chapter produced
            // a Word file.
            byte[] fileData = MergeDocUtils.merge(fileItems,tips);
            InputStream finalInputStream = new ByteArrayInputStream(fileData);
            // The merged document is saved as a permanent attachment linked to the report under
            // the fidm_webpreview form, not as a temp upload.
            String url = DisclosureFileHelper.saveAsNew(finalInputStream, "fidm", "fidm_webpreview", reportId, tilte);
            // The temp flag is cleared because the merged file is stored permanently.
            result.setTempFile(false);
            result.setPreviewUrl(url);
            result.setTips(tips);
            result.setTitle(tilte);
        } catch (Exception e) {
           // Any merge or save failure, business exceptions included, is only logged. The result
           // is then returned without a merged URL, tips or title.
           logger.error(e);
        }
        // The returned result holds every chapter result plus, on success, the saved merged
        // document URL.
        return result;
    }
}
