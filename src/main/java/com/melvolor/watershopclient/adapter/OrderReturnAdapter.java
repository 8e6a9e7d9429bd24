/*
 * Adapts a plain list of order items to OrderDetailFromWatchAdapter, whose constructor takes a
 * SparseArray, by keying each item on its list index.
 */
package com.melvolor.watershopclient.adapter;

import android.content.Context;
import android.util.SparseArray;

import com.melvolor.watershopclient.model.OrderItem;

import java.util.List;

/**
 * 订单中的商品明细（只读）：名称、小计、数量，按列表顺序
 */
public class OrderReturnAdapter extends OrderDetailFromWatchAdapter {

    public OrderReturnAdapter(Context context, List<OrderItem> dataList) {
        super(context, byPosition(dataList));
    }

    // 以列表位置为键，行的顺序与列表相同
    private static SparseArray<OrderItem> byPosition(List<OrderItem> dataList) {
        // Appending keys 0 to n-1 in rising order keeps the list order, and a null list yields an
        // empty array.
        SparseArray<OrderItem> items = new SparseArray<>();
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                items.append(i, dataList.get(i));
            }
        }
        return items;
    }
}
