/*
 * Holds one upgrade configuration, built through the nested Builder, and shows an upgrade prompt
 * suited to the kind of context it is given. Builder.build checks the collected values, creates an
 * Upgrade, stores it as the shared instance, copies the fields in and returns it. The companion's
 * instance getter throws until build has run once, and each later build replaces the shared
 * object. show2 uses a dialog fragment for a FragmentActivity, a plain dialog for any other
 * Activity, and a separate activity in a new task for every other context.
 */
package com.orange.note.upgrade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.orange.note.upgrade.ui.UpgradeDialog
import com.orange.note.upgrade.ui.UpgradeDialogActivity
import com.orange.note.upgrade.ui.UpgradeDialogFragment
import com.orange.note.upgrade.util.DownloadUrlUtils

class Upgrade private constructor() {
    /**
     * 下载地址
     */
    var downloadUrl: String? = null
        private set

    /**
     * apk保存的目录
     */
    var apkDir: String? = null
        private set

    /**
     * md5
     */
    var apkMd5: String? = null
        private set

    /**
     * 弹窗标题
     */
    var title: String? = null
        private set

    /**
     * 弹窗提示信息
     */
    var message: String? = null
        private set

    /**
     * 是否自动安装
     */
    var autoInstall: Boolean? = null
        private set

    /**
     * 是否跳转市场
     */
    var goAppMarket: Boolean? = null
        private set

    /**
     * 是否强制
     */
    var force: Boolean? = null
        private set

    /**
     * 包名
     */
    var packageName: String? = null
        private set
    /**
     * On a FragmentActivity each call toggles the dialog: if a fragment with the class-name tag is
     * already added, it is removed instead of a second one being added.
     */
    fun show2(context: Context) {
        if (context is FragmentActivity) {
            var fragment =
                context.supportFragmentManager.findFragmentByTag(UpgradeDialogFragment::class.java.simpleName)
            if (fragment != null && fragment.isAdded) {
                context.supportFragmentManager.beginTransaction().remove(fragment).commit()
            } else {
                fragment = UpgradeDialogFragment.newInstance()
                context.supportFragmentManager.beginTransaction()
                    .add(fragment, fragment.javaClass.simpleName)
                    .commit()
            }
        } else if (context is Activity) {
            UpgradeDialog(context).show()
        } else {
            val intent = Intent(context,
                UpgradeDialogActivity::class.java)
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an Activity, such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }


    class Builder {
        /**
         * 下载地址
         */
        private var url: String? = null

        /**
         * apk保存的目录
         */
        private var apkDir: String? = null

        /**
         * 标题
         */
        private var title: String? = null

        /**
         * 提示信息
         */
        private var message: String? = null

        /**
         * 是否强制
         */
        private var mForce = false

        /**
         * 是否自动安装
         */
        private var installAuto = false

        /**
         * 是否跳转市场
         */
        private var market: Boolean? = null

        /**
         * 包名
         */
        private var packageName: String? = null

        private var md5: String? = null

        /**
         * Throws a RuntimeException on the first rule broken: empty url, url without an http or
         * https scheme, empty apkDir, empty md5, or market set to true with an empty packageName.
         * Title and message are optional.
         */
        private fun validate() {
            if (TextUtils.isEmpty(url)) {
                throw RuntimeException("download url cannot be null")
            }
            // The isEmpty check above has already ruled out null here, so url!! cannot throw.
            if (!DownloadUrlUtils.isHttpUrl(url!!)) {
                throw RuntimeException("download url not start with http/https")
            }
            if (TextUtils.isEmpty(apkDir)) {
                throw RuntimeException("apkDir cannot be null")
            }
            if(TextUtils.isEmpty(md5)){
                throw RuntimeException("apk md5 cannot be null")
            }

            // market is nullable, so only an explicit true needs a package name; both null and
            // false skip this check.
            if (market == true &&
                TextUtils.isEmpty(packageName)
            ) {
                throw RuntimeException("if goAppMarket is true, packageName cannot be null")
            }
        }

        fun build(): Upgrade {
            validate()
            val upgrade: Upgrade = Upgrade()
            // Once this assignment runs, Upgrade.instance returns this object, and any object from
            // an earlier build is no longer reachable through it.
            ins = upgrade
            upgrade.downloadUrl = (url)
            upgrade.apkDir = apkDir
            upgrade.apkMd5 = md5
            upgrade.title = title
            upgrade.message = message
            // autoInstall and force get the builder's false defaults and are never null.
            // goAppMarket stays null unless setGoAppMarket was called.
            upgrade.autoInstall = installAuto
            upgrade.force = (mForce)
            upgrade.goAppMarket = market
            upgrade.packageName = packageName
            return upgrade
        }

        /***
         * 设置是否自动安装
         */
        fun setAutoInstall(autoInstall: Boolean): Builder {
            installAuto = autoInstall
            return this
        }

        /***
         * 设置是否强制升级
         * @param force
         */
        fun setForce(force: Boolean): Builder {
            mForce = force
            return this
        }

        /**
         * 设置是否跳转至应用市场
         */
        fun setGoAppMarket(goAppMarket: Boolean): Builder {
            this.market = goAppMarket
            return this
        }


        fun setApkDir(apkDir: String?): Builder {
            this.apkDir = apkDir
            return this
        }

        fun setApkMd5(apkMd5: String?): Builder{
            this.md5 = apkMd5
            return this
        }

        fun setMessage(message: String?): Builder {
            this.message = message
            return this
        }

        fun setPackageName(packageName: String?): Builder {
            this.packageName = packageName
            return this
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setDownloadUrl(url: String?): Builder {
            this.url = url
            return this
        }
    }

    companion object {
        private var ins: Upgrade? = null
        val instance: Upgrade
            get() {
                // Fails fast with a message if no Builder has called build yet.
                ins ?: throw RuntimeException("instance is not called Builder() to build before")
                return ins!!
            }
    }
}
