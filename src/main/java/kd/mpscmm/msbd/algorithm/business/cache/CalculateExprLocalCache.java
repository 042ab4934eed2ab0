/*
 * Looks up calculation expressions for a provider key, a bill entity and a changed model property,
 * sorts them topologically and caches the sorted list in one process-wide map. Callers get the
 * lazily built singleton from getInstance and then call getBillCalExprs. That method builds a
 * "$"-joined key and either returns the cached list or computes one through
 * getBillCalExprsByRealTime. The realtime path picks a provider from the preset providers supplied
 * by PreinCalExprHelper, asks it for expressions and sorts them. The cached lists are shared by
 * every caller of the singleton.
 */
package kd.mpscmm.msbd.algorithm.business.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.mpscmm.msbd.algorithm.business.helper.PreinCalExprHelper;
import kd.mpscmm.msbd.algorithm.model.expr.sort.impl.TopologicalCalExprSorter;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalBillModel;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalExprProvider;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * 计算公式的缓存
 */
public final class CalculateExprLocalCache {

    /**
     * 已缓存的顺序表达式
     */
    private Map<String, List<ICalculateExpr>> cachedSortedExprs;

    private CalculateExprLocalCache() {
        // A ConcurrentHashMap is used because the single instance is read and filled by concurrent
        // calculations; 512 is only the initial capacity.
        this.cachedSortedExprs = new ConcurrentHashMap<>(512);
    }

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly constructed instance.
     */
    private static volatile CalculateExprLocalCache instance = null;

    public static CalculateExprLocalCache getInstance() {
        if (instance == null) {
            synchronized (CalculateExprLocalCache.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from building two instances.
                if (instance == null) {
                    instance = build();
                }
            }
        }
        return instance;
    }

    private static CalculateExprLocalCache build() {
        return new CalculateExprLocalCache();
    }

    /**
     * Builds a fresh key-to-provider map on every call, so each realtime lookup creates new
     * provider objects; if two providers returned the same getKey, the one later in the list would
     * replace the earlier.
     */
    private Map<String, ICalExprProvider> getProviders() {
        List<ICalExprProvider> providers = new ArrayList<>(16);
        providers.addAll(PreinCalExprHelper.getPreinProvider());
        Map<String, ICalExprProvider> providerMap = new HashMap<>(16);
        for (ICalExprProvider provider : providers) {
            providerMap.put(provider.getKey(), provider);
        }
        return providerMap;
    }

    /**
     * 当前单据实体
     */
    @Deprecated
    public List<ICalculateExpr> getBillCalExprs(ICalBillModel billModel, String changedModelProp) {
        return getBillCalExprs(getBillProviderKey(billModel), billModel.getBillEntity(), changedModelProp);
    }

    /**
     * 获取某个实体的计算公式
     * 已经添加排序
     * 
     * @param entity 指定的单据实体
     * @param changedModelProp 修改的字段
     */
    public List<ICalculateExpr> getBillCalExprs(String billProviderKey, String entity, String changedModelProp) {
        // 构造匹配key
        String matchkey = buildMatchKey(billProviderKey, entity, changedModelProp);
        List<ICalculateExpr> billCalExprs = cachedSortedExprs.get(matchkey);
        // On a miss, two threads can compute the same list at once; putIfAbsent keeps whichever
        // was stored first, while this thread returns its own equal result. An empty list for an
        // unknown provider is cached too.
        if (billCalExprs == null) {
            // 实时获取已排好序的算法
            billCalExprs = getBillCalExprsByRealTime(billProviderKey, entity, changedModelProp);
            // 放入缓存
            cachedSortedExprs.putIfAbsent(matchkey, billCalExprs);
        }
        return billCalExprs;
    }

    /**
     * 实时获取实体的表达式
     * 不添加缓存
     * 
     * @param entity 指定的单据实体
     * @param changedModelProp 修改的字段
     */
    public List<ICalculateExpr> getBillCalExprsByRealTime(String billProviderKey, String entity,
            String changedModelProp) {
        ICalExprProvider provider = getProviders().get(billProviderKey);
        // An unmatched provider key, including the null that getBillProvider returns for unknown
        // entities, ends in an empty list rather than an exception.
        if (provider != null) {
            List<ICalculateExpr> provide = provider.provide(entity, changedModelProp);
            return new TopologicalCalExprSorter().sort(provide, changedModelProp);
        }
        return Collections.emptyList();
    }

    @Deprecated
    public List<ICalculateExpr> getBillCalExprsByRealTime(ICalBillModel billModel, String changedModelProp) {
        String billProviderKey = getBillProviderKey(billModel);
        return getBillCalExprsByRealTime(billProviderKey, billModel.getBillEntity(), changedModelProp);
    }

    private String getBillProviderKey(ICalBillModel billModel) {
        return PreinCalExprHelper.getBillProvider(billModel);
    }

    /**
     * 构造一个表达式标识
     * 
     * @param providerKey 公式提供者标识
     * @param billEntity 单据实体
     * @param changedProp 修改的字段
     */
    private String buildMatchKey(String providerKey, String billEntity, String changedProp) {
        // For example ("taxbill", "im_saloutbill", "qty") gives "taxbill$im_saloutbill$qty"; a
        // null part is appended as the text "null", so null keys still form a distinct cache
        // entry.
        StringBuilder str = new StringBuilder();
        str.append(providerKey);
        str.append('$');
        str.append(billEntity);
        str.append('$');
        str.append(changedProp);
        return str.toString();
    }

}
