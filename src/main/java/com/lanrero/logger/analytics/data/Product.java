package com.lanrero.logger.analytics.data;

/**
 * <PRE>
 * class describing product information
 *
 * </PRE>
 */
public final class Product {

    public final String categoryCode;
    public final String productCode;
    public final int ea;
    public final int cost;

    /**
     * 
     * @param categoryCode category code
     * @param productCode product code
     * @param ea product number
     * @param cost product amount
     */
    public Product(String productCode, String categoryCode, int ea, int cost) {
        this.categoryCode = categoryCode;
        this.productCode = productCode;
        this.ea = ea;
        this.cost = cost;
    }

    /**
     * 
     * @param categoryCode category code
     * @param productCode product code
     */
    public Product(String productCode, String categoryCode) {
        this.categoryCode = categoryCode;
        this.productCode = productCode;
        this.ea = 0;
        this.cost = 0;
    }

}
