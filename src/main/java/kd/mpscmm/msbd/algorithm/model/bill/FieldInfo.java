/*
 * Immutable pair of an entity field key and whether that field sits on the bill head;
 * CalBillModelConfig creates it for each mapped model field.
 */
package kd.mpscmm.msbd.algorithm.model.bill;

/**
 * 模型字段对应的实体字段
 */
public class FieldInfo {

    private final String fieldKey;

    private final boolean headField;

    public FieldInfo(String fieldKey, boolean headField) {
        this.fieldKey = fieldKey;
        this.headField = headField;
    }

    /**
     * 实体字段标识
     */
    public String getFieldKey() {
        return fieldKey;
    }

    /**
     * 是否单据头字段
     */
    public boolean isHeadField() {
        return headField;
    }
}
