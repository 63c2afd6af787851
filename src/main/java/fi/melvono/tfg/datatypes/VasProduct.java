/*
 * Holds one product entry at the leaf of the VasService, VasSupplier, VasType tree: its stock SKU,
 * amount, amount text, name and enabled flag. The amount is kept as text and not parsed here. The
 * PRODUCT_ constants are named keys for these fields; this class itself reads no map with them.
 */
package fi.melvono.tfg.datatypes;

import java.io.Serializable;

public class VasProduct implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String PRODUCT_SKU = "product_stock_sku";
    public static final String PRODUCT_AMOUNT = "product_vas_detail_amount";
    public static final String PRODUCT_AMOUNT_TEXT = "product_vas_detail_amount_text";
    public static final String PRODUCT_NAME = "product_vas_detail_name";
    public static final String PRODUCT_ENABLED = "product_enabled";

    public String stock_sku;
    public String vas_detail_amount;
    public String vas_detail_amount_text;
    public String vas_detail_name;
    public boolean enabled;

	public VasProduct(String stock_sku, String vas_detail_amount, String vas_detail_amount_text, String vas_detail_name, boolean enabled) {
        this.stock_sku = stock_sku;
        this.vas_detail_amount = vas_detail_amount;
        this.vas_detail_amount_text = vas_detail_amount_text;
        this.vas_detail_name = vas_detail_name;
		this.enabled = enabled;
    }

    public String toString(){
        return "stock_sku: "+stock_sku+" amount: "+vas_detail_amount+" amount_text: "+vas_detail_amount_text+" vas_detail_name: "+vas_detail_name+" enabled: "+enabled;
    }
}
