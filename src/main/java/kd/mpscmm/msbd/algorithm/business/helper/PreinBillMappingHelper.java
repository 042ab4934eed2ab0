/*
 * Builds the preset mapping from bill entity to entry key to a map of model field keys and bill
 * field keys. Each template method returns a new HashMap, so variants extend or override a base
 * template without changing the maps given to other bills. Most bills have one entry, "billentry",
 * wrapped in an immutable singleton map, while the adjustment, assembly and disassembly bills map
 * two entries through getInvAdjustBillTemplate. Keys of the innermost maps are the model keys the
 * expressions use; values are the bill's own field keys.
 */
package kd.mpscmm.msbd.algorithm.business.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 预置单据的映射信息
 */
public class PreinBillMappingHelper {

    /**
     * 获取预制的映射信息
     * 
     * @return 映射map，外key，单据实体，map，内key，分录标识，内map，key 模板字段key，value KD 字段key
     */
    public static Map<String, Map<String, Map<String, String>>> getPreinMappingInfo() {
        // 预置单据配置，外key,实体标识，内key，分录标识，内部分字段映射关系，key 算法字段key，value KD的字段key
        Map<String, Map<String, Map<String, String>>> billMaps = new HashMap<>(16);
        // 销售出库
        billMaps.put("im_saloutbill", Collections.singletonMap("billentry", getInvTaxBillTemplate()));
        // 产出品入库单
        billMaps.put("im_mdc_omcmplinbill", Collections.singletonMap("billentry", getInvTaxBillTemplate()));
        // The purchase receipt bill shares the tax-aware template with the sales outbound and
        // outsourcing receipt bills.
        billMaps.put("im_purreceivebill", Collections.singletonMap("billentry", getInvTaxBillTemplate()));
        // 委外入库单
        billMaps.put("im_mdc_ominbill", Collections.singletonMap("billentry", getInvTaxBillTemplate()));
        // 采购入库单
        billMaps.put("im_purinbill", Collections.singletonMap("billentry", getPurinBill()));
        // 采购入库单
        billMaps.put("im_ospurinbill", Collections.singletonMap("billentry", getPurinBill()));
        // 采购订单
        billMaps.put("pm_purorderbill", Collections.singletonMap("billentry", getPurOrderBill()));

        // 组织间调拨单
        billMaps.put("im_transdirbill", Collections.singletonMap("billentry", getInvTransBillTemplate()));
        // 调拨入库
        billMaps.put("im_transinbill", Collections.singletonMap("billentry", getInvTransBillTemplate()));
        // 调拨退库
        billMaps.put("im_transoutbill", Collections.singletonMap("billentry", getInvTransBillTemplate()));

        // 领料出库
        billMaps.put("im_materialreqoutbill", Collections.singletonMap("billentry", getInvBillTemplate()));
        // These order and feed bills use the simple inventory template, which holds quantity,
        // unit, price and amount fields but no tax fields.
        billMaps.put("im_mdc_omproorder", Collections.singletonMap("billentry", getInvBillTemplate()));
        // 委外领料单
        billMaps.put("im_mdc_omfeedorder", Collections.singletonMap("billentry", getInvBillTemplate()));
        billMaps.put("im_mdc_mftproorder", Collections.singletonMap("billentry", getInvBillTemplate()));
        billMaps.put("im_mdc_mftfeedorder", Collections.singletonMap("billentry", getInvBillTemplate()));
        // 委外出库单
        billMaps.put("im_mdc_omoutbill", Collections.singletonMap("billentry", getInvBillTemplate()));
        billMaps.put("im_mdc_omfeedbill", Collections.singletonMap("billentry", getInvBillTemplate()));
        // 其他入库单
        billMaps.put("im_otherinbill", Collections.singletonMap("billentry", getInvBillTemplate()));
        // 其他出库单
        billMaps.put("im_otheroutbill", Collections.singletonMap("billentry", getInvBillTemplate()));
        // 产品入库单
        billMaps.put("im_productinbill", Collections.singletonMap("billentry", getInvBillTemplate()));

        // 库存调整单
        billMaps.put("im_adjustbill", getInvAdjustBillTemplate());
        // 组合拆卸
        billMaps.put("im_assembbill", getInvAdjustBillTemplate());
        // 组装件拆卸单
        billMaps.put("im_disassemblebill", getInvAdjustBillTemplate());
        // The outer map is a new mutable HashMap on each call, but the inner singleton maps throw
        // UnsupportedOperationException if a caller tries to add entries to them.
        return billMaps;
    }

    /**
     * 采购订单实体
     */
    private static Map<String, String> getPurOrderBill() {
        // Unlike the tax template, this one adds billtype, maps quotation to exchangetype and the
        // assist fields to auxunit and auxqty, and has no actual price fields.
        Map<String, String> template = new HashMap<>(16);
        // 模板字段Key 实体下字段 key
        // 单据类型
        template.put("billtype", "billtype");
        // 含税标识
        template.put("ishastax", "istax");
        // 本位币币别
        template.put("basecurrency", "currency");
        // 结算币别
        template.put("settlecurrency", "settlecurrency");
        // 报价原币币别
        template.put("quotation", "exchangetype");
        // 本位币-报价币别的汇率
        template.put("exrate", "exchangerate");
        // 物料编码
        template.put("material", "material");
        // 单位
        template.put("unit", "unit");
        // 数量
        template.put("qty", "qty");
        // 基本单位
        template.put("baseunit", "baseunit");
        // 基本数量
        template.put("baseqty", "baseqty");
        // 辅助单位
        template.put("assistunit", "auxunit");
        // 辅助数量
        template.put("assistqty", "auxqty");
        // 非含税单价 - 报价币别
        template.put("price", "price");
        // 含税单价 - 报价币别
        template.put("priceandtax", "priceandtax");
        // 税率
        template.put("taxrate", "taxrate");
        // 不含税金额 - 报价币别
        template.put("amount", "amount");
        // 含税金额 - 报价币别
        template.put("amountandtax", "amountandtax");
        // 税额 - 报价币别
        template.put("taxamount", "taxamount");
        // 不含税金额 - 本位币
        template.put("baseamount", "curamount");
        // 税额 - 本位币
        template.put("basetaxamount", "curtaxamount");
        // 含税金额 - 本位币
        template.put("baseamountandtax", "curamountandtax");
        // 折扣类型
        template.put("discounttype", "discounttype");
        // 折扣率
        template.put("discountrate", "discountrate");
        // 折扣额
        template.put("discountamount", "discountamount");
        return template;
    }

    /**
     * 采购入库单
     */
    private static Map<String, String> getPurinBill() {
        // getInvTaxBillTemplate returns a new map, so the purchase-in fields added here do not
        // show up in the bills that use the plain tax template.
        Map<String, String> invTaxBillTemplate = getInvTaxBillTemplate();
        // key 模板字段 , 实体下字段key
        // 单据类型
        invTaxBillTemplate.put("billtype", "billtype");
        // 纳税人类型
        invTaxBillTemplate.put("taxpayertype", "taxpayertype");
        // 可抵扣率
        invTaxBillTemplate.put("deductiblerate", "deductiblerate");
        // 本位币 - 可抵扣税额
        invTaxBillTemplate.put("curdeductibleamt", "curdeductibleamt");
        // 本位币 - 不可抵扣税额
        invTaxBillTemplate.put("intercostamt", "intercostamt");
        return invTaxBillTemplate;
    }

    /**
     * 能体现发票金额\数量等相关字段的单据类型
     */
    private static Map<String, String> getInvTaxBillTemplate() {
        // ishastax is the model key that PreinCalExprHelper.getBillProvider reads to choose
        // between taxbill and notaxbill for these bills.
        Map<String, String> template = new HashMap<>(16);
        // 模板字段Key 实体下字段 key
        // 含税标识
        template.put("ishastax", "istax");
        // 本位币币别
        template.put("basecurrency", "currency");
        // 结算币别
        template.put("settlecurrency", "settlecurrency");
        // 报价原币币别
        template.put("quotation", "quotation");
        // 本位币-报价币别的汇率
        template.put("exrate", "exchangerate");
        // 物料编码
        template.put("material", "material");
        // 单位
        template.put("unit", "unit");
        // 数量
        template.put("qty", "qty");
        // 基本单位
        template.put("baseunit", "baseunit");
        // 基本数量
        template.put("baseqty", "baseqty");
        // 辅助单位
        template.put("assistunit", "unit2nd");
        // 辅助数量
        template.put("assistqty", "qtyunit2nd");
        // 非含税单价 - 报价币别
        template.put("price", "price");
        // 含税单价 - 报价币别
        template.put("priceandtax", "priceandtax");
        // 税率
        template.put("taxrate", "taxrate");
        // 不含税金额 - 报价币别
        template.put("amount", "amount");
        // 含税金额 - 报价币别
        template.put("amountandtax", "amountandtax");
        // 税额 - 报价币别
        template.put("taxamount", "taxamount");
        // 不含税金额 - 本位币
        template.put("baseamount", "curamount");
        // 税额 - 本位币
        template.put("basetaxamount", "curtaxamount");
        // 含税金额 - 本位币
        template.put("baseamountandtax", "curamountandtax");
        // 折扣类型
        template.put("discounttype", "discounttype");
        // 折扣率
        template.put("discountrate", "discountrate");
        // 折扣额
        template.put("discountamount", "discountamount");
        // 实际单价
        template.put("actualprice", "actualprice");
        // 实际含税单价
        template.put("actualtaxprice", "actualtaxprice");

        // Besides quantities, the map covers both quotation-currency and base-currency amounts,
        // the tax rate, discount and actual prices.
        return template;
    }

    /**
     * 调拨类专用
     */
    private static Map<String, String> getInvTransBillTemplate() {
        // Starts from the simple inventory template and replaces only the settlement currency
        // target; put overwrites the existing value with settlescurrency.
        Map<String, String> template = getInvBillTemplate();
        // 模板字段Key 实体下字段 key
        // 结算币别
        template.put("settlecurrency", "settlescurrency");
        return template;
    }

    /**
     * 不能体现发票金额\数量等相关字段的单据类型，用于领料出库、产品入库单等
     *
     * @return 返回模板
     */
    private static Map<String, String> getInvBillTemplate() {
        // Only quantities, units, cost price and amount are mapped here, with no tax rate,
        // exchange rate or base-currency amounts.
        Map<String, String> template = new HashMap<>(16);
        // 模板字段Key 实体下字段 key
        // 结算币别
        template.put("settlecurrency", "settlecurrency");
        // 物料编码
        template.put("material", "material");
        // 单位
        template.put("unit", "unit");
        // 数量
        template.put("qty", "qty");
        // 基本单位
        template.put("baseunit", "baseunit");
        // 基本数量
        template.put("baseqty", "baseqty");
        // 辅助单位
        template.put("assistunit", "unit2nd");
        // 辅助数量
        template.put("assistqty", "qtyunit2nd");
        //成本单价
        template.put("price", "price");
        // 成本金额
        template.put("amount", "amount");
        return template;
    }

    /**
     * 获取调整单类别
     */
    private static Map<String, Map<String, String>> getInvAdjustBillTemplate() {
        // 分录名
        Map<String, Map<String, String>> billentry = new HashMap<>(16);
        // The two entries of adjustment-type bills get separate field maps under billentry and
        // afterentity.
        billentry.put("billentry", getInvAdjustEntryBillTemplate());
        // 拆卸分录
        billentry.put("afterentity", getInvAdjustSubEntryBillTemplate());
        return billentry;
    }

    /**
     * 库存调整分录
     */
    private static Map<String, String> getInvAdjustEntryBillTemplate() {
        // Only material, units and quantities are mapped, so these entries support quantity
        // conversion but not amounts.
        Map<String, String> template = new HashMap<>(16);
        // 物料编码
        template.put("material", "material");
        // 单位
        template.put("unit", "unit");
        // 数量
        template.put("qty", "qty");
        // 基本单位
        template.put("baseunit", "baseunit");
        // 基本数量
        template.put("baseqty", "baseqty");
        // 辅助单位
        template.put("assistunit", "unit2nd");
        // 辅助数量
        template.put("assistqty", "qtyunit2nd");
        return template;
    }

    /**
     * 库存调整组装件分录
     */
    private static Map<String, String> getInvAdjustSubEntryBillTemplate() {
        // The model keys are the same as in getInvAdjustEntryBillTemplate, while the bill fields
        // carry a trailing "1", so one set of expressions can serve either entry.
        Map<String, String> template = new HashMap<>(16);
        // 物料编码
        template.put("material", "material1");
        // 单位
        template.put("unit", "unit1");
        // 数量
        template.put("qty", "qty1");
        // 基本单位
        template.put("baseunit", "baseunit1");
        // 基本数量
        template.put("baseqty", "baseqty1");
        // 辅助单位
        template.put("assistunit", "unit2nd1");
        // 辅助数量
        template.put("assistqty", "qtyunit2nd1");
        return template;
    }

}
