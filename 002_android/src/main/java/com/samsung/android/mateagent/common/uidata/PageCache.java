package com.samsung.android.mateagent.common.uidata;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.common.downloader.DownloadBatch;
import com.samsung.android.mateagent.common.downloader.DownloadRequest;
import com.samsung.android.mateagent.common.downloader.ExternalResource;
import com.samsung.android.mateagent.common.util.FilePermissions;
import com.samsung.android.mateagent.common.util.UrlUtils;
import com.samsung.android.mateagent.util.preference.PreferenceStore;
import com.samsung.android.matecommon.library.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class PageCache {
    private Logger mLogUtil;
    private final PreferenceStore propertyStore;

    public PageCache(PreferenceStore store, Logger logUtil) {
        this.propertyStore = store;
        this.mLogUtil = logUtil;
    }

    /**
     * A regular save stores the data under "<service>_json". An update instead stores it under
     * renewal_json and records "<service>_json" in renewal_json_id, leaving the regular entry
     * untouched. Either way the map file is written into the storageKey directory and overwrites
     * any earlier one.
     */
    public final void saveFileMap(String storageKey, String service, String rawDataSerialized, Map<String, String> sourcePaths, boolean isUpdateRequested) throws IOException {
        if (!isUpdateRequested) {
            this.propertyStore.putString(service + "_json", rawDataSerialized);
        } else {
            this.propertyStore.putString("renewal_json_id", service + "_json");
            this.propertyStore.putString("renewal_json", rawDataSerialized);
        }
        writeProperties(sourcePaths, storageKey + File.separator + "file_map.properties");
    }

    /**
     * Expects the same directory that saveFileMap received as storageKey; a missing file surfaces
     * as FileNotFoundException, which is an IOException.
     */
    final Map<String, String> loadFileMap(String contentRootDir) throws IOException {
        return readProperties(contentRootDir + File.separator + "file_map.properties");
    }

    private static void writeProperties(Map<String, String> fileMapMixing, String filePath) throws IOException {
        // Stored paths drop the renewal marker so they point at the regular directory
        Properties prop = new Properties();
        for (Map.Entry<String, String> entry : fileMapMixing.entrySet()) {
            // For example "/files/7@Foo##renewal##/a.png" is stored as "/files/7@Foo/a.png".
            String extractedValue = entry.getValue().replace("##renewal##", "");
            prop.put(entry.getKey(), extractedValue);
        }
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(filePath);

            prop.store(outputStream, null);
        } catch (Exception e) {
            if (e instanceof IOException) {
                throw e;
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    if (e instanceof IOException) {
                        throw e;
                    }
                }
            }
        }
    }

    private static Map<String, String> readProperties(String filePath) throws IOException {
        Map<String, String> map = new HashMap();
        Properties prop = new Properties();
        InputStream stream = null;
        try {
            stream = new FileInputStream(filePath);
            prop.load(stream);
            for (String key : prop.stringPropertyNames()) {
                // stringPropertyNames covers only String keys and values, which is all that
                // writeProperties stores.
                map.put(key, prop.get(key).toString());
            }
        } catch (Exception e) {
            if (e instanceof IOException) {
                throw e;
            }
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    if (e instanceof IOException) {
                        throw e;
                    }
                }
            }
        }
        // After a swallowed non-IO exception the map holds whatever entries were copied so far,
        // possibly none.
        return map;
    }

    final String getServiceIdJson(String serviceName) {
        return this.propertyStore.getString("key_service_id_json", serviceName + "_json");
    }

    final DownloadBatch collectDownloads(Object data) {
        if (data == null) {
            return null;
        }
        // Only fields declared on the runtime class itself are examined; inherited fields are not.
        Field[] fields = data.getClass().getDeclaredFields();
        DownloadBatch downloadBatch = new DownloadBatch();
        for (Field field : fields) {
            Package field_type_pkg = field.getType().getPackage();
            // A field whose type lives in a package named with the app's package prefix counts as
            // a nested bean and is walked recursively, and its urls and externals are merged into
            // this batch.
            if (field_type_pkg != null && field_type_pkg.getName().contains("com.samsung.android.mateagent")) {
                field.setAccessible(true);
                try {
                    Object value = field.get(data);
                    if (value != null) {
                        // A single value is wrapped in a one-element array so that both shapes
                        // share the same loop.
                        Object[] array = value.getClass().isArray() ? (Object[]) value : new Object[]{value};
                        for (Object obj : array) {
                            DownloadBatch nested = collectDownloads(obj);
                            downloadBatch.urls.addAll(nested.urls);
                            downloadBatch.externals.addAll(nested.externals);
                        }
                    }
                } catch (IllegalAccessException e) {
                    Logger.error("ContentDownloader", e.toString());
                }
            }
            // The three checks are independent, so one field can be walked as a bean and also read
            // as a url or an external resource.
            DownloadUrl downloadUrl = (DownloadUrl) field.getAnnotation(DownloadUrl.class);
            if (downloadUrl != null) {
                field.setAccessible(true);
                try {
                    Object value = field.get(data);
                    if (value != null) {
                        Object[] array = value.getClass().isArray() ? (Object[]) value : new Object[]{value};
                        for (Object obj : array) {
                            // Each non-null element is cast to String and added; null elements are
                            // skipped.
                            if (obj != null) {
                                Logger.info("ContentDownloader", "download url : " + Logger.mask((String) obj));
                                downloadBatch.urls.add((String) obj);
                            }
                        }
                    }
                } catch (IllegalAccessException e) {
                    Logger.error("ContentDownloader", e.toString());
                }
            }
            ExternalDownload externalDownload = (ExternalDownload) field.getAnnotation(ExternalDownload.class);
            if (externalDownload != null) {
                field.setAccessible(true);
                try {
                    Object value = field.get(data);
                    if (value != null) {
                        Object[] array = value.getClass().isArray() ? (Object[]) value : new Object[]{value};
                        for (Object obj : array) {
                            if (obj != null) {
                                // The first three declared fields hold device name, resource code and url
                                Field[] resourceField = obj.getClass().getDeclaredFields();
                                // Fields are read by declaration position and cast to String, so
                                // the resource class must declare those three String fields first.
                                if (resourceField.length > 0) {
                                    resourceField[0].setAccessible(true);
                                    resourceField[1].setAccessible(true);
                                    resourceField[2].setAccessible(true);
                                    String deviceName = (String) resourceField[0].get(obj);
                                    String resourceCode = (String) resourceField[1].get(obj);
                                    String url = (String) resourceField[2].get(obj);
                                    ExternalResource external = new ExternalResource(deviceName, resourceCode, url);
                                    Logger.info("ContentDownloader", "external download deviceName = " + deviceName + ", resourceCode = " + resourceCode + ", url = " + Logger.mask(url));
                                    downloadBatch.externals.add(external);
                                }
                            }
                        }
                    }
                } catch (IllegalAccessException e) {
                    Logger.error("ContentDownloader", e.toString());
                }
            }
        }
        return downloadBatch;
    }

    /**
     * Each non-null url becomes a plain request for destination, then each complete external
     * resource becomes an EXTERNAL_RESOURCE request under destination/external. A null batch gives
     * an empty list.
     */
    final List<DownloadRequest> toDownloadRequests(DownloadBatch downloadBatch, String destination) {
        List<DownloadRequest> requests = new ArrayList();
        if (downloadBatch == null) {
            return requests;
        }
        for (String url : downloadBatch.urls) {
            if (url != null) {
                requests.add(new DownloadRequest(url, destination, null));
            }
        }
        Logger.info("ContentDownloader", "ExternalDownload size = " + downloadBatch.externals.size());
        for (ExternalResource ext : downloadBatch.externals) {
            // An external resource missing its device name, code or url is skipped without a log
            // entry.
            if (!(ext == null || ext.deviceName == null || ext.resourceCode == null || ext.mUrl == null)) {
                File file = new File(destination + File.separator + "external");
                boolean exists = file.exists();
                // The subfolder is created, and its permissions set, only when it does not exist
                // yet; later resources reuse it.
                if (!exists) {
                    exists = file.mkdirs();
                    if (!exists) {
                        Logger.warn("ContentDownloader", "mkdir() is failed for external resources");
                        // If the subfolder cannot be made, the requests built so far are returned
                        // and all remaining external resources are dropped.
                        return requests;
                    }
                    FilePermissions.setPermissions(file.toString(), true, true, false);
                }
                String extension = UrlUtils.getFileExtension(ext.mUrl);
                // Without an extension no file name can be built, so the resource is skipped with
                // a warning.
                if (Strings.isNullOrEmpty(extension)) {
                    Logger.warn("ContentDownloader", "extension is empty");
                } else {
                    // For example deviceName "Dev", resourceCode "R1" and extension "png" give
                    // "dev_r1.png"; only the name part is lowercased, not the extension.
                    String fullFileName = (ext.deviceName + "_" + ext.resourceCode).toLowerCase() + "." + extension;
                    requests.add(new DownloadRequest(ext.mUrl, DownloadRequest.DownloadResourceType.EXTERNAL_RESOURCE, file.toString(), fullFileName));
                }
            }
        }
        return requests;
    }
}
