/*
 * Holds the middle form of an interactive view component exchanged between domain converters,
 * which read and write its public fields directly. It groups base info, a layout that maps
 * dimensions to members and names a template and area, and a format node. The format node carries
 * style, table, cell margin and body settings. Each enum carries a string code, such as "0" to "5"
 * for units, that converters can store in place of the constant.
 */
package kd.epm.far.business.common.module.middle.dto;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.epm.far.business.common.module.middle.base.IMiddleModuleEntity;
import kd.epm.far.business.common.module.middle.node.format.base.BodyNode;
import kd.epm.far.business.common.module.middle.node.format.base.InfoNode;

/**
 * 交互视图组件(中间组件)
 */
public class BCMSectionShareModule implements IMiddleModuleEntity{

    //基础信息
    public InfoNode info;

    //布局配置
    public LayoutNode layout;

    //样式
    public FormatNode format;


    //布局
    public static class LayoutNode
    {
        /**
         * LinkedHashMap keeps dimension entries in insertion order, so converters read them back
         * in the order they were added.
         */
        public Map<String,String>dimMemberMap = new LinkedHashMap<String, String>(100);
        //模板名称
        public String bcmTemplateName;
        //模板ID
        public Long bcmTemplateId;
        public String area;
    }

    //样式
    public static class FormatNode
    {
        /**
         * Unlike its sibling nodes, styleNode starts null and must be checked or created before
         * use.
         */
        public StyleNode styleNode;
        public TableFormatNode tableNode = new TableFormatNode();
        public CellFormatNode cellFormatNode = new CellFormatNode();
        public BodyNode body = new BodyNode();
    }

    //样式
    public static class StyleNode
    {
        /**
         * By default the style follows the template and the unit follows the template. Decimals
         * are off, with decimalPlaces preset to 2.
         */
        public StyleEnum styleSource = StyleEnum.Template;
        public DisplayEnum floatDisplay = DisplayEnum.Default;
        public UnitEnum unit = UnitEnum.Default;
        public boolean decimalEnable = false;
        public int decimalPlaces = 2; //小数位

        public enum StyleEnum{
            /**
             * 模板 0
             */
            Template("0"),

            /**
             * 自编 1
             */
            Compilation("1");


            /**
             * The constructor always overwrites the "1" initialiser, so getType returns each
             * constant's own code, for example "0" for Template.
             */
            private String type = "1";

            StyleEnum(String type) {
                this.type = type;
            }

            public String getType() {
                return type;
            }

        }

        /**
         * The string codes "0" to "4" follow declaration order, and Default is "3".
         */
        public enum DisplayEnum{
            Name("0"),
            Number("1"),
            NameAndNumber("2"),
            Default("3"),
            Short("4")
            ;


            private String type = "1";

            DisplayEnum(String type) {
                this.type = type;
            }

            public String getType() {
                return type;
            }

        }

        /**
         * Default ("0") means the unit follows the template, and the codes rise from yuan "1" to
         * hundred-million yuan "5".
         */
        public enum UnitEnum{
            Default("0"), //随模板
            YUAN("1"), //元
            THOUSAND_YUAN("2"), //千元
            TEN_THOUSAND_YUAN("3"), //万元
            MILLION_YUAN("4"), //百万元
            BILLION_YUAN("5"); //亿元


            private String type = "1";

            UnitEnum(String type) {
                this.type = type;
            }

            public String getType() {
                return type;
            }

        }
    }

    //表格
    public static class TableFormatNode
    {
        //列宽 0原值， 1自适应
        public ColumnTypeEnum columnType = ColumnTypeEnum.SelfAdaption;
        //列宽倍数
        public double widthRate = 1;
        //忽略空数据行列
        public boolean ignoreEmptyRowCol = false;
        //单元格字体自适应
        public boolean cellFontFit = false;

        /**
         * Tables default to code "1" (self-adapting width), and widthRate 1 leaves widths
         * unscaled.
         */
        public enum ColumnTypeEnum{
            /**
             * 原值 0
             */
            Source("0"),

            /**
             * 自适应 1
             */
            SelfAdaption("1");


            private String type = "1";

            ColumnTypeEnum(String type) {
                this.type = type;
            }

            public String getType() {
                return type;
            }

        }
    }

    //单元格
    public static class CellFormatNode
    {
        /**
         * Four cell margins, each starting at 0.
         */
        public double top=0;
        public double left=0;
        public double bottom=0;
        public double right=0;
    }




}
