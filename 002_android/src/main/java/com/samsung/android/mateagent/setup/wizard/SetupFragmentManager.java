/*
 * Builds the seven presenters of the setup wizard, each holding its own fragment, and swaps which
 * fragment fills the activity's content area by an index from 0 to 6. The constructor creates one
 * NetworkChecker, AccountService and WifiChecker and hands the same instances to several
 * presenters. It then registers every presenter except the splash one with BusManager.
 * replaceFragment records the shown index, and recreateCurrentFragment and handleBackPress read it
 * to choose the fragment or the back behaviour. destroyPresenters undoes the bus registrations,
 * stops timers and invokers, and disposes the shared sources.
 */
package com.samsung.android.mateagent.setup.wizard;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.appupdate.AppInstaller;
import com.samsung.android.mateagent.appupdate.SelfUpdater;
import com.samsung.android.mateagent.appupdate.UpdateServiceFactory;
import com.samsung.android.mateagent.common.event.EventManager;
import com.samsung.android.mateagent.common.util.build.BuildVersionHolder;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.flags.BitFlagHelper;
import com.samsung.android.mateagent.model.setup.SetupCompleteState;
import com.samsung.android.mateagent.setup.expiry.ExpiryPreChecker;
import com.samsung.android.mateagent.setup.datasource.AccountService;
import com.samsung.android.mateagent.setup.datasource.NetworkChecker;
import com.samsung.android.mateagent.setup.datasource.SetupDataProvider;
import com.samsung.android.mateagent.setup.datasource.WifiChecker;
import com.samsung.android.mateagent.setup.wizard.guide.GuideFragment;
import com.samsung.android.mateagent.setup.wizard.guide.GuidePresenter;
import com.samsung.android.mateagent.setup.wizard.legal.LegalFragment;
import com.samsung.android.mateagent.setup.wizard.legal.LegalPresenter;
import com.samsung.android.mateagent.setup.wizard.loading.LoadingFragment;
import com.samsung.android.mateagent.setup.wizard.loading.LoadingPresenter;
import com.samsung.android.mateagent.setup.wizard.loading.LoadingTimer;
import com.samsung.android.mateagent.setup.wizard.permission.PermissionFragment;
import com.samsung.android.mateagent.setup.wizard.permission.PermissionPresenter;
import com.samsung.android.mateagent.setup.wizard.preview.PreviewFragment;
import com.samsung.android.mateagent.setup.wizard.preview.PreviewPresenter;
import com.samsung.android.mateagent.setup.wizard.splash.SplashFragment;
import com.samsung.android.mateagent.setup.wizard.splash.SplashPresenter;
import com.samsung.android.mateagent.setup.wizard.welcome.WelcomeFragment;
import com.samsung.android.mateagent.setup.wizard.welcome.WelcomePresenter;
import com.samsung.android.mateagent.bus.BusManager;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;

public class SetupFragmentManager {
    // Fields
    Logger mLogUtil; // The logger util instance for logging.
    /**
     * Used only in the constructor, to count the stored setup wizard accessories for this
     * accessory's service id.
     */
    private DatabaseManager mDbManager;
    Activity activity;
    /**
     * Its layout direction decides the slide directions chosen by getEnterAnimation and
     * getExitAnimation.
     */
    Configuration configuration;
    // 0
    SplashPresenter splashPresenter;
    // 1
    GuidePresenter guidePresenter;
    // 2
    PreviewPresenter previewPresenter;
    // 3
    LegalPresenter legalPresenter;
    // 4
    PermissionPresenter permissionPresenter;
    // 5
    LoadingPresenter loadingPresenter;
    // 6
    WelcomePresenter welcomePresenter;
    /**
     * Index of the step last passed to replaceFragment, using the numbering in the field comments
     * above and the cases in getFragment; it starts at 0, the int default, before any call.
     */
    int currentFragmentIndex;
    BasePresenter currentPresenter;
    /**
     * One instance is shared by the splash and legal presenters and disposed in destroyPresenters.
     */
    private NetworkChecker setupLoader;
    /**
     * Shared by the splash, legal and loading presenters and disposed in destroyPresenters.
     */
    private AccountService syncTask;
    /**
     * Shared by the splash, legal and loading presenters.
     */
    private WifiChecker refusalChecker;
    private SetupCompleteControl setupCompleteControl;
    /**
     * The same instance is handed to both the register source and the auth source factories.
     */
    PreferenceStoreImpl sessionTracker = new PreferenceStoreImpl();
    /**
     * May be null; showDialog checks it before use.
     */
    SetupDialogHost dialogHost;
    // Others
    AccessoryData mAccessoryData; // The accessory data instance.

    /**
     * Expects a non-null activity and accessory data with an internal state, because both are
     * dereferenced here to get a context and the service id.
     */
    public SetupFragmentManager(Activity activity, Configuration configuration, Logger logUtil, AccessoryData accessoryData, DatabaseManager dbManager, SetupCompleteControl setupCompleteController, SetupDialogHost launchDialogListener) {
        this.activity = activity;
        this.configuration = configuration;
        this.mLogUtil = logUtil;
        this.mAccessoryData = accessoryData;
        this.mDbManager = dbManager;

        this.setupCompleteControl = setupCompleteController;
        this.dialogHost = launchDialogListener;

        this.mLogUtil = new Logger();

        // region Initialize components
        Context context = this.activity.getApplicationContext();
        // The service id read from the internal state here is the same key used for the auth
        // source and for the database count below.
        setupLoader = new NetworkChecker(SetupDataProvider.createRegisterSource(context, sessionTracker));
        syncTask = new AccountService(SetupDataProvider.createAuthSource(context, AccessoryData.InternalState.getServiceId(mAccessoryData.internalState), mLogUtil, sessionTracker));
        refusalChecker = new WifiChecker(SetupDataProvider.createInitSource(context));

        // AppInstaller and SelfUpdater each get the result of a separate
        // UpdateServiceFactory.create call.
        AppInstaller appInstaller = new AppInstaller(context, UpdateServiceFactory.create(context));
        SelfUpdater selfUpdater = new SelfUpdater(context, UpdateServiceFactory.create(context));
        BuildVersionHolder buildVersionHolder = new BuildVersionHolder();
        LoadingTimer loadingTimer = new LoadingTimer();
        // A count of one or more gives true. For example, one stored accessory for this service id
        // makes the loading presenter start with isSetupExists true.
        boolean isSetupExists = mDbManager.countSetupWizardAccessories(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState)) > 0;
        //endregion

        splashPresenter = new SplashPresenter(new SplashFragment(), mAccessoryData, setupCompleteControl, setupLoader, syncTask, refusalChecker, selfUpdater, appInstaller, mLogUtil, buildVersionHolder);
        guidePresenter = new GuidePresenter(new GuideFragment(), mAccessoryData, mLogUtil);
        previewPresenter = new PreviewPresenter(new PreviewFragment(), mLogUtil);
        legalPresenter = new LegalPresenter(new LegalFragment(), mAccessoryData, setupLoader, syncTask, refusalChecker, mLogUtil, new ExpiryPreChecker(context));
        permissionPresenter = new PermissionPresenter(new PermissionFragment(), mLogUtil);
        // Unlike the sources above, which get the application context, the loading presenter gets
        // the activity's base context.
        loadingPresenter = new LoadingPresenter(this.activity.getBaseContext(), new LoadingFragment(), mAccessoryData, setupCompleteControl, syncTask, refusalChecker, mLogUtil, loadingTimer, new BitFlagHelper(), EventManager.getInstance(), isSetupExists);
        welcomePresenter = new WelcomePresenter(new WelcomeFragment(), mLogUtil);

        // Register to event bus
        BusManager.register(previewPresenter);
        // The splash presenter is not registered, and destroyPresenters likewise unregisters only
        // these six.
        BusManager.register(guidePresenter);
        BusManager.register(legalPresenter);
        BusManager.register(permissionPresenter);
        BusManager.register(loadingPresenter);
        BusManager.register(welcomePresenter);
    }

    /**
     * The index must be 0 to 6, because getFragment returns null for any other value.
     */
    void replaceFragment(int index, boolean goForward) {
        FragmentTransaction ft = this.activity.getFragmentManager().beginTransaction();
        ft.setCustomAnimations(getEnterAnimation(index, goForward), getExitAnimation(index, goForward));
        // The tag is the index as text, so the legal step is tagged "3".
        ft.replace(android.R.id.content, getFragment(index), String.valueOf(index));
        // Every step is pushed onto the back stack without a name.
        ft.addToBackStack(null);
        // Only the guide step uses commitAllowingStateLoss, so it still commits after the activity
        // has saved its state, where commit() would throw IllegalStateException.
        if(index == 1) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
        // The index is updated as soon as the commit is scheduled, before the asynchronous
        // transaction has run.
        currentFragmentIndex = index;
        Logger2.logDebug("FragmentManager", "replaceFragment %d %s", index, goForward);
    }

    /**
     * Moving forward slides in from the right under RTL and from the left otherwise. Moving back
     * to step 0 or 1 fades in, and moving back to any other step mirrors the forward slide: back
     * to step 3 in LTR slides in from the right.
     */
    private int getEnterAnimation(int index, boolean goForward) {
        if (goForward) {
            if (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                return R.animator.fragment_slide_in_from_right;
            } else {
                return R.animator.fragment_slide_in_from_left;
            }

        } else {
            if(index == 0 || index == 1) {
                return R.animator.fragment_fade_in;
            }
            if (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                return R.animator.fragment_slide_in_from_left;
            } else {
                return R.animator.fragment_slide_in_from_right;
            }
        }
    }

    /**
     * Pairs with getEnterAnimation: the same direction and index cases pick the matching slide-out
     * or fade-out.
     */
    private int getExitAnimation(int index, boolean goForward) {
        if (goForward) {
            if (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                return R.animator.fragment_slide_out_to_left;
            } else {
                return R.animator.fragment_slide_out_to_right;
            }
        } else {
            if(index == 0 || index == 1) {
                return R.animator.fragment_fade_out;
            }
            if (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                return R.animator.fragment_slide_out_to_right;
            } else {
                return R.animator.fragment_slide_out_to_left;
            }
        }
    }

    /**
     * Casts each presenter's view to Fragment, so every view object must be a Fragment subclass.
     */
    private Fragment getFragment(int index) {
        switch (index) {
            case 0:
                return (Fragment) splashPresenter.view;
            case 1:
                return (Fragment) guidePresenter.view;
            case 2:
                return (Fragment) previewPresenter.view;
            case 3:
                return (Fragment) legalPresenter.view;
            case 4:
                return (Fragment) permissionPresenter.view;
            case 5:
                return (Fragment) loadingPresenter.view;
            case 6:
                return (Fragment) welcomePresenter.view;
            default:
                return null;
        }
    }

    /**
     * Detaching and then attaching the same fragment, each with commitNow, rebuilds its view at
     * once without touching the back stack. The loading step, index 5, is left alone.
     */
    public final void recreateCurrentFragment() {
        if (currentFragmentIndex != 5) {
            FragmentManager fm = activity.getFragmentManager();
            fm.beginTransaction().detach(getFragment(currentFragmentIndex)).commitNow();
            fm.beginTransaction().attach(getFragment(currentFragmentIndex)).commitNow();
        } else {
            return;
        }
    }

    /**
     * Back is ignored on splash and welcome. On steps 1 to 5 it shows a confirmation dialog and
     * does not navigate. Only an index outside 0 to 6 reaches activity.onBackPressed.
     */
    public final void handleBackPress() {
        switch (currentFragmentIndex) {
            case 0:
                return;
            case 6:
                return;
            case 1:
                /*Fall*/
            case 2:
                /*Fall*/
            case 3:
                /*Fall*/
            case 4:
                /*Fall*/
            case 5:
                // The theme check applies to all of steps 1 to 5, not only to the loading step.
                if(loadingPresenter.isApplyingTheme()) {
                    //No cancel applying theme
                    return;
                }
                // Type-3 services get dialog id 9 and every other service type gets 24.
                if(MateData.isType3(mAccessoryData.getServiceType())) {
                    showDialogOnUiThread(9, null);
                } else {
                    showDialogOnUiThread(24, null);
                }

                break;
            default:
                activity.onBackPressed(); break;
        }
    }

    /**
     * Posts showDialog to the activity's UI thread, so back handling may run on any thread.
     */
    private void showDialogOnUiThread(int id, String[] requestData) {
        activity.runOnUiThread(() -> showDialog(id, null));
    }

    private void showDialog(int id, String[] requestData) {
        // The destroyed and finishing checks run when the posted runnable executes, not when it
        // was posted.
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (dialogHost != null) {
            dialogHost.showDialog(id, requestData, 0);
        }
    }

    /**
     * Tears the presenters down in the field order and disposes the shared sources last.
     */
    public final void destroyPresenters() {
        {
            SplashPresenter presenter = splashPresenter;
            if (presenter != null) {
                Logger.debug("SplashPresenter", "destroy()");
                presenter.cancelTimer();
                // The update checker is disposed only if the splash presenter created one.
                if (presenter.updateChecker != null) {
                    presenter.updateChecker.dispose();
                }
            }
        }
        {
            GuidePresenter presenter = guidePresenter;
            if (presenter != null) {
                BusManager.unregister(presenter);
                guidePresenter.destroy();
            }
        }
        {
            PreviewPresenter presenter = previewPresenter;
            if (presenter != null) {
                BusManager.unregister(presenter);
            }
        }
        {
            LegalPresenter presenter = legalPresenter;
            if (presenter != null) {
                BusManager.unregister(presenter);
                legalPresenter.destroy();
            }
        }
        {
            PermissionPresenter presenter = permissionPresenter;
            if (presenter != null) {
                BusManager.unregister(presenter);
            }
        }
        {
            LoadingPresenter presenter = loadingPresenter;
            if (presenter != null) {
                BusManager.unregister(presenter);
                LoadingPresenter loading = loadingPresenter;
                Logger.debug("LoadingPresenter", "destroy() " + loading.isFinished + ", " + !loading.setupFailed);
                // Completion is reported only when loading finished without failure; a run that
                // finished but failed reports nothing here.
                if (loading.setupCompleteControl != null && loading.isFinished && !loading.setupFailed) {
                    loading.setupCompleteControl.complete2(SetupCompleteState.COMPLETED);
                }
                // The invoker is disposed, then destroyed, then cleared so its reference is
                // dropped.
                if (loading.loadingInvoker != null) {
                    loading.loadingInvoker.dispose();
                    loading.loadingInvoker.destroy();
                    loading.loadingInvoker = null;
                }
                loading.loadingTimer.stop();
                loading.loadingTimer = null;
            }
        }
        {
            WelcomePresenter presenter = welcomePresenter;
            if (presenter != null) {
                BusManager.unregister(presenter);
                welcomePresenter.destroy();
            }
        }
        // The shared sources are disposed only after every presenter using them has been released.
        if (setupLoader != null) {
            setupLoader.dispose();
        }
        if (syncTask != null) {
            syncTask.dispose();
        }
        currentPresenter = null;
    }

    /**
     * Returns the field as it is; both branches give the same value, null included.
     */
    public final SplashPresenter getSplashPresenter() {
        if (splashPresenter != null) {
            return splashPresenter;
        } else {
            return null;
        }
    }

    /**
     * Same as getSplashPresenter, for the loading presenter.
     */
    public final LoadingPresenter getLoadingPresenter() {
        if (loadingPresenter != null) {
            return loadingPresenter;
        } else {
            return null;
        }
    }

}
