/*
 * Central singleton that fans events and queries out to registered listeners, keeping one list per
 * mediator interface. A component passes any object to register, which adds it to the list of each
 * of the seven interfaces it implements; unregister undoes this. The hub implements all seven
 * interfaces itself, so a caller invokes a method on the hub and the hub forwards it to every
 * listener of that kind. Boolean queries return true as soon as one listener answers true. Lists
 * are created on first registration, and the first network listener also causes a connectivity
 * broadcast receiver to be registered on mContext, which is released when the last network
 * listener leaves.
 */
package com.samsung.android.mateagent.mediator;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.samsung.android.mateagent.mediator.network.NetworkChangeReceiver;
import com.samsung.android.matecommon.library.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediatorHub implements NetworkMediator, ContentMgrMediator, RecoverMediator,
    RemoveServiceMediator, SetupMediator, TaskMediator, WatchMediator {

    // Network Mediator
    private List<NetworkMediator> mNetworkMediators;
    /**
     * Registered with mContext while mNetworkMediators holds at least one entry; null before the
     * first network registration and again after the last one is removed.
     */
    private NetworkChangeReceiver mNetworkReceiver;

    // Contents Mgr Mediator
    private List<ContentMgrMediator> mContentMgrMediators;

    // Recover Mediator
    private List<RecoverMediator> mRecoverMediators;

    // Service Mediator
    private List<RemoveServiceMediator> mRemoveSvcMediators;

    // Setup Mediator
    private List<SetupMediator> mSetupMediators;

    // Task Mediator
    public List<TaskMediator> mTaskMediators;

    // Watch Mediator
    private List<WatchMediator> mWatchMediators;

    /**
     * Passed to each NetworkChangeReceiver the hub creates and read only at that moment, so a
     * later change does not reach a receiver that already exists.
     */
    public Logger mLogUtil;

    /**
     * Must be assigned before any NetworkMediator is registered, since adding the first one calls
     * registerReceiver on it and removing the last calls unregisterReceiver on it.
     */
    public Context mContext;

    /**
     * Private, so the only instance is the one built by InstanceHolder.
     */
    private MediatorHub() {
    }

    /**
     * @return the shared instance
     */
    public static MediatorHub getInstance() {
        // Delegates to the holder class, whose static field is created when that class is first
        // initialized; JVM class initialization runs once, so every caller on every thread gets
        // the same object.
        return InstanceHolder.getInstance();
    }

    /**
     * There is no duplicate check, so registering the same object twice makes it receive every
     * watch event twice. Copy-on-write like the setup list, since a loading action unregisters
     * itself from inside onWatchDisconnected.
     */
    private void addWatchMediator(WatchMediator mediator) {
        // The list is created on first use, which is why every dispatch method checks for null
        // before iterating.
        if (mWatchMediators == null) {
            mWatchMediators = new CopyOnWriteArrayList<>();
        }
        mWatchMediators.add(mediator);
    }

    private void removeWatchMediator(WatchMediator mediator) {
        // List.remove drops only the first equal entry, so an object registered twice stays
        // registered once; on a missing or empty list the call does nothing.
        if (mWatchMediators != null && !mWatchMediators.isEmpty()) {
            mWatchMediators.remove(mediator);
        }
    }

    /**
     * Adds the object to the list of every mediator interface it implements
     */
    public final void register(Object obj) {
        // The checks are independent rather than else-if, so an object implementing several
        // interfaces, for example Setup and Watch, is added to both lists in one call.
        if (obj instanceof SetupMediator) {
            addSetupMediator((SetupMediator) obj);
        }

        if (obj instanceof NetworkMediator) {
            addNetworkMediator((NetworkMediator) obj);
        }

        if (obj instanceof ContentMgrMediator) {
            addContentMgrMediator((ContentMgrMediator) obj);
        }

        if (obj instanceof RemoveServiceMediator) {
            addRemoveServiceMediator((RemoveServiceMediator) obj);
        }

        if (obj instanceof TaskMediator) {
            addTaskMediator((TaskMediator) obj);
        }

        if (obj instanceof RecoverMediator) {
            addRecoverMediator((RecoverMediator) obj);
        }

        if (obj instanceof WatchMediator) {
            addWatchMediator((WatchMediator) obj);
        }
    }

    /**
     * Removes the object from the list of every mediator interface it implements
     */
    public final void unregister(Object obj) {
        // Mirrors register; unregistering an object that was never added leaves every list
        // unchanged.
        if (obj instanceof SetupMediator) {
            removeSetupMediator((SetupMediator) obj);
        }

        if (obj instanceof NetworkMediator) {
            removeNetworkMediator((NetworkMediator) obj);
        }

        if (obj instanceof ContentMgrMediator) {
            removeContentMgrMediator((ContentMgrMediator) obj);
        }

        if (obj instanceof RemoveServiceMediator) {
            removeRemoveServiceMediator((RemoveServiceMediator) obj);
        }

        if (obj instanceof TaskMediator) {
            removeTaskMediator((TaskMediator) obj);
        }

        if (obj instanceof RecoverMediator) {
            removeRecoverMediator((RecoverMediator) obj);
        }

        if (obj instanceof WatchMediator) {
            removeWatchMediator((WatchMediator) obj);
        }
    }

    /*---------------------------------------------------------------
    * Network Mediator
    *----------------------------------------------------------------*/

    private void addNetworkMediator(NetworkMediator mediator){
        if(mNetworkMediators ==  null){
            mNetworkMediators = new ArrayList<>();
        }

        // The receiver is created only when the list goes from empty to non-empty: adding A
        // registers it, and adding B afterwards only appends B.
        if(mNetworkMediators.isEmpty()){
            Logger.info("FMediator", "registerNetworkMediator: register broadcast receiver");
            mNetworkReceiver = new NetworkChangeReceiver(this, mLogUtil);
            mContext.registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        mNetworkMediators.add(mediator);
    }

    private void removeNetworkMediator(NetworkMediator mediator){
        // With A and B registered, removing A leaves B and keeps the receiver; removing B then
        // empties the list and releases the receiver.
        if(mNetworkMediators != null && !mNetworkMediators.isEmpty()){
            mNetworkMediators.remove(mediator);

            if(mNetworkMediators.isEmpty()){
                Logger.info("FMediator", "unregisterNetworkMediator: unregister broadcast receiver");
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; the exception is ignored so that the field is still cleared below.
                try {
                    mContext.unregisterReceiver(mNetworkReceiver);
                } catch (IllegalArgumentException ignored){
                }

                // Cleared so that the next first registration creates and registers a fresh
                // receiver.
                mNetworkReceiver = null;
            }
        }
    }

    @Override
    public final void onWifiOnlyStateChanged(boolean isWifiOnly) {
        Logger.info("FMediator", "onWifiOnlyStateChanged: %s", isWifiOnly);
        // Forwards to every listener in registration order; with none registered, only an error is
        // logged.
        if(mNetworkMediators != null && !mNetworkMediators.isEmpty()) {
            for (NetworkMediator networkMediator : mNetworkMediators) {
                networkMediator.onWifiOnlyStateChanged(isWifiOnly);
            }
        }
        else{
            Logger.error("FMediator", "mNetworkMediators is empty");
        }
    }

    @Override
    public final void onNetworkChanged2(NetworkType networkType){
        // Same fan-out as onWifiOnlyStateChanged, but nothing is logged when listeners exist.
        if(mNetworkMediators != null && !mNetworkMediators.isEmpty()) {
            for (NetworkMediator networkMediator : mNetworkMediators) {
                networkMediator.onNetworkChanged2(networkType);
            }
        }
        else{
            Logger.error("FMediator", "mNetworkMediators is empty");
        }
    }

    /*---------------------------------------------------------------
     * Setup Mediator
     *----------------------------------------------------------------*/
    private void addSetupMediator(SetupMediator mediator){
        if(mSetupMediators ==  null){
            // Copy-on-write, so a listener may register or unregister during a dispatch loop
            // without breaking the iteration; the loop works on the list as it was when the loop
            // began.
            mSetupMediators = new CopyOnWriteArrayList<>();
        }
        mSetupMediators.add(mediator);
    }

    private void removeSetupMediator(SetupMediator mediator){
        if(mSetupMediators != null && !mSetupMediators.isEmpty()){
            mSetupMediators.remove(mediator);
        }
    }

    @Override
    public final void onNewInstallRequested(Object pendedReq) {
        Logger.info("FMediator", "onNewInstallRequested");
        if(mSetupMediators != null && !mSetupMediators.isEmpty()) {
            for(SetupMediator setupMediator : mSetupMediators){
                setupMediator.onNewInstallRequested(pendedReq);
            }
        }
        else{
            Logger.error("FMediator", "mSetupMediators is empty");
        }
    }

    @Override
    public final void onServiceRemoved(Object intentData) {
        // intentData is dereferenced for the log before the list is checked, so it must be
        // non-null even when no listener is registered.
        Logger.info("FMediator", "onServiceRemoved %s", Logger.mask(intentData.toString()));
        if(mSetupMediators != null && !mSetupMediators.isEmpty()) {
            for(SetupMediator setupMediator : mSetupMediators){
                setupMediator.onServiceRemoved(intentData);
            }
        }
        else{
            Logger.error("FMediator", "mSetupMediators is empty");
        }
    }

    @Override
    public final void onContentUpdateCompleted(boolean result) {
        Logger.info("FMediator", "onContentUpdateCompleted result: %s", result);
        if(mSetupMediators != null && !mSetupMediators.isEmpty()) {
            for(SetupMediator setupMediator : mSetupMediators){
                setupMediator.onContentUpdateCompleted(result);
            }
        }
        else{
            Logger.error("FMediator", "mSetupMediators is empty");
        }
    }

    @Override
    public final boolean isSetupOngoing() {
        // Any-true rule: the loop stops at the first listener that reports true, so with listeners
        // answering false, true, x, the third is never asked. A missing or empty list gives false.
        if(mSetupMediators != null && !mSetupMediators.isEmpty()) {
            boolean ongoing = false;

            for (SetupMediator setupMediator : mSetupMediators) {
                ongoing = setupMediator.isSetupOngoing();
                if(ongoing){
                    break;
                }
            }
            Logger.info("FMediator", "isSetupOngoing: %s", ongoing);
            return ongoing;
        }
        else{
            Logger.error("FMediator", "mSetupMediators is empty");
            return false;
        }
    }

    @Override
    public final Object getSetupOngoingData(){
        if(mSetupMediators != null && !mSetupMediators.isEmpty()) {
            Object ret = null;

            // Returns the data of the first listener whose isSetupOngoing is true, which means
            // isSetupOngoing is called again on each listener checked. Returns null if no listener
            // is ongoing or none is registered.
            for (SetupMediator setupMediator : mSetupMediators) {
                if(setupMediator.isSetupOngoing()) {
                    ret = setupMediator.getSetupOngoingData();
                    break;
                }
            }
            return ret;
        }
        else{
            Logger.error("FMediator", "mSetupMediators is empty");
            return null;
        }
    }

    @Override
    public final void onSetupWizardDestroyed() {
        // Every setup listener is notified, in registration order.
        if(mSetupMediators != null && !mSetupMediators.isEmpty()) {
            for(SetupMediator setupMediator : mSetupMediators){
                setupMediator.onSetupWizardDestroyed();
            }
        }
        else{
            Logger.error("FMediator", "mSetupMediators is empty");
        }
    }

    /*---------------------------------------------------------------
     * Contents Mgr Mediator
     *----------------------------------------------------------------*/

    private void addContentMgrMediator(ContentMgrMediator mediator){
        if(mContentMgrMediators ==  null){
            mContentMgrMediators = new ArrayList<>();
        }
        mContentMgrMediators.add(mediator);
    }

    private void removeContentMgrMediator(ContentMgrMediator mediator){
        if(mContentMgrMediators != null && !mContentMgrMediators.isEmpty()){
            mContentMgrMediators.remove(mediator);
        }
    }

    @Override
    public final boolean isContentMgrServiceRunning() {
        // Same any-true rule as isSetupOngoing: false with no listeners, and true as soon as one
        // reports that the service is running.
        if(mContentMgrMediators != null && !mContentMgrMediators.isEmpty()) {
            boolean running = false;
            for (ContentMgrMediator contentMgrMediator : mContentMgrMediators) {
                running = contentMgrMediator.isContentMgrServiceRunning();
                if (running){
                    break;
                }
            }
            Logger.info("FMediator", "isContentMgrServiceRunning: %s", running);
            return running;
        }
        else{
            Logger.error("FMediator", "mContentMgrMediators is empty");
            return false;
        }
    }

    /*---------------------------------------------------------------
     * Service Mediator
     *----------------------------------------------------------------*/
    private void addRemoveServiceMediator(RemoveServiceMediator mediator){
        if(mRemoveSvcMediators ==  null){
            mRemoveSvcMediators = new ArrayList<>();
        }
        mRemoveSvcMediators.add(mediator);
    }

    private void removeRemoveServiceMediator(RemoveServiceMediator mediator){
        if(mRemoveSvcMediators != null && !mRemoveSvcMediators.isEmpty()){
            mRemoveSvcMediators.remove(mediator);
        }
    }

    @Override
    public final boolean isRemoveServiceRunning() {
        // Returns true as soon as any listener reports true; false when the list is missing or
        // empty, or when all listeners answer false.
        if(mRemoveSvcMediators != null && !mRemoveSvcMediators.isEmpty()) {
            boolean running = false;

            for (RemoveServiceMediator removeServiceMediator : mRemoveSvcMediators) {
                running = removeServiceMediator.isRemoveServiceRunning();
                if(running){
                    break;
                }
            }
            Logger.info("FMediator", "isRemoveServiceRunning: %s", running);
            return running;
        }
        else{
            Logger.error("FMediator", "mRemoveSvcMediators is empty");
            return false;
        }
    }

    /*---------------------------------------------------------------
     * Task Mediator
     *----------------------------------------------------------------*/
    private void addTaskMediator(TaskMediator mediator){
        if(mTaskMediators ==  null){
            mTaskMediators = new ArrayList<>();
        }
        mTaskMediators.add(mediator);
    }

    private void removeTaskMediator(TaskMediator mediator){
        if(mTaskMediators != null && !mTaskMediators.isEmpty()){
            mTaskMediators.remove(mediator);
        }
    }

    @Override
    public final boolean isLocked(Object task){
        // The task object is passed unchanged to each listener. It counts as locked if any
        // listener locks it, and as unlocked when no TaskMediator is registered.
        if(mTaskMediators != null && !mTaskMediators.isEmpty()) {
            boolean lock = false;
            for (TaskMediator taskMediator : mTaskMediators) {
                lock = taskMediator.isLocked(task);
                if(lock){
                    break;
                }
            }
            Logger.info("FMediator", "isLocked : %s", lock);
            return lock;
        }
        else{
            Logger.error("FMediator", "mTaskMediators is empty");
            return false;
        }
    }

    @Override
    public final void stateChanged(Object state){
        Logger.info("FMediator", "stateChanged");
        // Every task listener receives the same state object, in registration order.
        if(mTaskMediators != null && !mTaskMediators.isEmpty()) {
            for (TaskMediator taskMediator : mTaskMediators) {
                taskMediator.stateChanged(state);
            }
        }
        else{
            Logger.error("FMediator", "mTaskMediators is empty");
        }
    }

    /*---------------------------------------------------------------
     * Recover Mediator
     *----------------------------------------------------------------*/
    private void addRecoverMediator(RecoverMediator mediator){
        if(mRecoverMediators ==  null){
            mRecoverMediators = new ArrayList<>();
        }
        mRecoverMediators.add(mediator);
    }

    private void removeRecoverMediator(RecoverMediator mediator){
        if(mRecoverMediators != null && !mRecoverMediators.isEmpty()){
            mRecoverMediators.remove(mediator);
        }
    }

    @Override
    public final void onRecoverCompleted(int result, int applyingStatus){
        Logger.info("FMediator", "onRecoverCompleted");
        // Both codes are forwarded exactly as given; the hub does not interpret them.
        if(mRecoverMediators != null && !mRecoverMediators.isEmpty()) {
            for (RecoverMediator recoverMediator : mRecoverMediators) {
                recoverMediator.onRecoverCompleted(result, applyingStatus);
            }
        }
        else{
            Logger.error("FMediator", "mRecoverMediators is empty");
        }
    }

    /*---------------------------------------------------------------
     * Watch Mediator
     *----------------------------------------------------------------*/
    @Override
    public final void onWatchFaceInstalled(String address, String name) {
        // A null address is logged as empty text but is still forwarded to listeners as null; name
        // is forwarded without being logged.
        Logger.info("FMediator", "onWatchFaceInstalled: %s", address != null ? address : "");
        if(mWatchMediators != null && !mWatchMediators.isEmpty()) {
            for (WatchMediator watchMediator : mWatchMediators) {
                watchMediator.onWatchFaceInstalled(address, name);
            }
        }
        else{
            Logger.error("FMediator", "mWatchMediators is empty");
        }
    }

    @Override
    public final void onWatchConnected(String address, String name) {
        // Same null handling for the log as onWatchFaceInstalled.
        Logger.info("FMediator", "onWatchConnected: %s", address != null ? address : "");
        if(mWatchMediators != null && !mWatchMediators.isEmpty()) {
            for (WatchMediator watchMediator : mWatchMediators) {
                watchMediator.onWatchConnected(address, name);
            }
        }
        else{
            Logger.error("FMediator", "mWatchMediators is empty");
        }
    }

    @Override
    public final void onWatchDisconnected(String address, String name) {
        Logger.info("FMediator", "onWatchDisconnected: %s", address != null ? address : "");
        if(mWatchMediators != null && !mWatchMediators.isEmpty()) {
            // The watch list is copy-on-write, so a listener that unregisters itself inside this
            // callback does not disturb the loop. A listener removed later in the same pass still
            // receives this event, because the loop iterates over the list as it was when it
            // started.
            for (WatchMediator watchMediator : mWatchMediators) {
                watchMediator.onWatchDisconnected(address, name);
            }
        }
        else{
            Logger.error("FMediator", "mWatchMediators is empty");
        }
    }

    @Override
    public final void onWatchFaceApplied(String address, String name) {
        // Same dispatch pattern as the other watch events.
        Logger.info("FMediator", "onWatchFaceApplied: %s", address != null ? address : "");
        if(mWatchMediators != null && !mWatchMediators.isEmpty()) {
            for (WatchMediator watchMediator : mWatchMediators) {
                watchMediator.onWatchFaceApplied(address, name);
            }
        }
        else{
            Logger.error("FMediator", "mWatchMediators is empty");
        }
    }

    /**
     * Holder idiom: sInstance is built during this class's initialization, which the JVM performs
     * once, on first access through getInstance.
     */
    public static final class InstanceHolder {

        private static final MediatorHub sInstance = new MediatorHub();

        public static MediatorHub getInstance() {
            return sInstance;
        }
    }
}
