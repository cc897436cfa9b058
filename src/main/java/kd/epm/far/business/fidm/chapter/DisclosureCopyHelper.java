/*
 * Copies one disclosure chapter's content into another chapter record that already exists: its
 * variables, its datasets and their child rows, its modules (with new ids and bookmark keys), its
 * stored design data and its Word document. copyChapter runs these steps in order inside one
 * transaction. copyChapterModule returns a list of ChapterModuleCopyResult records that pair each
 * old module with its new copy. copyChapterHtml uses that list to rewrite ids and bookmark keys in
 * the design JSON, and copyChapterFile passes it to changeParagraph to rewrite bookmarks and
 * {{name}} placeholders in the document. changeParagraph also writes Word bookmark ids back into
 * those records, so the list is shared mutable state for the whole copy.
 */
package kd.epm.far.business.fidm.chapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.deepoove.poi.xwpf.NiceXWPFDocument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.module.ModuleServiceHelper;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.base.ICopyOperation;
import kd.epm.far.business.fidm.chapter.dto.ChapterModuleCopyResult;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.WordConvert;
import kd.epm.far.business.fidm.word.dto.IWordOperation;
import kd.epm.far.business.fidm.word.extend.WordTableNodeExHelper;
import kd.epm.far.business.fidm.word.helper.WordBookmarkHelper;
import kd.epm.far.business.fidm.word.helper.WordRepairHelper;
import kd.epm.far.business.fidm.wordData.WordDataHelper;
import kd.epm.far.business.fidm.wordData.WordDataSaveHelper;
import kd.epm.far.business.fidm.wordData.WordDataSaveUtil;
import kd.epm.far.business.fidm.wordData.dto.ChapterDeginSaveResult;
import kd.epm.far.business.fidm.wordData.dto.WordDataSaveDto;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.GlobalIdUtil;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTMarkupRange;

/**
 * 披露
 */
public class DisclosureCopyHelper {
    /**
     * Shared by copyChapter and copyChapterHtml to log failures.
     */
    protected static WatchLogger logger = BcmLogFactory.getWatchLogInstance(DisclosureCopyHelper.class);

    /**
     * 复制章节
     *
     * @param oldChapterId 旧章节
     * @param newChapterId 新建章节
     */
    public static void copyChapter(Long oldChapterId, Long newChapterId) {
        // If either chapter cannot be loaded, the method returns without writing anything.
        DynamicObject oldChapterDy = BusinessDataServiceHelper.loadSingle(oldChapterId, "fidm_chapter");
        if (oldChapterDy == null)
            return;

        // Read before the transaction and passed on to copyChapterHtml as the model that the
        // copied design data is saved under.
        Long dmModelId = oldChapterDy.getLong("model.id");
        DynamicObject newChapterDy = BusinessDataServiceHelper.loadSingle(newChapterId, "fidm_chapter");

        if (newChapterDy == null)
            return;

        // One clone utility instance is reused by every copy helper called below.
        CloneUtils cloneUtils = new CloneUtils(true, true);

        // Stands in for the current user by id only; it and the single timestamp below are stamped
        // on every copied record, so all copies share one creation time.
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        user.set("id", RequestContext.get().getCurrUserId());
        Date date = new Date();

        // Interim value only; it is replaced by the copied document's url before the single save
        // of the new chapter.
        newChapterDy.set("url", oldChapterDy.getString("url"));

        // All copies are written in one transaction; any exception marks it for rollback, is
        // logged, and is rethrown as a KDBizException carrying only the message.
        try (TXHandle tx = TX.required()) {
            try {
                copyVariable(cloneUtils, oldChapterId, newChapterId, user, date);
                copyDataSet(cloneUtils, oldChapterId, newChapterId, user, date);

                // 模板书签和 Key 的对应关系、Word 书签的对应关系
                List<ChapterModuleCopyResult> moduleMap = copyChapterModule(cloneUtils, oldChapterId, newChapterDy,
                        user, date, null);
                // Returns the source chapter's document url, or a newly generated one when the
                // source had none; that url is what copyChapterFile copies.
                String oldUrl = copyChapterHtml(dmModelId, oldChapterDy, newChapterDy, date, moduleMap);
                //复制附件
                String newUrl = copyChapterFile(oldChapterId, newChapterId, oldUrl, newChapterDy.getString("name"),
                        moduleMap);
                // Becomes empty when there was no source document to copy.
                newChapterDy.set("url", newUrl);
                // Saving the new chapter here also persists the module entry rows that
                // copyChapterModule added to its collection.
                SaveServiceHelper.save(new DynamicObject[]{newChapterDy});

            } catch (Exception e) {
                tx.markRollback();
                logger.error("dm copyChapter fail", e);
                throw new KDBizException(e.getMessage());
            }
        }

    }

    /**
     * 复制变量
     *
     * @param oldValId 原变量id
     * @param newNum   新变量编码
     * @param newName  新变量名称
     */
    public static Long copyVariable(Long oldValId, String newNum, String newName) {
        // Copies a single variable under a fresh global id with the given number and name, and
        // returns that id.
        CloneUtils cloneUtils = new CloneUtils(true, true);

        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        user.set("id", RequestContext.get().getCurrUserId());
        Date date = new Date();

        DynamicObject oldVariable = BusinessDataServiceHelper.loadSingle(oldValId, "fidm_disc_variable");
        DynamicObject newVariable = (DynamicObject) cloneUtils.clone(oldVariable);
        Long newId = GlobalIdUtil.genGlobalLongId();
        newVariable.set("id", newId);
        newVariable.set("number", newNum);
        newVariable.set("name", newName);
        // The copy is not linked to any chapter, unlike the chapter-level variable copy, which
        // points copies at the new chapter.
        newVariable.set("chapterid", 0L);
        newVariable.set("creator", user);
        newVariable.set("createdate", date);
        newVariable.set("modifier", user);
        newVariable.set("modifydate", date);
        SaveServiceHelper.save(new DynamicObject[]{newVariable});

        return newId;
    }

    /**
     * 复制附件（文档）
     *
     * @return 新的附件路径
     */
    public static String copyChapterFile(Long oldChapterId, Long newChapterId, String oldUrl, String docName,
            List<ChapterModuleCopyResult> moduleMap) {
        // An empty source url yields an empty url, which copyChapter stores as the new chapter's
        // url.
        if (StringUtils.isEmpty(oldUrl))
            return "";

        try (InputStream inputStream = DisclosureFileHelper.getFileInputStream(oldUrl, false)) {
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                String url = "";
                // With no modules copied there is nothing to remap, so the document bytes are
                // saved unchanged.
                if (moduleMap == null || moduleMap.size() <= 0) {
                    url = DisclosureFileHelper.saveAsNew(inputStream, "fidm", "fidm_webpreview", newChapterId, docName);
                } else {
                    // Every paragraph is passed through changeParagraph with the same moduleMap,
                    // so Word bookmark ids recorded in one paragraph are available to later ones.
                    IWordOperation wordOperation = paragraph -> DisclosureCopyHelper.changeParagraph(paragraph,
                            moduleMap);
                    WordConvert convert = new WordConvert();
                    NiceXWPFDocument newDoc = convert.changeWordCotnent(inputStream, wordOperation);
                    // The rewritten document is repaired before serialization.
                    WordRepairHelper.repair(newDoc);
                    newDoc.write(outputStream);
                    // Buffered in memory so the rewritten document can be handed to saveAsNew as a
                    // fresh input stream.
                    byte[] fileData = outputStream.toByteArray();
                    InputStream newFileIns = new ByteArrayInputStream(fileData);
                    url = DisclosureFileHelper.saveAsNew(newFileIns, "fidm", "fidm_webpreview", newChapterId, docName);
                }

                return url;
            }
        } catch (KDBizException e) {
            // Business exceptions pass through unchanged; IO failures are wrapped with a localized
            // "failed to load file" message; anything else is rethrown.
            throw e;
        } catch (IOException e) {
            throw new RuntimeException(ResManager.loadKDString("加载文件失败。", "ReportGenerateService_0",
                    "epm-far-business", new Object[0]), e);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 实现段落文本的改变
     */
    public static void changeParagraph(XWPFParagraph paragraph, List<ChapterModuleCopyResult> moduleMap) {
        // Rewrites bookmarks in one paragraph from old module keys to new ones; does nothing for a
        // null paragraph or an empty map.
        if (paragraph == null || moduleMap == null || moduleMap.size() == 0)
            return;

        // Bookmark starts are handled before ends because the start loop records the old-to-new
        // Word id mapping that the end loop looks up.
        CTBookmark[] bookStarts = paragraph.getCTP().getBookmarkStartArray();
        for (CTBookmark bookStart : bookStarts) {
            String bookStartId = bookStart.getId().toString();
            String bookKey = WordTableNodeExHelper.getNodeValue(bookStart.getDomNode(), "w:name");
            if (StringUtils.isEmpty(bookStartId) || StringUtils.isEmpty(bookKey)) {
                continue;
            }

            // The bookmark name is matched case-insensitively against each entry's old bookmark
            // key; the first match wins.
            ChapterModuleCopyResult find = moduleMap.stream().filter(m -> bookKey.equalsIgnoreCase(m.getOldBookmarkKey()))
                    .findFirst().orElse(null);

            if (find == null || StringUtils.isEmpty(find.getNewBookmarkKey())) {
                continue;
            }

            // The start gets a new globally generated id and the new module's bookmark key as its
            // name.
            BigInteger newBookStartId = BigInteger.valueOf(GlobalIdUtil.genGlobalLongId());
            bookStart.setId(newBookStartId);
            bookStart.setName(find.getNewBookmarkKey());

            // The old-to-new Word id pair is stored only the first time an entry matches, so its
            // bookmark end in this or a later paragraph is moved to the same new id.
            if (StringUtils.isEmpty(find.getOldWordBookmarkId())) {
                find.setOldWordBookmarkId(bookStartId);
                find.setNewWordBookmarkId(newBookStartId.toString());
            }

            // Placeholders are rewritten only when copyChapterModule renamed the module, e.g. old
            // name Revenue and new name Revenue_change_1_<millis> turns {{Revenue}} into
            // {{Revenue_change_1_<millis>}}; only the first text segment of each run is read and
            // replaced.
            if (find.isSameName() == false) {
                for (XWPFRun xwpfRun : paragraph.getRuns()) {
                    if (xwpfRun == null) {
                        continue;
                    }

                    String oldText = xwpfRun.getText(0);
                    if (StringUtils.isNotEmpty(oldText)) {
                        oldText = oldText.replace("{{" + find.getOldModuleName() + "}}",
                                "{{" + find.getNewModuleName() + "}}");
                        xwpfRun.setText(oldText, 0);
                    }
                }
            }
        }

        // Ends are matched by the old Word id recorded in the start loop; ends whose start was
        // never matched keep their id.
        CTMarkupRange[] bookEnds = paragraph.getCTP().getBookmarkEndArray();
        for (CTMarkupRange bookEnd : bookEnds) {
            if (bookEnd == null) {
                continue;
            }

            String bookStartId = String.valueOf(bookEnd.getId());
            if (StringUtils.isEmpty(bookStartId)) {
                continue;
            }

            ChapterModuleCopyResult find = moduleMap.stream()
                    .filter(m -> bookStartId.equalsIgnoreCase(m.getOldWordBookmarkId())).findFirst().orElse(null);

            if (find == null)
                continue;
            // The new id was stored as a string, so it is converted back to a number here.
            bookEnd.setId(BigInteger.valueOf(TypeUtils.convertToLong(find.getNewWordBookmarkId())));
        }
    }

    /**
     * 复制变量
     *
     * @param cloneUtils  克隆工具类
     * @param oldChapter  原章节
     * @param newChapter  新建章节
     * @param user 操作人
     * @param date 操作时间
     */
    public static void copyVariable(CloneUtils cloneUtils, long oldChapter, long newChapter, DynamicObject user,
            Date date) {
        // Ids are queried by chapter first, then the full objects are loaded; with no variables an
        // empty array is saved.
        DynamicObject[] oldVariables = BusinessDataServiceHelper.load(
                QueryServiceHelper
                        .query("fidm_disc_variable", "id", new QFilter("chapterid", "=", oldChapter).toArray())
                        .stream().map(c -> c.getLong("id")).toArray(),
                MetadataServiceHelper.getDataEntityType("fidm_disc_variable"));

        List<DynamicObject> newValues = new ArrayList<>(oldVariables.length);
        for (DynamicObject dy : oldVariables) {
            // Each clone gets a new id, is re-pointed at the new chapter and gets fresh creator
            // and modifier stamps.
            DynamicObject newVariable = (DynamicObject) cloneUtils.clone(dy);
            Long newId = GlobalIdUtil.genGlobalLongId();
            newVariable.set("id", newId);
            newVariable.set("chapterid", newChapter);
            newVariable.set("creator", user);
            newVariable.set("createdate", date);
            newVariable.set("modifier", user);
            newVariable.set("modifydate", date);
            newValues.add(newVariable);
        }
        SaveServiceHelper.save(newValues.toArray(new DynamicObject[0]));
    }

    /**
     * Copies the old chapter's datasets and then their single, variable and multivalue child rows,
     * re-pointing every child at the copy of its parent.
     */
    public static void copyDataSet(CloneUtils cloneUtils, long oldChapter, long newChapter, DynamicObject user,
            Date date) {
        DynamicObject[] oldDataSets = BusinessDataServiceHelper.load(
                QueryServiceHelper
                        .query("fidm_dataset", "id", new QFilter("chapterid", "=", oldChapter).toArray()).stream()
                        .map(c -> c.getLong("id")).toArray(),
                MetadataServiceHelper.getDataEntityType("fidm_dataset"));

        // Maps each old dataset id to its copy; the keys select the child rows and the values
        // become their new parents.
        Map<Long, DynamicObject> oldDataSetId2new = new HashMap<>(oldDataSets.length);
        for (DynamicObject dy : oldDataSets) {
            DynamicObject newDataSet = (DynamicObject) cloneUtils.clone(dy);
            Long newId = GlobalIdUtil.genGlobalLongId();
            newDataSet.set("id", newId);
            newDataSet.set("chapterid", newChapter);
            newDataSet.set("creator", user);
            // Datasets use createtime and modifytime, unlike variables, which use createdate and
            // modifydate.
            newDataSet.set("createtime", date);
            newDataSet.set("modifier", user);
            newDataSet.set("modifytime", date);
            oldDataSetId2new.put(dy.getLong("id"), newDataSet);
        }
        // Parent datasets are saved before any child rows that reference them.
        SaveServiceHelper.save(oldDataSetId2new.values().toArray(new DynamicObject[0]));

        // Child rows are found by their old parent ids; they keep their other fields, and no
        // creator or date is set on them.
        DynamicObject[] oldDataSetSingles = BusinessDataServiceHelper.load(
                QueryServiceHelper
                        .query("fidm_dataset_single", "id",
                                new QFilter("dataset", "in", oldDataSetId2new.keySet()).toArray())
                        .stream().map(c -> c.getLong("id")).toArray(),
                MetadataServiceHelper.getDataEntityType("fidm_dataset_single"));
        List<DynamicObject> newDataSetSingles = new ArrayList<>(oldDataSetSingles.length);
        for (DynamicObject dy : oldDataSetSingles) {
            DynamicObject newDataSetSingle = (DynamicObject) cloneUtils.clone(dy);
            Long newId = GlobalIdUtil.genGlobalLongId();
            newDataSetSingle.set("id", newId);
            // The clone's dataset becomes the new parent object looked up through the old dataset
            // id.
            newDataSetSingle.set("dataset", oldDataSetId2new.get(dy.getLong("dataset.id")));
            newDataSetSingles.add(newDataSetSingle);
        }
        SaveServiceHelper.save(newDataSetSingles.toArray(new DynamicObject[0]));

        // Same copy pattern for the dataset variable rows.
        DynamicObject[] oldDataSetVars = BusinessDataServiceHelper.load(
                QueryServiceHelper
                        .query("fidm_dataset_variable", "id",
                                new QFilter("dataset", "in", oldDataSetId2new.keySet()).toArray())
                        .stream().map(c -> c.getLong("id")).toArray(),
                MetadataServiceHelper.getDataEntityType("fidm_dataset_variable"));
        List<DynamicObject> newDataSetVars = new ArrayList<>(oldDataSetSingles.length);
        for (DynamicObject dy : oldDataSetVars) {
            DynamicObject newDataSetVar = (DynamicObject) cloneUtils.clone(dy);
            Long newId = GlobalIdUtil.genGlobalLongId();
            newDataSetVar.set("id", newId);
            newDataSetVar.set("dataset", oldDataSetId2new.get(dy.getLong("dataset.id")));
            newDataSetVars.add(newDataSetVar);
        }
        SaveServiceHelper.save(newDataSetVars.toArray(new DynamicObject[0]));

        // Same copy pattern for the multivalue rows.
        DynamicObject[] oldDataSetMultivalues = BusinessDataServiceHelper.load(
                QueryServiceHelper
                        .query("fidm_dataset_multivalue", "id",
                                new QFilter("dataset", "in", oldDataSetId2new.keySet()).toArray())
                        .stream().map(c -> c.getLong("id")).toArray(),
                MetadataServiceHelper.getDataEntityType("fidm_dataset_multivalue"));
        List<DynamicObject> newDataSetMultivalues = new ArrayList<>(oldDataSetSingles.length);
        for (DynamicObject dy : oldDataSetMultivalues) {
            DynamicObject newDataSetVar = (DynamicObject) cloneUtils.clone(dy);
            Long newId = GlobalIdUtil.genGlobalLongId();
            newDataSetVar.set("id", newId);
            newDataSetVar.set("dataset", oldDataSetId2new.get(dy.getLong("dataset.id")));
            newDataSetMultivalues.add(newDataSetVar);
        }
        SaveServiceHelper.save(newDataSetMultivalues.toArray(new DynamicObject[0]));
    }

    /**
     * Default form: replaces the new chapter's module entries and keeps every module name
     * unchanged, because the name map is null.
     */
    public static List<ChapterModuleCopyResult> copyChapterModule(CloneUtils cloneUtils, long oldChapterId,
            DynamicObject newChapter, DynamicObject user, Date date, ICopyOperation copyOperation) {
        return copyChapterModule(cloneUtils, oldChapterId, newChapter, user, date, copyOperation, true, null);
    }

    /**
     * @param cloneUtils    克隆工具类
     * @param oldChapterId  原章节id
     * @param newChapter    新章节
     * @param user 操作人
     * @param date 操作时间
     * @param copyOperation 拷贝操作时对模块项的修改方法
     */
    public static List<ChapterModuleCopyResult> copyChapterModule(CloneUtils cloneUtils, long oldChapterId,
            DynamicObject newChapter, DynamicObject user, Date date, ICopyOperation copyOperation, boolean isNewAdd,
            Map<String, Integer> itemNameMap) {

        // One result per module actually copied; copyChapterHtml and copyChapterFile consume it.
        List<ChapterModuleCopyResult> moduleMap = new ArrayList<>(100);
        // The source chapter is loaded again here, so its stored module entries are read rather
        // than any in-memory changes.
        DynamicObject oldChapter = BusinessDataServiceHelper.loadSingle(oldChapterId, "fidm_chapter");
        DynamicObjectCollection oldChapterModules = oldChapter.getDynamicObjectCollection("entryentity");
        DynamicObjectCollection newChapterModules = newChapter.getDynamicObjectCollection("entryentity");

        // Each distinct non-zero module id is copied once, even when several entries reference it.
        List<Long> moduleIds = (List<Long>) oldChapterModules.stream().map(e -> e.getLong("module.id"))
                .filter(e -> !e.equals(0L)).distinct().collect(Collectors.toList());
        // When the source has no modules, the new chapter's entries are left as they are, even
        // with isNewAdd set.
        if (moduleIds.size() > 0) {
            // When isNewAdd is false, the copied entries are appended to the ones the new chapter
            // already has.
            if (isNewAdd) newChapterModules.clear();
            List<DynamicObject> saveNewModules = new ArrayList<>(10);

            for (Long oldModuleId : moduleIds) {
                // A module that no longer loads is skipped and gets no result record.
                DynamicObject oldModule = ModuleServiceHelper.getModuleById(oldModuleId);
                if (oldModule == null) {
                    continue;
                }

                DynamicObject newModule = (DynamicObject) cloneUtils.clone(oldModule);
                Long newId = GlobalIdUtil.genGlobalLongId();
                // The new bookmark key is derived from the new module id, so it is unique per
                // copy.
                String newBookmarkKey = WordBookmarkHelper.createBookmarName(newId);
                String oldBookmarkKey = "";

                // The first entry that references this module supplies the old bookmark key; it
                // stays empty when none is found.
                DynamicObject oldChapterModule = (DynamicObject) oldChapterModules.stream()
                        .filter(x -> Objects.equals(x.getString("module.id"), oldModule.getString("id")))
                        .findAny().orElse(null);

                if (oldChapterModule != null) {
                    oldBookmarkKey = oldChapterModule.getString("key");
                }

                String newItemName = oldModule.getString("name");
                String oldItemName = oldModule.getString("name");

                // User and date are optional here; when given, the creator and modifier fields
                // store the user id as a number.
                newModule.set("id", newId);
                if (user != null) {
                    newModule.set("creator", user.getLong("id"));
                }
                if (date != null) {
                    newModule.set("createtime", date);
                }
                if (user != null) {
                    newModule.set("modifier", user.getLong("id"));
                }
                if (date != null) {
                    newModule.set("modifytime", date);
                }

                String propertiesStr = newModule.getString("properties");
                String oldPropertiesStr = null;
                JSONObject itemObject = null;
                // A literal "null" string is treated like missing properties, leaving itemObject
                // null in the result.
                if (StringUtils.isNotEmpty(propertiesStr) && propertiesStr.equals("null") == false) {
                    oldPropertiesStr = propertiesStr;
                    itemObject = JSON.parseObject(propertiesStr);

                    if (itemObject != null) {
                        // The properties JSON gets the new id and bookmark node, a possibly
                        // deduplicated name and then the caller's hook, in that order, before it
                        // is written back.
                        itemObject.put("id", newId.toString());
                        WordBookmarkHelper.createBookmarkNode(itemObject, newBookmarkKey);
                        Tuple<String, String> itemNameResult = changeModuleName(itemObject, itemNameMap);
                        // An empty new name from changeModuleName leaves both names at the
                        // module's stored name.
                        if (StringUtils.isNotEmpty(itemNameResult.item1)) {
                            newItemName = itemNameResult.item1;
                            oldItemName = itemNameResult.item2;
                            itemObject.put("name", newItemName);
                        }

                        if (copyOperation != null) {
                            copyOperation.changeModule(newChapter.getLong("id"), itemObject);
                        }
                        newModule.set("properties", itemObject.toJSONString());
                    }
                }

                String saveItemName = newItemName;
                // Only the stored name column is cut to 50 characters; the result record keeps the
                // full name used in document placeholders.
                if (saveItemName.length() > 50) {
                    saveItemName = saveItemName.substring(0, 50);
                }
                newModule.set("name", saveItemName);
                saveNewModules.add(newModule);

                // The new entry row links the new module and key under its own id; it is persisted
                // only when the caller saves the new chapter.
                DynamicObject dyn = new DynamicObject(newChapterModules.getDynamicObjectType());
                dyn.set("module", newId);
                dyn.set("key", newBookmarkKey);
                dyn.set("id", GlobalIdUtil.genGlobalLongId());
                newChapterModules.add(dyn);

                ChapterModuleCopyResult copyResult = new ChapterModuleCopyResult();
                copyResult.setNewModuleId(newId);
                copyResult.setNewBookmarkKey(newBookmarkKey);
                copyResult.setOldModuleId(oldModule.getLong("id"));
                copyResult.setOldBookmarkKey(oldBookmarkKey);
                copyResult.setOldModuleName(oldItemName);
                copyResult.setNewModuleName(newItemName);
                copyResult.setNewModule(itemObject);
                if (StringUtils.isNotEmpty(oldPropertiesStr)) {
                    // Parsed from the unmodified properties string, so the result holds the source
                    // module's JSON as it was.
                    copyResult.setOldModule(JSON.parseObject(propertiesStr));
                }
                moduleMap.add(copyResult);
            }

            // All copied modules are saved in one batch after the loop.
            SaveServiceHelper.save(saveNewModules.toArray(new DynamicObject[0]));
        }

        return moduleMap;
    }

    /**
     * Returns the new name and the original name; with a null map both are the original.
     */
    protected static Tuple<String, String> changeModuleName(JSONObject itemObject, Map<String, Integer> itemNameMap) {
        String oldName = itemObject.getString("name");
        if (itemNameMap == null) {
            return new Tuple<>(oldName, oldName);
        }

        String itemNewName = oldName;
        Integer findIndex = itemNameMap.get(oldName);

        // The first time a name is seen it keeps its name and is counted as 0; each later
        // occurrence bumps the count and gets a suffix, e.g. a second Revenue becomes
        // Revenue_change_1_<millis>.
        if (findIndex == null) {
            itemNameMap.put(oldName, 0);
            itemNewName = oldName;
        } else {
            int curIndex = findIndex + 1;
            // The map is updated in place, so a caller reusing it across calls keeps deduplicating
            // over all of them.
            itemNameMap.put(oldName, curIndex);
            itemNewName = (oldName + "_change_" + curIndex + "_" + System.currentTimeMillis());
        }

        return new Tuple<>(itemNewName, oldName);
    }

    /**
     * @param dmModelId  当前模型id
     * @param oldChapter 原章节
     * @param newChapter 新章节
     * @return 文档路径
     */
    public static String copyChapterHtml(Long dmModelId, DynamicObject oldChapter, DynamicObject newChapter,
            Date date, List<ChapterModuleCopyResult> moduleMap) {
        // Returns the source url, or a newly generated document url; failures are logged and
        // swallowed, returning whatever url was set by then.
        String oldUrl = oldChapter.getString("url");

        try {
            Long newChapterId = newChapter.getLong("id");
            Long oldChapterId = oldChapter.getLong("id");
            String oldChapterName = oldChapter.getString("name");
            // A chapter without a name uses its id as the name.
            if (StringUtils.isEmpty(oldChapterName)) {
                oldChapterName = oldChapterId.toString();
            }

            ChapterDeginSaveResult chapterDeginSaveResult = WordDataHelper.getChapterDeginSaveResult(oldChapterId,
                    oldUrl, false);
            // Without stored design data nothing is saved and the source url is returned
            // unchanged.
            if (chapterDeginSaveResult == null)
                return oldUrl;

            // With no source document, one is generated from the design data and the source
            // modules' JSON, so copyChapterFile has a file to copy.
            if (StringUtils.isEmpty(oldUrl)) {
                JSONArray itemList = DisclosureJsonHelper.getJSONArray(moduleMap.stream()
                        .filter(m -> m.getOldModule() != null).map(m -> m.getOldModule()).collect(Collectors.toList()));
                oldUrl = WordDataHelper.createWordFile(oldChapterId, oldChapterName, chapterDeginSaveResult, itemList,
                        true);
            }

            // Replacement is plain text over the whole serialized JSON, so every occurrence of an
            // old module id or old bookmark key becomes the new one.
            String htmlJson = WordDataSaveUtil.toJSONString(chapterDeginSaveResult);

            for (ChapterModuleCopyResult entry : moduleMap) {
                htmlJson = htmlJson.replace(entry.getOldModuleId().toString(), entry.getNewModuleId().toString());
                if (StringUtils.isNotEmpty(entry.getOldBookmarkKey())) {
                    htmlJson = htmlJson.replace(entry.getOldBookmarkKey(), entry.getNewBookmarkKey());
                }
            }

            ChapterDeginSaveResult saveResult = WordDataSaveUtil.parseObject(htmlJson, ChapterDeginSaveResult.class);

            WordDataSaveDto<ChapterDeginSaveResult> wordDataSaveDto = new WordDataSaveDto<>();
            wordDataSaveDto.setDmModelId(dmModelId);
            // The design data is saved under a new document id and the new chapter id, with report
            // id 0 and the source document url as its download url.
            wordDataSaveDto.setDocId(String.valueOf(GlobalIdUtil.genGlobalLongId()));
            wordDataSaveDto.setReportId(0L);
            wordDataSaveDto.setChapterId(newChapterId);
            wordDataSaveDto.setModifyTime(date);

            wordDataSaveDto.setDownloadUrl(oldUrl);
            wordDataSaveDto.setName(oldChapterName);
            wordDataSaveDto.setSaveResult(saveResult);
            WordDataSaveHelper.saveChapterDeginSaveResult(wordDataSaveDto);
        } catch (Exception ex) {
            logger.error("dm copyChapterHtml eroor", ex);
        }

        return oldUrl;
    }

}
