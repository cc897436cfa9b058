/*
 * Points a dataset at one integration metadata entry by id and type code. The nested enum maps
 * between the stored type code and the metadata type number, in both directions.
 */
package kd.epm.far.business.common.dataset.dto;

import java.io.Serializable;

/**
 * 数据集引用的集成元数据
 */
public class DatasetMetadataVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long metadataId;
	/**
	 * @see MetadataTypeEnum
	 */
	private String metadataType;

	public DatasetMetadataVo() {
	}

	public DatasetMetadataVo(Long metadataId, String metadataType) {
		this.metadataId = metadataId;
		this.metadataType = metadataType;
	}

	public Long getMetadataId() {
		return metadataId;
	}

	public void setMetadataId(Long metadataId) {
		this.metadataId = metadataId;
	}

	public String getMetadataType() {
		return metadataType;
	}

	public void setMetadataType(String metadataType) {
		this.metadataType = metadataType;
	}

	/**
	 * 元数据类型：type 存在数据集里（"1" 实体，"2" 数据表），number 是集成元数据的类型编码
	 */
	public enum MetadataTypeEnum {
		ENTITY("1", "ENTITY"),
		TABLE("2", "TABLE");

		private final String type;
		private final String number;

		MetadataTypeEnum(String type, String number) {
			this.type = type;
			this.number = number;
		}

		public String getType() {
			return type;
		}

		public String getNumber() {
			return number;
		}

		/**
		 * Exact match on the stored code. For example, "2" gives TABLE, while "02", " 2" and null
		 * give null.
		 */
		public static MetadataTypeEnum getMetaEnumByType(String type) {
			for (MetadataTypeEnum value : values()) {
				if (value.type.equals(type)) {
					return value;
				}
			}
			return null;
		}

		/**
		 * Matches ignoring case. For example, "table" and "Table" both give TABLE, and null gives
		 * null because equalsIgnoreCase(null) is false.
		 */
		public static MetadataTypeEnum getMetaEnumByNumber(String number) {
			for (MetadataTypeEnum value : values()) {
				if (value.number.equalsIgnoreCase(number)) {
					return value;
				}
			}
			return null;
		}
	}
}
