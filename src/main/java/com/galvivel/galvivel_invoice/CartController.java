/*
 * Holds one shared cart, a product list and a map of invoice totals, reached through getInstance,
 * which builds the instance on first call. Callers swap whole collections in through the setters.
 */
package com.galvivel.galvivel_invoice;

import java.util.ArrayList;
import java.util.HashMap;

public class CartController {
    public static CartController cartController;
    private ArrayList productList = new ArrayList();
    private HashMap invoiceTotalList = new HashMap();

    public static CartController getInstance(){
        if(null == cartController) {
            cartController = new CartController();
        }
        return cartController;
    }


    public void setProductList(ArrayList productList){
        this.productList = productList;
    }

    public ArrayList getProductList(){
        return this.productList;
    }

    public void clearCart(){
        // Fresh objects replace the old ones, so a list or map fetched earlier through a getter is
        // not emptied and no longer tracks the cart.
        this.productList = new ArrayList();
        this.invoiceTotalList = new HashMap();
    }

    public void setInvoiceTotalList(HashMap invoiceTotalList){
        this.invoiceTotalList = invoiceTotalList;
    }

    public HashMap getInvoiceTotalList(){
        return invoiceTotalList;
    }
}
