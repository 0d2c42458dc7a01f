package com.renretia.apps.footballplus.helpers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A focusable popup centred over the window of the view it is shown from. It is as wide as the
 * given share of the screen width and closes on a touch outside it.
 */
public class MyPopup {

    private final Activity _activity;
    private final View _content;
    private PopupWindow _popupWindow;
    private int _width;

    public MyPopup(Activity activity, View content) {
        _activity = activity;
        _content = content;
        // Until show sets a share, the popup would take the whole screen width.
        _width = getScreenWidth();
    }

    public void show(View anchor, float widthShare) {
        try {
            _width = (int) (getScreenWidth() * widthShare);

            if (_popupWindow == null) {
                _popupWindow = new PopupWindow(_content, _width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // A background is needed for touches outside the popup to dismiss it.
                _popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                _popupWindow.setOutsideTouchable(true);
            } else {
                _popupWindow.setWidth(_width);
            }

            _popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    public void dismiss() {
        try {
            if (_popupWindow != null && _popupWindow.isShowing())
                _popupWindow.dismiss();
        } catch (Exception ex) {
            Globals.log(ex);
        }
    }

    public int getWidth() {
        return _width;
    }

    private int getScreenWidth() {
        return _activity.getResources().getDisplayMetrics().widthPixels;
    }
}
