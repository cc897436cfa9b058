/*
 * Answers member-level permission questions for one dimension of one model. The constructor loads
 * the permission record once. Every check first lets model administrators through and otherwise
 * requires that record to exist. When the default permission is NOPERM, only members listed in the
 * read or write sets pass; under any other default, every member passes except those in the
 * no-permission set. hasPerm applies this rule to one member by id or by number, getPermQFilter
 * turns it into a query filter, and filterPerm applies it to a list of ids.
 */
package kd.epm.far.business.bcm.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.epm.far.business.bcm.BCMDataReader;
import kd.epm.far.business.bcm.BCMMsServiceHelper;
import kd.epm.far.common.common.enums.PermEnum;
import kd.epm.far.common.common.util.LongUtil;

public class BcmPermService {


    private Long modelId;
    private Long dimId;
    private BCMPerm perm;

    public BcmPermService(Long modelId, Long dimId) {
        this.modelId = modelId;
        this.dimId = dimId;
        // When either id is invalid, perm stays null, so any later check by a non-admin throws in
        // checkPermExist.
        if (LongUtil.isvalidLong(modelId) && LongUtil.isvalidLong(dimId)) {
            this.perm = BCMMsServiceHelper.getMemberPerm(modelId, dimId);
        }
    }

    /**
     * 校验成员权限信息是否存在
     */
    private void checkPermExist() {
        // Each caller reaches this only after the admin shortcut, so administrators never need a
        // loaded record.
        if (Objects.isNull(perm)) {
            throw new KDBizException(ResManager.loadKDString("权限信息获取失败，请检查来源体系。", "BcmPermService_0",
                    "epm-far-business", new Object[0]));
        }
    }

    public Long getDimId() {
        return dimId;
    }

    public BCMPerm getPerm() {
        return perm;
    }

    /**
     * 判断维度下面某成员是否有读或写权限
     *
     * @param memberId 成员id
     * @return
     */
    public boolean hasPerm(Long memberId) {
        boolean isCmAdmin = BCMDataReader.isAdmin(modelId);
        if(isCmAdmin){
            return Boolean.TRUE;
        }
        this.checkPermExist();
        // Example: with default NOPERM, read set {10} and write set {20}, members 10 and 20 give
        // true and 30 gives false. Under another default with no-permission set {30}, only 30
        // gives false.
        if (Objects.equals(PermEnum.NOPERM.getValue(), perm.getDefaultPerm())) {
            return perm.getReadPermSets().contains(memberId) || perm.getWritePermSets().contains(memberId);
        } else {
            return !perm.getNoPermSets().contains(memberId);
        }

    }

    /**
     * 判断维度下面某成员是否有读或写权限
     *
     * @param number 成员编码
     * @return
     */
    public boolean hasPerm(String number) {
        boolean isCmAdmin = BCMDataReader.isAdmin(modelId);
        if(isCmAdmin){
            return Boolean.TRUE;
        }
        this.checkPermExist();
        // The number-keyed sets are filled from the dimension before they are read; the id-keyed
        // overload needs no such step.
        perm.initNumberSet(dimId);
        if (Objects.equals(PermEnum.NOPERM.getValue(), perm.getDefaultPerm())) {
            return perm.getReadPermNumberSets().contains(number) || perm.getWritePermNumberSets().contains(number);
        } else {
            return !perm.getNoPermNumberSets().contains(number);
        }

    }

    /**
     * 获取维度下面某成员过滤条件
     *
     * @param property
     * @return
     */
    public QFilter getPermQFilter(String property) {
        boolean isCmAdmin = BCMDataReader.isAdmin(modelId);
        if(isCmAdmin){
            // The condition 1 = 1 matches every row, so administrators get no restriction.
            return new QFilter("1", "=", 1);
        }
        this.checkPermExist();
        if (Objects.equals(PermEnum.NOPERM.getValue(), perm.getDefaultPerm())) {
            // Read and write ids are merged into one list. An id found in both sets appears twice,
            // which does not change an "in" match. If both sets are empty, the filter is "in" an
            // empty list.
            List<Long> ids = new ArrayList<>(perm.getReadPermSets().size() + perm.getWritePermSets().size());
            if (perm.getReadPermSets().size() > 0)
                ids.addAll(perm.getReadPermSets());
            if (perm.getWritePermSets().size() > 0)
                ids.addAll(perm.getWritePermSets());
            return new QFilter(property, "in", ids);
        } else {
            List<Long> ids = new ArrayList<>(perm.getNoPermSets().size());
            if (perm.getNoPermSets().size() > 0) {
                ids.addAll(perm.getNoPermSets());
            }
            // With an empty no-permission set, no "not in" filter is built and the method returns
            // null, meaning nothing is excluded.
            if (ids.size() > 0)
                return new QFilter(property, "not in", ids);
        }
        return null;
    }

    /**
     * 从成员列表中过滤掉所没有权限的成员
     *
     * @param memberIds
     * @return
     */
    public List<Long> filterPerm(List<Long> memberIds) {
        // Null or empty input is returned as it is, before the admin lookup is made.
        if (memberIds == null || memberIds.size() == 0) {
            return memberIds;
        }
        boolean isCmAdmin = BCMDataReader.isAdmin(modelId);
        if(isCmAdmin){
            // Administrators get the same list object back, not a copy.
            return memberIds;
        }
        this.checkPermExist();
        // The result keeps the input order and any repeated permitted ids. Membership is tested
        // with List.contains, so each test scans the whole permission list.
        List<Long> realMemberIds = new ArrayList<>(memberIds.size());
        if (Objects.equals(PermEnum.NOPERM.getValue(), perm.getDefaultPerm())) {
            List<Long> ids = new ArrayList<>(perm.getReadPermSets().size() + perm.getWritePermSets().size());
            if (perm.getReadPermSets().size() > 0)
                ids.addAll(perm.getReadPermSets());
            if (perm.getWritePermSets().size() > 0)
                ids.addAll(perm.getWritePermSets());
            for (Long memberId : memberIds) {
                if (ids.contains(memberId)) {
                    realMemberIds.add(memberId);
                }
            }
        } else {
            List<Long> ids = new ArrayList<>(perm.getNoPermSets().size());
            if (perm.getNoPermSets().size() > 0)
                ids.addAll(perm.getNoPermSets());

            for (Long memberId : memberIds) {
                if (!ids.contains(memberId)) {
                    realMemberIds.add(memberId);
                }
            }
        }
        return realMemberIds;
    }

}
