/*
 * Chooses the IDataSetCalculate implementation for a dataset. The DynamicObject-based getStrategy
 * reads the dataset type and loads a DatasetDto for multi-row and single-valued types. It then
 * delegates to getMultiCalculate or getSingleCalculate, which run the data-source checks in a
 * fixed priority order and fall back to a Bcm implementation. Multi-valued datasets go straight to
 * MutilValueCalculate without a dto, and unrecognised types raise a localized KDBizException. The
 * check methods compare dto fields, and checkIsMetadata also parses the dto's JSON data.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.calculate.base.IDataSetCalculate;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetMetadataVo;
import kd.epm.far.business.common.dataset.util.DatasetUtil;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.far.enums.DataSetTypeEnum;
import kd.epm.far.common.common.util.LongUtil;

/**
 * @apiNote : 获取数据策略
 */
@SuppressWarnings("unchecked")
public class CalculateStrategy {
	
	/**
	 * Convenience overload that keeps the dataset's group-by (clearGroupBy is false).
	 */
	public static IDataSetCalculate getStrategy(Long caclId,DynamicObject ds,boolean fromPreview) {
		return getStrategy(caclId,ds,fromPreview,false);
	}
	
	public static IDataSetCalculate getStrategy(Long caclId,DynamicObject ds,boolean fromPreview,boolean clearGroupBy) {
		DataSetTypeEnum typeEnum = DataSetTypeEnum.getEnumByType(ds.getString("type"));
		IDataSetCalculate calCulate = null;
		DatasetDto dto;
		
		switch (typeEnum) {
		// 多行
		case MULTIPLE_ROW:
			dto = DatasetUtil.getSingleDataSetDto(ds.getLong("id"));
			// clearGroupBy only affects multi-row datasets: the group-by of the freshly loaded dto
			// is nulled before the calculator is chosen.
			if(clearGroupBy) {
				dto.setGroupBy(null);
			}
			calCulate = getMultiCalculate(caclId,dto,fromPreview);
			break;
		// 单值
		case SINGLE_VALUED:
			dto = DatasetUtil.getSingleDataSetDto(ds.getLong("id"));
			calCulate = getSingleCalculate(caclId,dto,fromPreview);
			break;
		// 多值
		case MULTIPLE_VALUED:
			calCulate = new MutilValueCalculate(caclId,ds);
			break;
		
		default:
			throw new KDBizException(ResManager.loadKDString("未知的取数类型。", "CalculateStrategy_0", "epm-far-business", new Object[0]));
		}
		return calCulate;
	}
	
	/**
	 * For callers that already hold a dto and its type. MULTIPLE_VALUED is not handled here and
	 * falls into the unknown-type error.
	 */
	public static IDataSetCalculate getStrategy(Long caclId,DatasetDto dto,boolean fromPreview,DataSetTypeEnum typeEnum) {
		IDataSetCalculate calCulate = null;
		switch (typeEnum) {
		// 多行
		case MULTIPLE_ROW:
			calCulate = getMultiCalculate(caclId,dto,fromPreview);
			break;
		// 单值
		case SINGLE_VALUED:
			calCulate = getSingleCalculate(caclId,dto,fromPreview);
			break;
		default:
			throw new KDBizException(ResManager.loadKDString("未知的取数类型。", "CalculateStrategy_0", "epm-far-business", new Object[0]));
		}
		return calCulate;
	}

	
	/**
	 * 获取多行取数策略
	 */
	protected static IDataSetCalculate getMultiCalculate(Long caclId, DatasetDto dto,boolean fromPreview) {
		// The first matching check wins, so an EB source uses EbMultiLineCalculate even if it also
		// has an extends model id. The new-template check runs before the old-template one, and
		// anything unmatched becomes BcmMultiLineCalculate. CSV still reaches CSVMultiCalculate
		// because checkIsMetadata rejects CSV sources itself.
		IDataSetCalculate calCulate = null;
		if(checkIsEb(dto)) {
			calCulate = new EbMultiLineCalculate(dto,fromPreview);
		}else if(checkIsNewTemplate(dto)) {
			calCulate = new BcmTemplateNewCalculate(caclId,dto,fromPreview);
		}
		else if(checkIsTemplate(dto)) {
			calCulate = new TemplateCalculate(caclId,dto,fromPreview);
		}else if(checkIsMetadata(dto)) {
			calCulate = new MetadataCalculate(dto,fromPreview);
		}else if(checkIsVoucher(dto)) {
			calCulate = new EPMVoucherCalculate(dto,fromPreview);
		}else if(checkIsExtends(dto)) {
			calCulate = new BcmMultiLineExCalculate(dto,fromPreview);
		}else if(checkIsEMR(dto)) {
			calCulate = new EMRMutilCalculate(dto);
		}else if(checkIsCSV(dto)) {
			calCulate = new CSVMultiCalculate(dto,fromPreview);
		}else if(checkIsGL(dto)) {
			calCulate = new GLCalculate(dto,fromPreview);
		}else if(checkFrpt(dto)) {
			calCulate = new FrptCalculate(dto,fromPreview);
		}else {
			calCulate = new BcmMultiLineCalculate(caclId,dto,fromPreview);
		}
		return calCulate;
	}
		
	private static boolean checkIsVoucher(DatasetDto dto) {
		// Only a dto with both a voucher number and a voucher type counts as a voucher source.
		return Objects.nonNull(dto.getVoucherNumber()) && Objects.nonNull(dto.getVoucherType());
	}

	/**
	 * 检查是否: 新模板引用数据源
	 */
	private static boolean checkIsNewTemplate(DatasetDto dto) {
		String dataSrcType = dto.getDataSrcType();
		// A null source type never equals the enum's type string, so this yields false.
		return Objects.equals(DataSrcTypeEnum.CM_TEMPLATE_NEW.getType(), dataSrcType);
	}
	
	/**
	 * 检查是否: 模板引用数据源
	 */
	private static boolean checkIsTemplate(DatasetDto dto) {
		String dataSrcType = dto.getDataSrcType();
		return Objects.equals(DataSrcTypeEnum.CM_TEMPLATE.getType(), dataSrcType) 
				|| Objects.equals(DataSrcTypeEnum.RPT_TEMPLATE.getType(), dataSrcType) ;
	}
	
	/**
	 * 检查是否: CSV引用数据源
	 */
	public static boolean checkIsCSV(DatasetDto dto) {
		String dataSrcType = dto.getDataSrcType();
		return Objects.equals(DataSrcTypeEnum.CSV.getType(), dataSrcType);
	}
	
	/**
	 * 检查是否: 元数据引用数据源
	 */
	private static boolean checkIsMetadata(DatasetDto dto) {
		String dataSrcType = dto.getDataSrcType();	
		
		// CSV definitions also carry metadata in their JSON (the CSV calculators read
		// getMetadata().getMetadataId()). Both selectors test metadata before CSV, so CSV is
		// excluded here or the metadata calculators would take it.
		if (Objects.equals(DataSrcTypeEnum.CSV.getType(), dataSrcType)) {
			return false;
		}
		
		String data = dto.getData();
		// Empty data means not metadata. Otherwise the JSON is parsed, and a parse error
		// propagates to the caller. A metadata block with either an id or a type qualifies.
		if(StringUtils.isNotEmpty(data)) {
			DatasetDataVo datasetDataVo = JSON.parseObject(data, new TypeReference<DatasetDataVo>() {});
			DatasetMetadataVo datasetMetadataVo = datasetDataVo.getMetadata();
			if(Objects.nonNull(datasetMetadataVo)) {
				if(Objects.nonNull(datasetMetadataVo.getMetadataId()) || Objects.nonNull(datasetMetadataVo.getMetadataType())) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * 获取单值取数策略
	 */
	protected static IDataSetCalculate getSingleCalculate(Long caclId, DatasetDto dto,Boolean fromPreview) {
		// The order here differs from the multi-row selector: there are no template checks,
		// extends is tested before metadata, and GL and FRPT come before EMR. GLCalculate and
		// FrptCalculate are the same classes used for multi-row. The fallback is
		// BcmSingleValueCalculate.
		IDataSetCalculate calCulate = null;
		if(checkIsEb(dto)) {
			calCulate = new EbSingleValueCalculate(dto);
		}else if(checkIsExtends(dto)) {
			calCulate = new BcmSingleValueExCalculate(dto);
		}else if(checkIsMetadata(dto)) {
			calCulate = new MetadataSingleValueCalculate(dto,fromPreview);
		}else if(checkIsVoucher(dto)) {
			calCulate = new EPMVoucherSingleCalculate(dto,fromPreview);
		}else if(checkIsCSV(dto)) {
			calCulate = new CSVSingleCaculate(dto,fromPreview);
		}else if(checkIsGL(dto)){
			calCulate = new GLCalculate(dto,fromPreview);
		}else if(checkFrpt(dto)) {
			calCulate = new FrptCalculate(dto,fromPreview);
		}
		else if(checkIsEMR(dto)) {
			calCulate = new EMRSingleCalculate(dto);
		}
		else {
			calCulate = new BcmSingleValueCalculate(caclId,dto);
		}
		return calCulate;
	}
	
	public static boolean checkIsGL(DatasetDto dto) {
		String dataSrcType = dto.getDataSrcType();
		return Objects.equals(DataSrcTypeEnum.GL.getType(), dataSrcType);
	}
	
	public static boolean checkFrpt(DatasetDto dto) {
		String dataSrcType = dto.getDataSrcType();
		return Objects.equals(DataSrcTypeEnum.FRPT.getType(), dataSrcType);
	}
	
	private static boolean checkIsEb(DatasetDto dto) {
		String dataSrcType = dto.getDataSrcType();
		// EB is decided from both the source type and the source id, resolved through
		// DisModelTypeEnum.
		return Objects.equals(DisModelTypeEnum.EB, DisModelTypeEnum.getModelType(dataSrcType, dto.getDataSrcId()));
	}
	
	private static boolean checkIsExtends(DatasetDto dto) {
		// A source counts as extended when LongUtil accepts its extends model id as valid.
		return LongUtil.isvalidLong(dto.getExtendsModelId());
	}

	protected static boolean checkIsEMR(DatasetDto dto) {
		String dataSrcType = dto.getDataSrcType();
		// Unlike the other source checks, this one ignores case. The enum string is on the left,
		// so a null source type gives false.
		return DataSrcTypeEnum.EMR_MODEL.getType().equalsIgnoreCase(dataSrcType);
	}

}
