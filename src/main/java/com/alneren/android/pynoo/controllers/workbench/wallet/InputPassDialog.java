/*
 * Collects a cash password in a dialog and, when Enter is pressed, hands it to a listener along
 * with the account and position given at construction. onCreate sizes the window to 80 percent of
 * the display width and opens the soft keyboard. The dialog never dismisses itself, so closing it
 * is left to the listener, which receives the dialog.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.models.Accounts;
import com.alneren.android.pynoo.utils.SystemUtil;

public class InputPassDialog extends Dialog {
    private LeaveMyDialogListener listener;
    private EditText passwordInput;
    private Context context;
    private Accounts accounts;
    /**
     * Index supplied by the caller and returned unchanged in the callback.
     */
    private int position = 0;

    public InputPassDialog(Context context, Accounts accounts, int position, LeaveMyDialogListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.accounts = accounts;
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custome_dialog_input_pass);

        passwordInput = (EditText) findViewById(R.id.etPassForPassDialog);
        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 如果是回车键
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Empty input shows a toast and keeps the dialog open; either way Enter-down
                    // is consumed, while Enter-up and other keys fall through to default handling.
                    if (passwordInput.getText().length() > 0) {
                        SystemUtil.hideKeyboardNumber(context, passwordInput);
                        listener.callback(InputPassDialog.this, accounts, position, passwordInput.getText().toString());
                    } else {
                        SystemUtil.showToast(context, R.string.toast_input_cash_password);
                    }
                    return true;
                }
                return false;
            }
        });

        // The context must be an Activity, otherwise this cast throws.
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        // 得到当前对话框的界面设置对象
        Window dialogWindow = getWindow();
        // 获得窗口参数
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置对话框的宽度为80%
        lp.width = (int) (display.getWidth() * 0.8);
        // For example, a 1080 px wide display gives an 864 px wide dialog.
        dialogWindow.setAttributes(lp);

        // Both the window flag and the explicit showSoftInput call are made so the keyboard opens
        // together with the dialog.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager m = (InputMethodManager) passwordInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        m.showSoftInput(passwordInput, 0);
    }

    public interface LeaveMyDialogListener {
        public void callback(Dialog dialog, Accounts accounts, int position, String pass);
    }
}
