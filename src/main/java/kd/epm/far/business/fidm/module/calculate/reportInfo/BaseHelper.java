/*
 * Turns a fiscal year, a 1-based month and optional year and month offsets into date text by
 * filling placeholders in a format pattern. getDateStr checks the year, lets getMonth shift the
 * period on a Calendar and pick the last day of the resulting month, then substitutes YYYY or
 * yyyy, MM, Q and DD.
 */
package kd.epm.far.business.fidm.module.calculate.reportInfo;

import java.util.Calendar;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.common.common.Tuple;

/**
 * Base帮助方法
 */
public class BaseHelper {


    /**
     * Each placeholder check looks at the original pattern but replaces in the running result.
     * Example: YYYYMMDD with year 2023 and month 2 gives 20230228.
     */
    public static String getDateStr(String moduleName, String dateFormat, String yearNumber, Integer expmonth, Integer yearOffset, Integer monthOffset) {
        String msg = "";
        //日期格式
        boolean containChiness = TypeUtils.containsChinese(dateFormat);
        if ("MM".equalsIgnoreCase(dateFormat)) {//月份(月份前不变0)
            containChiness = true;
        }

        Integer year = TypeUtils.convertValueToInt(yearNumber, 0);
        // Zero or negative years, including the fallback 0, are rejected.
        if (year <= 0) {//请检查财年参数。
            msg = ResManager.loadKDString("财年参数不合法，请检查。", "ModuleDataGeneralHelper_24", "epm-far-business");
            throw new KDBizException(msg);
        }

        //最终的期间，日，年
        Tuple<Integer, Integer, Integer> calendar = getMonth(year, expmonth, yearOffset, monthOffset);
        year = calendar.p1;
        expmonth = calendar.p2;
        int expday = calendar.p3;
        if (expmonth == 0 && expday == 0) {//：期间参数不合法。
            msg = String.format(ResManager.loadKDString("%s：期间参数不合法。", "ModuleDataGeneralHelper_13", "epm-far-business"), moduleName);
            throw new KDBizException(msg);
        }
        String result = dateFormat;
        // Only one year placeholder is filled; YYYY wins when both are present.
        if (dateFormat.contains("YYYY")) {
            result = dateFormat.replace("YYYY", year.toString());
        } else if (dateFormat.contains("yyyy")) {
            result = dateFormat.replace("yyyy", year.toString());
        }
        if (dateFormat.contains("MM")) {//月份
            if (containChiness) {
                result = result.replace("MM", Integer.toString(expmonth));
            } else {
                result = result.replace("MM", expmonth < 10 ? "0" + expmonth : Integer.toString(expmonth));
            }
        }
        if (dateFormat.contains("Q")) {//季度
            if (expmonth != 0) {
                int periodNum = 0;
                if (expmonth > 12) {
                    periodNum = 4;
                } else {
                    // Quarter is the month over three rounded up: month 5 gives 2, written 02 when
                    // padding is on.
                    periodNum = (int) Math.ceil(expmonth / (double) 3);
                }

                if (containChiness) {
                    result = result.replace("Q", Integer.toString(periodNum));
                } else {
                    result = result.replace("Q", (periodNum < 10 ? "0" + periodNum : Integer.toString(periodNum)));
                }
            }
        }
        if (dateFormat.contains("DD")) {//日期
            if (containChiness) {
                result = result.replace("DD", Integer.toString(expday));
            } else {
                result = result.replace("DD", (expday < 10 ? "0" + expday : Integer.toString(expday)));
            }
        }
        return result;
    }

    /**
     * Offsets use calendar arithmetic and carry across years: January 2023 with a month offset of
     * -1 becomes December 2022, day 31. The year offset is applied first.
     */
    private static Tuple<Integer, Integer, Integer> getMonth(int year, int month, int yearOff, int monthOff) {
        try {
            month = month - 1;
            Calendar c = Calendar.getInstance();
            // Clearing drops today's date; otherwise a current day of 31 would roll a February
            // setting into March.
            c.clear();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            if (0 != yearOff)
                c.add(Calendar.YEAR, yearOff);

            if (0 != monthOff)
                c.add(Calendar.MONTH, monthOff);

            int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);//month + offset 天数之后
            c.set(Calendar.DAY_OF_MONTH, maxDay);

            return new Tuple<>(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        } catch (Exception ex) {
            String msg = ResManager.loadKDString("财年参数不合法，请检查。", "ModuleDataGeneralHelper_24", "epm-far-business");
            throw new KDBizException(msg);
        }
    }


}
