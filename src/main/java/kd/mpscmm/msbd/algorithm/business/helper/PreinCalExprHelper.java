/*
 * Supplies the preset expression providers and chooses which provider key a bill model uses.
 * CalculateExprLocalCache indexes providers by getKey and looks them up with the string returned
 * by getBillProvider, so these marks must equal provider keys. Bill entities are sorted into tax
 * or no-tax, simple, quantity conversion and price-in-tax groups.
 */
package kd.mpscmm.msbd.algorithm.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.mpscmm.msbd.algorithm.model.expr.provider.NoTaxModelBillExprProvider;
import kd.mpscmm.msbd.algorithm.model.expr.provider.QtyConvertExprProvider;
import kd.mpscmm.msbd.algorithm.model.expr.provider.SimpleModelBillExprProvider;
import kd.mpscmm.msbd.algorithm.model.expr.provider.SimpleNoTaxModelBillExprProvider;
import kd.mpscmm.msbd.algorithm.model.expr.provider.SimpleTaxModelBillExprProvider;
import kd.mpscmm.msbd.algorithm.model.expr.provider.TaxInPriceModelBillExprProvider;
import kd.mpscmm.msbd.algorithm.model.expr.provider.TaxModelBillExprProvider;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalBillModel;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalExprProvider;

/**
 * 预置公式的帮助类
 */
public class PreinCalExprHelper {

    /**
     * 获取预置公式
     */
    public static List<ICalExprProvider> getPreinProvider() {
        // Seven new provider instances are created on every call, so nothing is shared between
        // lookups.
        List<ICalExprProvider> providers = new ArrayList<>(16);
        // 预置的公式体系
        providers.add(new NoTaxModelBillExprProvider());
        providers.add(new TaxModelBillExprProvider());
        providers.add(new SimpleModelBillExprProvider());
        providers.add(new SimpleNoTaxModelBillExprProvider());
        providers.add(new SimpleTaxModelBillExprProvider());
        providers.add(new QtyConvertExprProvider());
        providers.add(new TaxInPriceModelBillExprProvider());
        return providers;
    }

    /**
     * 根据单据模型找到对应的公式提供者
     * @param billModel 单据模型
     * @return 公式提供者标识，未匹配时为 null
     */
    public static String getBillProvider(ICalBillModel billModel) {
        String billEntity = billModel.getBillEntity();
        // 找寻实体
        String mark = null;
        // Switching on a String throws NullPointerException if the bill entity is null.
        switch (billEntity) {
            // 区分含税与不含税的单据
            case "im_saloutbill":
            case "im_mdc_omcmplinbill":
            case "im_purinbill":
            case "im_ospurinbill":
            case "im_purreceivebill":
            case "im_mdc_ominbill":
            // These two entities take the tax or no-tax choice but have no preset mapping in
            // PreinBillMappingHelper.
            case "ism_algoritmbill":
            case "ism_testbill":
                // A missing ishastax value defaults to FALSE, so such entries use notaxbill; the
                // value is cast to Boolean.
                if ((Boolean) billModel.getValueWithDef("ishastax", Boolean.FALSE)) {
                    mark = "taxbill";
                } else {
                    mark = "notaxbill";
                }
                break;
            case "im_materialreqoutbill":
            case "im_mdc_omproorder":
            case "im_mdc_omfeedorder":
            case "im_mdc_mftproorder":
            case "im_mdc_omoutbill":
            case "im_mdc_mftfeedorder":
            case "im_mdc_omfeedbill":
            case "im_transdirbill":
            case "im_transinbill":
            case "im_transoutbill":
            case "im_otherinbill":
            case "im_otheroutbill":
            case "im_productinbill":
                mark = "simplebill";
                break;
            case "im_adjustbill":
            case "im_assembbill":
            case "im_disassemblebill":
                mark = "quantityconversion";
                break;
            case "pm_purorderbill":
                mark = "priceintaxbill";
                break;
            // Unlisted entities leave the mark null, and CalculateExprLocalCache then returns an
            // empty expression list for them.
            default:
                break;
        }
        return mark;

    }

}
