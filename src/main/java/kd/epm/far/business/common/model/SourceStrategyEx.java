/*
 * Maps a data-source type string and an id to an initialized AbstractSource subclass. The result
 * is stored in ThreadCache, so repeated requests for the same type and id on one thread reuse one
 * instance. Unknown types and null ids raise the same localized KDBizException.
 */
package kd.epm.far.business.common.model;

import java.util.Objects;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.common.model.stategy.AbstractSource;
import kd.epm.far.business.common.model.stategy.BcmMetadataSource;
import kd.epm.far.business.common.model.stategy.CSVSource;
import kd.epm.far.business.common.model.stategy.EpbsSource;
import kd.epm.far.business.common.model.stategy.GlSource;
import kd.epm.far.business.common.model.stategy.MetadataSource;
import kd.epm.far.common.common.util.LongUtil;

/**
 * 数据源获取信息类
 */
public class SourceStrategyEx {


    public static AbstractSource getStrategy(String dataSrcType, Object id) {
        // The key joins prefix, type and id with no separator; for example, type "GL" with id 12
        // gives "SourceStrategyEx getStrategyGL12". The checks sit inside the supplier, so they
        // run only when the key is not cached yet.
        return (AbstractSource) ThreadCache.get("SourceStrategyEx getStrategy" + dataSrcType + id, () -> {
            DataSrcTypeEnum typeEnum = DataSrcTypeEnum.getByType(dataSrcType);
            if (Objects.isNull(typeEnum)) {
                throw new KDBizException(ResManager.loadKDString("由于存在未知的数据源类型，暂不支持当前操作。", "DisModelTypeEnum_Desc_2", "epm-far-business", new Object[0]));
            }

            if (Objects.isNull(id)) {
                throw new KDBizException(ResManager.loadKDString("由于存在未知的数据源类型，暂不支持当前操作。", "DisModelTypeEnum_Desc_2", "epm-far-business", new Object[0]));
            }

            switch (typeEnum) {
                case ISC_METADATA:
                    return new MetadataSource(LongUtil.toLong(id)).init();

                case BCM_ISC_METADATA:
                    return new BcmMetadataSource(LongUtil.toLong(id)).init();

                case CSV:
                    return new CSVSource(LongUtil.toLong(id)).init();

                case EPM_VOUCHER:
                    return new EpbsSource(LongUtil.toLong(id)).init();

                // GL sources take the id as a string, while the other types convert it with
                // LongUtil.toLong.
                case GL:
                    return new GlSource(id.toString()).init();

                default:
                    throw new KDBizException(ResManager.loadKDString("由于存在未知的数据源类型，暂不支持当前操作。", "DisModelTypeEnum_Desc_2", "epm-far-business", new Object[0]));

            }
        });


    }
}
