package kd.sdk.mpscmm.msbd.algorithm.entity;

import java.util.List;

/**
 * 公式提供者
 */
public interface ICalExprProvider {

    /**
     * 公式体系标识
     */
    String getKey();

    /**
     * @param billentity 单据实体
     * @param changedProp 修改的模型字段
     * @return 未排序的表达式
     */
    List<ICalculateExpr> provide(String billentity, String changedProp);
}
