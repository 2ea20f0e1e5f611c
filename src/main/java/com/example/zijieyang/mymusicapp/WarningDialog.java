/*
 * Builds a title-less dialog from the warning_dialog layout with one message and two buttons.
 * Builder collects the message and each button's text and listener; create makes the dialog, fills
 * in the message and wires both buttons through setButton. Both buttons are always set up, so if
 * setNegativeButton is never called, the negative button shows empty text and only closes the
 * dialog.
 */
package com.example.zijieyang.mymusicapp;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 提示对话框：一段提示文字，一个确定按钮和一个取消按钮。
 * 按下任一按钮后先调用它的监听（如果有），再自己关闭。
 */
public class WarningDialog extends Dialog {

    /**
     * Private, so only Builder makes instances; the title feature must be requested before
     * setContentView, as Android requires.
     */
    private WarningDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.warning_dialog);
    }

    public static class Builder {
        private Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public WarningDialog create() {
            // The dialog is returned unshown, so the caller must call show().
            WarningDialog dialog = new WarningDialog(context);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
            // A button whose setter was never called gets null text and a null listener.
            setButton(dialog, R.id.positive_btn, positiveText, positiveListener);
            setButton(dialog, R.id.negative_btn, negativeText, negativeListener);
            return dialog;
        }

        //按钮按下：先调用监听，再关闭对话框
        private void setButton(final WarningDialog dialog, int id, String text, final View.OnClickListener listener) {
            // Any text set on this button in the layout is replaced, even with null.
            Button button = (Button) dialog.findViewById(id);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes the button close the dialog only.
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    // Dismissal comes after the listener, so the listener still sees the dialog on
                    // screen.
                    dialog.dismiss();
                }
            });
        }
    }
}
