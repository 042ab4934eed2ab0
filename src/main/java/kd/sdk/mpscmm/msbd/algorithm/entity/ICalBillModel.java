/*
 * Gives read access to a bill's values by model field, and getValueWithDef substitutes a fallback
 * when a value is null.
 */
package kd.sdk.mpscmm.msbd.algorithm.entity;

/**
 * 单据计算模型，按模型字段取值
 */
public interface ICalBillModel {

    String getBillEntity();

    Object getValue(String field);

    /**
     * 取值，值为空时返回默认值
     */
    default Object getValueWithDef(String field, Object defValue) {
        Object value = getValue(field);
        return value == null ? defValue : value;
    }
}
