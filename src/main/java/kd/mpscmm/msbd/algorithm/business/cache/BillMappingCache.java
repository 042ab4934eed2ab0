/*
 * Holds, once per process, the preset mapping from model fields to entity fields for each bill and
 * entry, along with a CalBillModelConfig built from each entry's mapping. The constructor looks up
 * each bill's registered type so that the configs can mark head fields; because it runs only once,
 * types registered later are not seen. Lookups for an unknown bill or entry give null or an empty
 * map instead of failing.
 */
package kd.mpscmm.msbd.algorithm.business.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.entity.EntityMetadataRegistry;
import kd.bos.entity.MainEntityType;
import kd.mpscmm.msbd.algorithm.business.helper.PreinBillMappingHelper;
import kd.mpscmm.msbd.algorithm.model.bill.CalBillModelConfig;

/**
 * 单据映射配置的缓存
 */
public final class BillMappingCache {

    /**
     * 外key 单据实体，内key 分录标识，内map key 模型字段，value 实体字段
     */
    private final Map<String, Map<String, Map<String, String>>> mappingInfo;

    /**
     * 外key 单据实体，内key 分录标识
     */
    private final Map<String, Map<String, CalBillModelConfig>> modelConfigs = new HashMap<>(32);

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile BillMappingCache instance = null;

    private BillMappingCache() {
        this.mappingInfo = PreinBillMappingHelper.getPreinMappingInfo();
        for (Entry<String, Map<String, Map<String, String>>> bill : mappingInfo.entrySet()) {
            // The type is null for a bill that was never registered, and its config then treats
            // every field as an entry field.
            MainEntityType billType = EntityMetadataRegistry.getDataEntityType(bill.getKey());
            Map<String, CalBillModelConfig> entryConfigs = new HashMap<>(4);
            for (Entry<String, Map<String, String>> entry : bill.getValue().entrySet()) {
                entryConfigs.put(entry.getKey(), new CalBillModelConfig(entry.getValue(), billType));
            }
            modelConfigs.put(bill.getKey(), entryConfigs);
        }
    }

    public static BillMappingCache getInstance() {
        if (instance == null) {
            synchronized (BillMappingCache.class) {
                // The second check inside the lock keeps two threads that both saw null from
                // building the cache twice.
                if (instance == null) {
                    instance = new BillMappingCache();
                }
            }
        }
        return instance;
    }

    /**
     * @return 单据分录的配置，未配置时为 null
     */
    public CalBillModelConfig getModelConfig(String billentity, String entrykey) {
        // An unknown bill falls back to an empty map, so the result is null rather than a
        // NullPointerException.
        return modelConfigs.getOrDefault(billentity, Collections.emptyMap()).get(entrykey);
    }

    /**
     * @return key 实体字段，value 字段名称（无标题可取，以对应的模型字段为名）
     */
    public Map<String, String> getBillFields(String billentity, String entrykey) {
        Map<String, String> mapping =
                mappingInfo.getOrDefault(billentity, Collections.emptyMap()).get(entrykey);
        // A new map is built on every call, so callers may change it without touching the cache.
        Map<String, String> fields = new HashMap<>(32);
        if (mapping != null) {
            for (Entry<String, String> entry : mapping.entrySet()) {
                // The map is inverted so that keys are entity fields and values are model fields;
                // if two model fields share an entity field, whichever comes last in the HashMap's
                // iteration order wins.
                fields.put(entry.getValue(), entry.getKey());
            }
        }
        return fields;
    }
}
