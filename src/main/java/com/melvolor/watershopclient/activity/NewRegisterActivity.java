/*
 * Hosts registration as two swipeable pages, PersonRegisterFragment at index 0 and
 * CompanyRegisterFragment at index 1, with two radio buttons acting as tabs. Selection is synced
 * both ways: tapping a button moves the pager and a page change sets the buttons, so the checked
 * button follows the visible page.
 */
package com.melvolor.watershopclient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.adapter.RegisterPagerAdapter;
import com.melvolor.watershopclient.fragment.CompanyRegisterFragment;
import com.melvolor.watershopclient.fragment.PersonRegisterFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 新注册界面的activity
 */
public class NewRegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private RadioButton rbPerson;
    private RadioButton rbCompany;
    private ViewPager mainPager;
    /**
     * List order fixes the page indices that onClick and onPageSelected rely on: 0 for person, 1
     * for company.
     */
    private List<Fragment> fragmentList;
    private LinearLayout llClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);

        initView();
    }

    private void initView() {
        rbPerson = (RadioButton) findViewById(R.id.rb_person);
        rbCompany = (RadioButton) findViewById(R.id.rb_company);
        mainPager = (ViewPager) findViewById(R.id.view_pager);
        llClose = (LinearLayout) findViewById(R.id.ll_menu_close);

        rbPerson.setOnClickListener(this);
        rbCompany.setOnClickListener(this);
        llClose.setOnClickListener(this);

        //设置默认状态
        rbPerson.setChecked(true);

        fragmentList = new ArrayList<>();
        fragmentList.add(new PersonRegisterFragment());
        fragmentList.add(new CompanyRegisterFragment());

        // The adapter gets this list, so the pager shows exactly these two fragments in this
        // order.
        RegisterPagerAdapter pagerAdapter = new RegisterPagerAdapter(getSupportFragmentManager(),fragmentList);
        mainPager.setAdapter(pagerAdapter);
        // ViewPager raises values below 1 to 1, so with only two pages the neighbouring page stays
        // created.
        mainPager.setOffscreenPageLimit(0);
        mainPager.setCurrentItem(0);
        mainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is treated as the company page, which holds because
                // there are only two pages.
                if(position == 0){
                    rbPerson.setChecked(true);
                    rbCompany.setChecked(false);
                }else{
                    rbPerson.setChecked(false);
                    rbCompany.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_menu_close:
                finish();
                break;
            // Both checked states are set explicitly so exactly one button shows checked.
            // setCurrentItem then fires onPageSelected, which applies the same states again.
            case R.id.rb_person:
                rbPerson.setChecked(true);
                rbCompany.setChecked(false);
                mainPager.setCurrentItem(0);
                break;
            // Mirrors the person case for index 1, keeping the buttons and the pager in step.
            case R.id.rb_company:
                rbPerson.setChecked(false);
                rbCompany.setChecked(true);
                mainPager.setCurrentItem(1);
                break;
        }
    }
}
