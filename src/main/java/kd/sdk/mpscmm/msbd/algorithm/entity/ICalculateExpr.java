package kd.sdk.mpscmm.msbd.algorithm.entity;

import java.util.Map;
import java.util.Set;

/**
 * 计算表达式
 */
public interface ICalculateExpr {

    /**
     * 计算因子（模型字段）
     */
    Set<String> getCalFactors();

    /**
     * 计算结果写入的模型字段
     */
    String getTargetField();

    /**
     * @param billInfo 计算因子的值，值为空的因子不在其中
     * @return 计算结果
     */
    Object calculate(Map<String, Object> billInfo);
}
