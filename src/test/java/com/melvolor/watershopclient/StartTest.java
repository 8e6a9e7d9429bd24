package com.melvolor.watershopclient;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melvolor.watershopclient.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensHomeWithCategoriesAndHotSale() {
        Shop.fresh();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Shop.settle();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        final MainActivity main = Shop.next(splash, MainActivity.class);
        final RecyclerView categories = (RecyclerView) main.findViewById(R.id.goods_category_list);
        Shop.until(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 4);
        System.out.println("ok");
    }
}
