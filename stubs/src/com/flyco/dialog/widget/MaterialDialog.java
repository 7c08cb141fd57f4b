// Stands in for FlycoDialog's MaterialDialog: a title, a message and one or two buttons.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;

/** Buttons run their listeners in order (left, right); a button without one dismisses. */
public class MaterialDialog extends Dialog {

    private final TextView title;
    private final TextView content;
    /**
     * There are only two buttons, so btnNum(3) shows two. FlycoDialog's MaterialDialog also has a
     * middle button, which a third text and a third listener go to.
     */
    private final Button[] buttons = new Button[2];
    private OnBtnClickL[] listeners = {};

    public MaterialDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTextSize(18);
        content = new TextView(context);
        content.setPadding(0, pad, 0, pad);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.END);
        for (int i = 0; i < buttons.length; i++) {
            int index = i;
            buttons[i] = new Button(context);
            buttons[i].setOnClickListener(v -> {
                if (index < listeners.length) {
                    listeners[index].onBtnClick();
                } else {
                    dismiss();
                }
            });
            row.addView(buttons[i]);
        }
        root.addView(title);
        root.addView(content);
        root.addView(row);
        setContentView(root);
    }

    public MaterialDialog btnNum(int num) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setVisibility(i < num ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public MaterialDialog title(String text) {
        title.setText(text);
        return this;
    }

    public MaterialDialog content(String text) {
        content.setText(text);
        return this;
    }

    public MaterialDialog btnText(String... texts) {
        for (int i = 0; i < texts.length && i < buttons.length; i++) {
            buttons[i].setText(texts[i]);
        }
        return this;
    }

    public MaterialDialog btnTextColor(int... colors) {
        for (int i = 0; i < colors.length && i < buttons.length; i++) {
            buttons[i].setTextColor(colors[i]);
        }
        return this;
    }

    public MaterialDialog isTitleShow(boolean show) {
        title.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public void setOnBtnClickL(OnBtnClickL... listeners) {
        this.listeners = listeners;
    }
}
