/*
 * Returns the root category node under which a model's dataset categories hang, creating and
 * saving it the first time it is asked for.
 */
package kd.epm.far.business.common.dataset.catalog;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class DatasetCatalogHelper {
	/**
	 * 获取模型的数据集分类根节点，不存在时创建
	 */
	public static DynamicObject getAndCreateChapterCatalogRoot(Long dmModelId){
		DynamicObject dynamicObject=null;
		// The root is found by the model id together with the fixed number "root".
		QFilter mqFilter=new QFilter("model","=",dmModelId);
		QFilter nqFilter=new QFilter("number","=","root");
		dynamicObject= BusinessDataServiceHelper.loadSingle("far_datasetcategory",new QFilter[]{mqFilter,nqFilter});
		if (dynamicObject==null){
			// A new root starts as a leaf with status C and enable 1 and is saved at once, so the
			// next call finds it instead of creating another.
			dynamicObject= BusinessDataServiceHelper.newDynamicObject("far_datasetcategory");
			dynamicObject.set("model",dmModelId);
			dynamicObject.set("number","root");
			dynamicObject.set("longnumber","root");
			dynamicObject.set("name", ResManager.loadKDString("数据集分类","EMR_Dataset_28","epm-far-business",new Object[0]));
			dynamicObject.set("isleaf", Boolean.TRUE);
			dynamicObject.set("status","C");
			dynamicObject.set("enable","1");
			SaveServiceHelper.save(dynamicObject.getDynamicObjectType(),new Object[]{dynamicObject});
		}
		return dynamicObject;
	}

}
