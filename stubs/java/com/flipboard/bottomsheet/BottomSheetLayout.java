/*
 * Unlike the library, which slides the sheet in and out with an animation and lets it be dragged,
 * this adds and removes the sheet and dim layer at once and offers no dragging, so isSheetShowing
 * changes within the same call.
 */
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the Flipboard bottomsheet library (not served by the registry): a FrameLayout
 * around the screen's content that shows a sheet view along its bottom over a dimmed layer; a tap
 * on the dimmed part above the sheet dismisses it.
 */
public class BottomSheetLayout extends FrameLayout {
    private View dimView;
    private View sheetView;

    public BottomSheetLayout(Context context) {
        this(context, null);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dimView = new View(context);
        dimView.setBackgroundColor(0x80000000);
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        // 遮罩吃掉所有触摸，只有落在表单以外的点击才关闭
        dimView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP && sheetView != null
                        && event.getY() < sheetView.getTop()) {
                    v.performClick();
                }
                return true;
            }
        });
    }

    public void showWithSheetView(View sheet) {
        if (sheetView != null) {
            dismissSheet();
        }
        if (sheet.getParent() instanceof ViewGroup) {
            ((ViewGroup) sheet.getParent()).removeView(sheet);
        }
        ViewGroup.LayoutParams old = sheet.getLayoutParams();
        int height = old != null && old.height != ViewGroup.LayoutParams.MATCH_PARENT
                ? old.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM);
        addView(dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(sheet, params);
        sheetView = sheet;
    }

    public void dismissSheet() {
        if (sheetView == null) {
            return;
        }
        removeView(sheetView);
        removeView(dimView);
        sheetView = null;
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }
}
