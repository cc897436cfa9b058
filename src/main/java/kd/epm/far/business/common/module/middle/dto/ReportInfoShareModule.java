/*
 * Holds the middle form of a report info component: base info plus a header or footer layout. The
 * layout shows a date, an entity name or number, or a user, wrapped in a prefix and suffix.
 */
package kd.epm.far.business.common.module.middle.dto;

import kd.epm.far.business.common.module.middle.base.IMiddleModuleEntity;
import kd.epm.far.business.common.module.middle.node.format.base.InfoNode;

/**
 * 报表信息组件(中间组件)
 */
public class ReportInfoShareModule implements IMiddleModuleEntity{

    //基础信息
    public InfoNode info;

    //布局配置（页眉、页脚）
    public LayoutNode layout;


    //日期页眉页脚属性
    public static enum TypeEnum {
        //日期
        Date(0),
        //实体名称
        EntityName(1),
        //实体编码
        EntityNumber(2),
        //用户
        UserName(3);


        private int type = 0;

        private TypeEnum(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }
    }


    public static class LayoutNode
    {
        //前缀
        public String prefix;
        //后缀
        public String suffix;

        public TypeEnum type;

        //日期-日期格式 (YYYY-MM-DD）
        public String dateFormat = "YYYY-MM-DD";

        /**
         * Year and month offsets start at 0, alongside the date pattern "YYYY-MM-DD".
         */
        public int yearOffset = 0;
        public int monthOffset = 0;
    }
}
