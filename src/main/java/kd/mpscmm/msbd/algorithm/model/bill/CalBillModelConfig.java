/*
 * Indexes one entry's mapping both ways: from model field to entity field with a head flag, and
 * from entity field back to model field.
 */
package kd.mpscmm.msbd.algorithm.model.bill;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.entity.MainEntityType;

/**
 * 单据分录的模型映射配置
 */
public class CalBillModelConfig {

    /**
     * key 模型字段，value 实体字段信息
     */
    private final Map<String, FieldInfo> modelFields = new HashMap<>(32);

    /**
     * key 实体字段，value 模型字段
     */
    private final Map<String, String> srcFields = new HashMap<>(32);

    /**
     * @param mapping key 模型字段，value 实体字段
     * @param billType 单据类型，用于标记单据头字段，未注册时为 null
     */
    public CalBillModelConfig(Map<String, String> mapping, MainEntityType billType) {
        for (Entry<String, String> entry : mapping.entrySet()) {
            String fieldKey = entry.getValue();
            // With a null bill type, no field is marked as a head field.
            boolean headField = billType != null && billType.isHeadField(fieldKey);
            modelFields.put(entry.getKey(), new FieldInfo(fieldKey, headField));
            // If two model fields map to the same entity field, the reverse lookup keeps the one
            // that comes last in the mapping's iteration order.
            srcFields.put(fieldKey, entry.getKey());
        }
    }

    /**
     * @return 实体字段对应的模型字段，未映射时为 null
     */
    public String getModelFieldBySrcField(String srcField) {
        return srcFields.get(srcField);
    }

    /**
     * @return 模型字段的实体字段信息，未映射时为 null
     */
    public FieldInfo getFieldInfoByModelKey(String modelKey) {
        return modelFields.get(modelKey);
    }
}
