/*
 * Holds one dimension parameter of a dataset: its entity, codes, name and cache id, plus either
 * one member or a list of members, with isDim telling which one applies. DimParamMember instances
 * hash and compare by id alone, so hash-based collections treat members with the same id as one.
 */
package kd.epm.far.business.common.module.middle.node.dataset;

import java.util.ArrayList;
import java.util.List;

import kd.epm.far.common.common.enums.RangeEnum;

public class DatasetDimParamNode {

	/**
	 * 实体名称
	 */
	public String entityName;
	
	/**
	 * 短编码
	 */
	public String shortNumber;
	
	/**
	 * 全编码
	 */
	public String number;
	
	/**
	 * 名称
	 */
	public String name;

    /**
     * 缓存维度参数id  ，用来区别是否唯一数据集
     */
    public String id;

	/**
	 * 单值
	 */
	public DimParamMember member;
	
	/**
	 * 多值
	 */
	public List<DimParamMember> members = new ArrayList<>(2);
	
	/**
	 * 是否多值，1单值，2多值
	 */
	public String isDim = IsDimEnum.Single.getType();
	
	/**
	 * 前端显示的值
	 */
	public String dislapyText;
	
	/**
	 * Maps the single or multi-value choice to the string codes "1" and "2" that are stored in
	 * isDim.
	 */
	public enum IsDimEnum{
		Single("1"),
		Mutil("2"),
		;
		
		private String type;
		
		IsDimEnum(String type){
			this.type = type;
		}
		
		public String getType(){
			return type;
		}
		
	}
	
	public static class DimParamMember{
		
		public String number;
		
		public String name;

		public String id;
		
		/**
		 * 自定义字典的范围
		 */
	    public int range = RangeEnum.VALUE_10.getValue();

        /**
         * id must be set before a member is hashed or compared, because both methods dereference
         * it directly; number, name and range play no part in equality.
         */
        public int hashCode() {
            return id.hashCode();
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof DimParamMember)) return false;
            DimParamMember p = (DimParamMember) obj;
            return id.equals(p.id);
        }
	}
	
}
