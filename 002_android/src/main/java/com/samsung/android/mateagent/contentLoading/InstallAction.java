/*
 * Installs a downloaded APK after checking its signing certificate, and can register where a
 * launcher places the app. The constructor writes the folder placement to a launcher content
 * provider at once, inserting a row or updating the existing one. execute checks the DownloadInfo
 * and the file, then runs installPackage on a shared executor. installPackage validates the
 * certificate against the expected signature and starts AppInstaller. The installer's result comes
 * back through packageInstallListener, which forwards it to the InstallListener and deletes the
 * APK from PathConfig.APK_DIR.
 */
package com.samsung.android.mateagent.contentLoading;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

import com.samsung.android.appinstall.AppInstaller;
import com.samsung.android.appinstall.PackageInstalledListener;
import com.samsung.android.mateagent.common.config.PathConfig;
import com.samsung.android.mateagent.common.downloader.DownloadInfo;
import com.samsung.android.mateagent.contentLoading.action.LoadingAction;
import com.samsung.android.mateagent.threadpool.ThreadPool.ExecutorProvider;
import com.samsung.android.matecommon.library.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class InstallAction extends LoadingAction
{
    /**
     * Content URI of the launcher position provider; when a device lacks this provider, placement
     * is skipped.
     */
    private static final Uri LAUNCHER_POSITION_URI = Uri.parse("content://com.sec.android.launcher.provider.PostPosition/PositionInfo");
    private String mPackageName;
    private InstallListener installListener;
    private Context mContext;
    private DownloadInfo downloadInfo;
    /**
     * Set by execute from the DownloadInfo path and cleared by destroy.
     */
    private File apkFile;

    /**
     * Always true, so packageInstallListener tries to delete the APK after every install result.
     */
    private final boolean deleteFileAfterInstall;

    public InstallAction(final Context context,
                         final DownloadInfo downloadInfo,
                         final InstallListener listener,
                         final String packagename,
                         final String mClassName,
                         final String mFolderName)
    {
        Logger.info("InstallAction", "mClassName() : " + mClassName);
        Logger.info("InstallAction", "mFolderName() : " + mFolderName);

        mContext = context;
        this.downloadInfo = downloadInfo;
        this.installListener = listener;
        deleteFileAfterInstall = true;
        mPackageName = packagename;

        // Placement is attempted only when the package, class and folder names are all given;
        // otherwise the constructor just stores its arguments.
        if (mPackageName != null && mClassName != null && mFolderName != null)
        {
            ComponentName componentName = new ComponentName(mPackageName, mClassName);

            ContentResolver contentResolver = mContext.getContentResolver();

            Uri uri = null;
            ContentProviderClient contentProviderClient = contentResolver.acquireContentProviderClient(LAUNCHER_POSITION_URI);
            if (contentProviderClient == null)
            {
                // launcher position provider is not available on this device
                Logger.info("InstallAction", "Fail to acquire provider");
                return;
            }
            try
            {
                // A RemoteException leaves uri null, so a failed call is handled the same way as a
                // rejected insert.
                uri = contentProviderClient.insert(LAUNCHER_POSITION_URI, buildContentValues(componentName, mFolderName, true));
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }

            if (uri == null)
            {
                Logger.info("InstallAction", "Fail to insert");
                try
                {
                    // The fallback updates the row whose componentName matches the flattened name,
                    // such as "pkg/pkg.Main", setting only folder names and result; a count other
                    // than 1 is not logged.
                    int resultCount = contentProviderClient.update(LAUNCHER_POSITION_URI
                            , buildContentValues(componentName, mFolderName, false)
                            , "componentName= ?"
                            , new String[] {componentName.flattenToString()}
                    );

                    if (resultCount == 1)
                    {
                        Logger.info("InstallAction", "Success to update");
                    }
                }
                catch (RemoteException e)
                {
                    Logger.info("InstallAction", "Fail to update");
                }
            }
            else
            {
                Logger.info("InstallAction", "Insert successfully");
            }
            // The client is released after either the insert or the update path; the early return
            // above had no client to release.
            contentProviderClient.close();
        }
    }

    @Override
    public void destroy()
    {
        // Clearing the listener means any later install result is no longer forwarded.
        installListener = null;
        apkFile = null;
        downloadInfo = null;
    }

    @Override
    public void dispose()
    {

    }

    @Override
    public void execute()
    {
        Logger.info("InstallAction", "execute");

        // With no download info, or with no file on disk, execute only logs and returns, and no
        // listener callback is made.
        if (downloadInfo == null)
        {
            Logger.error("InstallAction", "Illegal Access. Not Exist download info");
            return;
        }

        apkFile = new File(downloadInfo.getFilePath());

        if (!apkFile.exists())
        {
            Logger.error("InstallAction", "File does not exist");
            return;
        }

        // Passing true for ownerOnly grants read permission to the owner only.
        apkFile.setReadable(true, true);
        // The path and signature are captured as locals before the work moves to the executor
        // thread.
        final String FilePath = apkFile.getAbsolutePath();
        final String mSignature = downloadInfo.mSignature;

        ExecutorProvider.getInstance().getExecutor().execute(() -> installPackage(FilePath, mSignature));

    }

    @Override
    public String toString()
    {
        return "InstallAction";
    }


    private void installPackage(final String filePath, final String signature)
    {
        // A failed check logs and returns without calling onInstallStart or onInstallFailed.
        boolean isValid = validateSignature(mContext, filePath, signature, mPackageName);
        if (!isValid)
        {
            Logger.error("InstallAction", "Invalid Signature");
            return;
        }

        try
        {
            Logger.info("InstallAction", "install requested() init");
            if (installListener != null)
            {
                installListener.onInstallStart();
            }
            Logger.info("InstallAction", "install requested() start");
            // The install outcome is reported through packageInstallListener, not by the return
            // from installFromPath.
            AppInstaller appInstaller = new AppInstaller(mContext);
            appInstaller.listener = packageInstallListener;
            appInstaller.installFromPath(filePath);
            Logger.info("InstallAction", "install requested() end");
        }
        catch (IllegalAccessException e)
        {
            // IllegalAccessException, InvocationTargetException, NoSuchMethodException and
            // IllegalArgumentException each map to their own failure code, reported with the
            // package name from downloadInfo.
            Logger.warn("InstallAction", e.toString());
            if (installListener != null)
            {
                installListener.onInstallFailed(downloadInfo.packageName, 812);
            }
        }
        catch (InvocationTargetException e)
        {
            Logger.warn("InstallAction", e.toString());
            if (installListener != null)
            {
                installListener.onInstallFailed(downloadInfo.packageName, 813);
            }
        }
        catch (NoSuchMethodException e)
        {
            Logger.warn("InstallAction", e.toString());
            if (installListener != null)
            {
                installListener.onInstallFailed(downloadInfo.packageName, 814);
            }
        }
        catch (IllegalArgumentException e)
        {
            Logger.warn("InstallAction", e.toString());
            if (installListener != null)
            {
                installListener.onInstallFailed(downloadInfo.packageName, 820);
            }
        }
    }

    /**
     * validate signature
     *
     * @param context             the context
     * @param fullPath            the full path
     * @param expectedSignature   expected signature
     * @param targetToInstallPkgName target package name
     * @return the result
     */
    private static boolean validateSignature(
            final Context context,
            final String fullPath,
            final String expectedSignature,
            final String targetToInstallPkgName)
    {
        Logger.info("InstallAction", "validateSignature() path: %s", Logger.mask(fullPath));

        try
        {
            // The package name in the archive must equal the target exactly, with case
            // significant; a null info or a different name gives false.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(fullPath, PackageManager.GET_SIGNATURES);

            if (info != null && info.applicationInfo.packageName.equals(targetToInstallPkgName))
            {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                // Only the first signer's certificate is checked.
                byte[] rawCert = info.signatures[0].toByteArray();
                InputStream certStream = new ByteArrayInputStream(rawCert);

                X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(certStream);

                if (x509Cert != null)
                {
                    StringBuilder buff = new StringBuilder();
                    // The certificate's signature bytes are written as signed decimals with no
                    // separator, so bytes 48, -126, 5 give "48-1265"; that string must equal
                    // expectedSignature.
                    for (byte b : x509Cert.getSignature())
                    {
                        buff.append(b);
                    }

                    if (expectedSignature.equals(buff.toString()))
                    {
                        Logger.info("InstallAction", "validateSignature() - true");
                        return true;
                    }
                }
            }
            else
            {
                Logger.info("InstallAction", "packageName is different");
            }
        }
        catch (Exception e)
        {
            // Any exception while reading or parsing the archive is logged, and the method returns
            // false.
            Logger.error("InstallAction", e.getMessage());
        }

        Logger.info("InstallAction", "validateSignature() - false");
        return false;
    }


    /**
     * get content values.
     *
     * @param cn Component name for installed APK
     * @return ContentValues object
     */
    private static ContentValues buildContentValues(final ComponentName cn, final String folderName, final boolean isInsert)
    {
        Logger.info("InstallAction", "getContentValues() folder name : %s", folderName);
        Logger.info("InstallAction", "getContentValues() isInsert : " + isInsert);

        ContentValues cv = new ContentValues();
        // An insert sets the whole placement row, adding the app to home and apps under the folder
        // on a new home page; an update changes only the folder names and sets result to 0.
        if (isInsert)
        {
            cv.put("componentName", cn.flattenToString());
            cv.put("itemType", 0);
            cv.put("isHomeAdd", true);
            cv.put("isAppsAdd", true);
            cv.put("homeFolderName", folderName);
            cv.put("appsFolderName", folderName);
            cv.put("isHomeNewPage", true);
        }
        else
        {
            cv.put("homeFolderName", folderName);
            cv.put("appsFolderName", folderName);
            cv.put("result", 0);
        }
        return cv;
    }

    private final PackageInstalledListener packageInstallListener = new PackageInstalledListener()
    {
        @Override
        public void packageInstalled(final String packageName, final int returnCode)
        {
            /* delegate to installListener*/
            boolean success = returnCode == 1;
            // Only returnCode 1 counts as success; any other value is passed to onInstallFailed as
            // the failure reason.
            if (success)
            {
                Logger.warn("InstallAction", "packageInstalled: success ");
                if (installListener != null)
                {
                    installListener.onInstalled(packageName);
                }
            }
            else
            {
                Logger.warn("InstallAction", "packageInstalled: false " + returnCode);
                if (installListener != null)
                {
                    installListener.onInstallFailed(packageName, returnCode);
                }
            }


            Logger.info("InstallAction", "mIsFileDeletionNeeded : " + deleteFileAfterInstall);
            if (deleteFileAfterInstall)
            {
                // The deleted path comes from the package name the installer reports, so package
                // "x.y" removes APK_DIR + "x.y.apk"; a missing file or a failed delete is skipped
                // without a log.
                File deleteFile = new File(PathConfig.APK_DIR + packageName + ".apk");
                if (deleteFile.exists() && deleteFile.delete())
                {
                    Logger.info("InstallAction", "deleted");
                }
            }
        }
    };
}
