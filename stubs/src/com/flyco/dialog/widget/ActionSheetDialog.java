// Stands in for FlycoDialog's ActionSheetDialog: a list of actions and a cancel button at the bottom.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.LayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;

/**
 * Stacks a title, a plain ListView of the items and a cancel button at the bottom of the window;
 * item taps go to the set listener.
 */
public class ActionSheetDialog extends Dialog {

    private final TextView title;
    private final ListView list;
    private final Button cancel;
    private OnOperItemClickL listener;

    /** animateView is not used: the sheet shows without an entry animation. */
    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onOperItemClick(parent, view, position, id);
            }
        });
        cancel = new Button(context);
        cancel.setOnClickListener(v -> cancel());
        root.addView(title);
        root.addView(list);
        root.addView(cancel);
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public ActionSheetDialog title(String text) {
        title.setText(text);
        return this;
    }

    public ActionSheetDialog titleTextSize_SP(float size) {
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public ActionSheetDialog layoutAnimation(LayoutAnimationController animation) {
        list.setLayoutAnimation(animation);
        return this;
    }

    /**
     * The cancel button has no label until this is called, unlike FlycoDialog's, which has a
     * default one.
     */
    public ActionSheetDialog cancelText(String text) {
        cancel.setText(text);
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL listener) {
        this.listener = listener;
    }
}
