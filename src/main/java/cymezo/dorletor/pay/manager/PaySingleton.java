/*
 * Pairs a platform name with the Pay that PayInstanceFactory builds for it during construction.
 * The name is kept even when construction yields null, so lookups by name can find this slot and
 * get a null Pay.
 */
package cymezo.dorletor.pay.manager;

import android.content.Context;
import android.util.Log;

import cymezo.dorletor.pay.OnPayListener;
import cymezo.dorletor.pay.Pay;
import cymezo.dorletor.pay.factory.PayInstanceFactory;

/**
 * 支付实例单例
 */
public class PaySingleton {
    private Pay _pay = null;
    private String _payName = null;

    public PaySingleton(Context context, String platform, OnPayListener listener) {
        _payName = platform;
        if (_pay == null) {
            _pay = PayInstanceFactory.newPayInstance(context, platform, listener);
            if(_pay != null) {
                Log.i("CymeZoEvent", "初始化_初始化支付SDK：" + platform);
            }
        }
    }

    public Pay getPay() {
        return _pay;
    }
    public String getPayName() {
        return _payName;
    }
}
