/*
 * Extends an ArrayList of Product with four getters. Each one writes a single Product field for
 * every element in index order and puts a semicolon after each. An empty list gives an empty
 * string. For example, two products costing 1000 and 2500 make getCost return "1000;2500;", and
 * the other getters line up with it by position.
 */
package com.lanrero.logger.analytics.data;

import java.util.ArrayList;

/**
 * <pre>
 * 상품의 정보를 전달하기 위한 객체
 * </pre>
 */
public class ProductList extends ArrayList<Product>{

    private static final long serialVersionUID = 1L;

    public String getCost(){
        StringBuffer cost = new StringBuffer();

        if(size() > 0){
            for(int i = 0; i < size(); i++){
                Product prod = get(i);
                cost.append(prod.cost).append(";");
            }
        }

        return cost.toString();
    }

    public String getCount(){
        StringBuffer ea = new StringBuffer();

        if(size() > 0){
            for(int i = 0; i < size(); i++){
                Product prod = get(i);
                ea.append(prod.ea).append(";");
            }
        }

        return ea.toString();
    }

    public String getProductCode(){
        StringBuffer pnc = new StringBuffer();

        if(size() > 0){
            for(int i = 0; i < size(); i++){
                Product prod = get(i);
                // A null productCode is appended as the text "null", which keeps the positions
                // aligned.
                pnc.append(prod.productCode).append(";");
            }
        }

        return pnc.toString();
    }

    public String getCategoryCode(){
        StringBuffer png = new StringBuffer();

        if(size() > 0){
            for(int i = 0; i < size(); i++){
                Product prod = get(i);
                png.append(prod.categoryCode).append(";");
            }
        }

        return png.toString();
    }
}
