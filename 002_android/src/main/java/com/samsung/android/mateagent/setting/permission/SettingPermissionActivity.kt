/*
 * Shows a screen that lists the app's permissions, with a title and description that include the
 * app name from AppNameUtil. onCreate only sets the layout. The toolbar, texts and permission
 * group labels are all bound in onResume, so they are redone each time the screen resumes. The
 * home arrow closes the activity.
 */
package com.samsung.android.mateagent.setting.permission

import android.Manifest
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.samsung.android.mateagent.R
import com.samsung.android.mateagent.common.util.AppNameUtil
import com.samsung.android.mateagent.common.util.PermissionUtil

class SettingPermissionActivity : AppCompatActivity() {

    /**
     * These are assigned in onResume, so reading them before the first onResume throws.
     */
    private lateinit var mTitle: TextView
    private lateinit var mSubTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_permission)
    }

    override fun onResume() {
        super.onResume()

        val toolbar = findViewById<Toolbar>(R.id.tb_setting_permission_activity)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        // The action bar is configured only when setSupportActionBar produced one.
        actionBar?.let {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP)
            actionBar.setBackgroundDrawable(
                ColorDrawable(getColor(R.color.about_friends_background_color))
            )
        }

        mTitle = findViewById<TextView>(R.id.tv_setting_permission_activity_main_title)
        // Inserts the app name into the format placeholder of the string resource.
        val titleViewText = String.format(
            getString(R.string.permissions_for_samsungapps_and_services), AppNameUtil.getAppName(this)
        )
        mTitle.text = titleViewText

        mSubTitle = findViewById<TextView>(R.id.tv_setting_permission_activity_main_description)
        val subTitleViewText = String.format(
            getString(R.string.setupwizard_permission_main_description), AppNameUtil.getAppName(this)
        )
        mSubTitle.text = subTitleViewText

        /**
         * Update permission title according to mobile
         */
        var readPhoneSn = findViewById<TextView>(R.id.tv_title_phone)
        val permissionGroup = PermissionUtil.getPermissionGroupName(
            this, Manifest.permission.READ_PHONE_STATE
        )
        // TextUtils.isEmpty is true for both null and empty, so the layout's default text stays
        // unless a real group name comes back.
        if (!TextUtils.isEmpty(permissionGroup)) {
            readPhoneSn.text = permissionGroup
        }

        var writeExternalStorage = findViewById<TextView>(R.id.tv_title_storage)
        val storagePermissionGroup = PermissionUtil.getPermissionGroupName(
            this, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (!TextUtils.isEmpty(storagePermissionGroup)) {
            writeExternalStorage.text = storagePermissionGroup
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow finishes the activity, and the item is still passed to super so the
        // default handling runs as well.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object
}
