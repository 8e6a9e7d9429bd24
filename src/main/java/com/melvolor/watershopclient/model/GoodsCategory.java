/*
 * A brand entry with id and name, plus a local Seleted flag for the list's selected state. It has
 * the same shape as GoodsType.
 */
package com.melvolor.watershopclient.model;

/**
 * 商品品牌；Seleted 为列表选中状态（本地用）
 */
public class GoodsCategory {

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
