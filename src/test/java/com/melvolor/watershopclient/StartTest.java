/*
 * Launches the splash screen under Robolectric, lets its main-looper work run, then follows it to
 * MainActivity. It waits until the category and goods lists both have adapters and the goods list
 * has items. It then binds every row of both lists, prints the home screen as text, and checks the
 * category order, the product count and the first product line. Shop.fresh() is called before the
 * activity is built. The Shop.until wait is needed because the lists fill only after their data
 * arrives.
 */
package com.melvolor.watershopclient;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvolor.watershopclient.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher tap. Run alone (README), it prints what the home screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensHomeWithCategoriesAndHotSale() {
        Shop.fresh();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Shop.settle();
        // Runs main-looper tasks that fall due within the next 400 ms; the isFinishing check below
        // needs whatever the splash posts to have run in that window.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        MainActivity main = Shop.next(splash, MainActivity.class);
        final RecyclerView categories = (RecyclerView) main.findViewById(R.id.goods_category_list);
        final RecyclerView goods = (RecyclerView) main.findViewById(R.id.goods_recycleView);
        Shop.until(() -> categories.getAdapter() != null && goods.getAdapter() != null
                && goods.getAdapter().getItemCount() > 0);

        List<String> categoryRows = rows(categories, R.id.tv_category);
        // With two ids each row joins name and price with two spaces, so a name 农夫山泉天然水 19L and a
        // price ¥22.00 give the line the last assert expects.
        List<String> productRows = rows(goods, R.id.tv_goods_name, R.id.tv_goods_price);
        System.out.println("== Home screen ==");
        System.out.println("Address: " + text(main, R.id.tv_community));
        System.out.println("Categories: " + String.join(" | ", categoryRows));
        System.out.println("Products (" + text(main, R.id.tv_goods_title) + "):");
        for (String row : productRows) {
            System.out.println("  " + row);
        }
        System.out.println("Cart: " + text(main, R.id.tv_shop_cart_price) + "  " + text(main, R.id.tv_shop_cart_check_out));

        assertEquals("[热销榜, 桶装水, 瓶装水, 饮水机]", categoryRows.toString());
        assertEquals(5, productRows.size());
        assertTrue(productRows.get(0), productRows.get(0).startsWith("农夫山泉天然水 19L  ¥22"));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Binds every row of the list, as scrolling through it would, and reads the given text views. */
    @SuppressWarnings("unchecked")
    private static List<String> rows(RecyclerView list, int... ids) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Makes a fresh holder for each position instead of reading the list's children, so
            // rows the list has not laid out are read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                View view = holder.itemView.findViewById(id);
                row.append(row.length() > 0 ? "  " : "").append(((TextView) view).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }
}
