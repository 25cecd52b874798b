/*
 * Downloads the KES package and installs it, reporting each step as a flow of Int codes.
 * download() hands a KesDownloadListener to KesUpdateHelper. Once a URL arrives, the listener
 * records mFilePath, starts an HttpDownloader and forwards progress and B2BResult values until a
 * callback closes the channel. install() reads that same mFilePath, so it must follow a successful
 * download. It installs only when the archive is newer than the installed package. A stored ETag
 * carries over between runs through MatePreference, so an unchanged package can be skipped.
 */
package com.samsung.android.mateagent.b2b

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.webkit.URLUtil
import com.samsung.android.appinstall.AppInstaller
import com.samsung.android.appinstall.PackageInstalledListener
import com.samsung.android.mateagent.common.downloader.DownloadListener
import com.samsung.android.mateagent.common.downloader.DownloadPath
import com.samsung.android.mateagent.common.downloader.DownloadRequest
import com.samsung.android.mateagent.common.downloader.HttpDownloader
import com.samsung.android.mateagent.kes.KesUpdateHelper
import com.samsung.android.mateagent.util.preference.MatePreference
import com.samsung.android.matecommon.library.util.Logger
import com.samsung.android.matecommon.library.util.PackageUtil
import java.io.File
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

class B2BAppManager(context: Context, logUtil: Logger) {

  private val mContext: Context = context
  private val mLogUtil: Logger = logUtil

  /**
   * Assigned only in onHrefChanged; reading it in install() before any URL has arrived throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var mFilePath: String

  fun isKcInstalled(): Boolean {
    val pm = mContext.packageManager
    // Presence is judged by getPackageInfo not throwing, so NameNotFoundException becomes false.
    val ret: Boolean = runCatching { pm.getPackageInfo("com.sec.knox.kccagent", 0) }.isSuccess
    Logger.info(TAG, "isKCInstalled() is $ret")
    return ret
  }

  private fun buildEtagHeaders(): Map<String, String>? {
    val pref = MatePreference.getInstance()
    return runCatching {
      // A missing or empty stored ETag yields null, so the request carries no If-None-Match
      // header; the return inside let exits the whole function.
      pref.getString("key_b2b_etag_value")?.let {
        if(it.isEmpty()) {
          return null
        }

        hashMapOf("If-None-Match" to it)
      }
    }.getOrNull()
  }

  // Compares the dot-separated version numbers with the installed KES version
  fun isNewerVersion(latest: String?): Boolean {
    // An unknown target version counts as newer, so callers go ahead with the install.
    if (latest.isNullOrEmpty()) {
      return true
    }

    val current = PackageUtil.getVersionName(mContext, "com.sec.enterprise.knox.cloudmdm.smdms")
    Logger.info(TAG, "latest = $latest, current = $current")

    val latestArr = latest.trim().split(".")
    val currentArr = current.trim().split(".")

    // Segments are compared left to right on their leading digits, and a non-numeric segment
    // counts as 0: latest 3.10.1 against current 3.9 gives 10 > 9, so true.
    val minSize = if ( latestArr.size < currentArr.size) latestArr.size else currentArr.size
    for (index in 0 until minSize) {
      val latestNum = latestArr[index].takeWhile { it.isDigit() }.toIntOrNull() ?: 0
      val currentNum = currentArr[index].takeWhile { it.isDigit() }.toIntOrNull() ?: 0

      if (latestNum > currentNum) return true
      if (latestNum < currentNum) return false
    }

    // When all shared segments tie, the longer string wins: 3.9.1 against 3.9 is true, while equal
    // strings give false.
    return latestArr.size > currentArr.size
  }

  private fun getPackageVersion(filePath: String?): String? {
    if (filePath.isNullOrEmpty()) {
      return null
    }
    // An archive that cannot be parsed gives a null PackageInfo, hence a null version, which
    // isNewerVersion treats as newer.
    val packageInfo: PackageInfo? =
      mContext.packageManager?.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES)

    return packageInfo?.versionName
  }

  private fun getDownloadPath(fileUrl: String): String {
    // The file name is guessed from the URL, and the file sits in the internal files directory
    // that the DownloadRequest also targets.
    val fileName = URLUtil.guessFileName(fileUrl, null, null)
    val dir = DownloadRequest.resolveDirectory(DownloadPath.INTERNAL_FILE)
    return "$dir${File.separator}${fileName}"
  }

  /**
   * These keys are the response headers the downloader is asked to return; onDownloaded reads only
   * ETag.
   */
  private fun getResponseHeaders(): ArrayList<String> {
    val headers: ArrayList<String> = ArrayList()

    headers.add("ETag")
    headers.add("Content-Length")
    headers.add("x-amz-meta-apk-version")
    headers.add("x-ms-meta-apkversion")

    return headers
  }

  private fun isKesPackage(filePath: String): Boolean {
    val packageInfo: PackageInfo? =
      mContext.packageManager?.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES)
    // equals on a nullable receiver means an unreadable archive gives false, which the download
    // reports as a validation failure.
    return packageInfo?.packageName.equals("com.sec.enterprise.knox.cloudmdm.smdms")
  }

  fun download(): Flow<Int> = channelFlow {
    Logger.info(TAG, "download() is started")

    val updateHelper : KesUpdateHelper = KesUpdateHelper.getInstance(mContext)
    // The listener on the shared helper instance is replaced, and the flow stays open in
    // awaitClose until one of the callbacks closes the channel.
    updateHelper.listener = KesDownloadListener(this@channelFlow)
    updateHelper.requestKesUpdateUrl()

    awaitClose {
      Logger.info(TAG, "download() is done")
    }
  }

  fun install(): Flow<Int> = channelFlow {
    Logger.info(TAG, "install() is started")

    val installer = AppInstaller(mContext)
    installer.setListener(object : PackageInstalledListener {
      override fun packageInstalled(packageName: String?, retCode: Int) {
        Logger.info(TAG, "packageName = $packageName, retCode = $retCode")
        // Codes 1 and -25 are both reported as success and any other code as failure; each branch
        // closes the channel so the collector completes.
        if (retCode == 1 || retCode == -25) {
          trySend(B2BResult.B2B_RESULT_INSTALL_SUCCEED.value)
          close()
        } else {
          Logger.error(TAG, "installPackage() is failed($retCode)")
          trySend(B2BResult.B2B_RESULT_INSTALL_FAILED.value)
          close()
        }
      }
    })

    val newVerExists = isNewerVersion(getPackageVersion(mFilePath))
    // When the archive is not newer than the installed package, nothing is installed and success
    // is reported straight away.
    if (newVerExists) {
      installer.installFromPath(mFilePath)
    } else {
      trySend(B2BResult.B2B_RESULT_INSTALL_SUCCEED.value)
      close()
    }

    awaitClose {
      Logger.info(TAG, "install() is done")
    }
  }

  inner class KesDownloadListener(private val channel: ProducerScope<Int>): KesUpdateHelper.UpdateListener {
    override fun onHrefChanged(returnCode: Int, url: String) {
      Logger.info(TAG, "returnCode = $returnCode")

      // The path is kept so install() finds the same file, and any existing copy is deleted so an
      // old file is not mistaken for the new one.
      mFilePath = getDownloadPath(url)

      val file = File(mFilePath)
      if (file.exists()) {
        file.delete()
      }

      val req = DownloadRequest(url, DownloadRequest.resolveDirectory(DownloadPath.INTERNAL_FILE), null).apply {
        requestHeaders = buildEtagHeaders()
        responseHeaderKeys = getResponseHeaders()
      }

      val reqs = ArrayList<DownloadRequest>().apply {
        add(req)
      }

      val downloader = HttpDownloader()
      downloader.startDownload(reqs, ResponseCallback())
    }

    inner class ResponseCallback : DownloadListener {
      override fun onDownloaded(responses: Map<String, String>) {
        Logger.info(TAG, "onDownloaded : KES package is downloaded")

        // The ETag is saved only after the package check passes, so the next If-None-Match refers
        // to a validated package.
        if (isKesPackage(mFilePath)) {
          responses["ETag"]?.takeIf { it.isNotEmpty() }?.let { etagValue ->
            MatePreference.getInstance().putString("key_b2b_etag_value", etagValue)
          }
          channel.trySend(B2BResult.B2B_RESULT_DOWNLOAD_SUCCEED.value)
        } else {
          channel.trySend(B2BResult.B2B_RESULT_PKG_VALIDATION_FAILED.value)
        }
        channel.close()
      }

      override fun onProgress(progress: Int) {
        // Raw progress values travel on the same channel as the B2BResult codes.
        channel.trySend(progress)
      }

      override fun onError(code: Int) {
        Logger.error(TAG, "onError : KES package is not downloaded($code)")

        // 710: the resource on the server is not modified
        if (code == 710) {
          val currentKesVersion = MatePreference.getInstance()?.getString("key_b2b_kes_apk_version")
          // With the server reporting no change, the version stored in preferences is compared
          // with the installed one. If it is still newer, clearing the ETag forces a full download
          // next time and the flow ends with B2BResNotFoundException; otherwise not-modified is
          // reported.
          val newVerExists = isNewerVersion(currentKesVersion)

          if (newVerExists) {
            MatePreference.getInstance().putString("key_b2b_etag_value", "")
            channel.close(B2BResNotFoundException("Resource is not modified"))
          } else {
            channel.trySend(B2BResult.B2B_RESULT_RESOURCE_NOT_MODIFIED.value)
          }
        } else {
          channel.trySend(B2BResult.B2B_RESULT_DOWNLOAD_FAILED.value)
        }
        channel.close()
      }

      override fun onCancelled() {
        // A cancelled transfer is reported the same way as a failed download.
        Logger.error(TAG, "onCancelled : KES package is not downloaded")
        channel.trySend(B2BResult.B2B_RESULT_DOWNLOAD_FAILED.value)
        channel.close()
      }
    }
  }

  companion object {
    private const val TAG = "B2BKESAppManager"
  }
}
