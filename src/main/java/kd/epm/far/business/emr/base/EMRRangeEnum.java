/*
 * Enumerates the member ranges a dimension selection can take: self only, direct or all children
 * with or without self, peers, detail or non-detail subsets, and specified levels. Each constant
 * carries a localized display name, a text number and an integer index. Three static lookups
 * resolve a range from its display name, its index or its number; the name lookup returns null
 * when nothing matches, while the index and number lookups fall back to ONLY.
 */
package kd.epm.far.business.emr.base;

import kd.epm.epbs.common.enums.MultiLangEnumBridge;

/**
 * 维度成员范围
 */

public enum EMRRangeEnum {
	
	ONLY(new MultiLangEnumBridge("仅自己", "EMRRangeEnum_1", "epm-far-business"),"This",10),
	DIRECTSUB_EXCLUDE(new MultiLangEnumBridge("直接下级_不含自己", "EMRRangeEnum_2", "epm-far-business"),"DirectsubExclude",20),
	DIRECTSUB(new MultiLangEnumBridge("直接下级_含自己", "EMRRangeEnum_3", "epm-far-business"),"Directsub",30),
	ALL_EXCLUDE(new MultiLangEnumBridge("所有下级_不含自己", "EMRRangeEnum_4", "epm-far-business"),"Children",40),
	ALL(new MultiLangEnumBridge("所有下级_含自己", "EMRRangeEnum_5", "epm-far-business"),"All",50),
	PEERS_EXCLUDE(new MultiLangEnumBridge("所有平级_不含自己", "EMRRangeEnum_6", "epm-far-business"),"PeersExclude",60),
	PEERS(new MultiLangEnumBridge("所有平级_含自己", "EMRRangeEnum_7", "epm-far-business"),"Peers",70),
	/**
	 * Indexes are not contiguous: they jump from 70 to 90 and from 140 to 170, so
	 * getRangeByVal(80) or getRangeByVal(150) finds no constant and returns ONLY.
	 */
	ALL_DETAIL(new MultiLangEnumBridge("所有下级_仅明细成员", "EMRRangeEnum_8", "epm-far-business"),"Detail",90),
	ALL_DETAIL_INCLUDE(new MultiLangEnumBridge("所有下级_仅明细成员_含自己", "EMRRangeEnum_9", "epm-far-business"),"AllDetailInclude",100),
	ALL_NOTDETAIL(new MultiLangEnumBridge("所有下级_仅非明细成员", "EMRRangeEnum_10", "epm-far-business"),"Item",110),
	ALL_DETAIL_NOT_INCLUDE(new MultiLangEnumBridge("所有下级_仅明细成员_不含自己", "EMRRangeEnum_13", "epm-far-business"),"AllDetailNotInclude",120),
	ALL_NOTDETAIL_INCLUDE(new MultiLangEnumBridge("所有下级_仅非明细成员_含自己", "EMRRangeEnum_14", "epm-far-business"),"AllNotdetailInclude",130),
	ALL_NOTDETAIL_NOT_INCLUDE(new MultiLangEnumBridge("所有下级_仅非明细成员_不含自己", "EMRRangeEnum_15", "epm-far-business"),"AllNotDetailNotInclude",140),
	LEVEL(new MultiLangEnumBridge("指定下级_含自己", "EMRRangeEnum_11", "epm-far-business"),"Level",170),
	LEVEL_EXCLUDE(new MultiLangEnumBridge("指定下级_不含自己", "EMRRangeEnum_12", "epm-far-business"),"LevelExclude",180);
	
	
	private MultiLangEnumBridge bridge;
	private String number;
	private int index;
	
	
	private EMRRangeEnum(MultiLangEnumBridge bridge,String number,int index){
		this.bridge=bridge;
		this.number=number;
		this.index=index;
	}
	 /**
	  * The name is resolved through the bridge on every call rather than stored, so it follows the
	  * language active at call time.
	  */
	 public String getName() {
		 return bridge.loadKDString();
	 }

	 public String getNumber() {
		 return number;
	 }

	 public int getIndex() {
		 return index;
	 }

	public String getIndStr() {
		return String.valueOf(index);
	}


	/**
	 * Matches against the text loadKDString produces at call time, so a name stored under another
	 * language does not match; unlike the other two lookups, a miss returns null.
	 */
	public static EMRRangeEnum getRangeByName(String name) {
		EMRRangeEnum[] array = EMRRangeEnum.values();
		for (EMRRangeEnum n : array) {
			if (n.bridge.loadKDString().equals(name)) {
				return n;
			}
		}
		return null;
	}
	
	/**
	 * Both a null and an unknown index yield ONLY; for example 50 returns ALL, while 80 returns
	 * ONLY.
	 */
	public static EMRRangeEnum getRangeByVal(Integer val) {
		if (val == null) {
			return ONLY;
		}
		EMRRangeEnum[] array = EMRRangeEnum.values();
		for (EMRRangeEnum n : array) {
			if (n.index == val.intValue()) {
				return n;
			}
		}
		return ONLY;
	}


	/**
	 * 根据number获取范围类别，未找到时返回仅自己
	 */
	public static EMRRangeEnum getRangeByNumber(String number) {
		EMRRangeEnum[] array = EMRRangeEnum.values();
		for (EMRRangeEnum n : array) {
			// The comparison is exact and case-sensitive, so "all" does not find ALL; a null
			// number never matches and also ends in ONLY.
			if (n.getNumber().equals(number)) {
				return n;
			}
		}
		return ONLY;
	}


	
}
