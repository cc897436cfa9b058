/*
 * Copies permission-item grants inside the platform's user and role permission tables, and reads
 * and writes a record table of executed upgrade steps. doUpgrade runs upgradeUser and then
 * upgradeRole in one required transaction and clears the permission caches afterwards. Each of the
 * two probes a column in the metadata view to pick between two table layouts. It then reads the
 * rows that hold the old item on the old page and passes them in chunks to a save method. That
 * method inserts copies carrying the new item and page under fresh entry ids and leaves the old
 * rows in place.
 */
package kd.epm.far.business.common.upgrade;

import com.google.common.collect.Lists;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.permission.cache.CacheMrg;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.epm.far.common.common.BCMConstant;
import kd.epm.far.common.common.Pair;
import kd.epm.far.common.common.cache.CacheKey;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.GlobalIdUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 升级服务工具类
 */

public class UpgradeServiceHelper {

    private static final String FID = "fid";
    private static final String FSEQ = "fseq";
    private static final String FCONTROLMODE = "fcontrolmode";
    private static final String FPERMITEMID = "fpermitemid";
    private static final String FENTITYTYPEID = "fentitytypeid";
    private static final String FBIZAPPID= "fbizappid";
    private static final String FSOURCE = "fsource";
    private static final String FBIZROLEID = "fbizroleid";
    private static final String FUSERID= "fuserid";
    private static final String FDIMTYPE = "fdimtype";
    private static final String FDIMID = "fdimid";
    private static final String FISINCLUDESUB = "fisincludesub";
    private static final String FROLEID = "froleid";
    private static final String FINHERITMODE = "finheritmode";
    private static final String FORGID = "forgid";
    private static final String FENTRYID = "fentryid";
    private static final String FUSERGROUPID = "fusergroupid";
    
    /**
     * Default dimension id written when a row carries no dimension data.
     */
    private static final long DFTID = 0L;

    /**
     * Record table and the columns that isExistTableAndField requires together with fid.
     */
    private static final String T_BCM_UPGRADE_RECORD = "t_bcm_upgraderecord";
    private static final String F_UPGRADE_TYPE = "fupgradetype";
    private static final String F_UPGRADE_TIME = "fupgradetime";
    private static final String F_UPGRADE_NAME = "fupgradename";
    private static final String F_UPGRADE_CLASS = "fupgradeclass";

    /**
     * Suffix of the thread-cache key, so the column lookup in isExistTableAndField runs once per
     * thread.
     */
    private static final String BCM_UPGRADE_SERVICE_IS_EXIST_TABLE_AND_FIELD = "BcmUpgradeService#isExistTableAndField";

    /**
     * 根据类型及升级类名获取名字与fid信息
     * @param type
     * @param clzName
     * @return
     */
    public static Pair<Long, String> getNameByTypeClz(String type, String clzName){
        // Only the first matching row is read. When there is none the pair is (0, ""), and that
        // zero id tells recordInsertOrUpdate to insert.
        String record = "select fid,fupgradename from t_bcm_upgraderecord where fupgradetype=? and fupgradeclass=?";
        SqlParameter[] params = new SqlParameter[2];
        params[0] = new SqlParameter(": fupgradetype", Types.VARCHAR, type);
        params[1] = new SqlParameter(": fupgradeclass", Types.VARCHAR, clzName);
        Pair<Long, String> recorded  = DB.query(BCMConstant.DBROUTE, record, params, rs -> {
            if(rs.next()){
                return Pair.onePair(rs.getLong("fid"), rs.getString("fupgradename"));
            }
            return Pair.onePair(0L, "");
        });
        return recorded;
    }

    /**
     * 插入或者更新一条记录
     * @param fid
     * @param type
     * @param name
     * @param clzName
     */
    public static void recordInsertOrUpdate(Long fid, String type, String name, String clzName){
        // A fid of 0, for example from getNameByTypeClz finding no row, inserts a new record with
        // a fresh global id and the current time. Any other value, null included since it never
        // equals 0L, updates only the name and time of that row and leaves type and class
        // unchanged.
        if(Objects.equals(0L, fid)){
            String sqlInsert = "insert into t_bcm_upgraderecord(fid,fupgradetype,fupgradetime,fupgradename,fupgradeclass) values(?,?,?,?,?)";
            DB.update(BCMConstant.DBROUTE, sqlInsert, new Object[]{GlobalIdUtil.genGlobalLongId(), type, TimeServiceHelper.now(), name, clzName});
        }else {
            String sqlUpdate = "update t_bcm_upgraderecord set fupgradename=?,fupgradetime=? where fid=?";
            DB.update(BCMConstant.DBROUTE, sqlUpdate, new Object[]{name, TimeServiceHelper.now(), fid});
        }
    }


    /**
     * 是否是页面权限表新表
     * @return
     */
    public static Boolean isRolePermTableNew(){
        // The role table counts as the new layout when the metadata view lists a froleid column on
        // it; ResultSet::next yields true for at least one row.
        String existSql = "SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = 't_perm_rolepermdetial' AND KSQL_COL_NAME IN ('froleid')";
        return DB.query(DBRoute.basedata, existSql, ResultSet::next);
    }

    public static boolean isExistTableAndField() {
        // The supplier runs only when the prefixed key is absent from the thread cache, and later
        // calls on the same thread reuse the stored boolean.
        return ThreadCache.get(CacheKey.PrefixString + BCM_UPGRADE_SERVICE_IS_EXIST_TABLE_AND_FIELD,
                () -> {
                    String[] columnNames = DB.getColumnNames(DBRoute.of("bcm"), T_BCM_UPGRADE_RECORD);
                    // True only when all five record-table columns exist on the bcm route; extra
                    // columns do not matter.
                    return Lists.newArrayList(columnNames).containsAll(Lists.newArrayList(FID, F_UPGRADE_TYPE, F_UPGRADE_TIME, F_UPGRADE_NAME, F_UPGRADE_CLASS));
                });
    }


    /**
     * 执行升级任务
     * @param logger
     * @param newPermItem
     * @param newPageNum 新权限项对应的页面编码
     * @param oldPermItem
     * @param oldPageNum 旧权限项对应的页面编码
     */
    public static void doUpgrade(WatchLogger logger, String newPermItem, String newPageNum, String oldPermItem, String oldPageNum,
                                 String appId) {

        // User inserts, role inserts and the cache clearing all run in this one transaction, so a
        // failure in any of them marks both sets of inserts for rollback.
        try (TXHandle tx = TX.required()) {
            try {
                //升级用户的权限项
                upgradeUser(newPermItem, newPageNum, oldPermItem, oldPageNum, appId);
                //升级角色的权限项
                upgradeRole(newPermItem, newPageNum, oldPermItem, oldPageNum, appId);
                // Runs only after both copies succeed, so cached permission data is not served
                // from before the new rows existed.
                CacheMrg.clearAllCache();
            } catch (Exception e) {
                // The exception is logged and not rethrown, so the caller carries on as if the
                // call had returned normally.
                tx.markRollback();
                logger.error(String.format("UpgradeServiceHelper - upgrade: %s", e.getMessage()));
            }
        }
    }

    /**
     * Copies user permission rows for the old item and page to the new ones, inserting while the
     * result set is still being read so memory holds at most 2000 rows.
     */
    public static void upgradeUser(String newPermItem, String newPageNum, String oldPermItem, String oldPageNum,
                                   String appId) {
        //用户数据库sql
        StringBuilder selectSql = new StringBuilder();
        //查询字段是否在表中是否存在
        StringBuilder existSql = new StringBuilder();
        // A fuserid column on the user table marks the new layout, which adds fuserid, fdimtype,
        // fdimid and fisincludesub to both the select and the insert.
        existSql.append("SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = 't_perm_userpermdetail' AND KSQL_COL_NAME IN ('fuserid')");
        //是否是新的平台
        Boolean isNewPlatform = DB.query(DBRoute.basedata, existSql.toString(), new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                return rs.next();
            }
        });
        if (isNewPlatform){
            selectSql.append("select DISTINCT fid, fseq, fcontrolmode, fpermitemid, fentitytypeid, fbizappid, fsource, fbizroleid,fuserid,fdimtype,fdimid,fisincludesub from t_perm_userpermdetail where fentitytypeid = ? and fpermitemid = ?");
        }else {
            selectSql.append("select DISTINCT fid, fseq, fcontrolmode, fpermitemid, fentitytypeid, fbizappid, fsource, fbizroleid from t_perm_userpermdetail where fentitytypeid = ? and fpermitemid = ?");
        }
        // With a null or empty appId no app filter is added, so matching rows of every app are
        // copied.
        Object[] queryParams = new Object[]{oldPageNum, oldPermItem};
        if (StringUtils.isNotEmpty(appId)) {
            selectSql.append(" and fbizappid = ?");
            queryParams = new Object[]{oldPageNum, oldPermItem, appId};
        }
        //执行查询sql
        List<Map<String, Object>> userItemList = DB.query(DBRoute.basedata, selectSql.toString(),
                queryParams, new ResultSetHandler<List<Map<String, Object>>>(){
            @Override
            public List<Map<String, Object>> handle(ResultSet rs) throws Exception {

                // Buffer of rows not yet saved. Full chunks are saved from inside the loop, and
                // only the remainder is returned.
                List<Map<String, Object>> list = new ArrayList<>(100);
                while (rs.next()) {
                    Map<String, Object> map = new HashMap<>(10);

                    // NULL string columns become "". getInt on NULL gives 0 under JDBC, so the
                    // casts in saveFunPerm always find a value.
                    String fId = rs.getString(FID) == null ? "" : rs.getString(FID);
                    map.put(FID, fId);

                    Integer fSeq = rs.getInt(FSEQ);
                    map.put(FSEQ, fSeq);

                    String fControlMode = rs.getString(FCONTROLMODE) == null ? "" : rs.getString(FCONTROLMODE);
                    map.put(FCONTROLMODE, fControlMode);

                    String fPermitemId = rs.getString(FPERMITEMID) == null ? "" : rs.getString(FPERMITEMID);
                    map.put(FPERMITEMID, fPermitemId);

                    String fEntityTypeId = rs.getString(FENTITYTYPEID) == null ? "" : rs.getString(FENTITYTYPEID);
                    map.put(FENTITYTYPEID, fEntityTypeId);

                    String fBizAppId = rs.getString(FBIZAPPID) == null ? "" : rs.getString(FBIZAPPID);
                    map.put(FBIZAPPID, fBizAppId);

                    String fSource = rs.getString(FSOURCE) == null ? "" : rs.getString(FSOURCE);
                    map.put(FSOURCE, fSource);

                    Integer fBizRoleId = rs.getInt(FBIZROLEID);
                    map.put(FBIZROLEID, fBizRoleId);

                    if (isNewPlatform){
                        // getLong and getInt turn NULL into 0 here, while fdimtype is stored as
                        // read and may be null.
                        Long fuserid = rs.getLong(FUSERID);
                        map.put(FUSERID, fuserid);

                        String fdimtype = rs.getString(FDIMTYPE);
                        map.put(FDIMTYPE, fdimtype);

                        Long fdimid = rs.getLong(FDIMID);
                        map.put(FDIMID, fdimid);

                        Integer fisincludesub = rs.getInt(FISINCLUDESUB);
                        map.put(FISINCLUDESUB, fisincludesub);
                    }

                    list.add(map);
                    //每查询2000条数据，提交插入数据库一次
                    if (list.size() == 2000) {
                        List<Map<String, Object>> newList = new ArrayList<>();
                        // The copy is handed to the save method before the buffer is cleared for
                        // the next rows.
                        newList.addAll(list);
                        list.clear();
                        saveFunPerm(newPermItem, newPageNum, isNewPlatform, newList);
                    }
                }
                return list;
            }
        });
        //转换数据，新增替换数据
        if (userItemList.size() > 0) {
            saveFunPerm(newPermItem, newPageNum, isNewPlatform, userItemList);
        }

    }

    /**
     * Builds one parameter array per row in the column order of the chosen insert. The old fid,
     * sequence, control mode, app, source and role are kept, the item and page are replaced, and
     * fentryid gets a fresh id.
     */
    private static void saveFunPerm(String newPermItem, String newPageNum, Boolean isNewPlatform, List<Map<String, Object>> userItemList){

        // One id per row, matched by index i. If the generator returns null, the fentryid slot is
        // left null.
        String[] genGlobalLongIds = GlobalIdUtil.genStringIds(userItemList.size());

        List<Object[]> paramsUserList = new ArrayList<>(userItemList.size());
        for (int i = 0; i < userItemList.size(); i++) {
            Map<String, Object> map = userItemList.get(i);
            String fId = (String) map.get(FID);
            String controlMode = (String) map.get(FCONTROLMODE);
            String appId = (String) map.get(FBIZAPPID);
            String source = (String) map.get(FSOURCE);
            Integer seq = (Integer) map.get(FSEQ);
            Integer fBizRoleId = (Integer) map.get(FBIZROLEID);

            Long fdimId = DFTID;
            String fdimType = "";
            Integer fisincludesub = 0;

            if (isNewPlatform){

                Long fuserId = (Long) map.get(FUSERID);
                fdimType = (String) map.get(FDIMTYPE);
                fdimId = (Long) map.get(FDIMID);
                fisincludesub = (Integer) map.get(FISINCLUDESUB);

                //13个字段
                Object[] params = new Object[13];
                params[0] = fId;
                if (genGlobalLongIds != null) {
                    params[1] = genGlobalLongIds[i];
                }
                params[2] = seq;
                params[3] = controlMode;
                params[4] = newPermItem;
                params[5] = newPageNum;
                params[6] = appId;
                params[7] = source;
                params[8] = fBizRoleId;
                params[9] = fuserId;
                params[10] = fdimType;
                params[11] = fdimId;
                params[12] = fisincludesub;
                paramsUserList.add(params);
            }else {
                //用户
                //9个字段
                Object[] params = new Object[9];
                params[0] = fId;
                if (genGlobalLongIds != null) {
                    params[1] = genGlobalLongIds[i];
                }
                params[2] = seq;
                params[3] = controlMode;
                params[4] = newPermItem;
                params[5] = newPageNum;
                params[6] = appId;
                params[7] = source;
                params[8] = fBizRoleId;
                paramsUserList.add(params);
            }
        }
        //批量插入用户表
        if (!CollectionUtils.isEmpty(paramsUserList)) {

            String insertUserpermdetail ="";
            // The SQL is chosen by the same flag as the arrays, so the placeholder count, 13 or 9,
            // matches every parameter array.
            if (isNewPlatform) {
                insertUserpermdetail = "insert into t_perm_userpermdetail(fid,fentryid,fseq, fcontrolmode,fpermitemid, fentitytypeid, fbizappid, fsource, fbizroleid,fuserid,fdimtype,fdimid,fisincludesub) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }else {
                insertUserpermdetail = "insert into t_perm_userpermdetail(fid,fentryid,fseq, fcontrolmode,fpermitemid, fentitytypeid, fbizappid, fsource, fbizroleid) values (?,?,?,?,?,?,?,?,?)";
            }

            // Runs on the basedata route within the transaction opened by doUpgrade.
            DB.executeBatch(DBRoute.basedata, insertUserpermdetail, paramsUserList);
        }
    }

    /**
     * 页面权限项升级
     * @param newPermItem    fpermitemid 权限项
     * @param newPageNum    fentitytypeid 页面编码
     * @param oldPermItem
     * @param oldPageNum
     * @param appId
     */
    public static void upgradeRole(String newPermItem, String newPageNum, String oldPermItem, String oldPageNum,
                                   String appId) {

        StringBuilder existSql = new StringBuilder();
        // Same check as isRolePermTableNew; only the new layout has froleid, which is then
        // selected, used in the duplicate key and inserted.
        existSql.append("SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = 't_perm_rolepermdetial' AND KSQL_COL_NAME IN ('froleid')");
        //是否是新的平台
        Boolean isNewPlatform = DB.query(DBRoute.basedata, existSql.toString(),new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                return rs.next();
            }
        });

        StringBuilder selectSql = new StringBuilder();
        if (isNewPlatform){
            selectSql.append("select DISTINCT fid, fseq, fcontrolmode, fpermitemid, finheritmode, fentitytypeid, fbizappid, froleid from t_perm_rolepermdetial where fentitytypeid = ? and fpermitemid = ?");
        }else {
            selectSql.append("select DISTINCT fid, fseq, fcontrolmode, fpermitemid, finheritmode, fentitytypeid, fbizappid from t_perm_rolepermdetial where fentitytypeid = ? and fpermitemid = ?");
        }
        Object[] queryParams = new Object[]{oldPageNum, oldPermItem};
        if (StringUtils.isNotEmpty(appId)) {
            selectSql.append(" and fbizappid = ?");
            queryParams = new Object[]{oldPageNum, oldPermItem, appId};
        }
        //执行查询sql
        //角色
        List<Map<String, Object>> roleItemList = DB.query(DBRoute.basedata, selectSql.toString(),
                queryParams, new ResultSetHandler<List<Map<String, Object>>>(){
            @Override
            public List<Map<String, Object>> handle(ResultSet rs) throws Exception {

                // The set lives for the whole query, so a duplicate is dropped even when its first
                // copy was already saved in an earlier chunk.
                Set<String> checkRoleSet = new HashSet<>(16);
                List<Map<String, Object>> list = new ArrayList<>(100);
                while (rs.next()) {

                    Map<String, Object> map = new HashMap<>();

                    String fId = rs.getString(FID) == null ? "" : rs.getString(FID);
                    map.put(FID, fId);

                    Integer fSeq = rs.getInt(FSEQ);
                    map.put(FSEQ, fSeq);

                    String fControlMode = rs.getString(FCONTROLMODE) == null ? "" : rs.getString(FCONTROLMODE);
                    map.put(FCONTROLMODE, fControlMode);

                    String fPermItemId = rs.getString(FPERMITEMID) == null ? "" : rs.getString(FPERMITEMID);
                    map.put(FPERMITEMID, fPermItemId);

                    String fEntityTypeId = rs.getString(FENTITYTYPEID) == null ? "" : rs.getString(FENTITYTYPEID);
                    map.put(FENTITYTYPEID, fEntityTypeId);

                    String fBizAppId = rs.getString(FBIZAPPID) == null ? "" : rs.getString(FBIZAPPID);
                    map.put(FBIZAPPID, fBizAppId);

                    String fInheritMode = rs.getString(FINHERITMODE) == null ? "" : rs.getString(FINHERITMODE);
                    map.put(FINHERITMODE, fInheritMode);

                    //按字段组合去重
                    if (isNewPlatform){
                        String froleid = rs.getString(FROLEID);
                        map.put(FROLEID, froleid);

                        // The key concatenates fid, control mode, inherit mode, app, sequence and,
                        // in the new layout, role id. fpermitemid and fentitytypeid are left out
                        // because the where clause already fixes them. Only the first row with a
                        // given key is kept.
                        if (checkRoleSet.add(fId + fControlMode + fInheritMode +fBizAppId + fSeq + froleid)) {
                            list.add(map);
                        }
                    }else {
                        if (checkRoleSet.add(fId + fControlMode + fInheritMode + fBizAppId + fSeq)) {
                            list.add(map);
                        }
                    }

                    //每查询2000条数据，提交插入数据库一次
                    if (list.size() == 2000) {
                        List<Map<String, Object>> newList = new ArrayList<>();
                        newList.addAll(list);
                        list.clear();
                        saveFunRolePerm(newPermItem, newPageNum, isNewPlatform, newList);
                    }
                }
                return list;
            }
        });

        //转换数据，新增替换数据
        if (roleItemList.size() > 0) {
            saveFunRolePerm(newPermItem, newPageNum, isNewPlatform, roleItemList);
        }
    }

    /**
     * Builds role insert parameters per kept row. The old fid, control mode, inherit mode, app and
     * sequence are kept, the item and page are replaced, and fentryid gets a fresh id from the
     * index-aligned array.
     */
    private static void saveFunRolePerm(String newPermItem, String newPageNum, Boolean isNewPlatform, List<Map<String, Object>> roleItemList){

        String[] genGlobalLongIds = GlobalIdUtil.genStringIds(roleItemList.size());

        List<Object[]> paramsRoleList = new ArrayList<>(roleItemList.size());
        for (int i = 0; i < roleItemList.size(); i++) {
            Map<String, Object> map = roleItemList.get(i);
            String fId = (String) map.get(FID);
            String controlMode = (String) map.get(FCONTROLMODE);
            String inheritMode = (String) map.get(FINHERITMODE);
            String appId = (String) map.get(FBIZAPPID);
            Integer seq = (Integer) map.get(FSEQ);

            if (isNewPlatform){
                String froleid = (String) map.get(FROLEID);
                //角色
                //9个字段
                Object[] params = new Object[9];
                // Order matches the role insert: fid, fentryid, fcontrolmode, fpermitemid,
                // finheritmode, fentitytypeid, fbizappid, fseq, froleid. The sequence therefore
                // comes late here, unlike in the user arrays.
                params[0] = fId;
                if (genGlobalLongIds != null) {
                    params[1] = genGlobalLongIds[i];
                }
                params[2] = controlMode;
                params[3] = newPermItem;
                params[4] = inheritMode;
                params[5] = newPageNum;
                params[6] = appId;
                params[7] = seq;
                params[8] = froleid;
                paramsRoleList.add(params);
            }else {
                //角色
                //8个字段
                Object[] params = new Object[8];
                params[0] = fId;
                // As in saveFunPerm, a null id array leaves fentryid null.
                if (genGlobalLongIds != null) {
                    params[1] = genGlobalLongIds[i];
                }
                params[2] = controlMode;
                params[3] = newPermItem;
                params[4] = inheritMode;
                params[5] = newPageNum;
                params[6] = appId;
                params[7] = seq;
                paramsRoleList.add(params);
            }
        }

        //批量插入角色表
        if (!CollectionUtils.isEmpty(paramsRoleList)) {
            String insertRolepermdetial = "";
            if (isNewPlatform) {
                // The column list has 9 placeholders in the new layout and 8 in the old, matching
                // the arrays built above for the same flag.
                insertRolepermdetial = "insert into t_perm_rolepermdetial(fid,fentryid,fcontrolmode,fpermitemid, finheritmode, fentitytypeid, fbizappid,fseq,froleid) values (?,?,?,?,?,?,?,?,?)";
            }else {
                insertRolepermdetial = "insert into t_perm_rolepermdetial(fid,fentryid,fcontrolmode,fpermitemid, finheritmode, fentitytypeid, fbizappid,fseq) values (?,?,?,?,?,?,?,?)";
            }
            // The batch runs on the basedata route inside the caller's transaction, so a failure
            // here is rolled back together with the user inserts.
            DB.executeBatch(DBRoute.basedata, insertRolepermdetial, paramsRoleList);
        }
    }


}
