/*
 * Collects one dimension's member permissions in a model: a default permission plus member ids
 * split into read, write and no-permission sets. buildPerms fills the id sets from service
 * results, one permission kind per call. initNumberSet then maps every id to a member number in
 * one query and fills the number sets. The number sets are null until initNumberSet runs, and
 * later buildPerms calls don't update them.
 */
package kd.epm.far.business.bcm.dto;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.common.common.enums.PermEnum;
import kd.epm.far.common.common.util.LongUtil;

/**
 * 一个体系一个维度的成员权限：缺省权限，以及按读、写、无权限分开的成员id（和编码）
 */
public class BCMPerm {
    /**
     * Boxed, so it stays null until set.
     */
    private Integer defaultPerm;
    private Set<Long> readPermSets = new HashSet<>(16);
    private Set<Long> writePermSets = new HashSet<>(16);
    private Set<Long> noPermSets = new HashSet<>(16);
    /** 编码集合在 initNumberSet 后才有值 */
    private Set<String> readPermNumberSets;
    private Set<String> writePermNumberSets;
    private Set<String> noPermNumberSets;

    public Integer getDefaultPerm() {
        return defaultPerm;
    }

    public void setDefaultPerm(Integer defaultPerm) {
        this.defaultPerm = defaultPerm;
    }

    public Set<Long> getReadPermSets() {
        return readPermSets;
    }

    public Set<Long> getWritePermSets() {
        return writePermSets;
    }

    public Set<Long> getNoPermSets() {
        return noPermSets;
    }

    public Set<String> getReadPermNumberSets() {
        return readPermNumberSets;
    }

    public Set<String> getWritePermNumberSets() {
        return writePermNumberSets;
    }

    public Set<String> getNoPermNumberSets() {
        return noPermNumberSets;
    }

    /**
     * 服务返回的某种权限的成员id列表，放入对应集合；null 表示没有
     */
    public void buildPerms(PermEnum permEnum, Object permValue) {
        if (!(permValue instanceof Collection)) {
            return;
        }
        // Any permEnum other than READ or WRITE goes into the no-permission set.
        Set<Long> target = PermEnum.READ == permEnum ? readPermSets : PermEnum.WRITE == permEnum ? writePermSets : noPermSets;
        for (Object memberId : (Collection<?>) permValue) {
            // Duplicate ids collapse in the set. How each element becomes a Long is decided by
            // LongUtil.toLong.
            target.add(LongUtil.toLong(memberId));
        }
    }

    /**
     * 按维度的成员实体把成员id换成编码，只做一次
     */
    public void initNumberSet(Long dimId) {
        // noPermNumberSets serves as the done flag, because all three number sets are assigned
        // together at the end. Once it is set the call returns at once, even if the id sets have
        // grown since.
        if (noPermNumberSets != null) {
            return;
        }
        Set<Long> allIds = new HashSet<>(readPermSets);
        allIds.addAll(writePermSets);
        allIds.addAll(noPermSets);
        Map<Long, String> id2Number = new HashMap<>(allIds.size());
        DynamicObject dim = QueryServiceHelper.queryOne("bcm_dimension", "membermodel", new QFilter("id", "=", dimId).toArray());
        // The member query is skipped when the dimension isn't found or no ids were collected. The
        // number sets are still built, and come out empty.
        if (dim != null && !allIds.isEmpty()) {
            for (DynamicObject member : QueryServiceHelper.query(dim.getString("membermodel"), "id,number",
                    new QFilter("id", "in", allIds).toArray())) {
                id2Number.put(member.getLong("id"), member.getString("number"));
            }
        }
        // Ids with no member row in the entity are dropped, so a number set can be smaller than
        // its id set.
        readPermNumberSets = toNumbers(readPermSets, id2Number);
        writePermNumberSets = toNumbers(writePermSets, id2Number);
        noPermNumberSets = toNumbers(noPermSets, id2Number);
    }

    private static Set<String> toNumbers(Set<Long> ids, Map<Long, String> id2Number) {
        Set<String> numbers = new HashSet<>(ids.size());
        for (Long id : ids) {
            String number = id2Number.get(id);
            if (number != null) {
                numbers.add(number);
            }
        }
        return numbers;
    }
}
