/*
 * Resolves a relative member expression such as "$cur+1" against the fiscal-year or period members
 * of a model. validCur checks the form of the expression, getCurOffset pulls the signed number out
 * of it, and getPeriodOrFyByOffset moves that many positions from the current member within a
 * member list queried for the model. offset is expected to be the Integer that getCurOffset
 * returns. Moves that fall outside the list are clamped to its first or last member.
 */
package kd.epm.far.business.common.dataset.util;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.bcm.dimension.BCMMemberReader;
import kd.epm.far.business.common.dataset.calculate.DatasetCalResultHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 *
 * 数集 成员支持+1/-1偏移 处理
 */
public class DmPeriodAndFyUtil {


    /**
     * Accepts, ignoring case, exactly one of three whole-string forms: a single digit, then a
     * sign, then "$cur" (e.g. "1+$cur"); "$cur", then a sign and one or more digits (e.g.
     * "$cur-12"); or bare "$cur". Inputs such as "$cur+" or "12+$cur" return false.
     */
    public static Boolean validCur(String origin){
        String curcheck = origin;
        String  validcur = "^(\\d[\\+\\-]\\$cur)|(\\$cur[\\+\\-]\\d{1,})|\\$cur$";
        Pattern pattern = Pattern.compile(validcur,Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(curcheck);
        if(!m.matches()){
            return false;
        }
        return true;
    }

    /**
     * Parses the first sign that is followed by digits, so "$cur+3" gives 3 and "$cur-2" gives -2.
     * "1+$cur" has no digit after its sign and yields null, as does bare "$cur". A digit run
     * beyond the int range makes Integer.valueOf throw NumberFormatException.
     */
    public static Object  getCurOffset(String origin){
        String curcheck = origin;
        String  validcur = "[\\+|\\-]\\d{1,}";
        Pattern pattern = Pattern.compile(validcur,Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(curcheck);
        if(m.find()){
            String offset = m.group();
            return Integer.valueOf(offset);
        }
        return null;
    }


    public static String getPeriodOrFyByOffset(String shownumber, String fyorperiod, String cur, Object offset){
        
        // Resolves the model from the show number, so both queries below see only this model's
        // leaf members whose status is not A.
        String cubeNumber= BCMMemberReader.findModelNumberByShowNum(shownumber);
        Long modelId=BCMMemberReader.findModelIdByNum(cubeNumber);
        QFilter qf1 = new QFilter("isleaf", "=", "1");
        QFilter qf2 = new QFilter("model.id", "=", modelId);
        QFilter qf3 = new QFilter("status", "!=", "A");
        if (Objects.equals(fyorperiod,"FY")) {
            QFilter qf4 = new QFilter("number", "not in", Lists.newArrayList("CurrentYear", "LastYear"));
            // 弱依赖bos: 默认按维度成员dseq排序
            DynamicObjectCollection fys = QueryServiceHelper
                .query("bcm_fymembertree", "number", new QFilter[] {qf1, qf2,qf3, qf4},"dseq");
            // The query orders by dseq, but the list is then re-sorted by member number as text,
            // so positions follow string order. For example, with [A1, A2, A3], cur A2 and offset
            // -1 give index 0, which returns A1.
            List<String> fylist = fys.stream()
                .map(s -> (String) s.getString("number"))
                    .sorted()
                .collect(Collectors.toList());
            // A cur that is not in the list is rejected, as it has no position to shift from.
            int index=fylist.indexOf(cur);
            if (index < 0){
                throw new KDBizException(ResManager.loadKDString("当前维度成员不支持偏移。","DmPeriodAndFyUtil_0", "epm-far-business"));
            }
            int allsize = fylist.size();
            // offset is unboxed here, so it must be a non-null Integer.
            int c = index + (Integer) offset;
            // A move before the first year or past the last one reports a zero result through
            // DatasetCalResultHelper. If that call returns, the nearest end member is used
            // instead.
            if (c < 0){
                DatasetCalResultHelper.throwZeroResult(ResManager.loadKDString("偏移成员未能找到。","DmPeriodAndFyUtil_1", "epm-far-business"));
                return fylist.get(0);
            }
            if (c >= allsize){
                DatasetCalResultHelper.throwZeroResult(ResManager.loadKDString("偏移成员未能找到。","DmPeriodAndFyUtil_1", "epm-far-business"));
                return fylist.get(allsize - 1);
            }
            return fylist.get(c);
        }else if (Objects.equals(fyorperiod,"P")){
            QFilter qf = new QFilter("number", "not in", Lists.newArrayList("CurrentPeriod", "LastPeriod"));
            // 弱依赖bos: 默认按维度成员dseq排序
            DynamicObjectCollection ps = QueryServiceHelper
                .query("bcm_periodmembertree", "number",new QFilter[] {qf,qf1,qf2,qf3},"dseq");
            // Period numbers keep the dseq order from the query unless the block below narrows and
            // re-sorts them.
            List<String> mlist = ps.stream()
                .map(s -> (String) s.getString("number"))
                .collect(Collectors.toList());
           // When cur has an underscore after its first character, only members that share cur's
           // text up to one character past that underscore are kept, sorted by number. For "AB_CD"
           // the prefix is "AB_C". cur needs at least one character after that underscore for the
           // substring call to succeed.
           int i = cur.indexOf("_");
            if (i>0){
                String firstStr = cur.substring(0, i+2);
                mlist = mlist.stream().filter(t-> t.startsWith(firstStr)).sorted().collect(Collectors.toList());
            }
           if (CollectionUtils.isEmpty(mlist)){
               throw new KDBizException(ResManager.loadKDString("当前维度成员不支持偏移。","DmPeriodAndFyUtil_0", "epm-far-business"));
           }
            int index=mlist.indexOf(cur);
            if (index < 0){
                throw new KDBizException(ResManager.loadKDString("当前维度成员不支持偏移。","DmPeriodAndFyUtil_0", "epm-far-business"));
            }
            int allsize = mlist.size();
            int c = index + (Integer) offset;
            // Unlike the year branch, an out-of-range period is clamped without reporting
            // anything. For example, index 2 of 3 with offset +5 returns the last member.
            if (c<0){
                return mlist.get(0);
            }
            if (c >= allsize){
                return mlist.get(allsize - 1);
            }
            return mlist.get(c);
        }
        // Any fyorperiod other than "FY" or "P" returns cur unchanged.
        return cur;
    }


}
