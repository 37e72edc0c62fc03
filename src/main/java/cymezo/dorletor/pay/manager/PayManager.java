/*
 * Holds one PaySingleton per platform name passed to init, in the order of that array. It looks
 * pay instances up by slot or by name, and forwards destroy, pause and resume to every built
 * instance. getPayChannelString picks the channel for a payment: first a forced name, then a
 * preference based on the phone's carrier, then the first slot with a live Pay. Most methods read
 * mSingleton or _context, so init must run first.
 */
package cymezo.dorletor.pay.manager;

import android.content.Context;
import android.util.Log;

import cymezo.dorletor.general.RUtils;
import cymezo.dorletor.pay.OnPayListener;
import cymezo.dorletor.pay.Pay;
import cymezo.dorletor.pay.PaySupport;
import cymezo.dorletor.vector.ActivityLifeCycle;

/**
 * 支付实例管理器
 */
public final class PayManager {

    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static PayManager mPayManager = null;

    /**
     * Zero or one makes the mobile carrier prefer AndGame over MM. Any other value prefers MM.
     */
    private int _mobilePriority = 0;
    private String _payString = null;
    private Pay mPay;
    /**
     * Slot i holds platforms[i] from the first init. The length is fixed by that first call.
     */
    private PaySingleton[] mSingleton;
    private Context _context;

    public static PayManager getInstance() {
        if (mPayManager == null) {
            mPayManager = new PayManager();
        }
        return mPayManager;
    }

    public void destroy() {
        if(mSingleton != null) {
            for(int i = 0 ; i < mSingleton.length ; i ++) {
                Pay pay = getPayAtIndex(i);
                if(pay != null) {
                    pay.destroy();
                }
            }
        }
    }

    /**
     * Returns null for an empty slot or for a slot whose Pay failed to build. mSingleton must
     * already exist.
     */
    public Pay getPayAtIndex(int index) {
        Pay pay = null;
        if(this.mSingleton.length >= index && this.mSingleton[index] != null) {
            pay = this.mSingleton[index].getPay();
        }
        return pay;
    }

    /**
     * The first slot whose name equals the argument wins. A slot that kept its name but got no Pay
     * still matches and yields null.
     */
    public Pay getPayAtName(String name) {
        Pay pay = null;
        if(mSingleton != null) {
            for(int i = 0 ; i < mSingleton.length ; i ++) {
                if(mSingleton[i] != null && mSingleton[i].getPayName().equals(name)) {
                    pay = mSingleton[i].getPay();
                    break;
                }
            }
        }
        return pay;
    }

    /**
     * Example: with no forced string, "default" in, carrier MOBILE, _mobilePriority 2 and MM
     * registered, the result is "MM". channel must not be null.
     */
    public String getPayChannelString(String channel) {
        // "ignore" keeps the caller's name even when a forced string is set. It still falls into
        // the carrier branch if no platform has that name.
        if(_payString != null && !channel.equals("ignore")) {
            channel = _payString;
        }
        Pay pay = getInstance().getPayAtName(channel);
        if(channel.equals("default") || pay == null) {
            // Uses the context saved by the last init.
            String payChannelString = RUtils.getPaySupport(_context);
            Log.i("CymeZo", "手机运营商：" + payChannelString);
            if (payChannelString.equals(PaySupport.MOBILE)) {
                if(_mobilePriority != 0 && _mobilePriority != 1) {
                    if (getInstance().getPayAtName("MM") != null) {
                        return "MM";
                    } else if (getInstance().getPayAtName("AndGame") != null) {
                        return "AndGame";
                    }
                } else {
                    if (getInstance().getPayAtName("AndGame") != null) {
                        return "AndGame";
                    } else if (getInstance().getPayAtName("MM") != null) {
                        return "MM";
                    }
                }
            } else if (payChannelString.equals(PaySupport.TELECOM)) {
                if (getInstance().getPayAtName("Telecom3") != null) {
                    return "Telecom3";
                } else if (getInstance().getPayAtName("Telecom") != null) {
                    return "Telecom";
                }
            } else if (payChannelString.equals(PaySupport.UNICOM)) {
                if (getInstance().getPayAtName("Unicom") != null) {
                    return "Unicom";
                }
            } else if (payChannelString.equals(PaySupport.NONE)) {
                if (getInstance().getPayAtName("Qihoo360") != null) {
                    return "Qihoo360";
                }
            }
            Log.i("CymeZo", "无可用的优先支付");
            // Reached when none of the carrier's preferred pays exist. The result is the first
            // slot with a live Pay, or "default" when there is none.
            channel = getInstance().getPriorityPayChannel();
        }
        return channel;
    }

    /**
     * Counts empty slots too, and throws if init has not run.
     */
    public int getPayCount() {
        return mSingleton.length;
    }

    public String getPriorityPayChannel() {
        String channel = "default";
        if(mSingleton != null) {
            for(int i = 0 ; i < mSingleton.length ; i ++) {
                if(mSingleton[i] != null && mSingleton[i].getPay() != null) {
                    channel = mSingleton[i].getPayName();
                    break;
                }
            }
        }
        return channel;
    }

    /**
     * Later calls reuse the first array, so they may pass at most as many platforms as the first
     * call. A new name at index i overwrites slot i. A name already in any slot is logged and
     * skipped, which leaves its own slot untouched.
     */
    public void init(Context context, String[] platforms, OnPayListener listener) {
        if(mSingleton == null) {
            mSingleton = new PaySingleton[platforms.length];
        }
        for(int i = 0 ; i < platforms.length ; i ++) {
            if(getPayAtName(platforms[i]) == null) {
                mSingleton[i] = new PaySingleton(context, platforms[i], listener);
            } else {
                Log.e("CymeZo", "重复初始化：已初始化" + platforms[i] + "支付");
            }
        }
        // Replaced on every call, so getPayChannelString reads the most recent context.
        _context = context;
    }

    public void pause() {
        if(mSingleton != null) {
            for(int i = 0 ; i < mSingleton.length ; i ++) {
                Pay pay = getPayAtIndex(i);
                // Only pays that also implement ActivityLifeCycle receive pause and resume.
                if(pay != null && pay instanceof ActivityLifeCycle) {
                    ((ActivityLifeCycle)pay).pause();
                }
            }
        }
    }

    public void resume() {
        if(mSingleton != null) {
            for(int i = 0 ; i < mSingleton.length ; i ++) {
                Pay pay = getPayAtIndex(i);
                if(pay != null && pay instanceof ActivityLifeCycle) {
                    ((ActivityLifeCycle)pay).resume();
                }
            }
        }
    }

    public void setMandatoryPayString(String payString) {
        _payString = payString;
    }

    public void setMobilePriority(int priority) {
        _mobilePriority = priority;
    }
}
