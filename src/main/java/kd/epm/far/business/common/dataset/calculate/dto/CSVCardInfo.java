/*
 * Holds the naming and placement details of one card as a serializable bean, with a getter and
 * setter per field and no logic or checks of its own.
 */
package kd.epm.far.business.common.dataset.calculate.dto;

import java.io.Serializable;

public class CSVCardInfo implements Serializable{

	private String cardTureName;			//卡片真实名称
	private String cardShowName;			//卡片显示名称
	private String tableNumber;				//卡片序号
	/**
	 * The boxed Integer fields start as null and stay null until set, so callers that unbox them
	 * must check for null first.
	 */
	private Integer cardSequence;			//卡片所在模板页签的顺序
	private Integer cardIndex;				//卡片所在区域索引
	private Integer cardType;				// 卡片类型  0- 列表，1-报表
	
	
	public String getCardTureName() {
		return cardTureName;
	}
	public void setCardTureName(String cardTureName) {
		this.cardTureName = cardTureName;
	}
	public String getCardShowName() {
		return cardShowName;
	}
	public void setCardShowName(String cardShowName) {
		this.cardShowName = cardShowName;
	}
	public String getTableNumber() {
		return tableNumber;
	}
	public void setTableNumber(String tableNumber) {
		this.tableNumber = tableNumber;
	}
	public Integer getCardSequence() {
		return cardSequence;
	}
	public void setCardSequence(Integer cardSequence) {
		this.cardSequence = cardSequence;
	}
	public Integer getCardIndex() {
		return cardIndex;
	}
	public void setCardIndex(Integer cardIndex) {
		this.cardIndex = cardIndex;
	}
	public Integer getCardType() {
		return cardType;
	}
	public void setCardType(Integer cardType) {
		this.cardType = cardType;
	}
	
	
	
}
