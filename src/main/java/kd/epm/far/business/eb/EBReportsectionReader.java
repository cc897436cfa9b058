/*
 * Reads budget report sections and dimension views by id or by model and dimension.
 */
package kd.epm.far.business.eb;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.common.common.util.QFBuilder;

/**
 * 预算报表切片（eb_rptsection）与维度视图（epm_dimensionview）的读取
 */
public class EBReportsectionReader {

    /**
     * @param showException 切片不存在时是否抛出异常，否则返回 null
     */
    public static DynamicObject getRptsection(Long rptSectionId, boolean showException) {
        DynamicObject rptSection = QueryServiceHelper.queryOne("eb_rptsection", "id,number,name,model",
                new QFilter("id", "=", rptSectionId).toArray());
        // When the section is missing and showException is false, null is returned.
        if (rptSection == null && showException) {
            throw new KDBizException(ResManager.loadKDString("预算报表切片不存在，请检查报表切片设置。", "EBReportsectionReader_0",
                    "epm-far-business", new Object[0]));
        }
        return rptSection;
    }

    /**
     * 体系下某维度的视图，按编码
     */
    public static DynamicObjectCollection getDefaultViewByDim(Long modelId, String dimNumber) {
        QFBuilder qf = new QFBuilder("model", "=", modelId);
        // Filters through the dimension reference's number; views come back sorted by their own
        // number.
        qf.and("dimension.number", "=", dimNumber);
        return QueryServiceHelper.query("epm_dimensionview", "id,number,name", qf.toArray(), "number");
    }
}
