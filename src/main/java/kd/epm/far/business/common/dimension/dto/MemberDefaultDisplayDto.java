/*
 * Serializable carrier for one dimension's default-value display row: the dimension's id, number
 * and name, a default currency, a multi-currency display string with its member list, the last
 * modifier's name and time, and the attached DimDefaultValueVo. Every member is a plain getter or
 * setter with no validation, so callers fill and read it field by field.
 */
package kd.epm.far.business.common.dimension.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.far.model.DimDefaultValueVo;

public class MemberDefaultDisplayDto implements Serializable{
    private static final long serialVersionUID = 1L;
    private Long dimId;//维度ID
    private String dimNumber;//维度编码
    private String name;//维度名称

    private String defaultCur;//默认币别
    /**
     * Nothing here keeps this display string in step with defaultCursMembers; a caller that
     * changes one must update the other itself.
     */
    private String defaultCurs;//多币别显示
    /**
     * Starts as an empty list, so the getter returns non-null until the setter stores something
     * else. The setter stores the given reference as is, including null.
     */
    private List<DimMemberInfo> defaultCursMembers = new ArrayList<>(1);
    private String modifiorName;//修改者
    private Date modifytime;//修改时间

    private DimDefaultValueVo dimDefaultValueVo;//维度默认值信息

    public Long getDimId() {
        return dimId;
    }

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefaultCur() {
        return defaultCur;
    }

    public void setDefaultCur(String defaultCur) {
        this.defaultCur = defaultCur;
    }

    public String getDefaultCurs() {
        return defaultCurs;
    }

    public void setDefaultCurs(String defaultCurs) {
        this.defaultCurs = defaultCurs;
    }

    public List<DimMemberInfo> getDefaultCursMembers() {
        return defaultCursMembers;
    }

    public void setDefaultCursMembers(List<DimMemberInfo> defaultCursMembers) {
        this.defaultCursMembers = defaultCursMembers;
    }

    public String getModifiorName() {
        return modifiorName;
    }

    public void setModifiorName(String modifiorName) {
        this.modifiorName = modifiorName;
    }

    public Date getModifytime() {
        return modifytime;
    }

    public void setModifytime(Date modifytime) {
        this.modifytime = modifytime;
    }

    public DimDefaultValueVo getDimDefaultValueVo() {
        return dimDefaultValueVo;
    }

    public void setDimDefaultValueVo(DimDefaultValueVo dimDefaultValueVo) {
        this.dimDefaultValueVo = dimDefaultValueVo;
    }
}
