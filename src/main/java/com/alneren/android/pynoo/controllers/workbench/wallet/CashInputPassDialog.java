/*
 * Shows a dialog asking for the withdrawal password, with the amount displayed above the input as
 * "¥" followed by the money string. When Enter is pressed with a non-empty password, the keyboard
 * is hidden and the password is handed to the LeaveMyDialogListener together with this dialog. The
 * dialog does not close itself on that path, so the listener decides whether to dismiss it; only
 * the cancel icon dismisses it directly.
 */
package com.alneren.android.pynoo.controllers.workbench.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.utils.SystemUtil;

public class CashInputPassDialog extends Dialog {
    private Context context;
    public String money;
    private EditText passwordInput;
    private LeaveMyDialogListener callbackListener;

    public CashInputPassDialog(Context context, String money, LeaveMyDialogListener listener) {
        super(context);
        this.context = context;
        this.money = money;
        callbackListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custome_dialog_cash_input_pass);
        TextView moneyView = (TextView) findViewById(R.id.tvMoneyForCashInputDialog);
        moneyView.setText("¥" + money);

        ImageView cancel = (ImageView) findViewById(R.id.ivCancelForCashInputDialog);

        passwordInput = (EditText) findViewById(R.id.etPassForCashInputDialog);
        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled, so the matching key-up does not fire the
                // callback a second time; both branches return true to consume the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (passwordInput.getText().length() > 0) {
                        SystemUtil.hideKeyboardNumber(context, passwordInput);
                        callbackListener.callback(CashInputPassDialog.this,
                                passwordInput.getText().toString());
                    } else {
                        SystemUtil.showToast(context, R.string.toast_input_cash_password);
                    }
                    return true;
                }
                return false;
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashInputPassDialog.this.dismiss();
            }
        });

        // The context given to the constructor must be an Activity, since it is cast here to reach
        // its window manager.
        Display dis = ((Activity) context).getWindowManager().getDefaultDisplay();

        android.view.WindowManager.LayoutParams layoutParamsParams = this.getWindow().getAttributes();
        // The dialog is sized to 80 percent of the display width, so a 1080-pixel-wide screen
        // gives 864 pixels.
        layoutParamsParams.width = (int) (dis.getWidth() * 0.8);
        this.getWindow().setAttributes(layoutParamsParams);

        // 自动弹出软键盘
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Asks for the keyboard as the dialog opens, in addition to setting the window's
        // soft-input state to visible.
        InputMethodManager inputManager = (InputMethodManager) passwordInput.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(passwordInput, 0);
    }

    /**
     * Receives the entered password along with the dialog, so the caller can act on it and dismiss
     * the dialog itself.
     */
    public interface LeaveMyDialogListener {
        void callback(Dialog dialog, String password);
    }

}
