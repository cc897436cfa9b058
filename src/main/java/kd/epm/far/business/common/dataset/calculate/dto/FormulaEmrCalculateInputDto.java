/*
 * Extends the base formula input with a business model id, which either constructor stores
 * alongside the base fields.
 */
package kd.epm.far.business.common.dataset.calculate.dto;

@SuppressWarnings("serial")
public class FormulaEmrCalculateInputDto extends FormulaBaseInputDto {

    // 业务模型Id
    private Long bizModelId;



    /**
     * This constructor implicitly runs the base no-arg constructor, so uuid, type, content and the
     * model fields stay null.
     */
    public FormulaEmrCalculateInputDto(Long bizModelId) {
        this.bizModelId = bizModelId;
    }

    public FormulaEmrCalculateInputDto(String modelShowNumber, Long modelId,
                                       Long bizModelId, String content,String type) {
        super(modelShowNumber, modelId, content,type);
        this.bizModelId = bizModelId;
    }

    public Long getBizModelId() {
        return bizModelId;
    }

    public void setBizModelId(Long bizModelId) {
        this.bizModelId = bizModelId;
    }


}
