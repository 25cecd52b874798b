/*
 * Downloads, installs and then signals a companion service, reporting each step's status codes to
 * a caller-supplied Consumer. ProcessAsyncBlock collects the download flow from b2bClient, retries
 * it once on B2BResNotFoundException, and forwards failure codes or 1..100 progress. A successful
 * download starts the install flow. A successful install, or an unmodified resource, ends in
 * triggerKESService. That method broadcasts through AccessoryStateNotifier after a short delay and
 * then reports B2B_RESULT_PROCESS_DONE. The Consumer may be called from IO or Default dispatcher
 * threads.
 */
package com.samsung.android.mateagent.b2b

import android.content.Context
import android.os.Build
import com.samsung.android.mateagent.accessory.AccessoryStateNotifier
import com.samsung.android.matecommon.library.util.Logger
import java.util.function.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.launch

class B2BAccessoryManager(context: Context, logUtil: Logger) {

    private val mContext: Context = context
    private val mLogUtil: Logger = logUtil

    /**
     * Shared by every step below; download, install and version checks all go through this one
     * client.
     */
    val b2bClient = B2BAppManager(context, logUtil)

    val isKESUpdatingNeeded: Boolean
        get() {
            // Recomputed on every read, with no caching, and logged each time at error level.
            val isNeeded = b2bClient.isNewerVersion("2.2.1")
            Logger.e(TAG, "isKESUpdatingNeeded = $isNeeded")
            return isNeeded
        }

    /**
     * Waits until the async block finishes, so the caller resumes only after the broadcast and the
     * PROCESS_DONE callback. The 200 ms delay runs on Dispatchers.Default before anything is sent.
     */
    private suspend fun triggerKESService(uid: String, consumer: Consumer<Int>) = coroutineScope {
        val deferred = async(Dispatchers.Default) {
            delay(200)
            Logger.e(TAG, "triggerKESService(uid = $uid) is called")
            AccessoryStateNotifier.sendBroadcastToKes(mContext, uid)
            consumer.accept(B2BResult.B2B_RESULT_PROCESS_DONE.value)
        }
        deferred.join()
    }

    /**
     * Sends the same broadcast immediately, with no delay and no result callback.
     */
    fun sendKESBroadcast(uid: String) {
        Logger.e(TAG, "sendKESBroadcast(uid = $uid) is called")
        AccessoryStateNotifier.sendBroadcastToKes(mContext, uid)
    }

    fun isFold234Device(deviceType: Int): Boolean {
        // Any other deviceType returns false without reading Build.MODEL.
        if (deviceType == 67109030) {
            val deviceName = Build.MODEL
            val S_FOLD_MODELS = arrayOf("F916", "F926", "F936", "SCG05", "SC-55B", "SCG11", "SC-55C", "SCG16")
            // Substring match: a model string containing "F926" anywhere matches, and so does one
            // containing "SC-55B".
            val isModelMatched = S_FOLD_MODELS.find { eachModel ->
                deviceName.contains(eachModel)
            }
            val isFold234 = isModelMatched != null
            Logger.d(TAG, "isFold234Device = $isFold234")
            return isFold234
        } else {
            return false
        }
    }

    /**
     * Each invocation runs one full download, install and trigger sequence for the given uid. The
     * cc value is stored but not read here.
     */
    inner class ProcessAsyncBlock(private val uid: String, private val cc: String,
                                  private val consumer: Consumer<Int>) {
        suspend operator fun invoke(): Job {
            // coroutineScope does not return until the launched child completes, so the returned
            // Job is already finished when invoke resumes.
            return coroutineScope {
                Logger.e(TAG, "process() is started")

                launch {
                    Logger.e(TAG, "Step1) kesAppMgr.download() is started")
                    // retryWhen resubscribes only when attempt is 0 and the cause is
                    // B2BResNotFoundException. Any other error, or a second not-found, propagates
                    // out of invoke.
                    b2bClient.download()
                            .flowOn(Dispatchers.IO)
                            // Retry the download once when the resource was not found
                            .retryWhen { cause, attempt ->
                                Logger.e(TAG, "attempt = $attempt, cause = ${cause.localizedMessage}")
                                (attempt < 1 && cause is B2BResNotFoundException)
                            }
                            .collect { value ->
                                if (value == B2BResult.B2B_RESULT_GET_URL_FAILED.value
                                        || value == B2BResult.B2B_RESULT_DOWNLOAD_FAILED.value
                                        || value == B2BResult.B2B_RESULT_PKG_VALIDATION_FAILED.value) {
                                    Logger.e(TAG, "Step1) kesAppMgr.download($value) is failed")
                                    consumer.accept(value)
                                } else if (value in 1..100) {
                                    Logger.e(TAG, "Step1) kesAppMgr.downloading($value)")
                                    consumer.accept(value)
                                } else if (value == B2BResult.B2B_RESULT_DOWNLOAD_SUCCEED.value) {
                                    Logger.e(TAG, "Step1) kesAppMgr.download() is done")
                                    Logger.e(TAG, "Step2) kesAppMgr.install() is started")
                                    // Collected inside the download collector, so the download
                                    // flow stays suspended until install and the trigger finish.
                                    b2bClient.install()
                                            .flowOn(Dispatchers.IO)
                                            .collect { value ->
                                                if (value != B2BResult.B2B_RESULT_INSTALL_SUCCEED.value) {
                                                    Logger.e(TAG, "Step2) kesAppMgr.install($value) is failed")
                                                    consumer.accept(value)
                                                } else {
                                                    Logger.e(TAG, "Step2) kesAppMgr.install($value) is done")
                                                    triggerKESService(uid, consumer)
                                                    Logger.e(TAG, "process() is done")
                                                }
                                            }
                                } else if (value == B2BResult.B2B_RESULT_RESOURCE_NOT_MODIFIED.value) {
                                    Logger.e(TAG, "Step2) kesAppMgr.install($value) is already done")
                                    // Reports 100 first so progress listeners see completion even
                                    // though no download ran.
                                    consumer.accept(100)
                                    triggerKESService(uid, consumer)
                                    Logger.e(TAG, "process() is done")
                                }
                            }
                }
            }
        }
    }

    companion object {
        private const val TAG = "B2BAccessoryManager"
    }
}
