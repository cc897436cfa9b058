/*
 * Reads voucher-pool data through the epdm DataModelService by way of DispatchServiceHelper.
 * queryResult builds a request from dataset properties and obtains a query id from getQueryId. It
 * fetches the first page with queryData and, when the pager shows more pages, keeps calling the
 * service with that id until the last page or an empty result. getField looks up a model's number
 * and type in epdm_dm and asks the service for the model's field details. Other failures are
 * logged and turned into a KDBizException with a localized message, while a KDBizException raised
 * inside is rethrown with its own message.
 */
package kd.epm.far.business.epbs;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.business.mservice.EPDMDataRequest;
import kd.epm.epbs.business.mservice.EPDMDataResponse;
import kd.epm.epbs.business.mservice.EPDMFilter;
import kd.epm.far.business.common.dataset.dto.DatasetFilterVo;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.eb.EbServiceHelper;
import kd.epm.far.business.epbs.dto.EPMVoucherFieldVo;
import kd.epm.far.business.epbs.dto.EPMVoucherQueryVo;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;
import kd.epm.far.common.common.util.LongUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * @Description 凭证池调用帮助类
 */
public class EPMServiceHelper {

	/**
	 * Log entries carry EbServiceHelper as their class name, not this class.
	 */
	private static WatchLogger log = BcmLogFactory.getWatchLogInstance(true, EbServiceHelper.class);

	/**
	 * getQueryId and queryData throw a KDBizException with the service message for any other
	 * response code.
	 */
	private static final int SUCCESS_CODE = 200;

	/**
	 * Returns every row across all pages as maps from field to value. The result is an empty list
	 * when the first page has no data, because queryData returns null in that case.
	 */
	public static List<Map<String, Object>> queryResult(String number,List<DatasetPropertyVo> properties){
		try {
			EPMVoucherQueryVo queryResult = getQueryId(number,properties);
			Long queryId = queryResult.getQueryId();
			EPDMDataResponse<List<Map<String, Object>>> response = queryData(queryId);
			if (Objects.isNull(response)) {
				return Collections.emptyList();
			}
			EPDMDataResponse.Pager pager = response.getPager();
			if (Objects.isNull(pager)){
				return returnData(response);
			}
			// If the first page is already the last one, no further calls are made.
			if (pager.getPage()==pager.getLast()){
				return returnData(response);
			}
			// The capacity is taken from the pager's total row count, so the combined list grows
			// at most rarely.
			List<Map<String, Object>> returnList = Lists.newArrayListWithExpectedSize(pager.getTotal());
			returnList.addAll(response.getData());
			//直接把数据取完然后返回。
			for (int i = pager.getPage() + 1; i <= pager.getLast(); i++) {
				// This calls the service directly with only the query id. Unlike queryData, it
				// does not check the response code: a null response or null data ends the loop and
				// returns the rows collected so far.
				response = (EPDMDataResponse<List<Map<String, Object>>>) DispatchServiceHelper.invokeBizService("epm", "epdm", "DataModelService", "queryData", new Object[]{queryId});
				if (Objects.isNull(response)) {
					return returnList;
				}
				if (Objects.nonNull(response.getData())){
					returnList.addAll(response.getData());
				}else{
					log.error(response.getMessage());
					//多次取值数据为空，肯定是超过页数返回了，直接跳出即可。查询不到数据不应该返回异常
					log.error("epm curPage:" + i);
					return returnList;
				}
			}
			return returnList;
		}catch (KDBizException e){
			// Rethrowing with only the message keeps the text but drops the original stack trace.
			throw new KDBizException(e.getMessage());
		}catch (Throwable e){
			log.error("epm getResult error: "+e.getMessage());
			log.error(e.getMessage(), e);
			throw new KDBizException(ResManager.loadKDString("获取凭证池数据异常。", "EpmServiceHelper_2", "epm-far-business", new Object[0]));
		}
	}
	
	private static List<Map<String, Object>> returnData(EPDMDataResponse<List<Map<String, Object>>> response){
		if (Objects.nonNull(response.getData())) {
			return response.getData();
		} else {
			return Collections.emptyList();
		}
	}
	
	/**
	 * Requests 1000 rows per page. Each property with filters produces one EPDMFilter: its first
	 * filter is the main condition and each later one goes into the or list. Example: property
	 * "amount" with filters "> 0" and "in a;b" gives main {amount > 0} with or [{amount in a,b}].
	 */
	private static EPMVoucherQueryVo getQueryId(String number, List<DatasetPropertyVo> properties) {
		int size = 1000;
		String paramJson = StringUtils.EMPTY;
		try {
			List<EPDMFilter> filterVos = Lists.newArrayListWithExpectedSize(16);
			List<String> selectFields = Lists.newArrayListWithExpectedSize(properties.size());
			for (DatasetPropertyVo property : properties) {
				//获取查询字段和条件。
				String field = property.getNumber();
				selectFields.add(field);
				if (CollectionUtils.isNotEmpty(property.getFilters())) {
					EPDMFilter filterVo = new EPDMFilter();
					for(int i=0;i<property.getFilters().size();i++){
						DatasetFilterVo vo = property.getFilters().get(i);
						if(i==0){
							filterVo.setField(field);
							filterVo.setQcp(vo.getCondition());
							// "in" values separated by semicolons are switched to commas, and
							// "like" values are wrapped in % for a contains match. Any other
							// condition passes its value unchanged.
							if(StringUtils.equals("in", filterVo.getQcp())) {
								filterVo.setValue(vo.getValue().replace(";",","));
							}else if (StringUtils.equals("like", filterVo.getQcp())) {
								filterVo.setValue("%"+property.getFilters().get(i).getValue()+"%");
							}else{
								filterVo.setValue(property.getFilters().get(i).getValue());
							}
						}else{
							EPDMFilter orFilterVo = new EPDMFilter();
							orFilterVo.setField(field);
							orFilterVo.setQcp(vo.getCondition());
							if(StringUtils.equals("in", orFilterVo.getQcp())) {
								orFilterVo.setValue(vo.getValue().replace(";",","));
							}else if (StringUtils.equals("like", orFilterVo.getQcp())) {
								orFilterVo.setValue("%"+property.getFilters().get(i).getValue()+"%");
							}else{
								orFilterVo.setValue(property.getFilters().get(i).getValue());
							}
							// The first alternative creates the or list, and later ones are
							// appended to it.
							if(CollectionUtils.isNotEmpty(filterVo.getOr())){
								filterVo.getOr().add(orFilterVo);
							}else{
								filterVo.setOr(Lists.newArrayList(orFilterVo));
							}
						}
					}
					filterVos.add(filterVo);
				}
			}
			EPDMDataRequest request = new EPDMDataRequest();
			request.setModel(number);
			request.setSize(size);
			request.setApp("far");
			request.setSelectFields(selectFields);
			request.setFilters(filterVos);
			// The request is serialized before the call so the catch block below can log it.
			paramJson = JSON.toJSONString(request);
			EPDMDataResponse result = (EPDMDataResponse<Map<String, Object>>) DispatchServiceHelper.invokeBizService("epm", "epdm", "DataModelService", "getQueryId", new Object[]{request});
			if (Objects.isNull(result)) {
				throw new KDBizException(
						String.format(ResManager.loadKDString("“%s”接口，未获取到结果。", "EpmServiceHelper_5", "epm-far-business", new Object[0]), "getQueryId"));
			}
			if (!Objects.equals(SUCCESS_CODE, result.getCode())) {
				throw new KDBizException(result.getMessage());
			}
			EPMVoucherQueryVo returnVo = new EPMVoucherQueryVo();
			// The query id comes from the "qid" entry of the response data map.
			returnVo.setQueryId(LongUtil.toLong(((Map<String, Object>)result.getData()).get("qid")));
			return returnVo;
		}catch (KDBizException e){
			throw new KDBizException(e.getMessage());
		}catch (Throwable e){
			log.error("epm getQueryId error: " + paramJson);
			log.error(e.getMessage(), e);
			throw new KDBizException(ResManager.loadKDString("获取凭证池查询ID异常。", "EpmServiceHelper_3", "epm-far-business", new Object[0]));
		}
	}

	/**
	 * Returns null when the data list is null or empty, even with a success code. Because only
	 * Throwable is caught, the KDBizException raised here for a null response or a bad code is
	 * also logged and replaced by the generic data-error message.
	 */
	private static EPDMDataResponse<List<Map<String, Object>>> queryData(Long queryId) {
		try {
			EPDMDataResponse<List<Map<String, Object>>> result = (EPDMDataResponse<List<Map<String, Object>>>) DispatchServiceHelper.invokeBizService("epm", "epdm", "DataModelService", "queryData", new Object[]{queryId});
			if (Objects.isNull(result)) {
				throw new KDBizException(
						String.format(ResManager.loadKDString("“%s”接口，未获取到结果。", "EpmServiceHelper_5", "epm-far-business", new Object[0]), "queryData"));
			}
			if (!Objects.equals(SUCCESS_CODE, result.getCode())) {
				throw new KDBizException(result.getMessage());
			}
			List<Map<String, Object>> datas = result.getData();
			if(CollectionUtils.isEmpty(datas)){
				return null;
			}
			if (!Objects.isNull(result.getPager())) {
				return result;
			}
			return result;
		}catch (Throwable e){
			log.error("epm queryData error: "+queryId);
			log.error(e.getMessage(), e);
			throw new KDBizException(ResManager.loadKDString("获取凭证池数据异常。", "EpmServiceHelper_2", "epm-far-business", new Object[0]));
		}
	}

	/**
	 * 获取凭证池模型字段
	 * @param id : epdm_dm表ID
	 */
	public static List<EPMVoucherFieldVo> getField(Long id){
		// The service request carries the model id, and the number and type read from epdm_dm.
		Map<String,Object> params = Maps.newHashMapWithExpectedSize(2);
		params.put("id",id.toString());
		try {
			// Reads only the model's number and its type's number, matched by id.
			DynamicObject dynamicObject = QueryServiceHelper.queryOne(
					"epdm_dm", "number,type.number", new QFilter[]{new QFilter("id", "=", id)});
			if(Objects.isNull(dynamicObject)) {
				throw new KDBizException(
						String.format(ResManager.loadKDString("“%s”接口，未获取到结果。",
								"EpmServiceHelper_5", "epm-far-business", new Object[0]), "query_epdm_dm"+id));
			}
			params.put("number",dynamicObject.getString("number"));
			params.put("type",dynamicObject.getString("type.number"));
			Map<String,Object> result = (Map<String,Object>) DispatchServiceHelper.invokeBizService("epm", "epdm", "DataModelService", "query", new Object[]{params});
			if(Objects.isNull(result)){
				throw new KDBizException(
						String.format(ResManager.loadKDString("“%s”接口，未获取到结果。", "EpmServiceHelper_5", "epm-far-business", new Object[0]), "query"));
			}
			if(Objects.isNull(result.get("details"))){
				throw new KDBizException(
						String.format(ResManager.loadKDString("“%s”接口，未获取到结果。", "EpmServiceHelper_5", "epm-far-business", new Object[0]), "query"));
			}
			List<Map<String,Object>> details = (List<Map<String,Object>>)result.get("details");
			List<EPMVoucherFieldVo> returnList = Lists.newArrayListWithExpectedSize(details.size());
			// Every detail needs "field", "label" and "data_type". A missing one causes a
			// NullPointerException, which the Throwable catch reports as the generic field error.
			for (Map<String, Object> detail : details) {
				EPMVoucherFieldVo fieldVo = new EPMVoucherFieldVo();
				fieldVo.setNumber(detail.get("field").toString());
				fieldVo.setName(detail.get("label").toString());
				fieldVo.setType(detail.get("data_type").toString());
                returnList.add(fieldVo);
			}
			return returnList;
		}catch (KDBizException e){
			throw new KDBizException(e.getMessage());
		}catch (Throwable e){
			log.error("epm getField error: "+id);
			log.error(e.getMessage(), e);
			throw new KDBizException(ResManager.loadKDString("获取凭证池模型字段异常。", "EpmServiceHelper_1", "epm-far-business", new Object[0]));
		}
	}

}
