/*
 * Serves the disclosure chapter designer. It builds the payload a web editor loads (chapter
 * components, bookmarks, variable and dataset trees, dimensions, the template and the chapters the
 * user may see), refreshes each component's stored dataset settings against the current dataset
 * definition, and saves an edited chapter by rewriting its component entries and module repository
 * rows in one transaction. Dataset nodes come from createDataSouceNode, which both the load path
 * (resetDatasetNode) and the dataset picker (dsF7Result) use. Components added from the library
 * are copied with a fresh global id and a copyfrom reference. Results go back as JSON wrapped by
 * DisclosureVueHelper, several of them carrying the current language tag and user.
 */
package kd.epm.far.business.fidm.design;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetVarAndDim;
import kd.epm.far.business.common.dataset.filter.DatasetFilterHelper;
import kd.epm.far.business.common.dataset.util.DatasetDataReader;
import kd.epm.far.business.common.dataset.util.DatasetExpressionHelper;
import kd.epm.far.business.common.dataset.util.DatasetServiceHelper;
import kd.epm.far.business.common.dataset.util.DatasetUtil;
import kd.epm.far.business.common.enums.ChapterCommitStatusEnum;
import kd.epm.far.business.common.enums.ComeFromEnum;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.common.enums.DmVariableTypeEnum;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.common.enums.OpenWordEnum;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.model.dto.ModelInfo;
import kd.epm.far.business.common.module.ModuleMiddleHelper;
import kd.epm.far.business.common.module.ModuleServiceHelper;
import kd.epm.far.business.common.module.middle.base.MiddleModuleResult;
import kd.epm.far.business.common.variable.VariableService;
import kd.epm.far.business.emr.adapter.EMRDatasetAdapterHelper;
import kd.epm.far.business.far.enums.DataSetTypeEnum;
import kd.epm.far.business.far.enums.VariableTypeEnum;
import kd.epm.far.business.fidm.base.DisclosureConstants;
import kd.epm.far.business.fidm.base.DisclosureExceptionHelper;
import kd.epm.far.business.fidm.base.DisclosureFileHelper;
import kd.epm.far.business.fidm.base.DisclosureFormHelper;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.base.DisclosureLogHelper;
import kd.epm.far.business.fidm.base.DisclosureUserHelper;
import kd.epm.far.business.fidm.base.DisclosureVueHelper;
import kd.epm.far.business.fidm.base.ISaveOperation;
import kd.epm.far.business.fidm.chapter.DisclosureChapterHelper;
import kd.epm.far.business.fidm.module.DisclosureModuleHelper;
import kd.epm.far.business.fidm.module.DisclosureOldModuleHelper;
import kd.epm.far.business.fidm.module.calculate.reportSection.ReportSectionHelper;
import kd.epm.far.business.fidm.module.calculate.var.VarHelper;
import kd.epm.far.business.fidm.module.dto.ModuleSaveInput;
import kd.epm.far.business.fidm.perm.PermClassBaseHelper;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.wordData.WordDataHelper;
import kd.epm.far.common.common.enums.ApplicationTypeEnum;
import kd.epm.far.common.common.enums.Permission.DataTypeEnum;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.log.oplog.OperationName;
import kd.epm.far.common.common.log.oplog.OperationResult;
import kd.epm.far.common.common.util.GlobalIdUtil;
import kd.epm.far.common.common.util.LongUtil;

public class DisclosureDesignHelper {

	/**
	 * Shared by all methods for error and info logging; saveToModule logs every incoming component
	 * payload at info level.
	 */
	private static WatchLogger logger=BcmLogFactory.getWatchLogInstance(DisclosureDesignHelper.class);
	
	/**
	 * Message-only response; it sends null data with the same language and user block as the
	 * two-argument form.
	 */
	public static JSONObject dataInfo(String message) {
		return DisclosureVueHelper.dataInfo(message, null, getI18n(), DisclosureUserHelper.getUser());
	}
	
	public static JSONObject dataInfo(String message, Object data) {
		return DisclosureVueHelper.dataInfo(message, data, getI18n(), DisclosureUserHelper.getUser());
	}
	
	/**
	 * Gathers everything the designer needs in one object. getDataInit runs first, so any
	 * dataset-change warnings it appends to strTips are in place before the caller reads them. The
	 * chapter's template id drives both the template summary and the chapter list, and that list
	 * is cut down by chapterPermMap. modelInfoMap sends the model id, number and name as strings.
	 */
	public static JSONObject dataInit(Long dmModelId, Long chapterId,boolean isReset,List<String> strTips,Map<Long,String> chapterPermMap) {
		Map<String, Object> dataInit =  getDataInit(dmModelId, chapterId,isReset,strTips);
		List<Map<String, String>> localVarList = VariableService.getChapterTreeList(dmModelId,chapterId);
		List<Map<String, String>> gbVarList = VariableService.getVariableTreeList(dmModelId);
		List<Map<String, String>> localDatasetList = DatasetServiceHelper.getChapterTreeList(dmModelId,chapterId,ApplicationTypeEnum.FIDM.getAppnum());
		List<Map<String, String>> gbDatasetList = DatasetServiceHelper.getTreeList(dmModelId,ApplicationTypeEnum.FIDM.getAppnum());
		ModelStrategyEx modelStrategyEx=new ModelStrategyEx(dmModelId);
		List<Map<String, Object>> dimList= DimensionUtils.dimConvertToMap(modelStrategyEx.getDim().getDimList());			
		List<Map<String, Object>> moduleList= DisclosureModuleHelper.getModuleList(dmModelId);
    	DynamicObject chapter=DisclosureChapterHelper.getChapter(chapterId);
    	Long templateId=chapter.getLong("template.id");
    	Map<String, String> template= getTempalteInfo(templateId);
    	List<Map<String, String>> chapters=getChapterInfoByTemplateAndPerm(templateId,chapterPermMap);
     	JSONObject user=DisclosureUserHelper.getUser(); 
    	ModelInfo modelInfo=modelStrategyEx.getModel().getModelInfo();
    	Map<String, String> modelInfoMap=new HashMap<>(3);
    	modelInfoMap.put("id", modelInfo.getId().toString());
    	modelInfoMap.put("number", modelInfo.getNumber());
    	modelInfoMap.put("name", modelInfo.getName());
		return DisclosureVueHelper.dataInit(dataInit.get("itemList"),
				dataInit.get("bookmarkList"),
				null, template,chapters, gbVarList,localVarList,gbDatasetList,localDatasetList,dimList,moduleList, getI18n(),
				isReset,user,modelInfoMap);
	}
	
	/**
	 * Builds the template's chapter list and adds a "perm" value to each chapter map in place.
	 * With a permission map, a chapter that has no entry defaults to WRITEIN, and a chapter whose
	 * value isNoPerm accepts is dropped. For example, chapters 1, 2 and 3 where only 2 maps to a
	 * no-permission value give chapters 1 and 3, both marked WRITEIN. With a null map, no chapter
	 * is dropped and every chapter is writable.
	 */
	public static List<Map<String, String>> getChapterInfoByTemplateAndPerm(Long templateId,Map<Long,String> chapterPermMap){
		List<Map<String, String>> chapters=getChapterInfoByTemplate(templateId);
		if(chapterPermMap!=null) {
			List<Map<String, String>> newChapters=new ArrayList<>(chapters.size()); 
			for(Map<String, String> chapterItem:chapters)
			{		
				// Chapter ids are strings in these maps, so they are converted to Long to match
				// the map's keys.
				String perm=chapterPermMap.get(LongUtil.toLong(chapterItem.get("id")));
				if(StringUtils.isEmpty(perm)) {
					//模型授权时，如果没有指定章节权限，默认为编辑权限
					perm=DataTypeEnum.WRITEIN.getIndex();
				}
				if(PermClassBaseHelper.isNoPerm(perm)){
					continue;
				}
				chapterItem.put("perm",perm);
				newChapters.add(chapterItem);
			}
			chapters=newChapters;
		}else {
			//no permission control,no model permission setting
			for(Map<String, String> chapterItem:chapters) {
				chapterItem.put("perm",DataTypeEnum.WRITEIN.getIndex());
			}
		}
		
		return chapters;
	}
    /**
     * 获取章节的组件列表和书签列表
     * @param dmModelId
     * @param chapterId
     * @param isReset
     * @param strTips
     * @return
     */
	public static Map<String, Object> getDataInit(Long dmModelId,Long chapterId,boolean isReset,List<String> strTips) {
		// Returns "itemList" (current-version component JSON) and "bookmarkList" (itemId and key
		// per chapter entry). Both lists are always present, even when empty.
		Map<String, Object> result=new HashMap<>(5);
		DisclosureChapterHelper.getChapter(chapterId);
		List<JSONObject> realModules=new ArrayList<>(2);
		List<Map<String, Object>> bookmarkList=new ArrayList<>(2);
		// A reset skips loading, so the editor starts with no components and no bookmarks.
		if(!isReset) {
	        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("fidm_chapter",
	                "entryentity.key, entryentity.module,entryentity.module.type,entryentity.module.number,entryentity.module.name,entryentity.module.properties",
	                new QFilter("id", "=", chapterId).toArray());
	        if (dynamicObject != null){
	            DynamicObjectCollection modules = dynamicObject.getDynamicObjectCollection("entryentity");
	            for (DynamicObject m : modules) {
	                Map<String, Object> moduleMap=new HashMap<>(2);
	                moduleMap.put("id", m.getString("module.id"));
	                moduleMap.put("number", m.getString("module.number"));
	                moduleMap.put("name", m.getString("module.name"));
	                moduleMap.put("properties", m.getString("module.properties"));	                
	                // Turns stored module properties into current component JSON. When this yields
	                // null the component is left out of itemList, but its bookmark is still added
	                // below, so the bookmark list can be longer than the item list.
	                JSONObject newModule= DisclosureOldModuleHelper.converToNewVersion(dmModelId,chapterId,moduleMap);
	                if(newModule!=null) {
	                	//检查数据集公式是否发生变化，并将最新的数据集信息更新到组件中
	                	resetDatasetNode(dmModelId,chapterId,newModule,strTips);
	                	realModules.add(newModule);
	                }
                    Map<String, Object> bookmark=new HashMap<>(2);
                    bookmark.put("itemId", m.getString("module.id"));
                    bookmark.put("key", m.getString("key"));
                    bookmarkList.add(bookmark); 	
	            }
	        }
		}		
		result.put("itemList", realModules);
		result.put("bookmarkList", bookmarkList);				
		return result;
	}
	
	/**
	 * Rebuilds a component's dataset node from the dataset as it now stands and carries the user's
	 * earlier choices into it, matching entries by "number". The result replaces varParams,
	 * dimParams and detail on the component's existing dataset object. Returns false, and changes
	 * nothing, when there is no module, no dataset object, or the dataset no longer exists. A
	 * KDBizException while rebuilding becomes a "moduleName:message" tip, and the old parameters
	 * are kept.
	 */
	private static boolean resetDatasetNode(Long dmModelId,Long chapterId,JSONObject newModule,List<String> strTips) {
		if(newModule==null) {
			return false;
		}
		JSONObject oldDataSet=newModule.getJSONObject("dataset");
		if(oldDataSet==null) {
			return false;
		}	
		String msg="";
		JSONArray oldVarParamsObject=oldDataSet.getJSONArray("varParams");
		JSONArray oldDimParamsObject=oldDataSet.getJSONArray("dimParams");
		
		JSONObject newDataSet=null;
		JSONArray varParamsObject=null;
		JSONArray dimParamsObject=null;		
    	Long datasetId=oldDataSet.getLong("id");
    	String moduleName=newModule.getString("name");
    	try
    	{
			newDataSet=createDataSouceNode(dmModelId,chapterId,datasetId);	
			if(newDataSet==null) {
				return false;
			}
    		varParamsObject=newDataSet.getJSONArray("varParams");
    		if(oldVarParamsObject!=null && varParamsObject!=null){
    			// For each variable in the new node, a non-empty modifyvalue of the same-numbered
    			// old variable is copied over. An empty old value leaves whatever the new node
    			// carries.
    			for(Object object:varParamsObject){
    				JSONObject varJsonObject=(JSONObject)object;
    				Object find=oldVarParamsObject.stream()
    				.filter(m->((JSONObject)m).getString("number").equals(varJsonObject.getString("number")))
    				.findAny().orElse(null);
    				if(find !=null){
    					JSONObject findObject=(JSONObject)find;
    					if(findObject!=null && StringUtils.isNotEmpty(findObject.getString("modifyvalue"))){
    						varJsonObject.put("modifyvalue", findObject.getString("modifyvalue"));
    					}
    				}
    			}
    		}
    		dimParamsObject=newDataSet.getJSONArray("dimParams");
    		if(oldDimParamsObject!=null && dimParamsObject!=null){
    			for(Object object:dimParamsObject){
    				JSONObject dimJsonObject=(JSONObject)object;
    				
    				// Column-style entries (type "1") take the old modifyvalue as is, even when it
    				// is null, provided an old entry with that number exists.
    				if("1".equalsIgnoreCase(dimJsonObject.getString("type"))){
        				Object find=oldDimParamsObject.stream()
        				.filter(m->((JSONObject)m).getString("number").equals(dimJsonObject.getString("number")))
        				.findAny().orElse(null);
        				if(find ==null){
        					continue;
        				}
        				JSONObject findObject=(JSONObject)find;
        				dimJsonObject.put("modifyvalue",findObject.getString("modifyvalue"));
    					
    				}else{
        				Object find=oldDimParamsObject.stream()
        				.filter(m->((JSONObject)m).getString("number").equals(dimJsonObject.getString("number")))
        				.findAny().orElse(null);
        				if(find ==null){
        					continue;
        				}
        				JSONObject findObject=(JSONObject)find;
        				

    					// Model-dimension entries marked isDim "2" hold several members. A
    					// non-empty old member list is restored, the single member is cleared, and
    					// the display text is the member names joined by commas: old members named
    					// A and B give "A,B". Other dimensions restore the single old member and
    					// show its name.
    					String isDim=DisclosureJsonHelper.getValue(dimJsonObject, "isDim", null);
    					if("2".equalsIgnoreCase(isDim)) {
    						JSONArray oldMembers=findObject.getJSONArray("members");
	    					if(oldMembers!=null && oldMembers.size()>0) {
	    						dimJsonObject.put("members", oldMembers);
	    						dimJsonObject.put("member", new LinkedHashMap(1));
	    						dimJsonObject.put("dislapyText", String.join(",", oldMembers.stream().map(m->((JSONObject)m).getString("name")).collect(Collectors.toList())));
	    						dimJsonObject.put("isDim", "2");
	    					}

    					}else {
		    				JSONObject oldMemberOject=findObject.getJSONObject("member");
		    				if(oldMemberOject!=null ) {
		    					dimJsonObject.put("member", oldMemberOject);
		    					dimJsonObject.put("dislapyText", oldMemberOject.getString("name"));
		    				}	    						
    					}
    				}
    			}
    		}   		
    		// checkDatasetChange also returns false when either column list is missing, so a
    		// component with no stored "detail" gets this warning too.
    		if(!checkDatasetChange(oldDataSet, newDataSet)) {
    			msg=String.format(ResManager.loadKDString("“%s”组件的数据集公式发生变化，请注意。", "DisclosureServiceHelper_6", "epm-far-business", new Object[0]),moduleName);
    			strTips.add(msg);
    		}
	    
    	}catch(KDBizException kdEx) {
    		//数据集删除后提示
    		//数据集公式取数报错 获取多维公式数据失败
    		logger.error("resetDatasetNode fail:"+kdEx);	
			// The tip is the module name, a colon, then the exception message.
			msg=moduleName+":"+kdEx.getMessage();
			strTips.add(msg);
    	}



		// These are null when the exception came before the rebuild, so the stored parameters stay
		// as they were.
		if(varParamsObject!=null) {
			oldDataSet.put("varParams", varParamsObject);
		}
		if(dimParamsObject!=null) {
			oldDataSet.put("dimParams", dimParamsObject);
		}

    	// Storing the current columns as "detail" means the next load compares against this
    	// definition.
    	oldDataSet.put("detail", DisclosureJsonHelper.getJSONArray(newDataSet, "columns"));
		return true;
	}
	
	/**
	 * True only when both column lists exist and hold the same set of "number" values, checked in
	 * both directions. Order and duplicates don't matter. Old [A,B] against new [B,A] is true; new
	 * [A,B,C] is false because C has no old match.
	 */
	private static boolean checkDatasetChange(JSONObject oldDataSet,JSONObject newDataSet) {
		JSONArray oldColumns=DisclosureJsonHelper.getJSONArray(oldDataSet, "detail");
		JSONArray newColumns=DisclosureJsonHelper.getJSONArray(newDataSet, "columns");
		if(oldColumns==null || newColumns==null) {
			return false;
		}
		for(Object old:oldColumns) {
			JSONObject oldColumn=(JSONObject)old;
			Object find=newColumns.stream().filter(m->((JSONObject)m).getString("number").equals(oldColumn.getString("number"))).findAny().orElse(null);
			if(find==null) {
				return false;
			}
		}
		for(Object newC:newColumns) {
			JSONObject newColumn=(JSONObject)newC;
			Object find=oldColumns.stream().filter(m->((JSONObject)m).getString("number").equals(newColumn.getString("number"))).findAny().orElse(null);
			if(find==null) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 保存章节
	 * 
	 * @param dmModelId
	 * @param chapterId
	 * @param saveOperation
	 * @param eventArgs
	 * @return
	 */
	public static Tuple<Boolean, String> saveTemplateChapter(Long dmModelId, Long chapterId,
			ISaveOperation saveOperation, String eventArgs, int saveWordType) {
		// eventArgs holds the editor's "itemList" (components in display order) and "bookmarkList"
		// (itemId to bookmark key).
		JSONObject jsonObject = JSON.parseObject(eventArgs);
		JSONArray bookmarkList = jsonObject.getJSONArray("bookmarkList");
		JSONArray itemList = jsonObject.getJSONArray("itemList");

		DynamicObject chapter = BusinessDataServiceHelper.loadSingle(chapterId, "fidm_chapter");
		if (chapter == null) {
			throw new KDBizException(
					ResManager.loadKDString("章节数据不存在。", "DisclosureServiceHelper_3", "epm-far-business", new Object[0]));
		}
    	ModelStrategyEx modelStrategyEx=new ModelStrategyEx(dmModelId);

		DynamicObjectCollection chapterModules = chapter.getDynamicObjectCollection("entryentity");

		// Module ids currently linked to the chapter, leaving out 0. All of them are deleted in
		// the transaction, so a component removed in the editor loses its repository row, and the
		// ones kept are deleted and written again.
		List<Long> moduleIds = chapterModules.stream().map(e -> e.getLong("module.id")).filter(e -> !e.equals(0L))
				.distinct().collect(Collectors.toList());

		// Taken before the entries are cleared below; saveToModule falls back to these keys when
		// the client sends none.
		List<Map<String, Object>> oldBookmarkList = chapterModules.stream().map(e -> {
			Map<String, Object> bookmark = new HashMap<>(2);
			bookmark.put("itemId", e.getLong("module.id"));
			bookmark.put("key", e.getString("key"));
			return bookmark;
		}).collect(Collectors.toList());

		DynamicObject template = BusinessDataServiceHelper.loadSingle((Long) chapter.getLong("template.id"),
				"fidm_template");

		List<Long> deleteModules = new ArrayList<>(10);
		List<DynamicObject> saveModules = new ArrayList<DynamicObject>(10);
		// seq starts at 1 and follows itemList order, so the stored entry order matches the
		// editor.
		int seq = 1;
		// The entries are rebuilt from itemList. Only the in-memory collection changes here;
		// nothing reaches the database until the transaction.
		chapterModules.clear();
		// 章节模块顺序保存、名称长度保存
		for (Object item : itemList) {
			JSONObject itemObject = (JSONObject) item;
			// Validation runs per item before anything is written, so one bad dataset expression
			// stops the whole save with a "name:message" error.
			checkItemObject(dmModelId,itemObject);
			saveToModule(dmModelId,template.getLong("id"), deleteModules, chapterModules, saveModules, itemObject, bookmarkList,
					oldBookmarkList, seq);
			seq++;
		}

		template.set("modifytime", TimeServiceHelper.now());

		if (saveModules.size() > 0) {
			// Adds the ids of the records about to be saved, so a row with the same id is removed
			// before it is inserted.
			moduleIds.addAll(saveModules.stream().map(e -> e.getLong("id")).filter(e -> !e.equals(0L)).distinct()
					.collect(Collectors.toList()));
			moduleIds = moduleIds.stream().distinct().collect(Collectors.toList());
		}

		// The file URL comes from the supplied save operation; it is stored on the chapter and
		// returned to the caller.
		String newFileUrl = saveOperation.getUrl(chapter);
		chapter.set("url", newFileUrl);
		chapter.set("savewordtype", saveWordType);
		// comefrom is derived from the save word type through OpenWordEnum, so the two fields stay
		// consistent.
		chapter.set("comefrom", OpenWordEnum.getComefromByType(String.valueOf(saveWordType)).getType());
		chapter.set("modifytime", TimeServiceHelper.now());
	
		// Delete, then save modules, chapter and template in one transaction. Any failure marks it
		// for rollback, writes a failure operation log and rethrows as KDBizException with an
		// empty error code and the original message. The success log is written only after the
		// transaction block closes.
		try (TXHandle tx = TX.required()) {
			try{
				if (moduleIds.size() > 0) {
					DeleteServiceHelper.delete("fidm_modulerepository",
							new QFilter[] { new QFilter("id", "in", moduleIds) });
				}
				SaveServiceHelper.save(saveModules.toArray(new DynamicObject[0]));
				SaveServiceHelper.save(new DynamicObject[] { chapter });
				SaveServiceHelper.save(new DynamicObject[] { template });
			}catch(Exception e) {
				tx.markRollback();
    			DisclosureLogHelper.writeTemplateChapter(OperationResult.FAILURE, OperationName.SAVE,modelStrategyEx.getModel().getModelInfo(), template, chapter);
				throw new KDBizException(e, new ErrorCode("", e.getMessage()));
			}
		}
		
    	//保存成功操作日志
		DisclosureLogHelper.writeTemplateChapter(OperationResult.SUCCESS, OperationName.SAVE,modelStrategyEx.getModel().getModelInfo(), template, chapter);
    	
		return new Tuple<Boolean, String>(true, newFileUrl);
	}

	/**
	 * Builds one module repository record and one chapter entry for an editor item. The record
	 * reuses the item id, so it replaces the row deleted in the transaction, and it stores the
	 * full item JSON as properties. The entry gets a fresh global id, the given seq and a bookmark
	 * key: first from the client bookmarks, then from the chapter's old bookmarks, else "". For
	 * example, item 123 missing from the client list but stored with key "bm1" keeps "bm1".
	 */
	private static void saveToModule(Long dmModelId,Long templateId, List<Long> deleteModules, DynamicObjectCollection chapterModules,
			List<DynamicObject> saveModules, JSONObject itemObject, JSONArray bookmarkList,
			List<Map<String, Object>> oldBookmarkList, int seq) {

		logger.info("saveToModule itemObject:" + ((itemObject == null) ? "null" : itemObject.toJSONString()));

		Long itemId = itemObject.getLong("id");

		String bookmarkKey = "";
		if (bookmarkList != null) {
			for (Object bookmark : bookmarkList) {
				JSONObject bookmarkObject = (JSONObject) bookmark;
				// Client bookmark itemIds are compared as strings against the item id.
				if (itemId.toString().equals(bookmarkObject.getString("itemId"))) {
					bookmarkKey = bookmarkObject.getString("key");
					break;
				}
			}
		}

		if (StringUtils.isEmpty(bookmarkKey)) {
			Map<String, Object> findBookmark = oldBookmarkList.stream()
					.filter(m -> m.get("itemId").toString().equals(itemId.toString())).findAny().orElse(null);
			if (findBookmark != null) {
				bookmarkKey = findBookmark.get("key").toString();
			}
		}

		DynamicObject module = BusinessDataServiceHelper.newDynamicObject("fidm_modulerepository");
		module.set("id", itemId);
		module.set("model", dmModelId);
		module.set("template", templateId);
		module.set("status", "1");
		module.set("creator", RequestContext.get().getCurrUserId());
		module.set("createtime", TimeServiceHelper.now());
		module.set("modifier", RequestContext.get().getCurrUserId());
		module.set("modifytime", TimeServiceHelper.now());
		module.set("number", itemObject.getString("number"));
		module.set("name", ModuleServiceHelper.converToModuleName(itemObject.getString("name")));
		module.set("type", itemObject.getString("type"));
		// Takes dataset.id from the item, or 0 when the item has no dataset.
		module.set("datasetid", DisclosureJsonHelper.getValue(itemObject, "dataset", "id", 0L));
		module.set("scope", "1");
		module.set("properties", itemObject.toJSONString());
		//复制来源 
		Long copyfrom = DisclosureJsonHelper.getValue(itemObject, "copyfrom", "id", 0L);
		if(copyfrom!=null && copyfrom>0) {
			module.set("copyfrom", copyfrom);
		}

		deleteModules.add(itemId);

			DynamicObject dyn = new DynamicObject(chapterModules.getDynamicObjectType());
			dyn.set("module", itemId);
			dyn.set("key", bookmarkKey);
			dyn.set("seq", seq);
			dyn.set("id", GlobalIdUtil.genGlobalLongId());
			chapterModules.add(dyn);

		saveModules.add(module);
	}
	
	/**
	 * Checks a component before it is saved. If the item has a dataset with a positive id, its
	 * expression is checked with the resolved variable values. When dataset.formula.number is set,
	 * that multi-value formula row must exist and its id is passed to the check. VarHelper then
	 * checks the component's own expressions. A KDBizException is rethrown with the module name
	 * and a colon in front; other exceptions pass through unchanged.
	 */
	private static void checkItemObject(Long dmModelId,JSONObject itemObject){
		if(itemObject==null) {
			return;
		}
        
		String moduleName=itemObject.getString("name");		
		try {
			JSONObject dataset = itemObject.getJSONObject("dataset");
			if (dataset != null) {
				Long datasetId = dataset.getLong("id");
				if(datasetId!=null && datasetId>0){		
					Map<String, Object> varParams=getVarParams(dmModelId,datasetId,dataset.getJSONArray("varParams"));
					long datasetMutId=0;
					String lineNumber=DisclosureJsonHelper.getValue(dataset, "formula","number", "");
					if(!StringUtils.isEmpty(lineNumber)){
						DynamicObject multiLine=DatasetDataReader.getMultiDataSetValueByNumber(datasetId,lineNumber);
						if(multiLine==null){
							throw new KDBizException(ResManager.loadKDString("数据集多值公式数据不存在。", "DMDataReader_3", "epm-far-business", new Object[0]));
						}
						datasetMutId=multiLine.getLong("id");
					}		
					if(datasetMutId>0) {
						DatasetExpressionHelper.checkExpression(dmModelId, datasetId, datasetMutId, varParams);  
					}else {
						DatasetExpressionHelper.checkExpression(dmModelId, datasetId, varParams);  
				    }			
				} 
			} 	          
			VarHelper.checkExpression(itemObject );            
            
		}catch(KDBizException kdBizException) {
			String tips=moduleName+":";
			tips+=kdBizException.getMessage();
			throw new KDBizException(tips);
		}catch(Exception ex) {
			throw ex;
		}
	}
	/**
	 * Resolves variable values for the expression check. The result is empty when the item has no
	 * varParams or none of them has a non-empty modifyvalue, so the check then runs with no
	 * values. Otherwise every variable defined for the dataset gets an entry: the user's
	 * modifyvalue if set, else the default value. A DIM-type value is prefixed with its
	 * dimension's short number: short number ENT and value X01 give "ENT.X01". If that dimension
	 * isn't found, the variable gets no entry at all.
	 */
	private static Map<String, Object> getVarParams(Long dmModelId, Long datasetId,JSONArray varParamsObject){
		Map<String, Object> varParams=new HashMap<>(2);
		if(Objects.isNull(varParamsObject)){
			return varParams;
		}
		
		boolean isNeedRepalce=false;
    	for(Object varObject:varParamsObject){
    		JSONObject varJsonObject=(JSONObject)varObject;
    		Object modifyvalue=varJsonObject.get("modifyvalue");
			if(Objects.nonNull(modifyvalue) && !StringUtils.isEmpty(modifyvalue.toString())){
				isNeedRepalce=true;			
				break;
			}
    	}	
    	if(!isNeedRepalce){
    		return varParams;
    	}
    	// The dataset's own chapterId scopes the variable lookup; it stays 0 when the dataset
    	// record is missing.
    	Long chapterId=0L;
		DynamicObject dataset=DatasetDataReader.getDataSet(datasetId,false);
		if(Objects.nonNull(dataset)){
			chapterId=dataset.getLong("chapterId");
		}
        Map<String, Object> varAndDimResult=DatasetServiceHelper.getVarAndDimVars(dmModelId, datasetId,chapterId,false);
        List<Map<String, Object>> varSourceList=(List<Map<String, Object>>)varAndDimResult.get("variableList");
        if(varSourceList.size()==0){
        	return varParams;
        }
        List<DimensionInfo> allDimList=new ModelStrategyEx(dmModelId).getDim().getDimList();
        
        for(Map<String, Object> varObject:varSourceList){
        	String number=varObject.get("number").toString();
        	Object defaultvalue=varObject.get("defaultvalue");
        	// A missing valuetype is treated as TEXT, so the value is used without a dimension
        	// prefix.
        	String valuetype=varObject.get("valuetype")==null?String.valueOf(VariableTypeEnum.TEXT.getCode()):varObject.get("valuetype").toString();
        	if(StringUtils.isEmpty(number)){
        		continue;
        	}
        	JSONObject findDim=null;
        	for(Object object:varParamsObject){
				JSONObject varJsonObject=(JSONObject)object;
				if(number.equals(varJsonObject.get("number"))){
					findDim=varJsonObject;
					break;
				}
			}	
			
			if(findDim!=null ){
				Object modifyvalue=findDim.get("modifyvalue");
				if(modifyvalue!=null && !StringUtils.isEmpty(modifyvalue.toString())){	
					if(String.valueOf(VariableTypeEnum.DIM.getCode()).equalsIgnoreCase(valuetype)){
						DimensionInfo dimensionInfo=DimensionUtils.getDimById(allDimList,TypeUtils.convertToLong(varObject.get("disc_dim")));
	            		if(dimensionInfo!=null) {
	            			varParams.put(number, dimensionInfo.getShortNumber()+"."+modifyvalue);
	            		}
					}		
					else {
						varParams.put(number, modifyvalue);
					}
    				continue;
				}	
			}
				
			varParams.put(number, defaultvalue);	
        }
        return varParams;
	}

	/**
	 * 修改数据集
	 * 
	 * @param dmModelId
	 * @param chapterId
	 * @param newVaule
	 * @param primaryKey
	 * @return
	 */
	public static Object dsF7Result(Long dmModelId, Long chapterId, DynamicObject newVaule, String primaryKey) {
		// No selection returns null. Otherwise the picked dataset's node is built and sent back
		// for the property with the given primaryKey.
		if(!Objects.nonNull(newVaule)){
			return null;
		}
       
        Long datasetId=newVaule.getLong("id");
        JSONObject dataObj=createDataSouceNode(dmModelId,chapterId,datasetId);
		return DisclosureVueHelper.getPropsDataResult(DisclosureConstants.PropsDataType.DATA_DS_F7_RESULT, dataObj, primaryKey);		
	}

	/**
	 * Builds the dataset node for non-EMR datasets. The fields are id, name, number, type, ordered
	 * columns, variables (varParams), dimension and context parameters (dimParams), an empty
	 * filter list and ebDataset. The expression is checked before anything is built, so an invalid
	 * expression throws KDBizException, which resetDatasetNode turns into a tip. Returns null when
	 * the dataset doesn't exist.
	 */
	protected static JSONObject createDataSouceNodeByOldVersion(Long dmModelId, Long chapterId, Long datasetId) {
		DynamicObject dataset = DatasetDataReader.getDataSet(datasetId, false);
		if (dataset == null) {
			return null;
		}

		String type = dataset.getString("type");
		String ebDataset = "";
		// 单值要构造ebDataset
		if (!DataSetTypeEnum.MULTIPLE_VALUED.getType().equalsIgnoreCase(type)) {
			DatasetDto dsDto = DatasetUtil.getSingleDataSetDto(datasetId);
			if (dsDto != null) {
				ebDataset = dsDto.getEbDataset();
			}
		}
		ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);
		// Throws on an invalid expression before the column and variable queries run.
		DatasetExpressionHelper.checkExpression(dmModelId, datasetId);

		List<Map<String, Object>> columnList = getDatasetColumns(modelStrategyEx, datasetId, type);
		List<DimensionInfo> dimList = modelStrategyEx.getDim().getDimList();

		DatasetVarAndDim varAndDimResult = DatasetServiceHelper.getVarAndParams(dmModelId, datasetId, chapterId,
				0L, false);
		List<Map<String, Object>> varSourceList = varAndDimResult.getVariableList();

		List<String> shortNumberList = varAndDimResult.getCurShortNumberList();
		List<String> cursShortNumberList = varAndDimResult.getCursShortNumberList();
		Map<String, String> fieldNumberList = varAndDimResult.getCurFieldNumberList() == null ? new HashMap<>(1)
				: varAndDimResult.getCurFieldNumberList();
		List<Map<String, Object>> variableList = new ArrayList<>(varSourceList.size());
		for (Map<String, Object> varObject : varSourceList) {
			// Each new node starts with no user value; resetDatasetNode copies earlier values back
			// in.
			varObject.put("modifyvalue", null);
			// DIM variables get the matching model dimension as a map and its id as disc_dim. If
			// no dimension matches, "dim" falls back to the first model dimension's id string.
			if (varObject.get("valuetype").equals(DmVariableTypeEnum.DIM.getIndex())) {
				DimensionInfo findDim=dimList.stream().filter(m -> m.getId().toString().equals(varObject.get("disc_dim")))
						.findAny().orElse(null);
				if(Objects.nonNull(findDim)) {
					varObject.put("dim", DimensionUtils.dimConvertToMap(findDim));
					varObject.put("disc_dim", findDim.getId().toString());
				}else {
					// 取第一个维度 防止报错
					varObject.put("dim", dimList.get(0).getId().toString());
				}

			}
			// 取出多语言
			List<Map<String, Object>> entryentity = new ArrayList<>();
			// Enum entries become plain maps whose number and name are read through LocaleString
			// for the current locale.
			if (!Objects.isNull(varObject.get("entryentity"))) {
				for (DynamicObject entry : (DynamicObjectCollection) varObject.get("entryentity")) {
					Map<String, Object> newItem = new HashMap<>(3);
					newItem.put("id", entry.getString("id"));
					newItem.put("enum_number", new LocaleString(entry.getString("enum_number")).getLocaleValue());
					newItem.put("enum_name", new LocaleString(entry.getString("enum_name")).getLocaleValue());
					entryentity.add(newItem);
				}
				varObject.put("entryentity", entryentity);
			}

			variableList.add(varObject);
		}

		// dimParams lists the current short numbers first, then the context ones. For numberType
		// 1, each short number is matched case-insensitively against the columns. An unmatched one
		// is still added, named from fieldNumberList, or by the short number itself when no name
		// exists. Every entry gets type "1".
		List<Map<String, Object>> dimParamList = new ArrayList<>(shortNumberList.size());
		// 普通数据集取列 上下文和列变成一个
		if (varAndDimResult.getNumberType() == 1) {
			for (String shortNumber : shortNumberList) {
				@SuppressWarnings("unchecked")
				Map<String, Object> findDim = (Map<String, Object>) columnList.stream()
						.filter(m -> TypeUtils.getMapValueString(m, "number").equalsIgnoreCase(shortNumber)).findAny()
						.orElse(null);
				if (findDim != null) {
					Map<String, Object> item = new HashMap<>(16);
					item.put("id", TypeUtils.getMapValueString(findDim, "id"));
					item.put("number", TypeUtils.getMapValueString(findDim, "number"));
					item.put("shortNumber", TypeUtils.getMapValueString(findDim, "number"));
					item.put("name", TypeUtils.getMapValueString(findDim, "name"));
					item.put("type","1");
					dimParamList.add(item);
				} else {
					Map<String, Object> item = new HashMap<>(16);
					item.put("id", shortNumber);
					item.put("number", shortNumber);
					item.put("shortNumber", shortNumber);
					item.put("name", TypeUtils.getMapValueString(fieldNumberList, shortNumber, shortNumber));
					item.put("type","1");
					dimParamList.add(item);
				}
			}

		} else {
			// For other number types, short numbers must match a model dimension exactly; those
			// that don't are left out. Each match starts with an empty member.
			for (String shortNumber : shortNumberList) {
				DimensionInfo findDim = dimList.stream().filter(m -> m.getShortNumber().equals(shortNumber)).findAny()
						.orElse(null);
				if (Objects.nonNull(findDim)) {
					Map<String, Object> newDim = DimensionUtils.dimConvertToMap(findDim);
					newDim.put("member", new LinkedHashMap<>(1));
					dimParamList.add(newDim);
				}
			}
		}
		// 上下文
		if (varAndDimResult.getNumberType() == 1) {
			for (String shortNumber : cursShortNumberList) {
				@SuppressWarnings("unchecked")
				Map<String, Object> findDim = (Map<String, Object>) columnList.stream()
						.filter(m -> TypeUtils.getMapValueString(m, "number").equalsIgnoreCase(shortNumber)).findAny()
						.orElse(null);
				if (findDim != null) {
					Map<String, Object> item = new HashMap<>(16);
					item.put("id", TypeUtils.getMapValueString(findDim, "id"));
					item.put("number", TypeUtils.getMapValueString(findDim, "number"));
					item.put("shortNumber", TypeUtils.getMapValueString(findDim, "number"));
					item.put("name", TypeUtils.getMapValueString(findDim, "name"));
					item.put("type","1");
					item.put("isDim","2");
					dimParamList.add(item);
				} else {
					Map<String, Object> item = new HashMap<>(16);
					item.put("id", shortNumber);
					item.put("number", shortNumber);
					item.put("shortNumber", shortNumber);
					item.put("name", TypeUtils.getMapValueString(fieldNumberList, shortNumber, shortNumber));
					item.put("type","1");
					item.put("isDim","2");
					
					dimParamList.add(item);
				}
			}

		} else {
			for (String shortNumber : cursShortNumberList) {
				DimensionInfo findDim = dimList.stream().filter(m -> m.getShortNumber().equals(shortNumber)).findAny()
						.orElse(null);
				if (Objects.nonNull(findDim)) {
					Map<String, Object> newDim = DimensionUtils.dimConvertToMap(findDim);
					newDim.put("member", new LinkedHashMap<>(1));
					newDim.put("members", new ArrayList<>(0));
					newDim.put("isDim","2");
					dimParamList.add(newDim);
				}
			}
		}

		JSONObject dataObj = new JSONObject();
		dataObj.put("id", dataset.getString("id"));
		dataObj.put("name", dataset.getString("name"));
		dataObj.put("number", dataset.getString("number"));
		dataObj.put("type", type);
		dataObj.put("columns", columnList);
		dataObj.put("varParams", variableList);
		dataObj.put("dimParams", dimParamList);
		dataObj.put("datesetFilterItems", new ArrayList<String>());
		dataObj.put("ebDataset", ebDataset);
		// The serialize-and-parse round trip turns nested maps and lists into JSONObject and
		// JSONArray. resetDatasetNode depends on this when it reads arrays and casts elements.
		return JSONObject.parseObject(dataObj.toJSONString());
	}

	/**
	 * 创建数据集相关配置
	 * 
	 * @param dmModelId
	 * @param chapterId
	 * @param datasetId
	 * @return
	 */
	public static JSONObject createDataSouceNode(Long dmModelId, Long chapterId, Long datasetId) {
		
		// Picks how to build the node from the single-dataset record's source type. That type
		// defaults to BCM_DIMENSION when no such record exists. EMR_MODEL, matched
		// case-insensitively, goes to the EMR adapter with only the dataset id; all other types
		// use the standard builder.
		DynamicObject dataset = DatasetDataReader.getDataSet(datasetId, false);
		if (dataset == null) {
			return null;
		}
		String datasrctype = DataSrcTypeEnum.BCM_DIMENSION.getType();
		DynamicObject singleDS = DatasetDataReader.getSingleDS(datasetId, false);
		if (singleDS != null) {
			datasrctype = singleDS.getString("datasrctype");
		}
		// 判断是否是EMR类型的数据集
		if (DataSrcTypeEnum.EMR_MODEL.getType().equalsIgnoreCase(datasrctype)) {
			return EMRDatasetAdapterHelper.createDataSouceNode(datasetId);
		}

		return createDataSouceNodeByOldVersion(dmModelId, chapterId, datasetId);

	}

	/**
	 * 获取数据集字段 按当前模型的维度顺序排序
	 * 
	 * @param modelStrategyEx
	 * @param datasetId
	 * @param datasetType
	 * @return
	 */
	private static List<Map<String, Object>> getDatasetColumns(ModelStrategyEx modelStrategyEx, Long datasetId,
			String datasetType) {

		// Only type "2" datasets have their columns parsed; the Chinese comment marks these as
		// filter datasets. Any other type gives an empty column list. Parsed columns get their
		// number as id. A parse failure is logged and replaced by a localized column-parse error.
		List<Map<String, Object>> columnList = new ArrayList<>(10);
		// 判断是否filter，如果是则解析
		if ("2".equals(datasetType)) {
			try {
				columnList = DatasetFilterHelper
						.invokeDatasetFilterColumn(modelStrategyEx.getModel().getModelInfo().getId(), datasetId);
				columnList.forEach(m -> m.put("id", m.get("number").toString()));
			} catch (Exception dsEx) {
				logger.error(dsEx);
				throw new KDBizException(
						ResManager.loadKDString("数据集列解析失败。", "DisclosureServiceHelper_2", "epm-far-business", new Object[0]));
			}
		}

		// 按照维度正序排序
		List<Map<String, Object>> newColumnList = new ArrayList<>(columnList.size());
		// Columns that match a model dimension by number (case-insensitive) come first, in model
		// dimension order, and the rest follow in their original order. Columns [Account, C1,
		// Entity] with dimensions [Entity, Account] become [Entity, Account, C1]. If no column
		// matches any dimension, the original list is returned as is.
		List<DimensionInfo> dimensionInfos = modelStrategyEx.getDim().getDimList(false);
		for (DimensionInfo dimensionInfo : dimensionInfos) {
			Map<String, Object> find = columnList.stream()
					.filter(m -> dimensionInfo.getNumber().equalsIgnoreCase(TypeUtils.getMapValueString(m, "number")))
					.findFirst().orElse(null);
			if (find != null) {
				newColumnList.add(find);
			}
		}

		if (newColumnList.size() == 0) {
			return columnList;
		}
		for (Map<String, Object> itemMap : columnList) {
			Map<String, Object> find = newColumnList.stream()
					.filter(m -> TypeUtils.getMapValueString(itemMap, "number")
							.equalsIgnoreCase(TypeUtils.getMapValueString(m, "number")))
					.findFirst().orElse(null);
			if (find == null) {
				newColumnList.add(itemMap);
			}
		}
		return newColumnList;
	}

	/**
	 * Returns only the id, name and number of the chosen formula, tagged as a dataset-formula
	 * result for primaryKey; no selection returns null.
	 */
	public static Object datasetFormulaResult(DynamicObject newVaule, String primaryKey) {
		if(!Objects.nonNull(newVaule)){
			return null;
		}
		JSONObject dataObj = new JSONObject();
		dataObj.put("id", newVaule.getString("id"));
		dataObj.put("name", newVaule.getString("name"));
		dataObj.put("number", newVaule.getString("number"));
		return DisclosureVueHelper.getPropsDataResult(DisclosureConstants.PropsDataType.DATA_DATASET_FORMULA_RESULT,
				dataObj, primaryKey);
	}
	
	/**
	 * 保存组件
	 * @param view
	 * @param plugin
	 * @param dmModelId
	 * @param eventArgs
	 */
	public static void saveModule(IFormView view,IFormPlugin plugin,Long dmModelId,String eventArgs) {
		// Saves a component to the library by opening the fidm_modulesave form as a modal dialog,
		// prefilled from the editor item with status, scope and apply type "1" and source FIDM.
		// Nothing is written here. When the dialog closes, the plugin receives the callback keyed
		// "fidm_modulerepository". The model id is passed under both custom parameter keys.
		JSONObject jsonObject = JSON.parseObject(eventArgs);
		JSONObject itemObject = jsonObject.getJSONObject("item");
		ModuleSaveInput saveInput=new ModuleSaveInput();
		 saveInput.setDmModelId(dmModelId);
		 saveInput.setNumber(itemObject.getString("number"));
		 saveInput.setName(ModuleServiceHelper.converToModuleName(itemObject.getString("name")));
		 saveInput.setType(itemObject.getString("type"));
		 saveInput.setDescription("");
		 saveInput.setApplytype("1");
		 saveInput.setStatus("1");
		 saveInput.setScope("1");
		 saveInput.setComefrom(ComeFromEnum.FIDM.getType());
		 saveInput.setProperties(itemObject.toJSONString());
		 saveInput.setDatasetid(DisclosureJsonHelper.getValue(itemObject, "dataset", "id", 0L));	        
			FormShowParameter formShowParameter=DisclosureFormHelper.createFormParam(saveInput);
			formShowParameter.setFormId("fidm_modulesave");
			formShowParameter.setParentPageId(view.getPageId());
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);		
			formShowParameter.setCloseCallBack(new CloseCallBack(plugin,"fidm_modulerepository"));  
			formShowParameter.setCustomParam("KEY_MODEL_ID", dmModelId);
        	formShowParameter.setCustomParam("dmmodelid", dmModelId);
			view.showForm(formShowParameter);
	}	

	
	/**
	 * 新增项 根据模块Id
	 * @param dmModelId
	 * @param eventArgs
	 * @return
	 */
	public static JSONObject moduleAddItem(Long dmModelId, Long chapterId, String eventArgs, String openWordEnum) {

		// Turns a library module into a new editor item. Types known to the disclosure ModuleEnum
		// are converted locally and their dataset is copied into the chapter. Types known only to
		// the far ModuleEnum go through the middle-layer conversion. Anything else is an error.
		// The disclosure check runs first, so a type listed in both takes the local path.
		JSONObject jsonObject = JSON.parseObject(eventArgs);
		Long moduleId = LongUtil.toLong(jsonObject.getString("id"));
		Map<String, Object> moduleDy = ModuleServiceHelper.getModule(dmModelId, moduleId);
		if (moduleDy == null) {
			throw new KDBizException(ResManager.loadKDString("组件不存在", "DisclosureServiceHelper_1", "epm-far-business", new Object[0]));
		}	
		JSONObject itemObject = null;
		String moduleType = moduleDy.get("type").toString();
		if (ModuleEnum.containsType(moduleType)) {
			itemObject = moduleAddItemByDisclouse(dmModelId, chapterId, moduleDy,openWordEnum);
		} else if (kd.epm.far.business.far.enums.ModuleEnum.containsType(moduleType)) {
			itemObject = moduleAddItemByOther(dmModelId, moduleDy);
		} else {
			throw new KDBizException(
					ResManager.loadKDString("组件不存在或者转换失败。", "DisclosureServiceHelper_19", "epm-far-business", new Object[0]));
		}
		return itemObject;
	}

	/**
	 * On a failed conversion, the first tip from the converter is the error message, or the
	 * generic one when it gave none. A successful item gets a new global id, the library module's
	 * name and a copyfrom reference pointing to the source module.
	 */
	private static JSONObject moduleAddItemByOther(Long dmModelId, Map<String, Object> moduleDy) {
		JSONObject itemObject = null;
		Long moduleId = LongUtil.toLong(moduleDy.get("id"));
		String moduleName = TypeUtils.getMapValueString(moduleDy, "name");
		MiddleModuleResult<JSONObject> moduleResult = ModuleMiddleHelper.convertToThird(dmModelId, moduleId,
				ModuleMiddleHelper.ModuleConvertEnum.Fidm, false);
		if (!moduleResult.isSuccess()) {
			String msg = ResManager.loadKDString("组件不存在或者转换失败。", "DisclosureServiceHelper_19", "epm-far-business", new Object[0]);
			if (moduleResult.getTips().size() > 0) {
				msg = (String) moduleResult.getTips().get(0);
			}
			throw new KDBizException(msg);
		}
		itemObject = moduleResult.getResult();
		if (itemObject != null) {
			Map<String, Object> copyfrom = new LinkedHashMap<>(2);
			copyfrom.put("id", moduleId.toString());
			copyfrom.put("type", "module");

			itemObject.put("id",String.valueOf(GlobalIdUtil.genGlobalLongId()));			
			itemObject.put("name", moduleName);
			itemObject.put("copyfrom", copyfrom);
		}
		return itemObject;
	}

	/**
	 * Converts the stored module to current component JSON, then copies its dataset into the
	 * chapter. A null copy result is an error. An empty array keeps the original dataset id;
	 * otherwise the first copied id replaces it. The item gets a new global id, the library name
	 * and number, and a copyfrom reference.
	 */
	private static JSONObject moduleAddItemByDisclouse(Long dmModelId, Long chapterId, Map<String, Object> moduleDy,
			String openWordEnum) {

		Long moduleId = LongUtil.toLong(moduleDy.get("id"));
		String moduleNumber = moduleDy.get("number").toString();
		String moduleType = moduleDy.get("type").toString();
		JSONObject itemObject = null;
		if (ModuleEnum.containsType(moduleType)) {

			itemObject = DisclosureOldModuleHelper.converToNewVersion(dmModelId, chapterId, moduleDy);
			if (itemObject != null) {
				JSONObject datasetObject = itemObject.getJSONObject("dataset");
				if (datasetObject != null) {
					long datasetId = LongUtil.toLong(datasetObject.get("id"));
					if (datasetId > 0) {
						long[] dsList = DatasetServiceHelper.copyChapterDataset(datasetId, chapterId);
						if (Objects.isNull(dsList)) {
							throw new KDBizException(ResManager.loadKDString("数据集复制失败。",
									"DisclosureServiceHelper_5", "epm-far-business", new Object[0]));
						}
						if (dsList.length > 0) {
							itemObject.getJSONObject("dataset").put("id", Long.valueOf(dsList[0]).toString());
						}
					}
				}
			}

			if (itemObject != null) {
				Map<String, Object> copyfrom = new LinkedHashMap<>(2);
				copyfrom.put("id", moduleId.toString());
				copyfrom.put("type", "module");
				itemObject.put("id",String.valueOf(GlobalIdUtil.genGlobalLongId()));
				itemObject.put("name", TypeUtils.getMapValueString(moduleDy, "name"));
				itemObject.put("number", moduleNumber);
				itemObject.put("copyfrom", copyfrom);
				// 如果是WEB获取html
				if (OpenWordEnum.WEB.getType().equalsIgnoreCase(openWordEnum)) {
					JSONObject web = new JSONObject();
					if (!WordDataHelper.getIsCanvasEidtor()) {
						String html = "";
						// html
						try {
							if (ModuleEnum.REPORT_SECTION.getType().equals(moduleType)) {
								html = ReportSectionHelper.getDesigStyle(itemObject);
							}
						} catch (Exception ex) {
							logger.error(ex);
							html = "";
						}

						if(StringUtils.isNotEmpty(html)) {
							if (WordDataHelper.getIsCanvasEidtor()) {
								web.put("word", html);
							} else {
								web.put("html", html);
							}
							itemObject.put("web", web);
						}

					}
				}
			}
		}

		return itemObject;
	}

	public static Object getI18n() {
		// The language block is a single "lang" field holding the current language tag.
		Lang lang = Lang.get();
		JSONObject dataObj = new JSONObject();
		dataObj.put("lang", lang.getLangTag());
		return dataObj;
	}
	
	/**
	 * Logs the throwable under a localized "initialization failed" title, builds the user-facing
	 * text with buildExceptionMsg, then uses the string overload.
	 */
	public static Object dataError(Throwable ex) {
		String title=ResManager.loadKDString("初始化失败", "DisclosureServiceHelper_15", "epm-far-business", new Object[0]);
		logger.error(title,ex);
		String errorMsg=DisclosureExceptionHelper.buildExceptionMsg(title, ex,30);
    	return dataError(errorMsg);	
		
	}
	
	/**
	 * Wraps the message as {"error":{"msg":...}}. Without a request context or client context path
	 * there is no page to receive it, so the message is thrown as a KDBizException.
	 */
	public static Object dataError(String errorMsg ) {
		Map<String, Object> data=new HashMap<>(2);

		Map<String, Object> error=new HashMap<>(2);
		error.put("msg", errorMsg);
		data.put("error", error);
		if(RequestContext.get()==null || RequestContext.get().getClientFullContextPath()==null) {
			throw new KDBizException(errorMsg);
		}else {
		   return DisclosureVueHelper.getPropsDataResult(DisclosureConstants.PropsDataType.DATA_ERROR, data,"");
		}	
	}
	
	/**
	 * Copies every field of the chapter's info map into pageConfig, overwriting keys with the same
	 * name. Does nothing for a null config, an invalid chapter id or a chapter that isn't found.
	 */
	public static void setPageConfigForChapterInfo(JSONObject pageConfig,Long chapterId) {
		if(pageConfig==null || !LongUtil.isvalidLong(chapterId)) {
			return;
		}
    	List<Map<String, String>> json= getChapterInfo(Collections.singletonList(chapterId));
    	if(json.size()==0) {
    		return;
    	}
		Map<String, String> chapter=json.get(0);
		for(Map.Entry<String, String> item:chapter.entrySet()) { 
			pageConfig.put(item.getKey(), item.getValue());
		}
	}
	
	/**
	 * Returns the template id, number and name as strings in that order, or null for an invalid id
	 * or a missing template.
	 */
	public static Map<String, String> getTempalteInfo(Long templateId){
		if(!LongUtil.isvalidLong(templateId)) {
			return null;
		}
		String selectedFiled="id,number,name";
		DynamicObject templateDy=QueryServiceHelper.queryOne("fidm_template", selectedFiled, new QFilter("id", "=", templateId).toArray());
		if(templateDy==null) {
			return null;
		}
		Map<String, String> tempalte=new LinkedHashMap<>(20);  
		tempalte.put("id",templateDy.getString("id"));  
		tempalte.put("number",templateDy.getString("number"));
		tempalte.put("name",templateDy.getString("name"));
		return tempalte;
	}
    /**
     * An invalid template id gives an empty list without querying.
     */
    private static List<Map<String, String>>getChapterInfoByTemplate(Long templateId) {
    	
		if(!LongUtil.isvalidLong(templateId)) {
			return new ArrayList<>(100);
		}  	
    	DynamicObjectCollection chapters=QueryServiceHelper.query("fidm_chapter", "id", new QFilter("template", "=", templateId).toArray());
    	
    	return getChapterInfo(chapters.stream().map(m-> m.getLong("id")).collect(Collectors.toList()));
    	
    }
	
	
	/**
	 * One string map per chapter, ordered by the chapter sequence field. commitStatusName comes
	 * from ChapterCommitStatusEnum. statusName is the localized "enabled" text when enable is "1"
	 * and the "disabled" text for any other value. A null id list gives an empty list.
	 */
	public static List<Map<String, String>> getChapterInfo(List<Long> chapterIds) {
		List<Map<String, String>> list=new ArrayList<>(100);  
		if(chapterIds==null) {
			return list;
		}
		String disableMsg=ResManager.loadKDString("禁用", "DisclosureServiceHelper_23", "epm-far-business", new Object[0]);
		String enableMsg=ResManager.loadKDString("启用", "DisclosureServiceHelper_24", "epm-far-business", new Object[0]);
		String selectedFiled ="id,number,name,permclass.id,permclass.number,";
		selectedFiled+="commitstatus,description,modifytime,modifier.name,";
		selectedFiled+="sendbacktime,sendbacker.name,committime,commitor.name,sequence,enable";
		DynamicObjectCollection chapters = QueryServiceHelper.query("fidm_chapter", selectedFiled,
				new QFilter("id", "in", chapterIds).toArray(),"sequence");

		for (DynamicObject chapterDy : chapters) {
			Map<String, String> chapter = new LinkedHashMap<>(20);
			chapter.put("id", chapterDy.getString("id"));
			chapter.put("number", chapterDy.getString("number"));
			chapter.put("name", chapterDy.getString("name"));
			chapter.put("permClassId", chapterDy.getString("permclass.id"));
			chapter.put("permClassName", chapterDy.getString("permclass.number"));
			chapter.put("commitStatus",chapterDy.getString("commitstatus"));
			chapter.put("commitStatusName",ChapterCommitStatusEnum.getNameByType(chapterDy.getString("commitstatus")));
			chapter.put("status", chapterDy.getString("enable"));
			chapter.put("statusName", "1".equalsIgnoreCase(chapterDy.getString("enable"))?enableMsg:disableMsg);
			chapter.put("description", chapterDy.getString("description"));
			chapter.put("modifyTime", chapterDy.getString("modifytime"));
			chapter.put("modifier", chapterDy.getString("modifier.name"));
			chapter.put("sendbackTime", chapterDy.getString("sendbacktime"));
			chapter.put("sendbacker", chapterDy.getString("sendbacker.name"));
			chapter.put("commitTime", chapterDy.getString("committime"));
			chapter.put("commitor", chapterDy.getString("commitor.name"));
			chapter.put("sequence", chapterDy.getString("sequence"));
			
			list.add(chapter);
		}
		return list;
	}

	
	/**
	 * 初始化一个默认章节
	 * 
	 * @param templateId
	 */
	public static void initTemplateDefaultChapter(Long templateId, OpenWordEnum openWordEnum) {
		DynamicObject template = QueryServiceHelper.queryOne("fidm_template", "id,name,model.id",
				new QFilter("id", "=", templateId).toArray());
		if (template != null) {
			boolean isExists = QueryServiceHelper.exists("fidm_chapter",
					new QFilter("template", "=", templateId).toArray());
			if (!isExists) {
				DynamicObject chapter = BusinessDataServiceHelper.newDynamicObject("fidm_chapter");
				chapter.set("model", template.getLong("model.id"));
				chapter.set("template", templateId);
				chapter.set("number", "01");
				chapter.set("name", ResManager.loadKDString("默认章节", "DisclosureServiceHelper_9", "epm-far-business", new Object[0]));
				chapter.set("status", "A");
				chapter.set("enable", "1");
				chapter.set("commitstatus", "A");
				chapter.set("sequence", 1);
				chapter.set("createtime", new Date());
				chapter.set("creator", RequestContext.get().getUserId());
				chapter.set("masterid", GlobalIdUtil.genGlobalLongId());
				chapter.set("savewordtype", openWordEnum.getTypeToInt());
				chapter.set("comefrom", OpenWordEnum.getComefromByType(chapter.getString("savewordtype")).getType());

				SaveServiceHelper.save(chapter.getDynamicObjectType(), new Object[] { chapter });
			}

		}

	}
	
	/***
	 * 检查章节内容
	 * @param chapterId
	 * @return
	 */
	public static List<String> checkChapter(Long chapterId, int openWordEnum){
		
		//检查编辑方式							
      	List<String> tips=new ArrayList<>(10);
    	// Returns at most one warning. A chapter with no saved file URL has nothing to compare, so
    	// it gets none.
    	DynamicObject chapterDy= DisclosureChapterHelper.getChapter(chapterId);	   
    	if (StringUtils.isEmpty(chapterDy.getString("url"))) {
        	return tips;
		}	
		Long savewordtype=chapterDy.getLong("savewordtype");
		// When the last save used the same edit mode as now, there is no warning.
		if(savewordtype==openWordEnum) {
			return tips;
		}
		OpenWordEnum curEdit=OpenWordEnum.getByType(String.valueOf(openWordEnum));
		OpenWordEnum saveEdit=OpenWordEnum.getByType(String.valueOf(savewordtype));
		String tip=ResManager.loadKDString("检测到上一次保存的文件的编辑方式“%1$s”和当前文件编辑方式“%2$s”不一致，请注意文档内容可能会存在样式不一致情况。", "DisclosureServiceHelper_13", "epm-far-business", new Object[0]);
		String noNametip=ResManager.loadKDString("未知", "DisclosureServiceHelper_14", "epm-far-business", new Object[0]);
		// Names the saved mode first and the current mode second; a type OpenWordEnum doesn't know
		// shows the localized "unknown" text. A chapter saved as type 1 and opened as type 2 gets
		// this single tip.
		tips.add(String.format(tip,saveEdit==null?noNametip:saveEdit.getName(),curEdit==null?noNametip:curEdit.getName()));
		
		return tips;
	
	}
	
	/**
	 * Makes one bookmark per non-null item. itemId is the item id as a string, or "" when it is
	 * missing. The key is item.bookmark.key when bookmark is a map, else "". For example, {id:5,
	 * bookmark:{key:"k"}} gives {itemId:"5", key:"k"}.
	 */
	public static List<Map<String, Object>> convertToBookList(JSONArray itemList) {

		List<Map<String, Object>> bookmarkList = new ArrayList<>(2);
		for (Object item : itemList) {
			
			Map itemMap=(Map)item;
			if(itemMap==null) {
				continue;
			}
			String bookKey="";
			if(itemMap.get("bookmark")!=null && (itemMap.get("bookmark") instanceof Map)) {
				Map bookmarkMap=(Map)itemMap.get("bookmark");
				if(bookmarkMap!=null) {
					bookKey=bookmarkMap.get("key")==null?"":bookmarkMap.get("key").toString();
				}
			}
			Map<String, Object> bookmark = new HashMap<>(2);
			bookmark.put("itemId", itemMap.get("id")==null?"":itemMap.get("id").toString());
			bookmark.put("key", bookKey);
			bookmarkList.add(bookmark);

		}
		return bookmarkList;
	}

	
	public static JSONArray getItemListByNoDataResult(JSONArray itemList) {
        return itemList;	
		
	}

	/**
	 * Moves a large payload into a file. The object is written as UTF-8 JSON, with
	 * DisableCircularReferenceDetect so repeated objects are written out in full instead of as
	 * "$ref" paths. It is uploaded as a temporary .json file named by a new global id, and the
	 * ticketed URL is returned in a file response carrying dataType and designMode. Returns null
	 * for null input.
	 */
	public static JSONObject convertVueToFile(JSONObject dataObj) {
		if (dataObj == null) {
			return null;
		}
		try {
		    String fileName = String.valueOf(GlobalIdUtil.genGlobalLongId());		    
		    ByteArrayInputStream byteIns = new ByteArrayInputStream(JSON.toJSONString(dataObj, 
		            SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));			    
			String tempUrl = DisclosureFileHelper.uploadTempFile(byteIns, fileName,
					DisclosureFileHelper.getUrlPrefix(), ".json", 86400);
			tempUrl = DisclosureFileHelper.addTicket(tempUrl);
			return DisclosureVueHelper.convertToFile(dataObj.getString("dataType"),dataObj.getBoolean("designMode"),
					getI18n(), tempUrl, DisclosureUserHelper.getUser());

		} catch (Exception ex) {
			// On any failure the error is logged and the original object is returned, so the
			// caller still gets the data inline.
			logger.error("dm convertVueToFile fail",ex);
		}
		return dataObj;
	}

}
