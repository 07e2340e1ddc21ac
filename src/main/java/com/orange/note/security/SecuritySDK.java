/*
 * Controls access to native encryption, decryption and signing through a one-time initialization.
 * init2 stores the Application, compares the APK signing certificates with one embedded value,
 * rejects an attached debugger, and then starts an RxJava background job. That job copies a raw
 * resource to security.jpg in internal storage and passes the file's path to the native library.
 * getInstance throws until the synchronous checks have passed, and the instance methods block on a
 * shared one-count latch until the background job has delivered its result. Debuggable builds skip
 * both the signature check and the debugger check.
 */
package com.orange.note.security;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SecuritySDK {
    private static final String TAG = "SecuritySDK";
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * object.
     */
    private static volatile SecuritySDK instance;
    /**
     * Set only at the end of a successful initInternal, and read without locking by getInstance
     * and by later init calls.
     */
    private static volatile boolean initialized;
    /**
     * Set at the start of initInternal and returned by getContext.
     */
    private static Application application;

    /**
     * Counted down once, in onNext of the image-copy job, whether or not a path was handed over.
     * decrypt, encrypt and sign all wait on it. A CountDownLatch cannot be reset, so after that
     * first release every later wait returns at once.
     */
    private static CountDownLatch initLatch = new CountDownLatch(1);

    public static SecuritySDK getInstance() {
        // This checks only that the synchronous checks passed. It does not wait for the image
        // copy; the instance methods handle that through the latch.
        if (!initialized) {
            throw new SdkNotInitializedException("SecuritySDK::Init::Invoke init(context) first!");
        }
        if (instance == null) {
            synchronized (SecuritySDK.class) {
                if (instance == null) {
                    instance = new SecuritySDK();
                }
            }
        }

        return instance;
    }

    public static void init2(Application application) {
        // The bundled cg_icon_dot resource is the source that is copied to security.jpg.
        initInternal(application, R.drawable.cg_icon_dot);
    }


    /**
     * Runs the signature check, then the debugger check, then starts the copy. A check that throws
     * leaves initialized false, so the next call runs the whole sequence again.
     */
    @SuppressLint("PackageManagerGetSignatures")
    private static void initInternal(Application application, int jpgResId) {
        // After a successful run, later calls return here, so the checks and the copy are not
        // repeated.
        if (initialized) {
            return;
        }
        try {
            // Stored before any check, so getContext returns the Application even if a check later
            // throws.
            SecuritySDK.setApplication(application);
            String packageName = application.getPackageName();
            Context context = application.getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;

            if (!checkSignature(application, signatures)) {
                throw new InvalidSignatureException("the signature of apk is invalid");
            }

            if (isDebuggerAttached(application)) {
                throw new DebuggerConnectedException("debugger is connected");
            }

            // This only starts the background copy. initialized becomes true right after, possibly
            // before the path reaches the native library; the latch covers that gap.
            loadSecurityImage(application, jpgResId);

            initialized = true;
        } catch (PackageManager.NameNotFoundException e) {
            // Only a failed package lookup is caught here, leaving initialized false. The two
            // check exceptions propagate to the caller of init2.
            e.printStackTrace();
        }
    }

    private static void setApplication(Application application) {
        SecuritySDK.application = application;
    }

    @Keep
    public static Context getContext() {
        // Returns null until init2 has run.
        return SecuritySDK.application;
    }

    // Copies the raw image resource to a file in the background and hands its path to the native library
    private static void loadSecurityImage(final Context context, int jpgId) {

        // Observable.just emits the resource id once. With subscribeOn(io) and no observeOn, both
        // the copy and the subscriber callbacks run on an IO thread, so init2 returns without
        // waiting.
        Observable.just(jpgId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, String>() {
                    @Override
                    public String call(Integer resId) {

                        String securityImagePath = null;

                        // Opened outside the inner try blocks so the finally block can close it on
                        // every exit path.
                        InputStream inputStream = context.getResources().openRawResource(resId);
                        OutputStream outputStream = null;
                        try {
                            File outputFile = null;
                            try {
                                outputFile = new File(context.getFilesDir() + "/security.jpg");
                                // A previous copy is removed, so the file is rewritten from the
                                // resource on each initialization.
                                if (outputFile.exists()) {
                                    outputFile.delete();
                                }
                                outputStream = new FileOutputStream(outputFile);
                            } catch (IOException e) {
                                // FileOutputStream reports an unopenable file as
                                // FileNotFoundException, which is an IOException. The map then
                                // emits null, and onNext treats null as no path.
                                e.printStackTrace();
                                return null;
                            }
                            // Copies in 2048-byte chunks until read returns -1. For example, a
                            // 5000-byte resource is written as 2048, 2048 and 904 bytes.
                            byte[] buffer = new byte[2048];
                            int read = 0;
                            try {
                                while ((read = inputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, read);
                                }

                                // The path is recorded only after the whole resource has been
                                // written.
                                securityImagePath = outputFile.getAbsolutePath();
                            } catch (IOException e) {
                                e.printStackTrace();
                                return null;
                            }


                        } finally {
                            // outputStream stays null if opening the file failed. Each close has
                            // its own catch, so a failure closing the output still lets the input
                            // be closed.
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }


                        return securityImagePath;
                    }
                })
                .subscribe(new Subscriber<String>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(String securityImagePath) {
                        // A null or empty path from a failed copy leaves the native default path
                        // unset. The latch is still released, so waiting callers go on.
                        if (!TextUtils.isEmpty(securityImagePath)) {
                            NativeSecuritySDK.setDefaultJpgFilePath(securityImagePath);
                        }
                        // Releases every thread blocked in decrypt, encrypt or sign.
                        initLatch.countDown();
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        unsubscribe();
                        throw new SdkNotInitializedException(throwable.getMessage());
                    }
                });

    }

    private void setJpgFilePath(String jpgFilePath) {
        NativeSecuritySDK.setDefaultJpgFilePath(jpgFilePath);
    }

    private String signEncryptWithJpg(String appPackageName, String jpgFilePath) {
        return NativeSecuritySDK.signEncryptWithJpgFilePath(appPackageName, jpgFilePath);
    }

    /**
     * Returns true as soon as any certificate in the array equals the embedded constant as
     * lowercase hex, and false if none does. Debuggable builds return true without comparing.
     */
    private static boolean checkSignature(Context context, Signature[] signs) {
        // 校验签名
        if (Util.isDebug(context)) {
            Log.d(TAG, "debug mode ignore app signature validation");
            return true;
        }

        for (Signature sign : signs) {
            // toCharsString gives the certificate bytes as hex text. Lowercasing makes the
            // comparison independent of letter case in that text.
            String lowCaseString = sign.toCharsString().toLowerCase();

            String signature = "3082037930820261a00302010202047f114220300d06092a864886f70d01010b0500306c310b300906035504061302636e3111300f060355040813087a68656a69616e673111300f0603550407130868616e677a686f753111300f060355040a13087368756368656e673111300f060355040b13087368756368656e673111300f060355040313086368656e6767756f3020170d3137303430373031343332305a180f32303732303130393031343332305a306c310b300906035504061302636e3111300f060355040813087a68656a69616e673111300f0603550407130868616e677a686f753111300f060355040a13087368756368656e673111300f060355040b13087368756368656e673111300f060355040313086368656e6767756f30820122300d06092a864886f70d01010105000382010f003082010a0282010100caea2879709533402a0a8938925b2491d91689bcfcd206b3ceaeef267870c98a97b2e72b22eee60f7eb0f47735ba9a63fa483574cc883a50575fec3972918f91ec1466fa0ffcfdd286ffc2bcebf0be35bc131428d7931e11bc6c1ae485a7a205b901d8804fa6f07307eae8a1396c36c164c16db160568e8d0e8758cfa97ae943e95e276e66c71ab7eaa8af28d8f5a8a6992255ffef96d987017f3dc5606111fa05e6226cea1974acdee6d5527b5bc4227ff82d9d82130cfa19cc8156e93b27f1f285ec0bdd0f7a62919ef96e722b6ec3510497b458644390ff91e0ea920f99a16bc08844aec9226037b33095a141f2e2bd1fd1d9faf0f4c8511668d3f5b4e7290203010001a321301f301d0603551d0e04160414becb34f1718be7541ba92b215cbc1ce2009629b0300d06092a864886f70d01010b05000382010100a2f10e3dd50bb2e5f18afddaa596476bdc3458579d72e96b707e01673c826c7847883ebb9eec5a1e1282ced7f63977db2062eefbcb07c75b097b0e972b623e94a328749c904e4fc96614a56147ce95e07141b561f4ee8e1d69aa11ac1e3b075cfedbc3c75d9aa524f1af8a9fd76101c96575665ed89963d16de1f82c7325e6ae862e485fe84c571a7faf9666d81161ea4c6b2672efbc2950f3569ae9f9e940816d820fb917e825243ae13a2298d1781c525277f5abf9ea9b9f83447a3e8e9c49936bf99144364bb6889fe1264cb4ed6a78cd559403e692fc0174512f2c4b15173a1abb20a6074b52c73f787cc37747afe8ca5033db8886f4c3f08eb14b8c23b1";

            if (lowCaseString.equals(signature)) {
                return true;
            }
        }
        // Also reached when signs is empty.
        return false;
    }

    /**
     * A debuggable build always reports no debugger here, so debugging it does not make init
     * throw.
     */
    private static boolean isDebuggerAttached(Context context) {
        if (Util.isDebug(context)) {
            return false;
        }
        return Debug.isDebuggerConnected();
    }

    /**
     * Catching InterruptedException clears the thread's interrupt flag. The flag is set again once
     * the latch opens, so code further up can still see the interrupt.
     */
    private static void awaitAfterInterrupt() {
        while (true) {
            try {
                initLatch.await();
                break;
            } catch (InterruptedException ignored) {
            }
        }
        Thread.currentThread().interrupt();
    }

    /**
     * After the wait, the whole array is passed to the native call with its length. A null array
     * throws NullPointerException at encryptedData.length.
     */
    public byte[] decrypt(byte[] encryptedData) {

        try {
            // Blocks until the image path has been handed over. An interrupt is logged, the
            // wait continues, and the interrupt status is restored afterwards.
            initLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            awaitAfterInterrupt();
        }
        return NativeSecuritySDK.decryptData(encryptedData, encryptedData.length);
    }

    /**
     * Same latch wait as decrypt, then passes the whole array and its length to the native
     * encryption call.
     */
    public byte[] encrypt(byte[] originData) {
        try {
            initLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            awaitAfterInterrupt();
        }
        return NativeSecuritySDK.encryptData(originData, originData.length);
    }

    /**
     * Same latch wait, then returns the native signing result for domain.
     */
    public String sign(String domain) {
        try {
            initLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            awaitAfterInterrupt();
        }
        return NativeSecuritySDK.signEncrypt(domain);
    }
}
