/*
 * A product category with id and name, plus a local Seleted flag for the list's selected state. It
 * has the same shape as GoodsCategory.
 */
package com.melvolor.watershopclient.model;

/**
 * 商品分类；Seleted 为列表选中状态（本地用）
 */
public class GoodsType {

    private int Id;
    private String Name;
    private boolean Seleted;

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public boolean isSeleted() {
        return Seleted;
    }

    public void setSeleted(boolean seleted) {
        Seleted = seleted;
    }
}
