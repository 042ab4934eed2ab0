/*
 * Formats the messages, in Chinese, for a bill or a field that has no amount algorithm mapping,
 * inserting the given identifier.
 */
package kd.mpscmm.msbd.algorithm.lang;

/**
 * 算法模型的提示信息
 */
public class ModelLang {

    public static String notConfigBill(String billentity) {
        return String.format("单据 %s 未配置金额算法映射。", billentity);
    }

    public static String notConfigProp(String prop) {
        return String.format("字段 %s 未配置金额算法映射。", prop);
    }
}
