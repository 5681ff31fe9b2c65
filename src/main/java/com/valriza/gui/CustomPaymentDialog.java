/*
 * Shows the payment dialog whose content comes from a skin layout, fills in the app name, item
 * name and price, and routes the two buttons either straight to paying or cancelling, or to a
 * second confirmation dialog. newInstance must be called before the dialog is shown: it stores the
 * plugin, payment manager and item parameters in static fields that createView, findView and the
 * click handlers read later. On each click the confirm and cancel handlers read a 0/1 flag from
 * shared preferences to decide whether to open TwoConfirmationPayDialog or
 * TwoConfirmationBackDialog, or to act at once and dismiss.
 */
package com.valriza.gui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.valriza.LogTag;
import com.valriza.framework.CocosPlugin;
import com.valriza.payment.PaymentManager;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

public class CustomPaymentDialog extends ICustomDialog {

    public TextView mAppName;
    public TextView mItemName;
    public TextView mTextExpenses;
    private Button mOk;
    private Button mCancel;
    /**
     * Stays 0, meaning act without a second dialog, until a preference value is read; a value that
     * fails to parse leaves the previous value in place.
     */
    private int needTwoConfirmationPay;
    private int needTwoConfirmationBack = 1;  // 默认需要二次验证
    /**
     * These static fields are shared by every instance and replaced by each newInstance call that
     * passes a non-null map; a null map keeps the values from the previous call.
     */
    public static String appName;
    public static String item_name;
    public static String item_price;
    public static String item_number;
    private static ICustomDialog instance = null;
    private static CocosPlugin _sdk = null;
    private static PaymentManager _paymentManager = null;
    private static final String LAYOUT_CLASS = "com.valriza.gui.CustomPaymentLayout";
    private static Map<String, String> params;

    public static ICustomDialog newInstance(CocosPlugin plugin,
            Map<String, String> p) {
        // Delegates with no payment manager, so neither the theme version nor the button-press
        // flags are recorded.
        return newInstance(plugin, p, null);
    }

    public static ICustomDialog newInstance(CocosPlugin plugin,
            Map<String, String> p, PaymentManager pm) {
        _sdk = plugin;
        _paymentManager = pm;
        // The newest dialog becomes the static instance handed to the second-confirmation dialogs.
        instance = new CustomPaymentDialog(plugin.context);
        
        if (p != null) {
            appName = (String) p.get("contentName");
            item_name = (String) p.get("itemName");
            item_price = (String) p.get("itemPrice");
            item_number = (String) p.get("itemNumber");
            params = p;
        }

        return instance;
    }

    private CustomPaymentDialog(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context) {
        // The skin layout is built from the static params set by newInstance; the theme version is
        // read only after createView, because PaymentLayoutEntry sets it while building the view.
        PaymentLayoutEntry plentry =
                new PaymentLayoutEntry(LAYOUT_CLASS, params);
        View view = plentry.createView(mContext);
        if (_paymentManager != null) {
            _paymentManager.setThemeVersion(plentry.getThemeVersion());
        }

        findView(view);
        return view;
    }

    private void findView(View view) {
        // The skin layout must give its views ids 0 to 4 (app name, item name, price, confirm,
        // cancel); an id that is not found gives null, and that view is left alone.
        mAppName = (TextView) view
                .findViewById(0);
        mItemName = (TextView) view
                .findViewById(1);
        mTextExpenses = (TextView) view
                .findViewById(2);
        mOk = (Button) view
                .findViewById(3);
        if (mOk != null) {
            mOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try{
                        // Read on every click, so a changed preference takes effect without
                        // rebuilding the dialog; any exception from reading or parsing is
                        // swallowed and the current flag is kept.
                        needTwoConfirmationPay = Integer.valueOf(_sdk.ccInc.getSharedPreferences("two_confirmation_config", "two_confirmation_pay"));
                    }catch (Exception e) {}
                    
                    LogTag.debug("needTwoConfirmationPay: " + needTwoConfirmationPay);
                    // Only 1 and 0 are handled; any other stored number makes the click do
                    // nothing.
                    if (needTwoConfirmationPay == 1) {
                        ICustomDialog alert =
                                TwoConfirmationPayDialog.newInstance(
                                        instance, _sdk, _paymentManager,
                                        params);
                        // The literal 00000000 is octal zero, a fully transparent colour, so only
                        // the second dialog's own content shows over its full-screen window.
                        ColorDrawable dw = new ColorDrawable(00000000);
                        alert.getWindow().setBackgroundDrawable(dw);
                        Window dialogWindow = alert.getWindow();
                        dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT);
                        alert.show();
                    } else if (needTwoConfirmationPay == 0){
                        if (_paymentManager != null) {
                            // Without a second confirmation, the press is recorded, the send is
                            // started and this dialog closes.
                            _paymentManager.setCustomButtonOkPressed(true);
                        }
                        if (_sdk != null) {
                            _sdk.executeSendSms();
                        }
                        dismiss();
                    }
                }
            });
        }
        mCancel = (Button) view
                .findViewById(4);
        if (mCancel != null) {
            mCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try{
                        // Same pattern as the confirm button, but this field starts at 1, so the
                        // back dialog is shown if no value has ever been read.
                        needTwoConfirmationBack = Integer.valueOf(_sdk.ccInc.getSharedPreferences("two_confirmation_config", "two_confirmation_back"));
                    }catch (Exception e) {}
                    
                    LogTag.debug("needTwoConfirmationBack: " + needTwoConfirmationBack);
                    if (needTwoConfirmationBack == 1) {
                        ICustomDialog alert =
                                TwoConfirmationBackDialog.newInstance(
                                        instance, _sdk, _paymentManager,
                                        params);
                        ColorDrawable dw = new ColorDrawable(00000000);
                        alert.getWindow().setBackgroundDrawable(dw);
                        Window dialogWindow = alert.getWindow();
                        dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT);
                        alert.show();
                    } else if (needTwoConfirmationBack == 0) {
                        if (_paymentManager != null) {
                            _paymentManager.setCustomButtonCancelPressed(true);
                        }
                        if (_sdk != null) {
                            _sdk.setPayCancel();
                        }
                        dismiss();
                    }
                }
            });
        }

        // 设定内容文本
        if (null != mAppName) {
            mAppName.setText(appName);
        }
        if (null != mItemName) {
            mItemName.setText(item_name);
        }
        if (null != mTextExpenses) {
            // item_price is taken as hundredths of a yuan: "650" becomes 6.5, which formats in the
            // China locale as a one-character currency sign followed by 6.50; substring(1) drops
            // that sign, giving "6.50 元".
            NumberFormat currency =
                    NumberFormat.getCurrencyInstance(Locale.CHINA);
            mTextExpenses.setText(currency
                    .format(Double.valueOf(item_price) / 100).substring(1)
                    + " 元");
        }
    }
}
