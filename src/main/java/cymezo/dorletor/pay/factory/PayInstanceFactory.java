package cymezo.dorletor.pay.factory;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;

import cymezo.dorletor.pay.OnPayListener;
import cymezo.dorletor.pay.Pay;

/**
 * 支付SDK工厂
 */
public class PayInstanceFactory {
	private PayInstanceFactory(){}

	/**
	 * 生成支付实例工厂
	 * @param context The Activity
	 * @param platform The platform name
	 * @param listener The pay listener
	 * @return Pay A instance of Pay
	 */
	public static Pay newPayInstance(Context context, String platform, OnPayListener listener) {
		Pay pay = null;
		try {
			// Returns null for a platform with no config entry, for a missing class, or when
			// construction fails, so callers must handle null.
			String cname = PayClassMapControler.getPayFullClassName(platform);
			if(cname == null) {
				return null;
			}
			// Only the first public constructor is tried, called with (context, listener), so each
			// pay class needs one that accepts those two arguments.
			pay = (Pay)Class.forName(cname).getConstructors()[0].newInstance(context, listener);
		} catch (ClassNotFoundException e) {
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return pay;
	}
}
