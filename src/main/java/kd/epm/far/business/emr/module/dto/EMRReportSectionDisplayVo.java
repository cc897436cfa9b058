/*
 * Serializable holder for a report section's page and record dimension lists. The repair logic
 * fills it, and it is also read back from saved JSON. Both lists start empty, but the setters
 * accept any list, including null.
 */
package kd.epm.far.business.emr.module.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.common.model.dto.DimensionInfo;

/**
 * @Classname EMRReportSectionDisplayVo
 * @Description 管报切片其他数据
 */
public class EMRReportSectionDisplayVo implements Serializable {

    private static final long serialVersionUID = 1L;

    //分页维度
    private List<DimensionInfo> pageMemberMap = new ArrayList<>(1);

    //记录维度
    private List<DimensionInfo> recordMemberMap = new ArrayList<>(1);

    public List<DimensionInfo> getPageMemberMap()
    {
        return pageMemberMap;
    }

    public void setPageMemberMap(List<DimensionInfo> pageMemberMap)
    {
        this.pageMemberMap = pageMemberMap;
    }

    public List<DimensionInfo> getRecordMemberMap()
    {
        return recordMemberMap;
    }

    public void setRecordMemberMap(List<DimensionInfo> recordMemberMap)
    {
        this.recordMemberMap = recordMemberMap;
    }

}
