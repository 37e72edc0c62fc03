/*
 * Application entry that brings up the SDK's subsystems and every integrated pay, ad and extension
 * platform. attachBaseContext installs MultiDex, loads the ad class map and reflectively calls
 * each ad class's static attachBaseContext(Application, Context). onCreate then runs init only in
 * the main process, or when the process name cannot be found. Guarded by a static flag, init sets
 * up version info, crash capture, the APK, preference and rule handlers, optional GPS, a native
 * library and a promotion SDK. Last, it calls each platform class's static initSDK(Context), and
 * platforms whose classes are absent are skipped silently.
 */
package cymezo.dorletor.agent.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import cymezo.dorletor.ad.factory.AdClassMapControler;
import cymezo.dorletor.agent.CymeZo;
import cymezo.dorletor.agent.other.BaiDuPropaganda;
import cymezo.dorletor.agent.taskhandler.OnlineTaskHandler;
import cymezo.dorletor.agent.taskhandler.rules.RuleHandler;
import cymezo.dorletor.agent.util.CrashStack;
import cymezo.dorletor.agent.util.GPSLocation;
import cymezo.dorletor.apk.ApkHandler;
import cymezo.dorletor.extension.ExtensionClassMapHandler;
import cymezo.dorletor.general.API;
import cymezo.dorletor.general.ShareManager;
import cymezo.dorletor.pay.factory.PayClassMapControler;

/**
 * <p/>
 * 业务流程 1.首先进入GameApplication
 * 2.getProcessName(Context context, int pid) 方法获取当前进程名
 * 3.对比 getPackageName() 是否相等
 * 4.调用init方法进行初始化
 */
public class GameApplication extends TransferApplication {
    /**
     * Static, so init's work runs at most once per process even if init is called again.
     */
    private static Boolean isInit = false;
    private GPSLocation gps;

    //获取进程名的方法
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        // Returns null when the list is null or no entry has the pid; onCreate treats null as the
        // main process.
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningProcesses) {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }
        }
        return null;
    }

    private void initSDK(String classPath) {
        initSDK(classPath, "initSDK", null);
    }

    //根据类名反射调用其静态初始化方法
    private void initSDK(String classPath, String method, Context context) {
        // Two method shapes are supported: attachBaseContext is looked up as static (Application,
        // Context) and called with this and the given context, while any other name is looked up
        // as static (Context) and called with this. For example, initSDK("com.example.PaySdk")
        // calls PaySdk.initSDK(this).
        if (classPath != null) {
            Class<?> clazz = null;
            try {
                if (OnlineTaskHandler.isCanDebug()) {
                    Log.i("CymeZo", "Application initSDK:" + classPath);
                }
                clazz = Class.forName(classPath);
                if ("attachBaseContext".equals(method)) {
                    Method initMethod = clazz.getMethod(method, Application.class, Context.class);
                    initMethod.invoke(null, this, context);
                } else {
                    Method initMethod = clazz.getMethod(method, Context.class);
                    initMethod.invoke(null, this);
                }
                Log.i("CymeZo", "Application " + method + " ok:" + classPath);
            } catch (ClassNotFoundException e) {
                // 未集成的平台直接跳过
            } catch (IllegalAccessException e) {
                // Other reflection failures are printed and swallowed, so one broken platform
                // never stops the loop over the rest.
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    //从application进行初始化的操作
    private void initSDKFormApplication() {
        Log.i("CymeZo", "initSDKFormApplication");

        // The pay map must be initialised before its platform names are read; the ad map was
        // already initialised in attachBaseContext.
        PayClassMapControler.init(this);

        //获取计费平台
        String[] payPlatformNameAry = PayClassMapControler.getSDKPlatformNames();

        for (String platformName : payPlatformNameAry) {
            String classPath = PayClassMapControler.getPayFullClassName(platformName);
            if (OnlineTaskHandler.isCanDebug()) {
                Log.i("CymeZo", "Application class:" + classPath);
            }
            //根据文件名调用init的操作
            initSDK(classPath);
        }

        //广告平台
        String[] adPlatformNameAry = AdClassMapControler.getSDKPlatformNames();

        for (String platformName : adPlatformNameAry) {
            String classPath = AdClassMapControler.getAdFullClassName(platformName);
            if (OnlineTaskHandler.isCanDebug()) {
                Log.i("CymeZo", "Application class:" + classPath);
            }
            initSDK(classPath);
        }

        String[] extensionClassPathAry = ExtensionClassMapHandler.getExtendsFullClassNames();

        for (String classPath : extensionClassPathAry) {
            if (OnlineTaskHandler.isCanDebug()) {
                Log.i("CymeZo", "Application class:" + classPath);
            }
            initSDK(classPath);
        }
    }


    /*
     * (non-Javadoc)
     * 执行顺序：
     * attachBaseContext ---> onCreate
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run before any class from a secondary dex is touched, so it
        // comes before the ad map lookups.
        MultiDex.install(base);

        AdClassMapControler.init(this);
        //广告平台
        String[] adPlatformNameAry = AdClassMapControler.getSDKPlatformNames();

        for (String platformName : adPlatformNameAry) {
            String classPath = AdClassMapControler.getAdFullClassName(platformName);
            if (OnlineTaskHandler.isCanDebug()) {
                Log.i("CymeZo", "Application class:" + classPath);
            }
            // Ad platforms get their attachBaseContext hook here, before onCreate, and get initSDK
            // later from initSDKFormApplication.
            initSDK(classPath, "attachBaseContext", base);
        }
    }

    //执行初始化
    protected void init() {
        if (!isInit) {
            // Set before any step runs, so a re-entrant or later call does nothing.
            isInit = true;
            API.sdkVersion = CymeZo.getVersion();
            CrashStack.getInstance().init(this);
            ApkHandler.init(this);  // Apk管理器初始化
            ShareManager.init(this);    //ShareManager初始化
            RuleHandler.init(this);

            try {
                // GPS starts only while the is_DisableGPS rule is false; any exception from the
                // rule lookup or the GPS start is logged and start-up continues.
                if (!RuleHandler.getRule("is_DisableGPS")) {    //本地GPS未被禁用
                    gps = new GPSLocation();
                    gps.start(this);
                }
            } catch (Exception e) {
                Log.i("CymeZo", "GPS已禁用");
            }

            try {
                // A library that cannot be loaded surfaces as an Error, hence the inner Throwable
                // catch; either way the failure is only logged.
                try {
                    System.loadLibrary("megjb");
                } catch (Throwable e) {
                    Log.i("CymeZo", "Throwable 无法加载megjb");
                }
            } catch (Exception e) {
                Log.i("CymeZo", "Exception 无法加载megjb");
            }

            BaiDuPropaganda.getInstance().initApplication(this);    //初始化百度推广SDK

            // Platform initSDK calls come last, once ShareManager, RuleHandler and the other
            // handlers are ready.
            initSDKFormApplication();
        }
    }


    /*
     * (non-Javadoc)
     * cymeZo's GameApplication sets up services
     * applications may run some processes, so services need to make sure it only gets set up once
     * 过滤了service，再初始化
     *
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Other processes of the app create this Application too; comparing the process name with
        // the package name keeps init to the main one.
        String processName = getProcessName(GameApplication.this, Process.myPid());
        Log.i("CymeZo", "GameAppliction onCreate from " + processName);
        // A process name that cannot be found is taken as the main process.
        if (processName == null || processName.equals(getPackageName())) {
            init();
        }
    }
}
