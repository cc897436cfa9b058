/*
 * Serializable input that pairs a ModelDisplayInfoEx with a list of DimDefaultValueVo entries for
 * editing dimension defaults; it only holds the two values through constructors, getters and
 * setters.
 */
package kd.epm.far.business.common.dimension.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;
import kd.epm.far.business.far.model.DimDefaultValueVo;

public class MemberDefaultEditInput implements Serializable {
    private static final long serialVersionUID = 1L;
    private ModelDisplayInfoEx modelDisplayInfoEx;
    /**
     * The no-arg constructor leaves an empty list here. The two-arg constructor and setVolist
     * store the caller's reference directly, so a null list can end up here.
     */
    private List<DimDefaultValueVo> volist = new ArrayList<>(1);

    public MemberDefaultEditInput() {
    }

    public MemberDefaultEditInput(ModelDisplayInfoEx modelDisplayInfoEx, List<DimDefaultValueVo> volist) {
        this.modelDisplayInfoEx = modelDisplayInfoEx;
        this.volist = volist;
    }

    public ModelDisplayInfoEx getModelDisplayInfoEx() {
        return modelDisplayInfoEx;
    }

    public void setModelDisplayInfoEx(ModelDisplayInfoEx modelDisplayInfoEx) {
        this.modelDisplayInfoEx = modelDisplayInfoEx;
    }

    public List<DimDefaultValueVo> getVolist() {
        return volist;
    }

    public void setVolist(List<DimDefaultValueVo> volist) {
        this.volist = volist;
    }
}
